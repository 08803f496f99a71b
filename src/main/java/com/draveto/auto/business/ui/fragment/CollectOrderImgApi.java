/*
 * Describes one request keyed by a collect-order guid. Fixed endpoint strings come back from
 * getPath, getUrl, getThumbnail and getTitle. The guid goes out as a "guid" name-value pair from
 * getItems and as a "collect_order_guid" text field from getSource, and getDuration returns it.
 * readFromParcel and writeToParcel each move only that one long, so they must be used as a pair on
 * the same parcel layout.
 */
package com.draveto.auto.business.ui.fragment;

import android.os.Parcel;

import java.util.ArrayList;

import request.RequestParams;
import mime.ContentTypes;
import org.apache.http.message.BasicNameValuePair;

public class CollectOrderImgApi extends BaseCarRequest {
    /**
     * Stays zero until the caller sets it or readFromParcel fills it; it is sent as a decimal
     * string, so a guid of 42 goes out as "42".
     */
    public long collectOrderGuid;

    @Override
    public String getPath() {
        return "order_img_list";
    }

    @Override
    public String getUrl() {
        return "/query_collect_order_img_list/";
    }

    @Override
    public String getThumbnail() {
        return "/upload_collect_order_img/";
    }

    @Override
    public String getTitle() {
        return "/delete_collect_order_img/";
    }

    @Override
    public ArrayList getItems() {
        ArrayList items = new ArrayList();
        items.add(new BasicNameValuePair("guid", String.valueOf(collectOrderGuid)));
        return items;
    }

    @Override
    public RequestParams getSource() {
        RequestParams params = RequestParams.create();
        params.add("collect_order_guid", String.valueOf(collectOrderGuid), ContentTypes.TEXT);
        return params;
    }

    @Override
    public long getDuration() {
        return collectOrderGuid;
    }

    public void readFromParcel(Parcel in) {
        collectOrderGuid = in.readLong();
    }

    public void writeToParcel(Parcel dest) {
        dest.writeLong(collectOrderGuid);
    }
}
