/*
 * Fragment form of the formation screen, built with a schedule id and an ImageFetcher.
 * onCreateView inflates the layout and starts FormationPresenter. The presenter calls
 * showFormation back with the home and visiting lists, either from cache during that call or later
 * from the server. Rows are laid out as in FormationActivity. Every number view also carries its
 * Formation.Value as a tag and a ShowPlayerDetailListener, so tapping it opens a popup anchored
 * under that number with the player's avatar, age, position and country.
 */
package com.velbetix.ui.stats;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.helper.FormationHelper;
import com.velbetix.ui.model.Formation;

import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class FormationFragment extends RoboFragment{

	@InjectResource(R.color.WHITE)
	int white;

	@InjectView(R.id.linearlayout_formation)
	LinearLayout mRoot;

	/**
	 * Logs under FormationActivity's tag, so both screens share one log tag.
	 */
	private static final String TAG = FormationActivity.class.getSimpleName();
	
	private PopupWindow mPopupWindow;
	
	/**
	 * Popup text views, rebound to a newly inflated popup on each popUpPlayer call.
	 */
	private TextView mCountryView;
	
	private TextView mPositionView;
	
	private TextView mAgeView;
	
	public static final int ACT_FORMATION = 1002;
	
	public static final int TYPE_HOME     = 0;
	
	public static final int TYPE_VISIT    = 1;
	
	private FormationPresenter mPresenter;
	
	/**
	 * Given by the creator and used only to load popup avatars.
	 */
	private ImageFetcher mImageFetcher;
	
	private int mScheduleId;
	
	public FormationFragment(final int scheduleId,ImageFetcher imageFetcher) {
		this.mScheduleId = scheduleId;
		mImageFetcher = imageFetcher;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.
				inflate(R.layout.stats_formation_layout, null);
		// mRoot is assigned by hand here and must be set before loadFormation: a cache hit calls
		// showFormation during that call, before this view is returned.
		mRoot = (LinearLayout)view.findViewById(R.id.linearlayout_formation);
	    Log.d(TAG, "showing the formation for schedule:"+mScheduleId);
	    mPresenter = new FormationPresenter(this);
	    mPresenter.loadFormation(mScheduleId);
		return view;
	}
	
	private LinearLayout getSingleLineLinearLayout(final int height) {
		final LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		return ll;
	}
	
	/*
	 * 添加队员
	 */
	public static LinearLayout addPlayers(final LinearLayout ll,
			final Formation formation, final int type,final Activity activity,
			final ShowPlayerDetailListener popUpListener) {
		// Each number view is tagged with its Formation.Value so the shared listener can tell
		// which player was tapped.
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
				tv.setTag(value);
				tv.setOnClickListener(popUpListener);
			}
		} else {
			// Home players go from last to first and, as in FormationActivity, only this branch
			// highlights goalkeepers and shrinks long names.
			for (int j = formation.values.size() - 1; j >= 0; j--) {
				final Formation.Value value = formation.values.get(j);
				final LinearLayout playerCell = FormationHelper.getSinglePlayerLinearLayout(activity);
				// 球员号码
				final TextView tv = FormationHelper.getSinglePlayerTextView(type,activity);
				tv.setText(value.playerNumber);
				tv.setTag(value);
				tv.setOnClickListener(popUpListener);
				playerCell.addView(tv);

				// 球员姓名
				final TextView playerName = FormationHelper.getSinglePlayerTextViewName(activity);
				if (formation.isGoalKeeper()) {
					Spannable wordtoSpan = new SpannableString(value.getFormattedName());
		            wordtoSpan.setSpan(new BackgroundColorSpan(R.color.BLACK), 0, value.getFormattedName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					playerName.setText(wordtoSpan);
				} else {
					playerName.setText(value.getFormattedName());					
				}
				
				// Same shrinking rule as FormationActivity: four or more players, a name of six or
				// more characters and a screen at most 800 px high, unless the name is exactly six
				// characters and contains "·".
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
	
	public void showFormation(final List<Formation> formationHome,
			final List<Formation> formationVisit) {
		Log.d(TAG,"showing formation");
		final float screenHeightPixcel = Engine.getScreenHeightPixel(getActivity());
		// 客队
		float rowHeightVisit = screenHeightPixcel / 2.f / Formation.formationSize(formationVisit);
		Log.d(TAG,"Visit team height:"+rowHeightVisit+"rows:"+Formation.formationSize(formationVisit));
		for (int i = 0; i < formationVisit.size(); i++) {
			if (Formation.isValidKey(formationVisit.get(i).key)) {
				final LinearLayout ll = getSingleLineLinearLayout((int)rowHeightVisit);
				addPlayers(ll, formationVisit.get(i),TYPE_VISIT,getActivity(),
						new ShowPlayerDetailListener());
				// Visiting rows also carry their Formation as a tag; home rows do not.
				ll.setTag(formationVisit.get(i));
				mRoot.addView(ll);
			}
		}
		// 主队
		float rowHeightHome = screenHeightPixcel / 2.f / Formation.formationSize(formationHome);
		Log.d(TAG,"Home team height:"+rowHeightHome+"rows:"+Formation.formationSize(formationHome));
		for (int i = formationHome.size() - 1; i >= 0; i--) {
			Log.d(TAG,"rendering key:"+formationHome.get(i).key);
			if (Formation.isValidKey(formationHome.get(i).key)) {
				final LinearLayout ll = getSingleLineLinearLayout((int)rowHeightHome);
				addPlayers(ll, formationHome.get(i),TYPE_HOME,getActivity(),
						new ShowPlayerDetailListener());
				mRoot.addView(ll);
			}
		}
	}
	
	
	/**
	 * Reads the Formation.Value that addPlayers stored as the view tag. The listener is attached
	 * only to number views, so the cast holds for every view it receives.
	 */
	class ShowPlayerDetailListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final Formation.Value value = (Formation.Value)v.getTag();
			popUpPlayer(value, v);
		}
	}
	
	
	private void popUpPlayer(final Formation.Value value,final View anchorView) {
		
		// Only one popup at a time: a popup still showing is dismissed before a new one replaces
		// mPopupWindow.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		
		LayoutInflater inflater = (LayoutInflater) this.getActivity().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		View view = inflater.inflate(
						R.layout.stats_formation_popup, null,
						false);

		// The popup has a fixed size of 232 by 92 dp converted to pixels, and the true argument
		// makes it focusable.
		final float width = Engine.pixelFromDp(getResources(), 232);
		final float height = Engine.pixelFromDp(getResources(), 92);
		mPopupWindow = new PopupWindow(view, (int)width,(int)height, true);
		
		// set the player avatar
		final ImageView  imageView = (ImageView)view.findViewById(R.id.stats_formation_popup_player_avatar);
		mImageFetcher.loadImage(Configuration.playerLogoUrl(value.portrait), imageView, R.drawable.player_picture_default);
		
		Log.d(TAG,"formation value:"+value.getFormattedName()+" no:"+value.playerNumber+" position:"+value.countryName);
		// set the age
		mAgeView = (TextView)view.findViewById(R.id.stats_formation_popup_player_age);
		mAgeView.setText(String.valueOf(value.age));
		
		// set the position
		mPositionView = (TextView)view.findViewById(R.id.stats_formation_popup_player_position);
		mPositionView.setText(value.positionCNName);
		
		// set the nation
		mCountryView = (TextView)view.findViewById(R.id.stats_formation_popup_player_country);
		mCountryView.setText(value.countryName);
		
		// 需要设置一下此参数，点击外边可消失
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		mPopupWindow.setOutsideTouchable(true);

		//开方式点击View 为空则自己取消
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		inflater.inflate(
				R.layout.stats_formation_layout, null);
		// Shows the popup just below the tapped number view.
		mPopupWindow.showAsDropDown(anchorView);
	}
	
	/**
	 * Callback used by FormationPresenter.loadPlayer with the parsed country, age and position.
	 */
	public void showPlayerDetail(final String country,String age,String position) {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {

			}
	} 
}
