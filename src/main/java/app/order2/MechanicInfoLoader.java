/*
 * Fetches mechanic history for one keyword on a QueryMechanicHistoryThread and relays progress to
 * registered Handlers. getItems starts the query when state is 1 and otherwise returns a copy of
 * the last result. The thread calls onTaskStarted and onResult, and each posts a message to every
 * listener. Each result replaces the stored list rather than adding to it.
 */
package app.order2;

import android.content.Context;
import android.os.Handler;

import app.callback.ConfirmCallback;

import com.draveto.auto.business.data.model.MechanicInfo;
import com.draveto.auto.business.data.thread.QueryMechanicHistoryThread;
import com.draveto.auto.main.data.model.TaskResult;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

public class MechanicInfoLoader extends ConfirmCallback {
    /**
     * Load state sent to listeners as arg2: 1 until a query is requested, 2 once a thread is
     * started, then a value chosen from the status code in onResult.
     */
    private int state = 1;
    private ArrayList items = new ArrayList();
    private boolean cancelled = false;

    private final Context context;

    public MechanicInfoLoader(Context context) {
        this.context = context;
    }

    private QueryMechanicHistoryThread task = null;
    private ArrayList listeners = new ArrayList();

    private String keyword;

    /**
     * Stops any running thread and clears old items before starting, so the list stays empty until
     * this query answers; the thread gets the keyword as set at this moment.
     */
    private void startTask() {
        stopTask();
        state = 2;
        items.clear();
        cancelled = false;

        task = new QueryMechanicHistoryThread(context, this, keyword);
        task.start();
    }

    /**
     * Posts to each listener with its own what, reason as arg1 (1 start, 2 reset, 4 result), state
     * as arg2 and extra as obj.
     */
    private void notifyListeners(int reason, int state, Object extra) {
        synchronized (listeners) {
            for (Listener l : (ArrayList<Listener>) listeners) {
                l.handler.sendMessage(
                        l.handler.obtainMessage(l.what, reason, state, extra));
            }
        }
    }

    /**
     * Joins the running thread, blocking the caller until it ends; an interruption just ends the
     * wait before the reference is dropped.
     */
    private void stopTask() {
        if (task != null && task.isAlive()) {
            cancelled = true;

            try {
                task.join();
            } catch (InterruptedException e) {
                // do nothing
            }

        }
        task = null;
    }

    @Override
    public void onResult(TaskResult result, Object... params) {
        ArrayList<MechanicInfo> items = (ArrayList<MechanicInfo>) params[0];

        // Status 200 maps to state 4 and the other listed codes to their own states; an unlisted
        // code keeps the current state, yet listeners are still notified.
        switch (result.statusCode) {
            case 200:
                state = 4;
                synchronized (this.items) {
                    // Clearing before addAll makes the latest result the whole list.
                    this.items.clear();
                    this.items.addAll(items);
                }
                break;
            case 232:
                state = 11;
                break;
            case 101:
                state = 10;
                break;
            case 103:
                state = 7;
                break;
            case -1:
                state = 8;
                break;
        }
        notifyListeners(4, state, result);
        task = null;
    }

    public void addListener(Handler handler, int what) {
        Listener l = new Listener();
        l.handler = handler;
        l.what = what;

        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public ArrayList getItems() {
        ArrayList result = new ArrayList();

        // A first call only starts the query and returns empty; the reason-4 message tells
        // listeners when to call again.
        if (1 == state) {
            startTask();
            return result;
        }

        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                result.add((MechanicInfo) items.get(i));
            }
        }

        return result;
    }

    public void cancel() {
        cancelled = true;
    }

    public void reset() {
        // While a task reference is held, reset does nothing and cannot drop the state of a
        // running query; otherwise listeners get reason 2.
        if (null == task) {
            state = 1;
            notifyListeners(2, 0, 0);
        }
    }

    public void removeListener(Handler handler) {
        synchronized (listeners) {
            // Only the first listener with a matching handler is removed; the break stops
            // iteration right after the list changes.
            for (Listener l : (ArrayList<Listener>) listeners) {
                if (l.handler == handler) {
                    listeners.remove(l);
                    break;
                }
            }
        }
    }

    public class Listener {
        Handler handler;
        int what;
    }

    @Override
    public void onTaskStarted() {
        notifyListeners(1, 0, 0);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private final Comparator comparator = new Comparator() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareItems((MechanicInfo) lhs, (MechanicInfo) rhs);
        }

        // Larger timestamps sort first: lhs 100 against rhs 200 returns 1, putting rhs ahead.
        public int compareItems(MechanicInfo lhs, MechanicInfo rhs) {
            if (lhs.timestamp < rhs.timestamp) {
                return 1;
            } else {
                return -1;
            }
        }
    };
}
