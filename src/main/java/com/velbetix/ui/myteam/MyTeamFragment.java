/*
 * Shows the user's chosen teams as up to five logo slots above a single list, which switches
 * between a player roster and a match schedule. Once the view exists, the slots are wired up, the
 * presenter is asked for the selected teams, and a loading view takes the list's place. Each show
 * method later installs a new adapter and swaps the list back in. showSelectedTeams stores the
 * team list that the slot click handlers index into. Tapping a player opens its detail screen, and
 * tapping a match is passed to the host Activity through OnMatchSelectedListener.
 */
package com.velbetix.ui.myteam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.components.ListBaseAdapter;
import com.velbetix.ui.helper.ScheduleRowHelper;
import com.velbetix.ui.helper.TabHelper;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.Team;
import com.velbetix.ui.player.PlayerActivity;
import com.velbetix.ui.team.Player;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class MyTeamFragment extends RoboFragment {

  private static final String TAG = MyTeamFragment.class.getSimpleName();
  /**
   * Request code for the player detail screen opened from a player row.
   */
  public static final int ACT_CODE = 998;

  @InjectView(R.id.listview_myteam) ListView mListView;
  @InjectView(R.id.textview_nodata) TextView  noData;
  @InjectView(R.id.imageview_myteam_selected_1) ImageView team1;
  @InjectView(R.id.imageview_myteam_selected_2) ImageView team2;
  @InjectView(R.id.imageview_myteam_selected_3) ImageView team3;
  @InjectView(R.id.imageview_myteam_selected_4) ImageView team4;
  @InjectView(R.id.imageview_myteam_selected_5) ImageView team5;
  
  @InjectView(R.id.linearlayout_myteam_selected_1) LinearLayout ll1;
  @InjectView(R.id.linearlayout_myteam_selected_2) LinearLayout ll2;
  @InjectView(R.id.linearlayout_myteam_selected_3) LinearLayout ll3;
  @InjectView(R.id.linearlayout_myteam_selected_4) LinearLayout ll4;
  @InjectView(R.id.linearlayout_myteam_selected_5) LinearLayout ll5;
  
  /**
   * Frames around the five logo slots, kept in the same order as mSelectTeams so that index i
   * picks the frame of logo i; initSelectTeams fills it.
   */
  List<LinearLayout> lls = new ArrayList<LinearLayout>();

  @InjectView(R.id.textview_myteam_player) TextView tabPlayer;
  @InjectView(R.id.textview_myteam_schedule) TextView tabHistoryMatch;

  @InjectView(R.id.loading) RelativeLayout loading;
  @InjectView(R.id.pg_loading) ProgressBar pgLoading;
  
  @InjectResource(R.color.WHITE) int colorWhite;
  @InjectResource(R.color.BLACK) int colorBlack;
  @InjectResource(R.color.PINK) int colorPink;
  @InjectResource(R.string.myteam_schedule_round) String templateRound;

  /**
   * The host Activity, cast in onAttach; it receives the Game of any tapped schedule row.
   */
  OnMatchSelectedListener mCallback;

  ImageFetcher mImageFetcher;
  
  private List<ImageView> mSelectTeams = new ArrayList<ImageView>();
  /**
   * Null until showSelectedTeams runs, which is why the slot click handler checks it before
   * indexing.
   */
  private List<Team>  mTeams;

  
  
  private MyTeamPresenter mPresenter = new MyTeamPresenter(this);

  public interface OnMatchSelectedListener {
    public void onMatchSelected(Game game);
  }
  
  /**
   * Returns every slot frame to the default background, so only the frame set afterwards looks
   * selected.
   */
  private void unSelectAll(){
	  for(LinearLayout ll:lls){
		  ll.setBackgroundResource(R.drawable.myteams_teamslogo_default);
	  }
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mImageFetcher = Engine.getImageFetcher(getActivity());
    // Fills mSelectTeams and lls, which showSelectedTeams and the slot listeners index by
    // position.
    initSelectTeams();
    mPresenter.loadSelectedTeams();

    // The list stays hidden behind the loading view until a show method reveals it again.
    loading.setVisibility(View.VISIBLE);
    mListView.setVisibility(View.GONE);
    // Set the update of the tabs
    tabPlayer.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Log.d(TAG, "tab player click");
        TabHelper.selectTab(tabPlayer, new TextView[] { tabPlayer, tabHistoryMatch }, getActivity());
        // Each tab click follows the same order: restyle the tabs, request the data, then show the
        // loading view until the matching show method installs the new adapter.
        mPresenter.loadPlayers();
        loading.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
      }
    });

    tabHistoryMatch.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Log.d(TAG, "tab schedule click");
        TabHelper.selectTab(tabHistoryMatch, new TextView[] { tabPlayer, tabHistoryMatch },
            getActivity());
        mPresenter.loadTeamSchedule();
        loading.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
      }
    });
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.myteam_layout, container, false);
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Fails as soon as the fragment is attached if the host cannot receive match selections,
      // rather than failing at the first tap on a match.
      mCallback = (OnMatchSelectedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnHeadlineSelectedListener");
    }
  }

  /**
   * Replaces whatever adapter the list had, so switching tabs discards the previous rows.
   */
  public void showPlayers(List<Player> players) {
    mListView.setAdapter(new PlayerAdapter(players));

    loading.setVisibility(View.GONE);
    mListView.setVisibility(View.VISIBLE);
  }

  /**
   * Teams are paired with logo slots by position (teams.get(0) goes to team1, teams.get(1) to
   * team2), so at most five teams fit. An empty list loads no logos and requests no schedule.
   */
  public void showSelectedTeams(List<Team> teams) {
	mTeams  = teams;
    int i = 0;
    for (Team team : teams) {
      mImageFetcher.loadImage(Configuration.teamLogoUrl(team.logoUrl), mSelectTeams.get(i));
      i++;
    }
    if (mTeams.size() > 0) { // auto select the first one
      // Only the schedule is requested here; no slot frame is given the pressed background.
      mPresenter.loadTeamSchedule(mTeams.get(0).teamID);
    }
  }

  public void showSchedule(List<Game> games) {
    mListView.setAdapter(new ScheduleAdapter(getActivity(), games, mImageFetcher));
    loading.setVisibility(View.GONE);
    mListView.setVisibility(View.VISIBLE);
  }

  private class PlayerAdapter extends BaseAdapter {
    private List<Player> mPlayers;
    private ViewHolderPlayer mHolder;

    public PlayerAdapter(List<Player> players) {
      mPlayers = players;
    }

    @Override 
    public int getCount() {
      return mPlayers.size();
    }

    @Override 
    public Player getItem(int position) {
      return mPlayers.get(position);
    }

    @Override public long getItemId(int position) {
      // Every row reports the same ID, -1, so the list has no distinct item IDs.
      return -1;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      final Player player = getItem(position);
      player.cleanEmptyField();
      // Child views are looked up only when a row is first inflated; a recycled row reuses the
      // holder stored in its tag.
      if (convertView == null) {
        mHolder = new ViewHolderPlayer();
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.myteam_player_row, null);
        mHolder.name = (TextView) convertView.findViewById(R.id.textview_myteam_player_name);
        mHolder.avatar = (ImageView) convertView.findViewById(R.id.imageview_myteam_player_avatar);
        mHolder.engname = (TextView) convertView.findViewById(R.id.textview_myteam_player_engname);
        mHolder.country = (TextView) convertView.findViewById(R.id.textview_myteam_player_country);
        mHolder.position = (TextView) convertView.findViewById(R.id.textview_myteam_player_position);
        mHolder.age = (TextView) convertView.findViewById(R.id.textview_myteam_player_age);
        convertView.setTag(mHolder);
      }
      mHolder = (ViewHolderPlayer) convertView.getTag();
      mHolder.name.setText(player.getNonEmptyFullName());
      mHolder.position.setText("位置:" + player.position);
      mHolder.engname.setText("英文名:" + player.getEnglishName());
      mHolder.country.setText("年龄:" + player.age + " " + "国籍:" + player.countryName);
      mImageFetcher.loadImage(Configuration.playerLogoUrl(player.portrait), mHolder.avatar);

      // Stores the row's current Player under a resource-ID key, so a click on a recycled view
      // reads the player bound most recently rather than an earlier one.
      convertView.setTag(R.id.textview_myteam_player_name, player);
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Player player = (Player) v.getTag(R.id.textview_myteam_player_name);
          Intent intent = new Intent(getActivity(), PlayerActivity.class);
          // The Player is sent as a Gson JSON string because it is passed as a string extra.
          intent.putExtra("player", Engine.getGson().toJson(player));
          // Started from the Activity, so the result goes to the Activity's onActivityResult under
          // ACT_CODE.
          getActivity().startActivityForResult(intent, ACT_CODE);
        }
      });
      return convertView;
    }
  }

  /**
   * Caches a player row's child views so that rebinding skips the findViewById lookups.
   */
  private static class ViewHolderPlayer {
    TextView name;
    TextView engname;
    TextView country;
    TextView age;
    TextView position;
    ImageView avatar;
  }

  private class ScheduleAdapter extends ListBaseAdapter {

    private ScheduleRowHelper.ViewHolderSchedule mHolder;

    public ScheduleAdapter(Activity activity, List list, ImageFetcher imageFetcher) {
      super(activity, list, imageFetcher);
    }

    @Override public long getItemId(int position) {
      return -1;
    }

	@Override public View getView(int position, View convertView, ViewGroup parent) {
      final Game game = (Game) getItem(position);
      // New rows are inflated and their views looked up once through ScheduleRowHelper; recycled
      // rows take their holder back from the tag.
      if (convertView == null) {
        convertView = LayoutInflater.from(getActivity()).inflate(
            R.layout.share_schedule_row, null);
        mHolder = new ScheduleRowHelper.ViewHolderSchedule();
        ScheduleRowHelper.initViewHolder(convertView, mHolder);
        convertView.setTag(mHolder);
      } else {
        mHolder = (ScheduleRowHelper.ViewHolderSchedule) convertView.getTag();
      }

      // Writes the game into the holder's views, passing the fetcher and the injected round
      // template string.
      ScheduleRowHelper.initRowData(game, mHolder, mImageFetcher, templateRound);
      
      

      // Same pattern as the player rows: the tag holds the game bound last, so the listener
      // reports the row's current match.
      convertView.setTag(R.id.textview_schedule_result, game);
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          Game game = (Game) view.getTag(R.id.textview_schedule_result);
          mCallback.onMatchSelected(game);
        }
      });

      return convertView;
    }
  }
  /**
   * Must run before any team data is shown, because showSelectedTeams and the click handlers rely
   * on both lists being in slot order.
   */
  private void initSelectTeams(){
	  // These string tags are the slot indices the click handler parses back, from "0" for team1
	  // to "4" for team5.
	  team1.setTag("0");
	  team2.setTag("1");
	  team3.setTag("2");
	  team4.setTag("3");
	  team5.setTag("4");
	  
	  mSelectTeams.clear();
	  mSelectTeams.add(team1);
	  mSelectTeams.add(team2);
	  mSelectTeams.add(team3);
	  mSelectTeams.add(team4);
	  mSelectTeams.add(team5);
	  
	  lls.clear();
	  lls.add(ll1);
		  lls.add(ll2);
		  lls.add(ll3);
		  lls.add(ll4);
		  lls.add(ll5);
	  
	  for(ImageView team:mSelectTeams){
		  team.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: tapping team3 parses "2". If mTeams holds only two teams, the guard
				// skips the tap, so empty slots do nothing.
				int i = Integer.valueOf((String)v.getTag());
				// teams may not be loaded yet
				if(mTeams != null && i<mTeams.size()){
					unSelectAll();
					lls.get(i).setBackgroundResource(R.drawable.myteams_teamslogo_pressed);
					loading.setVisibility(View.VISIBLE);
				    mListView.setVisibility(View.GONE);
					// Highlights the tapped slot's frame, hides the list behind the loading view
					// and asks the presenter to load that team.
					mPresenter.selectTeam(mTeams.get(i).teamID);
				}
			}
		});
	  }
  }
}
