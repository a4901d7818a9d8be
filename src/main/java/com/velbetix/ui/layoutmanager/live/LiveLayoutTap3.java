/*
 * Shows past meetings between the two teams of a scheduled match as a list of rows. With a
 * schedule, init inflates the layout, and loadData fetches head-to-head data for both team ids and
 * the language on a background thread. It stores the parsed list and posts code 1 when the list is
 * non-empty, or -1 otherwise. For code 1, handler runs showHeadToHeadMatch, which sets the title
 * and appends one row per match; any other code leaves the inflated layout as it is.
 */
package com.velbetix.ui.layoutmanager.live;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.layoutmanager.BaseLayout;
import com.velbetix.ui.model.statistics.HeadToHeadMatch;
import com.velbetix.ui.model.statistics.ScheduleV2;

import java.util.List;

public class LiveLayoutTap3 extends BaseLayout {

	/**
	 * This constructor leaves mScheduleV2 null, so init inflates the layout without requesting
	 * any data.
	 */
	public LiveLayoutTap3(Context ctx, ImageFetcher mImageFetcher) {
		super(ctx, mImageFetcher);
		init();
	}

	public LiveLayoutTap3(Context ctx, ImageFetcher mImageFetcher, ScheduleV2 mScheduleV2) {
		super(ctx, mImageFetcher);
		this.mScheduleV2 = mScheduleV2;
		init();
	}

	private ScheduleV2 mScheduleV2;

	View view;

	private void init() {
		view = View.inflate(ctx, R.layout.live_tap3, null);
		if (mScheduleV2 != null) {
			loadData();
		}
	}

	public View getLayout() {
		return view;
	}

	/**
	 * Built by a field initializer before any constructor body runs, so it is ready when the
	 * loadData thread posts to it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showHeadToHeadMatch();
				break;
			default:
				break;
			}
		};
	};

	private void loadData() {

		new Thread() {
			@Override
			public void run() {

				// Both team ids and the language are joined by commas after the head-to-head URL.
				String url = VelbetixHttpClient.Url_get_head2head
						+ mScheduleV2.team_A_id
						+ ","
						+ mScheduleV2.team_B_id
						+ "," +VelbetixApp.LANGUAGE;
				String data = VelbetixHttpClient.getDataFromUrl(null, url);
				listHeadToHeadMatch = JsonPkgParser
						.parseHeadToHeadMatchList(data);
				if (listHeadToHeadMatch != null && listHeadToHeadMatch.size() > 0) {
					handler.obtainMessage(1).sendToTarget();
				} else {
					handler.obtainMessage(-1).sendToTarget();
				}
			}
		}.start();

	}

	private List<HeadToHeadMatch> listHeadToHeadMatch;

	private void showHeadToHeadMatch() {
		LinearLayout layout_onetoone = (LinearLayout) view
				.findViewById(R.id.layout_onetoone);

		((TextView) view.findViewById(R.id.title)).setText("\u4ea4\u6218\u5386\u53f2");

		// Rows are appended in list order beneath any children the container already has.
		for (int i = 0; i < listHeadToHeadMatch.size(); i++) {
			layout_onetoone.addView(addMatchItem(listHeadToHeadMatch.get(i), i));
		}
	}

	private LinearLayout addMatchItem(HeadToHeadMatch item, int pos) {
		LinearLayout view = (LinearLayout) View.inflate(ctx,
				R.layout.item_live_onetoone, null);

		TextView timeTV = (TextView) view.findViewById(R.id.time);
		// Each hyphen becomes a slash, so 12-34-56 is shown as 12/34/56.
		timeTV.setText(item.date_utc.replaceAll("-", "/"));

		((TextView) view.findViewById(R.id.competition))
				.setText(item.competition_title);

		((TextView) view.findViewById(R.id.team_a)).setText(item.team_A_name);
		((TextView) view.findViewById(R.id.score)).setText(item.fs_A + "-"
				+ item.fs_B);
		((TextView) view.findViewById(R.id.team_b)).setText(item.team_B_name);

		// Even positions 0, 2, 4 get the first colour and odd positions get the second, which
		// alternates the row shading.
		if (pos % 2 == 0) {
			view.setBackgroundColor(0xfff0f0ef);
		} else {
			view.setBackgroundColor(0xffffffff);
		}
		return view;
	}
}
