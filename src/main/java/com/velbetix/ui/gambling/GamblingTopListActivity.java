/*
 * Shows a ranked user list, a pager of banners and the signed-in user's own ranking row, all
 * filled by callbacks from GamblingTopListPresenter. onCreate wires three tabs, and each tab asks
 * the presenter for page 1 of one ranking type. The presenter replies through show, with or
 * without user stats, which rebuilds the list adapter and resets paging. Reaching the last row
 * requests the next page, and showMore appends it to the mCredits list that the adapter also
 * reads. Tapping a banner either opens an advertisement page with its link, or returns the
 * banner's schedule id as the activity result and closes.
 */
package com.velbetix.ui.gambling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velbetix.Engine;
import com.velbetix.db.UserProvider;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.UserDetailsActivity;
import com.velbetix.ui.model.User;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class GamblingTopListActivity extends RoboFragmentActivity {
	
	static {
		TAG = GamblingTopListActivity.class.getSimpleName();
	}
	private static final String TAG;
	@InjectView(R.id.gambling_top_listview)
	private PullToRefreshListView listView;
	@InjectView(R.id.gambling_top_list_viewpager)
	private ViewPager mViewPager;
	/**
	 * Created in onCreate with a back-reference to this activity; every load reply comes back
	 * through show, showMore or showBanners.
	 */
	private GamblingTopListPresenter mPresenter;
	private List<Banner> mBanners;
	/**
	 * Stays -1 until the first show; it is then set from the reply's rankType. getView and
	 * showUserStats use it to pick columns, and onLastItemVisible uses it as the type of the next
	 * page.
	 */
	private int currentType = -1;
	/**
	 * Last page appended so far; show resets it to 1 and showMore raises it by one.
	 */
	private int currentPage = 1;
	private boolean mLoadingMore = false;
	private ListAdapter mListAdapter;
	@InjectView(R.id.gambling_top_order_tab1)
	private TextView tab1;
	@InjectView(R.id.gambling_top_order_tab2)
	private TextView tab2;
	@InjectView(R.id.gambling_top_order_tab3)
	private TextView tab3;
	@InjectView(R.id.imageview_actionbar_back_to_home)
	private ImageView back;
	@InjectView(R.id.top_list_item_container)
	View userContainerInRowItem;
	/**
	 * The signed-in user's own row; onCreate hides it when no user is stored, and showUserStats
	 * makes it visible again.
	 */
	@InjectView(R.id.gambling_top_list_self_user_stats_container)
	View userContainer;
	@InjectView(R.id.gambling_top_list_item_left_score)
	TextView leftScore;
	@InjectView(R.id.gambling_top_list_item_right_score)
	TextView rightScore;
	@InjectView(R.id.gambling_top_list_item_user_name)
	TextView userName;
	@InjectView(R.id.gambling_top_list_item_right_rate)
	TextView rightRate;
	private ImageFetcher mImageFetcher;
	@InjectView(R.id.gambling_top_list_item_avatar)
	ImageView avatar;
	@InjectView(R.id.gambling_top_list_item_ranking_no)
	TextView rank;
	private List<View> viewList;
	/**
	 * After show, this is the same list object the adapter reads, so appending here changes the
	 * adapter's rows too.
	 */
	private List<Credit> mCredits = new ArrayList<Credit>();
	public static final int REQ_CODE = 12;
	private static final int SMALL_RANK_SIZE = 14;

	/**
	 * Reads the stored user on every call and falls back to "0" when none exists. With no user,
	 * the first load therefore requests the path segment "0,0,1".
	 */
	private String getUserObjectId() {
		String userId;
		UserProvider userProvider = new UserProvider(this);
		User user = userProvider.getUser();
		if (user != null) {
			Log.d(TAG, "user id:" + user.objectId);
			userId = user.objectId;
		} else {
			userId = "0";
		}
		return userId;
	}

	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this comes
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gambling_top_layout);
		mPresenter = new GamblingTopListPresenter(this);
		// The first ranking load is requested before the tabs are wired; its reply is handled
		// later through show.
		mPresenter.loadTopList(getUserObjectId(),
				GamblingTopListPresenter.ONHAND_MONEY, 1);
		mImageFetcher = Engine.getImageFetcher(this);
		// Must be filled before any tab click, because setTagBlur walks this array.
		tabs = new TextView[] { tab1, tab2, tab3 };
		// Each tab clears all tab styling, highlights itself, then asks for page 1 of its own
		// ranking type.
		tab1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTagBlur();
				setTabFocus((TextView) v);
				mPresenter.loadTopList(getUserObjectId(),
						GamblingTopListPresenter.ONHAND_MONEY, 1);
			}
		});
		tab2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTagBlur();
				setTabFocus((TextView) v);
				mPresenter.loadTopList(getUserObjectId(),
						GamblingTopListPresenter.GAMBLING_MONEY, 1);
			}
		});
		tab3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTagBlur();
				setTabFocus((TextView) v);
				mPresenter
						.loadTopList(getUserObjectId(), GamblingTopListPresenter.WIN_RATE, 1);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Banners load independently of the ranking list and arrive through showBanners.
		mPresenter.loadBanner();
		UserProvider userProvider = new UserProvider(this);
		// The self row starts hidden when no user is stored; ranking stats can still show it
		// later.
		if (!userProvider.isUserExits()) {
			Log.d(TAG, "user is not existing, hide pop up");
			userContainer.setVisibility(View.GONE);
		} else {
			Log.d(TAG, "user is not existing, show pop up");
		}
	}

	/**
	 * Installs a fresh adapter on each call, so every reply rebuilds all pages; banners must not
	 * be null.
	 */
	public void showBanners(List<Banner> banners) {
		Log.d(TAG, "total banners:" + banners.size());
		mBanners = banners;
		mViewPager.setAdapter(new ViewPagerAdapter());
		mViewPager.setCurrentItem(0);
	}

	/**
	 * Reads mBanners live. Each page is inflated separately and carries its own full row of
	 * indicator dots.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		public ViewPagerAdapter() {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return mBanners.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * A banner without a game opens the advertisement page with linkUrl under "url". A banner
		 * with a game sets RESULT_OK with "scheduleId" and finishes, so the calling activity
		 * receives the id.
		 */
		private void clickBanner(Banner banner) {
			Log.d(TAG, "banner on click");
			if (banner.game == null) {
				Log.d(TAG, "jump to news");
				Intent intent = new Intent(GamblingTopListActivity.this,
						GamblingAdvertiseActivity.class);
				intent.putExtra("url", banner.linkUrl);
				startActivity(intent);
			} else {
				Log.d(TAG, "jump to gambling page, schedule id:"
						+ banner.game.scheduleID);
				Intent intent = new Intent();
				intent.putExtra("scheduleId", banner.game.scheduleID);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d(TAG, "setting the view on position:" + position);
			View view = ((LayoutInflater) container.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.gambling_top_list_viewpager_item, null);
			// The tag carries this page's banner to the click listener below.
			view.setTag(mBanners.get(position));
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Banner banner = (Banner) v.getTag();
					clickBanner(banner);
				}
			});
			RelativeLayout bannerContainer = (RelativeLayout) view
					.findViewById(R.id.gambling_top_list_banner_container);
			ImageView banner = (ImageView) view
					.findViewById(R.id.gambling_top_list_banner);
			mImageFetcher.loadImage(mBanners.get(position).imageUrl, banner);
			// Page indicator dots, chained leftwards from the bottom-right corner
			int lastId = -1;
			// Example with 3 banners on page 1: the dots get ids 1000, 1001 and 1002. Dot 0 sits
			// at the right edge, dot 1 left of 1000 and dot 2 left of 1001. Only dot index 1 gets
			// the selected drawable.
			int totalBanners = mBanners.size();
			for (int i = 0; i < totalBanners; i++) {
				ImageView dot = new ImageView(GamblingTopListActivity.this);
				if (i == 0) {
					dot.setId(1000 + i);
					lastId = dot.getId();
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Keeps the dot on the parent's bottom edge.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// Margins here are in pixels: 12 on the right and 12 at the bottom.
				params.setMargins(0, 0, 12, 12);
				if (position == i) {
					dot.setImageResource(R.drawable.games_banner_point_selected);
				} else {
					dot.setImageResource(R.drawable.games_banner_point_default);
				}
				if (i > 0) {
					Log.d(TAG, "put the dot on right");
					// Places this dot to the left of the previous one, so the dots grow
					// leftwards from the first.
					params.addRule(RelativeLayout.LEFT_OF, lastId);
				} else {
					Log.d(TAG, "put the dot on center");
					// Pins the first dot to the right edge, which anchors the whole chain.
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				dot.setLayoutParams(params);
				bannerContainer.addView(dot);
				// The id is set after the view is added, so the next iteration's LEFT_OF rule can
				// point at this dot.
				dot.setId(1000 + i);
				lastId = dot.getId();
			}
			// Adds the page view to the pager container, which is required before it is returned
			// as the key.
			container.addView(view, 0);
			return view;
		}
	}

	private TextView[] tabs;

	/**
	 * Resets all three tabs to the unselected look; setTabFocus then marks only the clicked one.
	 */
	private void setTagBlur() {
		int len = tabs.length;
		for (int i = 0; i < len; i++) {
			TextView txt = tabs[i];
			txt.setBackgroundResource(R.drawable.tab_change_default);
			txt.setTextColor(getResources().getColor(
					R.color.gambling_top_list_tag_blur_text));
		}
	}

	private void setTabFocus(TextView tab) {
		tab.setBackgroundResource(R.drawable.tab_change_selected);
		tab.setTextColor(getResources().getColor(
				R.color.gambling_top_list_tag_focus_text));
	}

	/**
	 * The list is shown first so that currentType is set before showUserStats picks its columns.
	 */
	public void show(List<Credit> credits, int type, Credit userCredit,
			int intRankNo) {
		Log.d(TAG, "has user credits");
		show(credits, type);
		showUserStats(userCredit, intRankNo);
	}

	/**
	 * Uses the same three column layouts as the list rows. winningRate is truncated, not rounded:
	 * 0.456 gives (int) 45.6 = 45, shown as "45%".
	 */
	private void showUserStats(Credit credit, int intRankNo) {
		if (credit != null) {
			userContainer.setVisibility(View.VISIBLE);
		}
		mImageFetcher.loadImage(Configuration.userLogoUrl(credit.userId),
				avatar, R.drawable.message_avatar_bg);
		int rate = (int) (credit.winningRate * 100);
		userName.setText(credit.displayName);
		// ONHAND_MONEY and GAMBLING_MONEY put the win rate in brackets; WIN_RATE moves the rate to
		// the right score and the paid value into brackets.
		if (currentType == GamblingTopListPresenter.ONHAND_MONEY) {
			leftScore.setText("贡献 :" + credit.creditPaidValue);
			rightScore.setText(credit.creditValue);
			rightRate.setText("( 胜率 :" + rate + "% )");
		} else if (currentType == GamblingTopListPresenter.GAMBLING_MONEY) {
			leftScore.setText("盈利 :" + credit.creditWinningValue);
			rightScore.setText(credit.creditPaidValue);
			rightRate.setText("( 胜率 :" + rate + "% )");
		} else {
			leftScore.setText("盈利 :" + credit.creditWinningValue);
			rightScore.setText(rate + "%");
			rightRate.setText("( 贡献:" + credit.creditPaidValue + " )");
		}
		rank.setText(String.valueOf(intRankNo));
		// The user id is stored under the R.id.user_name tag key and read back on click to open
		// that user's details.
		userContainer.setTag(R.id.user_name, credit.userId);
		userContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserDetailsActivity.launche(GamblingTopListActivity.this, v
						.getTag(R.id.user_name).toString());
			}
		});
	}

	/**
	 * Builds a new adapter on every call and resets the page and the loading guard. Switching tabs
	 * therefore drops any pages that were appended before.
	 */
	public void show(List<Credit> credits, int type) {
		Log.d(TAG, "showing the credit list");
		currentType = type;
		mCredits = credits;
		mListAdapter = new ListAdapter(credits);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setAdapter(mListAdapter);
		currentPage = 1;
		mLoadingMore = false;
		listView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					// Asks for currentPage + 1 once; the counter only moves in showMore after a
					// reply, so triggers before that ask nothing.
					public void onLastItemVisible() {
						Log.d(TAG,
								"on last item show top list, ready to load more current page(will + 1):"
										+ currentPage);
						if (mLoadingMore) {
							return;
						}
						mLoadingMore = true;
						// The next page uses currentType, which is the type from the last reply,
						// not necessarily the last tab clicked.
						mPresenter.loadMoreTopList(getUserObjectId(),
								currentType, currentPage + 1);
					}
				});
	}

	/**
	 * Example: after show, currentPage is 1; reaching the last row requests page 2, and this reply
	 * makes it 2, so the next request asks for page 3. An empty reply still advances the counter
	 * and clears the guard.
	 */
	public void showMore(List<Credit> credits) {
		currentPage++;
		mLoadingMore = false;
		Log.d(TAG, "showing more credit list");
		// Appends to the list object the adapter holds, so notifyDataSetChanged is enough to show
		// the new rows.
		mCredits.addAll(credits);
		mListAdapter.notifyDataSetChanged();
	}

	private class ListAdapter extends BaseAdapter {
		private List<Credit> mCredits;
		/**
		 * Reused across getView calls; it is only meaningful within the current call.
		 */
		private ViewHolder mHolder;

		public ListAdapter(List<Credit> credits) {
			mCredits = credits;
		}

		public int getCount() {
			return mCredits.size();
		}

		public Object getItem(int position) {
			return mCredits.get(position);
		}

		public long getItemId(int position) {
			// Every row reports the same id.
			return -1L;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Credit credit = (Credit) getItem(position);
			// New rows inflate the layout and cache their child lookups in a holder; recycled rows
			// take the holder back from their plain tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						GamblingTopListActivity.this).inflate(
						R.layout.gambling_top_list_item, null);
				mHolder = new ViewHolder();
				convertView.setTag(mHolder);
				mHolder.avatar = ((ImageView) convertView
						.findViewById(R.id.gambling_top_list_item_avatar));
				mHolder.leftScore = ((TextView) convertView
						.findViewById(R.id.gambling_top_list_item_left_score));
				mHolder.rank = ((TextView) convertView
						.findViewById(R.id.gambling_top_list_item_ranking_no));
				mHolder.rightRate = ((TextView) convertView
						.findViewById(R.id.gambling_top_list_item_right_rate));
				mHolder.rightScore = ((TextView) convertView
						.findViewById(R.id.gambling_top_list_item_right_score));
				mHolder.username = ((TextView) convertView
						.findViewById(R.id.gambling_top_list_item_user_name));
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.username.setText(credit.displayName);
			mImageFetcher.loadImage(Configuration.userLogoUrl(credit.userId),
					mHolder.avatar, R.drawable.message_avatar_bg);
			// The rank comes from list position, so it follows the order the server returned.
			mHolder.rank.setText(String.valueOf(position + 1));
			// The first two positions get badge backgrounds. Other rows reset to a transparent
			// background and gray text, because a recycled view may still carry a badge.
			if (position == 0) {
				mHolder.rank
						.setBackgroundResource(R.drawable.quiz_top_list_player_one_bg);
				mHolder.rank.setTextColor(getResources().getColor(
						R.color.WHITE));
			} else if (position == 1) {
				mHolder.rank
						.setBackgroundResource(R.drawable.quiz_top_list_player_two_bg);
				mHolder.rank.setTextColor(getResources().getColor(
						R.color.WHITE));
			} else {
				mHolder.rank.setBackgroundColor(0);
				mHolder.rank.setTextColor(getResources()
						.getColor(
								R.color.gambling_top_list_rank_text_gray));
			}
			// Truncated to a whole percent, the same way as in showUserStats.
			int rate = (int) (credit.winningRate * 100);
			if (currentType == GamblingTopListPresenter.ONHAND_MONEY) {
				mHolder.leftScore.setText("贡献 :" + credit.creditPaidValue);
				mHolder.rightScore.setText(credit.creditValue);
				mHolder.rightRate.setText("( 胜率 :" + rate + "% )");
				mHolder.rank.setText(String.valueOf(position + 1));
			} else if (currentType == GamblingTopListPresenter.GAMBLING_MONEY) {
				mHolder.leftScore.setText("盈利 :" + credit.creditWinningValue);
				mHolder.rightScore.setText(credit.creditPaidValue);
				mHolder.rightRate.setText("( 胜率 :" + rate + "% )");
			} else {
				mHolder.leftScore.setText("盈利 :" + credit.creditWinningValue);
				mHolder.rightScore.setText(rate + "%");
				mHolder.rightRate.setText("( 贡献:" + credit.creditPaidValue
						+ " )");
			}
			// Even positions, including rank 1, get the grey background; odd positions are white.
			if (position % 2 == 0) {
				convertView
						.setBackgroundResource(R.color.gambling_top_list_item_grey_bg);
			} else {
				convertView.setBackgroundResource(R.color.WHITE);
			}
			// Set on every bind, so a recycled row opens the user it currently shows.
			convertView.setTag(R.id.user_name, credit.userId);
			convertView
					.setOnClickListener(new android.view.View.OnClickListener() {

						public void onClick(View v) {
							Log.d(TAG,
									"click the user and redirect to profile now");
							UserDetailsActivity.launche(
									GamblingTopListActivity.this, v.getTag(
											R.id.user_name).toString());
						}
					});
			return convertView;
		}

	}

	static class ViewHolder {
		ImageView avatar;
		TextView leftScore;
		TextView rank;
		TextView rightRate;
		TextView rightScore;
		TextView username;
	}

}
