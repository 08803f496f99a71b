/*
 * Shows a read-only list of purchased rights that arrives as a JSON string in the intent extra
 * EXTRA_RIGHTS_LIST. An empty or missing string finishes the screen at once. Otherwise a
 * RecyclerView gets an adapter that starts with null data and a fixed footer note. The JSON is
 * parsed on HttpManager's executor, and the resulting list is posted back through HttpManager's
 * handler before it reaches the adapter. Each row shows the right's name, its date range, an
 * optional bound car, and a line listing its services and entities with prices.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.HttpManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.business.data.model.PurchasedRightsInfo;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonProvider;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class OrderAvailableRightsActivity extends BaseActivity {
    private SimpleDateFormat dateFormat;
    private BaseRecyclerAdapter rightsAdapter;

    private void initView() {
        Intent intent = getIntent();
        final String rightsJson = intent.getStringExtra("EXTRA_RIGHTS_LIST");
        // TextUtils.isEmpty treats null and "" the same, so both end the activity before any view
        // is set up.
        if (TextUtils.isEmpty(rightsJson)) {
            finish();
            return;
        }

        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

        rightsAdapter = new BaseRecyclerAdapter(this, null, R.layout.zjsh_rv_item_available_rights_info) {
            @Override
            public void convert(BaseViewHolder holder, Object item, int position) {
                bindRightsItem(holder, (PurchasedRightsInfo) item, position);
            }

            public void bindRightsItem(BaseViewHolder holder, PurchasedRightsInfo data, int position) {
                holder.setText2(R.id.tv_name, data.getName());
                // The cast comes before the multiply, so seconds become milliseconds in long
                // arithmetic. For example, 3,000,000 × 1000 would already pass int's 2,147,483,647
                // limit.
                long begin_time = (long) data.getStart_dt() * 1000;
                long end_time = (long) data.getEnd_dt() * 1000;
                String expireDate = DateUtils2.formatSlashDate(begin_time) + "~" + DateUtils2.formatSlashDate(end_time);
                holder.setText2(R.id.tv_expire_date, expireDate);

                String bindCar = data.getBind_car();
                // With no bound car the field is set to "", which clears any text left over from a
                // recycled row.
                String bindText = "";
                if (!TextUtils.isEmpty(bindCar)) {
                    bindText = "仅限: " + bindCar;
                }
                holder.setText2(R.id.tv_bind_car, bindText);

                // Services come first and then entities, each written as name=price plus the unit
                // and a comma. With service A at 10 and entity B at 5, this gives the prefix
                // followed by A=10元,B=5元 once the trailing comma is removed. With both lists
                // empty, the last character is the prefix's space and nothing is deleted.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("权益明细: ");
                for (PurchasedRightsInfo.ServiceListBean sb : data.getService_list()) {
                    stringBuilder.append(sb.getName()).append("=").append(sb.getDiscount_price()).append("元").append(",");
                }
                for (PurchasedRightsInfo.EntityListBean sb : data.getEntity_list()) {
                    stringBuilder.append(sb.getName()).append("=").append(sb.getDiscount_price()).append("元").append(",");
                }
                try {
                    String lastChar = stringBuilder.substring(stringBuilder.length() - 1, stringBuilder.length());
                    if (lastChar.equals(",")) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                } catch (Exception e) {

                }
                holder.setText2(R.id.tv_detail, stringBuilder.toString());
            }
        };

        // add footer
        TextView footerView = (TextView) LayoutInflater.from(this).inflate(R.layout.zjsh_rv_item_car_search, rv, false);
        footerView.setGravity(Gravity.START);
        footerView.setTextSize(14);
        footerView.setText("*仅展示本车辆可用的会员权益");
        // Forcing the width to MATCH_PARENT makes the footer span the list width, whatever width
        // the inflated layout declared.
        ViewGroup.LayoutParams lp = footerView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rightsAdapter.setFooterView(footerView);

        rv.setAdapter(rightsAdapter);

        // Gson parsing runs off the UI thread. setData is posted back through HttpManager's
        // handler so the adapter is only changed there.
        HttpManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Gson gson = GsonProvider.getGson();
                Type listType = new TypeToken<List<PurchasedRightsInfo>>() {
                }.getType();
                final List<PurchasedRightsInfo> list = gson.fromJson(rightsJson, listType);

                HttpManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        rightsAdapter.setData(list);
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.zjsh_activity_order_available_rights);
        initView();
    }
}
