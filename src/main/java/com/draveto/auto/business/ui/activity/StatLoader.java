/*
 * Turns a range choice given as a numeric string into a time span in milliseconds and hands it to
 * a TaskListener. The constructor precomputes four spans once: everything up to now, everything
 * before the start of the month three months back, from that month start to now, and from the
 * first day of the current month to now. An index of four or more opens a DateRangeDialog instead,
 * which is created on first use and reused after that.
 */
package com.draveto.auto.business.ui.activity;

import android.app.Activity;

import app.ui3.DateRangeDialog;

import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.TaskListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Load stat through different ranges.
 */
public class StatLoader {
  private Activity activity;
  private DateRangeDialog dialog;

  private List ranges;
  private int selectedIndex;

  public StatLoader(final Activity act) {
    activity = act;
    initRanges();
  }

  private void initRanges() {
    ranges = new ArrayList();

    Calendar calendar = Calendar.getInstance();
    // now is captured once here, so every range ending at now ends at construction time, not at
    // selection time.
    final long now = calendar.getTimeInMillis();
    ranges.add(new long[] { 0, now }); // Overall.

    // Calendar is lenient by default, so a negative month value rolls back into the previous year
    // instead of failing.
    calendar.set(DateUtils2.getCurrentYear(), DateUtils2.getCurrentMonth() - 3, 1, 0, 0, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    // Ends one second before the boundary so it does not overlap the next range, which starts
    // exactly there.
    ranges.add(new long[] { 0, calendar.getTime().getTime() - 1000 });
    ranges.add(new long[] { calendar.getTime().getTime(), now });

    ranges.add(new long[] { DateUtils2.getFirstDayOfCurrentMonth().getTime(), now });
  }

  private void showDialog(final TaskListener listener) {
    // Created once with the listener of the first call that needs it; later calls reuse that
    // dialog along with that listener.
    if (dialog == null) {
      dialog = new DateRangeDialog(activity, listener);
    }
    dialog.show();
  }

  public void selectRange(final String rangeIndex, final TaskListener listener) {
    int i = 0;
    // A null or non-numeric string leaves i at 0, which selects the overall range.
    try {
      i = Integer.valueOf(rangeIndex);
    } catch (Exception ignored) {}

    if (i < ranges.size()) {
      selectedIndex = i;

      long[] range = (long[]) ranges.get(i);
      if (listener != null) {
        // The listener receives an array holding a single {start, end} pair.
        listener.onResult(new long[][] { range });
      }
    } else { // Other date range.
      showDialog(listener);
    }
  }
}
