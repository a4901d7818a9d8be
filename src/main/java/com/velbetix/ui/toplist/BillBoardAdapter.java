/*
 * Feeds a ListView with one row per team standing, binding rank, logo, name and match statistics
 * into a recycled row layout. A row is inflated only when none is passed in, and its child views
 * are cached in a ViewHolder kept as the row's plain tag. The bound TeamStanding is kept under a
 * separate keyed tag, so the click handler reads the item the row currently shows, not the one it
 * was first built for. Clicks go to the hosting Activity, which must implement
 * OnTeamSelectedListener; TopListFragment.onAttach checks this early.
 */
package com.velbetix.ui.toplist;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.model.TeamStanding;

import java.util.List;

/**
 * Adapter for bill board list view
 */
public class BillBoardAdapter extends BaseAdapter {

	private final String TAG = BillBoardAdapter.class.getSimpleName();
	
	/**
	 * Assigned directly from the constructor argument, so later changes to the caller's list show
	 * up on the next getCount or getView call.
	 */
	private List<TeamStanding> mListTeamStanding;
	/**
	 * Used both to inflate rows and as the click target; it is cast to OnTeamSelectedListener on
	 * every click.
	 */
	private Activity mActivity;
	private ImageFetcher mImageFetcher; 

	public BillBoardAdapter(Activity context, List<TeamStanding> listTeams, ImageFetcher imageFetcher) {
		mListTeamStanding = listTeams;
		mActivity = context;
		mImageFetcher = imageFetcher;
	}

	public int getCount() {
		return mListTeamStanding.size();
	}

	public Object getItem(int i) {
		return mListTeamStanding.get(i);
	}

	/**
	 * The team id doubles as the stable item id, so two entries with the same teamID share one id.
	 */
	public long getItemId(int i) {
		return mListTeamStanding.get(i).teamID;
	}
	
    static class ViewHolder {
        TextView tvRank, tvTeamName, points, played, goalsVs, goalsDifference, wins, losses, ties;
        ImageView imgTeamLogo;
    }
	
	public View getView(int i, View view, ViewGroup viewGroup) {
		TeamStanding teamStanding = (TeamStanding)getItem(i);
		
		
		View rowView = view;
        // reuse views
        if (rowView == null) {
        	// Inflated with a null parent, so the row root's XML layout parameters are not
        	// resolved against the ListView.
        	rowView = LayoutInflater.from(mActivity).inflate(R.layout.toplist_billboard_row, null);
        	// configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvTeamName = (TextView) rowView.findViewById(R.id.textview_team_name);
            viewHolder.tvRank = (TextView) rowView.findViewById(R.id.textview_team_rank);
            viewHolder.imgTeamLogo = (ImageView) rowView.findViewById(R.id.imageview_team_logo);
            viewHolder.points = (TextView) rowView.findViewById(R.id.textview_team_points);
            viewHolder.played = (TextView) rowView.findViewById(R.id.textview_team_played);
            viewHolder.goalsVs = (TextView) rowView.findViewById(R.id.textview_team_goalsvs);
            viewHolder.goalsDifference = (TextView) rowView.findViewById(R.id.textview_team_goalsdifference);
            viewHolder.wins = (TextView) rowView.findViewById(R.id.textview_team_wins);
            viewHolder.losses = (TextView) rowView.findViewById(R.id.textview_team_losses);
            viewHolder.ties = (TextView) rowView.findViewById(R.id.textview_team_ties);
            rowView.setTag(viewHolder);
        }
        
        // 用不同的background区分奇数行和偶数行
        if (i % 2 == 0) {
            // Both branches set a colour so a recycled row never keeps the shade of its previous
            // position; e.g. position 4 gets the light grey opaque value and position 5 opaque
            // white.
            rowView.setBackgroundColor(0xFFF6F6F6);
        } else {
            rowView.setBackgroundColor(0xFFFFFFFF);
        }
        
        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.tvRank.setText(teamStanding.place);
        Log.d(TAG, "team logo:" + teamStanding.sLogoUrl);
        // The stored logo path is expanded into a URL by Configuration.teamLogoUrl before the
        // ImageFetcher loads it into this row's ImageView.
        mImageFetcher.loadImage(Configuration.teamLogoUrl(teamStanding.sLogoUrl), holder.imgTeamLogo, null);
        holder.points.setText(teamStanding.points);
        holder.played.setText(teamStanding.played);
        // Goals for and against are joined by a slash, e.g. 25 and 12 give "25/12".
        holder.goalsVs.setText(teamStanding.goalsFor + "/" + teamStanding.goalsAgainst);
        holder.tvTeamName.setText(teamStanding.teamCNAlias);
        holder.ties.setText(teamStanding.ties);
        holder.losses.setText(teamStanding.losses);
        holder.wins.setText(teamStanding.wins);
        holder.goalsDifference.setText(teamStanding.goalsDifference);
        // This keyed tag sits beside the ViewHolder in the plain tag; the key must be a resource
        // id, which R.id.textview_team_rank is, and it is rewritten on every bind because rows are
        // recycled.
        rowView.setTag(R.id.textview_team_rank, teamStanding);
		rowView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// If mActivity does not implement OnTeamSelectedListener, the cast below throws
				// ClassCastException at click time.
				TeamStanding ts = (TeamStanding) v.getTag(R.id.textview_team_rank);
				((OnTeamSelectedListener) mActivity).onTeamSelected(ts.teamID, ts.teamCNName);
			}
		});
		
        return rowView;
	}
	
	// Container Activity must implement this interface
	public interface OnTeamSelectedListener {
		/**
		 * Receives the clicked team's teamID and teamCNName.
		 */
		public void onTeamSelected(final int teamId, final String teamCNName);
	}

}
