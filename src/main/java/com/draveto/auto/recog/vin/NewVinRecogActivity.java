/*
 * Runs a full-screen camera preview and passes each preview frame to a VinRecognizer until it
 * returns a non-empty VIN. onCreate builds the views and the recognizer and registers a screen
 * on/off receiver; surfaceCreated opens the camera with this activity as preview callback; and
 * each onPreviewFrame refreshes the orientation state and submits a recognition task to a shared
 * executor. The first non-empty result sets resultFound, which stops later tasks, and returnResult
 * then releases the recognizer and, in action mode 1, finishes with the VIN as "extra_number". The
 * camera is closed on surface destruction, screen off, cancel, back and on a result.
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

import app.callback.HttpManager;
import ocr.VinRecognizer;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.R;
import com.draveto.auto.util.AppLog;
import com.draveto.auto.util.Utils;

public class NewVinRecogActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "NewVinRecogActivity";
    private Context appContext;

    private SurfaceView previewView;
    private SurfaceHolder previewHolder;

    /**
     * Degrees passed to Camera.setDisplayOrientation, also used as the orientation argument for
     * recognition.
     */
    private int displayOrientation;
    /**
     * -1 matches no Surface rotation constant, so the first updateCameraRotation call always
     * applies a display orientation.
     */
    private int lastRotation = -1;
    private Camera.Size previewSize;
    private Camera camera;

    private VinRecognizer recognizer;
    private Handler handler = new Handler();
    /**
     * Surface.ROTATION_* constant (0..3), not degrees.
     */
    private int rotation;
    private int previewRotation;
    private int recognizerOrientation;
    /**
     * From the "extra_action" extra; only 1 makes returnResult deliver a result and finish.
     */
    private int actionMode;
    /**
     * Set on the executor thread once a VIN is found; queued tasks check it and skip recognition.
     */
    private boolean resultFound = false;
    private String vinResult;

    /**
     * Runs on every preview frame: it sets the recognizer orientation from the current display
     * rotation, resets the camera display orientation only when the rotation has changed, and
     * refreshes previewSize from the camera parameters.
     */
    private void updateCameraRotation(Camera camera) {
        if (camera == null)
            return;

        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        rotation = wm.getDefaultDisplay().getRotation();


        // Rotations 0 and 180 count as portrait, 90 and 270 as landscape.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                recognizerOrientation = VinRecognizer.ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                recognizerOrientation = VinRecognizer.ORIENTATION_LANDSCAPE;
        }
        recognizer.setOrientation(recognizerOrientation);

        if (rotation != lastRotation) {
            lastRotation = rotation;
            displayOrientation = computeDisplayOrientation(rotation);
            // setDisplayOrientation can throw at runtime; the failure is logged and lastRotation
            // stays updated, so it is not retried until the rotation changes again.
            try {
                camera.setDisplayOrientation(displayOrientation);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        try {
            previewSize = camera.getParameters().getPreviewSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On screen off the camera is released and the preview hidden; on screen on the preview is
     * shown again, which lets the surface be recreated so surfaceCreated reopens the camera.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                previewView.setVisibility(View.VISIBLE);

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                closeCamera();
                previewView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * The preview callback is cleared before stopping so no further frames reach onPreviewFrame;
     * nulling the field lets openCamera open a fresh camera later.
     */
    private void closeCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Exception e) {
                android.util.Log.e(TAG, "closeCamera failed ", e);
            }
        }
    }

    /**
     * Triggers a one-shot autofocus and then reschedules itself on the main handler every 2000 ms;
     * the loop ends when camera is null or autoFocus throws.
     */
    private void startAutoFocus() {
        // Captures the current camera so the null check and the autoFocus call use the same
        // instance.
        final Camera camera = this.camera;
        if (camera == null) {
            return;
        }
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {

                }
            });
        } catch (Exception e) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAutoFocus();
            }
        }, 2000);
    }

    /**
     * Runs on the executor thread that found the VIN; an empty or null result does nothing.
     */
    private void returnResult() {
        if (!TextUtils.isEmpty(vinResult)) {
            recognizer.release(appContext.getApplicationContext());
            if (actionMode == 1) {
                Intent intent = new Intent();
                intent.putExtra("extra_number", vinResult);
                setResult(RESULT_OK, intent);
                closeCamera();
                finish();
                overridePendingTransition(R.anim.activity_in_to_top, R.anim.activity_out_to_bottom);
            }
        }
    }

    /**
     * The preview rotation passed to the recognizer is fixed at 1, whatever the display rotation;
     * the orientation is set separately per frame.
     */
    private void initRecognizer() {
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        rotation = wm.getDefaultDisplay().getRotation();
        previewRotation = 1;
        recognizer = new VinRecognizer(appContext.getApplicationContext()).initialize();
        recognizer.setRotation(previewRotation);
    }

    private void initViews() {
        previewView = (SurfaceView) findViewById(R.id.livePreview);
        previewHolder = previewView.getHolder();
        previewHolder.addCallback(this);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The flash button is hidden when the device reports no flash; otherwise it toggles torch
        // mode.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            findViewById(R.id.login_btn_flash).setVisibility(View.GONE);
        } else {
            findViewById(R.id.login_btn_flash).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (camera != null) {
                        Camera.Parameters mParameters;
                        try {
                            mParameters = camera.getParameters();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            Utils.showToast(appContext, "闪光灯操作失败！");
                            return;
                        }
                        String flashMode = mParameters.getFlashMode();
                        // Torch on turns it off and restores exposure compensation 0; any other
                        // mode turns the torch on with compensation -1, one step darker.
                        if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            mParameters.setExposureCompensation(0);
                        } else {
                            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            mParameters.setExposureCompensation(-1);
                        }
                        try {
                            camera.setParameters(mParameters);
                        } catch (Exception e) {
                            Utils.showToast(appContext, "闪光灯操作失败！");
                        }
                    }
                }
            });
        }

        findViewById(R.id.vin_recog_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCamera();
                finish();
                overridePendingTransition(R.anim.activity_in_to_top, R.anim.activity_out_to_bottom);
            }
        });
    }

    /**
     * Does nothing if a camera is already open. Camera.open() opens the first back-facing camera;
     * continuous-picture focus is preferred, plain auto focus is the fallback, and only the
     * fallback needs the periodic autofocus loop.
     */
    private void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                Camera.Parameters params = camera.getParameters();
                params.setPictureFormat(ImageFormat.JPEG);
                if (params.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) { //如果支持
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (params.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                camera.setParameters(params);
                // The preview display, the callback and startPreview follow setParameters, so
                // frames arrive with the chosen settings.
                camera.setPreviewDisplay(previewHolder);
                camera.setPreviewCallback(this);
                camera.startPreview();
                if (Camera.Parameters.FOCUS_MODE_AUTO.equals(params.getFocusMode())) {
                    startAutoFocus();
                }
            } catch (Exception e) {
                // Any failure in the chain is only logged and no preview frames arrive.
                android.util.Log.e(TAG, "openCamera failed ", e);
            }
        }
    }

    private void initData() {
        initRecognizer();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // From API 34 the receiver is registered with RECEIVER_NOT_EXPORTED; older versions use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenReceiver, filter);
        }
    }

    /**
     * Despite its name, the argument is a Surface.ROTATION_* constant, mapped to 0/90/180/270
     * degrees, and the sensor orientation is always read from camera id 0. Back camera:
     * (orientation - degrees + 360) % 360, e.g. sensor 90 at ROTATION_90 gives 0. Front camera:
     * (orientation + degrees) % 360, then mirrored as (360 - r) % 360, e.g. sensor 270 at
     * ROTATION_0 gives 270, then 90.
     */
    public int computeDisplayOrientation(int screenOrientationDegrees) {
        // Returns 0 before the camera is opened.
        if (camera == null)
            return 0;
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(0, info);

        int rotation = 0;
        switch (screenOrientationDegrees) {
            case 0:
                rotation = 0;
                break;
            case 1:
                rotation = 90;
                break;
            case 2:
                rotation = 180;
                break;
            case 3:
                rotation = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + rotation) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - rotation + 360) % 360;
        }
        return result;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full-screen and keep-screen-on flags are set before setContentView, as
        // requestWindowFeature also requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.fragment_new_vin_recog);
        Intent intent = getIntent();
        // With no intent the activity finishes before views, recognizer or receiver exist.
        if (intent == null) {
            finish();
            return;
        }
        // Defaults to 1, the mode that returns the VIN to the caller.
        actionMode = intent.getIntExtra("extra_action", 1);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, e.g. after the early
        // finish in onCreate, so the exception is caught here.
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        recognizer.release(appContext.getApplicationContext());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the camera and finishes with the same slide-out animation as cancel; the
        // event still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeCamera();
            finish();
            overridePendingTransition(R.anim.activity_in_to_top, R.anim.activity_out_to_bottom);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        if (recognizer.state != 0)
            return;

        // Each frame gets its own task holding that frame's byte array.
        final Runnable task = new Runnable() {
            @Override
            synchronized public void run() {
                AppLog.debugWithTag("startOcr", ": startRecognize");
                if (!resultFound && recognizer != null) {
                    // Uses previewSize and displayOrientation as updateCameraRotation last set
                    // them.
                    vinResult = recognizer.recognize(previewSize, data, displayOrientation);
                    if (!TextUtils.isEmpty(vinResult)) {
                        // Marking the result before returnResult makes tasks still queued fall
                        // through to the removal branch.
                        resultFound = true;
                        returnResult();
                    } else if (vinResult == null && recognizer.errorCode != -1) {
                        Log.e(TAG, "识别错误，错误码：" + recognizer.errorCode);
                    }
                } else {
                    // Once a result exists, the task asks the shared executor to remove it.
                    HttpManager.getExecutor().remove(this);
                }
            }
        };
        // Orientation state is refreshed before submission so the task reads current values.
        updateCameraRotation(camera);
        // The state is checked again because updateCameraRotation ran in between.
        if (recognizer.state == 0) {
            AppLog.debugWithTag("startOcr", ": onPreviewFrame-startOcrRun");
            HttpManager.getExecutor().execute(task);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened only once the surface exists, because setPreviewDisplay needs the
        // holder's surface.
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera whenever the preview surface goes away, e.g. when the view is hidden
        // on screen off.
        closeCamera();
    }
}
