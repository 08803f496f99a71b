/*
 * Shows the order evaluations for one star rating within a time range taken from the host
 * activity's intent. Attaching reads the start time, end time and star; creating the view sets the
 * title, fills the star row and builds the evaluation list with an empty adapter. Each time the
 * page is shown after its view exists, loadEvaluations sends the range and star to the server and,
 * on a 200 status, replaces the adapter's data with the parsed list. Each row shows an order
 * summary and the comment text above a three-column image grid; tapping a row opens the order's
 * details, and tapping an image opens a preview of that row's images.
 */
package app.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.fragment.BaseFragment;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.OrderEvaluationsInfo;
import com.draveto.auto.statistics.ui.activity.MultiPreviewActivity;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.Utils;

import image.ImageLoader;
import app.ui.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderEvaluationFragment extends BaseFragment {
    private Context appContext;
    /**
     * Host captured in onAttach; the row click handler starts the detail screen from it, and
     * non-200 results are handed to it.
     */
    private Activity activity;

    /**
     * Range bounds come from the intent's start_ts and end_ts extras, 0 when absent, and are sent
     * to the server as formatted dates.
     */
    private long startTs;
    private long endTs;
    private BaseRecyclerAdapter evaluationAdapter;

    /**
     * The star rating to list, from the intent's star extra; it drives the title, the filled stars
     * and the query, and stays 0 when the extra or the intent is missing.
     */
    private int star = 0;

    private void initViews(View view) {
        ActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = OrderEvaluationFragment.this.getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                }
            }
        });
        // A rating of 4 gives the title "4分评价".
        actionBar.titleView.setText(star + "分评价");

        // Fill the star row up to the rating
        LinearLayout llStar = view.findViewById(R.id.container_star);
        // The child at index i is filled when star > i, so star 3 fills indices 0 to 2 and leaves
        // the rest empty, while star 0 fills none.
        for (int i = 0; i < llStar.getChildCount(); i++) {
            ImageView iv = (ImageView) llStar.getChildAt(i);
            iv.setBackgroundResource(star > i ? R.drawable.star : R.drawable.un_star);
        }

        RecyclerView rvEvaluation = view.findViewById(R.id.recy_eva);
        // Starts with no data; rows appear only once loadEvaluations delivers a list through
        // setData.
        evaluationAdapter = new BaseRecyclerAdapter(appContext, null,
                R.layout.item_order_evaluation_2) {
            @Override
            public void convert(BaseViewHolder viewHolder, Object data, int position) {
                bindEvaluation(viewHolder, (OrderEvaluationsInfo.OrderEvaluation) data, position);
            }

            public void bindEvaluation(BaseViewHolder holder,
                                       OrderEvaluationsInfo.OrderEvaluation evaluation, int position) {
                TextView title = (TextView) holder.findView(com.bumptech.glide.R.id.title);
                TextView content = (TextView) holder.findView(R.id.content);
                RecyclerView rvImageList = (RecyclerView) holder.findView(R.id.recy_pic);
                setupImageList(rvImageList, evaluation.getImg_list());

                OrderEvaluationsInfo.OrderEvaluation.OrderEntity order = evaluation.getOrder();
                // The service and product lines are added only for non-empty lists, and each
                // begins with a newline, so an order with neither yields a single line of display
                // name and open date; start_ts is multiplied by 1000 before formatting.
                title.setText(String.format("%s    开单时间：%s%s%s",
                        Utils.getDisplayName(OrderEvaluationFragment.this.getActivity(), order.getCar().getPlate_num()),
                        DateUtils2.formatDate(order.getStart_ts() * 1000L),
                        order.getService_order_list().size() == 0 ?
                                "" : String.format("\n服务：%s", order.serviceOrderToString()),
                        order.getEntity_order_list().size() == 0 ?
                                "" : String.format("\n产品：%s", order.entityOrderToString())));
                content.setText("评价：" + evaluation.getContent());
            }
        };
        rvEvaluation.setLayoutManager(new LinearLayoutManager(appContext));
        rvEvaluation.setAdapter(evaluationAdapter);
        evaluationAdapter.setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, BaseViewHolder holder, int position) {
                Intent intent = new Intent(activity, CollectOrderDetailsActivity.class);
                // The guid is read from the adapter's current data at the clicked position, so it
                // follows whatever list the last successful load set.
                intent.putExtra("extra_order_guid", ((OrderEvaluationsInfo.OrderEvaluation)
                        evaluationAdapter.getData().get(position)).getOrder().getGuid());
                intent.putExtra("extra_is_recorded", true);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }
        });
    }

    /**
     * Called on every bind, so each bound row gets a fresh adapter; its image grid gets the item
     * decoration only once.
     */
    private void setupImageList(RecyclerView rvImageList, List<String> imageList) {
        // Each cell loads its URL into its ImageView through the shared ImageLoader.
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(appContext, imageList,
                R.layout.item_order_evaluation) {
            @Override
            public void convert(BaseViewHolder viewHolder, Object data, int position) {
                bindImage(viewHolder, (String) data, position);
            }

            public void bindImage(BaseViewHolder holder, String url, int position) {
                ImageView img = (ImageView) holder.findView(R.id.img);
                ImageLoader.getInstance().displayImage(appContext, url, img);
            }
        };
        adapter.setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, BaseViewHolder holder, int position) {
                // A cell with an empty URL is ignored; otherwise the preview gets the row's whole
                // image list plus the tapped index, so it can open on that image and page through
                // the rest.
                if (TextUtils.isEmpty((String) adapter.getItem2(position))) {
                    return;
                }
                Intent intent = new Intent(getActivity(), MultiPreviewActivity.class);
                intent.putStringArrayListExtra("images", adapter.getDataArrayList());
                intent.putExtra("pos", position);
                startActivityByAnim(intent);
            }
        });
        // 5dp converted to pixels for the current screen density.
        int spacingPx = Utils.dp2px(appContext, 5.0F);
        // Row views are recycled and keep their decorations, so adding one on every bind would
        // stack the spacing again for each reuse.
        if (rvImageList.getItemDecorationCount() == 0) {
            rvImageList.addItemDecoration(new SpacingItemDecoration(0, 0, spacingPx, 0));
        }
        rvImageList.setAdapter(adapter);
        // Three columns, so a row with seven images lays out as lines of 3, 3 and 1.
        rvImageList.setLayoutManager(new GridLayoutManager(appContext, 3));
    }

    private void loadEvaluations() {
        // The query carries three parameters: the two formatted bounds and the star as a decimal
        // string, for example "3".
        ArrayList<NameValuePair> httpParams = new ArrayList<>();
        httpParams.add(new BasicNameValuePair("start_dt", DateUtils2.formatSlashDate(startTs)));
        httpParams.add(new BasicNameValuePair("end_dt", DateUtils2.formatSlashDate(endTs)));
        httpParams.add(new BasicNameValuePair("star", String.valueOf(star)));
        HttpManager.getInstance()
                .newCall(Utils.encryptString(ApiPaths.queryOrderEvaluationListPath), httpParams)
                .enqueue(new AbstractTaskCallback() {

                    @Override
                    protected boolean onCallBegin(Call call) {
                        return false;
                    }
                    @Override
                    protected void onFailure(Call call, Exception e) {
                    }
                    @Override
                    protected void onSuccess(Call call, TaskResult result) {
                        // Only a 200 status is parsed: the body is read as OrderEvaluationsInfo
                        // and its evaluation list replaces the adapter's data, while any other
                        // status is passed with the host to handleStatusCode.
                        if (result.statusCode == 200) {
                            OrderEvaluationsInfo evaluationsInfo = GsonUtils.getGson().fromJson(
                                    result.resultJson, OrderEvaluationsInfo.class);
                            evaluationAdapter.setData(evaluationsInfo.getEvaluation_list());
                        } else {
                            result.handleStatusCode(activity);
                        }
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
        this.activity = activity;

        Intent intent = activity.getIntent();
        // Without an intent the range stays at 0 and star keeps its field default of 0, because
        // the star extra's default is the current field value.
        if (intent == null) return;

        startTs = intent.getLongExtra("start_ts", 0);
        endTs = intent.getLongExtra("end_ts", 0);
        star = intent.getIntExtra("star", star);
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_evaluation, container, false);
        initViews(view);
        // Set before replaying a pending show, so a show that arrived before the view existed
        // triggers the load now.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return view;
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // A request is made on every show once the view exists, so returning to the page reloads
        // the list.
        if (mCreated) {
            loadEvaluations();
        }
    }
}
