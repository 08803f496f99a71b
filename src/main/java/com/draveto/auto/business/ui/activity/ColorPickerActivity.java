/*
 * Shows a live camera preview in which the user picks a color, then returns that color to the
 * calling screen as a result. onResume starts a CameraSetupTask that opens and configures the
 * camera off the main thread. When it completes, it installs a ColorWheelView built on that
 * camera, with this activity as its color and click listener. onColorSelected tracks the color
 * under the indicator, a click on the preview fixes it as the picked color, and the pick button
 * returns it under "extra_color_info". onPause cancels the task and releases the camera, so each
 * resume starts a fresh setup.
 */
package com.draveto.auto.business.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.draveto.auto.R;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.main.ui.widget.ActionBar;
import com.draveto.auto.util.CameraUtils;
import com.draveto.auto.util.ProcessExitManager;
import com.umeng.analytics.MobclickAgent;

public class ColorPickerActivity extends BaseActivity implements
		ColorWheelView.OnColorSelectedListener, View.OnClickListener {

	private static final String TAG = "ColorPickerActivity";
	protected FrameLayout previewContainer;
	protected ColorWheelView previewView;
	protected View colorPreview;
	protected TextView colorCodeText;
	protected Camera camera;
	protected ImageButton flashButton;
	protected boolean flashOn;
	protected CameraSetupTask cameraTask;
	protected View colorIndicator;
	protected View pickButton;

	protected int currentColor;
	protected int lastPickedColor;
	private Context appContext;

	/**
	 * Returns null instead of throwing when Camera.open fails; doInBackground treats a null camera
	 * as a reason to finish the screen.
	 */
	public static Camera openCamera() {
		try {
			return Camera.open();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Example: 0xFF3366CC gives "ff3366cc", which becomes "#3366cc"; a hex string of two
	 * characters or fewer is only prefixed with "#".
	 */
	public static String toHexColor(int color) {
		// strips the alpha byte from the ARGB hex string
		String colorCode = Integer.toHexString(color);
		if (colorCode.length() > 2) {
			colorCode = "#" + colorCode.substring(2);
		} else {
			colorCode = "#" + colorCode;
		}
		return colorCode;
	}

	protected void initView() {
		ActionBar actionBar = findViewById(R.id.action_bar);
		actionBar.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_out_left, R.anim.push_down_out);
			}
		});
		flashButton = actionBar.addImageButton(R.drawable.ic_flash_off_white_24dp, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFlash();
			}
		});

		previewContainer = findViewById(R.id.cp_preview_container);
		colorPreview = findViewById(R.id.color_preview);
		colorCodeText = findViewById(R.id.color_code);
		colorIndicator = findViewById(R.id.indicator_image);
		pickButton = findViewById(R.id.action_picked_color);
		pickButton.setOnClickListener(this);
	}

	/**
	 * Does nothing until the setup task has delivered a camera. The preview is stopped around
	 * setParameters and restarted, and flashOn and the action bar icon are flipped only after the
	 * new mode has been applied.
	 */
	protected void toggleFlash() {
		if (camera == null) {
			return;
		}

		Camera.Parameters p = camera.getParameters();
		p.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_OFF
				: Camera.Parameters.FLASH_MODE_TORCH);

		camera.stopPreview();
		camera.setParameters(p);
		camera.startPreview();
		flashOn = !flashOn;
		flashButton.setImageResource(flashOn ? R.drawable.ic_flash_on_white_24dp
				: R.drawable.ic_flash_off_white_24dp);
	}

	/**
	 * Called with each color the preview reports. It tints the indicator but leaves
	 * lastPickedColor alone, so the returned color changes only when the preview is clicked.
	 */
	@Override
	public void onColorSelected(int color) {
		currentColor = color;
		Drawable d = colorIndicator.getBackground();
		d.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		// A click on the preview commits the current color: it tints the swatch, shows its hex
		// code and stores it as lastPickedColor.
		if (v == previewView) {
			Drawable d = colorPreview.getBackground();
			d.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
			colorCodeText.setText(toHexColor(currentColor));
			lastPickedColor = currentColor;
			Log.d("test","mLastPickedColor:"+lastPickedColor);
		} else if (v.getId() == R.id.action_picked_color) {
			// Zero means the preview was never clicked, so the color currently under the indicator
			// is returned instead.
			if (lastPickedColor == 0) {
				lastPickedColor = currentColor;
			}

			Intent intent = new Intent();
			intent.putExtra("extra_color_info", lastPickedColor);

			setResult(Activity.RESULT_OK, intent);
			Log.d("test","mLastPickedColor:"+lastPickedColor);
			finish();
			overridePendingTransition(R.anim.slide_out_left, R.anim.push_down_out);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		ProcessExitManager.getInstance(appContext).addEntry(TAG);
		setContentView(R.layout.cp_layout);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProcessExitManager.getInstance(appContext).removeEntry(TAG);
	}

	@Override
	protected void onPause() {
		// Cancelling makes onPostExecute skip installing the camera, and a result that arrives
		// late goes to onCancelled, which releases it.
		cameraTask.cancel(true);

		// The preview callback is cleared and the camera released so the next resume can open it
		// again; the view is removed because it was built on the released camera.
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}

		if (previewView != null) {
			previewContainer.removeView(previewView);
		}

		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		cameraTask = new CameraSetupTask();
		cameraTask.execute();
	}

	/**
	 * Opens the camera, picks a preview size for the container's current width and height, and
	 * sets the display orientation, all in the background. previewParams is created once and
	 * reused for every view this task adds.
	 */
	private class CameraSetupTask extends AsyncTask<Void, Void, Camera> {
		protected FrameLayout.LayoutParams previewParams;

		@Override
		protected Camera doInBackground(Void... params) {
			Camera cam = openCamera();
			if (cam == null) {
				finish();
				return null;
			}
			Camera.Parameters p = cam.getParameters();
			Camera.Size s = CameraUtils.getOptimalSize(p.getSupportedPreviewSizes(), previewContainer.getWidth(), previewContainer.getHeight(), true);
			p.setPreviewSize(s.width, s.height);
			cam.setParameters(p);
			CameraUtils.setCameraDisplayOrientation(ColorPickerActivity.this, cam);

			if (previewParams == null) {
				previewParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				previewParams.gravity = Gravity.CENTER;
			}
			return cam;
		}

		@Override
		protected void onCancelled(Camera result) {
			super.onCancelled(result);
			if (result != null) {
				result.release();
			}
		}

		@Override
		protected void onPostExecute(Camera result) {
			super.onPostExecute(result);
			// A task cancelled in onPause must not install its camera after the activity has
			// already released its own.
			if (isCancelled()) {
				return;
			}

			camera = result;
			if (camera == null) {
				finish();
				return;
			}

			// Keeps a single ColorWheelView in the container; the new one goes in at index 0 so it
			// sits beneath the container's other children.
			if (previewView != null) {
				previewContainer.removeView(previewView);
			}

			previewView = new ColorWheelView(ColorPickerActivity.this, camera);
			previewView.setOnColorSelectedListener(ColorPickerActivity.this);
			previewView.setOnClickListener(ColorPickerActivity.this);

			previewContainer.addView(previewView, 0, previewParams);
		}
	}
}
