/*
 * Aggregates a list of CollectOrder records into per-service, per-product and per-payment-type
 * statistics plus order totals, and renders them as a text report. readFromCollectOrderList fills
 * three lists, using one map per list keyed by guid so repeated items merge into one entry, then
 * sorts each list. getAnalyseText reads the lists back and casts each element to the subtype its
 * list holds, so it shows data only after readFromCollectOrderList has run.
 */
package com.draveto.auto.business.data.model;

import android.content.Context;

import com.draveto.auto.util.Utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AnalyseInfo {
    /**
     * serviceList gets only Service entries, entityList only Entity and payList only Pay;
     * getAnalyseText casts on that basis, and the getters return these live lists, so anything
     * added through them must keep that rule.
     */
    private ArrayList<StatisticalData> serviceList = new ArrayList<>();
    private ArrayList<StatisticalData> entityList = new ArrayList<>();
    private ArrayList<StatisticalData> payList = new ArrayList<>();

    private int orderCount;
    /**
     * These sums are added to and never reset, so feeding two order lists into one instance adds
     * both; orderCount, by contrast, is overwritten with the latest list's size.
     */
    public double debtTotal;
    public double totalSales;
    public double totalDiscount;

    public String getAnalyseText(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("营业额: %s元\n", Utils.formatNumber(totalSales)));

        if (debtTotal > 0) sb.append(String.format("挂账总额: %s元\n", Utils.formatNumber(debtTotal)));

        sb.append("\n");

        sb.append("服务项目: \n");
        for (StatisticalData data : serviceList) {
            AnalyseInfo.Service service = (AnalyseInfo.Service) data;
            sb.append(String.format("%s:  %s台", service.name, service.count));
            // A zero average, as when no line came from a recorded order, skips the time part. The
            // division by 60 happens in long arithmetic before the int cast, so 150 becomes 2 and
            // anything under 60 becomes 0.
            if (service.averageTime != 0) {
                sb.append(String.format(", 平均时间: %s", Utils.formatDuration((int) (service.averageTime / 60))));
            }
            sb.append(String.format(", 消费金额: %s", Utils.formatNumber(service.amount)));
            sb.append("\n");
        }

        sb.append("\n");
        sb.append("销售产品: \n");
        for (StatisticalData data : entityList) {
            AnalyseInfo.Entity entity = (AnalyseInfo.Entity) data;
            sb.append(String.format("%s:  %s个", entity.name, entity.count));
            sb.append(String.format(", 消费金额: %s\n", Utils.formatNumber(entity.amount)));
        }

        sb.append("\n");
        sb.append("结算信息: \n");
        for (StatisticalData data : payList) {
            AnalyseInfo.Pay pay = (AnalyseInfo.Pay) data;
            sb.append(String.format("%s: %s次,  %s元\n", pay.name, pay.count, Utils.formatNumber(pay.amount)));
        }
        sb.append("\n");
        return sb.toString();
    }

    public double getDebtTotal() {
        return debtTotal;
    }

    public ArrayList<StatisticalData> getEntityList() {
        return entityList;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public ArrayList<StatisticalData> getPayList() {
        return payList;
    }

    public ArrayList<StatisticalData> getServiceList() {
        return serviceList;
    }

    public double getTotalDiscount() {
        return totalDiscount;
    }

    public double getTotalSales() {
        return totalSales;
    }

    public void readFromCollectOrderList(ArrayList<CollectOrder> collectOrderList) {
        HashMap<Object, Service> serviceMap = new HashMap<>();
        HashMap<Object, Entity> entityMap = new HashMap<>();
        HashMap<Object, Pay> payMap = new HashMap<>();

        // collectOrderList must not be null; an empty list leaves every sum and list unchanged and
        // sets orderCount to 0.
        orderCount = collectOrderList.size();

        for (CollectOrder order : collectOrderList) {
            totalSales += order.payable;
            totalDiscount += order.payDiscount;

            // Only debt orders add to debtTotal, by their unpaid remainder: payable 300 with paid
            // 120 adds 180.
            if (order.debt) {
                debtTotal += order.payable - order.paid;
            }

            for (ServiceOrder serviceOrder : order.serviceOrders) {
                Service service = null;
                // Lines merge by service_item_guid; the name of the first line seen for a guid is
                // kept even if later lines carry another name.
                if (serviceMap.containsKey(serviceOrder.service_item_guid)) {
                    service = serviceMap.get(serviceOrder.service_item_guid);
                }

                if (service == null) {
                    service = new Service();
                    service.name = serviceOrder.service_item_name;
                    serviceList.add(service);
                    serviceMap.put(serviceOrder.service_item_guid, service);
                }

                // recordedCount is raised before the average update, which relies on it already
                // including this line.
                service.count++;
                service.amount += serviceOrder.payable;

                // Running mean: the old average is weighted by recordedCount-1 and this line's
                // duration is added. For example, averages of 100 over 2 lines and a new duration
                // of 400 give (200+400)/3 = 200. Lines from unrecorded orders do not take part in
                // the mean. Integer division truncates.
                if (order.isRecorded) {
                    service.recordedCount++;
                    service.averageTime = (service.averageTime * (service.recordedCount - 1) + (serviceOrder.finishTimestamp - serviceOrder.dispatchTimestamp)) / service.recordedCount;
                }
            }

            // Unlike services, a product's count grows by each line's quantity, not by one: two
            // lines with the same entity_guid and counts 3 and 2 give count 5.
            for (EntityOrder entityOrder : order.entityOrders) {
                Entity entity = null;
                if (entityMap.containsKey(entityOrder.entity_guid)) {
                    entity = entityMap.get(entityOrder.entity_guid);
                    entity.count += entityOrder.count;
                    entity.amount += entityOrder.payable;
                } else {
                    entity = new Entity();
                    entity.name = entityOrder.name;
                    entity.count += entityOrder.count;
                    entity.amount += entityOrder.payable;
                    entityList.add(entity);
                    entityMap.put(entityOrder.entity_guid, entity);
                }
            }

            // Payments merge by pay_type_guid; count is the number of payment entries of that type
            // and amount their summed pay_amount.
            for (PayItem payItem : order.payitemEntries) {
                AnalyseInfo.Pay pay = null;
                if (payMap.containsKey(payItem.pay_type_guid)) {
                    pay = payMap.get(payItem.pay_type_guid);
                    pay.amount += payItem.pay_amount;
                    pay.count++;
                } else {
                    pay = new Pay();
                    pay.amount += payItem.pay_amount;
                    pay.count++;
                    pay.name = payItem.pay_type_name;
                    payList.add(pay);
                    payMap.put(payItem.pay_type_guid, pay);
                }
            }
        }

        // Highest count first; equal counts fall back to the default-locale Collator on name,
        // ascending. Counts 5, 8, 5 with names B, A, C sort as A(8), B(5), C(5).
        Collections.sort(serviceList, new Comparator<StatisticalData>() {
            private final Collator sCollator = Collator.getInstance();

            @Override
            public int compare(StatisticalData data1, StatisticalData data2) {
                if (data1.count < data2.count) return 1;
                if (data1.count > data2.count) return -1;
                return sCollator.compare(data1.name, data2.name);
            }
        });

        Collections.sort(entityList, new Comparator<StatisticalData>() {
            private final Collator sCollator = Collator.getInstance();

            @Override
            public int compare(StatisticalData data1, StatisticalData data2) {
                if (data1.count < data2.count) return 1;
                if (data1.count > data2.count) return -1;
                return sCollator.compare(data1.name, data2.name);
            }
        });

        // Payment types sort by summed amount, highest first, not by count; ties again go to the
        // collated name.
        Collections.sort(payList, new Comparator<StatisticalData>() {
            private final Collator sCollator = Collator.getInstance();

            @Override
            public int compare(StatisticalData data1, StatisticalData data2) {
                if (data1.amount < data2.amount) return 1;
                if (data1.amount > data2.amount) return -1;
                return sCollator.compare(data1.name, data2.name);
            }
        });
    }

    /**
     * Non-static inner class, so each instance needs an enclosing AnalyseInfo; what count measures
     * differs per subtype, as set in readFromCollectOrderList.
     */
    public class StatisticalData {
        public String name;
        public int count;
        public double amount;
    }

    public class Service extends StatisticalData {
        /**
         * Truncated mean of finishTimestamp minus dispatchTimestamp over lines from recorded
         * orders only; recordedCount is its divisor, kept apart from count, which also counts
         * unrecorded orders.
         */
        public long averageTime;
        private int recordedCount;
    }

    private class Entity extends StatisticalData {
    }

    private class Pay extends StatisticalData {
    }

    /**
     * Keeps its four values as passed; data holds the given list reference itself, so later
     * changes to that list show through getData.
     */
    public static class StatisItem {
        public String name;
        public String subName;
        public String countName;
        public List<StatisticalData> data;

        public StatisItem(String name, String subName, String countName, List<StatisticalData> data) {
            this.name = name;
            this.subName = subName;
            this.countName = countName;
            this.data = data;
        }

        public String getCountName() {
            return countName;
        }

        public List<StatisticalData> getData() {
            return data;
        }

        public String getName() {
            return name;
        }

        public String getSubName() {
            return subName;
        }
    }
}
