package app.callback;

import com.draveto.auto.main.data.model.TaskResult;

/**
 * datas carries the caller's extra values through unchanged to onResult.
 */
public interface ResultCallback {
    /**
     * 开始调用
     */
    void onTaskStarted();

    /**
     * 结果返回
     *
     * @param result 任务结果
     * @param datas  携带的数据，用于有需要后续操作的地方
     */
    void onResult(TaskResult result, Object... datas);
}
