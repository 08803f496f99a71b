package app.report;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

import l5.d_2;

import o5.c_2;

import org.json.JSONException;

public class ReportServiceImpl implements ReportService {

  public static ReportService instance = null;
  public static l5.a_2 delegate = null;

  /**
   * Returns null when context is null; the first non-null call fixes bizName for every later
   * caller, since the instance is never rebuilt.
   */
  public static ReportService getInstance(Context context, String bizName) {
    if (context == null) {
      return null;
    }
    if (instance == null) {
      // The delegate is set before the instance, and both are static, so all instances share one
      // delegate.
      delegate = d_2.b(context, bizName);
      instance = new ReportServiceImpl();
    }
    return instance;
  }

  @Override
  public c_2 send(o5.d_2 requestContent) throws InterruptedException {
    DataReportRequest dataReportRequest = o5.b_2.a(requestContent);
    // Converts the request to the delegate's model, sends it, and converts the reply back.
    return o5.b_2.b(delegate.a(dataReportRequest));
  }

  @Override
  public boolean logCollect(String data) throws JSONException {
    return delegate.logCollect(data);
  }
}
