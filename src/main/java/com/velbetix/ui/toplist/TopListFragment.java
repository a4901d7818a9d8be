/*
 * Shows league standings and player scorer or assist rankings in one ListView, switched by a row
 * of league tabs and three type tabs. TopListPresenter is constructed with this fragment and
 * receives league changes through switchLeague and type clicks through switchType. The public
 * show, hide and highlight methods swap the adapter and column header, build the league tabs, and
 * toggle between the loading, empty and list views. One ImageFetcher created in onCreate serves
 * every adapter and the league tab icons. The host Activity must implement OnTeamSelectedListener,
 * because BillBoardAdapter casts it on row clicks.
 */
package com.velbetix.ui.toplist;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.model.PlayerRanking;
import com.velbetix.ui.model.TeamStanding;

import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Top List fragment
 */
public class TopListFragment extends RoboFragment implements TabHost.OnTabChangeListener {
	
	private final String TAG = TopListFragment.class.getSimpleName();
	
	private TabHost mTabHost;
    private ListView mListView;
    private ImageFetcher mImageFetcher;
    private TopListPresenter mPresenter;
    private LinearLayout mBillboardHeader;
    private LinearLayout mPlayerHeader;
    private TextView tabBillboard, tabScorer, tabAssist, mTextViewHeaderStats;
    
    /**
     * Set in onAttach only to check the host Activity's type; the adapters cast the Activity
     * themselves.
     */
    private BillBoardAdapter.OnTeamSelectedListener mCallback;
    
	/**
	 * Injected by RoboGuice during super.onViewCreated, so these views must not be used before
	 * that call.
	 */
	@InjectView(R.id.loading) RelativeLayout loading;
	@InjectView(R.id.pg_loading) ProgressBar pgLoading;
	@InjectView(R.id.textview_nodata) TextView noData;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (BillBoardAdapter.OnTeamSelectedListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the Activity, so a wrong host fails at attach time
			// instead of on the first row click.
			throw new ClassCastException(activity.toString()
					+ " must implement OnTeamSelectedListener");
		}
	}
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance; with setRetainInstance(true), onCreate is not run
        // again on configuration changes, so this fetcher and its cache carry over.
        mImageFetcher = new ImageFetcher(getActivity());
        mImageFetcher.addImageCache(getActivity());
    }

	@Override
	public void onTabChanged(String tabId) {
		Log.d(TAG, "onTabChanged(): tabId=" + tabId);
		// tabId is the league string that showTabFromLeagues used as the tab tag.
		mPresenter.switchLeague(tabId);
	}
	
	public void showLoading() {
		loading.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		pgLoading.setVisibility(View.VISIBLE);
		// noData is reset here so an earlier empty result does not stay visible beside the
		// spinner.
		noData.setVisibility(View.GONE);
	}
	
	public void hideLoading() {
		mListView.setVisibility(View.VISIBLE);
		// Hides the whole loading container but leaves pgLoading and noData as they were last set.
		loading.setVisibility(View.GONE);
	}
	
	public void showNoData() {
		// Keeps the loading container as showLoading left it and only swaps the spinner for the
		// no-data text.
		mListView.setVisibility(View.GONE);
		pgLoading.setVisibility(View.GONE);
		noData.setVisibility(View.VISIBLE);
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabHost = (TabHost)view.findViewById(android.R.id.tabhost);
        // The presenter and mListView must exist before loadLeagues and the default switchLeague
        // call below.
        mPresenter = new TopListPresenter(this);
        mListView = (ListView)view.findViewById(R.id.listview_toplist);
        mPresenter.loadLeagues();
        initContentHeader(view);
        initTypesTab(view);
        Log.d(TAG, "laoding the hard code bill board");
        // default league will be requested
        mPresenter.switchLeague(Engine.getDefaultLeagueTab()); 
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.toplist_layout, container, false);
    }
    
    private void initContentHeader(View view) {
    	mBillboardHeader = (LinearLayout) view.findViewById(R.id.linearlayout_billboard_header);
    	mPlayerHeader = (LinearLayout) view.findViewById(R.id.linearlayout_player_header);
    	// Only the billboard header is visible until showPlayer swaps the two.
    	mPlayerHeader.setVisibility(View.GONE);
    	mTextViewHeaderStats = (TextView) view.findViewById(R.id.textview_header_stats);
    }
    
    private void initTypesTab(View view) {
    	// A single listener serves all three type tabs and tells them apart by view id.
    	TypesTabOnClickListener typeTabOnClickListener = new TypesTabOnClickListener();
    	
    	tabBillboard = (TextView) view.findViewById(R.id.textview_toplist_billboard);
    	tabBillboard.setOnClickListener(typeTabOnClickListener);
    	
    	tabScorer = (TextView) view.findViewById(R.id.textview_toplist_scorer_list);
    	tabScorer.setOnClickListener(typeTabOnClickListener);
    	
    	tabAssist = (TextView) view.findViewById(R.id.textview_toplist_assists_list);
    	tabAssist.setOnClickListener(typeTabOnClickListener);
    }
    
    private class TypesTabOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int black = v.getResources().getColor(R.color.BLACK);
			int white = v.getResources().getColor(R.color.WHITE);
			
			// All three tabs are first reset to white text on black so the previous selection
			// loses its highlight; the clicked tab is then inverted to black on white.
			tabBillboard.setBackgroundColor(black);
			tabBillboard.setTextColor(white);
			tabScorer.setBackgroundColor(black);
			tabScorer.setTextColor(white);
			tabAssist.setBackgroundColor(black);
			tabAssist.setTextColor(white);
			
			v.setBackgroundColor(white);
			((TextView)v).setTextColor(black);
			
			// list types: 3 = standings, 1 = scorers, 2 = assists
			if (v.getId() == tabBillboard.getId()) {
				mPresenter.switchType(3);
			} else if (v.getId() == tabScorer.getId()) {
				mPresenter.switchType(1);
			} else if (v.getId() == tabAssist.getId()) {
				mPresenter.switchType(2);
			}
		}
    }

    public void showBillboard(List<TeamStanding> listTeamStandings) {
    	Log.d(TAG, "show team standing");
    	// A new adapter is set for each result, replacing whichever list type was shown before.
    	BillBoardAdapter adapter = new BillBoardAdapter(getActivity(), listTeamStandings, 
    			mImageFetcher);
    	mListView.setAdapter(adapter);
    	mPlayerHeader.setVisibility(View.GONE);
    	mBillboardHeader.setVisibility(View.VISIBLE);
    	// An empty result shows the no-data text instead of a blank list; e.g. zero standings
    	// leads to showNoData.
    	if (listTeamStandings.size() > 0) {
    		hideLoading();
    	} else  {
    		showNoData();
    	}
    }
    
    /**
     * Shared by showScore and showAssist, which differ only in the header label they set
     * afterwards.
     */
    private void showPlayer(List<PlayerRanking> listPlayerRankingList) {
    	PlayerRankingAdapter adapter = new PlayerRankingAdapter(getActivity(), listPlayerRankingList,
    			mImageFetcher);
    	mListView.setAdapter(adapter);
    	mBillboardHeader.setVisibility(View.GONE);
    	mPlayerHeader.setVisibility(View.VISIBLE);
    	Log.d(TAG, "hide the loading and show the data");
    	
    	if (listPlayerRankingList.size() > 0) {
    		hideLoading();
    	} else {
    		showNoData();
    	}
    }
    
    public void showScore(List<PlayerRanking> listPlayerRankingList) {
    	Log.d(TAG, "show score list, listPlayerRankingList size:" + listPlayerRankingList.size());
    	showPlayer(listPlayerRankingList);
    	mTextViewHeaderStats.setText(getResources().getString(R.string.toplist_player_goal));
    }
    
    public void showAssist(List<PlayerRanking> listPlayerRankingList) {
    	Log.d(TAG, "show assist list");
    	showPlayer(listPlayerRankingList);
    	mTextViewHeaderStats.setText(getResources().getString(R.string.toplist_player_assist));
    }
    
    public void showTabFromLeagues(String[] leagues) {
		// setup() must run before addTab when the TabHost is not hosted by a TabActivity.
		mTabHost.setup();
    	for (String league : leagues) {
    		// Inflated against the tabs widget for its layout parameters but not attached; the
    		// TabHost attaches it as the indicator.
    		View layoutTab = LayoutInflater.from(getActivity()).inflate(R.layout.share_league_tab_item, (ViewGroup)getActivity().findViewById(android.R.id.tabs), false);
    		
    		ImageView imageViewLeague = (ImageView)layoutTab.findViewById(R.id.imageview_tab_league);
    		mImageFetcher.loadImage(Configuration.leagueLogoUrl(league), imageViewLeague, R.drawable.mainhome_list_team_img_bg);
    		
    		// The league string is both the tab tag, which onTabChanged passes on, and the key for
    		// the tab's logo URL.
    		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(league);
    		tabSpec.setIndicator(layoutTab);
			// Every tab shares the tab_1 content, so switching tabs swaps no views and only
			// notifies the presenter through onTabChanged.
			tabSpec.setContent(R.id.tab_1);
			mTabHost.addTab(tabSpec);
    	}
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps the fragment instance, and so fields such as mImageFetcher, across configuration
		// changes.
		setRetainInstance(true);
		// The tab listener is attached only here, after onViewCreated, so tab changes made during
		// the initial setup are not forwarded to the presenter.
		mTabHost.setOnTabChangedListener(this);
	}
	
	public void highlightSelectedLeague() {
		// Each tab indicator must contain an underline_tab_league view with
		// RelativeLayout.LayoutParams; otherwise the cast below fails.
		int total = mTabHost.getTabWidget().getTabCount();
		for(int i = 0; i < total; i++) {
			View view = mTabHost.getTabWidget().getChildAt(i);
			View viewUnderline = view.findViewById(R.id.underline_tab_league);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewUnderline.getLayoutParams(); 
			// Every underline is collapsed to zero height, then only the current tab's underline
			// gets 4 pixels, so one underline shows.
			params.height = 0;
			viewUnderline.setLayoutParams(params);
		}
		
		View viewUnderline = mTabHost.getCurrentTabView().findViewById(R.id.underline_tab_league);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewUnderline.getLayoutParams(); 
		params.height = 4;
		viewUnderline.setLayoutParams(params);
	}


	public void showNonDataMsg() {
		// A long toast centred on screen, separate from the inline noData text that showNoData
		// toggles.
		Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.toplist_no_data_msg), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

}
