/*
 * Lists the service orders of a construction order so the user can choose which to print, then
 * hands the generated print bytes to PrinterActivity. initData reads a ConstructionOrderPrintBean
 * from the "print_data" extra, fills the header texts and builds a PrintOrderAdapter with every
 * order preselected. The select-all button toggles between all and none. The print button turns
 * the selection into bytes, asking for a merged or per-order layout when more than one order is
 * chosen. startPrint then requests Bluetooth permission and launches the printer screen only from
 * the permission listener's result callback.
 */
package com.draveto.auto.business.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.BaseDialog;
import app.dialog.MessageDialog;
import app.ad.PermissionHelper;

import com.draveto.auto.R;
import com.draveto.auto.business.data.model.ServiceOrder;
import com.draveto.auto.model.ConstructionOrderPrintBean;
import com.draveto.auto.model.MyBaseActivity;
import com.draveto.auto.print.PrinterActivity;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.SelectableAdapter;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class ConstructionOrderPrintActivity extends MyBaseActivity implements View.OnClickListener
{

	private ConstructionOrderPrintBean printBean;
	private PrintOrderAdapter adapter;
	private TextView titleText;
	private TextView plateNumText;
	private TextView carModelText;
	private TextView startTimeText;
	private TextView printTimeText;
	private RecyclerView recyclerView;

	private byte[] printData;

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_cons_print;
	}

	/**
	 * Null or empty print data stops here with a toast (print data is empty, retry). In the
	 * listener, onProgress shows an explanation dialog whose positive button only dismisses it,
	 * while the negative button calls Utils.openCurrentAppDetail and finishes this screen.
	 * onResult wraps printData in a Bundle under EXTRA_BYTE_ARRAY and passes that bundle as
	 * EXTRA_BUNDLE.
	 */
	private void startPrint()
	{
		if (printData == null || printData.length <= 0) {
			Utils.showToast("打印数据为空，请重试");
			return;
		}

		PermissionHelper.requestBluetoothPermission(new TaskListener()
		{
			private void onPositive(BaseDialog dialog, View view)
			{
				dialog.dismiss();
			}

			private void onNegative(BaseDialog dialog, View view)
			{
				dialog.dismiss();
				Utils.openCurrentAppDetail(ConstructionOrderPrintActivity.this);
				ConstructionOrderPrintActivity.this.finish();
			}

			@Override
			public void onProgress(Object obj)
			{
				BaseDialog dialog = new BaseDialog(ConstructionOrderPrintActivity.this);
				dialog.setMessageRes(R.string.promission);
				dialog.getPositiveButton().setText(R.string.location_permission);
				dialog.getPositiveButton().setOnClickListener(v -> onPositive(dialog, v));
				dialog.getNegativeButton().setText(R.string.exit);
				dialog.getNegativeButton().setOnClickListener(v -> onNegative(dialog, v));
				// Skips the dialog when the activity is already finishing, so nothing is shown
				// over a closing screen.
				if (!isFinishing()) {
					dialog.show();
				}
			}

			@Override
			public void onResult(Object[] result)
			{
				Intent intent = new Intent(ConstructionOrderPrintActivity.this, PrinterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putByteArray(PrinterActivity.EXTRA_BYTE_ARRAY, printData);
				intent.putExtra(PrinterActivity.EXTRA_BUNDLE, bundle);
				startActivityByAnim(intent);
			}
		}, this);
	}

	/**
	 * Uses the views found in initView, so initView must have run first. A missing extra leaves
	 * printBean null, the header empty and adapter null, which onClick checks before use.
	 */
	@Override
	protected void initData()
	{
		Serializable bean = getIntent().getSerializableExtra("print_data");
		if (bean != null) {
			printBean = (ConstructionOrderPrintBean) bean;
		}
		if (printBean == null) {
			return;
		}

		titleText.setText(printBean.getTitle());
		plateNumText.setText(printBean.getPlateNum());
		carModelText.setText(printBean.getCarModel());
		startTimeText.setText(printBean.getStartOrderTime());
		printTimeText.setText(printBean.getPrintTime());

		// The same list backs both the rows and the initial selection, so every order starts
		// checked.
		adapter = new PrintOrderAdapter(this, printBean.getServiceOrderList(), R.layout.item_cons_print);
		adapter.setSelected(printBean.getServiceOrderList());
		recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	protected void initView()
	{
		titleText = findViewById(R.id.title_text);
		plateNumText = findViewById(R.id.plate_number);
		carModelText = findViewById(R.id.car_model);
		startTimeText = findViewById(R.id.start_time);
		printTimeText = findViewById(R.id.print_time);

		Button confirmBtn = findViewById(R.id.print_btn);
		View selectAllBtn = findViewById(R.id.select_all_btn);

		selectAllBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		recyclerView = findViewById(R.id.list_view);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.select_all_btn) {
			if (adapter == null) {
				return;
			}
			int selectedSize = adapter.getSelected().size();
			List<ServiceOrder> data = adapter.getData();
			int size = data.size();
			// Example: with 3 orders, 3 selected clears the selection, while 2 selected selects
			// all 3. An empty list has size 0 on both sides but fails the ">= 1" test, so it takes
			// the select-all branch.
			if (selectedSize == size && selectedSize >= 1) {
				adapter.clearSelection();
			} else {
				adapter.setSelected(data);
				adapter.notifyDataSetChanged();
			}
		} else if (id == R.id.print_btn) {
			if (adapter == null) {
				return;
			}
			Set<ServiceOrder> selected = adapter.getSelected();
			// An empty selection stops with a toast asking the user to choose construction items.
			if (selected.isEmpty()) {
				Utils.showToast("请选择施工项目");
				return;
			}
			// With several orders selected, the dialog offers merged printing on one paper
			// (positive) or one paper per order (negative). A single order goes straight to the
			// one-paper data.
			if (selected.size() > 1) {
				MessageDialog dialog = new MessageDialog(this, "请选择打印格式");
				dialog.setCanceledOnTouchOutside(true);
				dialog.positiveButton.setBackgroundResource(R.drawable.btn_red_bg);
				dialog.positiveButton.setText("合并打印");
				dialog.positiveButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						printData = printBean.getPrintDataForOnePaper(selected);
						dialog.dismiss();
						startPrint();
					}
				});
				dialog.negativeButton.setText("逐条打印");
				dialog.negativeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						printData = printBean.getPrintDataForMorePaper(selected);
						startPrint();
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				printData = printBean.getPrintDataForOnePaper(selected);
				startPrint();
			}
		}
	}

	/**
	 * Adds checkbox toggling on top of SelectableAdapter, whose inherited selected set is what the
	 * checkboxes mirror and what printing reads.
	 */
	class PrintOrderAdapter extends SelectableAdapter<ServiceOrder>
	{
		private ItemCheckClickListener clickListener;

		public PrintOrderAdapter(Context context, List<ServiceOrder> data, int layoutResId)
		{
			super(context, data, layoutResId);
		}

		class ItemCheckClickListener implements BaseRecyclerAdapter.OnItemClickListener
		{
			@Override
			public void onItemClick(RecyclerView parent, BaseViewHolder holder, int position)
			{
				// The checkbox's current state decides the direction: checked removes the order
				// from the set, unchecked adds it, and then the box is flipped to match.
				CheckBox checkBox = holder.findView(R.id.checkBox);
				boolean isCheck = checkBox.isChecked();
				if (isCheck) {

					selected.remove(getItem2(position));
				} else {
					selected.add(getItem2(position));
				}
				checkBox.setChecked(!isCheck);
			}
		}

		public void bindOrder(BaseViewHolder holder, ServiceOrder order, int position)
		{
			holder.setText2(R.id.item_name, getString(R.string.cons_print_item_name, order.service_item_name));
			holder.setText2(R.id.item_diy, getString(R.string.cons_print_item_diy, order.getExeDeductWorker()));
			holder.setText2(R.id.item_remark, getString(R.string.cons_print_item_diy_remark, order.remark));
			CheckBox checkBox = holder.findView(R.id.checkBox);
			// The box is set from the selection on every bind, so a reused row shows its own
			// order's state rather than the previous one's.
			checkBox.setChecked(selected.contains(order));
			// 设置ItemClick 监听器..
			if (clickListener == null) {
				clickListener = new ItemCheckClickListener();
			}
			setOnItemClickListener2(clickListener);
		}

		@Override
		public void convert(BaseViewHolder holder, ServiceOrder item, int position)
		{
			bindOrder(holder, item, position);
		}
	}

}
