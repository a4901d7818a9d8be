/*
 * Hosts the app's main screen as a sliding-menu activity: the behind view holds a
 * SlidingMenuFragment, and the front swaps a content fragment and an action-bar fragment into
 * R.id.main_content_frame and R.id.main_actionbar_frame together. Menu entries call the public
 * show methods, action-bar buttons come back through onActionBarSelected with the int ids declared
 * here, and team and match picks arrive through the listener interfaces it implements. Several
 * screens are held in fields and reused, and their show methods only close the menu when that
 * instance is already added. Results from the stats and gambling top-list screens return through
 * onActivityResult and open or refresh the gambling screen. Back closes the menu, pops a team
 * page, or exits on a second press within two seconds.
 */
package com.velbetix.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.velbetix.Engine;
import com.velbetix.db.MessageManager;
import com.velbetix.ui.competition.CompetitionActionBarFragment;
import com.velbetix.ui.competition.CompetitionFragment;
import com.velbetix.ui.favorite.FavoriteFragment;
import com.velbetix.ui.fragments.FavoriteActionBarFragment2;
import com.velbetix.ui.fragments.FavoriteFragment2;
import com.velbetix.ui.fragments.HallActionBarFragment;
import com.velbetix.ui.fragments.HallFragment;
import com.velbetix.ui.fragments.MyFriendsActionBarFragment;
import com.velbetix.ui.fragments.MyFriendsListFragment;
import com.velbetix.ui.fragments.NewsListContentFragment;
import com.velbetix.ui.fragments.OnActionBarSelectedListener;
import com.velbetix.ui.fragments.OptionActionBarFragment;
import com.velbetix.ui.fragments.OptionFragment;
import com.velbetix.ui.fragments.SlidingMenuFragment;
import com.velbetix.ui.fragments.UserActionBarFragment;
import com.velbetix.ui.fragments.UserInfoEditFragment;
import com.velbetix.ui.fragments.share.SingleTitleActionBarFragment;
import com.velbetix.ui.gambling.GamblingActionBarFragment;
import com.velbetix.ui.gambling.GamblingFragment;
import com.velbetix.ui.gambling.GamblingTopListActivity;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.User;
import com.velbetix.ui.msg.MessageFragmeng2;
import com.velbetix.ui.msg.MsgActionBarFragment;
import com.velbetix.ui.myteam.MyTeamFragment;
import com.velbetix.ui.myteam.MyTeamFragment2;
import com.velbetix.ui.myteamselection.MyTeamSelectionActionBarFragment;
import com.velbetix.ui.myteamselection.MyTeamSelectionFragment;
import com.velbetix.ui.myteamselection.MyTeamSelectionFragment2;
import com.velbetix.ui.stats.StatsActivity;
import com.velbetix.ui.team.TeamFragment;
import com.velbetix.ui.toplist.BillBoardAdapter;
import com.velbetix.ui.toplist.TopListActionBarFragment;
import com.velbetix.ui.toplist.TopListFragment;
import com.velbetix.util.NotificationUtil;
import com.velbetix.util.PaypalUtil;
import com.velbetix.util.SharePreferencesUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import roboguice.inject.InjectResource;

public class MainActivity extends SlidingFragmentActivity implements
		OnActionBarSelectedListener,
		MyTeamFragment.OnMatchSelectedListener,
		BillBoardAdapter.OnTeamSelectedListener,
		SlidingMenuFragment.OnSearchResultSelectedListener {

	private static final String TAG = MainActivity.class.getSimpleName();
	private SlidingMenuFragment mSlidingMenuFragment;
	
	/**
	 * Taken from the Engine singleton as the instance is built, so the constructor can register
	 * this activity with it before onCreate runs.
	 */
	private final Engine mEngine = (Engine) Engine.getInstance();

	// Action Bar constants
	public static final int ACTIONBAR_BACK = 42424307;
	/**
	 * The ids handled in onActionBarSelected are case labels of one switch there, so they must
	 * stay distinct from each other or that switch will not compile.
	 */
	public static final int ACTIONBAR_MYTEAM_SELECTION_CONFIRM = 42424306;

	public static final int ACTIONBAR_MYTEAM_SELECTION = 42424308;
	public static final int ACTIONBAR_GAMES = 42424301;
	public static final int ACTIONBAR_NEWS = 42424302;

	/**
	 * Forwarded by onActionBarSelected to mFavoriteFragment2, and ignored until showGameFeeds has
	 * created that fragment.
	 */
	public static final int FAV_ACTION_NEWS = 33453;
	public static final int FAV_ACTION_SCHEDULE = 334522;
	public static final int MENU_GAMESNEWS = 42424401;

	public static final int ACTIONBAR_FRAGMENT_CLOSE = 42424309;
	public static final int MENU_ALLGAMES = 42424342;

	public static final int LOGIN_FRAGMENT = 42424303;

	public static final int MAIN_ACTIVITY = 42424305;

	public static final int INFO_EDIT_FRAGMENT = 42424304;

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast instead of exiting.
	 */
	private long exitTime = 0;

	/**
	 * One instance reused across visits to the game feed, and the target of the FAV_ACTION_NEWS
	 * and FAV_ACTION_SCHEDULE actions.
	 */
	FavoriteFragment2 mFavoriteFragment2;

	@InjectResource(R.string.match_actionbar_title)
	private String mTitleMatch;

	@InjectResource(R.string.main_menu_item_options)
	private String mTitleSetting;

	@InjectResource(R.drawable.myteams_ic_option_default)
	private Drawable mMyTeamSelectionIcon;

	@InjectResource(R.string.myteamselection_actionbar_title)
	private String mTitleMyTeamSelection;

	@InjectResource(R.drawable.steam_top_ic_submit)
	private Drawable mMyTeamSelectionConfirmIcon;

	@InjectResource(R.string.team_actionbar_title)
	private String mTitleTeam;

	@InjectResource(R.string.myteam_actionbar_title)
	private String mTitleMyTeam;

	public static final String ACTION_VIEW_MESSAGE = "ACTION_VIEW_MESSAGE";

	UserInfoEditFragment mUserInfoEditFragment;
	UserActionBarFragment mUserActionBarFragment;
	OptionFragment mOptionFragment;
	MessageManager mMessageManager;
	MessageFragmeng2 mMessageFragmeng;
	HallFragment mHallFragment;
	CompetitionFragment mCompetitionFragment;

	/**
	 * Registers the activity with the Engine at construction time, so the Engine holds it even
	 * before any view exists.
	 */
	public MainActivity() {
		mEngine.setMainActivity(MainActivity.this);
	}

	/**
	 * Pushes a team page onto the back stack with a back button that toggles the menu;
	 * onBackPressed pops it because the content is a TeamFragment.
	 */
	@Override
	public void onSearchResultSelected(int id, String name) {
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		TeamFragment teamFragment = new TeamFragment();
		Bundle args = new Bundle();
		args.putInt("teamId", id);
		args.putString("teamName", name);
		teamFragment.setArguments(args);
		t.addToBackStack(null);
		t.replace(R.id.main_content_frame, teamFragment);
		t.replace(R.id.main_actionbar_frame, new SingleTitleActionBarFragment(
				name, MainActivity.ACTIONBAR_BACK, true));
		t.commit();
		this.showContent();

	}

	/**
	 * Same team page as onSearchResultSelected, but its action-bar button sends
	 * ACTIONBAR_FRAGMENT_CLOSE, which pops this back-stack entry.
	 */
	@Override
	public void onTeamSelected(int id, String name) {
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		TeamFragment teamFragment = new TeamFragment();
		Bundle args = new Bundle();
		args.putInt("teamId", id);
		args.putString("teamName", name);
		teamFragment.setArguments(args);
		t.addToBackStack(null);
		t.replace(R.id.main_content_frame, teamFragment);
		t.replace(R.id.main_actionbar_frame, new SingleTitleActionBarFragment(
				name, MainActivity.ACTIONBAR_FRAGMENT_CLOSE));
		t.commit();
		this.showContent();

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Calls onResume directly on every held fragment that has been created, even one replaced
		// since, because these fields are never cleared.
		super.onResume();
		MobclickAgent.onResume(this);
		if (mSlidingMenuFragment != null)
			mSlidingMenuFragment.onResume();
		if (mMessageFragmeng != null)
			mMessageFragmeng.onResume();
		if (mUserInfoEditFragment != null)
			mUserInfoEditFragment.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);

		// main content
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();

		// left menu frame
		this.setBehindContentView(R.layout.main_menu);
		// Goes into R.id.main_menu from the behind layout, which is set just before the commit so
		// that container exists when the transaction runs.
		mSlidingMenuFragment = new SlidingMenuFragment(this);
		t.replace(R.id.main_menu, mSlidingMenuFragment);
		t.commit();
		Log.d(TAG, "fragment init done, set sliding menu layout");

		// show / hide the sliding menu
		this.setSlidingActionBarEnabled(true);

		// customize the sliding menu
		this.getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
		this.getSlidingMenu().setShadowDrawable(R.drawable.shadow);
		this.getSlidingMenu().setBehindOffsetRes(R.dimen.actionbar_home_width);
		this.getSlidingMenu().setBehindScrollScale(0.25f);
		Log.d(TAG, "sliding menu layout changed done");
		// 在此处传递context
		MobclickAgent.onError(this);
		// 友盟测试
		UMFeedbackService.enableNewReplyNotification(MainActivity.this,
				NotificationType.NotificationBar);

		this.getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				Log.d(TAG, "on closed menu now");

			}
		});
		//将默认的个推通知设置加装到配制文件中
		Engine.setupDefaultNotifcationSetting();
		Log.d(TAG, "setup push message");
		com.igexin.slavesdk.MessageManager.getInstance().initialize(
				getApplicationContext());
		Log.d(TAG, "setup push done");

		initUmeng();

		checkFirstRun();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		String action = intent.getAction();

		// A null action or any action other than ACTION_VIEW_GAMBLING is ignored, as is this one
		// when the menu fragment does not exist yet.
		if (action != null) {
			if (action.equals("ACTION_VIEW_GAMBLING")) {
				if (mSlidingMenuFragment == null)
					return;
				mSlidingMenuFragment.onShowGambling();
			}
		}

	}

	private void checkFirstRun() {
		// The flag is cleared right after the notification is posted, so it appears only on the
		// first launch.
		if (SharePreferencesUtil.getIsFirstRun(this)) {
			NotificationUtil.firstRunNotification(this,
					"赛点1.2.0温馨提示：",
					"联合会杯的竞猜活动，同时也准备了丰富奖品,进入试试.", 2);
			SharePreferencesUtil.putIsFirstRunFalse(this);
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU: // 菜单键
			if (getSlidingMenu().isMenuShowing()) {
				// 如果Menu已经打开，则关闭Menu
				this.showContent();
			} else {
				// 如果Sliding Menu没有打开，则打开
				this.showMenu();
			}
			// Returning true consumes the menu key so the default options menu does not open as
			// well.
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	};

	private void initUmeng() {

		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);

		UMFeedbackService.enableNewReplyNotification(MainActivity.this,
				NotificationType.NotificationBar);

		UmengUpdateAgent.update(this);
		// With the automatic popup off, the dialog appears only through the listener below.
		UmengUpdateAgent.setUpdateAutoPopup(false);

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				// Only status 0 opens the update dialog; every other status is ignored.
				case 0: // has update

					UmengUpdateAgent.showUpdateDialog(MainActivity.this,
							updateInfo);
					break;

				}
			}
		});
	}

	@Override
	public void onBackPressed() {

		// Order matters: an open menu is closed first, then a team page is popped, and only then
		// does the double-press exit check run.
		if (getSlidingMenu().isMenuShowing()) {
			this.showContent();
		} else if (getSupportFragmentManager().getBackStackEntryCount() > 0
				&& getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof TeamFragment) {
			// Only a team page shown from search or the billboard is popped; a menu screen shown
			// over one leaves that entry behind, and popping it would lay the old screen over it.
			getSupportFragmentManager().popBackStack();
		} else {

			// Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 ms
			// is within 2000 ms and exits, while one at 12500 ms shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						"再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				if (mSlidingMenuFragment != null) {
					// The menu fragment and the PayPal service are shut down before System.exit
					// ends the process, since no later lifecycle callbacks run after that.
					mSlidingMenuFragment.onDestory();
				}
				PaypalUtil.stopService(this);
				System.exit(0);
			}		
		}
	}

	/**
	 * The public void signature with a View parameter lets a layout bind this as a click handler;
	 * toggle opens or closes the sliding menu.
	 */
	public void slidingMenu(View v) {
		this.toggle();
	}

	@Override
	public void onMatchSelected(Game game) {
		showMatch(game);
	}

	@Override
	public void onActionBarSelected(int id) {

		Log.d(TAG, "on action bar select");
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		// The transaction begun above is committed only in the ACTIONBAR_GAMES and ACTIONBAR_NEWS
		// cases; the other cases act through show methods, the held favorite fragment or the back
		// stack.
		switch (id) {
		case ACTIONBAR_BACK:
			this.toggle();
			break;
		case ACTIONBAR_MYTEAM_SELECTION:
			showMyTeamSelection();
			break;

		case ACTIONBAR_MYTEAM_SELECTION_CONFIRM:
			showMyTeamSelectionOrMyTeam();
			break;
		case ACTIONBAR_GAMES:
			// Replaced without adding to the back stack, so back from here goes to the exit check,
			// not to the previous content.
			t.replace(R.id.main_content_frame, new FavoriteFragment());
			t.commit();
			break;
		case FAV_ACTION_NEWS:
			if (mFavoriteFragment2 != null) {
				mFavoriteFragment2.onSetNews();
			}
			break;
		case FAV_ACTION_SCHEDULE:
			if (mFavoriteFragment2 != null) {
				mFavoriteFragment2.onSetSchedule();
			}
			break;
		case ACTIONBAR_NEWS:
			t.replace(R.id.main_content_frame, new NewsListContentFragment());
			t.commit();
			break;

		// Pops the entry pushed by onTeamSelected, restoring the screen that was shown before the
		// team page.
		case ACTIONBAR_FRAGMENT_CLOSE:
			this.getSupportFragmentManager().popBackStack();
			break;

		default:
			break;
		}
	}

	public void showMatch(Game game) {
		// JSON Encoder
		Intent statsIntent = new Intent(this, StatsActivity.class);
		// The game is passed to the stats screen as a JSON string. Request code ACT_CODE is matched
		// in onActivityResult to open gambling for the returned schedule.
		statsIntent.putExtra("game", Engine.getGson().toJson(game).toString());
		startActivityForResult(statsIntent, StatsActivity.ACT_CODE);

	}

	public void showGameFeeds() {
		Log.d(TAG, "showing game feeds");
		// Depends on whether any team has been followed: the feed needs followed teams, so without
		// them the user is sent to team selection.
		if (Engine.isFollowedTeamBefore()) {
			Log.d(TAG, "yes it already select some before");
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();

			if (mFavoriteFragment2 == null) {
				mFavoriteFragment2 = new FavoriteFragment2();
			} else if (mFavoriteFragment2.isAdded()) {
				showContent();
				return;
			}
			t.replace(R.id.main_content_frame, mFavoriteFragment2);
			t.replace(R.id.main_actionbar_frame, new FavoriteActionBarFragment2());
			t.commit();
			showContent();
			mSlidingMenuFragment
					.setSelected(mSlidingMenuFragment.btn_gamesfeed);
		} else {
			// if no team followed, show user to select team they like
			Log.d(TAG, "no team followed before, select team first");

			// Team selection is highlighted as the menu entry, and a long toast asks the user to
			// choose a team first.
			showMyTeamSelection();
			mSlidingMenuFragment.setSelected(mSlidingMenuFragment.btn_myteams);
			Log.d(TAG, "set my team selected");

			Toast.makeText(getApplicationContext(), "请先选择你的球队", Toast.LENGTH_LONG)
					.show();

		}
	}

	public void showMyTeam() {
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.main_content_frame, new MyTeamFragment2());
		// The action-bar button sends ACTIONBAR_MYTEAM_SELECTION back through onActionBarSelected,
		// which opens showMyTeamSelection.
		t.replace(
				R.id.main_actionbar_frame,
				new SingleTitleActionBarFragment(mTitleMyTeam,
						MainActivity.ACTIONBAR_MYTEAM_SELECTION,
						mMyTeamSelectionIcon, true));
		t.commit();
		showContent();
		mSlidingMenuFragment.setSelected(mSlidingMenuFragment.btn_myteams);
	}

	/**
	 * Reached through ACTIONBAR_MYTEAM_SELECTION_CONFIRM: once a team is followed the confirm
	 * leads to the team list, otherwise selection stays open.
	 */
	public void showMyTeamSelectionOrMyTeam() {
		if (Engine.isFollowedTeamBefore()) {
			showMyTeam();
		} else {
			showMyTeamSelection();
		}

	}

	public void showMyTeamSelection() {
		Log.d(TAG, "showing my team");
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.main_content_frame, new MyTeamSelectionFragment2());
		t.replace(R.id.main_actionbar_frame,
				new MyTeamSelectionActionBarFragment());
		t.commit();
		showContent();
		mSlidingMenuFragment.setSelected(mSlidingMenuFragment.btn_myteams);
	}

	public void showMyFriends() {
		Log.d(TAG, "showing my team");
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.main_content_frame, new MyFriendsListFragment());
		t.replace(R.id.main_actionbar_frame, new MyFriendsActionBarFragment());
		t.commit();
		showContent();
		mSlidingMenuFragment.setSelected(mSlidingMenuFragment.btn_friends);
	}

	public void showGabmlingWithoutChangedFragment(int scheduleId) {
		Log.d(TAG, "show gambling for schedule without change fragment:"
				+ scheduleId);
		// Needs mGamblingFragment to have been created by one of the showGambling methods; it
		// refreshes that fragment in place without a transaction.
		mGamblingFragment.refresh(scheduleId);

	}

	/**
	 * Holds the latest gambling screen created by showGambling, so a top-list result can refresh
	 * it without replacing the fragment.
	 */
	private GamblingFragment mGamblingFragment;

	public void showGambling(int scheduleId) {
		Log.d(TAG, "show gambling for schedule id" + scheduleId);
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		mGamblingFragment = new GamblingFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("scheduleId", scheduleId);
		mGamblingFragment.setArguments(bundle);
		t.replace(R.id.main_content_frame, mGamblingFragment);
		t.replace(R.id.main_actionbar_frame, new GamblingActionBarFragment());

		// Reached from onActivityResult, which runs before the activity resumes; a plain commit
		// there can throw once state has been saved, so state loss is allowed.
		t.commitAllowingStateLoss();
		Log.d(TAG, "commited the gambling fragment");

	}

	/**
	 * Unlike the scheduleId version, this passes no arguments, commits normally and closes the
	 * menu afterwards.
	 */
	public void showGambling() {
		Log.d(TAG, "show gambling");
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		mGamblingFragment = new GamblingFragment();
		t.replace(R.id.main_content_frame, mGamblingFragment);
		t.replace(R.id.main_actionbar_frame, new GamblingActionBarFragment());
		t.commit();
		showContent();
	}

	public void showBet() {
	}

	public void showTopList() {
		Log.d(TAG, "show top list");
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.main_content_frame, new TopListFragment());
		t.replace(R.id.main_actionbar_frame, new TopListActionBarFragment());
		t.commit();
		showContent();
		Log.d(TAG, "showing my team done");
		mSlidingMenuFragment.setSelected(mSlidingMenuFragment.btn_allgames);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "result code:" + resultCode);
		Log.d(TAG, "onActivityResult:reqCode:" + requestCode
				+ " default okay code:-1");
		if (data == null) {
			Log.d(TAG, "intent is null");
		} else {
			Log.d(TAG, "intent is not null");
		}
		super.onActivityResult(requestCode, resultCode, data);
		// The options fragment receives every result, whatever the request code, before the codes
		// below are checked.
		if (mOptionFragment != null) {
			mOptionFragment.onActivityResult(requestCode, resultCode, data);
			Log.d(TAG, "on option fragment done");
		}
		// forward the activity result
		if (requestCode == GamblingTopListActivity.REQ_CODE) {
			Log.d(TAG, "top list closed");

			if (data == null) {
				Log.d(TAG, "no intent returned, do nothing");
			} else {
				// getInt returns 0 for a missing key, so a result without a scheduleId falls into
				// the no-refresh branch; for example 0 is skipped and 17 refreshes schedule 17.
				int scheduleId = data.getExtras().getInt("scheduleId");
				if (scheduleId > 0) {
					Log.d(TAG, "schedule id is:" + scheduleId);
					showGabmlingWithoutChangedFragment(scheduleId);
				} else {
					Log.d(TAG, "schedule id is not exist, would not refresh the gambling page");
				}

			}
		}

		if (requestCode == StatsActivity.ACT_CODE) {
			// Only an OK result carrying data opens gambling; a canceled stats screen leaves the
			// current content unchanged.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Log.d(TAG, "redirect to show gambling now");
					int scheduleId = data.getExtras().getInt("scheduleId");
					showGambling(scheduleId);
				}
			}
		}

	}

	
	public void showOption() {
		Log.d(TAG, "showing option");
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		// Same reuse pattern as showGameFeeds: the instance is created once, and when it is
		// already added only the menu closes.
		if (mOptionFragment == null) {
			mOptionFragment = new OptionFragment();
		} else if (mOptionFragment.isAdded()) {
			showContent();
			return;
		}

		t.replace(R.id.main_content_frame, mOptionFragment);
		t.replace(R.id.main_actionbar_frame, new OptionActionBarFragment());
		t.commit();
		showContent();
		mSlidingMenuFragment.setSelected(mSlidingMenuFragment.btn_options);
	}

	public void showMsg() {
		Log.d(TAG, "showing MSG");
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		if (mMessageFragmeng == null) {
			mMessageFragmeng = new MessageFragmeng2();
		} else if (mMessageFragmeng.isAdded()) {
			showContent();
			return;
		}

		t.replace(R.id.main_content_frame, mMessageFragmeng);
		t.replace(R.id.main_actionbar_frame, new MsgActionBarFragment());
		t.commit();
		showContent();
	}

	public void showUserDetails(User mUser) {
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		// Builds new fragments on each call for the given user and does not store them in the user
		// fields above.
		t.replace(R.id.main_content_frame, new UserInfoEditFragment(mUser));
		t.replace(R.id.main_actionbar_frame, new UserActionBarFragment(mUser,
				true));

		t.commit();
		showContent();

	}

	/**
	 * Re-runs the message fragment's onResume to reload its data, if that fragment has been
	 * created.
	 */
	public void refreshMessageFragmengData(){
		if(mMessageFragmeng!=null){
			mMessageFragmeng.onResume();
		}
	}

	 // Fragment state is deliberately not saved.
	 @Override
		protected void onSaveInstanceState(Bundle outState) {
		}

	 private void invokeFragmentManagerNoteStateNotSaved() {
	        /**
	         * For post-Honeycomb devices
	         */
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { return; }
	        try {
	            Class cls = getClass();
	            do {
	                cls = cls.getSuperclass();
	            } while (!"Activity".equals(cls.getSimpleName()));
	            Field fragmentMgrField = cls.getDeclaredField("mFragments");
	            fragmentMgrField.setAccessible(true);
	 
	            Object fragmentMgr = fragmentMgrField.get(this);
	            cls = fragmentMgr.getClass();
	 
	            Method noteStateNotSavedMethod = cls.getDeclaredMethod("noteStateNotSaved");
	            noteStateNotSavedMethod.invoke(fragmentMgr);
	            Log.d("DLOutState", "Successful call for noteStateNotSaved!!!");
	        } catch (Exception ex) {
	            Log.e("DLOutState", "Exception on worka FM.noteStateNotSaved", ex);
	        }
	    }
	 /**
	  * Same create-once, skip-if-added pattern as showMsg, without changing the menu selection.
	  */
	 public void showHall(){
			Log.d(TAG, "showing HAll");
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			if (mHallFragment == null) {
				mHallFragment = new HallFragment();
			} else if (mHallFragment.isAdded()) {
				showContent();
				return;
			}
			t.replace(R.id.main_content_frame, mHallFragment);
			t.replace(R.id.main_actionbar_frame, new HallActionBarFragment());
			t.commit();
			showContent();
	 }
	
	 /**
	  * Same create-once, skip-if-added pattern for the competition screen and its action bar.
	  */
	 public void showCompetition(){
			Log.d(TAG, "showing Competition");
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			if (mCompetitionFragment == null) {
				mCompetitionFragment = new CompetitionFragment();
			} else if (mCompetitionFragment.isAdded()) {
				showContent();
				return;
			}
			t.replace(R.id.main_content_frame, mCompetitionFragment);
			t.replace(R.id.main_actionbar_frame, new CompetitionActionBarFragment());
			t.commit();
			showContent();
	 }
}
