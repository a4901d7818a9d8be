/*
 * Shows a match's lineups as shirt numbers placed in pitch slots, and opens a popup for a player
 * when a slot is tapped. Building with a schedule inflates the layout and runs loadData on a
 * background thread. That thread fetches formations for the match id and language, parses them
 * into mListLivePlayerPosition and posts a message to handler. On the handler's thread, code 3
 * reveals the scroll view and runs showPlayerPosition, which maps each player's team and position
 * codes to one slot TextView, while code -3 shows the loading text instead. Tapping a slot opens a
 * popup built from the player stored in its tag.
 */
package com.velbetix.ui.layoutmanager.live;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.VelbetixApp;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.layoutmanager.BaseLayout;
import com.velbetix.ui.model.statistics.LivePlayerPosition;
import com.velbetix.ui.model.statistics.ScheduleV2;
import com.velbetix.ui.player.PlayerActivity2;

import java.util.List;

public class LiveLayoutTap2 extends BaseLayout {

	LinearLayout layout;

	/**
	 * Hidden until data arrives; handler switches visibility between this and loading.
	 */
	ScrollView layout_scroll;

	TextView loading;

	/**
	 * Only calls the base constructor, so init never runs: layout stays null and getLayout returns
	 * null for objects made this way.
	 */
	public LiveLayoutTap2(Context ctx, ImageFetcher mImageFetcher) {
		super(ctx, mImageFetcher);
	}

	public LiveLayoutTap2(Context ctx, ImageFetcher mImageFetcher, ScheduleV2 scheduleV2) {
		super(ctx, mImageFetcher);
		// The schedule must be stored before init, because init starts loadData at once and the
		// worker thread reads mSchedule.match_id.
		mSchedule = scheduleV2;
		init();
	}

	private void init() {
		// Every slot and the loading text are looked up inside this inflated tree, so it must
		// exist before loadData can post a result.
		layout = (LinearLayout) View.inflate(ctx, R.layout.live_tap2, null);
		layout_scroll = (ScrollView) layout.findViewById(R.id.layout_scroll);
		loading = (TextView) layout.findViewById(R.id.loading);
		loadData();
	}

	/**
	 * Created by a field initializer, so it exists before the constructor body calls init. With
	 * the no-argument Handler constructor it is bound to the Looper of the thread that builds this
	 * object, so the view changes in handleMessage run there and not on the loading thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Non-empty result: swap the loading text for the scroll view, then fill the pitch
			// slots.
			case 3:
				layout_scroll.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				showPlayerPosition();
				break;
			// Null or empty result: hide the pitch and keep the loading text visible with a fixed
			// message.
			case -3:
				layout_scroll.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				loading.setText("\u6682\u65e0\u6570\u636e..");
				break;
			}
		}
	};

	private ScheduleV2 mSchedule;

	public View getLayout() {
		return layout;
	}

	private void loadData() {
		new Thread() {
			public void run() {
				// The request key is the match id and the app language joined by a comma, appended
				// to the formations URL.
				String url = VelbetixHttpClient.Url_get_match_formations
						+ mSchedule.match_id + "," +VelbetixApp.LANGUAGE;
				String reult = VelbetixHttpClient.getDataFromUrl(null, url);
				// The list is written here on the worker thread and read later by
				// showPlayerPosition on the handler's thread; the sendMessage below comes after
				// the write, so the handler sees the assigned list.
				mListLivePlayerPosition = JsonPkgParser
						.parseLivePlayerPosition(reult);
				Message msg = new Message();
				// A null list and an empty list both count as no data and produce code -3.
				if (mListLivePlayerPosition == null
						|| mListLivePlayerPosition.size() == 0) {
					msg.what = -3;
				} else {
					msg.what = 3;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Holds the parsed lineup; it is null until the worker thread assigns it.
	 */
	List<LivePlayerPosition> mListLivePlayerPosition;

	/**
	 * The slot is chosen by team, then by the row code in position_x, then by the lane code in
	 * position_y. The tests are independent ifs over distinct strings, so at most one slot
	 * matches. A goalkeeper ignores position_y. An unknown code leaves tv null and that player is
	 * skipped. team_id, position_x and position_y must be non-null, because equals is called on
	 * each.
	 */
	private void showPlayerPosition() {
		TextView tv = null;
		for (int i = 0; i < mListLivePlayerPosition.size(); i++) {
			// Reset for each player so a slot found for the previous player is never reused for
			// this one.
			tv = null;
			final LivePlayerPosition playerPosition = mListLivePlayerPosition.get(i);

			// A player whose team_id equals team_a_id goes to an A slot, and any other team id
			// goes to a B slot. For example, position_x "DM" with position_y "CL" on team A
			// selects a_dmcl.
			if (playerPosition.team_id.equals(playerPosition.team_a_id)) {// team A
				if (playerPosition.position_x.equals("GK")) {
					tv = (TextView) layout.findViewById(R.id.a_gkc);
				}

				if (playerPosition.position_x.equals("D1")) {
					if (playerPosition.position_y.equals("C")) {
						tv = (TextView) layout.findViewById(R.id.a_d1c);
					}

					if (playerPosition.position_y.equals("CR")) {
						tv = (TextView) layout.findViewById(R.id.a_d1cr);
					}
					if (playerPosition.position_y.equals("CL")) {
						tv = (TextView) layout.findViewById(R.id.a_d1cl);
					}
					if (playerPosition.position_y.equals("R")) {
						tv = (TextView) layout.findViewById(R.id.a_d1r);
					}
					if (playerPosition.position_y.equals("L")) {
						tv = (TextView) layout.findViewById(R.id.a_d1l);
					}
				}

				if (playerPosition.position_x.equals("D2")) {
					if (playerPosition.position_y.equals("C")) {
						tv = (TextView) layout.findViewById(R.id.a_d2c);
					}

					if (playerPosition.position_y.equals("CR")) {
						tv = (TextView) layout.findViewById(R.id.a_d2cr);
					}
					if (playerPosition.position_y.equals("CL")) {
						tv = (TextView) layout.findViewById(R.id.a_d2cl);
					}
					if (playerPosition.position_y.equals("R")) {
						tv = (TextView) layout.findViewById(R.id.a_d2r);
					}
					if (playerPosition.position_y.equals("L")) {
						tv = (TextView) layout.findViewById(R.id.a_d2l);
					}
				}

				if (playerPosition.position_x.equals("DM")) {
					if (playerPosition.position_y.equals("C")) {
						tv = (TextView) layout.findViewById(R.id.a_dmc);
					}

					if (playerPosition.position_y.equals("CR")) {
						tv = (TextView) layout.findViewById(R.id.a_dmcr);
					}
					if (playerPosition.position_y.equals("CL")) {
						tv = (TextView) layout.findViewById(R.id.a_dmcl);
					}
					if (playerPosition.position_y.equals("R")) {
						tv = (TextView) layout.findViewById(R.id.a_dmr);
					}
					if (playerPosition.position_y.equals("L")) {
						tv = (TextView) layout.findViewById(R.id.a_dml);
					}
				}

				if (playerPosition.position_x.equals("M")) {
					if (playerPosition.position_y.equals("C")) {
						tv = (TextView) layout.findViewById(R.id.a_mc);
					}

					if (playerPosition.position_y.equals("CR")) {
						tv = (TextView) layout.findViewById(R.id.a_mcr);
					}
					if (playerPosition.position_y.equals("CL")) {
						tv = (TextView) layout.findViewById(R.id.a_mcl);
					}
					if (playerPosition.position_y.equals("R")) {
						tv = (TextView) layout.findViewById(R.id.a_mr);
					}
					if (playerPosition.position_y.equals("L")) {
						tv = (TextView) layout.findViewById(R.id.a_ml);
					}
				}

				if (playerPosition.position_x.equals("AM")) {
					if (playerPosition.position_y.equals("C")) {
						tv = (TextView) layout.findViewById(R.id.a_amc);
					}

					if (playerPosition.position_y.equals("CR")) {
						tv = (TextView) layout.findViewById(R.id.a_amcr);
					}
					if (playerPosition.position_y.equals("CL")) {
						tv = (TextView) layout.findViewById(R.id.a_amcl);
					}
					if (playerPosition.position_y.equals("R")) {
						tv = (TextView) layout.findViewById(R.id.a_amr);
					}
					if (playerPosition.position_y.equals("L")) {
						tv = (TextView) layout.findViewById(R.id.a_aml);
					}
				}

				if (playerPosition.position_x.equals("A")) {
					if (playerPosition.position_y.equals("C")) {
						tv = (TextView) layout.findViewById(R.id.a_ac);
					}

					if (playerPosition.position_y.equals("CR")) {
						tv = (TextView) layout.findViewById(R.id.a_acr);
					}
					if (playerPosition.position_y.equals("CL")) {
						tv = (TextView) layout.findViewById(R.id.a_acl);
					}
					if (playerPosition.position_y.equals("R")) {
						tv = (TextView) layout.findViewById(R.id.a_ar);
					}
					if (playerPosition.position_y.equals("L")) {
						tv = (TextView) layout.findViewById(R.id.a_al);
					}
				}

			} else {
				// team B

				if (playerPosition.position_x.equals("GK")) {
					tv = (TextView) layout.findViewById(R.id.b_gkc);
				}

				// Team B's rows are tested from the attack row down, but each test is independent,
				// so this order does not change which slot is picked.
				if (playerPosition.position_x.equals("A")) {
					if (playerPosition.position_y.equals("C")) {
						tv = (TextView) layout.findViewById(R.id.b_ac);
					}

					if (playerPosition.position_y.equals("CR")) {
						tv = (TextView) layout.findViewById(R.id.b_acr);
					}
					if (playerPosition.position_y.equals("CL")) {
						tv = (TextView) layout.findViewById(R.id.b_acl);
					}
					if (playerPosition.position_y.equals("R")) {
						tv = (TextView) layout.findViewById(R.id.b_ar);
					}
					if (playerPosition.position_y.equals("L")) {
						tv = (TextView) layout.findViewById(R.id.b_al);
					}
				}

				if (playerPosition.position_x.equals("AM")) {
					if (playerPosition.position_y.equals("C")) {
						tv = (TextView) layout.findViewById(R.id.b_amc);
					}

					if (playerPosition.position_y.equals("CR")) {
						tv = (TextView) layout.findViewById(R.id.b_amcr);
					}
					if (playerPosition.position_y.equals("CL")) {
						tv = (TextView) layout.findViewById(R.id.b_amcl);
					}
					if (playerPosition.position_y.equals("R")) {
						tv = (TextView) layout.findViewById(R.id.b_amr);
					}
					if (playerPosition.position_y.equals("L")) {
						tv = (TextView) layout.findViewById(R.id.b_aml);
					}
				}

				if (playerPosition.position_x.equals("M")) {
					if (playerPosition.position_y.equals("C")) {
						tv = (TextView) layout.findViewById(R.id.b_mc);
					}

					if (playerPosition.position_y.equals("CR")) {
						tv = (TextView) layout.findViewById(R.id.b_mcr);
					}
					if (playerPosition.position_y.equals("CL")) {
						tv = (TextView) layout.findViewById(R.id.b_mcl);
					}
					if (playerPosition.position_y.equals("R")) {
						tv = (TextView) layout.findViewById(R.id.b_mr);
					}
					if (playerPosition.position_y.equals("L")) {
						tv = (TextView) layout.findViewById(R.id.b_ml);
					}
				}

				if (playerPosition.position_x.equals("DM")) {
					if (playerPosition.position_y.equals("C")) {
						tv = (TextView) layout.findViewById(R.id.b_dmc);
					}

					if (playerPosition.position_y.equals("CR")) {
						tv = (TextView) layout.findViewById(R.id.b_dmcr);
					}
					if (playerPosition.position_y.equals("CL")) {
						tv = (TextView) layout.findViewById(R.id.b_dmcl);
					}

					if (playerPosition.position_y.equals("R")) {
						tv = (TextView) layout.findViewById(R.id.b_dmr);
					}
					if (playerPosition.position_y.equals("L")) {
						tv = (TextView) layout.findViewById(R.id.b_dml);
					}
				}

				if (playerPosition.position_x.equals("D2")) {
					if (playerPosition.position_y.equals("C")) {
						tv = (TextView) layout.findViewById(R.id.b_d2c);
					}

					if (playerPosition.position_y.equals("CR")) {
						tv = (TextView) layout.findViewById(R.id.b_d2cr);
					}
					if (playerPosition.position_y.equals("CL")) {
						tv = (TextView) layout.findViewById(R.id.b_d2cl);
					}
					if (playerPosition.position_y.equals("R")) {
						tv = (TextView) layout.findViewById(R.id.b_d2r);
					}
					if (playerPosition.position_y.equals("L")) {
						tv = (TextView) layout.findViewById(R.id.b_d2l);
					}
				}

				if (playerPosition.position_x.equals("D1")) {
					if (playerPosition.position_y.equals("C")) {
						tv = (TextView) layout.findViewById(R.id.b_d1c);
					}

					if (playerPosition.position_y.equals("CR")) {
						tv = (TextView) layout.findViewById(R.id.b_d1cr);
					}
					if (playerPosition.position_y.equals("CL")) {
						tv = (TextView) layout.findViewById(R.id.b_d1cl);
					}
					if (playerPosition.position_y.equals("R")) {
						tv = (TextView) layout.findViewById(R.id.b_d1r);
					}
					if (playerPosition.position_y.equals("L")) {
						tv = (TextView) layout.findViewById(R.id.b_d1l);
					}
				}

			}

			// Only players with a matched slot are touched here; slots that no player maps to are
			// left as they are.
			if (tv != null) {
				bingPositionItem(tv, playerPosition);
			}
		}

	}

	/**
	 * Shows the slot with the shirt number and stores the player in its tag, so the one shared
	 * mOnClickListener can recover which player was tapped.
	 */
	private void bingPositionItem(TextView tv,
			final LivePlayerPosition mLivePlayerPosition) {
		tv.setVisibility(View.VISIBLE);
		tv.setTag(mLivePlayerPosition);
		tv.setText(mLivePlayerPosition.shirtnumber);
		tv.setOnClickListener(mOnClickListener);
	}

	/**
	 * Holds at most one popup; popUpPlayer replaces it on every tap.
	 */
	private PopupWindow mPopupWindow;

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag was set in bingPositionItem, so the cast holds for every view this listener
			// is attached to.
			popUpPlayer((LivePlayerPosition) v.getTag(), v);
		}
	};

	private void popUpPlayer(final LivePlayerPosition mLivePlayerPosition,
			View anchor) {
		// Closes a popup that is still showing before building the next one, so tapping another
		// slot never stacks two popups.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}

		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.stats_formation_popup, null,
				false);

		// The popup is 232 by 92 in dp, converted to pixels by Engine.pixelFromDp with this
		// context's resources.
		float width = Engine.pixelFromDp(ctx.getResources(), 232);
		float height = Engine.pixelFromDp(ctx.getResources(), 92);
		// The last argument makes the window focusable.
		mPopupWindow = new PopupWindow(view, (int) width, (int) height, true);

		ImageView imageView = (ImageView) view
				.findViewById(R.id.stats_formation_popup_player_avatar);

		// Any exception thrown while starting the avatar load is caught and ignored, so the popup
		// still opens with the name and number.
		try {
			mImageFetcher.loadImage(mLivePlayerPosition.personLogoUrl,
					imageView, R.drawable.player_picture_default);
		} catch (Exception e) {
		}

		// Tapping the avatar opens the player's screen with the player's id and name; the popup
		// itself is left open.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PlayerActivity2.launche(ctx, mLivePlayerPosition.person_id,
						mLivePlayerPosition.person);
			}
		});

		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(mLivePlayerPosition.person);

		TextView number = (TextView) view
				.findViewById(R.id.stats_formation_popup_player_age);
		// The shirt number goes into the view found by the popup's age id.
		number.setText(mLivePlayerPosition.shirtnumber);

		// The empty background is set together with outside-touchable, the pairing PopupWindow
		// uses to dismiss on a touch outside the window.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mPopupWindow.setOutsideTouchable(true);

		// Tapping the popup body closes it; the avatar handles its own taps.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		// Places the popup just below the tapped slot.
		mPopupWindow.showAsDropDown(anchor);
	}
}
