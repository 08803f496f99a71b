/*
 * Shows an editable form for one income or expense ticket and saves it as a new record, an update
 * or a deletion, depending on whether the ticket carries a guid. onAttach must run before
 * onCreateView, because it takes the ticket and the type-lock flag from the host intent, and
 * bindViews then uses both to build the views and fill them in. Clicks on the category, pay-type,
 * date-range and confirm rows all go to one onClick, which either opens a picker or checks the
 * form and starts the add or modify task. Each background task is kept in a field that is non-null
 * while it runs, so repeated taps are ignored, and each task callback posts its dialog and
 * navigation work to the UI thread. Pay types are fetched whenever the page is shown, and the
 * local broadcast "action_paytype_loaded" lets an open PayTypeDialog refresh once they arrive.
 */
package app.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.R;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.draveto.auto.InitApp;
import com.draveto.auto.business.ui.fragment.ImagePreviewDialog;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.model.Img;
import com.draveto.auto.model.TicketInfo;
import com.draveto.auto.statistics.ui.activity.MultiPreviewActivity;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.Serializable;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.ad.PermissionHelper;
import app.callback.ConfirmCallback;
import app.dialog.BaseDialog;
import app.dialog.TextDialog;
import app.fragment.BaseFragment;
import app.image.ImageEngineFactory;
import app.purchase.task.QueryStorefrontPayTypeTask;
import app.purchase.ui.ItemListAdapter;
import app.purchase.ui.ReportMenuFragment;
import app.task2.AddTicketTask;
import app.task2.DeleteTicketTask;
import app.task2.ModifyTicketTask;
import app.ui2.PartyInfo;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import image.ImageLoader;
import app.ui.widget.LoadingDialog;
import app.ui.widget.SpacingItemDecoration;
import vip.VipBrief;

/**
 * Acts as the one click listener for the category, pay-type, date-range and confirm views that
 * bindViews registers.
 */
public class EntryEditFragment extends BaseFragment
        implements View.OnClickListener {
    /**
     * The host activity is used for dialogs, navigation and runOnUiThread, while context holds the
     * application context taken from it in onAttach and is passed to tasks and toasts.
     */
    private Activity activity;
    private Context context;
    /**
     * Created lazily by whichever of addTicket or updateTicket runs first, and then shared by
     * both.
     */
    private LoadingDialog progressDialog;
    /**
     * Built on the first image click and reused afterwards, with only its title and path replaced.
     */
    private ImagePreviewDialog imagePreviewDialog;

    private TextView payTypeText;
    private TextView periodText;
    private TextView categoryText;
    private EditText amountInput;
    private RadioGroup typeGroup;
    private EditText descriptionInput;
    /**
     * Starts as an empty TicketInfo and is replaced in onAttach when the intent carries one; a
     * guid of 0 marks a ticket that has not been saved yet.
     */
    private TicketInfo ticket = new TicketInfo();
    /**
     * True only when the intent extra "no_name" equals ReportMenuFragment's simple class name, and
     * it decides whether the pay-type row can be changed.
     */
    private boolean isFromSource;

    /**
     * Non-null while a pay-type query is running, and set back to null when its result arrives, so
     * loadPayTypes never starts a second query at the same time.
     */
    private QueryStorefrontPayTypeTask payTypeLoader;
    /**
     * Written only on the UI thread by the loadPayTypes callback, and read by PayTypeDialog to
     * fill its list.
     */
    private ArrayList payTypes = new ArrayList<PartyInfo>();

    /**
     * Like payTypeLoader, each of these three task fields is non-null only between its start and
     * its result callback.
     */
    private AddTicketTask addTask;
    private ModifyTicketTask updateTask;
    private DeleteTicketTask deleteTask;
    /**
     * Holds the image paths shown in the grid, and the same list is written into the ticket just
     * before an add or update.
     */
    private BaseRecyclerAdapter imageAdapter;
    private View lockedHintView;
    /**
     * Read from the intent extra "EXTRA_CANT_CHANGE_TYPE" in onAttach, with false as the default,
     * and applied in bindViews through lockTypeEditing.
     */
    private boolean cantChangeType;


    /**
     * Saves the ticket as a new record. On status 200 it shows a toast, opens TicketListFragment
     * inside SmartFragmentActivity and finishes this activity; any other status is passed to
     * result.handleStatusCode.
     */
    private void addTicket() {
        if (addTask != null) {
            return;
        }

        // The current grid paths are copied into the ticket before the task is built, so the task
        // sends whatever images are shown at submit time.
        ticket.setCurrentPics(imageAdapter.getData());
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity);
            progressDialog.setCancelable(true);
        }
        Utils.showDialog(progressDialog);
        addTask = new AddTicketTask(context, new ConfirmCallback() {
            @Override public void onTaskStarted() {
            }

            @Override public void onResult(TaskResult result, Object... extras) {
                // The field is cleared before the UI work is posted, so the user can submit again
                // after a failed status.
                addTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Utils.dismissDialog(progressDialog);
                        if (result.statusCode == 200) {
                            Utils.showToast(context, "录入成功");
                            // SmartFragmentActivity is told which fragment to host through the
                            // "extra_fragment_class_name" extra.
                            Intent intent = new Intent(activity, SmartFragmentActivity.class);
                            intent.putExtra("extra_fragment_class_name",
                                    TicketListFragment.class.getName());
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
                            activity.finish();
                        } else {
                            result.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, ticket);
        addTask.start();
    }

    /**
     * Deletes the current ticket without showing a progress dialog. On status 200 it shows a toast
     * and finishes the activity; any other status goes to handleStatusCode.
     */
    private void deleteTicket() {
        if (deleteTask != null) {
            return;
        }

        deleteTask = new DeleteTicketTask(context, new ConfirmCallback() {
            @Override public void onTaskStarted() {
            }

            @Override public void onResult(TaskResult result, Object... extras) {
                deleteTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if (result.statusCode == 200) {
                            Utils.showToast(context, "删除成功");
                            activity.overridePendingTransition(R.anim.hold,
                                    R.anim.slide_out_right);
                            activity.finish();
                        } else {
                            result.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, ticket);
        deleteTask.start();
    }

    /**
     * Fetches the storefront pay types, copies them into payTypes on the UI thread, fills in a
     * default when none is shown yet, and then broadcasts "action_paytype_loaded".
     */
    private void loadPayTypes() {
        if (payTypeLoader != null) {
            return;
        }

        final QueryStorefrontPayTypeTask.StorefrontPayTypeCallback callback = new QueryStorefrontPayTypeTask.StorefrontPayTypeCallback() {
            @Override public void onTaskStarted() {
            }

            @Override public void onResult(TaskResult result, Object... extras) {
                // The callback expects the pay-type list in extras[0].
                ArrayList<PartyInfo> payTypeList = (ArrayList<PartyInfo>) extras[0];
                payTypeLoader = null;
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // The list is cleared before it is refilled, so loading again on each
                        // onShowPage does not leave duplicate entries.
                        payTypes.clear();
                        for (PartyInfo partyInfo : payTypeList) {
                            // Entries with interId 100222 are left out of both the list and the
                            // default choice.
                            if (partyInfo.interId == 100222) {// 排除编号为100222的付款方式
                                continue;
                            }
                            payTypes.add(partyInfo);
                        }
                        // 默认填充第一个付款方式
                        if ((payTypes.size() > 0)
                                && TextUtils.isEmpty(payTypeText.getText().toString())) {
                            applyPayType((PartyInfo) payTypes.get(0));
                        }
                        // This broadcast tells a PayTypeDialog that opened with an empty list to
                        // reload its adapter.
                        LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(new Intent("action_paytype_loaded"));
                    }
                });
            }
        };
        payTypeLoader = new QueryStorefrontPayTypeTask(context, callback, true);
        payTypeLoader.start();
    }

    /**
     * Saves changes to an existing ticket. It works like addTicket, but on status 200 it only
     * shows a toast and finishes the activity instead of opening the list screen.
     */
    private void updateTicket() {
        if (updateTask != null) {
            return;
        }

        ticket.setCurrentPics(imageAdapter.getData());
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
        updateTask = new ModifyTicketTask(context, new ConfirmCallback() {
            @Override public void onTaskStarted() {
            }

            @Override public void onResult(TaskResult result, Object... extras) {
                updateTask = null;
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        progressDialog.dismiss();

                        if (result.statusCode == 200) {
                            Utils.showToast(context, "修改成功");
                            activity.overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
                            activity.finish();
                        } else {
                            result.handleStatusCode(activity);
                        }
                    }
                });
            }
        }, ticket);
        updateTask.start();
    }


    /**
     * Builds the image grid for up to 3 images. It starts from the URLs in the ticket's image
     * list, adds a tile that opens the picker, and opens a preview dialog when an image is
     * clicked. An adapter observer adds or removes the add tile as the count moves around 3.
     */
    private void setupImageGrid(RecyclerView recyclerView) {
        List<Img> picList = ticket.getImg_list();
        final List<String> dataList = new ArrayList<>();
        // When the ticket has no image list, the grid starts out empty.
        if (picList != null) {
            for (Img img : picList) {
                dataList.add(img.getUrl());
            }
        }
        imageAdapter = new BaseRecyclerAdapter(context, dataList, R.layout.image_list_item) {
            @Override
            public void convert(BaseViewHolder holder, Object object, int position) {
                bindImage(holder, (String) object, position);
            }

            // Empty paths are skipped. Each image's remove button passes that same path to
            // remove3.
            public void bindImage(BaseViewHolder holder, final String path, int position) {
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                ImageView imageView = (ImageView) holder.findView(R.id.preview_iv);
                holder.setOnClickListener2(R.id.remove_view, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        imageAdapter.remove3(path);
                    }
                });
                ImageLoader.getInstance().display(this.context, path, imageView);
            }


        };
        View v = LayoutInflater.from(InitApp.getAppContext())
                .inflate(R.layout.image_add_item, null, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The picker limit is 3 minus the number of images already shown. For example,
                // with 1 image the user may pick 2 more, and with a null or empty list the limit
                // is 3.
                int remainCnt;
                List<String> stringList = imageAdapter.getData();
                if ((null == stringList) || stringList.isEmpty()) {
                    remainCnt = 3;
                } else {
                    remainCnt = 3 - stringList.size();
                }
                // Asks for storage permission. onProgress shows a rationale dialog whose buttons
                // close it or open the app settings, and onResult opens the picker with the limit
                // worked out above.
                PermissionHelper.requestStoragePermission(new TaskListener() {
                    private void openAppSettings(BaseDialog baseDialog, View v) {
                        baseDialog.dismiss();
                        Utils.openCurrentAppDetail(requireActivity());
                    }

                    private static void closeDialog(BaseDialog baseDialog, View v) {
                        baseDialog.dismiss();
                    }

                    @Override public void onProgress(Object value) {
                        BaseDialog baseDialog = new BaseDialog(requireActivity());
                        baseDialog.setMessageRes(R.string.permission_rational_storage);
                        baseDialog.getPositiveButton().setText(R.string.close);
                        baseDialog.getPositiveButton()
                                .setOnClickListener(v -> closeDialog(baseDialog, v));

                        baseDialog.getNegativeButton().setText(R.string.app_settings);
                        baseDialog.getNegativeButton()
                                .setOnClickListener(v -> openAppSettings(baseDialog, v));
                        // The rationale dialog is not shown while the activity is finishing.
                        if (!requireActivity().isFinishing()) {
                            baseDialog.show();
                        }
                    }

                    @Override public void onResult(Object... values) {
                        pickImages(remainCnt);
                    }
                }, EntryEditFragment.this.requireActivity());
            }
        });
        // The add tile is placed as the footer only while there are fewer than 3 images.
        if (dataList.size() < 3) {
            imageAdapter.setFooterView(v);
        }
        imageAdapter.setHeaderView(v);
        imageAdapter.setOnItemClickListener2(
                new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView parent, BaseViewHolder holder,
                            int position) {
                        // An empty path ends the click, so nothing is previewed for it.
                        final String path = (String) imageAdapter.getItem2(position);
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }
                        // The first click creates the dialog and relabels its close button as
                        // delete. Later clicks only swap the title and path.
                        if (imagePreviewDialog == null) {
                            imagePreviewDialog = new ImagePreviewDialog(activity, path,
                                    "日常收支图片");
                            imagePreviewDialog.getCloseButton().setText("删除");
                        } else {
                            imagePreviewDialog.updateContent("日常收支图片", path);
                        }

                        // Both listeners are set again on every click so they use this click's
                        // path and position rather than those of an earlier click.
                        imagePreviewDialog.getImageView().setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), MultiPreviewActivity.class);
                                // MultiPreviewActivity receives the whole path list and the
                                // clicked position, so it can open on the clicked image.
                                intent.putStringArrayListExtra("images", imageAdapter.getDataArrayList());
                                intent.putExtra("pos", position);
                                startActivityByAnim(intent);
                            }
                        });

                        // In the preview, the close button removes the shown path from the grid
                        // and then dismisses the dialog.
                        imagePreviewDialog.getCloseButton().setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        imageAdapter.remove3(path);
                                        imagePreviewDialog.dismiss();
                                    }
                                });
                        imagePreviewDialog.show();
                    }
                });

        // Three columns match the limit of three images, so all of them fit on one row.
        GridLayoutManager lm = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(imageAdapter);
        int verticalSpacing = Utils.dp2px(context, 5.0F);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, verticalSpacing, 0));

        //图片添加与删除的Listener
        imageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshImageLimit();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                refreshImageLimit();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                refreshImageLimit();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if ((imageAdapter.getData().size() < 3) && !imageAdapter.hasFooter()) {
                    imageAdapter.setFooterView(v);
                }
            }
        });
    }

    /**
     * Finds and wires the views, then sets up the image grid and copies the ticket into the
     * fields. The order of steps matters, because lockTypeEditing and fillFields use view fields
     * that are assigned here.
     */
    private void bindViews(View view) {
        ActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The back button finishes the activity with a slide animation, and does nothing
                // when the fragment is no longer attached.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        });
        // The delete action is added only for tickets that already have a guid.
        if (0 != ticket.getGuid()) {
            actionBar.addTextButton("删除", new View.OnClickListener() {
                @Override public void onClick(View v) {
                    TextDialog dialog = new TextDialog(activity, "删除收支是不可恢复的，" + "确定删除？");
                    // The confirmation dialog's negative button is the one that runs deleteTicket
                    // before the dialog closes.
                    dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            deleteTicket();
                            dialog.dismiss();
                        }
                    });
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
            });
        }
        categoryText = view.findViewById(R.id.category_tv);

        RecyclerView images_gv = view.findViewById(R.id.image_list_rv);
        payTypeText = view.findViewById(R.id.paytype_tv);
        periodText = view.findViewById(R.id.date_range_tv);
        amountInput = view.findViewById(R.id.amount_et);
        typeGroup = view.findViewById(R.id.type_rg);
        descriptionInput = view.findViewById(R.id.description_et);
        lockedHintView = view.findViewById(R.id.locked_hint_tv);
        // This call must come after typeGroup and lockedHintView are assigned, since
        // lockTypeEditing uses both.
        lockTypeEditing(cantChangeType);
        View categoryLayout = view.findViewById(R.id.category_layout);
        categoryLayout.setOnClickListener(this);

        View payTypeLayout = view.findViewById(R.id.paytype_layout);
        payTypeLayout.setOnClickListener(this);

        View periodLayout = view.findViewById(R.id.date_range_layout);
        periodLayout.setOnClickListener(this);

        view.findViewById(R.id.confirm).setOnClickListener(this);

        Button confirmButton = view.findViewById(R.id.confirm);
        // The confirm label follows the same guid test that onClick uses to choose between add and
        // update.
        if (0 == ticket.getGuid()) {
            confirmButton.setText("确定录入");
        } else {
            confirmButton.setText("确定修改");
        }

        // The grid is set up before fillFields, and both run after all the view fields above are
        // assigned.
        setupImageGrid(images_gv);
        fillFields();
    }

    /**
     * Only hides the add tile. Showing it again is done by the removal observer in setupImageGrid.
     */
    private void refreshImageLimit() {
        if (imageAdapter.getData().size() >= 3) {
            imageAdapter.removeFooter();
        }
    }

    /**
     * Opens the gallery for images, allowing at most remainCnt picks. Picked paths are appended to
     * the adapter's own list, and a path that is already there is skipped with a toast. The final
     * notifyDataSetChanged fires the observer, which calls refreshImageLimit.
     */
    private void pickImages(int remainCnt) {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(remainCnt)
                .setImageEngine(ImageEngineFactory.getEngine())
                .forResult(new OnResultCallbackListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onResult(ArrayList list) {
                        // The list that getData returns is changed in place, so the new paths go
                        // straight into the adapter.
                        List<String> dataList = imageAdapter.getData();
                        for (Object object : list) {
                            LocalMedia media = (LocalMedia) object;
                            String path = media.getPath();
                            if (dataList.contains(path)) {
                                Utils.showToast("已选择该图片!");
                            } else {
                                dataList.add(path);
                            }
                        }
                        imageAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Writes both the guid and the name into the ticket and shows the name. The confirm check in
     * onClick tests the name field.
     */
    private void applyPayType(PartyInfo partyInfo) {
        ticket.setPay_type_guid(partyInfo.guid);
        ticket.setPay_type_name(partyInfo.name);
        payTypeText.setText(partyInfo.name);
    }

    /**
     * Copies the ticket into the form. The radio button whose tag, parsed as an int, equals
     * ticket.getType() is checked, so each button's tag must be a numeric string. For example, a
     * ticket of type 2 checks the button tagged "2".
     */
    private void fillFields() {
        for (int i = 0; i < typeGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) typeGroup.getChildAt(i);
            int type = Integer.valueOf((String) button.getTag());
            if (type == ticket.getType()) {
                button.setChecked(true);
                break;
            }
        }
        categoryText.setText(ticket.getCategory_name());
        payTypeText.setText(ticket.getPay_type_name());
        // Utils.formatNumber turns the stored amount into the text placed in the amount field.
        amountInput.setText(Utils.formatNumber(ticket.getAmount()));
        periodText.setText(ticket.getPeriodText());
        descriptionInput.setText(ticket.getDescription());
    }

    /**
     * Does nothing when lock is false. Otherwise it disables every type radio button and shows a
     * hint that explains the lock in a toast when tapped.
     */
    public void lockTypeEditing(boolean lock) {
        if (!lock) {
            return;
        }
        for (int i = 0; i < typeGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) typeGroup.getChildAt(i);
            if (button != null) {
                button.setEnabled(false);
            }
        }
        lockedHintView.setVisibility(View.VISIBLE);
        lockedHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showToast("收入或支出不可修改,如此项录入错误，请删除后重新录入。");
            }
        });
    }

    /**
     * Handles the category pick started in onClick with request code 37. The "extra_data" bytes
     * are unmarshalled into a Parcel and read as a VipBrief, whose guid and name become the
     * ticket's category.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (37 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                byte[] datas = data.getByteArrayExtra("extra_data");
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(datas, 0, datas.length);
                // After unmarshall the Parcel position sits at the end of the data, so it is reset
                // to 0 before readFromParcel can read from the start.
                parcel.setDataPosition(0);
                VipBrief info = new VipBrief();
                info.readFromParcel(parcel);
                ticket.setCategory_guid(info.guid);
                ticket.setCategory_name(info.name);
                categoryText.setText(ticket.getCategory_name());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity.getApplicationContext();

        // When the activity has no intent, the ticket stays empty and both flags stay false.
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        String backNo = intent.getStringExtra("no_name");
        isFromSource = (!TextUtils.isEmpty(backNo)
                && backNo.equals(ReportMenuFragment.class.getSimpleName()));
        Serializable serializable = intent
                .getSerializableExtra("extra_data");
        if (null != serializable) {
            // The extra must be a TicketInfo, otherwise this cast throws a ClassCastException.
            this.ticket = (TicketInfo) serializable;
        }
        cantChangeType = intent.getBooleanExtra("EXTRA_CANT_CHANGE_TYPE", false);
    }

    /**
     * Dispatches on the clicked view's id. Confirm checks the form in order (amount, then pay
     * type, then category) and stops at the first failure with a toast.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.category_layout:
                Intent intent = new Intent(activity, SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name",
                        ProviderSearchFragment.class.getName());
                // The category picker is opened with extra_action 1 and request code 37, the code
                // that onActivityResult checks for.
                intent.putExtra("extra_action", 1);
                activity.startActivityForResult(intent, 37);
                activity.overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
                break;
            case R.id.paytype_layout:
                // The pay-type picker opens only when isFromSource is true, and otherwise a toast
                // says the pay type cannot be changed.
                if (isFromSource) {
                    Dialog dialog = new PayTypeDialog(activity);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                } else {
                    Utils.showToast(context, "支付方式不可修改 ");
                }

                break;
            case R.id.date_range_layout:
                Dialog dialog = new DateRangeDialog(activity);
                if (!activity.isFinishing()) {
                    dialog.show();
                }
                break;
            // A click on a view with the id empty_view goes through the same checks and save as
            // confirm.
            case R.id.empty_view:
            case R.id.confirm:
                double amount;
                // If the text cannot be parsed, the toast is shown and the switch is left before
                // any ticket field changes.
                try {
                    amount = Utils.parseDouble(amountInput.getText().toString());
                } catch (Exception e) {
                    Utils.showToast(context, "请填写正确的金额！");
                    break;
                }
                // Only an amount of exactly zero is rejected here.
                if (amount == 0) {
                    Utils.showToast(context, "金额不能为0！");
                    break;
                }
                // The checked button's tag decides the side. Type 2 puts the amount into expend
                // and sets earning to 0, and any other type does the opposite. For example, 50
                // with type 2 gives expend 50 and earning 0. When no button is checked, neither
                // field is set.
                for (int i = 0; i < typeGroup.getChildCount(); i++) {
                    RadioButton button = (RadioButton) typeGroup.getChildAt(i);
                    if (!button.isChecked()) {
                        continue;
                    }
                    int type = Integer.valueOf((String) button.getTag());
                    if (type == 2) {
                        ticket.setExpend(amount);
                        ticket.setEarning(0);
                    } else {
                        ticket.setEarning(amount);
                        ticket.setExpend(0);
                    }
                    break;
                }
                // The earning and expend values written above stay on the ticket even when this
                // check or the next one stops the save.
                if (TextUtils.isEmpty(ticket.getPay_type_name())) {
                    Utils.showToast(context, "付款方式不能为空");
                    break;
                }
                if (TextUtils.isEmpty(ticket.getCategory_name())) {
                    Utils.showToast(context, "收支类型不能为空");
                    break;
                }
                ticket.setDescription(descriptionInput.getText().toString().trim());
                // A guid of 0 means the ticket is new, so it is added; any other guid leads to an
                // update.
                if (ticket.getGuid() == 0) {
                    addTicket();
                } else {
                    updateTicket();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_entry_edit, container, false);
        // The views are bound before mCreated is set. If the page became visible before creation,
        // onShowPage runs again now, so the pay types load once payTypeText exists.
        bindViews(view);
        mCreated = true;
        if (mShowing) {
            onShowPage();
        }
        return view;
    }


    @Override
    public void onHidePage() {
        super.onHidePage();
    }

    /**
     * Pay types are loaded only after the view has been created, since the loader's callback
     * writes into payTypeText.
     */
    @Override
    public void onShowPage() {
        super.onShowPage();
        if (mCreated) {
            loadPayTypes();
        }
    }

    /**
     * Edits the ticket's start and end dates in local millisecond fields. They are written to the
     * ticket, as formatted dates, only when close is pressed and the start is not after the end.
     */
    private class DateRangeDialog extends Dialog implements View.OnClickListener {

        private TextView startDateText;
        private TextView endDateText;

        public DateRangeDialog(Context context) {
            super(context, R.style.CustomDialog);
            this.setContentView(R.layout.dialog_daterange);
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(true);

            startDateText = findViewById(R.id.start_date_tv);
            endDateText = findViewById(R.id.end_date_tv);

            // Both dates are parsed from the ticket's stored strings and used to seed the two
            // labels.
            if (null != ticket) {
                startMillis = DateUtils2.parseDate(ticket.getStart_dt()).getTime();
                endMillis = DateUtils2.parseDate(ticket.getEnd_dt()).getTime();
            } else {
                startMillis = endMillis = System.currentTimeMillis();
            }
            startDateText.setText(DateUtils2.formatDate(startMillis));
            endDateText.setText(DateUtils2.formatDate(endMillis));

            findViewById(R.id.start_picker).setOnClickListener(this);
            findViewById(R.id.end_picker).setOnClickListener(this);
            findViewById(R.id.close).setOnClickListener(this);
        }

        private long startMillis;
        private long endMillis;

        @Override public void onClick(View v) {
            if (v == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.close:
                    // Equal values are accepted. When start is later than end, a centred toast
                    // appears and the dialog stays open.
                    if (startMillis > endMillis) {
                        Toast toast = Toast.makeText(context, "截止日期必须大于开始日期", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        break;
                    }
                    // DateUtils2.formatDate turns both values back into the ticket's date strings,
                    // and the period label is then refreshed.
                    ticket.setStart_dt(DateUtils2.formatDate(startMillis));
                    ticket.setEnd_dt(DateUtils2.formatDate(endMillis));
                    periodText.setText(ticket.getPeriodText());
                    dismiss();
                    break;
                case R.id.end_picker: {
                    // The picker opens on the date currently held in endMillis.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(endMillis);
                    DatePickerDialog picker = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
                                    // Only year, month and day are replaced, so the stored millis
                                    // keep the clock time at which the date was picked.
                                    Calendar c = Calendar.getInstance();
                                    c.set(Calendar.YEAR, year);
                                    c.set(Calendar.MONTH, month);
                                    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    endMillis = c.getTimeInMillis();
                                    // The label is written as yyyy-MM-dd.
                                    Format formatter = new SimpleDateFormat("yyyy-MM-dd");
                                    endDateText.setText(formatter.format(endMillis));
                                }
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    // The picker is shown through the parent fragment manager, with purple_500 as
                    // its accent color.
                    picker.setAccentColor(InitApp.getAppContext().getResources().getColor(R.color.purple_500));
                    picker.show(getParentFragmentManager(), "DatePicker");
                    break;
                }
                case R.id.start_picker: {
                    // Same as the end picker, but it reads and writes startMillis and the start
                    // label.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(startMillis);
                    DatePickerDialog picker = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
                                    Calendar c = Calendar.getInstance();
                                    c.set(Calendar.YEAR, year);
                                    c.set(Calendar.MONTH, month);
                                    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    startMillis = c.getTimeInMillis();
                                    Format formatter = new SimpleDateFormat("yyyy-MM-dd");
                                    startDateText.setText(formatter.format(startMillis));
                                }
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    picker.setAccentColor(InitApp.getAppContext().getResources().getColor(R.color.purple_500));
                    picker.show(getParentFragmentManager(), "DatePicker");
                    break;
                }
            }
        }
    }

    /**
     * Lists the loaded pay types and applies the chosen one to the ticket. When payTypes is empty
     * at construction, it starts a load and listens for "action_paytype_loaded" until it is
     * dismissed.
     */
    private class PayTypeDialog extends Dialog
            implements View.OnClickListener, DialogInterface.OnKeyListener {
        final android.os.Handler handler = new android.os.Handler();
        private ListView listView;
        private ItemListAdapter adapter;
        private BroadcastReceiver payTypeReceiver;
        private ArrayList cachedPayTypes = new ArrayList<PartyInfo>();

        public PayTypeDialog(Context context) {
            super(context, R.style.CustomDialog);
            this.setContentView(R.layout.dialog_list);
            this.setCancelable(false);
            this.setCanceledOnTouchOutside(true);
            this.setOnKeyListener(this);

            // The list adapter is built with the fragment's application context.
            adapter = new ItemListAdapter(EntryEditFragment.this.context);
            if (payTypes != null && payTypes.size() > 0) {
                adapter.setItems(payTypes);
            } else {
                // The receiver is registered only in this empty-list branch, and it is
                // unregistered in the dismiss listener set below.
                loadPayTypes();
                payTypeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A broadcast that arrives with the list still empty leaves the adapter as
                        // it is.
                        if (payTypes != null && payTypes.size() > 0) {
                            adapter.setItems(payTypes);
                            adapter.notifyDataSetChanged();
                        }
                    }
                };
                LocalBroadcastManager.getInstance(EntryEditFragment.this.context)
                        .registerReceiver(payTypeReceiver,
                                new IntentFilter("action_paytype_loaded"));

                this.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LocalBroadcastManager.getInstance(EntryEditFragment.this.context)
                                .unregisterReceiver(payTypeReceiver);
                    }
                });
            }

            listView = (ListView) findViewById(R.id.list_view);
            listView.setAdapter(adapter);
            // The empty view is shown while the adapter has no items, for example before the load
            // finishes.
            listView.setEmptyView(findViewById(R.id.empty_view));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // A null item is ignored, but the dialog is dismissed either way.
                    PartyInfo item = (PartyInfo) adapter.getItemAt(position);
                    if (null != item) {
                        applyPayType(item);
                    }
                    PayTypeDialog.this.dismiss();
                }
            });

            findViewById(R.id.close).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.close:
                    this.dismiss();
                    break;
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every event other than ACTION_UP is consumed. Back is handled on key up by
            // dismissing the dialog, and other keys return false so the dialog can handle them.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    this.dismiss();
                    return true;
            }
            return false;
        }
    }

}
