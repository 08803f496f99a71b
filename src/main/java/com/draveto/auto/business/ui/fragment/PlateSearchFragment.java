/*
 * Lets the user type or photograph a plate number and shows up to three matching members and three
 * matching cars, each in its own list section that stays hidden while the input is empty or the
 * results are empty. Typing and a plate returned from the recognizer schedule a search through the
 * shared SearchHandler 500 ms later, while the refresh button and a MsgEvent with code 204 search
 * at once. The same handler receives progress messages from the two loaders created in onAttach,
 * spins or stops the refresh button, and redraws the matching section. onAttach has to run before
 * onCreateView, because initViews hands the adapters to the lists and the refresh methods read the
 * loaders. onDestroy detaches the handler and cancels both loaders.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.fragment.BaseFragment;
import app.order2.CarInfoBriefLoader;
import app.order2.VipListLoader;
import app.ad.PermissionHelper;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CarInfoBrief;
import com.draveto.auto.business.data.model.VipInfo;
import com.draveto.auto.business.ui.activity.CarInfoActivity;
import com.draveto.auto.customer.ui.fragment.CustomerDetailFragment;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.recog.plate.PlateRecogActivity;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

public class PlateSearchFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    private Activity activity;
    private Context context;
    /**
     * Takes extra_query_text from the host intent in onAttach; initViews copies it into the input,
     * and the text watcher then schedules the first search.
     */
    private String queryText = "";

    private ImageButton searchButton;

    private EditText plateInput;

    private View vipSection;
    private ListView vipList;
    private VipInfoAdapter vipAdapter;
    private VipListLoader vipLoader;
    /**
     * One handler serves both loaders and the text watcher; as a no-argument Handler it delivers
     * messages on the looper of the thread that constructs the fragment.
     */
    final SearchHandler handler = new SearchHandler();
    private View vipFooter;

    private View carSection;
    private ListView carList;
    private CarInfoAdapter carAdapter;
    private CarInfoBriefLoader carLoader;
    private View carFooter;

    /**
     * Each flag is true from its loader's start message (arg1 1) to its completion message (arg1
     * 4), and the refresh button stops spinning only once both are false.
     */
    private boolean vipLoading = false, carLoading = false;

    /**
     * A non-empty query goes to both loaders with the same toast flag, which only the refresh
     * button sets to true; an empty query instead makes the refresh methods hide both sections,
     * since they check the input before reading any items.
     */
    private void search(boolean toast) {
        String query = plateInput.getText().toString();
        if (!TextUtils.isEmpty(query)) {
            vipLoader.setQuery(query, toast);
            carLoader.setQuery(query, toast);
        } else {
            refreshCarList();
            refreshVipList();
        }
    }

    private void initViews(View rootView) {
        ActionBar actionBar = rootView.findViewById(R.id.action_bar);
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
        // The button also acts as the loading indicator: SearchHandler starts and clears its
        // rotation.
        searchButton = actionBar.addImageButton(R.drawable.ic_action_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(true);
            }
        });

        vipSection = rootView.findViewById(R.id.vip_section_view);
        carSection = rootView.findViewById(R.id.car_section_view);
        {
            vipList = rootView.findViewById(R.id.vip_list);
            vipList.setOnItemClickListener(this);
            // vipAdapter and carAdapter come from onAttach, so they must already exist when the
            // view is built.
            vipList.setAdapter(vipAdapter);

            carList = rootView.findViewById(R.id.car_list);
            carList.setOnItemClickListener(this);
            carList.setAdapter(carAdapter);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each footer is inflated once here and is attached or detached later by the refresh
            // methods, depending on the loader state.
            vipFooter = inflater.inflate(R.layout.layout_collect_order_footerview, null);
            TextView tv = vipFooter.findViewById(com.bumptech.glide.R.id.text);
            tv.setText("查看更多会员");

            vipFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SmartFragmentActivity.class);
                    // Both "more" footers open the full search screen through
                    // SmartFragmentActivity with the fragment class name and the current input;
                    // only the member footer also passes extra_action 1.
                    intent.putExtra("extra_fragment_class_name", VipSearchFragment.class.getName());
                    intent.putExtra("extra_query_text", plateInput.getText().toString());
                    intent.putExtra("extra_action", 1);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
            });

            carFooter = inflater.inflate(R.layout.layout_collect_order_footerview, null);
            tv = carFooter.findViewById(com.bumptech.glide.R.id.text);
            tv.setText("查看更多车辆");

            carFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", CarInfoSearchFragment.class.getName());
                    intent.putExtra("extra_query_text", plateInput.getText().toString());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                }
            });
        }

        plateInput = rootView.findViewById(R.id.plate_input);
        plateInput.addTextChangedListener(this);
        // Setting the text fires afterTextChanged, so a search is scheduled as soon as the view is
        // built, even when queryText is empty.
        plateInput.setText(queryText);

        rootView.findViewById(R.id.iv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recognizer is opened only from the callback that PermissionHelper invokes
                // after the camera permission request.
                PermissionHelper.requestCameraPermission(new TaskListener() {
                    @Override
                    public void onResult(Object... objects) {
                        openPlateRecognizer();
                    }
                }, requireActivity());
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Debounce: each edit drops any pending search and schedules a new one 500 ms out. Typing
        // "A", "B", "C" 100 ms apart therefore runs a single search for "ABC", 500 ms after the
        // last key.
        handler.removeMessages(SearchHandler.MSG_SEARCH);
        handler.sendEmptyMessageDelayed(SearchHandler.MSG_SEARCH, 500);
    }

    private void openPlateRecognizer() {
        Intent intent = new Intent(activity, PlateRecogActivity.class);
        intent.putExtra("extra_action", 3);
        // Started from the fragment so that the result comes back to this fragment's
        // onActivityResult with request code 0x21.
        this.startActivityForResult(intent, 0x21);
        activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x21) { // 车牌识别
            if (resultCode == Activity.RESULT_OK) {
                String plateNumber = data.getStringExtra("extra_plate_number");
                if (!TextUtils.isEmpty(plateNumber)) {
                    // setText already triggers afterTextChanged, and the explicit
                    // remove-and-resend below leaves exactly one search pending, 500 ms later.
                    plateInput.setText(plateNumber);
                    handler.removeMessages(SearchHandler.MSG_SEARCH);
                    handler.sendEmptyMessageDelayed(SearchHandler.MSG_SEARCH, 500);
                }
            }
        }
    }

    /**
     * The car section is shown only when the input is non-empty and the loader holds at least one
     * item; the adapter is updated only in that case.
     */
    public void refreshCarList() {
        if (TextUtils.isEmpty(plateInput.getText().toString())) {
            carSection.setVisibility(View.GONE);
            return;
        }

        ArrayList<CarInfoBrief> items = carLoader.getItems();
        if (items.size() == 0) {
            carSection.setVisibility(View.GONE);
        } else {
            try {
                // Removing the footer before adding it keeps repeated refreshes from stacking
                // several copies; any exception from either call is swallowed so the list below
                // still updates.
                carList.removeFooterView(carFooter);
                // the "more" footer is shown unless the loader reports state 5
                if (carLoader.getState() != 5) {
                    carList.addFooterView(carFooter);
                }
            } catch (Exception e) {
            }
            carSection.setVisibility(View.VISIBLE);
            carAdapter.setItems(items);
            carAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same steps as refreshCarList, applied to the member section, its loader and its footer.
     */
    public void refreshVipList() {
        if (TextUtils.isEmpty(plateInput.getText().toString())) {
            vipSection.setVisibility(View.GONE);
            return;
        }

        ArrayList<VipInfo> items = vipLoader.getItems();
        if (items.size() == 0) {
            vipSection.setVisibility(View.GONE);
        } else {
            try {
                vipList.removeFooterView(vipFooter);
                // the "more" footer is shown unless the loader reports state 5
                if (vipLoader.getState() != 5) {
                    vipList.addFooterView(vipFooter);
                }
            } catch (Exception e) {
            }
            vipSection.setVisibility(View.VISIBLE);
            vipAdapter.setItems(items);
            vipAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // No id is matched, so every click routed here is ignored.
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == null) {
            return;
        }

        // Both lists share this listener, so the list's id decides which adapter the position is
        // looked up in.
        switch (parent.getId()) {
            case R.id.car_list: {
                CarInfoBrief item = carAdapter.getBrief(position);

                if (item == null) {
                    return;
                }

                Intent intent = new Intent(activity, CarInfoActivity.class);
                // Only the plate number is passed on; CarInfoActivity gets nothing else from this
                // screen.
                intent.putExtra("extra_plate_number", item.plate_num);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                break;
            }

            case R.id.vip_list: {
                VipInfo info = vipAdapter.getVipInfo(position);
                if (info != null) {
                    // The member is written into a Parcel, rewound to position 0, and sent as the
                    // raw byte array from marshall(), so the detail screen receives bytes rather
                    // than a Parcelable object.
                    Parcel p = Parcel.obtain();
                    info.writeToParcel(p);
                    p.setDataPosition(0);

                    Intent intent = new Intent(activity, SmartFragmentActivity.class);
                    intent.putExtra("extra_fragment_class_name", CustomerDetailFragment.class.getName());
                    intent.putExtra("extra_data", p.marshall());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
                } else {
                    // Shown when the adapter has no member for the tapped position.
                    Utils.showToast("数据错误,请刷新重试!");
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        // Adapters, loaders and animations use the application context, while navigation and
        // transitions use the activity itself.
        this.context = activity.getApplicationContext();

        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        String show = intent.getStringExtra("extra_query_text");
        if (!TextUtils.isEmpty(show)) {
            queryText = show;
        }

        vipAdapter = new VipInfoAdapter(context);
        vipLoader = new VipListLoader(context);
        // A page size of 3 limits each section to its first three results; the footer leads to the
        // full list.
        vipLoader.setPageSize(3);
        vipLoader.addListener(handler, SearchHandler.MSG_VIP);

        carAdapter = new CarInfoAdapter(context);
        carLoader = new CarInfoBriefLoader(context);
        carLoader.setPageSize(3);
        carLoader.addListener(handler, SearchHandler.MSG_CAR);

        // The page is marked as showing here, and onCreateView calls onShowPage once the views
        // exist, so the first refresh waits for both steps.
        mShowing = true;
    }

    @Subscribe
    public void onPlateNumChange(MsgEvent event) {
        // performClick goes through the refresh button's listener, so this search behaves like a
        // tap and passes toast true.
        if (event.getWhat() == 204) {
            if (searchButton != null) {
                searchButton.performClick();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_plate_search, container, false);
        initViews(v);
        // Registration comes after initViews, so searchButton is already set when an event
        // arrives; onDestroy unregisters.
        EventBus.getDefault().register(this);

        mCreated = true;
        if (mShowing) {
            onShowPage();
        }

        return v;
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
    public void onDestroy() {
        // The null checks cover the case where onAttach returned early on a null intent and never
        // created the loaders.
        if (vipLoader != null) {
            vipLoader.removeListener(handler);
            vipLoader.cancel();
        }
        if (carLoader != null) {
            carLoader.removeListener(handler);
            carLoader.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // If the page is shown before the view exists, the call returns here and onCreateView
        // repeats it after setting mCreated.
        if (!mCreated) {
            return;
        }

        refreshCarList();
        refreshVipList();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    /**
     * MSG_VIP and MSG_CAR are the codes registered with the two loaders, and arg1 carries the
     * loading stage. MSG_SEARCH is the delayed search sent by the text watcher and the recognizer
     * result.
     */
    class SearchHandler extends Handler {
        static final int MSG_VIP = 1;
        static final int MSG_CAR = 2;

        static final int MSG_SEARCH = 3;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VIP:
                    handleVipMessage(msg);
                    break;
                case MSG_CAR:
                    handleCarMessage(msg);
                    break;
                case MSG_SEARCH:
                    // Delayed searches pass false, so only explicit refreshes ask the loaders to
                    // toast.
                    search(false);
                    break;
            }
        }

        // arg1: 1 = loading started, 2/3 = data changed, 4 = loading completed
        private void handleVipMessage(Message msg) {
            switch (msg.arg1) {
                case 1: {
                    vipLoading = true;

                    // Whichever loader starts second replaces the running rotation with a new one
                    // from the same resource.
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.refresh_rotate);
                    searchButton.startAnimation(anim);
                    break;
                }

                case 2:
                case 3:
                    refreshVipList();
                    break;

                case 4:
                    vipLoading = false;
                    // If the car search is still running when the member search completes
                    // (carLoading true), the button keeps spinning until the car loader's own
                    // completion message clears both flags.
                    if (!vipLoading && !carLoading) {
                        searchButton.clearAnimation();
                    }

                    refreshVipList();

                    FragmentActivity fragmentActivity = getActivity();
                    // A status code other than 200 is handed to TaskResult.handleStatusCode, but
                    // only while the fragment still has an activity and only when the message
                    // carries a TaskResult.
                    if (fragmentActivity != null && msg.obj instanceof TaskResult) {
                        TaskResult taskResult = (TaskResult) msg.obj;
                        if (taskResult.statusCode != 200) {
                            taskResult.handleStatusCode(fragmentActivity);
                        }
                    }
                    break;
            }
        }

        // arg1: 1 = loading started, 2/3 = data changed, 4 = loading completed
        private void handleCarMessage(Message msg) {
            switch (msg.arg1) {
                case 1: {
                    // Sets the car flag so a member completion alone cannot stop the spinner.
                    carLoading = true;

                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.refresh_rotate);
                    searchButton.startAnimation(anim);
                    break;
                }

                case 2:
                case 3:
                    refreshCarList();
                    break;

                case 4:
                    carLoading = false;
                    // Mirrors the member branch: the animation clears only when neither loader is
                    // still running.
                    if (!vipLoading && !carLoading) {
                        searchButton.clearAnimation();
                    }

                    refreshCarList();

                    FragmentActivity fragmentActivity = getActivity();
                    if (fragmentActivity != null && msg.obj instanceof TaskResult) {
                        TaskResult taskResult = (TaskResult) msg.obj;
                        if (taskResult.statusCode != 200) {
                            taskResult.handleStatusCode(fragmentActivity);
                        }
                    }
                    break;
            }
        }
    }
}
