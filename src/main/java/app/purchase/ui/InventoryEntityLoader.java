/*
 * Fetches pages of inventory entity search results from the server and hands each parsed reply to
 * a LoadCallback. Every request carries the current keyword, optional category, inactive filter,
 * page index and page size. Replies to reload-mode requests go to onReload and replies to
 * load-more requests go to onLoadMore. setCategoryId and setFilterInactive only store values, so a
 * request method such as refresh must follow for them to take effect.
 */
package app.purchase.ui;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.InventoryEntityInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.NetUtils;

public class InventoryEntityLoader {

    interface LoadCallback {
        void onReload(InventoryEntityInfo info);

        void onLoadMore(InventoryEntityInfo info);
    }

    private LoadCallback callback;

    private long categoryId;
    private String keyword;
    /**
     * The mode tells the shared reply handler which callback method to call.
     */
    private final int reloadMode = 1;
    private final int loadMoreMode = 2;

    /**
     * One-based index of the newest page requested; loadPageAt is the only request method that
     * leaves it unchanged.
     */
    private int pageIndex = 1;
    public int pageSize = 100;
    /**
     * A negative value, as set by reload, sends an empty filter_inactive parameter.
     */
    private int filterInactive;

    private void requestPage(final int index, final int mode) {
        ArrayList<NameValuePair> args = new ArrayList<>();
        args.add(new BasicNameValuePair("q", keyword));
        // A category of 0 or below sends no category_guid, so results are not limited to one
        // category.
        if (categoryId > 0) {
            args.add(new BasicNameValuePair("category_guid", "" + categoryId));
        }
        String filterValue = filterInactive >= 0 ? "" + filterInactive : "";
        args.add(new BasicNameValuePair("filter_inactive", filterValue));
        args.add(new BasicNameValuePair("page_index", "" + index));
        args.add(new BasicNameValuePair("page_size", "" + pageSize));
        Call call = HttpManager.getInstance().newCall(
                NetUtils.buildBaseUrl(ApiPaths.entityInventorySearchPath), args);
        AbstractTaskCallback taskCallback = new AbstractTaskCallback() {

            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            protected void onFailure(Call call, Exception e) {
                // Only a failed load-more for the newest page rolls back. For example, with
                // pageIndex 2, loadNextPage moves it to 3; a failure returns it to 2, so the next
                // load-more asks for page 3 again. Failed reloads and failed older pages leave it
                // alone.
                if (mode == loadMoreMode && index == pageIndex) {
                    pageIndex = index - 1;
                }
            }

            @Override
            protected void onSuccess(Call call, TaskResult tr) {
                // Replies that are not successful, or that arrive while no callback is set, are
                // dropped without notice.
                if (tr.isSuccessful()) {
                    InventoryEntityInfo info =
                            GsonUtils.getGson().fromJson(tr.resultJson, InventoryEntityInfo.class);
                    if (callback != null) {
                        if (mode == loadMoreMode) {
                            callback.onLoadMore(info);
                        } else if (mode == reloadMode) {
                            callback.onReload(info);
                        }
                    }
                }
            }
        };
        call.enqueue(taskCallback);
    }

    public void reload() {
        pageIndex = 1;
        filterInactive = -1;
        requestPage(pageIndex, reloadMode);
    }

    void changeFilter(int value) {
        setFilterInactive(value);
        this.pageIndex = 1;
        requestPage(pageIndex, reloadMode);
    }

    public void loadNextPage() {
        // The index is advanced before the request and is rolled back if the request fails.
        this.pageIndex++;
        requestPage(pageIndex, loadMoreMode);
    }

    public void refresh() {
        this.pageIndex = 1;
        requestPage(pageIndex, reloadMode);
    }

    void loadPageAt(int pos) {
        // Maps a zero-based list position to its one-based page: with 100 per page, position 99
        // gives page 1 and position 100 gives page 2.
        int page = (pos / pageSize) + 1;
        requestPage(page, loadMoreMode);
    }

    void setKeyword(String keyword) {
        this.pageIndex = 1;
        this.keyword = keyword;
        requestPage(pageIndex, reloadMode);
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setFilterInactive(int value) {
        this.filterInactive = value;
    }
}
