/*
 * Shows the list of private-message conversations. The constructor inflates a ListView, attaches
 * the adapter and a click listener, and starts a background query through
 * MessageManager.countTotalMessage. Each query runs on a new thread and posts to handler. Message
 * 0 follows the first load, which has already set messageList. Message 2 carries a fresh list for
 * the handler to swap in. MyAdapter reads messageList directly. The list is changed only on those
 * two paths, and the adapter is notified after each change.
 */
package com.velbetix.ui.msg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.db.MessageManager;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.ChatFormActivity;
import com.velbetix.ui.components.CustomComposingManager;
import com.velbetix.util.StringUtil;

import java.util.List;

public class LetterLayoutMgr {
    Context ctx;
    ListView mListView;
    MyAdapter mMyAdapter;
    MessageManager messageManager;

    /**
     * Shared by the loader threads, the handler and the adapter; while it is null the list shows
     * no rows.
     */
    List<MessageStatistics> messageList;
    View header;
    boolean isRead;

    ImageFetcher mImageFetcher;
    /**
     * A row tap opens the chat using that row's friend id and name, found by position in
     * messageList.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            ChatFormActivity.launcheByFriendName(ctx,
                    messageList.get(arg2).friendObjId, messageList.get(arg2).friendName);
        }
    };

    public LetterLayoutMgr(Context ctx){
        this.ctx = ctx;
        init();
    }
    public void refreshData(){
        // Each call starts its own thread, so overlapping refreshes can post in either order, and
        // whichever message is handled last decides the list.
        new Thread(){
            @Override
            public void run() {
                // The handler swaps in the new list, so the adapter sees the new data only after
                // notifyDataSetChanged.
                List<MessageStatistics> newList = messageManager.countTotalMessage();
                handler.obtainMessage(2, newList).sendToTarget();
            }
        }.start();
    }

    private void init(){
        mListView = (ListView) View.inflate(ctx, R.layout.layout_listcomment, null);
        header = View.inflate(ctx, R.layout.header_loading, null);
        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);
        mListView.setOnItemClickListener(mItemClickListener);

        messageManager = MessageManager.getInstance(ctx);

        mImageFetcher = new ImageFetcher(ctx);
        // addImageCache needs ctx to be a FragmentActivity; any other Context throws
        // ClassCastException here, during construction.
        mImageFetcher.addImageCache((FragmentActivity) ctx);
        // Field initializers, including handler, run before the constructor body, so handler
        // already exists when this thread posts to it.
        loadData();
    }

    private void loadData(){
        new Thread(){
            @Override
            public void run() {

                // Unlike refreshData, this assigns messageList straight from the worker thread,
                // then posts message 0 so the adapter is told.
                messageList = messageManager.countTotalMessage();
                handler.obtainMessage(0).sendToTarget();
            }
        }.start();
    }

    public View getLayout(){
        return mListView;
    }

    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Returns 0 while messageList is null, so the adapter can be attached before any data
            // has loaded.
            return messageList == null? 0 : messageList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageList == null? null : messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A recycled row reuses the Holder kept in its tag and skips findViewById; a new row
            // inflates item_msgrecord and stores a fresh Holder.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(ctx, R.layout.item_msgrecord, null);
                holder.img_photo = (ImageView) convertView
                        .findViewById(R.id.img_photo);
                holder.txt_name = (TextView) convertView
                        .findViewById(R.id.txt_name);
                holder.txt_unreadcount = (TextView) convertView
                        .findViewById(R.id.txt_unreadcount);
                holder.txt_msg = (TextView) convertView
                        .findViewById(R.id.txt_msg);
                holder.txt_time = (TextView) convertView
                        .findViewById(R.id.txt_time);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            try{
                // A friendPicUrl that starts with "http" is loaded as it is; otherwise the URL
                // comes from StringUtil.getUserLogo on friendObjId. Any exception is caught, so
                // the rest of the row is still filled in.
                if(messageList.get(position).friendPicUrl!=null&&messageList.get(position).friendPicUrl.startsWith("http")){
                    mImageFetcher.loadImage(messageList.get(position).friendPicUrl,
                            holder.img_photo, R.drawable.left_menu_top_avatar_bg);
                }else{
                    mImageFetcher.loadImage(StringUtil.getUserLogo(messageList.get(position).friendObjId),
                            holder.img_photo, R.drawable.left_menu_top_avatar_bg);
                }
            }catch(Exception e){

            }
            if (messageList.get(position).friendName != null) {
                if(messageList.get(position).friendName.contains("@")){
                    holder.txt_name.setText(messageList.get(position).friendName.subSequence(0,messageList.get(position).friendName.indexOf("@")));
                }else{
                    holder.txt_name.setText(messageList.get(position).friendName);
                }

            } else {
                holder.txt_name.setText("未知用户");
            }

            // The badge shows only for counts above 0, so 3 displays "(3)"; otherwise it is GONE
            // and takes no space.
            if (messageList.get(position).msgUnreadCount > 0) {
                holder.txt_unreadcount.setVisibility(View.VISIBLE);
                holder.txt_unreadcount.setText("("
                        + messageList.get(position).msgUnreadCount + ")");
            } else {
                holder.txt_unreadcount.setVisibility(View.GONE);
            }
            // A new CustomComposingManager is built on every bind, with this row's txt_msg, and is
            // given lastMsg.
            CustomComposingManager customComposingManager = new CustomComposingManager(
                    holder.txt_msg, ctx);
            customComposingManager.setData(messageList.get(position).lastMsg);
            holder.txt_time.setText(messageList.get(position).lastMsgTime);

            // The listener is set again on every bind, so a recycled row opens the chat for its
            // current position. It reads messageList when clicked and passes only friendObjId.
            convertView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    ChatFormActivity.launche(ctx, messageList.get(position).friendObjId);

                }

            });

            return convertView;
        }

        /**
         * Caches a row's subviews in the view tag.
         */
        class Holder {
            ImageView img_photo;
            TextView txt_name;
            TextView txt_unreadcount;
            TextView txt_msg;
            TextView txt_time;

        }
    }

    /**
     * Created during field initialization, so it is bound to the Looper of the thread that
     * constructs this object. Both fragments construct it in lifecycle callbacks on the UI thread,
     * where the adapter must be notified.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Follows loadData, which has already set messageList; a null result leaves the
                // adapter untouched.
                case 0:
                    if (messageList != null) {
                        mMyAdapter.notifyDataSetChanged();
                    }
                    break;
                // The old list object is emptied before obj replaces it, and notifyDataSetChanged
                // runs even when obj is null; then getCount returns 0.
                case 2:
                    if (messageList!=null){
                        messageList.clear();
                    }
                    messageList = (List<MessageStatistics>) msg.obj;
                    // 清空后messageList为null，列表也要刷新
                    mMyAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;

            }
        }
    };
}
