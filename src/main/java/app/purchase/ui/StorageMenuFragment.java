/*
 * Backs the storage menu screen. setupListeners wires the back button and seven menu buttons to
 * onClick, which logs a named analytics event for the tapped button and then opens the matching
 * screen. Most targets are fragments hosted in SmartFragmentActivity and chosen by
 * "extra_fragment_class_name". Title and debt-list extras let one fragment class serve two menu
 * entries. The scan button first requests camera permission, then opens a barcode scanner for a
 * result under request code 11. onActivityResult turns a non-empty "extra_bar_code" from an OK
 * result into a ProductBindFragment screen.
 */
package app.purchase.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.fragment.BaseFragment;
import app.ad.PermissionHelper;

import com.draveto.auto.R;
import com.draveto.auto.business.ui.activity.EntityListActivity;
import com.draveto.auto.business.ui.fragment.BarcodeScanFragment;
import com.draveto.auto.business.ui.fragment.ProductBindFragment;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.TaskListener;
import com.umeng.analytics.MobclickAgent;

public class StorageMenuFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach and used only as the context for the analytics events.
     */
    private Context appContext;

    private void setupListeners(View paramView) {
        ((ActionBar) paramView.findViewById(R.id.action_bar)).leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                Activity localActivity = StorageMenuFragment.this.getActivity();
                if (localActivity != null) {
                    localActivity.finish();
                    localActivity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });
        paramView.findViewById(R.id.btn_scan).setOnClickListener(this);
        paramView.findViewById(R.id.btn_purchase_entity).setOnClickListener(this);
        paramView.findViewById(R.id.btn_return_entity).setOnClickListener(this);
        paramView.findViewById(R.id.btn_return_debt_list).setOnClickListener(this);
        paramView.findViewById(R.id.btn_purchase_debt_list).setOnClickListener(this);
        paramView.findViewById(R.id.btn_stocks).setOnClickListener(this);
        paramView.findViewById(R.id.btn_query).setOnClickListener(this);
    }

    /**
     * Handles only request code 11, the scanner; other codes return at once. A result other than
     * -1 (RESULT_OK) is ignored.
     */
    public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        if (paramInt1 != 11) {
            return;
        }
        if (paramInt2 == -1) {
            String str = paramIntent.getStringExtra("extra_bar_code");
            Activity localActivity = getActivity();
            // A null or empty bar code, or a fragment no longer attached, ends here without
            // opening anything.
            if ((!TextUtils.isEmpty(str)) && (localActivity != null)) {
                // The incoming data intent is reused as the variable for the new
                // ProductBindFragment intent, which carries the scanned code under the same
                // "extra_bar_code" key.
                paramIntent = new Intent(localActivity, SmartFragmentActivity.class);
                paramIntent.putExtra("extra_fragment_class_name", ProductBindFragment.class.getName());
                paramIntent.putExtra("extra_bar_code", str);
                localActivity.startActivity(paramIntent);
                localActivity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        }
    }

    public void onAttach(Activity paramActivity) {
        super.onAttach(paramActivity);
        this.appContext = paramActivity.getApplicationContext();
    }

    public void onClick(View paramView) {
        if (paramView == null) {
            return;
        }
        Activity localActivity;
        Intent intent;
        // Each case logs its own event name before the null check on getActivity, so the event is
        // recorded even if no screen opens.
        switch (paramView.getId()) {
            default:
                break;
            case R.id.btn_stocks:
                MobclickAgent.onEvent(this.appContext, "hits_storage_inventory");
                localActivity = getActivity();
                if (localActivity != null) {
                    intent = new Intent(localActivity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", EntityListFragment.class.getName());
                    localActivity.startActivity(intent);
                    localActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
                break;
            case R.id.btn_scan:
                MobclickAgent.onEvent(this.appContext, "hits_storage_scan");
                // The scanner is not opened directly; it is opened from the listener handed to
                // PermissionHelper together with the activity.
                PermissionHelper.requestCameraPermission(new TaskListener() {
                    @Override
                    public void onResult(Object[] paramAnonymousArrayOfObject) {
                        Activity localActivity = StorageMenuFragment.this.getActivity();
                        if (localActivity != null) {
                            Intent localIntent = new Intent(localActivity, SmartFragmentActivity.class);
                            localIntent.putExtra("extra_fragment_class_name", BarcodeScanFragment.class.getName());
                            // Started from the fragment rather than the activity, so the result
                            // comes back to this fragment's onActivityResult with request code 11.
                            StorageMenuFragment.this.startActivityForResult(localIntent, 11);
                            localActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                        }
                    }
                }, requireActivity());
                break;
            case R.id.btn_return_entity:
                MobclickAgent.onEvent(this.appContext, "hits_storage_return_entity");
                localActivity = getActivity();
                if (localActivity != null) {
                    intent = new Intent(localActivity, SmartFragmentActivity.class);
                    // Both return entries open ReturnOrderFragment. This one sends only a title;
                    // the debt-list entry below also sets "extra_debt_list" to true.
                    intent.putExtra("extra_fragment_class_name", ReturnOrderFragment.class.getName());
                    intent.putExtra("extra_title", "退货临单");
                    localActivity.startActivity(intent);
                    localActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
                break;
            case R.id.btn_return_debt_list:
                MobclickAgent.onEvent(this.appContext, "hits_storage_return_debt_list");
                localActivity = getActivity();
                if (localActivity != null) {
                    intent = new Intent(localActivity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", ReturnOrderFragment.class.getName());
                    intent.putExtra("extra_debt_list", true);
                    intent.putExtra("extra_title", "退货挂账");
                    localActivity.startActivity(intent);
                    localActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
                break;
            case R.id.btn_query:
                MobclickAgent.onEvent(this.appContext, "hits_storage_query");
                localActivity = getActivity();
                if (localActivity != null) {
                    intent = new Intent(localActivity, EntityListActivity.class);
                    // This is the only entry that opens an activity other than
                    // SmartFragmentActivity. It passes an action code and turns on the filter
                    // option.
                    intent.putExtra("extra_action", 2);
                    intent.putExtra("extra_show_filter_option", true);
                    localActivity.startActivity(intent);
                    localActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
                break;
            case R.id.btn_purchase_entity:
                MobclickAgent.onEvent(this.appContext, "hits_storage_purchase_entity");
                localActivity = getActivity();
                if (localActivity != null) {
                    intent = new Intent(localActivity, SmartFragmentActivity.class);
                    // Both purchase entries open PurchaseListFragment. They differ by title and by
                    // "extra_debt_list", which only the debt-list entry sets.
                    intent.putExtra("extra_fragment_class_name", PurchaseListFragment.class.getName());
                    intent.putExtra("extra_title", "采购临单");
                    localActivity.startActivity(intent);
                    localActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
                break;
            case R.id.btn_purchase_debt_list:
                MobclickAgent.onEvent(this.appContext, "hits_storage_purchase_debt_list");
                localActivity = getActivity();
                if (localActivity != null) {
                    intent = new Intent(localActivity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", PurchaseListFragment.class.getName());
                    intent.putExtra("extra_title", "采购挂账");
                    intent.putExtra("extra_debt_list", true);
                    localActivity.startActivity(intent);
                    localActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
                break;
        }
    }

    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View view = paramLayoutInflater.inflate(R.layout.fragment_storage_menu, paramViewGroup, false);
        setupListeners(view);
        // As in the other fragments, onShowPage is called here when the page is already marked
        // showing, so it runs only after the listeners are set.
        this.mCreated = true;
        if (this.mShowing) {
            onShowPage();
        }
        return view;
    }

    public void onHidePage() {
        super.onHidePage();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }
}
