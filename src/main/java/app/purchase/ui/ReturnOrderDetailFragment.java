/*
 * Shows one return order for a supplier and lets the user add returned entities, manage its
 * payment lines, delete the temporary order, or submit it as a return, on account, or as a
 * repayment. onAttach reads the order guid from the host intent, and each time the page is shown
 * loadOrderDetail fetches the order. On success it replaces the order field and posts RELOAD_UI,
 * which runs refreshUi. Each server action is kept in its own task field, and a second start is
 * ignored until that task's callback clears the field. Callbacks report back through
 * ResultHandler: RELOAD fetches the order again, SUBMIT_OK2 closes the activity, and TASK_ERROR
 * shows the error.
 */
package app.purchase.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.dialog.BaseDialog;
import app.dialog.TaskResultDialog;
import app.dialog.TextDialog;
import app.fragment.BaseFragment;
import app.purchase.task.AddReturnEntityTask;
import app.purchase.task.AddReturnPayTask;
import app.purchase.task.DebtReturnOrderTask;
import app.purchase.task.DeleteReturnEntityTask;
import app.purchase.task.DeleteReturnPayTask;
import app.purchase.task.DeleteTempReturnOrderTask;
import app.purchase.task.ModifyReturnPayTask;
import app.purchase.task.QueryReturnOrderDetailTask;
import app.purchase.task.QueryStorefrontPayTypeTask;
import app.purchase.task.RecordReturnOrderTask;
import app.ui2.EntityLineItem;
import app.ui2.PartyInfo;
import app.ui2.PaymentLine;
import app.ui2.PurchaseOrder;
import app.ui2.StockRecord;

import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.AtMostListView;
import com.draveto.auto.model.AddReturnEntityInfo;
import com.draveto.auto.storage.ui.activity.PurchaseEntityListActivity;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.TaskListener2;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the click listener for the footer buttons, the add buttons and the order's two lists,
 * telling them apart by view id.
 */
public class ReturnOrderDetailFragment extends BaseFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The activity is used to show dialogs and finish the screen, and the application context is
	 * given to tasks, adapters and some toasts. Dialogs need the activity because they require a
	 * window context.
	 */
	private Activity hostActivity;
	private Context appContext;

	/**
	 * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
	 * creates the fragment. handleMessage touches views, so that thread must be the main thread.
	 */
	private final ResultHandler handler = new ResultHandler();
	/**
	 * Until the first load finishes, only guid is set, in onAttach. A successful load replaces the
	 * whole object, so references to the old order go stale.
	 */
	private PurchaseOrder order = new PurchaseOrder();

	/**
	 * Created lazily by updateDeleteButton the first time an order that is not on account is
	 * shown, and null before that.
	 */
	private TextView deleteButton;
	private ActionBar actionBar;
	/**
	 * Read from the host intent and only passed on to ReturnEditFragment when an entity row is
	 * opened.
	 */
	private boolean readOnly;

	private TextView titleText;
	private AtMostListView entityListView;
	private View addEntityView;
	/**
	 * Backs entityListView and holds order.entityItems.
	 */
	private RepaymentRecordAdapter paymentItemAdapter;

	private AtMostListView returnListView;
	/**
	 * Backs returnListView and holds order.payItems.
	 */
	private ItemAdapter returnAdapter;

	private TextView paidText;
	private TextView refundText;

	private Button submitButton; // 还款或退货
	private Button refundButton;

	/**
	 * Each task field is non-null only while its request is in flight. The callback sets it back
	 * to null before doing anything else, so the action can run again even after a failure.
	 */
	private QueryReturnOrderDetailTask loadOrderTask;
	private AddReturnEntityTask addEntityTask;
	private AddReturnPayTask editEntityTask;
	private ModifyReturnPayTask updateEntityTask;
	private DeleteReturnEntityTask paymentTask;
	private DeleteReturnPayTask removeEntityTask;
	private DebtReturnOrderTask balanceTask;
	private RecordReturnOrderTask payTask;
	private DeleteTempReturnOrderTask deleteOrderTask;

	public ReturnOrderDetailFragment() {

	}

	/**
	 * Reloads the order each time the page becomes visible, but only once views exist. Before
	 * that, onCreateView calls this itself if the page is already showing.
	 */
	@Override
	public void onShowPage() {
		super.onShowPage();

		if (mCreated) {
			loadOrderDetail();
		}
	}

	@Override
	public void onHidePage() {
		super.onHidePage();
	}

	/**
	 * Reads the order guid, defaulting to -1, and the read-only flag from the host intent. The
	 * adapters are created here so that bindViews can attach them later. With a null intent it
	 * returns before creating them.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		appContext = activity.getApplicationContext();
		hostActivity = activity;

		Intent intent = activity.getIntent();
		if (intent == null) {
			return;
		}
		order.guid = intent.getLongExtra("extra_order_guid", -1);
		readOnly = intent.getBooleanExtra("read_only", false);

		initAdapters();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mCreated is set only after bindViews, so the load that onShowPage starts always finds
		// the views and adapters in place.
		View view = inflater.inflate(R.layout.fragment_return_order_detail, container, false);
		bindViews(view);

		mCreated = true;
		if (mShowing) {
			onShowPage();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// Cleared before the views are destroyed, so a later onShowPage does not start a load that
		// would touch released views.
		mCreated = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 4 returns one EntityLineItem, 13 returns the list chosen in
		// PurchaseEntityListActivity, and 50 comes back from ReturnEditFragment. Any other code is
		// ignored, as is any result that is not RESULT_OK.
		switch (requestCode) {
			case 4: {
				if (resultCode == Activity.RESULT_OK) {
					byte[] bb = data.getByteArrayExtra("extra_data");
					Parcel p = Parcel.obtain();
					// Parcel.unmarshall leaves the read position at the end of the data, so it
					// must be reset to 0 before readFromParcel, or every field would read as
					// empty.
					p.unmarshall(bb, 0, bb.length);
					p.setDataPosition(0);
					EntityLineItem item = new EntityLineItem();
					item.readFromParcel(p);
					addReturnEntity(item);
				}

				break;
			}

			case 13: {
				if (resultCode == Activity.RESULT_OK) {
					byte[] bb = data.getByteArrayExtra("extra_product_data");
					Parcel p = Parcel.obtain();
					p.unmarshall(bb, 0, bb.length);
					p.setDataPosition(0);

					// The bytes hold a count followed by that many StockRecords back to back. For
					// example, a count of 2 reads two records in order, and all of them are sent
					// together in one request.
					int N = p.readInt();
					List<StockRecord> list = new ArrayList<>();
					for (int i = 0; i < N; i++) {
						StockRecord line = new StockRecord();
						line.readFromParcel(p);
						list.add(line);
					}
					p.recycle();

					addReturnEntities(list);
				}

				break;
			}

			case 50: {
				if (resultCode == Activity.RESULT_OK) {
					// The edit screen saved changes to an entity line, so the order is fetched
					// again to show the new totals.
					handler.obtainMessage(ResultHandler.RELOAD).sendToTarget();
				}

				break;
			}

			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;

		Intent intent;

		switch (v.getId()) {
			// Does nothing on a flagged order, and shows a dialog instead of resubmitting when the
			// order is already on account. Otherwise it submits the order with the on-account flag
			// set.
			case R.id.button_refund: {
				if (order.flagged) {
					return;
				}
				if (order.debt) {
					BaseDialog basedialog = new TaskResultDialog(hostActivity, "该订单已经是挂账订单！");
					if (!hostActivity.isFinishing()) {
						basedialog.show();
					}
					return;
				}

				submitPayOrRefund(true);
				break;
			}

			case R.id.button_submit: {
				// If isFullyPaid, an order on account is repaid through submitBalance and any
				// other order is submitted as a return. If not fully paid, an order on account
				// only shows a result dialog. For other orders, paid at or below the price offers
				// a choice, and paid above it reports a mismatch.
				if (order.isFullyPaid()) {
					if (order.debt) {
						submitBalance();
					} else {
						submitPayOrRefund(false);
					}
				} else if (order.debt) {
					BaseDialog basedialog = new TaskResultDialog(hostActivity, R.string.purchase_order_detail_result);
					if (!hostActivity.isFinishing()) {
						basedialog.show();
					}
				} else {
					if (order.totalPaid <= order.totalPrice) {
						BaseDialog basedialog = new BaseDialog(hostActivity);
						basedialog.setMessage("支付金额不足，请添加付款！");
						// The positive button submits the order on account. The negative button
						// below opens the payment type picker so the user can add a payment
						// instead.
						basedialog.getPositiveButton().setText("挂账");
						basedialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								submitPayOrRefund(true);
								basedialog.dismiss();
							}
						});
						basedialog.getNegativeButton().setText("添加付款");
						basedialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Dialog dialog = new PaymentItemPickerDialog(hostActivity);
								if (!hostActivity.isFinishing()) {
									dialog.show();
								}
								basedialog.dismiss();
							}
						});
						if (!hostActivity.isFinishing()) {
							basedialog.show();
						}
					} else {
						// This dialog has only an OK button. The positive button is made invisible
						// rather than gone, so the layout keeps its space.
						BaseDialog basedialog = new BaseDialog(hostActivity);
						basedialog.setMessage("已付总计和应付总计不一致！");
						basedialog.getPositiveButton().setVisibility(View.INVISIBLE);
						basedialog.getNegativeButton().setText("确定");
						basedialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								basedialog.dismiss();
							}
						});
						basedialog.show();
					}
				}
				break;
			}

			case R.id.button_add_payment: {
				Dialog dialog = new PaymentItemPickerDialog(hostActivity);
				if (!hostActivity.isFinishing()) {
					dialog.show();
				}
				break;
			}

			case R.id.button_purchase_entity_list:
			case R.id.action_add: {
				// Both the empty-list button and the action bar button open the entity picker in
				// action mode 1, limited to this order's provider. The picked records come back
				// under request 13.
				intent = new Intent(hostActivity, PurchaseEntityListActivity.class);
				intent.putExtra("extra_action", 1);
				intent.putExtra(PurchaseEntityListActivity.EXTRA_PROVIDER_GUID, order.providerGuid);
				startActivityForResult(intent, 13);
				hostActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
				break;
			}

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A flagged order blocks taps on both lists and shows a toast, before the parent view is
		// even checked.
		if (order.flagged) {
			Utils.showToast(appContext, R.string.return_order_detail_toast);
			return;
		}

		if (parent == null)
			return;

		switch (parent.getId()) {
			case R.id.list_order_items: {
				// Tapping a payment line opens the amount and remark editor for that line.
				PaymentLine item = returnAdapter.getItemAt(position);
				if (item == null) {
					return;
				}

				Dialog dialog = new ReturnEntityEditDialog(hostActivity, item);
				if (!hostActivity.isFinishing()) {
					dialog.show();
				}
				break;
			}

			case R.id.entity_listview: {
				EntityLineItem item = paymentItemAdapter.itemAt(position);
				if (item == null) {
					return;
				}

				// The entity is written into a fresh parcel and passed to ReturnEditFragment as
				// raw bytes, the same format that request 4 reads back. Request 50 makes a saved
				// edit trigger a reload.
				Parcel p = Parcel.obtain();
				p.setDataPosition(0);
				item.writeToParcel(p);

				Intent i = new Intent(hostActivity, SmartFragmentActivity.class);
				i.putExtra("extra_fragment_class_name", ReturnEditFragment.class.getName());
				i.putExtra("extra_data", p.marshall());
				i.putExtra("read_only", readOnly);
				i.putExtra("extra_debt", order.debt);
				startActivityForResult(i, 50);
				hostActivity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Both adapters take the application context because they are created in onAttach, before any
	 * view exists.
	 */
	private void initAdapters() {
		paymentItemAdapter = new RepaymentRecordAdapter(appContext);
		returnAdapter = new ItemAdapter(appContext);
	}

	private void bindViews(View view) {
		actionBar = (ActionBar) view.findViewById(R.id.action_bar);
		// The back button in the action bar closes the host activity with the closing animation.
		// getActivity is checked because the fragment may already be detached.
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

		titleText = (TextView) view.findViewById(R.id.text_title);

		entityListView = (AtMostListView) view.findViewById(R.id.entity_listview);
		entityListView.setEmptyView(view.findViewById(R.id.empty_view_entity_items));
		entityListView.setAdapter(paymentItemAdapter);
		entityListView.setOnItemClickListener(this);

		// The row action on an entity asks for confirmation, showing the entity's name. On confirm
		// it passes the entity to submitPaymentItem, which runs DeleteReturnEntityTask and reloads
		// on success.
		paymentItemAdapter.setListener(new RepaymentRecordAdapter.RecordActionListener() {
			@Override
			public void onItemAction(final EntityLineItem item) {
				final TextDialog d = new TextDialog(hostActivity, item.entityName);
				d.getNegativeButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitPaymentItem(item);
						d.dismiss();
					}
				});
				if (!hostActivity.isFinishing()) {
					d.show();
				}
			}
		});

		addEntityView = view.findViewById(R.id.button_purchase_entity_list);
		addEntityView.setOnClickListener(this);

		view.findViewById(R.id.button_add_payment).setOnClickListener(this);

		view.findViewById(R.id.action_add).setOnClickListener(this);
		returnListView = (AtMostListView) view.findViewById(R.id.list_order_items);
		returnListView.setEmptyView(view.findViewById(R.id.empty_view_order_items));
		returnListView.setAdapter(returnAdapter);
		returnListView.setOnItemClickListener(this);

		// The row action on a payment line asks for confirmation, showing its pay type name. On
		// confirm it passes the line to removeEntity, which runs DeleteReturnPayTask.
		returnAdapter.setActionListener(new ItemAdapter.OnItemActionListener() {
			@Override
			public void onItemAction(final PaymentLine line) {
				final TextDialog d = new TextDialog(hostActivity, line.payTypeName);
				d.getNegativeButton().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeEntity(line);
						d.dismiss();
					}
				});
				if (!hostActivity.isFinishing()) {
					d.show();
				}
			}
		});

		paidText = (TextView) view.findViewById(R.id.text_total_paid);
		refundText = (TextView) view.findViewById(R.id.text_paying);

		submitButton = (Button) view.findViewById(R.id.button_submit);
		submitButton.setOnClickListener(this);

		// No click listener is set here. refreshUi attaches or removes it depending on the order's
		// state.
		refundButton = (Button) view.findViewById(R.id.button_refund);
	}

	/**
	 * A request already in flight makes this a no-op. The result's first extra is cast to
	 * PurchaseOrder before the status is checked. Only on status 200 does it replace the order
	 * field and post RELOAD_UI. Other statuses post TASK_ERROR with the status in arg1 and the
	 * result in obj.
	 */
	private void loadOrderDetail() {
		if (loadOrderTask != null)
			return;

		loadOrderTask = new QueryReturnOrderDetailTask(appContext, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(final TaskResult tr, Object... extra) {
				final PurchaseOrder order = (PurchaseOrder) extra[0];
				loadOrderTask = null;

				if (tr.statusCode != 200) {
					handler.sendMessage(handler.obtainMessage(ResultHandler.TASK_ERROR, tr.statusCode, 0, tr));
					return;
				}

				// The qualified this is needed because the local variable named order shadows the
				// field.
				ReturnOrderDetailFragment.this.order = order;
				handler.sendEmptyMessage(ResultHandler.RELOAD_UI);
			}
		}, order.guid);
		loadOrderTask.start();
	}

	/**
	 * On status 200 it shows a toast and closes the screen. On 219 it shows the server's
	 * description, or a fallback asking the user to clear the payment lines first. Any other
	 * status goes to handleStatusCode. Nothing is shown if the activity is gone or finishing.
	 */
	private void deleteReturnOrder() {
		if (deleteOrderTask != null)
			return;

		deleteOrderTask = new DeleteTempReturnOrderTask(appContext, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(final TaskResult tr, Object... extra) {
				deleteOrderTask = null;
				if (hostActivity == null || hostActivity.isFinishing()) {
					return;
				}

				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (tr.statusCode == 200) {
							Utils.showToast(hostActivity, "删除成功");
							hostActivity.finish();
							hostActivity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
						} else if (tr.statusCode == 219) {
							Utils.showToast(hostActivity, TextUtils.isEmpty(tr.desc) ? "请清空订单支付项后再删除" : tr.desc);
						} else {
							tr.handleStatusCode(hostActivity);
						}
					}
				});
			}
		}, order.guid);
		deleteOrderTask.start();
	}

	/**
	 * A null or empty list does nothing. Otherwise each StockRecord becomes an AddReturnEntityInfo
	 * with its in-record guid, entity guid, unit price and rate. The list is sent as one JSON
	 * array together with the order guid. This call goes through HttpManager and is not tracked by
	 * a task field.
	 */
	private void addReturnEntities(List<StockRecord> entityItems) {
		if (entityItems == null || entityItems.size() < 1) {
			return;
		}

		List<AddReturnEntityInfo> list = new ArrayList<>();
		for (StockRecord item : entityItems) {
			list.add(new AddReturnEntityInfo(item.inRecordGuid, item.entityGuid, item.unitPrice, item.rate));
		}

		String json = GsonUtils.getGson().toJson(list);
		String url = String.format("%s/storage/api/v2/add_return_entity_list/", ApiPaths.preServerUrl);

		ArrayList<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("return_order_guid", order.guid + ""));
		params.add(new BasicNameValuePair("return_entity_list", json));
		HttpManager.getInstance().newCall(url, params).enqueue(new TaskListener2() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onTaskDone(TaskResult tr, Object obj) {
				onAddEntitiesDone(tr, (String) obj);
			}
		});
	}

	/**
	 * Status 203 shows the server's description and still reloads, 200 just reloads, and anything
	 * else posts TASK_ERROR. A missing or finishing activity drops the result.
	 */
	private void onAddEntitiesDone(final TaskResult tr, String jsonData) {
		if (hostActivity == null || hostActivity.isFinishing()) {
			return;
		}

		if (tr.statusCode == 203) {
			new TaskResultDialog(hostActivity, tr.desc).show();
			handler.sendEmptyMessage(ResultHandler.RELOAD);
			return;
		}
		if (tr.statusCode == 200) {
			handler.sendEmptyMessage(ResultHandler.RELOAD);
			return;
		}

		handler.obtainMessage(ResultHandler.TASK_ERROR, tr.statusCode, 0, tr).sendToTarget();
	}

	/**
	 * Sends a single entity line with the order guid. The handling matches the list path, except
	 * that the 203 dialog is shown through runOnUiThread before the reload.
	 */
	private void addReturnEntity(EntityLineItem item) {
		if (addEntityTask != null) {
			return;
		}

		addEntityTask = new AddReturnEntityTask(appContext, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(final TaskResult tr, Object... extra) {
				addEntityTask = null;
				if (tr.statusCode == 203) {
					hostActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BaseDialog dialog = new TaskResultDialog(hostActivity, tr.desc);
							if (!hostActivity.isFinishing()) {
								dialog.show();
							}
							handler.sendEmptyMessage(ResultHandler.RELOAD);
						}
					});
				} else if (tr.statusCode == 200) {
					handler.sendEmptyMessage(ResultHandler.RELOAD);
				} else {
					handler.obtainMessage(ResultHandler.TASK_ERROR, tr.statusCode, 0, tr).sendToTarget();
				}
			}
		}, order.guid, item);
		addEntityTask.start();
	}

	/**
	 * Runs DeleteDebt... no: runs DebtReturnOrderTask for the order. Statuses 215 and 212 each
	 * show the server description or a fallback text, and dismissing that dialog reloads the
	 * order. Any other non-200 status posts TASK_ERROR, and 200 posts SUBMIT_OK2, which closes the
	 * screen.
	 */
	private void submitBalance() {
		if (balanceTask != null) {
			return;
		}

		balanceTask = new DebtReturnOrderTask(appContext, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(final TaskResult tr, Object... extra) {
				balanceTask = null;
				if (tr.statusCode == 215) {
					if (hostActivity.isFinishing()) {
						return;
					}
					hostActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final TaskResultDialog d = new TaskResultDialog(hostActivity, TextUtils.isEmpty(tr.desc) ? "已付金额大于应付金额, 不可以还款" : tr.desc);
							d.getNegativeButton().setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									d.dismiss();
									loadOrderDetail();
								}
							});
							if (!hostActivity.isFinishing()) {
								d.show();
							}
						}
					});
				} else if (tr.statusCode == 212) {
					if (hostActivity.isFinishing())
						return;
					hostActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final TaskResultDialog d = new TaskResultDialog(hostActivity, TextUtils.isEmpty(tr.desc) ? "已付金额小于应付金额，不可以还款" : tr.desc);
							d.getNegativeButton().setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									d.dismiss();
									loadOrderDetail();
								}
							});
							if (!hostActivity.isFinishing()) {
								d.show();
							}
						}
					});
				} else if (tr.statusCode != 200) {
					handler.sendMessage(handler.obtainMessage(ResultHandler.TASK_ERROR, tr.statusCode, 0, tr));
				} else {
					handler.sendEmptyMessage(ResultHandler.SUBMIT_OK2);
				}
			}
		}, order.guid);
		balanceTask.start();
	}

	/**
	 * Runs RecordReturnOrderTask with the order guid and the debt flag, where true means on
	 * account. Its 215 and 212 handling matches submitBalance, but the fallback text depends on
	 * debt. For example, debt false with status 212 and an empty description shows the text saying
	 * the paid amount is too low to return.
	 */
	private void submitPayOrRefund(final boolean debt) {
		if (payTask != null) {
			return;
		}

		payTask = new RecordReturnOrderTask(appContext, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {

			}

			@Override
			public void onResult(final TaskResult tr, Object... extra) {
				payTask = null;
				if (tr.statusCode == 215) {
					if (hostActivity.isFinishing())
						return;
					hostActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// When debt is true, both 215 and 212 fall back to the same text. The
							// server's description always takes precedence when it is not empty.
							final String message = debt ? "已付金额小于应付金额, 才可以挂账" : "已付金额大于应付金额, 不可以退货";
							final TaskResultDialog d = new TaskResultDialog(hostActivity, !TextUtils.isEmpty(tr.desc) ? tr.desc : message);
							d.getNegativeButton().setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									d.dismiss();
									loadOrderDetail();
								}
							});
							if (!hostActivity.isFinishing()) {
								d.show();
							}
						}
					});
				} else if (tr.statusCode == 212) {
					if (hostActivity.isFinishing())
						return;
					hostActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final String message = debt ? "已付金额小于应付金额, 才可以挂账" : "已付金额小于应付金额，不可以退货";
							final TaskResultDialog d = new TaskResultDialog(hostActivity, !TextUtils.isEmpty(tr.desc) ? tr.desc : message);
							d.getNegativeButton().setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									d.dismiss();
									loadOrderDetail();
								}
							});
							if (!hostActivity.isFinishing()) {
								d.show();
							}
						}
					});
				} else if (tr.statusCode != 200) {
					handler.sendMessage(handler.obtainMessage(ResultHandler.TASK_ERROR, tr.statusCode, 0, tr));
				} else {
					handler.sendEmptyMessage(ResultHandler.SUBMIT_OK2);
				}
			}
		}, order.guid, debt);
		payTask.start();
	}

	/**
	 * Passes the entity line to DeleteReturnEntityTask. No order guid is sent, and a success
	 * reloads the order.
	 */
	private void submitPaymentItem(EntityLineItem item) {
		if (paymentTask != null) {
			return;
		}

		paymentTask = new DeleteReturnEntityTask(appContext, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(final TaskResult tr, Object... extra) {
				paymentTask = null;

				if (tr.statusCode != 200) {
					handler.sendMessage(handler.obtainMessage(ResultHandler.TASK_ERROR, tr.statusCode, 0, tr));
				} else {
					handler.sendEmptyMessage(ResultHandler.RELOAD);
				}
			}
		}, item);
		paymentTask.start();
	}

	/**
	 * Passes the payment line to DeleteReturnPayTask and reloads on status 200.
	 */
	private void removeEntity(PaymentLine item) {
		if (removeEntityTask != null) {
			return;
		}

		removeEntityTask = new DeleteReturnPayTask(appContext, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(final TaskResult tr, Object... extra) {
				removeEntityTask = null;

				if (tr.statusCode != 200) {
					handler.sendMessage(handler.obtainMessage(ResultHandler.TASK_ERROR, tr.statusCode, 0, tr));
				} else {
					handler.sendEmptyMessage(ResultHandler.RELOAD);
				}
			}
		}, item);
		removeEntityTask.start();
	}

	/**
	 * Adds a payment line to this order through AddReturnPayTask, sending the order guid. The edit
	 * dialog routes lines with guid -1 here.
	 */
	private void submitEditEntity(PaymentLine line) {
		if (editEntityTask != null) {
			return;
		}

		editEntityTask = new AddReturnPayTask(appContext, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(TaskResult tr, Object... extra) {
				editEntityTask = null;

				if (tr.statusCode != 200) {
					handler.sendMessage(handler.obtainMessage(ResultHandler.TASK_ERROR, tr.statusCode, 0, tr));
				} else {
					handler.sendEmptyMessage(ResultHandler.RELOAD);
				}
			}
		}, order.guid, line);
		editEntityTask.start();
	}

	/**
	 * Changes an existing payment line through ModifyReturnPayTask. Only the line is sent, since
	 * it already carries its own guid.
	 */
	private void updateEntity(PaymentLine line) {
		if (updateEntityTask != null) {
			return;
		}

		updateEntityTask = new ModifyReturnPayTask(appContext, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(TaskResult tr, Object... extra) {
				updateEntityTask = null;

				if (tr.statusCode != 200) {
					handler.sendMessage(handler.obtainMessage(ResultHandler.TASK_ERROR, tr.statusCode, 0, tr));
				} else {
					handler.sendEmptyMessage(ResultHandler.RELOAD);
				}
			}
		}, line);
		updateEntityTask.start();
	}

	/**
	 * Copies the current order into the adapters and footer. Entity rows are selectable only when
	 * the order is neither flagged nor on account, and payment row actions are always shown. The
	 * first footer text shows totalPrice and the second shows totalPaid.
	 */
	private void refreshUi() {
		titleText.setText(order.providerName);
		paymentItemAdapter.setItems(order.entityItems);
		returnAdapter.setItems(order.payItems);
		paymentItemAdapter.setSelectable(!order.flagged && !order.debt);
		returnAdapter.setActionVisible(true);

		paymentItemAdapter.notifyDataSetChanged();
		returnAdapter.notifyDataSetChanged();

		paidText.setText(appContext.getString(R.string.return_order_detail_str_2, Utils.formatNumber(order.totalPrice)));
		refundText.setText(appContext.getString(R.string.return_order_detail_str, Utils.formatNumber(order.totalPaid)));
		// For an order on account, the submit button becomes repay, the refund button is greyed
		// out with no listener, and adding entities is hidden.
		if (order.debt) {
			submitButton.setText("还款");
			refundButton.setBackgroundResource(R.drawable.selector_btn_grey);
			refundButton.setOnClickListener(null);
			addEntityView.setVisibility(View.GONE);
		} else {
			submitButton.setText("退货");
			// For example, with a price of 100, paying 100 or 120 greys out the refund button,
			// while paying 80 enables it.
			if (order.totalPaid >= order.totalPrice) { // 已付金额不小于应付金额时不可以挂账
				refundButton.setBackgroundResource(R.drawable.selector_btn_grey);
				refundButton.setOnClickListener(null);
			} else {
				refundButton.setBackgroundResource(R.drawable.selector_btn_ordinary);
				refundButton.setOnClickListener(this);
			}
			addEntityView.setVisibility(View.VISIBLE);
		}

		// 非挂账订单可删除
		updateDeleteButton();
	}

	/**
	 * For an order on account the delete button is hidden, if it exists. Otherwise it is added to
	 * the action bar once and only re-shown after that, so the listener built here is attached
	 * only on the first call.
	 */
	private void updateDeleteButton() {
		if (order.debt) {
			if (deleteButton != null) {
				deleteButton.setVisibility(View.GONE);
			}
		} else {
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextDialog dialog = new TextDialog(hostActivity, "");
					dialog.setMessage("确定删除？");
					dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Refuses on the client while any payment line remains. This is
							// checked after dismissing the dialog, and the server's status 219
							// covers the same case.
							if (order.payItems.size() != 0) {
								Utils.showToast(hostActivity, "请清空订单支付项后再删除");
								return;
							}
							deleteReturnOrder();
						}
					});
					if (!hostActivity.isFinishing()) {
						dialog.show();
					}
				}
			};
			if (deleteButton == null) {
				deleteButton = actionBar.addTextButton("删除", listener);
			} else {
				deleteButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Edits a payment line by building a new PaymentLine from the original's guid and pay type
	 * plus the typed amount and remark. The original item is not modified, and the initializer on
	 * editedEntity is replaced in the constructor.
	 */
	private class ReturnEntityEditDialog extends Dialog implements View.OnClickListener {
		private PaymentLine editedEntity = new PaymentLine();

		private TextView titleView;
		private EditText amountEdit;
		private EditText remarkEdit;

		public ReturnEntityEditDialog(Context context, PaymentLine item) {
			super(context, R.style.AppDialog);
			setContentView(R.layout.dialog_return_entity_edit);

			setCancelable(false);
			setCanceledOnTouchOutside(true);

			editedEntity = item;

			titleView = (TextView) findViewById(R.id.text_dialog_title);
			titleView.setText(editedEntity.payTypeName);
			amountEdit = (EditText) findViewById(R.id.edit_amount);
			amountEdit.setText(Utils.formatNumber(editedEntity.price));
			remarkEdit = (EditText) findViewById(R.id.edit_remark);
			remarkEdit.setText(editedEntity.remark);

			findViewById(R.id.dialog_button_ok).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v == null)
				return;

			switch (v.getId()) {
				case R.id.dialog_button_ok: {
					PaymentLine line = new PaymentLine();
					line.guid = editedEntity.guid;
					line.payTypeGuid = editedEntity.payTypeGuid;
					line.payTypeName = editedEntity.payTypeName;

					try {
						// If parsing fails, price keeps PaymentLine's initial value, and the check
						// below then decides whether the line is accepted.
						line.price = Utils.parseDouble(amountEdit.getText().toString());
					} catch (Exception e) {
					}
					line.remark = remarkEdit.getText().toString();

					// An amount of zero or less shows a toast and keeps the dialog open, so
					// nothing is sent.
					if (line.price <= 0) {
						Utils.showToast(appContext, R.string.return_order_detail_toast_2);
						return;
					}

					// A guid of -1 routes the line to submitEditEntity, which adds it. Any other
					// guid goes to updateEntity. The dialog closes at once, before the server
					// replies.
					if (line.guid == -1)
						submitEditEntity(line);
					else
						updateEntity(line);
					dismiss();
				}
			}
		}
	}

	/**
	 * Loads the storefront pay types when constructed. Picking one prefills a new line with the
	 * amount still owed and opens ReturnEntityEditDialog for it.
	 */
	private class PaymentItemPickerDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {
		private ItemListAdapter adapter;
		private ListView listView;

		private ArrayList items = new ArrayList();
		private QueryStorefrontPayTypeTask itemsTask;

		/**
		 * Posts task results back to the thread that built the dialog, which is the UI thread
		 * since the dialog is created from click handlers.
		 */
		final Handler mainHandler = new Handler();

		public PaymentItemPickerDialog(Context context) {
			super(context, R.style.AppDialog);

			setContentView(R.layout.dialog_pay_type_2);
			setCancelable(false);
			setCanceledOnTouchOutside(true);
			setOnKeyListener(this);

			adapter = new ItemListAdapter(appContext);
			listView = (ListView) findViewById(R.id.list_view);
			listView.setAdapter(adapter);
			listView.setEmptyView(findViewById(R.id.empty_view));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PartyInfo item = adapter.getItemAt(position);
					if (item == null) {
						return;
					}

					PaymentLine paymentLine = new PaymentLine();
					paymentLine.payTypeGuid = item.guid;
					paymentLine.payTypeName = item.name;
					double total = returnAdapter.getTotal();
					// The prefill is the order total minus the payment lines already listed. For
					// example, 100 minus 70 prefills 30. If the lines already cover 100 or more,
					// price is left at its initial value.
					if (order.totalPrice - total > 0) {
						paymentLine.price = order.totalPrice - total;
					}

					Dialog dialog = new ReturnEntityEditDialog(hostActivity, paymentLine);
					if (!hostActivity.isFinishing()) {
						dialog.show();
					}
					dismiss();
				}
			});
			findViewById(R.id.dialog_button_ok).setOnClickListener(this);

			loadPaymentItems();
		}

		private void loadPaymentItems() {
			if (itemsTask != null) {
				return;
			}

			itemsTask = new QueryStorefrontPayTypeTask(appContext, new QueryStorefrontPayTypeTask.StorefrontPayTypeCallback() {
				@Override
				public void onResult(final TaskResult tr, Object... extra) {
					final ArrayList list = (ArrayList) extra[0];
					itemsTask = null;

					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (tr.statusCode == 200) {
								// The list is cleared before it is refilled, so loading again does
								// not duplicate entries.
								items.clear();
								for (PartyInfo item : (ArrayList<PartyInfo>) list) {
									// 跳过该内置支付类型
									if (item.interId == 100222) {
										continue;
									}
									items.add(item);
								}
								adapter.setItems(items);
								adapter.notifyDataSetChanged();
							} else {
								// On failure the fragment's handler shows the error. The dialog
								// stays open with its empty view.
								handler.sendMessage(handler.obtainMessage(ResultHandler.TASK_ERROR, tr.statusCode,
										0, tr));
							}
						}
					});
				}

				@Override
				public void onTaskStarted() {
				}
			}, true);
			itemsTask.start();
		}

		@Override
		public void onClick(View v) {
			if (v == null)
				return;

			switch (v.getId()) {
				case R.id.dialog_button_ok:
					dismiss();
					break;

				default:
					break;
			}
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Every event that is not key-up is consumed, so back is handled once, on release.
			// Other keys are passed on only at key-up.
			if (event.getAction() != KeyEvent.ACTION_UP) {
				return true;
			}

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dismiss();
				return true;
			}

			return false;
		}
	}

	/**
	 * Message codes shared by all the callbacks above. TASK_ERROR messages carry the status in
	 * arg1 and the TaskResult in obj, and only obj is read.
	 */
	class ResultHandler extends Handler {
		public static final int RELOAD_UI = 1;
		public static final int RELOAD = 2;
		public static final int TASK_ERROR = 3;
		public static final int SUBMIT_OK2 = 4;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RELOAD_UI: {
					refreshUi();
					break;
				}
				case RELOAD: {
					loadOrderDetail();
					break;
				}
				case SUBMIT_OK2:
					// Posted after a successful submit, repayment or on-account submission, and
					// closes the screen with the closing animation.
					hostActivity.finish();
					hostActivity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
					break;
				case TASK_ERROR: {
					if (msg.obj instanceof TaskResult) {
						final TaskResult tr = (TaskResult) msg.obj;
						// A non-empty server description always wins. Without one, status 215 gets
						// a fixed text and any other status is handed to handleStatusCode.
						if (!TextUtils.isEmpty(tr.desc)) {
							BaseDialog dialog = new TaskResultDialog(hostActivity, tr.desc);
							if (!hostActivity.isFinishing()) {
								dialog.show();
							}
						} else {
							if (tr.statusCode == 215) {
								BaseDialog dialog = new TaskResultDialog(hostActivity, TextUtils.isEmpty(tr.desc) ? "支付金额大于应付金额，不允许退货" : tr.desc);
								if (!hostActivity.isFinishing()) {
									dialog.show();
								}
							} else {
								tr.handleStatusCode(hostActivity);
							}
						}
					}
					break;
				}
			}
		}
	}
}
