/*
 * Builds a list screen of player transfers for one competition. The constructor inflates the
 * layout and adds a header row to the ListView. It then starts a background thread that fetches
 * and parses the transfer data. That thread posts message 1 or -1 to a Handler, which on the UI
 * thread either swaps the parsed list into listData and binds the adapter, or puts an empty-data
 * notice in the loading text. getLayout returns the root view for the caller to place.
 */
package com.velbetix.ui.layoutmanager.competition;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.layoutmanager.BaseLayout;
import com.velbetix.ui.model.statistics.Transfers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CompetitionLayoutTap4 extends BaseLayout {
	View layout_main;
	String templateRound;
	ListView listview;
	TextView loading;
	List<Transfers> listDataTemp;
	List<Transfers> listData = new ArrayList<Transfers>();
	private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat sdfDate = new SimpleDateFormat("MMMdd日");
	ScheduleAdapter mScheduleAdapter;
	String competitionid;

	public CompetitionLayoutTap4(Context ctx, ImageFetcher mImageFetcher,String competitionid) {
		super(ctx, mImageFetcher);
		this.competitionid = competitionid;
		init();
	}

	private void init() {
		layout_main = View.inflate(ctx, R.layout.mt_schedule, null);
		listview = (ListView) layout_main.findViewById(R.id.listview);
		loading = (TextView) layout_main.findViewById(R.id.loading);
		templateRound = this.ctx.getResources().getString(R.string.myteam_schedule_round);
		initHeader();
	}

	private void initHeader() {
		LinearLayout mt_header = (LinearLayout) View.inflate(ctx,R.layout.header_competition_transfer, null);
		// The header goes in before any adapter is set, because on older Android versions
		// addHeaderView fails once an adapter is attached; loadData, which leads to setAdapter,
		// runs only after it.
		listview.addHeaderView(mt_header);
		loadData();
	}

	/**
	 * Created by a field initializer, so it exists before the constructor body calls init and
	 * starts the worker thread. The no-argument Handler binds to the Looper of the constructing
	 * thread, which is where handleMessage runs and where the views are touched.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loading.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				// The worker's list is swapped in here on the UI thread, so the adapter never sees
				// listData change elsewhere; the adapter is created and set only on the first
				// success.
				listData = listDataTemp;
				if (mScheduleAdapter == null) {
					mScheduleAdapter = new ScheduleAdapter();
					listview.setAdapter(mScheduleAdapter);
				}
				mScheduleAdapter.notifyDataSetChanged();
				break;
			case -1:
				loading.setText("暂时没有相关的数据统计。。");
				break;
			}
		};
	};

	private void loadData() {
		new Thread() {
			public void run() {
				// With competitionid "8" the request is Url_get_transfers followed by
				// "8,competition," and then the app language value.
				String url = VelbetixHttpClient.Url_get_transfers + competitionid
						+ ",competition," + VelbetixApp.LANGUAGE;
				String result = VelbetixHttpClient.getDataFromUrl(null,url);
				listDataTemp = JsonPkgParser.parseCompetitionTransfers(result);
				// A null parse result and an empty list both lead to message -1, so listData keeps
				// its earlier contents.
				if (listDataTemp != null && listDataTemp.size() > 0) {
					Log.e("listDataTemp","listDataTemp:"+listDataTemp.size());
					handler.obtainMessage(1).sendToTarget();
				} else {
					handler.obtainMessage(-1).sendToTarget();
				}
			}

		}.start();
	}

	public View getLayout() {
		return layout_main;
	}

	private class ScheduleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while listData is null; header views are not counted here, as the ListView
			// wraps this adapter and adds them itself.
			return listData == null ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData == null || listData.size() < position ? null
					: listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int groupPosition, View rowView, ViewGroup parent) {
			
			Holder holder = null;
			// A fresh row looks up its TextViews once and stores them in the tag; a recycled row
			// takes them back from the tag.
			if (rowView == null) {
				rowView = View.inflate(ctx,R.layout.item_competition_transfer,null);
				holder = new Holder();
				holder.date = (TextView) rowView.findViewById(R.id.date);
				holder.player = (TextView) rowView.findViewById(R.id.player);
				holder.teamin = (TextView) rowView.findViewById(R.id.teamin);
				holder.teamout = (TextView) rowView.findViewById(R.id.teamout);
				holder.tran_type = (TextView) rowView.findViewById(R.id.tran_type);
				rowView.setTag(holder);
			} else {
				holder = (Holder) rowView.getTag();
			}
			holder.date.setText(listData.get(groupPosition).announced_date);
			holder.player.setText(listData.get(groupPosition).name);
			holder.teamin.setText(listData.get(groupPosition).club_name);
			holder.teamout.setText(listData.get(groupPosition).from_club_name);
			holder.tran_type.setText(listData.get(groupPosition).transfer_type);
			// alternate row shading
			if(groupPosition % 2==0){
				rowView.setBackgroundColor(0xfff5f5f5);
			} else {
				rowView.setBackgroundColor(0xffffffff);
			}
			return rowView;
		}
		
		class Holder {
			public TextView date;
			public TextView player;
			public TextView teamin;
			public TextView teamout;
			public TextView tran_type;
		}
	}
}
