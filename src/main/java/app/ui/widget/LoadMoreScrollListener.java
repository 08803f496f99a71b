/*
 * Calls a load-more listener when scrolling of a list comes to rest near its end. onScroll records
 * whether the bottom has been reached, and onScrollStateChanged fires the listener once the state
 * becomes idle.
 */
package app.ui.widget;

import android.widget.AbsListView;

public class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    private boolean atEnd = false;

    public final void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 20 items, first visible 15 and 4 visible, 19 >= 19, so the bottom counts
        // as reached one item early. An empty list never counts.
        boolean atBottom = totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount - 1;
        this.atEnd = atBottom;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && loadMoreListener != null && atEnd) {
            loadMoreListener.onLoadMore();
        }
    }
}
