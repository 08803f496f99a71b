/*
 * Collects a new product's name, model, sale price, vehicle model, remark and category on a form
 * and saves it through AddEntityTask. onAttach reads a preset category name from the launching
 * intent, and initViews shows that name in the category field. Tapping the category opens a
 * category screen with request code 17, and onActivityResult uses its parceled result to fill that
 * field. On confirm, onClick checks the name and category, builds an EntityItem and hands it to
 * saveItem. On status 200 the saved item is parceled back to the calling activity as its result
 * and the screen closes.
 */
package app.purchase.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.EntityCategory;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.business.data.thread.AddEntityTask;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;

public class AddProductFragment extends BaseFragment implements View.OnClickListener {
    private Activity activity;
    private Context context;

    private EditText nameInput, modelInput;
    private EditText priceInput;
    public EditText carModelInput;
    public TextView categoryView;
    public EditText remarkInput;
    public String categoryName;

    /**
     * Stays null until a category is picked. Once set, its guid and name overwrite the category
     * fields of the item the server returns.
     */
    private EntityCategory category;
    /**
     * Non-null only while a save is in flight. saveItem checks it to ignore repeated confirm taps.
     */
    private AddEntityTask saveTask;
    /**
     * Created with the fragment, so the posted result handling runs on that thread's looper.
     */
    private Handler handler = new Handler();

    private void saveItem(EntityItem itemToSave, String categoryName) {
        // A second confirm tap while a save is pending is dropped instead of starting a duplicate
        // request.
        if (saveTask != null) return;
        saveTask = new AddEntityTask(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, final Object... datas) {
                // datas[0] is cast to EntityItem, the item the task reports back.
                final EntityItem entityItem = (EntityItem) datas[0];
                // Cleared before any status check, so the user can retry after an error result as
                // well as after success.
                saveTask = null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (taskResult.statusCode) {
                            case 200: {
                                Parcel parcel = Parcel.obtain();
                                // A category picked on this screen replaces whatever category the
                                // returned item carries.
                                if (category != null) {
                                    entityItem.entity_category_id = category.guid;
                                    entityItem.category_name = category.name;
                                }
                                entityItem.writeToParcel(parcel);
                                parcel.setDataPosition(0);

                                Intent intent = new Intent();
                                // The caller reads the item back by unmarshalling this byte array,
                                // the same key this fragment reads in onActivityResult.
                                intent.putExtra("extra_data", parcel.marshall());
                                activity.setResult(Activity.RESULT_OK, intent);
                                // marshall has already produced the byte array, so the parcel can
                                // go back to the pool before the activity finishes.
                                parcel.recycle();
                                activity.finish();
                                activity.overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_slide_out_up);
                            }
                            break;
                            default:
                                // 213: the product already exists
                                if (taskResult.statusCode == 213) {
                                    // Falls back to a built-in message when the result has no
                                    // description.
                                    String desc = TextUtils.isEmpty(taskResult.desc) ? "该产品已存在" : taskResult.desc;
                                    Utils.showToast(context, desc);
                                } else {
                                    // Every other non-200 code is left to
                                    // TaskResult.handleStatusCode.
                                    taskResult.handleStatusCode(activity);
                                }
                                break;
                        }
                    }
                });
            }
        }, itemToSave, categoryName);
        saveTask.start();
    }

    private void initViews(View root) {
        ActionBar action_bar = root.findViewById(R.id.action_bar);
        action_bar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.activity_slide_in_down, R.anim.activity_slide_out_down);
                }
            }
        });

        nameInput = root.findViewById(R.id.input_name);
        modelInput = root.findViewById(R.id.input_model);

        priceInput = root.findViewById(R.id.input_price);
        carModelInput = root.findViewById(R.id.input_car_model);
        remarkInput = root.findViewById(R.id.input_remark);
        categoryView = root.findViewById(R.id.category);
        categoryView.setOnClickListener(this);
        // With no preset, the field starts empty, and confirm stays blocked until a category is
        // picked.
        categoryView.setText(TextUtils.isEmpty(categoryName) ? "" : categoryName);
        root.findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code the category tap passes to startActivityForResult.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            byte[] array = data.getByteArrayExtra("extra_data");
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(array, 0, array.length);
            parcel.setDataPosition(0);

            // Reuses the existing instance, so a second pick simply overwrites the first.
            if (category == null) {
                category = new EntityCategory();
            }
            category.readFromParcel(parcel);
            parcel.recycle();
            categoryView.setText(category.name);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The application context is kept for toasts and for the save task.
        context = activity.getApplicationContext();

        Intent intent = activity.getIntent();
        if (intent == null) return;
        // Stays null when the intent has no such extra.
        categoryName = intent.getStringExtra("extra_category");
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.btn_confirm: {
                EntityItem item = new EntityItem();
                String name = nameInput.getText().toString();
                // Trimming means input of only spaces becomes "" and is rejected as an empty name.
                item.name = name != null ? name.trim() : name;
                if (TextUtils.isEmpty(item.name)) {
                    Utils.showToast(context, "产品名称不能为空");
                    return;
                }

                String model = modelInput.getText().toString();
                item.model = model != null ? model.trim() : model;
                // An empty or unparsable price is ignored silently, and sale_price keeps its
                // default.
                try {
                    item.sale_price = Double.valueOf(priceInput.getText().toString());
                } catch (Exception e) {
                }

                String carModel = carModelInput.getText().toString();
                item.car_model = carModel != null ? carModel.trim() : carModel;
                String remark = remarkInput.getText().toString();
                item.remark = remark != null ? remark.trim() : remark;

                // Checks the visible category text, so either the preset name or a picked one lets
                // the save proceed. This text is what saveItem receives.
                String categoryName = categoryView.getText().toString();
                if (TextUtils.isEmpty(categoryName)) {
                    Utils.showToast(getActivity(), "请选择一个分类");
                    return;
                }
                saveItem(item, categoryName);
            }
            break;
            case R.id.category: {
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", CategoryManageFragment.class.getName());
                activity.startActivityForResult(intent, 17);
                activity.overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_slide_out_up);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_product, container, false);
        initViews(root);
        // mCreated and mShowing come from BaseFragment. If the page was already marked showing
        // before its view existed, onShowPage is replayed now.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return root;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Marks the view as gone before BaseFragment tears it down.
        mCreated = false;
        super.onDestroyView();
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
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }
}
