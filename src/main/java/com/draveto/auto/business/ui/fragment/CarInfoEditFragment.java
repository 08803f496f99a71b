/*
 * Edits one CarInfo passed in the fragment arguments. Text fields, radio group, colour and date
 * views are filled from it. Pickers, a plate activity and a VIN scanner then update either the
 * views or carInfo itself. On save, a fresh CarInfo is built from the fields and handed to
 * CarOwerFragmentModel, which also loads, creates and attaches owner tags shown through
 * TagListAdapter. onAttach must run before onCreate, because the model is built from the stored
 * activity, and carInfo must be set before initViews reads it. Activity results come back by
 * request code: 1 for plate, 3 for colour and 34 for VIN.
 */
package com.draveto.auto.business.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kernal.vinparseengine.VinParseInfo;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.R;
import com.draveto.auto.business.data.model.CarInfo;
import com.draveto.auto.business.ui.activity.ColorAdapter;
import com.draveto.auto.business.ui.activity.ColorPickerActivity;
import com.draveto.auto.business.ui.activity.PlateNumberActivity;
import com.draveto.auto.main.ui.widget.AtMostGridView;
import com.draveto.auto.main.ui.widget.flowlayout.FlowLayoutManager;
import com.draveto.auto.model.MsgEvent;
import com.draveto.auto.recog.vin.NewVinRecogActivity;
import com.draveto.auto.recog.vin.VinRecogActivity;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import org.greenrobot.eventbus.EventBus;
import app.ui.widget.SpacingItemDecoration;
import app.ad.PermissionHelper;
import app.fragment.BaseFragment;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CarInfoEditFragment extends BaseFragment implements View.OnClickListener {    
	/**
	 * Set in onAttach. context holds the application context, not the activity, and is used for
	 * resources, the adapter and VIN parsing.
	 */
	private Activity activity;
	private Context context;

    /**
     * Created in onCreate and released in onDestroy. Tag queries, plate changes and saving all go
     * through it.
     */
    private CarOwerFragmentModel model;

    /**
     * The car being edited. The date pickers and the plate-change callback write into this object
     * directly, so save reads the expiry timestamps and plate from it, not from views.
     */
    private CarInfo carInfo;
	private EditText ownerNameEdit;
	private EditText phoneNumEdit;
	private EditText brandEdit;
	/**
	 * The colour currently chosen. It starts as carInfo.color, is changed by the grid dialog or by
	 * picker result 3, and is copied into the saved CarInfo.
	 */
	protected int color;
	protected TextView colorView;
	private TextView plateNumberView;

	private RadioGroup modelGroup;

	private EditText engineNumEdit;
	private EditText vinEdit;
	private TextView compulsoryInsView;
	private TextView commercialInsView;
	private TextView inspectionView;

	private EditText remarkEdit;

	/**
	 * Only the commercial insurance picker is kept here and reused across clicks; the other two
	 * date pickers are built fresh each time. onDestroy dismisses this one if visible.
	 */
	private DatePickerDialog datePicker;

    private RecyclerView recyclerView;

    private TagListAdapter adapter;

    public CarInfoEditFragment() {
    }    
    
    /**
     * onCreate casts this value straight to CarInfo, so callers must pass a CarInfo.
     */
    public static CarInfoEditFragment newInstance(Serializable data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_data", data);
        CarInfoEditFragment f = new CarInfoEditFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Loads the owner tags for the current plate. onProgress clears the selection and empties the
     * list while loading; onResult clears the selection again and shows the list found in
     * objects[0]. Clearing in both places keeps selections from an older list from surviving a
     * reload.
     */
    private void reloadOwnerList() {
        model.queryTagsOverCar(carInfo.plate_num, new TaskListener() {
            @Override
            public void onProgress(Object o) {
                adapter.getSelected().clear();
                adapter.setData(null);
            }

            @Override
            public void onResult(Object[] objects) {
                adapter.getSelected().clear();
                adapter.setData((List) objects[0]);
            }
        });
    }

    /**
     * Creates a new tag with the typed name, links it to this plate, then reloads the list so the
     * new tag appears.
     */
    private void onOwnerNameSaved(String ownerName) {
        model.createAndAddTag(ownerName, carInfo.plate_num, new TaskListener() {
            @Override
            public void onProgress(Object o) {
                super.onProgress(o);

            }

            @Override
            public void onResult(Object[] objects) {
                reloadOwnerList();
            }
        });
    }

    /**
     * Links a set of existing tags to this plate, then reloads the list to show the result.
     */
    private void onOwnersSaved(Set<String> owners) {
        model.addTagsToCar(owners, carInfo.plate_num, new TaskListener() {
            @Override
            public void onProgress(Object o) {

            }

            @Override
            public void onResult(Object[] objects) {
                reloadOwnerList();
            }
        });
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Uses activity, so it depends on onAttach having run first.
        model = new CarOwerFragmentModel(activity);
		Bundle arguments = getArguments();
        if (arguments != null) {
            Serializable data = arguments.getSerializable("extra_data");
            // When the argument holds no data, a toast is shown and the fragment finishes; carInfo
            // stays null in that case.
            if (data != null) {
                carInfo = (CarInfo) data;
            } else {
                Utils.showToast("未获取车辆信息!");
                finishByAnim();
            }
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edit_car_info_layout, container, false);
		initViews(view);

		mCreated = true;
		// If the page was already marked as showing before the view existed, onShowPage runs now,
		// once the views are bound.
		if (mShowing) {
			onShowPage();
		}
		return view;
	}
	
	private void initViews(View view) {
		ownerNameEdit = (EditText) view.findViewById(R.id.edit_owner_name);
		ownerNameEdit.setText(carInfo.owner_name);
		
		phoneNumEdit = (EditText) view.findViewById(R.id.edit_phone_num);
		// Shows the display form of the phone number. Save compares the field against it through
		// isPhoneChanged, so an untouched field keeps the stored phone number.
		phoneNumEdit.setText(carInfo.getShowPhoneNum());

		brandEdit = (EditText) view.findViewById(R.id.edit_brand);
		brandEdit.setText(carInfo.brand);
		
		color = carInfo.color;
		colorView = (TextView) view.findViewById(R.id.edit_color);
		plateNumberView = (TextView) view.findViewById(R.id.edit_plate_number);
        plateNumberView.setText(carInfo.plateNumberToString());
		Button typePlate = (Button) view.findViewById(R.id.btn_plateprefix);
        typePlate.setOnClickListener(this);

		// Tints the colour swatch's background with the current colour, drawing over the original
		// drawable.
		colorView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		colorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = new ColorPickerDialog(activity);
                if(!activity.isFinishing()) {
                    dialog.show();
                }
			}
		});
		
		modelGroup = (RadioGroup) view.findViewById(R.id.group_model);
		// Checks the first radio button whose tag parses to carInfo.model. Example: tags
		// "1","2","3" and model 2 check the second button. A tag that fails to parse counts as 0.
		// If no tag matches, no button is checked.
		for (int i = 0; i < modelGroup.getChildCount(); i++) {
            RadioButton rb = (RadioButton) modelGroup.getChildAt(i);
            int model = 0;
            try {
            	model = Integer.parseInt((String)rb.getTag());
            } catch (NumberFormatException e) {
			}
            if(model == carInfo.model) {
            	rb.setChecked(true);
            	break;
            }
        }
		
		engineNumEdit = (EditText) view.findViewById(R.id.edit_engine_num);
		engineNumEdit.setText(carInfo.engine_num);
		vinEdit = (EditText) view.findViewById(R.id.edit_vin);
		vinEdit.setText(carInfo.vin);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		compulsoryInsView = (TextView) view.findViewById(R.id.edit_compulsory_insurance_expire_ts);
		commercialInsView = (TextView) view.findViewById(R.id.edit_commercial_insurance_expire_ts);
		if(carInfo.compulsory_ins_expire_ts != 0) {
			// Expiry timestamps are stored in seconds, so they are multiplied by 1000 before
			// formatting. A value of 0 means unset and leaves the view empty.
			compulsoryInsView.setText(sdf.format(carInfo.compulsory_ins_expire_ts * 1000));
		}
		
		if(carInfo.commercial_ins_expire_ts !=0 ) {
			commercialInsView.setText(sdf.format(carInfo.commercial_ins_expire_ts * 1000));
		}
		
		inspectionView = (TextView) view.findViewById(R.id.edit_inspection_expire_ts);
		if(carInfo.inspection_expire_ts != 0) {
			inspectionView.setText(sdf.format(carInfo.inspection_expire_ts * 1000));
		}
		
		remarkEdit = (EditText) view.findViewById(R.id.edit_remark);
		remarkEdit.setText(carInfo.remark);

        view.findViewById(R.id.iv_vin_recog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera permission is requested first; startVinRecognition runs only from the
                // grant callback.
                PermissionHelper.requestCameraPermission(new TaskListener() {
                    @Override
                    public void onResult(Object[] objects) {
                        startVinRecognition();
                    }
                }, requireActivity());
            }
        });

        // These views and buttons are all handled by this fragment's onClick switch.
        view.findViewById(R.id.edit_compulsory_insurance_expire_ts).setOnClickListener(this);
        view.findViewById(R.id.edit_commercial_insurance_expire_ts).setOnClickListener(this);
        view.findViewById(R.id.edit_inspection_expire_ts).setOnClickListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recycler);
        view.findViewById(R.id.btn_add_tag).setOnClickListener(this);
        view.findViewById(R.id.btn_edit_tag).setOnClickListener(this);

        // The same 5dp spacing is passed to the decoration in every position except the second,
        // which is 0. Tags flow in rows through FlowLayoutManager.
        int spacing = Utils.dp2px(context, 5);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, 0, spacing, spacing));
        recyclerView.setLayoutManager(new FlowLayoutManager());

        // The adapter starts with no data. Its callback receives a list in result[0] and opens the
        // model's tag dialog. A newly typed tag goes to onOwnerNameSaved; a confirmed set goes to
        // onOwnersSaved.
        adapter = new TagListAdapter(context, null, model, new TaskListener() {
            @Override
            public void onResult(Object[] result) {
                handleResult((List) result[0]);
            }

            public void handleResult(List list) {
                model.showTagDialog(list, adapter, new CarOwerFragmentModel.TagActionListener() {
                    @Override
                    public void onTagAdded(String string) {
                        onOwnerNameSaved(string);
                    }

                    @Override
                    public void onTagsConfirmed(Set set) {
                        onOwnersSaved(set);
                    }
                });
            }
        });

        recyclerView.setAdapter(adapter);
        // Posting defers hiding the keyboard and the first tag load until the RecyclerView has
        // been attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                Utils.hideKeyboard(activity);
                reloadOwnerList();
            }
        });
	}

    @Override
    public void onClick(View v) {
        if (v == null) return;

        switch (v.getId()) {
            case R.id.btn_edit_tag:{
                if (adapter != null) {
                    // Toggles the adapter between normal mode and edit mode.
                    boolean editMode = !adapter.editMode;
                    adapter.setEditMode(editMode);
                }
                break;
            }
            case R.id.btn_save:{
                // All fields are trimmed. An empty VIN passes the length check; only a non-empty
                // VIN that is not 17 characters long stops the save.
                String ownerName = ownerNameEdit.getText().toString().trim();//车主姓名
                String phoneNum = phoneNumEdit.getText().toString().trim();//联系方式
                String brand = brandEdit.getText().toString().trim();//品牌型号
                String vin = vinEdit.getText().toString().trim();//车架号
                String engineNum = engineNumEdit.getText().toString().trim();//发动机型号
                String remark = remarkEdit.getText().toString().trim();//备注信息

                // 校验vin长度，必须为17位
                if (!TextUtils.isEmpty(vin) && vin.length() != 17) {
                    Utils.showTip(getActivity(), "车架号长度必须为17位");
                    return;
                }

                // A new CarInfo is filled in instead of changing carInfo. The expiry timestamps
                // and plate come from carInfo, because the pickers and plate activity store their
                // results there.
                CarInfo info = new CarInfo();
                info.compulsory_ins_expire_ts = carInfo.compulsory_ins_expire_ts;
                info.commercial_ins_expire_ts = carInfo.commercial_ins_expire_ts;
                info.inspection_expire_ts = carInfo.inspection_expire_ts;
                info.plate_num = carInfo.plate_num;
                info.owner_name = ownerName;
                // The phone number is checked only when it differs from the stored one.
                // TextUtils.isDigitsOnly returns true for an empty string, so a cleared field
                // passes.
                if (carInfo.isPhoneChanged(phoneNum)) {
                    if (!TextUtils.isDigitsOnly(phoneNum)) {
                        Utils.showTip(context, "请输入正确的联系方式");
                        return;
                    }
                    info.setPhone_num(phoneNum);
                } else {
                    info.setPhone_num(carInfo.getPhone_num());
                }
                info.brand = brand;
                info.color = color;
                // The model comes from the first checked button's tag. If none is checked,
                // info.model is not assigned here.
                for (int i = 0; i < modelGroup.getChildCount(); i++) {
                    RadioButton button = (RadioButton) modelGroup.getChildAt(i);
                    if(button.isChecked()) {
                    	info.model = Integer.valueOf((String)button.getTag());
                    	break;
                    }
                }
                info.vin = vin;
                info.engine_num = engineNum;
                info.remark = remark;

                // The save request and its outcome are handled inside the model.
                model.saveCarInfo(info);
                break;
            }
            case R.id.btn_plateprefix:{
                if (carInfo == null) {
                    return;
                }
                String from_plate_number = carInfo.plate_num;
                Intent intent = new Intent(activity, PlateNumberActivity.class);
                // A plate starting with "t_" is not passed as the preset value; any other
                // non-empty plate is. Request code 1 is matched in onActivityResult.
                if (!TextUtils.isEmpty(from_plate_number) && !from_plate_number.startsWith("t_")) {
                    intent.putExtra("extra_plate_number", from_plate_number);
                }
                intent.putExtra("extra_number_usefor", 5);
                startActivityForResult(intent, 1);
                activity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_hold);
                break;
            }
            case R.id.edit_commercial_insurance_expire_ts:{
                // The picker opens on the stored expiry date, or on today when it is 0.
                Calendar cd = Calendar.getInstance();
                long expire_ts = carInfo.commercial_ins_expire_ts;
                if (expire_ts == 0) {
                    cd.setTimeInMillis(System.currentTimeMillis());
                } else {
                    cd.setTimeInMillis(expire_ts * 1000);
                }
                // Built only on first use, so later clicks reopen the same dialog with the initial
                // date worked out at that first creation.
                if (datePicker == null) {
                    datePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                            // The calendar is rebuilt from the stored seconds, or from now if
                            // none, so only year, month and day change and the time of day is
                            // kept. Dividing by 1000 stores seconds again, dropping the
                            // milliseconds.
                            Calendar c = Calendar.getInstance();
                            long commercial_ins_expire_ts = carInfo.commercial_ins_expire_ts;
                            if (commercial_ins_expire_ts == 0) {
                                c.setTimeInMillis(System.currentTimeMillis());
                            } else {
                                c.setTimeInMillis(commercial_ins_expire_ts * 1000);
                            }
                            c.set(Calendar.YEAR, year);
                            c.set(Calendar.MONTH, month);
                            c.set(Calendar.DAY_OF_MONTH, day);
                            carInfo.commercial_ins_expire_ts = c.getTimeInMillis() / 1000;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            commercialInsView.setText(sdf.format(c.getTimeInMillis()));
                        }
                    }, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH));
                    datePicker.setAccentColor(context.getResources().getColor(R.color.gray_1));
                }
                // Shows the dialog only when it is neither visible nor added, so the same fragment
                // instance is not added twice.
                if (!datePicker.isVisible() && !datePicker.isAdded()) {
                    try {   //防止java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState
                        datePicker.show(requireActivity().getSupportFragmentManager(), "BusinessDatePicker");
                    } catch (IllegalStateException ex) {
                    }
                }
                break;
            }
            case R.id.edit_compulsory_insurance_expire_ts:{
                Calendar cd = Calendar.getInstance();
                long expire_ts = carInfo.compulsory_ins_expire_ts;
                if (expire_ts == 0) {
                    cd.setTimeInMillis(System.currentTimeMillis());
                } else {
                    cd.setTimeInMillis(expire_ts * 1000);
                }
                // A new picker is created on each click and shown under the "DatePicker" tag.
                DatePickerDialog datepicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                        Calendar c = Calendar.getInstance();
                        long compulsory_ins_expire_ts = carInfo.compulsory_ins_expire_ts;
                        if (compulsory_ins_expire_ts == 0) {
                            c.setTimeInMillis(System.currentTimeMillis());
                        } else {
                            c.setTimeInMillis(compulsory_ins_expire_ts * 1000);
                        }
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.DAY_OF_MONTH, day);
                        carInfo.compulsory_ins_expire_ts = c.getTimeInMillis() / 1000;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // The view is formatted from the stored seconds ×1000, so the date shown
                        // matches the value that will be saved.
                        compulsoryInsView.setText(sdf.format(carInfo.compulsory_ins_expire_ts * 1000));
                    }
                }, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH));
                datepicker.setAccentColor(context.getResources().getColor(R.color.gray_1));
                datepicker.show(requireActivity().getSupportFragmentManager(), "DatePicker");
                break;
            }
            case R.id.edit_inspection_expire_ts:{
                Calendar cd = Calendar.getInstance();
                long expire_ts = carInfo.inspection_expire_ts;
                if (expire_ts == 0) {
                    cd.setTimeInMillis(System.currentTimeMillis());
                } else {
                    cd.setTimeInMillis(expire_ts * 1000);
                }
                DatePickerDialog datepicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                        Calendar c = Calendar.getInstance();
                        long inspection_expire_ts = carInfo.inspection_expire_ts;
                        if (inspection_expire_ts == 0) {
                            c.setTimeInMillis(System.currentTimeMillis());
                        } else {
                            c.setTimeInMillis(inspection_expire_ts * 1000);
                        }
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.DAY_OF_MONTH, day);
                        carInfo.inspection_expire_ts = c.getTimeInMillis() / 1000;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // Same conversion as the other pickers: seconds are stored, and they are
                        // multiplied by 1000 for display.
                        inspectionView.setText(sdf.format(carInfo.inspection_expire_ts * 1000));
                    }
                }, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH));
                datepicker.setAccentColor(context.getResources().getColor(R.color.gray_1));
                datepicker.show(requireActivity().getSupportFragmentManager(), "DatePicker");
                break;
            }
            default:
                break;
        }
    }

    private void startVinRecognition() {
        // Android 12 (API S) and newer use NewVinRecogActivity; older versions use
        // VinRecogActivity. Both get the same extra and request code 34.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent data = new Intent(activity, NewVinRecogActivity.class);
            data.putExtra("extra_action", 1);
            startActivityForResult(data, 34);
            activity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_hold);
        } else {
            Intent data = new Intent(activity, VinRecogActivity.class);
            data.putExtra("extra_action", 1);
            startActivityForResult(data, 34);
            activity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_hold);
        }
    }

    /**
	 * VIN信息
	 */
	private class VinInfoDialog extends Dialog implements View.OnClickListener {
		/**
		 * The VIN parse result list. Its entries at index 1, 3 and 26 are read as maps keyed by
		 * Chinese field names.
		 */
		private final List parseInfo;
		private String brandModel = "";
		private String engineModel = "";

		public VinInfoDialog(Context context, List parseInfo) {
			super(context, R.style.CustomDialog);
			setContentView(R.layout.vin_info_dialog);
			setCanceledOnTouchOutside(false);
			this.parseInfo = parseInfo;
			// Brand and model are joined into one string; the engine model comes from entry 26.
			// Empty values show a placeholder word instead.
			brandModel = (String) ((HashMap<String, String>)parseInfo.get(1)).get("品牌") + (String) ((HashMap<String, String>)parseInfo.get(3)).get("车型"); 
			engineModel = (String) ((HashMap<String, String>)parseInfo.get(26)).get("发动机型号");
			TextView brandView = (TextView) findViewById(R.id.tv_brandmodel);
			brandView.setText(TextUtils.isEmpty(brandModel) ? "未知" : brandModel);
			TextView engineView = (TextView) findViewById(R.id.tv_enginemodel);
			engineView.setText(TextUtils.isEmpty(engineModel) ? "未知" : engineModel);
			findViewById(R.id.btn_cancel).setOnClickListener(this);
			findViewById(R.id.btn_confirm).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v == null) {
				return;
			}

			switch (v.getId()) {
			// Confirm falls through to cancel, so both buttons dismiss the dialog. Confirm first
			// copies the brand and engine values into their edit fields.
			case R.id.btn_confirm:
				brandEdit.setText(brandModel);
				engineNumEdit.setText(engineModel);
			case R.id.btn_cancel:
				dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 车辆颜色选择
	 */
	private class ColorPickerDialog extends Dialog implements View.OnClickListener {
		/**
		 * The grid shows ColorAdapter colours; tapping one sets the fragment's color field, tints
		 * the swatch and closes the dialog.
		 */
		private AtMostGridView gridView;
		private ColorAdapter adapter;
		
		public ColorPickerDialog(Context context) {
			super(context, R.style.CustomDialog);
			setContentView(R.layout.dialog_color_picker);
			setCancelable(false);
			// Back does not cancel the dialog, but a touch outside it does.
			setCanceledOnTouchOutside(true);
			
			adapter = new ColorAdapter(context);
			
			gridView = (AtMostGridView) findViewById(R.id.grid_view);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					color = adapter.getColor(position).color;
					colorView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
					dismiss();
				}
			});
			
			View choose = (View) findViewById(R.id.btn_confirm);
			choose.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
            if (view == null) return;
            // The confirm button asks for camera permission, then opens the full colour picker,
            // whose result returns as request code 3.
            if (view.getId() == R.id.btn_confirm) {
                PermissionHelper.requestCameraPermission(new TaskListener() {
                    @Override
                    public void onResult(Object[] objects) {
                        startColorPicker();
                    }
                }, CarInfoEditFragment.this.requireActivity());
            }
		}

        private void startColorPicker() {
            Intent data = new Intent(activity, ColorPickerActivity.class);
            startActivityForResult(data, 3);
            activity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_hold);
            // The dialog closes after launching the activity; the chosen colour arrives in
            // onActivityResult.
            dismiss();
        }
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 1 for the plate picker, 3 for the colour picker, 34 for VIN recognition.
        switch (requestCode) {
            case 1:{
                if (resultCode == Activity.RESULT_OK) {
                    final String plateNumber = data.getStringExtra("extra_plate_number");
                    if (carInfo != null) {
                        String plate_num = carInfo.plate_num;
                        // The plate is changed through the model first. Only on success are the
                        // view and carInfo.plate_num updated and a MsgEvent with code 204 carrying
                        // the new plate posted on the EventBus.
                        model.changePlateNumber(plate_num, plateNumber, new TaskListener() {
                            @Override
                            public void onResult(Object[] objects) {
                                plateNumberView.setText(plateNumber);
                                carInfo.plate_num = plateNumber;
                                EventBus.getDefault().post(new MsgEvent(204, plateNumber));
                            }
                        });
                    } else {
                        Utils.showToast("未获取车辆信息!");
                    }
                }
                break;
            }
            case 3:{
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                // Falls back to 0 when the result carries no colour extra.
                color = data.getIntExtra("extra_color_info", 0);
                colorView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                break;
            }
            case 34:{
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                final String vinCode = data.getStringExtra("extra_number");
                if (!TextUtils.isEmpty(vinCode)) {
                    // The scanned code fills the VIN field even when parsing later finds nothing.
                    vinEdit.setText(vinCode);
                    //识别出车架号后，自动解析品牌型号信息
                    Activity activity = getActivity();
                    // Parsing stops when the host is gone or finishing, since the result dialog
                    // could not be shown.
                    if (activity == null || activity.isFinishing()) {
                        break;
                    }
                    // The code is parsed in upper case with ApiPaths.opaqueKey. The dialog appears
                    // only if at least one of brand, model or engine model is non-empty.
                    List parseInfo = new VinParseInfo(context).getVinParseInfo(ApiPaths.opaqueKey, vinCode.toUpperCase());
                    if (TextUtils.isEmpty((String) ((HashMap<String, String>)parseInfo.get(1)).get("品牌")) &&
                        TextUtils.isEmpty((String) ((HashMap<String, String>)parseInfo.get(3)).get("车型")) &&
                        TextUtils.isEmpty((String) ((HashMap<String, String>)parseInfo.get(26)).get("发动机型号"))) {
                        break;
                    }
                    VinInfoDialog dialog = new VinInfoDialog(getActivity(), parseInfo);
                    dialog.show();
                }
                break;
            }
            default:{
                break;
            }
        }
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs before onCreate, which builds the model from this activity.
		this.activity = activity;
		this.context = activity.getApplicationContext();
	}

	@Override
	public void onHidePage() {
		super.onHidePage();
	}

	@Override
	public void onDestroy() {
		// Only the cached commercial picker is dismissed here; then the model is released before
		// the base class finishes destroying the fragment.
		if (datePicker != null && datePicker.isVisible()) {
			datePicker.dismiss();
		}
		model.release();
		super.onDestroy();
	}
}
