/*
 * Shows schedule games as one pull-to-refresh list divided into titled sections. The presenter
 * created in onCreate starts loading once the view exists and calls back showSchedule with
 * (section key, games) pairs. showSchedule flattens the pairs into mGames, tags the first game of
 * each non-empty group with its key and records that game in scheduleHasSection. ScheduleAdapter
 * draws a header above exactly those games and opens a game through MainActivity when its row is
 * tapped. Pulling down reloads without the cache, stopRefresh ends the refresh indicator, and
 * showMoreSchedule appends passed games to the current list.
 */
package com.velbetix.ui.favorite;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velbetix.Engine;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.components.ListBaseAdapter;
import com.velbetix.ui.helper.ScheduleRowHelper;
import com.velbetix.ui.model.Game;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class FavoriteFragment extends RoboFragment {
    
    private static final String TAG = FavoriteFragment.class.getSimpleName();
    
    @InjectView(R.id.pull_refresh_list)
    private PullToRefreshListView mPullRefreshListView;
    
    public FavoritePresenter mPresenter;

    public List<Pair<String, List<Game>>> mScheduleList = new ArrayList<Pair<String, List<Game>>>();
    private List<Game> mGames;

    private ImageFetcher mImageFetcher;
    
    @InjectResource(R.string.myteam_schedule_round)
    String templateRound;
    
    MainActivity mMain;
    
    private boolean isLoadMoreDid = false; 
    private boolean isSectionEndLoaded = false;
    /**
     * Holds the games that open a section. The adapter shows a header above any row whose game
     * this list contains.
     */
    private List<Game> scheduleHasSection = new ArrayList<Game>();
    private ScheduleAdapter mAdapter;
    @InjectView(R.id.loading) RelativeLayout loading;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The main activity comes from Engine, and rows open games through it.
        mMain = (MainActivity) Engine.getInstance().getMainActivity();
        mPresenter = new FavoritePresenter(this);
    }

    /**
     * Only the "passedScheduleList" group is appended; its header is added only if no finished
     * game was seen in the first load. A passed group with no games adds no header.
     */
    public void showMoreSchedule(List<Pair<String, List<Game>>> lastMonthGamesList) {
        Log.d(TAG, "show more schedule size:" + lastMonthGamesList.size());
        for (int i = 0; i < lastMonthGamesList.size(); i++) {
            if (lastMonthGamesList.get(i).first.equals("passedScheduleList")) {
                if (isSectionEndLoaded == false && lastMonthGamesList.get(i).second.size() > 0) {
                    lastMonthGamesList.get(i).second.get(0).sectionKey = lastMonthGamesList.get(i).first;
                    Log.d(TAG, "seciont key added on key:" + lastMonthGamesList.get(i).first);
                    scheduleHasSection.add(lastMonthGamesList.get(i).second.get(0));
                }
                // This needs showSchedule to have run first, since mGames and mAdapter are created
                // there.
                mGames.addAll(lastMonthGamesList.get(i).second);
            }
        }
        
        // notifyDataSetChanged redraws the list with the appended rows instead of setting a new
        // adapter.
        mAdapter.notifyDataSetChanged();
        isLoadMoreDid = true;
    }
    
    public void stopRefresh() {
        mPullRefreshListView.onRefreshComplete();
    }
    
    public void showSchedule(List<Pair<String, List<Game>>> schedules) {
        isLoadMoreDid = false; 

        // Fresh lists are created on each call, so a reload drops the earlier rows and section
        // markers instead of adding to them.
        scheduleHasSection = new ArrayList<Game>();
        Log.d(TAG, "first time, schedule size:" + schedules.size());
        mGames = new ArrayList<Game>();
        
        for (int i = 0; i < schedules.size(); i++) {
            if(schedules.get(i).second.size() > 0) {
                // The key is written onto the game itself, and sectionTitleFromKey later turns it
                // into the header title. For example, a current group of 2 games and an empty
                // future group give two rows and one header, above the first current game.
                schedules.get(i).second.get(0).sectionKey = schedules.get(i).first;
                Log.d(TAG, "seciont key added on key:" + schedules.get(i).first);
                scheduleHasSection.add(schedules.get(i).second.get(0));
                
                // A status of STATUS_END on a group's first game sets isSectionEndLoaded, which
                // stops showMoreSchedule adding another passed header. The flag is never cleared
                // here.
                if (Game.STATUS_END == schedules.get(i).second.get(0).statusID) {
                    isSectionEndLoaded = true;
                }
            }
            
            Log.d(TAG, i + "game size:" + schedules.get(i).second.size());
            mGames.addAll(schedules.get(i).second);
        }
        
        Log.d(TAG, "total schedules has section:" + scheduleHasSection.size());
        Log.d(TAG, "total games, size:" + mGames.size());
        
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        mAdapter = new ScheduleAdapter(getActivity(), mGames, mImageFetcher);
        actualListView.setAdapter(mAdapter);
        
        // The loading view stays visible until the first schedule arrives here.
        loading.setVisibility(View.GONE);
        mPullRefreshListView.setVisibility(View.VISIBLE);
        mPullRefreshListView.getRefreshableView().setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // RoboFragment fills the @InjectView fields in super.onViewCreated, so the list and the
        // loading view can be used only after this call.
        super.onViewCreated(view, savedInstanceState);
        
        mImageFetcher = Engine.getImageFetcher(this.getActivity());
        
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses the current date and time, abbreviated, as the last-updated label.
                String label = DateUtils.formatDateTime(getActivity()
                        .getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
     
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
     
                // Do work to refresh the list here.
                mPresenter.loadScheduleWithoutCache();
            }
        });
        
        // Add an end-of-list listener
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        
        // loading schedule
        mPresenter.loadSchedule();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(
                R.layout.favroite_schedule_content, container,
                false);
    }
    
    private class ScheduleAdapter extends ListBaseAdapter {
        private ScheduleRowHelper.ViewHolderSchedule mHolder;
        
        public ScheduleAdapter(Activity activity, List list, ImageFetcher imageFetcher) {
            super(activity, list, imageFetcher);
        }
        
        @Override
        public long getItemId(int position) {
            return -1L;
        }
        /**
         * Maps the four known keys to localized titles through the main activity's resources. Any
         * other key is shown as the raw key.
         */
        private String sectionTitleFromKey(String key) {
            Resources resource = Engine.getInstance().getMainActivity().getResources();
            String title = key;
            if ("currentScheduleList".equals(key)) {
                title = resource.getString(R.string.gamefeeds_schedule_current);
            } else if ("futureScheduleList".equals(key)) {
                title = resource.getString(R.string.gamefeeds_schedule_future);
            } else if ("otherScheduleList".equals(key)) {
                title = resource.getString(R.string.gamefeeds_schedule_other);
            } else if ("passedScheduleList".equals(key)) {
                title = resource.getString(R.string.gamefeeds_schedule_passed);
            }
            return title;
        }         
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Game game = (Game) this.getItem(position);
            
            // New rows inflate the layout and keep a holder in their tag, and recycled rows reuse
            // that holder. mHolder is only a per-call slot that each getView overwrites.
            if (convertView == null) {
                convertView = LayoutInflater.from(FavoriteFragment.this.getActivity()).inflate(R.layout.share_schedule_row, null);
                
                this.mHolder = new ScheduleRowHelper.ViewHolderSchedule();
                ScheduleRowHelper.initViewHolder(convertView, this.mHolder);
                convertView.setTag(this.mHolder);
            } else {
                this.mHolder = (ScheduleRowHelper.ViewHolderSchedule) convertView.getTag();
            }
            
            TextView sectionHeader = (TextView)convertView.findViewById(R.id.item_section_header);
            if (scheduleHasSection.contains(game)) {
                Log.d(TAG, "show section:" + game.scheduleID);
                for (int i = 0; i < scheduleHasSection.size(); i++) {
                    Log.d(TAG, "section id:" + scheduleHasSection.get(i).scheduleID);
                }
                sectionHeader.setText(sectionTitleFromKey(game.sectionKey));
                sectionHeader.setVisibility(View.VISIBLE);
            } else {
                // A recycled row may still show a header, so it is hidden explicitly when this
                // game doesn't open a section.
                sectionHeader.setVisibility(View.GONE);
            }
            ScheduleRowHelper.initRowData(game, this.mHolder, this.mImageFetcher, FavoriteFragment.this.templateRound);
            
            // The click handler reads the game back from this tag and passes it to
            // MainActivity.onMatchSelected.
            convertView.setTag(R.id.textview_schedule_result, game);
            
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavoriteFragment.this.mMain
                            .onMatchSelected((Game) v.getTag(R.id.textview_schedule_result));
                }
            });

            return convertView;
        }
    }
}
