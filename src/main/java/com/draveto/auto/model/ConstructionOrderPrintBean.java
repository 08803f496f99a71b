/*
 * Builds ESC/POS byte streams that print a work order for one car and its selected service items.
 * Both print methods use one header writer (title, plate, brand, first order's start time, print
 * time) and one footer writer; they differ only in whether header and footer wrap each item or the
 * whole batch. Printer IOExceptions are caught and yield an empty array.
 */
package com.draveto.auto.model;

import android.text.TextUtils;

import com.draveto.auto.InitApp;
import com.draveto.auto.R;
import com.draveto.auto.business.data.model.ServiceOrder;
import com.draveto.auto.util.DateUtils2;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Set;

import printer.EscPosPrinter;
import printer.PrinterCommands;

public class ConstructionOrderPrintBean implements Serializable {
  private com.draveto.auto.business.data.model.CarInfo carInfo;
  private List<ServiceOrder> serviceOrderList;
  private long guid;
  private String printTime;

  public ConstructionOrderPrintBean(com.draveto.auto.business.data.model.CarInfo carInfo,
      List<ServiceOrder> serviceOrderList, long guid) {
    this.carInfo = carInfo;
    this.serviceOrderList = serviceOrderList;
    this.guid = guid;
  }

  /**
   * Ends a ticket with a divider and four line feeds of blank paper after the last text.
   */
  private void setPrinterEndData(EscPosPrinter escPosPrinter) throws IOException {
    escPosPrinter.printDivider();
    escPosPrinter.newLine();
    escPosPrinter.newLine();
    escPosPrinter.newLine();
    escPosPrinter.newLine();
  }

  /**
   * Writes a centered bold double-size title, switches both off and realigns left, then prints
   * plate, brand, start time and print time on separate lines; carInfo must be set before this
   * runs.
   */
  private void setPrinterTiltleData(EscPosPrinter escPosPrinter) throws IOException {
    escPosPrinter.newLine();
    escPosPrinter.alignCenter();
    escPosPrinter.boldOn();
    escPosPrinter.setDoubleSize(1);
    escPosPrinter.printText(getTitle());    //打印文字
    escPosPrinter.boldOff();
    escPosPrinter.setDoubleSize(0);    //取消倍高倍宽
    escPosPrinter.alignLeft();
    escPosPrinter.newLine();
    escPosPrinter.newLine();
    escPosPrinter.resetStyle();
    escPosPrinter.printText("车 牌 号：" + carInfo.plateNumberToString());
    escPosPrinter.newLine();
    escPosPrinter.printText(getCarModel());
    escPosPrinter.newLine();
    escPosPrinter.printText(getStartOrderTime());
    escPosPrinter.newLine();
    escPosPrinter.printText(getPrintTime());
    escPosPrinter.newLine();
  }

  public com.draveto.auto.business.data.model.CarInfo getCarInfo() {
    return carInfo;
  }

  public String getCarModel() {
    return "品牌型号：" + carInfo.brand;
  }

  public String getPlateNum() {
    // Formats the plate into a string resource, unlike the header, which prefixes a literal label.
    return InitApp.getInstance().getString(R.string.checkin_info_plate_number, carInfo.plateNumberToString());
  }

  //多张
  public byte[] getPrintDataForMorePaper(Set<ServiceOrder> selectServiceList) {
    // A null or empty selection returns an empty array before any printer is created.
    if (selectServiceList == null || selectServiceList.isEmpty()) {
      return new byte[0];
    }
    try {
      EscPosPrinter escPosPrinter = new EscPosPrinter();
      //打印多张布（每一页的数据都一样）
      for (ServiceOrder order : selectServiceList) {
        setPrinterTiltleData(escPosPrinter);
        escPosPrinter.printDivider();
        String constructionStr = "施工项目：" + order.service_item_name;
        escPosPrinter.printText(constructionStr);
        escPosPrinter.newLine();
        String manWorker = "负 责 人：" + order.getExeDeductWorker();
        escPosPrinter.printText(manWorker);
        escPosPrinter.newLine();
        String remark = "备    注：" + order.remark;
        escPosPrinter.printText(remark);
        escPosPrinter.newLine();
        setPrinterEndData(escPosPrinter);
      }
      return escPosPrinter.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return new byte[0];
  }

  //一张
  public byte[] getPrintDataForOnePaper(Set<ServiceOrder> selectServiceList) {
    if (selectServiceList == null || selectServiceList.isEmpty()) {
      return new byte[0];
    }
    try {
      EscPosPrinter escPosPrinter = new EscPosPrinter();
      // The header is written once; each item then adds a divider and its three lines, and one
      // footer follows the loop.
      setPrinterTiltleData(escPosPrinter);
      for (ServiceOrder order : selectServiceList) {
        escPosPrinter.printDivider();
        String constructionStr = "施工项目：" + order.service_item_name;
        escPosPrinter.printText(constructionStr);
        escPosPrinter.newLine();
        String manWorker = "负 责 人：" + order.getExeDeductWorker();
        escPosPrinter.printText(manWorker);
        escPosPrinter.newLine();
        String remark = "备    注：" + order.remark;
        escPosPrinter.printText(remark);
        escPosPrinter.newLine();
      }
      setPrinterEndData(escPosPrinter);
      return escPosPrinter.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return new byte[0];
  }

  public String getPrintTime() {
    // Formats the current time to the minute on first use and keeps it, so later prints from this
    // bean repeat that time.
    if (TextUtils.isEmpty(printTime)) {
      printTime = "打印时间：" + DateUtils2.formatDateAndMinuteAlt(System.currentTimeMillis());
    }
    return printTime;
  }

  public List<ServiceOrder> getServiceOrderList() {
    return serviceOrderList;
  }

  public String getStartOrderTime() {
    if (serviceOrderList == null || serviceOrderList.isEmpty()) {
      return "开单时间：";
    }
    // Uses the first order's startTimestamp as seconds; the 1000L factor keeps the product in long
    // arithmetic before it is formatted as milliseconds. An empty list returns only the label.
    return "开单时间：" + DateUtils2
        .formatDateAndMinuteAlt(serviceOrderList.get(0).startTimestamp * 1000L);
  }

  /**
   * Returns a short test page: the text test and three line feeds.
   */
  public byte[] getTestData() {
    try {
      PrinterCommands p = new EscPosPrinter();
      p.printText("test");
      p.newLine();
      p.newLine();
      p.newLine();
      return p.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return new byte[0];
  }

  public String getTitle() {
    return "施工单";
  }

  public void setCarInfo(com.draveto.auto.business.data.model.CarInfo carInfo) {
    this.carInfo = carInfo;
  }

  public void setGuid(long guid) {
    this.guid = guid;
  }

  public void setServiceOrderList(List<ServiceOrder> serviceOrderList) {
    this.serviceOrderList = serviceOrderList;
  }
}
