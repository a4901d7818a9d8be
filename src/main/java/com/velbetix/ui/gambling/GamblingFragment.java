/*
 * Shows a list of quiz rows, loading quiz groups and their schedules through GamblingPresenter,
 * either for one schedule id taken from the fragment arguments or for all schedules. The stored
 * user's objectId is passed to the presenter, or "0" when no user exists. The presenter calls back
 * show, which builds a QuizAdapter that expands each quiz group into three rows paired by index
 * with the schedule list. Tapping a row opens GamblingDetailActivity with the quiz and game
 * serialized by Gson, and a RESULT_OK return for REQ_CODE_DETAIL hides the list behind the loading
 * view and reloads it. mScheduleId is shared state: when positive, show adds a show-all footer
 * whose click sets it to -1 and reloads everything.
 */
package com.velbetix.ui.gambling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velbetix.Engine;
import com.velbetix.db.UserProvider;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.MainActivity;
import com.velbetix.ui.components.ListBaseAdapter;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.QuizGroup;
import com.velbetix.ui.model.User;

import java.text.SimpleDateFormat;
import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class GamblingFragment extends RoboFragment {

    private static final String TAG = GamblingFragment.class.getSimpleName();

    /**
     * Progress view shown while a load is pending and hidden by show once data arrives.
     */
    @InjectView(R.id.loading)
    RelativeLayout loading;
    @InjectView(R.id.gambling_quiz_list_view)
    private PullToRefreshListView mPullRefreshListView;

    MainActivity mMain;
    private GamblingPresenter mPresenter;
    private ImageFetcher mImageFetcher;
    /**
     * Schedule currently being shown; any value above zero means a single schedule, which decides
     * in show whether the show-all footer appears.
     */
    private int mScheduleId;
    /**
     * Inflated once in onCreate and reused; show always removes it before deciding whether to add
     * it again, so it is never attached twice.
     */
    private View mFooter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Gambling fragment init");
        super.onCreate(savedInstanceState);
        mMain = (MainActivity) Engine.getInstance().getMainActivity();
        // The presenter receives this fragment so that its load callbacks can call show.
        mPresenter = new GamblingPresenter(GamblingFragment.this);
        mImageFetcher = Engine.getImageFetcher(getActivity());
        mFooter = LayoutInflater.from(getActivity()).inflate(R.layout.gambling_quiz_list_footer_show_all, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gambling_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 for a missing key, so a missing bundle, a missing key or any id
        // of 0 or less all fall back to loading every schedule.
        if (null != bundle && bundle.getInt("scheduleId") > 0) {
            mScheduleId = bundle.getInt("scheduleId");
            Log.d(TAG, "load schedule as schedule id:" + mScheduleId);
            refresh(mScheduleId);
        } else {
            Log.d(TAG, "load all schedule");
            loadAll();
        }
    }

    /**
     * Loads every schedule, using "0" as the user id when no user is stored; it leaves mScheduleId
     * unchanged, so callers that want the footer gone set it first, as the footer click does.
     */
    private void loadAll() {
        UserProvider provider = new UserProvider(getActivity());
        if (!provider.isUserExits()) {
            Log.d(TAG, "user not existing");
            mPresenter.loadQuizsList("0");
        } else {
            User user = provider.getUser();
            mPresenter.loadQuizsList(user.objectId);
        }
    }

    /**
     * Records scheduleId before requesting, so that when the presenter calls show the footer
     * decision uses this schedule.
     */
    public void refresh(final int scheduleId) {
        Log.d(TAG, "ready to refresh the scheduleL:" + scheduleId);
        UserProvider provider = new UserProvider(getActivity());
        mScheduleId = scheduleId;
        if (!provider.isUserExits()) {
            Log.d(TAG, "user not existing");
            mPresenter.loadQuizsList("0", scheduleId);
        } else {
            User user = provider.getUser();
            mPresenter.loadQuizsList(user.objectId, scheduleId);
        }

    }

    public void show(List<QuizGroup> quizGroups, List<Game> schedules) {
        // With no groups or no schedules a message is shown, but rendering still continues with an
        // adapter whose count is zero.
        if (0 == quizGroups.size() || 0 == schedules.size()) {
            Toast.makeText(getActivity(), "赔率还在计算中，晚点再来", Toast.LENGTH_LONG).show();
        }

        Log.d(TAG, "showing quiz group now, hide loading, quiz group size:" + quizGroups.size());

        // Pull gestures are turned off; the list is only reloaded by the code paths in this
        // fragment.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        ListView actualListView = mPullRefreshListView.getRefreshableView();
        QuizAdapter adapter = new QuizAdapter(getActivity(), quizGroups, schedules, mImageFetcher);
        actualListView.setAdapter(adapter);
        loading.setVisibility(View.GONE);
        mPullRefreshListView.setVisibility(View.VISIBLE);
        mPullRefreshListView.getRefreshableView().setVisibility(View.VISIBLE);
        // Removing first keeps the footer from being added twice; for example after a footer click
        // sets mScheduleId to -1, the reload's show removes it and does not add it back.
        mPullRefreshListView.getRefreshableView().removeFooterView(mFooter);
        if (mScheduleId > 0) {
            mFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "show all gambling");
                    mScheduleId = -1;
                    loadAll();
                }
            });
            mPullRefreshListView.getRefreshableView().addFooterView(mFooter);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "cache the result, that act done");
        // Reacts only to a RESULT_OK return from the detail screen started with REQ_CODE_DETAIL;
        // the list is hidden and the loading view shown until show runs again.
        if (Activity.RESULT_OK == resultCode && REQ_CODE_DETAIL == requestCode) {
            Log.d(TAG, "user submitted the odds before");
            loading.setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.GONE);
            mPullRefreshListView.getRefreshableView().setVisibility(View.GONE);
            UserProvider provider = new UserProvider(getActivity());
            // Without a stored user every schedule is reloaded and mScheduleId keeps its previous
            // value, so the footer follows whatever schedule was shown before.
            if (!provider.isUserExits()) {
                Log.d(TAG, "user not existing");
                mPresenter.loadQuizsList("0");
            } else {
                User user = provider.getUser();
                // The result intent's extras must carry scheduleId; storing it makes show add the
                // footer when the id is positive.
                mScheduleId = data.getExtras().getInt("scheduleId");
                Log.d(TAG, "user just make a voted for schedule id:" + data.getExtras().getInt("scheduleId"));
                mPresenter.loadQuizsList(user.objectId, data.getExtras().getInt("scheduleId"));
            }
        } else {
            Log.d(TAG, "do nothing");
        }
    }

    // Each quiz group is shown as three rows, one per quiz.
    private class QuizAdapter extends ListBaseAdapter {

        /**
         * One shared field overwritten on every getView call, holding the holder of the row
         * currently being bound.
         */
        private ViewHolder mHolder;
        /**
         * Parallel to mList of quiz groups: the schedule at index i belongs to the group at index
         * i.
         */
        private List<Game> mSchedules;

        public QuizAdapter(Activity activity, List<QuizGroup> quizGroups, List<Game> schedules, ImageFetcher imageFetcher) {
            super(activity, quizGroups, imageFetcher);
            mSchedules = schedules;
        }

        @Override
        public int getCount() {
            // Only groups that have a matching schedule are shown, three rows each; for example 4
            // groups and 3 schedules give 9 rows.
            return Math.min(mList.size(), mSchedules.size()) * 3;
        }

        @Override
        public Object getItem(int position) {
            // Three consecutive rows share one group; for example position 7 maps to group 7 / 3 =
            // 2.
            return mList.get(position / 3);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id of -1.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final QuizGroup quizGroup = (QuizGroup) getItem(position);
            Log.d(TAG, "get game from mschedules:" + position + " size:" + mSchedules.size());
            // The schedule is picked with the same index as the group, which is why getCount never
            // goes past the shorter list.
            final Game game = mSchedules.get(position / 3);
            QuizGroup.Quiz quiz;
            // The remainder chooses the quiz within the group; position 7 gives 7 % 3 = 1, the
            // second quiz of group 2, so each group needs at least three quizzes.
            if (position % 3 == 0) {
                quiz = quizGroup.quizs.get(0);
            } else if (position % 3 == 1) {
                quiz = quizGroup.quizs.get(1);
            } else {
                quiz = quizGroup.quizs.get(2);
            }
            // A row layout is inflated and its views looked up only when there is no recycled
            // view; otherwise the cached holder is read back from the view's tag.
            if (convertView == null) {
                View rowView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.gambling_quiz_list_win_item, null);

                convertView = rowView;
                mHolder = new ViewHolder();
                convertView.setTag(mHolder);

                mHolder.title = (TextView) rowView
                        .findViewById(R.id.gambling_quiz_share_item_title);
                mHolder.homeLogo = (ImageView) rowView
                        .findViewById(R.id.gambling_quiz_team_home_logo);
                mHolder.visitLogo = (ImageView) rowView
                        .findViewById(R.id.gambling_quiz_team_visit_logo);
                mHolder.date = (TextView) rowView
                        .findViewById(R.id.gambling_quiz_schedule_date);
                mHolder.time = (TextView) rowView
                        .findViewById(R.id.gambling_quiz_schedule_time);
                mHolder.homeName = (TextView) rowView
                        .findViewById(R.id.gambling_quiz_team_home_name);
                mHolder.visitName = (TextView) rowView
                        .findViewById(R.id.gambling_quiz_team_visit_name);
                mHolder.thirdOdds = (TextView) rowView
                        .findViewById(R.id.gambling_quiz_third_odds);
                mHolder.secondOdds = (TextView) rowView
                        .findViewById(R.id.gambling_quiz_second_odds);
                mHolder.firstOdds = (TextView) rowView
                        .findViewById(R.id.gambling_quiz_first_odds);
                mHolder.thirdOddsName = (TextView) rowView
                        .findViewById(R.id.gambling_quiz_third_odds_name);
                mHolder.secondOddsName = (TextView) rowView
                        .findViewById(R.id.gambling_quiz_second_odds_name);
                mHolder.firstOddsName = (TextView) rowView
                        .findViewById(R.id.gambling_quiz_first_odds_name);
                mHolder.oddsBar = (LinearLayout) rowView
                        .findViewById(R.id.gambling_quiz_odds_bar);
                mHolder.firstMark = (ImageView) rowView
                        .findViewById(R.id.gambling_quiz_rate_mark_first_bg);
                mHolder.secondMark = (ImageView) rowView
                        .findViewById(R.id.gambling_quiz_rate_mark_second_bg);
                mHolder.thirdMark = (ImageView) rowView
                        .findViewById(R.id.gambling_quiz_rate_mark_third_bg);

                // The per-option views are also gathered into arrays in first, second, third order
                // so they can be addressed by option index.
                mHolder.marks = new ImageView[]{
                        mHolder.firstMark,
                        mHolder.secondMark,
                        mHolder.thirdMark
                };

                mHolder.odds = new TextView[]{
                        mHolder.firstOdds,
                        mHolder.secondOdds,
                        mHolder.thirdOdds
                };

                mHolder.voteDetailBar = (LinearLayout) rowView.findViewById(R.id.gambling_quiz_win_vote_detail_container);
                mHolder.voteFirst = (TextView) rowView.findViewById(R.id.gambling_quiz_vote_first_count);
                mHolder.voteSecond = (TextView) rowView.findViewById(R.id.gambling_quiz_vote_second_count);
                mHolder.voteThird = (TextView) rowView.findViewById(R.id.gambling_quiz_vote_third_count);

                mHolder.voteFirstIcon = (ImageView) rowView.findViewById(R.id.gambling_quiz_vote_first_icon);
                mHolder.voteSecondIcon = (ImageView) rowView.findViewById(R.id.gambling_quiz_vote_second_icon);
                mHolder.voteThirdIcon = (ImageView) rowView.findViewById(R.id.gambling_quiz_vote_third_icon);
                mHolder.voteFirstContainer = rowView.findViewById(R.id.gamlbing_quiz_vote_first_container);
                mHolder.voteSecondContainer = rowView.findViewById(R.id.gamlbing_quiz_vote_second_container);
                mHolder.voteThirdContainer = rowView.findViewById(R.id.gamlbing_quiz_vote_third_container);



                mHolder.oddsNames = new TextView[]{
                        mHolder.firstOddsName,
                        mHolder.secondOddsName,
                        mHolder.thirdOddsName
                };

                mHolder.voteIcons = new ImageView[]{
                        mHolder.voteFirstIcon,
                        mHolder.voteSecondIcon,
                        mHolder.voteThirdIcon
                };

                mHolder.voteTexts = new TextView[]{
                        mHolder.voteFirst,
                        mHolder.voteSecond,
                        mHolder.voteThird
                };

               mHolder.oddsFirstContainer =
                        rowView.findViewById(R.id.gambling_quiz_first_odds_container);
                mHolder.oddsSecondContainer =
                        rowView.findViewById(R.id.gambling_quiz_second_odds_container);
                mHolder.oddsThirdContainer =
                        rowView.findViewById(R.id.gambling_quiz_third_odds_container);

                mHolder.icon = (ImageView) rowView.findViewById(R.id.gambling_quiz_share_item_icon);

                mHolder.voteContainers = new View[]{
                        mHolder.voteFirstContainer, mHolder.voteSecondContainer, mHolder.voteThirdContainer,
                };
                mHolder.oddsContainers = new View[]{
                        mHolder.oddsFirstContainer, mHolder.oddsSecondContainer, mHolder.oddsThirdContainer,
                };

            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // Fills the row's views from the chosen quiz and its schedule; this runs on every
            // bind, so recycled rows get fresh content.
            GamblingHelper.renderSchedule(mImageFetcher, getResources(),
                    mHolder, quiz, game);

            // The quiz and game are stored on the row itself under view-id keys, so the click
            // listener reads the values from the latest bind rather than ones captured when the
            // view was created.
            convertView.setTag(R.id.gambling_quiz_share_item_title, quiz);
            convertView.setTag(R.id.gambling_quiz_schedule_date, game);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Game game = (Game) v.getTag(R.id.gambling_quiz_schedule_date);
                    // When GamblingHelper.isNotAllowToVote reports the game is closed, a message
                    // is shown and no detail screen is opened.
                    if (GamblingHelper.isNotAllowToVote(game)) {
                        Toast.makeText(getActivity(), "投注已经结束", Toast.LENGTH_LONG).show();
                    } else {
                        Log.d(TAG, "select the quiz");
                        Intent intent = new Intent(getActivity(), GamblingDetailActivity.class);
                        // Quiz and game are passed as JSON strings under the "quiz" and "game"
                        // extras, serialized from the objects stored in the row's tags.
                        Gson gson = new Gson();
                        String jsonQuiz = gson.toJson(v.getTag(R.id.gambling_quiz_share_item_title));
                        String jsonGame = gson.toJson(v.getTag(R.id.gambling_quiz_schedule_date));
                        intent.putExtra("quiz", jsonQuiz);
                        intent.putExtra("game", jsonGame);
                        // Starting for a result makes the detail screen's outcome arrive in
                        // onActivityResult with REQ_CODE_DETAIL.
                        startActivityForResult(intent, REQ_CODE_DETAIL);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Caches every view of one quiz row so it is looked up once per inflated row; being static, it
     * holds no reference to the fragment.
     */
    public static class ViewHolder {
        TextView title;
        ImageView homeLogo;
        ImageView visitLogo;
        TextView date;
        TextView time;
        TextView homeName;
        TextView visitName;
        TextView thirdOdds;
        TextView secondOdds;
        TextView firstOdds;
        TextView thirdOddsName;
        TextView secondOddsName;
        TextView firstOddsName;
        LinearLayout oddsBar;
        LinearLayout voteDetailBar;

        TextView voteFirst;
        TextView voteSecond;
        TextView voteThird;

        ImageView voteFirstIcon;
        ImageView voteSecondIcon;
        ImageView voteThirdIcon;

        ImageView firstMark;
        ImageView secondMark;
        ImageView thirdMark;
        View voteFirstContainer;
        View voteSecondContainer;
        View voteThirdContainer;
        /**
         * These arrays refer to the same views as the individual fields above, ordered first,
         * second, third.
         */
        ImageView[] marks;
        TextView[] odds;
        TextView[] oddsNames;
        ImageView[] voteIcons;
        TextView[] voteTexts;
        View[] voteContainers;

        View oddsFirstContainer;
        View oddsSecondContainer;
        View oddsThirdContainer;
        View[] oddsContainers;

        ImageView icon;

    }

    /**
     * Shared formats: a 24-hour clock such as 21:05, and a month name followed by the day and a
     * trailing character.
     */
    private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat sdfDate = new SimpleDateFormat("MMMdd日");

    /**
     * Request code that tags the detail-screen launch, checked in onActivityResult.
     */
    public static final int REQ_CODE_DETAIL = 11;

}
