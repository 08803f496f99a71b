/*
 * Holds one employee's attendance for a single date. It covers clock-in and clock-out times, their
 * coordinates and device ids, the preset times, working hours, and cheat, late and early-leave
 * counts. It is filled leniently from a JSON object.
 */
package com.draveto.auto.main.data.model;

import org.json.JSONObject;

public class AttendanceRecord {
    public long recordGuid;
    public long employeeGuid;
    public String employeeName;
    public String clockDate;
    public String inClockTime;
    public double inClockLongitude;
    public double inClockLatitude;
    public String inClockDeviceId;
    public String outClockTime;
    public double outClockLongitude;
    public double outClockLatitude;
    public String outClockDeviceId;
    public String presetClockInTime;
    public String presetClockOutTime;
    public double workingHours;
    public long cheatCount;
    public long lateCount;
    public long earlyLeaveCount;

    /**
     * The opt getters never throw and make no key required. A missing long becomes 0 and a missing
     * string becomes "". A missing double becomes NaN, not 0, so check coordinates and working
     * hours for NaN before using them.
     */
    public void readFromJson(JSONObject jsonObject) {
        recordGuid = jsonObject.optLong("guid");
        employeeGuid = jsonObject.optLong("employee_guid");
        employeeName = jsonObject.optString("employee_name");
        clockDate = jsonObject.optString("date");
        inClockTime = jsonObject.optString("in_clock_time");
        inClockLongitude = jsonObject.optDouble("in_clock_longitude");
        inClockLatitude = jsonObject.optDouble("in_clock_latitude");
        inClockDeviceId = jsonObject.optString("in_clock_device_id");
        outClockTime = jsonObject.optString("out_clock_time");
        outClockLongitude = jsonObject.optDouble("out_clock_longitude");
        outClockLatitude = jsonObject.optDouble("out_clock_latitude");
        outClockDeviceId = jsonObject.optString("out_clock_device_id");
        presetClockInTime = jsonObject.optString("preset_clock_in_time");
        presetClockOutTime = jsonObject.optString("preset_clock_out_time");
        workingHours = jsonObject.optDouble("working_hours");
        // These three counts are read with optInt and then widened to long, so they only ever hold
        // values that fit in an int.
        cheatCount = jsonObject.optInt("cheat");
        lateCount = jsonObject.optInt("late");
        earlyLeaveCount = jsonObject.optInt("early_leave");
    }
}
