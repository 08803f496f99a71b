/*
 * Runs a full-screen camera preview and hands preview frames to a VIN recognizer on a shared
 * background executor until it returns non-empty text. Surface callbacks open and close the
 * camera. A screen on/off receiver closes the camera when the screen goes dark. Each frame
 * refreshes the display rotation, so the recognizer's orientation and the camera's display
 * orientation follow the device. When the launch action is 1, the recognized text goes back to the
 * caller as "extra_number" with RESULT_OK and the activity finishes. A flash button toggles torch
 * mode, and the recognizer is released both on a result and in onDestroy.
 */
package com.draveto.auto.recog.vin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ocr.VinRecognizer;

import app.callback.HttpManager;

import com.draveto.auto.BaseActivity;
import com.draveto.auto.R;
import com.draveto.auto.util.AppLog;
import com.draveto.auto.util.Utils;

public class VinRecogActivity extends BaseActivity implements
        SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "VinRecogActivity";

    /**
     * Launch action read from "extra_action" in onCreate, defaulting to 1; only the value 1 makes
     * returnResult send the text back and finish.
     */
    private int action;

    private Camera camera;
    private SurfaceHolder surfaceHolder;

    /**
     * Preview dimensions handed to the recognizer with every frame; re-read from the camera
     * parameters on each frame in updateCameraOrientation.
     */
    private Camera.Size previewSize;

    private int mode;
    /**
     * Holds a Surface.ROTATION_* constant, not degrees; calculateDisplayOrientation turns it into
     * 0, 90, 180 or 270.
     */
    private int rotation;

    private VinRecognizer ocrEngine;

    private String vinText;

    /**
     * Recognizer orientation derived from rotation: portrait for ROTATION_0 and ROTATION_180,
     * landscape for the other two.
     */
    private int scanMode;
    /**
     * Degrees applied to the camera display, and also passed to recognize() so the frame is read
     * in the same orientation.
     */
    private int displayOrientation;
    private Context appContext;
    /**
     * Set once a frame yields non-empty text; OCR tasks that were already queued then skip
     * recognition and remove themselves.
     */
    private boolean recognized = false;
    /**
     * Starts at -1, which matches no ROTATION_* value, so the first frame always computes and
     * applies a display orientation.
     */
    private int lastRotation = -1;

    private SurfaceView surfaceView;

    /**
     * Registered in initData and unregistered in onDestroy. On screen off it closes the camera and
     * hides the surface. On screen on it makes the surface visible again, so surfaceCreated can
     * reopen the camera when the surface is recreated.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 当屏幕点亮后，初始化相关参数
                surfaceView.setVisibility(View.VISIBLE);

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                //当屏幕关闭后，关闭相机释放资源
                closeCamera();
                surfaceView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Called for every preview frame. The scan mode is pushed to the recognizer each time, but
     * setDisplayOrientation runs only when the rotation differs from the last call. For example,
     * turning from ROTATION_0 to ROTATION_90 switches to landscape and recomputes
     * displayOrientation once.
     */
    private void updateCameraOrientation(Camera camera) {

        if (camera == null) {
            return;
        }

        WindowManager windowManager = (WindowManager) appContext
                .getSystemService(Context.WINDOW_SERVICE);
        //getRotation获取得到的值是“用户自然方向(屏幕默认方向，竖屏)”顺时针旋转的角度
        rotation = windowManager.getDefaultDisplay().getRotation();

        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            scanMode = VinRecognizer.ORIENTATION_PORTRAIT;
        } else {
            scanMode = VinRecognizer.ORIENTATION_LANDSCAPE;
        }

        ocrEngine.setOrientation(scanMode);

        if (rotation != lastRotation) {
            lastRotation = rotation;

            //计算显示方向
            displayOrientation = calculateDisplayOrientation(rotation);
            // setDisplayOrientation can throw RuntimeException; the error is only printed, and
            // displayOrientation already holds the new value.
            try {
                camera.setDisplayOrientation(displayOrientation);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        // If getParameters fails, previewSize keeps its earlier value, which is null before the
        // first successful read.
        try {
            previewSize = camera.getParameters().getPreviewSize();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The preview callback is cleared before stopping, so no more frames reach onPreviewFrame. If
     * any step throws, the error is logged and camera keeps its reference.
     */
    private void closeCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Exception e) {
                Log.e(TAG, "closeCamera failed ", e);
            }
        }
    }

    /**
     * Used only when the focus mode is FOCUS_MODE_AUTO. It starts a focus pass, then reposts
     * itself on the handler every 2000 ms. The loop ends once camera is null or autoFocus throws.
     */
    private void autoFocus() {
        if (camera == null) {
            return;
        }

        try {
            // The focus outcome is ignored; the next pass comes from the 2000 ms repost.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
        } catch (Exception e) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoFocus();
            }
        }, 2000);
    }

    /**
     * Called from the OCR task on an executor thread. The recognizer is released whenever the text
     * is non-empty, whatever the action; only action 1 sets the result and finishes.
     */
    private void returnResult() {
        if (!TextUtils.isEmpty(vinText)) {
            // 识别结束，释放资源
            ocrEngine.release(appContext.getApplicationContext());

            if (action == 1) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("extra_number", vinText);
                setResult(RESULT_OK, resultIntent);
                closeCamera();
                finish();
                overridePendingTransition(R.anim.slide_in_left_vin,
                        R.anim.slide_out_right_vin);

            }
        }
    }

    /**
     * Creates the recognizer with mode fixed at 1. The rotation read here is overwritten on each
     * frame by updateCameraOrientation.
     */
    private void initOcrEngine() {
        WindowManager windowManager = (WindowManager) appContext
                .getSystemService(Context.WINDOW_SERVICE);
        rotation = windowManager.getDefaultDisplay().getRotation();
        mode = 1;
        ocrEngine = new VinRecognizer(appContext.getApplicationContext())
                .initialize();
        ocrEngine.setMode(mode);
    }

    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.vin_sv_preview);
        surfaceHolder = surfaceView.getHolder();
        // 不维护自己的缓冲区，使用等待被推入的缓存
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        PackageManager pm = getPackageManager();
        // Devices without a camera flash get no flash button, so the toggle below is only wired
        // when the feature exists.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            findViewById(R.id.vin_btn_flash).setVisibility(View.GONE);
        } else {
            findViewById(R.id.vin_btn_flash).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (camera != null) {
                                Camera.Parameters parameters;
                                try {
                                    parameters = camera.getParameters();
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                    Utils.showToast(appContext, "闪光灯操作失败！");
                                    return;
                                }

                                // Any mode other than torch, including off or auto, switches to
                                // torch with exposure compensation -1. Torch switches back to off
                                // with compensation 0.
                                String s = parameters.getFlashMode();
                                if (s.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                                    parameters
                                            .setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                    parameters.setExposureCompensation(0);

                                } else {
                                    parameters
                                            .setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                    parameters.setExposureCompensation(-1);
                                }

                                // If applying the parameters fails, a toast is shown and the
                                // camera keeps its previous flash mode.
                                try {
                                    camera.setParameters(parameters);
                                } catch (Exception e) {
                                    Utils.showToast(appContext, "闪光灯操作失败！");

                                }
                            }
                        }
                    });
        }

        // The back button behaves like the back key: it closes the camera and finishes with the
        // slide animation.
        findViewById(R.id.vin_btn_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeCamera();
                        finish();
                        overridePendingTransition(R.anim.slide_in_left_vin,
                                R.anim.slide_out_right_vin);
                    }
                });
    }

    /**
     * Does nothing if a camera is already open. Focus prefers continuous-picture, then auto. Only
     * auto starts the repeating autoFocus loop, because continuous mode refocuses by itself.
     */
    private void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                Camera.Parameters setParameters = camera.getParameters();
                setParameters.setPictureFormat(ImageFormat.JPEG);
                if (setParameters.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    setParameters
                            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (setParameters.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_AUTO)) {
                    setParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                camera.setParameters(setParameters);
                // Display and frame callback are attached before startPreview, so the first frames
                // go to this activity's onPreviewFrame.
                camera.setPreviewDisplay(surfaceHolder);
                camera.setPreviewCallback(this);
                camera.startPreview();
                if (Camera.Parameters.FOCUS_MODE_AUTO.equals(setParameters.getFocusMode())) {
                    autoFocus();
                }
            } catch (Exception e) {
                Log.e(TAG, "openCamera failed ", e);
            }
        }
    }

    /**
     * The recognizer is created before the receiver is registered, so a screen event never finds
     * ocrEngine unset.
     */
    private void initData() {
        initOcrEngine();

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // From API level 34 the export flag is passed explicitly; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 34) {
            registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenReceiver, filter);
        }
    }

    /**
     * Combines the screen rotation with the sensor orientation of camera id 0. For a back camera
     * at 90 with ROTATION_90: (90 - 90 + 360) % 360 = 0. For a front camera at 270 with
     * ROTATION_0: 270, then (360 - 270) % 360 = 90, which undoes the mirroring. Returns 0 while no
     * camera is open.
     */
    public int calculateDisplayOrientation(int screenOrientationDegrees) {
        if (camera == null) {
            return 0;
        }
        Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees = 0;
        // Any value outside the four ROTATION_* constants leaves degrees at 0.
        switch (screenOrientationDegrees) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (info.orientation + degrees) % 360;
            degrees = (360 - degrees) % 360; // compensate the mirror
        } else { // back-facing
            degrees = (info.orientation - degrees + 360) % 360;
        }
        return degrees;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vin_activity_recog);

        Intent intent = getIntent();
        // Without a launching intent there is no action to act on, so the activity closes before
        // views or the recognizer are set up.
        if (intent == null) {
            finish();
            return;
        }

        action = intent.getIntExtra("extra_action", 1);

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered, so the call is wrapped.
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ocrEngine.release(appContext.getApplicationContext());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the camera and finishes with the slide animation, and the event is
        // still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeCamera();
            finish();
            overridePendingTransition(R.anim.slide_in_left_vin,
                    R.anim.slide_out_right_vin);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only acts while the recognizer status is 0. Each such frame builds a task that captures this
     * frame's buffer, refreshes the orientation, checks the status again and submits the task to
     * the shared executor.
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        if (ocrEngine.status == 0) {
            final Runnable ocrTask = new Runnable() {
                @Override
                public synchronized void run() {
                    AppLog.debugWithTag("startOcr", ": startRecognize");

                    // After a result, or with no recognizer, the task removes itself from the
                    // executor's queue instead of recognizing.
                    if (!recognized && ocrEngine != null) {
                        vinText = ocrEngine.recognize(previewSize, data,
                                displayOrientation);

                        if (!TextUtils.isEmpty(vinText)) {
                            recognized = true;
                            returnResult();

                        } else {
                            // A null result with an error code other than -1 is logged. Empty
                            // text, or null with -1, just waits for a later frame.
                            if (vinText == null && ocrEngine.errorCode != -1) {
                                Log.e(TAG, "识别错误，错误码：" + ocrEngine.errorCode);
                            }
                        }
                    } else {
                        HttpManager.getExecutor().remove(this);
                    }

                }
            };

            // Updates previewSize and displayOrientation, which the task reads when it actually
            // runs.
            updateCameraOrientation(camera);

            if (ocrEngine.status == 0) {
                AppLog.debugWithTag("startOcr", ": onPreviewFrame-startOcrRun");
                HttpManager.getExecutor().execute(ocrTask);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    /**
     * The camera's lifetime follows the preview surface: it opens when the surface is created and
     * closes when it is destroyed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    /**
     * Created with the activity, so it posts to the looper of the thread that builds the activity;
     * it drives the autoFocus loop.
     */
    private Handler handler = new Handler();

}
