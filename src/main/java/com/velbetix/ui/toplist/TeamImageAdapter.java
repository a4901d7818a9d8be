/*
 * Fills a grid with team logos and names and hands a tapped team to
 * MyTeamSelectionPresenter.selectTeam. Cells are recycled through a ViewHolder kept in each cell's
 * tag. The Team itself is stored on the logo ImageView's own tag, so only taps on the logo select
 * a team.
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
import com.velbetix.ui.model.Team;
import com.velbetix.ui.myteamselection.MyTeamSelectionPresenter;

import java.util.List;

/**
 * Adapter class for image gridview adapter
 */
public class TeamImageAdapter extends BaseAdapter {

	private static final String TAG = TeamImageAdapter.class.getSimpleName();
	
	private List<Team> mTeams;
	private ImageFetcher mImageFetcher;
	private Activity mActivity;
	private MyTeamSelectionPresenter mPresenter;

	public TeamImageAdapter(Activity activity, List<Team> teams,
			ImageFetcher imageFetcher, MyTeamSelectionPresenter presenter) {
		mActivity = activity;
		mTeams = teams;
		mImageFetcher = imageFetcher;
		mPresenter = presenter;
	}

	public int getCount() {
		return mTeams.size();
	}

	public Object getItem(int i) {
		return mTeams.get(i);
	}

	/**
	 * The team id doubles as the stable item id.
	 */
	public long getItemId(int i) {
		return mTeams.get(i).teamID;
	}
	
	static class ViewHolder {
		ImageView imageView;
		TextView textViewTeamName;
	}

	public View getView(int i, View view, ViewGroup viewGroup) {

		Team team = (Team) getItem(i);

		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mActivity).inflate(
					R.layout.myteamselection_grid_item_team, null);
			viewHolder.imageView = (ImageView) view
					.findViewById(R.id.imageview_team);
			viewHolder.textViewTeamName = (TextView) view
					.findViewById(R.id.textview_team_name);
			view.setTag(viewHolder);
		}
		// Read back on both paths: a fresh cell has just stored it, and a recycled cell carries it
		// from its first inflation.
		viewHolder = (ViewHolder) view.getTag();
		// Configuration.teamLogoUrl turns the logo path into a URL, and the
		// mainhome_list_team_img_bg drawable is passed as the fetcher's third argument.
		mImageFetcher.loadImage(
				Configuration.teamLogoUrl(team.logoUrl),
				viewHolder.imageView, R.drawable.mainhome_list_team_img_bg);
		viewHolder.textViewTeamName.setText(team.teamCNAlias);
		
		// click team(and make myteam selection)
		viewHolder.imageView.setTag(team);
		// The listener reads the Team from the clicked view's tag and does nothing when that tag
		// is null.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				Log.d(TAG, "click the image");
				Team team = (Team)v.getTag();
				if (team != null) {
					Log.d(TAG, "team:" + team.logoUrl);
					mPresenter.selectTeam(team);
				}
			}
		});

		return view;
	}

}
