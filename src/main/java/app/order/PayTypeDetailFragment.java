/*
 * Lists the orders paid with one payment type over a date range. onAttach reads the type name and
 * the start and end dates from the host activity's intent, initView builds the titled action bar
 * and a recycler list with a header row, and loadData calls loadPayTypes, which posts the filter
 * to the server and fills the adapter with the returned pay_type_list. Tapping a row opens the
 * order details screen for that order's guid, and a matching activity result reloads the list.
 */
package app.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MyBaseFragment;
import com.draveto.auto.model.OrderPayDetailListInfo;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.Utils;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class PayTypeDetailFragment extends MyBaseFragment {
    private Context appContext;
    private ActionBar actionBar;
    private BaseRecyclerAdapter payTypeAdapter;
    private RecyclerView recyclerView;
    private FragmentActivity activity;
    /**
     * Comes from the launching intent; it filters the request and forms the title, and a null or
     * empty name disables loading.
     */
    private String payTypeName;
    /**
     * Sent to the server unchanged as start_date and end_date, exactly as the launching intent
     * supplied them.
     */
    private String startDate;
    private String endDate;

    private void loadPayTypes() {
        // No request is made without a name, so the list keeps the adapter's initial null data.
        if (TextUtils.isEmpty(payTypeName)) {
            return;
        }

        ArrayList taskParams = new ArrayList();
        taskParams.add(new BasicNameValuePair("pay_type_name", payTypeName));
        taskParams.add(new BasicNameValuePair("start_date", startDate));
        taskParams.add(new BasicNameValuePair("end_date", endDate));

        HttpManager.getInstance().newCall(Utils.encryptString(ApiPaths.queryPayOrderStatDetailPath), taskParams).enqueue(new AbstractTaskCallback() {
            @Override
            protected void onSuccess(Call call, TaskResult taskResult) {
                // Only status 200 is bound, replacing the adapter data with pay_type_list; any
                // other status goes to handleStatusCode with the host activity.
                if (taskResult.statusCode == 200) {
                    OrderPayDetailListInfo orderPayDetailListInfo = GsonUtils.getGson().fromJson(taskResult.resultJson, OrderPayDetailListInfo.class);
                    payTypeAdapter.setData(orderPayDetailListInfo.getPay_type_list());
                } else {
                    taskResult.handleStatusCode(activity);
                }
            }

            @Override
            protected void onFailure(Call call, Exception exception) {

            }

            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pay_type_detail;
    }

    @Override
    public void initView() {
        actionBar = (ActionBar) rootView.findViewById(R.id.action_bar);
        // A null name leaves the layout's own title text.
        if (payTypeName != null) {
            actionBar.titleView.setText(payTypeName + "统计");
        }
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recy_detail);
        (payTypeAdapter = new BaseRecyclerAdapter(activity, null, R.layout.item_pay_type_detail) {
            @Override
            public void convert(BaseViewHolder baseViewHolder, Object obj, int i) {
                bindItem(baseViewHolder, (OrderPayDetailListInfo.Pay_type_listEntity) obj, i);
            }

            public void bindItem(BaseViewHolder baseViewHolder, OrderPayDetailListInfo.Pay_type_listEntity entity, int i) {
                baseViewHolder.setText2(R.id.tv_name, entity.plateToStr());
                // Both timestamps are multiplied by 1000 before formatting, so the server values
                // are read as seconds, e.g. 90 becomes 90000 milliseconds.
                baseViewHolder.setText2(R.id.tv_create_order, "开单时间: " + DateUtils2.formatDateAndMinuteAlt(entity.getCreate_ts() * 1000L));
                baseViewHolder.setText2(R.id.tv_pay_type, "支付时间: " + DateUtils2.formatDateAndMinuteAlt(entity.getPay_ts() * 1000L));
                baseViewHolder.setText2(R.id.tv_money, Utils.formatNumber(entity.getPrice()));
            }
        }).setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override // com.draveto.auto.util.BaseRecyclerAdapter.OnItemClickListener
            public void onItemClick(RecyclerView recyclerView, BaseViewHolder baseViewHolder, int i) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Looks up the tapped row and skips a null entry; the details screen is opened for
                // a result with request code 1, which onActivityResult matches.
                OrderPayDetailListInfo.Pay_type_listEntity entity = (OrderPayDetailListInfo.Pay_type_listEntity) payTypeAdapter.getItem2(i);
                if (entity == null) {
                    return;
                }

                Intent intent = new Intent(activity, CollectOrderDetailsActivity.class);
                intent.putExtra("extra_order_guid", entity.getGuid());
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }
        });
        // The header row is set before the adapter is attached to the list.
        payTypeAdapter.setHeaderLayout(R.layout.layout_pay_type_detail_header);
        recyclerView.setAdapter(payTypeAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(appContext, 1);
        itemDecoration.setDrawable(ContextCompat.getDrawable(appContext, R.drawable.list_divider));
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override // com.draveto.auto.model.MyBaseFragment
    public void loadData() {
        loadPayTypes();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when request code 1 from a row tap comes back with result code -1; other
        // codes leave the list as it is.
        if (requestCode == 1 && resultCode == -1) {
            loadPayTypes();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = this.getActivity();
        appContext = InitApp.getAppContext();
        // Requires the host activity's intent to carry a "bundle" extra; missing keys leave the
        // matching fields null, and a null name stops loadPayTypes.
        BaseBundle bundle = activity.getIntent().getBundleExtra("bundle");
        payTypeName = bundle.getString("name");
        startDate = bundle.getString("startTime");
        endDate = bundle.getString("endTime");
    }
}
