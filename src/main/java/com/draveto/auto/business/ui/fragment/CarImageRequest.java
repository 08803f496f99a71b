/*
 * Describes a car-image request keyed by a plate number. It returns fixed endpoint paths, and it
 * sends the plate number under plate_num in two forms: as a name/value pair list and as a
 * text-typed request parameter.
 */
package com.draveto.auto.business.ui.fragment;

import android.os.Parcel;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import mime.ContentTypes;
import request.RequestParams;

public class CarImageRequest extends BaseCarRequest {
    /**
     * This is the only state of the request. It is copied into both parameter forms and is the
     * single value carried through a Parcel.
     */
    public String plateNum;

    @Override
    public String getUrl() {
        return "/query_car_img_list/";
    }

    @Override
    public String getTitle() {
        return "/delete_car_img/";
    }

    @Override
    public ArrayList getItems() {
        ArrayList items = new ArrayList();
        items.add(new BasicNameValuePair("plate_num", plateNum));
        return items;
    }

    @Override
    public RequestParams getSource() {
        RequestParams ps = RequestParams.create();
        ps.add("plate_num", plateNum, ContentTypes.TEXT);
        return ps;
    }

    @Override
    public String getThumbnail() {
        return "/upload_car_img/";
    }

    /**
     * Reads back the single string that writeToParcel writes, so both methods must keep the same
     * field order if fields are added.
     */
    public void readFromParcel(Parcel source) {
        plateNum = source.readString();
    }

    public void writeToParcel(Parcel dest) {
        dest.writeString(plateNum);
    }

    @Override
    public String getPath() {
        return "car_img_list";
    }
}
