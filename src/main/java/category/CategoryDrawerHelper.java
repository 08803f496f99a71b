/*
 * The loaded tree is flattened into two parallel lists, rows and levels, which showTree rebuilds
 * and the adapter reads by position. Every load request goes through loadCategories(Runnable),
 * which queues its callback in pendingDone. While one task runs, further requests only queue their
 * callbacks, and one result answers them all. Results are handled on the UI thread. Until setup
 * supplies the DrawerLayout, the drawer methods change nothing.
 */
package category;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.business.data.model.EntityCategory;
import com.draveto.auto.business.data.model.ServiceCategory;
import com.draveto.auto.business.data.thread.QueryEntityCategoriesTask;
import com.draveto.auto.business.data.thread.ServiceCategoryThread;
import com.draveto.auto.business.ui.activity.ServiceListActivity;
import com.draveto.auto.main.data.model.TaskResult;

import java.util.ArrayList;

import app.callback.ConfirmCallback;

/**
 * Category side drawer of the product and service pickers: loads the category tree (service
 * categories when hosted by ServiceListActivity, product categories otherwise), lists it indented
 * by level under "全部" in the drawer's RecyclerView, and reports the tapped category. The title
 * view opens and closes the drawer.
 */
public class CategoryDrawerHelper {

    /**
     * Also receives the "全部" row, whose guid is -1.
     */
    public interface OnCategorySelectedListener {
        void onCategorySelected(EntityCategory category);
    }

    /**
     * Receives null when the id is not in the loaded tree.
     */
    public interface OnCategoryNameLoadedListener {
        void onCategoryNameLoaded(String name);
    }

    private final Activity activity;
    /**
     * Fixed at construction by the hosting activity's class; it picks which task loads the tree.
     */
    private final boolean serviceCategories;
    private DrawerLayout drawerLayout;
    private OnCategorySelectedListener listener;
    /**
     * rows and levels stay index-aligned: levels.get(i) is the nesting depth of rows.get(i), used
     * for indenting.
     */
    private final ArrayList<EntityCategory> rows = new ArrayList<>();
    private final ArrayList<Integer> levels = new ArrayList<>();
    private final CategoryRowAdapter adapter = new CategoryRowAdapter();
    /**
     * True from the start of a task until its result is handled on the UI thread.
     */
    private boolean loading;
    /**
     * Callbacks from every load request made while a task ran; all of them run after that task's
     * result.
     */
    private final ArrayList<Runnable> pendingDone = new ArrayList<>();
    /**
     * Gates opening only; closing always works.
     */
    private boolean enabled = true;

    public CategoryDrawerHelper(Activity activity) {
        this.activity = activity;
        this.serviceCategories = activity instanceof ServiceListActivity;
    }

    /**
     * Must run once the views exist; it wires the list and title, then starts the first load
     * without opening the drawer.
     */
    public void setup(TextView titleView, RecyclerView recyclerView, DrawerLayout drawer,
                      OnCategorySelectedListener l) {
        this.drawerLayout = drawer;
        this.listener = l;
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title toggles the drawer; while disabled, the toggle can only close it.
                setDrawerOpen(!isDrawerOpen());
            }
        });
        loadCategories(false);
    }

    public void bind(TextView titleView, RecyclerView recyclerView, DrawerLayout drawer,
                     OnCategorySelectedListener l) {
        setup(titleView, recyclerView, drawer, l);
    }

    /**
     * Enabling reloads the tree, so categories added meanwhile show up; disabling locks the drawer
     * shut.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Before setup only the flag is stored, since there is no drawer to lock yet.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED
                    : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        if (enabled) {
            // Each enable starts a load, or only queues a no-op callback when a load is already
            // running.
            loadCategories(false);
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void setDrawerOpen(boolean open) {
        if (drawerLayout == null) {
            return;
        }
        // A request to open while disabled closes the drawer instead.
        if (open && enabled) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Starts a load unless one is running; with openWhenLoaded the drawer opens once the list is
     * in.
     */
    public void loadCategories(final boolean openWhenLoaded) {
        // When a load is already running, this callback is queued and runs after that load, so the
        // drawer still opens once the list is in.
        loadCategories(new Runnable() {
            @Override
            public void run() {
                if (openWhenLoaded) {
                    setDrawerOpen(true);
                }
            }
        });
    }

    /**
     * Answers from the loaded tree, loading it first when the id is not there yet; an unknown id
     * gives null.
     */
    public void loadCategoryName(final long categoryId, final OnCategoryNameLoadedListener l) {
        EntityCategory found = find(categoryId);
        // showTree always adds the "全部" row, so non-empty rows mean a tree has loaded and a miss
        // is final; only an empty list triggers a load. If that load fails, the queued callbacks
        // are dropped and the listener is not called.
        if (found != null || !rows.isEmpty()) {
            l.onCategoryNameLoaded(found != null ? found.name : null);
            return;
        }
        loadCategories(new Runnable() {
            @Override
            public void run() {
                EntityCategory c = find(categoryId);
                l.onCategoryNameLoaded(c != null ? c.name : null);
            }
        });
    }

    /**
     * Linear scan over the flattened rows, so nested categories are found too; the first match
     * wins.
     */
    private EntityCategory find(long guid) {
        for (EntityCategory c : rows) {
            if (c.guid == guid) {
                return c;
            }
        }
        return null;
    }

    private void loadCategories(final Runnable done) {
        // Queued before the loading check, so a call made during a running load is answered by
        // that load's result.
        pendingDone.add(done);
        if (loading) {
            return;
        }
        loading = true;
        Context appContext = activity.getApplicationContext();
        ConfirmCallback callback = new ConfirmCallback() {
            @Override
            public void onTaskStarted() {
            }

            @Override
            public void onResult(final TaskResult result, final Object... datas) {
                // All fields here are read and written on the UI thread, so the result is posted
                // there before any state changes.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared and the queue copied and emptied before callbacks
                        // run. A callback that asks for another load therefore starts a new task
                        // with a fresh queue, instead of changing the list being iterated.
                        loading = false;
                        ArrayList<Runnable> waiting = new ArrayList<>(pendingDone);
                        pendingDone.clear();
                        // Success needs status 200 and at least one data item. Otherwise the
                        // queued callbacks are discarded, and TaskResult handles the status unless
                        // the activity is finishing.
                        if (result.statusCode == 200 && datas.length > 0) {
                            // datas[0] is a raw list of top-level EntityCategory or
                            // ServiceCategory trees, depending on the task.
                            showTree((ArrayList) datas[0]);
                            for (Runnable r : waiting) {
                                r.run();
                            }
                        } else if (!activity.isFinishing()) {
                            result.handleStatusCode(activity);
                        }
                    }
                });
            }
        };
        if (serviceCategories) {
            new ServiceCategoryThread(appContext, callback).start();
        } else {
            new QueryEntityCategoriesTask(appContext, callback).start();
        }
    }

    private void showTree(ArrayList tree) {
        rows.clear();
        levels.clear();
        // "全部" (guid -1) lifts the category filter.
        rows.add(new EntityCategory(-1, 0, "全部"));
        levels.add(0);
        // Top-level categories share level 0 with "全部". Example: a tree A > B > C yields rows 全部,
        // A, B, C with levels 0, 0, 1, 2.
        for (Object o : tree) {
            addRows(toEntityCategory(o), 0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * EntityCategory nodes are returned as they are. ServiceCategory nodes are copied recursively,
     * keeping guid, father_guid, name and children. Any other element type fails the cast.
     */
    private EntityCategory toEntityCategory(Object o) {
        if (o instanceof EntityCategory) {
            return (EntityCategory) o;
        }
        ServiceCategory sc = (ServiceCategory) o;
        EntityCategory c = new EntityCategory(sc.guid, sc.father_guid, sc.name);
        for (ServiceCategory child : sc.childCategories) {
            c.childCategories.add(toEntityCategory(child));
        }
        return c;
    }

    /**
     * Depth-first pre-order, so every parent row comes directly before its subtree.
     */
    private void addRows(EntityCategory category, int level) {
        rows.add(category);
        levels.add(level);
        for (EntityCategory child : category.childCategories) {
            addRows(child, level + 1);
        }
    }

    private class CategoryRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are plain TextViews built in code, with no layout resource.
            TextView tv = new TextView(parent.getContext());
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            return new RecyclerView.ViewHolder(tv) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final EntityCategory category = rows.get(position);
            TextView tv = (TextView) holder.itemView;
            float density = tv.getResources().getDisplayMetrics().density;
            // The left padding is 12dp plus 24dp per level. At density 2, pad is 24px, and a
            // level-2 row gets 24 + 2*24*2 = 120px on the left.
            int pad = (int) (12 * density);
            tv.setPadding(pad + levels.get(position) * pad * 2, pad, pad, pad);
            tv.setText(category.name);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawer closes before the listener is told, so a listener that opens it
                    // again is not undone.
                    setDrawerOpen(false);
                    if (listener != null) {
                        listener.onCategorySelected(category);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
