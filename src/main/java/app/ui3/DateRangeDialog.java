/*
 * A non-cancelable dialog for choosing a start and an end date. Both bounds start out as today's
 * values from DateUtils2. Tapping the start or end header opens a material date picker seeded with
 * the current bound. The picker's callback stores the new bound and shows it as yyyy-MM-dd. The
 * done button checks the order of the two bounds and hands them to the TaskListener before
 * closing.
 */
package app.ui3;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.draveto.auto.InitApp;
import com.draveto.auto.R;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateRangeDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private final TaskListener listener;
    /**
     * Epoch milliseconds. The start picker always sets it to 00:00:00.000 of the chosen day.
     */
    private long startTime;
    /**
     * Epoch milliseconds. The end picker always sets it to 23:59:59.000 of the chosen day.
     */
    private long endTime;
    private TextView startView;
    private TextView endView;
    /**
     * The same two-slot array is filled and passed out on every successful done click, so a later
     * click overwrites what an earlier listener received.
     */
    private long[] range = new long[2];

    public DateRangeDialog(Activity activity, TaskListener listener) {
        super(activity, R.style.TaskDialog);
        this.activity = activity;

        setContentView(R.layout.dialog_date_range);
        setCancelable(false);
        setCanceledOnTouchOutside(true);
        this.listener = listener;

        startView = (TextView) findViewById(R.id.tv_start);
        endView = (TextView) findViewById(R.id.tv_end);
        findViewById(R.id.tv_start_h).setOnClickListener(this);
        findViewById(R.id.tv_end_h).setOnClickListener(this);
        findViewById(R.id.bt_done).setOnClickListener(this);

        // Fills both bounds and their labels before the first show, so done works even if the user
        // picks nothing.
        refreshDates();
    }

    /**
     * Resets both bounds to DateUtils2's start and end of today and shows them through
     * DateUtils2.formatDate rather than the picker's yyyy-MM-dd format.
     */
    public void refreshDates() {
        startTime = DateUtils2.getTodayStart().getTime();
        endTime = DateUtils2.getTodayEnd().getTime();
        startView.setText(DateUtils2.formatDate(startTime));
        endView.setText(DateUtils2.formatDate(endTime));
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.tv_start_h:
                // Seeds the picker with the current start so it opens on that day. Calendar.MONTH
                // is zero-based, which matches what the picker expects and returns.
                Calendar preCal1 = Calendar.getInstance();
                preCal1.setTimeInMillis(startTime);

                DatePickerDialog startDP = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                        Calendar c = Calendar.getInstance();
                        // The picker's zero-based month is passed straight to Calendar.set. The
                        // second call clears the milliseconds left over from getInstance.
                        c.set(year, month, day, 0, 0, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        startTime = c.getTimeInMillis();

                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        startView.setText(sDateFormat.format(startTime));
                    }
                }, preCal1.get(Calendar.YEAR), preCal1.get(Calendar.MONTH),
                        preCal1.get(Calendar.DATE));

                startDP.setAccentColor(InitApp.getInstance().getResources().getColor(R.color.color_accent));
                // The activity must be a FragmentActivity; any other Activity fails with
                // ClassCastException here.
                startDP.show(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(), "DatePicker");
                break;

            case R.id.tv_end_h:
                Calendar preCal2 = Calendar.getInstance();
                preCal2.setTimeInMillis(endTime);

                DatePickerDialog endDP = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                        Calendar c = Calendar.getInstance();
                        // End of day keeps a same-day range valid: choosing one day for both gives
                        // start 00:00:00 and end 23:59:59.
                        c.set(year, month, day, 23, 59, 59);
                        c.set(Calendar.MILLISECOND, 0);
                        endTime = c.getTimeInMillis();

                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        endView.setText(sDateFormat.format(endTime));
                    }
                }, preCal2.get(Calendar.YEAR), preCal2.get(Calendar.MONTH),
                        preCal2.get(Calendar.DATE));

                endDP.setAccentColor(InitApp.getInstance().getResources().getColor(R.color.color_accent));
                endDP.show(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(), "DatePicker");
                break;

            case R.id.bt_done:
                // Only a start strictly after the end is refused with a toast. Equal bounds are
                // accepted.
                if (startTime > endTime) {
                    Utils.showToast("截止日期必须大于开始日期");
                } else {
                    range[0] = startTime;
                    range[1] = endTime;
                    // The listener gets a one-element array wrapping range. The dialog closes even
                    // when there is no listener.
                    if (listener != null) listener.onResult(new long[][]{range});
                    dismiss();
                }
                break;
        }

    }

    @Override
    public void show() {
        // Guards against a second show while the dialog is already visible.
        if (isShowing()) return;
        super.show();
    }

}
