/*
 * Base for models with a phone number. It builds a display copy that masks digits when the app's
 * privacy preference is 1, and tells whether an edited value differs from the stored number.
 */
package com.draveto.auto.business.data.model;

import android.content.Context;
import android.text.TextUtils;

import app.prefs.PreferenceHelper;
import com.draveto.auto.InitApp;
import com.draveto.auto.util.Logger;

public abstract class PhoneNumberIml {
    public String show_phone_num;
    public abstract String getPhone_num();
    public abstract String getShowPhoneNum();
    public String optShowPhoneNum() {
        Context context = InitApp.getAppContext();
        //读取手机号保护
        int phoneNumState = PreferenceHelper.getInt2(context, PreferenceHelper.customerPrivacyProtectionKey, 0);
        String phoneNum = getPhone_num();
        if (phoneNumState != 1) {//非保护
            show_phone_num = phoneNum;
        } else {
            if (TextUtils.isEmpty(phoneNum)) {
                show_phone_num = "";
            } else {
                int length = phoneNum.length();
                // Example: "12345678901" becomes "123****8901", and "123456" becomes "123****";
                // numbers of three or fewer characters are logged and shown unmasked.
                if (length > 7) show_phone_num = phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, length);
                else if (length > 3) show_phone_num = phoneNum.substring(0, 3) + "****";
                else {
                    Logger.error("手机号格式不合法！");
                    show_phone_num = phoneNum;
                }
            }
        }
        return show_phone_num;
    }
    /**
     * Returns false when other equals the shown text, so an unedited masked value is not a change;
     * otherwise it compares with the raw number. Expects show_phone_num to be set first, as
     * optShowPhoneNum does.
     */
    public boolean isPhoneChanged(String other) {
        if (show_phone_num.equals(other)) return false;
        String phoneNum = getPhone_num();
        if (phoneNum == null) return other != null;
        return !phoneNum.equals(other);
    }
}
