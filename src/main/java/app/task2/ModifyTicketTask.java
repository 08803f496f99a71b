/*
 * Background thread that sends an edited ticket to the server, including which stored pictures to
 * drop and any newly added ones. run packs the ticket fields into name/value pairs.
 * uploadImagesAndSubmit compares the ticket's stored image list with the pictures currently shown,
 * records deletions as a JSON id list, copies and compresses only the new pictures, and passes the
 * finished multipart params to a TaskListener. The listener moves the POST onto the HttpManager
 * executor, where postRequest sends it to the edit endpoint and returns the parsed TaskResult
 * through the ConfirmCallback.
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
import com.draveto.auto.model.Img;
import com.draveto.auto.model.TicketInfo;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonUtils;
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

public class ModifyTicketTask extends Thread {
    private final Context context;
    private final ConfirmCallback callback;
    private final TicketInfo ticket;

    public ModifyTicketTask(Context context, ConfirmCallback callback, TicketInfo ticket) {
        this.context = context;
        this.callback = callback;
        this.ticket = ticket;
    }

    /**
     * Builds the multipart params used by every later stage. The listener receives them only after
     * all new pictures are compressed and attached, or immediately if there are none.
     */
    private void uploadImagesAndSubmit(final ArrayList nameValuePairList, final TaskListener listener) {
        //开始传参
        final RequestParams params = RequestParams.newInstance();
        for (Object nameValuePair : nameValuePairList) {
            NameValuePair pair = (NameValuePair) nameValuePair;
            params.add(pair.getName(), pair.getValue(), ContentTypes.TEXT_PLAIN);
        }
        //开始传图片
        final List<Img> imgList = ticket.getImg_list(); // 之前已有的
        final List<String> currentPics = ticket.getCurrentPics(); // 当前显示的
        final ArrayList<Long> delImgIDList = new ArrayList<>(); // 需要删除的
        final ArrayList<String> newPicList = new ArrayList<>(); // 新添加的

        if (imgList != null) {
            for (Img img : imgList) {
                // A stored image is marked for deletion when its URL is absent from the shown
                // pictures; if currentPics is null nothing is marked. Example: stored images 12 at
                // URL a and 15 at URL b, with shown pictures [a, c], give the id list [15].
                if (currentPics != null && !currentPics.contains(img.getUrl())) {
                    delImgIDList.add(img.getId());
                }
            }
            // The id list is sent as a JSON array whenever img_list exists, even when empty ([]);
            // with no img_list the field is left out.
            String del_img_id_list = GsonUtils.getGson().toJson(delImgIDList);
            params.add("del_img_id_list", del_img_id_list, ContentTypes.TEXT_PLAIN);
        }

        if (currentPics != null) {
            for (String url : currentPics) {
                // Detecting new pictures relies on Img equality against new Img(url). If img_list
                // is null, every current picture counts as new.
                if (imgList == null || !imgList.contains(new Img(url))) {
                    // Continuing the example, c matches no stored image, so it alone is copied,
                    // compressed and uploaded, while a is left on the server as it is.
                    newPicList.add(url);
                }
            }
        }

        // When nothing is new, only the field values and deletions are submitted, from this
        // thread.
        if (newPicList.isEmpty()) {
            if (listener != null) {
                listener.onResult(new RequestParams[]{params});
            }
        } else {
            final ArrayList<String> originFilePathList = new ArrayList<>();
            for (String pic : newPicList) {
                try {
                    // Temp copies use their own cache subfolder, falling back to the cache root.
                    File dir = AssetUtil.getCacheFile(context, "modify_ticket_thread");
                    if (!dir.exists()) {
                        if (!dir.mkdirs()) {
                            dir = context.getCacheDir();
                        }
                    }
                    File tempImageFile = File.createTempFile("upload_image", null, dir);
                    // New pictures are opened through the ContentResolver, so each entry must
                    // parse as a URI it can open.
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
                    // A single failed copy abandons the edit: the listener gets the fixed failure
                    // message and nothing is posted.
                    if (listener != null) {
                        listener.onProgress("上传图片失败");
                    }
                    return;
                }
            }

            ImageCompressor.compress(InitApp.getContext(), originFilePathList, CompressOptions.defaultOptions(), new UploadCallbacks.CompressListener() {
                @Override
                public void onSuccess(List files) {
                    for (CompressedFile file : (List<CompressedFile>) files) {
                        String path = file.getPath();
                        ImagePart imagePart = new ImagePart(new File(path));
                        params.addPart("img", imagePart);
                        Logger.debug(path);
                    }
                    // Only the temp uncompressed copies are deleted; the compressed files back the
                    // img parts still to be sent.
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
                    // Copies are removed on failure as well, then the compressor's reason is
                    // reported.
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
     * Posts to the edit endpoint, whose URL comes from Utils.decryptString. An empty reply goes to
     * onResult as status 102; otherwise it is logged, parsed and passed to handleResult, keeping
     * -1 if not JSON.
     */
    private void postRequest(RequestParams params) {
        TaskResult result = new TaskResult();
        result.statusCode = -1;

        String url = Utils.decryptString(ApiPaths.ticketEditPath);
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
        // guid identifies the ticket being edited; the other keys are the same as those the add
        // task sends.
        nameValuePairList.add(new BasicNameValuePair("guid", String.valueOf(ticket.getGuid())));
        nameValuePairList.add(new BasicNameValuePair("category_guid", String.valueOf(ticket.getCategory_guid())));
        nameValuePairList.add(new BasicNameValuePair("pay_type_guid", String.valueOf(ticket.getPay_type_guid())));
        nameValuePairList.add(new BasicNameValuePair("earning", String.valueOf(ticket.getEarning())));
        nameValuePairList.add(new BasicNameValuePair("expend", String.valueOf(ticket.getExpend())));
        String description = ticket.getDescription();
        nameValuePairList.add(new BasicNameValuePair("description", description));

        String startDt = ticket.getStart_dt();
        // Start and end strings must be readable by DateUtils2.parseDate, because getTime is
        // called on its result; they are re-sent as slash-formatted dates.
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
                postResult((RequestParams[]) array);
            }

            // Picture failures reach handleResult as status -1 with the reason as message.
            @Override
            public void onProgress(Object reason) {
                // The reason reaches the user through the caller's handleStatusCode.
                callback.handleResult(new TaskResult(-1, reason.toString()));
            }

            public void postResult(final RequestParams... params) {
                // Runs the POST on the HttpManager executor whichever thread delivered the params;
                // only the first array element is used.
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
