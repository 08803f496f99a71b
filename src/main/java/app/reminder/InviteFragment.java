/*
 * Shows invitation tasks as a sectioned list: a header and today's tasks, then a header and
 * pending tasks, rebuilt from the InviteManager into the tasks list that the adapter displays. The
 * manager posts status messages to StatusHandler. The handler spins the refresh button, swaps the
 * empty-view text and rebuilds the list. Row buttons come back through the InviteActionListener
 * methods: a plate check runs a background thread with PlateCheckCallback, and completing a task
 * asks for confirmation and then runs a finish thread. A tap on a task row opens an edit screen;
 * an OK result from it triggers a refresh. onAttach must run before onCreateView, because
 * initViews uses the adapter and the manager it creates.
 */
package app.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.dialog.BaseDialog;
import app.dialog.TaskResultDialog;
import app.dialog.TextDialog;
import app.fragment.BaseFragment;
import app.manager.InviteManager;
import model.ModifyRequest;
import app.task3.FinishInvitationTaskThread;
import app.task3.QueryBindWechatByPlateThread;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.InviteTask;
import com.draveto.auto.util.Utils;
import app.ui.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：
 * 邀约记录列表
 */
public class InviteFragment extends BaseFragment implements View.OnClickListener, TextWatcher,
    InviteAdapter.InviteActionListener {

  /**
   * Host activity from onAttach, used for dialogs and for launching screens; context holds its
   * application context for the adapter, manager and threads.
   */
  private Activity activity;
  private Context context;
  /**
   * Registered with the manager under what 1; handleStatus reads arg1 as the loading stage.
   */
  class StatusHandler extends Handler {

    private void handleStatus(Message msg) {
      // Stage 1 starts the spinner, stages 2 and 3 only rebuild, stage 4 ends loading and may
      // carry a TaskResult in obj.
      switch (msg.arg1) {
        default:
          break;
        case 1:
          // loading started
          if (actionButton != null) {
            // actionButton stays null until initViews has run.
            actionButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.refresh_rotate));
          }
          emptyView.setText(R.string.purchase_list_empty_2);
          break;
        case 2:
          reloadTasks();
          break;
        case 3:
          reloadTasks();
          break;
        case 4:
          // loading finished
          emptyView.setText(R.string.purchase_list_empty);
          reloadTasks();

          // Only a non-200 result is handed to TaskResult for handling; a missing or
          // non-TaskResult obj just rebuilds.
          if (msg.obj instanceof TaskResult) {
            TaskResult taskResult = (TaskResult) msg.obj;
            if (taskResult.statusCode != 200) {
              taskResult.handleStatusCode(InviteFragment.this.getActivity());
            }
          }

          if (actionButton != null) {
            // Stops the rotation started in stage 1.
            actionButton.clearAnimation();
          }
          break;
      }
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        default:
          break;
        case 1:
          handleStatus(msg);
          break;
      }
    }
  }

  /**
   * Shared with the adapter, which gets this same object in onAttach; reloadTasks clears and
   * refills it in place so the adapter's reference stays valid.
   */
  private List tasks = new ArrayList();
  final StatusHandler handler = new StatusHandler();

  private TextView emptyView;
  private ListView listView;

  private InviteAdapter adapter;
  private ImageButton actionButton;

  private InviteManager inviteManager;
  /**
   * Each is non-null while its request runs, so checkPlate and submitTaskUpdate ignore repeated
   * taps; the callbacks set them back to null.
   */
  private QueryBindWechatByPlateThread checkTask;
  private FinishInvitationTaskThread updateTask;

  private EditText searchInput;

  private void initViews(View v) {
    ActionBar actionBar = (ActionBar) v.findViewById(R.id.action_bar);
    actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Activity activity = getActivity();
        if (activity != null) {
          activity.finish();
          activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
        }
      }
    });

    // Manual refresh; the results come back as handler messages.
    actionButton = actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        inviteManager.refresh();
      }
    });

    listView = (ListView) v.findViewById(R.id.list_item);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used directly as an index into tasks, headers included; only
        // LAYOUT_MODE 1 rows open the detail screen.
        InviteTask item = (InviteTask) tasks.get(position);
        if (item.LAYOUT_MODE == 1) {
          adapter.clearOptions();
          callOpenDetail(InviteFragment.this, position);
        }
      }
    });

    adapter.setActionListener(this);

    searchInput = (EditText) v.findViewById(R.id.filter_edit_text);
    searchInput.addTextChangedListener(this);

    emptyView = (TextView) v.findViewById(R.id.list_empty_view);
  }

  private void checkPlate(final InviteTask task) {
    // A second check is refused while one runs; PlateCheckCallback clears checkTask and cancels
    // the dialog shown here.
    if (checkTask != null) {
      return;
    }

    final LoadingDialog loadingDialog = new LoadingDialog(activity);
    loadingDialog.show();
    checkTask = new QueryBindWechatByPlateThread(context, new PlateCheckCallback(
        InviteFragment.this, loadingDialog, task),
        task.plateNum);
    checkTask.start();
  }

  private void submitTaskUpdate(final InviteTask task) {
    if (updateTask != null) {
      return;
    }

    // doneFlag 1 marks the task identified by guid as finished.
    ModifyRequest request = new ModifyRequest();
    request.guid = task.guid;
    request.doneFlag = 1;

    updateTask = new FinishInvitationTaskThread(context, new ConfirmCallback() {
      @Override
      public void handleResult(final TaskResult taskResult, Object... values) {
        // Cleared on the worker's callback before the UI work is posted, so another completion can
        // start.
        updateTask = null;
        getHostActivity(InviteFragment.this).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // On success the task is removed locally and the list rebuilt, with no manager
            // refresh.
            if (taskResult.statusCode == 200) {
              Utils.showToast(getAppContext(InviteFragment.this), "任务修改成功！");
              getInviteManager(InviteFragment.this).removeTask(task);
              callReloadTasks(InviteFragment.this);
            } else {
              taskResult.handleStatusCode(getHostActivity(InviteFragment.this));
            }
          }
        });
      }

      @Override
      public void onTaskStarted() {

      }
    }, request);
    updateTask.start();
  }

  private void openTaskDetail(int positoin) {
    // Copies four fields into a ModifyRequest and passes it as raw parcel bytes;
    // setDataPosition(0) rewinds the parcel after writing, and the receiving screen has to
    // unmarshall these bytes.
    InviteTask task = (InviteTask) this.tasks.get(positoin);
    ModifyRequest request = new ModifyRequest();
    request.guid = task.guid;
    request.createTimestamp = task.create_timestamp;
    request.tipsTimestamp = task.tips_timestamp;
    request.name = task.name;

    Parcel p = Parcel.obtain();
    request.writeToParcel(p);
    p.setDataPosition(0);

    Intent intent = new Intent(activity, SmartFragmentActivity.class);
    intent.putExtra("extra_fragment_class_name",
        TaskEditFragment.class.getName());
    intent.putExtra("extra_data", p.marshall());
    // Request code 0x27 is the one onActivityResult checks before refreshing.
    activity.startActivityForResult(intent, 0x27);
    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
  }

  private void openTaskRecord(InviteTask task) {
    // Sends the whole task as parcel bytes to the record screen; no result is awaited.
    Parcel p = Parcel.obtain();
    task.writeToParcel(p);
    p.setDataPosition(0);

    Intent intent = new Intent(activity, SmartFragmentActivity.class);
    intent.putExtra("extra_fragment_class_name",
        InviteTaskFragment.class.getName());
    intent.putExtra("extra_data", p.marshall());
    activity.startActivity(intent);
    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
  }

  /**
   * Example: 2 today and 0 pending gives [header "(2)", t1, t2] with the empty view hidden; 0 and
   * 0 gives an empty list with it shown.
   */
  private void reloadTasks() {
    tasks.clear();

    ArrayList<InviteTask> todayData = inviteManager.getTodayTasks();
    if (todayData.size() != 0) {
      // A synthetic InviteTask with mode 0 acts as the section header, and its title carries the
      // section count.
      InviteTask title = new InviteTask();
      title.LAYOUT_MODE = 0;
      title.layoutTitleName = "今日邀约(" + todayData.size() + ")";
      tasks.add(title);
      emptyView.setVisibility(View.GONE); // 子项不为空时隐藏
      tasks.addAll(todayData);
    }

    ArrayList<InviteTask> unfinishedData = inviteManager.getPendingTasks();
    if (unfinishedData.size() == 0) {
      if (todayData.size() == 0) {
        emptyView.setVisibility(View.VISIBLE); // 子项为空且查询完毕，显示查询结果
      }
    } else {
      InviteTask title = new InviteTask();
      title.LAYOUT_MODE = 0;
      title.layoutTitleName = "待办邀约(" + unfinishedData.size() + ")";
      tasks.add(title);
      emptyView.setVisibility(View.GONE); // 子项不为空时隐藏
      tasks.addAll(unfinishedData);
    }

    adapter.notifyDataSetChanged();
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Closes any open panel before passing the full text to the manager's filter.
    adapter.clearOptions();
    inviteManager.filter(s.toString());
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void onToggleOption(final InviteTask task) {
    // Accordion behaviour: every other row closes and the tapped row flips; items equal to task by
    // equals keep their state.
    for (InviteTask item : (List<InviteTask>) tasks) {
      if (!item.equals(task)) {
        item.isOpenOption = false;
      }
    }
    task.isOpenOption = !task.isOpenOption;
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onCheckPlate(final InviteTask task) {
    adapter.clearOptions();
    // An empty plate shows the result dialog without any request, and only while the activity is
    // not finishing.
    if (TextUtils.isEmpty(task.plateNum)) {
      BaseDialog dialog = new TaskResultDialog(activity, "用户不是会员或没有绑定微信");
      if (!activity.isFinishing()) {
        dialog.show();
      }
    } else {
      checkPlate(task);
    }
  }

  @Override
  public void onCompleteTask(final InviteTask task) {
    adapter.clearOptions();
    // String.format with %s turns a null name into the text "null".
    final TextDialog dialog = new TextDialog(activity, String.format("%s", task.name));
    dialog.setMessage("确定任务完成？");
    // The confirming action is attached to the negative button; the finish request starts before
    // the dialog is dismissed.
    dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        callFinishTask(InviteFragment.this, task);
        dialog.dismiss();
      }
    });
    if (!activity.isFinishing()) {
      dialog.show();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 0x27 && resultCode == Activity.RESULT_OK) {
      inviteManager.refresh();
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
    // The adapter must exist before onCreateView, because initViews hands it to the list.
    context = activity.getApplicationContext();

    adapter = new InviteAdapter(context, tasks);

    inviteManager = new InviteManager(context);
    inviteManager.addHandler(handler, 1);

    // Lets onCreateView show the page as soon as its views exist.
    mShowing = true;
  }

  @Override
  public void onClick(View v) {
    if (v == null) {
      return;
    }

    switch (v.getId()) {
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_invite, container, false);
    initViews(v);
    // onShowPage rebuilds the list only while this flag says views exist.
    mCreated = true;
    if (mShowing) {
      onShowPage();
    }
    return v;
  }

  @Override
  public void onDestroy() {
    if (inviteManager != null) {
      // The handler is unregistered before release so no status message reaches this fragment
      // afterwards.
      inviteManager.removeHandler(handler);
      inviteManager.release();
    }
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    // Cleared so that onShowPage does not touch views that are gone.
    mCreated = false;
    super.onDestroyView();
  }

  @Override
  public void onHidePage() {
    super.onHidePage();
  }

  @Override
  public void onShowPage() {
    super.onShowPage();
    if (mCreated) {
      reloadTasks();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Package-level accessors that let PlateCheckCallback, PlateCheckResultRunnable and the
   * anonymous callbacks reach this fragment's private state.
   */
  static Activity getHostActivity(InviteFragment fragment) {
    return fragment.activity;
  }

  static InviteAdapter getAdapter(InviteFragment fragment) {
    return fragment.adapter;
  }

  static InviteManager getInviteManager(InviteFragment fragment) {
    return fragment.inviteManager;
  }

  static Context getAppContext(InviteFragment fragment) {
    return fragment.context;
  }

  static TextView getEmptyView(InviteFragment fragment) {
    return fragment.emptyView;
  }

  static ImageButton getActionButton(InviteFragment fragment) {
    return fragment.actionButton;
  }

  static List getTasks(InviteFragment fragment) {
    return fragment.tasks;
  }

  static void setUpdateTask(InviteFragment fragment,
      FinishInvitationTaskThread task) {
    fragment.updateTask = task;
  }

  static void setCheckTask(InviteFragment fragment, QueryBindWechatByPlateThread task) {
    fragment.checkTask = task;
  }

  static void callFinishTask(InviteFragment fragment, InviteTask task) {
    fragment.submitTaskUpdate(task);
  }

  static void callOpenDetail(InviteFragment fragment, int position) {
    fragment.openTaskDetail(position);
  }

  static void callOpenRecord(InviteFragment fragment, InviteTask task) {
    fragment.openTaskRecord(task);
  }

  static void callReloadTasks(InviteFragment fragment) {
    fragment.reloadTasks();
  }
}
