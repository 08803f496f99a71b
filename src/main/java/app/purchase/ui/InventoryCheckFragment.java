/*
 * Shows one stock item, loads how much of it orders currently occupy, and lets the user edit and
 * submit a checked count. onAttach fills `inventory` from the activity intent before onCreateView
 * reads it, and onResume then calls loadOccupyInfo. loadOccupyInfo sets `totalCount` and puts the
 * free count (stock minus occupied) into the editable field. The + and - buttons change only that
 * free figure. On finish, the free figure plus `totalCount` is sent through
 * AddEntityInventoryTask, with `submitTask` blocking a second submission while one is running.
 */
package app.purchase.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.purchase.task.AddEntityInventoryTask;
import app.callback.ConfirmCallback;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.InventoryEntity;
import com.draveto.auto.model.TempOccupyInfo;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import app.dialog.BaseDialog;
import app.dialog.TaskResultDialog;

import app.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class InventoryCheckFragment extends BaseFragment implements View.OnClickListener {
  private Activity activity;
  private Context context;

  /**
   * Starts empty and is filled from the intent in onAttach; initViews reads its name, model and
   * count, so it must be populated before the view is built.
   */
  private InventoryEntity inventory = new InventoryEntity();
  /**
   * Occupied quantity from the last successful load; it stays 0 until then and is added back to
   * the edited free count when submitting.
   */
  private double totalCount;

  private LinearLayout resultLayout;
  private LinearLayout adjustLayout;
  private EditText countInput;
  private TextView countView;
  private View occupyContainer;
  private TextView occupyHint;
  private OccupyOrderAdapter occupyAdapter;

  private EditText remarkInput;
  private RecyclerView recyclerView;
  /**
   * Non-null while a submission is in flight; submitInventory returns early in that case, and the
   * result callback sets it back to null.
   */
  private AddEntityInventoryTask submitTask;

  /**
   * Until the server answers, both the count label and the input show the stored count, not the
   * free count.
   */
  private void initViews(View content) {
    final ActionBar actionBar = content.findViewById(R.id.action_bar);
    actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Activity activity = getActivity();
        if (activity != null) {
          activity.finish();
          activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
      }
    });

    resultLayout = content.findViewById(R.id.layout_inventory_result);
    adjustLayout = content.findViewById(R.id.layout_adjust_count);
    TextView carNameView = content.findViewById(R.id.car_name);
    carNameView.setText(inventory.name);
    TextView carModelView = content.findViewById(R.id.car_model);
    carModelView.setText(inventory.model);
    occupyHint = content.findViewById(R.id.occupy_hint);
    occupyContainer = content.findViewById(R.id.layout_occupy_content);
    countView = content.findViewById(R.id.real_count);
    recyclerView = content.findViewById(R.id.rv_order);
    remarkInput = content.findViewById(R.id.input_remark);
    countInput = content.findViewById(R.id.count);
    countInput.setText(Utils.formatNumber(inventory.count));
    countView.setText(Utils.formatNumber(inventory.count));
    View subView = content.findViewById(R.id.btn_sub);
    subView.setOnClickListener(this);
    View addView = content.findViewById(R.id.btn_add);
    addView.setOnClickListener(this);
    View finishBtn = content.findViewById(R.id.btn_finish_check);
    finishBtn.setOnClickListener(this);

    // The adapter starts with no list; rows arrive through setData after a successful load.
    occupyAdapter = new OccupyOrderAdapter(activity, null);
    occupyAdapter.setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(RecyclerView parent, BaseViewHolder holder, int position) {
        TempOccupyInfo.TempOccupyBean.OccupyOrderBean bean = (TempOccupyInfo.TempOccupyBean.OccupyOrderBean) occupyAdapter.getItem2(position);
        if (bean == null) {
          return;
        }
        // Opens the details of the occupying order, passing its guid and a false recorded flag.
        Intent intent = new Intent(activity, CollectOrderDetailsActivity.class);
        intent.putExtra("extra_order_guid", bean.order_guid);
        intent.putExtra("extra_is_recorded", false);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.stay, R.anim.slide_down_out);
      }
    });
    recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
    recyclerView.setAdapter(occupyAdapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
  }

  /**
   * Posts the entity guid to the storage detail endpoint and, on success, refreshes the count
   * label, the free-count input and the occupying-order list; a guid of 0 or less sends nothing.
   */
  private void loadOccupyInfo(long entity_guid) {
    if (entity_guid <= 0) {
      return;
    }

    ArrayList<BasicNameValuePair> body = new ArrayList<>();
    //entity_guid: 实体库存实体GUID
    body.add(new BasicNameValuePair("entity_guid", "" + entity_guid));

    Call call = app.callback.HttpManager.getInstance().newCall(NetUtils.buildStorageUrl(ApiPaths.queryInventoryEntityDetailPath), body);
    call.enqueue(new AbstractTaskCallback() {
      @Override
      protected boolean onCallBegin(Call call) {
        return false;
      }

      @Override
      protected void onSuccess(Call call, TaskResult taskResult) {
        if (taskResult.isSuccessful()) {
          TempOccupyInfo info = GsonUtils.getGson().fromJson(taskResult.resultJson, TempOccupyInfo.class);
          TempOccupyInfo.TempOccupyBean temp_occupy_info = info.temp_occupy_info;
          List<TempOccupyInfo.TempOccupyBean.OccupyOrderBean> order_list = temp_occupy_info.order_list;
          totalCount = temp_occupy_info.total_count;

          // Free count, e.g. stock 10 with 3 occupied gives 7.
          double amount = inventory.count - totalCount;
          double stateAmount = 0d;
          // Reads the count currently shown; if the text does not parse, it is treated as 0.
          try {
            stateAmount = Double.parseDouble(countView.getText().toString());
          } catch (Exception e) {
          }

          double realCount = info.getReal_count();
          // A real count of 0 is ignored, so the local count stays. Only a nonzero value that
          // differs from the shown one replaces it. E.g. shown 10, real 12, occupied 3 gives label
          // 12 and a free count of 9.
          if (realCount != 0d) {
            if (realCount != stateAmount) {
              //实体库存已盘库，取服务器值
              countView.setText(Utils.formatNumber(realCount));
              // Marks the caller's result as OK because the displayed count changed, even if the
              // user leaves without submitting.
              activity.setResult(Activity.RESULT_OK);
              amount = realCount - totalCount;
            }
          }
          countInput.setText(Utils.formatNumber(amount));
          // More occupied than in stock gives a negative free count; the field is then locked and
          // grayed, and the +, - and finish paths reject negative values as well.
          if (amount < 0) {
            countInput.setEnabled(false);
            countInput.setTextColor(context.getResources().getColor(R.color.gray));
          } else {
            countInput.setEnabled(true);
            countInput.setTextColor(context.getResources().getColor(R.color.black));
          }
          resultLayout.setVisibility(View.VISIBLE);
          adjustLayout.setVisibility(View.VISIBLE);

          // The occupied section appears only when there is at least one order and a positive
          // occupied total.
          if ((order_list == null) || order_list.isEmpty() || totalCount <= 0) {
            occupyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
          } else {
            occupyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            occupyHint.setText("此产品共被占用" + Utils.formatNumber(totalCount) + "个");
            occupyAdapter.setData(order_list);
          }
        } else {
          // On a failed result every section is hidden, and the finish button then just closes the
          // screen.
          resultLayout.setVisibility(View.GONE);
          adjustLayout.setVisibility(View.GONE);
          occupyContainer.setVisibility(View.GONE);
          recyclerView.setVisibility(View.GONE);
          taskResult.handleStatusCode(activity);
        }
      }

      @Override
      protected void onFailure(Call call, Exception e) {

      }
    });
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
    this.context = activity.getApplicationContext();

    Intent intent = activity.getIntent();
    if (intent == null) {
      return;
    }

    byte[] data = intent.getByteArrayExtra("extra_data");
    Parcel parcel = Parcel.obtain();
    parcel.unmarshall(data, 0, data.length);
    // unmarshall leaves the read position at the end of the data, so it is rewound before
    // readFromParcel.
    parcel.setDataPosition(0);

    inventory.readFromParcel(parcel);

    // Returns the parcel to the pool once the fields have been read.
    parcel.recycle();
  }

  @Override
  public void onClick(View v) {
    if (v == null) {
      return;
    }

    switch (v.getId()) {
      case R.id.btn_add: {
        // Text that does not parse counts as 0, so an empty field plus one gives 1.
        double amount = 0d;
        try {
          amount = Double.parseDouble(countInput.getText().toString());
        } catch (Exception e) {
        }
        // A negative free count cannot be raised; otherwise one is added, e.g. 2.5 becomes 3.5.
        if (amount < 0) {
          showErrorDialog();
          return;
        }
        amount += 1;
        countInput.setText(Utils.formatNumber(amount));
        break;
      }
      case R.id.btn_sub: {
        double amount = 0d;
        try {
          amount = Double.parseDouble(countInput.getText().toString());
        } catch (Exception e) {
        }
        // Only a positive value can be lowered; a result below zero is clamped, e.g. 0.5 becomes
        // -0.5 and then 0.
        if (amount <= 0) {
          showErrorDialog();
          return;
        }
        amount -= 1;
        if (amount < 0) {
          amount = 0;
        }
        countInput.setText(Utils.formatNumber(amount));
        break;
      }
      case R.id.btn_finish_check: {
        // The result section is hidden after a failed load, and in that case the screen closes
        // without submitting anything.
        if (resultLayout.getVisibility() == View.GONE) {
          activity.finish();
          activity.overridePendingTransition(R.anim.stay, R.anim.slide_down_out);
          return;
        }

        // Builds a new entity with the same guid, name and model, the typed remark, and a count of
        // free plus occupied. E.g. input 8 with 3 occupied sends 11.
        InventoryEntity item = new InventoryEntity();
        item.guid = inventory.guid;
        item.name = inventory.name;
        item.model = inventory.model;
        item.remark = remarkInput.getText().toString();
        double amount = 0d;
        try {
          amount = Double.parseDouble(countInput.getText().toString());
        } catch (Exception e) {
        }
        if (amount < 0) {
          showErrorDialog();
          return;
        }
        item.count = amount + totalCount;
        submitInventory(item);
      }
    }
  }

  private void showErrorDialog() {
    TaskResultDialog dialog = new TaskResultDialog(activity, R.string.warning_wrong_amount);
    Utils.showDialog(dialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // After inflating, marks the fragment as created; if the page was already flagged as showing,
    // onShowPage runs now that the views exist.
    View content = inflater.inflate(R.layout.layout_inventory_check, container, false);
    initViews(content);
    mCreated = true;
    if (mShowing) {
      onShowPage();
    }
    return content;
  }

  @Override
  public void onHidePage() {
    super.onHidePage();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so returning from an order's details reloads the occupied data and
    // counts.
    loadOccupyInfo(inventory.guid);
  }

  /**
   * Submits the entity once at a time; the result handling below runs through the handler obtained
   * from HttpManager.
   */
  private void submitInventory(InventoryEntity entity) {
    if (submitTask != null) {
      return;
    }

    submitTask = new AddEntityInventoryTask(context, new ConfirmCallback() {
      @Override
      public void onTaskStarted() {

      }

      @Override
      public void onResult(TaskResult tr, Object... data) {
        // Cleared before the result is handled, so the user can submit again after a rejection.
        submitTask = null;
        HttpManager.getInstance().getHandler().post(new Runnable() {
          @Override
          public void run() {
            // A status of 200 marks the result OK and closes the screen, 209 shows the explanatory
            // dialog, and any other status goes to handleStatusCode.
            if (tr.statusCode == 200) {
              activity.setResult(Activity.RESULT_OK);
              activity.finish();
              activity.overridePendingTransition(R.anim.stay, R.anim.slide_down_out);
            } else if (tr.statusCode == 209) {
              // some orders still hold this product; explain what has to be done first
              final BaseDialog pd = new BaseDialog(activity);
              // Uses the server's description when present, otherwise a fixed failure message.
              pd.setMessage(TextUtils.isEmpty(tr.desc) ? "盘点失败!" : tr.desc);

              TextView de = (TextView) pd.inflateContent(R.layout.item_small_warning_card).findViewById(R.id.text);
              de.setText(("1. 确保所有开单的产品已经配给了车主；\n" + "2. 确保所有采购产品已入库。"));
              // Only one button is left, relabelled OK, and it just dismisses the dialog.
              pd.getPositiveButton().setVisibility(View.GONE);
              pd.getNegativeButton().setText(R.string.ok);
              pd.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  pd.dismiss();
                }
              });
              // The dialog is not shown if the activity is already closing.
              if (!activity.isFinishing()) {
                pd.show();
              }
            } else {
              tr.handleStatusCode(activity);
            }
          }
        });
      }
    }, entity);
    submitTask.start();
  }

  /**
   * Binds each occupying order to a row showing its plate number and the quantity it holds.
   */
  static class OccupyOrderAdapter extends BaseRecyclerAdapter {
    OccupyOrderAdapter(Context context, List list) {
      super(context, list, R.layout.item_biz_order);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item, int position) {
      bindOccupyOrder(holder, (TempOccupyInfo.TempOccupyBean.OccupyOrderBean) item, position);
    }

    public void bindOccupyOrder(BaseViewHolder holder,
                                TempOccupyInfo.TempOccupyBean.OccupyOrderBean info, int position) {

      holder.setText2(R.id.tv_title, info.getPlate_num());
      holder.setText2(R.id.tv_sub_title, "占用数量: " + Utils.formatNumber(info.getCount()));
    }
  }


}
