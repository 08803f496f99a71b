/*
 * Holds one vehicle order with its service lines, material lines, payments, coupons, rights and
 * hot-item suggestions. It is filled either from a server JSON object by readFromJson or from an
 * Android Parcel by readFromParcel. readFromJson also works out the payable and paid totals and
 * the recorded and debt flags, which isPaid, getOrderTimeByStatus and getStartTime read later.
 * writeToParcel and readFromParcel must walk the fields in the same order, because a Parcel
 * carries no keys. The brief getters build display text into builders owned by the instance, and
 * match does a substring search over the order's text for filtering.
 */
package com.draveto.auto.business.data.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.draveto.auto.model.OrderBizType;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectOrder {
  /**
   * Default guid of an order that has no server guid yet.
   */
  public static final long ORDER_GUID_INVALID = -1l;

  /**
   * Starts true for every new order; nothing in this class reads or changes it.
   */
  public boolean checked = true;

  public String chain_name; // 连锁名称
  public long guid = ORDER_GUID_INVALID;
  public String status_desc;
  public CarInfo carInfo = new CarInfo(); // 车辆信息
  public VipInfoBrief vipInfoBrief = new VipInfoBrief(); // 会员信息
  public ArrayList<ServiceOrder> serviceOrders = new ArrayList<>();
  public ArrayList<EntityOrder> entityOrders = new ArrayList<>();
  public ArrayList<PayItem> payitemEntries = new ArrayList<>(); // 支付信息
  public ArrayList<PurchasedRightsInfo> rightsList = new ArrayList<>();// 权益对象
  public ArrayList<ServiceItem> hottestService = new ArrayList<>(); //最热服务
  public ArrayList<EntityCategory> hottestEntityCategory = new ArrayList<>(); //最热物料
  public ArrayList<PurchasedCoupon> purchasedCoupons = new ArrayList<>(); //优惠券
  public OrderBizType biz_type = new OrderBizType(); //订单biz_type
  public Creator creator = new Creator();
  public  boolean enableOrderWorker = false;
  public ArrayList<Worker> workerList = new ArrayList<>();

  /**
   * Set by readFromJson as the sum of the service and entity line payables, rounded to two
   * decimals.
   */
  public double payable; // 应付总和
  /**
   * Set by readFromJson from pay items whose status is SUCCESS or whose pay_ts is positive,
   * rounded to two decimals; getPaid works out the same sum again from payitemEntries.
   */
  public double paid; // 已付总和
  /**
   * Sum of the pay items flagged is_discount == 1, counted whether or not that payment succeeded.
   */
  public double payDiscount;
  public boolean isRecorded; // 是否为记录车辆订单
  public boolean debt; // 是否赊账
  public boolean reverted; // 是否被对冲
  public long startTimestamp; // 订单开始时间
  public long recordedTimestamp; // 记录车辆时间
  public long debt_timestamp;
  public long ticket_ts; // 结算时间
  public int status; // 车辆订单的状态。101 记录到店，102 赊账

  public String remark;

  public int enable_km_info;// 开关
  public String come_in_km;// 单位：公里
  public long mechanic_next_km;// 下一次保养公里数
  public long tips_mechanic_limit;// 保养提醒

  public double revenue;
  public double cost;
  public double profit;

  /**
   * Created lazily and cleared on every getServiceBrief call, so a builder returned earlier
   * changes when the method runs again; entityBrief does the same for getEntityBrief.
   */
  private SpannableStringBuilder brief;
  private SpannableStringBuilder entityBrief;

  public CollectOrder() {
  }

  public CollectOrder(long guid) {
    this.guid = guid;
  }

  /**
   * Falls back to startTimestamp when the given time is 0; for example, isZero(0) with
   * startTimestamp 500 returns 500, and isZero(800) returns 800.
   */
  private long isZero(long timestamp) {
    if (timestamp == 0) {
      return startTimestamp;
    }
    return timestamp;
  }

  /**
   * Orders are equal when their guids match, so two orders that both still hold ORDER_GUID_INVALID
   * also compare equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof CollectOrder) {
      CollectOrder order = (CollectOrder) obj;
      return this.guid == order.guid;
    }
    return super.equals(obj);
  }

  /**
   * Inner class, so each instance is tied to an enclosing CollectOrder; a null JSON object leaves
   * its fields unchanged, and missing keys give the optString and optLong defaults.
   */
  public class Creator{
    public String name;
    public long guid;

    public void readFromJson(JSONObject jsonObject) {
      if (jsonObject != null) {
        name = jsonObject.optString("name");
        guid = jsonObject.optLong("guid");
      }
    }

    public void readFromParcel(Parcel parcel) {
      name = parcel.readString();
      guid = parcel.readLong();
    }

    public void writeToParcel(Parcel dest) {
      dest.writeString(name);
      dest.writeLong(guid);
    }
  }

  /**
   * Same layout as Creator; readFromJson fills the worker list only from worker_list, and
   * writeToParcel does not write it.
   */
  public class Worker{
    public String name;
    public long guid;

    public void readFromJson(JSONObject jsonObject) {
      if (jsonObject != null) {
        name = jsonObject.optString("name");
        guid = jsonObject.optLong("guid");
      }
    }

    public void readFromParcel(Parcel parcel) {
      name = parcel.readString();
      guid = parcel.readLong();
    }

    public void writeToParcel(Parcel dest) {
      dest.writeString(name);
      dest.writeLong(guid);
    }
  }

  /**
   * Builds one line per entity order: the name, then " | " and the remark in red when the remark
   * is not empty, with a newline between lines but none after the last. For example, names A and B
   * with remark "x" on A give "A | x\nB", with "x" red.
   */
  public SpannableStringBuilder getEntityBrief() {
    if (entityBrief == null) {
      entityBrief = new SpannableStringBuilder();
    } else {
      entityBrief.clear();
    }

    for (int i = 0; i < entityOrders.size(); ++i) {
      EntityOrder entityOrder = entityOrders.get(i);
      entityBrief.append(entityOrder.name);
      if (!TextUtils.isEmpty(entityOrder.remark)) {
        entityBrief.append(" | ");
        entityBrief.append(entityOrder.remark);
        int end = entityBrief.length();
        // The remark was just appended, so its span begins remark.length() characters back from
        // the end.
        int start = end - entityOrder.remark.length();
        if (start >= 0) {
          entityBrief.setSpan(
                  new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }
      if (i < entityOrders.size() - 1) {
        entityBrief.append("\n");
      }
    }
    return entityBrief;
  }

  /**
   * Builds one line per service order: a name or remark, " | ", then either the time taken or the
   * state text, then the remark in red when it is present, with lines joined by newlines.
   */
  public SpannableStringBuilder getServiceBrief(Context context) {
    if (brief == null) {
      brief = new SpannableStringBuilder();
    } else {
      brief.clear();
    }

    for (int i = 0; i < serviceOrders.size(); ++i) {
      ServiceOrder serviceOrder = serviceOrders.get(i);
      // For this one service item guid, the remark is shown in red in place of the item name, and
      // it is appended again below when it is not empty.
      if (serviceOrder.service_item_guid == 1010710000) {
        brief.append(serviceOrder.remark);
        int end = brief.length();
        int start = end - serviceOrder.remark.length();
        if (start >= 0) {
          brief.setSpan(
                  new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      } else {
        brief.append(serviceOrder.service_item_name);
      }
      brief.append(" | ");
      // Recorded orders show (finishTimestamp - dispatchTimestamp) / 60 formatted by
      // Utils.formatDuration, so a gap of 1800 gives 30; other orders show the line's
      // stateToString text.
      if (isRecorded) {
        brief.append(
                String.format(
                        "用时: %s", Utils.formatDuration((int) ((serviceOrder.finishTimestamp - serviceOrder.dispatchTimestamp) / 60))));
      } else {
        brief.append(serviceOrder.stateToString(context));
      }

      if (!TextUtils.isEmpty(serviceOrder.remark)) {
        brief.append(" | ");
        brief.append(serviceOrder.remark);
        int end = brief.length();
        int start = end - serviceOrder.remark.length();
        if (start >= 0) {
          brief.setSpan(
                  new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }
      if (i < serviceOrders.size() - 1) {
        brief.append("\n");
      }
    }

    return brief;
  }

  /**
   * Checks in order: reverted, then debt, then recorded, and the first match decides; a debt or
   * recorded time of 0 falls back to startTimestamp through isZero.
   */
  public long getOrderTimeByStatus() {
    // 订单是否已经被对冲，如被对冲，则取开单时间
    if (reverted) {
      return startTimestamp;
    }

    // 判断订单状态是否为赊账或赊账时间是否不为0，如是则取赊账时间
    if ((status == 102) || (debt_timestamp != 0)) {
      // For example, status 102 with debt_timestamp 0 returns startTimestamp.
      return isZero(debt_timestamp);
    }

    // 判断订单状态是否为已记录到店状态。如果是则取记录到店时间,否则取开单时间
    if ((status == 101) || (recordedTimestamp != 0)) {
      return isZero(recordedTimestamp);
    }

    return startTimestamp;
  }

  /**
   * Works out the paid total from payitemEntries on each call, using the same success-or-pay_ts
   * rule as readFromJson, and rounds it to two decimals; an empty list gives 0.
   */
  public double getPaid() {
    double paid = 0.0;
    for (int i = 0; i < payitemEntries.size(); ++i) {
      PayItem payItem = payitemEntries.get(i);
      if (payItem.status == PayItem.CODE.SUCCESS || payItem.pay_ts > 0) {
        paid += payItem.pay_amount;
      }
    }
    return Utils.roundTo2Decimals(paid);
  }

  /**
   * Sums sale total minus payable for each entity line without rounding; an empty list gives 0.
   */
  public double getEntityDiscount() {
    double discount = 0;
    for (int i = 0, size = entityOrders.size(); i < size; ++i) {
      EntityOrder entityOrder = entityOrders.get(i);
      discount += (entityOrder.getSaleTotal() - entityOrder.payable);
    }
    return discount;
  }

  /**
   * Same as getEntityDiscount, but over service lines using getSalePrice.
   */
  public double getServiceDiscount() {
    double discount = 0;
    for (int i = 0, size = serviceOrders.size(); i < size; ++i) {
      ServiceOrder serviceOrder = serviceOrders.get(i);
      discount += (serviceOrder.getSalePrice() - serviceOrder.payable);
    }
    return discount;
  }

  /**
   * Unlike getOrderTimeByStatus, this ignores reverted, and on the recorded branch it returns
   * recordedTimestamp as is, so status 101 with recordedTimestamp 0 yields 0.
   */
  public long getStartTime() {
    if ((status == 102) || (debt_timestamp != 0)) {
      return isZero(debt_timestamp);
    }

    if (haveRecordedTime()) {
      return recordedTimestamp;
    }

    return startTimestamp;
  }

  /**
   * Gives "已完工" when every service line is in state 1003, and an empty list counts as done; it
   * adds " 已付款" when isPaid holds, so a paid order that is not done starts with a space.
   */
  public String getStateBrief() {
    StringBuilder sb = new StringBuilder();

    boolean done = true;
    for (ServiceOrder so : serviceOrders) {
      if (so.state != 1003) {
        done = false;
        break;
      }
    }

    if (done) {
      sb.append("已完工");
    }

    if (isPaid()) {
      sb.append(" 已付款");
    }
    return sb.toString();
  }

  /**
   * True when there is at least one service line, entity line or pay item.
   */
  public boolean hasOrder() {
    return serviceOrders.size() + entityOrders.size() + payitemEntries.size() > 0;
  }

  public boolean haveRecordedTime() {
    return (status == 101) || (recordedTimestamp != 0);
  }

  /**
   * True when every service line is in state 1003 or 1004, while getStateBrief accepts only 1003;
   * an empty list counts as done.
   */
  public boolean isDone() {
    boolean done = true;
    for (ServiceOrder so : serviceOrders) {
      if ((so.state != 1003) && ((so.state != 1004)))
        done = false;
    }
    return done;
  }

  /**
   * Exact double comparison; readFromJson rounds both values to two decimals before this is used.
   */
  public boolean isPaid() {
    return payable == paid;
  }

  public boolean match(ArrayList<String> queries) {
    return match(queries, false);
  }

  /**
   * An empty query list matches everything; otherwise the order's text is joined into one string
   * and every query must appear in it.
   */
  public boolean match(ArrayList<String> queries, boolean ignoreserviceName) {
    if (queries.size() == 0) {
      return true;
    }

    StringBuilder sb = new StringBuilder();
    // Narrow mode searches only car and VIP identity fields and skips service, entity and remark
    // text.
    if (ignoreserviceName) {
      sb.append(carInfo.plateNumberToString());
      sb.append(carInfo.brand);
      sb.append(carInfo.owner_name);
      sb.append(carInfo.getPhone_num());

      sb.append(vipInfoBrief.vip_card_num);
      sb.append(vipInfoBrief.vip_catetory);
      sb.append(vipInfoBrief.vip_name);
    } else {
      for (int i = 0; i < serviceOrders.size(); ++i) {
        ServiceOrder serviceOrder = serviceOrders.get(i);
        sb.append(serviceOrder.service_item_name);
        if (!TextUtils.isEmpty(serviceOrder.remark)) {
          sb.append(serviceOrder.remark);
        }
      }

      for (int i = 0; i < entityOrders.size(); ++i) {
        EntityOrder entityOrder = entityOrders.get(i);
        if (!TextUtils.isEmpty(entityOrder.name)) {
          sb.append(entityOrder.name);
        }
        if (!TextUtils.isEmpty(entityOrder.model)) {
          sb.append(entityOrder.model);
        }
        if (!TextUtils.isEmpty(entityOrder.remark)) {
          sb.append(entityOrder.remark);
        }
      }

      sb.append(remark);
      sb.append(carInfo.plateNumberToString());
      sb.append(carInfo.brand);
      sb.append(carInfo.remark);
      sb.append(carInfo.owner_name);
      sb.append(carInfo.getPhone_num());

      sb.append(vipInfoBrief.vip_card_num);
      sb.append(vipInfoBrief.vip_catetory);
      sb.append(vipInfoBrief.vip_name);
      sb.append(vipInfoBrief.vip_remaining);
      sb.append(creator.name);
      sb.append(creator.guid);
    }

    // Only this text is lowercased and the queries are compared as given, so a query with an
    // uppercase letter never matches; one missing query rejects the order.
    String staticString = sb.toString().toLowerCase();
    for (int i = 0; i < queries.size(); ++i) {
      String query = queries.get(i);
      if (!staticString.contains(query)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Appends to the lists without clearing them, so it expects a fresh instance. The keys guid,
   * car_info, vip_info, service_order_list, entity_order_list, pay_detail_list, start_timestamp
   * and remark are required, and getLong, getJSONObject, getJSONArray and getString throw
   * JSONException when one is absent; the other keys are optional.
   */
  public void readFromJson(JSONObject jObj) throws JSONException {
    debt_timestamp = jObj.optLong("debt_timestamp");
    guid = jObj.getLong("guid");
    chain_name = jObj.optString("chain_name");
    status_desc = jObj.optString("status_desc");
    carInfo.readFromJson(jObj.getJSONObject("car_info"));
    vipInfoBrief.readFromJson(jObj.getJSONObject("vip_info"));
    creator.readFromJson(jObj.optJSONObject("creator"));
    // Workers are read only when enable_order_worker is 1; otherwise worker_list is ignored even
    // when present.
    enableOrderWorker = (jObj.optInt("enable_order_worker",0) == 1);
    if (enableOrderWorker){
      if (jObj.has("worker_list")) {
        final JSONArray jsonArray = jObj.getJSONArray("worker_list");
        for (int i = 0; i < jsonArray.length(); i++) {
          final JSONObject obj = jsonArray.getJSONObject(i);
          final Worker worker = new Worker();
          worker.readFromJson(obj);
          workerList.add(worker);
        }
      }
    }
    // The local payable keeps adding up through both service and entity lines before it is stored
    // in the field.
    JSONArray jsonArray = jObj.getJSONArray("service_order_list");
    double payable = 0;
    for (int i = 0; i < jsonArray.length(); ++i) {
      JSONObject _jObj = jsonArray.getJSONObject(i);
      ServiceOrder serviceOrder = new ServiceOrder();
      serviceOrder.readFromJson(_jObj);
      serviceOrder.carInfo = carInfo;// 订单单车信息跟随订单车辆信息
      serviceOrders.add(serviceOrder);
      payable += serviceOrder.payable;
    }

    jsonArray = jObj.getJSONArray("entity_order_list");
    for (int i = 0; i < jsonArray.length(); ++i) {
      JSONObject _jObj = jsonArray.getJSONObject(i);
      EntityOrder entityOrder = new EntityOrder();
      entityOrder.readFromJson(_jObj);
      entityOrders.add(entityOrder);
      payable += entityOrder.payable;
    }

    this.payable = payable;

    jsonArray = jObj.getJSONArray("pay_detail_list");
    double paid = 0;
    for (int i = 0; i < jsonArray.length(); ++i) {
      JSONObject _jObj = jsonArray.getJSONObject(i);
      PayItem payItem = new PayItem();
      payItem.readFromJson(_jObj);
      payitemEntries.add(payItem);
      // A pay item counts as paid if it succeeded or carries a positive pay_ts; for example,
      // amounts 50 (SUCCESS) and 20 (pay_ts 0, not SUCCESS) give paid 50.
      if (payItem.status == PayItem.CODE.SUCCESS || payItem.pay_ts > 0) {
        paid += payItem.pay_amount;
      }

      // Adds to the field's current value rather than to a local sum.
      if (payItem.is_discount == 1) {
        payDiscount += payItem.pay_amount;
      }
    }
    this.paid = paid;

    startTimestamp = jObj.getLong("start_timestamp");
    recordedTimestamp = jObj.optLong("recorded_timestamp");
    ticket_ts = jObj.optLong("ticket_ts");
    status = jObj.optInt("status");

    if (jObj.has("hot_service_item_list")) {
      jsonArray = jObj.getJSONArray("hot_service_item_list");
      for (int i = 0; i < jsonArray.length(); ++i) {
        JSONObject _jObj = jsonArray.getJSONObject(i);
        ServiceItem item = new ServiceItem();
        item.readFromJson(_jObj);
        hottestService.add(item);
      }
    }

    if (jObj.has("hot_entity_category_list")) {
      jsonArray = jObj.getJSONArray("hot_entity_category_list");

      for (int i = 0; i < jsonArray.length(); ++i) {
        JSONObject _jObj = jsonArray.getJSONObject(i);
        EntityCategory entityCategory = new EntityCategory();
        entityCategory.readFromJson(_jObj);
        hottestEntityCategory.add(entityCategory);
      }
    }

    if (jObj.has("coupon_list")) {
      // 优惠券
      jsonArray = jObj.getJSONArray("coupon_list");

      for (int i = 0; i < jsonArray.length(); ++i) {
        JSONObject _jObj = jsonArray.getJSONObject(i);
        PurchasedCoupon coupon = new PurchasedCoupon();
        coupon.readFromJson(_jObj);
        purchasedCoupons.add(coupon);
      }
    }
    // 权益数据
    jsonArray = jObj.optJSONArray("rights_list");
    if (jsonArray != null){
      for (int i = 0; i < jsonArray.length(); i++) {
        final JSONObject jobj = jsonArray.getJSONObject(i);
        final PurchasedRightsInfo vipRightsInfo = new PurchasedRightsInfo();
        vipRightsInfo.readFromJson(jobj);
        rightsList.add(vipRightsInfo);
      }
    }

    remark = jObj.getString("remark");

    enable_km_info = jObj.optInt("enable_km_info");
    come_in_km = jObj.optString("come_in_km");
    mechanic_next_km = jObj.optLong("mechanic_next_km");
    tips_mechanic_limit = jObj.optLong("tips_mechanic_limit");

    biz_type.readFromJson(jObj.optJSONObject("biz_type"));

    if (jObj.has("debt")) {
      debt = jObj.getInt("debt") != 0;
    }

    if (jObj.has("reverted")) {
      reverted = jObj.getInt("reverted") != 0;
    }

    // Rounding happens after all the sums are taken, so isPaid compares the two-decimal values.
    this.paid = Utils.roundTo2Decimals(this.paid);
    this.payable = Utils.roundTo2Decimals(this.payable);

    if (jObj.has("revenue")) {
      revenue = jObj.getDouble("revenue");
    }

    if (jObj.has("cost")) {
      cost = jObj.getDouble("cost");
    }

    if (jObj.has("profit")) {
      profit = jObj.getDouble("profit");
    }

    // This runs after the debt key is read, so when status is present it decides debt; status 101
    // sets isRecorded and clears debt, even if debt was 1.
    if (jObj.has("status")) {
      isRecorded = jObj.getInt("status") == 101;
      debt = jObj.getInt("status") == 102;
    }
  }

  /**
   * Must read in exactly the order writeToParcel writes, with each list read as a count followed
   * by that many items. Fields that writeToParcel does not write, such as status, chain_name,
   * status_desc, workerList, revenue, cost and profit, keep their defaults.
   */
  public void readFromParcel(Parcel in) {
    debt_timestamp = in.readLong();
    guid = in.readLong();
    carInfo.readFromParcel(in);
    vipInfoBrief.readFromParcel(in);
    creator.readFromParcel(in);
    int size = in.readInt();
    for (int i = 0; i < size; ++i) {
      ServiceOrder serviceOrder = new ServiceOrder();
      serviceOrder.readFromParcel(in);
      serviceOrders.add(serviceOrder);
    }

    size = in.readInt();
    for (int i = 0; i < size; ++i) {
      EntityOrder entityOrder = new EntityOrder();
      entityOrder.readFromParcel(in);
      entityOrders.add(entityOrder);
    }

    size = in.readInt();
    for (int i = 0; i < size; ++i) {
      PayItem payItem = new PayItem();
      payItem.readFromParcel(in);
      payitemEntries.add(payItem);
    }

    payable = in.readDouble();
    payDiscount = in.readDouble();
    paid = in.readDouble();

    isRecorded = in.readInt() != 0;
    debt = in.readInt() != 0;
    reverted = in.readInt() != 0;

    startTimestamp = in.readLong();
    recordedTimestamp = in.readLong();
    ticket_ts = in.readLong();

    remark = in.readString();

    enable_km_info = in.readInt();
    come_in_km = in.readString();
    mechanic_next_km = in.readLong();
    tips_mechanic_limit = in.readLong();

    biz_type.readFromParcel(in);

    int jobCount = in.readInt();
    for (int i = 0; i < jobCount; ++i) {
      ServiceItem item = new ServiceItem();
      item.readFromParcel(in);
      hottestService.add(item);
    }

    jobCount = in.readInt();
    for (int i = 0; i < jobCount; ++i) {
      EntityCategory entityCategory = new EntityCategory();
      entityCategory.readFromParcel(in);
      hottestEntityCategory.add(entityCategory);
    }

    jobCount = in.readInt();
    for (int i = 0; i < jobCount; ++i) {
      PurchasedCoupon coupon = new PurchasedCoupon();
      coupon.readFromParcel(in);
      purchasedCoupons.add(coupon);
    }
    size = in.readInt();
    for (int i = 0; i < size; i++) {
      PurchasedRightsInfo purchasedRightsInfo = new PurchasedRightsInfo();
      purchasedRightsInfo.readFromParcel(in);
      rightsList.add(purchasedRightsInfo);
    }
  }

  /**
   * Writes each list as its size followed by its items, the layout readFromParcel expects;
   * changing the order here requires the same change there.
   */
  public void writeToParcel(Parcel dest) {
    dest.writeLong(debt_timestamp);
    dest.writeLong(guid);
    carInfo.writeToParcel(dest);
    vipInfoBrief.writeToParcel(dest);
    creator.writeToParcel(dest);
    int size = serviceOrders.size();
    dest.writeInt(size);
    for (ServiceOrder serviceOrder : serviceOrders) {
      serviceOrder.writeToParcel(dest);
    }

    dest.writeInt(entityOrders.size());
    for (EntityOrder entityOrder : entityOrders) {
      entityOrder.writeToParcel(dest);
    }

    dest.writeInt(payitemEntries.size());
    for (PayItem payItem : payitemEntries) {
      payItem.writeToParcel(dest);
    }

    dest.writeDouble(payable);
    dest.writeDouble(payDiscount);
    dest.writeDouble(paid);

    dest.writeInt(isRecorded ? 1 : 0);
    dest.writeInt(debt ? 1 : 0);
    dest.writeInt(reverted ? 1 : 0);

    dest.writeLong(startTimestamp);
    dest.writeLong(recordedTimestamp);
    dest.writeLong(ticket_ts);

    dest.writeString(remark);
    dest.writeInt(enable_km_info);
    dest.writeString(come_in_km);
    dest.writeLong(mechanic_next_km);
    dest.writeLong(tips_mechanic_limit);

    biz_type.writeToParcel(dest);

    dest.writeInt(hottestService.size());
    for (ServiceItem serviceItem : hottestService) {
      serviceItem.writeToParcel(dest);
    }

    dest.writeInt(hottestEntityCategory.size());
    for (EntityCategory entityCategory : hottestEntityCategory) {
      entityCategory.writeToParcel(dest);
    }

    dest.writeInt(purchasedCoupons.size());
    for (PurchasedCoupon coupon : purchasedCoupons) {
      coupon.writeToParcel(dest);
    }
    dest.writeInt(rightsList.size());
    for (PurchasedRightsInfo rightsInfo: rightsList) {
      rightsInfo.writeToParcel(dest);
    }
  }
}
