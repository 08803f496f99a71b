package app.ui2;

import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个进货订单，这些属性和内容对应服务器那边定义。
 */

public class PurchaseOrder {
    /** Guid of the order. */
    public long guid;

    /** Name of the employee who registered the order. */
    public String employeeName;

    /** Guid of the employee who registered the order. */
    public long employeeGuid;

    /** Name of the provider. */
    public String providerName;

    /** Guid of the provider. */
    public long providerGuid;

    /** If the order is a debt order. */
    public boolean debt;

    /** Create timestamp of the order. */
    public long createTimestamp;

    /** Record timestamp of the order. */
    public long recordTimestamp;

    /** Remark for the order. */
    public String remark;

    /** Order lines of the order. */
    public ArrayList<EntityLineItem> entityItems;

    /** Pay lines of the order. */
    public ArrayList<PaymentLine> payItems;

    /**
     * Not set by readFromJson.
     */
    public boolean flagged;

    /** The total value of the order. */
    public double totalPrice;

    /** The total paid money of the order. */
    public double totalPaid;

    /**
     * Guids of -1 mark an order, employee and provider not yet assigned.
     */
    public PurchaseOrder() {
        guid = -1;
        employeeName = "";
        employeeGuid = -1;
        providerName = "";
        providerGuid = -1;
        debt = false;
        entityItems = new ArrayList<>();
        payItems = new ArrayList<>();
    }

    public String joinEntityNames() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < entityItems.size(); i++) {
            sb.append(entityItems.get(i).entityName);
            if (i < entityItems.size() - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Exact comparison relies on both totals being rounded in readFromJson.
     */
    public boolean isFullyPaid() {
        return totalPrice == totalPaid;
    }

    /**
     * Appends to the lists; each entity line and payment field is required, so one missing key
     * throws JSONException.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        JSONObject orderJson = json.getJSONObject("order");

        guid = orderJson.getLong("guid");
        employeeName = orderJson.getString("employee_name");
        employeeGuid = orderJson.getLong("employee_guid");
        providerName = orderJson.getString("provider_name");
        providerGuid = orderJson.getLong("provider_guid");
        debt = (orderJson.getInt("debt") != 0);
        createTimestamp = orderJson.getLong("create_timestamp");
        recordTimestamp = orderJson.getLong("record_timestamp");
        remark = orderJson.getString("remark");
        JSONArray orderEntityArray = json.getJSONArray("entity_list");
        double value = 0;
        for (int i = 0; i < orderEntityArray.length(); i++) {
            JSONObject orderEntityJson = orderEntityArray.getJSONObject(i);
            EntityLineItem newItem = new EntityLineItem();
            newItem.readFromJson(orderEntityJson);
            entityItems.add(newItem);
            // Line prices are summed, e.g. 3 lines of 10, 5 and 2.5 give 17.5.
            value += newItem.price;
        }
        totalPrice = value;

        JSONArray orderPayArray = json.getJSONArray("pay_list");
        value = 0;
        for (int i = 0; i < orderPayArray.length(); i++) {
            JSONObject orderPayJson = orderPayArray.getJSONObject(i);
            PaymentLine newPayLine = new PaymentLine();
            newPayLine.readFromJson(orderPayJson);
            payItems.add(newPayLine);
            value += newPayLine.price;
        }
        totalPaid = value;

        // Rounding after summation makes equal totals compare exactly in isFullyPaid.
        totalPaid = Utils.roundTo2Decimals(totalPaid);
        totalPrice = Utils.roundTo2Decimals(totalPrice);
    }

}
