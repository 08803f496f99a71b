/*
 * Edits one stock item and sends it to be saved. onAttach unpacks the item from the hosting
 * activity's "extra_data" bytes, and initViews copies its fields into the inputs. The save button
 * reads the inputs back into that same item and hands it, together with the category name on
 * screen, to a ModifyEntityThread. The scan and category views start SmartFragmentActivity for a
 * result with request codes 11 and 17, and onActivityResult writes the returned bar code or
 * category name into the matching view. A successful save sets RESULT_OK and closes the activity,
 * and saveTask lets only one save run at a time.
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

import app.ad.PermissionHelper;
import app.callback.ConfirmCallback;
import app.dialog.BaseDialog;
import app.fragment.BaseFragment;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.EntityCategory;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.business.data.thread.ModifyEntityThread;
import com.draveto.auto.business.ui.fragment.BarcodeScanFragment;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;

import java.net.HttpURLConnection;

public class EntityItemEditFragment extends BaseFragment implements View.OnClickListener {
    private Context context;
    private Activity activity;

    // views
    private EditText nameInput;
    private EditText modelInput;
    private EditText priceInput;
    public EditText carModelInput;
    public TextView categoryView;
    /**
     * Filled in onAttach before initViews reads it, then changed in place on save, so any field
     * that fails to parse keeps its loaded value.
     */
    public EntityItem item = new EntityItem();
    public EditText remarkInput;
    public EditText barCodeInput;
    public EditText alertCountInput;

    /**
     * Set only while a save is running; saveEntityItem checks it to drop repeat taps on save.
     */
    private ModifyEntityThread saveTask;

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment. Save results are
     * posted through it before they touch views or the activity.
     */
    private Handler handler = new Handler();

    /**
     * value direction
     * <p/>
     * Activity -> Fragment : attach()
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();

        // Without an intent the item stays a fresh EntityItem, and the form opens with its default
        // values.
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }

        // The extra holds raw Parcel bytes. They are unmarshalled into a pooled Parcel and rewound
        // to position 0 so readFromParcel starts at the first field, which must match the order
        // the sender wrote. The Parcel is recycled once it has been read.
        byte[] data = intent.getByteArrayExtra("extra_data");
        Parcel dest = Parcel.obtain();
        dest.unmarshall(data, 0, data.length);
        dest.setDataPosition(0);
        item.readFromParcel(dest);
        dest.recycle();
    }

    /**
     * lifecycle stage
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_entity_item_edit, container, false);

        // views
        initViews(ret);

        // create done.
        mCreated = true;
        // mCreated is set before this point, so an onShowPage for a page that is already showing
        // sees the views as built.
        if (mShowing) {
            onShowPage();
        }
        return ret;
    }

    private void initViews(View rootView) {
        ActionBar actionBar = (ActionBar) rootView.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });

        nameInput = (EditText) rootView.findViewById(R.id.name_input);
        modelInput = (EditText) rootView.findViewById(R.id.model_input);
        priceInput = (EditText) rootView.findViewById(R.id.sale_price_input);
        carModelInput = (EditText) rootView.findViewById(R.id.car_model_input);
        barCodeInput = (EditText) rootView.findViewById(R.id.bar_code_input);
        alertCountInput = (EditText) rootView.findViewById(R.id.alert_count_input);
        remarkInput = (EditText) rootView.findViewById(R.id.remark_input);

        categoryView = (TextView) rootView.findViewById(R.id.category_view);
        categoryView.setOnClickListener(this);
        rootView.findViewById(R.id.scan_view).setOnClickListener(this);
        rootView.findViewById(R.id.save_view).setOnClickListener(this);

        // Fills the form from the item loaded in onAttach. The price goes through
        // Utils.formatNumber, and alert_count is shown as a decimal string, so 5 becomes "5".
        nameInput.setText(item.name);
        modelInput.setText(item.model);
        carModelInput.setText(item.car_model);
        categoryView.setText(item.category_name);
        priceInput.setText(Utils.formatNumber(item.sale_price));
        remarkInput.setText(item.remark);
        barCodeInput.setText(item.bar_code);
        alertCountInput.setText(String.valueOf(item.alert_count));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so mCreated reads false once the view hierarchy is being torn
        // down.
        mCreated = false;
        super.onDestroyView();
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request codes match the startActivityForResult calls in onClick: 11 for the bar code
        // scanner and 17 for the category picker. Any result other than RESULT_OK leaves the form
        // unchanged.
        switch (requestCode) {
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    String barCode = data.getStringExtra("extra_bar_code");
                    // An empty or missing scan result keeps whatever bar code was already in the
                    // field.
                    if (!TextUtils.isEmpty(barCode)) {
                        barCodeInput.setText(barCode);
                    }
                }
                break;

            case 17:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked category arrives as Parcel bytes, the same way as the item in
                    // onAttach. Only its name is kept, in categoryView, which the save path reads
                    // later.
                    byte[] dataBytes = data.getByteArrayExtra("extra_data");
                    Parcel dest = Parcel.obtain();
                    dest.unmarshall(dataBytes, 0, dataBytes.length);
                    dest.setDataPosition(0);
                    EntityCategory category = new EntityCategory();
                    category.readFromParcel(dest);
                    dest.recycle();
                    categoryView.setText(category.name);
                }
                break;
            default:
                break;
        }
    }

    /**
     * listener
     */

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.scan_view:
                // Camera access is requested before the scanner opens. onResult launches
                // BarcodeScanFragment, and onProgress shows a dialog instead: its positive button
                // only dismisses it, while its negative button also opens this app's detail
                // settings.
                PermissionHelper.requestCameraPermission(new TaskListener() {
                    @Override
                    public void onProgress(Object data) {
                        BaseDialog dialog = new BaseDialog(requireActivity());
                        dialog.setMessageRes(R.string.entity_item_edit_message);
                        dialog.getPositiveButton().setText(R.string.image_saver_positive);
                        dialog.getPositiveButton().setOnClickListener(view -> dismissDialog(dialog, view));
                        dialog.getNegativeButton().setText(R.string.image_saver_negative);
                        dialog.getNegativeButton().setOnClickListener(view -> openAppDetail(dialog, view));
                        // The dialog is skipped while the activity is finishing, because a dialog
                        // cannot be attached to a closing window.
                        if (!requireActivity().isFinishing()) dialog.show();
                    }

                    private static void dismissDialog(BaseDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    private void openAppDetail(BaseDialog dialog, View view) {
                        dialog.dismiss();
                        Utils.openCurrentAppDetail(requireActivity());
                    }

                    @Override
                    public void onResult(Object... results) {
                        Intent intent = new Intent(activity, SmartFragmentActivity.class);
                        intent.putExtra("extra_fragment_class_name", BarcodeScanFragment.class.getName());
                        // Started through the hosting activity with code 11, which is the code
                        // onActivityResult matches for scanned bar codes.
                        activity.startActivityForResult(intent, 11);
                        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                    }
                }, requireActivity());
                break;

            case R.id.category_view:
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", CategoryManageFragment.class.getName());
                // Code 17 tells onActivityResult to treat the returned bytes as an EntityCategory.
                activity.startActivityForResult(intent, 17);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;

            case R.id.save_view:
                // Each text field is copied from its input and trimmed, so "  Oil filter " is
                // stored as "Oil filter".
                item.name = nameInput.getText().toString();
                if (item.name != null) {
                    item.name = item.name.trim();
                }

                // Name is the only required field. A blank or whitespace-only name shows a toast
                // and returns before any other input is copied into item.
                if (TextUtils.isEmpty(item.name)) {
                    Utils.showToast(context, "产品名称不能为空");
                    return;
                }

                item.model = modelInput.getText().toString();
                if (item.model != null) {
                    item.model = item.model.trim();
                }

                // Parse errors are swallowed. "12.50" sets sale_price to 12.5, but "" or "abc"
                // throws, and the item keeps the price it had when loaded.
                try {
                    item.sale_price = Double.valueOf(priceInput.getText().toString());
                } catch (Exception e) {
                }

                try {
                    // Same rule for the alert count: "3" gives 3, while "3.0" or an empty field
                    // throws and leaves the loaded count in place.
                    item.alert_count = Integer.valueOf(alertCountInput.getText().toString());
                } catch (Exception e) {
                }

                item.car_model = carModelInput.getText().toString();
                if (item.car_model != null) {
                    item.car_model = item.car_model.trim();
                }

                item.bar_code = barCodeInput.getText().toString();
                if (item.bar_code != null) {
                    item.bar_code = item.bar_code.trim();
                }

                item.remark = remarkInput.getText().toString();
                if (item.remark != null) {
                    item.remark = item.remark.trim();
                }

                // The category is passed as the displayed name, not an id, so it is whatever
                // initViews or the last picker result put in categoryView.
                saveEntityItem(item, categoryView.getText().toString());
                break;

            default:
                break;
        }
    }

    /**
     * subroutine
     */

    private void saveEntityItem(EntityItem item, String categoryName) {
        // While a save is in flight, further taps do nothing until its callback clears saveTask.
        if (saveTask != null) {
            return;
        }

        saveTask = new ModifyEntityThread(context, new ConfirmCallback() {

            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult taskResult, Object... results) {
                final EntityItem item = (EntityItem) results[0];

                // Cleared before the UI work is posted, so a failed save can be retried at once.
                saveTask = null;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only HTTP 200 counts as success. Any other status goes to
                        // TaskResult.handleStatusCode with the activity.
                        if (taskResult.statusCode == HttpURLConnection.HTTP_OK) {
                            Utils.showToast(context, "保存成功!");
                            // RESULT_OK is set before finish so the launching screen receives it,
                            // then the closing animation runs.
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                        } else {
                            taskResult.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, item, categoryName);
        saveTask.start();
    }
}
