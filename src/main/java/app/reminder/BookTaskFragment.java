package app.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.ui.activity.CarInfoActivity;
import com.draveto.auto.business.ui.activity.PlateNumberActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.TaskListener2;
import com.draveto.auto.util.Utils;

import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.dialog.BaseDialog;
import app.dialog.MessageDialog;
import app.dialog.TaskResultDialog;
import app.dialog.TextDialog;
import app.fragment.BaseFragment;
import app.session.LoginManager;
import model.BookTask;
import model.ModifyRequest;
import app.task3.FinishBookTaskThread;
import app.task3.QueryBindWechatByCardThread;
import app.task3.QueryBookTaskThread;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.ui.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lists booking tasks newest first and lets the user call the customer, open the vehicle, finish,
 * open details for, or reject a task. Each background query field doubles as an in-flight guard:
 * while non-null, a second request of that kind is ignored.
 */
public class BookTaskFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    private Context context;
    private Activity mActivity;
    private ListView listView;
    private TextView emptyView;
    private ImageButton actionButton;
    private OrderListAdapter adapter;
    private QueryBookTaskThread loadTask;
    private FinishBookTaskThread modifyTask;
    private QueryBindWechatByCardThread checkTask;
    private TaskResultDialog warningDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view may be created after the page was already marked showing, so the first load is
        // triggered here once mCreated is set; onShowPage only loads when mCreated is true.
        View view = inflater.inflate(R.layout.fragment_book_task, container, false);
        initViews(view);
        // Registered here and unregistered in onDestroy, so events can still arrive after the view
        // is gone; the 204 handler guards against a null actionButton for that reason.
        EventBus.getDefault().register(this);
        mCreated = true;
        if (mShowing)
            onShowPage();
        return view;
    }

    private void initViews(View view) {
        ActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
                mActivity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                if(LoginManager.isInstanceCreated()){
                    EventBus.getDefault().post(new MsgEvent(LoginManager.loginRequestCode));
                }
            }
        });
        // The refresh button is also the target of performClick from the 204 event, so that event
        // reloads through the same path.
        actionButton = actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTasks();
            }
        });
        listView = view.findViewById(android.R.id.list);
        emptyView = view.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        // adapter is built in onAttach, which runs before onCreateView, so it is non-null here.
        listView.setAdapter(adapter);
        adapter.setItemActionListener(new OrderListAdapter.ItemActionListener() {
            @Override
            public void onPlateClick(final BookTask item) {
                adapter.dismissPopup();
                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + item.phoneNum));
                mActivity.startActivity(phoneIntent);
                mActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }

            @Override
            public void onLinkClick(final BookTask item) {
                adapter.dismissPopup();
                // A vehicleId of 0 means no vehicle record exists, so the user is asked whether to
                // open a new order from the plate number instead of showing vehicle info.
                if (item.exist == 0){
                    BaseDialog baseDialog = new BaseDialog(mActivity);
                    baseDialog.setMessage("没有查到车辆信息，是否继续开单？");
                    // The positive button cancels and the negative button continues; the labels
                    // are swapped relative to the button roles.
                    baseDialog.getPositiveButton().setText("取消");
                    baseDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            baseDialog.dismiss();
                        }
                    });
                    baseDialog.getNegativeButton().setText("继续开单");
                    baseDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mActivity, PlateNumberActivity.class);
                            if (!TextUtils.isEmpty(item.plateNum))
                            {
                                // Plates starting with "t_" are not passed on, so the plate entry
                                // screen opens empty for them.
                                if (!item.plateNum.startsWith("t_"))
                                    intent.putExtra("extra_plate_number", item.plateNum);
                            }
                            intent.putExtra("extra_number_usefor", 1);
                            mActivity.startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                            baseDialog.dismiss();
                        }
                    });
                    if (!mActivity.isFinishing())
                        baseDialog.show();
                }
                else {
                     Intent intent = new Intent(mActivity, CarInfoActivity.class);
                     intent.putExtra("extra_plate_number", item.plateNum);
                     mActivity.startActivity(intent);
                     mActivity.overridePendingTransition(R.anim.nav_open_enter,R.anim.nav_open_exit);
                }
            }

            @Override
            public void onMenuOption(final BookTask item) {
                adapter.dismissPopup();
                // Shows name, plate and remark on three lines; a null field prints as "null".
                TextDialog dialog = new TextDialog(mActivity, String.format("%s\n%s\n%s",item.bookService,item.plateNum,item.remark));
                dialog.setMessage("确定任务完成？");
                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startModify(item);
                        dialog.dismiss();
                    }
                });
                if (!mActivity.isFinishing())
                    dialog.show();
            }

            @Override
            public void onSecondaryOption(BookTask item) {
                adapter.dismissPopup();
                // Without a card number there is no member to check, so the message is shown
                // without any query.
                if (TextUtils.isEmpty(item.cardNum)){
                    BaseDialog dialog = new TaskResultDialog(mActivity,"用户不是会员或没有绑定微信");
                    if (!mActivity.isFinishing())
                        dialog.show();
                }else {
                    startCheck(item);
                }
            }

            @Override
            public void onTertiaryOption(final BookTask item) {
                adapter.dismissPopup();
                MessageDialog dialog = new MessageDialog(mActivity,"\"拒绝\"操作不会向客户发送通知信息，请确保已经和客户取得联系并说明拒绝原因。");
                dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rejecting only deletes the task on the server; per the dialog text, no
                        // notification reaches the customer.
                        deleteBookTask(item,adapter);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Tapping a row only closes any open item popup; null means the position has no item.
        Object item = adapter.getItemAt(i);
        if (item == null) return;
        adapter.dismissPopup();
    }

    private void startCheck(BookTask task) {
        if (checkTask != null)
            return;
        LoadingDialog loadingDialog = new LoadingDialog(mActivity);
        loadingDialog.show();
        checkTask = new QueryBindWechatByCardThread(context, new CheckWechatCallback(this,loadingDialog,task), task.cardNum);
        checkTask.start();
    }

    /**
     * Holds the fragment, loading dialog and task so the result can be handled on the UI thread.
     * checkTask is cleared on the worker thread before posting, so another check may start before
     * this result is shown.
     */
    private class CheckWechatCallback extends ConfirmCallback {
        private final BookTaskFragment fragment;
        private final LoadingDialog loadingDialog;
        private final BookTask task;
        CheckWechatCallback(BookTaskFragment fragment,LoadingDialog dialog,BookTask task){
            this.fragment = fragment;
            this.loadingDialog = dialog;
            this.task = task;
        }

        @Override
        public void onTaskStarted() {
        }

        @Override
        public void onResult(TaskResult result, Object... args) {
            fragment.checkTask = null;
            fragment.mActivity.runOnUiThread(new ConfirmResultRunnable(this,result));
        }

        class ConfirmResultRunnable implements Runnable{
            private final TaskResult taskResult;
            private final CheckWechatCallback callback;

            ConfirmResultRunnable(CheckWechatCallback callback,TaskResult taskResult){
                this.callback = callback;
                this.taskResult = taskResult;
            }
            @Override
            public void run() {
                callback.loadingDialog.cancel();
                // 200 opens the reservation details; 202 means the card has no bound WeChat
                // account, with the server text preferred over the default message; anything else
                // uses the shared status handling.
                if (taskResult.statusCode == 200){
                    callback.fragment.openDetails(callback.task);
                }else if (taskResult.statusCode == 202){
                    BaseDialog dialog = new TaskResultDialog(callback.fragment.mActivity,TextUtils.isEmpty(taskResult.desc) ? "用户不是会员或没有绑定微信" : taskResult.desc);
                    if (!callback.fragment.mActivity.isFinishing())
                        dialog.show();
                }else {
                  taskResult.handleStatusCode(callback.fragment.mActivity);
                }
            }
        }
    }

    /**
     * Reloads the task list unless a load is already running. The animation and "loading" text are
     * set when the task starts, and reset to "none" whatever the result.
     */
    private void loadTasks() {
        if (loadTask != null)
            return;
        loadTask = new QueryBookTaskThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation refresh = AnimationUtils.loadAnimation(context,R.anim.refresh_rotate);
                        actionButton.startAnimation(refresh);
                        emptyView.setText("正在加载中...");
                    }
                });
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... args) {
                // args[0] is read before the status check, so the thread is expected to always
                // pass a list, even on failure.
                final ArrayList<BookTask> tasks = (ArrayList<BookTask>) args[0];
                loadTask = null;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        actionButton.clearAnimation();
                        emptyView.setText("无");
                        if (taskResult.statusCode == 200){
                            Collections.sort(tasks, new Comparator<BookTask>() {
                                @Override
                                public int compare(BookTask bookTask, BookTask t1) {
                                    // Sorts by createTime descending. The comparison avoids
                                    // returning the raw difference, which could overflow an int;
                                    // e.g. 5 vs 9 gives 1, so the later time 9 comes first.
                                    if (t1.createTimestamp == bookTask.createTimestamp)
                                        return 0;
                                    return t1.createTimestamp - bookTask.createTimestamp > 0 ? 1 : -1;
                                }
                            });
                            adapter.setItems(tasks);
                            adapter.notifyDataSetChanged();
                        }else {
                            taskResult.handleStatusCode(mActivity);
                        }
                    }
                });
            }
        });
        loadTask.start();
    }

    private void deleteBookTask(final BookTask item, final OrderListAdapter adapter) {
        // Debounces repeated taps so only one delete request goes out for a quick double
        // confirmation.
        if (Utils.isFastClick())
            return;
        if (item == null)
            return;
        ArrayList<NameValuePair> params = new ArrayList<>();
        String url = String.format("%s/task/api/del_book_task/", ApiPaths.preServerUrl);
        params.add(new BasicNameValuePair("guid", item.guid + ""));
        HttpManager.getInstance().newCall(url, params).enqueue(new TaskListener2<String>() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onTaskDone(TaskResult result, String ext) {
                handleDeleteResult(result, ext);
            }

            public void handleDeleteResult(TaskResult result, String ext) {
                // The callback can arrive after the screen closed, so nothing is touched once the
                // activity is finishing.
                if (mActivity == null || mActivity.isFinishing())
                    return;
                if (result.statusCode == 200) {
                    // On success the row is removed locally instead of reloading the list.
                    adapter.getItems().remove(item);
                    adapter.notifyDataSetChanged();
                }else if (result.statusCode == 0x00ca){
                    if (warningDialog == null){
                        warningDialog = new TaskResultDialog(mActivity,"该预约已被修改,请刷新重试");
                        warningDialog.positiveButton.setVisibility(View.GONE);
                        warningDialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadTasks();
                                Utils.dismissDialog(warningDialog);
                            }
                        });
                    }
                    warningDialog.show();
                }
                else {
                    result.handleStatusCode(mActivity);
                }
            }
        });
    }

    /**
     * Marks the task finished (status 1) and reloads the list on success. Only one modify request
     * runs at a time.
     */
    private void startModify(BookTask item) {
        if (modifyTask != null)
            return;
        ModifyRequest request = new ModifyRequest();
        request.guid = item.guid;
        request.doneFlag = 1;
        modifyTask = new FinishBookTaskThread(context, new ConfirmCallback(){
            @Override
            public void onResult(TaskResult result, Object... args) {
                modifyTask = null;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.statusCode == 200){
                            Utils.showMessage(context,"任务修改成功！");
                            loadTasks();
                        }else{
                            result.handleStatusCode(mActivity);
                        }
                    }
                });
            }

            @Override
            public void onTaskStarted() {

            }
        },request);
        modifyTask.start();
    }

    private void openDetails(BookTask item) {
        // The task is flattened into a byte array so it fits in an Intent extra; the details
        // screen is expected to rebuild it from these bytes. Request code 51 triggers a reload on
        // RESULT_OK.
        Parcel p = Parcel.obtain();
        item.writeToParcel(p);
        p.setDataPosition(0);
        Intent intent = new Intent(mActivity, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", ReservationFragment.class.getName());
        intent.putExtra("extra_data", p.marshall());
        mActivity.startActivityForResult(intent, 51);
        mActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        // Background work gets the application context, which outlives the activity; dialogs and
        // navigation still need mActivity.
        this.context = activity.getApplicationContext();
        this.adapter = new OrderListAdapter(context);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated)
            loadTasks();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe
    public void onPlateNumChange(MsgEvent msgEvent) {
        int what = msgEvent.getWhat();
        switch (what) {
            // Event 204 triggers the same reload as tapping refresh.
            case 204:
                if (actionButton != null)
                    actionButton.performClick();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onBackPressed() {
        // Leaving by back posts the same login event as the action bar's left button.
        if(LoginManager.isInstanceCreated()){
            EventBus.getDefault().post(new MsgEvent(LoginManager.loginRequestCode));
        }
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 51) {
            if (resultCode == Activity.RESULT_OK) {
                loadTasks();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
