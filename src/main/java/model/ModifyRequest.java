/*
 * Task record read from a server JSON object or a Parcel and written to a Parcel. The parcel form
 * also carries startTimestamp and finishTimestamp, which the JSON never sets, so they keep -1 or
 * their earlier values after readFromJson.
 */
package model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyRequest {
    public long guid;

    public String name = "";
    public String content = "";
    public String launchEmployee = "";
    public String implementEmployee = "";

    public String remark = "";

    /**
     * Both start at -1 and change only through readFromParcel or direct assignment.
     */
    public long startTimestamp = -1;
    public long finishTimestamp = -1;
    public long createTimestamp;
    public long tipsTimestamp;
    public int doneFlag;
    /** Employee the task is assigned to; -1 = not chosen (not sent on modify). Not in JSON or parcel. */
    public long employeeGuid = -1;
    /** Edit screen only (TaskEditFragment2): urgent flag (1 = urgent) and creator guid. Not in JSON or parcel. */
    public int urgent;
    public long creatorGuid = -1;

    /**
     * All nine keys read here are required; a missing one makes its getter throw JSONException,
     * and the fields before it stay overwritten.
     */
    public void readFromJson(JSONObject jsObj) throws JSONException {
        guid = jsObj.getLong("guid");

        name = jsObj.getString("name");
        content = jsObj.getString("content");
        launchEmployee = jsObj.getString("launch_employee");
        implementEmployee = jsObj.getString("implement_employee");
        createTimestamp = jsObj.getLong("create_timestamp");
        tipsTimestamp = jsObj.getLong("tips_timestamp");
        doneFlag = jsObj.getInt("done_flag");
        remark = jsObj.getString("remark");
    }

    /**
     * Order must match writeToParcel exactly, since longs and strings interleave (guid, name,
     * content, launchEmployee, startTimestamp, implementEmployee, finishTimestamp and so on); a
     * change on one side misreads every later field.
     */
    public void readFromParcel(Parcel pcl) {
        guid = pcl.readLong();

        name = pcl.readString();
        content = pcl.readString();
        launchEmployee = pcl.readString();
        startTimestamp = pcl.readLong();
        implementEmployee = pcl.readString();
        finishTimestamp = pcl.readLong();
        createTimestamp = pcl.readLong();
        tipsTimestamp = pcl.readLong();
        doneFlag = pcl.readInt();
        remark = pcl.readString();
    }

    /**
     * employeeGuid, urgent and creatorGuid are not written, so an object rebuilt from this parcel
     * keeps their defaults.
     */
    public void writeToParcel(Parcel pcl) {
        pcl.writeLong(guid);

        pcl.writeString(name);
        pcl.writeString(content);
        pcl.writeString(launchEmployee);
        pcl.writeLong(startTimestamp);
        pcl.writeString(implementEmployee);
        pcl.writeLong(finishTimestamp);
        pcl.writeLong(createTimestamp);
        pcl.writeLong(tipsTimestamp);
        pcl.writeInt(doneFlag);
        pcl.writeString(remark);
    }
}
