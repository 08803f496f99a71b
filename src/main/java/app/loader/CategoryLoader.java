/*
 * Fetches a list of SalesOrder records on a background QueryPurchaseOrderListTask and reports
 * progress to registered Android Handlers. A caller registers with addObserver and then calls
 * getRecords. While state is 1, that call only starts the task. Later calls return the stored
 * records, filtered by the provider set with setSelected. The task calls back through
 * onTaskStarted and onResult, which update state, replace and sort the records, and post a message
 * to each observer. The records and observers lists are each guarded by synchronizing on the list
 * object itself.
 */
package app.loader;

import android.content.Context;
import android.os.Handler;

import app.callback.ConfirmCallback;
import app.purchase.task.QueryPurchaseOrderListTask;
import app.ui2.ContactInfo;
import app.ui2.SalesOrder;

import com.draveto.auto.main.data.model.TaskResult;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class CategoryLoader extends ConfirmCallback {
    private final Context context;
    /**
     * While this is 1, the next getRecords call starts a load; startLoad sets 2, and onResult sets
     * 4, 7, 8, 10 or 11 depending on the status code it receives.
     */
    private int state;
    private ArrayList records;
    private boolean cancelled = false;
    private QueryPurchaseOrderListTask loadTask = null;
    private ArrayList observers;
    private ArrayList history;
    private boolean includeAll;
    /**
     * -1 disables the provider filter in getRecords; any other value keeps only orders whose
     * providerGuid equals it.
     */
    private long selectedId;
    private ContactInfo selected;
    /**
     * When non-null, onResult sorts with this instead of nameComparator.
     */
    private Comparator sortOrder;
    // Oldest first, then by provider name.
    private final Comparator nameComparator = new Comparator() {
        // Collator.getInstance() uses the default locale, so provider names compare by that
        // locale's rules rather than by raw character codes.
        private final Collator collator = Collator.getInstance();

        public int compareItems(SalesOrder first, SalesOrder second) {
            long time1 = first.createTimestamp;
            long time2 = second.createTimestamp;
            if (time1 < time2) {
                return -1;
            } else {
                if (time1 > time2) {
                    return 1;
                }

                // Only reached on equal timestamps; for example, two orders both stamped 1000 are
                // then ordered by providerName.
                return this.collator.compare(first.providerName, second.providerName);
            }
        }

        @Override
        public int compare(Object first, Object second) {
            return this.compareItems((SalesOrder)first, (SalesOrder)second);
        }
    };

    public CategoryLoader(Context context) {
        // Starting in state 1 makes the first getRecords call trigger a load.
        this.state = 1;
        this.records = new ArrayList();
        this.observers = new ArrayList();
        this.history = new ArrayList();
        this.selectedId = -1;
        this.context = context;
    }

    /**
     * The previous task is stopped and joined before records is cleared and a new task is created,
     * so the old task has finished before the list is emptied.
     */
    private void startLoad() {
        this.stopLoadTask();
        this.state = 2;
        this.records.clear();
        this.cancelled = false;
        this.loadTask = new QueryPurchaseOrderListTask(this.context, this, this.includeAll);
        this.loadTask.start();
    }

    /**
     * Each observer receives a Message whose what is its own registered value, with arg1 = code,
     * arg2 = state and obj = value. Holding the observers lock keeps addObserver and
     * removeObserver from changing the list mid-loop.
     */
    private void notifyObservers(int code, int state, Object value) {
        ArrayList arrayList = this.observers;
        synchronized (arrayList) {
            for (CategoryLoader.CategoryObserver observer : (ArrayList<CategoryLoader.CategoryObserver>) this.observers) {
                Handler handler = observer.handler;
                handler.sendMessage(
                        handler.obtainMessage(
                                observer.what, code, state, value));
            }
        }
    }

    /**
     * Blocks the caller until a live task ends; an InterruptedException during the wait is
     * swallowed, and the reference is cleared either way.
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

    /**
     * The what value comes back as Message.what in every notification, so one Handler can serve
     * several loaders.
     */
    public void addObserver(Handler handler, int what) {
        CategoryLoader.CategoryObserver observer = new CategoryLoader.CategoryObserver();
        observer.handler = handler;
        observer.what = what;
        synchronized (this.observers) {
            this.observers.add(observer);
        }
    }

    // One entry per distinct provider, in record order.
    public ArrayList getCategories() {
        ArrayList categories = new ArrayList();
        // Maps providerGuid to the contact already emitted; records with guids 5, 7, 5 yield two
        // contacts, 5 then 7.
        HashMap idMap = new HashMap();
        int i = 0;
        while (i < this.records.size()) {
            SalesOrder category = (SalesOrder)this.records.get(i);
            if (idMap.get(category.providerGuid) == null) {
                ContactInfo contact = new ContactInfo();
                contact.name = category.providerName;
                contact.guid = category.providerGuid;
                categories.add(contact);
                idMap.put(category.providerGuid, contact);
            }

            ++i;
        }

        return categories;
    }

    /**
     * In state 1 this only starts a load and returns an empty list; once observers receive code 4,
     * a further call returns a fresh filtered copy.
     */
    public ArrayList getRecords() {
        ArrayList categories = new ArrayList();
        if (1 == this.state) {
            this.startLoad();
        }
        else {
            ArrayList arrayList = this.records;
            synchronized (arrayList) {
                int i = 0;
                while (i < this.records.size()) {
                    SalesOrder order = (SalesOrder)this.records.get(i);
                    if (this.selectedId == -1
                            || this.selectedId == order.providerGuid) {
                        categories.add(order);
                    }
                    ++i;
                }
            }
        }

        return categories;
    }

    public ContactInfo getSelected() {
        return this.selected;
    }

    /**
     * Only sets the flag; the task is neither interrupted nor joined here.
     */
    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Does nothing while a task reference is held; otherwise it resets to state 1 and sends code
     * 2, so the next getRecords call starts a new load.
     */
    public void refresh() {
        if (this.loadTask == null) {
            this.state = 1;
            this.notifyObservers(2, 0, 0);
        }
    }

    // Removes only the first observer registered with this handler.
    public void removeObserver(Handler handler) {
        synchronized (this.observers) {
            Iterator iterator = this.observers.iterator();
            CategoryLoader.CategoryObserver observer;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                observer = (CategoryLoader.CategoryObserver) iterator.next();
            } while (observer.handler != handler);
            this.observers.remove(observer);
        }
    }

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    /**
     * A null contact resets the filter to -1; the new filter applies on the next getRecords call
     * without reloading.
     */
    public void setSelected(ContactInfo selected) {
        this.selected = selected;
        if (this.selected == null) {
            this.selectedId = -1;
        }
        else {
            this.selectedId = this.selected.guid;
        }
    }

    @Override
    public void onTaskStarted() {
        this.notifyObservers(1, 0, 0);
    }

    @Override
    public void onResult(TaskResult data, Object... args) {
        // args[0] is cast before the status is inspected, so it is read whatever the status.
        ArrayList orders = (ArrayList) args[0];
        // Only status 200 changes records; a status not listed here leaves state as it was,
        // normally 2 from startLoad.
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
                this.state = 4;
                ArrayList arrayList = this.records;
                synchronized (arrayList) {
                    this.records.clear();
                    this.records.addAll(orders);
                    ArrayList sorted = this.records;
                    // Sorting inside the lock means getRecords never copies a partly sorted list.
                    Comparator comparator = this.sortOrder != null ? this.sortOrder : this.nameComparator;
                    Collections.sort(sorted, comparator);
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

        // Observers get code 4 with the new state in arg2 and the TaskResult in obj; clearing
        // loadTask afterwards lets refresh act again.
        this.notifyObservers(4, this.state, data);
        this.loadTask = null;
    }

    public class CategoryObserver {
        Handler handler;
        int what;
    }
}
