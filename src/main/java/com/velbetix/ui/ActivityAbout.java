/*
 * Shows one of two fixed texts on a title-and-content screen. The betting rules appear when the
 * starting Intent's action is ACTION_RULE, and the about text appears for any other action,
 * including a null action. The back view only finishes the activity.
 */
package com.velbetix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bop42.velbetix.R;

/**
 * 关于和竞猜规则页：设置页用 Intent 的 action "about" 或 "rule" 打开
 */
public class ActivityAbout extends Activity {

    public static final String ACTION_RULE = "rule";

    /**
     * Both texts are constants built into the class rather than read from resources, so they stay
     * the same in every locale.
     */
    private static final String TEXT_ABOUT = "赛点 Velbetix\n\n"
            + "赛点是为球迷打造的足球应用：关注你喜欢的球队，查看赛程、比分直播、球队和球员数据、"
            + "联赛积分榜和射手榜，在大厅和球迷们一起讨论，和好友私信聊天，参加比赛竞猜赢取积分。\n\n"
            + "欢迎通过设置页的“意见反馈”告诉我们你的建议。";

    private static final String TEXT_RULE = "竞猜规则\n\n"
            + "1. 每场比赛提供若干竞猜题目，每个选项都有对应的赔率。\n\n"
            + "2. 选择一个选项并输入投注积分即可参与竞猜，投注积分须在题目规定的最低和最高积分之间，"
            + "且不能超过你当前的积分余额。\n\n"
            + "3. 比赛开始前60分钟停止投注。\n\n"
            + "4. 比赛结束后由系统结算：猜中的选项按“投注积分 × 赔率”返还积分，猜错的投注积分不予返还。\n\n"
            + "5. 积分不足时可以在竞猜页购买积分，购买只有在付款成功后才会到账。\n\n"
            + "6. 积分排行榜按当前积分、投注积分和胜率排名。";

    private TextView mTitle;
    private TextView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be dropped before setContentView; calling requestWindowFeature
        // after it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mTitle = (TextView) findViewById(R.id.activity_about_title);
        mContent = (TextView) findViewById(R.id.activity_about_content);

        // Calling equals on the constant means a null action does not throw; it just falls to the
        // about text.
        if (ACTION_RULE.equals(getIntent().getAction())) {
            mTitle.setText("竞猜规则");
            mContent.setText(TEXT_RULE);
        } else {
            mTitle.setText("关于赛点");
            mContent.setText(TEXT_ABOUT);
        }

        findViewById(R.id.activity_about_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }
}
