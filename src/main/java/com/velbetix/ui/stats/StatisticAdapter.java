/*
 * Fills a list with one row per team statistic, showing the home value, the statistic's name and
 * the away value, plus two bars whose widths split a maximum width in proportion to the two
 * values. getView builds the row and hands the item and its two bar views to setBarLength, which
 * works out each side's share and applies it through the view-level overload.
 */
package com.velbetix.ui.stats;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.ui.model.MatchTeamStats;

import java.util.List;

public class StatisticAdapter extends BaseAdapter {
	private List<MatchTeamStats> mStats;
	private Activity mActivity;

	public StatisticAdapter(final Activity activity, final List<MatchTeamStats> stats) {
		this.mActivity = activity;
		this.mStats = stats;
	}

	@Override
	public int getCount() {
		return this.mStats.size();
	}

	@Override
	public MatchTeamStats getItem(int position) {
		return this.mStats.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are not used here; every row reports -1.
		return -1;
	}

	/**
	 * The float total makes the division fractional. Example: home 6, away 2 and a maximum width
	 * of 200 px give a total of 8, so the home bar is 150 px and the away bar 50 px. A zero side
	 * keeps the bar size from the row layout, and when both sides are zero neither division runs.
	 */
	private void setBarLength(MatchTeamStats matchTeamStats, View home, View away) {
		final float total = matchTeamStats.homeStat + matchTeamStats.awayStat;
		final int width = (int) mActivity.getResources().getDimension(R.dimen.stats_bar_width_max);

		if (matchTeamStats.homeStat != 0) {
			setBarLength(home, (int) (matchTeamStats.homeStat / total * width), true);
		}
		if (matchTeamStats.awayStat != 0) {
			setBarLength(away, (int) (matchTeamStats.awayStat / total * width), false);
		}
	}

	/**
	 * Replaces the view's layout params with the given width, the fixed bar height from resources,
	 * and vertical centring.
	 */
	private void setBarLength(View view, int value, boolean isHome) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(value, (int) mActivity.getResources().getDimension(R.dimen.stats_bar_height));
		lp.gravity = Gravity.CENTER_VERTICAL;
		view.setLayoutParams(lp);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MatchTeamStats matchTeamStats = getItem(position);

		// convertView is not reused, so each call inflates a fresh row.
		View rowView = LayoutInflater.from(mActivity).inflate(R.layout.stats_statistic_row_data, null);

		TextView homeText = (TextView) rowView.findViewById(R.id.textview_stats_home);
		TextView awayText = (TextView) rowView.findViewById(R.id.textview_stats_away);
		TextView nameText = (TextView) rowView.findViewById(R.id.textview_stats_name);

		homeText.setText(String.valueOf(matchTeamStats.homeStat));
		nameText.setText(matchTeamStats.statsCNName);
		awayText.setText(String.valueOf(matchTeamStats.awayStat));

		View homeView = rowView.findViewById(R.id.view_stats_home);
		View awayView = rowView.findViewById(R.id.view_stats_away);

		setBarLength(matchTeamStats, homeView, awayView);

		return rowView;
	}
}
