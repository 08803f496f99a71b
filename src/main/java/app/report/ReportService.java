package app.report;

import o5.c_2;
import o5.d_2;

import org.json.JSONException;

/**
 * Contract for sending report requests and collecting log data through a shared delegate.
 */
public interface ReportService {
  /**
   * 上传一次请求的数据<br/>
   *
   * @param requestContent - 请求的数据
   * @throws InterruptedException - 线程被打断时抛出此异常。
   */
  c_2 send(d_2 requestContent) throws InterruptedException;

  /**
   * 收集日志
   */
  boolean logCollect(String data) throws JSONException;
}
