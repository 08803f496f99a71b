package app.picker;

import android.app.DatePickerDialog;
import android.content.Context;

import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.OnResultListener3;

import java.util.Calendar;

/**
 * Date picker dialog that hands the picked day to the listener as values[0] in the form
 * yyyy-MM-dd (DateUtils2.formatDate / parseDate).
 */
public class DateSelectDialog extends DatePickerDialog {

    public DateSelectDialog(Context context, final OnResultListener3 listener) {
        super(context);
        setOnDateSetListener(new OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // The picker's month is zero-based, as Calendar.set expects, so no offset is
                // added. The current time of day stays set, but only the day reaches formatDate.
                calendar.set(year, month, dayOfMonth);
                if (listener != null) {
                    listener.onCallback(new String[]{DateUtils2.formatDate(calendar.getTimeInMillis())});
                }
            }
        });
    }

    /** Opens the picker on the day of the given time (milliseconds). */
    public void setInitialTime(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // Calendar.MONTH is zero-based, the same convention updateDate takes.
        updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
