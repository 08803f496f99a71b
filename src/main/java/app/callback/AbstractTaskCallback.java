/*
 * Base listener that splits a call's outcome into begin, failure and success hooks, which
 * subclasses must supply. onResult, isSilent and onTaskStarted default to doing nothing or
 * returning false.
 */
package app.callback;

import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.TaskListener2;

public abstract class AbstractTaskCallback implements TaskListener2 {
    protected abstract boolean onCallBegin(Call call);

    protected abstract void onFailure(Call call, Exception e);

    protected abstract void onSuccess(Call call, TaskResult result);

    public void onResult(TaskResult result, String json) {
        //子类不一定要实现
    }

    public boolean isSilent() {
        return false;
    }

    @Override
    public void onTaskStarted() {
        //子类不一定要实现
    }

    @Override
    public void onTaskDone(TaskResult result, Object data) {
        // The data is cast to String, so passing any other type throws ClassCastException.
        onResult(result, (String) data);
    }
}
