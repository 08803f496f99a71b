/*
 * Lets the user pick the cars that will receive a coupon and forwards the checked plates to a
 * coupon detail screen. Cars come either from typed plate text or from a tag filter. Typed text is
 * debounced by 500 ms and handed to a CouponTargetSearchTask. Tag filters go through HttpManager
 * calls to query_car_tag_list and search_coupon_target_with_tag, and both paths replace the list
 * held by carAdapter. Three tag adapters share the tag selection: the grid in the search area, the
 * popup opened from the arrow icon, and the horizontal strip of chosen tags, which the popup and
 * the delete buttons read from. The SendCoupon read from the intent's extra_data bytes in onAttach
 * is filled with plates and passed on as marshalled Parcel bytes under the same extra key.
 */
package com.draveto.auto.customer.ui.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.draveto.auto.R;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.customer.data.model.SendCoupon;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.main.ui.widget.flowlayout.FlowLayoutManager;
import com.draveto.auto.model.CarInfo;
import com.draveto.auto.model.TagItem;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.SelectableAdapter;
import com.draveto.auto.util.TaskListener2;
import com.draveto.auto.util.Utils;

import app.callback.ConfirmCallback;
import app.callback.HttpManager;
import app.fragment.BaseFragment;
import app.task.CouponTargetSearchTask;
import app.ui.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Screen for picking the cars that receive a coupon. Cars come from a plate search or from a tag
 * filter, and the chosen plates go to CouponDetailFragment2 as a marshalled SendCoupon.
 */
public class SelectCarFragment extends BaseFragment implements AdapterView.OnItemClickListener, TextWatcher, View.OnClickListener {

    private Context appContext;

    /**
     * Backs the car ListView. Every search or tag query replaces its list, and each CarInfo's
     * checked flag is the selection that the OK button collects.
     */
    private CarInfoAdapter carAdapter;
    /**
     * Adapter of the popup tag list, created the first time the popup opens from whatever tagItems
     * holds at that moment.
     */
    private TagCheckAdapter popupTagAdapter;
    /**
     * Tag grid shown in the search area. Its selection enables the confirm button and, on confirm,
     * becomes the chosen tags.
     */
    private TagListAdapter tagGridAdapter;

    /**
     * Horizontal strip of chosen tags. Its data is the current tag filter, reused to preselect
     * popup tags and to query again when a tag is deleted.
     */
    private BaseRecyclerAdapter selectedTagAdapter;
    private RecyclerView popupTagListView;
    private PopupWindow tagPopupWindow;
    /**
     * Rotates the arrow from 0 to 180 degrees when the popup opens and is reversed when it closes.
     */
    private ObjectAnimator arrowAnimator;
    /**
     * Container height minus 8 dp, captured once when the popup is built. showTagPopup turns it
     * into the drop-down offset.
     */
    private int popupOffset;
    private TextView emptyView;
    private EditText searchEdit;
    private ImageView arrowIcon;
    private FrameLayout searchResultContainer;
    private RecyclerView tagListView;
    private RecyclerView selectedTagListView;
    private Activity hostActivity;
    /**
     * Non-null while a plate search is running. searchCars returns at once in that state, so a
     * second search never starts until the first result arrives.
     */
    private CouponTargetSearchTask searchTask;
    private ListView carListView;
    /**
     * Direction of the next select-all press. It flips on each press and is not reset when the car
     * list is replaced.
     */
    private boolean allChecked = false;
    /**
     * Coupon data read from the launching intent and sent on with the chosen plates.
     */
    private SendCoupon couponTarget = new SendCoupon();
    private TextView confirmButton;
    /**
     * Tags last loaded from the server, kept so the popup adapter can be built from them.
     */
    private ArrayList tagItems;
    /**
     * Reads the field text when it runs, not when it was posted, and skips the search if that text
     * is empty.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            String input = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(input)) {
                searchCars(input);
            }
        }
    };

    /**
     * Debounces typing: each change cancels the pending search and schedules a new one 500 ms
     * later, so typing A, B, C quickly leads to one search for ABC.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the field shows the search area again, though no search runs for empty text.
        if (s == null || s.length() == 0) {
            searchResultContainer.setVisibility(View.VISIBLE);
        }
        searchEdit.removeCallbacks(searchRunnable);
        searchEdit.postDelayed(searchRunnable, 500);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Request code 40 matches the one used when launching the coupon detail screen. When that
     * screen reports success, this host also closes with RESULT_OK, using the same exit animation
     * as the back button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40 && resultCode == Activity.RESULT_OK) {
            hostActivity.setResult(Activity.RESULT_OK);
            hostActivity.finish();
            hostActivity.overridePendingTransition(R.anim.zoom_out, R.anim.slide_out_to_right);
        }
    }

    /**
     * Restores the SendCoupon from the intent's extra_data bytes. The bytes are unmarshalled into
     * a fresh Parcel and rewound to position 0 so reading starts at the first field, then read and
     * recycled. The read order must match writeToParcel, which the OK button uses for the outgoing
     * bytes.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        hostActivity = activity;
        appContext = activity.getApplicationContext();
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        int length;
        byte[] extraBytes = intent.getByteArrayExtra("extra_data");
        length = extraBytes.length;

        Parcel targetParcel = Parcel.obtain();
        targetParcel.unmarshall(extraBytes, 0, length);
        targetParcel.setDataPosition(0);
        couponTarget.readFromParcel(targetParcel);
        targetParcel.recycle();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();
        switch (id) {
            // Confirm in the tag grid switches the search field into tag mode. Typing is blocked,
            // the popup arrow appears and the grid area is hidden. Then the grid's selected tags
            // fill the strip and drive the car query.
            case R.id.bn_confirm: {
                if (tagGridAdapter != null) {
                    searchEdit.setFocusable(false);
                    searchEdit.setFocusableInTouchMode(false);
                    searchEdit.setHint("");
                    arrowIcon.setVisibility(View.VISIBLE);
                    searchResultContainer.setVisibility(View.GONE);
                    Set tagSet = tagGridAdapter.getSelected();
                    selectedTagAdapter.setData(tagSet);
                    queryCarsByTags(tagSet);
                }
                break;
            }
            // OK collects the plates of checked cars into plate_num_list. It clears old entries
            // first so repeated presses do not duplicate plates. It stops with a toast if the list
            // is empty or no car is checked.
            case R.id.bn_ok: {
                if (carAdapter.getCars() == null || carAdapter.getCars().isEmpty()) {
                    Utils.showToast(getActivity(), "请至少选择一辆车");
                    return;
                }

                couponTarget.plate_num_list.clear();
                for (CarInfo carInfo : (List<CarInfo>) carAdapter.getCars()) {
                    if (carInfo.checked) {
                        couponTarget.plate_num_list.add(carInfo.plate_num);
                    }
                }
                if (couponTarget.plate_num_list.size() == 0) {
                    Utils.showToast(getActivity(), "请至少选择一辆车");
                    return;
                }
                // The filled SendCoupon is marked with target type 3, written into a Parcel and
                // sent as marshalled bytes. The detail screen is started for result with code 40,
                // which onActivityResult checks.
                couponTarget.target_type = 3;
                Parcel targetParcel = Parcel.obtain();
                couponTarget.writeToParcel(targetParcel);
                targetParcel.setDataPosition(0);

                Intent intent = new Intent(hostActivity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", CouponDetailFragment2.class.getName());
                intent.putExtra("extra_data", targetParcel.marshall());
                hostActivity.startActivityForResult(intent, 40);
                hostActivity.overridePendingTransition(R.anim.zoom_in, R.anim.slide_in_from_right);
                break;
            }
            // The arrow toggles the tag popup: it dismisses the popup if showing, and otherwise
            // builds or shows it.
            case R.id.iv_search_tag_arrow: {
                if (tagPopupWindow != null && tagPopupWindow.isShowing()) {
                    tagPopupWindow.dismiss();
                } else {
                    showTagPopup();
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_select_car, container, false);
        initViews(view);

        // mCreated and mShowing come from BaseFragment. If the page was already marked as shown
        // before the view existed, onShowPage runs now so it sees created views.
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clears the flag set in onCreateView once the views are being torn down.
        mCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    /**
     * Tapping a row flips that car's checked flag and redraws the list. A position with no CarInfo
     * is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CarInfo carInfo = carAdapter.getCarInfo(position);
        if (carInfo == null) {
            return;
        }
        carInfo.checked = !carInfo.checked;
        carAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShowPage() {
        super.onShowPage();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Starts one CouponTargetSearchTask for the typed plate text and shows a searching message
     * while it runs. The result callback clears searchTask first so the next search may start,
     * then switches to the UI thread to update views.
     */
    private void searchCars(String carNum) {
        if (searchTask != null) {
            return;
        }
        emptyView.setText("搜索中...");
        searchTask = new CouponTargetSearchTask(appContext, new ConfirmCallback() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onResult(TaskResult result, Object... args) {
                // args[0] is taken as the list of found cars.
                final ArrayList searchResult = (ArrayList) args[0];
                searchTask = null;

                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The empty message depends on the field at the time the result arrives: a
                        // prompt to type if it is blank, otherwise the no-data text.
                        emptyView.setText(TextUtils.isEmpty(searchEdit.getText().toString().trim()) ? "请输入关键字搜索" : getString(R.string.no_data));
                        // On status 200 the results replace the car list and the search area is
                        // hidden so the list shows. Any other status is passed to
                        // handleStatusCode.
                        if (result.statusCode == 200) {
                            carAdapter.setCars(searchResult);
                            carAdapter.notifyDataSetChanged();

                            searchResultContainer.setVisibility(View.GONE);
                        } else {
                            result.handleStatusCode(hostActivity);
                        }
                    }
                });
            }
        }, carNum);
        searchTask.start();
    }

    /**
     * Returns from tag mode to plate typing. It clears the grid selection, shows the grid area,
     * hides the arrow, and makes the field editable with its hint again. Confirm stays disabled
     * until a tag is picked.
     */
    private void resetSearchView() {
        tagGridAdapter.clearSelection();

        searchResultContainer.setVisibility(View.VISIBLE);
        arrowIcon.setVisibility(View.GONE);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.setHint(R.string.tag_search_dlg_hect_es);
        confirmButton.setEnabled(false);
    }

    private void initTagViews() {
        // The grid subclass enables the confirm button only while at least one tag is selected,
        // checked after every tap.
        tagGridAdapter = new TagListAdapter(hostActivity, null) {

            @Override
            public void onItemClick2(RecyclerView parent, BaseViewHolder holder, int position) {
                if (confirmButton != null) {
                    if (getSelected().size() > 0) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            }
        };
        // 10 dp of spacing, converted to pixels, is used between tags in both the grid and the
        // strip.
        int spacePx = Utils.dp2px(appContext, 10);
        SpacingItemDecoration decor = new SpacingItemDecoration(spacePx, spacePx, 0, 0);
        tagListView.addItemDecoration(decor);
        tagListView.setLayoutManager(new FlowLayoutManager());
        tagListView.setAdapter(tagGridAdapter);

        // Adapter for the chosen-tag strip, where each item has a delete icon.
        selectedTagAdapter = new BaseRecyclerAdapter(hostActivity, null, R.layout.item_selected_tag) {
            @Override
            public void convert(BaseViewHolder holder, Object item, int pos) {
                bindTag(holder, (TagItem) item, pos);
            }

            public void bindTag(BaseViewHolder holder, TagItem tagItem, int pos) {
                TextView tvTagName = (TextView) holder.findView(R.id.tv_tag_name);
                tvTagName.setText(tagItem.getTag_name());
                // Deleting a tag removes it from the strip. If none remain, the screen returns to
                // plate search and the car list is emptied; otherwise cars are queried again with
                // the remaining tags. For example, with tags A and B chosen, deleting A queries
                // again with B alone.
                holder.setOnClickListener2(R.id.iv_delete_tag, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // delete tag item
                        remove3(tagItem);
                        int tagCount = getItemCount();
                        if (tagCount < 1) {
                            resetSearchView();
                            if (carAdapter.getCars() != null) {
                                carAdapter.getCars().clear();
                            }
                            carAdapter.notifyDataSetChanged();
                        } else {
                            queryCarsByTags(selectedTagAdapter.getData());
                        }
                    }
                });
            }
        };
        selectedTagListView.addItemDecoration(new SpacingItemDecoration(spacePx, 0, 0, 0));
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        // The strip scrolls horizontally as a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        selectedTagListView.setLayoutManager(linearLayoutManager);
        selectedTagListView.setAdapter(selectedTagAdapter);
    }

    /**
     * Wires the action bar, buttons, tag lists, car list and search field. confirmButton is found
     * before initTagViews so the grid callback can enable it.
     */
    private void initViews(View rootView) {
        ActionBar actionBar = (ActionBar) rootView.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.zoom_out, R.anim.slide_out_to_right);
                }
            }
        });

        // Select-all toggles. With allChecked false, a press checks every car and sets it true,
        // and the next press unchecks them all. Nothing happens when the list is null or empty.
        actionBar.addTextButton("全选", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (carAdapter != null && carAdapter.getCars() != null && carAdapter.getCars().size() != 0) {
                    for (CarInfo info : (List<CarInfo>) carAdapter.getCars()) {
                        info.checked = !allChecked;
                    }
                    allChecked = !allChecked;
                    carAdapter.notifyDataSetChanged();
                }
            }
        });

        rootView.findViewById(R.id.bn_ok).setOnClickListener(this);
        confirmButton = (TextView) rootView.findViewById(R.id.bn_confirm);
        confirmButton.setOnClickListener(this);
        searchResultContainer = (FrameLayout) rootView.findViewById(R.id.fl_car_search_result_container);
        tagListView = (RecyclerView) rootView.findViewById(R.id.rv_tag_list);
        selectedTagListView = (RecyclerView) rootView.findViewById(R.id.rv_sleceted_tag_list);
        arrowIcon = (ImageView) rootView.findViewById(R.id.iv_search_tag_arrow);
        arrowIcon.setOnClickListener(this);
        initTagViews();

        // The empty view stands in for the list whenever the adapter has no cars. Its text is
        // changed by searches and tag queries.
        carListView = (ListView) rootView.findViewById(android.R.id.list);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        emptyView.setText("请输入关键字搜索");
        carListView.setEmptyView(emptyView);
        carListView.setOnItemClickListener(this);
        carAdapter = new CarInfoAdapter(appContext);
        carListView.setAdapter(carAdapter);
        searchEdit = (EditText) rootView.findViewById(R.id.et_plate_num);
        searchEdit.addTextChangedListener(this);

        // Tag loading is posted to the list's message queue, so it starts only after this setup
        // method returns.
        tagListView.post(new Runnable() {
            @Override
            public void run() {
                requestTagList();
            }
        });
    }

    /**
     * Loads all car tags with detail set to 0 and gives the parsed tag_list to the grid, keeping
     * it in tagItems for the popup. Responses that arrive after the host activity is finishing are
     * dropped.
     */
    private void requestTagList() {
        String url = String.format("%s%s/query_car_tag_list/", ApiPaths.preServerUrl, "/carwashing/api");
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("detail", "0"));
        HttpManager.getInstance().newCall(url, params).enqueue(new TaskListener2() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onTaskDone(TaskResult result, Object data) {
                handleResponse(result, (String) data);
            }

            public void handleResponse(TaskResult result, String data) {
                if (hostActivity == null || hostActivity.isFinishing()) {
                    return;
                }
                if (result.statusCode == 200) {
                    // The body is parsed as a JSON object, and its tag_list array is mapped to
                    // TagItem objects with Gson.
                    JsonObject jsonObject = GsonUtils.getJsonParser().parse(data).getAsJsonObject();
                    JsonElement tagListElm = jsonObject.get("tag_list");
                    tagItems = GsonUtils.getGson().fromJson(tagListElm, new TypeToken<List<TagItem>>() {
                    }.getType());
                    tagGridAdapter.setData(tagItems);
                } else {
                    result.handleStatusCode(hostActivity);
                }
            }
        });
    }

    /**
     * Sends the ids of the given tags as a JSON array string, so tags with ids 3 and 7 give
     * "[3,7]" in tag_id_list. The returned match_list replaces the car list.
     */
    private void queryCarsByTags(Collection tagSet) {
        List<Long> tagIds = new ArrayList<>();
        for (TagItem item : (Collection<TagItem>) tagSet) {
            tagIds.add(item.getId());
        }
        String idArr = GsonUtils.getGson().toJson(tagIds);
        String url = String.format("%s%s/search_coupon_target_with_tag/", ApiPaths.preServerUrl, "/carwashing/api");
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("tag_id_list", idArr));

        HttpManager.getInstance().newCall(url, params).enqueue(new TaskListener2() {
            @Override
            public void onTaskStarted() {

            }

            @Override
            public void onTaskDone(TaskResult result, Object data) {
                handleResponse(result, (String) data);
            }

            public void handleResponse(TaskResult result, String data) {
                if (hostActivity == null || hostActivity.isFinishing()) {
                    return;
                }
                if (result.statusCode == 200) {
                    JsonObject jsonObject = GsonUtils.getJsonParser().parse(data).getAsJsonObject();
                    JsonElement matchListElm = jsonObject.get("match_list");
                    List<CarInfo> matchCars = GsonUtils.getGson().fromJson(matchListElm, new TypeToken<List<CarInfo>>() {
                    }.getType());
                    // A null or empty match list still replaces the cars, and the empty view then
                    // shows the no-data text.
                    if (carAdapter != null) {
                        carAdapter.setCars(matchCars);
                        carAdapter.notifyDataSetChanged();
                    }
                    if (matchCars == null || matchCars.isEmpty()) {
                        emptyView.setText(R.string.no_data);
                    }
                } else {
                    result.handleStatusCode(hostActivity);
                }
            }
        });
    }

    /**
     * Builds the popup once and reuses it. Before each showing, the popup's selection is copied
     * from the chosen-tag strip so both agree.
     */
    private void showTagPopup() {
        if (arrowAnimator == null) {
            arrowAnimator = ObjectAnimator.ofFloat(arrowIcon, "rotation", 0f, 180f);
            arrowAnimator.setDuration(400);
        }
        if (tagPopupWindow == null) {
            View popContent = LayoutInflater.from(hostActivity).inflate(R.layout.pop_tag_grid_view, null, false);
            popupTagListView = (RecyclerView) popContent.findViewById(R.id.rv_pop_list);
            int spacing = Utils.dp2px(appContext, 10);
            popupTagListView.addItemDecoration(new SpacingItemDecoration(0, 0, spacing, spacing));
            // Built from tagItems as it stands at the first opening.
            popupTagAdapter = new TagCheckAdapter(hostActivity, tagItems);
            popupTagListView.setAdapter(popupTagAdapter);
            popupTagListView.setLayoutManager(new FlowLayoutManager());
            // Popup confirm: a non-empty selection becomes the strip content and drives a car
            // query, while an empty one clears the strip and returns to plate search. The popup
            // then closes.
            popContent.findViewById(R.id.bn_pop_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Set<TagItem> selectedSet = popupTagAdapter.getSelected();
                    if (!selectedSet.isEmpty()) {
                        if (selectedTagAdapter != null) {
                            selectedTagAdapter.setData(selectedSet);
                        }
                        queryCarsByTags(selectedSet);
                    } else {
                        selectedTagAdapter.clear2();
                        selectedTagAdapter.notifyDataSetChanged();
                        resetSearchView();
                    }
                    if (tagPopupWindow.isShowing()) {
                        tagPopupWindow.dismiss();
                    }

                }
            });
            tagPopupWindow = new PopupWindow(popContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            tagPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            tagPopupWindow.setFocusable(true);
            tagPopupWindow.setTouchable(true);
            tagPopupWindow.setOutsideTouchable(true);
            tagPopupWindow.setAnimationStyle(R.style.CustomPopAnimation);
            // Every dismissal, by the confirm button or by touching outside, rotates the arrow
            // back.
            tagPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    arrowAnimator.reverse();
                }
            });
            // Base value for the popup's vertical offset below the search field
            popupOffset = searchResultContainer.getHeight() - Utils.dp2px(appContext, 8);
        }
        if (!tagPopupWindow.isShowing()) {
            if (selectedTagAdapter != null) {
                popupTagAdapter.setSelected(selectedTagAdapter.getData());
                popupTagAdapter.notifyDataSetChanged();
            }
            // The drop-down offset is the container's current height minus popupOffset, which
            // gives 8 dp while the height is unchanged. With a build-time height of 300 px and 8
            // dp = 16 px, popupOffset is 284. A later height of 300 then gives 16, and a height of
            // 200 gives -84.
            int offsetY = searchResultContainer.getHeight() - popupOffset;
            tagPopupWindow.showAsDropDown(searchEdit, 0, offsetY);
            arrowAnimator.start();
        }
    }

    /**
     * Popup tag list whose check marks follow the selected set inherited from SelectableAdapter.
     */
    class TagCheckAdapter extends SelectableAdapter {

        public TagCheckAdapter(Context context, List data) {
            super(context, data, R.layout.item_select_tag);
        }

        @Override
        public void convert(BaseViewHolder holder, Object item, int pos) {
            bindCheckableTag(holder, (TagItem) item, pos);
        }

        /**
         * Draws one tag with its fixed background and text color, checked when the tag is in the
         * selected set.
         */
        public void bindCheckableTag(BaseViewHolder holder, final TagItem tagItem, final int pos) {
            CheckedTextView tvTagItem = (CheckedTextView) holder.findView(R.id.ctv_tag_name);
            tvTagItem.setBackgroundResource(R.drawable.tap_circle_corners);
            tvTagItem.setTextColor(ContextCompat.getColor(context, R.color.service_sub_type_text));
            tvTagItem.setText(tagItem.getTag_name());
            tvTagItem.setChecked(selected.contains(tagItem));
            setOnItemClickListener2(new BaseRecyclerAdapter.OnItemClickListener() {
                // A tap toggles the tapped tag's membership in the selected set, using the view's
                // current check state as the guide, and flips the check mark to match.
                @Override
                public void onItemClick(RecyclerView parent, BaseViewHolder holder, int pos) {
                    CheckedTextView v = (CheckedTextView) holder.findView(R.id.ctv_tag_name);
                    boolean isSelected = v.isChecked();
                    if (isSelected) {
                        selected.remove(getItem2(pos));
                    } else {
                        selected.add((TagItem) getItem2(pos));
                    }
                    v.setChecked(!isSelected);
                }
            });
        }
    }
}
