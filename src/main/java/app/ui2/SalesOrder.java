package app.ui2;

import com.draveto.auto.model.ShippingCostBean;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个销售订单，这些属性和内容对应服务器那边的定义。
 */

public class SalesOrder {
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
    public ArrayList<OrderEntityItem> entityItems;

    /** Pay lines of the order. */
    public ArrayList<PaymentItem> payItems;

    /**
     * Not set by readFromJson.
     */
    public boolean flagged;

    /** Sum of the entity prices. */
    public double totalPrice;

    /** Sum of the payments. */
    public double totalPaid;

    /** Shipping cost data of the order. */
    public ShippingCostBean shippingCost;

    /**
     * Guids of -1 mark an order, employee and provider not yet assigned.
     */
    public SalesOrder() {
        shippingCost = new ShippingCostBean();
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
     * Exact double comparison; it works because both totals are rounded the same way at the end of
     * readFromJson.
     */
    public boolean isFullyPaid() {
        return totalPrice == totalPaid;
    }

    /**
     * Lists are appended to, so reuse of an instance duplicates lines.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        JSONObject orderJson = json.getJSONObject("order");
        // shipping_cost is optional and may be passed on as null.
        JSONObject shippingJson = json.optJSONObject("shipping_cost");
        shippingCost.readFromJson(shippingJson);

        guid = orderJson.getLong("guid");
        employeeName = orderJson.getString("employee_name");
        employeeGuid = orderJson.getLong("employee_guid");
        providerName = orderJson.getString("provider_name");
        providerGuid = orderJson.getLong("provider_guid");
        // Any nonzero debt value counts as a debt order.
        debt = (orderJson.getInt("debt") != 0);
        createTimestamp = orderJson.getLong("create_timestamp");
        recordTimestamp = orderJson.getLong("record_timestamp");
        remark = orderJson.getString("remark");
        JSONArray orderEntityArray = json.getJSONArray("entity_list");
        double total = 0;
        for (int i = 0; i < orderEntityArray.length(); i++) {
            JSONObject orderEntityJson = orderEntityArray.getJSONObject(i);
            OrderEntityItem newItem = new OrderEntityItem();
            newItem.readFromJson(orderEntityJson);
            entityItems.add(newItem);
            // totalPrice is the sum of line prices, e.g. 12.5 + 7.5 = 20.0.
            total += newItem.price;
        }
        totalPrice = total;
        JSONArray orderPayArray = json.getJSONArray("pay_list");
        total = 0;
        for (int i = 0; i < orderPayArray.length(); i++) {
            JSONObject orderPayJson = orderPayArray.getJSONObject(i);
            PaymentItem newPayLine = new PaymentItem();
            newPayLine.readFromJson(orderPayJson);
            payItems.add(newPayLine);
            total += newPayLine.price;
        }
        totalPaid = total;

        // Rounding both totals after summing removes accumulated floating error before isFullyPaid
        // compares them.
        totalPaid = Utils.roundTo2Decimals(totalPaid);
        totalPrice = Utils.roundTo2Decimals(totalPrice);
    }

}
