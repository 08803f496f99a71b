/*
 * Parses a stock flow report from JSON into flow types, flow records and car sale records, and
 * sums the sale counts. readFromJson must read the flow type list first, because each flow record
 * gets its flowTypeName by looking up its flowType among the types already read.
 */
package app.ui2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockFlowReport {
    public ArrayList<FlowRecord> entityFlows = new ArrayList<>();
    public ArrayList<CarSaleRecord> entityInRecords = new ArrayList<>();
    public ArrayList<FlowType> flowTypes = new ArrayList<>();
    /**
     * Sums only the counts in entityInRecords; flows are not included. An empty list gives 0.
     */
    public double totalCount() {
        double count = 0;
        for (CarSaleRecord record : entityInRecords) {
            count += record.count;
        }
        return count;
    }
    /**
     * All three arrays are required keys. The lists are appended to, not cleared, so calling this
     * twice duplicates entries.
     */
    public void readFromJson(JSONObject json) throws JSONException {
        JSONArray flowTypeList = json.getJSONArray("flow_type_list");
        for (int i = 0; i < flowTypeList.length(); i++) {
            JSONObject flowTypeJson = flowTypeList.getJSONObject(i);
            FlowType flowType = new FlowType();
            flowType.readFromJson(flowTypeJson);
            flowTypes.add(flowType);
        }

        JSONArray flowList = json.getJSONArray("entity_flow_list");
        for (int i = 0; i < flowList.length(); i++) {
            JSONObject flowJson = flowList.getJSONObject(i);
            FlowRecord flowRecord = new FlowRecord();
            flowRecord.readFromJson(flowJson);
            // A linear lookup where the first match wins. With no matching type id the name stays
            // null.
            for (FlowType flowType : flowTypes) {
                if (flowType.typeId == flowRecord.flowType) {
                    flowRecord.flowTypeName = flowType.typeName;
                    break;
                }
            }
            entityFlows.add(flowRecord);
        }

        JSONArray entityInOrders = json.getJSONArray("entity_in_order");
        for (int i = 0; i < entityInOrders.length(); i++) {
            JSONObject json2 = entityInOrders.getJSONObject(i);
            CarSaleRecord record = new CarSaleRecord();
            record.readFromJson(json2);
            entityInRecords.add(record);
        }
    }

    public static class FlowType {
        public int typeId;
        public String typeName;

        public void readFromJson(JSONObject json) throws JSONException {
            typeId = json.getInt("type_id");
            typeName = json.getString("type_name");
        }
    }
}
