/*
 * Offers a choice of expiry date, either a preset offset from today (1, 2 or 10 years) or a custom
 * date, and passes it to the TaskListener as a one-element String array. The inner
 * YearOptionAdapter works out each preset's label and formatted date once, when the dialog is
 * built, and fills the grid. A preset tap sends that stored date. The custom entry opens a
 * material DatePickerDialog whose pick is formatted by DateUtils2 and sent the same way. Every tap
 * closes this dialog, and the layout's confirm button is hidden.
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

public class ExpiryYearDialog extends Dialog {
    /**
     * May be null; each delivery checks it, so without a listener choices are silently dropped.
     */
    private TaskListener callback;

    public ExpiryYearDialog(Activity activity, TaskListener taskListener) {
        super(activity, R.style.AppDialog);

        setContentView(R.layout.dialog_service_cycle);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.callback = taskListener;

        ((TextView) findViewById(R.id.option_title)).setText("过期时间");
        AtMostGridView gridView = (AtMostGridView) findViewById(R.id.gridview);
        final YearOptionAdapter adapter = new YearOptionAdapter(activity,
                new int[]{1, 2, 10, -1});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YearOptionAdapter.YearOption option = adapter.getOption(position);
                // The custom entry is found by its label text, which must stay identical to the
                // one YearOptionAdapter assigns.
                if (!"自定义".equals(option.label)) {
                    if (callback != null) {
                        callback.onResult(new String[]{option.date});
                    }
                } else {
                    // The activity is used as a FragmentActivity inside showDatePicker, so any
                    // other Activity makes the custom choice throw ClassCastException.
                    showDatePicker(activity);
                }
                // Runs in both branches; the picker is shown through the activity's fragment
                // manager and stays open after this dialog is dismissed.
                dismiss();
            }
        });

        findViewById(R.id.btn_confirm).setVisibility(View.GONE);
    }

    /**
     * Starts on today's date. Only year, month and day are set on the result Calendar, so the time
     * of day remains the current time; monthOfYear is zero-based, matching Calendar.MONTH.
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
        // A second show while visible is ignored rather than stacking the dialog.
        if (isShowing()) {
            return;
        }
        super.show();
    }

    /**
     * Holds one YearOption per requested offset, in input order, and renders each as a label and
     * date row.
     */
    class YearOptionAdapter extends BaseAdapter {
        private Context context;

        /**
         * An untyped list of YearOption; getOption and getView cast each element back.
         */
        private ArrayList options;

        public YearOptionAdapter(Context context, int[] years) {
            this.context = context;

            options = new ArrayList();
            for (int i = 0; i < years.length; i++) {
                // A new Calendar for each entry means each offset counts from now: 1, 2 and 10
                // years, not 1, 3 and 13 cumulatively.
                Calendar calendar = Calendar.getInstance();
                int year = years[i];
                YearOption option = new YearOption();
                if (year > 0) {
                    // Calendar adjusts invalid days, so Feb 29 plus one year lands on Feb 28.
                    calendar.add(Calendar.YEAR, year);
                    option.label = String.format("%d年", year);
                    option.date = DateUtils2.formatDate(calendar.getTimeInMillis());
                } else if (year == -1) {
                    option.label = "自定义";
                    option.date = "";
                }
                options.add(option);
            }
        }

        public YearOption getOption(int position) {
            return (YearOption) options.get(position);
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
         * Recycles convertView when available and reads its TextViews from the holder in its tag
         * instead of searching again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            YearViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_cycle,
                        null);
                viewHolder = new YearViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.dialog_name);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.dialog_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (YearViewHolder) convertView.getTag();
            }
            YearOption option = (YearOption) options.get(position);
            viewHolder.option = option;
            viewHolder.nameView.setText(option.label);
            viewHolder.dateView.setText(option.date);
            return convertView;
        }

        class YearViewHolder {
            TextView nameView;
            TextView dateView;
            YearOption option;
        }

        /**
         * Defaults of an empty string keep the row text non-null for unmatched offsets.
         */
        public class YearOption {
            public String label = "";
            public String date = "";
        }
    }
}
