/*
 * Offers a choice of expiry date, either a preset offset from today (1, 3 or 12 months) or a
 * custom date, and passes it to the TaskListener as a one-element String array. The inner
 * MonthOptionAdapter computes each preset's label and formatted date once, when the dialog is
 * built, and fills the grid. Tapping a preset sends its stored date. Tapping the custom entry
 * opens a material DatePickerDialog whose pick is formatted by DateUtils2 and sent the same way.
 * Every tap dismisses this dialog, and the shared layout's confirm button is hidden.
 */
package com.draveto.auto.customer.ui;

import androidx.fragment.app.FragmentActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draveto.auto.InitApp;
import com.draveto.auto.R;
import com.draveto.auto.main.ui.widget.AtMostGridView;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.TaskListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class ExpiryMonthDialog extends Dialog {
    /**
     * May be null; every delivery checks it first, so a null listener just means choices go
     * nowhere.
     */
    private final TaskListener callback;

    public ExpiryMonthDialog(Context context, TaskListener taskListener) {
        super(context, R.style.AppDialog);

        setContentView(R.layout.dialog_service_cycle);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.callback = taskListener;

        ((TextView) findViewById(R.id.option_title)).setText("过期时间");
        AtMostGridView gridView = (AtMostGridView) findViewById(R.id.gridview);
        final MonthOptionAdapter adapter = new MonthOptionAdapter(context,
                new int[]{1, 3, 12, -1});
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MonthOptionAdapter.MonthOption option = adapter.getOption(position);
                // The custom entry is recognized by its label text, so this string must match the
                // one set in MonthOptionAdapter.
                if (!"自定义".equals(option.label)) {
                    if (callback != null) {
                        callback.onResult(new String[]{option.date});
                    }
                } else {
                    // The context must be an Activity here and a FragmentActivity inside
                    // showDatePicker, or choosing the custom entry throws ClassCastException.
                    showDatePicker((Activity) context);
                }
                // Runs in both branches; the date picker is shown through the activity's fragment
                // manager, so it stays up after this dialog closes.
                dismiss();
            }
        });

        findViewById(R.id.btn_confirm).setVisibility(View.GONE);
    }

    /**
     * The picker opens on today's date. Only year, month and day are overwritten in the result, so
     * the time of day stays the current time. monthOfYear is zero-based like Calendar.MONTH, so it
     * is set as is.
     */
    private void showDatePicker(Activity activity) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = DatePickerDialog.newInstance((view, year, monthOfYear, dayOfMonth) -> {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.YEAR, year);
            calendar1.set(Calendar.MONTH, monthOfYear);
            calendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            if (callback != null) {
                callback.onResult(new String[]{DateUtils2.formatDate(calendar1.getTimeInMillis())});
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setAccentColor(InitApp.getInstance().getResources().getColor(R.color.picker_accent));
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "DatePicker");
    }

    @Override
    public void show() {
        // Calling show again while visible does nothing instead of showing the dialog twice.
        if (isShowing()) {
            return;
        }
        super.show();
    }

    /**
     * Holds one MonthOption per requested offset, in the order given, and renders each as a label
     * and date row.
     */
    class MonthOptionAdapter extends BaseAdapter {
        private Context context;

        /**
         * An untyped list of MonthOption, so getOption and getView cast on the way out.
         */
        private ArrayList options;

        public MonthOptionAdapter(Context context, int[] months) {
            this.context = context;

            options = new ArrayList();
            for (int i = 0; i < months.length; i++) {
                // A fresh Calendar per entry keeps the offsets independent: 1, 3 and 12 all count
                // from now, not 1, 4 and 16.
                Calendar calendar = Calendar.getInstance();
                int month = months[i];
                MonthOption option = new MonthOption();
                if (month > 0) {
                    // Calendar clamps to the month's last day, so for example Jan 31 plus one
                    // month gives the end of February.
                    calendar.add(Calendar.MONTH, month);
                    option.label = String.format("%d个月后", month);
                    option.date = DateUtils2.formatDate(calendar.getTimeInMillis());
                } else if (month == -1) {
                    option.label = "自定义";
                    option.date = "";
                }
                options.add(option);
            }
        }

        public MonthOption getOption(int position) {
            return (MonthOption) options.get(position);
        }

        @Override
        public int getCount() {
            if (options != null) {
                return options.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given one and finds its views through the holder stored in the
         * tag, instead of looking them up again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_cycle,
                        null);
                viewHolder = new MonthViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.dialog_name);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.dialog_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MonthViewHolder) convertView.getTag();

            }
            MonthOption option = (MonthOption) options.get(position);
            viewHolder.option = option;
            viewHolder.nameView.setText(option.label);
            viewHolder.dateView.setText(option.date);
            return convertView;
        }

        class MonthViewHolder {
            TextView nameView;
            TextView dateView;
            MonthOption option;
        }

        /**
         * Both fields default to an empty string, so an unmatched offset renders as a blank row.
         */
        public class MonthOption {
            public String label = "";
            public String date = "";
        }
    }
}
