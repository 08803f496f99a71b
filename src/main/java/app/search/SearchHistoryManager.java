/*
 * Keeps a sorted list of VipBrief entries loaded by a LoaderTask, serves keyword-filtered copies
 * of it, and reports progress to registered Handlers. While loadState is 1, a getFilteredItems
 * call starts a load. The task reports back through onTaskStarted and onTaskResult, which replace
 * and sort the items and post a result message. setKeywords and resetSearch post a refresh message
 * so that listeners fetch the filtered items again. The items list and the listeners list are each
 * guarded by their own lock, and the volatile cancelled flag makes a cancel visible to the result
 * callback.
 */
package app.search;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.draveto.auto.main.data.model.TaskResult;

import app.task2.LoaderTask;
import vip.VipBrief;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchHistoryManager extends LoaderTask.TaskListener {

	private final Context context;
	/**
	 * Orders entries by name with the default-locale Collator, so names sort by language rules
	 * rather than by raw char codes.
	 */
	private final Comparator nameComparator = new Comparator() {
		private final Collator collator;

		{
			collator = Collator.getInstance();
		}
		
		public int compareByName(VipBrief o1, VipBrief o2) {
			return collator.compare(o1.name, o2.name);
		}

		public int compare(Object o1, Object o2) {
			return compareByName((VipBrief)o1, (VipBrief)o2);
		}
	};

    public SearchHistoryManager(Context context) {
    	this.context = context;
    }
    
    /**
     * Any running load is stopped before the state is reset. cancelled is cleared only afterwards,
     * so a result the stopped task reports during the join is dropped, while the new task's result
     * is kept.
     */
    private void reload() {
    	stopLoadTask();
        loadState = 2;
        items.clear();
        cancelled = false;
        loadTask = new LoaderTask(context, this);
        loadTask.start();
    }

    private void notifyListeners(int arg1, int arg2, Object obj) {
    	synchronized (listeners) {
	        for (ListenerEntry entry : (ArrayList<ListenerEntry>) listeners) {
	            Handler hr = entry.handler;
	            // Each listener gets its own message id as what. arg1 gives the kind of event: 1
	            // means the load started, 2 means the keywords changed or the search was reset,
	            // and 4 means the load finished, with loadState in arg2.
	            hr.sendMessage(hr.obtainMessage(entry.what, arg1, arg2, obj));
	        }
		}
    }
    
    private void stopLoadTask() {
        if ((loadTask != null) && (loadTask.isAlive())) {
            cancelled = true;
            try {
            	// Blocks until the running task ends; an interrupt ends the wait early and is
            	// ignored.
            	loadTask.join();
            } catch (InterruptedException _ex)
            { 
        	}
        }
        loadTask = null;
    }
    
    public void addListener(Handler handler, int msgId) {
        ListenerEntry entry = new ListenerEntry();
        entry.handler = handler;
        entry.what = msgId;
        synchronized (listeners) {
        	listeners.add(entry);
		}
    }
    
    public void removeListener(Handler handler) {
        synchronized (listeners) {
	    	for (ListenerEntry entry : (ArrayList<ListenerEntry>) listeners) {
	    		if (entry.handler == handler) {
	    	    	this.listeners.remove(entry);
	    	    	// Only the first entry with this handler, matched by identity, is removed;
	    	    	// returning at once also avoids iterating over a list that was just changed.
	    	    	return;
	    	    }
	    	}
		}
    }
    
    public class ListenerEntry {
        Handler handler;
        int what;
    }
    
	// load state code, also sent to listeners as arg1 of the result message
	private int loadState = 1;
    private ArrayList items = new ArrayList();
    private volatile boolean cancelled = false;
    private LoaderTask loadTask = null;
    private ArrayList listeners = new ArrayList();
    private ArrayList keywords = new ArrayList();
    private Comparator sortComparator;

	@Override
	public void onTaskStarted() {
		notifyListeners(1, 0, 0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskResult(TaskResult taskResult, Object... objs) {
		// objs[0] must be the loaded list. Only status 200 replaces items, and they are sorted
		// under the items lock. An unlisted status leaves loadState unchanged. The result of a
		// stopped or cancelled load is dropped.
		if (cancelled) {
			return;
		}
		ArrayList list = (ArrayList)objs[0];
		switch (taskResult.statusCode) {
		case 200:
			loadState = 4;
			synchronized (items) {
				this.items.clear();
				this.items.addAll(list);
				// Falls back to nameComparator whenever sortComparator is null.
				Collections.sort(this.items, sortComparator != null ? sortComparator : nameComparator);
			}
			break;
		case 103:
			loadState = 7;
			break;
		case -1:
			loadState = 8;
			break;
		case 101:
			loadState = 10;
			break;
		case 232:
			loadState = 11;
			break;
		}
		// Example: status 103 sets loadState to 7 and posts arg1 4 and arg2 7 with the TaskResult
		// as obj; loadTask is then cleared, so resetSearch takes effect again.
		this.notifyListeners(4, loadState, taskResult);
		loadTask = null;
	}

	public void setKeywords(String keywords) {
		this.keywords.clear();
		if (!TextUtils.isEmpty(keywords)) {
			// Splits on single spaces and lowercases each word, so "Red Car" becomes "red" and
			// "car"; null or empty input leaves the keyword list empty.
			String[] words = keywords.split(" ");
			for (String word : words) {
				this.keywords.add(word.toLowerCase());
			}
		}
		
		notifyListeners(2, 0, 0);
	}
	public void resetSearch() {
		// Does nothing while a load task is still set; otherwise loadState 1 makes the next
		// getFilteredItems call reload.
		if (null == loadTask) {
			loadState = 1;
			notifyListeners(2, 0, 0);
		}
	}
    public ArrayList getFilteredItems() {
        ArrayList result = new ArrayList();
        if (1 == loadState) {
            // Starts a load and returns the empty list at once. reload sets loadState to 2, so
            // later calls filter the cleared items until the result arrives.
            reload();
            return result;
        }
        synchronized(items) {
            for (int i = 0; i < items.size(); i++) {
                VipBrief entry = (VipBrief)items.get(i);
                if (entry.matchesKeywords(keywords)) {
                	result.add(entry);
                }
            }
        }
        return result;
    }
    
    public void cancelLoad() {
        // Only sets the flag: the task keeps running, but onTaskResult drops its result.
        cancelled = true;
    }

}
