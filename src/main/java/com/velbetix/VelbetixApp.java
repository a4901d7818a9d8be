/*
 * Application object that starts XMPP messaging at launch. onCreate registers a connectivity
 * receiver, sets up the shared XmppConnectionMgr and calls initConnection. initConnection's worker
 * thread opens the connection when the network is up and a stored user exists, then posts message
 * 0 to the handler. The handler starts cheUserXmppRegister on another thread, which fetches the
 * user's XMPP address over HTTP and then either registers or logs in.
 */
package com.velbetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velbetix.db.UserProvider;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.VelbetixApplication;
import com.velbetix.stack.utils.DebugLog;
import com.velbetix.stack.utils.NetworkUtil;
import com.velbetix.ui.model.User;
import com.velbetix.ui.msg.XmppConnectionMgr;

public class VelbetixApp extends VelbetixApplication {
    private final static String TAG = VelbetixApp.class.getSimpleName();
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the application, so
     * handleMessage runs there and not on the worker threads that post to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
              
              // Only what == 0 is handled. This message runs only after initConnection has
              // opened the connection.
              switch(msg.what){
                case 0:
                  mXmppConnectionMgr.setContext(getApplicationContext());
                  cheUserXmppRegister();
                  break; 
              }
              
        }
    };
    
    public VelbetixApp() {
        super();
        DebugLog.d(TAG, "VelbetixApp()");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The highest priority puts this receiver first when the broadcast is delivered in order.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(netWorkStateChangedReceiver, filter);
        // 在主线程创建：它的handler要在主线程处理通知；首次登录或注册时也要有它
        mXmppConnectionMgr = XmppConnectionMgr.getInstance();
        mXmppConnectionMgr.setContext(getApplicationContext());
        initConnection();
        
    }
    
    /**
     * Opens the XMPP connection on a worker thread. This happens only when the network is up and a
     * stored user exists.
     */
    private void initConnection() {
      new Thread() {
        @Override
        public void run() {
          // Gives this worker thread a Looper, which Android requires before any Handler can be
          // created on that thread.
          Looper.prepare();
          
          UserProvider mUserProvider = new UserProvider(VelbetixApp.getContext());
          User mUser = mUserProvider.getUser();
          if(NetworkUtil.isNetWorkConnected()&&mUser!=null){
          
              mXmppConnectionMgr.openConnection();
            
            // Passes control back to the handler's thread instead of calling cheUserXmppRegister
            // from this worker.
            handler.obtainMessage(0).sendToTarget();
          }
        }
      }.start();
      
    }
    
    /**
     * Asks the server for the user's XMPP address. It registers the user only when the answer is
     * null, blank or the literal text "null"; otherwise it logs in.
     */
    private void cheUserXmppRegister(){
      new Thread() {
        @Override
        public void run() {
          UserProvider mUserProvider = new UserProvider(getApplicationContext());
          User mUser = mUserProvider.getUser();
          if(mUser!=null){
            // A network request, which Android forbids on the main thread. The user's objectId is
            // appended directly to the lookup URL.
            String userXmppAddress= VelbetixHttpClient.getDataFromUrl(null, VelbetixHttpClient.URL_GetAddress+mUser.objectId);
          
            Log.e("userXmppAddress","userXmppAddress:"+userXmppAddress);
            
            if(userXmppAddress==null||userXmppAddress.trim().equals("")||userXmppAddress.equals("null")){
              mXmppConnectionMgr.onRegister(mUser.objectId);
            } else {
              // Every login uses the shared default password constant.
              mXmppConnectionMgr.login(mUser.objectId, XmppConnectionMgr.DEFAULT_PSW);
            }
          }
        }
      }.start();
    }
    
    /**
     * Set in onCreate, on the main thread.
     */
    public static XmppConnectionMgr mXmppConnectionMgr;
    
    /**
     * Registered in onCreate for connectivity changes and unregistered in onTerminate.
     */
    BroadcastReceiver netWorkStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(netWorkStateChangedReceiver);
    }
}
