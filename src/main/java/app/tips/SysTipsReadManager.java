package app.tips;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.Utils;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * Reports system tips as read (/task/api/read_sys_tip/, field guid). The list marks the row read
 * at once; a tip whose report failed is sent again with the next report.
 */
public class SysTipsReadManager {
    private static SysTipsReadManager instance;

    /** Guids whose report has not succeeded yet. */
    private final Set<Long> pending = new HashSet<>();

    /**
     * Synchronized, so threads racing on the first call still share one instance.
     */
    public static synchronized SysTipsReadManager getInstance() {
        if (instance == null) {
            instance = new SysTipsReadManager();
        }
        return instance;
    }

    public void markAsRead(long guid) {
        Long[] guids;
        // The snapshot is copied under the lock, so the requests go out without holding it.
        synchronized (pending) {
            pending.add(guid);
            guids = pending.toArray(new Long[0]);
        }
        // Every still-pending guid is sent again, not just the new one.
        for (Long id : guids) {
            send(id);
        }
    }

    private void send(final long guid) {
        String url = Utils.encodeUrl(ApiPaths.readSysTipPath);
        HttpManager.getInstance()
                .newCallForPair(new BasicNameValuePair("guid", String.valueOf(guid)), url)
                .enqueue(new AbstractTaskCallback() {
                    @Override
                    protected boolean onCallBegin(Call call) {
                        return false;
                    }

                    @Override
                    protected void onSuccess(Call call, TaskResult result) {
                        // Only a successful result clears the guid; any other outcome keeps it for
                        // the next report.
                        if (result.isSuccessful()) {
                            synchronized (pending) {
                                pending.remove(guid);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(Call call, Exception e) {
                    }

                    @Override
                    public boolean isSilent() {
                        return true;
                    }
                });
    }
}
