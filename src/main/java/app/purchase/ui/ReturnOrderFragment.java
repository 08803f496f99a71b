/*
 * Lists return orders loaded through an ItemLoader. Depending on the launching intent, the list is
 * either ordinary or a debt list with a provider filter and a running total. onAttach reads the
 * intent and registers RefreshHandler as the loader's observer for message what 1. The handler
 * reacts to the status in arg1 by animating the refresh button and by copying the loader's items
 * into the RecordAdapter through refreshList. The loader refreshes whenever the page is shown
 * after its view exists. The action-bar title chooses an extra button, and item clicks open the
 * order detail, read-only for debt lists.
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
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.fragment.BaseFragment;
import app.loader.ItemLoader;
import app.ui2.ContactInfo;
import app.ui2.PurchaseOrder;

import com.draveto.auto.R;
import com.draveto.auto.CacheHolder;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.storage.ui.activity.RepaymentOrderListActivity;

import java.util.ArrayList;

public class ReturnOrderFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Application context taken in onAttach and passed to the adapter, the loader, animation
     * loading and the provider dialog's adapter.
     */
    private Context appContext;
    private Activity activity;

    private ImageButton refreshButton;
    private TextView emptyText;
    private ListView listView;
    private RecordAdapter adapter;
    private ItemLoader loader;

    private String title = "";
    private boolean debtList; // 如果是挂账列表，还有个总金额
    private TextView totalText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.appContext = activity.getApplicationContext();

        // The adapter is created before the intent check, so it exists even when the activity has
        // no intent, while the loader is only created after that check.
        adapter = new RecordAdapter(appContext);

        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        title = intent.getStringExtra("extra_title");
        debtList = intent.getBooleanExtra("extra_debt_list", false);

        loader = new ItemLoader(appContext);
        // The debt flag is the only input to the loader's include-all setting.
        loader.setIncludeAll(debtList);
        // observe load status messages (what == 1)
        loader.addObserver(handler, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.purchase_order_list_fragment,
                container, false);
        setupActionBar(view);

        // mCreated and mShowing come from BaseFragment; if the page was marked showing before the
        // view existed, the refresh that onShowPage skipped runs here.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so coming back from the detail, repayment or new-order
        // screens reloads the list.
        onShowPage();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (loader != null) {
            // The handler is unregistered before the load is cancelled, so no further status
            // message reaches this fragment as it is destroyed.
            loader.removeObserver(handler);
            loader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that onShowPage starts no refresh while no view is present.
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

        // Before the view exists this does nothing, and onCreateView performs the refresh instead.
        if (mCreated) {
            loader.refresh();
        }
    }

    private void setupActionBar(View rootView) {
        ActionBar actionBar = rootView.findViewById(R.id.action_bar);
        actionBar.leftButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                            activity.overridePendingTransition(R.anim.trans_pre_in, R.anim.trans_next_out);
                        }
                    }
                });

        if (!TextUtils.isEmpty(title)) {
            actionBar.titleView.setText(title);
        }

        // Kept in a field so the handler can start and clear its loading animation.
        refreshButton = actionBar.addImageButton(
                R.drawable.refresh_white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        loader.refresh();
                    }
                });

        // The title from the intent decides the extra action-bar button; any title not listed adds
        // none.
        switch (title) {
            case "退货挂账":
                actionBar.addTextButton("批量还款", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bound list is passed to RepaymentOrderListActivity through
                        // CacheHolder under order_list_data instead of the intent; an unset or
                        // empty list does nothing.
                        ArrayList records = adapter.getRecords();
                        if (records == null || records.size() == 0) {
                            return;
                        }

                        Intent intent = new Intent(activity,
                                RepaymentOrderListActivity.class);
                        intent.putExtra("extra_debt_type", "return_order_debt_type");
                        // The provider label uses the loader's selected provider when one is
                        // chosen, and an all-orders label otherwise.
                        intent.putExtra("extra_provider_name", loader.getSelected() == null ? "全部挂账订单" :
                                loader.getSelected().name + "挂账订单");
                        CacheHolder.INSTANCE.put("order_list_data", records);
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.trans_next_in, R.anim.trans_pre_out);
                    }
                });
                break;
            case "退货临单":
                actionBar.addTextButton("新建退货单", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,
                                SmartFragmentActivity.class);
                        intent.putExtra("extra_fragment_class_name",
                                SupplierPickerFragment.class.getName());
                        // Action 2 is passed on to SupplierPickerFragment as it stands.
                        intent.putExtra("extra_action", 2);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.trans_next_in, R.anim.trans_pre_out);
                    }
                });
                break;
        }

        // Only debt lists get the total view and the provider picker; other lists hide the
        // provider row.
        if (debtList) {
            totalText = rootView.findViewById(R.id.total_amount);
            rootView.findViewById(R.id.select_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProviderPickerDialog dialog = new ProviderPickerDialog(
                                    activity);
                            if (!activity.isFinishing()) {
                                dialog.show();
                            }
                        }
                    });
        } else {
            rootView.findViewById(R.id.provider_layout).setVisibility(
                    View.GONE);
        }

        listView = rootView.findViewById(android.R.id.list);
        emptyText = rootView.findViewById(R.id.list_empty_view);
        // emptyText also serves as status text, switched between the loading and empty tips by the
        // handler.
        listView.setEmptyView(emptyText);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Bound to the looper of the thread that creates the fragment; the loader posts status
     * messages with what 1 and a status code in arg1.
     */
    class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // load status
                    handleStatus(msg);
                    break;
            }
        }

        private void handleStatus(Message msg) {
            switch (msg.arg1) {
                case 1: // loading started
                    // refreshButton and emptyText are set only in onCreateView, so the animation
                    // and tip are skipped for messages that arrive earlier.
                    if (refreshButton != null) {
                        refreshButton.startAnimation(
                                AnimationUtils.loadAnimation(appContext,
                                        R.anim.loading_animation));
                        emptyText.setText(R.string.data_loading_tip);
                    }
                    break;
                case 2:
                // Statuses 2 and 3 only rebind the list from the loader's current items and leave
                // the animation running.
                case 3:
                    refreshList();
                    break;
                case 4: // loading finished
                    if (refreshButton != null) {
                        refreshButton.clearAnimation();
                        emptyText.setText(R.string.empty_results_tip);
                    }

                    refreshList();

                    Object obj = msg.obj;
                    // A TaskResult in obj whose status code is not 200 is passed to its own status
                    // handling, with the activity as context.
                    if (obj instanceof TaskResult) {
                        TaskResult result = (TaskResult) obj;
                        if (result.statusCode != 200) {
                            result.handleStatusCode(activity);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * As a field initializer it runs before onAttach, so the handler already exists when it is
     * registered with the loader.
     */
    final RefreshHandler handler = new RefreshHandler();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        PurchaseOrder record = (PurchaseOrder) adapter.getRecordAt(position);
        // getRecordAt gives null for an unset list or a position past its end, and the click is
        // then ignored.
        if (record == null) {
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(this.activity,
                    SmartFragmentActivity.class);
            intent.putExtra("extra_fragment_class_name",
                    ReturnOrderDetailFragment.class.getName());
            intent.putExtra("extra_order_guid", record.guid);
            // Debt lists open the detail read-only; other lists open it editable.
            if (debtList) {
                intent.putExtra("read_only", true);
            } else {
                intent.putExtra("read_only", false);
            }
            this.activity.startActivity(intent);
            this.activity.overridePendingTransition(R.anim.trans_next_in, R.anim.trans_pre_out);
        }
    }

    /**
     * Shows the loader's categories. Picking one sets it as the loader's selection, and the ignore
     * button clears it; both then rebind the list through refreshList without starting a new load.
     */
    private class ProviderPickerDialog extends Dialog implements
            View.OnClickListener, DialogInterface.OnKeyListener {

        private ListView providerList;
        private OptionListAdapter providerAdapter;

        public ProviderPickerDialog(Context context) {
            super(context, R.style.FullHeightDialog);
            setContentView(R.layout.simple_list_dialog);
            // Back is not a cancel path because cancelable is false, yet a touch outside still
            // dismisses the dialog; back is handled by onKey.
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);

            providerAdapter = new OptionListAdapter(appContext);
            providerAdapter.setItems(loader.getCategories());
            providerList = findViewById(R.id.list);
            providerList.setAdapter(providerAdapter);
            providerList.setEmptyView(findViewById(R.id.list_empty_view));

            providerList
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            ContactInfo category = (ContactInfo) providerAdapter
                                    .getItemAt(position);
                            if (category != null) {
                                loader.setSelected(category);
                                refreshList();
                            }

                            dismiss();
                        }
                    });

            View clearButton = findViewById(R.id.ignore_button);
            clearButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            if (v.getId() == R.id.ignore_button) {
                loader.setSelected(null);
                refreshList();
                dismiss();
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            // Consumes every event that is not a key release, so back dismisses once on key up,
            // and other keys fall through to default handling on release.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    this.dismiss();
                    return true;

                default:
                    return false;
            }
        }
    }

    /**
     * Rebinds the adapter to the loader's current item list and, for debt lists, recomputes the
     * total; an outstanding sum of 60.0 shows as "60.0元".
     */
    public void refreshList() {
        ArrayList records = loader.getItems();
        adapter.setRecords(records);
        adapter.notifyDataSetChanged();

        if (debtList) {
            totalText.setText(String.valueOf(adapter.getTotalAmount()) + "元");
        }
    }
}
