/*
 * Builds a team statistics screen with six swipeable pages (info, schedule, players, history,
 * transfers, rewards), a tap bar and a page indicator, all kept in step through one Handler. With
 * no team id it also shows the followed teams read from configuration and sends a clicked team's
 * id to all six pages. With an id it hides that strip and loads that one team into the pages. Taps
 * and indicator touches post message 0, which snaps the scroll view, while the 501 case moves only
 * the indicator, tap bar and tap images to a given page. Either way all six tap images are reset
 * and the chosen one is highlighted.
 */
package com.velbetix.ui.myteam;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.components.PageIndicatorView;
import com.velbetix.ui.components.ScrollLayout;
import com.velbetix.ui.components.TapBar;
import com.velbetix.ui.layoutmanager.statistics.TeamHistoryLayout;
import com.velbetix.ui.layoutmanager.statistics.TeamInfoLayout;
import com.velbetix.ui.layoutmanager.statistics.TeamPlayerLayout;
import com.velbetix.ui.layoutmanager.statistics.TeamRewardsLayout;
import com.velbetix.ui.layoutmanager.statistics.TeamScheduleLayout;
import com.velbetix.ui.layoutmanager.statistics.TeamTransfersLayout;
import com.velbetix.ui.model.Team;
import com.velbetix.ui.myteam.layoutmanager.SelectedTeamLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MyTeamFragment2 extends Fragment {
	
	LinearLayout layout_team;
	ScrollLayout layout_scroll;
	PageIndicatorView indicator;
	TapBar layout_tapcontrol;
	SelectedTeamLayout mSelectedTeamLayout;
	TeamInfoLayout mTeamInfoLayout;
	TeamScheduleLayout mTeamScheduleLayout;
	TeamPlayerLayout mTeamPlayerLayout;
	TeamHistoryLayout mTeamHistoryLayout;
	TeamTransfersLayout mTeamTransfersLayout;
	TeamRewardsLayout mTeamRewardsLayout;
	
	/**
	 * Holds the six tap images in page order, so index i matches page i of layout_scroll.
	 */
	List<ImageView> listTaps = new ArrayList<ImageView>();
	/**
	 * Followed teams parsed from configuration; it stays null when nothing is saved or a single
	 * team id is given, and then addLayout focuses no team.
	 */
	List<Team> teams;
	
	
	ImageFetcher mImageFetcher;
	
	//taps
    ImageView tx1;
    ImageView tx2;
    ImageView tx3;
    ImageView tx4;
    ImageView tx5;
    ImageView tx6;
	
	/**
	 * Null selects the followed-teams mode; a value is passed unchanged to every page's setTeamId
	 * and hides the team strip.
	 */
	String singleTeamId; 
	
	/**
	 * constructor for start activity for single team info
	 * @param teamId
	 */
	public MyTeamFragment2(String teamId)
	{
		super();
		this.singleTeamId = teamId;
	}
	
	/**
	 * constructor for start activity for selected team info
	 */
	public MyTeamFragment2()
	{
		super();
		//no teams selected;
	}
	
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //image loading
      	mImageFetcher = new ImageFetcher(getActivity());
      	// The fetcher and its cache are made here, before onCreateView hands them to the team
      	// strip and every page layout.
      	mImageFetcher.addImageCache(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.layout_myteam2, null);
    	
    	layout_team = (LinearLayout) view.findViewById(R.id.layout_team);
    	
    	//add selected teams
    	if (singleTeamId == null)
    	{
	    	// The strip exists only in this mode, and loadSelectedTeams needs it, so that call may
	    	// only follow this line.
	    	mSelectedTeamLayout = new SelectedTeamLayout(getActivity(), mImageFetcher, mOnTeamItemClickListener);
	    	layout_team.addView(mSelectedTeamLayout.getLayout());
	    	//try to show selected teams
	    	loadSelectedTeams();
    	}else
    	{
    		//automatically hid
    		layout_team.setVisibility(View.GONE);
    	}
    	
    	
    	layout_scroll = (ScrollLayout) view.findViewById(R.id.layotu_scroll);
    	// The 501 case in the handler reads msg.obj as the page index to show.
    	layout_scroll.setHandler(handler);
    	
    	indicator = (PageIndicatorView) view.findViewById(R.id.indicator);
    	indicator.setOnItemTouchListener(mOnItemTouchListener);
    	
    	layout_tapcontrol = (TapBar) view.findViewById(R.id.layout_tap);
    	layout_tapcontrol.setOnTapClickListener(mOnTapClickListener);
    	addTapLayout();
    	
    	// Must come after loadSelectedTeams and after the indicator is found, since it reads teams
    	// and sets the indicator's page count.
    	addLayout();
    	
    	return view;
    }
    
    private void addTapLayout()
    {   
    	// One params object is shared by all six taps; each has weight 1, so they take equal
    	// shares of any spare space, centred.
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		// a view built again (back from a team page) gets its own six taps, not the old ones too
		listTaps.clear();
		
		tx1 = (ImageView) View.inflate(getActivity(), R.layout.item_teaminfo_tap, null);
		// Ids 0 to 5 follow the page order in addLayout and the cases in selectTap.
		tx1.setId(0);
		tx1.setBackgroundResource(R.drawable.s_myteams_but_icon_teamnews);
		tx1.setLayoutParams(params);
		listTaps.add(tx1);
		
		tx2 = (ImageView) View.inflate(getActivity(), R.layout.item_teaminfo_tap, null);
		tx2.setId(1);
		tx2.setBackgroundResource(R.drawable.s_myteams_but_icon_fixtures);
		tx2.setLayoutParams(params);
		listTaps.add(tx2);
		
		tx3 = (ImageView) View.inflate(getActivity(), R.layout.item_teaminfo_tap, null);
		tx3.setId(2);
		tx3.setBackgroundResource(R.drawable.s_myteams_but_icon_player);
		tx3.setLayoutParams(params);
		listTaps.add(tx3);
		
		tx4 = (ImageView) View.inflate(getActivity(), R.layout.item_teaminfo_tap, null);
		tx4.setId(3);
		tx4.setBackgroundResource(R.drawable.s_myteams_but_icon_history);
		tx4.setLayoutParams(params);
		listTaps.add(tx4);
		
		tx5 = (ImageView) View.inflate(getActivity(), R.layout.item_teaminfo_tap, null);
		tx5.setId(4);
		tx5.setBackgroundResource(R.drawable.s_myteams_but_icon_transfers);
		tx5.setLayoutParams(params);
		listTaps.add(tx5);
		
		tx6 = (ImageView) View.inflate(getActivity(), R.layout.item_teaminfo_tap, null);
		tx6.setId(5);
		tx6.setBackgroundResource(R.drawable.s_myteams_but_icon_cup);
		tx6.setLayoutParams(params);
		listTaps.add(tx6);
		
		layout_tapcontrol.setViews(listTaps, 0);
    }
    
    /**
     * Callers run this before selectTap, so the previously highlighted tap goes back to normal and
     * only one stays selected.
     */
    private void restoreTapState()
    {
    	tx1.setBackgroundResource(R.drawable.s_myteams_but_icon_teamnews);
    	tx2.setBackgroundResource(R.drawable.s_myteams_but_icon_fixtures);
    	tx3.setBackgroundResource(R.drawable.s_myteams_but_icon_player);
    	tx4.setBackgroundResource(R.drawable.s_myteams_but_icon_history);
    	tx5.setBackgroundResource(R.drawable.s_myteams_but_icon_transfers);
    	tx6.setBackgroundResource(R.drawable.s_myteams_but_icon_cup);
    }
    
    /**
     * A pos outside 0 to 5 matches no case and leaves every tap normal; for example pos 2
     * highlights tx3, the players tap.
     */
    private void selectTap(int pos)
    {
    	switch (pos)
    	{
    	case 0:	
    		tx1.setBackgroundResource(R.drawable.myteams_but_icon_teamnews_selected);
    		break;
    	case 1:
    		tx2.setBackgroundResource(R.drawable.myteams_but_icon_fixtures_selected);
    		break;
    	case 2:
    		tx3.setBackgroundResource(R.drawable.myteams_but_icon_player_selected);
    		break;
    	case 3:
    		tx4.setBackgroundResource(R.drawable.myteams_but_icon_history_selected);
    		break;
    	case 4:
    		tx5.setBackgroundResource(R.drawable.myteams_but_icon_transfers_selected);
    		break;
    	case 5:
    		tx6.setBackgroundResource(R.drawable.myteams_but_icon_cup_selected);
    		break;
    	}
    		
    }
    
    /**
     * Turns the clicked id into text, so 42 becomes "42", and points all six pages at it; the page
     * layouts must already exist, which addLayout ensures during onCreateView.
     */
    private void onProcessSelectTeam(int teamId, int pos)
    {
    	mTeamInfoLayout.setTeamId(teamId+"");
    	mTeamScheduleLayout.setTeamId(teamId+"");
    	mTeamPlayerLayout.setTeamId(teamId+"");
    	mTeamHistoryLayout.setTeamId(teamId+"");
    	mTeamTransfersLayout.setTeamId(teamId+"");
    	mTeamRewardsLayout.setTeamId(teamId+"");
    }
    
    private void onLoadCurreentTeam(String teamId)
    {
    	mTeamInfoLayout.setTeamId(teamId);
    	mTeamScheduleLayout.setTeamId(teamId);
    	mTeamPlayerLayout.setTeamId(teamId);
    	mTeamHistoryLayout.setTeamId(teamId);
    	mTeamTransfersLayout.setTeamId(teamId);
    	mTeamRewardsLayout.setTeamId(teamId);
    }
    
    
    
    //我的球队
    public void loadSelectedTeams()
    {
    	// A blank or missing "followed_team" value leaves teams and the strip as they were.
    	String json = Engine.getInstance().getVelbetixConfigurationService().getString("followed_team", "");
    	if (!StringUtils.isBlank(json))
    	{
            teams = Team.teamsFromGson(json);
            mSelectedTeamLayout.showSelectedTeams(teams);
        }
    	
    }
    
    private void addLayout()
    {
    	//add teaminfo layout
    	mTeamInfoLayout = new TeamInfoLayout(getActivity(), mImageFetcher);
    	layout_scroll.addView(mTeamInfoLayout.getLayout());
    	
    	//add schedule layout
    	mTeamScheduleLayout = new TeamScheduleLayout(getActivity(), mImageFetcher);
    	layout_scroll.addView(mTeamScheduleLayout.getLayout());
    	
    	//add player layout
    	mTeamPlayerLayout = new TeamPlayerLayout(getActivity(), mImageFetcher);
    	layout_scroll.addView(mTeamPlayerLayout.getLayout());
    	
    	//add history layout
    	mTeamHistoryLayout = new TeamHistoryLayout(getActivity(), mImageFetcher);
    	layout_scroll.addView(mTeamHistoryLayout.getLayout());
    	
    	//add transfers layout
    	mTeamTransfersLayout = new TeamTransfersLayout(getActivity(), mImageFetcher);
    	layout_scroll.addView(mTeamTransfersLayout.getLayout());
    	
    	//add rewards layout
    	mTeamRewardsLayout = new TeamRewardsLayout(getActivity(), mImageFetcher);
    	layout_scroll.addView(mTeamRewardsLayout.getLayout());
    	
    	//indicator
    	indicator.setTotalPage(6);
    	
    	//default select first team
    	if (teams!=null && teams.size()>0)
    	{
    		// Reached only when loadSelectedTeams found at least one team, and only after all six
    		// pages exist.
    		mSelectedTeamLayout.setTeamFocus(0);
    	}
    	
    	//load the single team
    	if (singleTeamId!=null)
        {
    		onLoadCurreentTeam(singleTeamId);
        }
    }
    
    
    //team select
    SelectedTeamLayout.OnTeamItemClickListener mOnTeamItemClickListener = new SelectedTeamLayout.OnTeamItemClickListener()
    {

		@Override
		public void onClick(int teamId, int pos) {
			Log.e("OnTeamItemClickListener", "teamId:"+teamId);
			onProcessSelectTeam(teamId, pos);
		}

		@Override
		public void onEmptyItemClick(int pos) {
		}
    };
    
  //navigation taps
  	Handler handler = new Handler() {
  		// The handler was made without a Looper argument, so it runs messages on the looper of the
  		// thread that built the fragment.
  		@Override
  		public void handleMessage(Message msg) {
  			switch (msg.what) {
  			//指引动作 (page scrolled)
  			case 501:
  			{
  				// msg.obj must be an Integer page index, or the cast fails.
  				int scren = (Integer)msg.obj;
  				
  				indicator.setCurrentPage(scren);
  				
  				// This case does not call snapToScreen; case 0 is the one that moves
  				// layout_scroll.
  				layout_tapcontrol.setSelectedTap(scren);
  				
  				restoreTapState();
  				
  	            selectTap(scren);
  			}
  				break;
  			// tap or indicator selected
  			case 0:
  			{
  				int pos = (Integer)msg.obj;
  				
  				indicator.setCurrentPage(pos);
  				// Moves the scroll view to page pos; for example tap 3 shows the history page.
  				layout_scroll.snapToScreen(pos);
  				
  				restoreTapState();
  				
  				selectTap(pos);
  			}
  				break;
  			}
  		}
  	};
  	
  //上边的tab
    TapBar.OnTapClickListener mOnTapClickListener = new TapBar.OnTapClickListener()
    {
		@Override
		public void onClick(int pos, View view) {
			
			// Posting rather than calling the handler directly runs the update on a later pass of
			// the handler's loop.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = pos;
			handler.sendMessage(msg);
		}
    	
    };
    
    //点介绍页的动作
    PageIndicatorView.OnItemTouchListener mOnItemTouchListener = new PageIndicatorView.OnItemTouchListener()
    {
		@Override
		public void onItemTouch(int pos) {
			// Indicator touches share message 0 with the tap bar, so both follow the same snap and
			// highlight path.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = pos;
			handler.sendMessage(msg);
		}
    };
}
