package vip;

import com.draveto.auto.business.data.model.PhoneNumberIml;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member card opened on the member statistics day.
 */
public class NewVip extends PhoneNumberIml {
    public long guid;
    public String name = "";
    public String cardNum = "";
    public String categoryName = "";
    public String phoneNum = "";
    public String remark = "";

    /**
     * Exposes phoneNum to PhoneNumberIml through the getter it overrides.
     */
    @Override
    public String getPhone_num() {
        return phoneNum;
    }

    @Override
    public String getShowPhoneNum() {
        return optShowPhoneNum();
    }

    public void readFromJson(JSONObject json) throws JSONException {
        // guid is required and a missing one throws JSONException. The other fields default to
        // empty strings.
        guid = json.getLong("guid");
        name = json.optString("name");
        cardNum = json.optString("card_num");
        categoryName = json.optString("category_name");
        phoneNum = json.optString("phone_num");
        remark = json.optString("remark");
    }
}
