/*
 * Creates one shared ReportService and forwards its calls to a delegate. The delegate is built
 * once from the first context and bizName, and later calls return that instance and ignore
 * bizName. send passes the request through b.a, the delegate and b.a again.
 */
package app.report;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

import com.alipay.sdk.m.i0.c;

import com.alipay.sdk.m.k0.b;

import org.json.JSONException;

public class ReportServiceImpl implements ReportService {

  public static ReportService instance = null;
  public static com.alipay.sdk.m.i0.a delegate = null;

  public static ReportService getInstance(Context context, String bizName) {
    // A null context yields null without creating anything.
    if (context == null) {
      return null;
    }
    if (instance == null) {
      delegate = c.a(context, bizName);
      instance = new ReportServiceImpl();
    }
    return instance;
  }

  @Override
  public com.alipay.sdk.m.k0.c send(com.alipay.sdk.m.k0.d requestContent) throws InterruptedException {
    DataReportRequest dataReportRequest = b.a(requestContent);
    return b.a(delegate.a(dataReportRequest));
  }

  @Override
  public boolean logCollect(String data) throws JSONException {
    return delegate.logCollect(data);
  }
}
