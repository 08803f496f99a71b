/*
 * Collects a vehicle plate number through eight single-character slots filled from on-screen key
 * grids, a free-text dialog or a camera recognition screen, and then routes the plate according to
 * the "extra_number_usefor" extra. It can return the plate to the caller, forward it to a car info
 * screen, or post it to an order endpoint and open the order details. The slots in plateSlots
 * share one selection: selectSlot marks exactly one as selected and switches which key grids are
 * visible, and every key tap writes into that slot and moves on. gainMode records whether the
 * plate came from the keypad or from recognition, and it is read only when reporting analytics
 * after an order response. onCreate reads the extras before initData and initView run, and
 * initView depends on the adapters that initData creates.
 */
package com.draveto.auto.business.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ad.PermissionHelper;
import app.callback.AbstractTaskCallback;
import app.callback.Call;
import app.callback.HttpManager;
import app.prefs.PreferenceHelper;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.TaskResult;
import com.draveto.auto.model.CreateOrderInfo;
import com.draveto.auto.recog.plate.PlateRecogActivity;
import com.draveto.auto.util.ProcessExitManager;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import com.draveto.auto.util.GsonProvider;
import com.draveto.auto.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import app.ui.widget.LoadingDialog;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class PlateNumberActivity extends BaseActivity {

    private static final String TAG = "PlateNumberActivity";

    private Context mContext;
    /**
     * onCreate always replaces this before initView reads it.
     */
    private String plateText = "皖A_____";
    /**
     * Holds the eight slots in layout order, where index i shows the i-th plate character; filled
     * once in initView.
     */
    private ArrayList<PlateSlot> plateSlots = new ArrayList<>();
    private GridView specialGrid;
    private LinearLayout pickerLayout;
    private GridView provinceGrid;
    private NumberPickerAdapter provinceAdapter;
    private GridView letterGrid;
    private LetterAdapter letterAdapter;
    private GridView digitGrid;
    private DigitAdapter digitAdapter;
    private SpecialKeyAdapter specialKeyAdapter;
    private View confirmView;

    /**
     * 1 means the plate was last changed from the keypad, 2 means it came from recognition; it can
     * be seeded from "extra_gain_mode" and is read by checkPlateOrder for analytics.
     */
    private int gainMode = 1;
    /**
     * Comes from "extra_number_usefor" with default 0: 1 checks for an order, 2 opens car info,
     * and any other value returns the plate as the result; the dialog also treats 2 and 5 as
     * requiring input.
     */
    private int numberUsage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 33 is the one openRecognition uses, and data is read only on RESULT_OK, so
        // cancelled recognitions change nothing.
        if (requestCode == 33 && resultCode == RESULT_OK) {
            String plateNum = data.getStringExtra("extra_plate_number");
            if (!TextUtils.isEmpty(plateNum)) {
                // 长度大于8时，认为是有问题的。提示用户修改。
                if (plateNum.length() > 8) {
                    // An over-long result is shown in the editable free-text dialog and the slots
                    // keep their current text.
                    PlateInputDialog dialog = new PlateInputDialog(this);
                    if (!isFinishing()) {
                        dialog.setPlateText(plateNum);
                        dialog.show();
                    }
                } else {
                    // Marks the plate as recognized; the next key tap goes through selectNextSlot
                    // and switches this back to 1.
                    gainMode = 2;
                    for (int i = 0; i < plateSlots.size(); i++) {
                        PlateSlot slot = (PlateSlot) plateSlots.get(i);
                        // A plate shorter than 8 characters makes substring throw for the later
                        // slots; those slots are then cleared.
                        try {
                            slot.textView.setText(plateNum.substring(i, i + 1));
                        } catch (Exception e) {
                            slot.textView.setText("");
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // track this process.
        mContext = getApplicationContext();
        ProcessExitManager.getInstance(mContext).addEntry(TAG);

        setContentView(R.layout.activity_plate_number);

        Intent it = getIntent();
        // Without an intent there are no extras to set the mode, so the screen closes before
        // initData and initView run.
        if (it == null) {
            finish();
            return;
        }

        // With a stored prefix of "皖A" this gives "皖A_____", which is seven characters filling
        // slots 0 to 6; an "extra_plate_number" extra replaces the whole string.
        plateText = PreferenceHelper.getString2(mContext, "default_plate_num_pre", "皖A") + "_____";
        if (it.hasExtra("extra_plate_number")) {
            plateText = it.getStringExtra("extra_plate_number");
        }
        if (it.hasExtra("extra_gain_mode")) {
            gainMode = it.getIntExtra("extra_gain_mode", 1);
        }
        numberUsage = it.getIntExtra("extra_number_usefor", 0);

        // initData has to come first because initView attaches the adapters it creates.
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // untrack this process.
        ProcessExitManager.getInstance(mContext).removeEntry(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the MobclickAgent.onResume call so Umeng analytics can measure time spent on
        // this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Used for the default usage; plateNum can be empty when the keypad text had an invalid
     * length.
     */
    private void finishWithPlate(String plateNum) {
        Intent data = new Intent();
        data.putExtra("extra_plate_number", plateNum);
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
    }

    /**
     * Posts the plate to the order creation path with from_queue "0", and the loading dialog is
     * dismissed in both callbacks. On status 200 the JSON is parsed into CreateOrderInfo, and when
     * that object asks for it a remove-from-queue dialog or an existing-order tip is shown first,
     * with openCollectOrder run from the dialog's listener; otherwise it opens directly. Any other
     * status is passed to handleStatusCode.
     */
    private void checkPlateOrder(final String plateNum) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(true);
        Utils.showDialog(dialog);

        String url = HttpUtil.buildCarwashingUrl(ApiPaths.createOrderPath);
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("from_queue", "0"));
        params.add(new BasicNameValuePair("plate_num", plateNum));
        HttpManager.getInstance().newCall(url, params).enqueue(new AbstractTaskCallback() {

            @Override
            protected boolean onCallBegin(Call call) {
                return false;
            }

            @Override
            protected void onFailure(Call call, Exception e) {
                Utils.dismissDialog(dialog);
            }

            @Override
            protected void onSuccess(Call call, TaskResult taskResult) {
                Utils.dismissDialog(dialog);

                if (taskResult.statusCode == 200) {
                    final CreateOrderInfo info = GsonProvider.getGson().fromJson(taskResult.resultJson, CreateOrderInfo.class);
                    if (info.needShowRemoveQueueDialog()) {
                        info.showRemoveQueueDialog(plateNum, PlateNumberActivity.this, new TaskListener() {
                            @Override
                            public void onResult(Object... objects) {
                                openCollectOrder(info);
                            }
                        });
                    } else if (info.needShowRepeatDialog()) {
                        info.showExistOrderTip(PlateNumberActivity.this, new TaskListener() {
                            @Override
                            public void onResult(Object... objects) {
                                openCollectOrder(info);
                            }
                        });
                    } else {
                        openCollectOrder(info);
                    }

                    // Counted once per 200 response, at the moment any dialog is shown and not
                    // after the user chooses; gainMode values other than 1 and 2 send no event.
                    switch (gainMode) {
                        case 1:
                            // 手动输入车牌次数
                            MobclickAgent.onEvent(mContext, "count_plate_gain_by_manual");
                            break;
                        case 2:
                            // 拍照取得车牌次数
                            MobclickAgent.onEvent(mContext, "count_plate_gain_by_recog");
                            break;
                    }
                } else {
                    taskResult.handleStatusCode(PlateNumberActivity.this);
                }
            }
        });
    }

    /**
     * Joins the slot texts in order and turns the "_" placeholder into nothing, so slots
     * 皖,A,1,2,3,4,5,_ give "皖A12345" (7 characters); empty slots also add nothing, so any gaps
     * close up.
     */
    private String buildPlateText() {
        StringBuilder plate = new StringBuilder();
        for (int i = 0; i < plateSlots.size(); i++) {
            TextView tv = ((PlateSlot) plateSlots.get(i)).textView;
            String s = tv.getText().toString();
            if ("_".equals(s)) {
                s = "";
            }
            plate.append(s);
        }
        return plate.toString();
    }

    private void openCollectOrder(CreateOrderInfo info) {
        // Finishing first means the back key on the details screen does not return here.
        finish();

        Intent it = new Intent(PlateNumberActivity.this, CollectOrderDetailsActivity.class);
        // The details screen receives the order guid, a false recorded flag and the whole info
        // object as a Serializable inside the "bundle" extra.
        it.putExtra("extra_order_guid", info.getCollect_order_guid());
        it.putExtra("extra_is_recorded", false);
        Bundle b = new Bundle();
        b.putSerializable("extra_order_info", info);
        it.putExtra("bundle", b);
        startActivity(it);
        overridePendingTransition(R.anim.nav_open_enter,
                R.anim.nav_open_exit);
    }

    private void openRecognition() {
        Intent intent = new Intent(PlateNumberActivity.this, PlateRecogActivity.class);
        intent.putExtra("extra_action", 1);
        // The plate comes back through onActivityResult under request code 33.
        startActivityForResult(intent, 33);
        overridePendingTransition(R.anim.nav_open_enter,
                R.anim.nav_open_exit);
    }

    private void handleSubmit(String plateNum) {
        // Taps that Utils.isFastClick reports as too quick are dropped, so one plate is not
        // submitted twice.
        if (Utils.isFastClick()) {
            return;
        }

        // Spaces are removed anywhere in the string, not only at the ends, so "皖A 12345" becomes
        // "皖A12345".
        plateNum = plateNum.trim().replace(" ", "");
        switch (numberUsage) {
            // This route closes the screen and passes the plate forward instead of returning it to
            // the caller.
            case 2: {
                finish();
                Intent it = new Intent(PlateNumberActivity.this, CarInfoActivity.class);
                it.putExtra("extra_plate_number", plateNum);
                startActivity(it);
                overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
            }
            break;
            case 1: {
                checkPlateOrder(plateNum);
            }
            break;
            default: {
                finishWithPlate(plateNum);
            }
            break;
        }
    }

    /**
     * Only a selected slot that is both editable and trailing can be cleared, which means one of
     * the six digit slots; on the prefix or letter slot nothing happens. After clearing, selection
     * moves back one slot when the index is above 1, so clearing digit1 at index 2 selects the
     * letter slot at index 1 and brings back its keys.
     */
    private void backspace() {
        int selectedPos = -1;
        for (int i = plateSlots.size() - 1; i >= 0; i--) {
            PlateSlot slot = (PlateSlot) plateSlots.get(i);
            TextView tv = slot.textView;
            if (tv.isSelected() && slot.editable && slot.trailing) {
                tv.setText("");
                selectedPos = i;
                break;
            }
        }
        if (selectedPos > 1) {
            selectSlot(((PlateSlot) plateSlots.get(selectedPos - 1)).textView);
        }
    }

    private void initData() {
        provinceAdapter = new NumberPickerAdapter(mContext);
        letterAdapter = new LetterAdapter(mContext);
        digitAdapter = new DigitAdapter(mContext);
        specialKeyAdapter = new SpecialKeyAdapter(mContext);
    }

    private void initView() {
        // 退格按钮
        confirmView = findViewById(R.id.view_confirm);

        provinceGrid = (GridView) findViewById(R.id.grid_view_province);
        provinceGrid.setAdapter(provinceAdapter);
        // Each of the four grids works the same way: the tapped item's value goes into the
        // selected slot and selection moves on, and a tap with no selected slot does nothing.
        provinceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (PlateSlot slot : plateSlots) {
                    if (slot.textView.isSelected()) {
                        slot.textView.setText(provinceAdapter.getNumberItem(position).value);
                        selectNextSlot();
                        break;
                    }
                }
            }
        });

        letterGrid = (GridView) findViewById(R.id.grid_view_letter);
        letterGrid.setAdapter(letterAdapter);
        letterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (PlateSlot slot : plateSlots) {
                    if (slot.textView.isSelected()) {
                        slot.textView.setText(letterAdapter.getNumberItem(position).value);
                        selectNextSlot();
                        break;
                    }
                }
            }
        });

        digitGrid = (GridView) findViewById(R.id.grid_view_digit);
        digitGrid.setAdapter(digitAdapter);
        digitGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (PlateSlot slot : plateSlots) {
                    if (slot.textView.isSelected()) {
                        slot.textView.setText(digitAdapter.getNumberItem(position).value);
                        selectNextSlot();
                        break;
                    }
                }
            }
        });

        specialGrid = (GridView) findViewById(R.id.grid_view_special);
        specialGrid.setAdapter(specialKeyAdapter);
        specialGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (PlateSlot slot : plateSlots) {
                    if (slot.textView.isSelected()) {
                        slot.textView.setText(specialKeyAdapter.getNumberItem(position).value);
                        selectNextSlot();
                        break;
                    }
                }
            }
        });

        pickerLayout = (LinearLayout) findViewById(R.id.layout_picker);

        // The flags are (useSpecialKeys, editable, trailing): the prefix slot uses the special
        // grid, the letter slot shows the letter and digit grids, and the six digit slots also
        // show the province grid and the backspace view.
        plateSlots.add(new PlateSlot((TextView) findViewById(R.id.text_view_prefix), true, false, false));
        plateSlots.add(new PlateSlot((TextView) findViewById(R.id.text_view_alphabet), false, true, false));
        plateSlots.add(new PlateSlot((TextView) findViewById(R.id.text_view_digit1), false, true, true));
        plateSlots.add(new PlateSlot((TextView) findViewById(R.id.text_view_digit2), false, true, true));
        plateSlots.add(new PlateSlot((TextView) findViewById(R.id.text_view_digit3), false, true, true));
        plateSlots.add(new PlateSlot((TextView) findViewById(R.id.text_view_digit4), false, true, true));
        plateSlots.add(new PlateSlot((TextView) findViewById(R.id.text_view_digit5), false, true, true));
        final TextView lastSlot = (TextView) findViewById(R.id.text_view_digit6);
        plateSlots.add(new PlateSlot(lastSlot, false, true, true));
        // Sets the last slot's hovered state to true when it holds text and false when it is
        // empty, on every change, including changes made by setText.
        lastSlot.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lastSlot.setHovered(!TextUtils.isEmpty(s));
            }
        });

        // A string of up to eight characters is spread one character per slot; substring throws
        // for slots past its end, and those slots keep their layout text. A null plateText also
        // takes this branch, where every substring throws and is ignored. Longer strings open the
        // free-text dialog instead.
        if (TextUtils.isEmpty(plateText) || plateText.length() <= 8) {
            for (int i = 0; i < plateSlots.size(); i++) {
                PlateSlot slot = (PlateSlot) plateSlots.get(i);
                try {
                    slot.textView.setText(plateText.substring(i, i + 1));
                } catch (Exception e) {
                    // ignore
                }
                slot.textView.setOnClickListener(slotClickListener);
            }
        } else {
            PlateInputDialog dialog = new PlateInputDialog(this);
            if (!isFinishing()) {
                dialog.setPlateText(plateText);
                dialog.show();
            }
        }

        // Input starts at the first digit, since the prefix and letter usually come from the
        // stored default.
        selectSlot(findViewById(R.id.text_view_digit1));

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backspace();
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keypad plates must be 7 or 8 characters once spaces are removed; anything else
                // is submitted as an empty string, which handleSubmit still routes, so the default
                // usage returns an empty plate.
                String s = buildPlateText();
                s = s.trim().replace(" ", "");
                int len = s.length();
                if (len < 7 || len > 8) {
                    s = "";
                }

                handleSubmit(s);
            }
        });

        findViewById(R.id.btn_manual_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlateInputDialog dialog = new PlateInputDialog(PlateNumberActivity.this);
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        });

        findViewById(R.id.btn_recognition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recognition starts only from PermissionHelper's callback.
                PermissionHelper.requestCameraPermission(new TaskListener() {
                    @Override
                    public void onResult(Object... args) {
                        openRecognition();
                    }
                }, PlateNumberActivity.this);
            }
        });
    }

    /**
     * Resets gainMode to 1 because the keypad changed the plate; when the last slot is selected,
     * selection stays on it.
     */
    private void selectNextSlot() {
        gainMode = 1;
        for (int i = 0; i < plateSlots.size(); i++) {
            if (((PlateSlot) plateSlots.get(i)).textView.isSelected()) {
                if (i != plateSlots.size() - 1) {
                    selectSlot(((PlateSlot) plateSlots.get(i + 1)).textView);
                }
                break;
            }
        }
    }

    /**
     * Matches slots by view id, selects the match and deselects every other slot. The special grid
     * replaces the whole picker layout for the prefix slot; for other slots the letter, digit and
     * province grids use INVISIBLE rather than GONE, so the grid rows keep their space when a grid
     * is hidden.
     */
    private void selectSlot(View view) {
        for (Object plateSlot : plateSlots) {
            PlateSlot slot = (PlateSlot) plateSlot;
            if (slot.textView.getId() == view.getId()) {
                slot.textView.setSelected(true);

                if (slot.useSpecialKeys) {
                    specialGrid.setVisibility(View.VISIBLE);
                    pickerLayout.setVisibility(View.GONE);
                } else {
                    specialGrid.setVisibility(View.GONE);
                    pickerLayout.setVisibility(View.VISIBLE);
                    letterGrid.setVisibility(slot.editable ? View.VISIBLE : View.INVISIBLE);
                    digitGrid.setVisibility(slot.editable ? View.VISIBLE : View.INVISIBLE);
                    provinceGrid.setVisibility(slot.trailing ? View.VISIBLE : View.INVISIBLE);
                }

                confirmView.setVisibility((slot.editable && slot.trailing) ? View.VISIBLE : View.GONE);
            } else {
                slot.textView.setSelected(false);
            }
        }
    }

    /**
     * Created as a field initializer, so it already exists when initView attaches it to the slots.
     */
    private View.OnClickListener slotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectSlot(v);
        }
    };

    private static class PlateSlot {
        TextView textView;
        /**
         * When selected, shows the special grid and hides the picker layout.
         */
        Boolean useSpecialKeys;
        // Shows the letter and digit grids when selected.
        Boolean editable;
        // Shows the province grid when selected; with editable, also the backspace view.
        Boolean trailing;

        /**
         * The trailings parameter fills the trailing field.
         */
        PlateSlot(TextView view, Boolean useSpecialKeys, Boolean editable, Boolean trailings) {
            this.textView = view;
            this.useSpecialKeys = useSpecialKeys;
            this.editable = editable;
            this.trailing = trailings;
        }
    }

    /**
     * Free-text entry used by the manual input button and for plates too long for the slots; it is
     * an inner class so it can read numberUsage and call handleSubmit.
     */
    private class PlateInputDialog extends Dialog implements View.OnClickListener {
        private EditText plateEdit;

        PlateInputDialog(Context context) {
            super(context, R.style.AppDialog);
            setContentView(R.layout.dialog_plate_input);
            // The back key does not close it, but a touch outside it does.
            setCancelable(false);
            setCanceledOnTouchOutside(true);

            plateEdit = (EditText) findViewById(R.id.edit_text_plate_number);
            findViewById(R.id.neg_btn).setOnClickListener(this);
            findViewById(R.id.pos_btn).setOnClickListener(this);
        }

        public void setPlateText(String plateText) {
            plateEdit.setText(plateText);
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.neg_btn: {
                    dismiss();
                }
                break;
                case R.id.pos_btn: {
                    String plateNum = plateEdit.getText().toString().trim();
                    // Usages 2 and 5 reject empty input; other usages let an empty plate through
                    // to handleSubmit.
                    if ((PlateNumberActivity.this.numberUsage == 2 ||
                            PlateNumberActivity.this.numberUsage == 5) && TextUtils.isEmpty(plateNum)) {
                        Utils.showToast(mContext, "车牌不能为空！");
                        return;
                    }
                    // Non-empty input must be 5 to 10 characters, which is wider than the keypad's
                    // 7 to 8, so a 9-character plate is accepted here.
                    if (!TextUtils.isEmpty(plateNum) && (plateNum.length() < 5 || plateNum.length() > 10)) {
                        Utils.showToast(mContext, "车牌长度不能小于5或大于10！");
                        return;
                    }
                    // Uppercased so typed letters match the keypad letters; dismiss runs after
                    // handleSubmit, which may already have finished the screen or started the
                    // order request.
                    handleSubmit(plateNum.toUpperCase());
                    dismiss();
                }
                break;
            }
        }
    }
}
