/*
 * Shows one stock entity's details and lets the user refresh, edit, query stock, copy the bar code
 * or open its orders. The item arrives as marshalled Parcel bytes in the host activity's intent
 * and is read in onAttach. onCreateView binds the views, and onShowPage starts
 * QueryEntityDetailTask to refetch the item by guid and fill the text views. Tapping the stock
 * view runs QueryEntityPurchasePriceTask for the same guid. The edit and order buttons re-marshal
 * the current item for a new SmartFragmentActivity. Each task field is non-null while its query
 * runs, and a second start is ignored until onResult clears it.
 */
package app.purchase.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.fragment.BaseFragment;
import app.purchase.task.QueryEntityDetailTask;
import app.purchase.task.QueryEntityPurchasePriceTask;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;

public class EntityDetailFragment extends BaseFragment implements View.OnClickListener {
    private Context appContext;
    private Activity hostActivity;
    private TextView nameView;
    private TextView modelView;
    private TextView salePriceView;
    public TextView carModelView;
    public TextView remarkView;
    public TextView countView;
    public TextView stockView;
    public TextView categoryView;
    public TextView barCodeView;
    /**
     * Starts empty, is filled from the intent in onAttach and is replaced as a whole by each
     * successful detail load; its guid keys both queries, and the edit and order buttons marshal
     * it.
     */
    public EntityItem entityItem = new EntityItem();
    /**
     * Created with the fragment, so posted runnables run on the looper of the thread that built
     * it; the task callbacks use it so that view updates happen there.
     */
    private Handler handler = new Handler();
    private ImageButton refreshButton;
    /**
     * Non-null only between startStockQuery and the stock callback's onResult, which makes it a
     * busy flag for the stock query.
     */
    private QueryEntityPurchasePriceTask stockTask;
    /**
     * Non-null only between startLoadTask and the load callback's onResult; while set, refresh
     * taps and reloads are ignored.
     */
    private QueryEntityDetailTask loadTask;

    private void bindViews(View paramView) {
        ActionBar localActionBar = (ActionBar) paramView.findViewById(R.id.action_bar);
        // Back closes the host activity with the close animation; the getActivity null check skips
        // this when the fragment is already detached.
        localActionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                Activity activity = EntityDetailFragment.this.getActivity();
                if (activity != null) {
                    activity.finish();
                    EntityDetailFragment.this.hostActivity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });
        // The item is marshalled at click time, so the edit screen gets the values from the latest
        // successful load. Request code 36 must match the check in onActivityResult for a saved
        // edit to trigger a reload.
        localActionBar.addTextButton("编辑", new View.OnClickListener() {
            public void onClick(View paramView) {
                Parcel parcel = Parcel.obtain();
                EntityDetailFragment.this.entityItem.writeToParcel(parcel);
                parcel.setDataPosition(0);
                Intent localIntent = new Intent(EntityDetailFragment.this.hostActivity, SmartFragmentActivity.class);
                localIntent.putExtra("extra_fragment_class_name", EntityItemEditFragment.class.getName());
                localIntent.putExtra("extra_data", parcel.marshall());
                EntityDetailFragment.this.hostActivity.startActivityForResult(localIntent, 36);
                EntityDetailFragment.this.hostActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }
        });
        // The returned button is kept so the load callbacks can start and clear its rotate
        // animation.
        this.refreshButton = localActionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            public void onClick(View paramView) {
                EntityDetailFragment.this.startLoadTask();
            }
        });
        this.nameView = ((TextView) paramView.findViewById(R.id.cmdty_name));
        this.modelView = ((TextView) paramView.findViewById(R.id.cmdty_model));
        this.categoryView = ((TextView) paramView.findViewById(R.id.category_name));
        this.barCodeView = ((TextView) paramView.findViewById(R.id.bar_code));
        this.salePriceView = ((TextView) paramView.findViewById(R.id.sale_price));
        this.carModelView = ((TextView) paramView.findViewById(R.id.car_model));
        this.remarkView = ((TextView) paramView.findViewById(R.id.cmdty_remark));
        this.countView = ((TextView) paramView.findViewById(R.id.current_count));
        this.stockView = ((TextView) paramView.findViewById(R.id.stock));
        // The stock value is not loaded with the details; it is fetched only when this view is
        // tapped, through onClick and startStockQuery.
        this.stockView.setOnClickListener(this);
        paramView.findViewById(R.id.btn_order).setOnClickListener(this);
        paramView.findViewById(R.id.btn_copy).setOnClickListener(this);
        paramView.findViewById(R.id.btn_done).setOnClickListener(this);
    }

    /**
     * Returns at once if a load is in flight. Otherwise it queries by entityItem.guid, spins the
     * refresh icon on start, and on status 200 swaps in the returned item and rebinds all fields.
     */
    private void startLoadTask() {
        if (this.loadTask != null) {
            return;
        }
        this.loadTask = new QueryEntityDetailTask(this.appContext, new ConfirmCallback() {

            @Override
            public void onResult(final TaskResult taskResult, Object... paramAnonymousVarArgs) {
                // args[0] is cast before the status is checked, and the item is only applied when
                // the status is 200.
                final EntityItem item = (EntityItem) paramAnonymousVarArgs[0];
                handler.post(new Runnable() {
                    public void run() {
                        refreshButton.clearAnimation();
                        // On 200 the new item replaces entityItem and the fields are rebound. Any
                        // other status goes to handleStatusCode, and the previous values stay on
                        // screen.
                        if (taskResult.statusCode == 200) {
                            entityItem = item;
                            bindFieldValues();
                            return;
                        }
                        taskResult.handleStatusCode(hostActivity);
                    }
                });
                // Cleared right after posting, on the callback's thread, so a new load can start
                // before the posted UI update has run.
                EntityDetailFragment.this.loadTask = null;
            }

            // Starts the spin that the result runnable stops with clearAnimation, on success and
            // failure alike.
            public void onTaskStarted() {
                EntityDetailFragment.this.handler.post(new Runnable() {
                    public void run() {
                        EntityDetailFragment.this.refreshButton.
                                startAnimation(AnimationUtils.loadAnimation(EntityDetailFragment.this.appContext, R.anim.refresh_rotate));
                    }
                });
            }
        }, this.entityItem.guid);
        this.loadTask.start();
    }

    /**
     * Same guard pattern as startLoadTask, with its own task field, so a stock query and a detail
     * load can run at the same time.
     */
    private void startStockQuery() {
        if (this.stockTask != null) {
            return;
        }
        this.stockTask = new QueryEntityPurchasePriceTask(this.appContext, new ConfirmCallback() {

            @Override
            public void onResult(final TaskResult taskResult, Object... paramAnonymousVarArgs) {
                // args[0] is unboxed as a Double before the status check; it is only shown when
                // the status is 200, formatted by Utils.formatNumber.
                final double d = (Double) paramAnonymousVarArgs[0];
                EntityDetailFragment.this.handler.post(new Runnable() {
                    public void run() {
                        if (taskResult.statusCode == 200) {
                            EntityDetailFragment.this.stockView.setText(Utils.formatNumber(d));
                            return;
                        }
                        taskResult.handleStatusCode(hostActivity);
                        // A TextView shows its hint only while its text is empty. The failure hint
                        // is therefore visible only if no stock value was ever set, and an earlier
                        // value stays shown.
                        EntityDetailFragment.this.stockView.setHint("查询失败，请重试！");
                    }
                });
                EntityDetailFragment.this.stockTask = null;
            }

            public void onTaskStarted() {
                EntityDetailFragment.this.handler.post(new Runnable() {
                    public void run() {
                        // The loading hint likewise shows only while the view has no text yet.
                        EntityDetailFragment.this.stockView.setHint("正在查询中，请稍候！");
                    }
                });
            }
        }, this.entityItem.guid);
        this.stockTask.start();
    }

    /**
     * Copies every displayed field from entityItem. sale_price and count go through
     * Utils.formatNumber; the others are set as stored. The stock view is left alone because it is
     * filled by the separate stock query.
     */
    private void bindFieldValues() {
        this.nameView.setText(this.entityItem.name);
        this.modelView.setText(this.entityItem.model);
        this.carModelView.setText(this.entityItem.car_model);
        this.salePriceView.setText(Utils.formatNumber(this.entityItem.sale_price));
        this.remarkView.setText(this.entityItem.remark);
        this.countView.setText(Utils.formatNumber(this.entityItem.count));
        this.categoryView.setText(this.entityItem.category_name);
        this.barCodeView.setText(this.entityItem.bar_code);
    }

    /**
     * Only request code 36, the edit screen, with result -1 (RESULT_OK) triggers a reload, so
     * saved edits appear. A cancelled edit leaves the screen as it was.
     */
    public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        if ((paramInt1 == 36) && (paramInt2 == -1)) {
            startLoadTask();
        }
    }

    /**
     * Runs before onCreateView, so entityItem holds the intent's data before the first load reads
     * its guid. It expects "extra_data" bytes written by EntityItem.writeToParcel and then
     * marshall, as this fragment's own buttons produce.
     */
    public void onAttach(Activity paramActivity) {
        super.onAttach(paramActivity);
        this.hostActivity = paramActivity;
        this.appContext = paramActivity.getApplicationContext();
        Intent intent = paramActivity.getIntent();
        if (intent == null) {
            return;
        }
        byte[] arrayOfByte = intent.getByteArrayExtra("extra_data");
        Parcel parcel = Parcel.obtain();
        // The whole byte array is unmarshalled. The position is then reset to 0, because
        // readFromParcel reads from the current position, which unmarshall leaves at the end.
        parcel.unmarshall(arrayOfByte, 0, arrayOfByte.length);
        parcel.setDataPosition(0);
        this.entityItem.readFromParcel(parcel);
        parcel.recycle();
    }

    /**
     * Routes the stock view and the three bottom buttons by view id; other ids fall to default and
     * do nothing.
     */
    public void onClick(View paramView) {
        if (paramView == null) {
            return;
        }
        switch (paramView.getId()) {
            default:
                break;
            case R.id.stock:
                startStockQuery();
                break;
            case R.id.btn_order:
                // Hands the marshalled item to EntityOrderListFragment through
                // SmartFragmentActivity with a plain startActivity, so no result comes back here.
                Parcel parcel = Parcel.obtain();
                parcel.setDataPosition(0);
                this.entityItem.writeToParcel(parcel);
                Intent localIntent = new Intent(this.hostActivity, SmartFragmentActivity.class);
                localIntent.putExtra("extra_fragment_class_name", EntityOrderListFragment.class.getName());
                localIntent.putExtra("extra_data", parcel.marshall());
                startActivity(localIntent);
                this.hostActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                parcel.recycle();
                break;
            case R.id.btn_done:
                this.hostActivity.finish();
                this.hostActivity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                break;
            case R.id.btn_copy:
                // Copies the text currently shown in the bar code view, which is what the last
                // bind wrote, rather than reading entityItem directly.
                String str = this.barCodeView.getText().toString();
                if (str.isEmpty()) {
                    Utils.showToast(this.appContext, "条形码为空");
                } else {
                    // "clipboard" is the Context.CLIPBOARD_SERVICE key. The toast is shown only
                    // when a ClipboardManager was obtained and the text was set.
                    ClipboardManager clipboardManager = (ClipboardManager) this.appContext.getSystemService("clipboard");
                    if (clipboardManager != null) {
                        clipboardManager.setText(str);
                        Utils.showToast(this.appContext, "条形码已复制到剪切板");
                    }
                }
                break;
        }
    }

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View localView = paramLayoutInflater.inflate(R.layout.fragment_entity_detail, paramViewGroup, false);
        bindViews(localView);
        // mCreated is set after the views are bound. If the page was already marked showing,
        // onShowPage runs now so the first load starts once its views exist.
        this.mCreated = true;
        if (this.mShowing) {
            onShowPage();
        }
        return localView;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDestroyView() {
        // Cleared before the base teardown so a later onShowPage does not start a load whose
        // callbacks would write to the destroyed views.
        this.mCreated = false;
        super.onDestroyView();
    }

    public void onHidePage() {
        super.onHidePage();
    }

    public void onShowPage() {
        super.onShowPage();
        // Loads only once the views exist. Before that, onCreateView calls onShowPage itself when
        // mShowing is set.
        if (this.mCreated) {
            startLoadTask();
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }
}
