/*
 * Shows a browser of countries and their leagues, and separately keeps a row of up to five
 * followed teams. loadCountries, loadTeamByLeague and loadHotTeamList each fetch data on a worker
 * thread, store it in a field, and post a message code to handler. The handler is bound to the
 * thread that constructs the fragment; it dismisses the progress bar and then builds the
 * expandable list, attaches a team list to a league, or shows a toast. For the followed teams,
 * mSelectedTeams holds the data and five ImageView slots hold the same teams as view tags. Each
 * add or removal rewrites the JSON stored under "followed_team" and registers push notifications
 * again.
 */
package com.velbetix.ui.competition;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.google.gson.Gson;
import com.velbetix.Engine;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.services.IVelbetixFileBasedCacheService;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.layoutmanager.ExpandableListViewLayoutManager;
import com.velbetix.ui.menu.PushPresenter;
import com.velbetix.ui.model.Team;
import com.velbetix.ui.model.User;
import com.velbetix.ui.model.selectteam.Country;
import com.velbetix.ui.model.selectteam.League;
import com.velbetix.ui.model.selectteam.Teamv2;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CompetitionFragment extends  Fragment
{

    private final static String TAG = CompetitionFragment.class.getSimpleName();

    //
    // internal fields
    //
    private List<Team> mSelectedTeams = new ArrayList<Team>();

    LinearLayout layout_group;

    LinearLayout layout_bottom;

    ListView team_listview;

    ExpandableListViewLayoutManager mExpandableListViewLayoutManager;

    /**
     * Written by the loadCountries worker thread and read after message 2 arrives; it is null when
     * parsing failed.
     */
    List<Country> listCountries;
    
    /**
     * Holds the result of the latest loadTeamByLeague call, so a newer request overwrites it
     * before or after the handler copies the reference into a league.
     */
    List<Teamv2> mListTeamv2;

    private ImageFetcher mImageFetcher;

    /**
     * The five slot views in on-screen order. It is null until initTeamSelectionList runs, which
     * is why the single-team show and update methods return early on null.
     */
    private List<ImageView> mListSelectedTeams;

    /**
     * When set, push registration passes this user's objectId; otherwise the plain registration is
     * used.
     */
    private User mUser;

    private IVelbetixFileBasedCacheService mCacheService = Engine.getInstance().getFileBasedCacheService();
 

    @Override
    public void onAttach(Activity activity )
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        // Shared by the selection slots and by TeamListAdapter rows; addImageCache attaches the
        // activity-scoped image cache before any load.
        mImageFetcher = new ImageFetcher(getActivity());
        mImageFetcher.addImageCache(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Inflated without a parent, so the layout_ attributes on the root of layout_competition
        // are not resolved against container.
        View view = inflater.inflate(R.layout.layout_competition, null);

        layout_group = (LinearLayout) view.findViewById(R.id.layout_group);
        
        // Only starts the asynchronous load; the list is added to layout_group when message 2
        // arrives, so layout_group must already be assigned here.
        loadCountries();

        return view;
    }

    private void loadCountries()
    {
        // Stays visible until the handler receives message 2 or -2.
        ProgressUtil.showProgressBar(getActivity(), null, "数据加载中,请稍候");
        new Thread()
        {
            @Override
            public void run()
            {
                // With a language value L, the suffix appended to Url_get_areas is "1,L".
                String url = VelbetixHttpClient.Url_get_areas + "1" + "," + VelbetixApp.LANGUAGE;

                // Uses the cache-backed fetch with a folder and file name, unlike the other
                // loaders, which call getDataFromUrl directly.
                String data = VelbetixHttpClient.getDataFromCache(url, VelbetixHttpClient.FOLDER_COUNTRY_DATA,
                        "world.txt");
                // The same label literal is passed again as the list header title in
                // showCountList.
                listCountries = JsonPkgParser.parseCountryData(data, true, "热门联赛");
                if(listCountries!=null)
                {
                    // Code 2 leads to showCountList, and code -2 leads to an error toast.
                    handler.obtainMessage(2).sendToTarget();
                }
                else
                {
                    handler.obtainMessage(-2).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Binds the five slot views and gives each one a click listener that deselects its team, then
     * restores the saved selection into those slots.
     */
    private void initTeamSelectionList(View view )
    {
        // bottom area
        ImageView imageViewTeam1 = (ImageView) view.findViewById(R.id.imageview_selected_team1);
        ImageView imageViewTeam2 = (ImageView) view.findViewById(R.id.imageview_selected_team2);
        ImageView imageViewTeam3 = (ImageView) view.findViewById(R.id.imageview_selected_team3);
        ImageView imageViewTeam4 = (ImageView) view.findViewById(R.id.imageview_selected_team4);
        ImageView imageViewTeam5 = (ImageView) view.findViewById(R.id.imageview_selected_team5);
        mListSelectedTeams = new ArrayList<ImageView>();
        mListSelectedTeams.add(imageViewTeam1);
        mListSelectedTeams.add(imageViewTeam2);
        mListSelectedTeams.add(imageViewTeam3);
        mListSelectedTeams.add(imageViewTeam4);
        mListSelectedTeams.add(imageViewTeam5);

        for (ImageView imageView : mListSelectedTeams)
        {
            // The listener reads the view's tag when clicked, so clicks on an empty slot do
            // nothing.
            imageView.setOnClickListener(new TeamSlotOnClickListener());
        }
        Log.d(TAG, "list team size:" + mListSelectedTeams.size());
        // load the selected teams
        loadSelectedTeams();
    }

    /**
     * Matches by teamID alone, so two Team objects with the same ID count as one.
     */
    private boolean isAlreadySelected(Team team )
    {
        for (Team selectedTeam : mSelectedTeams)
        {
            if (selectedTeam.teamID == team.teamID)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The duplicate check runs before the capacity check. With five teams stored, a sixth is
     * ignored and nothing is saved or redrawn.
     */
    public void selectTeam(Team team )
    {
        if (isAlreadySelected(team))
        {
            Log.d(TAG, "do nothing, it's selected before");
        }
        else
        {
            if (mSelectedTeams.size() >= 5)
            {
                Log.d(TAG, "do nothing, slot is full, slot size:" + mSelectedTeams.size());
                // we cannot add more
            }
            else
            {
                Log.d(TAG, "okay, we can add this selected team");
                mSelectedTeams.add(team);
                // The -1 is only logged; the overload places the team in the first slot whose tag
                // is null.
                showSelectedTeams(team, -1);
                // Persists after each successful add, which also refreshes the push registration.
                saveSelectedTeams();
            }

        }

    }

    /**
     * The slot argument is not used for placement. The loop scans the slots in order and tags the
     * first untagged one with the team, then loads its logo.
     */
    public void showSelectedTeams(Team team, int slot )
    {
        if (mListSelectedTeams == null)
        {
            return;
        }
        Log.d(TAG, "show selected teams, team id:" + team.teamID + " slot:" + slot + " selected teams view size:"
                + mListSelectedTeams.size());
        for (ImageView imageView : mListSelectedTeams)
        {
            Team selectedTeam = (Team) imageView.getTag();
            // we need find an empty slot, where has no tag
            if (selectedTeam == null)
            {
                imageView.setTag(team);
                mImageFetcher.loadImage(Configuration.teamLogoUrl(team.logoUrl), imageView);
                break;
            }
        }

    }

    /**
     * Reads the stored JSON with "" as the default. When the value is blank, the current list is
     * kept.
     */
    public void loadSelectedTeams()
    {
        Log.d(TAG, "loading selected teams");
        String teams = Engine.getInstance().getVelbetixConfigurationService()
                .getString("followed_team", "");
        Log.d(TAG, "loaded teams:" + teams);
        if (StringUtils.isBlank(teams))
        {
            Log.d(TAG, "no teams saved before");
        }
        else
        {
            Log.d(TAG, "teams found that the user saved before");
            // Replaces the in-memory list with the stored teams before drawing them.
            mSelectedTeams = Team.teamsFromGson(teams);
            Log.d(TAG, "teams from gson, teams size:" + mSelectedTeams.size());
            // This overload does not check mListSelectedTeams for null; initTeamSelectionList
            // meets that need by calling this method last.
            showSelectedTeams(mSelectedTeams);
        }
    }

    public void showSelectedTeams(List<Team> teams )
    {
        Log.d(TAG, "show selected teams, teams size");
        Log.d(TAG, "show selected teams, teams size:" + teams.size());
        // Bounded by both five and the list size. Seven stored teams fill slots 0 to 4, while
        // three stored teams fill slots 0 to 2 and leave slots 3 and 4 untouched.
        for (int i = 0; i < 5 && i < teams.size(); i++)
        {
            Team team = teams.get(i);
            ImageView imageViewSelectedTeam = mListSelectedTeams.get(i);
            imageViewSelectedTeam.setTag(team);
            mImageFetcher.loadImage(Configuration.teamLogoUrl(team.logoUrl), imageViewSelectedTeam);
        }
    }

    /**
     * Removes the team from the list by ID, clears its slot, and then saves, in that order.
     */
    public void deSelectTeam(Team team )
    {
        Log.d(TAG, "deselect the team ");
        // Removes list entries whose teamID matches the given team.
        for (int i = 0; i < mSelectedTeams.size(); i++)
        {
            Team selectedTeam = mSelectedTeams.get(i);
            if (selectedTeam.teamID == team.teamID)
            {
                mSelectedTeams.remove(i);
            }
        }

        updateForDeselectedTeam(team);
        saveSelectedTeams();
    }

    private void saveSelectedTeams()
    {
        // Serialises the whole current list, so an empty list is stored as a JSON array rather
        // than being removed.
        Gson gson = new Gson();
        String teams = gson.toJson(mSelectedTeams);
        Log.d(TAG, "saving selected teams:" + teams);
        Engine.getInstance().getVelbetixConfigurationService()
                .putString("followed_team", teams, true);

        // Boolean.parseBoolean yields false for null or for any text other than "true" in any
        // letter case, so a missing cache entry turns that push option off.
        boolean isPushScore = Boolean.parseBoolean(Engine.getInstance().getFileBasedCacheService()
                .load("push_score"));
        boolean isPushReminder = Boolean.parseBoolean(Engine.getInstance().getFileBasedCacheService()
                .load("push_reminder"));

        // Both branches pass the same two flags; only the user-linked variant adds the objectId.
        if (mUser != null)
        {
            PushPresenter.setupPushNotifcatifionWithUserObjId(isPushScore, isPushReminder, mUser.objectId);
        }
        else
        {
            PushPresenter.setupPushNotifcatifion(isPushScore, isPushReminder);
        }

    }

    /**
     * Clears only the first slot whose tagged team has the same ID and resets its image to the
     * empty-slot background.
     */
    public void updateForDeselectedTeam(Team team )
    {
        if (mListSelectedTeams == null)
        {
            return;
        }
        for (ImageView imageView : mListSelectedTeams)
        {
            // A null tag marks an empty slot; showSelectedTeams(Team, int) relies on the same
            // marker when it looks for a free slot.
            Team selectedTeam = (Team) imageView.getTag();

            // check if we found the team
            if (selectedTeam != null && team.teamID == selectedTeam.teamID)
            {
                // update tag to be null, so we know the slot is empty
                imageView.setTag(null);
                // update the corresponding view
                imageView.setImageResource(R.drawable.steam_bottom_teams_on_bg);
                break;
            }
        }
    }
    
    /**
     * Called only from message 2, after listCountries has been checked as non-null.
     */
    private void showCountList()
    {
        // The manager receives both listeners, so child and header clicks are routed back to this
        // fragment.
        mExpandableListViewLayoutManager  = new ExpandableListViewLayoutManager("热门联赛",getActivity(), listCountries, mOnChildClickListener,mOnHeaderClickListener);
        layout_group.addView(mExpandableListViewLayoutManager.getLayout());
    }
    

    ExpandableListViewLayoutManager.MyOnChildClickListener mOnChildClickListener = new ExpandableListViewLayoutManager.MyOnChildClickListener()
    {
        @Override
        public void onChildClick(int groupPos, int childPos )
        {
            Log.e("mOnChildClickListener","mOnChildClickListener");
            // Looks up the league by group and child index in the manager's own data, which is the
            // list passed in from listCountries.
            League mLeague =  mExpandableListViewLayoutManager.getData().get(groupPos).leagues.get(childPos);
            //点击进入联赛界面
                ActivityCompetitionDetail.launche(mLeague.competition_id,getActivity(),mLeague.name);
                
        }
    };
    
    //点击头条
    ExpandableListViewLayoutManager.OnHeaderClickListener mOnHeaderClickListener = new ExpandableListViewLayoutManager.OnHeaderClickListener()
    {
        @Override
        public void OnClick()
        {
            // A non-empty hotTeamList acts as a cache: message 5 is posted directly without a new
            // fetch. Otherwise loadHotTeamList fetches the list and posts 5 or -5.
            if(hotTeamList!=null&&hotTeamList.size()>0)
            {
                handler.sendEmptyMessage(5);
            }
            else
            {
                loadHotTeamList();
            }
        }
    };
    
    private class TeamSlotOnClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v )
        {
            // The tag is the Team that showSelectedTeams stored on this slot.
            Team team = (Team) v.getTag();

            if (team != null)
            {
                deSelectTeam(team);
            }
        }

    }
    /**
     *  根据联赛ID(联赛ID)获取球队数据信息
     */
    private void loadTeamByLeague(final String competition_id,final String type ,final String language,final int groupPosition,final int childPosition)
    {
        // Dismissed by the handler on message 3 or -3.
        ProgressUtil.showProgressBar(getActivity(), "", "正在获取球队信息，请稍等.");
        new Thread()
        {
            public void run()
            {
                //根据联赛ID(联赛ID)获取球队数据信息
                String url = VelbetixHttpClient.Url_get_teams+ competition_id +","+type+ ","+language;
                
                // Fetches straight from the URL, with no cache folder.
                String result = VelbetixHttpClient.getDataFromUrl(null, url);
                
                mListTeamv2 = JsonPkgParser.parseTeamv2Data(result);
                
                Message msg = new Message();
                // A null list and an empty list are treated the same, and both lead to the "no
                // team data" toast.
                if(mListTeamv2==null || mListTeamv2.size()==0)
                {
                    msg.what = -3;
                }
                else
                {
                    msg.what = 3;
                    // The league's indexes travel in arg1 and arg2. For example, group 0 and child
                    // 2 give arg1=0 and arg2=2, which the handler uses to find that league again.
                    msg.arg1 = groupPosition;
                    msg.arg2 = childPosition;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
    
    
    Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg )
        {
            // Codes 2 and -2 come from loadCountries, 3 and -3 from loadTeamByLeague, and 4 from a
            // team row click; codes without a case are ignored.
            switch (msg.what)
            {
            case -2:
                ProgressUtil.dismissProgressBar();
                Toast.makeText(getActivity(), "无法获取数据", Toast.LENGTH_LONG).show();
                break;
            case -3:
                ProgressUtil.dismissProgressBar();
                Toast.makeText(getActivity(), "无法获取球队数据..", Toast.LENGTH_LONG).show();
                break;
            case 2:
                ProgressUtil.dismissProgressBar();
                showCountList();
                break;

            case 3:
                ProgressUtil.dismissProgressBar();
                // These indexes point back into the manager's data, so that data must still have
                // the same shape as when the request was started.
                int gpos = msg.arg1;
                int cpos = msg.arg2;
                //组合数据 数据返回
                 mExpandableListViewLayoutManager.getData().get(gpos).leagues.get(cpos).teamList = mListTeamv2;
                 break;
                 
            // Carries the clicked position in arg1 but takes no action here.
            case 4:
                 break;
                 
            }
        };
    };
    /**
     * Written by the hot-team worker thread; the header click reads it to decide whether to fetch
     * again.
     */
    List<Teamv2> hotTeamList;

    AdapterView.OnItemClickListener mTeamOnItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id )
        {
            Message msg = new Message();
            msg.what = 4;
            // The row position is passed through unchanged as arg1.
            msg.arg1 = pos;
            handler.sendMessage(msg);
        }
    };
    
    /**
     * 热门球队
     */
    private void loadHotTeamList()
    {
        new Thread()
        {
            public void run()
            {
                //获取热门球队数据信息
                String url = VelbetixHttpClient.Url_get_hotteam+VelbetixApp.LANGUAGE;
                
                String result = VelbetixHttpClient.getDataFromUrl(null, url);
                // The result stays in the field even when it is empty, so the header click check
                // sees it as missing and fetches again.
                hotTeamList = JsonPkgParser.parseHotTeamv2Data(result);
                
                Message msg = new Message();
                // Code -5 is used for both a null result and an empty one.
                if(hotTeamList==null || hotTeamList.size()<=0)
                {
                    msg.what = -5;
                }
                else
                {
                    msg.what = 5;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * Row adapter for Teamv2 items. Each row shows the team name and its logo and reuses views
     * through Holder.
     */
    class TeamListAdapter extends BaseAdapter
    {

        List<Teamv2> data;
        
        public Teamv2 getItemData(int pos)
        {
           return  data.get(pos) ;
            
        }
        
        public  void setData(List<Teamv2> data)
        {
            this.data =  data ;
            // Swapping the list triggers a redraw; passing null makes getCount return 0.
            notifyDataSetChanged();
        }
        
        
        @Override
        public int getCount()
        {
            return data==null? 0:data.size();
        }

        @Override
        public Object getItem(int position)
        {
            return data==null?0:data.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position is used as the item id, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder;
            // Recycled rows skip inflation and reuse the Holder stored in their tag.
            if(convertView==null)
            {
                holder =  new Holder();
                convertView = View.inflate(getActivity(), R.layout.item_teamlist, null);
                holder.logo  = (ImageView) convertView.findViewById(R.id.logo);
                holder.name  = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            }
                holder = (Holder) convertView.getTag();
                holder.name.setText(data.get(position).teamname);
                
                // Any exception from the logo load is swallowed so the row still shows its name.
                // The raw logourl is used here, while the slots pass theirs through
                // Configuration.teamLogoUrl.
                try
                {
                    mImageFetcher.loadImage(data.get(position).logourl, holder.logo);
                }catch(Exception e){};
                
            return convertView;
        }

        class Holder
        {
            public ImageView logo;
            public TextView name;

        }
        
    }

}
