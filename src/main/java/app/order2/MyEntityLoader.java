/*
 * Loads the purchased entities that QueryVipPurchasedItemsThread returns for a keyword and serves
 * them to callers, optionally narrowed by a text filter. getItems starts the load in state 1 and
 * otherwise copies the matching items. The thread reports back through onTaskStarted and onResult,
 * and each posts a message to every registered Handler. Each new result replaces the stored list.
 */
package app.order2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.business.data.model.MyEntity;
import com.draveto.auto.business.data.thread.QueryVipPurchasedItemsThread;
import com.draveto.auto.main.data.model.TaskResult;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

public class MyEntityLoader extends ConfirmCallback {
    /**
     * Load state sent to listeners as arg2: 1 until a load is requested, 2 once a thread starts,
     * then a value chosen in onResult from the status code.
     */
    private int state = 1;
    private ArrayList items = new ArrayList();
    private boolean cancelled = false;

    private final Context context;

    public MyEntityLoader(Context context) {
        this.context = context;
    }

    private QueryVipPurchasedItemsThread task = null;
    private ArrayList listeners = new ArrayList();

    private String filterText;
    private String keyword;

    private long since = 0;

    /**
     * Stops any running thread and empties the list before the new query, so getItems sees no old
     * entities while it runs.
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
        // The entity list is taken from params[1], the second parameter.
        ArrayList<MyEntity> items = (ArrayList<MyEntity>) params[1];

        switch (result.statusCode) {
            // Only status 200 stores data; other listed codes just set their state, and unlisted
            // ones keep the old state while listeners are still notified.
            case 200:
                state = 4;
                synchronized (this.items) {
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

        // A first call only starts the load and returns empty; listeners learn through reason 4
        // when to call again.
        if (1 == state) {
            startTask();
            return result;
        }

        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                // An empty or null filterText keeps every item; otherwise an item matches when its
                // lowercased entity_name contains filterText as stored, so filter "oil" matches
                // "Engine Oil" but "Oil" does not.
                if (TextUtils.isEmpty(filterText)) {
                    result.add((MyEntity) items.get(i));
                }else if (((MyEntity) items.get(i)).entity_name.toLowerCase().contains(filterText)) {
                    result.add((MyEntity) items.get(i));
                }
            }
        }

        return result;
    }

    public void cancel() {
        cancelled = true;
    }

    public void reset() {
        // Does nothing while a task reference is held; otherwise state goes back to 1 so the next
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

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private final Comparator comparator = new Comparator() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(Object o1, Object o2) {
            return compareEntities((MyEntity) o1, (MyEntity) o2);
        }

        // Orders by entity_name with a locale-aware Collator; a named entity sorts before one
        // whose name is null.
        public int compareEntities(MyEntity lhs, MyEntity rhs) {
            if (lhs.entity_name != null && rhs.entity_name != null) {
                return collator.compare(lhs.entity_name, rhs.entity_name);
            } else {
                return (lhs.entity_name != null) ? -1 : 1;
            }
        }
    };
}
