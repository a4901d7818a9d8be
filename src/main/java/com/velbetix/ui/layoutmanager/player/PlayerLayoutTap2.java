/*
 * Builds the player career tab. The constructor inflates the layout and starts a background thread
 * that fetches the player's career list over HTTP and parses it. The thread then posts a message
 * to a Handler, which on success adds one row per career entry on the handler's thread. An empty
 * or unparsed result adds nothing, so the tab stays without rows. The list field is the hand-off
 * between the two threads.
 */
package com.velbetix.ui.layoutmanager.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.layoutmanager.BaseLayout;
import com.velbetix.ui.model.statistics.PlayerCarrer;
import com.velbetix.ui.model.statistics.PlayersV2;

import java.util.Calendar;
import java.util.List;

/**
 * 球员详情：职业生涯
 * 
 */
public class PlayerLayoutTap2 extends BaseLayout {

	View view;
	private PlayersV2 mPlayersV2;
	public PlayerLayoutTap2(Context context, ImageFetcher mImageFetcher, PlayersV2 mPlayersV2) {
		super(context, mImageFetcher);
		this.mPlayersV2 = mPlayersV2;
		init();
	}

	private void init() {
		view = View.inflate(ctx, R.layout.player_tap2, null);
		loadData();
	}

	@Override
	public View getLayout() {
		return view;
	}

	/**
	 * Written by the loader thread and read by showData only after message 1 is posted, which
	 * happens only when the list is non-null and non-empty.
	 */
	List<PlayerCarrer> listPlayerCarrer;

	private void loadData() {
		new Thread() {
			public void run() {
				// The request URL joins the career endpoint, the player's person_id, the literal
				// ",player," and the app language.
				String url = VelbetixHttpClient.Url_get_career + mPlayersV2.person_id + ",player," + VelbetixApp.LANGUAGE;
				String result = VelbetixHttpClient.getDataFromUrl(null, url);
				listPlayerCarrer = JsonPkgParser.parsePlayerCarrer(result);
				if(listPlayerCarrer != null && listPlayerCarrer.size() > 0){
					handler.obtainMessage(1).sendToTarget();
				}else{
					// A null or empty list posts -1, which handleMessage ignores.
					handler.obtainMessage(-0x01).sendToTarget();
				}
			}
		}.start();
	}

	private void showData() {
		LinearLayout layout=(LinearLayout) view.findViewById(R.id.layout_data);
		TextView title=(TextView) view.findViewById(R.id.title);
		title.setText("职业生涯");
		// Each entry's index is passed along so rows alternate shades: index 0 shaded, index 1
		// white, and so on.
		for(int i=0;i<listPlayerCarrer.size();i++){
			layout.addView(addDataItem(listPlayerCarrer.get(i),i));
		}
	}
	
	/**
	 * Same year-only age sum as the info tab; a null date or one without "-" gives an empty string.
	 */
	public String getAge() {
		Calendar ca = Calendar.getInstance();
		int mYear = ca.get(Calendar.YEAR);
		if (mPlayersV2.date_of_birth == null || mPlayersV2.date_of_birth.indexOf("-") < 0) return "";
		int birthyear=Integer.valueOf(mPlayersV2.date_of_birth.substring(0,mPlayersV2.date_of_birth.indexOf("-")));
		return String.valueOf(mYear - birthyear);
	}
	
	/**
	 * Only six fields of each career entry are shown, and the "foul" column displays yellow_cards.
	 */
	private LinearLayout addDataItem(PlayerCarrer item,int pos){
		LinearLayout view = (LinearLayout) View.inflate(ctx, R.layout.item_player_tap2, null);
		((TextView)view.findViewById(R.id.season)).setText(item.season_name);
		((TextView)view.findViewById(R.id.club)).setText(item.club_name);
		((TextView)view.findViewById(R.id.league)).setText(item.competition_name);
		((TextView)view.findViewById(R.id.time)).setText(item.minutes_played);
		((TextView)view.findViewById(R.id.goals)).setText(item.goals);
		((TextView)view.findViewById(R.id.foul)).setText(item.yellow_cards);
		if(pos%2==0){
			view.setBackgroundColor(0xfff0f0ef);
		}else{
			view.setBackgroundColor(0xffffffff);
		}
		return view;
	}
	/**
	 * Created by a field initializer, which runs before the constructor body, so it exists before
	 * loadData starts the thread. The no-argument Handler binds to the looper of the thread that
	 * builds the layout, and showData runs there.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x01:		//请求成功
				showData();
				break;
			default:
				break;
			}
		}
		
	};
}
