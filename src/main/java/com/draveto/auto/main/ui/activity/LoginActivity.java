/*
 * Runs a phone-number login for staff in three steps: check the phone, find the tenants and stores
 * bound to it, then log in with the chosen store and the entered password. The login button gives
 * LoginPanel a step listener that maps first, onNext and onDismiss to validatePhone, loadStores
 * and login. LoginPanel decides when each step runs. The chosen target is held in the shared
 * fields store, serverUrl and storeId. Only applyStore sets them, either directly, from the server
 * or store picker dialogs, or from a manually typed server URL. Store lookup needs the
 * privacy_policy flag, and task results are posted back through handler before any view or dialog
 * work.
 */
package com.draveto.auto.main.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ad.AdInfoModel;
import app.ad.LoginPanel;
import app.callback.HttpManager;
import app.callback.ConfirmCallback;
import app.dialog.BaseDialog;
import app.dialog.InputDialog;
import app.dialog.TaskResultDialog;
import app.fragment.PrivacyAgreementFragment;
import app.fragment.SettingsFragment;
import app.network.task.EmployeeShopListThread;
import app.network.task.LoginThread;
import app.prefs.PreferenceHelper;
import app.shareholder.ui.ShareholderLoginFragment;
import com.draveto.auto.R;
import com.draveto.auto.ActivityStack;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.InitApp;
import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.business.ui.activity.CompanyAdapter;
import com.draveto.auto.business.ui.activity.StoreAdapter;
import com.draveto.auto.main.data.model.ChainShop;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.data.model.TenantConfig;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.util.Logger;
import com.draveto.auto.util.PhoneDataSyncHelper;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.StatReporter;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import com.umeng.analytics.MobclickAgent;
import org.greenrobot.eventbus.EventBus;
import app.ui.widget.LoadingDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * TAG also keys this activity's entry in ProcessExitManager: onCreate adds it and onDestroy
	 * removes it.
	 */
	private static final String TAG = "LoginActivity";

	private Context appContext;
	private Handler handler;

	private ActionBar actionBar;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private LoginPanel loginPanel;
	private LoadingDialog loadingDialog;

	/**
	 * phone is set only by validatePhone. loadStores and login reuse it, so it must pass
	 * validation before the later steps run.
	 */
	private String phone = "";
	private String password = "";
	/**
	 * Both tasks also act as in-flight guards. While one is non-null, a new request of that kind
	 * is skipped. Each callback sets it back to null before it looks at the status, so a failed
	 * request can be retried.
	 */
	private LoginThread loginTask;
	private EmployeeShopListThread storeTask;
	/**
	 * 2 when boss_url equals ApiPaths.websiteUrl, 1 when it equals bossServerUrl, and unchanged
	 * when it matches neither. Role 1 falls back to the manual server dialog. Role 2 applies a
	 * lone tenant automatically.
	 */
	private int loginRole = 2;
	/**
	 * 0 opens MainActivity after a successful login. 111 or 222 posts a MsgEvent instead. Any
	 * other value does neither.
	 */
	private int loginType;
	private InputDialog serverDialog;
	private PhoneDataSyncHelper loader;
	/**
	 * These stay null, null and 0 until applyStore runs. A login attempted before that only shows
	 * the reselect toast.
	 */
	private ChainShop store;
	private String serverUrl;
	private long storeId;
	/**
	 * True only when validatePhone opened the agreement screen. Accepting it then continues
	 * straight into loadStores. The automatic prompt from initView passes false.
	 */
	private boolean privacyRequested;

	public LoginActivity() {
		// A Handler with no Looper argument binds to the thread that builds the activity. All task
		// results are posted through it.
		handler = new Handler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = getApplicationContext();
		ProcessExitManager.getInstance(appContext).addEntry(TAG);

		setContentView(R.layout.activity_login);

		Intent intent = getIntent();
		loginType = intent.getIntExtra("login_type", 0);

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ProcessExitManager.getInstance(appContext).removeEntry(TAG);
		Utils.dismissDialog(loadingDialog);
		loginPanel.reset();
		Logger.debug("LoginActivity,onDestroy");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String findPwAction = intent.getStringExtra("FINDPW_EXTR");
		// The current loginType is the default, so an intent without login_type keeps the earlier
		// mode.
		loginType = intent.getIntExtra("login_type", loginType);

		// FINDPW_EXTR is the extra that forgot_pw_btn sends to FindPwActivity. A non-empty value
		// clears the password field.
		if (!TextUtils.isEmpty(findPwAction)) {
			passwordEdit.setText("");
		}

		Logger.debug("LoginActivity,onNewIntent");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Logger.debug("LoginActivity,onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// The title and role change only on an exact match. Otherwise the previous loginType and
		// role, 2 at first, stay in force.
		String bossUrl = PreferenceHelper.getString2(appContext, "boss_url", ApiPaths.websiteUrl);
		if (bossUrl.equals(ApiPaths.websiteUrl)) {
			actionBar.titleView.setText(com.umeng.umzid.R.string.app_name);
			loginRole = 2;
		} else if (bossUrl.equals(ApiPaths.bossServerUrl)) {
			actionBar.titleView.setText(R.string.login_title);
			loginRole = 1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 47 is the request code that openPrivacyPolicy uses.
		if (requestCode == 47) {
			if (resultCode == RESULT_OK) {
				PreferenceHelper.putBoolean(appContext, "privacy_policy", true);
				// The flag is saved on any accept, but the store lookup resumes only when the
				// phone step asked for it.
				if (privacyRequested) {
					loadStores();
				}
			} else {
				// Any result other than RESULT_OK, including backing out of the agreement, closes
				// every activity.
				ActivityStack.getInstance().finishAll();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first collapses the panel. It exits only when there is nothing left to collapse.
		if (loginPanel.tryCollapse()) {
			return;
		}
		ActivityStack.getInstance().finishAll();
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		switch (v.getId()) {
			case R.id.shareholder_login_btn:
				Intent shareholderIntent = new Intent(LoginActivity.this, SmartFragmentActivity.class);
				shareholderIntent.putExtra("extra_fragment_class_name",
						ShareholderLoginFragment.class.getName());
				// finishAll runs before startActivity, so the shareholder screen is left as the
				// only one.
				ActivityStack.getInstance().finishAll();
				startActivity(shareholderIntent);
				overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
				break;
			case R.id.forgot_pw_btn:
				Intent intent = new Intent(LoginActivity.this, FindPwActivity.class);
				intent.putExtra("FINDPW_EXTR", usernameEdit.getText().toString().trim());
				startActivity(intent);
				overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
				break;
			case R.id.login_btn:
				if (Utils.isFastClick()) {
					return;
				}
				// The click only installs the listener. Each tap replaces it, and login reads
				// store, serverUrl and storeId when onDismiss fires, so the latest applyStore
				// choice is used.
				loginPanel.setListener(new LoginPanel.StepListener() {
					@Override
					public void onDismiss() {
						login(store, serverUrl, storeId);
					}

					@Override
					public void onNext() {
						loadStores();
					}

					@Override
					public void first() {
						validatePhone();
					}
				});
				break;
			default:
				break;
		}
	}

	private void initView() {
		actionBar = findViewById(R.id.action_bar);
		actionBar.addImageButton(R.drawable.more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, SmartFragmentActivity.class);
				intent.putExtra("extra_fragment_class_name",
						SettingsFragment.class.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
			}
		});

		usernameEdit = findViewById(R.id.username_edit);
		passwordEdit = findViewById(R.id.password_edit);
		findViewById(R.id.forgot_pw_btn).setOnClickListener(this);
		String username = PreferenceHelper.getString2(appContext, "login_username", "");
		usernameEdit.setText(username);

		findViewById(R.id.shareholder_login_btn).setOnClickListener(this);

		Button loginButton = findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);

		View formLayout = findViewById(R.id.login_form_layout);
		// 90 dp is turned into pixels against the application context before it reaches the panel.
		loginPanel = new LoginPanel(actionBar, loginButton, usernameEdit, formLayout, Utils.dp2px(InitApp.getInstance(), 90F));

		usernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Next key on the phone field acts like a tap on the login button.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					loginButton.performClick();
					return true;
				}
				return false;
			}
		});

		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Utils.hideSoftInput(passwordEdit);
					loginButton.performClick();
					return true;
				}
				return false;
			}
		});

		// The check is posted 200 ms after setup. If the policy was never accepted, the agreement
		// opens with request false, so accepting it does not start a store lookup.
		loginButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean checked = PreferenceHelper.getBoolean2(appContext, "privacy_policy", false);
				if (!checked) {
					openPrivacyPolicy(false);
				}
			}
		}, 200L);
	}

	private void login(final ChainShop store, final String serverUrl, final long storeId) {
		// serverUrl here is the tenant domainName or the manual URL that applyStore stored.
		if (store == null || TextUtils.isEmpty(serverUrl)) {
			Utils.showToast("请重新选择门店");
			return;
		}
		password = passwordEdit.getText().toString();

		if (TextUtils.isEmpty(password)) {
			BaseDialog dlg = new TaskResultDialog(LoginActivity.this, "密码不能为空");
			if (!isFinishing()) dlg.show();
			return;
		}

		// The password has already been read, but a second request is dropped while one is
		// running.
		if (loginTask != null) {
			return;
		}

		// The password is sent as lower-case MD5 hex of the raw text, with the phone saved by
		// validatePhone.
		loginTask = new LoginThread(
				appContext,
				phone,
				Utils.md5(password).toLowerCase(),
				store,
				storeId,
				new ConfirmCallback() {
			@Override
			public void onTaskStarted() {
			}

			@Override
			public void onResult(final TaskResult result, Object... data) {
				// data[0] is cast to Employee before the status is checked, so the cast runs on
				// both paths.
				final Employee employee = (Employee) data[0];
				loginTask = null;
				if (result.statusCode == 200) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							PreferenceHelper.putString(appContext, "employee_name", employee.name);
							PreferenceHelper.putLong(appContext, "employee_guid", employee.guid);

							// The host is taken from serverUrl. A malformed URL records the
							// literal host "unknown".
							String host;
							try {
								URL url = new URL(serverUrl);
								host = url.getHost();
							} catch (MalformedURLException e) {
								e.printStackTrace();
								host = "unknown";
							}

							String preHost = PreferenceHelper.getString2(appContext, "key_domain_name", "");
							// A host different from the one saved at the last login, which
							// includes the first login when the saved value is empty, starts a
							// version check through PhoneDataSyncHelper.
							if (!host.equals(preHost)) {
								loader = new PhoneDataSyncHelper(LoginActivity.this, true);
								loader.checkVersion(true);
							}

							// Stored as "chainId:password" in plain text. For example, chainId 12
							// and password abc give "12:abc", which applyStore reads back to
							// prefill the field.
							PreferenceHelper.putString(appContext, "key_login_pw", store.chainId + ":" + password);
							PreferenceHelper.putString(appContext, "key_domain_name", host);
							PreferenceHelper.putBoolean(appContext, "is_logged", true);
							//记录最后登陆角色
							PreferenceHelper.putInt(appContext, "last_logged_role", 1);
							if (loginType == 0) {
								ActivityStack.getInstance().finishAll();
								startActivity(new Intent(LoginActivity.this, MainActivity.class));
								overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
							} else if (loginType == 111 ||
									loginType == 222) {
								EventBus.getDefault().post(new MsgEvent(loginType));
							}
							// Ad info is loaded on the HttpManager executor, not on the handler's
							// thread.
							HttpManager.getExecutor().execute(new Runnable() {
								@Override
								public void run() {
									AdInfoModel.getInstance().checkAndLoad();
								}
							});
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// TaskResult itself handles every non-200 status, shown against this
							// activity.
							result.handleStatusCode(LoginActivity.this);
						}
					});
				}
			}
		});

		loginTask.start();
	}

	private void validatePhone() {
		phone = usernameEdit.getText().toString().trim();

		if (TextUtils.isEmpty(phone)) {
			BaseDialog dlg = new TaskResultDialog(LoginActivity.this, "请输入手机号");
			if (!isFinishing()) dlg.show();
			return;
		}

		if (!Utils.isMobileNumber(phone)) {
			// 验证不通过
			BaseDialog dlg = new TaskResultDialog(LoginActivity.this, "请输入正确的手机号");
			if (!isFinishing()) dlg.show();
			return;
		}

		// The phone is saved before the privacy check, so initView prefills it next time even if
		// the user declines.
		PreferenceHelper.putString(appContext, "login_username", phone);

		boolean checked = PreferenceHelper.getBoolean2(appContext, "privacy_policy", false);
		if (checked) {
			loadStores();
		} else {
			Utils.showToast(appContext, "请先同意隐私政策");
			openPrivacyPolicy(true);
		}
	}

	private void loadStores() {
		// A repeat call while a lookup runs does nothing, and the loading dialog is not shown
		// again.
		if (storeTask != null) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		// The loading dialog is created once and reused. onDestroy dismisses it.
		loadingDialog.show();

		storeTask = new EmployeeShopListThread(appContext, new ConfirmCallback() {
			@Override
			public void onTaskStarted() {

			}

			@Override
			public void onResult(final TaskResult result, Object... data) {
				// The list is cast before the status check, and its size is read only on status
				// 200.
				final ArrayList<TenantConfig> stores = (ArrayList<TenantConfig>) data[0];
				storeTask = null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						if (result.statusCode == 200) {
							// One tenant with role 2 saves server_url, then applies its only chain
							// or asks for one. One tenant with role 1, or several tenants, opens
							// the server picker. No tenants reports event 2001 and then shows an
							// error for role 2 or the manual server dialog for role 1.
							if (stores.size() == 1) {
								if (loginRole == 2) {
									TenantConfig config = stores.get(0);
									PreferenceHelper.putString(appContext, "server_url", config.getServerUrl());
									// The value just written is read back into
									// ApiPaths.preServerUrl. The old value serves only as the
									// default.
									ApiPaths.preServerUrl = PreferenceHelper.getString2(appContext, "server_url", ApiPaths.preServerUrl);
									if (config.chainList.size() == 1) {
										// domainName becomes serverUrl and tenantId becomes
										// storeId. These are the values login later uses.
										applyStore((ChainShop) config.chainList.get(0), config.domainName, config.tenantId);
									} else {
										Dialog dlg = new StoreSelectDialog(LoginActivity.this, config);
										if (!isFinishing()) dlg.show();
									}
								} else {
									Dialog dlg = new ServerSelectDialog(LoginActivity.this, stores);
									if (!isFinishing()) dlg.show();
								}
							} else if (stores.size() > 1) {
								// 展示供选择的服务器列表
								Dialog dlg = new ServerSelectDialog(LoginActivity.this, stores);
								if (!isFinishing()) dlg.show();
							} else {
								StatReporter.reportEvent(appContext, "2001", phone, "业务层错误", "" + result.statusCode);
								// 没有找到该手机号绑定的门店
								if (loginRole == 2) {
									BaseDialog dialog = new TaskResultDialog(LoginActivity.this, "未发现该手机号的所属门店，请检查该手机号对应员工是否已在系统中入职");
									if (!isFinishing()) dialog.show();
								} else {
									openServerDialog();
								}
							}
						} else {
							StatReporter.reportEvent(appContext, "2001", phone, "网络层错误", "" + result.statusCode);
							// On a network-level failure, role 1 falls back to manual server
							// entry. Role 2 only dismisses the loading dialog.
							if (loginRole == 1) {
								openServerDialog();
							}
						}
					}
				});
			}
		}, phone);

		storeTask.start();
	}

	private void applyStore(ChainShop store, String serverUrl, long storeId) {
		this.store = store;
		this.serverUrl = serverUrl;
		this.storeId = storeId;
		// The password is prefilled from the last login. With "12:abc" saved and chainId 12, str
		// is "12:", idx is 0 and the field gets "abc".
		String pw = PreferenceHelper.getString2(appContext, "key_login_pw", "");
		if (!TextUtils.isEmpty(pw)) {
			String str = store.chainId + ":";
			int idx = pw.indexOf(str);
			if (idx != -1) {
				String upw = pw.substring(str.length());
				if (passwordEdit != null) {
					passwordEdit.setText(upw);
				}
			}
		}
		// The panel shows the chosen chain shop name.
		loginPanel.showMessage(store.chainShopName);
	}

	private void openPrivacyPolicy(boolean request) {
		privacyRequested = request;
		Intent intent = new Intent(this, SmartFragmentActivity.class);
		intent.putExtra("extra_fragment_class_name",
				PrivacyAgreementFragment.class.getName());
		// The result arrives in onActivityResult with code 47.
		startActivityForResult(intent, 47);
		overridePendingTransition(R.anim.login_open_enter, R.anim.login_open_exit);
	}

	/**
	 * Lists the tenants returned for the phone. Picking one saves its server URL, then applies its
	 * only chain or opens StoreSelectDialog. The other-server button opens the manual URL dialog.
	 */
	private class ServerSelectDialog extends Dialog implements
			View.OnClickListener, DialogInterface.OnKeyListener {

		private ListView companyList;
		private CompanyAdapter companyAdapter;

		public ServerSelectDialog(Context context, ArrayList<TenantConfig> stores) {
			super(context, R.style.AppDialog);
			setContentView(R.layout.dialog_store_select_2);

			// Cancel is off so onKey handles back itself. A touch outside still closes the dialog.
			setCancelable(false);
			setCanceledOnTouchOutside(true);
			setOnKeyListener(this);

			companyAdapter = new CompanyAdapter(appContext);
			companyAdapter.setItems(stores);
			companyList = findViewById(R.id.server_list);
			companyList.setAdapter(companyAdapter);
			companyList.setEmptyView(findViewById(R.id.list_empty_view));
			companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A null item leaves the dialog open and changes nothing.
					TenantConfig config = companyAdapter.getNamedItem(position);
					if (config != null) {
						PreferenceHelper.putString(appContext, "server_url", config.getServerUrl());
						ApiPaths.preServerUrl = PreferenceHelper.getString2(appContext, "server_url", ApiPaths.preServerUrl);

						if (config.chainList.size() == 1) {
							applyStore((ChainShop) config.chainList.get(0), config.domainName, config.tenantId);
						} else {
							Dialog dlg = new StoreSelectDialog(LoginActivity.this, config);
							if (!isFinishing()) Utils.showDialog(dlg);
						}
						// The dialog closes after the next step has been applied or opened.
						dismiss();
					}
				}
			});

			findViewById(R.id.btn_other_server).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v == null) {
				return;
			}

			if (v.getId() == R.id.btn_other_server) {
				openServerDialog();
				dismiss();
			}
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Every key-down event is consumed. On key-up, back dismisses the dialog and other
			// keys pass through.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						this.dismiss();
						return true;
				}
				return false;
			}
			return true;
		}
	}

	/**
	 * Lists the chains of one tenant. Picking one applies it with the tenant's domainName and
	 * tenantId.
	 */
	private class StoreSelectDialog extends Dialog implements View.OnClickListener,
			DialogInterface.OnKeyListener {

		private ListView storeList;
		private StoreAdapter storeAdapter;

		public StoreSelectDialog(Context context, final TenantConfig tenant) {
			super(context, R.style.AppDialog);
			setContentView(R.layout.dialog_store_select);

			setCancelable(false);
			setCanceledOnTouchOutside(true);
			setOnKeyListener(this);

			TextView tvName = findViewById(R.id.tv_name);
			tvName.setText(tenant.shopName);
			storeAdapter = new StoreAdapter(appContext);
			storeAdapter.setData(tenant.chainList);
			storeList = findViewById(R.id.server_list);
			storeList.setAdapter(storeAdapter);
			storeList.setEmptyView(findViewById(R.id.list_empty_view));
			storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ChainShop store = storeAdapter.getItemAt(position);
					if (store != null) {
						// Every chain in the list shares the tenant's domainName as serverUrl and
						// tenantId as storeId.
						applyStore(store, tenant.domainName, tenant.tenantId);
						dismiss();
					}
				}
			});
		}

		@Override
		public void onClick(View v) {
			if (v == null) {
				return;
			}

			// There are no cases, so every click is ignored.
			switch (v.getId()) {
				default:
					break;
			}
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Same key rule as the server picker: key-down is consumed, and back on key-up
			// dismisses.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						dismiss();
						return true;
				}
				return false;
			}
			return true;
		}
	}

	private void openServerDialog() {
		// The dialog and its listener are built once and then reused on every later open.
		if (serverDialog == null) {
			serverDialog = new InputDialog(this, new TaskListener() {
				@Override
				public void onResult(Object... args) {
					// The cast succeeds only if InputDialog passes a String array. args[0] is the
					// URL.
					String[] strings = (String[]) args;
					applyServerUrl(strings);
				}

				public void applyServerUrl(String... args) {
					String url = args[0];
					// The URL is saved and set untrimmed but trimmed before it becomes serverUrl.
					PreferenceHelper.putString(appContext, "server_url", url);
					ApiPaths.preServerUrl = url;

					// The manual path has no tenant data, so a new ChainShop with chainId 0 and
					// storeId 0 is applied. Password prefill then looks for "0:".
					ChainShop store = new ChainShop();
					store.chainId = 0;
					applyStore(store, url.trim(), 0);
				}
			});
		}
		serverDialog.show();
	}

}
