/*
 * Tracks running and waiting requests and caps concurrent asynchronous ones at maxRequests (64).
 * An async call starts at once on a lazily created pool if fewer than 64 are running; otherwise it
 * waits in readyAsyncCalls. When a running call finishes, finish removes it and promoteCalls
 * starts waiting calls until the cap is reached again. Synchronous calls are only recorded while
 * they run on the caller's thread. The queues are changed only while the dispatcher's lock is
 * held.
 */
package app.callback;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 请求调度器
 */

public class Dispatcher {
    /**
     * 可以允许的最大并发请求数
     */
    private int maxRequests = 64;
    /**
     * 执行线程池
     */
    private ExecutorService executorService;
    /**
     * 把异步请求准备运行的队列
     */
    private final Deque<RealCall.AsyncCall> readyAsyncCalls = new ArrayDeque<>();
    /**
     * 异步请求正在以此运行的请求队列
     */
    private final Deque<RealCall.AsyncCall> runningAsyncCalls = new ArrayDeque<>();
    /**
     * 同步请求队列，不需要关心大小，请求在调用线程中执行
     */
    private final Deque<RealCall> runningSyncCalls = new ArrayDeque<>();

    /**
     * 把异步请求放入异步请求队列
     * 1、异步请求队列小于最大可执行请求数，添加到异步请求队列和执行线程池队列开始执行
     * 2、异步请求对象大于最大可执行请求数，添加到异步请求等待队列，等待调度
     * 3、把异步请求加入到线程池执行
     *
     * @param call 异步请求
     */
    synchronized void enqueue(RealCall.AsyncCall call) {
        // The cap is checked and the call registered under the same lock, so two threads cannot
        // both take the last free slot.
        if (runningAsyncCalls.size() < maxRequests) {
            runningAsyncCalls.add(call);
            /**
             * 执行AsyncCall，AsyncCall实现Runnable接口
             * 在放到线程池后会自动调用，内部会请求数据
             * 分流线程，避免阻塞UI
             */
            getExecutorService().execute(call);
        } else {
            readyAsyncCalls.add(call);
        }
    }

    /**
     * 把同步请求放入同步队列
     *
     * @param call 同步请求
     */
    synchronized void executed(RealCall call) {
        runningSyncCalls.add(call);
    }

    /**
     * 获取一个执行线程池
     *
     * @return 执行线程池
     */
    public synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            // Zero core threads, no upper bound and a SynchronousQueue give each submitted call an
            // idle or new thread immediately, and idle threads end after 60 seconds. The pool
            // itself never queues work, so maxRequests is the real limit.
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), createThreadFactory("HttpManger Dispatcher", false));
        }
        return executorService;
    }

    /**
     * 创建线程工厂
     *
     * @param name     线程名
     * @param isDaemon 是否守护
     * @return 线程工厂
     */
    private static ThreadFactory createThreadFactory(final String name, final boolean isDaemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, name);
                result.setDaemon(isDaemon);
                return result;
            }
        };
    }

    /**
     * Only async completions promote waiting calls, because synchronous calls never hold a slot in
     * the async cap.
     */
    void finishAsyncCall(RealCall.AsyncCall call) {
        finish(runningAsyncCalls, call, true);
    }

    void finishSyncCall(RealCall call) {
        finish(runningSyncCalls, call, false);
    }

    private <T> void finish(Deque<T> calls, T call, boolean promoteCalls) {
        synchronized (this) {
            // Finishing a call that was never registered, or finishing it twice, fails loudly
            // instead of corrupting the counts.
            if (!calls.remove(call)) throw new AssertionError("Call wasn't in-flight!");
            if (promoteCalls) promoteCalls();
        }
    }

    /**
     * 提升请求使有可以运行
     */
    private void promoteCalls() {
        // Example: with 64 running and 3 waiting, nothing moves. When one finishes, 63 remain, so
        // the first waiting call starts and brings the count back to 64.
        if (runningAsyncCalls.size() >= maxRequests) return;
        if (readyAsyncCalls.isEmpty()) return;
        Iterator<RealCall.AsyncCall> i = readyAsyncCalls.iterator();
        while (i.hasNext()) {
            RealCall.AsyncCall call = i.next();
            i.remove();
            runningAsyncCalls.add(call);
            getExecutorService().execute(call);
            // Calls are started in arrival order until the running set is full again; the rest
            // stay waiting.
            if (runningAsyncCalls.size() >= maxRequests) {
                break;
            }
        }
    }
}
