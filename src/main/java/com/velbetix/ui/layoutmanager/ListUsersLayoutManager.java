/*
 * Builds a ListView of users for one section, fills it from the server and lets the user open a
 * profile or remove a friendship. The constructor reads the stored user, then init inflates the
 * list, attaches the adapter and click listeners, and starts the load task, whose success listener
 * replaces listUsers and refreshes the adapter. listUsers is shared by the adapter, the click
 * listeners, the Handler and the delete listener. A long press toggles a row's isSelected flag,
 * which shows its delete area. Tapping that area asks for confirmation, runs FriendShipActionTask
 * and, on success, removes the row by position.
 */
package com.velbetix.ui.layoutmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.AsyncLoadFollowersAndFollowingTask;
import com.velbetix.network.client.FriendShipActionTask;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.NetworkUtil;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.UserInfoEditActivity;
import com.velbetix.ui.model.User;

import java.util.List;

/**
 * 好友
 * */
public class ListUsersLayoutManager {
	/**
	 * Section values passed to the load task; SECTION_FOLLOWERS also makes the constructor log the
	 * stored username.
	 */
	public static final int SECTION_FOLLOWERS=0;
	public static final int SECTION_SYSTEM_PROMOTE=1;
	private Context ctx;
	private int section;
	private UserProvider mUserProvider;
	private User mUser;
	private ImageFetcher mImageFetcher;
    /**
     * Null until the load task succeeds, so the adapter reports zero rows until then.
     */
    List<User> listUsers;
    ListView listView;
    ListAddapter listAdapter;
    
    AdapterView.OnItemClickListener mOnItemClickListener= new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                long id) {
            // A tap on a row whose delete area is showing only hides it again; any other tap opens
            // the user's profile screen.
            if(listUsers.get(pos).isSelected){
                listUsers.get(pos).isSelected=false;
                 listAdapter.notifyDataSetChanged();
            } else { //跳转到用户界面
                //直接跳转至用户详细信息页面
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                // The whole User goes into the Bundle through putSerializable, so User has to be
                // Serializable.
                mBundle.putSerializable("displayuser", listUsers.get(pos));
                intent.setClass(ctx, UserInfoEditActivity.class);
                intent.putExtras(mBundle);
                ctx.startActivity(intent);
                
            }
        }
         
    };
    AdapterView.OnItemLongClickListener mOnItemLongClickListener=new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            Log.e("onItemLongClick","onItemLongClick");
            if(listUsers!=null){
                // Flipping isSelected and refreshing makes getView show or hide this row's delete
                // layout.
                listUsers.get(position).isSelected=!listUsers.get(position).isSelected;
                 listAdapter.notifyDataSetChanged();
            }
            // Returning true consumes the long press, so the same gesture does not also fire
            // onItemClick.
            return true;
        }
    };
    public ListUsersLayoutManager(Context ctx,int section,ImageFetcher mImageFetcher){
        this.ctx=ctx;
        this.section=section;
        mUserProvider= new UserProvider(ctx);
        // mUser must be non-null here, because its username and objectId are read below and in
        // loadFollowers.
        mUser=mUserProvider.getUser();
        if(section==SECTION_FOLLOWERS){
        Log.e("username",mUser.username);
        }
        this.mImageFetcher=mImageFetcher;
        // init runs last, so ctx, section, mUser and mImageFetcher are all set before the first
        // load starts.
        init();
    }
    private void init(){
       // The root of R.layout.list_uses is cast to ListView, so that layout's root must be a
       // ListView.
       listView=(ListView)View.inflate(ctx, R.layout.list_uses, null);
       listAdapter=new ListAddapter();
       listView.setAdapter(listAdapter);
       listView.setOnItemLongClickListener(mOnItemLongClickListener);
       listView.setOnItemClickListener(mOnItemClickListener);
       // Each new manager starts its own network load as soon as it is built.
       loadFollowers();
    }
    public View getLayout(){
        return listView;
    }
    /**
     * Created without a Looper argument, so it runs on the thread that built the manager. The
     * download threads post here, so list changes and adapter refreshes happen on that thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
            case 0:
            {
                // arg1 is the row index and obj the local file path; both message codes store the
                // path on that row the same way.
                int pos=msg.arg1;
                String result=(String) msg.obj;           
                listUsers.get(pos).loacalProfilePicPath=result;
                listAdapter.notifyDataSetChanged();
            }
              break;
            case 1: {
                int posIndex=msg.arg1;
                String path=(String) msg.obj;
                listUsers.get(posIndex).loacalProfilePicPath=path;
                listAdapter.notifyDataSetChanged();
                
            }
                break;
            }
        }
    };
    
    private void loadFollowers(){
        ProgressUtil.showProgressBar(ctx, ctx.getString(R.string.title_progress),
                ctx.getString(R.string.msg_progress));
        // The league alias is always sent empty.
        String leagealias="";
        String teamids=Engine.wsParamFollowedTeamIds();
        // A null or blank team-id string, such as "  ", is replaced by "0" before it is sent.
        if(teamids==null||teamids.trim().equals("")){
            teamids="0";
        }
        new AsyncLoadFollowersAndFollowingTask(mUser.objectId, leagealias, teamids, section, mLoadFollowersTaskResultListner).execute();
        
    }
    
    
    
    /**
     * 下载照片
     */
    private void onDownloadPhotoFile(final int pos, final String url, final String fileName, final String folder) {
        // Downloads on a new thread and posts message 1 only when the network is up and the
        // download returns a path; otherwise nothing is reported.
        new Thread() {
            public void run() {
                Looper.prepare();
                if (NetworkUtil.isNetWorkConnected()) {
                    String path = VelbetixHttpClient.downLoadImgFile(url, fileName, folder);
                    if (path != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = pos;
                        msg.obj=path;
                        handler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }
    /**
     * Only the positive button goes on to delete. The negative button's empty listener just lets
     * the dialog close.
     */
    public void onShowDeleteFriendShipDlg(final int pos){
        AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
        ad.setTitle("提示：");
        ad.setMessage("你确定要删除该好友？");
        ad.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
               onDeleteFriendShip(pos);
            }

        });
        ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        ad.show();
        
    }

    private void  onDeleteFriendShip(final int pos){
      // The friend id is read by position when the user confirms, before the network check.
      String friendObjId=listUsers.get(pos).objectId;
      String userId=mUser.objectId;
      String action="remove";
      if (!NetworkUtil.isNetWorkConnected()) { // check network
          // When offline, only a toast is shown; no progress bar is opened and no task is started.
          Toast.makeText(ctx, ctx.getResources().getString(R.string.toast_network_disconnect), Toast.LENGTH_SHORT).show();
      }else{
          ProgressUtil.showProgressBar(ctx, ctx.getString(R.string.title_progress),
                  ctx.getString(R.string.msg_progress));
          // The position travels with the task and returns in onSuccess, which removes that index.
          new FriendShipActionTask(pos, userId, friendObjId, action, mDeleteFriendShipResultListener).execute();
      }   
    }
    
    
    FriendShipActionTask.DeleteFriendShipResultListener mDeleteFriendShipResultListener
    =new FriendShipActionTask.DeleteFriendShipResultListener() {
        
        @Override
        public void onSuccess(int pos) {
           // Both outcomes dismiss the progress bar that onDeleteFriendShip opened.
           ProgressUtil.dismissProgressBar();
           // Removes by the index captured when the dialog opened, not by the friend's id.
           listUsers.remove(pos);
           listAdapter.notifyDataSetChanged();
           Toast.makeText(ctx, "删除好友成功", Toast.LENGTH_LONG).show();
        }
        
        @Override
        public void onFail() {
            ProgressUtil.dismissProgressBar();
            Toast.makeText(ctx, "无法删除好友", Toast.LENGTH_LONG).show();
            
        }
    };

    private void loadFriendPhoto(final String url, final String objectid, final int pos) {
        new Thread() {
            public void run() {
                Looper.prepare();
                // The cached file is named after the user's objectId, e.g. "abc" becomes "abc.jpg"
                // in the user photo cache folder.
                String fileName = objectid + ".jpg";
                String result = VelbetixHttpClient.downLoadImgFile(url, fileName, VelbetixHttpClient.User_PHOTO_CACHE_PATH);
                if (result != null) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1=pos;
                    msg.obj=result;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }
    
    /**
     * Reads listUsers directly. The null checks in getCount and getItem keep the list empty before
     * the first load.
     */
    class ListAddapter extends BaseAdapter{

        @Override
        public int getCount() {
            return listUsers==null?0:listUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return listUsers==null?null:listUsers.get(position) ;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when a row is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // New rows build a Holder; recycled rows reuse the Holder stored as the view's tag
            // below.
            if(convertView==null){
                convertView = View.inflate(ctx, R.layout.item_friendsinfo, null);
                holder=new Holder();
                holder.layout_delete=(RelativeLayout)convertView.findViewById(R.id.layout_delete);
                holder.name=(TextView)convertView.findViewById(R.id.text_name);
                holder.photo=(ImageView)convertView.findViewById(R.id.photo);
                holder.enter=(ImageView)convertView.findViewById(R.id.enter);
            }else{
                holder=(Holder) convertView.getTag();
            }
            // The display name wins when it is not null, even if it is empty; otherwise the
            // username is shown.
            if(listUsers.get(position).displayName!=null){
                holder.name.setText(listUsers.get(position).displayName);
            }else{ 
                holder.name.setText(listUsers.get(position).username); 
            }
            // Visibility is set both ways, so a recycled view never keeps the delete area of the
            // row it showed before.
            if(listUsers.get(position).isSelected){
                holder.layout_delete.setVisibility(View.VISIBLE);
            }else{
                holder.layout_delete.setVisibility(View.GONE);
            }
            try{
                // Any exception from the image fetcher is ignored, so a row still renders with
                // only its name. The drawable is passed as the fallback image.
                mImageFetcher.loadImage(listUsers.get(position).profilePicture,holder.photo,R.drawable.left_menu_top_avatar_bg);
            }catch(Exception e){
                
            }
            holder.enter.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                }
            });
            // The listener is set again on every bind, so a recycled view deletes the position it
            // currently shows.
            holder.layout_delete.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onShowDeleteFriendShipDlg(position);
                }
            });
            // Storing the Holder here lets later binds of this view skip the findViewById lookups.
            convertView.setTag(holder);
            return convertView;
        }   
        class Holder{
            public ImageView photo;
            public ImageView enter;
            public TextView name;
            public RelativeLayout layout_delete; 
        }
    }
    AsyncLoadFollowersAndFollowingTask.LoadFollowersTaskResultListner mLoadFollowersTaskResultListner=
            new AsyncLoadFollowersAndFollowingTask.LoadFollowersTaskResultListner() {
        
        @Override
        public void onSuccess(List<User> listUsers) {
            ProgressUtil.dismissProgressBar();
            // The whole list reference is replaced, not merged, and the adapter reads the new list
            // from now on.
            ListUsersLayoutManager.this.listUsers=listUsers;
            listAdapter.notifyDataSetChanged();
        }
        
        @Override
        public void onFail() {
            // On failure only the progress bar is closed; the list keeps its previous contents, or
            // stays empty on the first load.
            ProgressUtil.dismissProgressBar();
        }
    };  
}
