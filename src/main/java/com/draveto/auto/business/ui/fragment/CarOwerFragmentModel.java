/*
 * Backs a car-owner screen by calling the car-washing API to query, attach, create and remove tags
 * on a car identified by plate number, to change a plate number, and to save car info on a
 * background thread. Results go back through TaskListener callbacks, or by finishing the activity
 * after a save. It also builds one bottom-sheet dialog and reuses it: the user types to filter
 * candidate tags, picks some, or adds a new name. selectedTags keeps the full candidate list while
 * tagAdapter shows either a copy of it or a filtered subset. showTagDialog must run before any
 * filtering or confirming, because it creates the adapter and dialog; release dismisses the dialog
 * and drops the activity.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.InitApp;
import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CarInfo;
import com.draveto.auto.business.data.thread.CarModifyThread;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.TagItem;
import com.draveto.auto.model.TagItemTypeAdapter;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.NetUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.TaskListener2;
import com.draveto.auto.util.Utils;

import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.ConfirmCallback;
import app.callback.HttpManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class CarOwerFragmentModel {
    /**
     * Used to build the dialog, to handle error statuses and to deliver the save result; release
     * sets it to null, and several response handlers check it for null or finishing before
     * touching the UI.
     */
    Activity activity;
    private RecyclerView tagList;
    private Button confirmButton;
    private TagAdapter tagAdapter;
    /**
     * Despite the name, holds the dialog's whole candidate list, not the user's picks;
     * showTagDialog fills it, and filterTags and resetAdapterData read it so the full list can be
     * restored after filtering.
     */
    private List selectedTags;

    /**
     * One Runnable reused across edits, so the same instance can be cancelled with
     * removeCallbacks; created lazily on first non-empty input.
     */
    private TagFilterTask filterTask;
    private BottomSheetDialog bottomSheetDialog;
    private EditText tagInput;

    /**
     * Callbacks raised by the dialog: onTagAdded when the typed name matches neither the car's
     * tags nor a visible candidate, and onTagsConfirmed with the adapter's selected set when it is
     * non-empty.
     */
    public interface TagActionListener {
        void onTagAdded(String tagName);
        void onTagsConfirmed(Set tags);
    }

    public  CarOwerFragmentModel(Activity activity){
        this.activity = activity;
    }

    /**
     * Gives the adapter a fresh list built from selectedTags rather than selectedTags itself, so
     * the adapter never holds the master list; does nothing before the dialog has been built.
     */
    private void resetAdapterData() {
        if (tagAdapter != null) {
            List copyList = new ArrayList<>(selectedTags);
            tagAdapter.setData(copyList);
        }
    }

    /**
     * Finds the position through List.indexOf with a probe TagItem built from the keyword and id
     * 0, so whether a match is found depends on TagItem's equals. Returns -1 for a null or empty
     * list or an empty keyword.
     */
    private int indexOfTag(List data, String keyword) {
        int foundIndex = -1;
        if (data != null && !data.isEmpty() && !TextUtils.isEmpty(keyword)) {
            foundIndex = data.indexOf(new TagItem(keyword, 0L));
        }
        return foundIndex;
    }

    /**
     * Case-insensitive substring match over every candidate; for example, keyword "wa" keeps names
     * "Car Wash" and "WAX". On at least one match the selection is cleared, the adapter shows only
     * the matches and the passed button is disabled.
     */
    private void filterTags(String keyword, Button buttonAdd) {
        if (tagAdapter == null) return;

        // This filters the full selectedTags list, and not the adapter's current data, which may
        // already be a filtered subset.
        List data = selectedTags;
        List filterList = new ArrayList();

        TagItem item;
        for (Object obj2 : data) {
            item = (TagItem) obj2;
            // An item whose name is null makes the comparison throw, and that item is skipped
            // instead of ending the loop.
            try {
                if (item.getTag_name().toLowerCase().contains(keyword.toLowerCase())) {
                    filterList.add(item);
                }
            } catch (NullPointerException ignored) {
            }
        }

        // With no match the adapter is left showing whatever it showed before.
        if (!filterList.isEmpty()) {
            tagAdapter.clearSelection();
            tagAdapter.setData(filterList);
            if (buttonAdd != null) {
                buttonAdd.setEnabled(false);
            }
        }
    }

    /**
     * Posted with a delay from the text watcher; the keyword is mutable so the single posted
     * instance filters with the latest text when it finally runs.
     */
    class TagFilterTask implements Runnable {
        String keyword;
        Button button;
        public TagFilterTask(String s, Button button) {
            this.keyword = s;
            this.button = button;
        }

        public void setKeyword(String s) {
            this.keyword = s;
        }

        @Override
        public void run() {
            filterTags(keyword, button);
        }
    }

    /**
     * Collects the id of every selected TagItem, sends them as a JSON array in tag_id_list
     * together with plate_num, and on status 200 dismisses the dialog before calling
     * listener.onResult. Any other status passes the server's desc to onProgress and lets
     * TaskResult react to the code.
     */
    public void addTagsToCar(Set selected, String plateNum, TaskListener listener) {
        List idList = new ArrayList<>();
        for (Object item : selected) {
            idList.add(((TagItem)item).getId());
        }

        String jsonList = GsonUtils.getGson().toJson(idList);
        String preUrl = ApiPaths.preServerUrl;
        String carwashingPath = "/carwashing/api";
        // Joins the configured server prefix, the car-washing API root and the endpoint, e.g.
        // prefix + "/carwashing/api" + "/add_tag_to_car/".
        String url = String.format("%s%s/add_tag_to_car/", preUrl, carwashingPath);

        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("plate_num", plateNum));
        params.add(new BasicNameValuePair("tag_id_list", jsonList));

        Call call = HttpManager.getInstance().newCall(url, params);
        call.enqueue(new TaskListener2() {
            public void onResult(TaskResult taskResult, String result) {
                if (taskResult.statusCode == 200) {
                    bottomSheetDialog.dismiss();
                    if (listener != null) listener.onResult();
                } else {
                    if (listener != null) listener.onProgress(taskResult.desc);
                    taskResult.handleStatusCode(activity);
                }

            }

            // The network layer delivers the body as an Object; it is cast to String and handed to
            // onResult, the same pattern used by every TaskListener2 below.
            @Override
            public void onTaskDone(TaskResult taskResult, Object result) {
                onResult(taskResult, (String) result);
            }

            @Override
            public void onTaskStarted() {
            }
        });
    }

    /**
     * Asks the server to create a tag with this name and attach it to the plate in one request.
     * Responses arriving after release or while the activity is finishing are ignored, and the
     * dialog is dismissed only if it is showing.
     */
    public void createAndAddTag(String name, String plateNum, TaskListener listener) {
        String carwashingPrefix = "/carwashing/api";
        String url = String.format("%s%s/create_then_add_tag_to_car/", ApiPaths.preServerUrl, carwashingPrefix);

        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("plate_num", plateNum));

        Call call = HttpManager.getInstance().newCall(url, params);
        call.enqueue(new TaskListener2() {
            public void onResult(TaskResult taskResult, String result) {
                if (activity == null || activity.isFinishing()) return;
                if (taskResult.statusCode == 200) {
                    if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                        bottomSheetDialog.dismiss();
                    }
                    if (listener != null) listener.onResult();
                } else {
                    if (listener != null) listener.onProgress(taskResult.desc);
                    taskResult.handleStatusCode(activity);
                }
            }

            @Override
            public void onTaskDone(TaskResult taskResult, Object result) {
                onResult(taskResult, (String) result);
            }

            @Override
            public void onTaskStarted() {

            }
        });
    }

    /**
     * Sends the tag id to detach it from the car; on status 200 the row at index is removed from
     * the given adapter when the adapter's bound check passes, otherwise TaskResult handles the
     * error status.
     */
    public void deleteTagFromCar(long tagId, TagListAdapter adapter ,int index) {
        String carwashingPrefix = "/carwashing/api";
        String url = String.format("%s%s/del_tag_with_car/", ApiPaths.preServerUrl, carwashingPrefix);

        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", tagId + ""));
        Call call = HttpManager.getInstance().newCall(url, params);
        call.enqueue(new TaskListener2() {
            public void onResult(TaskResult taskResult, String result) {
                if (taskResult.statusCode == 200) {
                    if (adapter != null && adapter.getItemCount() -1 > index) {
                        adapter.removeAt(index);
                    }
                } else {
                    taskResult.handleStatusCode(activity);
                }
            }

            @Override
            public void onTaskDone(TaskResult taskResult, Object result) {
                onResult(taskResult, (String) result);
            }

            @Override
            public void onTaskStarted() {

            }
        });
    }

    /**
     * Non-null while a save is running, so saveCarInfo ignores further calls until the result
     * arrives.
     */
    private CarModifyThread saveTask;
    public void saveCarInfo(CarInfo carInfo) {
        if (saveTask != null) return;

        // CarModifyThread is built with the application context, the callback and the car info,
        // then started; the callback posts its UI work onto HttpManager's handler before touching
        // the activity.
        saveTask = new CarModifyThread(InitApp.getContext(), new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(TaskResult taskResult, Object... params) {
                // Cleared first, so a later save can start even when the activity is already gone.
                saveTask = null;
                HttpManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            // On success the activity returns RESULT_OK with an empty Intent,
                            // finishes, and plays the slide-in-left / slide-out-right transition.
                            if (taskResult.statusCode == 200) {
                                Intent intent = new Intent();
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();

                                // 自定义页面切换效果
                                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            } else {
                                taskResult.handleStatusCode(activity);
                            }
                        }
                    }
                });
            }
        }, carInfo);
        saveTask.start();
    }

    /**
     * Sends nothing when the old plate is empty or equal to the new one, e.g. old "A123" and new
     * "A123". An empty new plate is refused with a toast. On a completed call, result.isSuccessful
     * decides between listener.onResult and onProgress plus status handling; onFailure covers
     * exceptions with the message and a network-error toast.
     */
    public void changePlateNumber(String old_plate_num, String plate_num, TaskListener listener) {
        if (TextUtils.isEmpty(old_plate_num) || old_plate_num.equals(plate_num)) {
            return;
        }
        if (TextUtils.isEmpty(plate_num)) {
            Utils.showToast("不可修改为临牌!");
            return;
        }
        String url = NetUtils.buildCarwashingUrl(ApiPaths.modifyCarPlateNumPath);
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("plate_num", old_plate_num));
        params.add(new BasicNameValuePair("new_plate_num", plate_num));
        Call call = HttpManager.getInstance().newCall(url, params);
        call.enqueue(new AbstractTaskCallback() {
            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            protected void onSuccess(Call call, TaskResult result) {
                if (result.isSuccessful()) {
                    if (listener != null) listener.onResult();
                } else {
                    if (listener != null) listener.onProgress(result.desc);
                    result.handleStatusCode(activity, true);
                }
            }

            @Override
            protected void onFailure(Call call, Exception exp) {
                if (listener != null) listener.onProgress(exp.getMessage());
                Utils.showToast("修改车牌失败，请检查网络后重试");
            }
        });
    }

    /**
     * Fetches the tags already attached to one plate; on status 200 the "tag_list" field of the
     * JSON body is converted to a List of TagItem with the shared Gson and passed to
     * listener.onResult.
     */
    public void queryTagsOverCar(String plate_num, TaskListener listener) {
        String carwashingPrefix = "/carwashing/api";

        String url = String.format("%s%s/query_tag_over_car/", ApiPaths.preServerUrl, carwashingPrefix);
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("plate_num", plate_num));

        Call call = HttpManager.getInstance().newCall(url, params);
        call.enqueue(new TaskListener2() {
            public void onResult(TaskResult taskResult, String result) {
                if (activity == null || activity.isFinishing()) return;

                if (taskResult.statusCode == 200) {
                    GsonUtils.getJsonParser().parse(result).getAsJsonObject().get("tag_list");
                    JsonElement tagInfosEle = GsonUtils.getJsonParser().parse(result).getAsJsonObject().get("tag_list");
                    // Uses the default Gson, whereas queryCarTagList registers TagItemTypeAdapter
                    // for the same element type.
                    List<TagItem> itemList = GsonUtils.getGson().fromJson(tagInfosEle, new TypeToken<List<TagItem>>(){}.getType());
                    if (listener != null) listener.onResult(itemList);
                } else {
                    if (listener != null) listener.onProgress(taskResult.desc);
                    taskResult.handleStatusCode(activity);
                }
            }

            @Override
            public void onTaskDone(TaskResult taskResult, Object result) {
                onResult(taskResult, (String) result);
            }

            @Override
            public void onTaskStarted() {

            }
        });
    }

    /**
     * Fetches the full tag catalogue with detail set to "0", parsing "tag_list" through a Gson
     * built with TagItemTypeAdapter. On a non-200 status only TaskResult handles it; the listener
     * is not told.
     */
    public void queryCarTagList(TaskListener listener) {
        String carwashingPrefix = "/carwashing/api";
        String url = String.format("%s%s/query_car_tag_list/", ApiPaths.preServerUrl, carwashingPrefix);
        ArrayList params = new ArrayList<>();
        params.add(new BasicNameValuePair("detail", "0"));

        Call call = HttpManager.getInstance().newCall(url, params);

        call.enqueue(new TaskListener2() {
            public void onResult(TaskResult taskResult, String result) {
                if (activity == null || activity.isFinishing()) return;

                if (taskResult.statusCode == 200) {
                    JsonElement tagInfosEle = GsonUtils.getJsonParser().parse(result).getAsJsonObject().get("tag_list");
                    List<TagItem> itemList = GsonUtils.getGsonBuilder()
                            .registerTypeAdapter(TagItem.class, new TagItemTypeAdapter())
                            .create().fromJson(tagInfosEle, new TypeToken<List<TagItem>>(){}.getType());
                    if (listener != null) listener.onResult(itemList);
                } else {
                    taskResult.handleStatusCode(activity);
                }
            }

            @Override
            public void onTaskDone(TaskResult taskResult, Object result) {
                onResult(taskResult, (String) result);
            }

            @Override
            public void onTaskStarted() {

            }
        });
    }

    /**
     * Call when the host screen goes away: drops the pending filter task, dismisses the dialog and
     * clears activity so later network responses that check it return early.
     */
    public void release() {
        filterTask = null;
        Utils.dismissDialog(bottomSheetDialog);
        activity = null;
    }

    /**
     * Removes every tag the car already has from filterData, which changes the caller's list;
     * removal uses equals, as indexOfTag does. filterData must be non-null, since it is then
     * copied into selectedTags. The first call builds the dialog; later calls clear the old
     * selection and swap in the new data. Each call then clears the input and shows the dialog.
     */
    public void showTagDialog(List filterData, TagListAdapter tagListAdapter, TagActionListener onActionListener) {
        if (filterData != null) {
            List carData = tagListAdapter.getData();
            for (int i = 0; i < carData.size(); i++) {
                Object carTag = carData.get(i);
                filterData.remove(carTag);
            }
        }
        if (this.selectedTags == null) {
            this.selectedTags = new ArrayList();
        }
        this.selectedTags.clear();
        this.selectedTags.addAll(filterData);

        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.add_car_tag_dialog, null, false);
            tagInput = view.findViewById(R.id.et_tag);
            tagList = view.findViewById(R.id.rv_tag_list);
            Button addButton = view.findViewById(R.id.bt_add);
            confirmButton = view.findViewById(R.id.bt_confirm);

            tagInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every non-empty edit enables the add button and schedules a filter 400 ms
                    // later; emptying the input cancels the pending run, restores the full
                    // candidate list and disables the add button.
                    if (!TextUtils.isEmpty(s)) {
                        addButton.setEnabled(true);
                        if (filterTask == null) {
                            // The button handed to the task is confirmButton, so a successful
                            // filter disables confirm together with clearing the selection; the
                            // count listener enables it again once something is selected.
                            filterTask = new TagFilterTask(s.toString(), confirmButton);
                        } else {
                            filterTask.setKeyword(s.toString());
                        }
                        tagInput.postDelayed(filterTask, 400);
                    } else {
                        tagInput.removeCallbacks(filterTask);
                        resetAdapterData();
                        addButton.setEnabled(false);
                    }
                }
            });

            // With at least one tag selected the set goes to onTagsConfirmed and the dialog stays
            // open; with none, the click just dismisses the dialog.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                        Set selected = CarOwerFragmentModel.this.tagAdapter.getSelected();
                        if (selected.size() > 0) {
                            onActionListener.onTagsConfirmed(selected);
                        } else {
                            bottomSheetDialog.dismiss();
                        }
                    }
                }
            });

            // Accepts a trimmed name of 1 to 60 characters, rejects it if the car already has an
            // equal tag, selects it if it is among the visible candidates, and otherwise reports
            // it through onTagAdded.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tagName = tagInput.getText().toString().trim();
                    if (TextUtils.isEmpty(tagName)) {
                        Utils.showToast("请输入标签名称");
                        return;
                    } else if (tagName.length() > 60) {
                        Utils.showToast("标签长度过长");
                        return;
                    }

                    // 判断是否已经存在相同标签
                    int index = indexOfTag(tagListAdapter.getData(), tagName);
                    if (index != -1) {
                        Utils.showToast("该车辆已添加过此标签");
                        return;
                    }

                    // 检查过滤的list中是否有, 如果有则自动选中。
                    int foundIndex = -1;
                    if (CarOwerFragmentModel.this.tagAdapter != null) {
                        List data = CarOwerFragmentModel.this.tagAdapter.getData();
                        foundIndex = indexOfTag(data, tagName);
                    }
                    if (foundIndex != -1) {
                        tagList.smoothScrollToPosition(foundIndex);
                        Set choosenItems = CarOwerFragmentModel.this.tagAdapter.getSelected();
                        // Adds the item at foundIndex to the adapter's selected set directly and
                        // redraws only that row.
                        choosenItems.add(CarOwerFragmentModel.this.tagAdapter.getItem2(foundIndex));
                        CarOwerFragmentModel.this.tagAdapter.notifyItemChanged(foundIndex);

                    } else {
                        onActionListener.onTagAdded(tagName);
                    }
                    // Clearing the text fires afterTextChanged with empty input, which restores
                    // the full candidate list.
                    tagInput.setText("");
                }
            });

           // The adapter starts out with filterData itself, with a header row from
           // add_car_tag_dialog_header.
           tagAdapter = new TagAdapter(activity, filterData);
           tagAdapter.setHeaderLayout(R.layout.add_car_tag_dialog_header);
            // Keeps confirm enabled only while at least one tag is selected.
            tagAdapter.setCountListener(new TagAdapter.OnCountChangeListener() {
                @Override
                public void onCountChanged(int selectedCount) {
                    if (selectedCount > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            });
            tagList.setAdapter(tagAdapter);

            LinearLayoutManager layout = new LinearLayoutManager(activity);
            tagList.setLayoutManager(layout);

            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.setCancelable(true);
            bottomSheetDialog.setCanceledOnTouchOutside(true);

            // The parent is the sheet container the dialog wraps around the content; making it
            // transparent lets the inflated layout's own background show.
            ViewGroup vg = (ViewGroup) view.getParent();
            vg.setBackgroundResource(android.R.color.transparent);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(vg);

            // Measuring with spec 0 (UNSPECIFIED) yields the content's natural height, which
            // becomes the collapsed peek height.
            view.measure(0,0);
            behavior.setPeekHeight(view.getMeasuredHeight());
            behavior.disableShapeAnimations();
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) vg.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
            // Caps the sheet at three quarters of the screen, e.g. 1920 px gives 1440 px, anchored
            // top-center.
            layoutParams.height = Utils.getScreenHeight() * 3 / 4;
            vg.setLayoutParams(layoutParams);
        } else {
            // Reusing the dialog: the previous selection is dropped and the adapter is handed the
            // new filterData directly.
            tagAdapter.getSelected().clear();
            tagAdapter.setData(filterData);
        }

        // Clearing the input on every show resets any earlier filter, and focus moves off the
        // input onto the confirm button.
        if (tagInput != null) {
            tagInput.clearFocus();
            tagInput.setText("");
        }
        if (confirmButton != null) {
            confirmButton.requestFocus();
        }

        Utils.showDialog(bottomSheetDialog);
    }
}
