/*
 * Lists the order business types fetched from the server so the user can pick one for an order,
 * with the currently assigned type preselected. initView builds the adapter from a type id passed
 * in the arguments, and loadData later fills that same adapter, so it relies on initView having
 * run first. Tapping a row makes it the only selection, posts event 205 carrying the chosen
 * OrderBizType and closes the page. Tapping the confirm icon shown on the selected row asks
 * whether to reset the type instead, and on agreement posts event 206 and closes.
 */
package app.reminder;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.model.MyBaseFragment;
import com.draveto.auto.model.OrderBizType;
import com.draveto.auto.model.OrderBizTypeInfo;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.SelectableAdapter;
import com.draveto.auto.util.Utils;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.dialog.MessageDialog;
import org.greenrobot.eventbus.EventBus;

import java.util.Set;

/**
 * 订单业务类型选择
 */
public class BizTypeSelectFragment extends MyBaseFragment {

    /**
     * Host activity captured in initView, used for the dialog, the adapter, the back button and
     * status-code handling.
     */
    private FragmentActivity activity;
    /* Adapter */
    private SelectableAdapter bizTypeAdapter;

    /** 订单业务类型id */
    private long bizTypeId;

    /**
     * Built on first use and reused on later taps, so the listener below is attached only once.
     */
    private MessageDialog confirmDialog;
    /**
     * The reset action is bound to the dialog's negative button. Other buttons are left to
     * MessageDialog's own behaviour.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new MessageDialog(activity, "确认重置订单的业务类型?");
            confirmDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 206: 重置业务类型
                    EventBus.getDefault().post(new MsgEvent(206));
                    // The event is posted before the page closes, so subscribers receive it even
                    // though this fragment goes away.
                    finishByAnim();
                }
            });
        }
        Utils.showDialog(confirmDialog);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_biz_type_select;
    }

    @Override
    public void initView() {
        activity = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays 0 when the key is absent or no arguments were given, and that 0 is then used
            // as the preselected id.
            bizTypeId = bundle.getLong("BIZ_TYPE_ID", 0);
        }
        ActionBar actionBar = rootView.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        final View.OnClickListener confirmClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        };
        bizTypeAdapter = new SelectableAdapter(activity, null, R.layout.item_biz_type) {
            @Override
            public void convert(BaseViewHolder holder, Object item, int position) {
                convertItem(holder, (OrderBizType) item, position);
            }

            public void convertItem(final BaseViewHolder baseViewHolder, OrderBizType bookGoods, final int position) {
                // The preselected entry is a new object built from the id alone, so this check can
                // match a fetched row only through OrderBizType's own equality.
                final boolean isSelectedItem = selected.contains(bookGoods);
                baseViewHolder.itemView.setSelected(isSelectedItem);
                View orderTypeConfirm = baseViewHolder.findView(R.id.iv_confirm);
                orderTypeConfirm.setVisibility(isSelectedItem ? View.VISIBLE : View.GONE);
                // The listener is set only for the selected row. On other rows the icon is GONE,
                // so a listener left on a recycled holder cannot be tapped.
                if (isSelectedItem) {
                    orderTypeConfirm.setOnClickListener(confirmClickListener);
                }
                baseViewHolder.setText2(R.id.tv_biz_type_name, bookGoods.getName());
                baseViewHolder.setText2(R.id.tv_biz_type_remark, String.format("备注: %s", bookGoods.getRemark()));
            }
        };
        // Seeds the selection before any data arrives, so the first bind after loadData can
        // already mark the current type.
        bizTypeAdapter.getSelected().add(new OrderBizType(bizTypeId));
        bizTypeAdapter.setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, BaseViewHolder holder, int position) {
                OrderBizType item = ((OrderBizType) bizTypeAdapter.getItem2(position));
                if (item != null) {
                    Set<Object> selectedItems = bizTypeAdapter.getSelected();
                    // Clearing before adding keeps at most one selected type.
                    selectedItems.clear();
                    selectedItems.add(item);

                    // 205: 已选择业务类型
                    EventBus.getDefault().post(new MsgEvent(205, item));
                    finishByAnim();
                }
            }
        });

        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        // Loaded through the application context. If the drawable is null, the decoration keeps
        // its default divider.
        Drawable drawable = ContextCompat.getDrawable(InitApp.getAppContext(), R.drawable.div_recycle_item);
        if (drawable != null) {
            itemDecoration.setDrawable(drawable);
        }
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(bizTypeAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    @Override
    public void loadData() {
        // Builds the full endpoint URL from the shared path constant. The call sends no
        // parameters.
        final String actionUrl = NetUtils.buildCarwashingUrl(ApiPaths.queryOrderBizTypeListPath);

        Call call = HttpManager.getInstance().newCall(actionUrl, null);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {
                return false; }
            @Override
            protected void onFailure(Call call, Exception e) { }
            @Override
            protected void onSuccess(Call call, TaskResult result) {
                if (result.isSuccessful()) {
                    // Parses the whole response body into OrderBizTypeInfo and hands its list to
                    // the adapter, replacing the empty initial data.
                    OrderBizTypeInfo data = GsonUtils.getGson().fromJson(result.resultJson, OrderBizTypeInfo.class);
                    bizTypeAdapter.setData(data.getOrder_biz_type_list());
                } else {
                    // A response that is not successful is passed to the shared status-code
                    // handling with the host activity instead of being shown.
                    result.handleStatusCode(activity);
                }
            }
        });
    }
}
