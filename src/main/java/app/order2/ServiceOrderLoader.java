/*
 * Loads service orders through ServiceOrderListQueryThread, keeps them sorted by start time, and
 * serves them filtered by order state and keyword. getItems starts the query when state is 1 and
 * otherwise returns the matching items from a snapshot. The thread calls onTaskStarted and
 * onResult, and each posts a message to every registered Handler. stateFilter is passed to the
 * thread and checked again in getItems.
 */
package app.order2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.business.data.model.ServiceOrder;
import com.draveto.auto.business.data.thread.ServiceOrderListQueryThread;
import com.draveto.auto.main.data.model.TaskResult;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ServiceOrderLoader extends ConfirmCallback {
    /**
     * Load state sent to listeners as arg2: 1 until a query is requested, 2 once a thread starts,
     * then a value chosen in onResult from the status code.
     */
    private int state = 1;
    private ArrayList items = new ArrayList();
    private boolean cancelled = false;

    private final Context context;

    public ServiceOrderLoader(Context context) {
        this.context = context;
    }

    private ServiceOrderListQueryThread task = null;
    private ArrayList listeners = new ArrayList();

    private String keyword;
    /**
     * 0 means no order-state filter: getItems keeps every state, and the thread receives 0 as
     * well.
     */
    private int stateFilter = 0;

    /**
     * Stops any running thread and empties the list; the new thread receives stateFilter as it is
     * now.
     */
    private void startTask() {
        stopTask();
        state = 2;
        items.clear();
        cancelled = false;

        task = new ServiceOrderListQueryThread(context, this, stateFilter);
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
     * Blocks the caller until the running thread ends; an interrupted join is ignored and the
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
        ArrayList<ServiceOrder> items = (ArrayList<ServiceOrder>) params[0];

		switch (result.statusCode) {
			case 200:
                // Status 200 replaces the list and sorts it by start time; other listed codes only
                // set state, and unlisted ones keep it while listeners are still notified.
                state = 4;
				synchronized (this.items) {
					this.items.clear();
					this.items.addAll(items);
					Collections.sort(this.items, comparator);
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

        // A first call only starts the query and returns empty; listeners learn through reason 4
        // when to read again.
        if (1 == state) {
            startTask();
            return result;
        }

        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                // An order passes when stateFilter is 0 or equals its state, and keyword is empty
                // or contained in its lowercased service_item_name; stateFilter 3 drops an order
                // in state 2 whatever its name.
                if ((0 == stateFilter || ((ServiceOrder) items.get(i)).state == stateFilter)
                        && (TextUtils.isEmpty(keyword) ||
                            ((ServiceOrder) items.get(i)).service_item_name.toLowerCase().contains(keyword))) {
                    result.add((ServiceOrder) items.get(i));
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
                // Only the first listener with this handler is removed, and the loop stops right
                // after the list changes.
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

    /**
     * Takes effect in getItems at once but reaches the thread only on the next startTask.
     */
    public void setStateFilter(int stateFilter) {
        this.stateFilter = stateFilter;
    }

    private final Comparator comparator = new Comparator() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareOrders((ServiceOrder) lhs, (ServiceOrder) rhs);
        }

        // Earlier startTimestamp sorts first, so 100 comes before 200; equal times fall back to
        // locale-aware name order, with a named order ahead of an unnamed one.
        public int compareOrders(ServiceOrder lhs, ServiceOrder rhs) {
            if (lhs.startTimestamp < rhs.startTimestamp) {
                return -1;
            } else if (lhs.startTimestamp > rhs.startTimestamp) {
                return 1;
            } else if (lhs.service_item_name != null && rhs.service_item_name != null){
                return collator.compare(lhs.service_item_name, rhs.service_item_name);
            } else {
                return (lhs.service_item_name != null) ? -1 : 1;
            }
        }
    };
}
