/*
 * Shows the tracking notes for one car passed in through newInstance, and lets the user add, edit
 * and delete them through a server API. loadTrackers fetches the list by plate number the first
 * time the page becomes visible. Each successful add, update or delete calls it again to refresh
 * the adapter. The nested TrackerEditDialog both adds (no tracker bound) and edits (a tracker
 * bound). Deleting goes through a confirmation dialog that TrackerAdapter's row listeners create
 * and keep in confirmDialog. Each network callback returns without touching the UI once its
 * activity is gone or finishing.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CarInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.TrackerInfo;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.TaskListener2;
import com.draveto.auto.util.Utils;

import app.callback.HttpManager;
import app.dialog.BaseDialog;
import app.dialog.MessageDialog;
import app.fragment.BaseFragment;
import app.prefs.PreferenceHelper;
import app.ui.widget.LoadingDialog;
import text.ColoredTextBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CarTrackerListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set from the fragment arguments in onCreate. initViews and loadTrackers read it without a
     * null check, so the fragment needs a CarInfo passed to newInstance.
     */
    private CarInfo carInfo;
    /**
     * Taken from getContext() in initViews; used for toasts and for reading the employee name from
     * preferences.
     */
    private Context context;

    private TextView plateNumView;
    private TrackerAdapter adapter;

    /**
     * Created lazily the first time a load starts, then reused for later loads.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created on the first showEditDialog call and reused for both adding and editing.
     */
    private TrackerEditDialog editDialog;
    /**
     * Package-private because TrackerItemClickListener creates and shows it, and both delete
     * listeners dismiss it.
     */
    MessageDialog confirmDialog;
    private ImageView addButton;

    /**
     * One builder shared by the adapter rows and the edit dialog. Every user calls reset before
     * appending, and it exists only after initViews.
     */
    ColoredTextBuilder builder;

    /**
     * Add-or-edit form for one note: trackerInfo null means add mode, otherwise it edits that
     * tracker.
     */
    class TrackerEditDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {
        private final TextView timeView;
        private final EditText contentView;

        private TrackerInfo trackerInfo = null;

        public TrackerEditDialog(Context context) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_tracker_edit);
            setCancelable(true);
            setCanceledOnTouchOutside(true);

            // Routes the back key through onKey, which dismisses the dialog.
            setOnKeyListener(this);

            timeView = (TextView) findViewById(R.id.date);
            findViewById(R.id.btn_save).setOnClickListener(this);

            contentView = (EditText) findViewById(R.id.et_content);
        }

        /**
         * Sends the car's plate number and the text to add_car_tracker under preServerUrl plus
         * /carwashing/api. On status 200 it reloads the list and closes the dialog; any other
         * status goes to handleStatusCode. With no live activity nothing happens.
         */
        private void addTracker(String content) {
            String url = String.format("%s%s/add_car_tracker/", ApiPaths.preServerUrl, "/carwashing/api");
            ArrayList params = new ArrayList<>();
            params.add(new BasicNameValuePair("plate_num", carInfo.plate_num));
            params.add(new BasicNameValuePair("content", content));
            HttpManager.getInstance().newCall(url, params).enqueue(new TaskListener2() {
                @Override
                public void onTaskStarted() {

                }

                @Override
                public void onTaskDone(TaskResult result, Object response) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        if (result.statusCode == 200) {
                            loadTrackers();
                            BaseDialog.dismissSafely(editDialog);
                        } else {
                            result.handleStatusCode(activity);
                        }
                    }
                }

            });
        }

        /**
         * Skips the request and just closes when the text equals the current content, e.g. saving
         * "oil" over "oil". Otherwise it sends tracker_id and content and handles the reply like
         * addTracker.
         */
        private void updateTracker(TrackerInfo tracker, String content) {
            if (TextUtils.equals(content, tracker.getContent())) {
                BaseDialog.dismissSafely(editDialog);
                return;
            }
            String url = String.format("%s%s/update_car_tracker/", ApiPaths.preServerUrl, "/carwashing/api");
            ArrayList params = new ArrayList<>();
            params.add(new BasicNameValuePair("tracker_id", "" + tracker.getId()));
            params.add(new BasicNameValuePair("content", content));
            HttpManager.getInstance().newCall(url, params).enqueue(new TaskListener2() {
                @Override
                public void onTaskStarted() {

                }

                @Override
                public void onTaskDone(TaskResult result, Object response) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        if (result.statusCode == 200) {
                            loadTrackers();
                            BaseDialog.dismissSafely(editDialog);
                        } else {
                            result.handleStatusCode(activity);
                        }
                    }
                }
            });
        }

        /**
         * Prepares add mode: the header shows the employee name from preferences (empty if unset)
         * and the current time, and the text box is cleared.
         */
        public void resetFields() {
            if (timeView != null) {
                String employeeName = PreferenceHelper.getString2(context, "employee_name", "");
                timeView.setText(String.format("%s  %s", employeeName, DateUtils2.formatDate(System.currentTimeMillis())));
            }

            if (contentView != null) {
                contentView.setText("");
            }
        }

        /**
         * With a tracker, overwrites the header with its author and update time and fills in its
         * text. With null it leaves the fields set by resetFields.
         */
        public void bindInfo(TrackerInfo data) {
            trackerInfo = data;
            if (trackerInfo != null) {
                builder.reset();
                // update_dt holds seconds; casting to long before multiplying by 1000 keeps a
                // value such as 2,000,000,000 from overflowing int.
                String formattedString = builder.append(data.getEmployee_name()).append("  ")
                        .append(DateUtils2.formatDate(((long) data.getUpdate_dt()) * 1000)).toString();
                timeView.setText(formattedString);
                contentView.setText(data.getContent());
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_save) {
                String content = contentView.getText().toString();
                // Empty text is rejected with a toast and the dialog stays open.
                if (TextUtils.isEmpty(content)) {
                    Utils.showToast(context, "请输入内容");
                    return;
                }
                if (trackerInfo == null) {
                    addTracker(content);
                } else {
                    // Editing is allowed only for notes the current account wrote (is_self == 1);
                    // others get a toast and no request.
                    if (trackerInfo.getIs_self() != 1) {
                        Utils.showToast(context, "只可编辑本账号添加的跟踪记录！");
                        return;
                    }
                    updateTracker(trackerInfo, content);
                }
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the back key so nothing else handles it after dismiss.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_car_tracker_list, container, false);
        initViews(rootView);
        // Marks a fresh view, so the next time the page becomes visible setUserVisibleHint loads
        // the list once.
        mCreated = true;
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The key is the class simple name, matching what newInstance stores.
            Serializable serializable = arguments.getSerializable(CarTrackerListFragment.class.getSimpleName());
            if (serializable != null) {
                carInfo = (CarInfo) serializable;
            }
        }
    }

    private void initViews(View rootView) {
        plateNumView = (TextView) rootView.findViewById(R.id.plate_number);
        plateNumView.setText(carInfo.plateNumberToString());

        addButton = (ImageView) rootView.findViewById(R.id.add);
        addButton.setOnClickListener(this);

        context = getContext();
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        builder = new ColoredTextBuilder();

        // Starts with no data; rows arrive when loadTrackers calls setData.
        adapter = new TrackerAdapter(this, getContext(), null, R.layout.item_tracker);
        adapter.setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, BaseViewHolder holder, int position) {
                TrackerInfo tracker = (TrackerInfo) adapter.getData().get(position);
                // Only the account's own notes open the editor; tapping any other note does
                // nothing.
                if (tracker.getIs_self() == 1) {
                    showEditDialog(tracker);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public static CarTrackerListFragment newInstance(Serializable carInfo) {
        Bundle args = new Bundle();
        args.putSerializable(CarTrackerListFragment.class.getSimpleName(), carInfo);
        CarTrackerListFragment fragment = new CarTrackerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes all three dialogs to Utils.dismissDialog so none stays tied to the destroyed
        // fragment.
        Utils.dismissDialog(confirmDialog);
        Utils.dismissDialog(loadingDialog);
        Utils.dismissDialog(editDialog);
    }

    /**
     * Fetches the notes for carInfo's plate number and replaces the adapter data. An empty plate
     * number shows a toast and sends nothing.
     */
    private void loadTrackers() {
        String plateNum = carInfo.plate_num;
        if (TextUtils.isEmpty(plateNum)) {
            Utils.showToast(context, "车牌号为空");
            return;
        }

        // Captured once before the request, so both callbacks use the activity of the moment of
        // the call.
        Activity activity = getActivity();
        String url = String.format("%s%s/query_car_tracker_list/", ApiPaths.preServerUrl, "/carwashing/api");
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("plate_num", plateNum));
        HttpManager.getInstance().newCall(url, params).enqueue(new TaskListener2() {
            @Override
            public void onTaskStarted() {
                // When the request starts, the loading dialog is built on that captured activity
                // and shown.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(activity);
                }
                loadingDialog.show();
            }

            @Override
            public void onTaskDone(TaskResult result, Object o) {
                // With the activity gone, the callback returns before dismissing the loading
                // dialog; onDestroy hands it to Utils.dismissDialog instead.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (result.statusCode == 200) {
                    String response = (String) o;
                    // The reply is a JSON object whose tracker_list array is parsed into
                    // TrackerInfo items.
                    JsonElement jsonElement = GsonUtils.getJsonParser().parse(response).getAsJsonObject().get("tracker_list");
                    List<TrackerInfo> trackers = GsonUtils.getGson().fromJson(jsonElement, new TypeToken<List<TrackerInfo>>() {
                    }.getType());
                    // Reverses the server order, e.g. [A, B, C] is shown as C, B, A.
                    Collections.reverse(trackers);
                    adapter.setData(trackers);
                } else {
                    result.handleStatusCode(activity);
                }
                BaseDialog.dismissSafely(loadingDialog);
            }
        });
    }

    private void showEditDialog(TrackerInfo tracker) {
        if (editDialog == null) {
            editDialog = new TrackerEditDialog(getActivity());
        }
        // A second call while the dialog is open is ignored, which keeps the text being typed.
        if (!editDialog.isShowing()) {
            // resetFields runs first so bindInfo can overwrite it for an existing note; with null
            // the dialog stays in add mode.
            editDialog.resetFields();
            editDialog.bindInfo(tracker);
            editDialog.show();

            // The width is set after show so the dialog spans the full screen width.
            Window window = editDialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Called from CancelDeleteListener. Negative ids send nothing, and a 200 reply reloads the
     * list, which also shows the loading dialog.
     */
    void deleteTracker(int tracker_id) {
        if (tracker_id < 0) {
            return;
        }
        String url = String.format("%s%s/del_car_tracker/", ApiPaths.preServerUrl, "/carwashing/api");
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("tracker_id", tracker_id + ""));
        HttpManager.getInstance().newCall(url, params).enqueue(new TaskListener2() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onTaskDone(TaskResult result, Object response) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (result.statusCode == 200) {
                        loadTrackers();
                    } else {
                        result.handleStatusCode(activity);
                    }
                }
            }
        });
    }

    /**
     * Does nothing until onCreateView has found the plate view.
     */
    public void setPlateNumber(String plateNumber) {
        if (plateNumView != null) {
            plateNumView.setText(plateNumber);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 事件处理
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
        // The add button opens the editor in add mode by passing null.
        if (v.getId() == R.id.add) {
            showEditDialog(null);
        }
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Clears mShowing once the view exists and the page is shown.
        if (mCreated && mShowing) {
            mShowing = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only on the first visible hint after a view is created, then clears mCreated so
        // later hints do not reload. A recreated view sets it again and loads once more.
        if (isVisibleToUser && mCreated) {
            loadTrackers();
            mCreated = false;
        }
    }
}
