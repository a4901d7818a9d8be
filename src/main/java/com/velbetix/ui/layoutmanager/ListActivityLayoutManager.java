/*
 * Builds and drives a pull-to-refresh list of user activity posts, with an optional auto-scrolling
 * carousel header of top news. Data comes in through updateData, which appends, and refreshData,
 * which replaces. It goes out through the listener interfaces: the host is asked for page numbers
 * through OnLoadDataListener, told of row and like taps, and answers likes by calling
 * onItemLikedStateChage. Paging state lives in pageIndex and lastLoadTotal, which the scroll
 * listener advances and onResume resets. Construction immediately requests page 1, so the load
 * listener must be ready before the constructor returns.
 */
package com.velbetix.ui.layoutmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.ActivityCommentActivity;
import com.velbetix.ui.ChatFormActivity;
import com.velbetix.ui.components.CustomComposingManager;
import com.velbetix.ui.components.PageIndicatorView;
import com.velbetix.ui.components.RefreshableListView;
import com.velbetix.ui.model.UserActivity;
import com.velbetix.stack.utils.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class ListActivityLayoutManager {
	private Context ctx;
	/**
	 * The rows shown by ListAddapter. updateData appends to this list, while refreshData swaps in
	 * the caller's own list object, which the adapter then reads directly.
	 */
	private List<UserActivity> listUserActivity = new ArrayList<UserActivity>();
	private View header;
	RefreshableListView listView;
	private ListAddapter listAdapter;
	private CustomOnItemClickListener mCustomOnItemClickListener;

	ViewFlow viewFlow;
	ViewPager viewPager;
	ImageAdapter mImageAdapter;
	List<UserActivity> listTopNews;
	private ImageFetcher mImageFetcher;
	private OnLikeActivityListener mOnLikeActivityListener;
	private OnLoadDataListener mOnLoadDataListener;
	/**
	 * Page last requested from the host. It starts at 1, and only the scroll listener increases
	 * it.
	 */
	private int pageIndex = 1;
	/**
	 * Row count at which the last scroll-triggered load fired. -1 means none yet, so the first
	 * time the bottom is reached always qualifies.
	 */
	private int lastLoadTotal = -1;

	public interface OnLikeActivityListener {
		void onLikeActivity(int postion, String mId);
	}

	public interface OnLoadDataListener {
		void onLoadData(int page);
	}

	/**
	 * Builds the list view through init, which already calls onLoadData(1) before the constructor
	 * returns.
	 */
	public ListActivityLayoutManager(Context ctx,
			CustomOnItemClickListener listener,
			OnLikeActivityListener mOnLikeActivityListener,
			OnLoadDataListener mOnLoadDataListener, View header,
			ImageFetcher mImageFetcher) {
		this.ctx = ctx;
		this.mCustomOnItemClickListener = listener;
		this.header = header;
		this.mImageFetcher = mImageFetcher;
		this.mOnLikeActivityListener = mOnLikeActivityListener;
		this.mOnLoadDataListener = mOnLoadDataListener;

		init();

	}

	public void onResume() {
		// Resets paging so page 1 is requested again and the next bottom-of-list scroll can fire a
		// load at any row count.
		pageIndex = 1;
		lastLoadTotal = -1;
		loadData();
	}

	private void init() {
		listView = (RefreshableListView) View
				.inflate(ctx, R.layout.list_activity, null);
		if (header != null) {
			// The header starts hidden; only updatePageView with a non-empty list makes it
			// visible.
			header.setVisibility(View.GONE);
		}
		// The header is added before setAdapter, the order that older ListView versions require
		// for header views.
		if (header != null)
			listView.addHeaderView(header);
		listView.setOnItemClickListener(mOnItemClickListener);
		listView.setOnScrollListener(mOnScrollListener);
		listAdapter = new ListAddapter();
		listView.setAdapter(listAdapter);
		loadData();

	}

	public void showNewestData() {
		if (listUserActivity != null && listUserActivity.size() > 0) {
			// Jumps to the index of the last loaded item, computed from the size of the data list.
			listView.setSelection(listUserActivity.size() - 1);
		}
	}

	public View getLayout() {
		return listView;
	}

	public void updateData(List<UserActivity> list) {
		// Appends one page; an empty list still notifies the adapter and ends the refresh spinner.
		listUserActivity.addAll(list);
		listAdapter.notifyDataSetChanged();
		onUpdateComplete();
	}

	public void onUpdateComplete() {
		// Ends the pull-to-refresh state; both updateData and refreshData call it after notifying
		// the adapter.
		listView.completeRefreshing();
	}

	/** Hides the carousel header but keeps it in the list, so updatePageView can show it again. */
	public void hidePageView() {
		if (header != null) {
			header.setVisibility(View.GONE);
		}
	}

	private List<View> listViews = null;

	/**
	 * A null or empty list hides the carousel header but keeps it in the list view, so later top
	 * news can show it again. This path dereferences header without a null check, so header must
	 * not be null here.
	 */
	public void updatePageView(List<UserActivity> listTopNews) {
		if (listTopNews == null || listTopNews.size() == 0) {
			header.setVisibility(View.GONE);
			return;
		}
		header.setVisibility(View.VISIBLE);

		// Kept in a field because ImageAdapter, viewFlowOnItemClickListener and the handler all
		// read listTopNews later.
		this.listTopNews = listTopNews;
		viewFlow = (ViewFlow) header.findViewById(R.id.viewflow);
		// A fresh adapter is made on each call, so the flow rebuilds its pages from the new list.
		mImageAdapter = new ImageAdapter(ctx);

		viewFlow.setAdapter(mImageAdapter);
		viewFlow.setOnItemClickListener(viewFlowOnItemClickListener);
		// The side buffer is sized to the number of top news items.
		viewFlow.setmSideBuffer(listTopNews.size());

		CircleFlowIndicator indic = (CircleFlowIndicator) header
				.findViewById(R.id.viewflowindic);

		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(8000);
		// Starts at position 0, which maps to the first top news item because positions are taken
		// modulo the list size.
		viewFlow.setSelection(0);
		viewFlow.startAutoFlowTimer();
	}

	class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public ImageAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// Endless carousel: positions wrap around the top news list
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			// Example: with 3 items, position 7 returns item 7 % 3 = 1. An empty list would divide
			// by zero here, which updatePageView avoids by returning early.
			return listTopNews.get(position % listTopNews.size());
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Uses the same wrap-around as getItem; this index feeds the image and caption, and
			// the click handler wraps position the same way.
			final int pos = position % listTopNews.size();
			Holder holder;
			if (null == convertView) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.item_pageview, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// A failing image load is swallowed. The click listener below is then not attached for
			// this view, but the caption is still set.
			try {
				mImageFetcher.loadImage(listTopNews.get(pos).photo_url,
						holder.img);
				holder.img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityCommentActivity
								.luncheByUseractivity(
										ctx,
										listTopNews
												.get(position
														% listTopNews.size()));
					}
				});

			} catch (Exception e) {
			}
			holder.content.setText(listTopNews.get(pos).activity_content);
			return convertView;
		}

		class Holder {
			public ImageView img;
			public TextView content;
		}

	}

	OnItemClickListener viewFlowOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// pos is a raw carousel position, so it is wrapped the same way as in ImageAdapter.
			ActivityCommentActivity.luncheByUseractivity(ctx,
					listTopNews.get(pos % listTopNews.size()));
		}
	};
	OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {

		public void onPageSelected(int position) {
			// Keeps the indicator in step by wrapping position by listViews.size().
			mPageIndicatorView.setCurrentPage(position % listViews.size());
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	};
	


	PageIndicatorView mPageIndicatorView;

	class ListAddapter extends BaseAdapter {

		public int getCount() {
			// Returns 0 for a null list, so the list view shows no rows.
			return listUserActivity == null ? 0 : listUserActivity.size();
		}

		public Object getItem(int position) {
			return listUserActivity == null ? null : listUserActivity
					.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// Only a new row looks up its child views; recycled rows get their Holder back from
			// the tag set at the end of this method.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(ctx, R.layout.item_useractivity,
						null);
				holder.user_photo = (ImageView) convertView
						.findViewById(R.id.user_photo);
				holder.user_name = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.updatetime = (TextView) convertView
						.findViewById(R.id.updatetime);
				holder.likeAmount = (TextView) convertView
						.findViewById(R.id.likeAmount);
				holder.isliked = (ImageView) convertView
						.findViewById(R.id.isliked);
				holder.msg_content = (TextView) convertView
						.findViewById(R.id.msg_content);
				holder.commentAmount = (TextView) convertView
						.findViewById(R.id.commentAmount);
				holder.activity_photo = (ImageView) convertView
						.findViewById(R.id.activity_photo);
				holder.teamvs = (TextView) convertView.findViewById(R.id.teamvs);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Set on every bind because position changes when the row view is recycled. Tapping
			// the row opens a chat with the post's author.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ChatFormActivity.launche(ctx,
							listUserActivity.get(position).from_userid);
				}
			});

			// The literal string "null" is treated like a missing match description and hides the
			// line.
			if (listUserActivity.get(position).activityMatchDes != null
					&& !"null"
							.equals(listUserActivity.get(position).activityMatchDes)) {
				holder.teamvs.setVisibility(View.VISIBLE);
				holder.teamvs.setText(listUserActivity.get(position).activityMatchDes);
			} else {
				holder.teamvs.setVisibility(View.GONE);
			}
			holder.user_name
					.setText(listUserActivity.get(position).from_username);
			holder.updatetime
					.setText(listUserActivity.get(position).update_at);
			holder.likeAmount.setText(listUserActivity.get(position).like_amount
					+ "");
			// Content counts as absent when it is null, empty, or "null" in any letter case; the
			// message view is then hidden.
			if (listUserActivity.get(position).activity_content != null
					&& !"".equals(listUserActivity.get(position).activity_content)
					&& !"null".equals(listUserActivity.get(position).activity_content
							.toLowerCase())) {
				holder.msg_content.setVisibility(View.VISIBLE);
				CustomComposingManager customComposingManager = new CustomComposingManager(
						holder.msg_content, ctx);
				customComposingManager
						.setData(listUserActivity.get(position).activity_content);

				// Keeps the text view from taking focus, so it does not block taps on the row.
				holder.msg_content.setFocusable(false);
				holder.msg_content.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ChatFormActivity.launche(ctx, listUserActivity
								.get(position).from_userid);
					}
				});
				
			} else {
				holder.msg_content.setVisibility(View.GONE);
			}
			holder.commentAmount
					.setText(listUserActivity.get(position).comment_amount
							+ "");
			try {
				// A non-blank profile_picture starting with "http" is loaded directly. Anything
				// else falls back to an avatar URL built from from_userid plus ".jpg". Both paths
				// use the same placeholder drawable, and exceptions from either load are
				// swallowed.
				if (listUserActivity.get(position).profile_picture != null
						&& !listUserActivity.get(position).profile_picture
								.trim().equals("")
						&& listUserActivity.get(position).profile_picture
								.startsWith("http")) {
					mImageFetcher.loadImage(
							listUserActivity.get(position).profile_picture,
							holder.user_photo,
							R.drawable.left_menu_list2_avatar_bg);
				} else {
					mImageFetcher.loadImage(Configuration.url("http://images.example/avatar/")
							+ listUserActivity.get(position).from_userid
							+ ".jpg", holder.user_photo,
							R.drawable.left_menu_list2_avatar_bg);
				}
			} catch (Exception e) {
			}
			// Chooses the pressed or normal heart icon from liked, so a recycled row never keeps
			// the previous item's icon.
			if (listUserActivity.get(position).liked) {
				holder.isliked.setImageResource(R.drawable.news_title_ic_love_pressed);
			} else {
				holder.isliked.setImageResource(R.drawable.news_title_ic_love);
			}
			holder.isliked.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the adapter position, which the host hands back to
					// onItemLikedStateChage to update this same entry.
					mOnLikeActivityListener.onLikeActivity(position,
							listUserActivity.get(position).id);
				}
			});
			// The photo appears only when withPhoto is set and photo_url is non-blank. It is made
			// visible even if the load throws.
			if (listUserActivity.get(position).withPhoto
					&& listUserActivity.get(position).photo_url != null
					&& !"".equals(listUserActivity.get(position).photo_url
							.trim())) {
				try {
					mImageFetcher.loadImage(
							listUserActivity.get(position).photo_url,
							holder.activity_photo);
				} catch (Exception e) {
				}
				holder.activity_photo.setVisibility(View.VISIBLE);
			} else {
				holder.activity_photo.setVisibility(View.GONE);
			}
			// Storing the holder on the view is what lets the recycled branch above read it back.
			convertView.setTag(holder);
			return convertView;
		}

		class Holder {
			public ImageView user_photo;
			public TextView user_name;
			public TextView updatetime;
			public TextView likeAmount;

			public ImageView isliked;
			public TextView msg_content;
			public TextView commentAmount;
			public ImageView activity_photo;
			public TextView teamvs;
		}
	}

	HashMap<String, Thread> threadMap = new HashMap<String, Thread>();

	/**
	 * Downloads url to the user photo cache as objectid.jpg on a new thread, then posts the saved
	 * path with pos to handler, which updates the list on its own thread. Nothing is posted when
	 * the download returns null.
	 */
	private void loadFriendPhoto(final String url, final String objectid,
			final int pos) {
		Thread thread = new Thread() {
			public void run() {
				Log.e("loadFriendPhoto", "loadFriendPhoto");
				Looper.prepare();
				final String fileName = objectid + ".jpg";
				String result = VelbetixHttpClient.downLoadImgFile(url, fileName,
						VelbetixHttpClient.User_PHOTO_CACHE_PATH);
				if (result != null) {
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

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * this manager.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int pos = msg.arg1;

				// pos indexes listTopNews, so the path is stored on that top news item before the
				// carousel adapter is refreshed.
				listTopNews.get(pos).loacalPhoto = (String) msg.obj;
				mImageAdapter.notifyDataSetChanged();
				break;

			}
		};
	};
	

	public interface CustomOnItemClickListener {
		public void onItemClick(UserActivity useractivity);
	}

	AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// This fires when the last row is visible and more than 10 rows are loaded, advancing
			// pageIndex and requesting that page. Only one request is made per row count, so
			// repeated callbacks while the bottom stays visible do not request again.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 10 && totalItemCount != lastLoadTotal) {
				// Example: 21 rows with 15 as the first visible and 6 visible gives 15 + 6 = 21,
				// so lastLoadTotal becomes 21 and pageIndex goes from 1 to 2. totalItemCount
				// includes any header row.
				lastLoadTotal = totalItemCount;
				pageIndex = pageIndex + 1;
				mOnLoadDataListener.onLoadData(pageIndex);
			}
		}
	};
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// The bounds check rejects positions past the end. Header rows are subtracted from pos
			// so it maps to the row that was tapped.
			int index = pos - listView.getHeaderViewsCount();
			// Example: with one header, tapping pos 1 gives index 0. Tapping the header itself at
			// pos 0 gives -1, which is rejected.
			if (index < 0 || listUserActivity == null || listUserActivity.size() == 0
					|| listUserActivity.size() < index + 1) {
				return;
			}
			mCustomOnItemClickListener.onItemClick(listUserActivity.get(index));
		}
	};
	
	public void removeHeaderView(){
		
	}

	public void refreshData(List<UserActivity> list) {
		// Replaces the list reference rather than copying it, so later changes the caller makes to
		// list show up in the rows. The paging counters are left as they are.
		listUserActivity = list;
		listAdapter.notifyDataSetChanged();
		onUpdateComplete();

	}

	private void loadData() {
		// Requests whatever page pageIndex holds; when called from init or onResume, that is 1.
		mOnLoadDataListener.onLoadData(pageIndex);
	}

	public void onItemLikedStateChage(int pos, int result) {
		// Example: liked false with like_amount 4 and a result of 5 becomes liked true with
		// like_amount 5. result is stored as given, not added to the old count.
		this.listUserActivity.get(pos).liked = !this.listUserActivity.get(pos).liked;
		this.listUserActivity.get(pos).like_amount = result;
		listAdapter.notifyDataSetChanged();
	}
}
