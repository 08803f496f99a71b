package stat;

import com.draveto.auto.ApiPaths;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;

/**
 * Records when the user has read the system tip a push message announced: the tip is marked read
 * on the task server with the time of reading.
 */
public class ActivityTimeStat {

    /**
     * Created eagerly, so getInstance() never returns null and needs no locking.
     */
    private static final ActivityTimeStat INSTANCE = new ActivityTimeStat();

    public static ActivityTimeStat getInstance() {
        return INSTANCE;
    }

    /**
     * An id of 0 means the message named no tip, and nothing is sent.
     */
    public void recordTime(long sysTipsId) {
        // Negative ids are skipped as well as 0.
        if (sysTipsId <= 0) {
            return;
        }
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("guid", String.valueOf(sysTipsId)));
        // The read time is sent in whole seconds, e.g. 12,345 ms is sent as 12.
        params.add(new BasicNameValuePair("read_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        HttpManager.getInstance().newCall(Utils.encodeUrl(ApiPaths.readSysTipPath), params)
                .enqueue(new AbstractTaskCallback() {
                    @Override
                    protected boolean onCallBegin(Call call) {
                        return false;
                    }

                    // A failure is dropped. The read mark is best effort and is never retried.
                    @Override
                    protected void onFailure(Call call, Exception e) {
                    }

                    @Override
                    protected void onSuccess(Call call, TaskResult result) {
                    }
                });
    }
}
