/*
 * Runs OCR work on one shared thread pool that is built lazily on first use and rebuilt after
 * shutdown. The static execute, remove and shutdown methods all go through the single instance, so
 * every caller shares one pool and its 300-task queue.
 */
package app.ocr.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description: ocr execute
 */
public class OcrExecutor {

    private ThreadPoolExecutor executor;

    private static final OcrExecutor INSTANCE = new OcrExecutor();

    private OcrExecutor() {
    }

    public static OcrExecutor getInstance() {
        return INSTANCE;
    }

    public static void execute(Runnable command) {
        OcrExecutor executor = OcrExecutor.getInstance();
        executor.getExecutor().execute(command);
    }

    /**
     * This only takes out a task still waiting in the queue; a task already running is not
     * stopped.
     */
    public static void remove(Runnable command) {
        OcrExecutor executor = OcrExecutor.getInstance();
        executor.getExecutor().remove(command);
    }

    public static void shutdown() {
        OcrExecutor executor = OcrExecutor.getInstance();
        if (executor.executor == null) return;
        // shutdownNow interrupts running tasks and drops queued ones. Clearing the field lets the
        // next execute build a fresh pool, whose thread numbering restarts at 1.
        executor.executor.shutdownNow();
        executor.executor = null;
    }

    public ThreadPoolExecutor getExecutor() {
        // With 8 cores this keeps 4 core threads and grows to 17; with 1 or 2 cores it keeps 2 and
        // grows to 3 or 5. Extra threads are added only once the queue is full. When all are busy,
        // the oldest queued task is dropped.
        if (executor != null) return executor;
        // 获取当前设备的CPU核数
        int cpuCores = Runtime.getRuntime().availableProcessors();
        // 计算核心线程数
        int corePoolSize = Math.max(2, Math.min(cpuCores - 1, 4));
        // 计算最大线程数
        int maximumPoolSize = cpuCores * 2 + 1;
        // 线程池中多线程任务队列
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(300);
        // 生产一个线程工厂实例,用来给线程池的线程设置名字
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger integer = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "OCR parsing plateNum #" + integer.getAndIncrement());
            }
        };

        //队列满，尝试丢弃任务
        RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardOldestPolicy();
        //创建线程池
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 30, TimeUnit.SECONDS, workQueue, threadFactory, handler);
        return executor;
    }
}
