/*
 * Keeps a pool of string keys for parts of the app that are still active, and ends the process
 * once that pool is empty. Callers register with addEntry and unregister with removeEntry on the
 * single app-wide instance. Each removal logs the remaining keys. If none remain, it starts a new
 * thread that runs killRunnable. That thread checks the pool again, notifies MobclickAgent, and
 * kills the process only while PhoneReceiver.floatingView is null.
 */
package com.draveto.auto.util;

import android.content.Context;
import android.util.Log;

import com.draveto.auto.receiver.PhoneReceiver;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProcessExitManager {
    private static final String TAG = "z";
    private Context context;
    private List entries = new ArrayList();
    private Thread thread;
    private static ProcessExitManager instance;

    private ProcessExitManager(Context context) {
        // Stores the application context rather than the one passed in, since the instance lives
        // for the rest of the process.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore the
     * context argument.
     */
    public static final synchronized ProcessExitManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessExitManager(context);
        }

        return instance;
    }

    /**
     * Add one entry into the monitoring pool.
     */
    public synchronized void addEntry(String key) {
        // Duplicate keys are kept as separate entries, so each addEntry needs its own removeEntry.
        entries.add(new ActiveEntry(key));
    }

    /**
     * Remove one entry from the monitoring pool.
     */
    public synchronized void removeEntry(String key) {
        Iterator i = entries.iterator();
        while (i.hasNext()) {
            // Removes only the first entry with a matching key; an unknown key removes nothing but
            // still runs the empty check below.
            if (((ActiveEntry) i.next()).key.equals(key)) {
                i.remove();
                break;
            }
        }

        checkAndScheduleKill();
    }

    // Kills the process when no entry is left
    private Runnable killRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Checks the pool again on the worker thread, so an entry added before this check
                // keeps the process alive.
                if (entries.size() == 0) {
                    MobclickAgent.onKillProcess(context);
                    // With an empty pool, the process still stays alive while
                    // PhoneReceiver.floatingView is set.
                    if (PhoneReceiver.floatingView == null) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    private synchronized void checkAndScheduleKill() {
        logActiveEntries();

        if (entries.size() == 0) {
            if (thread != null) {
                // Interrupts the earlier kill thread, if any, before the field points to the new
                // one.
                thread.interrupt();
            }

            thread = new Thread(killRunnable);
            thread.start();
        }
    }

    private void logActiveEntries() {
        Iterator i = entries.iterator();
        while(i.hasNext()) {
            ActiveEntry e = (ActiveEntry) i.next();
            Log.d(TAG, "activated entry: " + e.key);
        }
    }

    public static class ActiveEntry {
        public String key;

        public ActiveEntry(String key) {
            this.key = key;
        }
    }
}
