/*
 * Rebuilds an AppVersion from the marshalled Parcel bytes in the broadcast's "extra_data" extra
 * and converts it to a DownloadEntry. If that entry's state is 4, it starts installing the update
 * from the entry's local path.
 */
package com.draveto.auto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.draveto.auto.main.data.model.AppVersion;
import com.draveto.auto.service.DownloadEntry;
import com.draveto.auto.util.Utils;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] data = intent.getByteArrayExtra("extra_data");
        Parcel p = Parcel.obtain();
        p.unmarshall(data, 0, data.length);
        // unmarshall leaves the read position at the end of the data, so it is rewound here before
        // readFromParcel reads the fields.
        p.setDataPosition(0);
        AppVersion appVersion = new AppVersion();
        appVersion.readFromParcel(p);
        DownloadEntry entry = appVersion.toDownloadEntry();
        if (entry.state == 4) {
            Utils.installUpdate(Utils.getActivity(context), entry.localPath);
        }
    }
}
