/*
 * Runs a paged search for StockRecord items through SearchPurchaseEntityTask, using the query and
 * page held in queryInfo. getProducts starts the first load while state is 1 and otherwise copies
 * the accumulated list. loadNextPage advances page_index and starts another task. onResult appends
 * each returned page rather than replacing the list. setQuery and clearAndReload empty the list
 * and return to state 1 for a fresh search. Observers hear of every step through Handler messages.
 */
package app.loader;

import android.content.Context;
import android.os.Handler;

import app.callback.ConfirmCallback;
import app.purchase.task.SearchPurchaseEntityTask;
import app.ui2.StockRecord;

import com.draveto.auto.business.data.model.QueryInfo;
import com.draveto.auto.main.data.model.TaskResult;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public class ProductLoader extends ConfirmCallback {
    private final Context context;
    /**
     * Exposed by getState; 1 means the next getProducts call loads, loadNextPage acts only at 4,
     * and onResult sets 4, 5, 7, 8, 10 or 11.
     */
    private int state;
    private ArrayList products;
    private long shopId;
    private boolean cancelled = false;
    private SearchPurchaseEntityTask loadTask = null;
    /**
     * Passed unchanged to each SearchPurchaseEntityTask.
     */
    private int pageSize;
    private ArrayList observers;
    private ArrayList history;
    private QueryInfo queryInfo;
    // Newest first, then by name; records without a name go last.
    private final Comparator productComparator = new Comparator() {
        private final Collator collator = Collator.getInstance();

        public int compareProducts(StockRecord record1, StockRecord record2) {
            long time1 = record1.recordTimestamp;
            long time2 = record2.recordTimestamp;
            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            } else if (record1.name == null || record2.name == null) {
                // When a timestamp ties and a name is missing, a named record sorts before a
                // nameless one.
                return record1.name != null ? -1 : 1;
            }

            // Both names present and times equal, so the order is locale-aware by name.
            return this.collator.compare(record1.name, record2.name);
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            return this.compareProducts((StockRecord) obj1, (StockRecord) obj2);
        }
    };

    public ProductLoader(Context context, long shopId) {
        this.state = 1;
        this.products = new ArrayList();
        // State starts at 1 so the first getProducts call triggers the search.
        this.pageSize = 1;
        this.observers = new ArrayList();
        this.history = new ArrayList();
        this.queryInfo = new QueryInfo();
        this.context = context;
        this.shopId = shopId;
    }

    /**
     * Unlike a full reload, products is not cleared here, so each finished page is appended to the
     * pages already held.
     */
    private void startLoad() {
        this.stopLoadTask();
        this.state = 2;
        this.cancelled = false;
        this.loadTask = new SearchPurchaseEntityTask(this.context, this, this.queryInfo, this.shopId, this.pageSize);
        this.loadTask.start();
    }

    /**
     * Posts to each Handler a Message with its what, code as arg1, state as arg2 and value as obj,
     * under the observers lock.
     */
    private void notifyObservers(int code, int state, Object value) {
        ArrayList arrayList = this.observers;
        synchronized (arrayList) {
            for (ProductLoader.ProductObserver observer : (ArrayList<ProductLoader.ProductObserver>) this.observers) {
                Handler handler = observer.handler;
                handler.sendMessage(
                        handler.obtainMessage(
                                observer.what, code, state, value));
            }
        }
    }

    /**
     * Waits for a live task to end, ignoring interrupts, and then drops it.
     */
    private void stopLoadTask() {
        if (this.loadTask != null && this.loadTask.isAlive()) {
            this.cancelled = true;
            try {
                this.loadTask.join();
            } catch (InterruptedException ignored) {
            }

        }

        this.loadTask = null;
    }

    public void addObserver(Handler handler, int what) {
        ProductLoader.ProductObserver observer = new ProductLoader.ProductObserver();
        observer.handler = handler;
        observer.what = what;
        synchronized (this.observers) {
            this.observers.add(observer);
        }
    }

    /**
     * State 1 starts a load and returns an empty list; any other state returns a copy of all pages
     * loaded so far.
     */
    public ArrayList getProducts() {
        ArrayList products = new ArrayList();
        if (1 == this.state) {
            this.startLoad();
        } else {
            synchronized (this.products) {
                int i = 0;
                while (i < this.products.size()) {
                    products.add((StockRecord)this.products.get(i));
                    ++i;
                }
            }
        }

        return products;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Runs only in state 4, so it is ignored during a load, after an error state, and in state 5.
     */
    public void loadNextPage() {
        if (4 != this.state) {
            return;
        }

        ++this.queryInfo.page_index;
        this.startLoad();
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * The list is emptied even while a task runs, but the state reset and the code 2 notice happen
     * only when no task is held.
     */
    public void clearAndReload() {
        ArrayList arrayList = this.products;
        synchronized (arrayList) {
            this.products.clear();
        }

        if (this.loadTask == null) {
            this.state = 1;
            this.notifyObservers(2, 0, 0);
        }
    }

    // Removes only the first observer registered with this handler.
    public void removeObserver(Handler handler) {
        synchronized (this.observers) {
            Iterator iterator = this.observers.iterator();
            ProductLoader.ProductObserver observer;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                observer = (ProductLoader.ProductObserver) iterator.next();
            } while (observer.handler != handler);
            this.observers.remove(observer);
        }
    }

    /**
     * A different query, or forceReload, restarts at page 1 with an empty list; the same query
     * without forceReload does nothing.
     */
    public void setQuery(String query, boolean forceReload) {
        if (!this.queryInfo.q.equals(query) || forceReload) {
            this.queryInfo.page_index = 1;
            this.queryInfo.q = query;
            this.clearAndReload();
        }
    }

    @Override
    public void onTaskStarted() {
        this.notifyObservers(1, 0, 0);
    }

    @Override
    public void onResult(TaskResult data, Object... args) {
        ArrayList products = (ArrayList) args[0];
        // args[1] is the page index that the task reports for this result.
        int pageIndex = ((Integer) args[1]).intValue();
        switch (data.statusCode) {
            case 103: {
                this.state = 7;
                break;
            }
            case 101: {
                this.state = 10;
                break;
            }
            case 200: {
                // State 5 when the returned index equals queryInfo.page_index, else 4; for
                // example, page_index 2 with a returned 2 gives 5, after which loadNextPage no
                // longer advances.
                int nextState = this.queryInfo.page_index == pageIndex ? 5 : 4;
                this.state = nextState;
                ArrayList arrayList1 = this.products;
                synchronized (arrayList1) {
                    this.products.addAll(products);
                }
                break;
            }
            case 232: {
                this.state = 11;
                break;
            }
            case -1: {
                this.state = 8;
                break;
            }
        }

        this.notifyObservers(4, this.state, data);
        // Clearing loadTask after notifying lets clearAndReload reset state again.
        this.loadTask = null;
    }

    public class ProductObserver {
        Handler handler;
        int what;
    }
}
