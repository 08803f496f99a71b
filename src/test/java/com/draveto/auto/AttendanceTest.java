/*
 * Drives the attendance screens under Robolectric against the stub server that ServerTest
 * provides. Before each test, setUp has already logged in an employee, opened the user page and
 * saved punch settings at the shop's coordinates with a 100 m range. A test fixes the server's
 * clock with at, then calls punch. That helper taps an icon, reports a GPS fix through the shadow
 * LocationManager and returns the dialog the app answers with. The helpers open and allText follow
 * the app from screen to screen and read what each screen shows. punch and the tests rely on the
 * page field, so they need setUp to have run first.
 */
package com.draveto.auto;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.main.ui.activity.PunchConfigActivity;
import com.draveto.auto.main.ui.activity.UserPageActivity;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attendance (jobs 53, 54): punch settings, punching in and out from the user page, and the statistics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AttendanceTest extends ServerTest {
    /**
     * This is the punch place. In latitude, 0.0005 degrees is about 55 m and 0.02 degrees is about
     * 2.2 km. In longitude at this latitude, 0.0005 degrees is about 47 m. So the small offsets
     * the tests use stay inside the 100 m range, and 0.02 degrees falls outside it.
     */
    static final double SHOP_LAT = 31.2304, SHOP_LNG = 121.4737;

    /**
     * This user page is set by setUp, and every punch taps its icons.
     */
    UserPageActivity page;

    @Before
    public void setUp() throws Exception {
        MainActivity main = TestApp.loginEmployee(server);
        // Both location permissions are granted before any screen is opened, because the settings
        // and punch screens read the position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The GPS provider is enabled so that the fixes position simulates can reach the app.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TestApp.tap(main, R.id.employeeNameView);
        // open builds UserPageActivity from the intent that the name tap recorded.
        page = (UserPageActivity) open(main);
        // the settings: the place is where the phone stands now, 100 m around it, hours 09:00 to 17:00 (the defaults)
        TestApp.tap(page, R.id.punch_settings);
        PunchConfigActivity config = (PunchConfigActivity) open(page);
        // This waits until no dialog shows, so the settings screen has finished loading before its
        // fields are changed.
        TestApp.waitFor(() -> TestApp.shownDialog() == null);
        TestApp.tap(config, R.id.location_container);
        // The location row was tapped just before, so the fix reported here becomes the saved
        // punch place.
        position(SHOP_LAT, SHOP_LNG);
        TestApp.tap(config, R.id.distance_container);
        // This picks the 100 m option in the distance dialog, and the next line checks the label
        // it writes back.
        TestApp.press(TestApp.shownDialog().findViewById(R.id.tv_100));
        assertEquals("100米", text(config, R.id.tv_distance));
        TestApp.tap(config, R.id.btn_submit);
        // Waiting for the screen to finish keeps the tests from punching before the submit has
        // gone through.
        TestApp.waitFor(config::isFinishing);
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The activity the last one started. */
    static Activity open(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // opened only once. A second call returns null, and getComponent then throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class named in the intent is built with that same intent, so its extras arrive.
        // setup carries the activity through create, start, resume and visible.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
                next).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** All the text a view shows, its children's included. */
    static String dialogText(Dialog dialog) {
        return allText(dialog.getWindow().getDecorView());
    }

    static String allText(View view) {
        // A TextView adds its text and a newline. Any other view adds only what its children add,
        // visited depth first.
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        // The instanceof check sits in the loop condition, so for a view that is not a ViewGroup
        // the loop runs zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(allText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** The GPS reports this position. */
    static void position(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current time, so it is the newest one the app sees.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        // This runs the pending main-looper work, so listeners have handled the fix before the
        // caller goes on.
        TestApp.idle();
    }

    /** The stub server's time of day today. */
    void at(String hhmm) {
        // Only the stub server's clock moves; the app's clock stays as it is. For example,
        // at("09:20") fixes that clock at 09:20 today in the system zone.
        server.attendanceRoutes.clock = Clock.fixed(LocalDate.now().atTime(LocalTime.parse(hhmm))
                .atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
    }

    /** Punch in (or out, confirming) standing at lat/lng; returns the dialog the app answers with. */
    Dialog punch(boolean in, double lat, double lng) {
        TestApp.tap(page, in ? R.id.punch_in_icon : R.id.punch_out_icon);
        // A punch-out first asks for confirmation, and this helper confirms it with the dialog's
        // negativeButton.
        if (!in) TestApp.press(TestApp.shownDialog().findViewById(R.id.negativeButton));
        // The dialog showing now is remembered, and the answer is taken to be the next dialog that
        // is a different one.
        Dialog loading = TestApp.shownDialog();
        // The position is reported only after the tap, while that remembered dialog is up.
        position(lat, lng);
        TestApp.waitFor(() -> TestApp.shownDialog() != null && TestApp.shownDialog() != loading);
        return TestApp.shownDialog();
    }

    @Test
    public void punchInAndOutWithinPlaceAndHours() {
        // 08:55 is before the 09:00 start, and the fix is about 55 m north, inside 100 m, so this
        // punch-in must succeed.
        at("08:55");
        Dialog done = punch(true, SHOP_LAT + 0.0005, SHOP_LNG);
        assertTrue(String.valueOf(done), dialogText(done).contains("打卡成功"));
        done.dismiss();
        // The page then has to show the server's fixed time 08:55 as the punch-in time.
        TestApp.waitFor(() -> text(page, R.id.punch_in_time).contains("08:55"));
        at("17:05");
        // 17:05 is after the 17:00 end, and the fix is about 47 m east, still inside the range.
        done = punch(false, SHOP_LAT, SHOP_LNG + 0.0005);
        assertTrue(dialogText(done).contains("打卡成功"));
        done.dismiss();
        TestApp.waitFor(() -> text(page, R.id.punch_out_time).contains("17:05"));
    }

    @Test
    public void lateAndEarlyPunchesShowInStatistics() throws Exception {
        // 09:20 is later than the 09:00 start, so this punch-in counts as late.
        at("09:20");
        punch(true, SHOP_LAT, SHOP_LNG).dismiss();
        // 16:30 is before 17:00, so this punch-out counts as leaving early.
        at("16:30");
        punch(false, SHOP_LAT, SHOP_LNG).dismiss();
        TestApp.tap(page, R.id.statistics);
        Activity stats = open(page);
        // After loading, the statistics must read 1 1 1 0 7.17. The 7.17 is 09:20 to 16:30, which
        // is 430 minutes; 430 / 60 = 7.1666…, rounded to two places.
        TestApp.waitFor(() -> TestApp.shownDialog() == null);
        // attend days, late, early leave, abnormal, hours (where StatsFragment.showStats puts them)
        assertEquals("1 1 1 0 7.17", text(stats, R.id.stats_text) + " " + text(stats, R.id.late_count) + " "
                + text(stats, R.id.early_leave) + " " + text(stats, R.id.abnormal) + " " + text(stats, R.id.start_time));
        TestApp.tap(stats, R.id.to_late);
        Activity late = open(stats);
        // The list of late punches shows the actual time 09:20 next to the required 09:00.
        TestApp.waitFor(() -> allText(late.getWindow().getDecorView()).contains("迟到时间：09:20"));
        assertTrue(allText(late.getWindow().getDecorView()).contains("规定时间：09:00"));
        TestApp.tap(stats, R.id.to_score);
        Activity scores = open(stats);
        // The score screen is opened from the same statistics screen. It has no entries, so its
        // empty view must read 无.
        TestApp.waitFor(() -> "无".equals(text(scores, R.id.btn_empty)));
    }

    @Test
    public void punchOutsideRangeIsRefusedAndMissingPunchOutIsAbnormal() throws Exception {
        at("08:50");
        // This fix is about 2.2 km north of the place, so the punch is refused with an
        // out-of-range message.
        Dialog refused = punch(true, SHOP_LAT + 0.02, SHOP_LNG);
        assertTrue(dialogText(refused), dialogText(refused).contains("打卡失败")
                && dialogText(refused).contains("不在打卡范围内"));
        refused.dismiss();
        // The second punch-in, at the place itself, succeeds at the same fixed 08:50.
        punch(true, SHOP_LAT, SHOP_LNG).dismiss();
        TestApp.waitFor(() -> text(page, R.id.punch_in_time).contains("08:50"));
        TestApp.tap(page, R.id.abnormal_detail);
        // No punch-out is made, so the abnormal details dialog must appear and hold the expected
        // employee name.
        TestApp.waitFor(() -> TestApp.shownDialog() != null && dialogText(TestApp.shownDialog()).contains("李明"));
        TestApp.shownDialog().dismiss();
        TestApp.tap(page, R.id.statistics);
        Activity stats = open(page);
        TestApp.waitFor(() -> TestApp.shownDialog() == null);
        // The expected 1 0 1 means one attend day, no late punch, and one abnormal day from the
        // missing punch-out.
        assertEquals("1 0 1", text(stats, R.id.stats_text) + " " + text(stats, R.id.late_count) + " "
                + text(stats, R.id.abnormal));
    }

    @Test
    public void settingsWithClockOutBeforeClockInAreRefused() throws Exception {
        TestApp.tap(page, R.id.punch_settings);
        PunchConfigActivity config = (PunchConfigActivity) open(page);
        TestApp.waitFor(() -> TestApp.shownDialog() == null);
        // The settings reopen with the 100 m that setUp saved, which shows they were stored and
        // read back.
        assertEquals("100米", text(config, R.id.tv_distance));
        TestApp.tap(config, R.id.end_time_container);
        // The end-time picker is a fragment tagged TimePicker. Its radial layout is set straight
        // to 08:30 instead of dragging the clock hands.
        TimePickerDialog picker = (TimePickerDialog) config.getSupportFragmentManager().findFragmentByTag("TimePicker");
        ((RadialPickerLayout) picker.getDialog().findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(8, 30));
        TestApp.press(picker.getDialog().findViewById(R.id.mdtp_ok));
        TestApp.idle();
        assertEquals("08:30", text(config, R.id.et_end_time));
        // An 08:30 end is earlier than the 09:00 start, so the submit is refused with a message.
        TestApp.tap(config, R.id.btn_submit);
        TestApp.waitFor(() -> TestApp.shownDialog() != null && dialogText(TestApp.shownDialog()).contains("下班时间必须晚于上班时间"));
        // The screen must stay open after the refusal.
        assertFalse(config.isFinishing());
    }
}
