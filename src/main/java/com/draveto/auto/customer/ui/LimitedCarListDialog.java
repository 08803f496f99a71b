/*
 * Lists the cars bound to a membership card so the user can pick one car or choose no car at all.
 * Construction posts card_num to the bind-car list path. A successful reply's "plate_num_list" is
 * parsed by Gson into LimitedCarInfo objects and handed to an internal TaskListener, which fills
 * the LimitedCarAdapter or shows an empty message. A row tap sends a one-element LimitedCarInfo
 * array through the caller's onResult; the bottom button instead calls onProgress with an empty
 * string. Both close the dialog.
 */
package com.draveto.auto.customer.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.R;
import com.draveto.auto.customer.ui.fragment.LimitedCarAdapter;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.LimitedCarInfo;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.TaskListener;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class LimitedCarListDialog extends Dialog implements View.OnClickListener {

    private String cardNum;
    private TaskListener callback;
    /**
     * Holds the last loaded list; it is assigned only by the load callback below.
     */
    private List carList;

    public LimitedCarListDialog(Context context, String cardNum, TaskListener taskListener) {
        super(context, R.style.AppDialog);
        this.cardNum = cardNum;
        this.callback = taskListener;

        setContentView(R.layout.dialog_limited_car_list);
        setCancelable(false);
        setCanceledOnTouchOutside(true);

        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        ((TextView) findViewById(R.id.tv_title)).setText("限定车辆");
        final LimitedCarAdapter adapter = new LimitedCarAdapter();

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LimitedCarInfo item = adapter.getItemAt(position);
                if (callback != null) {
                    callback.onResult(new LimitedCarInfo[]{item});
                }
                dismiss();
            }
        });
        Button btnCancel = (Button) findViewById(R.id.btn_confirm);
        btnCancel.setText("不限定车辆");
        btnCancel.setOnClickListener(this);

        // In a newly built dialog carList has not been assigned yet, so the network load path is
        // the one taken here.
        if (carList != null && carList.size() > 0) {
            adapter.setCars(carList);
        } else {
            loadCarList(cardNum, new TaskListener() {
                @Override
                public void onResult(Object... result) {
                    // result[0] is the List wrapped by loadCarList; it may be null when the reply
                    // lacks "plate_num_list".
                    List<LimitedCarInfo> resultList = (List<LimitedCarInfo>) result[0];
                    carList = resultList;
                    if (carList != null && carList.size() > 0) {
                        adapter.setCars(carList);
                    } else {
                        // Set only after a reply with no cars; before any reply, or if none comes,
                        // the empty view keeps its layout text.
                        emptyView.setText("暂无车辆");
                    }
                }
            });
        }
    }

    private void loadCarList(String cardNum,
                             final TaskListener callback) {
        // With a null or empty card number no request is made and the callback is never invoked.
        if (TextUtils.isEmpty(cardNum)) {
            return;
        }

        String path = NetUtils.buildCarwashingUrl(ApiPaths.queryVipBindCarListPath);

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("card_num", cardNum));

        final Call call = HttpManager.getInstance().newCall(path, params);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            protected void onSuccess(Call call, TaskResult result) {
                // An unsuccessful result parses nothing and calls nothing, so the list stays
                // empty.
                if (result.isSuccessful()) {
                    // resultJson must be a JSON object. If "plate_num_list" is missing, element is
                    // null, Gson returns null, and the dialog shows the no-cars text.
                    JsonElement element = GsonUtils.getJsonParser()
                            .parse(result.resultJson)
                            .getAsJsonObject()
                            .get("plate_num_list");

                    Type listType = new TypeToken<List<LimitedCarInfo>>() {
                    }.getType();
                    List<LimitedCarInfo> carList = GsonUtils.getGson().fromJson(element, listType);
                    if (null != callback) {
                        // Wrapped in a List array so that the receiving onResult finds the list at
                        // result[0].
                        callback.onResult(new List[]{carList});
                    }
                }
            }

            @Override
            protected void onFailure(Call call, Exception e) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only btn_confirm has this listener, so the default branch is never reached from this
        // dialog's own views.
        switch (view.getId()) {
            case R.id.btn_confirm:
                if (callback != null) {
                    // onProgress with an empty string is the only signal the caller gets that no
                    // car restriction was chosen.
                    callback.onProgress("");
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}
