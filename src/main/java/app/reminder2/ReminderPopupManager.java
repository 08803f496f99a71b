/*
 * Drives a per-row action popup for business reminders. showPopup builds the PopupWindow once and
 * reuses it, pointing a shared ClickHandler at the chosen reminder. The handler's buttons either
 * ignore the reminder and reload the list, check the plate's WeChat binding before opening the
 * reminder editor, or open the car insurance editor for the plate. fetchRecords, submitTask and
 * ignoreReminder each run at most one background thread at a time. Each is guarded by a loader
 * field that is cleared in the result callback, and each posts to the UI thread before calling its
 * TaskListener.
 */
package app.reminder2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.callback.ConfirmCallback;
import app.dialog.BaseDialog;
import app.dialog.TaskResultDialog;
import app.dialog.TextDialog;
import model.BusinessReminderInfo;
import app.reminder.BusinessReminderEditFragment;
import app.task3.FinishInsuranceTaskThread;
import app.task3.QueryBindWechatByPlateThread;
import app.task3.QueryInsuranceTaskThread;
import app.ui.widget.LoadingDialog;

import com.draveto.auto.R;
import com.draveto.auto.business.ui.fragment.CarInsuranceEditFragment;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.util.AppLog;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;

import java.util.List;

public class ReminderPopupManager {
    private Activity activity;
    private Context appContext;

    private PopupWindow popup;
    /**
     * Screen coordinates recomputed on every showPopup call.
     */
    private int popupX, popupY;
    private ClickHandler clickHandler;
    /**
     * Request code used when the insurance editor is started for result, so the activity sees its
     * result under 200.
     */
    private int requestCode = 200;
    /**
     * Last listener passed to fetchRecords, reused by the ignore flow to reload the list. If
     * fetchRecords was never called it is null, the reload still runs, and its result is dropped
     * by the null checks.
     */
    private TaskListener callback;

    public ReminderPopupManager(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplication();
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    private void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Serialises the reminder into a Parcel. The marshalled bytes travel as extra_data, together
     * with the fragment class name that SmartFragmentActivity is asked to host.
     */
    private void startFragment(BusinessReminderInfo task) {
        Parcel parcel = Parcel.obtain();
        task.writeTo(parcel);
        parcel.setDataPosition(0);

        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", BusinessReminderEditFragment.class.getName());
        intent.putExtra("extra_data", parcel.marshall());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Non-null while a query is running.
     */
    private QueryInsuranceTaskThread reminderLoader;

    public void fetchRecords(final TaskListener listener) {
        callback = listener;

        // A call during a running query only replaces callback and returns. The pending result
        // still goes to the first caller's listener, which the anonymous callback captured.
        if (reminderLoader != null) {
            return;
        }

        reminderLoader = new QueryInsuranceTaskThread(appContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
                // onStarted is posted to the UI thread, like the result.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onStarted();
                        }
                    }
                });
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... values) {
                final int code = taskResult.statusCode;
                // values[0] is cast to the reminder list before the status code is checked.
                final List<BusinessReminderInfo> list = (List<BusinessReminderInfo>) values[0];
                // Cleared before the UI post so a new fetch can start as soon as the thread
                // reports.
                reminderLoader = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 200 hands over the list. Any other code goes to onProgress with
                        // the TaskResult so the caller can handle it.
                        if (code == 200) {
                            if (listener != null) {
                                listener.onResult(list);
                            }
                        } else {
                            if (listener != null) {
                                listener.onProgress(taskResult);
                            }
                        }
                    }
                });
            }
        });
        reminderLoader.start();
    }

    private QueryBindWechatByPlateThread submitLoader;

    /**
     * Checks the WeChat binding for task.plateNum behind a loading dialog. A second call while one
     * is pending returns without showing a dialog.
     */
    public void submitTask(final BusinessReminderInfo task, final TaskListener listener) {
        if (submitLoader != null) {
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();

        final ConfirmCallback callback = new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(TaskResult taskResult, Object... values) {
                submitLoader = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.cancel();
                        // 200 passes the reminder back. 202 shows a result dialog with the
                        // server's desc, or a default text when desc is empty. Other codes are
                        // handled by TaskResult itself.
                        if (taskResult.statusCode == 200) {
                            if (listener != null) {
                                listener.onResult(task);
                            }
                        } else if (taskResult.statusCode == 202) {
                            BaseDialog dialog = new TaskResultDialog(activity,
                                    TextUtils.isEmpty(taskResult.desc) ? "用户不是会员或没有绑定微信" : taskResult.desc);
                            // The dialog is skipped when the activity is finishing.
                            if (!activity.isFinishing()) {
                                dialog.show();
                            }
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        };

        submitLoader = new QueryBindWechatByPlateThread(appContext, callback, task.plateNum);
        submitLoader.start();
    }

    private FinishInsuranceTaskThread closeLoader;

    /**
     * Closes the reminder with the given id behind a loading dialog. On 200 it shows a toast and
     * passes the status code to the listener.
     */
    public void ignoreReminder(long id, final TaskListener listener) {
        if (closeLoader != null) {
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();

        final ConfirmCallback callback = new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... values) {
                // Cleared before the UI post so the next ignore request is accepted.
                closeLoader = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (taskResult.statusCode == 200) {
                            Utils.showToast(appContext, "已关闭该提醒！");
                            if (listener != null) {
                                listener.onResult(taskResult.statusCode);
                            }
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        };

        closeLoader = new FinishInsuranceTaskThread(appContext, callback, id);
        closeLoader.start();
    }

    /**
     * One instance is shared by all popup buttons. setTask swaps the reminder on each showPopup,
     * so a click acts on the reminder last shown.
     */
    class ClickHandler implements View.OnClickListener {
        private BusinessReminderInfo task;

        public void setTask(BusinessReminderInfo task) {
            this.task = task;
        }

        @Override
        public void onClick(View v) {
            if (task == null) {
                AppLog.error("task is null");
                return;
            }

            switch (v.getId()) {
                // The ignore action is bound to the dialog's negative button. The dialog closes as
                // soon as the request starts, and only a 200 result reloads the list with the last
                // fetch listener.
                case R.id.menu_item_view: {
                    dismissPopup();
                    TextDialog dialog = new TextDialog(activity,
                            String.format("%s", task.plateNum));
                    dialog.setMessage("确定忽略此提醒？");

                    dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ignoreReminder(task.id, new TaskListener() {
                                @Override
                                public void onResult(Object[] list) {
                                    fetchRecords(callback);
                                }
                            });
                            dialog.dismiss();
                        }
                    });

                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                    break;
                }

                // A non-empty plate is first checked with submitTask, and the reminder editor
                // opens only on a 200 result. An empty plate shows the not-member dialog without
                // any request.
                case R.id.menu_item_add: {
                    // Check task
                    if (!TextUtils.isEmpty(task.plateNum)) {
                        dismissPopup();
                        submitTask(task, new TaskListener() {
                            @Override
                            public void onResult(Object[] list) {
                                startFragment(task);
                            }
                        });
                    } else {
                        BaseDialog dialog = new TaskResultDialog(activity, "用户不是会员或没有绑定微信");
                        if (!activity.isFinishing()) {
                            dialog.show();
                        }
                    }
                    break;
                }

                case R.id.menu_item_exist: {
                    // Check task
                    if (TextUtils.isEmpty(task.plateNum)) {
                        Utils.showToast(appContext, "车牌号不可为空");
                        return;
                    }
                    dismissPopup();
                    // Opens the insurance editor in mode 1 for this plate and waits for its
                    // result.
                    Intent intent = new Intent(activity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", CarInsuranceEditFragment.class.getName());
                    intent.putExtra("extra_mode", 1);
                    intent.putExtra("extra_plate_num", task.plateNum);
                    activity.startActivityForResult(intent, requestCode);
                    activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    break;
                }
            }
        }
    }

    /**
     * The first call inflates the menu and builds the popup. Later calls reuse it and only change
     * the reminder and position. The popup's top matches the anchor's top and its left edge sits
     * 266dp left of the anchor: if dp2px(266) gives 798 px, an anchor at (900, 400) places it at
     * (102, 400).
     */
    public void showPopup(BusinessReminderInfo task, View anchor) {
        if (popup == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.popup_reminder_menu, null, false);

            LinearLayout confirmButton = (LinearLayout) view.findViewById(R.id.menu_item_view);
            LinearLayout addButton = (LinearLayout) view.findViewById(R.id.menu_item_add);
            FrameLayout existButton = (FrameLayout) view.findViewById(R.id.menu_item_exist);

            // Width wraps content, height is fixed at 35dp, and the popup takes focus.
            popup = new PopupWindow(view,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Utils.dp2px(appContext, 35),
                    true);

            // The background drawable and outside touch let taps outside the popup dismiss it.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setFocusable(true);
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);

            clickHandler = new ClickHandler();
            existButton.setOnClickListener(clickHandler);
            confirmButton.setOnClickListener(clickHandler);
            addButton.setOnClickListener(clickHandler);
        }

        clickHandler.setTask(task);

        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        popupY = anchorLoc[1];
        popupX = anchorLoc[0] - Utils.dp2px(appContext, 266);

        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
    }
}
