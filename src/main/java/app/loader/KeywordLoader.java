/*
 * Keeps a list of ContactInfo providers and returns those matching a set of lowercase keywords. A
 * background QueryProviderListTask supplies the list, and onCachedProvidersLoaded can fill it
 * earlier from a cache. getMatches starts the task while state is 1 and otherwise filters the
 * stored contacts through matchesKeywords. setKeywords only changes the filter and tells observers
 * to read again. Every change is announced by a Handler message to each registered observer.
 */
package app.loader;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.purchase.task.QueryProviderListTask;
import app.purchase.task.QueryProviderListTask.ProviderListCallback;
import app.ui2.ContactInfo;

import com.draveto.auto.main.data.model.TaskResult;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class KeywordLoader extends ProviderListCallback {
    private final Context context;
    /**
     * 1 makes the next getMatches start a load; 2 while it runs; onResult sets 4, 7, 8, 10 or 11
     * by status code.
     */
    private int state;
    private ArrayList records;
    private boolean cancelled = false;
    private QueryProviderListTask loadTask = null;
    private ArrayList observers;
    private ArrayList keywords;
    private Comparator sortOrder;
    private final Comparator nameComparator = new Comparator() {
        // Locale-aware comparison from the default locale orders names by language rules.
        private final Collator collator = Collator.getInstance();

        public int compareByName(ContactInfo obj1, ContactInfo obj2) {
            return this.collator.compare(obj1.name, obj2.name);
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            return this.compareByName((ContactInfo) obj1, (ContactInfo) obj2);
        }
    };

    public KeywordLoader(Context context) {
        // State 1 makes the first getMatches call load.
        this.state = 1;
        this.records = new ArrayList();
        this.observers = new ArrayList();
        this.keywords = new ArrayList();
        this.context = context;
    }

    /**
     * Any live task is joined before records is cleared, so the new task starts against an empty
     * list.
     */
    private void startLoad() {
        this.stopLoadTask();
        this.state = 2;
        this.records.clear();
        this.cancelled = false;
        this.loadTask = new QueryProviderListTask(this.context, this);
        this.loadTask.start();
    }

    /**
     * Each observer gets a Message with its own what, code as arg1, state as arg2 and value as
     * obj; the observers lock prevents concurrent registration changes.
     */
    private void notifyObservers(int code, int state, Object value) {
        ArrayList arrayList = this.observers;
        synchronized (arrayList) {
            for (KeywordLoader.KeywordObserver observer : (ArrayList<KeywordLoader.KeywordObserver>) this.observers) {
                Handler handler = observer.handler;
                handler.sendMessage(
                        handler.obtainMessage(
                                observer.what, code, state, value));
            }
        }
    }

    /**
     * Blocks until a live task ends, swallowing an interrupt, then forgets the task.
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
     * The what value tags every message sent to this Handler.
     */
    public void addObserver(Handler handler, int what) {
        KeywordLoader.KeywordObserver observer = new KeywordLoader.KeywordObserver();
        observer.handler = handler;
        observer.what = what;
        synchronized (this.observers) {
            this.observers.add(observer);
        }
    }

    /**
     * In state 2, records may already hold cached providers, so matches can be returned before the
     * task finishes; only state 1 triggers a load.
     */
    public ArrayList getMatches() {
        ArrayList result = new ArrayList();
        if (1 == this.state) {
            this.startLoad();
        } else {
            synchronized (this.records) {
                for (int i = 0; i < this.records.size(); ++i) {
                    ContactInfo contact = (ContactInfo)
                            this.records.get(i);
                    if (contact.matchesKeywords(this.keywords)) {
                        result.add(contact);
                    }
                }
            }
        }

        return result;
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Ignored while a task is held; otherwise it resets to state 1 and sends code 2, so the next
     * getMatches reloads.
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
            KeywordLoader.KeywordObserver observer;
            do {
                if (!iterator.hasNext()) {
                    return;
                }
                observer = (KeywordLoader.KeywordObserver) iterator.next();
            } while (observer.handler != handler);
            this.observers.remove(observer);
        }
    }

    /**
     * Splits on single spaces and lowercases each word; "Acme  Ltd" gives "acme", "" and "ltd". A
     * null or empty string leaves no keywords. Code 2 is sent without touching state, so a
     * following getMatches re-filters rather than reloads, unless state is already 1.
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
    public void onResult(TaskResult data, Object... args) {
        // args[0] is cast regardless of status but read only on status 200.
        ArrayList info = (ArrayList) args[0];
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
                    this.records.addAll(info);
                    ArrayList sorted = this.records;
                    // sortOrder takes precedence when set, unlike the cached path, which always
                    // uses nameComparator.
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

        // Observers get code 4 with state and the TaskResult; clearing loadTask afterwards lets
        // refresh run.
        this.notifyObservers(4, this.state, data);
        this.loadTask = null;
    }

    @Override
    public void onCachedProvidersLoaded(ArrayList results) {
        ArrayList arrayList = this.records;
        synchronized (arrayList) {
            this.records.clear();
            this.records.addAll(results);
            Collections.sort(this.records, this.nameComparator);
        }

        this.notifyObservers(3, 0, 0);
    }

    public class KeywordObserver {
        Handler handler;
        int what;
    }
}
