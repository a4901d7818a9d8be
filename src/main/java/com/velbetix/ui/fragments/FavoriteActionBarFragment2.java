/*
 * Shows a two-button bar that switches the host between schedule and news. Both buttons share one
 * click listener, which swaps their backgrounds, reports the choice to the host through
 * OnActionBarSelectedListener and leaves only the other button clickable. The host is cast to that
 * listener in onAttach, which runs before onCreateView, so the callback is ready when view
 * creation clicks the schedule button to select it by default.
 */
package com.velbetix.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bop42.velbetix.R;
import com.velbetix.ui.MainActivity;

/**
 * 我的收藏(改进)
 * 
 */
public class FavoriteActionBarFragment2 extends Fragment {

	OnActionBarSelectedListener mCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	ImageView switch_news, switch_schedule;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_favriteactionbar, null);

		switch_schedule = (ImageView) view.findViewById(R.id.switch_schedule);
		switch_schedule.setOnClickListener(onClickListener);

		switch_news = (ImageView) view.findViewById(R.id.switch_news);
		// Both listeners must be set before the default click below, because performClick runs the
		// listener at once and sends FAV_ACTION_SCHEDULE to the host during view creation.
		switch_news.setOnClickListener(onClickListener);

		// 默认选择赛程
		switch_schedule.performClick();

		return view;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.switch_news:
				switch_news
						.setBackgroundResource(R.drawable.games_top_ic_news_selected);
				switch_schedule
						.setBackgroundResource(R.drawable.s_games_top_ic_games);

				// FAV_ACTION_NEWS marks the news tab and FAV_ACTION_SCHEDULE the schedule tab; the
				// host must tell them apart by these exact values.
				mCallback.onActionBarSelected(MainActivity.FAV_ACTION_NEWS);

				// Making the selected button unclickable stops a second tap from calling the host
				// again with the same value.
				switch_news.setClickable(false);
				switch_schedule.setClickable(true);
				break;
			case R.id.switch_schedule:
				switch_schedule
						.setBackgroundResource(R.drawable.games_top_ic_games_selected);
				switch_news
						.setBackgroundResource(R.drawable.s_games_top_ic_news);

				mCallback.onActionBarSelected(MainActivity.FAV_ACTION_SCHEDULE);

				switch_schedule.setClickable(false);
				switch_news.setClickable(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// A host that does not implement the interface fails here, when the fragment is
			// attached, rather than on the first click.
			mCallback = (OnActionBarSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}
}
