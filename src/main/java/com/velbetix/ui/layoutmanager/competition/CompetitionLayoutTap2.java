/*
 * Shows a competition's standings, one table per group. The constructor inflates the layout, and
 * loadData fetches the competition's tables on a background thread, parses them into
 * listCompetitionByGroup, and posts 1 when at least one group came back or -1 otherwise. The
 * handler shows a no-data text on -1. On 1, showData hides the loading text, reveals the scroll
 * area and inflates a titled section per group, filled with one addDataItem row per team in list
 * order.
 */
package com.velbetix.ui.layoutmanager.competition;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.layoutmanager.BaseLayout;
import com.velbetix.ui.model.statistics.CompetitionByGroup;
import com.velbetix.ui.model.statistics.CompetitionRank;
import com.velbetix.stack.utils.Configuration;

import java.util.List;

//积分表逻辑页面。
public class CompetitionLayoutTap2 extends BaseLayout {
	LinearLayout layout;

	List<CompetitionByGroup> listCompetitionByGroup;
	List<CompetitionRank> listCompetitionRank;
	TextView loading;
	String competitionid;

	public CompetitionLayoutTap2(Context ctx, ImageFetcher mImageFetcher,
			String competitionid) {
		super(ctx, mImageFetcher);
		this.competitionid = competitionid;
		init();
	}

	private void init() {
		layout = (LinearLayout) View.inflate(ctx,
				R.layout.layout_competition_rank, null);
		loading = (TextView) layout.findViewById(R.id.loading);
		loadData();
	}

	private void loadData() {
		new Thread() {
			@Override
			public void run() {
				String jsonPkg = VelbetixHttpClient
						.getDataFromUrl(
								null,
								VelbetixHttpClient.Url_get_tables
										+ competitionid
										+ ","
										+ "competition"
										+ ","
										+ VelbetixApp.LANGUAGE);
				// The shared field is written here before the message is posted, so showData on
				// the handler's thread sees the parsed groups.
				listCompetitionByGroup = JsonPkgParser
						.parseCompetitionRank(jsonPkg);
				if (listCompetitionByGroup != null
						&& listCompetitionByGroup.size() > 0) {
					handler.obtainMessage(1).sendToTarget();
				} else {
					handler.obtainMessage(-1).sendToTarget();
				}
			}
		}.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// On failure the scroll area keeps its inflated state and only the loading text
				// changes.
				loading.setText("暂时没有相关统计..");
				break;
			case 1:
				showData();
				break;
			default:
				break;
			}
		};
	};

	private void showData() {
		loading.setVisibility(View.GONE);
		layout.findViewById(R.id.layout_scroll).setVisibility(View.VISIBLE);

		LinearLayout layout_data = (LinearLayout) layout
				.findViewById(R.id.layout_data);
		// Rows are appended without clearing layout_data, so showData relies on running once per
		// load; a second call would add every group again.
		for (int i = 0; i < listCompetitionByGroup.size(); i++) {
			LinearLayout layout_item = (LinearLayout) View.inflate(ctx,
					R.layout.item_competition_goals, null);
			TextView title = (TextView) layout_item.findViewById(R.id.title);
			title.setText(listCompetitionByGroup.get(i).title);

			LinearLayout layout_detail = (LinearLayout) layout_item
					.findViewById(R.id.layout_data_goals);

			for (int j = 0; j < listCompetitionByGroup.get(i).listCompetitionRank
					.size(); j++) {
				// j restarts at 0 in each group, so the ranks shown by addDataItem begin at 1 in
				// every group.
				layout_detail.addView(addDataItem(listCompetitionByGroup
						.get(i).listCompetitionRank.get(j), j));
			}
			layout_data.addView(layout_item);
		}
		layout_data.invalidate();
	}

	private View addDataItem(CompetitionRank item, int pos) {
		View view = View.inflate(ctx, R.layout.item_competition_rank, null);

		TextView mpos = (TextView) view.findViewById(R.id.pos);
		mpos.setText(String.valueOf(pos + 1));

		ImageView logo = (ImageView) view.findViewById(R.id.logo);
		try {
			// The team id and ".png" are appended after Configuration.url has processed the base
			// path. Any failure while loading is dropped, so the text cells below are still
			// filled.
			mImageFetcher
					.loadImage(
							Configuration.url("http://images.example/VelbetixSWData/Team/")
									+ item.team_id + ".png", logo);
		} catch (Exception e) {
		}

		TextView team_name = (TextView) view.findViewById(R.id.team);
		team_name.setText(item.club_name);

		TextView done = (TextView) view.findViewById(R.id.done);
		done.setText(item.matches_total);

		TextView win = (TextView) view.findViewById(R.id.win);
		win.setText(item.matches_won);

		TextView draw = (TextView) view.findViewById(R.id.draw);
		draw.setText(item.matches_draw);

		TextView lost = (TextView) view.findViewById(R.id.lost);
		lost.setText(item.matches_lost);

		// Goals default to 0 when absent, empty or non-numeric.
		int in = 0;
		int out = 0;
		try {
			if (item.goals_pro != null) {
				in = Integer.parseInt(item.goals_pro);
			}
		} catch (NumberFormatException e) {
		}
		try {
			if (item.goals_against != null) {
				out = Integer.parseInt(item.goals_against);
			}
		} catch (NumberFormatException e) {
		}
		String result;
		// The difference gets a plus sign only when positive: 12 for and 7 against gives "+5", 3
		// and 3 give "0", and 2 and 5 give "-3".
		if ((in - out) > 0)
			result = "+" + (in - out);
		else
			result = String.valueOf(in - out);
		TextView inout = (TextView) view.findViewById(R.id.inout);
		// Shows goals for and against as, for example, "12/7", using the defaulted values.
		inout.setText(in + "/" + out);

		TextView earn = (TextView) view.findViewById(R.id.earn);
		earn.setText(result);

		TextView points = (TextView) view.findViewById(R.id.points);
		points.setText(item.points);

		// Rows alternate grey and white, starting with grey at pos 0, which is rank 1.
		if (pos % 2 == 0) {
			view.setBackgroundColor(0xfff5f5f5);
		} else {
			view.setBackgroundColor(0xffffffff);
		}
		return view;
	}

	public View getLayout() {
		return layout;
	}

}
