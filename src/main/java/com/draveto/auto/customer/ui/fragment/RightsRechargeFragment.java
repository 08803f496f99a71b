/*
 * Collects the inputs for recharging a rights package onto a member card and submits them to the
 * server. The card number comes from the host activity's intent. Picking a rights item on a child
 * screen fills in its description, price and sell deduct, and sets needRefresh so that onResume
 * fetches suggested start and end dates on a background executor. The user can change the dates
 * with a picker, limit the package to one plate, choose a pay type and add one commission employee
 * through request code 41 and DeductEditDialog. submitRecharge checks the fields in a fixed order,
 * posts them, and on success finishes the activity with RESULT_OK.
 */
package com.draveto.auto.customer.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.business.data.model.DeductInfo;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.business.data.model.PurchasedRightsInfo;
import com.draveto.auto.business.ui.fragment.DeductAdapter;
import com.draveto.auto.customer.data.model.OnSellRightsListInfo;
import com.draveto.auto.customer.data.model.QueryRechargeRightsTimeInfo;
import com.draveto.auto.customer.ui.DeductEditDialog;
import com.draveto.auto.customer.ui.LimitedCarListDialog;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostListView;
import com.draveto.auto.model.LimitedCarInfo;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.dialog.PayTypeDialog;
import app.dialog.TextDialog;
import app.fragment.BaseFragment;
import app.reminder.CommissionEmployeeFragment;
import app.ui2.PartyInfo;
import app.ui.widget.LoadingDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RightsRechargeFragment extends BaseFragment implements View.OnClickListener {

    private FragmentActivity activity;
    private Context context;
    private String cardNum;

    /**
     * Backing list for deductAdapter. initViews clears it, so a recreated view starts with no
     * commission entry.
     */
    private ArrayList dataList = new ArrayList();
    private AtMostListView listView;
    private DeductAdapter deductAdapter;

    private TextView rightsNameView;
    private TextView rightsDescView;
    private TextView startDateView;
    private TextView endDateView;
    /**
     * Plate chosen in the limited-car dialog. It is null or empty when no plate is bound, and only
     * a non-empty value is sent as bind_plate_num.
     */
    private String plateNum;
    private TextView limitPlateView;
    private LimitedCarListDialog limitedCarDialog;
    private TextView payTypeView;
    /**
     * Set only by a non-null pay type selection. submitRecharge requires it and sends its guid and
     * remark.
     */
    private PartyInfo payType;

    /**
     * The selected rights, null until a pick returns through request code 56. fillRightsInfo and
     * queryRechargeTime dereference it without checking.
     */
    private OnSellRightsListInfo.OnSellRights rights;
    private LoadingDialog loadingDialog;

    /**
     * Set when a new rights pick arrives and cleared in onResume, so the date query runs once for
     * each pick.
     */
    private boolean needRefresh;
    /**
     * Written on the executor thread and read in the runnable posted to the handler once that call
     * returns.
     */
    private QueryRechargeRightsTimeInfo rechargeTimeInfo;
    private View sellDeductLayout;
    private TextView sellDeductView;
    private EditText priceEdit;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These request codes match the ones passed to startActivityForResult in onClick: 41 for
        // the commission employee and 56 for the rights item.
        switch (requestCode) {
            //选择提成员工
            case 41:
                if (resultCode == Activity.RESULT_OK) {
                    // The employee arrives as marshalled Parcel bytes. The Parcel is filled from
                    // those bytes, read into a new Employee, and then recycled.
                    byte[] bytes = data.getByteArrayExtra("extra_data");
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(bytes, 0, bytes.length);
                    // Reading starts from the Parcel's current data position, so the position must
                    // be rewound to 0 after unmarshall before readFromParcel.
                    parcel.setDataPosition(0);
                    Employee employee = new Employee();
                    employee.readFromParcel(parcel);
                    parcel.recycle();

                    ArrayList<DeductInfo> infos = deductAdapter.getItems();
                    // Employees are matched by guid. A match shows a message and returns before
                    // any dialog opens.
                    for (DeductInfo info : infos) {
                        if (info.employee_guid == employee.guid) {
                            Utils.showMessage(activity, "员工已存在，不能重复添加");
                            return;
                        }
                    }
                    DeductInfo deductInfo = new DeductInfo();
                    deductInfo.employee_guid = employee.guid;
                    deductInfo.employee_name = employee.name;
                    //rights可能为空
                    if (rights != null) {
                        // The new entry's deduct defaults to the rights' sell deduct. With no
                        // rights chosen it keeps the DeductInfo default.
                        deductInfo.deduct = rights.getSell_deduct();
                    }
                    // The new entry is not added to the adapter here. It is handed to the dialog
                    // together with the adapter, with true where the list-item edit passes false.
                    Dialog dialog = new DeductEditDialog(activity, deductInfo, deductAdapter, true);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
                break;
            //选择权益
            case 56:
                // Unlike case 41, resultCode is not checked here, so a cancelled pick is caught
                // only by the empty-string test. A null data is treated as an empty string.
                String jsonStr = data == null ? null : data.getStringExtra("EXTRA_DATA");
                if (TextUtils.isEmpty(jsonStr)) {
                    Utils.showMessage(activity, "权益异常，请重新选择");
                    return;
                }
                // needRefresh is set so that the following onResume, which runs after an activity
                // result is delivered, queries dates for this rights item.
                rights = GsonUtils.getGson().fromJson(jsonStr, OnSellRightsListInfo.OnSellRights.class);
                needRefresh = true;
                fillRightsInfo();
                break;
        }
    }

    /**
     * Rewrites the name, description, price field and sell-deduct row from rights. It needs rights
     * and both of its lists to be non-null.
     */
    private void fillRightsInfo() {
        rightsNameView.setText(rights.getName());
        // The description is cleared first so that picking again replaces the text instead of
        // appending to it.
        rightsDescView.setText("");
        rightsDescView.append("权益说明:");
        rightsDescView.append(rights.getDesc());
        rightsDescView.append("\r\n权益明细:");
        int serviceCount = rights.getService_list().size();
        int entityCount = rights.getEntity_list().size();
        for (int i = 0; i < serviceCount; i++) {
            PurchasedRightsInfo.ServiceListBean bean = rights.getService_list().get(i);
            String amountText = Utils.formatNumber(bean.getOriginal_price());
            rightsDescView.append(bean.getName() + "=" + amountText + "元");
            // Commas separate entries within the same list only. The entity loop uses its own
            // index and count.
            if (i != serviceCount - 1) {
                rightsDescView.append(",");
            }
        }
        for (int i = 0; i < entityCount; i++) {
            PurchasedRightsInfo.EntityListBean bean = rights.getEntity_list().get(i);
            String amountText = Utils.formatNumber(bean.getOriginal_price());
            rightsDescView.append(bean.getName() + "=" + amountText + "元");
            if (i != entityCount - 1) {
                rightsDescView.append(",");
            }
        }
        rightsDescView.append("\r\n有效天数:");
        rightsDescView.append(rights.getValid_days() + "");

        // The price field is prefilled with the sell price. The user may edit it, and
        // submitRecharge parses whatever it holds.
        priceEdit.setText(Utils.formatNumber(rights.getSell_price()));

        Double deduct = rights.getSell_deduct();
        // A positive deduct shows the row with its value. Zero or negative hides the row and
        // clears the text, so submitRecharge does not ask for a commission employee.
        if (deduct > 0) {
            sellDeductLayout.setVisibility(View.VISIBLE);
            sellDeductView.setText(Utils.formatNumber(deduct));
        } else {
            sellDeductLayout.setVisibility(View.GONE);
            sellDeductView.setText("");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity and card number are captured before any view exists. The application
        // context is kept for the adapter and messages.
        this.activity = getActivity();
        this.context = context.getApplicationContext();
        cardNum = activity.getIntent().getStringExtra("EXTRA_CARD_NUM");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rights_recharge, container, false);
        initViews(rootView);

        // Marks the view as created and, if the page is already showing, runs onShowPage now.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return rootView;
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before querying so that later resumes do not repeat the request.
        if (needRefresh) {
            needRefresh = false;
            queryRechargeTime();
        }
    }

    /**
     * Finds the views, registers this fragment as the click listener for the clickable ones, and
     * wires the commission list with its edit and delete handling.
     */
    private void initViews(View rootView) {
        ActionBar actionBar = rootView.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is fetched again and null-checked because the click can arrive
                // after the fragment is detached.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });
        rightsNameView = rootView.findViewById(R.id.tv_rights_name);
        rightsDescView = rootView.findViewById(R.id.tv_rights_desc);
        rightsNameView.setOnClickListener(this);
        startDateView = rootView.findViewById(R.id.tv_start_date);
        startDateView.setOnClickListener(this);
        endDateView = rootView.findViewById(R.id.tv_end_date);
        endDateView.setOnClickListener(this);
        limitPlateView = rootView.findViewById(R.id.tv_plates);
        limitPlateView.setOnClickListener(this);
        priceEdit = rootView.findViewById(R.id.et_total_price);
        payTypeView = rootView.findViewById(R.id.tv_pay_type);
        payTypeView.setOnClickListener(this);
        rootView.findViewById(R.id.ibt_deduct).setOnClickListener(this);
        //提交充值
        rootView.findViewById(R.id.btn_submit).setOnClickListener(this);

        //充值添加提成
        sellDeductLayout = rootView.findViewById(R.id.ly_sell_deduct);
        sellDeductView = rootView.findViewById(R.id.tv_sell_deduct);
        rootView.findViewById(R.id.ibt_sell_close).setOnClickListener(this);

        deductAdapter = new DeductAdapter(context);
        // The adapter is given the cleared dataList, so commission entries live in that list.
        dataList.clear();
        deductAdapter.setItems(dataList);
        listView = rootView.findViewById(R.id.at_most_list_view);
        listView.setEmptyView(rootView.findViewById(R.id.tv_empty_view));
        listView.setAdapter(deductAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Tapping an entry opens the edit dialog for that existing entry. A null lookup
                // does nothing.
                DeductInfo info = deductAdapter.getDeductInfo(position);
                if (info == null) {
                    return;
                }
                Dialog dialog = new DeductEditDialog(activity, info, deductAdapter, false);
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        });
        // A delete request opens a confirmation TextDialog. The entry is removed only when that
        // dialog's negative button is pressed.
        deductAdapter.setAllowDelete(true);
        deductAdapter.setListener(new DeductAdapter.OnDeductDeleteListener() {
            @Override
            public void onDeductDelete(DeductInfo deductInfo) {
                final TextDialog textDialog = new TextDialog(activity, deductInfo.employee_name);
                textDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deductAdapter.removeDeduct(deductInfo);
                        textDialog.dismiss();
                    }
                });
                if (!activity.isFinishing()) {
                    textDialog.show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_submit:
                submitRecharge();
                break;
            case R.id.ibt_deduct:
                //充值提成
                if (deductAdapter.getItems().size() > 0) {
                    Utils.showMessage(context, "最多只能给一位员工设置提成");
                    return;
                }
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", CommissionEmployeeFragment.class.getName());
                // Started on the activity with code 41. The chosen employee is handled in
                // onActivityResult.
                activity.startActivityForResult(intent, 41);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;
            case R.id.ibt_sell_close:
                // Hiding and clearing the sell deduct also drops the check in submitRecharge that
                // requires a commission employee.
                sellDeductLayout.setVisibility(View.GONE);
                sellDeductView.setText("");
                break;
            case R.id.tv_rights_name:
                Intent rightsIntent = new Intent(activity, SmartFragmentActivity.class);
                rightsIntent.putExtra("extra_fragment_class_name", OnSellRightsFragment.class.getName());
                activity.startActivityForResult(rightsIntent, 56);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;
            case R.id.tv_start_date: {
                // The picker is seeded with the field's current text, and the chosen date is
                // written back as a slash-formatted string.
                String dateText = startDateView.getText().toString();
                TaskListener listener = new TaskListener() {
                    @Override
                    public void onResult(Object[] results) {
                        applyResult((String[]) results);
                    }

                    // Receives the String array passed to onResult; its first element is the
                    // formatted date.
                    public void applyResult(String... results) {
                        try {
                            String text = results[0];
                            startDateView.setText(text);
                        } catch (Exception e) {
                        }
                    }
                };
                showDatePicker(dateText, listener);
                break;
            }
            case R.id.tv_end_date: {
                String dateText = endDateView.getText().toString();
                TaskListener listener = new TaskListener() {
                    @Override
                    public void onResult(Object[] results) {
                        applyResult((String[]) results);
                    }

                    public void applyResult(String... results) {
                        try {
                            String text = results[0];
                            endDateView.setText(text);
                        } catch (Exception e) {
                        }
                    }
                };
                showDatePicker(dateText, listener);
                break;
            }
            case R.id.tv_plates: {
                // The dialog is created once and reused, so it keeps its state between openings.
                if (limitedCarDialog == null) {
                    limitedCarDialog = new LimitedCarListDialog(activity, cardNum, new TaskListener() {
                        @Override
                        public void onResult(Object[] results) {
                            applyCarInfo((LimitedCarInfo[]) results);
                        }

                        // The chosen car sets plateNum through plateToStr and shows it. A null car
                        // leaves the earlier choice in place.
                        public void applyCarInfo(LimitedCarInfo... results) {
                            LimitedCarInfo carInfo = results[0];
                            if (carInfo != null) {
                                plateNum = carInfo.plateToStr();
                                limitPlateView.setText(plateNum);
                            }
                        }

                        @Override
                        public void onProgress(Object value) {
                            plateNum = "";
                            limitPlateView.setText("不限定，此会员名下车辆都可使用");
                        }
                    });
                }
                Utils.showDialog(limitedCarDialog);
            }
            break;
            case R.id.tv_pay_type: {
                if (activity == null) {
                    return;
                }
                // A new dialog is created on each tap. A null selection clears the label and
                // returns without changing payType.
                Dialog selectPayTypeDialog = new PayTypeDialog(activity, new PayTypeDialog.PayTypeListener() {
                    @Override
                    public void onPayTypeSelected(PartyInfo info) {
                        if (info == null) {
                            payTypeView.setText("");
                            return;
                        }
                        payType = info;
                        payTypeView.setText(payType.name);
                    }
                });
                if (!activity.isFinishing()) {
                    selectPayTypeDialog.show();
                }
            }
            break;
        }
    }

    /**
     * Shows the loading dialog, runs the request synchronously on HttpManager's executor, and
     * posts the UI update to its handler. The dismiss is posted on both the success and exception
     * paths.
     */
    private void queryRechargeTime() {
        if (loadingDialog == null) {
            // Created once with getContext and reused across queries.
            loadingDialog = LoadingDialog.create(getContext());
        }
        loadingDialog.show();

        HttpManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String url = NetUtils.buildCarwashingUrl(ApiPaths.queryRechargeRightsTimePath);
                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("card_num", cardNum));
                // Reads rights on the worker thread; it was set before needRefresh, so it is
                // non-null here.
                params.add(new BasicNameValuePair("rights_id", rights.getId() + ""));
                try {
                    Call call = HttpManager.getInstance().newCall(url, params);
                    TaskResult result = call.execute();
                    // The reply is parsed only on success. The posted runnable checks again with
                    // the activity overload before reading rechargeTimeInfo.
                    if (result.isSuccessful()) {
                        rechargeTimeInfo = GsonUtils.getGson().fromJson(result.resultJson, QueryRechargeRightsTimeInfo.class);
                    }
                    HttpManager.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            if (result.isSuccessful(activity)) {
                                // The server times are in seconds. The long literal 1000L makes
                                // the product long whatever integral type the getter returns,
                                // giving milliseconds for formatSlashDate.
                                String startDateText = DateUtils2.formatSlashDate(rechargeTimeInfo.getStart_dt() * 1000L);
                                startDateView.setText(startDateText);
                                String endDateText = DateUtils2.formatSlashDate(rechargeTimeInfo.getEnd_dt() * 1000L);
                                endDateView.setText(endDateText);

                                if (!TextUtils.isEmpty(result.desc)) {
                                    Utils.showToast(result.desc);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // On an exception only the loading dialog is dismissed, and the date fields
                    // keep their previous text.
                    e.printStackTrace();
                    HttpManager.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    private void showDatePicker(String dateText, TaskListener listener) {
        // Starts from today. The field's text replaces that only when it is non-empty and parses
        // as a slash date.
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(dateText)) {
            Date date = DateUtils2.parseSlashDate(dateText);
            if (date != null) {
                calendar.setTime(date);
            }
        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
                // Calendar months are zero-based, as are the picker's, so month is passed through
                // unchanged. Only the date part survives formatSlashDate.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                if (listener != null) {
                    listener.onResult(new String[]{DateUtils2.formatSlashDate(calendar.getTimeInMillis())});
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setAccentColor(InitApp.getInstance().getResources().getColor(R.color.picker_accent));
        // Shown through the activity's support fragment manager under the tag "DatePicker".
        datePickerDialog.show(activity.getSupportFragmentManager(), "DatePicker");
    }

    /**
     * Checks the card, rights, dates, price, pay type and commission in that order. The first
     * failure shows a toast and returns, so nothing is sent.
     */
    private void submitRecharge() {
        if (TextUtils.isEmpty(cardNum)) {
            Utils.showToast("会员卡号异常，请刷新重试");
            return;
        }
        if (rights == null) {
            Utils.showToast("请选择权益");
            return;
        }
        String startDateText = startDateView.getText().toString();
        if (TextUtils.isEmpty(startDateText)) {
            Utils.showToast("请选择起始时间");
            return;
        }
        String endDateText = endDateView.getText().toString();
        if (TextUtils.isEmpty(endDateText)) {
            Utils.showToast("请选择结束时间");
            return;
        }
        double amount;
        try {
            // parseDouble signals bad input with ParseException. The value is later sent via
            // string concatenation, so 199 becomes "199.0".
            amount = Utils.parseDouble(priceEdit.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
            Utils.showToast("请输入正确的价格");
            return;
        }
        if (payType == null) {
            Utils.showToast("请添加付款方式");
            return;
        }
        // Any sell-deduct text requires a commission employee in the adapter.
        if (!TextUtils.isEmpty(sellDeductView.getText())) {
            if (deductAdapter == null || deductAdapter.getItems().size() <= 0) {
                Utils.showToast("请选择提成员工");
                return;
            }
        }
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("rights_id", rights.getId() + ""));
        params.add(new BasicNameValuePair("card_num", cardNum));
        params.add(new BasicNameValuePair("start_dt", startDateText));
        params.add(new BasicNameValuePair("end_dt", endDateText));
        if (!TextUtils.isEmpty(plateNum)) {
            params.add(new BasicNameValuePair("bind_plate_num", plateNum));
        }
        params.add(new BasicNameValuePair("price", amount + ""));
        params.add(new BasicNameValuePair("pay_type_guid", payType.guid + ""));
        // bar_code carries the pay type's remark.
        params.add(new BasicNameValuePair("bar_code", payType.remark));

        if (deductAdapter != null) {
            try {
                // Only the first commission entry is sent. With an empty list get(0) throws, the
                // catch drops it, and no employee_guid or deduct is added.
                DeductInfo deductInfo = (DeductInfo) deductAdapter.getItems().get(0);
                params.add(new BasicNameValuePair("employee_guid", deductInfo.employee_guid + ""));
                params.add(new BasicNameValuePair("deduct", deductInfo.deduct + ""));
            } catch (Exception e) {
            }
        }

        String url = NetUtils.buildCarwashingUrl(ApiPaths.rechargeVipRightsPath);
        Call call = HttpManager.getInstance().newCall(url, params);
        // Enqueued asynchronously with onCallBegin returning false.
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            protected void onFailure(Call call, Exception e) {

            }

            @Override
            protected void onSuccess(Call call, TaskResult result) {
                // A successful result shows a toast and finishes the activity with RESULT_OK and
                // the close animation.
                if (result.isSuccessful(activity)) {
                    Utils.showToast("充值完成");
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                        activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                    }
                }
            }
        });
    }
}
