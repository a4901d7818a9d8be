/*
 * Builds the player info tab. It inflates one layout and loads a player photo and a
 * country-of-birth flag from the PlayersV2 passed in. It fills the profile text fields, then
 * appends one labelled row per season statistic. All of this runs once from the constructor, so
 * the view is complete when getLayout is first called. Statistic rows alternate background shades
 * through a counter that persists between rows.
 */
package com.velbetix.ui.layoutmanager.player;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.layoutmanager.BaseLayout;
import com.velbetix.ui.model.statistics.PlayersV2;
import com.velbetix.util.StringUtil;

import java.util.Calendar;

/**
 * 球员详情：信息
 * 
 */
public class PlayerLayoutTap1 extends BaseLayout {

	View view;
	private PlayersV2 mPlayersV2;
	/**
	 * Counts the rows added by addDataItem, and its parity picks each row's shade. It must start
	 * at 0 for the first row to be shaded.
	 */
	private int itemIndex = 0;
	/**
	 * The player must be stored before init runs, because inflating and filling read it straight
	 * away.
	 */
	public PlayerLayoutTap1(Context context, ImageFetcher mImageFetcher, PlayersV2 mPlayersV2) {
		super(context, mImageFetcher);
		this.mPlayersV2 = mPlayersV2;
		init();
	}

	private void init() {
		view = View.inflate(ctx, R.layout.player_tap1, null);
		showPlayer();
	}

	@Override
	public View getLayout() {
		return view;
	}

	private void showPlayer() {
		
		ImageView logo = (ImageView) view.findViewById(R.id.logo);
		// An exception from the image fetch is dropped, so the text fields below are still filled.
		try {
			mImageFetcher.loadImage(mPlayersV2.logourl, logo, R.drawable.player_picture_default);
		} catch (Exception ex) {
		}

		ImageView country_logo = (ImageView) view.findViewById(R.id.country_logo);
		try {
			mImageFetcher.loadImage(StringUtil.getCountryLogo(mPlayersV2.country_of_birth_id), country_logo,
					R.drawable.setteams_list_ic_country);
		} catch (Exception ex) {
		}
		// getAge returns "" when the birth date has no "-", which leaves the age field blank.
		showTxtValue(R.id.age, getAge()); // 年龄
		showTxtValue(R.id.position, mPlayersV2.position);// position
		showTxtValue(R.id.country, mPlayersV2.nationality); // 国籍
		showTxtValue(R.id.name, mPlayersV2.name); // 姓名
		showTxtValue(R.id.firstname, mPlayersV2.first_name); // 中文名
		showTxtValue(R.id.birth, mPlayersV2.date_of_birth); // 出生日期
		showTxtValue(R.id.country_2, mPlayersV2.nationality); // 国籍
		showTxtValue(R.id.birthplace, mPlayersV2.country_of_birth);// 出生地
		// Units are appended by string concatenation, so the field shows the raw value followed by
		// "cm" or "kg".
		showTxtValue(R.id.height, mPlayersV2.height + "cm");// 身高
		showTxtValue(R.id.weight, mPlayersV2.weight + "kg");// 体重
		showTxtValue(R.id.foot, mPlayersV2.foot);// 惯用脚

		showPlayerStatics();
	}

	private void showPlayerStatics() {
		
		showTxtValue(R.id.title,"赛季数据");
		LinearLayout layout_data=(LinearLayout) view.findViewById(R.id.layout_data);
		// Twelve rows are added in this order; with itemIndex at 0, the season row is shaded, the
		// team row white, and so on alternately.
		layout_data.addView(addDataItem("赛季:",mPlayersV2.season_name));
		layout_data.addView(addDataItem("球队:",mPlayersV2.club_name));
		layout_data.addView(addDataItem("联赛:",mPlayersV2.competition_name));
		layout_data.addView(addDataItem("进球:",mPlayersV2.goals));
		layout_data.addView(addDataItem("点球:",mPlayersV2.penalty_goals));
		layout_data.addView(addDataItem("上场次数:",mPlayersV2.appearances));
		layout_data.addView(addDataItem("红牌:",mPlayersV2.red_cards));
		layout_data.addView(addDataItem("黄牌:",mPlayersV2.yellow_cards));
		layout_data.addView(addDataItem("替补上:",mPlayersV2.substitute_in));
		layout_data.addView(addDataItem("替补下:",mPlayersV2.substitute_out));
		layout_data.addView(addDataItem("上场时间:",mPlayersV2.minutes_played));
		layout_data.addView(addDataItem("球衣号码:",mPlayersV2.shirtnumber));
	}

	/**
	 * Inflates a fresh row, sets its label and value, and paints it by itemIndex parity: index 0
	 * gives 0xfff0f0ef, index 1 opaque white, and then the counter advances.
	 */
	private View addDataItem(String param, String value) {
		LinearLayout layout = (LinearLayout) View.inflate(ctx, R.layout.item_player_statics, null);
		showTxtValue(layout, R.id.param, param);
		showTxtValue(layout, R.id.value, value);
		if (itemIndex % 2 == 0) {
			layout.setBackgroundColor(0xfff0f0ef);
		} else {
			layout.setBackgroundColor(0xffffffff);
		}
		itemIndex++;
		return layout;
	}

	/**
	 * Looks up the TextView inside the given row rather than the root view, so each statistic row
	 * gets its own param and value fields set.
	 */
	private void showTxtValue(View layout, int id, String value) {
		((TextView) layout.findViewById(id)).setText(value);
	}

	/**
	 * Searches the whole inflated tab, and the id must name a TextView there or the cast fails.
	 */
	private void showTxtValue(int id, String value) {
		((TextView) view.findViewById(id)).setText(value);
	}

	/**
	 * Age is the current calendar year minus the year before the first "-" of date_of_birth, so
	 * birthdays later in the year are ignored: born "1990-12-31", read in 2020, gives 30. A null
	 * date or one without "-" gives an empty string.
	 */
	public String getAge() {
		Calendar ca = Calendar.getInstance();
		int mYear = ca.get(Calendar.YEAR);
		if (mPlayersV2.date_of_birth == null || mPlayersV2.date_of_birth.indexOf("-") < 0) return "";
		// Integer.valueOf throws NumberFormatException if the text before the first "-" is not a
		// whole number.
		int birthyear=Integer.valueOf(mPlayersV2.date_of_birth.substring(0,mPlayersV2.date_of_birth.indexOf("-")));
		return String.valueOf(mYear - birthyear);
	}
}
