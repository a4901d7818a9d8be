/*
 * Shows a match that has not started yet. onCreateView inflates the layout and formats the
 * kick-off time into a day label and an hour-minute label. It loads both team logos through the
 * ImageFetcher given to the constructor and wires a button that asks the host StatsActivity to
 * close and show the gambling screen. The game and fetcher must come from the two-argument
 * constructor, because onCreateView reads both without null checks.
 */
package com.velbetix.ui.stats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.StringUtils;
import com.velbetix.ui.model.Game;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MatchNotStartFragment extends Fragment {

	private static final String TAG = MatchNotStartFragment.class
			.getSimpleName();

	private MatchNotStartFragment() {

	}

	public MatchNotStartFragment(Game game, ImageFetcher imageFetcher) {
		mImageFetcher = imageFetcher;
		mGame = game;
	}

	private Game mGame;
	private ImageView mHomeLogo;
	private ImageView mVisitLogo;
	private ImageFetcher mImageFetcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.stats_match_not_start_layout,
				null);
		mHomeLogo = (ImageView) view.findViewById(R.id.imageview_stats_home_logo);
		mVisitLogo = (ImageView) view
				.findViewById(R.id.imageview_stats_visit_logo);
		TextView time =(TextView)view.findViewById(R.id.textview_stats_time);
		TextView day = (TextView)view.findViewById(R.id.textview_stats_day);
		
		SimpleDateFormat sdfDate = new SimpleDateFormat("MM月dd日");
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
		
		// The parsed value goes to Date(long), so it is read as milliseconds since the epoch. Both
		// formatters above use the device's default time zone and locale, so the shown day and
		// time follow the device setting.
		Date gameScheduleDate = new Date(StringUtils.parseLong(mGame.matchGTM8Time,0L));
		day.setText(sdfDate.format(gameScheduleDate));
		time.setText(sdfTime.format(gameScheduleDate));
		
		
		mImageFetcher.loadImage(Configuration.teamLogoUrl(mGame.homeLogo),
				mHomeLogo,R.drawable.teams_logo_default);
		mImageFetcher.loadImage(Configuration.teamLogoUrl(mGame.visitLogo),
				mVisitLogo,R.drawable.teams_logo_default);
		
		View btnGambling = view.findViewById(R.id.notstart_gambling_guess);
		btnGambling.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.d(TAG, "btn gambling click");
				// The check skips clicks after the fragment has left its activity. When it is
				// attached, the host is cast to StatsActivity, so any other host activity would
				// throw ClassCastException.
				if (getActivity() != null){
					((StatsActivity)getActivity()).closeAndShowGambling();
				}
			}
			
		});

		return view;
	}

}
