/*
 * A serializable ledger entry holding amounts, category, payment account, dates, images and
 * picture paths. getType classifies the entry by earning alone, and getAmount returns the matching
 * amount. The start and end date getters and getPeriodText normalise the stored dates before
 * returning them, so reading them also rewrites the fields.
 */
package com.draveto.auto.model;

import android.text.TextUtils;

import com.draveto.auto.util.DateUtils;

import java.io.Serializable;
import java.util.List;

public class TicketInfo implements Serializable {

    /**
     * 起始日期
     */
    private String start_dt;
    /**
     * 截至日期
     */
    private String end_dt;
    /**
     * 流水号
     */
    private String serial_num;
    /**
     * 流水明细guid
     */
    private long guid;
    /**
     * 流水收入金额
     */
    private double earning;
    /**
     * 流水描述
     */
    private String description;
    /**
     * 所属分类guid
     */
    private long category_guid;
    /**
     * 所属分类名称
     */
    private String category_name;
    /**
     * 收款账户guid
     */
    private long pay_type_guid;
    /**
     * 收款账户名称
     */
    private String pay_type_name;
    /**
     * 录入时间
     */
    private String input_dt;
    /**
     * 支出金额
     */
    private double expend;
    /**
     * 流水相关图片列表
     */
    private List<Img> img_list;
    /**
     * 当前流水记录对应的图片列表
     */
    private List<String> currentPics;

    /**
     * Only getType produces these values; no field stores the type.
     */
    public static final int TYPE_EARNING = 1;
    public static final int TYPE_EXPEND = 2;

    /**
     * For example, earning 30 with expend 0 gives 30, and earning 0 with expend 50 gives 50.
     */
    public double getAmount() {
        return getType() == TYPE_EARNING ? earning : expend;
    }

    // keeps only the date part; an empty date becomes today
    private void substringDt() {
        // A date that contains a space is cut before its first space, so a value with a time part
        // keeps only the text before it. A date without a space is kept whole, and repeated calls
        // leave a trimmed value unchanged.
        if (!TextUtils.isEmpty(start_dt)) {
            String formatted = start_dt;
            int index = formatted.indexOf(" ");
            if (index != -1) {
                formatted = formatted.substring(0, index);
            }
            start_dt = formatted;
        } else {
            // An empty or null date is replaced by DateUtils.formatDate of the current time, and
            // that becomes the stored value from then on.
            start_dt = DateUtils.formatDate(System.currentTimeMillis());
        }

        if (!TextUtils.isEmpty(end_dt)) {
            String formatted = end_dt;
            int index = formatted.indexOf(" ");
            if (index != -1) {
                formatted = formatted.substring(0, index);
            }
            end_dt = formatted;
        } else {
            end_dt = DateUtils.formatDate(System.currentTimeMillis());
        }
    }

    public long getCategory_guid() {
        return category_guid;
    }

    public String getCategory_name() {
        return category_name;
    }

    public List<String> getCurrentPics() {
        return currentPics;
    }

    public String getDescription() {
        return description;
    }

    public double getEarning() {
        return earning;
    }

    public String getEnd_dt() {
        // Calling the getter normalises both dates in place. A raw value passed to setEnd_dt or
        // setStart_dt is therefore not what later reads return.
        substringDt();
        return end_dt;
    }

    public double getExpend() {
        return expend;
    }

    public long getGuid() {
        return guid;
    }

    public List<Img> getImg_list() {
        return img_list;
    }

    public String getInput_dt() {
        return input_dt;
    }

    public long getPay_type_guid() {
        return pay_type_guid;
    }

    public String getPay_type_name() {
        return pay_type_name;
    }

    public String getPeriodText() {
        substringDt();
        // Both dates are normalised first, and the text is the start and end dates joined by " ~
        // ".
        return String.format("%s ~ %s", start_dt, end_dt);
    }

    public String getSerial_num() {
        return serial_num;
    }

    public String getStart_dt() {
        substringDt();
        return start_dt;
    }

    /**
     * Any positive earning means the entry is an earning. Zero or negative earning, including the
     * case where both amounts are zero, counts as an expense.
     */
    public int getType() {
        if (earning > 0) {
            return TYPE_EARNING;
        }
        return TYPE_EXPEND;
    }

    public void setCategory_guid(long category_guid) {
        this.category_guid = category_guid;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    /**
     * currentPics is kept separate from img_list, and setting one never changes the other.
     */
    public void setCurrentPics(List<String> currentPics) {
        this.currentPics = currentPics;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEarning(double earning) {
        this.earning = earning;
    }

    public void setEnd_dt(String end_dt) {
        this.end_dt = end_dt;
    }

    public void setExpend(double expend) {
        this.expend = expend;
    }

    public void setGuid(long guid) {
        this.guid = guid;
    }

    public void setImg_list(List<Img> img_list) {
        this.img_list = img_list;
    }

    public void setInput_dt(String input_dt) {
        this.input_dt = input_dt;
    }

    public void setPay_type_guid(long pay_type_guid) {
        this.pay_type_guid = pay_type_guid;
    }

    public void setPay_type_name(String pay_type_name) {
        this.pay_type_name = pay_type_name;
    }

    public void setSerial_num(String serial_num) {
        this.serial_num = serial_num;
    }

    public void setStart_dt(String start_dt) {
        this.start_dt = start_dt;
    }
}
