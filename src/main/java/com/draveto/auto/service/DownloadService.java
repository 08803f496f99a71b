/*
 * Runs downloads in an Android service and tracks each one as a task that pairs a DownloadEntry
 * with its worker thread, its registered client callbacks and its notification settings. Clients
 * talk to it through DownloadBinder, which finds tasks by comparing entries with equals, runs up
 * to three threads at once and parks the rest in a waiting map. Worker threads report back through
 * the DownloadCallback methods. These update the entry, pass the change to every registered client
 * and, when notifications are enabled, post the task to the handler that shows or clears its
 * notification. When a task finishes, onTaskDone moves one waiting task to the active map and
 * starts it, and stops the service once nothing is active.
 */
package com.draveto.auto.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.draveto.auto.AppConstants;
import com.draveto.auto.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadService extends Service implements DownloadThread.DownloadCallback {

  private static final String TAG = "DownloadService";

  private NotificationManager notificationManager;
  // Each map locks on itself, for single calls and for the synchronized blocks alike, so the
  // download threads and the binder threads see them in step.
  private final Map<Integer, DownloadService.DownloadTask> waitingTasks = Collections.synchronizedMap(new HashMap<>());
  private final Map<Integer, DownloadService.DownloadTask> activeTasks = Collections.synchronizedMap(new HashMap<>());
  private Context context;

  /**
   * Created with the no-argument constructor, so it binds to the looper of the thread that builds
   * the service, the main thread; messages posted from worker threads are handled there.
   */
  final DownloadService.DownloadHandler handler = new DownloadService.DownloadHandler();

  /**
   * Starting as well as binding keeps the service alive after the last unbind until onTaskDone
   * calls stopSelf.
   */
  public static void startAndBind(Context context, ServiceConnection serviceConnection) {
    Context appContext = context.getApplicationContext();
    Intent intent = new Intent(context, DownloadService.class);
    appContext.startService(intent);
    appContext.bindService(new Intent(context, DownloadService.class), serviceConnection, BIND_AUTO_CREATE);
  }

  private DownloadService.DownloadTask findTask(int id) {
    DownloadService.DownloadTask task = (DownloadService.DownloadTask) waitingTasks.get(id);
    if (task != null) {
      return task;
    }
    task = (DownloadService.DownloadTask) activeTasks.get(id);
    if (task != null) {
      return task;
    }
    return null;
  }

  /**
   * Iterating a synchronizedMap view needs the map's lock held, hence the two blocks. The first
   * task whose entry equals the argument wins, and -1 means no match, which every binder method
   * treats as not found.
   */
  private int findIdByEntry(DownloadEntry entry) {
    synchronized (waitingTasks) {
      for (Map.Entry<Integer, DownloadService.DownloadTask> record : waitingTasks.entrySet()) {
        DownloadService.DownloadTask task = record.getValue();
        if (task.entry.equals(entry)) {
          return task.entry.id;
        }
      }
    }
    synchronized (activeTasks) {
      for (Map.Entry<Integer, DownloadService.DownloadTask> record : activeTasks.entrySet()) {
        DownloadService.DownloadTask task = record.getValue();
        if (task.entry.equals(entry)) {
          return task.entry.id;
        }
      }
    }
    return -1;
  }

  /**
   * The channel is created again on each call on Android 8.0 and later; creating a channel with an
   * id that already exists adds no second channel.
   */
  private NotificationCompat.Builder buildNotification(DownloadService.DownloadTask task, String channelId) {
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(this.context, channelId)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(task.title)
            .setContentText(task.entry.getStateText(this.context))
            .setContentIntent(task.contentIntent)
            .setAutoCancel(true)
            .setProgress(100, task.entry.getPercent(), false)
            .setWhen(System.currentTimeMillis())
            .setContentInfo(task.entry.getSizeText());

    /*-********************************************
     * 适配Android8.0
     */
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Create notification channel
      NotificationChannel mChannel =
          new NotificationChannel(channelId, AppConstants.CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
      mChannel.setDescription("channelDescription");
      mChannel.enableVibration(true);
      mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
      this.notificationManager.createNotificationChannel(mChannel);
      builder.setChannelId(channelId);
    }
    /*-********************************************/
    return builder;
  }

  /**
   * Below 100 percent the notification is made ongoing and alerts only once (flag value 8). The notify tag is
   * the title and the notify id is entry id + 1000.
   */
  private void showNotification(DownloadService.DownloadTask task, String channelId) {
    NotificationCompat.Builder builder = buildNotification(task, channelId);
    if (task.entry.getPercent() < 100) {
      builder.setOngoing(true);
      builder.setOnlyAlertOnce(true);
    }
    this.notificationManager.notify(task.title, task.entry.id + 1000,
        builder.build());
  }

  /**
   * Any exception from unbinding, such as for a connection that was never bound, is swallowed.
   */
  public static void unbind(Context context, ServiceConnection serviceConnection) {
    try {
      Context appContext = context.getApplicationContext();
      appContext.unbindService(serviceConnection);
    } catch (Exception e) {
    }
  }

  @Override
  public void onTaskStarted(int id) {
    DownloadService.DownloadTask task = (DownloadService.DownloadTask) activeTasks.get(id);
    if (task != null) {
      task.entry.onTaskStarted();
      task.sendStarted();
    }
  }

  @Override
  public void onDownloadStarted(int id) {
    DownloadService.DownloadTask task = (DownloadService.DownloadTask) activeTasks.get(id);
    if (task != null) {
      task.entry.onDownloadStarted();
      task.sendStarted();
    }
  }

  @Override
  public void onTaskDone(int id, int error) {
    // Removing first means the id no longer counts as active, so isCancelled reports true for it
    // from here on.
    DownloadTask task = (DownloadTask) activeTasks.remove(id);
    if (task != null) {
      // Only queryStatus sets reset, so such a task ends with onReset instead of onTaskDone; its
      // clients still get onDone with the thread's status.
      if (task.reset) {
        task.entry.onReset();
      } else {
        // 回调
        task.entry.onTaskDone(error);
      }
      task.sendDone(error);
    }
    // Both locks are taken in the same order as in enqueue, waiting then active, so the two paths
    // cannot deadlock each other, and the promotion and the empty check happen as one step.
    synchronized (waitingTasks) {
      synchronized (activeTasks) {
        if (!waitingTasks.isEmpty()) {
          // HashMap iteration order picks the promoted task, not arrival order, so queued
          // downloads need not start in the order they were enqueued.
          Iterator<Integer> iterator = waitingTasks.keySet().iterator();
          if (iterator.hasNext()) {
            Integer key = iterator.next();
            DownloadService.DownloadTask newTask =
                (DownloadService.DownloadTask) waitingTasks.remove(key);
            if (newTask != null) {
              activeTasks.put(key, newTask);
              DownloadThread thread = newTask.thread;
              thread.start();
            }
          }
        }
        // A waiting task was promoted just above, so this is reached only when both maps are
        // empty; clients still bound keep the service alive until they unbind.
        if (activeTasks.isEmpty()) {
          stopSelf();
        }
      }
    }
  }

  @Override
  public void onProgress(int id, long current, long max) {
    DownloadService.DownloadTask task = (DownloadService.DownloadTask) activeTasks.get(id);
    if (task != null) {
      task.entry.onProgressChanged(current, max);
      task.sendProgress();
    }
  }

  @Override
  public boolean isCancelled(int id) {
    DownloadService.DownloadTask task = (DownloadService.DownloadTask) activeTasks.get(id);
    // An id with no active task reads as cancelled, so a thread whose task was removed stops at
    // its next check.
    return task != null ? task.cancelled : true;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return new DownloadService.DownloadBinder();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.context = getApplicationContext();
    this.notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  class DownloadHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      int id;
      switch (msg.what) {
        case 1:
          DownloadService.DownloadTask task = (DownloadService.DownloadTask) msg.obj;
          // State 5, which deleteEntry and queryStatus set on an active task, clears the
          // notification.
          switch (task.entry.state) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
              // Example: entry id 4 gives notify id 1004 and channel id "1004", so each task gets
              // its own channel.
              id = task.entry.id + 1000;
              DownloadService.this.showNotification(task, "" + id);
              break;
            case 0:
            case 5:
            case 6:
              // This cancel passes the title as tag, matching showNotification.
              DownloadService.this.notificationManager.cancel(task.title, task.entry.id + 1000);
              break;
            default:
              break;
          }
          break;
        case 2:
        default:
          break;
        case 3:
          Utils.showToast(DownloadService.this.context, msg.arg1);
      }
    }
  }

  /**
   * Its methods run on binder threads while worker threads call the callbacks, which is why every
   * map access goes through the synchronized maps.
   */
  private class DownloadBinder extends IDownloadService.DownloadServiceStub {

    @Override
    public int queryStatus(DownloadEntry downloadEntry) {
      // Cancels the task that matches the entry rather than reporting a status. A waiting task is
      // dropped, reset and reported done with 103. An active task is flagged both cancelled and
      // reset, so its thread stops and onTaskDone later calls onReset. Returns the task id, or -1
      // when none matches.
      int taskId = DownloadService.this.findIdByEntry(downloadEntry);
      if (-1 == taskId) {
        return taskId;
      }
      DownloadService.DownloadTask task = (DownloadService.DownloadTask) waitingTasks.remove(taskId);
      if (task != null) {
        task.entry.onReset();
        task.sendDone(103);
        return taskId;
      }
      task = (DownloadService.DownloadTask) activeTasks.get(taskId);
      if (task != null) {
        task.cancelled = true;
        task.reset = true;
        // State 5 makes the handler clear the notification on the sendStarted that follows.
        task.entry.state = 5;
        task.sendStarted();
        return taskId;
      }
      return -1;
    }

    /**
     * 开始下载任务, 返回任务ID
     */
    @Override
    public int enqueue(DownloadEntry entry, DownloadClient client) {
      // Enqueueing an entry equal to one already waiting or running returns the existing id and
      // does not register the new client.
      int existingId = DownloadService.this.findIdByEntry(entry);
      if (-1 != existingId) {
        return existingId;
      }
      // Building the thread takes the next id from DownloadThread's static counter; the thread is
      // not started here.
      DownloadThread thread = new DownloadThread(DownloadService.this.context, entry, DownloadService.this);
      int newId = thread.getTaskId();
      DownloadService.DownloadTask task = new DownloadService.DownloadTask();
      task.cancelled = false;
      task.thread = thread;
      task.entry = entry;
      entry.id = newId;
      entry.state = 1;
      task.registerClient(client);
      // notificationEnabled is still false here, so this reaches only the client and posts no
      // notification until scheduleDownload enables it.
      task.sendStarted();
      // 最多同时下载3个任务, 其余排队等待
      synchronized (DownloadService.this.waitingTasks) {
        synchronized (DownloadService.this.activeTasks) {
          if (DownloadService.this.activeTasks.size() < 3) {
            DownloadService.this.activeTasks.put(Integer.valueOf(newId), task);
            thread.start();
          } else {
            // A task put in the waiting map is started by onTaskDone when one of the active tasks
            // ends.
            DownloadService.this.waitingTasks.put(Integer.valueOf(newId), task);
          }
        }
      }

      return newId;
    }

    /**
     * 移除任务的回调客户端
     */
    @Override
    public int cancelTask(DownloadEntry entry, DownloadClient client) {
      // The download itself keeps running; a client that was never registered changes nothing.
      int taskId = DownloadService.this.findIdByEntry(entry);
      if (-1 == taskId) {
        return taskId;
      } else {
        DownloadService.DownloadTask task = (DownloadService.DownloadTask) DownloadService.this.waitingTasks.get(taskId);
        if (task != null) {
          task.unregisterClient(client);
        } else {
          task = (DownloadService.DownloadTask) DownloadService.this.activeTasks.get(taskId);
          if (task != null) {
            task.unregisterClient(client);
          }
        }
        return taskId;
      }
    }

    /**
     * 设置下载完成时发送的intent
     */
    @Override
    public int enqueueWithIntent(DownloadEntry entry, PendingIntent completeIntent) {
      // Nothing is enqueued here. For an unknown entry it returns -1 without storing the intent.
      // The intent is sent from sendDone after the clients are told.
      int taskId = DownloadService.this.findIdByEntry(entry);
      if (-1 != taskId) {
        DownloadService.DownloadTask task = DownloadService.this.findTask(taskId);
        if (task == null) {
          return taskId;
        }
        task.completeIntent = completeIntent;
      }
      return taskId;
    }

    /**
     * 注册回调客户端并返回任务的下载信息
     */
    @Override
    public DownloadEntry updateEntry(DownloadEntry entry, DownloadClient client) {
      // Returns the task's entry as the service tracks it, not the argument, or null when no task
      // matches.
      int taskId = DownloadService.this.findIdByEntry(entry);
      if (-1 == taskId) {
        return null;
      } else {
        DownloadService.DownloadTask task = DownloadService.this.findTask(taskId);
        if (task != null) {
          task.registerClient(client);
          return task.entry;
        } else {
          return null;
        }
      }
    }

    @Override
    public int scheduleDownload(DownloadEntry entry, boolean notificationEnabled, String title, PendingIntent contentIntent) {
      // Sets the notification options of an existing task and starts no download; an unknown entry
      // gives -1. Once notificationEnabled is true, the next update posts a notification with this
      // title.
      int taskId = DownloadService.this.findIdByEntry(entry);
      if (-1 != taskId) {
        DownloadService.DownloadTask task = DownloadService.this.findTask(taskId);
        if (task == null) {
          return taskId;
        }
        task.notificationEnabled = notificationEnabled;
        task.title = title;
        task.contentIntent = contentIntent;

      }
      return taskId;
    }

    /**
     * 取消下载任务, 返回任务ID
     */
    @Override
    public int deleteEntry(DownloadEntry entry) {
      int taskId = DownloadService.this.findIdByEntry(entry);
      if (-1 == taskId) {
        return taskId;
      } else {
        // Unlike queryStatus, a waiting task is reported done without onReset, and an active one
        // is cancelled without setting reset, so onTaskDone later calls the entry's onTaskDone
        // with the thread's status.
        DownloadService.DownloadTask task = (DownloadService.DownloadTask) DownloadService.this.waitingTasks.remove(taskId);
        if (task != null) {
          task.sendDone(103);
          return taskId;
        } else {
          task = (DownloadService.DownloadTask) DownloadService.this.activeTasks.get(taskId);
          if (task != null) {
            task.cancelled = true;
            task.entry.state = 5;
            task.sendStarted();
            return taskId;
          } else {
            return -1;
          }
        }
      }
    }


    /**
     * 返回任务的下载信息
     */
    @Override
    public DownloadEntry queryEntry(DownloadEntry entry) {
      int taskId = DownloadService.this.findIdByEntry(entry);
      if (-1 != taskId) {
        DownloadService.DownloadTask task = DownloadService.this.findTask(taskId);
        if (task != null) {
          return task.entry;
        }
      }
      return null;
    }
  }

  /**
   * Per-download state shared by binder threads, the worker thread and the handler. The worker
   * polls cancelled through isCancelled, and reset decides how onTaskDone closes the entry.
   */
  class DownloadTask {

    DownloadEntry entry;
    DownloadThread thread;
    boolean cancelled;
    ArrayList clients = new ArrayList(); // 已注册的回调客户端
    public String title;
    public PendingIntent contentIntent;
    boolean notificationEnabled;
    public PendingIntent completeIntent;
    boolean reset;

    DownloadTask() {
      this.reset = false;
      this.notificationEnabled = false;
    }

    /**
     * Clients are compared by their binders rather than their wrapper objects, so the same client
     * passed again through a new proxy is registered once; a null client is ignored.
     */
    private void registerClient(DownloadClient newClient) {
      if (newClient == null) {
        return;
      }
      ArrayList clientList = this.clients;
      synchronized (clientList) {
        DownloadClient client;
        for (Iterator iter = this.clients.iterator(); iter.hasNext(); ) {
          client = (DownloadClient) iter.next();
          if (client.asBinder() == newClient.asBinder()) {
            return;
          }
        }
        this.clients.add(newClient);
      }
    }

    /**
     * A client whose call throws RemoteException, for example because its process died, is skipped
     * but stays registered.
     */
    private void sendDone(int error) {
      synchronized (clients) {
        Iterator iterator = clients.iterator();
        while (iterator.hasNext()) {
          try {
            ((DownloadClient) iterator.next()).onDone(entry, error);
          } catch (RemoteException exception) {
            // Ignore
          }
        }
      }
      postUpdate();
      // The completion intent is sent on every done, whatever the status, cancels included.
      if (this.completeIntent != null) {
        try {
          this.completeIntent.send();
        } catch (Exception e) {
          Log.e(TAG, "notifyDone failed", e);
        }
      }
    }

    private void sendProgress() {
      synchronized (clients) {
        Iterator iterator = clients.iterator();
        while (iterator.hasNext()) {
          try {
            ((DownloadClient) iterator.next()).onProgress(entry);
          } catch (RemoteException exception) {
            // Ignore
          }
        }
      }
      postUpdate();
    }

    private void sendStarted() {
      synchronized (clients) {
        for (Object object : this.clients) {
          try {
            ((DownloadClient) object).onStart(entry);
          } catch (RemoteException e) {
            // Ignore
          }
        }
      }
      postUpdate();
    }

    /**
     * Nothing is posted until scheduleDownload enables notifications. The task itself is the
     * message object, so the handler reads its state when the message runs, not when it is posted.
     */
    private void postUpdate() {
      if (notificationEnabled) {
        DownloadHandler handler = DownloadService.this.handler;
        handler.sendMessage(handler.obtainMessage(1, this));
      }
    }

    private void unregisterClient(DownloadClient removedClient) {
      ArrayList clientList = this.clients;
      synchronized (clientList) {
        DownloadClient client;
        for(Iterator iter = this.clients.iterator(); iter.hasNext(); ) {
          client = (DownloadClient)iter.next();
          // Removes the first client with the same binder and returns at once, so the iterator is
          // not used again after the list has changed; a null argument removes nothing.
          if(removedClient != null && client.asBinder() == removedClient.asBinder()) {
            this.clients.remove(client);
            return;
          }
        }
      }
    }

  }


}
