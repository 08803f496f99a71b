/*
 * Task detail read from one server JSON object; brand and model are optional there and default to
 * empty, while every other key is required.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationTaskDetail {
    public long guid;

    public String name = "";
    public String launchEmployee = "";

    public long createTimestamp;
    public long tipsTimestamp;
    public int doneFlag;

    public String remark = "";
    /**
     * lastUpdate starts at -1 and is not set by readFromJson, so it stays -1 until assigned
     * directly.
     */
    public long lastUpdate = -1;

    /**
     * These five fields have no default and stay null or 0 until readFromJson runs.
     */
    public String service;
    public long lastServiceTimestamp;
    public String ownerName;
    public String ownerPhone;
    public String plateNum;
    /** Car brand and model shown by TaskEditFragment; optional in the reply. */
    public String brand = "";
    public String model = "";

    public void readFromJson(JSONObject jsObj) throws JSONException {
        // A missing required key makes its getter throw JSONException midway, and the fields read
        // before it stay overwritten.
        guid = jsObj.getLong("guid");

        name = jsObj.getString("name");
        launchEmployee = jsObj.getString("launch_employee");
        createTimestamp = jsObj.getLong("create_timestamp");
        tipsTimestamp = jsObj.getLong("tips_timestamp");
        doneFlag = jsObj.getInt("done_flag");
        remark = jsObj.getString("remark");

        service = jsObj.getString("service");
        lastServiceTimestamp = jsObj.getLong("last_service_timestamp");
        ownerName = jsObj.getString("owner_name");
        ownerPhone = jsObj.getString("owner_phone");
        plateNum = jsObj.getString("plate_num");
        brand = jsObj.optString("brand", "");
        model = jsObj.optString("model", "");
    }
}
