/*
 * Shows one quiz of a match, takes a stake on it and sells credits on the side. onCreate parses
 * the quiz and game from JSON extras and builds one radio button per option. It then asks
 * GamblingDetailPresenter for the user's balance, after a login if no user is stored, and for the
 * items for sale. The public methods set the screen from results: show and showRemainCredit set
 * mBalance, which onSubmit checks stakes against. showBuyItems lists offers whose buttons start a
 * payment, and submitted closes the activity on success or re-enables submitting on a refusal.
 */
package com.velbetix.ui.gambling;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bop42.velbetix.R;
import com.google.gson.Gson;
import com.velbetix.Engine;
import com.velbetix.db.UserProvider;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.stack.utils.ProgressUtil;
import com.velbetix.ui.LoginDialogActivity;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.QuizGroup;
import com.velbetix.ui.model.User;
import com.velbetix.util.PaypalUtil;

import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * One quiz of a match: the options with their odds, the user's credit balance and a stake entry.
 * A submitted stake returns RESULT_OK with the schedule id. Credits can be bought here; they are
 * charged only for an order the payment reports paid.
 */
public class GamblingDetailActivity extends RoboFragmentActivity {

    private static final String TAG = GamblingDetailActivity.class.getSimpleName();

    /**
     * RoboGuice fills these fields from the layout once setContentView has run, so they cannot be
     * used before it.
     */
    @InjectView(R.id.gambling_detail_back)
    View mBack;
    @InjectView(R.id.gambling_detail_home_logo)
    ImageView mHomeLogo;
    @InjectView(R.id.gambling_detail_visit_logo)
    ImageView mVisitLogo;
    @InjectView(R.id.gambling_detail_home_name)
    TextView mHomeName;
    @InjectView(R.id.gambling_detail_visit_name)
    TextView mVisitName;
    @InjectView(R.id.gambling_detail_quiz_title)
    TextView mQuizTitle;
    @InjectView(R.id.gambling_detail_balance)
    TextView mBalanceText;
    @InjectView(R.id.gambling_detail_loading)
    ProgressBar mLoading;
    @InjectView(R.id.gambling_detail_options)
    RadioGroup mOptions;
    @InjectView(R.id.gambling_detail_stake)
    EditText mStake;
    @InjectView(R.id.gambling_detail_submit)
    Button mSubmit;
    @InjectView(R.id.gambling_detail_pay_status)
    TextView mPayStatus;
    @InjectView(R.id.gambling_detail_buy_items)
    LinearLayout mBuyItemsContainer;

    /**
     * Created with this activity; it loads the balance and the buy items, submits stakes and
     * charges paid orders.
     */
    private GamblingDetailPresenter mPresenter;
    private QuizGroup.Quiz mQuiz;
    private Game mGame;
    private User mUser;
    private ImageFetcher mImageFetcher;
    /**
     * -1 until the balance has arrived.
     */
    private int mBalance = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gambling_detail_layout);

        Gson gson = new Gson();
        // The quiz and game arrive as JSON in the extras "quiz" and "game"; both must be present,
        // since showQuiz reads them at once.
        mQuiz = gson.fromJson(getIntent().getStringExtra("quiz"), QuizGroup.Quiz.class);
        mGame = gson.fromJson(getIntent().getStringExtra("game"), Game.class);
        mPresenter = new GamblingDetailPresenter(this);
        mImageFetcher = Engine.getImageFetcher(this);

        // Runs after setContentView because it needs the injected views.
        showQuiz();

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        mUser = new UserProvider(this).getUser();
        if (mUser == null) {
            // No balance will load without a user, so the spinner is hidden; a login from the
            // dialog comes back to onActivityResult.
            dismissLoading();
            Toast.makeText(this, "请先进行用户登录或注册..", Toast.LENGTH_LONG).show();
            LoginDialogActivity.luncherLoginDialogActivity(this);
        } else {
            mPresenter.load(mUser.objectId);
        }
        // Offers load whether or not anyone is logged in.
        mPresenter.loadBuyItems();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logged in from the dialog opened in onCreate: now the balance can be loaded.
        if (requestCode == LoginDialogActivity.USER_LOGIN_REQCODE && resultCode == RESULT_OK) {
            mUser = new UserProvider(this).getUser();
            if (mUser != null) {
                // Shown again because onCreate hid it when no user was stored.
                mLoading.setVisibility(View.VISIBLE);
                mPresenter.load(mUser.objectId);
            }
        }
    }

    private void showQuiz() {
        mHomeName.setText(mGame.homeCNAlias);
        mVisitName.setText(mGame.visitCNAlias);
        mImageFetcher.loadImage(Configuration.teamLogoUrl(mGame.homeLogo), mHomeLogo,
                R.drawable.teams_logo_default);
        mImageFetcher.loadImage(Configuration.teamLogoUrl(mGame.visitLogo), mVisitLogo,
                R.drawable.teams_logo_default);
        mQuizTitle.setText(mQuiz.quizTitle);

        // One radio button per option, in option order: its position is the index sent as
        // UserResult.
        for (int i = 0; i < mQuiz.quizOptions.length; i++) {
            RadioButton option = new RadioButton(this);
            // quizOdds is read at the same index, so it must be at least as long as quizOptions.
            option.setText(mQuiz.quizOptions[i] + "    赔率 " + mQuiz.quizOdds[i]);
            option.setTextColor(0xFF212121);
            mOptions.addView(option);
        }
        mStake.setHint("投注积分（" + mQuiz.quizMinCost + " - " + mQuiz.quizMaxCost + "）");
    }

    private void onSubmit() {
        if (mUser == null) {
            Toast.makeText(this, "请先进行用户登录或注册..", Toast.LENGTH_LONG).show();
            LoginDialogActivity.luncherLoginDialogActivity(this);
            return;
        }
        int checkedId = mOptions.getCheckedRadioButtonId();
        // -1 is RadioGroup's value for no option checked.
        if (checkedId == -1) {
            Toast.makeText(this, "请选择一个竞猜选项", Toast.LENGTH_SHORT).show();
            return;
        }
        int optionIndex = mOptions.indexOfChild(mOptions.findViewById(checkedId));
        int stake;
        try {
            // An empty or non-numeric entry throws and only prompts for a stake.
            stake = Integer.parseInt(mStake.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入投注积分", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both ends are allowed: with min 10 and max 100, 100 passes and 101 is refused.
        if (stake < mQuiz.quizMinCost || stake > mQuiz.quizMaxCost) {
            Toast.makeText(this, "投注积分须在" + mQuiz.quizMinCost + "到"
                    + mQuiz.quizMaxCost + "之间", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without this check, a balance still at -1 would make every stake look larger than the
        // balance and wrongly report too few credits.
        if (mBalance < 0) {
            Toast.makeText(this, "积分余额还在加载，请稍等", Toast.LENGTH_SHORT).show();
            return;
        }
        // A stake equal to the balance is allowed.
        if (stake > mBalance) {
            Toast.makeText(this, "积分不足，请先购买积分", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(TAG, "submit option:" + optionIndex + " stake:" + stake);
        // The presenter reports only success, so the button stays disabled until the answer.
        mSubmit.setEnabled(false);
        mSubmit.setText("提交中..");
        // optionIndex picks both the index sent and the option text sent with it.
        mPresenter.submit(mQuiz.id, mUser.objectId, optionIndex, stake, mQuiz.quizTitle,
                mGame.scheduleID, mQuiz.quizOptions[optionIndex], mQuiz.quizType);
    }

    private void onBuy(final BuyItem item) {
        if (mUser == null) {
            Toast.makeText(this, "请先进行用户登录或注册..", Toast.LENGTH_LONG).show();
            LoginDialogActivity.luncherLoginDialogActivity(this);
            return;
        }
        Log.d(TAG, "buy product:" + item.objectId);
        // Hides the result line of any earlier payment.
        mPayStatus.setVisibility(View.GONE);
        PaypalUtil.pay(this, item.objectId, item.cNYCost, item.productName,
                new PaypalUtil.OnPayResultListener() {
                    @Override
                    public void onPayResult(String orderId, boolean paid) {
                        Log.d(TAG, "order:" + orderId + " paid:" + paid);
                        if (paid) {
                            ProgressUtil.showProgressBar(GamblingDetailActivity.this, "",
                                    "积分充值中，请稍等..");
                            // Credits are charged only for a paid order, with its order id; the
                            // progress dialog stays up until closeProgress.
                            mPresenter.chargeSafely(mUser.objectId, item.objectId, orderId,
                                    item.productName);
                        } else {
                            // Nothing is charged, and the balance line keeps its value.
                            mPayStatus.setText("付款未完成，积分没有变化");
                            mPayStatus.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    public void show(int balance) {
        // From here on, onSubmit can compare stakes with the balance.
        mBalance = balance;
        mBalanceText.setText("我的积分：" + balance);
    }

    public void showRemainCredit(int value) {
        // The value replaces the balance outright rather than being added to it.
        mBalance = value;
        mBalanceText.setText("我的积分：" + value);
        mPayStatus.setText("购买成功，积分已到账");
        mPayStatus.setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        mLoading.setVisibility(View.GONE);
    }

    public void closeProgress() {
        ProgressUtil.dismissProgressBar();
    }

    public void showBuyItems(List<BuyItem> buyItems) {
        // Clears earlier rows so a repeated load does not list the items twice.
        mBuyItemsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final BuyItem item : buyItems) {
            View row = inflater.inflate(R.layout.gambling_detail_buy_item, mBuyItemsContainer, false);
            ((TextView) row.findViewById(R.id.gambling_detail_buy_item_name)).setText(item.productName);
            ((TextView) row.findViewById(R.id.gambling_detail_buy_item_amount)).setText(
                    "+" + item.amount + " 积分");
            Button price = (Button) row.findViewById(R.id.gambling_detail_buy_item_price);
            price.setText("¥" + item.cNYCost);
            // Each button captures its own final item, so it buys that offer.
            price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBuy(item);
                }
            });
            mBuyItemsContainer.addView(row);
        }
    }

    public void submitted(String response) {
        Log.d(TAG, "submitted, response:" + response);
        // A negative answer is a refusal (-3: the quiz has closed): nothing was staked.
        int code = Integer.parseInt(response);
        // For example, "-3" shows the closed notice, "-1" shows the general failure, and "0" or
        // more counts as success.
        if (code < 0) {
            Toast.makeText(this, code == -3 ? "投注已经结束" : "投注失败，积分没有变化",
                    Toast.LENGTH_SHORT).show();
            // Undoes the disabled state and the submitting text set in onSubmit, so the user can
            // try again.
            mSubmit.setEnabled(true);
            mSubmit.setText("确认投注");
            return;
        }
        Toast.makeText(this, "投注成功", Toast.LENGTH_SHORT).show();
        Intent data = new Intent();
        // The caller gets the match's schedule id under "scheduleId".
        data.putExtra("scheduleId", mGame.scheduleID);
        setResult(RESULT_OK, data);
        finish();
    }
}
