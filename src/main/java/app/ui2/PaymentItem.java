package app.ui2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A line of payment info.
 */

public class PaymentItem {
    /** Guid of the payment record. */
    public long guid;

    /** Guid of the pay type. */
    public long payTypeGuid;

    /** Name of the pay type. */
    public String payTypeName;

    /** Price of this payment. */
    public double price;

    /** Remark for the payment. */
    public String remark;

    /**
     * guid -1 marks a payment not yet saved; all JSON fields are required.
     */
    public PaymentItem() {
        guid = -1;
        payTypeName = "";
        remark = "";
    }

    public void readFromJson(JSONObject json) throws JSONException {
        guid = json.getLong("guid");
        payTypeGuid = json.getLong("pay_type_guid");
        payTypeName = json.getString("pay_type_name");
        price = json.getDouble("price");
        remark = json.getString("remark");
    }

}
