package loading;

import android.widget.AbsListView;

/**
 * Asks for the next page once a list has been scrolled to its last row.
 */
public class LoadingScrollListener implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean atEnd;

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires on every stop at the end, so repeated calls can arrive for the same page.
        if (scrollState == SCROLL_STATE_IDLE && atEnd && onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With first row 15, 5 visible and 20 in total, 15 + 5 >= 20 counts as at the end. An
        // empty list never does.
        atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }
}
