/*
 * Keeps a weight-sorted list of service items fetched by ServiceItemThread and serves the ones
 * that match the current keywords. The loader is itself the thread's ServiceItemCallback:
 * onTaskStarted, onServiceItemsLoaded and onResult post messages to every registered Handler with
 * reasons 1, 3 and 4. getItems starts the thread when state is 1 and otherwise filters a snapshot
 * through ServiceItem.match. setKeywords changes that filter and notifies listeners with reason 2
 * without reloading. keyword and since are read by the thread when it starts.
 */
package app.order2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.draveto.auto.business.data.model.ServiceItem;
import com.draveto.auto.business.data.thread.ServiceItemThread;
import com.draveto.auto.main.data.model.TaskResult;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ServiceItemLoader extends ServiceItemThread.ServiceItemCallback {
    /**
     * Load state sent to listeners as arg2: 1 until a load is requested, 2 once a thread starts,
     * then a value chosen in onResult from the status code.
     */
    private int state = 1;
    private ArrayList items = new ArrayList();
    private boolean cancelled = false;

    private final Context context;

    public ServiceItemLoader(Context context) {
        this.context = context;
    }

    private ServiceItemThread task = null;
    private ArrayList listeners = new ArrayList();
    /**
     * Lowercased search words built by setKeywords and handed to each item's match.
     */
    private ArrayList keywords = new ArrayList();
    private String keyword;

    private long since = 0;

    /**
     * Stops any running thread and clears the list; the new thread gets keyword and since as they
     * are now.
     */
    private void startTask() {
        stopTask();
        state = 2;
        items.clear();
        cancelled = false;

        task = new ServiceItemThread(context, this, keyword, since);
        task.start();
    }

    /**
     * Each listener gets its own what, with reason in arg1, state in arg2 and extra in obj.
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
        ArrayList<ServiceItem> items = (ArrayList<ServiceItem>) params[0];

		switch (result.statusCode) {
			case 200:
                // Status 200 replaces the list with the new items sorted by comparator; other
                // listed codes only set state, and unlisted ones keep it.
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

    @Override
    public void onServiceItemsLoaded(ArrayList items) {
        synchronized (this.items) {
            this.items.clear();
            this.items.addAll(items);
            Collections.sort(this.items, comparator);
        }
        notifyListeners(3, 0, 0);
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

        // A first call only starts the thread and returns empty; the later messages tell listeners
        // when to read again.
        if (1 == state) {
            startTask();
            return result;
        }

        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                ServiceItem sitem = (ServiceItem) items.get(i);

                // ServiceItem.match decides which items pass, using the current keywords.
                if (sitem.match(keywords)) {
                    result.add((ServiceItem) items.get(i));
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
                // Only the first listener with this handler is removed; the break stops iteration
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

    public void setSince(long since) {
        this.since = since;
    }

    /**
     * Splits on single spaces and lowercases, so "Oil Change" gives ["oil", "change"]; null or
     * empty input leaves no keywords. Reason 2 is posted without changing state or starting a
     * task, so listeners can call getItems again.
     */
    public void setKeywords(String filter) {
        keywords.clear();

        if (!TextUtils.isEmpty(filter)) {
            String[] keys = filter.split(" ");
            for (String key : keys) {
                keywords.add(key.toLowerCase());
            }
        }
        notifyListeners(2, 0, 0);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private final Comparator comparator = new Comparator() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareItems((ServiceItem) lhs, (ServiceItem) rhs);
        }

        // Higher weight sorts first, so weight 5 comes before weight 3; equal weights fall back to
        // locale-aware name order, with a named item ahead of an unnamed one.
        public int compareItems(ServiceItem lhs, ServiceItem rhs) {
            if (lhs.weight < rhs.weight) {
                return 1;
            } else if (lhs.weight > rhs.weight) {
                return -1;
            } else if (lhs.name != null && rhs.name != null){
                return collator.compare(lhs.name, rhs.name);
            } else {
                return (lhs.name != null) ? -1 : 1;
            }
        }
    };
}
