/*
 * Lets the user choose how many units of an entity order to take out of each stock-in batch, then
 * submits a manual stock-out. onCreate builds the views and the adapter before initData, because
 * initData writes to countView and nameView and to the adapter's selection list. initData unpacks
 * the EntityOrder from a parcelled byte array and queries its batches. Batches this entity already
 * used are preselected, and their used amount is added back to the remaining count. CostAdapter
 * keeps the per-batch counts and reports each change as a difference that the activity adds to the
 * total in totalView. Confirming compares that total with the incoming count, asks first on a
 * mismatch, and posts the records with a payable amount.
 */
package com.draveto.auto.business.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.dialog.MessageDialog;
import app.prefs.PreferenceHelper;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.business.data.model.EntityOrder;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.EntityOutNewRecordInfo;
import com.draveto.auto.model.SelectEntryBatchInfo;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.Logger;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SelectEntryBatchActivity extends BaseActivity implements View.OnClickListener {

	private EntityOrder entityOrder;
	/**
	 * Batches from the server's available list, plus any used batch that list lacked; this list
	 * becomes the adapter's data.
	 */
	private List availableCostList;
	/**
	 * The running total lives only as this view's text; the count listener and the confirm check
	 * both parse it back.
	 */
	private TextView totalView;
	private TextView nameView;
	/**
	 * Quantity passed in by the intent, shown as "X…" and compared with the chosen total on
	 * confirm.
	 */
	private double entryCount;
	private CostAdapter costAdapter;
	private TextView countView;
	/**
	 * Unit price from the intent, multiplied by each selected count to build payable.
	 */
	private double entryPrice;
	private long orderGuid;
	private MessageDialog confirmDialog;
	/**
	 * Its tag records the current order: "降" for descending, "升" for ascending.
	 */
	private ImageButton sortButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_entry_batch);
		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		byte[] byteArrayExtra = intent.getByteArrayExtra("EXTRA_DATA");
		// Without the parcelled order there is nothing to load; the fields keep their defaults and
		// no request is made.
		if (byteArrayExtra == null) {
			return;
		}
		orderGuid = intent.getLongExtra("extra_order_guid", 0);
		entryPrice = intent.getDoubleExtra("extra_entry_price", 0);
		entryCount = intent.getDoubleExtra("extra_entry_count", 0);
		Parcel parcel = Parcel.obtain();
		// The bytes are unmarshalled into a pooled Parcel, which is rewound to position 0 before
		// EntityOrder reads its fields back; recycle then returns the parcel to the pool.
		parcel.unmarshall(byteArrayExtra, 0, byteArrayExtra.length);
		parcel.setDataPosition(0);
		entityOrder = new EntityOrder();
		entityOrder.readFromParcel(parcel);
		parcel.recycle();
		countView.setText("X" + Utils.formatNumber(entryCount));
		nameView.setText(entityOrder.name);
		BasicNameValuePair entityOrderGuid =
				new BasicNameValuePair("entity_order_guid", entityOrder.guid + "");
		Call call = HttpManager.getInstance().newCallForPair(entityOrderGuid, NetUtils.buildCarwashingUrl(ApiPaths.queryEntityOrderAvailableRecordPath));
		call.enqueue(new AbstractTaskCallback() {
			@Override
			protected void onFailure(Call call, Exception e) {
			}

			@Override
			protected void onSuccess(Call call, TaskResult r) {
				if (r.isSuccessful(SelectEntryBatchActivity.this)) {
					SelectEntryBatchInfo desBean =
							GsonUtils.getGson().fromJson(r.resultJson, SelectEntryBatchInfo.class);
					List<SelectEntryBatchInfo.CostListBean> usedCostList = desBean.getUsed_cost_list();
					//现有的数量
					availableCostList = desBean.getAvailable_cost_list();
					// Used batches are appended to the adapter's own selection list, so their
					// counts appear as soon as the data is set.
					List<EntityOutNewRecordInfo> selectedRecords = costAdapter.getSelectedRecords();
					//领用
					double totalCount = 0;
					for (SelectEntryBatchInfo.CostListBean used : usedCostList) {
						double costCount = used.getCost_count();
						EntityOutNewRecordInfo recordInfo = new EntityOutNewRecordInfo(used.getIn_record_id(), costCount);
						selectedRecords.add(recordInfo);
						Logger.debugWithTag("select entry", "setSelecte id:" + used.getIn_record_id() + ",count:" + costCount);
						totalCount += costCount;
						// The used amount is added back to what remains, because it is open to
						// this entity again: e.g. remain 3 and cost 2 give 5, the most the plus
						// button then allows.
						double remain = used.getRemain_count() + used.getCost_count();
						// indexOf goes through equals, so whether a used batch is found depends on
						// how CostListBean defines equality; an unmatched batch is copied in with
						// the new remaining count.
						int i = availableCostList.indexOf(used);
						if (i == -1) {
							SelectEntryBatchInfo.CostListBean entry = used.copy();
							entry.setRemain_count(remain);
							availableCostList.add(entry);
						} else {
							((SelectEntryBatchInfo.CostListBean) availableCostList.get(i)).setRemain_count(remain);
						}
					}
					// The total starts as the sum of the used counts, rounded to two decimals.
					totalView.setText(Utils.formatNumber(Utils.roundTo2Decimals(totalCount)));
					// Starts in descending date order, which matches the sort button's initial "降"
					// tag.
					sortCostList(availableCostList, true);
					costAdapter.setData(availableCostList);
				}
			}

			@Override
			protected boolean onCallBegin(Call call) {
				return false;
			}
		});
	}

	private void initView() {
		ActionBar actionBar = findViewById(R.id.action_bar);
		actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishByAnim();
			}
		});
		//排序按钮
		sortButton = actionBar.addImageButton(R.drawable.ic_order_long_arrow, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the order: a descending list is sorted ascending and the reverse, in
				// place on the adapter's data, before the list redraws.
				if ("降".equals(sortButton.getTag().toString())) {
					sortCostList(costAdapter.getData(), false);
					sortButton.setTag("升");
					sortButton.setImageResource(R.drawable.ic_order_big_arrow);
				} else {
					sortCostList(costAdapter.getData(), true);
					sortButton.setTag("降");
					sortButton.setImageResource(R.drawable.ic_order_long_arrow);
				}
				costAdapter.notifyDataSetChanged();
			}
		});
		sortButton.setTag("降");
		nameView = findViewById(R.id.tv_select_entry_batch_name);
		totalView = findViewById(R.id.tv_select_entry_batch_total);
		RecyclerView recyclerView = findViewById(R.id.rc_select_entry_batch_list);
		countView = findViewById(R.id.tv_select_entry_batch_count);
		findViewById(R.id.ib_select_entry_batch_check).setOnClickListener(this);
		findViewById(R.id.tv_select_entry_batch_confirm).setOnClickListener(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Created with no data; the batches arrive through setData once the query succeeds.
		costAdapter = new CostAdapter(this, null);
		View header = LayoutInflater.from(this).inflate(R.layout.view_select_entry_batch_head, recyclerView, false);
		TextView tvSelectEntryName = header.findViewById(R.id.tv_select_entry_name);
		tvSelectEntryName.setBackgroundResource(R.color.drawable_blank);
		tvSelectEntryName.setText("此产品暂无入库记录");
		// The header view carries the text for an entity that has no stock-in records.
		costAdapter.setHeaderView(header);
		recyclerView.setAdapter(costAdapter);
		costAdapter.setCountChangeListener(new CountChangeListener() {
			@Override
			public void onCountChanged(double diff) {
				// Adds the change to the total parsed back from the text, and the sum restarts
				// from 0 if parsing fails; e.g. a total of 3 with diff -1 shows 2.
				String s = totalView.getText().toString();
				double v = 0;
				try {
					v = Double.parseDouble(s);
				} catch (Exception e) {
				}
				totalView.setText(Utils.formatNumber(Utils.roundTo2Decimals(diff + v)));
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_select_entry_batch_check) {
			// Showing purchase prices needs a non-zero value under the check-price preference key;
			// otherwise a permission toast is shown.
			int checkPrice =
					PreferenceHelper.getInt2(SelectEntryBatchActivity.this, PreferenceHelper.procurementWarehousingCheckPriceKey, 0);
			if (checkPrice != 0) {
				costAdapter.setShowPrice(true);
			} else {
				Utils.showToast(getString(R.string.tip_permission_denied, "进价查询"));
			}
		} else if (id == R.id.tv_select_entry_batch_confirm) {//确认
			double total = 0;
			try {
				// Text that cannot be parsed leaves total at 0, which the next check rejects.
				total = Double.parseDouble(totalView.getText().toString());
			} catch (Exception ex) {

			}
			List costList = costAdapter.getSelectedRecords();
			if (total == 0 || costList.isEmpty()) {
				Utils.showToast("操作无效，指定批次出库数量不可为0！");
				return;
			}
			// Exact double comparison: a chosen total that differs from the incoming count needs a
			// confirmation first, and the dialog's negative button is the one wired to submit.
			if (total != entryCount) {
				String msg =
						"当前产品数量为" + Utils.formatNumber(entryCount) + "，" + "修改后数量为" + Utils.formatNumber(total) + "，" + "是否确认出库？";
				confirmDialog = new MessageDialog(SelectEntryBatchActivity.this, msg);
				confirmDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						submitRecords();
					}
				});
				confirmDialog.show();
			} else {
				submitRecords();
			}
		}
	}

	/**
	 * Builds and posts the stock-out; it returns without a request when nothing is selected.
	 */
	private void submitRecords() {
		List selectedRecords = costAdapter.getSelectedRecords();
		if (selectedRecords.isEmpty()) {
			return;
		}
		double payable = 0;
		for (int i = 0; i < selectedRecords.size(); i++) {
			EntityOutNewRecordInfo info = (EntityOutNewRecordInfo) selectedRecords.get(i);
			Logger.debugWithTag("eoEntity", info.toString());
			// payable is the unit price times the summed counts; e.g. price 12.5 with counts 2 and
			// 1.5 gives 25 + 18.75 = 43.75.
			payable += entryPrice * info.count;
		}

		// The selected records go as one JSON array string in new_record_list.
		String param = GsonUtils.getGson().toJson(selectedRecords);
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("entity_order_guid", entityOrder.guid + ""));
		params.add(new BasicNameValuePair("collect_order_guid", orderGuid + ""));
		params.add(new BasicNameValuePair("new_record_list", param));
		params.add(new BasicNameValuePair("payable", payable + ""));
		Call call = HttpManager.getInstance().newCall(NetUtils.buildCarwashingUrl(ApiPaths.eoManualEntityOutPath), params);
		call.enqueue(new AbstractTaskCallback() {
			@Override
			protected void onFailure(Call call, Exception e) {
			}

			@Override
			protected void onSuccess(Call call, TaskResult r) {
				if (r.isSuccessful(SelectEntryBatchActivity.this)) {
					finishByAnim();
				}
			}

			@Override
			protected boolean onCallBegin(Call call) {
				return false;
			}
		});
	}

	//按入库日期排序 true:降序
	private void sortCostList(List costBeanList, boolean timeFlag) {
		Collections.sort(costBeanList, new Comparator<SelectEntryBatchInfo.CostListBean>() {
			@Override
			public int compare(SelectEntryBatchInfo.CostListBean o1, SelectEntryBatchInfo.CostListBean o2) {
				// getIn_ts values are compared with equals first, so equal timestamps return 0
				// before the ordering test.
				if (o1.getIn_ts().equals(o2.getIn_ts())) {
					return 0;
				}
				int flag = -1;
				if (!timeFlag) {
					flag = -flag;
				}
				// With timeFlag true, flag is -1, so the earlier timestamp returns 1 and sorts
				// after: in_ts 100 and 200 come out as 200, 100. With false the sign flips and the
				// order is ascending.
				return o1.getIn_ts() < o2.getIn_ts() ? -flag : flag;
			}
		});
	}

	/**
	 * Receives the signed change in one batch's used count.
	 */
	interface CountChangeListener {
		public void onCountChanged(double diff);
	}

	class CostAdapter extends BaseRecyclerAdapter {

		/**
		 * Per-batch selections stored as EntityOutNewRecordInfo, and a batch stays here only while
		 * its count is above 0. The getter returns this same instance, so initData and the submit
		 * both work on it directly.
		 */
		private final List selectedRecords = new ArrayList();

		public CostAdapter(Context context, List datas) {
			super(context, datas, R.layout.item_select_entry_batch_list);
		}

		/**
		 * Rebinds every row so the stock-in price replaces the "**" mask.
		 */
		public void setShowPrice(boolean showPrice) {
			this.showPrice = showPrice;
			notifyDataSetChanged();
		}

		private boolean showPrice;

		@Override
		public void convert(BaseViewHolder helper, Object item, int displayIndex) {
			bindCostItem(helper, (SelectEntryBatchInfo.CostListBean) item, displayIndex);
		}

		public void bindCostItem(BaseViewHolder helper, final SelectEntryBatchInfo.CostListBean item, int displayIndex) {
			helper.setText2(R.id.tv_select_header_item_content, item.getIn_type_name() + "--" + item.getFrom());
			// in_ts is in seconds; multiplying by 1000 gives the milliseconds passed to the
			// formatter.
			helper.setText2(R.id.tv_select_item_content1, DateUtils2.formatDateTime(item.getIn_ts() * 1000L));
			helper.setText2(R.id.tv_select_item_content2, "剩余数量：" + Utils.formatNumber(item.getRemain_count()));
			if (showPrice) {
				helper.setText2(R.id.tv_select_item_content3, "入库单价：" + item.getIn_single_price());
			} else {
				helper.setText2(R.id.tv_select_item_content3, "入库单价：**");
			}

			TextView countView = (TextView) helper.findView(R.id.tv_used_count);
			// The bean is looked up in a list of records with indexOf, so a match relies on equals
			// between these two model types; a row without a match shows 0.
			int i = selectedRecords.indexOf(item);
			if (i != -1) {
				EntityOutNewRecordInfo info = (EntityOutNewRecordInfo) selectedRecords.get(i);
				countView.setText(Utils.formatNumber(info.count));
				Logger.debugWithTag("select entry", "info:" + info.in_record_id + ",count:" + info.count);
			} else {
				countView.setText("0");
			}
			// A new listener on each bind ties this row's count view to its bean; minus, plus and
			// tapping the count share the listener and are told apart by view id.
			UsageClickListener usageClickListener = new UsageClickListener(countView, item);
			helper.findView(R.id.btn_minus).setOnClickListener(usageClickListener);
			helper.findView(R.id.btn_plus).setOnClickListener(usageClickListener);
			countView.setOnClickListener(usageClickListener);
		}

		public List getSelectedRecords() {
			return selectedRecords;
		}

		class UsageClickListener implements View.OnClickListener {

			private final TextView countView;
			private final SelectEntryBatchInfo.CostListBean costBean;

			public UsageClickListener(TextView countView, SelectEntryBatchInfo.CostListBean costBean) {
				this.countView = countView;
				this.costBean = costBean;
			}

			@Override
			public void onClick(View v) {
				// A batch with nothing remaining ignores all three actions, including the input
				// dialog.
				if (costBean == null || costBean.getRemain_count() <= 0 || countView == null) {
					return;
				}
				double remaining = costBean.getRemain_count();
				double current = 0;
				// The count view's own text is the current value, and unparseable text counts as
				// 0.
				try {
					current = Double.parseDouble(countView.getText().toString());
				} catch (Exception e) {
					// 解析失败，默认为0
				}

				int id = v.getId();
				if (id == R.id.btn_minus) {
					if (current > 0) {
						// Steps down by 1 and stops at 0: 0.5 becomes 0, which removes the
						// selection.
						double newCount = Utils.roundTo2Decimals(Math.max(0, current - 1));
						setUsedCount(newCount, current);
					}
				} else if (id == R.id.btn_plus) {
					if (current < remaining) {
						// Steps up by 1 and stops at the remaining amount: 2.3 with 3 remaining
						// becomes 3.
						double newCount = Utils.roundTo2Decimals(Math.min(remaining, current + 1));
						setUsedCount(newCount, current);
					}
				} else if (id == R.id.tv_used_count) {
					showCountInputDialog(v.getContext(), current);
				}
			}

			private void showCountInputDialog(Context context, double currentCount) {
				Dialog dialog = new Dialog(context, R.style.dialog);
				View view = LayoutInflater.from(context).inflate(R.layout.activity_edit_string, null, false);
				TextView titleView = (TextView) view.findViewById(R.id.tv_title);
				titleView.setText("使用数量");
				EditText input = (EditText) view.findViewById(R.id.et_edit);
				input.setFilters(new InputFilter[]{new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						// Rebuilds the text as it would read after the edit, so inserts in the
						// middle and pastes are checked too.
						String newText =
								dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());

						// 检查是否匹配两位小数的格式
						int index = newText.indexOf('.');
						// Refuses the edit when more than two digits follow the point: typing 4
						// after 1.23 would give 1.234, so it is rejected.
						if (index >= 0 && newText.length() - index - 1 > 2) {
							return ""; // 小数点后超过两位，返回空字符串（阻止输入）
						}

						return null; // 其他情况，接受输入
					}
				}
				});
				input.setText(Utils.formatNumber(currentCount));
				input.setSelection(input.getText().length());
				view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.hideSoftInput(input);
						dialog.dismiss();
					}
				});
				view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String inputStr = input.getText().toString().trim();
						double newCount = 0;
						// Empty input means 0, which clears the batch's selection.
						if (!TextUtils.isEmpty(inputStr)) {
							try {
								newCount = Double.parseDouble(inputStr);
								newCount = Utils.roundTo2Decimals(newCount);
							} catch (NumberFormatException e) {
								// Unparseable text, such as a lone point, leaves the dialog open
								// with no change.
								return;
							}
						}
						// A value above the remaining count keeps the dialog open so it can be
						// corrected.
						if (newCount > costBean.getRemain_count()) {
							Utils.showToast("使用数量不能超过剩余数量");
							return;
						}
						Utils.hideSoftInput(input);
						dialog.dismiss();
						// The difference is taken against the count at the moment the dialog
						// opened.
						setUsedCount(newCount, currentCount);
					}
				});
				dialog.setContentView(view);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				Window window = dialog.getWindow();
				if (window != null) {
					// Asks for the keyboard to appear together with the dialog.
					window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				}
				input.requestFocus();
				dialog.show();
			}

			private void setUsedCount(double newCount, double currentCount) {
				// The difference reaches the listener before the list changes, so the total
				// follows every step; e.g. going from 2 to 3 reports +1.
				if (newCount != currentCount) {
					if (countChangeListener != null) {
						countChangeListener.onCountChanged((newCount - currentCount));
					}
				}
				if (newCount <= 0) {
					// remove also goes through equals against the bean.
					selectedRecords.remove(costBean);
				} else {
					int i = selectedRecords.indexOf(costBean);
					if (i != -1) {
						((EntityOutNewRecordInfo) selectedRecords.get(i)).count = newCount;
					} else {
						// A new selection is keyed by the batch's in_record_id.
						selectedRecords.add(new EntityOutNewRecordInfo(costBean.getIn_record_id(), newCount));
					}
				}
				// Only this row's view is updated here; the adapter is not notified.
				countView.setText(Utils.formatNumber(newCount));
			}
		}

		private CountChangeListener countChangeListener;

		public void setCountChangeListener(CountChangeListener countChangeListener) {
			this.countChangeListener = countChangeListener;
		}
	}
}
