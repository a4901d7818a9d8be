/*
 * Builds the left menu and keeps it in step with the stored user and the unread message count.
 * onCreateView wires the views, then onActivityCreated fills them and opens the first screen.
 * Later, onResume and two broadcast receivers registered on the activity re-read the user and the
 * count. Entry clicks call MainActivity's show methods, and some entries are marked selected. A
 * team search goes through SearchPresenter, and a tapped result is handed to the host activity.
 * Once a user is known, its address is fetched on a worker thread into the static userAddr.
 */
package com.velbetix.ui.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.db.MessageManager;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.LoginDialogActivity;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.menu.SearchPresenter;
import com.velbetix.ui.menu.SearchResult;
import com.velbetix.ui.model.User;
import com.velbetix.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 左侧菜单：用户头像和名字、球队搜索、各个页面的入口（消息带未读数）。
 * MainActivity 启动时由它打开第一个页面（关注动态，由首次运行通知启动时为竞猜）。
 */
@SuppressLint("ValidFragment")
public class SlidingMenuFragment extends Fragment {

    private static final String TAG = SlidingMenuFragment.class.getSimpleName();

    /**
     * Broadcast actions the two receivers listen for, matched exactly.
     */
    private static final String ACTION_FRESH_UNREAD_MESSAGE_COUNT = "VELBETIX_FRESH_UNREAD_MESSAGE_COUNT";
    private static final String ACTION_UPDATEUSER = "VELBETIX_UPDATEUSER";
    private static final String ACTION_CLEARUSER = "VELBETIX_CLEARUSER";

    /**
     * The stored user's own XMPP address, fetched from the server once a user is known; null
     * without a user.
     */
    public static String userAddr;

    public View btn_gamesfeed;
    public View btn_myteams;
    public View btn_friends;
    public View btn_allgames;
    public View btn_options;
    private View btn_gambling;
    private View btn_msg;
    private View btn_hall;
    private View btn_competition;
    /**
     * All nine entries, so setSelected can mark exactly one of them.
     */
    private View[] mMenuItems;

    private TextView mUnreadCount;
    private ImageView mAvatar;
    private TextView mUserName;
    private EditText mSearchInput;
    private ListView mSearchListView;

    /**
     * Set only by the constructor; everything except the search item click uses it instead of
     * getActivity().
     */
    private MainActivity mMainActivity;
    private User mUser;
    private ImageFetcher mImageFetcher;
    private SearchPresenter mSearchPresenter;
    /**
     * Replaced as a whole by showSearchResult; the adapter reads this field on every call, so it
     * follows the replacement.
     */
    private List<SearchResult> mSearchResults = new ArrayList<SearchResult>();
    private SearchResultAdapter mSearchResultAdapter;
    /**
     * Volatile because the worker thread in loadUserAddr clears it while the UI thread reads it.
     */
    private volatile boolean mUserAddrLoading = false;

    /**
     * The ValidFragment lint check is suppressed because the fragment is built with this argument.
     */
    public SlidingMenuFragment(MainActivity activity) {
        mMainActivity = activity;
    }

    /**
     * Implemented by the host activity: a tapped search hit opens that team.
     */
    public interface OnSearchResultSelectedListener {
        void onSearchResultSelected(int id, String name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageFetcher = new ImageFetcher(mMainActivity);
        // Gives the fetcher a cache for the avatar loads in refreshUser.
        mImageFetcher.addImageCache(mMainActivity);
        mSearchPresenter = new SearchPresenter(this);

        IntentFilter unreadFilter = new IntentFilter(ACTION_FRESH_UNREAD_MESSAGE_COUNT);
        // Both receivers are registered on the activity through the helper below and are
        // unregistered only in onDestory.
        registerReceiver(mUnreadMessageReceiver, unreadFilter);
        IntentFilter userFilter = new IntentFilter();
        userFilter.addAction(ACTION_UPDATEUSER);
        userFilter.addAction(ACTION_CLEARUSER);
        registerReceiver(mUserChangedReceiver, userFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sliding_menu, container, false);

        // The header, the search button and the entries share one listener that switches on the
        // view id.
        view.findViewById(R.id.sliding_menu_header).setOnClickListener(mOnClickListener);
        mAvatar = (ImageView) view.findViewById(R.id.sliding_menu_avatar);
        mUserName = (TextView) view.findViewById(R.id.sliding_menu_username);

        btn_gamesfeed = view.findViewById(R.id.sliding_menu_gamesfeed);
        btn_myteams = view.findViewById(R.id.sliding_menu_myteams);
        btn_friends = view.findViewById(R.id.sliding_menu_friends);
        btn_allgames = view.findViewById(R.id.sliding_menu_allgames);
        btn_gambling = view.findViewById(R.id.sliding_menu_gambling);
        btn_msg = view.findViewById(R.id.sliding_menu_msg);
        btn_hall = view.findViewById(R.id.sliding_menu_hall);
        btn_competition = view.findViewById(R.id.sliding_menu_competition);
        btn_options = view.findViewById(R.id.sliding_menu_options);
        mUnreadCount = (TextView) view.findViewById(R.id.sliding_menu_msg_count);

        mMenuItems = new View[] { btn_gamesfeed, btn_myteams, btn_friends,
                btn_allgames, btn_gambling, btn_msg, btn_hall, btn_competition,
                btn_options };
        for (View item : mMenuItems) {
            item.setOnClickListener(mOnClickListener);
        }

        mSearchInput = (EditText) view.findViewById(R.id.sliding_menu_search_input);
        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the text field handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch();
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.sliding_menu_search_button).setOnClickListener(mOnClickListener);

        mSearchListView = (ListView) view.findViewById(R.id.sliding_menu_search_list);
        mSearchResultAdapter = new SearchResultAdapter();
        mSearchListView.setAdapter(mSearchResultAdapter);
        mSearchListView.setOnItemClickListener(mOnSearchItemClickListener);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "menu ready, open the game feeds");
        // The views exist here because onCreateView has run, and they are filled before the first
        // screen opens.
        refreshUser();
        refreshUnreadCount();
        // MainActivity puts nothing into its content frame itself; the first screen opens here:
        // the quiz when the first-run notice started the activity, else the game feeds, which
        // fall back to team selection when no team is followed yet.
        if ("ACTION_VIEW_GAMBLING".equals(mMainActivity.getIntent().getAction())) {
            // Unlike showGameFeeds, this also marks the quiz entry selected.
            onShowGambling();
        } else {
            mMainActivity.showGameFeeds();
        }
    }

    /**
     * Also called by hand from MainActivity.onResume, so it only re-reads the user and the
     * unread count.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUser();
        refreshUnreadCount();
    }

    /**
     * Called by MainActivity before System.exit, which skips the normal lifecycle.
     */
    public void onDestory() {
        // Each receiver must still be registered, since Context.unregisterReceiver throws
        // IllegalArgumentException for one that is not.
        mMainActivity.unregisterReceiver(mUnreadMessageReceiver);
        mMainActivity.unregisterReceiver(mUserChangedReceiver);
    }

    public void setSelected(View v) {
        // Marks only the given view; a view not in the array, or null, clears every entry.
        for (View item : mMenuItems) {
            item.setSelected(item == v);
        }
    }

    public void onShowGambling() {
        setSelected(btn_gambling);
        mMainActivity.showGambling();
    }

    public void showSearchResult(List<SearchResult> list) {
        Log.d(TAG, "search result size:" + list.size());
        // The new list replaces the old one, and the list view is shown even when the list is
        // empty.
        mSearchResults = list;
        mSearchResultAdapter.notifyDataSetChanged();
        mSearchListView.setVisibility(View.VISIBLE);
    }

    private void onSearch() {
        String q = mSearchInput.getText().toString().trim();
        // A blank or all-space query starts no search.
        if (q.equals("")) {
            return;
        }
        Log.d(TAG, "search team:" + q);
        // URLEncoder form-encodes a space as '+', so the swap turns "a b" into "a%20b" as a path
        // needs.
        try {
            // The presenter puts the keyword into the URL path as it is, so it is encoded here.
            mSearchPresenter.searchTeam(URLEncoder.encode(q, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not reached in
            // practice.
            e.printStackTrace();
        }
    }

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 a receiver for the app's own broadcasts must say it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mMainActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mMainActivity.registerReceiver(receiver, filter);
        }
    }

    private void refreshUser() {
        // Re-read from storage on every refresh; null means no one is logged in.
        mUser = new UserProvider(mMainActivity).getUser();
        if (mUser == null) {
            // Logged out: the address is dropped, and the header shows the login prompt and the
            // default avatar.
            userAddr = null;
            mUserName.setText("点击登录");
            mAvatar.setImageResource(R.drawable.left_menu_top_avatar_bg);
        } else {
            // The display name comes first, and the username is used when it is missing.
            if (mUser.displayName != null) {
                mUserName.setText(mUser.displayName);
            } else {
                mUserName.setText(mUser.username);
            }
            // Without a stored picture, the avatar comes from a logo URL built from objectId; the
            // default drawable is the placeholder.
            if (mUser.profilePicture != null) {
                mImageFetcher.loadImage(mUser.profilePicture, mAvatar,
                        R.drawable.left_menu_top_avatar_bg);
            } else {
                mImageFetcher.loadImage(StringUtil.getUserLogo(mUser.objectId),
                        mAvatar, R.drawable.left_menu_top_avatar_bg);
            }
            // onResume runs twice in a row, so only one lookup is started at a time.
            if (userAddr == null && !mUserAddrLoading) {
                loadUserAddr(mUser.objectId);
            }
        }
    }

    /**
     * The address comes back as a JSON string literal, so the quotes are stripped; a blank
     * answer leaves userAddr unset.
     */
    private void loadUserAddr(final String objectId) {
        // Set on the UI thread before the worker starts, so the next refreshUser already sees a
        // lookup in progress.
        mUserAddrLoading = true;
        new Thread() {
            @Override
            public void run() {
                // A blocking request off the UI thread; the objectId is appended to the address
                // URL.
                String addr = VelbetixHttpClient.getDataFromUrl(null,
                        VelbetixHttpClient.URL_GetAddress + objectId);
                // Every quote character is removed, not only the outer pair; a null answer, like a
                // blank one, leaves userAddr as it was.
                if (addr != null && !addr.trim().replace("\"", "").equals("")) {
                    userAddr = addr.trim().replace("\"", "");
                    Log.d(TAG, "user addr:" + userAddr);
                }
                // Cleared even after a failed lookup, so a later refreshUser tries again.
                mUserAddrLoading = false;
            }
        }.start();
    }

    private void refreshUnreadCount() {
        int count = MessageManager.getInstance(mMainActivity).getUnReadMsgCount();
        // The badge shows only for a positive count; zero hides it and frees its space.
        if (count > 0) {
            mUnreadCount.setText(String.valueOf(count));
            mUnreadCount.setVisibility(View.VISIBLE);
        } else {
            mUnreadCount.setVisibility(View.GONE);
        }
    }

    BroadcastReceiver mUnreadMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "unread message count changed");
            refreshUnreadCount();
            // Also has the activity reload the message page's data.
            mMainActivity.refreshMessageFragmengData();
        }
    };

    BroadcastReceiver mUserChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "user changed:" + intent.getAction());
            if (ACTION_CLEARUSER.equals(intent.getAction())) {
                // Dropped explicitly because refreshUser only fetches an address while userAddr is
                // null, so the next user gets a fresh lookup.
                userAddr = null;
            }
            // On an update, an address already stored is kept and not fetched again.
            refreshUser();
            refreshUnreadCount();
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.sliding_menu_header:
                // Opens the stored user's details, or the login dialog when there is no user.
                if (mUser != null) {
                    mMainActivity.showUserDetails(mUser);
                } else {
                    LoginDialogActivity.luncherLoginDialogActivity(mMainActivity);
                }
                break;
            case R.id.sliding_menu_search_button:
                onSearch();
                break;
            case R.id.sliding_menu_gamesfeed:
                mMainActivity.showGameFeeds();
                break;
            case R.id.sliding_menu_myteams:
                mMainActivity.showMyTeamSelectionOrMyTeam();
                break;
            case R.id.sliding_menu_friends:
                // The friends list is the stored user's own, so without a user the login opens.
                if (mUser != null) {
                    mMainActivity.showMyFriends();
                } else {
                    LoginDialogActivity.luncherLoginDialogActivity(mMainActivity);
                    Toast.makeText(mMainActivity, "请先进行用户登录或注册..", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.sliding_menu_allgames:
                mMainActivity.showTopList();
                break;
            case R.id.sliding_menu_options:
                mMainActivity.showOption();
                break;
            // MainActivity does not mark these entries itself.
            case R.id.sliding_menu_gambling:
                setSelected(v);
                mMainActivity.showGambling();
                break;
            case R.id.sliding_menu_msg:
                setSelected(v);
                mMainActivity.showMsg();
                break;
            case R.id.sliding_menu_hall:
                setSelected(v);
                mMainActivity.showHall();
                break;
            case R.id.sliding_menu_competition:
                setSelected(v);
                mMainActivity.showCompetition();
                break;
            default:
                break;
            }
        }
    };

    AdapterView.OnItemClickListener mOnSearchItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the list the adapter showed, which is the current mSearchResults.
            SearchResult result = mSearchResults.get(position);
            Log.d(TAG, "search result selected:" + result.team_id);
            // The list is hidden and the query cleared before the team opens.
            mSearchListView.setVisibility(View.GONE);
            mSearchInput.setText("");
            ((OnSearchResultSelectedListener) getActivity()).onSearchResultSelected(
                    Integer.parseInt(result.team_id), result.tla_name);
        }
    };

    /**
     * Rows mirror mSearchResults, each showing a result's tla_name.
     */
    private class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSearchResults.size();
        }

        @Override
        public Object getItem(int position) {
            return mSearchResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and only its name text is reset.
            if (convertView == null) {
                convertView = LayoutInflater.from(mMainActivity).inflate(
                        R.layout.sliding_menu_search_item, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.sliding_menu_search_item_name);
            name.setText(mSearchResults.get(position).tla_name);
            return convertView;
        }
    }
}
