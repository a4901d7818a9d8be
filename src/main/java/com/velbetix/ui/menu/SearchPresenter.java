/*
 * Looks up teams by keyword on a worker thread and passes a non-empty result list to the
 * fragment's showSearchResult through the handler. The worker writes the list field, and the
 * handler reads it after receiving message 1. A null or empty result shows nothing.
 */
package com.velbetix.ui.menu;

import android.os.Handler;
import android.os.Message;

import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.ui.fragments.SlidingMenuFragment;

import java.util.List;

public class SearchPresenter {

	private static final String TAG = SearchPresenter.class.getSimpleName();
	public SlidingMenuFragment mView;
	
	List<SearchResult> list;

	public SearchPresenter(SlidingMenuFragment fragment) {
		mView = fragment;
	}
	
	
	/*
	 * 按简称查找接口
	 * 入参为Search String 
	 * 返回json Array 有人就为SearchResult列表,有team_id
	 * */
	public void searchTeam(final String q) {

		new Thread() {

			@Override
			public void run() {
				// The URL ends with the query, then a comma, then the app language.
				String url = VelbetixHttpClient.Url_get_teams_by_keyword 
					+ q + "," + VelbetixApp.LANGUAGE;
				
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				
				list = JsonPkgParser.parseSearchResult(result);
				if (list != null && list.size() > 0) {
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	
	/**
	 * Handler() binds to the Looper of the thread that constructs the presenter. It must therefore
	 * be built on a thread with a Looper, such as the main thread, for showSearchResult to run
	 * there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mView.showSearchResult(list);
				break;
			default:
				break;
			}
		}
	};
	
}
