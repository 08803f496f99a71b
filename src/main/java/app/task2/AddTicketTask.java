/*
 * Background thread that creates a ticket on the server, optionally with pictures. run packs the
 * ticket fields into name/value pairs and hands them to uploadImagesAndSubmit, which builds
 * multipart RequestParams, copies and compresses any pictures, then calls a TaskListener. The
 * listener's onResult moves the POST onto the HttpManager executor, where postRequest sends it and
 * returns the parsed TaskResult through the ConfirmCallback; picture failures go through
 * onProgress instead. The same params object is filled across these stages and must be complete
 * before postRequest serialises it.
 */
package app.task2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.TicketInfo;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.Logger;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import compress.CompressOptions;
import compress.ImageCompressor;
import compress.UploadCallbacks;
import image.CompressedFile;
import mime.ContentTypes;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import request.RequestParams;
import app.util2.AssetUtil;
import upload.ImagePart;

public class AddTicketTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final TicketInfo ticket;

    public AddTicketTask(Context context, ConfirmCallback callback, TicketInfo ticket) {
        this.context = context;
        this.callback = callback;
        this.ticket = ticket;
    }

    /**
     * Either reports the params at once when there are no pictures, or first copies every picture
     * into a temp file and compresses them all. On success the listener's onResult gets the
     * params; any copy or compression failure goes to onProgress and no request is sent.
     */
    private void uploadImagesAndSubmit(final ArrayList nameValuePairList, final TaskListener listener) {
        //开始传参
        final RequestParams params = RequestParams.newInstance();
        // Elements are cast to NameValuePair, so the raw list may only hold such pairs; each
        // becomes a text/plain part.
        for (Object nameValuePair : nameValuePairList) {
            NameValuePair pair = (NameValuePair) nameValuePair;
            params.add(pair.getName(), pair.getValue(), ContentTypes.TEXT_PLAIN);
        }
        //开始传图片
        final List<String> pics = ticket.getCurrentPics();
        // With no pictures the listener is called directly on this thread and compression is
        // skipped.
        if (pics.isEmpty()) { //无图
            if (listener != null) {
                listener.onResult(new RequestParams[]{params});
            }
        } else {
            final ArrayList<String> originFilePathList = new ArrayList<>();
            for (String pic : pics) {
                try {
                    // Temp copies go in a dedicated cache subfolder; if that folder cannot be
                    // created, the app's cache root is used instead.
                    File dir = AssetUtil.getCacheFile(context, "add_ticket_thread");
                    if (!dir.exists()) {
                        if (!dir.mkdirs()) {
                            dir = context.getCacheDir();
                        }
                    }
                    File tempImageFile = File.createTempFile("upload_image", null, dir);
                    InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(pic));
                    FileOutputStream fileOutputStream = new FileOutputStream(tempImageFile);
                    byte[] bytes = new byte[1024];

                    int byteRead;
                    while ((byteRead = inputStream.read(bytes)) != -1) {
                        fileOutputStream.write(bytes, 0, byteRead);
                    }

                    inputStream.close();
                    fileOutputStream.close();

                    originFilePathList.add(tempImageFile.getAbsolutePath());
                } catch (Exception e) {
                    // The first picture that fails to copy stops the upload; later pictures are
                    // not tried and nothing is posted.
                    if (listener != null) {
                        listener.onProgress("上传图片失败");
                    }
                    return;
                }
            }

            // Compression works on the temp copies, not the original URIs, and receives the
            // application context.
            ImageCompressor.compress(InitApp.getContext(), originFilePathList, CompressOptions.defaultOptions(), new UploadCallbacks.CompressListener() {
                @Override
                public void onSuccess(List files) {
                    for (CompressedFile file : (List<CompressedFile>) files) {
                        String path = file.getPath();
                        ImagePart imagePart = new ImagePart(new File(path));
                        // Every compressed file is added under the same part name img, giving one
                        // repeated field per picture.
                        params.addPart("img", imagePart);
                        Logger.debug(path);
                    }
                    // Only the uncompressed copies are deleted; the compressed files still back
                    // the image parts to be sent.
                    for (String path : originFilePathList) {
                        File file = new File(path);
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }

                    if (listener != null) {
                        listener.onResult(new RequestParams[]{params});
                    }
                }

                @Override
                public void onFailure(List files, String reason) {
                    for (String path : originFilePathList) {
                        File file = new File(path);
                        //noinspection ResultOfMethodCallIgnored
                        file.delete();
                    }
                    if (listener != null) {
                        listener.onProgress(reason);
                    }
                }
            }).compress();
        }
    }

    /**
     * Sends the finished multipart params and reports the answer. An empty reply goes through
     * onResult as status 102; otherwise the body is logged, parsed and passed to handleResult,
     * keeping -1 if it is not JSON.
     */
    private void postRequest(RequestParams params) {
        TaskResult result = new TaskResult();
        result.statusCode = -1;

        // The endpoint URL is obtained at call time through Utils.decryptString.
        String url = Utils.decryptString(ApiPaths.ticketInputPath);
        String resultStr = NetUtils.executePost(NetUtils.buildEntityPost(url, params.toEntity()), url);
        if (TextUtils.isEmpty(resultStr)) {
            result.statusCode = 102;
            callback.onResult(result);
            return;
        }
        Logger.debug(String.format("result:\n%s", resultStr));

        try {
            result.readFromJson(new JSONObject(resultStr));
        } catch (Exception ignore) {
        }

        callback.handleResult(result);
    }

    @Override
    public void run() {
        super.run();

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (callback == null) {
            return;
        }

        callback.onTaskStarted();

        ArrayList<BasicNameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("category_guid", String.valueOf(ticket.getCategory_guid())));
        nameValuePairList.add(new BasicNameValuePair("pay_type_guid", String.valueOf(ticket.getPay_type_guid())));
        nameValuePairList.add(new BasicNameValuePair("earning", String.valueOf(ticket.getEarning())));
        nameValuePairList.add(new BasicNameValuePair("expend", String.valueOf(ticket.getExpend())));
        String description = ticket.getDescription();
        nameValuePairList.add(new BasicNameValuePair("description", description));

        String startDt = ticket.getStart_dt();
        // DateUtils2.parseDate must be able to read start_dt and end_dt, because getTime is called
        // on its result directly; both are re-sent as slash-formatted dates.
        long startTime = DateUtils2.parseDate(startDt).getTime();
        String endDt = ticket.getEnd_dt();
        long endTime = DateUtils2.parseDate(endDt).getTime();
        String start_date = DateUtils2.formatSlashDate(startTime);
        String end_date = DateUtils2.formatSlashDate(endTime);
        nameValuePairList.add(new BasicNameValuePair("start_date", start_date));
        nameValuePairList.add(new BasicNameValuePair("end_date", end_date));

        TaskListener listener = new TaskListener() {
            @Override
            public void onResult(Object[] array) {
                // Every array built by uploadImagesAndSubmit holds a single RequestParams, which
                // postResult forwards.
                postResult((RequestParams[]) array);
            }

            @Override
            public void onProgress(Object reason) {
                // The reason reaches the user through the caller's handleStatusCode.
                callback.onResult(new TaskResult(-1, reason.toString()));
            }

            public void postResult(final RequestParams... params) {
                // The network call runs on the executor whichever thread delivered onResult,
                // including a compressor callback.
                HttpManager.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        postRequest(params[0]);
                    }
                });
            }
        };
        uploadImagesAndSubmit(nameValuePairList, listener);
    }
}
