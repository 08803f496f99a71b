package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.tips.SysTipsReadManager;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MyBaseFragment;
import com.draveto.auto.model.SysTipsListInfo;
import com.draveto.auto.notification.NotificationWebActivity;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.Utils;

import java.util.Iterator;
import java.util.List;

import app.ui.widget.LoadingDialog;

/**
 * 系统提醒
 */
public class SysTipsFragment extends MyBaseFragment {

	private ActionBar actionBar;
	private ImageButton filterButton;
	private ListPopupWindow filterPopup;
	private ArrayAdapter filterAdapter;

	private String[] filterOptions = new String[]{"只显示未读", "全部标为已读"};

	private LoadingDialog loadingDialog;
	private TipsAdapter tipsAdapter;
	private List tipsList;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_sys_tips;
	}

	@Override
	public void initView() {
		actionBar = rootView.findViewById(R.id.action_bar);
		RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
		// 返回按钮功能
		actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
					activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			}
		});

		// 添加ImageButton和弹出菜单
		filterButton = actionBar.addImageButton(R.drawable.more_filter, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (filterPopup == null) {
					filterPopup = new ListPopupWindow(getActivity());
					ListView listView = filterPopup.getListView();
					if (listView != null) {
						listView.setDivider(ContextCompat.getDrawable(InitApp.getAppContext(), R.drawable.divider_1dp_flytxt6));
					}
					filterAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_custom_item, filterOptions);
					filterPopup.setAdapter(filterAdapter);
					filterPopup.setWidth(Utils.dp2px(InitApp.getAppContext(), 150.0F));
					filterPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
					filterPopup.setAnchorView(filterButton);
					filterPopup.setModal(true);
					filterPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(InitApp.getAppContext(), R.color.black)));
					filterPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (position == 0) {
								if ("只显示未读".equals(filterOptions[0])) {
									tipsAdapter.removeReadItems();
									filterOptions[0] = "显示全部";
								} else if ("显示全部".equals(filterOptions[0])) {
									filterOptions[0] = "只显示未读";
									tipsAdapter.setData(tipsList);
								}
								filterAdapter.notifyDataSetChanged();
							} else if (position == 1) {
								markAllAsRead();
							}

							filterPopup.dismiss();
						}
					});
				}

				if (filterPopup.isShowing()) {
					filterPopup.dismiss();
				} else {
					filterPopup.show();
				}
			}
		});

		tipsAdapter = new TipsAdapter(getContext(), null);
		tipsAdapter.setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(RecyclerView parent, BaseViewHolder holder, int position) {
				SysTipsListInfo.Tips_listEntity item = (SysTipsListInfo.Tips_listEntity) tipsAdapter.getItem2(position);
				if (item != null) {
					if (item.getMore_flag() == 1) {
						// 打开更多
						Intent intent = new Intent(getActivity(), NotificationWebActivity.class);
						intent.putExtra("cn.jpush.android.EXTRA", item.getUrl());
						startActivityByAnim(intent);
					}

					// 设置已读
					if (item.getRead_flag() != 1) {
						item.setRead_flag(1);
						SysTipsReadManager.getInstance().markAsRead(item.getGuid());
						tipsAdapter.notifyItemChanged(position);
					}
				}
			}
		});

		tipsAdapter.setLayoutRes(R.layout.item_sys_tips);


		// 设置RecyclerView的布局管理器为LinearLayoutManager
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(tipsAdapter);

		// 设置分割线
		DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
		itemDecoration.setDrawable(ContextCompat.getDrawable(InitApp.getAppContext(), R.drawable.divider_1dp_flytxt6));
		recyclerView.addItemDecoration(itemDecoration);
	}

	private void markAllAsRead() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
		}
		loadingDialog.show();

		String url = Utils.encodeUrl(ApiPaths.readAllSysTipPath);
		HttpManager.getInstance().newCall(url, null).enqueue(new AbstractTaskCallback() {
			@Override
			protected boolean onCallBegin(Call call) {
				return false;
			}

			@Override
			protected void onSuccess(Call call, TaskResult result) {
				Utils.dismissDialog(loadingDialog);

				if (result.isSuccessful()) {
					loadData();
					// 重置状态
					filterOptions[0] = "只显示未读";
					if (filterAdapter != null) {
						filterAdapter.notifyDataSetChanged();
					}
				} else {
					result.handleStatusCode(getActivity());
				}
			}

			@Override
			protected void onFailure(Call call, Exception e) {
				Utils.dismissDialog(loadingDialog);

			}
		});
	}

	@Override
	public void loadData() {
		String url = Utils.encodeUrl(ApiPaths.querySysTipsListPath);
		HttpManager.getInstance().newCall(url, null).enqueue(new AbstractTaskCallback() {
			@Override
			protected boolean onCallBegin(Call call) {
				return false;
			}

			@Override
			protected void onSuccess(Call call, TaskResult result) {
				if (result.statusCode == 200) {
					SysTipsListInfo sysTipsListInfo = GsonUtils.getGson().fromJson(result.resultJson, SysTipsListInfo.class);
					tipsList = sysTipsListInfo.getTips_list();
					tipsAdapter.setData(tipsList);
				} else {
					result.handleStatusCode(getActivity());
				}
			}

			@Override
			protected void onFailure(Call call, Exception e) {

			}
		});
	}

	class TipsAdapter extends BaseRecyclerAdapter<SysTipsListInfo.Tips_listEntity> {

		public TipsAdapter(Context context, List<SysTipsListInfo.Tips_listEntity> data) {
			super(context, data, R.layout.layout_sys_tip_item);
		}

		@Override
		public void convert(BaseViewHolder holder, SysTipsListInfo.Tips_listEntity item, int position) {
			bindTipItem(holder, item, position);
		}

		public void bindTipItem(BaseViewHolder holder, SysTipsListInfo.Tips_listEntity item, int pos) {
			holder.setText2(R.id.title, item.getMsg_type_desc());
			holder.setText2(R.id.content, item.getContent());

			// 时间
			long timeInMillis = item.getCreate_ts() * 1000L;
			if (DateUtils.isToday(timeInMillis)) {
				holder.setText2(R.id.time, DateUtils2.formatTime(timeInMillis));
			} else {
				holder.setText2(R.id.time, DateUtils2.formatShortSlashDate(timeInMillis));
			}

			// 小红点
			if (item.getRead_flag() == 1) {
				holder.findView(R.id.red_dot).setVisibility(View.GONE);
			} else {
				holder.findView(R.id.red_dot).setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 删除所有read_flag为1的item
		 */
		public void removeReadItems() {
			Iterator<SysTipsListInfo.Tips_listEntity> iterator = getData().iterator();
			while (iterator.hasNext()) {
				SysTipsListInfo.Tips_listEntity item = iterator.next();
				if (item.getRead_flag() == 1) {
					iterator.remove();
				}
			}
			notifyDataSetChanged();
		}
	}


}
