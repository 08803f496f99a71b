/*
 * Lists orders supplied by a CategoryLoader, with the title and a debt-mode flag read from the
 * host activity's intent. onAttach builds the adapter and loader and registers RefreshHandler as
 * an observer under what code 1. The loader's progress messages then drive the refresh spin, the
 * empty-list text and refreshData, which copies the loader's records into the adapter. Loading
 * starts through onShowPage, which refreshes only once the view exists; it is called from
 * onCreateView when the page is already showing and from every onResume. In debt mode a provider
 * picker changes the loader's selection and a total balance is shown. Tapping a row opens that
 * order's detail screen.
 */
package app.purchase.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.fragment.BaseFragment;
import app.loader.CategoryLoader;
import app.ui2.ContactInfo;
import app.ui2.SalesOrder;

import com.draveto.auto.R;
import com.draveto.auto.CacheHolder;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.storage.ui.activity.RepaymentOrderListActivity;

import java.util.ArrayList;

public class PurchaseListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private Activity activity;
    private Context context;

    private ImageButton actionButton;
    private ListView listView;
    private TextView totalText;
    private TextView emptyView;

    private boolean debtMode;
    private String title = "";
    private AccountEntryAdapter adapter;
    private CategoryLoader dataManager;
    /**
     * This is a single final instance, so the same handler is registered in onAttach and removed
     * in onDestroy.
     */
    final RefreshHandler handler = new RefreshHandler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        // The adapter, the loader and the animation loading get the application context rather
        // than the activity.
        this.context = activity.getApplicationContext();

        adapter = new AccountEntryAdapter(context);

        Intent intent = activity.getIntent();
        // Without an intent, title keeps its empty default and no loader or observer is set up.
        if (intent == null) {
            return;
        }
        title = intent.getStringExtra("extra_title");
        debtMode = intent.getBooleanExtra("extra_debt_list", false);
        dataManager = new CategoryLoader(context);
        dataManager.setIncludeAll(debtMode);
        // What code 1 here matches the only case RefreshHandler.handleMessage accepts.
        dataManager.addObserver(handler, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_list, container, false);

        setupActionBar(view);

        // Marks the view as built; if the page was already marked showing, the deferred onShowPage
        // runs now and starts the first load.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return view;
    }

    private void setupActionBar(View view) {
        ActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is fetched again at click time and checked for null, because a
                // click may arrive after the fragment is detached.
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });
        if (!TextUtils.isEmpty(title)) {
            actionBar.titleView.setText(title);
        }

        // The refresh button is kept so the handler can start and stop its rotation.
        actionButton = actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataManager.refresh();
            }
        });

        // The title extra decides which extra text button the action bar gets; titles other than
        // these two add none.
        switch (title) {
            case "采购临单":
                // Opens SupplierPickerFragment inside SmartFragmentActivity, with extra_action set
                // to 1.
                actionBar.addTextButton("新建采购单", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent newIntent = new Intent(activity, SmartFragmentActivity.class);
                        newIntent.putExtra("extra_fragment_class_name", SupplierPickerFragment.class.getName());
                        newIntent.putExtra("extra_action", 1);
                        activity.startActivity(newIntent);
                        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                    }
                });
                break;

            case "采购挂账":
                actionBar.addTextButton("批量还款", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Does nothing when there are no orders; otherwise it passes the list
                        // through CacheHolder under order_list_data rather than in the intent.
                        ArrayList<SalesOrder> salesList = adapter.getItems();
                        if (salesList == null || salesList.size() == 0) {
                            return;
                        }
                        Intent intent = new Intent(activity, RepaymentOrderListActivity.class);
                        intent.putExtra("extra_debt_type", "purchase_order_debt_type");
                        String providerName;
                        // With no provider selected, a fixed label for all orders is used;
                        // otherwise the selected contact's name is prefixed to the suffix.
                        if (dataManager.getSelected() == null) {
                            providerName = "全部挂账订单";
                        } else {
                            providerName = dataManager.getSelected().name + "挂账订单";
                        }
                        intent.putExtra("extra_provider_name", providerName);
                        CacheHolder.INSTANCE.put("order_list_data", salesList);
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                    }
                });
                break;

        }

        // totalText is looked up only in debt mode, which matches refreshData writing to it only
        // when debtMode is set.
        if (debtMode) {
            totalText = view.findViewById(R.id.debt_total);
            View selectButton = view.findViewById(R.id.choose_provider);
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ProviderPickerDialog(activity);
                    // The dialog is shown only while the activity is not finishing.
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
            });
        } else {
            View categoryLayout = view.findViewById(R.id.debt_container);
            categoryLayout.setVisibility(View.GONE);
        }

        listView = view.findViewById(android.R.id.list);
        emptyView = view.findViewById(R.id.list_empty_view);
        // The ListView shows emptyView whenever the adapter count is 0; the handler swaps its text
        // between loading and empty wording.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        // This guard covers the case where onAttach returned early and never created dataManager.
        if (dataManager != null) {
            dataManager.removeObserver(handler);
            dataManager.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clearing mCreated stops onShowPage from refreshing while no view exists.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position without an entry is ignored.
        SalesOrder info = adapter.getEntry(position);
        if (info == null) {
            return;
        }
        if (getActivity() != null) {
            Intent newIntent = new Intent(activity, SmartFragmentActivity.class);
            newIntent.putExtra("extra_fragment_class_name", PurchaseOrderDetailFragment.class.getName());
            newIntent.putExtra("extra_order_guid", info.guid);
            activity.startActivity(newIntent);
            activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refreshes the loader, so coming back from the detail or repayment screens
        // reloads the list.
        onShowPage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated) {
            dataManager.refresh();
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
     * Copies the loader's current records into the adapter and redraws; in debt mode it also
     * writes the adapter's total balance followed by 元.
     */
    public void refreshData() {
        ArrayList<SalesOrder> data = dataManager.getRecords();
        adapter.setItems(data);
        adapter.notifyDataSetChanged();
        if (debtMode) {
            totalText.setText(adapter.getTotalBalance() + "元");
        }
    }

    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleResult(msg);
                    break;
            }
        }

        // arg1: 1 = started, 2 and 3 = data ready, 4 = finished with a result
        private void handleResult(Message msg) {
            switch (msg.arg1) {
                case 1:
                    // actionButton is null until the view is built, so messages that arrive
                    // earlier skip the animation and text changes.
                    if (actionButton != null) {
                        // arg1 1 starts the refresh button's rotation and switches the empty text
                        // to its loading wording.
                        Animation animation = AnimationUtils.loadAnimation(
                                context,
                                R.anim.refresh_rotate
                        );
                        actionButton.startAnimation(animation);

                        emptyView.setText(R.string.purchase_list_empty_2);
                    }
                    break;

                case 2:
                case 3:
                    // Intermediate results are shown as soon as they arrive, without waiting for
                    // the final message.
                    refreshData();
                    break;

                case 4:
                    // Stops the rotation, restores the empty text, shows the final records, and
                    // then hands any non-200 TaskResult to handleStatusCode with the activity.
                    if (actionButton != null) {
                        actionButton.clearAnimation();
                        emptyView.setText(R.string.purchase_list_empty);
                    }
                    refreshData();
                    if (msg.obj instanceof TaskResult) {
                        TaskResult result = (TaskResult) msg.obj;
                        if (result.statusCode != 200) {
                            result.handleStatusCode(activity);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Lists the loader's categories; picking one or pressing close changes the loader's selection
     * and re-reads its records at once, without starting a reload.
     */
    private class ProviderPickerDialog extends Dialog implements
            View.OnClickListener,
            android.content.DialogInterface.OnKeyListener {

        private ListView listView;
        private OptionListAdapter adapter;

        public ProviderPickerDialog(Context context) {
            super(context, R.style.AppDialog);

            setContentView(R.layout.dialog_provider_picker);
            // The back key is handled in onKey rather than by default cancelling.
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);

            this.adapter = new OptionListAdapter(PurchaseListFragment.this.context);
            adapter.setItems(dataManager.getCategories());

            listView = findViewById(R.id.provider_list);
            listView.setAdapter(adapter);
            listView.setEmptyView(findViewById(R.id.list_empty_view));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ContactInfo entry = adapter.getItemAt(position);
                    if (entry != null) {
                        // After the selection is set, refreshData re-reads the loader's records
                        // straight away.
                        dataManager.setSelected(entry);
                        refreshData();
                    }
                    ProviderPickerDialog.this.dismiss();
                }
            });

            View closeButton = findViewById(R.id.btn_right);
            closeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_right: {
                    // A null selection is what the batch-repayment button turns into its
                    // all-orders label.
                    dataManager.setSelected(null);
                    refreshData();
                    dismiss();
                }
                break;

            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every ACTION_DOWN is consumed, back on ACTION_UP dismisses the dialog, other key-ups
            // are passed on, and any other action is consumed.
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    return true;

                case KeyEvent.ACTION_UP:
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                        return true;
                    }
                    return false;
            }
            return true;
        }
    }
}
