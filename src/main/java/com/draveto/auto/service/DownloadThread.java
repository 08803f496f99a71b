/*
 * Downloads one entry's remote file into a temp file on its own thread and reports each stage
 * through a DownloadCallback, which the service implements. A partial temp file is resumed when
 * the remote modification time saved beside it still matches; otherwise the download starts over.
 * The body is streamed in 4 KB reads, progress is reported at most about once a second and
 * cancellation is checked after every write. On success the temp file is renamed to the entry's
 * local path and the marker files are deleted. Each exit after the callback check calls onTaskDone
 * with a status, and 200 means success.
 */
package com.draveto.auto.service;

import android.content.Context;

import com.draveto.auto.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread extends Thread {

  private final int id;
  private final Context context;
  private final DownloadEntry entry;
  private final DownloadCallback callback;
  /**
   * Ids start at 1 and count up for every thread built; the service uses them as task ids and in
   * notification ids.
   */
  private static int nextId = 1;

  public DownloadThread(Context context, DownloadEntry entry, DownloadCallback callback) {
    this.id = DownloadThread.nextId++;
    this.context = context;
    this.entry = entry;
    this.callback = callback;
  }

  public int getTaskId() {
    return this.id;
  }

  @Override
  public void run() {
    super.run();
    // Priority 10 is Android's background thread priority, below the default of 0.
    android.os.Process.setThreadPriority(10);
    if (null == this.callback) {
      return;
    }

    this.callback.onTaskStarted(this.entry.id);
    File targetFile = new File(this.entry.localPath);
    File parentDir = targetFile.getParentFile();
    // The directory is checked before any network access, so a target that cannot be created fails
    // at once with 104.
    if (!parentDir.exists() && !parentDir.mkdirs()) {
      this.callback.onTaskDone(this.entry.id, 104);
      return;
    }

    /*-
     * 开始下载.
     */
    URL url;  // 此处建立URL
    try {
      url = new URL(this.entry.remoteUrl);
    } catch (MalformedURLException ex) {
      ex.printStackTrace();
      this.callback.onTaskDone(this.entry.id, 1001);
      return;
    }
    HttpURLConnection conn; // 连接
    try {
      conn = (HttpURLConnection) url.openConnection();
    } catch (IOException ex) {
      ex.printStackTrace();
      this.callback.onTaskDone(this.entry.id, 1002);
      return;
    }
    long remoteTime = Utils.getRemoteLastModified(this.context, this.entry.remoteUrl);
    String tempPath = this.entry.getTempPath();
    File tempFile = new File(tempPath); // *.tmp
    long loaded;
    if (tempFile.exists()) {
      Long lastModified = (Long) Utils.readObjectFromFile(this.entry.getTimePath());
      // Example: a 5000-byte temp file whose stored time equals remoteTime resumes at 5000. A
      // missing stored time, a value of -1 or any change discards the file.
      if (lastModified == null || -1L == lastModified
          || lastModified != remoteTime) {
        // 时间标记有异， 以及时间在URL Header中找不到，删除tmp
        tempFile.delete();
        loaded = 0L;
      } else {
        // 从已下载的长度继续
        loaded = tempFile.length();
      }
    } else {
      loaded = 0L;
    }

    // 记录远端文件时间和唯一标识
    Utils.writeObjectToFile(this.entry.getTimePath(), remoteTime);
    Utils.writeObjectToFile(this.entry.getUniquePath(), this.entry.unique);
    // 指定RANGE从文件的某处开始下载
    if (loaded > 0L) {
      conn.setRequestProperty("User-Agent", "NetFox");
      String range = "bytes=" + loaded + "-";
      // Example: 5000 bytes already loaded gives the header bytes=5000-, which asks for the rest
      // of the file.
      conn.setRequestProperty("RANGE", range);
    }
    conn.setRequestProperty("Keep-Alive", "300");
    conn.setRequestProperty("Connection", "keep-alive");// 设置两个请求的超时时间。
    conn.setConnectTimeout(20000);
    conn.setReadTimeout(20000);

    /*-***********************************
     * 1. 连接
     */
    try {
      conn.connect();
    } catch (Exception e) {
      this.callback.onTaskDone(entry.id, 102);
      return;
    }

    this.callback.onDownloadStarted(this.entry.id);

    // 2. 读取
    int status = 200;
    InputStream is = null;
    RandomAccessFile raf = null;
    try {
      is = conn.getInputStream();
      raf = new RandomAccessFile(tempFile, "rw");
      // If the server ignores the range and answers with anything but 206, the partial file is
      // truncated and the full body is written from the start.
      if (loaded > 0L && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
        loaded = 0L;
        raf.setLength(0L);
      }
      raf.seek(loaded);
      long total = -1L;
      int contentLength = conn.getContentLength();
      if (contentLength > 0) {
        // Example: 5000 bytes resumed and a content length of 3000 give a total of 8000.
        total = contentLength + loaded;
      }
      if (total < 0L) {
        total = 1048576L;
      }
      byte[] buf = new byte[4096];
      long last = System.currentTimeMillis();
      while (true) {
        int ret = is.read(buf);
        if (ret <= 0) {
          // EOF
          break;
        }
        raf.write(buf, 0, ret);
        loaded += ret;
        long now = System.currentTimeMillis();
        if (now - last > 1000L) {
          last = now;
          callback.onProgress(entry.id, loaded, total);
        }
        // Checking after each write lets a cancel from the service stop the loop within one 4 KB
        // block; the final progress call below still runs.
        if (callback.isCancelled(this.entry.id)) {
          status = 103;
          break;
        }
      }
      // Reports the final count even when the last periodic update came less than a second ago.
      callback.onProgress(entry.id, loaded, total);
    } catch (IOException e) {
      e.printStackTrace();
      status = 104;
    }
    // 3. 关闭
    if (is != null) {
      try {
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (raf != null) {
      try {
        raf.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    conn.disconnect();
    Utils.syncFile(tempPath);
    // When the loop was cancelled or hit an IOException, the temp file and both marker files stay
    // in place, so the next run can resume from them.
    if (200 == status) {
      // 下载成功
      tempFile.renameTo(targetFile);
      new File(this.entry.getUniquePath()).delete();
      new File(this.entry.getTimePath()).delete();
    }
    // 结果
    this.callback.onTaskDone(this.entry.id, status);
  }

  /**
   * For one run the order is onTaskStarted, then onDownloadStarted only after the connection
   * succeeds, any number of onProgress calls and then onTaskDone; isCancelled is polled during the
   * read loop.
   */
  public interface DownloadCallback {
    void onTaskStarted(int taskId);

    void onDownloadStarted(int taskId);

    void onTaskDone(int taskId, int errorId);

    void onProgress(int taskId, long current, long total);

    boolean isCancelled(int taskId);
  }
}
