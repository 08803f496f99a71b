/*
 * Loads purchased services from QueryVipPurchasedItemsThread for a keyword and serves them,
 * optionally narrowed by a text filter on the service name. getItems starts the load in state 1
 * and otherwise copies the matching items. The thread reports through onTaskStarted and onResult,
 * and each posts a message to every registered Handler. Each result replaces the stored list.
 */
package app.order2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.business.data.model.MyService;
import com.draveto.auto.business.data.thread.QueryVipPurchasedItemsThread;
import com.draveto.auto.main.data.model.TaskResult;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

public class MyServiceLoader extends ConfirmCallback {
    /**
     * Load state sent to listeners as arg2: 1 until a load is requested, 2 once a thread starts,
     * then a value chosen in onResult from the status code.
     */
    private int state = 1;
    private ArrayList items = new ArrayList();
    private boolean cancelled = false;

    private final Context context;

    public MyServiceLoader(Context context) {
        this.context = context;
    }

    private QueryVipPurchasedItemsThread task = null;
    private ArrayList listeners = new ArrayList();

    private String filterText;
    private String keyword;

    private long since = 0;

    /**
     * Stops any running thread and empties the list first, so no services from an earlier query
     * show while this one runs.
     */
    private void startTask() {
        stopTask();
        state = 2;
        items.clear();
        cancelled = false;

        task = new QueryVipPurchasedItemsThread(context, this, keyword);
        task.start();
    }

    /**
     * Each listener gets its own what, with reason in arg1 (1 start, 2 reset, 4 result), state in
     * arg2 and extra in obj.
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
     * Blocks the caller until the running thread finishes; an interrupted join is ignored and the
     * reference is cleared either way.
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
        // The service list comes from params[0], the first parameter.
        ArrayList<MyService> items = (ArrayList<MyService>) params[0];

        switch (result.statusCode) {
            // Only status 200 stores data; other listed codes just set their state, and an
            // unlisted code keeps the old state while listeners are still notified.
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

        // A first call only starts the load and returns empty; the reason-4 message tells
        // listeners when to read again.
        if (1 == state) {
            startTask();
            return result;
        }

        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                // An empty or null filterText keeps every service; otherwise the lowercased
                // service_item_name must contain filterText as stored, so "tire" matches "Tire
                // Rotation" but "Tire" does not.
                if (TextUtils.isEmpty(filterText)) {
                    result.add((MyService) items.get(i));
                }else if (((MyService) items.get(i)).service_item_name.toLowerCase().contains(filterText)) {
                    result.add((MyService) items.get(i));
                }
            }
        }

        return result;
    }

    public void cancel() {
        cancelled = true;
    }

    public void reset() {
        // Ignored while a task reference is held; otherwise state returns to 1 so the next
        // getItems reloads, and listeners get reason 2.
        if (null == task) {
            state = 1;
            notifyListeners(2, 0, 0);
        }
    }

    public void removeListener(Handler handler) {
        synchronized (listeners) {
            for (Listener l : (ArrayList<Listener>) listeners) {
                // Removes the first listener with this handler only; the break ends iteration
                // right after the list changes.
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
            return compareServices((MyService) lhs, (MyService) rhs);
        }

        // Orders by service_item_name with a locale-aware Collator; a named service sorts before
        // one whose name is null.
        public int compareServices(MyService lhs, MyService rhs) {
            if (lhs.service_item_name != null && rhs.service_item_name != null) {
                return collator.compare(lhs.service_item_name, rhs.service_item_name);
            } else {
                return (lhs.service_item_name != null) ? -1 : 1;
            }
        }
    };
}
