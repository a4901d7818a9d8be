/*
 * Shows a strip of five team-logo slots and reports taps on them to an OnTeamItemClickListener.
 * init inflates the layout, and initSelectTeams pairs each logo ImageView with its LinearLayout
 * frame by index and gives each image a click handler. showSelectedTeams or loadSelectedTeams
 * (which reads a JSON team list stored under "followed_team") fills mTeams and draws logos in slot
 * order. A tap on a slot that has a team highlights only that frame, records the team id and calls
 * onClick. A tap on a slot with no team calls onEmptyItemClick, and so does any tap made before
 * teams are shown.
 */
package com.velbetix.ui.myteam.layoutmanager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.Team;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SelectedTeamLayout {

    private Context ctx;
    private ImageFetcher mImageFetcher;
    /**
     * Stays null until showSelectedTeams runs, and the click handler treats null as every slot
     * being empty.
     */
    private List<Team> mTeams;

    LinearLayout ll1;
    LinearLayout ll2;
    LinearLayout ll3;
    LinearLayout ll4;
    LinearLayout ll5;
    /**
     * Index i of lls is the frame around index i of mSelectTeams, so the add order in
     * initSelectTeams must match for both lists.
     */
    List<LinearLayout> lls = new ArrayList<LinearLayout>();

    ImageView team1;
    ImageView team2;
    ImageView team3;
    ImageView team4;
    ImageView team5;

    /**
     * The position of each ImageView in this list equals the number stored in its tag.
     */
    public List<ImageView> mSelectTeams = new ArrayList<ImageView>();
    private OnTeamItemClickListener mOnTeamItemClickListener;
    OnMatchSelectedListener mCallback;
    View view;

    /**
     * Only written, by selectTeam, and never read inside this class.
     */
    private int currentTeamId;

    public SelectedTeamLayout(Context ctx, ImageFetcher mImageFetcher, OnTeamItemClickListener listener) {
        this.ctx = ctx;
        this.mImageFetcher = mImageFetcher;
        this.mOnTeamItemClickListener = listener;
        init();
    }

    private void init() {
        view = View.inflate(ctx, R.layout.mt_selected_teams, null);
        team1 = (ImageView) view.findViewById(R.id.imageview_myteam_selected_1);
        team2 = (ImageView) view.findViewById(R.id.imageview_myteam_selected_2);
        team3 = (ImageView) view.findViewById(R.id.imageview_myteam_selected_3);
        team4 = (ImageView) view.findViewById(R.id.imageview_myteam_selected_4);
        team5 = (ImageView) view.findViewById(R.id.imageview_myteam_selected_5);

        ll1 = (LinearLayout) view.findViewById(R.id.linearlayout_myteam_selected_1);
        ll2 = (LinearLayout) view.findViewById(R.id.linearlayout_myteam_selected_2);
        ll3 = (LinearLayout) view.findViewById(R.id.linearlayout_myteam_selected_3);
        ll4 = (LinearLayout) view.findViewById(R.id.linearlayout_myteam_selected_4);
        ll5 = (LinearLayout) view.findViewById(R.id.linearlayout_myteam_selected_5);
        initSelectTeams();
    }

    /**
     * Runs the same click handler as a real tap, so pos must be 0 to 4 or the list lookup throws.
     */
    public void setTeamFocus(int pos) {
        mSelectTeams.get(pos).performClick();
    }

    /**
     * Restores the default background on all five frames so that a new selection leaves only one
     * frame highlighted.
     */
    private void unSelectAll() {
        for (LinearLayout tmp : lls) {
            tmp.setBackgroundResource(R.drawable.myteams_teamlogo_bg_default);
        }
    }

    public View getLayout() {
        return view;
    }

    private void initSelectTeams() {
        // The index is stored as a String tag and parsed back in onClick, so the handler does not
        // depend on the loop variable.
        team1.setTag("0");
        team2.setTag("1");
        team3.setTag("2");
        team4.setTag("3");
        team5.setTag("4");

        mSelectTeams.add(team1);
        mSelectTeams.add(team2);
        mSelectTeams.add(team3);
        mSelectTeams.add(team4);
        mSelectTeams.add(team5);

        lls.add(ll1);
        lls.add(ll2);
        lls.add(ll3);
        lls.add(ll4);
        lls.add(ll5);

        for (int i = 0; i < mSelectTeams.size(); i++) {
            final ImageView tmp = mSelectTeams.get(i);

            tmp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // For example, the third image carries tag "2", which gives pos 2.
                    final int pos = Integer.valueOf((String) v.getTag()).intValue();


                    // With three teams shown, a tap on the fourth slot (pos 3) is reported as an
                    // empty-slot tap.
                    if (mTeams == null || pos >= mTeams.size()) {
                        mOnTeamItemClickListener.onEmptyItemClick(pos);
                    } else {
                        unSelectAll();
                        lls.get(pos).setBackgroundResource(R.drawable.myteams_teamlogo_bg_selected);

                        selectTeam(mTeams.get(pos).teamID);
                        mOnTeamItemClickListener.onClick(mTeams.get(pos).teamID, pos);
                    }

                }
            });
        }
    }

    /**
     * Slot i gets the logo of team i. More than five teams would overrun mSelectTeams, and with
     * fewer teams the remaining slots keep whatever they showed before.
     */
    public void showSelectedTeams(List<Team> teams) {
        this.mTeams = teams;
        int i = 0;
        for (Team team : teams) {
            mImageFetcher.loadImage(Configuration.teamLogoUrl(team.logoUrl), mSelectTeams.get(i));
            i++;
        }
    }

    public void loadSelectedTeams() {
        String teamsJson = Engine.getInstance().getVelbetixConfigurationService()
                .getString("followed_team", "");
        // A missing or blank stored value leaves mTeams and the logos unchanged.
        if (!StringUtils.isBlank(teamsJson)) {
            List<Team> teams = Team.teamsFromGson(teamsJson);
            showSelectedTeams(teams);

        }
    }

    public void selectTeam(int teamId) {
        currentTeamId = teamId;
    }

    public interface OnMatchSelectedListener {

        public void onMatchSelected(Game match);
    }

    public interface OnTeamItemClickListener {
        public void onClick(int teamId, int pos);

        public void onEmptyItemClick(int pos);
    }
}
