/*
 * Loads entity items page by page on a background EntitySearchTask and reports progress to
 * registered Android Handlers. Callers read items through getItems, which starts the first search
 * when the loader is in state 1 and otherwise copies what has arrived. The task reports back
 * through onTaskStarted and onResult, and each posts a message to every listener. Each page's
 * results are added to the same list, so nextPage grows it while setQuery and reset clear it. The
 * query and page index travel in one QueryInfo, alongside since, total and page size.
 */
package app.order2;

import android.content.Context;
import android.os.Handler;

import app.callback.ConfirmCallback;

import com.draveto.auto.business.data.model.EntityItem;
import com.draveto.auto.business.data.model.QueryInfo;
import com.draveto.auto.business.data.thread.EntitySearchTask;
import com.draveto.auto.main.data.model.TaskResult;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

public class EntityItemLoader extends ConfirmCallback {
    /**
     * Load state sent to listeners as arg2: 1 means nothing has been requested yet, 2 is set when
     * a task starts, and onResult picks the remaining values from the status code.
     */
    private int state = 1;
    /**
     * Raw list guarded by its own monitor, since onResult writes it and getItems copies it.
     */
    private ArrayList items = new ArrayList();
    private boolean cancelled = false;

    private final Context context;

    private int total = 0;
    private int pageSize = 0;

    public EntityItemLoader(Context context) {
        this.context = context;
    }

    private EntitySearchTask task = null;
    private ArrayList listeners = new ArrayList();

    private String filter;
    private ArrayList pending = new ArrayList();

    private long since = 0;
    private QueryInfo queryInfo = new QueryInfo();

    /**
     * Any running task is stopped first, so this method never leaves two search threads running;
     * the new task receives the current query and paging values.
     */
    private void startTask() {
        stopTask();
        state = 2;
        cancelled = false;
        task = new EntitySearchTask(context, this, queryInfo, since, total, pageSize);
        task.start();
    }

    /**
     * Each listener receives a Message with its own what, reason as arg1, state as arg2 and extra
     * as obj; reasons used here are 1 for start, 2 for reset and 4 for a result.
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
     * Blocks the caller until the running thread ends; an interrupted wait is swallowed and the
     * reference is dropped anyway.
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
        // params[0] holds the page's items and params[1] the page index the task searched.
        ArrayList<EntityItem> items = (ArrayList<EntityItem>) params[0];
        int page_index = (int) params[1];

		switch (result.statusCode) {
			case 200:
                // A returned page index equal to the current one gives state 5, a different one
                // gives 4; nextPage advances only from state 4.
                if (queryInfo.page_index == page_index) {
                    state = 5;
                } else {
                    state = 4;
                }
                synchronized (this.items) {
                    // Added to the end rather than replacing, so successive pages accumulate until
                    // reset clears the list.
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
		// Status codes outside the switch leave state unchanged, but listeners are still told,
		// with the TaskResult as obj.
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

        // The first call only triggers the load and returns an empty list; listeners get reason 4
        // when data arrives and can call again.
        if (1 == state) {
            startTask();
            return result;
        }

        // Copying under the lock gives the caller a snapshot that later additions won't change.
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                result.add((EntityItem) items.get(i));
            }
        }

        return result;
    }

    public int getTotal() {
        return total;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getState() {
        return state;
    }

    public void nextPage() {
        // Only state 4 advances: page_index 2 becomes 3 and a new task fetches that page, adding
        // to the items already held.
        if (4 != state) return;

        queryInfo.page_index += 1;

        startTask();
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Items are always cleared, but state returns to 1 and listeners get reason 2 only when no
     * task reference is held.
     */
    public void reset() {
        synchronized (items) {
            items.clear();
        }
        if (null == task) {
            state = 1;
            notifyListeners(2, 0, 0);
        }
    }

    public void removeListener(Handler handler) {
        synchronized (listeners) {
            // Removes only the first listener registered with this handler; the break ends the
            // loop right after the list changes.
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

    public void setSince(long since) {
        this.since = since;
        // Changing since restarts paging at page 1.
        queryInfo.page_index = 1;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setPageSize(int page_size) {
        this.pageSize = page_size;
    }

    public void search(String key) {
        setQuery(key, false);
    }

    /**
     * Nothing happens when q equals the current query unless force is set; otherwise the task is
     * stopped before reset, so reset finds no task and returns to state 1 for the next getItems.
     */
    public void setQuery(String q, boolean force) {
        if (!queryInfo.q.equals(q) || force) {
            queryInfo.page_index = 1;
            queryInfo.q = q;
            stopTask();
            reset();
        }
    }

    private final Comparator comparator = new Comparator() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareItems((EntityItem) lhs, (EntityItem) rhs);
        }

        // Higher weight sorts first, so weight 5 comes before weight 3; equal weights fall back to
        // locale-aware name order, with a named item ahead of an unnamed one.
        public int compareItems(EntityItem lhs, EntityItem rhs) {
            if (lhs.weight < rhs.weight) {
                return 1;
            } else if (lhs.weight > rhs.weight) {
                return -1;
            } else if (lhs.name != null && rhs.name != null) {
                return collator.compare(lhs.name, rhs.name);
            } else {
                return (lhs.name != null) ? -1 : 1;
            }
        }
    };
}
