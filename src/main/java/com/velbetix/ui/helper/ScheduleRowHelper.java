/*
 * Fills one schedule list row for a Game using the view-holder pattern. initViewHolder looks up
 * the row's child views once and stores them in a ViewHolderSchedule. templateRound reads the
 * round format string, which initRowData later takes as an argument. initRowData then copies the
 * teams, score, round, kick-off time, date and logos into the holder's views. initViewHolder must
 * run on a holder before initRowData, because initRowData writes straight into the holder's
 * fields. Both date formatters are static and shared by every call.
 */
package com.velbetix.ui.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.StringUtils;
import com.velbetix.ui.model.Game;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduleRowHelper {
    /**
     * This formatter and the one below use the default time zone and locale. The time pattern
     * gives a 24-hour hour and minute, such as 19:30.
     */
    private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat sdfDate = new SimpleDateFormat("MM月dd日");

    /**
     * Caches the row's child views so a reused row skips the findViewById lookups.
     */
    public static class ViewHolderSchedule {
        public ImageView homeLogo;
        public ImageView visitLogo;
        public ImageView leagueLogo;
        public TextView homeName;
        public TextView visitName;
        public TextView result;
        public TextView round;
        public TextView date;
        public TextView time;
    }

    public static void initViewHolder(View rowView, ViewHolderSchedule mHolder) {
        mHolder.homeLogo = (ImageView) rowView.findViewById(R.id.imageview_schedule_home_logo);
        mHolder.visitLogo = (ImageView) rowView.findViewById(R.id.imageview_schedule_visit_logo);
        mHolder.homeName = (TextView) rowView.findViewById(R.id.textview_schedule_home_name);
        mHolder.visitName = (TextView) rowView.findViewById(R.id.textview_schedule_visit_name);
        mHolder.result = (TextView) rowView.findViewById(R.id.textview_schedule_result);
        mHolder.round = (TextView) rowView.findViewById(R.id.textview_schedule_round);
        // The league logo field is taken from the image view whose id names the round.
        mHolder.leagueLogo = (ImageView) rowView.findViewById(R.id.imageview_schedule_round);
        mHolder.date = (TextView) rowView.findViewById(R.id.textview_schedule_date);
        mHolder.time = (TextView) rowView.findViewById(R.id.textview_schedule_time);
    }

    /**
     * initRowData passes the returned string to String.format with game.matchWeek, so its
     * placeholder must accept that value.
     */
    public static String templateRound(Activity activity) {
        return activity.getResources().getString(R.string.myteam_schedule_round);
    }

    public static void initRowData(Game game, ViewHolderSchedule mHolder, ImageFetcher mImageFetcher,
            String templateRound) {
        // Team and league images are fetched asynchronously by the ImageFetcher from URLs built by
        // Configuration, each into its own holder view.
        mImageFetcher.loadImage(Configuration.teamLogoUrl(game.homeLogo), mHolder.homeLogo);
        mImageFetcher.loadImage(Configuration.teamLogoUrl(game.visitLogo), mHolder.visitLogo);
        mHolder.homeName.setText(game.homeCNAlias);
        mHolder.visitName.setText(game.visitCNAlias);
        mHolder.result.setText(game.getFormatedScoreResultText());
        mHolder.round.setText(String.format(templateRound, game.matchWeek));
        // The game's time string is read as a long and treated as milliseconds since the epoch. 0
        // is given to StringUtils.parseLong as its second argument, and a result of 0 would
        // display the epoch instant.
        Date gameScheduleDate = new Date(StringUtils.parseLong(game.matchGTM8Time, 0));
        // The time and the date both come from the same Date, so the two labels always describe
        // the same instant.
        mHolder.time.setText(sdfTime.format(gameScheduleDate));
        mHolder.date.setText(sdfDate.format(gameScheduleDate));
        mImageFetcher.loadImage(Configuration.leagueMiniLogoUrl(game.leagueENAlias), mHolder.leagueLogo);
    }

}
