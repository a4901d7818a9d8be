/*
 * Shows one user activity post as a list header above its comments, loads those comments in the
 * background, and lets a signed-in user add a comment, toggle a like, insert emoticon tags and
 * share the post. onCreate reads the UserActivity extra that luncheByUseractivity puts in the
 * intent, builds the header and adapter in init, then starts the comment load. The load listener
 * and the add-comment listener both write into listActivityComment, which the adapter reads
 * directly. mUser is re-read in onResume and gates sending and liking, and background like results
 * reach the UI through handler by message code.
 */
package com.velbetix.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.AsynGetActivityCommentTask;
import com.velbetix.network.client.AsyncAddActivityCommentTask;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.components.CustomComposingManager;
import com.velbetix.ui.layoutmanager.FaceLayoutManager;
import com.velbetix.ui.model.ActivityComment;
import com.velbetix.ui.model.User;
import com.velbetix.ui.model.UserActivity;
import com.velbetix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityCommentActivity extends FragmentActivity {

	ListView mListview;
	ListAdapter mListAdapter;
	RelativeLayout layout_header;
	FaceLayoutManager mFaceLayoutManager;
	EditText edit_input;
	/**
	 * Null when no user is stored; onSendMsg and the like click both check it and open the login
	 * dialog instead of acting.
	 */
	private User mUser;
	UserProvider mUserProvider;
	private UserActivity mUserActivity;
	View main;
	private ImageFetcher mImageFetcher;
	TextView likeAmount,commentAmount;
	ImageView isliked;
	/**
	 * One listener is shared by the send button, the input field, the emoticon icon and the
	 * header's share icon, and it dispatches on the clicked view's id.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) 
			{
			case R.id.send:
				onSendMsg();
				break;

			case R.id.edit_input:
				dissmissFaceWindow();
				break;
			
			case R.id.img_face:
				showFacePopupWindow();
				break;
				
			case R.id.img_activity_transfer:
				onActivityShare();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * onSuccess replaces the whole list with the returned one instead of appending, clears the
	 * input, sets the comment count to the new list size and posts message 1 to scroll down. A
	 * null list or a failure only closes the progress bar, so the typed text stays for another
	 * try.
	 */
	AsyncAddActivityCommentTask.OnAddActivityCommentResultListener mAddActivityCommentResultListener = new AsyncAddActivityCommentTask.OnAddActivityCommentResultListener() {
		
		@Override
		public void onSuccess(List<ActivityComment> listActivityComment) {
			ProgressUtil.dismissProgressBar();
			if (listActivityComment != null) {
				ActivityCommentActivity.this.listActivityComment.clear();
				ActivityCommentActivity.this.listActivityComment.addAll(listActivityComment);
				mListAdapter.notifyDataSetChanged();
				edit_input.setText("");
				commentAmount.setText(ActivityCommentActivity.this.listActivityComment.size()+"");
				handler.sendEmptyMessage(1);
			}
		}
		
		@Override
		public void onFail() {
			ProgressUtil.dismissProgressBar();
		}
	};

	FaceLayoutManager.OnFaceItemClickListener mFaceItemClickListener = new FaceLayoutManager.OnFaceItemClickListener() {
		
		@Override
		public void onItemClick(String faceName, int resId) {
			
			// The emoticon is inserted as its name in brackets at the cursor, e.g. faceName
			// "smile" becomes "[smile]" at the getSelectionStart position.
			String face = "[" + faceName + "]";
			int cur = edit_input.getSelectionStart();
			edit_input.getText().insert(cur,face);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		main = View.inflate(this, R.layout.layout_activitycomment, null);
		setContentView(main);
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(this);
		// getExtras only holds this entry when the screen was started with the bundle built by
		// luncheByUseractivity; mUserActivity must be set before init, because bindActivityData
		// reads it.
		mUserActivity = (UserActivity)getIntent().getExtras().getSerializable("UserActivity");
		final Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(mOnClickListener);
		init();
		// The load is started after init so mListAdapter already exists when the listener calls
		// notifyDataSetChanged.
		loadActivityComment();
	}
	
	/**
	 * Serializes the activity under the "UserActivity" key that onCreate reads back.
	 */
	public static void luncheByUseractivity(Context ctx,UserActivity activity) {
		Intent intent = new Intent();
		intent.setClass(ctx, ActivityCommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("UserActivity", activity);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}

	// 初始化界面
	private void init() {
		mListview = (ListView) findViewById(R.id.listview);
		layout_header = (RelativeLayout) View.inflate(ActivityCommentActivity.this, R.layout.item_useractivity, null);
		// The header is added before setAdapter, an order older Android versions of ListView
		// require.
		mListview.addHeaderView(layout_header);
		// bindActivityData also assigns likeAmount, isliked and commentAmount, which the handler
		// and the add-comment listener update later.
		bindActivityData();
		mListAdapter = new ListAdapter();
		mListview.setAdapter(mListAdapter);

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		edit_input = (EditText) findViewById(R.id.edit_input);
		edit_input.setOnClickListener(mOnClickListener);

		final ImageView img_face = (ImageView) findViewById(R.id.img_face);
		img_face.setOnClickListener(mOnClickListener);
	}
	
	/************************activity转发*********************/

	private void onActivityShare() {
		// The shared text is the post content with a fixed suffix; the photo URL, when present, is
		// attached as the stream URI.
		Intent intent = new Intent(Intent.ACTION_SEND);   
        intent.setType("image/*");   
        intent.putExtra(Intent.EXTRA_SUBJECT, "");   
        intent.putExtra(Intent.EXTRA_TEXT, mUserActivity.activity_content+"（来自@赛点）");   
        if (mUserActivity.photo_url != null) {
        	intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mUserActivity.photo_url));   
		}
        startActivity(Intent.createChooser(intent, "转发"));
	}
	
	/************************活动转发结束*********************/

	/** 显示表情框 */
	private void showFaceWindow() {
		// The panel is built on first display and reused afterwards; the listener routes chosen
		// emoticons into edit_input.
		if (mFaceLayoutManager == null) {
			mFaceLayoutManager = new FaceLayoutManager(this,
					mFaceItemClickListener, 80);
		}
		mFaceLayoutManager.showPopupWindow(main);
	}

	/** 关闭表情框 */
	private void dissmissFaceWindow() {
		// Does nothing when the panel was never created or is already hidden.
		if (mFaceLayoutManager != null && mFaceLayoutManager.isShowing()) {
			mFaceLayoutManager.dissmissPopupWindow();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The provider is created once, but the user is re-read on every resume, so a login made
		// in LoginDialogActivity counts on return.
		if (mUserProvider == null) {
			mUserProvider = new UserProvider(this);
		}
		mUser = mUserProvider.getUser();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 发送评论的操作
	 */
	private void onSendMsg() {
		if (mUser == null) {
			LoginDialogActivity.luncherLoginDialogActivity(ActivityCommentActivity.this);
		}else
		{
			// Closes the emoticon panel and the keyboard before the message is read and sent.
			dissmissFaceWindow();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_input.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			String msg = edit_input.getText().toString();

			// Text that is empty after trimming is rejected with a toast; otherwise the text is
			// sent untrimmed.
			if (msg == null || msg.trim().equals("")) {
				Toast.makeText(this, getString(R.string.toast_comment_send), Toast.LENGTH_SHORT).show();
				return;
			}else
			{
				ProgressUtil.showProgressBar(ActivityCommentActivity.this, getString(R.string.title_progress), getString(R.string.msg_progress));
				// Sends the text with the current timestamp and the user's id, name and picture;
				// the result comes back in mAddActivityCommentResultListener, which closes the
				// progress bar.
				new AsyncAddActivityCommentTask(msg, TimeUtil.getCurrentTimeStamp(), mUser.objectId, mUser.username, mUser.profilePicture, mUserActivity.id, mAddActivityCommentResultListener).execute();
			}
		}
	}

	// 点击表情操作
	private void showFacePopupWindow() {
		// The keyboard is hidden first; a second tap on the icon closes a panel that is already
		// open.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_input.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		if (mFaceLayoutManager != null && mFaceLayoutManager.isShowing()) {
			mFaceLayoutManager.dissmissPopupWindow();
		} else {
			showFaceWindow();
		}
	}
	
	private void bindActivityData() {
		ImageView photo = (ImageView) layout_header.findViewById(R.id.user_photo);
			// Errors from loading the poster's picture are ignored; without a picture URL the
			// default avatar is shown.
			if (mUserActivity.profile_picture != null) {
				try {
					mImageFetcher.loadImage(mUserActivity.profile_picture, photo);
				} catch (Exception e) {

				}
			}else {
				photo.setImageResource(R.drawable.left_menu_list2_avatar_bg);
			}
		if (mUserActivity.from_username.contains("@")){
			((TextView)layout_header.findViewById(R.id.user_name)).setText(mUserActivity.from_username.subSequence(0,mUserActivity.from_username.indexOf("@")));
		}else{
			((TextView)layout_header.findViewById(R.id.user_name)).setText(mUserActivity.from_username);
		}

		((TextView)layout_header.findViewById(R.id.user_name)).setText(mUserActivity.from_username);
		TextView msg_content = (TextView) layout_header.findViewById(R.id.msg_content);  
		ImageView img_activity_transfer = (ImageView) layout_header.findViewById(R.id.img_activity_transfer);
		// The share icon is made visible in this header and routed through the shared listener to
		// onActivityShare.
		img_activity_transfer.setVisibility(View.VISIBLE);
		img_activity_transfer.setOnClickListener(mOnClickListener);
		CustomComposingManager customComposingManager = new CustomComposingManager(msg_content, this);  
		customComposingManager.setData(mUserActivity.activity_content);
		((TextView)layout_header.findViewById(R.id.updatetime)).setText(mUserActivity.create_at);
		
		likeAmount = (TextView) layout_header.findViewById(R.id.likeAmount);
		likeAmount.setText(mUserActivity.like_amount + "");
		
		isliked = (ImageView) layout_header.findViewById(R.id.isliked);
		if (mUserActivity.liked) {
			isliked.setImageResource(R.drawable.news_title_ic_love_pressed);
		}else {
			isliked.setImageResource(R.drawable.news_title_ic_love);
		}
		
		// The post photo is only loaded when withPhoto is set.
		if (mUserActivity.withPhoto) {
			ImageView activity_photo = (ImageView) layout_header.findViewById(R.id.activity_photo);
			mImageFetcher.loadImage(mUserActivity.photo_url, activity_photo);
		}
		
		commentAmount = (TextView) layout_header.findViewById(R.id.commentAmount);
		commentAmount.setText(mUserActivity.comment_amount + "");
		isliked.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Liking needs a signed-in user, just as sending a comment does.
				if (mUser == null) {
					LoginDialogActivity.luncherLoginDialogActivity(ActivityCommentActivity.this);
					return;
				}
				likeActivity(mUserActivity.id, mUser.objectId);
			}
		});
	}
	
	/**
	 * The request runs on its own thread. A reply that is a count is posted as -2, parsed as the
	 * new like count; any other reply (none, or the server's "failure") posts -1.
	 */
	private void likeActivity(final String activityId,final String userId) {
		ProgressUtil.showProgressBar(ActivityCommentActivity.this, getString(R.string.title_progress), getString(R.string.msg_progress));
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				// The URL is the like endpoint with the activity id and the user id appended,
				// separated by a comma.
				String url = VelbetixHttpClient.URL_LIKE_ACTIVITY + activityId +","+ userId ;
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				// The whole reply must be digits, e.g. "12" posts -2 with 12, while "failure" or
				// an empty reply posts -1.
				if (result != null && result.matches("\\d+")) {
					int intResult = Integer.valueOf(result);
					Message msg = new Message(); 
					msg.what   = -2; 
					msg.obj = intResult; 
					handler.sendMessage(msg); 
				} else {
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}
	
	/**
	 * -2 carries a like reply: the count comes from the server and the liked flag is toggled
	 * locally. -1 is a failed like, which only closes the progress bar. 1 scrolls to the last
	 * comment.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) 
			{
			case -2:
				ProgressUtil.dismissProgressBar();
				msg.what = -1;
				// The cast holds because likeActivity stores the parsed count as a boxed Integer
				// in msg.obj.
				mUserActivity.like_amount = (Integer) msg.obj;
				mUserActivity.liked = !mUserActivity.liked;
				if (mUserActivity.liked) {
					isliked.setImageResource(R.drawable.news_title_ic_love_pressed);
				}else {
					isliked.setImageResource(R.drawable.news_title_ic_love);
				}
				likeAmount.setText(mUserActivity.like_amount+"");
				break;
				
			case -1:
				ProgressUtil.dismissProgressBar();
				break;
				
			case 1:
				// The size check keeps setSelection from being called with -1 when no comments are
				// loaded.
				if (listActivityComment != null && listActivityComment.size()>0) {
					mListview.setSelection(listActivityComment.size()-1);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads listActivityComment directly, so every change to that list must be followed by
	 * notifyDataSetChanged; item ids are just positions.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listActivityComment.size();
		}
		@Override
		public Object getItem(int position) {
			return listActivityComment.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			// A new row is inflated and its holder built only when no recycled view is given;
			// otherwise the holder comes back from the view's tag.
			if (convertView == null) {
				convertView = View.inflate(ActivityCommentActivity.this, R.layout.item_activitycommnet, null);
				holder = new Holder();
				holder.photo = (ImageView)convertView.findViewById(R.id.photo);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.content = (TextView)convertView.findViewById(R.id.content);
				holder.updatetime = (TextView)convertView.findViewById(R.id.updatetime);
			}else {
				holder = (Holder)convertView.getTag();
			}
			
			// A picture is loaded only for a non-empty URL, and load errors are ignored.
			if (listActivityComment.get(position).fromUserProfilePicture != null && !listActivityComment.get(position).fromUserProfilePicture.equals("")) {
				holder.photo.setVisibility(View.VISIBLE);
				try {
					mImageFetcher.loadImage(listActivityComment.get(position).fromUserProfilePicture, holder.photo, R.drawable.left_menu_list2_avatar_bg);
				} catch (Exception e) {
				}
			} else {
				// a null address cancels a load still running for the recycled row and shows the default
				mImageFetcher.loadImage(null, holder.photo, R.drawable.left_menu_list2_avatar_bg);
			}
			
			// A name containing "@" shows only the part before it, e.g. "ab@cd" shows "ab"; a null
			// name reaches setText, which TextView shows as empty.
			if (listActivityComment.get(position).fromUserName != null && listActivityComment.get(position).fromUserName.contains("@")){
				holder.name.setText(listActivityComment.get(position).fromUserName.subSequence(0,listActivityComment.get(position).fromUserName.indexOf("@")));
			}else{
				holder.name.setText(listActivityComment.get(position).fromUserName);
			}

			// Blank content is cleared so a recycled row does not keep the previous comment's
			// text.
			if (listActivityComment.get(position).content != null && !listActivityComment.get(position).content.trim().equals("")) {
				holder.content.setVisibility(View.VISIBLE);				
				CustomComposingManager customComposingManager = new CustomComposingManager(holder.content, ActivityCommentActivity.this);  
				customComposingManager.setData(listActivityComment.get(position).content);
			} else {
				holder.content.setText("");
			}

			holder.updatetime.setText(listActivityComment.get(position).createdAt);
			// The holder is stored as the tag on every bind, so a newly inflated row carries it
			// when it is recycled.
			convertView.setTag(holder);
			return convertView;
		}
		
		class Holder {
			public ImageView photo;
			public TextView name;
			public TextView content;
			public TextView updatetime;
		}
	}
	
	/******************Activity评论********************/
	
	private void loadActivityComment() {
	// The result arrives in listener below; it and listActivityComment are set when the instance
	// is built, so both exist before this call.
	new AsynGetActivityCommentTask(listener, mUserActivity.id).execute();
	}
	
	/**
	 * Starts empty, so the list shows only the header until the load returns.
	 */
	List<ActivityComment> listActivityComment = new ArrayList<ActivityComment>();
	AsynGetActivityCommentTask.OnGetActivityCommentResultListener listener = new AsynGetActivityCommentTask.OnGetActivityCommentResultListener() 
	{
		@Override
		public void onSuccess(List<ActivityComment> tListActivityComment) {
			// Loaded comments are appended; a failed load leaves the list as it was, with no
			// message.
			listActivityComment.addAll(tListActivityComment);
			mListAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFail() {

		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// Back first closes an open emoticon panel and consumes the key; otherwise default
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mFaceLayoutManager != null
				&& mFaceLayoutManager.isShowing()) {
			dissmissFaceWindow();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}
