/*
 * Shows the match schedule of one competition as a list. The constructor calls init, which
 * inflates the layout, adds a titled header row and starts loadData. A background thread fetches
 * the competition's matches, parses them into listScheduleListTemp, and posts message 1 when the
 * list has entries or -1 otherwise. The handler then either shows a no-data text, or swaps the
 * parsed list into listScheduleList and creates or refreshes ScheduleAdapter, which binds each row
 * from that field. getLayout hands the root view to whatever hosts this layout.
 */
package com.velbetix.ui.layoutmanager.competition;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.helper.ScheduleRowHelper;
import com.velbetix.ui.layoutmanager.BaseLayout;
import com.velbetix.ui.live.LiveActivity2;
import com.velbetix.ui.model.statistics.ScheduleV2;
import com.velbetix.util.FontUtil;
import com.velbetix.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

//赛程表逻辑页面。
public class CompetitionLayoutTap1 extends BaseLayout {
	String templateRound;
	ListView listview;
	ScheduleAdapter mScheduleAdapter;
	List<ScheduleV2> listScheduleList = new ArrayList<ScheduleV2>();
	List<ScheduleV2> listScheduleListTemp;

	private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat sdfDate = new SimpleDateFormat("MMMdd日");

	View layout_main;
	TextView loading;
	String competitionid;

	public CompetitionLayoutTap1(Context ctx, ImageFetcher mImageFetcher,
			String competitionid) {
		super(ctx, mImageFetcher);
		// competitionid must be set before init, because init starts the request that appends it
		// to the URL.
		this.competitionid = competitionid;
		// init can start loadData here because field initializers, including handler, have already
		// run by the time the constructor body executes.
		init();
	}

	@Override
	public void setTeamId(String team_id) {
		// Only a changed team id clears the list, and team_id must not be null since equals is
		// called on it. The list object is cleared in place, so the adapter, which reads the same
		// field, shows no rows after the refresh.
		if (!team_id.equals(this.teamId)) {
			super.setTeamId(team_id);
			listScheduleList.clear();
			if (mScheduleAdapter != null) {
				mScheduleAdapter.notifyDataSetChanged();
			}
		}
	}

	private void init() {
		layout_main = View.inflate(ctx, R.layout.mt_schedule, null);
		listview = (ListView) layout_main.findViewById(R.id.listview);
		// Item clicks reach mOnItemClickListener, whose body is empty; opening a match is done by
		// the click listener each row gets in getView.
		listview.setOnItemClickListener(mOnItemClickListener);
		loading = (TextView) layout_main.findViewById(R.id.loading);
		templateRound = ctx.getResources().getString(
				R.string.myteam_schedule_round);
		initHeader();
		loadData();
	}

	private void initHeader() {
		RelativeLayout mt_header = (RelativeLayout) View.inflate(ctx,
				R.layout.mt_header, null);
		((TextView) mt_header.findViewById(R.id.title)).setText("联赛赛程");
		// The header takes the first list position and is added before setAdapter runs in the
		// handler. getView still receives positions counted from the first match, so they index
		// listScheduleList directly.
		listview.addHeaderView(mt_header);

	}

	/*
	 * 通过comptetition的ID的请求赛程
	 */
	private void loadData() {
		new Thread() {
			@Override
			public void run() {
				// The request path joins the competition id, a fixed type word and the app
				// language, separated by commas.
				String jsonPkg = VelbetixHttpClient
						.getDataFromUrl(
								null,
								VelbetixHttpClient.URl_get_simple_matches
										+ competitionid
										+ ","
										+ "competition"
										+ ","
										+ VelbetixApp.LANGUAGE);
				// Written on the background thread and read by the handler only after the message
				// is posted, so the handler sees the finished list; a null or empty result sends
				// -1.
				listScheduleListTemp = JsonPkgParser.parseScheduleList(jsonPkg);
				if (listScheduleListTemp != null
						&& listScheduleListTemp.size() > 0) {

					handler.obtainMessage(1).sendToTarget();
				} else {
					handler.obtainMessage(-1).sendToTarget();
				}
			}
		}.start();
	}
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * this layout; the UI changes below run there, not on the fetch thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// The loading view stays visible with a no-data text, and the current list is left
				// untouched.
				loading.setText("暂时没有相关统计..");
				break;
			case 1:
				loading.setVisibility(View.GONE);
				// The field now points to the parsed list; the adapter reads listScheduleList on
				// each call, so no copy is needed.
				listScheduleList = listScheduleListTemp;
				// The adapter is created once, on the first successful load, and later loads only
				// notify it.
				if (mScheduleAdapter == null) {
					mScheduleAdapter = new ScheduleAdapter();
					listview.setAdapter(mScheduleAdapter);
				}
				mScheduleAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};

	private class ScheduleAdapter extends BaseAdapter {
		private ScheduleRowHelper.ViewHolderSchedule mHolder;

		@Override
		public int getCount() {
			// A null list is treated as zero rows.
			return listScheduleList == null ? 0 : listScheduleList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end give null instead of throwing.
			return listScheduleList != null
					&& listScheduleList.size() > position ? listScheduleList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int groupPosition, View rowView,
				ViewGroup parent) {
			GroupHolder mHolder;
			// A null rowView means a new row must be inflated and its child views looked up once;
			// recycled rows reuse the holder kept in their tag.
			if (rowView == null) {
				rowView = View.inflate(ctx, R.layout.item_mt_schedule, null);
				// 初始化列表から参照されているオブジェクトを取得
				mHolder = new GroupHolder();
				mHolder.homeLogo = (ImageView) rowView.findViewById(R.id.t_a_logo);
				mHolder.visitLogo = (ImageView) rowView.findViewById(R.id.t_b_logo);
				mHolder.homeName = (TextView) rowView.findViewById(R.id.t_a_name);
				mHolder.visitName = (TextView) rowView.findViewById(R.id.t_b_name);
				mHolder.result = (TextView) rowView.findViewById(R.id.score);
				mHolder.date = (TextView) rowView.findViewById(R.id.date);
				mHolder.time = (TextView) rowView.findViewById(R.id.time);
				rowView.setTag(mHolder);
			} else {
				mHolder = (GroupHolder) rowView.getTag();
			}

			// Any exception while building or loading a logo URL is dropped, so the names, score,
			// date and time below are still set.
			try {
				mImageFetcher.loadImage(Configuration
						.teamLogoUrl(listScheduleList.get(groupPosition).team_A_logo),
						mHolder.homeLogo, R.drawable.teams_logo_default);
				mImageFetcher.loadImage(Configuration
						.teamLogoUrl(listScheduleList.get(groupPosition).team_B_logo),
						mHolder.visitLogo, R.drawable.teams_logo_default);
			} catch (Exception e) {}

			mHolder.homeName.setText(listScheduleList.get(groupPosition).team_A_name);
			mHolder.visitName.setText(listScheduleList.get(groupPosition).team_B_name);
			mHolder.result.setTypeface(FontUtil.getPointsFont(ctx));
			mHolder.result.setText(StringUtil.getFormatedScoreResultText(listScheduleList.get(groupPosition)));
			// A missing date shows a fixed placeholder; otherwise dashes become slashes, so
			// "05-03" is shown as "05/03".
			if (listScheduleList.get(groupPosition).displayDate != null) {
				mHolder.date.setText(listScheduleList.get(groupPosition).displayDate.replaceAll("-", "/"));
			} else {
				mHolder.date.setText("日期未定");
			}
			// A missing time likewise shows a fixed placeholder instead of leaving the recycled
			// row's old text.
			if (listScheduleList.get(groupPosition).displayTime != null) {
				mHolder.time.setText(listScheduleList.get(groupPosition).displayTime);
			} else {
				mHolder.time.setText("时间未定");
			}
			// A new listener is set on every bind, so a recycled row opens the match at its
			// current position, not the one it first showed; the match is read from
			// listScheduleList at click time.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LiveActivity2.launche(ctx, listScheduleList.get(groupPosition));
				}
			});
			return rowView;
		}

		class GroupHolder {
			public ImageView homeLogo;
			public ImageView visitLogo;
			public TextView homeName;
			public TextView visitName;
			public TextView result;
			public TextView date;
			public TextView time;
		}
	}

	public View getLayout() {
		return layout_main;
	}

}
