/*
 * Shows a pull-to-refresh, paged timeline of user activities with an optional header of top news,
 * loaded through AsyncGetUserTimelineTask. onCreate fixes the request parameters (user id,
 * followed team ids, league alias), and onCreateView builds the list through
 * ListActivityLayoutManager. Pull-to-refresh, the manager's load callback and scrolling to the end
 * all call loadActivity. They share pageIndex and lastLoadTotal, and the result listener either
 * replaces or updates the rows depending on the refresh flag. Likes go to the server on a worker
 * thread and come back through the handler.
 */
package com.velbetix.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.AsyncGetUserTimelineTask;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.VelbetixApplication;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.ActivityCommentActivity;
import com.velbetix.ui.LoginDialogActivity;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.components.PageIndicatorView;
import com.velbetix.ui.components.RefreshableListView;
import com.velbetix.ui.layoutmanager.ListActivityLayoutManager;
import com.velbetix.ui.model.User;
import com.velbetix.ui.model.UserActivity;
import com.velbetix.ui.model.UserTimeLine;
import com.velbetix.util.TimeUtil;

import java.util.List;

public class NewsListContentFragment extends Fragment {
	
	MainActivity mMain;
	private LinearLayout layoutMain;
	RefreshableListView mListView;
	
	/* data view stuff */
	ListActivityLayoutManager mListActivityLayoutManager;
	ImageFetcher mImageFetcher;
	/* data */
	private UserTimeLine mUserTimeLine;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast without a check, so the engine must hold a MainActivity by the time this fragment
        // is created.
        mMain = (MainActivity) Engine.getInstance().getMainActivity();
        
        mUser = new UserProvider(getActivity()).getUser();
        // With no stored user the timeline is requested with the id "0", and liking instead opens
        // the login dialog.
        if(mUser == null){
        	userObjId = "0";
        }else{
        	userObjId = mUser.objectId;
        }
        
        // Team ids and league alias are read once here, so a later change to the followed teams is
        // not seen until the fragment is created again.
        teamIds = Engine.wsParamFollowedTeamIds();
        leageAlias = getLeageAlias();
        
    }
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		layoutMain = (LinearLayout) inflater.inflate(R.layout.news_list_content, container, false);
		mImageFetcher = new ImageFetcher(getActivity());
		mImageFetcher.addImageCache(getActivity());
		
		// Must run after layoutMain and mImageFetcher are set, because the list is added to
		// layoutMain and the fetcher is handed to the layout manager.
		initListVew();
		
		return layoutMain;
	}
	
	/* ListView stuff */
	RefreshableListView.OnRefreshListener mOnRefreshListener = new RefreshableListView.OnRefreshListener() {
		
		@Override
		public void onRefresh(RefreshableListView listView) {
			// Resetting lastLoadTotal lets the scroll listener page again from the new first page,
			// even when the row count matches an earlier page.
			lastLoadTotal = -1;
			pageIndex = 1;
			loadActivity(1, true);
		}
	};
	
	ListActivityLayoutManager.CustomOnItemClickListener mCustomOnItemClickListener = new ListActivityLayoutManager.CustomOnItemClickListener() {
		
		@Override
		public void onItemClick(UserActivity item) {
			ActivityCommentActivity.luncheByUseractivity(getActivity(), item);
		}
	};
	
	ListActivityLayoutManager.OnLikeActivityListener mOnLikeActivityListener = new ListActivityLayoutManager.OnLikeActivityListener() {
		
		@Override
		public void onLikeActivity(int pos, String activityId) {
			// mUser is read once in onCreate, so logging in through the dialog does not enable
			// liking in this fragment until it is recreated.
			if (mUser == null){
				LoginDialogActivity.luncherLoginDialogActivity(getActivity());
			} else {
				likeActivity(pos, activityId, mUser.objectId);
			}
		}
	};
	
	/* handle like activity */
	Handler handler = new Handler() {
		public void handleMessage(Message msg){
			switch (msg.what) {
			case -2:
				ProgressUtil.dismissProgressBar();
				msg.what = -1;
				// arg1 carries the list position and obj carries the count parsed on the worker
				// thread, which was already checked to be all digits.
				int pos = msg.arg1;
				int likeResult = (Integer) msg.obj;
				
				mListActivityLayoutManager.onItemLikedStateChage(pos, likeResult);
				break;

			default:
				break;
			}
		};
	};
	
	private void likeActivity(final int pos, final String activityId, final String userId){
		ProgressUtil.showProgressBar(getActivity(), getString(R.string.title_progress), getString(R.string.msg_progress));
		new Thread(){ public void run() {
			Looper.prepare();
			// The request URL is the like endpoint followed by "activityId,userId", for example an
			// activity "a1" and user "u9" give the suffix "a1,u9".
			String url = VelbetixHttpClient.URL_LIKE_ACTIVITY + new StringBuilder()
																		.append(activityId)
																		.append(",")
																		.append(userId)
																		.toString();
			// Only a count is a like reply; no reply or any other text only closes the progress
			// bar, and the like state does not change.
			String result = VelbetixHttpClient.getDataFromUrl(null, url);
			
			if (result != null && result.matches("\\d+")) {
				int intResult = Integer.valueOf(result);
				Message msg = new Message();
				msg.what = -2;
				msg.arg1 = pos;
				msg.obj = intResult;
				
				// The list update is posted to the handler instead of being done here, so the
				// layout manager is only touched outside this worker thread.
				handler.sendMessage(msg);
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						ProgressUtil.dismissProgressBar();
					}
				});
			}
		}}.start();
	}
	
	ListActivityLayoutManager.OnLoadDataListener mOnLoadDataListener = new ListActivityLayoutManager.OnLoadDataListener() {
		
		@Override
		public void onLoadData(int pageIndex) {
			// The outer pageIndex is overwritten so later scroll-triggered loads continue from the
			// page asked for here.
			NewsListContentFragment.this.pageIndex = pageIndex;
			ProgressUtil.showProgressBar(getActivity(), getString(R.string.title_progress), getString(R.string.msg_progress));
			loadActivity(NewsListContentFragment.this.pageIndex, false);
		}
	};
	
	private int pageIndex = 1;
	/**
	 * Row count at the last scroll-triggered load, or -1 when none has happened since the list was
	 * built or refreshed.
	 */
	private int lastLoadTotal = -1;
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Fires once per row count while the last item is visible, so repeated callbacks
			// before a page arrives do not request again; lists of 10 items or fewer never page.
			if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 10
					&& totalItemCount != lastLoadTotal) {
				// Example: 20 rows with the last one visible and lastLoadTotal at -1 loads page 2
				// and records 20. Further callbacks at 20 rows are then ignored until the new rows
				// raise the count.
				lastLoadTotal = totalItemCount;
				pageIndex ++;
				loadActivity(pageIndex, false);
			}
		}
	};
	
	/**
	 * 活动数据
	 */
	String userObjId; // User.objectId
	String teamIds;
	String leageAlias;
	User mUser;
	
	/**
	 * The refresh flag is not used here. The task hands it back to onSuccess, which uses it to
	 * choose between replacing and updating the rows.
	 */
	private void loadActivity(final int pageIndex, final boolean isResfresh){
		new AsyncGetUserTimelineTask(leageAlias, teamIds, userObjId, pageIndex, TimeUtil.getCurrentTimeStamp(), VelbetixApplication.LANGUAGE, isResfresh, mGetUserTimelineResultListener).execute(new String[0]);
	}
	
	AsyncGetUserTimelineTask.GetUserTimelineResultListener mGetUserTimelineResultListener = new AsyncGetUserTimelineTask.GetUserTimelineResultListener() {
		
		@Override
		public void onSuccess(UserTimeLine mUserTimeLine, boolean isResfresh) { 
			// The progress bar is dismissed on every result, including pull-to-refresh loads that
			// never showed one.
			ProgressUtil.dismissProgressBar();
			NewsListContentFragment.this.mUserTimeLine = mUserTimeLine;
				
			// Only a refresh shows or hides the top-news container itself. Paged loads only pass
			// the top news to the layout manager.
			if (isResfresh) {
				if (NewsListContentFragment.this.mUserTimeLine.listNormalActivity != null) {
					mListActivityLayoutManager.refreshData(mUserTimeLine.listNormalActivity);
					listView.completeRefreshing();
				}
				// An empty or missing top-news list hides the header, so a refresh can remove a
				// header that an earlier load had shown.
				if (NewsListContentFragment.this.mUserTimeLine.listTopNews != null && NewsListContentFragment.this.mUserTimeLine.listTopNews.size() > 0) {
					layoutPage.setVisibility(View.VISIBLE);
					updatePageView();
				} else {
					mListActivityLayoutManager.hidePageView();
					layoutPage.setVisibility(View.GONE);
				}
			} else {
				if (NewsListContentFragment.this.mUserTimeLine.listNormalActivity != null) {
					mListActivityLayoutManager.updateData(mUserTimeLine.listNormalActivity);
					listView.completeRefreshing();
					listView.invalidate();
				}
				if (NewsListContentFragment.this.mUserTimeLine.listTopNews != null && NewsListContentFragment.this.mUserTimeLine.listTopNews.size() > 0) {
					mListActivityLayoutManager.updatePageView(NewsListContentFragment.this.mUserTimeLine.listTopNews);
				} else {
					mListActivityLayoutManager.hidePageView();
				}
			}
		}
		
		@Override
		public void onFail() {
			// Refreshing is completed on every failure, including paged loads that were never
			// refreshing.
			ProgressUtil.dismissProgressBar();
			listView.completeRefreshing();
			// a timeline that fails after the screen was left has no screen to tell
			if (getActivity() == null) return;
			Toast.makeText(getActivity(), "无法获取资讯..", Toast.LENGTH_LONG).show();
		}
	};
	
	RefreshableListView listView;
	FrameLayout layoutPage;
	private void initListVew(){
		
		// The page container is inflated without a parent, then given to the layout manager, which
		// decides where it is placed in the list.
		layoutPage = (FrameLayout) View.inflate(getActivity(), R.layout.layout_pageview2, null);
		lastLoadTotal = -1;
		
		mListActivityLayoutManager = new ListActivityLayoutManager(getActivity(), mCustomOnItemClickListener, mOnLikeActivityListener, mOnLoadDataListener, layoutPage, mImageFetcher);
		// The manager builds the list view, and this fragment only adds listeners and attaches it
		// to the inflated layout.
		listView = (RefreshableListView) mListActivityLayoutManager.getLayout();
		listView.setBgUpdateAble(true);
		listView.setOnRefreshListener(mOnRefreshListener);
		listView.setOnScrollListener(mOnScrollListener);
		
		layoutMain.addView(listView);
	}
	
	ViewPager viewPager;
	PageIndicatorView mPageIndicatorView;
	/**
	 * Only called from onSuccess after mUserTimeLine is set and its top-news list is known to be
	 * non-empty.
	 */
	private void updatePageView(){
		mListActivityLayoutManager.updatePageView(mUserTimeLine.listTopNews);
	}
	
	private List<View> listViews = null;
	/* end of data view stuff */
	

	/* utility method */
	private String getLeageAlias(){
		// Every timeline request sends this fixed alias as the league parameter.
		return "LIGA";
	}
	
}
