/*
 * Fills one list row's views from a quiz and its game: title, team logos, kickoff date and time,
 * team names, odds, option labels and a type icon. isNotAllowToVote decides whether voting has
 * closed, which is 60 minutes or less before kickoff, and renderSchedule shows this by replacing
 * the time text. When detail is requested, the holder switches between a voted look, with vote
 * shares, ticks and the user's per-option values, and an unvoted green look. The two date formats
 * are static and shared by every call.
 */
package com.velbetix.ui.gambling;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;

import com.bop42.velbetix.R;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.StringUtils;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.QuizGroup;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GamblingHelper {

	public static final String TAG = GamblingHelper.class.getSimpleName();

	/**
	 * Both formats use the device's default locale and time zone; sdfTime gives a 24-hour time
	 * such as 19:30.
	 */
	private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat sdfDate = new SimpleDateFormat("MMMdd日");

	/**
	 * Same as the full overload, with the voted-detail section turned on.
	 */
	public static void renderSchedule(ImageFetcher mImageFetcher, Resources resource,
			GamblingFragment.ViewHolder mHolder, QuizGroup.Quiz quiz, Game game) {

		renderSchedule(mImageFetcher, resource, mHolder, quiz, game, true);
	}

	public static boolean isNotAllowToVote(Game game) {
		
		// matchGTM8Time holds epoch milliseconds as text and is parsed with 0 passed as the
		// fallback.
		Date gameScheduleDate = new Date(StringUtils.parseLong(game.matchGTM8Time, 0));
		Date now = new Date();
		// Integer division truncates toward zero, so a match 90.5 minutes away gives 90 and stays
		// open, while one 60 minutes or less away, or already started (a negative value), returns
		// true.
		long minute = (gameScheduleDate.getTime() - now.getTime()) / (60 * 1000);
		
		// voting closes 60 minutes before the match starts
		if (minute <= 60) {
			
			return true;
		}
		return false;
	}
	public static void renderSchedule(ImageFetcher mImageFetcher, Resources resource,
			GamblingFragment.ViewHolder mHolder, QuizGroup.Quiz quiz, Game game,
			boolean isShowUserVotedDetail) {

		mHolder.title.setText(quiz.quizTitle);
		mImageFetcher.loadImage(Configuration.teamLogoUrl(game.visitLogo), mHolder.visitLogo,
				R.drawable.teams_logo_default);
		mImageFetcher.loadImage(Configuration.teamLogoUrl(game.homeLogo), mHolder.homeLogo,
				R.drawable.teams_logo_default);
		
		mHolder.date.setText(game.matchGTM8Time);
		mHolder.time.setText(game.matchWeek);

		// These two setText calls replace the raw text just set, so a 19:30 kickoff shows 19:30 in
		// time and the month plus day in date.
		Date gameScheduleDate = new Date(StringUtils.parseLong(game.matchGTM8Time, 0));
		mHolder.time.setText(sdfTime.format(gameScheduleDate));
		mHolder.date.setText(sdfDate.format(gameScheduleDate));
		
		// Once voting is closed, the formatted time gives way to a fixed closed label; the date
		// stays.
		if (isNotAllowToVote(game)) {

			mHolder.time.setText("已结束");
		}
		
		mHolder.homeName.setText(game.homeCNAlias);
		mHolder.visitName.setText(game.visitCNAlias);

		// Holder arrays are indexed by quiz position, so the holder needs at least as many odds
		// views as quizOdds has entries.
		for (int i = 0; i < quiz.quizOdds.length; i++) {

			mHolder.odds[i].bringToFront();
			mHolder.odds[i].setText(String.valueOf(quiz.quizOdds[i]));
		}

		// Two odds mean a two-way market, so the third slot is hidden; any other count shows it.
		if (quiz.quizOdds.length == 2) {

			mHolder.oddsThirdContainer.setVisibility(View.GONE);
		} else {

			mHolder.oddsThirdContainer.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < quiz.quizOptions.length; i++) {

			mHolder.oddsNames[i].setText(String.valueOf(quiz.quizOptions[i]));
			mHolder.oddsNames[i].bringToFront();
		}

		if (!quiz.hasVoted) {

			// 如果一个选项都没有高亮，把背景色设置成绿色
			for (View view : mHolder.oddsContainers) {

				view.setBackgroundColor(resource.getColor(R.color.ODDS_BAR_GREEN_BG));
			}
		}
		
		if (isShowUserVotedDetail) {

			if (quiz.hasVoted) {

				mHolder.voteDetailBar.setVisibility(View.VISIBLE);

				// Option labels switch to each option's share of votes; votingStatus is a fraction
				// truncated after scaling, so 0.456 shows as 45%.
				for (int i = 0; i < quiz.votingStatus.length; i++) {

					mHolder.oddsNames[i].setText(new StringBuilder().append(
							(int) (quiz.votingStatus[i] * 100)).append("%").toString());
					mHolder.oddsNames[i].setTextSize(20);
					mHolder.oddsNames[i].setTypeface(null, Typeface.BOLD);
					mHolder.oddsNames[i].bringToFront();
					mHolder.oddsNames[i].setTextColor(resource
							.getColor(R.color.ODDS_BAR_RED_ODDS_NAME_HIGHLIGHT));
				}

				// 设置显示成高亮的勾
				for (int i = 0; i < mHolder.marks.length; i++) {
					
					mHolder.marks[i].setBackgroundResource(R.drawable.quiz_ok_pl_bg);
				}
				
				// The same two-or-three rule as the odds row, applied to the vote detail bar.
				if (quiz.votingStatus.length == 2) {

					mHolder.voteThirdContainer.setVisibility(View.GONE);
				} else {

					mHolder.voteThirdContainer.setVisibility(View.VISIBLE);
				}

				// A zero in userVoted means the user did not pick that option, so its count and
				// icon are hidden and its bar is dimmed; any other value is shown as text and the
				// option is highlighted.
				for (int i = 0; i < quiz.userVoted.length; i++) {

					int result = quiz.userVoted[i];

					if (result == 0) {

						mHolder.voteTexts[i].setVisibility(View.GONE);
						mHolder.voteIcons[i].setVisibility(View.GONE);
						mHolder.voteContainers[i].setBackgroundColor(resource
								.getColor(R.color.WHITE));
						mHolder.oddsNames[i]
								.setTextColor(resource
										.getColor(R.color.ODDS_BAR_RED_ODDS_NAME_HIGHLIGHT_NOT_VOTED));

						// 设置显示成未高亮的勾
						mHolder.marks[i].setBackgroundResource(R.drawable.quiz_pl_bg);
						// 设置投票条底色
						mHolder.oddsContainers[i].setBackgroundColor(resource
								.getColor(R.color.ODDS_BAR_RED_BG_NOT_HIGHLIGHT));
					} else {

						mHolder.oddsNames[i].setTextColor(resource
								.getColor(R.color.ODDS_BAR_RED_ODDS_NAME_HIGHLIGHT));

						mHolder.voteTexts[i].setText(String.valueOf(result));
						mHolder.voteTexts[i].setVisibility(View.VISIBLE);
						mHolder.voteIcons[i].setVisibility(View.VISIBLE);

						mHolder.voteContainers[i].setBackgroundColor(resource
								.getColor(R.color.gambling_list_voted_container_bg));

						// 设置显示成高亮的勾
						mHolder.marks[i].setBackgroundResource(R.drawable.quiz_ok_pl_bg);
						// 设置投票条底色
						mHolder.oddsContainers[i].setBackgroundColor(resource
								.getColor(R.color.ODDS_BAR_RED_BG));
					}
				}

				mHolder.voteDetailBar.setVisibility(View.VISIBLE);
			} else {

				// The unvoted branch resets the typeface, colour and ticks that the voted branch
				// sets on the same holder.
				for (int i = 0; i < quiz.votingStatus.length; i++) {

					mHolder.oddsNames[i].setTypeface(null, Typeface.NORMAL);
					mHolder.oddsNames[i].bringToFront();
					mHolder.oddsNames[i].setTextColor(resource
							.getColor(R.color.ODDS_BAR_GREEN_ODDS_NAME_NORMAL));
				}

				mHolder.oddsBar.setBackgroundColor(resource.getColor(R.color.ODDS_BAR_GREEN_BG));

				// 设置显示成未高亮的勾
				for (int i = 0; i < mHolder.marks.length; i++) {
					mHolder.marks[i].setBackgroundResource(R.drawable.quiz_pl_default);
				}

				for (int i = 0; i < quiz.quizOdds.length; i++) {

					mHolder.odds[i].setText(String.valueOf(quiz.quizOdds[i]));
				}

				mHolder.voteDetailBar.setVisibility(View.GONE);
			}
		}

		// The icon is chosen by quizType, which is appended to the base address just before the
		// .png extension.
		String iconUrl = Configuration.url("http://images.example/SoccerData/quiz_title_ic_")
				+ quiz.quizType + ".png";
		mImageFetcher.loadImage(iconUrl, mHolder.icon);
	}
}
