/*
 * Shows one car's record and links out to screens related to it. onCreate rebuilds a CarInfo from
 * a marshalled Parcel passed as "extra_data", then initView wires the toolbar menu and a two-page
 * ViewPager, and the activity registers with EventBus. The toolbar menu starts dial, image,
 * mechanic, contact, insurance and VIP-card screens, each keyed by the car's plate number or
 * details. A MsgEvent whose what is 204 carries a new plate number, which the pager adapter passes
 * to the tracker-list page at index 1. The registration made at the end of onCreate is undone in
 * onDestroy.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CarInfo;
import com.draveto.auto.business.data.model.CarInfoTiny;
import com.draveto.auto.business.ui.fragment.CarImageRequest;
import com.draveto.auto.business.ui.fragment.CarTrackerListFragment;
import com.draveto.auto.business.ui.fragment.CarContactFragment;
import com.draveto.auto.business.ui.fragment.CarInsuranceFragment;
import com.draveto.auto.business.ui.fragment.CarInfoEditFragment;
import com.draveto.auto.business.ui.fragment.RelatedImageFragment;
import com.draveto.auto.customer.data.model.VipDetails;
import com.draveto.auto.customer.ui.fragment.VipCardFragment;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.Utils;

import app.fragment.BaseFragment;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CarOwerActivity extends BaseActivity {
    /**
     * Key this activity adds to ProcessExitManager when it is created.
     */
    private static final String logTag = "CarOwerActivity";

    private Context context;
    private Intent intent;

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CarPagerAdapter pagerAdapter;

    private CarInfo carInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for toasts and for building some of the intents below;
        // startActivity is still called on the activity.
        context = getApplicationContext();
        ProcessExitManager.getInstance(context).addEntry(logTag);
        setContentView(R.layout.activity_car_owner);
        intent = getIntent();
        // The caller must supply this extra. If it is absent, bytes is null and bytes.length
        // throws before any view is set up.
        byte[] bytes = intent.getByteArrayExtra("extra_data");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data, so it is rewound before
        // readFromParcel, which would otherwise read nothing valid.
        parcel.setDataPosition(0);
        carInfo = new CarInfo();
        carInfo.readFromParcel(parcel);
        // The parcel goes back to the pool only after carInfo has read everything it needs from
        // it.
        parcel.recycle();

        // initView needs carInfo already filled, because the menu handlers and both pages read
        // from it.
        initView();

        // Registered only after initView, so an incoming plate event finds pagerAdapter already
        // built.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events to this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarOwerActivity.this.finish();
                // The back transition is applied right after finish so the close animates with
                // these resources.
                CarOwerActivity.this.overridePendingTransition(R.anim.activity_back_enter,R.anim.activity_back_exit);
            }
        });
        toolbar.inflateMenu(R.menu.menu_car_info);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_call:
                        // The check uses getPhone_num, but the dial URI is built from
                        // getShowPhoneNum. ACTION_DIAL only opens the dialer with the number
                        // filled in; for example, the value "5550100" becomes "tel:5550100".
                        if (!TextUtils.isEmpty(carInfo.getPhone_num())) {
                            Intent intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse(String.format("tel:%s", carInfo.getShowPhoneNum())));
                            startActivity(intent);
                            CarOwerActivity.this.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_close_exit);
                        } else {
                            Utils.showToast("电话号码为空");
                        }
                        break;
                    // Sends the plate inside a CarImageRequest, marshalled to bytes under
                    // "extra_data". This is the same Parcel-bytes format that onCreate reads for
                    // its own extra.
                    case R.id.menu_related_image: {
                        CarImageRequest carImageRequest = new CarImageRequest();
                        carImageRequest.plateNum = carInfo.plate_num;
                        Parcel parcel = Parcel.obtain();
                        carImageRequest.writeToParcel(parcel);
                        // The data is rewound to the start before marshall copies it out as the
                        // byte array for the extra.
                        parcel.setDataPosition(0);
                        Intent intent = new Intent(CarOwerActivity.this, SmartFragmentActivity.class);
                        intent.putExtra("extra_fragment_class_name",
                                RelatedImageFragment.class.getName());
                        intent.putExtra("extra_host", 2);
                        intent.putExtra("extra_data", parcel.marshall());
                        startActivity(intent);
                        CarOwerActivity.this.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_close_exit);
                        break;
                    }
                    // Only the plate number and a mechanic type of 1 are passed; the target
                    // activity looks up the rest.
                    case R.id.menu_related_mechanic: {
                        Intent intent = new Intent(CarOwerActivity.this,
                                MechanicInfoActivity.class);
                        intent.putExtra("extra_plate_num", carInfo.plate_num);
                        intent.putExtra("extra_mechanic_type", 1);
                        startActivity(intent);
                        CarOwerActivity.this.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_close_exit);
                        break;
                    }
                    // The contact and insurance screens are both hosted by SmartFragmentActivity
                    // and receive just the plate number.
                    case R.id.menu_related_contact: {
                        Intent intent = new Intent(context, SmartFragmentActivity.class);
                        intent.putExtra("extra_fragment_class_name",
                                CarContactFragment.class.getName());
                        intent.putExtra("extra_plate_num", carInfo.plate_num);
                        startActivity(intent);
                        CarOwerActivity.this.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_close_exit);
                        break;
                    }
                    case R.id.menu_related_insurance: {
                        Intent intent = new Intent(context, SmartFragmentActivity.class);
                        intent.putExtra("extra_fragment_class_name",
                                CarInsuranceFragment.class.getName());
                        intent.putExtra("extra_plate_num", carInfo.plate_num);
                        startActivity(intent);
                        CarOwerActivity.this.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_close_exit);
                        break;
                    }
                    case R.id.menu_related_vip_card:
                        // A VIP card needs a plate. The card's VipDetails gets the owner name, the
                        // phone and a single CarInfoTiny holding the plate and brand.
                        if(!TextUtils.isEmpty(carInfo.plate_num)) {
                            VipDetails vipDetails = new VipDetails();
                            vipDetails.name = carInfo.owner_name;
                            vipDetails.setPhone_num(carInfo.getPhone_num());
                            CarInfoTiny carInfoTiny=new CarInfoTiny();
                            carInfoTiny.plate_num=carInfo.plate_num;
                            carInfoTiny.brand=carInfo.brand;
                            vipDetails.carList.add(carInfoTiny);
                            Parcel parcelCard = Parcel.obtain();
                            vipDetails.writeToParcel(parcelCard);
                            parcelCard.setDataPosition(0);
                            Intent intent = new Intent(CarOwerActivity.this, SmartFragmentActivity.class);
                            intent.putExtra("extra_fragment_class_name", VipCardFragment.class.getName());
                            intent.putExtra("extra_data", parcelCard.marshall());
                            startActivity(intent);
                            CarOwerActivity.this.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_close_exit);
                        }else{
                            Utils.showToast(context, "牌照不可为空");
                        }

                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.view_pager);

        pagerAdapter = new CarPagerAdapter(getSupportFragmentManager());
        // The order here must match titles in the adapter and the index 1 that updatePlateNum
        // casts to the tracker list.
        BaseFragment[] fragments = new BaseFragment[]{
                CarInfoEditFragment.newInstance(carInfo),
                CarTrackerListFragment.newInstance(carInfo)};
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);

        // The tabs are built from the adapter's getCount and getPageTitle, so each tab gets the
        // title at its page index.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Subscribe
    public void onPlateNumChange(MsgEvent msg) {
        switch (msg.getWhat()) {
            case 204: {
                String newPlateNum = (String) msg.getData();
                if (!TextUtils.isEmpty(newPlateNum) && pagerAdapter != null) {
                    pagerAdapter.updatePlateNum(newPlateNum);
                }
            }
            break;
        }
    }

    /**
     * Serves a fixed, prebuilt fragment array. titles has two entries, so more fragments than that
     * would overflow getPageTitle(position).
     */
    class CarPagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles are index-aligned with the fragments array: 0 is the info page and 1 is the
         * tracker list.
         */
        String[] titles = new String[]{"车辆信息", "跟踪历史"};

        /**
         * setFragments must be called before the adapter is attached to the pager, because
         * getCount reads fragments.length.
         */
        BaseFragment[] fragments;

        public CarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        public void setFragments(BaseFragment[] fragments) {
            this.fragments = fragments;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment that the FragmentManager already holds, for
            // example after a restore, instead of the array entry. Writing it back keeps the array
            // pointing at the instances actually shown.
            Object item = super.instantiateItem(container, position);
            if (item instanceof BaseFragment) {
                fragments[position] = (BaseFragment) item;
            }
            return item;
        }

        public void updatePlateNum(String plate_num) {
            // This reads from the array, which instantiateItem keeps in step with the fragment the
            // pager attached. The cast below relies on index 1 holding the tracker list.
            Fragment fragment = getItem(1);
            // The fragment is only null if setFragments was given a null entry at index 1.
            if (fragment == null) {
                return;
            }

            CarTrackerListFragment trackerListFragment =
                    (CarTrackerListFragment) fragment;
            trackerListFragment.setPlateNumber(plate_num);
        }
    }
}
