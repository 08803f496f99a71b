/*
 * Collects a freight amount, a payment type and a remark for one order and posts them to the
 * storage API. initView wires the back button, the pay-type row and the submit button, and reads
 * the order guid from the fragment arguments. On submit, onClick checks the input in a fixed order
 * (non-empty, parseable, above zero, pay type chosen) before calling submitFee. The pay-type row
 * opens a PayTypeDialog whose callback stores the choice in selectedPayType, which submit reads
 * later. A successful result finishes the host activity with RESULT_OK; any other result goes to
 * the TaskResult's own status handling.
 */
package app.purchase.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.dialog.PayTypeDialog;
import app.ui.widget.LoadingDialog;
import app.ui2.PartyInfo;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MyBaseFragment;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FreightFragment extends MyBaseFragment implements View.OnClickListener {

    /**
     * Created on the first submit and reused after that, so repeated submits show the same dialog
     * instance.
     */
    private LoadingDialog loadingDialog;
    /**
     * Assigned at the end of initView, after the listeners are attached; it is read only when a
     * click fires, by which time initView has finished.
     */
    private FragmentActivity hostActivity;

    private EditText amountInput;
    private TextView payTypeText;
    private EditText remarkInput;

    /**
     * Stays 0 when there are no arguments or no extra_order_guid; submitFee then returns without
     * sending anything.
     */
    private long orderGuid;
    /**
     * Null until the user picks an entry in PayTypeDialog; submit stops with a toast while it is
     * null.
     */
    private PartyInfo selectedPayType;

    @Override
    public int getLayoutId() {
        return R.layout.add_freight_fragment;
    }

    @Override
    public void initView() {
        ActionBar actionBar = rootView.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity rather than popping the fragment, and plays the
                // backward slide transition.
                hostActivity.finish();
                hostActivity.overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_next_out);
            }
        });

        amountInput = rootView.findViewById(R.id.amount);
        payTypeText = rootView.findViewById(R.id.pay_type);
        remarkInput = rootView.findViewById(R.id.remark);

        LinearLayout payTypeLayout = rootView.findViewById(R.id.pay_type_list);
        payTypeLayout.setOnClickListener(this);

        Button submitButton = rootView.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        hostActivity = getActivity();

        Bundle data = getArguments();
        if (data != null) {
            orderGuid = data.getLong("extra_order_guid", 0);
        }
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.submit:
                String amountText = amountInput.getText().toString();
                if (TextUtils.isEmpty(amountText)) {
                    Utils.showToast("请填写运费");
                    return;
                }

                double amount;
                try {
                    // When Utils.parseDouble throws ParseException, an error toast is shown and
                    // nothing is sent.
                    amount = Utils.parseDouble(amountText);
                } catch (ParseException e) {
                    Utils.showToast("运费填写错误");
                    return;
                }

                // Zero and negative amounts are both rejected; for example "0" parses to 0.0 and
                // stops here.
                if (amount <= 0) {
                    Utils.showToast("运费不能小于0");
                    return;
                }

                if (selectedPayType == null) {
                    Utils.showToast("请选择付款方式");
                    return;
                }

                String remark = remarkInput.getText().toString();

                submitFee(orderGuid, amount, selectedPayType.guid, remark);
                break;

            case R.id.pay_type_list:
                // The dialog needs the activity as its context, so the click is ignored if
                // getActivity returned null in initView.
                if (hostActivity == null) {
                    return;
                }

                PayTypeDialog dialog = new PayTypeDialog(hostActivity, new PayTypeDialog.PayTypeListener() {
                    @Override
                    public void onPayTypeSelected(PartyInfo payType) {
                        selectedPayType = payType;
                        payTypeText.setText(selectedPayType.name);
                    }
                });

                // Skips showing the dialog on an activity that is already finishing, whose window
                // is going away.
                if (!hostActivity.isFinishing()) {
                    dialog.show();
                }
                break;
        }
    }

    private void submitFee(long orderGuid, double amount, long payTypeGuid, String remark) {
        // With no extra_order_guid the order guid is 0, so the call returns silently, with no
        // toast and no request.
        if (orderGuid <= 0 || payTypeGuid <= 0) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(hostActivity);
        }
        Utils.showDialog(loadingDialog);

        // The price is built by string concatenation of a double, so an amount of 12 is sent as
        // "12.0"; the remark may be an empty string.
        String url = NetUtils.buildUrl("/storage/api", ApiPaths.addPurchaseShippingCostPath);
        ArrayList<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("guid", "" + orderGuid));
        values.add(new BasicNameValuePair("price", "" + amount));
        values.add(new BasicNameValuePair("pay_type_guid", "" + payTypeGuid));
        values.add(new BasicNameValuePair("remark", remark));
        HttpManager.getInstance().newCall(url, values).enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            protected void onSuccess(Call call, TaskResult result) {
                // Both callbacks dismiss the loading dialog first, so it never stays up after a
                // response or failure.
                Utils.dismissDialog(loadingDialog);

                if (result.isSuccessful()) {
                    // RESULT_OK lets the activity that launched this screen know a freight charge
                    // was added; finish follows so the caller receives it.
                    hostActivity.setResult(Activity.RESULT_OK);
                    Utils.showToast("运费添加成功！");
                    hostActivity.finish();
                } else {
                    result.handleStatusCode(hostActivity);
                }
            }

            @Override
            protected void onFailure(Call call, Exception e) {
                Utils.dismissDialog(loadingDialog);
                Utils.showToast("运费添加失败");

            }
        });
    }
}
