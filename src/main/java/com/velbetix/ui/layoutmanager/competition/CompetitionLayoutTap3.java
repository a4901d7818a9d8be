/*
 * Shows a competition's player leaderboards for goals, assists, red cards and yellow cards. The
 * constructor inflates the layout, and loadData fetches the competition's player statistics on a
 * background thread, parses them into mTableStatics, and posts 1 when parsing returned an object
 * or -1 otherwise. The handler acts only on 1, calling showData, which fills each of the four
 * sections from its own list and hides any section whose list is null or empty. Every row in every
 * section is built by addGoalsItem, so all four lists share the same row layout and fields.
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
import com.velbetix.ui.model.statistics.TablePerson;
import com.velbetix.ui.model.statistics.TableStatics;
import com.velbetix.stack.utils.Configuration;

//成员表逻辑页面。
public class CompetitionLayoutTap3 extends BaseLayout {
	TableStatics mTableStatics;
	View view;
	String competitionid;

	public CompetitionLayoutTap3(Context ctx, ImageFetcher mImageFetcher,
			String competitionid) {
		super(ctx, mImageFetcher);
		this.competitionid = competitionid;
		init();
	}

	private void init() {
		view = View.inflate(ctx, R.layout.competition_table, null);
		loadData();
	}

	public View getLayout() {
		return view;
	}

	private void loadData() {
		new Thread() {
			@Override
			public void run() {
				String jsonPkg = VelbetixHttpClient
						.getDataFromUrl(
								null,
								VelbetixHttpClient.Url_get_player_statistics
										+ competitionid
										+ ","
										+ "competition"
										+ ","
										+ VelbetixApp.LANGUAGE);
				// Written before posting. A non-null result is enough for message 1 even when all
				// four lists are empty, in which case showData hides every section.
				mTableStatics = JsonPkgParser.parseTableStatics(jsonPkg);
				if (mTableStatics != null) {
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
			// Message -1 falls to default, so a failed load changes nothing and the layout keeps
			// its inflated state.
			case 1:
				showData();
				break;
			default:
				break;
			}
		};
	};

	private void showData() {
		LinearLayout layout_goals = (LinearLayout) view
				.findViewById(R.id.layout_goals);
		// All four sections follow the same pattern: shown with a title and one row per entry when
		// the list has items, hidden otherwise.
		if (mTableStatics != null && mTableStatics.listGoals != null
				&& mTableStatics.listGoals.size() > 0) {
			layout_goals.setVisibility(View.VISIBLE);
			// The goals section finds its header by header_goals while the other three use header.
			// Each lookup is scoped to its own section, so the shared id does not collide.
			View goals_title = layout_goals
					.findViewById(R.id.header_goals);
			TextView mtitle = (TextView) goals_title.findViewById(R.id.title);
			mtitle.setText("射手榜");

			LinearLayout layout_data_goals = (LinearLayout) layout_goals
					.findViewById(R.id.layout_data_goals);
			// Rows are appended without clearing, so showData must run only once per load or
			// entries repeat.
			for (int i = 0; i < mTableStatics.listGoals.size(); i++) {
				layout_data_goals.addView(addGoalsItem(
						mTableStatics.listGoals.get(i), i));
			}
			view.invalidate();
		} else {
			layout_goals.setVisibility(View.GONE);
		}

		LinearLayout layout_assits = (LinearLayout) view
				.findViewById(R.id.layout_assits);
		if (mTableStatics != null && mTableStatics.listAssist != null
				&& mTableStatics.listAssist.size() > 0) {
			layout_assits.setVisibility(View.VISIBLE);
			View header_assits = layout_assits
					.findViewById(R.id.header);
			TextView mtitle = (TextView) header_assits.findViewById(R.id.title);
			mtitle.setText("助攻榜");

			LinearLayout layout_data = (LinearLayout) layout_assits
					.findViewById(R.id.layout_data_assits);
			for (int i = 0; i < mTableStatics.listAssist.size(); i++) {
				layout_data.addView(addGoalsItem(
						mTableStatics.listAssist.get(i), i));
			}
			layout_data.invalidate();
		} else {
			layout_assits.setVisibility(View.GONE);
		}

		LinearLayout layout_red = (LinearLayout) view
				.findViewById(R.id.layout_readcard);
		if (mTableStatics != null && mTableStatics.listRedCard != null
				&& mTableStatics.listRedCard.size() > 0) {
			layout_red.setVisibility(View.VISIBLE);
			View header_red = layout_red.findViewById(R.id.header);
			TextView mtitle = (TextView) header_red.findViewById(R.id.title);
			mtitle.setText("红牌");

			LinearLayout layout_data = (LinearLayout) layout_red
					.findViewById(R.id.layout_data_red);
			for (int i = 0; i < mTableStatics.listRedCard.size(); i++) {
				layout_data.addView(addGoalsItem(
						mTableStatics.listRedCard.get(i), i));
			}
			layout_data.invalidate();
		} else {
			layout_red.setVisibility(View.GONE);
		}

		LinearLayout layout_yellow = (LinearLayout) view
				.findViewById(R.id.layout_yellowcard);
		if (mTableStatics != null && mTableStatics.listYellewCard != null
				&& mTableStatics.listYellewCard.size() > 0) {
			layout_yellow.setVisibility(View.VISIBLE);
			View header_yellow = layout_yellow
					.findViewById(R.id.header);
			TextView mtitle = (TextView) header_yellow.findViewById(R.id.title);
			mtitle.setText("黄牌");

			LinearLayout layout_data = (LinearLayout) layout_yellow
					.findViewById(R.id.layout_data_yellow);
			for (int i = 0; i < mTableStatics.listYellewCard.size(); i++) {
				layout_data.addView(addGoalsItem(
						mTableStatics.listYellewCard.get(i), i));
			}
			layout_data.invalidate();
		} else {
			layout_yellow.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one ranked row for any of the four lists; pos is the index in that list and is shown
	 * as pos + 1.
	 */
	public LinearLayout addGoalsItem(TablePerson item, int pos) {
		LinearLayout layout = (LinearLayout) View.inflate(ctx,
				R.layout.item_conpetition_golas, null);

		// Both image loads share one try, so an exception on the player picture skips the team
		// logo, while the text cells below are still filled.
		try {
			ImageView persion_logo = (ImageView) layout
					.findViewById(R.id.persion_logo);
			mImageFetcher
					.loadImage(
							Configuration.url("http://images.example/VelbetixSWData/Player/")
									+ item.person_id + ".png", persion_logo);

			ImageView team_logo = (ImageView) layout
					.findViewById(R.id.team_logo);
			mImageFetcher
					.loadImage(
							Configuration.url("http://images.example/VelbetixSWData/Team/")
									+ item.team_id + ".png", team_logo);
		} catch (Exception e) {
		}

		TextView mpos = (TextView) layout.findViewById(R.id.pos);
		mpos.setText(String.valueOf(pos + 1));

		TextView person = (TextView) layout.findViewById(R.id.person);
		person.setText(item.name);

		TextView team = (TextView) layout.findViewById(R.id.team);
		team.setText(item.team_name);

		TextView goals = (TextView) layout.findViewById(R.id.goals);
		// The count field goes into the goals cell for every list, so in the other sections that
		// cell holds assists or cards.
		goals.setText(item.count);

		// The background alternates, grey for the first row at pos 0 and white for the next.
		if (pos % 2 == 0) {
			layout.setBackgroundColor(0xfff5f5f5);
		} else {
			layout.setBackgroundColor(0xffffffff);
		}
		return layout;
	}
}
