/*
 * Changes a membership card's points. The user enters or steps an amount, picks add or deduct,
 * adds a remark and submits it to the server. bindCard must set a card number before confirming;
 * otherwise submission only shows a toast. Confirm sends the amount as "score", prefixed with a
 * minus when deducting. A 200 status calls onResult with an empty array and shows a toast, and any
 * other status goes to TaskResult.handleStatusCode. The dialog dismisses right after enqueueing,
 * so the reply arrives after it has closed.
 */
package com.draveto.auto.customer.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 积分变更对话框
 */
public class ScoreChangeDialog extends Dialog implements View.OnClickListener {

    /**
     * Null until bindCard runs; submitScoreChange refuses to send while it is empty.
     */
    private String cardNum;

    private final TaskListener callback;

    /**
     * Kept so non-200 replies can be handled against the hosting activity.
     */
    private Activity activity;

    private TextView scoreLabel;

    private EditText scoreInput;
    private ImageView decreaseButton;
    private ImageView increaseButton;

    private EditText remarkInput;

    private RadioGroup operationGroup;

    private Button confirmButton;

    // 0: 增加积分, 1: 扣减积分
    private int operationType;

    public ScoreChangeDialog(Activity activity, TaskListener callback) {
        super(activity, R.style.AppDialog);
        this.activity = activity;

        setContentView(R.layout.dialog_score_change);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.callback = callback;
        initViews();
    }

    /**
     * All views are looked up once, right after setContentView, so the click handlers can rely on
     * them being set.
     */
    private void initViews() {
        scoreLabel = (TextView) findViewById(R.id.current_score);

        scoreInput = (EditText) findViewById(R.id.input_score);

        decreaseButton = (ImageView) findViewById(R.id.btn_decrease);
        decreaseButton.setOnClickListener(this);

        increaseButton = (ImageView) findViewById(R.id.btn_increase);
        increaseButton.setOnClickListener(this);

        remarkInput = (EditText) findViewById(R.id.input_remark);

        operationGroup = (RadioGroup) findViewById(com.luck.picture.lib.R.id.radio);
        operationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any other checked id leaves operationType as it was; it starts at 0, so the
                // default is adding points.
                if (i == R.id.radio_add) {
                    operationType = 0;
                } else if (i == R.id.radio_minus) {
                    operationType = 1;
                }
            }
        });

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Can be called again to switch cards; only the label changes, and the typed amount is kept.
     */
    public void bindCard(String cardNum, double score) {
        this.cardNum = cardNum;
        scoreLabel.setText(String.format("当前积分:    %s", Utils.formatNumber(score)));
    }

    @Override
    public void onClick(View view) {
        // The current text is parsed once for all three buttons. Empty, non-numeric or too-large
        // input counts as 0, so for example "abc" followed by increase becomes "1".
        long score = 0;
        String scoreText = scoreInput.getText().toString();
        if (!TextUtils.isEmpty(scoreText)) {
            try {
                score = Long.valueOf(scoreText);
            } catch (Exception e) {
            }
        }
        switch (view.getId()) {
            case R.id.btn_decrease:
                // Stepping down stops at 1: "5" becomes "4" and "1" stays "1". A value of 0 is
                // written back as "0".
                if (score > 1) {
                    score -= 1;
                }
                // Writing the number back replaces any unparseable text with the parsed value.
                scoreInput.setText("" + score);
                break;
            case R.id.btn_increase:
                score += 1;
                scoreInput.setText("" + score);
                break;
            case R.id.btn_confirm:
                // A zero amount, including empty or invalid input, closes the dialog without any
                // request.
                if (score == 0) {
                    dismiss();
                    return;
                }
                submitScoreChange(score,
                        remarkInput.getText().toString());
                dismiss();
                break;
            default:
                break;
        }
    }

    private void submitScoreChange(long score, String remark) {
        // A rapid repeat tap is dropped here, but onClick still dismisses the dialog afterwards.
        if (Utils.isFastClick()) {
            return;
        }
        if (TextUtils.isEmpty(cardNum)) {
            Utils.showToast("会员卡号为空!");
            return;
        }
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("card_num", cardNum));
        // With an amount of 5, adding sends "5" and deducting sends "-5"; the sign is the only
        // difference between the two requests.
        if (operationType == 0) {
            params.add(new BasicNameValuePair("score", "" + score));
        } else {
            params.add(new BasicNameValuePair("score", "-" + score));
        }
        params.add(new BasicNameValuePair("remark", remark));

        // The request path is whatever Utils.decryptString returns for the ApiPaths constant.
        String path = Utils.decryptString(ApiPaths.addOrSubVipUserScorePath);
        final Call call = HttpManager.getInstance().newCall(path, params);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            protected void onSuccess(Call call, final TaskResult result) {
                // Success is judged by statusCode 200 alone, not by any success flag in the body.
                if (result.statusCode == 200) {
                    if (null != callback) {
                        // The empty array carries no new score, so the caller must refresh its own
                        // view of the points.
                        callback.onResult(new String[0]);
                    }
                    Utils.showToast("积分变更成功");
                } else {
                    result.handleStatusCode(activity);
                }
            }

            @Override
            protected void onFailure(Call call, Exception e) {
            }
        });
    }

    @Override
    public void show() {
        // Ignores repeat calls while visible so the dialog is never shown twice.
        if (isShowing()) {
            return;
        }
        super.show();
    }
}
