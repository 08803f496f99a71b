/*
 * Contract for one request that runs either synchronously through execute or asynchronously
 * through enqueue.
 */
package app.callback;

import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.TaskListener2;

public interface Call extends Cloneable {
    TaskResult execute();

    void enqueue(TaskListener2 responseCallback);

    void setTag(String tag);

}
