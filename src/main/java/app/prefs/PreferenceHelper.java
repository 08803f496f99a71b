/*
 * Static helpers over the app's private SharedPreferences file "smart_pref", plus the key strings
 * stored in it. Each getter and putter resolves the file through the application context, so the
 * same store is used whatever Context is passed. Writes go through commit(), which saves
 * synchronously and reports success. The put methods therefore block the calling thread until the
 * write finishes.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds only static members and is abstract, so it is never instantiated directly.
 */
public abstract class PreferenceHelper {
    /**
     * The key fields are public and not final; reassigning one changes which entry every later
     * call reads and writes.
     */
    public static String shopNameKey = "key_shop_name";
    public static String shopFaxKey = "key_shop_fax";
    public static String shopInvoiceKey = "key_shop_invoice";
    public static String shopTelKey = "key_shop_tel";
    public static String shopAddressKey = "key_shop_address";
    public static String shopDomainNameKey = "key_shop_domain_name";

    /**
     * Both fields hold the same string, so they address one shared entry.
     */
    public static String phoneDataUpdateTsAliasKey = "key_phone_data_update_ts";
    public static String phoneDataUpdateTsKey = "key_phone_data_update_ts";

    public static String orderListSortKey = "key_order_list_sort";
    public static String orderListSortAsc = "order_list_sort_asc";
    public static String orderListSortDesc = "order_list_sort_desc";

    /**
     * These keys lack the key_ prefix most others use; entries are stored under the strings
     * exactly as written.
     */
    public static String entitySearchFilterCountKey = "entity_search_filter_count";
    public static String entitySearchOrderByDtKey = "entity_search_order_by_dt";

    public static String versionLogUpdateTsKey = "key_version_log_update_ts";
    public static String versionLogCheckTsKey = "key_version_log_check_ts";
    public static String jpushIdNotEqualKey = "key_jpushid_notequal";

    public static String printerAddressKey = "key_printer_address";
    public static String printerNameKey = "key_printer_name";

    public static String customerPrivacyProtectionKey = "key_customer_privacy_protection";//客户隐私保护

    /**
     * Preference keys are case-sensitive, so this upper-case key is distinct from any lower-case
     * spelling.
     */
    public static String procurementWarehousingCheckPriceKey = "KEY_PROCUREMENT_WAREHOUSING_CHECK_PRICE";

    /**
     * Returns defValue when the key is absent. A value of another type stored under the key makes
     * SharedPreferences throw ClassCastException.
     */
    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        // The framework caches one SharedPreferences object per file name, so going through the
        // application context gives every caller the same instance.
        SharedPreferences pref = context.getApplicationContext().
                getSharedPreferences("smart_pref", Context.MODE_PRIVATE);
        return pref.getBoolean(key, defValue);
    }

    /**
     * A long or other non-int stored under the key throws ClassCastException instead of being
     * converted.
     */
    public static int getInt2(Context context, String key, int defValue) {
        SharedPreferences pref = context.getApplicationContext().
                getSharedPreferences("smart_pref", Context.MODE_PRIVATE);
        return pref.getInt(key, defValue);
    }

    public static long getLong2(Context context, String key, long defValue) {
        SharedPreferences pref = context.getApplicationContext().
                getSharedPreferences("smart_pref", Context.MODE_PRIVATE);
        return pref.getLong(key, defValue);
    }

    /**
     * defValue may be null, in which case a missing key yields null.
     */
    public static String getString2(Context context, String key, String defValue) {
        SharedPreferences pref = context.getApplicationContext().
                getSharedPreferences("smart_pref", Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    /**
     * Each put opens a fresh editor for one key and commits it at once; the result is false when
     * the write to storage failed.
     */
    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = context.getApplicationContext().
                getSharedPreferences("smart_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences pref = context.getApplicationContext().
                getSharedPreferences("smart_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences pref = context.getApplicationContext().
                getSharedPreferences("smart_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * A null value removes the key, as Editor.putString treats null like remove.
     */
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences pref = context.getApplicationContext().
                getSharedPreferences("smart_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        return editor.commit();
    }
}
