/*
 * Shows a one-to-one chat screen with the friend whose object id arrives in the launch intent.
 * Worker threads look up the friend's XMPP address and profile and load stored history from
 * MessageManager. They post result codes to the main-thread handler, which opens the chat, sets
 * the title and refreshes the list. Incoming message packets pass through mPacketListener and
 * messageListener to the handler, and processReceiveMsg then filters, saves and appends them.
 * Sending runs on its own thread, which sends over the chat, posts the message to the list and
 * saves it. listMessage is shared by the handler, the adapter and processReceiveMsg, and it is
 * only changed on the main thread.
 */
package com.velbetix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.velbetix.VelbetixApp;
import com.velbetix.db.MessageManager;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.NetworkUtil;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.components.CustomComposingManager;
import com.velbetix.ui.fragments.SlidingMenuFragment;
import com.velbetix.ui.layoutmanager.FaceLayoutManager;
import com.velbetix.ui.model.User;
import com.velbetix.ui.msg.VelbetixMessage;
import com.velbetix.ui.msg.XmppConnectionMgr;
import com.velbetix.util.NotificationUtil;
import com.velbetix.util.TimeRender;
import com.velbetix.stack.utils.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;

public class ChatFormActivity extends FragmentActivity {
	// 作为启动参数PARAM_ADDRESS传递过来：String
	public static final String PARAM_FRIEND_USEROBJECTID = "friendObjId";
	/**
	 * Read only in onNewIntent for ACTION_VIEW_MSG intents, where it sets friendAddr before
	 * refreshFriendAddr looks the address up again.
	 */
	public static final String PARAM_ADDRESS = "friend_addres";
	ListView msgListView;
	private EditText edit_input;
	// 和谁聊的
	private User mFriend;
	private User mUser;
	// 好友ID
	String friendObjectId;
	// 好友名字
	TextView friendName;
	/**
	 * The friend's XMPP address with quote characters removed; createChat targets it and
	 * processReceiveMsg keeps only packets whose sender contains it.
	 */
	String friendAddr;
	/**
	 * Set by refreshFriendAddr from displayName, else username, else a fixed placeholder;
	 * displayFriendName works out the title separately from mFriend.
	 */
	String friendNameValue;
	MessageManager mMessageManager;
	MsgListAdapter mMsgListAdapter;
	private ImageFetcher mImageFetcher;
	HashMap<String, Chat> ChatMap = new HashMap<String, Chat>();
	/**
	 * onNewIntent switches to another friend only when the intent carries this action.
	 */
	public static final String ACTION_VIEW_MSG = "ACTION_VIEW_MSG";
	/**
	 * Runs on the main thread. Worker threads post codes here so that all view and list changes
	 * happen on the UI thread: 0 means address and profile loaded, 2 means profile could not be
	 * loaded, -1 means the friend has no address and the screen closes, 3 is an incoming XMPP
	 * message, 4 means history was loaded, and 5 adds a sent message to the list.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Log.e("handler", "获取用户地址成功");
				// Code 0 is posted only after the worker thread has set both friendAddr and
				// mFriend, so createChat and displayFriendName can use them here.
				createChat();
				ProgressUtil.dismissProgressBar();
				displayFriendName();
				// 刷新本地信息
				mMsgListAdapter.notifyDataSetChanged();
				break;
			case 2:
				ProgressUtil.dismissProgressBar();
				Toast.makeText(ChatFormActivity.this, "无法获取用户信息",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				ProgressUtil.dismissProgressBar();
				Log.e("handler", "无法获取用户地址");
				Toast.makeText(ChatFormActivity.this,
						"该用户尚暂时未开通私信功能无法与其通信哦..", Toast.LENGTH_LONG)
						.show();
				finish();
				break;
			case 3:
				org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) msg.obj;
				processReceiveMsg(message);
				break;
			case 4:
				// listTemp was filled by the history thread before it posted code 4; clear then
				// addAll makes the stored history the whole visible list.
				if (listTemp != null && listTemp.size() > 0) {
					listMessage.clear();
					listMessage.addAll(listTemp);
					mMsgListAdapter.notifyDataSetChanged();
				}
				break;
			case 5:
				// obj is the VelbetixMessage built on the sending thread; adding it here keeps
				// list changes on the main thread.
				listMessage.add((VelbetixMessage) msg.obj);
				mMsgListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Stays null until createChat runs after the address lookup, or until onSendMsg reconnects;
	 * sending is skipped while it is null.
	 */
	Chat chat = null;
	private View main;
	// 好友的消息不论Smack把它交给哪个chat（之前收到时建的chat也算）都经这里给messageListener
	PacketListener mPacketListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			// Passes the activity's current chat rather than the one Smack routed the packet to;
			// messageListener does not read its chat argument.
			messageListener.processMessage(chat, (org.jivesoftware.smack.packet.Message) packet);
		}
	};
	FaceLayoutManager mFaceLayoutManager;
	/**
	 * True from onResume until onStop; processReceiveMsg uses it to choose between storing a
	 * message as read and raising a notification.
	 */
	private boolean isShown = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat);
		mMessageManager = MessageManager.getInstance(this);
		// Any failure while setting up the image cache is ignored, and the adapter wraps each
		// loadImage call in its own try.
		try {
			mImageFetcher = new ImageFetcher(this);
			mImageFetcher.addImageCache(this);
		} catch (Exception e) {
		}
		// mUser must be present, because init compares its objectId with the friend id.
		mUser = new UserProvider(this).getUser();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(mOnClickListener);
		init();
	}

	private void init() {
		friendName = (TextView) findViewById(R.id.friendname);
		// The intent must carry the friend id; ids are compared and stored in lower case
		// throughout, as the launch helpers also do.
		friendObjectId = getIntent().getStringExtra(PARAM_FRIEND_USEROBJECTID)
				.toLowerCase();
		Log.e("friendObjectId", "friendObjectId:" + friendObjectId);
		// Opening a chat with your own id shows a toast and closes the screen without starting any
		// lookup.
		if (friendObjectId.toLowerCase()
				.equals(mUser.objectId.toLowerCase())) {
			Toast.makeText(ChatFormActivity.this, "别自己给自己发消息这么无聊啊..",
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			// Inflated but not attached; it serves only as the anchor view for the face popup in
			// showFaceWindow.
			main = View.inflate(this, R.layout.layout_activitycomment, null);
			// 发射按钮
			Button send = (Button) findViewById(R.id.send);
			send.setOnClickListener(mOnClickListener);
			edit_input = (EditText) findViewById(R.id.edit_input);
			edit_input.setOnClickListener(mOnClickListener);
			ImageView img_face = (ImageView) findViewById(R.id.img_face);
			img_face.setOnClickListener(mOnClickListener);
			// Both lookups start their own threads here; the adapter set below exists before any
			// handler code runs, since the handler runs on the main thread only after init
			// returns.
			refreshFriendAddr();
			loadMessageHistory();
			msgListView = (ListView) findViewById(R.id.listview);
			mMsgListAdapter = new MsgListAdapter();
			msgListView.setAdapter(mMsgListAdapter);
		}
	}

	/**
	 * 先从数据库加载
	 */
	List<VelbetixMessage> listTemp;

	/**
	 * Queries the database off the main thread and posts code 4 only for a non-empty result, so
	 * empty history leaves the list unchanged.
	 */
	private void loadMessageHistory() {
		new Thread() {
			@Override
			public void run() {
				listTemp = mMessageManager
						.getMessageByFriendId(friendObjectId);
				if (listTemp != null && listTemp.size() > 0) {
					handler.obtainMessage(4).sendToTarget();
				}
			};
		}.start();

	}

	/**
	 * Fetches the friend's profile from the user info service on a worker thread and parses it
	 * with the same parser that refreshFriendAddr uses.
	 */
	private void refreshFriendInfo() {
		ProgressUtil.showProgressBar(this, "", "加载中，马上ok..");
		new Thread() {
			public void run() {
				String url = Configuration.url("http://users.example:90/userwebservice/userid-info/")
						+ friendObjectId;
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				Log.e("refreshFriendInfo", "result:" + result);
				if (result != null) {
					mFriend = JsonPkgParser.parseLoginResultPkg(result);
					if (mFriend != null) {
						handler.obtainMessage(1).sendToTarget();
					} else {
						handler.obtainMessage(2).sendToTarget();
					}
				}
				handler.obtainMessage(2).sendToTarget();
			};
		}.start();
	}

	/**
	 * 刷新好友地址
	 */
	private void refreshFriendAddr() {
		// Without a network only a toast is shown; mFriend stays null, so a later send attempt
		// only shows the "cannot get user info" toast.
		if (NetworkUtil.isNetWorkConnected() == false) {
			Toast.makeText(ChatFormActivity.this, "温馨提示：你的网络还没打开哦..",
					Toast.LENGTH_LONG).show();
		} else {
			ProgressUtil.showProgressBar(this, "", "建立连接中，请稍等。。");
			new Thread() {
				public void run() {
					// The service may return the address as a quoted string; quotes are stripped,
					// so "\"friend@host\"" becomes friend@host.
					String addrTemp = VelbetixHttpClient
							.getDataFromUrl(
									null,
									VelbetixHttpClient.URL_GetAddress
											+ friendObjectId);
					// A null or blank address posts -1, which tells the user that messaging is
					// unavailable and closes the screen.
					if (addrTemp == null
							|| addrTemp.trim().replace("\"", "").equals("")) {
						handler.obtainMessage(-1).sendToTarget();
					} else {
						friendAddr = addrTemp.replace("\"", "");
						if (friendAddr == null
								|| friendAddr.trim().equals("")) {
						} else {
							Log.e("friendAddr", "friendAddr:" + friendAddr);
							if (friendAddr != null) {
								// The profile request runs on the same thread after the address is
								// known, so code 0 is sent only when both values are ready.
								String url = Configuration.url("http://users.example:90/userwebservice/userid-info/")
										+ friendObjectId;
								String result = VelbetixHttpClient
										.getDataFromUrl(null, url);
								Log.e("refreshFriendInfo", "result:" + result);
								if (result != null) {
									mFriend = JsonPkgParser
											.parseLoginResultPkg(result);
									if (mFriend != null) {
										// Title precedence is displayName, then username, then the
										// fixed unknown-user text.
										if (mFriend.displayName == null) {
											if (mFriend.username == null) {
												friendNameValue = "未知用户";
											} else {
												friendNameValue = mFriend.username;
											}
										} else {
											friendNameValue = mFriend.displayName;
										}
										handler.obtainMessage(0)
												.sendToTarget();
									} else {
										// A missing or unparsable profile also posts -1 and closes
										// the screen, even though the address was found.
										handler.obtainMessage(-1)
												.sendToTarget();
									}
								} else {
									handler.obtainMessage(-1).sendToTarget();
								}
							} else {
								handler.obtainMessage(-1).sendToTarget();
							}
						}
					}
				};
			}.start();
		}
	}

	/**
	 * 启动函数
	 * 
	 * @param ctx
	 * @param friendObjId
	 */
	public static void launche(Context ctx, String friendObjId) {
		// Lowercases the id so that init's self-check and the database lookups all see the same
		// case.
		Intent intent = new Intent();
		intent.setClass(ctx, ChatFormActivity.class);
		intent.putExtra(PARAM_FRIEND_USEROBJECTID, friendObjId.toLowerCase());
		ctx.startActivity(intent);
	}

	// 带初始化名字的
	public static void launcheByFriendName(Context ctx, String friendObjId,
			String friendName) {
		Intent intent = new Intent();
		intent.setClass(ctx, ChatFormActivity.class);
		intent.putExtra(PARAM_FRIEND_USEROBJECTID, friendObjId.toLowerCase());
		intent.putExtra("friendName", friendName);
		ctx.startActivity(intent);
	}

	/**
	 * Requires mFriend to be set, so it is called only from handler code 0. Example: with no
	 * display name and username bob@srv, the title shows bob.
	 */
	private void displayFriendName() {
		if (mFriend.displayName != null
				&& !mFriend.displayName.trim().equals("")) {
			friendName.setText(mFriend.displayName);
		} else {
			if (mFriend.username == null) {
				friendName.setText("未知用户");
			} else {
				if (mFriend.username.contains("@")) {
					friendName.setText(mFriend.username.substring(0,
							mFriend.username.indexOf("@")));
				} else {
					friendName.setText(mFriend.username);
				}
			}
		}

	}

	/**
	 * 创建聊天窗口
	 */
	private void createChat() {
		// The packet listener hands every incoming message to messageListener, whichever chat Smack
		// routes it to; processReceiveMsg keeps the friend's.
		ChatManager cm = VelbetixApp.mXmppConnectionMgr.getChatManager();
		// The chat is created without a listener; incoming messages reach messageListener through
		// mPacketListener instead.
		chat = cm.createChat(friendAddr, null);
		// 如果 chat ＝null新建一个
		if (chat == null) {
			chat = cm.createChat(friendAddr, null);
		}
		// The type filter passes only Message packets, so the cast in mPacketListener always
		// receives a Message.
		XmppConnectionMgr.connection.addPacketListener(mPacketListener,
				new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
		// Registers the friend id as the active session; onStop, back and the back button
		// unregister it again.
		regitserSession(friendObjectId);
	}

	/**
	 * Clears the session and removes the packet listener when a connection exists, so this screen
	 * stops receiving packets.
	 */
	public void unregisterSession() {
		XmppConnectionMgr.unregisterSession();
		if (XmppConnectionMgr.connection != null) {
			XmppConnectionMgr.connection.removePacketListener(mPacketListener);
		}
	}

	public void regitserSession(String friendObjId) {
		if (friendObjId != null) {
			XmppConnectionMgr.registerSession(friendObjId);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShown = true;
		// chat is null on the first resume, before the lookup, and createChat adds the listener
		// then; later resumes add back the listener that onStop removed.
		if (chat != null) {
			XmppConnectionMgr.connection.addPacketListener(mPacketListener,
					new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
			regitserSession(friendObjectId);
		}
	}

	@Override
	protected void onStop() {
		// Cleared before unregistering; packets that arrive while the screen is stopped are not
		// delivered here.
		isShown = false;
		unregisterSession();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open face popup, and only a second press leaves the screen.
		if (mFaceLayoutManager != null && mFaceLayoutManager.isShowing()) {
			dissmissFaceWindow();
		} else {
			unregisterSession();
			super.onBackPressed();
		}
	}

	/**
	 * 收到消息分发逻辑
	 */
	List<VelbetixMessage> listMessage = new ArrayList<VelbetixMessage>();
	/**
	 * Runs on Smack's thread, so it only wraps the packet as code 3 and posts it to the
	 * main-thread handler. onSendMsg also gives it to the chat that it creates after reconnecting.
	 */
	MessageListener messageListener = new MessageListener() {
		@Override
		public void processMessage(Chat msgChat,
				org.jivesoftware.smack.packet.Message message) {
			Log.e("processMessage", "---------->processMessage from: "
					+ message.getFrom() + " body: " + message.getBody());
			android.os.Message msg = new android.os.Message();
			msg.obj = message;
			msg.what = 3;
			handler.sendMessage(msg);
		}
	};

	private void processReceiveMsg(org.jivesoftware.smack.packet.Message msg) {
		// Uses contains rather than equals so that a full JID with a resource, for example
		// friend@host/phone, matches the bare friend@host.
		if (msg.getFrom().contains(friendAddr)) {
			Log.e("processReceiveMsg", "get Message :" + msg.getBody());
			// 显示在屏幕上
			VelbetixMessage mVelbetixMessage = new VelbetixMessage();
			mVelbetixMessage.fromAddr = friendAddr;
			mVelbetixMessage.fromUserId = mFriend.objectId.toLowerCase();
			mVelbetixMessage.fromUserName = mFriend.displayName;
			mVelbetixMessage.fromUserPicUrl = mFriend.profilePicture;
			mVelbetixMessage.msgType = 0;
			mVelbetixMessage.time = TimeRender.getDate();
			mVelbetixMessage.toUserId = mUser.objectId.toLowerCase();
			mVelbetixMessage.toUserPicUrl = mUser.profilePicture;
			mVelbetixMessage.message = msg.getBody();
			mVelbetixMessage.toAddr = SlidingMenuFragment.userAddr;
			// In the foreground the message is saved as read. In the background it is saved
			// unread, a status-bar notification is shown and an unread-count broadcast is sent.
			if (isShown) {
				mVelbetixMessage.isRead = 1;
				// 保存数据库
				saveMsg(mVelbetixMessage);
			} else {
				mVelbetixMessage.isRead = 0;
				// 保存数据库
				saveMsg(mVelbetixMessage);
				// 界面不在前台时：进行手机通知栏提示
				NotificationUtil.notification(ChatFormActivity.this, "收到"
						+ mFriend.displayName + "的消息：",
						mVelbetixMessage.message, 1000, friendObjectId,
						friendAddr);
				NotificationUtil
						.sendGetUnReadMessageBroadCase(ChatFormActivity.this);
			}
			// Appended in both cases, so the list is complete when the screen comes back to the
			// front.
			listMessage.add(mVelbetixMessage);
			mMsgListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Broadcasts the action that asks receivers to refresh the unread message count;
	 * processReceiveMsg uses NotificationUtil's version instead.
	 */
	private void sendGetUnReadMessageBroadCase() {
		Intent intentClear = new Intent();
		intentClear.setAction("VELBETIX_FRESH_UNREAD_MESSAGE_COUNT");
		sendBroadcast(intentClear);

	}

	private void saveMsg(VelbetixMessage msg) {
		mMessageManager.onSaveMsg(msg);
	}

	/**
	 * Reads listMessage directly; because every change happens on the main thread, getCount stays
	 * consistent with getView.
	 */
	class MsgListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listMessage == null ? 0 : listMessage.size();
		}

		@Override
		public Object getItem(int position) {
			return listMessage == null ? null : listMessage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(ChatFormActivity.this,
						R.layout.item_message, null);
				holder.left = (ImageView) convertView.findViewById(R.id.left);
				holder.right = (ImageView) convertView.findViewById(R.id.right);
				holder.message = (TextView) convertView
						.findViewById(R.id.message);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Both avatars are hidden first because rows are recycled and may still show the other
			// side from an earlier use.
			holder.right.setVisibility(View.GONE);
			holder.left.setVisibility(View.GONE);
			// msgType 0 is a received message with the friend's avatar on the left; 1 is a sent
			// message with the user's avatar on the right.
			if (listMessage.get(position).msgType == 0) {
				holder.left.setVisibility(View.VISIBLE);
				// 显示好友头像
				if (mFriend != null
						&& mFriend.profilePicture != null
						&& mFriend.profilePicture.startsWith("http")) {
					try {
						mImageFetcher.loadImage(mFriend.profilePicture,
								holder.left,
								R.drawable.left_menu_top_avatar_bg);
					} catch (Exception e) {
					}
				} else {
					try {
						mImageFetcher.loadImage(getUserLogo(mFriend.objectId),
								holder.left,
								R.drawable.left_menu_top_avatar_bg);
					} catch (Exception e) {
					}
				}
				holder.message
						.setBackgroundResource(R.drawable.message_private_cen_left_bg);
			}
			if (listMessage.get(position).msgType == 1) {
				holder.right.setVisibility(View.VISIBLE);
				try {
					if (mUser != null
							&& mUser.profilePicture != null
							&& mUser.profilePicture.startsWith("http")) {
						mImageFetcher.loadImage(mUser.profilePicture,
								holder.right,
								R.drawable.left_menu_top_avatar_bg);
					} else {
						mImageFetcher.loadImage(getUserLogo(mUser.objectId),
								holder.right,
								R.drawable.left_menu_top_avatar_bg);
					}
				} catch (Exception e) {
				}
				holder.message
						.setBackgroundResource(R.drawable.message_private_cen_right_bg);
			}
			if (listMessage.get(position).message != null
					&& !listMessage.get(position).message.trim().equals("")) {
				// CustomComposingManager writes the message text into the row's message view.
				CustomComposingManager customComposingManager = new CustomComposingManager(
						holder.message, ChatFormActivity.this);
				customComposingManager.setData(listMessage.get(position).message);
			}
			// Displaying an unread row marks its stored record as read on a worker thread, using
			// the database id of the message.
			if (listMessage.get(position).isRead == 0) {
				upadteMsgRead(listMessage.get(position).id);
			}
			return convertView;
		}

		class Holder {
			ImageView left;
			ImageView right;
			TextView message;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only ACTION_VIEW_MSG intents switch friends; the list is cleared before the address and
		// history load again.
		if (ACTION_VIEW_MSG.equals(intent.getAction())) {
			friendObjectId = intent.getStringExtra(PARAM_FRIEND_USEROBJECTID);
			friendAddr = intent.getStringExtra(PARAM_ADDRESS);
			listMessage.clear();
			mMsgListAdapter.notifyDataSetChanged();
			refreshFriendAddr();
			loadMessageHistory();
		}
	}

	/**
	 * 发送消息
	 */
	private void onSendMsg() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_input.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// mFriend is null until the profile lookup succeeds, so nothing can be sent before then.
		if (mFriend == null) {
			Toast.makeText(ChatFormActivity.this, "无法获取用户信息",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The text is captured on the main thread, which lets the input be cleared right after the
		// thread starts.
		final String msg = edit_input.getText().toString();
		new Thread() {
			public void run() {
				if (msg == null || msg.trim().equals("")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ChatFormActivity.this, "请输入实际内容再发送..",
									Toast.LENGTH_SHORT).show();
						}
					});
					return;
				} else {
					VelbetixMessage smsg = new VelbetixMessage();
					smsg.fromAddr = SlidingMenuFragment.userAddr;
					smsg.fromUserId = mUser.objectId.toLowerCase();
					// Sender name precedence is displayName, then the username cut at @, so
					// alice@host becomes alice.
					if (mUser.displayName == null) {
						if (mUser.username.contains("@")) {
							smsg.fromUserName = mUser.username.substring(0,
									mUser.username.indexOf("@"));
						} else {
							smsg.fromUserName = mUser.username;
						}
					} else {
						smsg.fromUserName = mUser.displayName;
					}
					smsg.fromUserPicUrl = mUser.profilePicture;
					smsg.time = TimeRender.getDate();
					smsg.toAddr = friendAddr;
					smsg.toUserId = mFriend.objectId.toLowerCase();
					smsg.toUserName = mFriend.displayName;
					smsg.toUserPicUrl = mFriend.profilePicture;
					smsg.msgType = 1;
					smsg.message = msg;

					try {
						// When disconnected it reopens the connection, asks the user to try again
						// and creates a new chat with messageListener; this message is neither
						// sent nor saved.
						if (!VelbetixApp.mXmppConnectionMgr.isConnected()) {
							VelbetixApp.mXmppConnectionMgr.openConnection();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ChatFormActivity.this,
											"暂时未连接服务器，请稍后再试试", Toast.LENGTH_LONG)
											.show();
								}
							});
							chat = VelbetixApp.mXmppConnectionMgr
									.getChatManager().createChat(friendAddr,
											messageListener);
						} else {
							// When connected but the chat does not exist yet, because the address
							// is unresolved, nothing is sent and no error is shown.
							if (chat != null) {
								chat.sendMessage(msg);
								// The list update goes to the main thread through code 5, while
								// the save runs here on the worker thread.
								handler.obtainMessage(5, smsg).sendToTarget();
								saveMsg(smsg);
							}
						}
					} catch (XMPPException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ChatFormActivity.this, "发送失败",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			};
		}.start();

		edit_input.setText("");
		dissmissFaceWindow();
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Routes clicks: back leaves after unregistering, send checks the network first,
			// tapping the input closes the face popup, and the face icon toggles it.
			switch (v.getId()) {
			case R.id.back:
				unregisterSession();
				finish();
				break;
			case R.id.send:
				if (NetworkUtil.isNetWorkConnected() == false) {
					Toast.makeText(ChatFormActivity.this, "请连接网络再发送消息",
							Toast.LENGTH_LONG).show();
				} else {
					onSendMsg();
				}
				break;
			case R.id.edit_input:
				dissmissFaceWindow();
				break;
			case R.id.img_face:
				showFacePopupWindow();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the avatar URL from a base plus id plus ".png"; for id abc it ends in /abc.png.
	 */
	public String getUserLogo(String userID) {
		return Configuration.url("http://images.example/appdata/Player/")
				+ userID + ".png";
	}

	/**
	 * The read flag is written on a worker thread so that list scrolling never waits on the
	 * database.
	 */
	private void upadteMsgRead(final int id) {
		new Thread() {
			@Override
			public void run() {
				mMessageManager.setMsgRead(id);
			}
		}.start();
	}

	/**
	 * Hides the keyboard first, then toggles the face popup between open and closed.
	 */
	private void showFacePopupWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
		if (mFaceLayoutManager != null && mFaceLayoutManager.isShowing()) {
			mFaceLayoutManager.dissmissPopupWindow();
		} else {
			showFaceWindow();
		}
	}

	private void showFaceWindow() {
		RelativeLayout layout_input = (RelativeLayout) findViewById(R.id.layout_input);
		if (mFaceLayoutManager == null) {
			// The manager is created once with the input bar's height from the first show, and
			// reused afterwards.
			mFaceLayoutManager = new FaceLayoutManager(ChatFormActivity.this,
					mFaceItemClickListener, layout_input.getHeight());
		}
		mFaceLayoutManager.showPopupWindow(main);
	}

	public void dissmissFaceWindow() {
		if (mFaceLayoutManager != null && mFaceLayoutManager.isShowing()) {
			mFaceLayoutManager.dissmissPopupWindow();
		}
	}

	FaceLayoutManager.OnFaceItemClickListener mFaceItemClickListener = new FaceLayoutManager.OnFaceItemClickListener() {

		@Override
		public void onItemClick(String faceName, int faceId) {
			// Inserts the face as a bracketed token at the cursor; for faceName smile it inserts
			// [smile].
			String str = "[" + faceName + "]";
			int cur = edit_input.getSelectionStart();
			edit_input.getText().insert(cur, str);
		}
	};

}
