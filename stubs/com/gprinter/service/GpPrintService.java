/*
 * Stand-in for the Gprinter print SDK service com.gprinter.service.GpPrintService, which no package
 * registry serves. It drives a physical printer; with no printer device here, its binder opens no
 * port and answers FAILED (1) to every openPort.
 */
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gprinter.aidl.GpService;

public class GpPrintService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new GpService.Stub() {
            @Override
            public int openPort(int printerId, int portType, String deviceName, int portNumber) {
                return 1;
            }
        };
    }
}
