package finance;

import org.json.JSONObject;

/**
 * Profit statistics of a date range, as answered by /carwashing/api/query_profit_stat/.
 */
public class ProfitReport {
    public double entityProfit;
    public double orderCost;
    public double orderProfit;
    public double orderRevenue;
    public double ticketEarning;
    public double totalProfit;
    public double rightsTotal;
    public double overagePrice;
    public double lossPrice;
    public double oneOffTicketExpend;
    public double dividedTicketExpend;
    /** 1 when member recharges count as revenue (rechargeRevenue is shown), else expirePackage. */
    public int vipRechargeAsRevenue;
    /**
     * Only one of rechargeRevenue and expirePackage is shown, as picked by vipRechargeAsRevenue,
     * but both are always read.
     */
    public double rechargeRevenue;
    public double expirePackage;

    /**
     * A missing key or a value that cannot be read as a number gives 0. Numeric strings are
     * parsed.
     */
    public void readFromJson(JSONObject json) {
        entityProfit = json.optDouble("entity_profit", 0);
        orderCost = json.optDouble("order_cost", 0);
        orderProfit = json.optDouble("order_profit", 0);
        orderRevenue = json.optDouble("order_revenue", 0);
        ticketEarning = json.optDouble("ticket_earning", 0);
        totalProfit = json.optDouble("total_profit", 0);
        rightsTotal = json.optDouble("rights_total", 0);
        overagePrice = json.optDouble("overage_price", 0);
        lossPrice = json.optDouble("loss_price", 0);
        oneOffTicketExpend = json.optDouble("one_off_ticket_expend", 0);
        dividedTicketExpend = json.optDouble("divided_ticket_expend", 0);
        // A missing key gives 0, so expirePackage is the one shown.
        vipRechargeAsRevenue = json.optInt("vip_recharge_as_revenue", 0);
        rechargeRevenue = json.optDouble("recharge_revenue", 0);
        expirePackage = json.optDouble("expire_package", 0);
    }
}
