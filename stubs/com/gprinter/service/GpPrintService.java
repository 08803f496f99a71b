/*
 * Stand-in for the Gprinter print SDK service com.gprinter.service.GpPrintService, which no package
 * registry serves. It drives a physical printer; with no printer device it offers no binding, so
 * clients never get connected.
 */
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GpPrintService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
