/*
 * Describes a car check image request for one collect order and plate number, and returns fixed
 * path strings from each BaseCarRequest override. getItems sends only the order id, as a
 * name-value pair under "collect_order_guid". getSource sends both the id and the plate as
 * RequestParams entries with the default content type.
 */
package com.draveto.auto.business.ui.fragment;

import android.os.Parcel;

import mime.ContentTypes;
import request.RequestParams;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class CarCheckImgRequest extends BaseCarRequest {

  public long collectOrderId;
  public String plateNum;

  public CarCheckImgRequest() {
  }

  @Override
  public String getPath() {
    return "car_check_img_list";
  }

  @Override
  public String getTitle() {
    return "/delete_car_check_img/";
  }

  @Override
  public String getUrl() {
    return "/query_car_check_img_list/";
  }

  @Override
  public String getThumbnail() {
    return "/upload_car_check_img/";
  }

  @Override
  public ArrayList getItems() {
    ArrayList<BasicNameValuePair> items = new ArrayList<>();
    items.add(new BasicNameValuePair("collect_order_guid", String.valueOf(collectOrderId)));
    return items;
  }

  @Override
  public RequestParams getSource() {
    RequestParams source = RequestParams.create();
    source.add("collect_order_guid", String.valueOf(collectOrderId), ContentTypes.DEFAULT);
    source.add("plate_num", plateNum, ContentTypes.DEFAULT);
    return source;
  }

  /**
   * Fields must be read in the order writeToParcel writes them: the long id first, then the plate
   * string. Any other order would misread the parcel.
   */
  public void readFromParcel(Parcel in) {
    collectOrderId = in.readLong();
    plateNum = in.readString();
  }

  public void writeToParcel(Parcel out) {
    out.writeLong(collectOrderId);
    out.writeString(plateNum);
  }
}
