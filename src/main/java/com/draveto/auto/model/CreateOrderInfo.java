/*
 * Wraps the server's reply to creating an order: status, existing-order and debt counts, a
 * queue-popup flag, and optional inspection, insurance, mechanic and invite task data. Besides
 * storage it drives two confirmation dialogs: the existing-order tip, gated by exist_order and a
 * stored preference, and the remove-from-queue dialog, gated by popup_queue_window, whose confirm
 * button also posts the plate to the finish-queue path. Both dialogs call the supplied listener,
 * if non-null, after either button, so the caller continues the same way whichever choice the user
 * makes.
 */
package com.draveto.auto.model;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import app.callback.HttpManager;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.TaskListener2;
import com.draveto.auto.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import app.dialog.BaseDialog;

import app.prefs.PreferenceHelper;

public class CreateOrderInfo implements Serializable {

  private long collect_order_guid;
  private int debt_count;
  private int exist_order;
  private Inspection_TaskEntity inspection_task;
  private Insurance_taskEntity insurance_task;
  private int status_code;
  private List<InviteTask> invite_task_list;
  private Mechanic_TaskEntity mechanic_task;
  private int popup_queue_window;

  public long getCollect_order_guid() {
    return collect_order_guid;
  }

  public int getDebt_count() {
    return debt_count;
  }

  public int getExist_order() {
    return exist_order;
  }

  public Inspection_TaskEntity getInspection_task() {
    return inspection_task;
  }

  public Insurance_taskEntity getInsurance_task() {
    return insurance_task;
  }

  public List<InviteTask> getInvite_task_list() {
    return invite_task_list;
  }

  public Mechanic_TaskEntity getMechanic_task() {
    return mechanic_task;
  }

  public int getPopup_queue_window() {
    return popup_queue_window;
  }

  public int getStatus_code() {
    return status_code;
  }

  /**
   * True only when popup_queue_window is exactly 1; the default 0 or any other value means no
   * dialog.
   */
  public boolean needShowRemoveQueueDialog() {
    return popup_queue_window == 1;
  }

  /**
   * Posts plate_num to the finish-queue path and only hands the result to isSuccessful with the
   * activity; nothing reports back to the dialog, whose callback runs right after the call is
   * enqueued.
   */
  private void finishQueue(final String plateNum, final Activity activity) {
    if (TextUtils.isEmpty(plateNum)) {
      return;
    }
    String url = NetUtils.buildCarwashingUrl(ApiPaths.finishQueuePath);
    List<BasicNameValuePair> list = new ArrayList<>();
    list.add(new BasicNameValuePair("plate_num", plateNum));
    HttpManager.getInstance().newCall(url, list).enqueue(new TaskListener2<String>() {
      @Override
      public void onTaskDone(TaskResult taskResult, String s) {
        taskResult.isSuccessful(activity);
      }

      public boolean userCanceled() {
        return false;
      }

      @Override
      public void onTaskStarted() {
      }
    });
  }

  /**
   * Needs exist_order equal to 1 and the stored tip flag, read with a default of true, so the tip
   * shows until the user picks the do-not-remind button.
   */
  public boolean needShowRepeatDialog() {
    int exist = getExist_order();
    //默认显示
    boolean needShow = PreferenceHelper.getBoolean2(InitApp.getInstance(), "KEY_SHOW_CREATE_ORDER_TIP", true);
    return exist == 1 && needShow;
  }

  /**
   * Writes false under the same key needShowRepeatDialog reads, which hides the tip for later
   * orders until the preference is cleared.
   */
  private void notNeedShowRepeatDialog() {
    PreferenceHelper.putBoolean(InitApp.getInstance(), "KEY_SHOW_CREATE_ORDER_TIP", false);
  }

  public void setCollect_order_guid(long collect_order_guid) {
    this.collect_order_guid = collect_order_guid;
  }

  public void setDebt_count(int debt_count) {
    this.debt_count = debt_count;
  }

  public void setExist_order(int exist_order) {
    this.exist_order = exist_order;
  }

  public void setInspection_task(Inspection_TaskEntity inspection_task) {
    this.inspection_task = inspection_task;
  }

  public void setInsurance_task(Insurance_taskEntity insurance_task) {
    this.insurance_task = insurance_task;
  }

  public void setInvite_task_list(List<InviteTask> invite_task_list) {
    this.invite_task_list = invite_task_list;
  }

  public void setMechanic_task(Mechanic_TaskEntity mechanic_task) {
    this.mechanic_task = mechanic_task;
  }

  public void setPopup_queue_window(int popup_queue_window) {
    this.popup_queue_window = popup_queue_window;
  }

  public void setStatus_code(int status_code) {
    this.status_code = status_code;
  }

  /**
   * Returns without showing anything if the activity is null or finishing, and then the listener
   * is not called either, so callers must not rely on onResult in that case.
   */
  public void showExistOrderTip(Activity activity, final TaskListener myCallBack) {
    if (activity == null || activity.isFinishing()) {
      return;
    }
    final BaseDialog existOrderDialog = new BaseDialog(activity);
    // Clears the dialog's key listener before the buttons are wired.
    existOrderDialog.setOnKeyListener(null);
    existOrderDialog.setMessage(activity.getString(R.string.create_order_exist_tip));
    Button pB = existOrderDialog.getPositiveButton();
    pB.setText("不再提醒");
    // The positive button stores the opt-out before dismissing; both buttons then call the
    // listener if one was given.
    pB.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        notNeedShowRepeatDialog();
        Utils.dismissDialog(existOrderDialog);
        if (myCallBack != null) {
          myCallBack.onResult();
        }
      }
    });

    Button nB = existOrderDialog.getNegativeButton();
    nB.setText("我知道了");
    nB.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Utils.dismissDialog(existOrderDialog);
        if (myCallBack != null) {
          myCallBack.onResult();
        }
      }
    });

    Utils.showDialog(existOrderDialog);
  }

  public void showRemoveQueueDialog(final String plateNum, final Activity activity, final TaskListener
      callBack) {
    // A null or finishing activity or a blank plate returns at once, without a dialog and without
    // calling callBack.
    if (activity == null || activity.isFinishing() || TextUtils.isEmpty(plateNum)) {
      return;
    }
    final BaseDialog removeQueueDialog = new BaseDialog(activity);
    removeQueueDialog.setOnKeyListener(null);
    removeQueueDialog.setMessageRes(R.string.create_order_remove_queue_tip);
    removeQueueDialog.positiveButton.setText("是,移除");
    removeQueueDialog.negativeButton.setText("不,继续排队");

    removeQueueDialog.positiveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The positive button dismisses the dialog, like the negative path, before calling back.
        Utils.dismissDialog(removeQueueDialog);
        // Only this button removes the car from the queue; the negative one just dismisses and
        // calls back.
        finishQueue(plateNum, activity);
        if (callBack != null) {
          callBack.onResult();
        }
      }
    });

    removeQueueDialog.negativeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Utils.dismissDialog(removeQueueDialog);
        if (callBack != null) {
          callBack.onResult();
        }
      }
    });

    Utils.showDialog(removeQueueDialog);
  }

  /**
   * Holds a guid, an expiry timestamp and next_km; it implements Serializable because
   * CreateOrderInfo is Serializable and stores it as a field, so default serialization needs it.
   */
  public static class Mechanic_TaskEntity implements Serializable {

    private long guid;
    private long mechanic_expire_ts;
    private int next_km;

    public long getGuid() {
      return guid;
    }

    public long getMechanic_expire_ts() {
      return mechanic_expire_ts;
    }

    public int getNext_km() {
      return next_km;
    }

    public void setGuid(long guid) {
      this.guid = guid;
    }

    public void setMechanic_expire_ts(long mechanic_expire_ts) {
      this.mechanic_expire_ts = mechanic_expire_ts;
    }

    public void setNext_km(int next_km) {
      this.next_km = next_km;
    }
  }

  /**
   * Holds a guid and one expiry timestamp; Serializable for the same reason as the other nested
   * entities.
   */
  public static class Inspection_TaskEntity implements Serializable {

    private long guid;
    private long inspection_expire_ts;

    public long getGuid() {
      return guid;
    }

    public long getInspection_expire_ts() {
      return inspection_expire_ts;
    }

    public void setGuid(long guid) {
      this.guid = guid;
    }

    public void setInspection_expire_ts(long inspection_expire_ts) {
      this.inspection_expire_ts = inspection_expire_ts;
    }
  }

  /**
   * Holds a guid and two separate expiry timestamps, commercial and compulsory, each read through
   * its own getter.
   */
  public static class Insurance_taskEntity implements Serializable {

    private long commercial_expire_ts;
    private long compulsory_expire_ts;
    private long guid;

    public long getCommercial_expire_ts() {
      return commercial_expire_ts;
    }

    public long getCompulsory_expire_ts() {
      return compulsory_expire_ts;
    }

    public long getGuid() {
      return guid;
    }

    public void setCommercial_expire_ts(long commercial_expire_ts) {
      this.commercial_expire_ts = commercial_expire_ts;
    }

    public void setCompulsory_expire_ts(long compulsory_expire_ts) {
      this.compulsory_expire_ts = compulsory_expire_ts;
    }

    public void setGuid(long guid) {
      this.guid = guid;
    }
  }
}
