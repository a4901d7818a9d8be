/*
 * Shows one competition's detail screen: a header with title and logo, a five-tab TapBar and a
 * ScrollLayout holding five matching pages. launche starts it with the competition id and name as
 * intent extras, and init reads them before building the views. Tabs and pages are paired by index
 * 0–4, and the Handler keeps them in step both ways: a tap snaps the scroll to its page, and a
 * screen change arriving as message 501 moves the tab selection. Icons are redrawn each time by
 * resetting all five tabs, then marking the chosen one.
 */
package com.velbetix.ui.competition;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.components.ScrollLayout;
import com.velbetix.ui.components.TapBar;
import com.velbetix.ui.layoutmanager.competition.CompetitionLayoutTap1;
import com.velbetix.ui.layoutmanager.competition.CompetitionLayoutTap2;
import com.velbetix.ui.layoutmanager.competition.CompetitionLayoutTap3;
import com.velbetix.ui.layoutmanager.competition.CompetitionLayoutTap4;
import com.velbetix.ui.layoutmanager.competition.CompetitionLayoutTap5;
import com.velbetix.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityCompetitionDetail extends FragmentActivity {

	public final static String PARAM_COMPETITIONID = "competitionid";
	public final static String PARAM_COMPETITIONNAME = "competitionName";

	String competitionId, competitionName;
	TextView team_vs;
	ImageFetcher mImageFetcher;
	ScrollLayout layout_scroll;
	TapBar layout_tapcontrol;
	CompetitionLayoutTap1 mLiveLayoutTap1;
	CompetitionLayoutTap2 mLiveLayoutTap2;
	CompetitionLayoutTap3 mLiveLayoutTap3;
	CompetitionLayoutTap4 mLiveLayoutTap4;
	CompetitionLayoutTap5 mLiveLayoutTap5;
	ImageView tx1, tx2, tx3, tx4, tx5;
	List<ImageView> listTaps = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_competitiondetail);
		init();

	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * The id drives the logo and every page's content, while the name is only shown as the title.
	 */
	public static void launche(String competitionid, Context ctx,
			String competitionName) {

		Intent intent = new Intent();
		intent.setClass(ctx, ActivityCompetitionDetail.class);
		intent.putExtra(PARAM_COMPETITIONID, competitionid);
		intent.putExtra(PARAM_COMPETITIONNAME, competitionName);
		ctx.startActivity(intent);
	}

	private void init() {

		competitionId = getIntent().getStringExtra(PARAM_COMPETITIONID);
		competitionName = getIntent().getStringExtra(PARAM_COMPETITIONNAME);

		// One ImageFetcher with its cache serves the header logo and is handed to all five pages.
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(this);

		team_vs = (TextView) findViewById(R.id.team_vs);
		team_vs.setText(competitionName);

		ImageView competition_logo = (ImageView) findViewById(R.id.competition_logo);

		// Errors while building the logo address or starting the load are caught, so the tabs and
		// pages below are still set up.
		try {
			mImageFetcher
					.loadImage(
							StringUtil.getCompetitionLogo(competitionId),
							competition_logo,
							R.drawable.league_topbar_img_bg);
		} catch (Exception e) {

		}

		layout_scroll = (ScrollLayout) findViewById(R.id.layotu_scroll);
		// Hands the ScrollLayout this activity's handler. Message 501 arrives by this route, since
		// nothing in this class sends 501 itself.
		layout_scroll.setHandler(handler);

		layout_tapcontrol = (TapBar) findViewById(R.id.layout_tap);
		layout_tapcontrol.setOnTapClickListener(mOnTapClickListener);
		addTapLayout();
		addLayout();
	}

	public void slidingMenu(View view) {
		finish();
	}

	private void addTapLayout() {

		// One LayoutParams object is shared by all five tabs, so changing it later changes them
		// all. A weight of 1 on each gives equal shares of spare width in a LinearLayout parent.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.competition_tap_width),
				(int) getResources().getDimension(R.dimen.live_tap_hight));

		params.weight = 1;
		params.gravity = Gravity.CENTER;

		tx1 = (ImageView) View.inflate(this, R.layout.item_competition_tap,
				null);
		// Ids 0–4 equal the tab positions and the page indexes used by selectTap and snapToScreen.
		tx1.setId(0);
		tx1.setBackgroundResource(R.drawable.s_league_but_icon_fixtures);
		tx1.setLayoutParams(params);
		listTaps.add(tx1);

		tx2 = (ImageView) View.inflate(this, R.layout.item_competition_tap,
				null);
		tx2.setId(1);
		tx2.setBackgroundResource(R.drawable.s_league_but_icon_teamstandings);
		tx2.setLayoutParams(params);
		listTaps.add(tx2);

		tx3 = (ImageView) View.inflate(this, R.layout.item_competition_tap,
				null);
		tx3.setId(2);
		tx3.setBackgroundResource(R.drawable.s_league_but_icon_playerstandings);
		tx3.setLayoutParams(params);
		listTaps.add(tx3);

		tx4 = (ImageView) View.inflate(this, R.layout.item_competition_tap,
				null);
		tx4.setId(3);
		tx4.setBackgroundResource(R.drawable.s_league_but_icon_transfers);
		tx4.setLayoutParams(params);
		listTaps.add(tx4);

		tx5 = (ImageView) View.inflate(this, R.layout.item_competition_tap,
				null);
		tx5.setId(4);
		tx5.setBackgroundResource(R.drawable.s_league_but_icon_cup);
		tx5.setLayoutParams(params);
		listTaps.add(tx5);

		layout_tapcontrol.setViews(listTaps, 0);

	}

	/**
	 * Resets every tab to its normal drawable. Callers run it before selectTap so the tab
	 * highlighted before is cleared.
	 */
	private void restoreTapState() {

		tx1.setBackgroundResource(R.drawable.s_league_but_icon_fixtures);
		tx2.setBackgroundResource(R.drawable.s_league_but_icon_teamstandings);
		tx3.setBackgroundResource(R.drawable.s_league_but_icon_playerstandings);
		tx4.setBackgroundResource(R.drawable.s_league_but_icon_transfers);
		tx5.setBackgroundResource(R.drawable.s_league_but_icon_cup);
	}

	/**
	 * Highlights the tab at pos by swapping in its selected drawable; for example, pos 2 marks
	 * tx3. A pos outside 0–4 matches no case and leaves all tabs in their reset state.
	 */
	private void selectTap(int pos) {
		switch (pos) {
		case 0:
			tx1.setBackgroundResource(R.drawable.league_but_icon_fixtures_selected);
			break;
		case 1:
			tx2.setBackgroundResource(R.drawable.league_but_icon_teamstandings_selected);
			break;
		case 2:
			tx3.setBackgroundResource(R.drawable.league_but_icon_playerstandings_selected);
			break;
		case 3:
			tx4.setBackgroundResource(R.drawable.league_but_icon_transfers_selected);
			break;
		case 4:
			tx5.setBackgroundResource(R.drawable.league_but_icon_cup_selected);
			break;

		default:
			break;
		}
	}

	/**
	 * Pages are added in tab order, so page n in the ScrollLayout belongs to tab id n. Reordering
	 * either list would make taps open the wrong page.
	 */
	private void addLayout() {

		mLiveLayoutTap1 = new CompetitionLayoutTap1(this, mImageFetcher,
				competitionId);
		layout_scroll.addView(mLiveLayoutTap1.getLayout());

		mLiveLayoutTap2 = new CompetitionLayoutTap2(this, mImageFetcher,
				competitionId);
		layout_scroll.addView(mLiveLayoutTap2.getLayout());

		mLiveLayoutTap3 = new CompetitionLayoutTap3(this, mImageFetcher,
				competitionId);
		layout_scroll.addView(mLiveLayoutTap3.getLayout());

		mLiveLayoutTap4 = new CompetitionLayoutTap4(this, mImageFetcher,
				competitionId);
		layout_scroll.addView(mLiveLayoutTap4.getLayout());

		mLiveLayoutTap5 = new CompetitionLayoutTap5(this, mImageFetcher,
				competitionId);
		layout_scroll.addView(mLiveLayoutTap5.getLayout());

	}

	/**
	 * Clicks are posted as message 0 with the boxed position rather than handled here, so tap and
	 * scroll changes both go through the same handler.
	 */
	TapBar.OnTapClickListener mOnTapClickListener = new TapBar.OnTapClickListener() {

		@Override
		public void onClick(int pos, View view) {

			Message msg = new Message();
			msg.what = 0;
			msg.obj = pos;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Field initializers run before onCreate, so this handler and the tap listener already exist
	 * when init hands them out.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			int pos = 0;

			switch (msg.what) {
			case 0:
				// Tap path: move the scroll to the tapped page, then redraw the icons.
				pos = (Integer) msg.obj;
				layout_scroll.snapToScreen(pos);
				restoreTapState();
				selectTap(pos);
				break;
			// screen change reported by the ScrollLayout
			case 501:
				// Scroll path: the page has already moved, so only the TapBar selection and the
				// icons are updated to the new screen index.
				int scren = (Integer) msg.obj;
				layout_tapcontrol.setSelectedTap(scren);
				restoreTapState();
				selectTap(scren);
				break;

			}
		};
	};

}
