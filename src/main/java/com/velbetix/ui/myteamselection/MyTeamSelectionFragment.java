/*
 * Runs the team-picking screen: league tabs across the top, a grid of the chosen league's teams,
 * and five slots holding the picked teams. onCreateView builds the views, creates a
 * MyTeamSelectionPresenter and asks it to load leagues and saved picks. The presenter then fills
 * the screen through the public show and update methods. Each slot ImageView stores its Team as
 * its tag, and a null tag marks an empty slot. Tapping a filled slot asks the presenter to
 * deselect that team, and updateForDeselectedTeam clears the matching slot. Tab changes only reach
 * the presenter after onActivityCreated registers the listener.
 */
package com.velbetix.ui.myteamselection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.model.Team;
import com.velbetix.ui.toplist.TeamImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyTeamSelectionFragment extends Fragment implements TabHost.OnTabChangeListener {

    private static final String TAG = MyTeamSelectionFragment.class.getSimpleName();
    private TabHost mTabHost;
    private List<ImageView> mListSelectedTeams;
    private MyTeamSelectionPresenter mPresenter;
    private GridView mGridView;
    private ImageFetcher mImageFetcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageFetcher = new ImageFetcher(getActivity());
        mImageFetcher.addImageCache(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the fetcher made in onCreate, so every image this fragment loads goes through
        // the Engine-provided fetcher.
        mImageFetcher = Engine.getImageFetcher(getActivity());
        View view = inflater.inflate(R.layout.myteamselection_layout, container, false);
        mGridView = (GridView) view.findViewById(R.id.grid_view);

        // The slots are built before the presenter is created, so mListSelectedTeams is already
        // filled when loadSelectedTeams starts.
        initTeamSelectionList(view);
        mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);

        mPresenter = new MyTeamSelectionPresenter(this);
        mPresenter.loadLeagues();
        mPresenter.loadSelectedTeams();

        return view;

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
        mTabHost.setOnTabChangedListener(this);

    }

    /**
     * Goes through onTabChanged so the default league's teams load the same way a tab tap would
     * load them.
     */
    public void showFirstLeagueTeamList() {
        onTabChanged(Engine.getDefaultLeagueTab());
    }

    public void onTabChanged(String tabId) {
        Log.d(TAG, "onTabChanged(): tabId=" + tabId);
        mPresenter.loadTeams(tabId);

    }

    public void showTeams(List<Team> teams) {
        Log.d(TAG, "showing teams in grid view");

        // A fresh adapter is set on each call, which replaces the grid's whole content with the
        // given teams.
        mGridView.setAdapter(new TeamImageAdapter(getActivity(), teams, mImageFetcher, mPresenter));

    }

    /**
     * Every tab underline is collapsed to height 0 first, then the current tab's underline is set
     * to 4 pixels, so exactly one tab shows as selected.
     */
    public void highlightSelectedLeague() {
        int tabCount = mTabHost.getTabWidget().getTabCount();
        for (int j = 0; j < tabCount; j++) {
            View v = mTabHost.getTabWidget().getChildAt(j);
            View viewUnderline = v.findViewById(R.id.underline_tab_league);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewUnderline.getLayoutParams();
            layoutParams.height = 0;
            viewUnderline.setLayoutParams(layoutParams);
        }

        View viewUnderline = mTabHost.getCurrentTabView().findViewById(R.id.underline_tab_league);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewUnderline.getLayoutParams();
        layoutParams.height = 4;
        viewUnderline.setLayoutParams(layoutParams);

    }

    /**
     * setup() must run before addTab on a TabHost found with findViewById. Each tab's tag is its
     * league id, and that id comes back as tabId in onTabChanged. Every tab points at the same
     * content view, so switching tabs only reloads the grid.
     */
    public void showTabFromLeagues(String[] tabs) {

        mTabHost.setup();
        for (String leagueId : tabs) {
            View layoutTab = LayoutInflater.from(getActivity()).inflate(R.layout.share_league_tab_item,
                    (ViewGroup) getActivity().findViewById(android.R.id.tabs), false);
            ImageView imageViewLeague = (ImageView) layoutTab.findViewById(R.id.imageview_tab_league);
            mImageFetcher.loadImage(Configuration.leagueLogoUrl(leagueId), imageViewLeague,
                    R.drawable.mainhome_list_team_img_bg);
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(leagueId);
            tabSpec.setIndicator(layoutTab);
            tabSpec.setContent(R.id.tab_1);
            mTabHost.addTab(tabSpec);
        }

    }

    public void showSelectedTeams(List<Team> teams) {
        Log.d(TAG, "show selected teams, teams size");
        Log.d(TAG, "show selected teams, teams size:" + teams.size());
        // At most five teams are placed. With seven teams only the first five show, and with three
        // teams the fourth and fifth slots are left as they were.
        for (int i = 0; (i < 5) && (i < teams.size()); i++) {

            Team team = teams.get(i);
            ImageView imageViewSelectedTeam = mListSelectedTeams.get(i);
            // The Team is kept as the tag so that a slot tap and updateForDeselectedTeam can find
            // it later.
            imageViewSelectedTeam.setTag(team);
            mImageFetcher.loadImage(Configuration.teamLogoUrl(team.logoUrl), imageViewSelectedTeam);

        }
    }

    /**
     * Matches on teamID, empties only the first matching slot and puts back the empty-slot image.
     * If no slot holds the team, nothing changes.
     */
    public void updateForDeselectedTeam(Team team) {
        for (ImageView imageView : mListSelectedTeams) {
            Team selectedTeam = (Team) imageView.getTag();
            if (selectedTeam != null) {
                if (team.teamID == selectedTeam.teamID) {
                    imageView.setTag(null);
                    imageView.setImageResource(R.drawable.steam_bottom_teams_on_bg);
                    break;
                }
            }
        }
    }

    /**
     * The slot argument is only logged. The team goes into the first slot, in order, whose tag is
     * null, and if all five are filled nothing is shown.
     */
    public void showSelectedTeams(Team team, int slot) {
        Log.d(TAG, "show selected teams, team id:" + team.teamID + " slot:" + slot + " selected teams view size:"
                + mListSelectedTeams.size());

        for (ImageView imageView : mListSelectedTeams) {
            Team selectedTeam = (Team) imageView.getTag();
            if (selectedTeam == null) {
                imageView.setTag(team);
                mImageFetcher.loadImage(Configuration.teamLogoUrl(team.logoUrl), imageView);
                break;
            }
        }
    }

    private void initTeamSelectionList(View view) {
        Log.d(TAG, "init the team by the imageview");
        ImageView imageViewTeam1 = (ImageView) view.findViewById(R.id.imageview_selected_team1);
        ImageView imageViewTeam2 = (ImageView) view.findViewById(R.id.imageview_selected_team2);
        ImageView imageViewTeam3 = (ImageView) view.findViewById(R.id.imageview_selected_team3);
        ImageView imageViewTeam4 = (ImageView) view.findViewById(R.id.imageview_selected_team4);
        ImageView imageViewTeam5 = (ImageView) view.findViewById(R.id.imageview_selected_team5);

        mListSelectedTeams = new ArrayList<ImageView>();
        mListSelectedTeams.add(imageViewTeam1);
        mListSelectedTeams.add(imageViewTeam2);
        mListSelectedTeams.add(imageViewTeam3);
        mListSelectedTeams.add(imageViewTeam4);
        mListSelectedTeams.add(imageViewTeam5);

        for (ImageView imageView : mListSelectedTeams) {
            imageView.setOnClickListener(new TeamSlotOnClickListener());
        }
        Log.d(TAG, "list team size:" + mListSelectedTeams.size());
    }

    private class TeamSlotOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Empty slots have a null tag, so tapping them does nothing.
            Team team = (Team) view.getTag();
            if (team != null) {
                mPresenter.deSelectTeam(team);
            }
        }

    }

}
