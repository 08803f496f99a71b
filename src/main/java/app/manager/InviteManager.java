package app.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.callback.ConfirmCallback;
import app.task3.InviteTaskListFetcher;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.InviteTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the invitation (return-visit) tasks of /task/api/query_invite_task/ for InviteFragment,
 * splits them into today's and the other pending ones, filters them by keyword and reports its
 * state to the registered handlers: message what = the code given to addHandler, arg1 =
 * STATUS_*, obj = the TaskResult for STATUS_LOADED.
 */
public class InviteManager {
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_FILTERED = 2;
    public static final int STATUS_REMOVED = 3;
    public static final int STATUS_LOADED = 4;

    private final Context context;
    /**
     * Insertion order sets the order of notification. Adding the same handler again only replaces
     * its code.
     */
    private final Map<Handler, Integer> handlers = new LinkedHashMap<>();
    private final ArrayList<InviteTask> tasks = new ArrayList<>();
    private final ArrayList<String> phrases = new ArrayList<>();
    private InviteTaskListFetcher loader;
    private boolean loaded;

    public InviteManager(Context context) {
        this.context = context;
    }

    /** The first handler added starts the first load. */
    public synchronized void addHandler(Handler handler, int what) {
        handlers.put(handler, what);
        // Only a handler added before any load starts one. A handler added after the load gets no
        // STATUS_LOADED and must read the getters itself.
        if (!loaded && loader == null) {
            refresh();
        }
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public synchronized void release() {
        // After this, results notify nobody. A fetch that is still running still stores its tasks.
        handlers.clear();
        loader = null;
    }

    /** Reloads the list unless a load is running. */
    public synchronized void refresh() {
        if (loader != null) {
            return;
        }
        loader = new InviteTaskListFetcher(context, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
                notifyHandlers(STATUS_LOADING, null);
            }

            @Override
            public void onResult(TaskResult result, Object... datas) {
                synchronized (InviteManager.this) {
                    loader = null;
                    loaded = true;
                    // A failed or empty result keeps the previous tasks. It is still reported as
                    // STATUS_LOADED with the result, so handlers can react to the status code.
                    if (result.statusCode == 200 && datas.length > 0) {
                        tasks.clear();
                        tasks.addAll((List<InviteTask>) datas[0]);
                    }
                }
                // Handlers are notified outside the lock.
                notifyHandlers(STATUS_LOADED, result);
            }
        });
        loader.start();
    }

    /** Keeps the tasks whose name ("plate - service") holds every blank-separated word. */
    public void filter(String keyword) {
        synchronized (this) {
            phrases.clear();
            // A null or blank keyword gives no words. Words are lowercased and split on runs of
            // whitespace, e.g. " Ab  cd " gives ["ab", "cd"].
            for (String word : (keyword == null ? "" : keyword).trim().toLowerCase().split("\\s+")) {
                if (!word.isEmpty()) {
                    phrases.add(word);
                }
            }
        }
        notifyHandlers(STATUS_FILTERED, null);
    }

    public void removeTask(InviteTask task) {
        synchronized (this) {
            tasks.remove(task);
        }
        notifyHandlers(STATUS_REMOVED, task);
    }

    /** Matching tasks due today (tips_timestamp, seconds, within today). */
    public synchronized ArrayList<InviteTask> getTodayTasks() {
        return select(true);
    }

    /** Matching tasks not due today. */
    public synchronized ArrayList<InviteTask> getPendingTasks() {
        return select(false);
    }

    private ArrayList<InviteTask> select(boolean today) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Today runs from local midnight for 24 hours, in seconds to match tips_timestamp. For
        // example, start 1700000000 gives end 1700086400, exclusive.
        long start = c.getTimeInMillis() / 1000;
        long end = start + 24 * 3600;
        ArrayList<InviteTask> list = new ArrayList<>();
        for (InviteTask task : tasks) {
            boolean isToday = task.tips_timestamp >= start && task.tips_timestamp < end;
            if (isToday == today && task.match(phrases)) {
                list.add(task);
            }
        }
        return list;
    }

    private void notifyHandlers(int status, Object obj) {
        ArrayList<Map.Entry<Handler, Integer>> targets;
        synchronized (this) {
            // This is a snapshot, so handlers can be added or removed while messages go out
            // without holding the lock.
            targets = new ArrayList<>(handlers.entrySet());
        }
        for (Map.Entry<Handler, Integer> entry : targets) {
            // what is the code given to addHandler, arg1 is the status and arg2 is always 0.
            Message.obtain(entry.getKey(), entry.getValue(), status, 0, obj).sendToTarget();
        }
    }
}
