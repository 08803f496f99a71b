/*
 * Lists one entity's collect records and stock flows over the past year. The entity arrives as
 * Parcel bytes in onAttach, which also creates both adapters. onShowPage runs QueryEntityFlowTask
 * with the entity's guid and a time window in epoch seconds. The returned StockFlowReport replaces
 * flowData, both of its lists are sorted newest first, and refreshViews pushes entityInRecords
 * into the collect list with its total and entityFlows into the flow list. Taps on either list
 * open order details, and the all-flow button passes the marshalled entity to
 * EntityFlowListActivity. listTask is non-null while a query runs and blocks a second start.
 */
package app.purchase.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import app.purchase.task.QueryEntityFlowTask;
import app.ui2.CarSaleRecord;
import app.ui2.FlowRecord;
import app.ui2.StockFlowReport;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostListView;
import com.draveto.auto.storage.ui.activity.EntityFlowListActivity;
import com.draveto.auto.util.Utils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class EntityOrderListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context appContext;
    public EntityItem entityItem = new EntityItem();
    /**
     * Replaced as a whole by each successful load; refreshViews reads both of its lists, and a
     * failed load keeps the previous report.
     */
    private StockFlowReport flowData = new StockFlowReport();
    private LinearLayout emptyContainer;
    private TextView emptyView;
    private Activity hostActivity;
    private QueryEntityFlowTask listTask;
    /**
     * Created in onAttach, before bindViews attaches it to the collect list, so that order of
     * lifecycle calls is required.
     */
    private OccupyListAdapter orderAdapter;
    private AtMostListView orderListView;
    private OrderListAdapter recordAdapter;
    private AtMostListView recordListView;
    private ImageButton refreshButton;
    private TextView totalView;

    private void bindViews(View view) {
        ActionBar localActionBar = view.findViewById(R.id.action_bar);
        localActionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });
        // The title uses entityItem.name, which onAttach has already read from the intent, because
        // onAttach runs before onCreateView.
        localActionBar.titleView.setText(this.entityItem.name);
        this.refreshButton = localActionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            public void onClick(View view) {
                EntityOrderListFragment.this.loadRecords();
            }
        });

        orderListView = view.findViewById(R.id.list_view_collect);
        // The collect list shows its own collect_empty view when the adapter is empty. The flow
        // list uses emptyView, whose text switches between loading and no records.
        orderListView.setEmptyView(view.findViewById(R.id.collect_empty));
        orderListView.setAdapter(this.orderAdapter);
        orderListView.setOnItemClickListener(this);
        totalView = view.findViewById(R.id.total_sales_val);
        // Despite its name, this container holds the total value and is shown only when there are
        // collect records; see refreshViews.
        emptyContainer = view.findViewById(R.id.total_sales_container);
        this.emptyView = ((TextView) view.findViewById(R.id.text_view_empty));
        recordListView = view.findViewById(R.id.list_view);
        recordListView.setEmptyView(this.emptyView);
        recordListView.setAdapter(this.recordAdapter);
        recordListView.setOnItemClickListener(this);
        view.findViewById(R.id.all_flow).setOnClickListener(this);
    }

    private void loadRecords() {
        // Records from one year ago until now, in seconds
        long l1 = System.currentTimeMillis() / 1000L;
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeInMillis(System.currentTimeMillis());
        // Field 1 is Calendar.YEAR, so this moves one calendar year back, in milliseconds. For
        // example, with now at 1,700,000,000 s a 365-day year gives l2 / 1000 = 1,668,464,000.
        localCalendar.add(1, -1);
        long l2 = localCalendar.getTimeInMillis();
        // The window is computed before the busy check, so it is discarded when a query is already
        // running.
        if (this.listTask != null) {
            return;
        }
        this.listTask = new QueryEntityFlowTask(this.appContext, new ConfirmCallback() {
            @Override
            public void onResult(final TaskResult taskResult, Object... paramAnonymousVarArgs) {
                final StockFlowReport report = (StockFlowReport) paramAnonymousVarArgs[0];
                // Cleared on the callback's thread before the UI work is posted, so refresh is
                // accepted again even while the result is still being applied.
                EntityOrderListFragment.this.listTask = null;
                hostActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        refreshButton.clearAnimation();
                        // Set before the status check, so the loading text is replaced on success
                        // and on failure alike.
                        emptyView.setText("无记录");
                        if (taskResult.statusCode == 200) {
                            flowData = report;
                            // Newest first
                            Collections.sort(flowData.entityFlows, new Comparator<FlowRecord>() {
                                // Returns -1 when the first timestamp is larger, which gives
                                // descending order. For example, timestamps 5, 9, 7 sort to 9, 7,
                                // 5, and equal timestamps keep their order because
                                // Collections.sort is stable.
                                @Override
                                public int compare(FlowRecord paramAnonymous2FlowRecord1, FlowRecord paramAnonymous2FlowRecord2) {
                                    long l1 = paramAnonymous2FlowRecord1.timestamp;
                                    long l2 = paramAnonymous2FlowRecord2.timestamp;
                                    if (l1 > l2) {
                                        return -1;
                                    }
                                    if (l1 < l2) {
                                        return 1;
                                    }
                                    return 0;
                                }
                            });
                            // The same descending rule, applied to collect records by
                            // saleTimestamp.
                            Collections.sort(flowData.entityInRecords, new Comparator<CarSaleRecord>() {
                                @Override
                                public int compare(CarSaleRecord paramAnonymous2CarSaleRecord1, CarSaleRecord paramAnonymous2CarSaleRecord2) {
                                    long l1 = paramAnonymous2CarSaleRecord1.saleTimestamp;
                                    long l2 = paramAnonymous2CarSaleRecord2.saleTimestamp;
                                    if (l1 > l2) {
                                        return -1;
                                    }
                                    if (l1 < l2) {
                                        return 1;
                                    }
                                    return 0;
                                }
                            });
                            refreshViews();
                            return;
                        }
                        // On failure flowData and both lists keep their previous contents, and
                        // handleStatusCode reacts to the code on the host activity.
                        taskResult.handleStatusCode(hostActivity);
                    }
                });
            }

            public void onTaskStarted() {
                hostActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        refreshButton.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.refresh_rotate));
                        emptyView.setText("正在加载中...");
                    }
                });
            }
        }, this.entityItem.guid, l2 / 1000L, l1);
        this.listTask.start();
    }

    /**
     * Shows the total container and refills the collect adapter only when there are collect
     * records. When there are none, the container is hidden and the collect adapter keeps its old
     * items. The flow adapter is always refilled, so an empty result shows its empty view.
     */
    private void refreshViews() {
        if (flowData.entityInRecords.size() > 0) {
            this.emptyContainer.setVisibility(View.VISIBLE);
            orderAdapter.setItems(flowData.entityInRecords);
            orderAdapter.notifyDataSetChanged();
            // The total comes from the report's totalCount, formatted like the other numbers.
            totalView.setText(Utils.formatNumber(flowData.totalCount()));
        } else {
            this.emptyContainer.setVisibility(View.GONE);
        }
        recordAdapter.setItems(flowData.entityFlows);
        recordAdapter.notifyDataSetChanged();
    }

    public void onAttach(Activity paramActivity) {
        super.onAttach(paramActivity);
        this.appContext = paramActivity.getApplicationContext();
        this.hostActivity = paramActivity;
        Intent intent = paramActivity.getIntent();
        if (intent == null) {
            return;
        }
        byte[] arrayOfByte = intent.getByteArrayExtra("extra_data");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(arrayOfByte, 0, arrayOfByte.length);
        parcel.setDataPosition(0);
        this.entityItem.readFromParcel(parcel);
        parcel.recycle();
        // The adapters use the application context and exist before onCreateView; bindViews and
        // refreshViews rely on them being non-null.
        this.orderAdapter = new OccupyListAdapter(this.appContext);
        this.recordAdapter = new OrderListAdapter(this.appContext);
    }

    public void onClick(View view) {
        if (view == null) {
            return;
        }
        if (view.getId() == R.id.all_flow) {
            // Marshals the current entity for EntityFlowListActivity, which receives it under the
            // same "extra_data" key that onAttach reads here.
            Parcel parcel = Parcel.obtain();
            parcel.setDataPosition(0);
            this.entityItem.writeToParcel(parcel);
            Intent intent = new Intent(this.hostActivity, EntityFlowListActivity.class);
            intent.putExtra("extra_data", parcel.marshall());
            this.hostActivity.startActivity(intent);
            this.hostActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
        }
    }

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View view = layoutInflater.inflate(R.layout.fragment_entity_order_list, paramViewGroup, false);
        bindViews(view);
        this.mCreated = true;
        if (this.mShowing) {
            onShowPage();
        }
        return view;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDestroyView() {
        this.mCreated = false;
        super.onDestroyView();
    }

    public void onHidePage() {
        super.onHidePage();
    }

    /**
     * Dispatches by the id of the list that was tapped. getItemAt may return null for a position,
     * and those taps are ignored.
     */
    public void onItemClick(AdapterView paramAdapterView, View view, int i, long paramLong) {
        switch (paramAdapterView.getId()) {
            default:
                break;
            case R.id.list_view_collect:
                CarSaleRecord record = orderAdapter.getItemAt(i);
                if (record != null) {
                    Intent intent = new Intent(this.hostActivity, CollectOrderDetailsActivity.class);
                    // Opens the collect order by its guid, with extra_is_recorded set to false.
                    intent.putExtra("extra_order_guid", record.collectOrderGuid);
                    intent.putExtra("extra_is_recorded", false);
                    this.hostActivity.startActivity(intent);
                    this.hostActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
                break;
            case R.id.list_view:
                FlowRecord flowRecord = recordAdapter.getItemAt(i);
                if (flowRecord != null) {
                    // A flow record opens its own details screen from the host activity.
                    flowRecord.openCollectOrderDetails(this.hostActivity);
                }
                break;
        }
    }

    public void onShowPage() {
        super.onShowPage();
        // Loads only once the views exist, because the callbacks write to refreshButton, emptyView
        // and the lists.
        if (this.mCreated) {
            loadRecords();
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }
}
