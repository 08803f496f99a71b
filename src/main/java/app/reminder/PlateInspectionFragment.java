/*
 * Sets the annual-inspection expiry date for a single plate and sends it to the server's
 * modify_car endpoint. onAttach reads the plate number and an expiry timestamp in seconds from the
 * host activity's intent, and bindViews displays them. Choosing a date in the picker overwrites
 * expireTs. On submit, the plate and expiry are posted, and an HTTP 200 reply finishes the host
 * activity with RESULT_OK.
 */
package app.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.OnResultListener3;
import com.draveto.auto.util.TaskListener2;
import com.draveto.auto.util.Utils;

import app.callback.Call;
import app.callback.HttpManager;
import app.fragment.BaseFragment;
import app.picker.DateSelectDialog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;

public class PlateInspectionFragment extends BaseFragment {

    private Context context;
    /**
     * Host activity. The fragment finishes it on back, on success, and when it sets the result.
     */
    private Activity activity;
    /** 待添加年检记录的车牌号 */
    private String plateNum;
    /** 年检到期时间 */
    private long expireTs;
    /*
     **********************************UI相关属性 ************************************/
    private TextView plateView;
    /**
     * Shows the expiry date and opens the date picker when tapped.
     */
    private TextView dateView;
    /** 日期选择器 */
    private DateSelectDialog datePicker;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Intent intent = activity.getIntent();
        // If the intent is null, the method returns before activity and context are assigned.
        if (intent == null) return;
        plateNum = intent.getStringExtra("EXTRA_PLATE_NUM");
        // The fallback is the current time in seconds, the unit every other use of expireTs
        // expects.
        expireTs = intent.getLongExtra("EXTRA_DT", System.currentTimeMillis() / 1000);
        this.activity = activity;
        // The application context is kept for toasts, so a toast does not hold on to the activity.
        this.context = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_plate_inspection, container, false);
        bindViews(contentView);
        // Marks the view as built and, if the page was already flagged as showing, runs onShowPage
        // now instead of waiting.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return contentView;
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    private void submit() {
        // Drops rapid repeat taps so one press does not send several requests.
        if (Utils.isFastClick()) return;
        if (TextUtils.isEmpty(plateNum)) {
            Utils.showToast(context, "车牌号为空");
            return;
        }
        // Joins the server prefix, the carwashing API root and the modify_car path into one
        // endpoint URL.
        final String actionUrl =
                String.format("%s%s/modify_car/", ApiPaths.preServerUrl, "/carwashing/api");

        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("plate_num", plateNum));
        // The expiry is sent as a decimal string of seconds.
        params.add(new BasicNameValuePair("inspection_expire_ts", String.valueOf(expireTs)));
        Call call = HttpManager.getInstance().newCall(actionUrl, params);
        call.enqueue(new TaskListener2() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onTaskDone(TaskResult result, Object message) {
                handleResult(result, (String) message);
            }

            public void handleResult(TaskResult result, String message) {
                // A reply that arrives after the activity has gone or is finishing is ignored.
                if (activity == null || activity.isFinishing()) return;

                // Only an exact HTTP 200 counts as success. Any other status goes to the shared
                // handler.
                if (result.statusCode == HttpURLConnection.HTTP_OK) {
                    Utils.showToast(context, "添加完成");
                    // The result is set before finish so the caller receives RESULT_OK.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                } else {
                    result.handleStatusCode(activity);
                }
            }
        });
    }

    /** 初始化 */
    private void bindViews(View contentView) {
        ActionBar actionBar = contentView.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        plateView = contentView.findViewById(R.id.tv_plate);
        dateView = contentView.findViewById(R.id.tv_date);
        // expireTs is in seconds and is converted to milliseconds for formatting.
        dateView.setText(DateUtils2.formatDate(expireTs * 1000));
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        plateView.setText(plateNum);

        contentView.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /** 显示日期选择对话框 */
    private void showDatePicker() {
        // The picker is built once. Its initial time comes from expireTs at creation, and later
        // opens reuse the same dialog.
        if (datePicker == null) {
            /** 日期选择器 */
            datePicker = new DateSelectDialog(activity, new OnResultListener3() {
                @Override
                public void onCallback(Object[] values) {
                    onResult((String[]) values);
                }

                public void onResult(String... values) {
                    // values[0] holds the chosen date text. An empty value leaves expireTs and the
                    // label unchanged.
                    if (!TextUtils.isEmpty(values[0])) {
                        Date date = DateUtils2.parseDate(values[0]);
                        // Converts milliseconds back to the seconds unit used everywhere else. For
                        // example, 1,700,000,000,000 becomes 1,700,000,000.
                        expireTs = date.getTime() / 1000;
                        dateView.setText(values[0]);
                    }
                }
            });
            datePicker.setInitialTime(expireTs * 1000);
        }
        datePicker.show();
    }
}
