/*
 * Shows a player on three swipeable pages, with a tap bar of three icon buttons kept in step with
 * the page. The player arrives either as a Serializable PlayersV2 extra or as an id and name,
 * which start a background fetch of the career data. All coordination runs through the main-thread
 * Handler: message 1 builds the whole UI once a player exists, -1 shows an error toast, 0 comes
 * from tap clicks, and 501 carries a screen index. The tap bar and pages are created only when
 * message 1 arrives, so messages 0 and 501 assume that step has run.
 */
package com.velbetix.ui.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.components.ScrollLayout;
import com.velbetix.ui.components.TapBar;
import com.velbetix.ui.layoutmanager.player.PlayerLayoutTap1;
import com.velbetix.ui.layoutmanager.player.PlayerLayoutTap2;
import com.velbetix.ui.layoutmanager.player.PlayerLayoutTap3;
import com.velbetix.ui.model.statistics.PlayersV2;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity2 extends FragmentActivity {

	private static final String PARAM_PLAYERID = "playerid";
	private static final String PARAM_NAME = "name";
	private static final String PARAM_PLAYER = "player";

	// VIEW LAYOUT
	ScrollLayout layout_scroll;
	TapBar layout_tapcontrol;
	ImageFetcher mImageFetcher;
	PlayerLayoutTap1 mLiveLayoutTap1;
	PlayerLayoutTap2 mLiveLayoutTap2;
	PlayerLayoutTap3 mLiveLayoutTap3;
	TextView team_vs;

	String playerId, playerName;
	List<ImageView> listTaps = new ArrayList<ImageView>();
	ImageView tx1, tx2, tx3;
	PlayersV2 mPlayer;
	String name;
	String matchid;

	/**
	 * Starts the screen from an id and display name; the player is then fetched over the network.
	 */
	public static void launche(Context ctx, String playerid, String name) {
		Intent intent = new Intent();
		intent.putExtra(PARAM_PLAYERID, playerid);
		intent.putExtra(PARAM_NAME, name);
		intent.setClass(ctx, PlayerActivity2.class);
		ctx.startActivity(intent);
	}

	/**
	 * Starts the screen with a ready player, which skips the network fetch.
	 */
	public static void launche(Context ctx, PlayersV2 playersV2) {
		Bundle bundle =  new Bundle();
		Intent intent = new Intent(ctx, PlayerActivity2.class);
		bundle.putSerializable(PARAM_PLAYER, playersV2);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.layout_live2);
		init();
	}

	public void slidingMenu(View view) {
		finish();
	}

	private void init() {
		// getSerializable returns null when only an id was passed, which picks the fetch path.
		mPlayer = (PlayersV2) getIntent().getExtras().getSerializable(PARAM_PLAYER);
		if (mPlayer == null) {
			playerId = getIntent().getStringExtra(PARAM_PLAYERID);
			playerName = getIntent().getStringExtra(PARAM_NAME);
			loadPlayer();
		} else {
			// A ready player still goes through message 1, so both paths build the UI in the same
			// place.
			handler.sendEmptyMessage(1);
		}
	}

	private void loadPlayer() {
		// The network call runs off the main thread, and the result goes back through the handler,
		// which was created with the activity on the main thread.
		new Thread() {

			@Override
			public void run() {
				// URL is the career base, then the id, ",player," and the app language; for id "7"
				// and language "en" the base is followed by "7,player,en".
				String url = new StringBuilder(
						VelbetixHttpClient.Url_get_career).append(playerId)
						.append(",player,").append(VelbetixApp.LANGUAGE)
						.toString();
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				mPlayer = JsonPkgParser.parsePlayersV2Item(result);
				// A failed fetch or parse gives null and leads to the toast, not the UI build.
				if (mPlayer != null)
					handler.sendEmptyMessage(1);
				else
					handler.obtainMessage(-1).sendToTarget();
			}
		}.start();
	}

	private void addTapLayout() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.live_tap_width),
				(int) getResources().getDimension(R.dimen.live_tap_hight));
		params.weight = 1.0f;
		params.gravity = Gravity.CENTER;

		tx1 = (ImageView) View.inflate(this, R.layout.item_teaminfo_tap, null);
		// Ids 0, 1 and 2 match the page positions and the cases in selectTap.
		tx1.setId(0);
		tx1.setBackgroundResource(R.drawable.s_player_but_icon_news);
		listTaps.add(tx1);
		tx2 = (ImageView) View.inflate(this, R.layout.item_teaminfo_tap, null);
		tx2.setId(1);
		tx2.setBackgroundResource(R.drawable.s_player_but_icon_history);
		listTaps.add(tx2);
		tx3 = (ImageView) View.inflate(this, R.layout.item_teaminfo_tap, null);
		tx3.setId(2);
		tx3.setBackgroundResource(R.drawable.s_player_but_icon_fixtures);
		listTaps.add(tx3);
		layout_tapcontrol.setViews(listTaps, 0);
	}

	/**
	 * Puts all three icons back to their normal drawables before selectTap marks one.
	 */
	private void restoreTapState() {
		tx1.setBackgroundResource(R.drawable.s_player_but_icon_news);
		tx2.setBackgroundResource(R.drawable.s_player_but_icon_history);
		tx3.setBackgroundResource(R.drawable.s_player_but_icon_fixtures);
	}

	/**
	 * A position outside 0 to 2 leaves every icon in its normal state.
	 */
	private void selectTap(int pos) {
		switch (pos) {
		case 0:
			tx1.setBackgroundResource(R.drawable.player_but_icon_news_selected);
			break;
		case 1:
			tx2.setBackgroundResource(R.drawable.player_but_icon_history_selected);
			break;
		case 2:
			tx3.setBackgroundResource(R.drawable.player_but_icon_fixtures_selected);
			break;
		}
	}

	private void addLayout() {
		// Each page needs mImageFetcher and mPlayer, so this runs only after message 1 has set
		// both.
		mLiveLayoutTap1 = new PlayerLayoutTap1(this, mImageFetcher, mPlayer);
		layout_scroll.addView(mLiveLayoutTap1.getLayout());

		mLiveLayoutTap2 = new PlayerLayoutTap2(this, mImageFetcher, mPlayer);
		layout_scroll.addView(mLiveLayoutTap2.getLayout());

		mLiveLayoutTap3 = new PlayerLayoutTap3(this, mImageFetcher, mPlayer);
		layout_scroll.addView(mLiveLayoutTap3.getLayout());
	}

	TapBar.OnTapClickListener mOnTapClickListener = new TapBar.OnTapClickListener() {

		@Override
		public void onClick(int pos, View view) {
			// Tap clicks go through the handler as message 0, with the position boxed in obj.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = pos;
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				int pos = (Integer) msg.obj;

				// Moves to the page first, then resets the icons and marks the picked one.
				layout_scroll.snapToScreen(pos);
				restoreTapState();
				selectTap(pos);
				break;
			case -1:
				Toast.makeText(PlayerActivity2.this, "无法获取 球员信息..",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				// The image fetcher is made here because the pages built below load images through
				// it.
				mImageFetcher = new ImageFetcher(PlayerActivity2.this);
				mImageFetcher.addImageCache(PlayerActivity2.this);

				team_vs = (TextView) findViewById(R.id.team_vs);
				team_vs.setText(mPlayer.name);

				layout_scroll = (ScrollLayout) findViewById(R.id.layotu_scroll);
				// The scroll layout is given this handler so it can post messages back to the
				// activity.
				layout_scroll.setHandler(handler);

				layout_tapcontrol = (TapBar) findViewById(R.id.layout_tap);
				layout_tapcontrol.setOnTapClickListener(mOnTapClickListener);

				// The tap bar is filled before the pages are added; both must exist before any 0
				// or 501 message is handled.
				addTapLayout();
				addLayout();

				break;
			case 501:
				// Screen index from obj; the tap bar and icons follow the page without snapping
				// again.
				int scren = (Integer) msg.obj;
				layout_tapcontrol.setSelectedTap(scren);
				restoreTapState();
				selectTap(scren);
				break;
			default:
				break;
			}
		}
	};
}
