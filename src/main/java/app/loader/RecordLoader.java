/*
 * Loads FlowRecord entries through QueryEntityFlowTask, starting from the time set by
 * setSinceTime, and filters them by keywords. getRecords starts the task while state is 1 and
 * otherwise returns the stored records that match the current keywords. onResult takes the
 * entityFlows list from the StockFlowReport and sorts it newest first unless sortOrder is set.
 * Changes reach registered Handlers as messages.
 */
package app.loader;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.purchase.task.QueryEntityFlowTask;
import app.ui2.FlowRecord;
import app.ui2.StockFlowReport;

import com.draveto.auto.main.data.model.TaskResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class RecordLoader extends ConfirmCallback {
    private final Context context;
    /**
     * 1 makes the next getRecords load; 2 during a load; onResult sets 4, 7, 8, 10 or 11 from the
     * status code.
     */
    private int state;
    private ArrayList records;
    /**
     * Passed to the task when a load starts, so setSinceTime changes nothing until the next load.
     */
    private long sinceTime;
    private boolean cancelled = false;
    private QueryEntityFlowTask loadTask = null;
    private ArrayList observers;
    private ArrayList keywords;
    private Comparator sortOrder;
    // Newest records first.
    private final Comparator timeDescComparator = new Comparator() {
        public int compareByTime(FlowRecord first, FlowRecord second) {
            long time1 = first.timestamp;
            long time2 = second.timestamp;
            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            }
            // Equal timestamps compare as 0, and Collections.sort is stable, so such records keep
            // the order the task returned.
            return 0;
        }

        @Override
        public int compare(Object first, Object second) {
            return this.compareByTime((FlowRecord) first, (FlowRecord) second);
        }
    };

    public RecordLoader(Context context) {
        // Initial state 1 makes the first getRecords call start a load.
        this.state = 1;
        this.records = new ArrayList();
        this.observers = new ArrayList();
        this.keywords = new ArrayList();
        this.context = context;
    }

    /**
     * A live task is joined before records is cleared and the new task is started with sinceTime
     * and two zero arguments.
     */
    private void startLoad() {
        this.stopLoadTask();
        this.state = 2;
        this.records.clear();
        this.cancelled = false;
        this.loadTask = new QueryEntityFlowTask(this.context, this, this.sinceTime, 0L, 0L);
        this.loadTask.start();
    }

    /**
     * Each observer gets a Message with its own what, code as arg1, state as arg2 and value as
     * obj; the observers lock guards the loop.
     */
    private void notifyObservers(int code, int state, Object value) {
        ArrayList arrayList = this.observers;
        synchronized (arrayList) {
            for (RecordLoader.RecordObserver observer : (ArrayList<RecordLoader.RecordObserver>) this.observers) {
                Handler handler = observer.handler;
                handler.sendMessage(
                        handler.obtainMessage(
                                observer.what, code, state, value));
            }
        }
    }

    /**
     * Waits for a live task, swallowing an interrupt, then clears the reference.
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
        RecordLoader.RecordObserver observer = new RecordLoader.RecordObserver();
        observer.handler = handler;
        observer.what = what;
        synchronized (this.observers) {
            this.observers.add(observer);
        }
    }

    /**
     * In state 1 this returns an empty list after starting a load; otherwise it returns only
     * records for which matchesKeywords accepts the current keywords.
     */
    public ArrayList getRecords() {
        ArrayList result = new ArrayList();
        if (1 == this.state) {
            this.startLoad();
        } else {
            synchronized (this.records) {
                int i = 0;
                while (i < this.records.size()) {
                    FlowRecord record = (FlowRecord) this.records.get(i);
                    if (record.matchesKeywords(this.keywords)) {
                        result.add(record);
                    }
                    i++;
                }
            }
        }

        return result;
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Has no effect while a task is held; otherwise it resets to state 1 and sends code 2 so the
     * next getRecords reloads.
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
            RecordLoader.RecordObserver observer;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                observer = (RecordLoader.RecordObserver) iterator.next();
            } while (observer.handler != handler);
            this.observers.remove(observer);
        }
    }

    public void setSinceTime(long time) {
        this.sinceTime = time;
    }

    /**
     * Splits on single spaces and lowercases each word, so "Stock In" becomes "stock" and "in".
     * Code 2 goes out with state unchanged, so the next getRecords re-filters rather than reloads,
     * unless state is 1.
     */
    public void setKeywords(String keywords) {
        this.keywords.clear();
        if (!TextUtils.isEmpty(keywords)) {
            for (String word : keywords.split(" ")) {
                this.keywords.add(word.toLowerCase());
            }
        }

        this.notifyObservers(2, 0, 0);
    }

    @Override
    public void onTaskStarted() {
        this.notifyObservers(1, 0, 0);
    }

    @Override
    public void onResult(TaskResult result, Object... args) {
        // The report is dereferenced only on status 200, where entityFlows supplies the records.
        StockFlowReport data = (StockFlowReport) args[0];
        switch (result.statusCode) {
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
                    this.records.addAll(data.entityFlows);
                    ArrayList sorted = this.records;
                    Comparator comparator = this.sortOrder != null ? this.sortOrder : this.timeDescComparator;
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

        // Observers receive code 4 with the new state and the TaskResult, and clearing loadTask
        // afterwards re-enables refresh.
        this.notifyObservers(4, this.state, result);
        this.loadTask = null;
    }

    public class RecordObserver {
        Handler handler;
        int what;
    }
}
