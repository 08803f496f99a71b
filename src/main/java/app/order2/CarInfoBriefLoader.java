/*
 * Loads car search results page by page on a SearchCarThread and reports progress to registered
 * Android Handlers. State 1 means nothing has been queried yet: getItems in that state starts the
 * first query and returns an empty list. State 2 means a query is running. onResult then picks a
 * state from the task status code, and only state 4 lets loadNextPage request another page. Pages
 * accumulate in items under that list's own lock until reload clears them.
 */
package app.order2;

import android.content.Context;
import android.os.Handler;

import app.callback.ConfirmCallback;

import com.draveto.auto.business.data.model.CarInfoBrief;
import com.draveto.auto.business.data.model.QueryInfo;
import com.draveto.auto.business.data.thread.SearchCarThread;
import com.draveto.auto.main.data.model.TaskResult;

import java.util.ArrayList;
import java.util.Iterator;

public class CarInfoBriefLoader extends ConfirmCallback {
	
	private final Context context;
	private int state;
	private ArrayList items;
	/**
	 * Read by onResult to drop a stale result; cancel and stopWorker set it, and startQuery clears
	 * it.
	 */
	private volatile boolean cancelRequested;
	private SearchCarThread worker;
	private ArrayList listeners;
	private QueryInfo queryInfo;

	/**
	 * One registration: the Handler to post to and the Message.what code it asked for.
	 */
	public class ListenerEntry {
		Handler handler;
		int what;
	}
	
	public CarInfoBriefLoader(Context context) {
		// Starting in state 1 makes the first getItems call trigger the initial query.
		this.state = 1;
		this.context = context;
		this.items = new ArrayList();
		this.cancelRequested = false;
		this.worker = null;
		this.listeners = new ArrayList();
		this.queryInfo = new QueryInfo();
	}

	public CarInfoBriefLoader(Context context, String q) {
		this.state = 1;
		this.context = context;
		this.items = new ArrayList();
		this.cancelRequested = false;
		this.worker = null;
		this.listeners = new ArrayList();
		this.queryInfo = new QueryInfo();
		this.queryInfo.q = q;
	}

	@Override
	public void onTaskStarted() {
		notifyListeners(1, 0, 0);
	}

	private void startQuery() {
		// The running worker is stopped first, so at most one query thread is active at a time.
		stopWorker();
		state = 2;
		// Cleared only after stopWorker, which sets it while joining, so the new worker's result
		// is not dropped.
		cancelRequested = false;
		worker = new SearchCarThread(context, this, queryInfo);
		worker.start();
	}
	
	private void notifyListeners(int what, int state, Object obj) {
		synchronized (listeners) {
			for(Iterator iter = listeners.iterator(); iter.hasNext();) {
				ListenerEntry e = (ListenerEntry) iter.next();
				// Each listener gets its own what code, with arg1 as the event (1 started, 4
				// result) and arg2 as the state.
				e.handler.sendMessage(e.handler.obtainMessage(e.what, what, state, obj));
			}
		}
	}

	private void stopWorker() {
		if (worker != null && worker.isAlive()) {
			cancelRequested = true;
			try {
				// Blocks the caller until the worker thread ends; an interrupted join is ignored
				// and worker is still cleared.
				worker.join();
			} catch (InterruptedException e) {
			} catch (NullPointerException e) {
			}
		}
		worker = null;
	}

	@Override
	public void onResult(final TaskResult result, Object... args) {
		// The result of a stopped or cancelled query is dropped.
		if (cancelRequested) {
			return;
		}
		// The task passes the fetched list first and the page index it served second, as an
		// Integer.
		ArrayList datas = (ArrayList) args[0];
		int pageIndex = ((Integer)args[1]).intValue();
		// map the task status code to the loader state
		switch (result.statusCode) {
		case 200:
			// For example, if queryInfo.page_index is 3 and the task reports page 3, state becomes
			// 5; any other index gives 4.
			if (queryInfo.page_index == pageIndex) {
				state = 5;
			} else {
				state = 4;
			}
			synchronized (items) {
				// Pages are appended, not replaced; only reload empties the list.
				items.addAll(datas);
			}
			break;
		case 103:
			state = 7;
			break;
		case -1:
			state = 8;
			break;
		case 101:
			state = 10;
			break;
		case 232:
			state = 11;
			break;
		}
		// An unlisted status code keeps the current state, yet listeners still receive event 4.
		notifyListeners(4, state, result);
		// Cleared so a later stopWorker finds no thread to join.
		worker = null;
	}

	public void addListener(Handler handler, int what) {
		ListenerEntry e = new ListenerEntry();
		e.handler = handler;
		e.what = what;
		synchronized (listeners) {
			listeners.add(e);
		}
	}

	public ArrayList getItems() {
		// Returns a copy, so callers can iterate without holding the items lock.
		ArrayList l = new ArrayList();
		if (1 == state) {
			startQuery();
			return l;
		} else {
			synchronized (items) {
				for (int i = 0; i < items.size(); i++) {
					l.add((CarInfoBrief) items.get(i));
				}
			}
			return l;
		}
	}

	public int getState() {
		return state;
	}

	public void loadNextPage() {
		if (4 != state) {
			return;
		} else {
			queryInfo.page_index++;
			startQuery();
			return;
		}
	}

	public void cancel() {
		cancelRequested = true;
	}

	public void reload() {
		stopWorker();
		synchronized (items) {
			items.clear();
		}
		queryInfo.page_index = 1;
		startQuery();
	}

	public void removeListener(Handler handler) {
		synchronized (listeners) {
			for (Iterator iter = listeners.iterator(); iter.hasNext();) {
				ListenerEntry e = (ListenerEntry) iter.next();
				if (e.handler == handler) {
					// Only the first entry for this handler is removed; a handler added twice
					// keeps one entry.
					listeners.remove(e);
					break;
				}
			}
		}
	}

	public void setPageSize(int pageSize) {
		queryInfo.page_size = pageSize;
	}

	public void setQuery(String q, boolean isReload) {
		// Calls equals on the stored query, so queryInfo.q must be non-null; the same text with
		// isReload false changes nothing.
		if (!queryInfo.q.equals(q) || isReload) {
			queryInfo.page_index = 1;
			queryInfo.q = q;
			reload();
		}
	}
}
