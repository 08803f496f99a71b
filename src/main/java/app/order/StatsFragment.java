/*
 * Shows daily recharge and consumption summaries for a date range, as a newest-first list and as a
 * two-line chart. The range comes from five tabs: four presets built in initRanges and a last tab
 * that opens DateRangeDialog. Each choice writes startDate and endDate as year/month/day strings
 * and calls loadData. loadData runs a StatLoadTask whose result is posted to the handler and
 * sorted for the list, then reversed for the chart. A call made while a load runs sets
 * reloadPending, and the finished load then discards its result and fetches again. Tapping a row
 * opens a detail activity for that day.
 */
package app.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.statistics.ui.activity.VipStatActivity;
import com.draveto.auto.util.DateUtils2;

import app.callback.ResultCallback;
import app.fragment.BaseFragment;
import app.task2.StatLoadTask;
import vip.DailySummary;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StatsFragment extends BaseFragment
		implements AdapterView.OnItemClickListener {
	private Context appContext;
	private Activity activity;
	private ListView listView;
	private RechargeAdapter adapter;
	private LineChart chart;
	// Each entry is a {start, end} pair in milliseconds for the preset ranges
	private List<long[]> rangeList;
	private ImageButton actionButton;
	/**
	 * Bound to the looper of the thread that creates the fragment; task callbacks post through it
	 * so view updates run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Non-null from loadData until the result callback runs; while it is set, new loadData calls
	 * only set reloadPending.
	 */
	private StatLoadTask loadTask;
	/**
	 * Set when loadData is called while a load is running; the dates are fetched once that load ends.
	 */
	private boolean reloadPending;
	/**
	 * Year/month/day strings with slashes, passed straight to StatLoadTask; initDates, the preset
	 * tabs and the dialog's OK button set them.
	 */
	private String startDate;
	private String endDate;

	/**
	 * Lets the user pick a custom start and end date with two pickers, both opening on today
	 * rather than on the shown dates. Picked dates go only to the dialog's text views; startDate
	 * and endDate change only when OK passes the order check.
	 */
	private class DateRangeDialog extends Dialog implements View.OnClickListener {
		private DatePickerDialog endPicker;
		private TextView endText;
		private DatePickerDialog startPicker;
		private TextView startText;
		private SimpleDateFormat dateFormat;

		public DateRangeDialog(Context context) {
			super(context, R.style.MyDialog);
			setContentView(R.layout.dlg_date_range);
			setCancelable(false);
			setCanceledOnTouchOutside(true);
			startText = (TextView) findViewById(R.id.start);
			startText.setText(startDate);
			endText = (TextView) findViewById(R.id.end);
			endText.setText(endDate);
			findViewById(R.id.btn_start).setOnClickListener(this);
			findViewById(R.id.btn_end).setOnClickListener(this);
			findViewById(R.id.btn_ok).setOnClickListener(this);
			// Both listeners read dateFormat when a date is picked, so assigning it a few lines
			// below is still in time.
			DatePickerDialog.OnDateSetListener startPickerListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar calendar = Calendar.getInstance();
					// The picker's month is zero-based like Calendar's, so it passes through
					// unchanged.
					calendar.set(year, monthOfYear, dayOfMonth);
					startText.setText(dateFormat.format(calendar.getTime()));
				}
			};
			DatePickerDialog.OnDateSetListener endPickerListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar c = Calendar.getInstance();
					c.set(year, monthOfYear, dayOfMonth);
					endText.setText(dateFormat.format(c.getTime()));
				}
			};
			// Same slash pattern as initDates, so text copied into startDate and endDate matches
			// what loadData sends.
			dateFormat = new SimpleDateFormat("yyyy/MM/dd");
			Calendar c = Calendar.getInstance();
			startPicker = new DatePickerDialog(
					activity, startPickerListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			endPicker = new DatePickerDialog(
					activity, endPickerListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
		}

		@Override
		public void onClick(View v) {
			if (v == null) {
				return;
			}
			switch (v.getId()) {
				case R.id.btn_start:
					startPicker.show();
					break;
				case R.id.btn_end:
					endPicker.show();
					break;
				case R.id.btn_ok: {
					// Comparing the strings works as a date comparison because the fixed-width,
					// zero-padded year-first format sorts like the dates themselves; equal dates
					// pass, so a one-day range is allowed.
					if (startText.getText().toString().compareTo(endText.getText().toString()) > 0) {
						Toast toast = Toast.makeText(appContext, "截止日期必须大于开始日期", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					startDate = startText.getText().toString();
					endDate = endText.getText().toString();
					// Highlights the last tab, the one that opened this dialog.
					highlightRange(rangeViews.size() - 1);
					loadData();
					dismiss();
					break;
				}
			}
		}
	}

	/**
	 * Loads summaries for startDate..endDate. A call made while a load is running is deferred until
	 * that load ends, and then the current dates are fetched.
	 */
	private void loadData() {
		// However many calls arrive during one load, they collapse into a single follow-up load.
		if (loadTask != null) {
			reloadPending = true;
			return;
		}
		loadTask = new StatLoadTask(appContext, new ResultCallback() {
			@Override
			public void onTaskStarted() {
				// Posted so the animation starts on the handler's thread whichever thread reports
				// the start.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (actionButton != null) {
							Animation anim = AnimationUtils.loadAnimation(
									appContext, R.anim.refresh_animation);
							actionButton.startAnimation(anim);
						}
					}
				});
			}

			@Override
			public void onResult(final TaskResult result, Object... args) {
				final ArrayList<DailySummary> records = (ArrayList<DailySummary>) args[0];
				// Cleared before posting, so the follow-up loadData inside the runnable can start
				// a new task.
				loadTask = null;
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (actionButton != null) {
							actionButton.clearAnimation();
						}
						// The finished result is dropped entirely, leaving list and chart
						// untouched, and the new load uses whatever dates are current now.
						if (reloadPending) {
							reloadPending = false;
							loadData();
							return;
						}
						if (result.statusCode == 200) {
							// The adapter gets its own sorted copy; results for days 3, 1 and 2
							// appear in the list as 3, 2, 1.
							ArrayList<DailySummary> clonedList = new ArrayList<DailySummary>();
							clonedList.addAll(records);
							Collections.sort(clonedList, dateComparator);
							adapter.setItems(clonedList);
							adapter.notifyDataSetChanged();

							// The chart runs from the oldest date to the newest
							ArrayList<DailySummary> reversedList = new ArrayList<DailySummary>();
							reversedList.addAll(clonedList);
							Collections.reverse(reversedList);
							renderChart(reversedList);
						} else {
							// Any status other than 200 leaves the list and chart as they were.
							result.handleStatusCode(activity);
						}
					}
				});
			}
		}, startDate, endDate);
		loadTask.start();
	}

	// Sorts by date, newest first
	private final Comparator dateComparator = new Comparator<DailySummary>() {
		private final Collator collator = Collator.getInstance();

		// Passing p2 before p1 flips the collator's ascending order.
		public int compare(DailySummary p1, DailySummary p2) {
			return collator.compare(p2.date, p1.date);
		}
	};


	/**
	 * Builds the adapter and the default range, six days back through today, seven days in all: if
	 * today is the 10th, the start is the 4th. Runs from onAttach, so both exist before
	 * onCreateView binds the list.
	 */
	private void initDates() {
		adapter = new RechargeAdapter(appContext);

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.add(Calendar.DAY_OF_MONTH, -6);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd");
		startDate = sf.format(c.getTimeInMillis());
		endDate = sf.format(System.currentTimeMillis());
	}

	/**
	 * Index of the tab highlighted when the views are built; onAttach reads it from the intent,
	 * with 2, the third tab, as default.
	 */
	private int selectedRange;

	/**
	 * initRangeViews runs first because bindRangeClicks iterates over rangeViews; rangeList only
	 * has to exist before a tab is tapped.
	 */
	private void initViews(View rootView) {
		initRangeViews(rootView.findViewById(R.id.range));
		initRanges();
		bindRangeClicks();

		final ActionBar bar = (ActionBar) rootView.findViewById(R.id.action_bar);
		bar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Activity a = getActivity();
				if (a != null) {
					a.finish();
					a.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}
			}
		});
		actionButton = bar.addImageButton(R.drawable.ic_menu_refresh, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});

		listView = (ListView) rootView.findViewById(android.R.id.list);
		TextView emptyView = (TextView) rootView.findViewById(R.id.empty);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		chart = (LineChart) rootView.findViewById(R.id.chart);
		chart.getAxisRight().setEnabled(false);
		chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		chart.getXAxis().setDrawGridLines(false);
		chart.setDescription("");
		chart.getXAxis().setAvoidFirstLastClipping(true);
	}

	/**
	 * Tabs 0 to 3 map by index to rangeList entries. The last tab has no entry and opens the
	 * dialog instead, so rangeList.get is reached only for the presets.
	 */
	private void bindRangeClicks() {
		for (int ix = 0; ix < rangeViews.size(); ix++) {
			final int index = ix;
			rangeViews.get(index).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The last view opens the custom range dialog
					if (index < rangeViews.size() - 1) {
						highlightRange(index);
						startDate = DateUtils2.formatSlashDate(rangeList.get(index)[0]);
						endDate = DateUtils2.formatSlashDate(rangeList.get(index)[1]);
						loadData();
					} else {
						DateRangeDialog dlg = new DateRangeDialog(activity);
						if (!activity.isFinishing()) {
							dlg.show();
						}
					}
				}
			});
		}
	}

	/**
	 * Filled by initRangeViews in display order; a tab's position doubles as its rangeList index.
	 */
	private List<TextView> rangeViews = new ArrayList<TextView>();

	private void initRangeViews(View root) {
		TextView textView = (TextView) root.findViewById(R.id.today);
		rangeViews.add(textView);
		textView = (TextView) root.findViewById(R.id.yesterday);
		rangeViews.add(textView);
		textView = (TextView) root.findViewById(R.id.last_7);
		// The third and fourth tabs are labelled "last 7 days" and "last 30 days".
		textView.setText("近7天");
		rangeViews.add(textView);
		textView = (TextView) root.findViewById(R.id.last_30);
		textView.setText("近30天");
		rangeViews.add(textView);
		textView = (TextView) root.findViewById(R.id.date_range);
		rangeViews.add(textView);

		highlightRange(selectedRange);
	}

	/**
	 * Four {start, end} pairs in the same order as the first four tabs. The 7- and 30-day spans
	 * end at today's end and start 6 and 29 days back, so each counts today: 29 earlier days plus
	 * today make 30.
	 */
	private void initRanges() {
		rangeList = new ArrayList();
		long[] tmpList = new long[2];
		tmpList[0] = DateUtils2.getTodayStart().getTime();
		tmpList[1] = DateUtils2.getTodayEnd().getTime();
		rangeList.add(tmpList);

		tmpList = new long[2];
		tmpList[0] = DateUtils2.getYesterdayStart().getTime();
		tmpList[1] = DateUtils2.getYesterdayEnd().getTime();
		rangeList.add(tmpList);

		tmpList = new long[2];
		tmpList[0] = DateUtils2.getDateSixDaysAgo().getTime();
		tmpList[1] = DateUtils2.getTodayEnd().getTime();
		rangeList.add(tmpList);

		tmpList = new long[2];
		tmpList[0] = DateUtils2.getStartOf29DaysAgo().getTime();
		tmpList[1] = DateUtils2.getTodayEnd().getTime();
		rangeList.add(tmpList);
	}

	/**
	 * Resets every tab to a transparent background and the normal text color, then marks one.
	 * Index 0 gets the left-end drawable, middle indices a red fill, and the last index the
	 * right-end drawable. It calls getContext, so the fragment must be attached.
	 */
	public void highlightRange(int index) {
		for (int i = 0; i < rangeViews.size(); i++) {
			rangeViews.get(i).setBackgroundResource(android.R.color.transparent);
			rangeViews.get(i).setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.battle_font_color));
		}
		if (index > 0 && index < rangeViews.size() - 1) {
			rangeViews.get(index).setBackgroundResource(R.color.red);
			rangeViews.get(index).setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.white));
		} else if (index == 0) {
			rangeViews.get(index).setBackgroundResource(R.drawable.select_left);
			rangeViews.get(index).setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.white));
		} else {
			rangeViews.get(index).setBackgroundResource(R.drawable.select_right);
			rangeViews.get(index).setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.white));
		}
	}

	/**
	 * Expects data oldest first. Each position i is the x index of both the recharge and the
	 * consumption point, so the two lines share the same x labels.
	 */
	private void renderChart(ArrayList<DailySummary> data) {
		ArrayList<Entry> y1 = new ArrayList<>();
		ArrayList<Entry> y2 = new ArrayList<>();
		ArrayList<String> xVals = new ArrayList<>();
		String strDate;
		for (int i = 0; i < data.size(); i++) {
			DailySummary summary = data.get(i);
			y1.add(new Entry((float) summary.recharge, i));
			y2.add(new Entry((float) summary.consume, i));
			// The axis label is the date minus its first five characters.
			strDate = summary.date.substring(5);
			xVals.add(strDate);
		}

		// The two series are labelled recharge and consumption.
		LineDataSet set1 = new LineDataSet(y1, "充值");
		set1.setLineWidth(2f);
		set1.setDrawValues(false);
		set1.setColor(Color.rgb(122, 180, 238));
		set1.setCircleColor(Color.rgb(122, 180, 238));
		LineDataSet set2 = new LineDataSet(y2, "消费");
		set2.setLineWidth(2f);
		set2.setDrawValues(false);
		set2.setColor(Color.rgb(67, 67, 72));
		set2.setCircleColor(Color.rgb(67, 67, 72));
		ArrayList<ILineDataSet> dataSets = new ArrayList<>();
		dataSets.add(set1);
		dataSets.add(set2);
		LineData chartData = new LineData(xVals, dataSets);

		chart.setData(chartData);
		chart.setVisibility(View.VISIBLE);
		chart.invalidate();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		// Without the extra, the third tab is selected, matching the seven-day span set by
		// initDates.
		selectedRange = this.activity.getIntent().getIntExtra("date_selected_pos", 2);

		initDates();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stats_fragment, container, false);
		initViews(view);
		mCreated = true;
		if (mShowing) {
			onShowPage();
		}
		return view;
	}

	@Override
	public void onHidePage() {
		super.onHidePage();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		// Returns without navigating when the adapter yields no record for the tapped position.
		final DailySummary record = adapter.getRecordAt(position);
		if (record == null) {
			return;
		}
		intent = new Intent(activity, VipStatActivity.class);
		// The detail screen receives only the row's date string, under extra_date.
		intent.putExtra("extra_date", record.date);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads; if a load is already running, this only sets reloadPending.
		onShowPage();
	}

	@Override
	public void onShowPage() {
		super.onShowPage();
		if (mCreated) {
			loadData();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
