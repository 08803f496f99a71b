/*
 * Builds a coupon from a form and hands it to the next screen for choosing recipients. The user
 * enters a name, amount, remark and expiry date, may attach pictures with a description for each,
 * and picks member or vehicle targeting in the radio group, which sets sendMode. Tapping send
 * validates the fields, packs them into a SendCoupon, marshals it to bytes and opens
 * SendCouponFragment or SelectCarFragment with request 40; RESULT_OK from there closes this screen
 * too. Request 43 opens the send history and prefills the form from the chosen Coupon. Request 49
 * opens the picture library and replaces the adapter's list with its result.
 */
package com.draveto.auto.customer.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.BaseFragment;
import com.draveto.auto.R;
import com.draveto.auto.customer.data.model.Coupon;
import com.draveto.auto.customer.data.model.CouponsPic;
import com.draveto.auto.customer.data.model.SendCoupon;
import com.draveto.auto.customer.data.model.UploadCouponPic;
import com.draveto.auto.customer.ui.ExpiryMonthDialog;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.BaseRecyclerAdapter;
import com.draveto.auto.util.BaseViewHolder;
import com.draveto.auto.util.DateUtils2;
import com.draveto.auto.util.GsonUtils;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import image.ImageLoader;
import image.ImageRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class CouponSendFragment extends BaseFragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private Context context;
	private Activity activity;

	private EditText nameEdit;
	private EditText priceEdit;
	private TextView expireView;
	private EditText remarkEdit;

	private TextView hintView; // 底部发送的提示

	private RecyclerView recyclerView;

	private CouponPicAdapter picAdapter;

	/**
	 * Created on the first tap on the expiry field and reused afterwards.
	 */
	private ExpiryMonthDialog datePicker;
	/**
	 * Milliseconds of the chosen expiry date; it stays 0 until a date is picked, and 0 fails the
	 * expiry check in onClick, so sending is blocked until then.
	 */
	private long expireTime; // 有效期
	/**
	 * The switch in onClick handles only the two values set in onCheckedChanged; this default
	 * means member targeting before any radio change.
	 */
	private String sendMode = "send_mode_member"; // 发送对象

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
		this.context = activity.getApplicationContext();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_coupon_send, container, false);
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

	private void bindViews(View view) {
		ActionBar actionBar = view.findViewById(R.id.action_bar);
		actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
					activity.overridePendingTransition(R.anim.nav_close_enter,
							R.anim.nav_close_exit);
				}
			}
		});
		// The history screen answers with request 43, which onActivityResult handles.
		actionBar.addTextButton("发送历史", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 打开发送记录
				Intent intent = new Intent(activity, SmartFragmentActivity.class);
				intent.putExtra("extra_fragment_class_name",
						CouponSelectFragment.class.getName());
				intent.putExtra("extra_action",
						"action_select_coupon");
				activity.startActivityForResult(intent, 43);
				activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);

			}
		});
		View btn_tv_send = view.findViewById(R.id.tv_send);
		btn_tv_send.setOnClickListener(this);
		nameEdit = view.findViewById(R.id.tv_name);
		priceEdit = view.findViewById(R.id.tv_price);
		remarkEdit = view.findViewById(R.id.tv_remark);

		hintView = view.findViewById(R.id.hintView);

		expireView = view.findViewById(R.id.tv_expire_dt);

		View btn_addpic = view.findViewById(R.id.btn_addpic);
		btn_addpic.setOnClickListener(this);

		recyclerView = view.findViewById(R.id.recyclerView);
		setupRecyclerView();

		expireView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (datePicker == null) {
					datePicker = new ExpiryMonthDialog(activity, new TaskListener() {
						public void onDateSelected(String... results) {
							// An empty pick is ignored, leaving the previous label and expireTime
							// in place.
							String day = results[0];
							if (TextUtils.isEmpty(day)) {
								return;
							}
							Date date = DateUtils2.parseDate(day);

							// The label shows the picked string as returned, while expireTime
							// holds the parsed date in milliseconds.
							expireView.setText(day);
							expireTime = date.getTime();
						}

						@Override
						public void onResult(Object[] data) {
							// Forwards the dialog result, cast to String[], to onDateSelected,
							// which reads only its first element.
							onDateSelected((String[]) data);
						}
					});
				}
				datePicker.show();
			}
		});

		((RadioGroup) view.findViewById(R.id.radiogroup)).setOnCheckedChangeListener(
				this);
	}

	/**
	 * Only the name, price and remark are copied from a history coupon; the expiry date, pictures
	 * and send mode keep their current values.
	 */
	private void fillFromCoupon(Coupon coupon) {
		nameEdit.setText(coupon.name);
		priceEdit.setText(Utils.formatNumber(coupon.price));
		remarkEdit.setText(coupon.remark);
	}

	private void setupRecyclerView() {

		// Starts empty; its items are the CouponsPic objects set from the picture library result.
		picAdapter = new CouponPicAdapter(getContext(), new ArrayList(),
				R.layout.item_coupon_pic);
		recyclerView.setAdapter(picAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// The divider thickness and the gap below each row are both 1dp converted to pixels.
		recyclerView.addItemDecoration(new VerticalDividerDecoration(Utils.dp2px(context,
				1.0F)));
	}

	class CouponPicAdapter extends BaseRecyclerAdapter {

		// 优惠券图片缩略图的大小
		int thumbSize = Utils.dp2px(context, 85.0F);

		public CouponPicAdapter(Context context, List dataList, int layoutId) {
			super(context, dataList, layoutId);
		}

		@Override
		public void convert(BaseViewHolder holder, Object item, int position) {
			bindPic(holder, (CouponsPic) item, position);
		}

		public void bindPic(final BaseViewHolder holder, final CouponsPic pic,
							final int position) {

			ImageView iv_thumb = (ImageView) holder.findView(R.id.img_thumb);
			final EditText et_des = (EditText) holder.findView(R.id.et_des);
			// Views are recycled, so the watcher left by the previous bind must come off before
			// the text is set below; otherwise setting this item's text would fire it and
			// overwrite the previous item's description.
			TextWatcher oldWatcher = (TextWatcher) et_des.getTag(R.id.et_des);
			if (oldWatcher != null) {
				et_des.removeTextChangedListener(oldWatcher);
			}
			final String des = pic.getDes();
			// An empty description still sets the field, so a recycled view never keeps another
			// item's text.
			if (!TextUtils.isEmpty(des)) {
				holder.setText2(R.id.et_des, des);
			} else {
				holder.setText2(R.id.et_des, "");
			}

			ImageRequest request = ImageLoader.getInstance().newRequest();
			request.load(context, pic.getPic_thumbnail_url(), iv_thumb,
					5, thumbSize, thumbSize);

			holder.setOnClickListener2(R.id.btn_del, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the captured item rather than a position, so the row removed is the
					// one this button was bound with.
					picAdapter.remove3(pic);
				}
			});

			// The watcher from the previous bind is removed above, so edits only change the
			// description of the item currently bound to this view.
			TextWatcher watcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence charsequence, int start,
										  int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence charsequence, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					String text_des = editable.toString();
					// Every edit is stored on the item itself; onClick reads these descriptions
					// when it builds the upload list.
					pic.setDes(text_des);
				}
			};
			et_des.addTextChangedListener(watcher);
			// Kept in the view's tag under R.id.et_des so the next bind of this view can find and
			// remove it.
			et_des.setTag(R.id.et_des, watcher);
		}
	}

	class VerticalDividerDecoration extends RecyclerView.ItemDecoration {

		int spacing; // 上下的间距就是分割线的宽度
		int sidePadding = 0;
		private final Paint dividerPaint;

		public VerticalDividerDecoration(int spacing) {
			this.spacing = spacing;
			// Dividers are inset 20dp from both sides of the item.
			this.sidePadding = Utils.dp2px(CouponSendFragment.this.context, 20.0F);
			dividerPaint = new Paint();
			dividerPaint.setColor(CouponSendFragment.this.getResources().getColor(R.color.coupon_send_paint));
		}

		@Override
		public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
								   @NonNull RecyclerView parent,
								   @NonNull RecyclerView.State state) {
			// Only the bottom is offset, so each item gets spacing pixels of room below it, and
			// onDraw paints the divider there.
			outRect.set(0, 0, 0, spacing);
		}

		@Override
		public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent,
						   @NonNull RecyclerView.State state) {
			super.onDraw(c, parent, state);
			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);

				// dividerTop holds the divider height, not a coordinate: with a child bottom of
				// 300px and spacing 3, the rectangle spans y 300 to 303, and x runs from left plus
				// sidePadding to right minus sidePadding.
				int dividerTop = spacing;
				int dividerLeft = child.getLeft() + sidePadding;
				int dividerBottom = child.getBottom();
				int dividerRight = child.getRight() - sidePadding;
				c.drawRect(dividerLeft, dividerBottom, dividerRight, dividerBottom +
						dividerTop, dividerPaint);
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request 40 comes from the recipient screens; RESULT_OK means the coupon was sent, so
			// this form closes as well.
			case 40:
				if (resultCode == Activity.RESULT_OK) {
					activity.finish();
					activity.overridePendingTransition(R.anim.nav_close_enter, R.anim.nav_close_exit);
				}
				break;
			case 43:
				if (resultCode == Activity.RESULT_OK) {
					// The chosen history coupon arrives as marshalled Parcel bytes, so the parcel
					// is rewound to 0 before readFromParcel.
					byte[] data2 = data.getByteArrayExtra("extra_data");
					Parcel parcel = Parcel.obtain();
					parcel.unmarshall(data2, 0, data2.length);
					parcel.setDataPosition(0);

					Coupon coupon = new Coupon();
					coupon.readFromParcel(parcel);

					parcel.recycle();
					fillFromCoupon(coupon);
				}
				break;
			case 49: { // 图片库返回的图片
				if (resultCode == Activity.RESULT_OK) {
					ArrayList<CouponsPic> tmpList = data.getParcelableArrayListExtra(
							"PICLIB_EXTR");
					// The returned list replaces the adapter data outright; pictures not in it are
					// dropped from the form.
					picAdapter.setData(tmpList);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.tv_send: { // 进入发送的选择
				//// 检查各部分数据
				SendCoupon coupon = new SendCoupon();
				// All three fields are trimmed, so input made only of whitespace counts as empty.
				String name = nameEdit.getText().toString().trim();
				String price = priceEdit.getText().toString().trim();
				String remark = remarkEdit.getText().toString().trim();

				if (TextUtils.isEmpty(name)) {
					Utils.showToast(getActivity(), "优惠券名称不能为空");
					return;
				}

				if (TextUtils.isEmpty(price)) {
					Utils.showToast(getActivity(), "请填写抵用金额");
					return;
				}
				// A value that Float.valueOf cannot parse leaves f at 0, so 12a, 0 and -5 all get
				// the same wrong-amount toast.
				float f = 0;
				try {
					f = Float.valueOf(price);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (f <= 0) {
					Utils.showToast(getActivity(), "请填写正确的抵用金额");
					return;
				}
				coupon.price = f;

				// Any time up to the end of yesterday is rejected, including the unset value 0; a
				// date picked for today or later passes.
				if (expireTime <= DateUtils2.getYesterdayEnd().getTime()) {
					Utils.showToast(getActivity(), "过期时间不能小于今天");
					return;
				}

				coupon.name = name;
				// The SendCoupon carries the expiry as a slash-formatted date string, not as the
				// millisecond value.
				coupon.expire_dt = DateUtils2.formatSlashDate(expireTime);
				coupon.remark = remark;

				if (picAdapter != null && picAdapter.getData().size() > 0) {
					List<CouponsPic> tmpList = picAdapter.getData();
					List<UploadCouponPic> uploadPicList = new ArrayList<>();
					// Each picture becomes an id and description pair; a missing description is
					// sent as an empty string.
					for (CouponsPic pic : tmpList) {
						String des = pic.getDes();
						if (TextUtils.isEmpty(des)) {
							des = "";
						}
						UploadCouponPic uploadPic = new UploadCouponPic(pic.getPic_id(),
								des);
						uploadPicList.add(uploadPic);
					}
					// The pairs are sent as one JSON string, and as an empty string when there are
					// no pictures.
					coupon.piclistJson = GsonUtils.getGson().toJson(uploadPicList);

				} else {
					coupon.piclistJson = "";
				}

				// The coupon is written once, and its bytes go into whichever intent the send mode
				// picks.
				Parcel parcel = Parcel.obtain();
				coupon.writeToParcel(parcel);
				parcel.setDataPosition(0);

				// Both modes use request 40, so the same onActivityResult case handles the
				// outcome.
				switch (sendMode) {
					case "send_mode_member": { // 给会员发送优惠券
						Intent intent = new Intent(activity, SmartFragmentActivity.class);
						intent.putExtra("extra_fragment_class_name",
								SendCouponFragment.class.getName());
						intent.putExtra("extra_data", parcel.marshall());
						// 用startActivityForResult
						activity.startActivityForResult(intent, 40);
						activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
						break;
					}
					case "send_mode_car": { // 给车辆发送优惠券
						Intent intent = new Intent(activity, SmartFragmentActivity.class);
						intent.putExtra("extra_fragment_class_name",
								SelectCarFragment.class.getName());
						intent.putExtra("extra_data", parcel.marshall());
						// 用startActivityForResult
						activity.startActivityForResult(intent, 40);
						activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
						break;
					}
				}
				break;
			}
			case R.id.btn_addpic: { // 添加图片
				Intent intent = new Intent(activity, SmartFragmentActivity.class);
				intent.putExtra("extra_fragment_class_name",
						PicLibFragment.class.getName());
				intent.putExtra("extra_data", 1);
				// The current picture list goes out under PICLIB_EXTR, and the library's answer
				// comes back under the same key with request 49.
				intent.putParcelableArrayListExtra("PICLIB_EXTR",
						(ArrayList) picAdapter.getData());
				activity.startActivityForResult(intent, 49);
				activity.overridePendingTransition(R.anim.nav_open_enter, R.anim.nav_open_exit);
				break;
			}
			default:
				break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// Keeps the hint text and sendMode in step; a check on any other id changes neither.
		switch (checkId) {
			case R.id.rb_car:
				hintView.setText("*优惠券发送对象以【车辆】作为选择");
				sendMode = "send_mode_car";
				break;
			case R.id.rb_member:
				hintView.setText("*优惠券发送对象以【会员】作为选择");
				sendMode = "send_mode_member";
				break;
			default:
				break;
		}
	}

}
