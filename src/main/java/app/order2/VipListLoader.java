/*
 * Loads pages of VipInfo results for a search query on a VipSearchThread and reports progress to
 * registered handlers. startQuery stops any running worker, sets state 2 and starts a new thread
 * with this object as its callback; onResult appends a page to items and sets a state code that
 * nextPage and callers read. getItems starts the first query while still in state 1 and otherwise
 * returns a copy of the items gathered so far. items and listeners each have their own lock
 * because the worker thread and the caller's thread both touch them.
 */
package app.order2;

import android.content.Context;
import android.os.Handler;

import app.callback.ConfirmCallback;

import com.draveto.auto.business.data.model.QueryInfo;
import com.draveto.auto.business.data.model.VipInfo;
import com.draveto.auto.business.data.thread.VipSearchThread;
import com.draveto.auto.main.data.model.TaskResult;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public class VipListLoader extends ConfirmCallback {

    private final Context context;
    private QueryInfo query;
    /**
     * 1 means nothing has been requested yet and 2 a query in flight; onResult maps status codes
     * to the other values.
     */
    private int state = 1;
    private ArrayList items = new ArrayList();
    /**
     * Volatile so a value set by cancel or stopWorker is seen by onResult even when it runs on the
     * worker thread; while set, results are dropped.
     */
    private volatile boolean stopRequested = false;
    private VipSearchThread worker = null;

    /**
     * Pairs a target handler with the message code each notification is sent under.
     */
    public class Listener {
        Handler handler;
        int what;
    }
    private ArrayList listeners = new ArrayList();

    private void startQuery() {
        // The old worker is stopped first; stopRequested is cleared only afterwards, because
        // stopWorker sets it so that the old thread's result is ignored.
        stopWorker();

        state = 2;
        stopRequested = false;

        worker = new VipSearchThread(context, this, query);
        worker.start();
    }

    private void notifyListeners(int msgType, int state, Object obj) {
        synchronized (listeners) {
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                Listener l = (Listener) it.next();
                // Each message carries msgType as arg1, the state as arg2 and obj as its object;
                // onTaskStarted sends 1 with state 0, onResult sends 4 with the new state and the
                // TaskResult.
                l.handler.sendMessage(l.handler.obtainMessage(l.what,
                        msgType, state, obj));
            }
        }
    }

    private void stopWorker() {
        // Sets the stop flag and blocks until the old thread ends; an interruption while waiting
        // is ignored and the reference is cleared either way.
        if (worker != null && worker.isAlive()) {
            stopRequested = true;
            try {
                worker.join();
            } catch (InterruptedException e) {
            }
        }
        worker = null;
    }

    /**
     * results[0] is the page's items and results[1] the page index they were fetched for. State 5
     * when that index equals the current query page, 4 otherwise; nextPage only proceeds from 4.
     * The result of a stopped or cancelled query is dropped.
     */
    @Override
    public void onResult(TaskResult tr, Object... results) {
        if (stopRequested) {
            return;
        }
        // results must hold the page list and a boxed Integer page index in that order, or these
        // casts throw.
        ArrayList arr = (ArrayList) results[0];
        int pageIndex = (Integer) results[1];

        switch (tr.statusCode) {
            case 200: {
                if (query.page_index == pageIndex) {
                    state = 5;
                } else {
                    state = 4;
                }

                synchronized (items) {
                    items.addAll(arr);
                }
            }
            break;

            // Non-200 codes map to fixed states without touching items: -1 to 8, 101 to 10, 103 to
            // 7 and 232 to 11.
            case -1:
                state = 8;
                break;

            case 101:
                state = 10;
                break;

            case 103:
                state = 7;
                break;

            case 232:
                state = 11;
                break;

            default:
                // other status codes keep the current state
                break;
        }

        notifyListeners(4, state, tr);
        // Clearing the reference after notifying leaves a later stopWorker nothing to join.
        worker = null;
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
        ArrayList list = new ArrayList();
        // In state 1 the first query is started and an empty list returned, with items arriving
        // later through listener messages; otherwise a copy is taken under the items lock, so
        // callers may hold it while the worker appends.
        if (1 == state) {
            startQuery();
        } else {
            synchronized (items) {
                for (int i = 0; i < items.size(); i++) {
                    VipInfo n = (VipInfo) items.get(i);
                    list.add(n);
                }
            }
        }
        return list;
    }

    public int getState() {
        return state;
    }

    public void nextPage() {
        if (4 != state) {
            return;
        }

        // Advances to the next page without clearing items, so the new page is appended to those
        // already loaded.
        query.page_index++;
        startQuery();
    }

    public void cancel() {
        // Only sets the flag; the worker keeps running but onResult discards its result, and state
        // keeps its current value.
        stopRequested = true;
    }

    public void reload() {
        // Stopping and joining the worker before clearing means no old thread is appending; the
        // query then restarts from page 1.
        stopWorker();

        synchronized (items) {
            items.clear();
        }

        query.page_index = 1;
        startQuery();
    }

    public void removeListener(Handler handler) {
        synchronized (listeners) {
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                Listener l = (Listener) it.next();
                // Only the first listener with this handler is removed; the break also ends the
                // loop before the iterator is used again after the list changed.
                if (l.handler == handler) {
                    listeners.remove(l);
                    break;
                }
            }
        }
    }

    public VipListLoader(Context context) {
        query = new QueryInfo();

        this.context = context;
    }

    public VipListLoader(Context context, String q) {
        query = new QueryInfo();
        query.q = q;

        this.context = context;
    }

    public void setPageSize(int size) {
        query.page_size = size;
    }

    public void setQuery(String q, boolean force) {
        // A different query or force restarts from page 1 with the items cleared; the same query
        // without force does nothing.
        if (!query.q.equals(q) || force) {
            query.page_index = 1;
            query.q = q;
            reload();
        }
    }

    @Override
    public void onTaskStarted() {
        notifyListeners(1, 0, 0);
    }

    /**
     * Orders VipInfo by name with the default locale's Collator; a named lhs against an unnamed
     * rhs gives -1 and the reverse gives 1, so unnamed entries sort last.
     */
    private final
    Comparator comparator = new Comparator() {
        private final Collator collator = Collator.getInstance();

        public int compareByName(VipInfo lhs, VipInfo rhs) {
            if (lhs.name == null || rhs.name == null) {
                return (lhs.name != null) ? -1 : 1;
            }
            return collator.compare(lhs.name, rhs.name);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByName((VipInfo) lhs, (VipInfo) rhs);
        }
    };
}
