/*
 * Runs a paged car search on a background thread, and hands a list of CarInfoBrief and a page
 * count to a ConfirmCallback. The query text, page index and page size from QueryInfo are posted
 * as a form. The list and numPages stay empty and 0 unless the reply status is 200.
 */
package com.draveto.auto.business.data.thread;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.ResultCallback;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.business.data.model.CarInfoBrief;
import com.draveto.auto.business.data.model.QueryInfo;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCarThread extends Thread {

    private final Context context;
    private final ConfirmCallback listener;
    private final QueryInfo query;

    public SearchCarThread(Context context, ConfirmCallback listener, QueryInfo query) {
        this.context = context;
        this.listener = listener;
        this.query = query;
    }

    @Override
    public void run() {
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        ResultCallback callback = listener;
        if (callback == null) {
            return;
        }
        callback.onTaskStarted();

        TaskResult result = new TaskResult();
        result.statusCode = -1;
        List<CarInfoBrief> carList = new ArrayList<>();
        int numPages = 0;

        ArrayList<NameValuePair> urlParams = new ArrayList<>();
        urlParams.add(new BasicNameValuePair("q", query.q));
        urlParams.add(new BasicNameValuePair("page_index", String.valueOf(query.page_index)));
        urlParams.add(new BasicNameValuePair("page_size", String.valueOf(query.page_size)));

        // The format string has only one placeholder, so the extra argument is not used. The path
        // /qsearch/api/v1/car_search/ follows the server base directly.
        String searchCarUrl = String.format("%s/qsearch/api/v1/car_search/", ApiPaths.preServerUrl, "/carwashing/api");
        String response = NetUtils.postFormWithContext(context, searchCarUrl, urlParams);
        if (TextUtils.isEmpty(response)) {
            result.statusCode = 102;
            listener.onResult(result, carList, numPages);
        } else {
            try {
                JSONObject jo = new JSONObject(response);
                result.readFromJson(jo);
                if (result.statusCode == 200) {
                    // num_pages is read before car_list, so if car_list is missing, numPages is
                    // still set and the list stays empty.
                    numPages = jo.getInt("num_pages");

                    JSONArray array = jo.getJSONArray("car_list");
                    // A bad element ends parsing, but cars read before it are kept; for example, 2
                    // of 3 are kept when the third is not an object.
                    for (int i = 0; i < array.length(); i++) {
                        CarInfoBrief car = new CarInfoBrief();
                        JSONObject info = array.getJSONObject(i);
                        car.readFromJson(info);
                        carList.add(car);
                    }
                }
            } catch (Exception ex) {

            }
            listener.handleResult(result, carList, numPages);
        }
    }
}
