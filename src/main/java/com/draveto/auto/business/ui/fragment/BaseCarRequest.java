/*
 * Rebuilds a request object from marshalled Parcel bytes, choosing the concrete subclass by a
 * numeric type code and setting its label, and declares the accessors every subclass must supply.
 */
package com.draveto.auto.business.ui.fragment;

import android.os.Parcel;

import java.util.ArrayList;

import request.RequestParams;

public abstract class BaseCarRequest {

    public String label;

    /**
     * Type 1, 2 or 3 picks the subclass and any other type returns null. data must be non-null
     * because its length is read. The position is reset to 0 so readFromParcel starts at the first
     * byte.
     */
    public static BaseCarRequest create(int type, byte[] data) {
        final Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        switch (type) {
            case 1:
                CollectOrderImgApi request = new CollectOrderImgApi();
                request.readFromParcel(parcel);
                request.label = "透明车间";
                return request;
            case 2:
                CarImageRequest request2 = new CarImageRequest();
                request2.readFromParcel(parcel);
                request2.label = "车辆图片";
                return request2;
            case 3:
                CarCheckImgRequest request3 = new CarCheckImgRequest();
                request3.readFromParcel(parcel);
                request3.label = "车辆图片";
                return request3;
        }

        return null;
    }

    abstract public String getTitle();

    abstract public String getUrl();

    abstract public RequestParams getSource();

    abstract public ArrayList getItems();

    abstract public String getPath();

    abstract public String getThumbnail();

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public long getDuration() {
        return 0;
    }
}
