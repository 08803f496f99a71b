/*
 * Lets the user pick a replacement product for entries of an order and submits the swaps. The
 * order guid comes from the launching intent, and the entity list comes from CacheHolder and is
 * handed to EntityReplaceAdapter, whose rows each pair an existing entry with an optional
 * replacement. On confirm, submitReplacement turns the complete pairs into ReplaceEntityBean
 * objects. It rejects an empty set or two rows that share one replacement, then posts the set. On
 * success it posts a sticky ReplaceEntityMsg and closes the page, and onDestroy drops the cache
 * entry only when the activity is finishing.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui3.EntityReplaceAdapter;
import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.dialog.BaseDialog;
import app.dialog.TaskResultDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.CacheHolder;
import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MyBaseActivity;
import com.draveto.auto.model.ReplaceEntityBean;
import com.draveto.auto.model.ReplaceEntityMsg;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;
import org.greenrobot.eventbus.EventBus;

import app.ui.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

//替换产品页面
public class ReplacementEntitiesActivity extends MyBaseActivity implements View.OnClickListener {
	private ArrayList entities;//只用来展示
	private ArrayList replaceEntities;//选择了替换产品的数组
	/**
	 * Order guid read from the "mOrderGuid" intent extra; it defaults to 0 when the extra is
	 * absent, and submitReplacement refuses any value of 0 or below.
	 */
	private long orderGuid;
	private EntityReplaceAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_replacement_entities;
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		orderGuid = intent.getLongExtra("mOrderGuid", 0);
	}

	@Override
	protected void initView() {
		ActionBar actionBar = findViewById(R.id.action_bar);
		actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.noanim, R.anim.business_push_up_out);
			}
		});
		RecyclerView recyclerView = findViewById(R.id.rc_rep_entities_list);
		Button cancel_rep = findViewById(R.id.btn_cancel);
		cancel_rep.setOnClickListener(this);
		Button complete = findViewById(R.id.complete);
		complete.setOnClickListener(this);
		try {
			// The cache entry is removed once the activity closes for good (onDestroy), so a
			// recreated activity reads it again and reopening it does not pick up a stale list. If
			// the value is not an ArrayList, the cast throws and the activity finishes.
			entities = (ArrayList) CacheHolder.INSTANCE.get("ENTITIES_EXRT");
		} catch (Exception e) {
			finish();
		}
		recyclerView.addItemDecoration(new SpacingItemDecoration(0, 15, 0, 15));
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter starts with no data; the cached entities are handed over through
		// setItems.
		adapter = new EntityReplaceAdapter(this, null);
		adapter.setItems(entities);
		recyclerView.setAdapter(adapter);

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_cancel) {
			finish();
			overridePendingTransition(R.anim.noanim, R.anim.business_push_up_out);
		} else if (id == R.id.complete) {//确定替换
			submitReplacement();
		}
	}

	/**
	 * Validates and sends the replacement set; each early return shows a toast and sends no
	 * request.
	 */
	private void submitReplacement() {
		if (orderGuid <= 0) {
			Utils.showToast("订单错误,请重试");
			return;
		}
		List<EntityReplaceAdapter.ItemPair> itemList = adapter.getData();
		// The list is kept between taps and cleared before each rebuild, so a second submit does
		// not carry the first attempt's pairs.
		if (replaceEntities == null) {
			replaceEntities = new ArrayList();
		}
		replaceEntities.clear();//拼装出要替换的产品信息
		for (EntityReplaceAdapter.ItemPair item : itemList) {
			//必须两边都选中了产品,不然直接舍弃
			EntityItem o1 = item.getReplacement();
			EntityItem o2 = item.getItem();
			if (o1 != null && o2 != null) {
				// Pairs the entry's entry_order_id with the guid of the product chosen to take its
				// place.
				ReplaceEntityBean build = new ReplaceEntityBean(o2.entry_order_id, o1.guid);
				replaceEntities.add(build);
			}
		}
		if (replaceEntities.isEmpty()) {
			Utils.showToast("请选择要替换的产品");
			return;
		}
		//产品不能重复
		for (int i = 0; i < itemList.size(); ++i) {
			EntityReplaceAdapter.ItemPair a = itemList.get(i);
			for (int j = i + 1; j < itemList.size(); ++j) {//产品两两对比
				EntityReplaceAdapter.ItemPair b = itemList.get(j);
				EntityItem o1 = a.getReplacement();
				EntityItem o2 = b.getReplacement();
				// Compares the replacement side of every row with every later row; e.g.
				// replacement guids 5, 7, 5 match at rows 0 and 2, so a toast is shown and nothing
				// is sent.
				if (o1 != null && o2 != null && o1.guid == o2.guid) {
					Utils.showToast("不允许多个产品替换为同一产品");
					return;//只要有重复就返回
				}
			}
		}
		String url = NetUtils.buildCarwashingUrl(ApiPaths.replaceEntityOrderPath);
		ArrayList<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("collect_order_guid", "" + orderGuid));
		// The beans go as one JSON array string in entity_list, next to the order guid, as form
		// pairs.
		String jsonArray = GsonUtils.getGson().toJson(replaceEntities);
		params.add(new BasicNameValuePair("entity_list", jsonArray));
		Call call =
				HttpManager.getInstance().newCall(url, params);
		call.enqueue(new AbstractTaskCallback() {
			@Override
			protected void onFailure(Call call, Exception e) {

			}

			@Override
			protected void onSuccess(Call call, TaskResult r) {
				if (r.isSuccessful()) {
					Utils.showToast("产品替换成功");
					// Posted sticky, so a subscriber that registers after this page closes still
					// receives the message.
					EventBus.getDefault().postSticky(new ReplaceEntityMsg(2));
					finish();
					overridePendingTransition(R.anim.noanim, R.anim.business_push_up_out);
				} else {
					// Status 203 carries a JSON body whose entity_name names products already in
					// the order; the dialog is skipped when the page is already closing.
					if (r.statusCode == 203) {
						JsonElement parse = GsonUtils.getJsonParser().parse(r.resultJson);
						JsonObject jsonObject = parse.getAsJsonObject();
						String errEntityName = jsonObject.get("entity_name").getAsString();
						BaseDialog dialog = new TaskResultDialog(ReplacementEntitiesActivity.this, "以下产品已经存在订单中，不可重复添加:\n" + errEntityName);
						if (!isFinishing()) {
							dialog.show();
						}
					} else {
						// Every other failure status is passed to TaskResult to handle.
						r.handleStatusCode(ReplacementEntitiesActivity.this);
					}
				}

			}

			@Override
			protected boolean onCallBegin(Call call) {
				return false;
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			CacheHolder.INSTANCE.remove("ENTITIES_EXRT");
		}
		if (adapter != null) {
			// The null check covers a destroy that happens before the adapter was created.
			EventBus.getDefault().unregister(adapter);
		}
	}
}
