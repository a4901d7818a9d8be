/*
 * Full-screen activity that draws a match line-up. It reads a schedule id from the launching
 * intent and asks StatsPresenter to load the formation, which comes back through the LoadFormation
 * callback showFormation. showFormation gives each team half the screen height, splits it evenly
 * into rows and fills each row with player cells from the static addPlayers. Tapping the root
 * layout closes the activity.
 */
package com.velbetix.ui.stats;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.ui.helper.FormationHelper;
import com.velbetix.ui.model.Formation;

import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class FormationActivity extends RoboActivity implements
		StatsPresenter.LoadFormation {

	@InjectResource(R.color.WHITE)
	int white;

	@InjectView(R.id.linearlayout_formation)
	LinearLayout mRoot;

	private static final String TAG = FormationActivity.class.getSimpleName();
	
	public static final int ACT_FORMATION = 1002;
	
	/**
	 * TYPE_HOME and TYPE_VISIT pick the player order and styling used in addPlayers.
	 */
	public static final int TYPE_HOME     = 0;
	
	public static final int TYPE_VISIT    = 1;
	
	private StatsPresenter mPresenter;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects a window feature request once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    super.onCreate(savedInstanceState);
	    getLayoutInflater();  
	    View main = LayoutInflater.from(this).inflate(R.layout.stats_formation_layout, null);
	    setContentView(main); 
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	    // The intent must carry an int "scheduleId" extra; if it has no extras at all, getExtras
	    // returns null and this line throws.
	    final int scheduleId = this.getIntent().getExtras().getInt("scheduleId");
	    Log.d(TAG, "showing the formation for schedule:"+scheduleId);
	    mPresenter = new StatsPresenter(this);
	    mPresenter.loadFormation(scheduleId);
	    mRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds one formation row: horizontal, full width, and a fixed height in pixels.
	 */
	private LinearLayout getSingleLineLinearLayout(final int height) {
		final LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		return ll;
	}
	
	/*
	 * 添加队员
	 */
	public static LinearLayout addPlayers(final LinearLayout ll,
			final Formation formation, final int type,final Activity activity) {
		// Visiting players are added in list order, with plain names.
		if (type == TYPE_VISIT) {
			for (int j = 0; j < formation.values.size(); j++) {
				final Formation.Value value = formation.values.get(j);
				final LinearLayout playerCell = FormationHelper.getSinglePlayerLinearLayout(activity);
				// 球员号码
				final TextView tv = FormationHelper.getSinglePlayerTextView(type,activity);
				tv.setText(value.playerNumber);
				playerCell.addView(tv);

				// 球员姓名
				final TextView playerName = FormationHelper.getSinglePlayerTextViewName(activity);
				playerName.setText(value.getFormattedName());
				playerCell.addView(playerName);
				ll.addView(playerCell);	
			}
		} else {
			// Home players are added from last to first, so a home row runs in the opposite
			// direction to a visiting row; only this branch highlights goalkeepers and shrinks
			// long names.
			for (int j = formation.values.size() - 1; j >= 0; j--) {
				final Formation.Value value = formation.values.get(j);
				final LinearLayout playerCell = FormationHelper.getSinglePlayerLinearLayout(activity);
				// 球员号码
				final TextView tv = FormationHelper.getSinglePlayerTextView(type,activity);
				tv.setText(value.playerNumber);
				playerCell.addView(tv);

				// 球员姓名
				final TextView playerName = FormationHelper.getSinglePlayerTextViewName(activity);
				// Goalkeeper rows get a BackgroundColorSpan built from R.color.BLACK across the
				// whole name.
				if (formation.isGoalKeeper()) {
					Spannable wordtoSpan = new SpannableString(value.getFormattedName());
		            wordtoSpan.setSpan(new BackgroundColorSpan(R.color.BLACK), 0, value.getFormattedName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					playerName.setText(wordtoSpan);
				} else {
					playerName.setText(value.getFormattedName());					
				}
				
				// Shrinks the name when the row has at least four players, the name has six or
				// more characters and the screen is at most 800 px high, except for a
				// six-character name containing "·". E.g. a seven-character name in a four-player
				// row on an 800 px screen is shrunk; a six-character one with "·" is not. The
				// pixel value of 8 dp is what goes to setTextSize.
				if (formation.values.size() >= 4 && value.getFormattedName().length() >= 6 &&
					Engine.getScreenHeightPixel(activity) <= 800 &&
						!(value.getFormattedName().contains("·") && value.getFormattedName().length() == 6)) {
					Log.d(TAG, value.getFormattedName()+"should be small");
					playerName.setTextSize((int) Engine.pixelFromDp(activity.getResources(), 8));
				}
					
				playerCell.addView(playerName);
				ll.addView(playerCell);
			}
		}
		return ll;
	}
	
	@Override
	public void showFormation(final List<Formation> formationHome,
			final List<Formation> formationVisit) {
		Log.d(TAG,"showing formation");
		final float screenHeightPixcel = Engine.getScreenHeightPixel(this);
		// 客队
		float rowHeightVisit = screenHeightPixcel / 2.f / Formation.formationSize(formationVisit);
		Log.d(TAG,"Visit team height:"+rowHeightVisit+"rows:"+Formation.formationSize(formationVisit));
		for (int i = 0; i < formationVisit.size(); i++) {
			// Rows whose key isValidKey rejects add no view.
			if (Formation.isValidKey(formationVisit.get(i).key)) {
				final LinearLayout ll = getSingleLineLinearLayout((int)rowHeightVisit);
				addPlayers(ll, formationVisit.get(i),TYPE_VISIT,this);
				mRoot.addView(ll);
			}
		}
		// 主队
		float rowHeightHome = screenHeightPixcel / 2.f / Formation.formationSize(formationHome);
		Log.d(TAG,"Home team height:"+rowHeightHome+"rows:"+Formation.formationSize(formationHome));
		// Home rows are walked from last to first and stacked below the visiting rows.
		for (int i = formationHome.size() - 1; i >= 0; i--) {
			Log.d(TAG,"rendering key:"+formationHome.get(i).key);
			if (Formation.isValidKey(formationHome.get(i).key)) {
				final LinearLayout ll = getSingleLineLinearLayout((int)rowHeightHome);
				addPlayers(ll, formationHome.get(i),TYPE_HOME,this);
				mRoot.addView(ll);
			}
		}
	}
}
