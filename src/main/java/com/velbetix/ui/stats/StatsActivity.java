/*
 * Match detail screen that reads a game from the intent's "game" JSON extra and shows four pages
 * in a ViewPager, with four tab images and a strip that rotates through timeline comments. The
 * pager adapter creates live, player list, statistics and formation fragments, or a not-started
 * fragment for every page when the game has not begun. Tapping a tab moves the pager, and
 * scrolling the pager moves the highlighted tab. Comments are requested once in onCreate, and when
 * they arrive a Timer rotates them every 3 seconds until onDestroy cancels it.
 * closeAndShowGambling finishes the screen with the schedule id as its result.
 */
package com.velbetix.ui.stats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velbetix.Engine;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.MatchTimeLineActivity2;
import com.velbetix.ui.live.LiveFragment;
import com.velbetix.ui.model.Game;
import com.upyun.api.utils.JsonUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class StatsActivity extends RoboFragmentActivity {
	public static final String TAG = StatsActivity.class.getSimpleName();

	public static final int ACT_CODE = 1746;
	private Game mGame;
	@InjectView(R.id.imageview_actionbar_back_to_home)
	View mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The pages' fragments get the game through their constructors and cannot be re-created
		// by the system, so saved ones are not restored; the pager builds them again from mGame.
		super.onCreate(null);
		// Requires the intent to carry the game as a JSON string under "game"; Gson turns it into
		// the Game that every page and request below reads.
		String jsonGame = getIntent().getExtras().getString("game");
		Gson gson = new Gson();
		mGame = gson.fromJson(jsonGame, Game.class);
		setContentView(R.layout.stats_viewpager_layout);
		// RoboGuice fills the @InjectView fields once the content view is set, so mViewPager, the
		// tabs and the comment views are usable only from here on.
		MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(fragmentPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// The first argument is the position of the page being scrolled, so the
				// highlighted tab follows the drag on every scroll step.
				setTabFocus(arg0);
			}

			@Override
			public void onPageSelected(int arg0) {

			}
		});
		mImageFetcher = Engine.getImageFetcher(this);
		initTabs();
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatsActivity.this.finish();
			}
		});
		// The request is asynchronous; showComments runs later, when the response arrives.
		loadComments(mGame.scheduleID);
		commentContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MatchTimeLineActivity2.launch(StatsActivity.this, mGame.scheduleID + "", mGame.homeCNAlias, mGame.visitCNAlias);
			}
		});
	}

	private void initTabs() {
		// Tab order must match page indices 0 to 3 and the two drawable arrays. Each tab's tag
		// holds its index, which the click handler reads to pick the page.
		tabs = new ImageView[] { tab1, tab2, tab3, tab4 };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTag(i);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mViewPager.setCurrentItem((Integer) view.getTag(), true);
				}
			});
		}
	}

	@InjectView(R.id.stats_viewpager)
	ViewPager mViewPager;

	/**
	 * Resets all four tabs to their non-selected images.
	 */
	private void setTabToBlur() {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setImageResource(imageDrawablesBlur[i]);
		}
	}

	/**
	 * position must be 0 to 3, because it indexes both tabs and imageDrawablesFocus.
	 */
	private void setTabFocus(int position) {
		setTabToBlur();
		tabs[position].setImageResource(imageDrawablesFocus[position]);
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	private MatchNotStartFragment notStartFragment;

	/**
	 * When the game has not started, every call returns a new MatchNotStartFragment. Otherwise
	 * pages 0 to 3 are the live, player list, statistics and formation fragments, each created
	 * once and kept in a field so later calls return the same instance.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			Fragment fragment;
			// the match has not started yet
			if (mGame.statusID == Game.STATUS_NOT_START) {
				notStartFragment = new MatchNotStartFragment(mGame, mImageFetcher);
				fragment = notStartFragment;
			} else {
				switch (arg0) {
				case 0:
					if (mLiveFragment == null) {
						mLiveFragment = new LiveFragment(mGame, mImageFetcher);
					}
					fragment = mLiveFragment;
					break;
				case 1:
					if (mPlayerListFragment == null) {
						mPlayerListFragment = new PlayerListFragment(mGame, mImageFetcher);
					}
					fragment = mPlayerListFragment;
					break;
				case 2:
					if (mStatisticFragment == null) {
						mStatisticFragment = new StatisticFragment(mGame);
					}
					fragment = mStatisticFragment;
					break;
				case 3:
					if (mFormationFragment == null) {
						mFormationFragment = new FormationFragment(mGame.scheduleID, mImageFetcher);
					}
					fragment = mFormationFragment;
					break;
				default:
					fragment = PageFragment.newInstance("hello", arg0);
					break;
				}
			}
			return fragment;

		}

		@Override
		public int getCount() {
			return 4;
		}

	}

	/**
	 * Returns the schedule id under "scheduleId" with RESULT_OK and then finishes. With no game
	 * loaded it only logs and the screen stays open.
	 */
	public void closeAndShowGambling() {
		Log.d(TAG, "close and show gambling start");
		Intent intent = new Intent();
		if (mGame == null) {
			Log.d(TAG, "mGame is null");
		} else {
			Log.d(TAG, "ready to put schedule id");
			intent.putExtra("scheduleId", mGame.scheduleID);
			StatsActivity.this.setResult(RESULT_OK, intent);
			StatsActivity.this.finish();
		}

	}

	private LiveFragment mLiveFragment;

	private PlayerListFragment mPlayerListFragment;
	private FormationFragment mFormationFragment;

	private StatisticFragment mStatisticFragment;
	@InjectView(R.id.stats_comments_avatar)
	ImageView avatar;
	@InjectView(R.id.stats_comment_body)
	TextView body;
	@InjectView(R.id.stats_comment_container)
	View commentContainer;

	@InjectView(R.id.stats_tab1)
	ImageView tab1;
	@InjectView(R.id.stats_tab2)
	ImageView tab2;
	@InjectView(R.id.stats_tab3)
	ImageView tab3;
	@InjectView(R.id.stats_tab4)
	ImageView tab4;
	private ImageView[] tabs;

	private ImageFetcher mImageFetcher;
	private List<Post> mPosts;
	private Timer mTimer;
	private boolean mDestroyed;
	private int currentCommentIndex;

	/**
	 * Pages 0 and 2 inflate live_layout, and pages 1 and 3 inflate stats_layout. Each view is
	 * added at index 0 and is itself the page key, which matches the identity test in
	 * isViewFromObject.
	 */
	class StatsAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int resId = 0;
			switch (position) {
			case 0:
				resId = R.layout.live_layout;
				break;
			case 1:
				resId = R.layout.stats_layout;
				break;
			case 2:
				resId = R.layout.live_layout;
				break;
			case 3:
				resId = R.layout.stats_layout;
				break;
			}

			View view = inflater.inflate(resId, null);

			((ViewPager) collection).addView(view, 0);

			return view;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Both arrays are indexed by tab position, so their order must match tabs.
	 */
	private static int[] imageDrawablesBlur = new int[] { R.drawable.games_cen_ic_live_default, R.drawable.games_cen_ic_player_default,
			R.drawable.games_cen_ic_data_default, R.drawable.games_cen_ic_court_default };

	private static int[] imageDrawablesFocus = new int[] { R.drawable.games_cen_ic_live_selected, R.drawable.games_cen_ic_player_selected,
			R.drawable.games_cen_ic_data_selected, R.drawable.games_cen_ic_court_selected };

	/**
	 * A response can arrive after onDestroy has already run; returning here keeps the code from
	 * starting a timer that nothing would cancel. Example with 3 posts: post 0 is shown now; the
	 * first tick, with no delay, moves to post 1, the tick 3 s later to post 2, and the next wraps
	 * to 0. With no posts, the avatar is hidden and a fixed placeholder message is shown.
	 */
	private void showComments(List<Post> posts) {
		if (mDestroyed) {
			return;
		}
		mPosts = posts;
		if (mPosts.size() > 0) {
			currentCommentIndex = 0;
			Post post = mPosts.get(currentCommentIndex);
			mImageFetcher.loadImage(Configuration.userLogoUrl(post.fromUserId), avatar, R.drawable.player_picture_default);
			body.setText(post.activityContent);
			mTimer = new Timer();
			MyTimerTask myTimerTask = new MyTimerTask();
			mTimer.scheduleAtFixedRate(myTimerTask, 0, 3000);
		} else {
			avatar.setVisibility(View.GONE);
			body.setText("还没有评论，我来坐沙发");
		}
	}

	// Cycles through the loaded comments, one step per timer tick
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Timer ticks run on the timer's own thread, so the index change and view updates are
			// posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					currentCommentIndex++;
					if (currentCommentIndex >= mPosts.size()) {
						currentCommentIndex = 0;
					}
					Post post = mPosts.get(currentCommentIndex);
					mImageFetcher.loadImage(Configuration.userLogoUrl(post.fromUserId), avatar, R.drawable.player_picture_default);
					body.setText(post.activityContent);
				}
			});
		}
	}

	public void loadComments(int scheduleID) {
		// The schedule id is appended after passing the fixed base through Configuration.url.
		String url = Configuration.url("http://203.0.113.10:8999/ActivityWebService/GetMatchRalatedTimeline/0,1,") + scheduleID;
		Log.d(TAG, url);
		Engine.getHttpClient().get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONArray timeline) {
				// Only the JSON array form of the response is handled; it is turned into Post
				// objects for display.
				List<Post> posts = JsonUtil.listFromJsonArray(Post.class, timeline);
				showComments(posts);
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "load pop up news done");
			}

		});
	}

	@Override
	protected void onDestroy() {
		// The flag is set first, so a comments response arriving after this point does nothing.
		mDestroyed = true;
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}
}
