/*
 * Lets the user pick a supplier from a keyword-filtered list, then acts on the choice according to
 * the extra_action value in the hosting activity's intent. Action 1 creates a purchase order, 2
 * creates a return order, and 3 returns the supplier to the caller as marshalled Parcel bytes. A
 * KeywordLoader supplies the matches and reports progress through PickerMessageHandler, which
 * spins the refresh button and reloads the list, while typing feeds new keywords to the loader. A
 * dialog can add a new supplier, and on success that supplier goes through the same action as a
 * picked one. Each background task lives in a field that blocks repeat requests, and task results
 * are posted to mainHandler before any screen change.
 */
package app.purchase.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.SearchHistoryView;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import app.loader.KeywordLoader;
import app.ui2.ContactInfo;
import app.prefs.PreferenceHelper;
import app.purchase.task.AddProviderTask;
import app.purchase.task.CreatePurchaseOrderTask;
import app.purchase.task.CreateReturnOrderTask;

public class SupplierPickerFragment extends BaseFragment implements AdapterView.OnItemClickListener, TextWatcher {

    private Activity activity;
    private Context context;
    private ListView listView;
    private OptionListAdapter adapter;
    private ImageButton actionButton;
    private KeywordLoader supplierManager;
    private EditText searchEdit;
    private SearchHistoryView historyView;
    private View rootView;
    private View placeholderView;

    /**
     * Read in onAttach from extra_action with a default of 1. It picks what happens to a chosen or
     * newly added supplier, and the add button is hidden only when it is 2.
     */
    private int action;
    /**
     * Each task field also works as a busy flag. While it is non-null, the matching start method
     * returns at once, and the task's callback clears it.
     */
    private CreatePurchaseOrderTask orderTask;
    private CreateReturnOrderTask quoteTask;
    private AddProviderTask addTask;
    /**
     * Registered with the loader in onAttach and removed in onDestroy. It handles messages on the
     * looper of the thread that created the fragment.
     */
    final PickerMessageHandler messageHandler = new PickerMessageHandler();

    /**
     * Task callbacks post through this handler, so starting activities and reporting errors run on
     * the thread that created the fragment.
     */
    private Handler mainHandler = new Handler();

    /**
     * Collects a new supplier's details. On submit it needs a non-empty trimmed name, builds a
     * ContactInfo, hands it to addSupplier and closes.
     */
    private class NewSupplierDialog extends Dialog implements View.OnClickListener {

        private EditText nameEdit;
        private EditText contactEdit;
        private EditText phoneEdit;
        private EditText addressEdit;
        private EditText remarkEdit;
        private EditText extraEdit;

        public NewSupplierDialog(Context context) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_new_supplier);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            nameEdit = findViewById(R.id.name_edit);
            contactEdit = findViewById(R.id.contact_edit);
            phoneEdit = findViewById(R.id.phone_edit);
            addressEdit = findViewById(R.id.address_edit);
            remarkEdit = findViewById(R.id.remark_edit);
            extraEdit = findViewById(R.id.fax_edit);

            // Shows the remark field's hint at 13dp through setSmallHint.
            setSmallHint(remarkEdit, getString(R.string.supplier_picker_hint), 13);

            View confirmButton = findViewById(R.id.submit_button);
            confirmButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            if (v.getId() == R.id.submit_button) {
                String bankInfo = remarkEdit.getText().toString().trim();

                String name = nameEdit.getText().toString().trim();
                // An empty name shows a toast and returns before dismiss, so the dialog stays open
                // for correction.
                if (TextUtils.isEmpty(name)) {
                    Utils.showToast(context, "供应商名称不能为空");
                    return;
                }

                ContactInfo supplier = new ContactInfo();
                supplier.name = name;
                supplier.remark = contactEdit.getText().toString().trim();
                supplier.contact = phoneEdit.getText().toString().trim();
                supplier.address = addressEdit.getText().toString().trim();
                supplier.phone = bankInfo;
                supplier.telephone = extraEdit.getText().toString().trim();

                // The dialog closes as soon as the request is handed over. The task's outcome is
                // handled later by AddSupplierCallback.
                addSupplier(supplier);

                dismiss();
            }
        }
    }

    /**
     * Creates a purchase order for the named supplier unless one is already in progress. On status
     * 200 it opens the new order in PurchaseOrderDetailFragment through SmartFragmentActivity and
     * finishes this activity, and any other status goes to handleStatusCode.
     */
    private void createOrder(String providerName) {
        if (orderTask != null) {
            return;
        }

        orderTask = new CreatePurchaseOrderTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, Object... args) {
                // args[0] is cast and unboxed to long, so the task must pass the new order's guid
                // as its first result argument.
                final long orderGuid = (long) args[0];
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.statusCode == 200) {
                            Intent intent = new Intent(activity, SmartFragmentActivity.class);
                            intent.putExtra("extra_fragment_class_name",
                                    PurchaseOrderDetailFragment.class.getName());
                            intent.putExtra("extra_order_guid", orderGuid);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                            activity.finish();
                        } else {
                            result.handleStatusCode(activity);
                        }
                    }
                });

                // Cleared as soon as the result arrives, before the posted UI work runs, so
                // another order can be started.
                orderTask = null;
            }
        }, providerName);

        orderTask.start();
    }

    /**
     * Follows the same flow as createOrder, but uses CreateReturnOrderTask, opens
     * ReturnOrderDetailFragment, and is guarded by quoteTask.
     */
    private void submitOrder(String providerName) {
        if (quoteTask != null) {
            return;
        }

        quoteTask = new CreateReturnOrderTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, Object... args) {
                final long orderGuid = (long) args[0];
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.statusCode == 200) {
                            Intent intent = new Intent(activity, SmartFragmentActivity.class);
                            intent.putExtra("extra_fragment_class_name",
                                    ReturnOrderDetailFragment.class.getName());
                            intent.putExtra("extra_order_guid", orderGuid);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                            activity.finish();
                        } else {
                            result.handleStatusCode(activity);
                        }
                    }
                });

                quoteTask = null;
            }
        }, providerName);

        quoteTask.start();
    }

    /**
     * Does nothing while an earlier add is running. The callback keeps both the fragment and the
     * supplier, so the success path can run the chosen action on that same supplier.
     */
    private void addSupplier(ContactInfo supplier) {
        if (addTask != null) {
            return;
        }

        addTask = new AddProviderTask(context, new AddSupplierCallback(this, supplier), supplier);
        addTask.start();
    }

    /**
     * Writes the supplier into a Parcel and returns the raw marshalled bytes under extra_data with
     * RESULT_OK, then finishes the activity.
     */
    private void returnResult(ContactInfo supplier) {
        Parcel parcel = Parcel.obtain();
        supplier.writeToParcel(parcel);
        parcel.setDataPosition(0);

        Intent intent = new Intent();
        intent.putExtra("extra_data", parcel.marshall());

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }

    private void initViews(View rootView) {
        ActionBar bar = rootView.findViewById(R.id.action_bar);
        bar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });
        // Opens the new-supplier dialog, but only shows it when the activity is not already
        // finishing.
        View addButton = bar.addImageButton(R.drawable.ic_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new NewSupplierDialog(activity);
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        });
        // With action 2 the add button is hidden, so a return order can only use a listed
        // supplier.
        if (action != 2) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
        // Only asks the loader to reload. The spin animation is started and stopped by the
        // loader's messages through PickerMessageHandler.
        actionButton = bar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supplierManager.refresh();
            }
        });

        // searchEdit must be assigned before initSearchInput, because that method configures it.
        searchEdit = rootView.findViewById(R.id.search_edit);
        initSearchInput();

        listView = rootView.findViewById(android.R.id.list);
        // Set emptyView
        TextView emptyView = rootView.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        historyView = rootView.findViewById(R.id.search_history_view);
        // History is stored under the key provider_list and saved by persistHistory in onDestroy.
        historyView.setStoreKey("provider_list");
        historyView.setOnKeywordClickListener(new SearchHistoryView.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(String keywords) {
                // Setting the text fires afterTextChanged, which sends the keyword to the loader
                // and so filters the list.
                searchEdit.setText(keywords);
            }
        });

        placeholderView = rootView.findViewById(R.id.placeholder_view);

        // This field is the inner root_view rather than the inflated layout.
        // updateHistoryVisibility compares its height with the window root's height.
        this.rootView = rootView.findViewById(R.id.root_view);
        // Every layout pass re-checks the history panel, including the pass that follows the
        // keyboard opening or closing.
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        updateHistoryVisibility();
                    }
                });
    }

    private void initSearchInput() {
        // Reads a bit-flag preference that defaults to 32, and bit 0x20 turns the search box on,
        // so with nothing saved it is shown. When the bit is off, no text watcher is attached and
        // typing never filters the list.
        int flag = PreferenceHelper.getInt2(context, "provider_list_extra_info", 32);
        if ((flag & 0x20) != 0) {
            searchEdit.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            searchEdit.addTextChangedListener(this);
        } else {
            searchEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the hint with a copy whose whole length is sized to textSize in dp, since the
     * span's second argument is true. A null or empty hint leaves the existing hint as it is.
     */
    public static void setSmallHint(EditText editText, String hint, int textSize) {
        if (!TextUtils.isEmpty(hint)) {
            SpannableString ss = new SpannableString(hint);
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSize, true);
            ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setHint(new SpannedString(ss));
        }
    }

    // Shows the search history while the soft keyboard is up and the query is empty.
    private void updateHistoryVisibility() {
        // The window root's height minus this view's height stands in for the keyboard's height. A
        // difference over 100dp, such as 300dp, counts as the keyboard being open, while 40dp does
        // not.
        int deltaHeight = rootView.getRootView().getHeight() - rootView.getHeight();
        if (Utils.px2dp(context, deltaHeight) > 100
                && TextUtils.isEmpty(searchEdit.getText().toString())) {
            historyView.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        } else {
            historyView.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the loader's current matches into the adapter and redraws. It runs when the page is
     * shown and when loader messages arrive.
     */
    public void refreshList() {
        ArrayList items = supplierManager.getMatches();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Sends the whole current text as keywords, and the new matches arrive later through
        // messageHandler.
        supplierManager.setKeywords(s.toString());

        updateHistoryVisibility();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept for starting screens and setting results. Its application context
        // is used for the adapter, the loader, the tasks and the toasts.
        this.activity = activity;
        context = this.activity.getApplicationContext();
        adapter = new OptionListAdapter(context);

        Intent intent = activity.getIntent();
        // Without an intent, this returns early: the loader is never created and action stays 0.
        if (intent == null) {
            return;
        }

        action = intent.getIntExtra("extra_action", 1);
        supplierManager = new KeywordLoader(context);

        // Paired with removeObserver in onDestroy.
        supplierManager.addObserver(messageHandler, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_supplier_picker, container, false);
        initViews(rootView);

        // mCreated and mShowing come from BaseFragment. The list loads only when the view exists
        // and the page is showing, and whichever of those comes last calls refreshList.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops loader callbacks and its work before the fragment goes away, then saves the search
        // history.
        if (supplierManager != null) {
            supplierManager.removeObserver(messageHandler);
            supplierManager.cancel();
        }
        if (historyView != null) {
            historyView.persistHistory();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that onShowPage does not refresh a list whose views are gone.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item means there is nothing to act on, so the tap is ignored.
        ContactInfo supplier = adapter.getItemAt(position);
        if (supplier == null) {
            return;
        }

        // Only a non-empty query that ended in a pick is saved to the history.
        String keyword = searchEdit.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            historyView.addKeyword(keyword);
        }

        // Skipped when the fragment has no activity. An action other than 1, 2 or 3 does nothing.
        if (getActivity() != null) {
            switch (action) {
                case 1:
                    createOrder(supplier.name);
                    break;
                case 2:
                    submitOrder(supplier.name);
                    break;
                case 3:
                    returnResult(supplier);
                    break;
            }
        }
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated) {
            refreshList();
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

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Reacts to loader messages by their arg1 code. Code 1 starts the refresh spin, 4 stops it,
     * reloads the list and reports a non-200 TaskResult carried in obj, and 2 or 3 only reload.
     * Messages whose what is not 1 are ignored.
     */
    class PickerMessageHandler extends Handler {
        private void handleAction(Message msg) {
            switch (msg.arg1) {
                case 1:
                    if (actionButton != null) {
                        Animation rotateAnimation = AnimationUtils.loadAnimation(context,
                                R.anim.refresh_rotate);
                        actionButton.startAnimation(rotateAnimation);
                    }
                    break;
                case 4:
                    if (actionButton != null) {
                        actionButton.clearAnimation();
                    }
                    refreshList();

                    if (msg.obj instanceof TaskResult) {
                        TaskResult result = (TaskResult) msg.obj;
                        if (result.statusCode != 200) {
                            result.handleStatusCode(activity);
                        }
                    }
                    break;
                case 2:
                case 3:
                    refreshList();
                    break;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                handleAction(msg);
            }
        }
    }

    /**
     * Holds the fragment and the supplier that was submitted, so the result can be applied to that
     * fragment once the add task reports back.
     */
    static class AddSupplierCallback extends ConfirmCallback {

        final ContactInfo supplier;
        final SupplierPickerFragment fragment;

        AddSupplierCallback(SupplierPickerFragment fragment, ContactInfo supplier) {
            this.fragment = fragment;
            this.supplier = supplier;
        }

        @Override
        public void onTaskStarted() {
        }

        @Override
        public void onResult(TaskResult result, Object... args) {
            // addTask is cleared before the outcome is handled, so another add can start even
            // while the posted runnable is still waiting.
            fragment.addTask = null;
            fragment.mainHandler.post(new AddSupplierResultRunnable(this, result));
        }
    }

    static class AddSupplierResultRunnable implements Runnable {

        final TaskResult taskResult;
        final AddSupplierCallback callback;

        AddSupplierResultRunnable(AddSupplierCallback callback, TaskResult taskResult) {
            this.callback = callback;
            this.taskResult = taskResult;
        }

        @Override
        public void run() {
            // On status 200, the new supplier goes through the same action switch as a picked one:
            // for example, with action 3 it is returned to the caller at once. Any other status is
            // passed to handleStatusCode.
            if (taskResult.statusCode == 200) {
                switch (callback.fragment.action) {
                    case 1:
                        callback.fragment.createOrder(callback.supplier.name);
                        break;
                    case 2:
                        callback.fragment.submitOrder(callback.supplier.name);
                        break;
                    case 3:
                        callback.fragment.returnResult(callback.supplier);
                        break;
                }
            } else {
                taskResult.handleStatusCode(callback.fragment.activity);
            }
        }
    }
}
