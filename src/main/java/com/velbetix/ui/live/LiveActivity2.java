/*
 * Shows one match in four swipeable pages under a four-icon tab bar. The match comes either as a
 * serialized ScheduleV2 extra or, given only a match id, is fetched on a worker thread and handed
 * back to the main thread through the handler. Every later step runs through that handler: message
 * 2 builds the header, message -1 adds the tabs and pages, and messages 0 and 501 keep the
 * selected tab and the visible page in step. The tab positions 0–3 and the page order in addLayout
 * must match, since one index drives both.
 */
package com.velbetix.ui.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.components.ScrollLayout;
import com.velbetix.ui.components.TapBar;
import com.velbetix.ui.layoutmanager.live.LiveLayoutTap1;
import com.velbetix.ui.layoutmanager.live.LiveLayoutTap2;
import com.velbetix.ui.layoutmanager.live.LiveLayoutTap3;
import com.velbetix.ui.layoutmanager.live.LiveLayoutTap4;
import com.velbetix.ui.model.statistics.ScheduleV2;

import java.util.ArrayList;
import java.util.List;

public class LiveActivity2 extends FragmentActivity {
	/**
	 * This key carries a whole serialized ScheduleV2, while PARAM_MATCHID_ID carries only the
	 * match id string.
	 */
	private static final String PARAM_SCHEDULE = "schedule";
	private static final String PARAM_MATCHID_ID = "match_id";

	private static final String PARAM_TEAMVS = "teamvs";

	TextView team_vs;
	ImageFetcher mImageFetcher;
	LiveLayoutTap1 mLiveLayoutTap1;
	LiveLayoutTap2 mLiveLayoutTap2;
	LiveLayoutTap3 mLiveLayoutTap3;
	LiveLayoutTap4 mLiveLayoutTap4;

	/**
	 * matchid is set only when no ScheduleV2 extra was passed, and is used to build the fetch URL.
	 */
	String teamvs, matchid;

	/**
	 * 比赛信息对象
	 */
	ScheduleV2 mSchedule;
	/**
	 * 顶部Tap控件
	 */
	TapBar layout_tapcontrol;
	/**
	 * 中间布局
	 */
	ScrollLayout layout_scroll;

	ImageView tx1, tx2, tx3, tx4;

	/**
	 * Entry point when only the match id is known; the activity then downloads the schedule
	 * itself.
	 */
	public static void launche(Context ctx, String matchid) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent(ctx, LiveActivity2.class);
		bundle.putSerializable(PARAM_MATCHID_ID, matchid);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}

	/**
	 * Entry point when the caller already has the schedule, which skips the download.
	 */
	public static void launche(Context ctx, ScheduleV2 scheduleV2) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent(ctx, LiveActivity2.class);
		// team
		bundle.putSerializable(PARAM_SCHEDULE, scheduleV2);
		intent.putExtras(bundle);

		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_live2);
		init();
	}

	/**
	 * Public with a single View parameter, matching the android:onClick signature; it just closes
	 * the screen.
	 */
	public void slidingMenu(View view) {
		finish();
	}

	/**
	 * 初始化数据获取
	 */
	private void init() {
		// A missing schedule extra triggers the download; otherwise message 2 is posted so
		// initData runs after onCreate returns.
		mSchedule = (ScheduleV2) getIntent().getExtras().getSerializable(
				PARAM_SCHEDULE);
		if (mSchedule == null) {
			matchid = getIntent().getStringExtra(PARAM_MATCHID_ID);
			getSchedule();
		} else {
			handler.obtainMessage(2).sendToTarget();
		}
	}

	private void getSchedule() {

		ProgressUtil.showProgressBar(this, "", "比赛数据加载中，请稍等..");
		// Network work stays off the main thread; mSchedule is written here and read only after
		// the message is handled on the main thread.
		new Thread() {
			@Override
			public void run() {
				// The request URL is the statistics endpoint followed by the match id, a comma and
				// the app language.
				String url = VelbetixHttpClient.Url_get_match_statistics
						+ matchid + "," + VelbetixApp.LANGUAGE;
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				mSchedule = JsonPkgParser.parseScheduleV2Item(result);
				// A null parse result posts 3, which only shows a toast, so the screen stays
				// empty.
				if (mSchedule != null)
					handler.obtainMessage(2).sendToTarget();
				else
					handler.obtainMessage(3).sendToTarget();
			}
		}.start();
	}

	/**
	 * 初始数据
	 */
	private void initData() {
		// Any exception here is ignored; if the constructor throws, the pages are built with a
		// null fetcher.
		try {
			mImageFetcher = new ImageFetcher(this);
			mImageFetcher.addImageCache(this);
		} catch (Exception e) {

		}
		// teamvs
		teamvs = mSchedule.team_A_name + " VS " + mSchedule.team_B_name;
		team_vs = (TextView) findViewById(R.id.team_vs);
		team_vs.setText(teamvs);

		layout_scroll = (ScrollLayout) findViewById(R.id.layotu_scroll);
		// Gives the scroll layout this handler so it can post page changes back as message 501.
		layout_scroll.setHandler(handler);

		// 顶部的滚动条
		layout_tapcontrol = (TapBar) findViewById(R.id.layout_tap);
		layout_tapcontrol.setOnTapClickListener(mOnTapClickListener);
		// Posting -1 runs the tab and page setup after this call returns.
		handler.sendEmptyMessage(-1);

	}

	/**
	 * 添加顶部滚动条的
	 */
	List<ImageView> listTaps = new ArrayList<ImageView>();

	/**
	 * All four tabs share one LayoutParams with weight 1, so they split the bar evenly.
	 */
	private void addTapLayout() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.live_tap_width),
				(int) getResources().getDimension(R.dimen.live_tap_hight));

		params.weight = 1.0f;
		params.gravity = Gravity.CENTER;
		// tab1
		tx1 = (ImageView) View.inflate(this, R.layout.item_teaminfo_tap, null);
		// Ids 0–3 equal each tab's position and the page it selects.
		tx1.setId(0);
		tx1.setBackgroundResource(R.drawable.s_games_but_icon_complex);
		tx1.setLayoutParams(params);
		listTaps.add(tx1);

		tx2 = (ImageView) View.inflate(this, R.layout.item_teaminfo_tap, null);
		tx2.setId(1);
		tx2.setBackgroundResource(R.drawable.s_games_but_icon_formation);
		tx2.setLayoutParams(params);
		listTaps.add(tx2);

		tx3 = (ImageView) View.inflate(this, R.layout.item_teaminfo_tap, null);
		tx3.setId(2);
		tx3.setBackgroundResource(R.drawable.s_games_but_icon_contrast);
		tx3.setLayoutParams(params);
		listTaps.add(tx3);

		tx4 = (ImageView) View.inflate(this, R.layout.item_teaminfo_tap, null);
		tx4.setId(3);
		tx4.setBackgroundResource(R.drawable.s_games_but_icon_chat);
		tx4.setLayoutParams(params);
		listTaps.add(tx4);

		// Tab 0 starts selected, matching the first page added in addLayout.
		layout_tapcontrol.setViews(listTaps, 0);
	}

	/**
	 * Clicks go through message 0 so the snap and the icon change happen together in the handler.
	 */
	TapBar.OnTapClickListener mOnTapClickListener = new TapBar.OnTapClickListener() {

		@Override
		public void onClick(int pos, View view) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = pos;
			handler.sendMessage(msg);
		}

	};

	/**
	 * 恢复Tap状态
	 */
	private void restoreTapState() {
		// Resets all four icons before selectTap highlights one, so at most one tab looks pressed.
		tx1.setBackgroundResource(R.drawable.s_games_but_icon_complex);
		tx2.setBackgroundResource(R.drawable.s_games_but_icon_formation);
		tx3.setBackgroundResource(R.drawable.s_games_but_icon_contrast);
		tx4.setBackgroundResource(R.drawable.s_games_but_icon_chat);
	}

	/**
	 * 选择某个Tap
	 */
	private void selectTap(int pos) {
		// Positions outside 0–3 match no case and leave every icon unpressed.
		switch (pos) {
		case 0:
			tx1.setBackgroundResource(R.drawable.games_but_icon_complex_pressed);
			break;
		case 1:
			tx2.setBackgroundResource(R.drawable.games_but_icon_formation_pressed);
			break;
		case 2:
			tx3.setBackgroundResource(R.drawable.games_but_icon_contrast_pressed);
			break;
		case 3:
			tx4.setBackgroundResource(R.drawable.games_but_icon_chat_pressed);
			break;
		}
	}

	/**
	 * 添加各种页面
	 */
	private void addLayout() {
		// tab1 开始
		mLiveLayoutTap1 = new LiveLayoutTap1(this, mImageFetcher, mSchedule);
		// Pages are added in tab order, so screen index n is tab n.
		layout_scroll.addView(mLiveLayoutTap1.getLayout());
		mLiveLayoutTap2 = new LiveLayoutTap2(this, mImageFetcher, mSchedule);
		layout_scroll.addView(mLiveLayoutTap2.getLayout());
		mLiveLayoutTap3 = new LiveLayoutTap3(this, mImageFetcher, mSchedule);
		layout_scroll.addView(mLiveLayoutTap3.getLayout());
		mLiveLayoutTap4 = new LiveLayoutTap4(this, mImageFetcher, mSchedule);
		layout_scroll.addView(mLiveLayoutTap4.getLayout());
	}

	/**
	 * 消息处理
	 */
	Handler handler = new Handler() {
		// Runs on the main thread; obj holds an Integer page index for messages 0 and 501.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A page reached by swiping updates the tab bar's selection and then the icons.
			case 501: // 滑动到某屏后同步Tap状态
				int scren = (Integer) msg.obj;
				layout_tapcontrol.setSelectedTap(scren);
				restoreTapState();
				selectTap(scren);
				break;
			// Schedule is ready, whether passed in or downloaded.
			case 2: // 数据获取成功
				ProgressUtil.dismissProgressBar();
				initData();
				break;
			// Download failed or parsed to null.
			case 3:// 数据为空
				ProgressUtil.dismissProgressBar();
				Toast.makeText(getApplicationContext(), "无法获取比赛相关数据..",
						Toast.LENGTH_LONG).show();
				break;
			// Must follow initData, since the tabs need layout_tapcontrol and the pages need
			// layout_scroll.
			case -1: // 初始化后第一步操作

				addTapLayout();
				addLayout();
				break;

			case 0: // snapToscreen 魔动中

				// A tab click, e.g. position 2, snaps to screen 2 and highlights the third icon.
				int pos = (Integer) msg.obj;
				layout_scroll.snapToScreen(pos);
				restoreTapState();
				selectTap(pos);
				break;

			default:
				break;
			}
		}
	};

}
