package app.report;

import com.alipay.sdk.m.k0.c;
import com.alipay.sdk.m.k0.d;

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
  c send(d requestContent) throws InterruptedException;

  /**
   * 收集日志
   */
  boolean logCollect(String data) throws JSONException;
}
