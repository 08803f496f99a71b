/*
 * Collects the fields of a new service item, checks them and submits them in the background, then
 * hands the created item back to the calling activity. When the page is shown after its view
 * exists, a background load fetches categories and preselects the first one. The category picker
 * is opened as a separate activity, and its result comes back through onActivityResult as a
 * marshalled parcel. The two task fields each allow only one request in flight. The shared
 * category field feeds both the validation in onClick and the guid sent with the submission.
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

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.ServiceCategory;
import com.draveto.auto.business.data.model.ServiceItem;
import com.draveto.auto.business.data.thread.AddServiceItemThread;
import com.draveto.auto.business.data.thread.ServiceCategoryThread;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

public class AddServiceFragment extends BaseFragment implements View.OnClickListener {

    private Activity activity;
    private Context context;

    private ServiceCategoryThread loadTask;
    private AddServiceItemThread addTask;

    private LinearLayout selectLayout;
    private LinearLayout detailLayout;

    /**
     * Starts as an empty category, so the category check in onClick rejects submission until the
     * default load or the picker supplies one with a name.
     */
    private ServiceCategory category = new ServiceCategory();

    public TextView categoryText;
    public EditText cycleEdit;
    public EditText timeEdit;

    public EditText descriptionEdit;

    private EditText nameEdit;
    private EditText priceEdit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The application context is used for toasts and the background threads, while the
        // activity itself is kept for UI-thread posting, results and finishing.
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_purchase_part, container, false);
        bindViews(view);
        // The view and the page can become ready in either order; this call covers a page shown
        // before its views existed, and onShowPage covers the reverse.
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();

        // Loading before bindViews has run would let showCategory reach a null categoryText.
        if (mCreated) {
            loadDefaultCategory();
        }
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that a page shown after the view is torn down does not start a load against
        // stale views.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.part_category_layout:
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name",
                        ServiceCategoryFragment.class.getName());
                // Request code 17 is the same code onActivityResult checks to recognise the
                // picker's reply.
                activity.startActivityForResult(intent, 17);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.activity_out_to_bottom);
                break;
            case R.id.ok_btn:
                // Checks run in a fixed order, and the first failure shows its toast and returns,
                // so nothing is submitted until every field parses.
                ServiceItem serviceItem = new ServiceItem();

                // Input check - service name
                String tmp = nameEdit.getText().toString();
                serviceItem.name = tmp;
                if (serviceItem.name != null) {
                    serviceItem.name = serviceItem.name.trim();
                }
                if (TextUtils.isEmpty(serviceItem.name)) {
                    Utils.showToast(context, "服务名称不能为空");
                    return;
                }
                // The limit applies after trimming, so "  brake pads  " counts as 10 characters.
                if (serviceItem.name.length() > 30) {
                    Utils.showToast(context, "服务名称字数不能超过30个");
                    return;
                }
                // Input check - category
                if (TextUtils.isEmpty(category.name)) {
                    Utils.showToast(context, "请选择服务的分类！");
                    return;
                }

                try {
                    tmp = priceEdit.getText().toString();
                    // Empty or non-numeric text throws NumberFormatException, which is caught
                    // below, so "12.5" becomes 12.5 while "" or "abc" stops with a toast.
                    serviceItem.price = Double.valueOf(tmp);
                } catch (Exception ignored) {
                    Utils.showToast(context, "价格填写格式不正确！");
                    return;
                }

                try {
                    tmp = cycleEdit.getText().toString();
                    // The cycle must be a whole number, so "1.5" fails here even though it would
                    // pass the price check.
                    serviceItem.cycle = Long.valueOf(tmp);
                } catch (Exception ignored) {
                    Utils.showToast(context, "周期填写格式不正确！");
                    return;
                }

                try {
                    tmp = timeEdit.getText().toString();
                    // Integer.valueOf also rejects values above 2147483647, which then gets the
                    // same format toast.
                    serviceItem.time = Integer.valueOf(tmp);
                } catch (Exception ignored) {
                    Utils.showToast(context, "施工时间填写格式不正确！");
                    return;
                }

                // The description is optional and only trimmed, so an empty one is submitted as
                // "".
                tmp = descriptionEdit.getText().toString();
                serviceItem.description = tmp;
                if(serviceItem.description != null) {
                    serviceItem.description = serviceItem.description.trim();
                }
                submitItem(serviceItem);
                break;
        }
    }

    /**
     * A non-null loadTask means a load is still running, so repeated page shows do not stack
     * requests. Each successful load replaces the current category with the first one returned,
     * including one chosen earlier in the picker.
     */
    private void loadDefaultCategory() {
        if (loadTask != null) {
            return;
        }

        loadTask = new ServiceCategoryThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... args) {
                final ArrayList<ServiceCategory> categories = (ArrayList<ServiceCategory>) args[0];

                // Cleared before posting so that the next onShowPage can start a fresh load.
                loadTask = null;
                // showCategory writes to a TextView, so the work is posted to the UI thread rather
                // than run on the callback's thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list or any non-200 status leaves the current category
                        // unchanged.
                        if (taskResult.statusCode == 200 && categories.size() > 0) {
                            showCategory(categories.get(0));
                        }
                    }
                });
            }
        });
        loadTask.start();
    }

    private void submitItem(ServiceItem item) {
        // Blocks a second tap on OK from sending a duplicate request while one is in flight.
        if (addTask != null) {
            return;
        }

        addTask = new AddServiceItemThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... args) {
                final ServiceItem serviceItem = (ServiceItem) args[0];

                addTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (taskResult.statusCode == 200) {
                            // Return the created item to the caller as a marshalled parcel
                            Parcel parcel = Parcel.obtain();
                            serviceItem.writeToParcel(parcel);
                            parcel.setDataPosition(0);

                            Intent intent = new Intent();
                            intent.putExtra("extra_data", parcel.marshall());
                            activity.setResult(Activity.RESULT_OK, intent);
                            // marshall has already returned the bytes, so the parcel can go back
                            // to the pool before the activity finishes.
                            parcel.recycle();
                            activity.finish();
                            activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.activity_out_to_bottom);
                        } else if (taskResult.statusCode == 213) {
                            Utils.showToast(context, !TextUtils.isEmpty(taskResult.desc) ? taskResult.desc : "该产品已存在");
                        } else if (taskResult.statusCode == 216) {
                            Utils.showToast(context, !TextUtils.isEmpty(taskResult.desc) ? taskResult.desc : "服务名称已存在");
                        } else {
                            // Any other status is left to TaskResult's shared handling.
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, item, category.guid);
        addTask.start();
    }

    private void bindViews(View view) {
        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null once the fragment is detached, so the click is ignored
                // in that case.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.activity_out_to_left);
                }
            }
        });

        nameEdit = (EditText)view.findViewById(R.id.service_name);
        priceEdit = (EditText)view.findViewById(R.id.service_price);
        categoryText = (TextView) view.findViewById(R.id.part_category_name);

        cycleEdit = (EditText)view.findViewById(R.id.service_cycle);
        timeEdit = (EditText)view.findViewById(R.id.service_time);

        descriptionEdit = (EditText) view.findViewById(R.id.description);

        selectLayout = (LinearLayout) view.findViewById(R.id.layout_select);
        detailLayout = (LinearLayout) view.findViewById(R.id.layout_detail);

        // The swap only goes one way: once the detail layout is shown, nothing here hides it
        // again.
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLayout.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }
        });

        view.findViewById(R.id.part_category_layout).setOnClickListener(this);
        view.findViewById(R.id.ok_btn).setOnClickListener(this);
    }

    private void showCategory(ServiceCategory category) {
        this.category = category;
        categoryText.setText(category.name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 17:
                if (resultCode == Activity.RESULT_OK) {
                    // The bytes are read back in the order ServiceCategory.writeToParcel wrote
                    // them, starting from position 0 after unmarshalling.
                    byte[] src = data.getByteArrayExtra("extra_data");
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(src, 0, src.length);
                    parcel.setDataPosition(0);
                    ServiceCategory category = new ServiceCategory();
                    category.readFromParcel(parcel);
                    parcel.recycle();
                    // A picked category goes through showCategory, so the validation and the
                    // submitted guid both follow it.
                    showCategory(category);
                }
                break;
        }
    }

}
