/*
 * Holds the attendance totals for a period: days attended, late, early-leave and abnormal counts,
 * average grade and total working hours.
 */
package com.draveto.auto.main.data.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceSummary {
    public int attendDays; // 出勤天数
    public int lateTimes; // 迟到次数
    public int earlyLeaveTimes; // 早退次数
    public int abnormalTimes; // 异常考勤次数
    public double averageGrade; // 平均评分
    public double workingHours; // 总工作时长

    /**
     * Each getter throws JSONException on a missing or non-numeric value, so all six keys are
     * required.
     */
    public void readFromJson(JSONObject jsonObject) throws JSONException {
        attendDays = jsonObject.getInt("attend_days");
        lateTimes = jsonObject.getInt("late_times");
        earlyLeaveTimes = jsonObject.getInt("early_leave_times");
        abnormalTimes = jsonObject.getInt("abnormal_times");
        averageGrade = jsonObject.getDouble("average_grade");
        workingHours = jsonObject.getDouble("working_hours");
    }
}
