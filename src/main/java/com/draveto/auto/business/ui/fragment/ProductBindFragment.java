/*
 * Shows a scanned barcode, looks up the product bound to it, and lets the user rebind it, check
 * its stock, or return it to the caller. onAttach reads the barcode and an action mode from the
 * intent. onShowPage calls loadDetails once the view exists, and loadDetails fills the name, model
 * and count through a posted runnable. A product picked under request 12 is bound with force set,
 * and a successful bind reloads the details. A RESULT_OK reply to request 16 also reloads them.
 * loadTask and bindTask act as guards, so at most one query and one bind run at a time.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.EntityDetails;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.business.data.thread.EntityBarcodeModifyThread;
import com.draveto.auto.business.data.thread.EntityBarcodeQueryThread;
import com.draveto.auto.business.ui.activity.EntityListActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.InventoryEntity;
import com.draveto.auto.util.Utils;

import java.net.HttpURLConnection;

import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.fragment.BaseFragment;
import app.purchase.ui.InventoryCheckFragment;

public class ProductBindFragment extends BaseFragment implements View.OnClickListener {

    private Context context;
    /**
     * Mode from "extra_action", defaulting to 0. Mode 0 closes the page, modes 1 and 2 return the
     * bound details, and the mode also picks the close button label.
     */
    private int action;
    private String barCode;

    private TextView nameView;
    private TextView modelView;
    private TextView countView;
    private Button confirmButton;

    /**
     * Stays null until a query returns HTTP_OK. The confirm and close handlers read it.
     */
    private EntityDetails details;

    /**
     * Non-null while a query is pending, so further loadDetails calls return at once until the
     * callback clears it.
     */
    private EntityBarcodeQueryThread loadTask;
    /**
     * Non-null while a bind is pending, so further bindProduct calls are ignored until the
     * callback clears it.
     */
    private EntityBarcodeModifyThread bindTask;

    private void initViews(View view) {
        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });

        TextView textView = (TextView) view.findViewById(R.id.bar_code);
        // barCode is already set here, because onAttach runs before onCreateView.
        textView.setText(barCode);

        nameView = (TextView) view.findViewById(R.id.name);
        modelView = (TextView) view.findViewById(R.id.model);
        countView = (TextView) view.findViewById(R.id.count);
        confirmButton = (Button) view.findViewById(R.id.confirm_btn);

        Button closeBtn = (Button) view.findViewById(R.id.close_btn);
        // The close button label follows the action mode; any other value keeps the layout's own
        // text.
        switch (action) {
            case 0:
                closeBtn.setText("关闭页面");
                break;
            case 1:
                closeBtn.setText("入库产品");
                break;
            case 2:
                closeBtn.setText("添加产品");
                break;
            default:
                break;
        }

        // All three buttons are routed through onClick and told apart by view id.
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        view.findViewById(R.id.close_btn).setOnClickListener(this);
        view.findViewById(R.id.confirm_btn).setOnClickListener(this);
    }

    /**
     * Sends barCode, the chosen product guid and the force flag to EntityBarcodeModifyThread. It
     * does nothing if a bind is already pending.
     */
    private void bindProduct(long guid, final boolean force) {
        if (bindTask != null) return;

        bindTask = new EntityBarcodeModifyThread(context,
                new ConfirmCallback() {
                    @Override
                    public void onTaskStarted() {
                    }

                    @Override
                    public void onResult(final TaskResult result, Object... objects) {
                        // View updates and toasts are posted through HttpManager's handler rather
                        // than run directly inside the callback.
                        HttpManager.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                switch (result.statusCode) {
                                    case HttpURLConnection.HTTP_OK:
                                        Utils.showToast(context, "绑定成功");
                                        // Reloads after a successful bind. loadDetails returns
                                        // early if a query is still pending.
                                        loadDetails();
                                        break;

                                    default:
                                        FragmentActivity activity = getActivity();
                                        if (activity == null) return;
                                        // Any status other than HTTP_OK is handed to
                                        // TaskResult.handleStatusCode, but only while an activity
                                        // is attached.
                                        result.handleStatusCode(activity);
                                        break;
                                }
                            }
                        });
                        // Cleared right after posting, so another bind can start before the posted
                        // UI work has run.
                        bindTask = null;
                    }
                },
                barCode, guid, force);
        bindTask.start();
    }

    /**
     * Queries the product bound to barCode. On HTTP_OK it stores the result and shows the confirm
     * button. On HTTP_ACCEPTED it only toasts result.desc, and any other status goes to
     * handleStatusCode.
     */
    private void loadDetails() {
        if (loadTask != null) return;

        loadTask = new EntityBarcodeQueryThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, Object... output) {
                // output[0] is read and cast before the status is checked, whatever the status
                // turns out to be.
                final EntityDetails b = (EntityDetails) output[0];
                // Cleared before the UI post, so a reload can be requested immediately.
                loadTask = null;

                HttpManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        switch (result.statusCode) {
                            case HttpURLConnection.HTTP_OK:
                                // details is replaced only on HTTP_OK; any other status keeps the
                                // previous value.
                                details = b;
                                nameView.setText(details.name);
                                modelView.setText(details.model);
                                countView.setText(Utils.formatNumber(details.count));
                                // The confirm button appears only after a successful load, because
                                // its handler copies fields from details.
                                confirmButton.setVisibility(View.VISIBLE);
                                break;

                            case HttpURLConnection.HTTP_ACCEPTED:
                                Utils.showToastIfNotEmpty(result.desc);
                                break;

                            default:
                                FragmentActivity activity = getActivity();
                                if (activity == null)
                                    return;

                                result.handleStatusCode(activity);
                                break;
                        }
                    }
                });
            }
        }, barCode);
        loadTask.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_bind, container, false);
        initViews(view);

        // Setting mCreated before replaying onShowPage lets its mCreated check pass, so the first
        // load starts as soon as the views exist.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
        Intent intent = activity.getIntent();
        if (intent == null) return;

        // A missing extra gives 0, which is the close-page mode.
        action = intent.getIntExtra("extra_action", 0);
        barCode = intent.getStringExtra("extra_bar_code");
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // The mCreated check makes sure the text views that loadDetails fills have been inflated.
        if (mCreated) loadDetails();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onDestroyView() {
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;;

        switch (v.getId()) {
            case R.id.back_btn: {
                Activity activity = getActivity();
                if (activity == null) return;

                // Opens the product list with extra_action 6 under request code 12, which
                // onActivityResult answers with a bind.
                Intent intent = new Intent(activity, EntityListActivity.class);
                intent.putExtra("extra_action", 6);
                activity.startActivityForResult(intent, 12);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;
            }

            case R.id.confirm_btn: {
                Activity activity = getActivity();
                if (activity == null) return;

                // Copies guid, name, model and count from details into an InventoryEntity. It is
                // written into a Parcel whose bytes go to SmartFragmentActivity, which is told to
                // host InventoryCheckFragment.
                InventoryEntity inventory = new InventoryEntity();
                inventory.guid = details.guid;
                inventory.name = details.name;
                inventory.model = details.model;
                inventory.count = details.count;

                Parcel dest = Parcel.obtain();
                dest.setDataPosition(0);
                inventory.writeToParcel(dest);

                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", InventoryCheckFragment.class.getName());
                intent.putExtra("extra_data", dest.marshall());
                // Request code 16; a RESULT_OK reply leads to a reload in onActivityResult.
                startActivityForResult(intent, 16);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                // marshall has already produced the byte array stored in the intent, so the Parcel
                // can be recycled.
                dest.recycle();
                break;
            }

            case R.id.close_btn: {
                if (action == 0) {
                    Activity activity = getActivity();
                    if (activity == null) return;

                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                } else if (action == 1 || action == 2) {
                    // A guid of -1 counts as unbound, just like having no details, so the page
                    // stays open with a prompt.
                    if (details == null || details.guid == -1) {
                        Utils.showToast(context, "请先绑定产品！");
                        return;
                    }

                    Activity activity = getActivity();
                    if (activity == null) return;

                    Parcel dest = Parcel.obtain();
                    dest.setDataPosition(0);
                    // The caller receives the full details, marshalled under
                    // "extra_entity_details".
                    details.writeToParcel(dest);

                    Intent intent = new Intent();
                    intent.putExtra("extra_entity_details", dest.marshall());
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                    dest.recycle();
                }
                break;
            }

            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
        switch (i) {
            case 12:
                if (j == Activity.RESULT_OK) {
                    // The reply bytes are read back in the order they were written: first an int
                    // flag, then the item only when the flag is 1.
                    byte[] data = intent.getByteArrayExtra("extra_product_data");
                    Parcel dest = Parcel.obtain();
                    dest.unmarshall(data, 0, data.length);
                    // The position is reset to 0 after unmarshall, so the reads start at the first
                    // byte.
                    dest.setDataPosition(0);
                    int flag = dest.readInt();
                    if (flag == 1) {    // 接收数据
                        EntityItem item = new EntityItem();
                        item.readFromParcel(dest);

                        // 绑定产品
                        bindProduct(item.guid, true);
                    }
                }
                break;
            case 16:
                if (j == Activity.RESULT_OK) {
                    // 刷新产品数据
                    loadDetails();
                }
                // Any result other than RESULT_OK for request 16 leaves the shown details as they
                // are.
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
