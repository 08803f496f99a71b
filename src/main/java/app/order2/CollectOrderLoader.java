/*
 * Fetches collect orders on a CollectOrderListThread using the current filter flags, keeps them
 * sorted, and serves filtered views to Android Handlers. A query starts when getOrders is called
 * in state 1, which is the initial state and the state set by reset. onResult replaces the stored
 * orders and sorts them with the custom comparator or the default one. It then posts event 4.
 * Search text, time range and sort are applied locally without a new query, and post only event 2
 * so listeners re-read getOrders. The skipEmpty, searchOnly, unpaidOnly and filter setters take
 * effect at the next startQuery.
 */
package app.order2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.callback.ConfirmCallback;

import com.draveto.auto.business.data.model.CollectOrder;
import com.draveto.auto.business.data.model.FilterInfo;
import com.draveto.auto.business.data.thread.CollectOrderListThread;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.Logger;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class CollectOrderLoader extends ConfirmCallback {
	
	public class OrderListenerEntry {
		Handler handler;
		int what;
	}
	
	private final Context context;
	private int state;
	private ArrayList orders;
	private boolean cancelRequested;
	private CollectOrderListThread worker;
	private boolean skipEmpty;
	private boolean searchOnly;
	private boolean unpaidOnly;
	private FilterInfo filterInfo;
	private ArrayList listeners;
	/**
	 * Lower-cased search tokens handed to CollectOrder.match together with exactMatch.
	 */
	private ArrayList keywords;
	private boolean exactMatch;
	/**
	 * Both bounds are divided by 1000 before comparison with getStartTime and are inclusive; null
	 * or empty disables the time filter.
	 */
	private long[] timeRange;
	/**
	 * When null, results are sorted with defaultComparator.
	 */
	private Comparator sortComparator;

	
	public CollectOrderLoader(Context context) {
		this.state = 1;
		this.context = context;
		this.orders = new ArrayList();
		this.cancelRequested = false;
		this.worker = null;
		this.filterInfo = new FilterInfo();
		this.listeners = new ArrayList();
		this.keywords = new ArrayList();
	}
	
	/**
	 * Orders by ascending start timestamp, breaking ties by plate number; a null plate sorts after
	 * any non-null one.
	 */
	private final Comparator defaultComparator = new Comparator() {
		private final Collator collator = Collator.getInstance();
		
		@Override
		public int compare(Object o1, Object o2) {
			CollectOrder order1 = (CollectOrder) o1;
			CollectOrder order2 = (CollectOrder) o2;
			long timestamp1 = order1.startTimestamp;
			long timestamp2 = order2.startTimestamp;
			// For example, timestamps 100 and 200 give -1, so the earlier order comes first.
			if (timestamp1 < timestamp2) { 
				return -1;
			} else if (timestamp1 > timestamp2) {
				return 1;
			}
			if (order1.carInfo.plate_num != null && order2.carInfo.plate_num != null) {
				// Collator compares plates by the default locale's rules rather than raw character
				// codes.
				return collator.compare(order1.carInfo.plate_num, order2.carInfo.plate_num);
			} else {
				// Two null plates compare as equal.
				return order1.carInfo.plate_num == null ? (order2.carInfo.plate_num == null ? 0 : 1) : -1;
			}
	    }

	};


	@Override
	public void onTaskStarted() {
		notifyListeners(1, 0, 0);
	}

	private void startQuery() {
		Logger.debugWithTag( "testRecordOnly", "plateNumber="+filterInfo.plateNumber+",recordOnly="+filterInfo.recordOnly);
		stopWorker();
		state = 2;
		// Stored orders are dropped when a query starts, so getOrders returns an empty list until
		// the result arrives.
		orders.clear();
		cancelRequested = false;
		worker = new CollectOrderListThread(context, this, skipEmpty, searchOnly,unpaidOnly, filterInfo);
		worker.start();
	}
	
	private void notifyListeners(int what, int state, Object obj) {
		synchronized (listeners) {
			for(Iterator iter = listeners.iterator(); iter.hasNext();) {
				OrderListenerEntry e = (OrderListenerEntry) iter.next();
				e.handler.sendMessage(e.handler.obtainMessage(e.what, what, state, obj));
			}
		}
	}

	private void stopWorker() {
		if (worker != null && worker.isAlive()) {
			cancelRequested = true;
			try {
				worker.join();
			} catch (InterruptedException e) {
			}
		}
		worker = null;
	}

	@Override
	public void onResult(final TaskResult result, Object... params) {
		// The first argument from the task is the complete fetched list.
		ArrayList datas = (ArrayList) params[0];
		// map the task status code to the loader state
		switch (result.statusCode) {
		case 200:
			state = 4;
			synchronized (orders) {
				// The list is replaced rather than appended, so each query yields one full result
				// set.
				orders.clear();
				orders.addAll(datas);
				// Sorting happens under the same lock getOrders reads with, so readers never see a
				// half-sorted list.
				Collections.sort(orders, sortComparator == null ? defaultComparator : sortComparator);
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
		worker = null;
	}

	public void addListener(Handler handler, int what) {
		OrderListenerEntry e = new OrderListenerEntry();
		e.handler = handler;
		e.what = what;
		synchronized (listeners) {
			listeners.add(e);
		}
	}
	
	public Comparator getSortComparator() {
		return sortComparator;
	}

	public ArrayList getOrders() {
		ArrayList l = new ArrayList();
		if (1 == state) {
			startQuery();
			return l;
		} else {
			synchronized (orders) {
				for (int i = 0; i < orders.size(); i++) {
					CollectOrder order = (CollectOrder) orders.get(i);
					if (timeRange != null && timeRange.length != 0) {
						long timestamp_s = order.getStartTime();
						// For example, a range of {1000000, 2000000} keeps orders whose start time
						// is from 1000 to 2000 inclusive; keyword matching then applies to those.
						if (timestamp_s >= (timeRange[0]/1000) && timestamp_s <= (timeRange[1]/1000)) {
							if (order.match(keywords, exactMatch)) {
								l.add(order);
							}
						}
					} else {
						if (order.match(keywords, exactMatch)) {
							l.add(order);
						}
					}
				}
			}
			return l;
		}
	}

	public void setSkipEmpty(boolean skipEmpty) {
		this.skipEmpty = skipEmpty;
	}

	public void cancel() {
		cancelRequested = true;
	}

	public void reset() {
		// Ignored while a worker is set; otherwise state 1 makes the next getOrders start a fresh
		// query.
		if (worker == null) {
			state = 1;
			notifyListeners(2, 0, 0);
		}
	}

	public void removeListener(Handler handler) {
		synchronized (listeners) {
			for (Iterator iter = listeners.iterator(); iter.hasNext();) {
				OrderListenerEntry e = (OrderListenerEntry) iter.next();
				if (e.handler == handler) {
					listeners.remove(e);
					break;
				}
			}
		}
	}

	public void setSearchOnly(boolean searchOnly) {
		this.searchOnly = searchOnly;
	}

	public void search(String search_text) {
		setSearchText(search_text, false);
	}
	
	public void setSearchText(String search_text, boolean exactMatch) {
		this.exactMatch = exactMatch;
		keywords.clear();
		if (!TextUtils.isEmpty(search_text)) {
			// Splits on single spaces, so consecutive spaces yield empty tokens, which are kept.
			String[] tokens = search_text.split(" ");
			if (tokens != null && tokens.length != 0) {
				for (int i = 0; i < tokens.length; i++) {
					// toLowerCase uses the default locale.
					keywords.add(tokens[i].toLowerCase());
				}
			}
		}
		// Only listeners are told to refresh; filtering happens in getOrders with the new
		// keywords.
		notifyListeners(2, 0, 0);
	}
	
	public void setTimeRange(long[] time_range) {
		timeRange = time_range;
		notifyListeners(2, 0, 0);
	}

	public void setFilter(FilterInfo filterInfo) {
		// The object is kept by reference and read when the next query starts.
		this.filterInfo = filterInfo;
	}
	
	public void setSortComparator(Comparator comparator) {
		sortComparator = comparator;
	}
	
	public void setUnpaidOnly(boolean unpaidOnly) {
		this.unpaidOnly = unpaidOnly;
	}

	public void sort(Comparator comparator) {
		synchronized(orders) {
			// Re-sorts in place without changing sortComparator, so the next query result is
			// sorted by sortComparator or the default again.
			Collections.sort(orders, comparator);
		}
		notifyListeners(2, 0, 0);
	}
}
