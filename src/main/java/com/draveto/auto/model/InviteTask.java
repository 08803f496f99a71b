/*
 * Models a reminder task row that can also act as a section title in a list. LAYOUT_MODE chooses
 * between LAYOUT_TITLE and LAYOUT_ITEM, and layoutTitleName holds the text for title rows.
 * readFromJson fills the fields and derives plateNum and serviceType by splitting name on "-".
 * readFromParcel and writeToParcel move twelve fields in one fixed order, so they must change
 * together. match filters a task by keyword phrases checked against its name.
 */
package com.draveto.auto.model;

import android.os.Parcel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteTask implements Serializable {
	public static final int LAYOUT_TITLE = 0;
	public static final int LAYOUT_ITEM = 1;

	/**
	 * Defaults to 1, the LAYOUT_ITEM value; header rows set it to LAYOUT_TITLE (0).
	 */
	public int LAYOUT_MODE = 1;
	public String layoutTitleName = "";

	public boolean isOpenOption = false;

	public long guid;
	public String name = ""; //车牌号-服务项目
	public String plateNum;
	public String serviceType;  //服务项目
	public long create_timestamp;
	public long tips_timestamp;
	/**
	 * Stays -1, and service_item_name stays "", when the JSON lacks those keys.
	 */
	public long service_item_guid = -1;
	public String service_item_name = "";
	public long last_service_timestamp;
	public String service;
	public String owner_name;
	public String owner_phone;
	public String remark;
	public String title;

	public InviteTask() {
	}

	/**
	 * Sets only the service item name and the last service time; every other field keeps its
	 * default.
	 */
	public InviteTask(String service_item_name, long last_service_timestamp) {
		this.service_item_name = service_item_name;
		this.last_service_timestamp = last_service_timestamp;
	}

	/**
	 * A split with limit -1 keeps trailing empty parts, and element 0 always exists. So "ABC-"
	 * gives "ABC", and a name with no "-" comes back whole.
	 */
	private String parsePlateNum(String name) {
		String[] sa = name.split("-", -1);
		return sa[0];
	}

	/**
	 * "ABC-wash" gives "wash". A name with no "-" yields a single element, so "" is returned. With
	 * "A-B-C" only "B" is kept.
	 */
	private String parseServiceType(String name) {
		String[] sa = name.split("-", -1);
		if (sa.length < 2){
			return "";
		}
		return sa[1];
	}

	public long getCreate_timestamp() {
		return create_timestamp;
	}

	public long getGuid() {
		return guid;
	}

	public long getLast_service_timestamp() {
		return last_service_timestamp;
	}

	public String getName() {
		return name;
	}

	public String getOwner_name() {
		return owner_name;
	}

	public String getOwner_phone() {
		return owner_phone;
	}

	public String getPlateNum() {
		return plateNum;
	}

	public String getRemark() {
		return remark;
	}

	public String getService() {
		return service;
	}

	public String getServiceType() {
		return serviceType;
	}

	public long getService_item_guid() {
		return service_item_guid;
	}

	public String getService_item_name() {
		return service_item_name;
	}

	public long getTips_timestamp() {
		return tips_timestamp;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * An empty list matches every task. Otherwise each phrase must occur as a substring of the
	 * lowercased name. Phrases are not lowercased here, so a phrase containing upper-case letters
	 * only matches where the lowercased name contains those exact characters.
	 */
	public boolean match(ArrayList<String> phraseList) {
		int count = phraseList.size();
		if (count == 0) {
			return true;
		} else {
			String context = name;
			// Appending "" turns a null name into the text "null" instead of throwing.
			context = (context + "").toLowerCase();

			// "车牌号 + 服务类型" 匹配
			for (String phrase : phraseList) {
				if (!context.contains(phrase)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Every key except the two service_item ones is required; a missing key throws JSONException.
	 * plateNum and serviceType are derived only after name has been read.
	 */
	public void readFromJson(JSONObject obj) throws JSONException {
		guid = obj.getLong("guid");
		name = obj.getString("name");
		create_timestamp = obj.getLong("create_timestamp");
		tips_timestamp = obj.getLong("tips_timestamp");
		// 此任务提醒相关的养车项目信息
		if (obj.has("service_item_guid")) {
			service_item_guid = obj.getLong("service_item_guid");
		}
		if (obj.has("service_item_name")) {
			service_item_name = obj.getString("service_item_name");
		}

		plateNum = parsePlateNum(name);
		serviceType = parseServiceType(name);
		service = obj.getString("service");
		last_service_timestamp = obj.getLong("last_service_timestamp");

		owner_name = obj.getString("owner_name");
		owner_phone = obj.getString("owner_phone");
	}

	/**
	 * Mirrors writeToParcel's order: long, string, three longs, four strings, long, two strings.
	 * plateNum and serviceType are read as stored rather than derived again from name.
	 */
	public void readFromParcel(Parcel source) {
		guid = source.readLong();
		name = source.readString();
		create_timestamp = source.readLong();
		tips_timestamp = source.readLong();
		service_item_guid = source.readLong();
		service_item_name = source.readString();
		plateNum = source.readString();
		serviceType = source.readString();
		service = source.readString();
		last_service_timestamp = source.readLong();
		owner_name = source.readString();
		owner_phone = source.readString();
	}


	public void setCreate_timestamp(long create_timestamp) {
		this.create_timestamp = create_timestamp;
	}

	public void setGuid(long guid) {
		this.guid = guid;
	}

	public void setLast_service_timestamp(long last_service_timestamp) {
		this.last_service_timestamp = last_service_timestamp;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}

	public void setOwner_phone(String owner_phone) {
		this.owner_phone = owner_phone;
	}

	public void setPlateNum(String plateNum) {
		this.plateNum = plateNum;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public void setService_item_guid(long service_item_guid) {
		this.service_item_guid = service_item_guid;
	}

	public void setService_item_name(String service_item_name) {
		this.service_item_name = service_item_name;
	}

	public void setTips_timestamp(long tips_timestamp) {
		this.tips_timestamp = tips_timestamp;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void writeToParcel(Parcel source) {
		source.writeLong(guid);
		source.writeString(name);
		source.writeLong(create_timestamp);
		source.writeLong(tips_timestamp);
		source.writeLong(service_item_guid);
		source.writeString(service_item_name);
		source.writeString(plateNum);
		source.writeString(serviceType);
		source.writeString(service);
		source.writeLong(last_service_timestamp);
		source.writeString(owner_name);
		source.writeString(owner_phone);
	}
}
