/*
 * Lets the user filter a list of VipBrief entries by keyword and send the chosen entry back to the
 * calling activity. Filtering is done by a SearchHistoryManager: every edit in the keyword box is
 * passed to setKeywords. The manager reports progress through RefreshHandler messages, which spin
 * or stop the refresh button and reload the adapter from getFilteredItems. A SearchHistoryView of
 * past keywords takes the place of the results area while the soft keyboard is up and the box is
 * empty. A dialog adds a new entry through a background task, and on success that entry's name
 * becomes the search.
 */
package app.order;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import app.search.SearchHistoryManager;
import app.prefs.PreferenceHelper;
import app.task2.AddTicketCategoryTask;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.SearchHistoryView;
import com.draveto.auto.util.Utils;
import java.util.ArrayList;
import vip.VipBrief;

public class ProviderSearchFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, TextWatcher {
    /**
     * Application context, used for the adapter, the manager, preferences, animations and toasts;
     * the activity field is the attaching activity, kept for setResult, finish and dialogs.
     */
    private Context context;
    private Activity activity;

    private VipAdapter adapter;
    /**
     * Read from the "extra_action" extra with default 1; only value 1 has a branch in onItemClick
     * and in the save callback.
     */
    private int actionType;
    private SearchHistoryManager historyManager;

    private ImageButton actionButton;
    private EditText keywordInput;
    private ListView listView;
    private SearchHistoryView historyView;
    private View resultsView;
    private View rootLayout;

    /**
     * Non-null while an add request is running; saveCategory returns early until the callback
     * clears it, so at most one add runs at a time.
     */
    private AddTicketCategoryTask saveTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        context = activity.getApplicationContext();

        // Built before the intent check, so the list has an adapter even when the early return
        // skips the manager setup.
        adapter = new VipAdapter(context);

        Intent i = activity.getIntent();
        if (i == null) {
            return;
        }

        actionType = i.getIntExtra("extra_action", 1);

        historyManager = new SearchHistoryManager(context);
        // Routes manager updates to the handler; handleMessage acts only on messages whose what is
        // 1.
        historyManager.addListener(handler, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_provider_search, container, false);

        bindViews(view);

        // Set only after bindViews, so reloadList never runs before the views exist; if the page
        // was already marked showing, the first reload happens here.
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
    public void onShowPage() {
        super.onShowPage();

        // onShowPage can arrive before onCreateView, so the reload waits until the view is built.
        if (mCreated) {
            reloadList();
        }
    }

    /**
     * Replaces the adapter contents with the manager's current filtered list and redraws; it runs
     * on page show and on handler codes 2, 3 and 4.
     */
    public void reloadList() {
        ArrayList<VipBrief> tickets = historyManager.getFilteredItems();
        adapter.setItems(tickets);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so a later onShowPage does not reload into a destroyed view.
        mCreated = false;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Null when onAttach returned early on a missing intent; otherwise the listener is removed
        // and loading cancelled so no further messages reach the handler.
        if (historyManager != null) {
            historyManager.removeListener(handler);
            historyManager.cancelLoad();
        }

        if (historyView != null) {
            // Saves the keyword list under the "provider_list" store key set in bindViews.
            historyView.persistHistory();
        }

        super.onDestroy();
    }

    private void bindViews(View v) {
        ActionBar actionBar = v.findViewById(R.id.action_bar);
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
        actionBar.addImageButton(R.drawable.ic_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new AddCategoryDialog(activity);
                // Skipped while the activity is finishing, since a dialog cannot be shown on a
                // window that is going away.
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        });
        // Kept in a field so RefreshHandler can start and clear its rotate animation.
        actionButton = actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the search over; its progress comes back as handler messages that spin
                // this button and then reload the list.
                historyManager.resetSearch();
            }
        });

        keywordInput = v.findViewById(R.id.filter_edit_text);
        // Must follow the findViewById above, because it sets visibility and the text listener on
        // keywordInput.
        configureKeywordInput();

        listView = v.findViewById(android.R.id.list);
        TextView tv = v.findViewById(R.id.list_empty_view);
        // The empty view appears whenever the adapter count is 0, including before the first
        // reload while the items are still null.
        listView.setEmptyView(tv);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        historyView = v.findViewById(R.id.searche_history);
        historyView.setStoreKey("provider_list");
        historyView.setOnKeywordClickListener(new SearchHistoryView.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(String keyword) {
                // Setting the text fires afterTextChanged, which passes the keyword to the manager
                // and updates the history visibility.
                keywordInput.setText(keyword);
            }
        });

        resultsView = v.findViewById(R.id.provider_container);
        rootLayout = v.findViewById(R.id.activity_root);
        // Global layout fires on every layout pass, including the resize when the keyboard opens
        // or closes, so the history and results swap with the keyboard.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        updateHistoryVisibility();
                    }
                });
    }

    private void updateHistoryVisibility() {
        // 根视图与根布局高度差超过100dp时视为软键盘弹出
        int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
        // The pixel difference goes through Utils.px2dp before the 100 check. History shows only
        // when both conditions hold: with the keyboard up and "abc" typed, the results stay
        // visible.
        int contentViewTop = Utils.px2dp(context, heightDiff);
        if (contentViewTop > 100 &&
                TextUtils.isEmpty(keywordInput.getText().toString())) {
            historyView.setVisibility(View.VISIBLE);
            resultsView.setVisibility(View.GONE);
        } else {
            historyView.setVisibility(View.GONE);
            resultsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAt returns null when no items are set or the position is past the end, so such
        // clicks do nothing.
        VipBrief item = adapter.getItemAt(position);
        if (item == null) {
            return;
        }

        // A keyword goes into history only when a row is picked and the box is not empty.
        String keyword = keywordInput.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            historyView.addKeyword(keyword);
        }

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Only action type 1 returns a result; for any other value the click just records the
        // keyword.
        switch (actionType) {
            case 1:
                returnResult(item);
                break;
        }
    }

    /**
     * Writes the VipBrief into a Parcel and sends its raw bytes as "extra_data", so the caller
     * must unmarshall them and read them with VipBrief's own field order.
     */
    private void returnResult(VipBrief result) {
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel);
        parcel.setDataPosition(0);

        Intent intent = new Intent();
        intent.putExtra("extra_data", parcel.marshall());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }

    /**
     * Sends the new entry to AddTicketCategoryTask; when a task is already running, the call is
     * dropped.
     */
    private void saveCategory(final VipBrief result) {
        if (saveTask != null) {
            return;
        }

        saveTask = new AddTicketCategoryTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(final TaskResult taskResult, Object... args) {
                // Cleared on every result, success or not, so a later add can start.
                saveTask = null;

                // The views and the manager are touched only inside runOnUiThread, whichever
                // thread delivers the result.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On status 200 the new name fills the box and the manager's keywords,
                        // then resetSearch runs the search again so the new entry can appear; any
                        // other status goes to handleStatusCode.
                        if (taskResult.statusCode == 200) {
                            switch (actionType) {
                                case 1:
                                    keywordInput.setText(result.name);
                                    historyManager.setKeywords(result.name);
                                    historyManager.resetSearch();
                                    break;
                            }
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, result);
        saveTask.start();
    }

    private void configureKeywordInput() {
        // The option bits default to 32, which has bit 0x20 set, so the box shows by default. A
        // stored value without that bit, such as 1, hides the box and attaches no text listener,
        // so typing never filters.
        int options = PreferenceHelper.getInt2(context, "provider_list_extra_info", 32);

        if ((options & 0x20) != 0) {
            keywordInput.setVisibility(View.VISIBLE);
            keywordInput.requestFocus();
            keywordInput.addTextChangedListener(this);
        } else {
            keywordInput.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit passes the whole text, not the change, to the manager; clearing the box with
        // the keyboard up brings the history back.
        historyManager.setKeywords(s.toString());

        updateHistoryVisibility();
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the fragment.
     */
    final RefreshHandler handler = new RefreshHandler();

    class RefreshHandler extends Handler {
        private void handleResult(Message msg) {
            // Codes in arg1: 1 starts the spin; 2 and 3 reload; 4 stops the spin, reloads and
            // reports a non-200 TaskResult; other values are ignored.
            switch (msg.arg1) {
                case 1:
                    // Null until bindViews runs, so messages that arrive before the view exists
                    // skip the animation.
                    if (actionButton != null) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.refresh_rotate);
                        actionButton.startAnimation(animation);
                    }
                    break;
                case 2:
                case 3:
                    reloadList();
                    break;
                case 4:
                    if (actionButton != null) {
                        actionButton.clearAnimation();
                    }
                    reloadList();

                    // obj may be missing or of another type; only a TaskResult whose status is not
                    // 200 is shown to the user.
                    if (msg.obj instanceof TaskResult) {
                        TaskResult result = (TaskResult) msg.obj;
                        if (result.statusCode != 200) {
                            result.handleStatusCode(activity);
                        }
                    }
                    break;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleResult(msg);
                    break;
            }
        }
    }

    /**
     * Collects a name for a new entry; the right button checks it and passes it to saveCategory.
     */
    private class AddCategoryDialog extends Dialog implements View.OnClickListener {
        private EditText nameInput;

        public AddCategoryDialog(Context context) {
            super(context, R.style.AppDialog);

            setContentView(R.layout.dialog_add_category_2);
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            nameInput = findViewById(R.id.name);

            View saveButton = findViewById(R.id.btn_right);
            saveButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.btn_right:
                    VipBrief item = new VipBrief();
                    // The text is trimmed first, so "  Gold  " is saved as "Gold", and input of
                    // only spaces counts as empty.
                    item.name = nameInput.getText().toString();
                    if (item.name != null) {
                        item.name = item.name.trim();
                    }

                    if (TextUtils.isEmpty(item.name)) {
                        // An empty name shows a toast and returns without dismissing, so the user
                        // can fix the input.
                        Utils.showToast(context, "收支类型名称不能为空");
                        return;
                    }

                    saveCategory(item);

                    // Dismisses even when saveCategory dropped the request because an earlier add
                    // was still running.
                    dismiss();
                    break;
            }
        }
    }
}
