/*
 * Shows a reply form for a reservation task handed over by the host activity, lets the user pick a
 * booking date and time, checks the inputs and sends the reply. onAttach decodes the BookTask from
 * the intent before onCreateView fills the views from it. The booking time is held in seconds and
 * is reset to the current time whenever the views are filled; after that only the picker callbacks
 * change it. Each time the page is shown after its view exists, a background ShopInfoThread loads
 * shop details, saves them to preferences and prefills the remark. Submitting runs a
 * ReplyTaskRequest, whose result either closes the activity or shows a dialog.
 */
package app.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draveto.auto.R;
import app.callback.ConfirmCallback;
import app.dialog.TaskResultDialog;
import app.fragment.BaseFragment;
import app.prefs.PreferenceHelper;
import app.task3.ReplyTaskRequest;
import com.draveto.auto.business.data.model.RunInfo;
import com.draveto.auto.business.data.model.ShopInfo;
import com.draveto.auto.business.data.model.WechatInfo;
import com.draveto.auto.business.data.thread.ShopInfoThread;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import model.BookTask;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ReservationFragment extends BaseFragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    /**
     * Application context taken in onAttach and handed to both background requests.
     */
    private Context context;
    /**
     * Non-null while a shop load is running; loadShopInfo returns early while it is set, and the
     * result callback clears it.
     */
    private ShopInfoThread loadTask;
    private ActionBar actionBar;
    public EditText remarkEdit;
    private Button submitButton;
    /**
     * Non-null while a reply is being sent, so a second tap on submit starts nothing new until the
     * callback clears it.
     */
    private ReplyTaskRequest replyTask;
    private TextView dateText;
    private TextView timeText;
    private TextView dateField;
    private TextView timeField;
    /**
     * Reservation being answered. onAttach fills it from the intent, the pickers change its
     * bookTime and submit copies the form text into it.
     */
    private BookTask reservation = new BookTask();
    private TextView chainNameView;
    private TextView addressView;
    private TextView projectView;
    private TextView titleView;
    /**
     * Receives fields copied from a successful shop load; its tel decides the phone text put into
     * the remark.
     */
    private ShopInfo shopInfo = new ShopInfo();
    /**
     * Host activity saved in onAttach; getHostActivity returns this field rather than calling
     * getActivity.
     */
    private Activity activity;

    /**
     * Must run after onAttach has read the reservation, because refreshViews at the end reads from
     * it. The back button finishes the host activity with the close animation; the two pickers and
     * submit all go through onClick.
     */
    private void initViews(View view) {
        actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finish();
                getHostActivity().overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
            }
        });
        dateText = (TextView) view.findViewById(R.id.daily_date);
        timeText = (TextView) view.findViewById(R.id.object_time);
        dateField = (TextView) view.findViewById(R.id.date_field);
        timeField = (TextView) view.findViewById(R.id.time_field);
        remarkEdit = (EditText) view.findViewById(R.id.remark_edit);
        submitButton = (Button) view.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        dateField.setOnClickListener(this);
        timeField.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.reservation_text);
        chainNameView = (TextView) view.findViewById(R.id.task_shop_name);
        addressView = (TextView) view.findViewById(R.id.task_shop_address);
        projectView = (TextView) view.findViewById(R.id.task_shop_project);

        refreshViews();
    }

    /**
     * Timestamps are stored in seconds and multiplied by 1000 before formatting, so a value of 90
     * becomes 90000 ms. The created time is shown as read; any bookTime that came from the intent
     * is replaced by the current time.
     */
    private void refreshViews() {
        Format formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Format formatter1 = new SimpleDateFormat("HH:mm", Locale.CHINA);
        dateText.setText(formatter.format(reservation.createTimestamp * 1000L));
        timeText.setText(formatter1.format(reservation.createTimestamp * 1000L));
        // Integer division drops the milliseconds, so the booking time starts at the current whole
        // second.
        reservation.bookTime = System.currentTimeMillis() / 1000;
        dateField.setText(formatter.format(reservation.bookTime * 1000));
        timeField.setText(formatter1.format(reservation.bookTime * 1000));
        chainNameView.setText(reservation.chainName);
        addressView.setText(reservation.address);
        projectView.setText(reservation.bookService);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;

        switch (v.getId()) {
            case R.id.date_field:
                // Opens on the day currently booked. Calendar months start at zero, and the picker
                // receives that value and returns it unchanged to onDateSet.
                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(reservation.bookTime * 1000);
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, date.get(Calendar.YEAR),
                        date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setAccentColor(getActivity().getResources().getColor(R.color.picker_accent));
                datePickerDialog.show(getParentFragmentManager(), "DatePicker");
                break;
            case R.id.time_field:
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(reservation.bookTime * 1000);
                // The last argument true selects 24-hour mode, matching the HH:mm format used for
                // display.
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this,
                        time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
                timePickerDialog.setAccentColor(getActivity().getResources().getColor(R.color.picker_accent));
                timePickerDialog.show(getParentFragmentManager(), "TimePicker");
                break;
            // Checks run in a fixed order, and the first failure shows a dialog and breaks out, so
            // nothing is sent until every check passes. Lengths are counted after trimming.
            case R.id.submit:
                String title = titleView.getText().toString().trim();
                if (title.length() > 30) {
                    new TaskResultDialog(getHostActivity(), "回复标题不能超过30个字").show();
                    break;
                }
                String project = projectView.getText().toString().trim();
                if (TextUtils.isEmpty(project)) {
                    new TaskResultDialog(getHostActivity(), "预约项目名称不能为空").show();
                    break;
                }
                if (project.length() > 20) {
                    new TaskResultDialog(getHostActivity(), "预约项目名称不能超过20个字").show();
                    break;
                }
                String remark = remarkEdit.getText().toString().trim();
                if (remark.length() > 50) {
                    new TaskResultDialog(getHostActivity(), "备注内容不能超过50个字").show();
                    break;
                }

                // The form text is copied into the reservation before the time check, so a
                // rejected time still leaves these fields updated for the next attempt.
                reservation.remark = remark;
                reservation.title = title;
                reservation.bookService = project;

                // Compared in seconds against the present moment. A time picked earlier that has
                // since passed is rejected here, even if it was valid when it was picked.
                if (reservation.bookTime < System.currentTimeMillis() / 1000) {
                    new TaskResultDialog(getHostActivity(), "预约时间不能小于当前时间").show();
                    break;
                }

                // Returns at once if an earlier reply is still pending.
                submitReply(reservation);
                break;
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Starts from the current bookTime so that the date and the seconds are kept. For example,
        // 10:15:30 on some day with 14:05 picked becomes 14:05:30 on the same day. The picker's
        // second argument is not used.
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(reservation.bookTime * 1000);
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);
        reservation.bookTime = time.getTimeInMillis() / 1000;
        Format formatter1 = new SimpleDateFormat("HH:mm", Locale.CHINA);
        timeField.setText(formatter1.format(reservation.bookTime * 1000));
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only the year, month and day are replaced, so the time of day picked earlier is kept.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(reservation.bookTime * 1000);
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, monthOfYear);
        date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        reservation.bookTime = date.getTimeInMillis() / 1000;
        Format formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        dateField.setText(formatter.format(reservation.bookTime * 1000));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        context = activity.getApplicationContext();

        // The reservation arrives as marshalled Parcel bytes under "extra_data" and is read into
        // the existing BookTask instance.
        Intent intent = activity.getIntent();
        if (intent == null) return;

        byte[] data = intent.getByteArrayExtra("extra_data");
        Parcel pcl = Parcel.obtain();
        pcl.unmarshall(data, 0, data.length);
        // Unmarshalling leaves the position at the end, so it must be rewound before
        // readFromParcel reads the fields.
        pcl.setDataPosition(0);
        reservation.readFromParcel(pcl);
        // Returns the Parcel to the pool once its contents have been read.
        pcl.recycle();
    }

    private Activity getHostActivity() {
        return activity;
    }

    /**
     * At most one load runs at a time; a show while one is running is ignored.
     */
    private void loadShopInfo() {
        if (loadTask != null) return;

        loadTask = new ShopInfoThread(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void handleResult(final TaskResult result, final Object... params) {
                // The callback's params are expected in this order: shop, run info, domain name,
                // WeChat info.
                final ShopInfo shop = (ShopInfo) params[0];
                final RunInfo runInfo = (RunInfo) params[1];
                final String domainName = (String) params[2];
                final WechatInfo wechatInfo = (WechatInfo) params[3];
                // Cleared before the activity check, so a later show can start a fresh load even
                // if this result is dropped.
                loadTask = null;

                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The callback may arrive off the main thread, so view and preference updates are
                // posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 200 changes anything; any other status leaves the form as it
                        // was, with no message.
                        if (result.statusCode == 200) {
                            shopInfo.chain_addr = shop.chain_addr;
                            shopInfo.chain_id = shop.chain_id;
                            shopInfo.chain_name = shop.chain_name;
                            shopInfo.invoice = shop.invoice;
                            shopInfo.fax = shop.fax;
                            shopInfo.tel = shop.tel;

                            PreferenceHelper.putString(getHostActivity(), PreferenceHelper.shopNameKey, shop.chain_name);
                            PreferenceHelper.putString(getHostActivity(), PreferenceHelper.shopFaxKey, shop.fax);
                            PreferenceHelper.putString(getHostActivity(), PreferenceHelper.shopInvoiceKey, shop.invoice);
                            PreferenceHelper.putString(getHostActivity(), PreferenceHelper.shopTelKey, shop.tel);
                            PreferenceHelper.putString(getHostActivity(), PreferenceHelper.shopAddressKey, shop.chain_addr);
                            PreferenceHelper.putString(getHostActivity(), PreferenceHelper.shopDomainNameKey, domainName);
                            // Replaces whatever the remark holds, including text the user has
                            // typed, and uses a placeholder word when the shop has no phone
                            // number.
                            remarkEdit.setText(String.format("请您按约定时间前来门店，如有其他问题请拨打门店联系电话：%s。",
                                    TextUtils.isEmpty(shopInfo.tel) ? "无" : shopInfo.tel));
                        }
                    }
                });
            }
        });
        loadTask.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reservation, container, false);
        initViews(root);
        // onShowPage checks mCreated before loading, so a show before this point loads nothing,
        // and the call below catches up.
        mCreated = true;
        // The page may already be showing before its view was created.
        if (mShowing) {
            onShowPage();
        }
        return root;
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
        // Runs on every show once the view exists, and the loadTask guard prevents overlapping
        // requests.
        if (mCreated) {
            loadShopInfo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so a show after the view is destroyed starts no load that would
        // write to the old views.
        mCreated = false;
        super.onDestroyView();
    }

    private void submitReply(BookTask task) {
        // Returns at once while a reply is in flight, so repeated taps do not send duplicates.
        if (replyTask != null) return;

        replyTask = new ReplyTaskRequest(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void handleResult(final TaskResult result, final Object... params) {
                // Cleared first so the user can submit again after an error dialog.
                replyTask = null;
                final Activity activity = getHostActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On 200 the activity finishes with RESULT_OK and the close animation. On
                        // 212 the server's desc is shown, or a fixed message when desc is empty.
                        // Every other status goes to TaskResult.handleStatusCode.
                        if (result.statusCode == 200) {
                            Utils.showToast(getHostActivity(), "回复成功");
                            getHostActivity().setResult(Activity.RESULT_OK);
                            getHostActivity().finish();
                            getHostActivity().overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
                        } else if (result.statusCode == 212) {
                            String message = TextUtils.isEmpty(result.desc) ? "已经推送5次，不可继续推送" : result.desc;
                            new TaskResultDialog(getHostActivity(), message).show();
                        } else {
                            result.handleStatusCode(getHostActivity());
                        }
                    }
                });
            }
        }, task);

        // The reservation is sent as the request payload, and its callback reports the status
        // handled above.
        replyTask.start();
    }
}
