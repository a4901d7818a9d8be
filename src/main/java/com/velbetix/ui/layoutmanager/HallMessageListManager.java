/*
 * Builds a paged feed list inside a refreshable list view, with an optional header carousel of top
 * items. Feed data is not fetched here: construction and onResume ask the OnLoadDataListener for
 * page 1, scrolling to the end asks for later pages, and the caller hands results back through
 * refreshData (replace) or updateData (append), both of which end the refresh and drop the footer.
 * Rows pass row taps and like taps to the caller's listeners, and onItemLikedStateChage writes the
 * like result back into the shared listUserActivity. updatePageView fills the header's
 * auto-advancing ViewFlow, whose adapter loops over listTopNews by index modulo its size.
 */
package com.velbetix.ui.layoutmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.ActivityCommentActivity;
import com.velbetix.ui.components.CustomComposingManager;
import com.velbetix.ui.components.MyRefreshableListView;
import com.velbetix.ui.components.PageIndicatorView;
import com.velbetix.ui.model.UserActivity;
import com.velbetix.stack.utils.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * 动态列表管理。主要用于动态列表的载入、显示、下拉刷新、上拉更多等。
 */
public class HallMessageListManager {

	/** 自定义ItemClick接口监听 */
	public interface CustomOnItemClickListener{
		/**
		 * Receives the tapped item, both from the per-row click listeners and from the list's own
		 * item listener.
		 */
		public void onItemClick(UserActivity userActivity);
	}
	
	/** 动态点赞的异步回调接口 */
	public interface OnLikeActivityListener{
		/**
		 * pos is the adapter index of the row and activityid its item id; onItemLikedStateChage
		 * takes the same pos to apply the result.
		 */
		public void onLikeActivity(int pos, String activityid);
	}
	
	private ImageFetcher mImageFetcher;
	private OnLikeActivityListener mOnLikeActivityListener;
	
	/**
	 * May be null, in which case no header row is added and the carousel methods that check for
	 * null do nothing.
	 */
	private View header;
	
	View footer;

	private Context ctx;
	
	private CustomOnItemClickListener mCustomOnItemClickListener;
	
	MyRefreshableListView listView;
	private ListAddapter listAdapter;
	/**
	 * Backing data for ListAddapter, indexed directly by adapter position: updateData appends to
	 * it and refreshData replaces the whole reference.
	 */
	private List<UserActivity> listUserActivity = new ArrayList<UserActivity>();
	
	public HallMessageListManager(Context ctx, CustomOnItemClickListener customOnItemClickListener,
			OnLikeActivityListener mOnLikeActivityListener, OnLoadDataListener mOnLoadDataListener,
			View header, ImageFetcher mImageFetcher) {
		super();
		this.ctx = ctx;
		this.mCustomOnItemClickListener = customOnItemClickListener;
		this.header = header;
		this.mImageFetcher = mImageFetcher;
		this.mOnLikeActivityListener = mOnLikeActivityListener;
		// Must be assigned before init runs, because init calls loadData, which calls this
		// listener right away.
		this.mOnLoadDataListener = mOnLoadDataListener;
		init();
	}
	
	/** 重置页面索引并传出加载数据事件，加载第一页数据 */
	public void onResume(){
		pageIndex = 1;
		loadData();
	}
	
	/**
	 * 初始化ListView、页头页尾、加载数据
	 */
	private void init(){
		
		// The inflated layout's root is the refreshable list itself, and getLayout returns it for
		// the caller to place.
		listView = (MyRefreshableListView) View.inflate(ctx, R.layout.layout_hallmsg_list, null);
		
		footer = View.inflate(ctx, R.layout.list_footer, null);
		// Header and footer are added before setAdapter; on older platform versions adding them
		// after the adapter is set throws.
		listView.addFooterView(footer);
		
		// The header starts hidden and only becomes visible when updatePageView gets a non-empty
		// list.
		if(header != null)header.setVisibility(View.GONE);
		
		if(header != null)listView.addHeaderView(header);
		
		//列表点击
		listView.setOnItemClickListener(mOnItemClickListener);
		listView.setOnScrollListener(mOnScrollListener);
		
		listAdapter = new ListAddapter();
		listView.setAdapter(listAdapter);
		
        loadData();
	}
	
	public void showNewestData(){
		// Adapter positions here count the header row too, if there is one.
		if(listUserActivity != null && listUserActivity.size() > 0)
			listView.setSelection(listUserActivity.size() - 1);
	}
	
	/**
	 * 获得用于显示的Layout
	 * @return
	 */
	public View getLayout(){
		return listView;
	}
	
	/**
	 * 在handleMessage中调用此方法设置数据
	 * @param list
	 */
	public void updateData(List<UserActivity> list){
		// Appends the next page; the footer is removed after the refresh completes.
		listUserActivity.addAll(list);
		// notifyDataSetChanged makes the adapter re-read listUserActivity.
		listAdapter.notifyDataSetChanged();
		onUpdateComplete();
		removeFooter();
	}
	
	/** 完成刷新数据时在handleMessage中调用此方法 */
	public void onUpdateComplete(){
		// Ends the pull-to-refresh state; refreshData and updateData both go through here, so
		// every data delivery clears it.
		listView.completeRefreshing();
		removeFooter();
	}
	
	/** 隐藏头部的图片列表 */
	public void hidePageView(){
		// The header stays in the list, hidden, so updatePageView can show it again.
		if(header != null){
			header.setVisibility(View.GONE);
		}
	}
	
	/** 显示头部的晒录制物图片列表 */
	public void updatePageView(List<UserActivity> listTopNews){
		// With no top items the header is hidden but stays in the list, so later top items can
		// show it again; the carousel is set up only when the list has items.
		if(listTopNews == null || listTopNews.size() == 0){
			header.setVisibility(View.GONE);
		}else{
			header.setVisibility(View.VISIBLE);
			// Held by reference; the carousel adapter, its click listener and the handler all read
			// this field, not a copy.
			this.listTopNews = listTopNews;
			
			viewFlow = (ViewFlow) header.findViewById(R.id.viewflow);
			mImageAdapter = new ImageAdapter(ctx);

			viewFlow.setAdapter(mImageAdapter);
			viewFlow.setOnItemClickListener(viewFlowOnItemClickListener);
			viewFlow.setmSideBuffer(this.listTopNews.size()); // 实际图片数量
			
			CircleFlowIndicator indic = (CircleFlowIndicator) header.findViewById(R.id.viewflowindic);
			viewFlow.setFlowIndicator(indic);

			// Sets how long each slide stays before the timer started below moves to the next one.
			viewFlow.setTimeSpan(8000);
			viewFlow.setSelection(0); // 设置初始位置
			viewFlow.startAutoFlowTimer(); // 启动自动播放
		}
	}
	
	public void removeHeaderView(){
		
	}
	
	ViewFlow viewFlow;
	ImageAdapter mImageAdapter;
	
	/**
	 * Set only by updatePageView with a non-empty list, so code that indexes it modulo its size
	 * runs only after that call.
	 */
	List<UserActivity> listTopNews;
	
	AdapterView.OnItemClickListener viewFlowOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// The carousel reports far more positions than items, so pos wraps: with 3 items, pos
			// 7 opens item 7 % 3 = 1.
			ActivityCommentActivity.luncheByUseractivity(ctx, listTopNews.get(pos % listTopNews.size()));
		}
	};
	
	class ImageAdapter extends BaseAdapter {       

	      private Context mContext;
	      private LayoutInflater mInflater;

	      public ImageAdapter(Context context) {
	         mContext = context;
	         mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      }

	      public int getCount() {
	         // Reports a practically endless count so the carousel can keep scrolling in one
	         // direction; every lookup maps a position back into listTopNews with modulo.
	         return Integer.MAX_VALUE;
	      }

	      public Object getItem(int position) {
	         return listTopNews.get(position % listTopNews.size());
	      }

	      public long getItemId(int position) {
	         return position;
	      }

	      public View getView(final int position, View convertView, ViewGroup parent) {
	    	  final int pos = position % listTopNews.size();
	    	  Holder holder;
	    	  if(convertView == null){
	    		  convertView = mInflater.inflate(R.layout.item_pageview, null);
		    	  holder = new Holder();
		    	  holder.img = (ImageView) convertView.findViewById(R.id.img);
		    	  holder.content = (TextView) convertView.findViewById(R.id.content);
		    	  convertView.setTag(holder);
	    	  }else{
	    		  holder = (Holder) convertView.getTag();
	    	  }
	    	  try {
				// A failure while loading the image or attaching its listener is dropped, and the
				// caption below is still set.
				mImageFetcher.loadImage(listTopNews.get(pos).photo_url, holder.img);
				holder.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityCommentActivity.luncheByUseractivity(ctx, listTopNews.get(position % listTopNews.size()));
					}
				});
	    	  } catch (Exception e) {
			}
	    	  holder.content.setText(listTopNews.get(pos).activity_content);
	         return convertView;
	      }
	      
	      class Holder{
	    	  public ImageView img;
	    	  public TextView content;
	      }
	   }
	
	PageIndicatorView mPageIndicatorView;
	
	ViewPager viewPager;
	/**
	 * Page to ask for next; onScroll increments it before each request, so page 1 comes from
	 * init/onResume and scrolling asks for 2, 3, and so on.
	 */
	private int pageIndex = 1;
	/** The row count at which the last page was asked for. */
	private int mRequestedCount;
	private List<View> listViews = null;
	
	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener(){
		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageSelected(int pos) {
			// Maps the selected page onto the indicator with modulo, the same wrap-around used by
			// the carousel adapter.
			mPageIndicatorView.setCurrentPage(pos % listViews.size());
		}
	};
	
	/**
	 * 刷新数据，替换当前列表数据
	 * @param list
	 */
	public void refreshData(List<UserActivity> list){
		onUpdateComplete();
		// The list is kept by reference, so later changes the caller makes to it show up on the
		// next redraw.
		this.listUserActivity = list;
		listAdapter.notifyDataSetChanged();
		// The next page after a refresh is page 2 again.
		pageIndex = 1;
		// Resetting the count lets the scroll check fire again even if the new list has the same
		// number of rows as the last request.
		mRequestedCount = 0;
		removeFooter();
	}
	
	public void removeFooter(){
		try {
			// Called from several paths, sometimes twice in a row; any exception from the removal
			// is ignored.
			listView.removeFooterView(footer);
		} catch (Exception e) {
		}
	}
	
	/**
	 * A Handler made with no Looper argument is bound to the thread that builds this manager, so
	 * its handleMessage runs there and not on the download thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				int pos = msg.arg1;
				// arg1 is an index into listTopNews and obj the local file path saved for that
				// item.
				listTopNews.get(pos).loacalPhoto = (String) msg.obj;
				mImageAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	
	/** 异步下载图片的线程缓存容器 */
	HashMap<String, Thread> threadMap = new HashMap<String, Thread>();
	
	/**
	 * 相片的下载方法，异步下载并回执相片本地路径
	 * @param url		-- 相片url
	 * @param objectid	-- 存储到本地时的命名
	 * @param pos		-- 图片列表中的位置
	 */
	private void loadFriendPhoto(final String url, final String objectid, final int pos) {
		//启动线程异步加载图片
		Thread thread = new Thread() {
			@Override
			public void run() {
				Log.e("loadFriendPhoto", "loadFriendPhoto");
				Looper.prepare();
				final String fileName = objectid + ".jpg";
				// Saves the file as objectid plus ".jpg" under the photo cache path; a null result
				// sends no message, so the item keeps its old state.
				String result = VelbetixHttpClient.downLoadImgFile(url, fileName, VelbetixHttpClient.User_PHOTO_CACHE_PATH); // 下载图片
				//给主线程发消息,获取图片后刷新当前项
				if(result != null){
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = pos;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}
	
	/** 自定义ListAddapter适配器 */
	class ListAddapter extends BaseAdapter{
		@Override
		public int getCount() { return listUserActivity == null ? 0 : listUserActivity.size(); }
		@Override
		public Object getItem(int position) { return listUserActivity == null ? null : listUserActivity.get(position); }
		@Override
		public long getItemId(int position) { return position; }
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if(convertView == null){
				convertView = View.inflate(ctx, R.layout.item_hallmsg, null);
				holder = new Holder();
				holder.user_photo = (ImageView) convertView.findViewById(R.id.user_photo);
				holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				holder.updatetime = (TextView) convertView.findViewById(R.id.updatetime);
				holder.likeAmount = (TextView) convertView.findViewById(R.id.likeAmount);
				holder.isliked = (ImageView) convertView.findViewById(R.id.isliked);
				holder.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
				holder.txt_vs = (TextView) convertView.findViewById(R.id.txt_vs);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			// Listeners are set again on every bind, because recycled row views would otherwise
			// keep the click target of an earlier position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCustomOnItemClickListener.onItemClick(listUserActivity.get(position));
				}
			});
			// The match line shows only when the trimmed text is neither empty nor exactly "null";
			// the check is case-sensitive.
			if(listUserActivity.get(position).activityMatchDes != null && !listUserActivity.get(position).activityMatchDes.trim().equals("") && !listUserActivity.get(position).activityMatchDes.trim().equals("null")){
				holder.txt_vs.setVisibility(View.VISIBLE);
				holder.txt_vs.setText(listUserActivity.get(position).activityMatchDes);
			}else{
				holder.txt_vs.setVisibility(View.GONE);
			}
			holder.user_name.setText(listUserActivity.get(position).from_username);
			holder.updatetime.setText(listUserActivity.get(position).update_at);
			holder.likeAmount.setText(listUserActivity.get(position).like_amount + "");
			
			// Unlike the match check above, this one does not trim and rejects "null" in any case,
			// so " " still shows the content view.
			if(listUserActivity.get(position).activity_content != null && !"".equals(listUserActivity.get(position).activity_content) && !"null".equals(listUserActivity.get(position).activity_content.toLowerCase())){
				
				holder.msg_content.setVisibility(View.VISIBLE);
				// The content is passed to CustomComposingManager together with the text view
				// instead of being set directly with setText.
				CustomComposingManager customComposingManager = new CustomComposingManager(holder.msg_content, ctx);
				customComposingManager.setData(listUserActivity.get(position).activity_content);
				// A focusable child inside a list row stops the list from handling row taps, so
				// the text view is made non-focusable and forwards its own clicks.
				holder.msg_content.setFocusable(false);
				holder.msg_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCustomOnItemClickListener.onItemClick(listUserActivity.get(position));
					}
				});
			}else{ holder.msg_content.setVisibility(View.GONE); }
			
			// A full http URL is used as is; otherwise the avatar URL is the configured base plus
			// from_userid plus ".jpg", e.g. id 42 becomes base + "42.jpg". Any exception is logged
			// and the rest of the row still binds.
			try {
				if(listUserActivity.get(position).profile_picture != null && listUserActivity.get(position).profile_picture.startsWith("http") ){
					mImageFetcher.loadImage(listUserActivity.get(position).profile_picture, holder.user_photo, R.drawable.left_menu_list2_avatar_bg);
				}else{
					mImageFetcher.loadImage(Configuration.url("http://img.example/avatar/") +listUserActivity.get(position).from_userid + ".jpg", holder.user_photo, R.drawable.left_menu_list2_avatar_bg);
				}
	    	 } catch (Exception e) {Log.e("getView", ""+e.getMessage());}
			
			if(listUserActivity.get(position).liked){
				holder.isliked.setImageResource(R.drawable.message_talk_ic_love_selected);
			}else{
				holder.isliked.setImageResource(R.drawable.message_talk_ic_love_default);
			}
			holder.isliked.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The like result comes back through onItemLikedStateChage using the same
					// position.
					mOnLikeActivityListener.onLikeActivity(position, listUserActivity.get(position).id);
				}
			});
			return convertView;
		}
		class Holder{
			public ImageView user_photo, isliked;
			public TextView user_name, updatetime, msg_content, txt_vs, likeAmount;
		}
	}
	
	/**
	 * 保存活动（动态）的点赞情况，并刷新列表视图，在onLikeActivity回调中调用此方法
	 * @param pos
	 * @param result
	 */
	public void onItemLikedStateChage(int pos, int result){
		// Toggles the liked state locally and takes the new count from result: liked false with 5
		// likes and result 6 becomes liked true showing 6.
		listUserActivity.get(pos).liked = !listUserActivity.get(pos).liked;
		listUserActivity.get(pos).like_amount = result;
		listAdapter.notifyDataSetChanged();
	}
	
	public interface OnLoadDataListener{
		/**
		 * Called with 1 on construction and onResume, and with the incremented page index each
		 * time scrolling reaches the end.
		 */
		public void onLoadData(int pageIndex);
	}
	
	private OnLoadDataListener mOnLoadDataListener;
	
	private void loadData(){
		mOnLoadDataListener.onLoadData(pageIndex);
	}
	
	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires when the last row is visible and at least 20 rows (headers and footer
			// included) are shown, once for each row count: a page that adds no rows ends the
			// paging.
			if((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount >= 20 && totalItemCount != mRequestedCount){
				// Example with a header: page 1 brings 20 rows and its delivery removes the
				// footer, so the total is 21; reaching the bottom stores 21 and asks for page 2. A
				// page 2 of 20 rows gives 41 and triggers page 3; an empty page 3 leaves 41, which
				// equals the stored count, so no further request is sent.
				mRequestedCount = totalItemCount;
				pageIndex ++;
				mOnLoadDataListener.onLoadData(pageIndex);
			}
		}
	};
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// Guards against positions past the data, such as the footer row. Header rows are
			// subtracted from pos so it maps to the row that was tapped.
			pos -= listView.getHeaderViewsCount();
			if(pos < 0 || listUserActivity == null || listUserActivity.size() == 0 || listUserActivity.size() < pos + 1)
				return;
			mCustomOnItemClickListener.onItemClick(listUserActivity.get(pos));
		}
	};
}
