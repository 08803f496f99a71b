/*
 * Runs a full-screen camera preview and feeds each frame to a bound plate-recognition service
 * until one plate number is read. The surface callbacks open and close the camera. Binding the
 * service leads to initRecognizer, which sets the initialized flag; until then, preview frames are
 * dropped. Each accepted frame is copied and handed to OcrExecutor, and recognizeFrame runs the
 * recognition and posts any non-empty result to handleResult. The recognized flag is shared across
 * threads and stops all further work once a plate is accepted. The launch extra action then
 * decides whether the plate is returned to the caller or passed on to PlateNumberActivity.
 */
package com.draveto.auto.recog.plate;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.kernal.plateid.PlateCfgParameter;
import com.kernal.plateid.PlateRecognitionParameter;
import com.kernal.plateid.RecogService;
import com.kernal.plateid.TH_PlateIDCfg;
import com.draveto.auto.ApiPaths;
import com.draveto.auto.BaseActivity;
import com.draveto.auto.R;
import com.draveto.auto.business.ui.activity.PlateNumberActivity;
import com.draveto.auto.util.AppLog;
import com.draveto.auto.util.Utils;

import app.callback.HttpManager;
import app.ocr.executor.OcrExecutor;
import app.settings.DisplaySettings;

import java.util.List;

public class PlateRecogActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String logTag = "PlateRecogActivity";
    private Context appContext;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private ImageView flashButton;
    /**
     * Guards the manual-entry button so that repeated taps act only once.
     */
    private boolean enabled = true;
    /**
     * Once set, this stays true for the life of the activity, because choosePreviewSize never
     * resets it.
     */
    private boolean aspectMatched = false;
    private PlateIndicator plateIndicator;
    /**
     * Comes from the launch extra and defaults to 1. Values 1 and 3 return the plate to the
     * caller, 2 forwards it to PlateNumberActivity, and 3 also hides the manual button.
     */
    private int action;
    /**
     * Degrees passed to setDisplayOrientation. configureCamera derives it from the camera mount
     * angle and the current screen rotation.
     */
    private int displayOrientation;
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Turning the surface visible again recreates it, so surfaceCreated reopens the
            // camera.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                surfaceView.setVisibility(View.VISIBLE);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // The camera is released before the surface is hidden, so surfaceDestroyed finds
                // it already null.
                closeCamera();
                surfaceView.setVisibility(View.INVISIBLE);
            }
        }
    };
    /**
     * Set only by a successful initRecognizer. Until then, onPreviewFrame drops every frame.
     */
    private boolean initialized = false;
    private int initResult;
    /**
     * Written from the UI side in handleResult and read by worker tasks, so recognition stops
     * after the first accepted plate.
     */
    private boolean recognized;
    private DisplaySettings config;
    public RecogService.MyBinder recogBinder;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            recogBinder = (RecogService.MyBinder) service;
            // Recognition can only be configured once the binder exists, so setup runs from this
            // callback rather than from onCreate.
            initRecognizer();
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // unbindRecogService checks this, so no unbind is attempted after the connection is
            // lost.
            recogBinder = null;
        }
    };
    /**
     * Created on the main thread, so the refocus loop in startAutoFocus runs there.
     */
    private Handler handler = new Handler();
    /**
     * One shared parameter object. configureCamera fills in the size and crop box, initRecognizer
     * fills in the SDK settings, and recognizeFrame swaps in each frame's bytes.
     */
    private PlateRecognitionParameter recognitionParameter = new PlateRecognitionParameter();
    /**
     * Replaced by the array returned from doRecogDetail. Index 0 is read as the plate text.
     */
    private String[] results = new String[14];

    private void closeCamera() {
        // The null check makes repeated calls harmless, since the back button, the screen-off
        // receiver and surfaceDestroyed can all call this.
        if (camera != null) {
            try {
                // The preview callback is cleared first so that no frame arrives while the camera
                // is being stopped and released.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Exception e) {
                Log.e(logTag, "closeCamera failed ", e);
            }
        }
    }

    /**
     * Only openCamera starts this loop, and only when the focus mode is AUTO. It triggers a focus
     * pass and reschedules itself every 2000 ms.
     */
    private void startAutoFocus() {
        if (camera == null) {
            return;
        }
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {}
            });
        } catch (Exception e) {
            // If autoFocus throws, for example on a released camera, no further pass is posted,
            // which ends the loop.
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAutoFocus();
            }
        }, 2000);
    }

    private void handleResult(int result) {
        // Results are posted asynchronously, so one can arrive after the activity has begun
        // finishing and must be ignored.
        if (isFinishing()) {
            return;
        }

        if (result == 0) {
            String plate = results[0];
            if (!TextUtils.isEmpty(plate)) {
                recognized = true;
                // Shuts down the shared executor so that no queued frame tasks start after the
                // plate is accepted.
                OcrExecutor.shutdown();
                plateIndicator.setText("识别成功");
                closeCamera();
                // For any action other than 1, 2 or 3, the camera is closed but the activity stays
                // open.
                switch (action) {
                    case 1:
                    case 3:
                        Intent intent = new Intent();
                        intent.putExtra("extra_plate_number", plate);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
                        break;
                    case 2:
                        Intent intent1 = new Intent(this, PlateNumberActivity.class);
                        intent1.putExtra("extra_plate_number", plate);
                        intent1.putExtra("extra_gain_mode", 2);
                        intent1.putExtra("extra_number_usefor", 1);
                        startActivity(intent1);
                        overridePendingTransition(R.anim.page_open_in, R.anim.page_open_out);
                        // finish runs after startActivity, so the user moves on to
                        // PlateNumberActivity rather than back to this screen.
                        finish();
                        break;
                }
            }
        } else {
            Log.e(logTag, "Recognize failed, return code: " + result);
        }
    }

    /**
     * Defaults to 480x640. With a single supported size, that size is used. Otherwise, each loop
     * keeps raising optimalWidth, so it ends on the widest eligible size at least 480 wide, where
     * eligible means height within maxHeight or width within maxWidth. For example, with sizes
     * 1920x1080, 1280x720 and 640x480 on a 1080x1920 surface, 1920x1080 fails both bounds, and
     * 1280x720 passes the cross-multiplied aspect test (1280*1080 equals 720*1920), so it wins.
     */
    private PreviewSize choosePreviewSize(Camera camera, int maxWidth, int maxHeight) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        int optimalWidth = 480;
        int optimalHeight = 640;
        if (sizes.size() == 1) {
            Camera.Size size = sizes.get(0);
            optimalWidth = size.width;
            optimalHeight = size.height;

            AppLog.debug("最佳预览尺寸:" + size.width + "*" + size.height);
        } else {
            // Prefer the largest size whose aspect ratio matches the surface
            for (int i = 0; i < sizes.size(); i++) {
                Camera.Size size = sizes.get(i);
                if ((size.height <= maxHeight || size.width <= maxWidth) && optimalWidth <= size.width) {
                    // Cross-multiplication avoids float division. It matches when the preview
                    // width-to-height ratio equals the surface height-to-width ratio.
                    if (size.width * surfaceView.getWidth() == size.height * surfaceView.getHeight()) {
                        optimalWidth = size.width;
                        optimalHeight = size.height;
                        aspectMatched = true;
                    }
                }
            }
            // When no size matched the aspect ratio, the same bounds are applied without it. If
            // nothing qualifies, the 480x640 default is returned.
            if (!aspectMatched) {
                for (int i = 0; i < sizes.size(); i++) {
                    Camera.Size size = sizes.get(i);
                    if ((size.height <= maxHeight || size.width <= maxWidth) && optimalWidth <= size.width) {
                        optimalWidth = size.width;
                        optimalHeight = size.height;
                    }
                }
            }
        }
        PreviewSize pSize = new PreviewSize();
        pSize.width = optimalWidth;
        pSize.height = optimalHeight;
        return pSize;
    }

    private void bindRecogService() {
        // onCreate sets visible to true and dark to false, so model 2 is what this screen normally
        // selects. The static field is set before the service is bound.
        if (config.visible && !config.dark) {
            RecogService.recogModel = 2;
        } else {
            RecogService.recogModel = 0;
        }
        Intent intent = new Intent(this, RecogService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.camera_surface_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push-buffer surfaces are what the legacy Camera preview needs on older Android versions.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        plateIndicator = (PlateIndicator) findViewById(R.id.plate_indicator);

        flashButton = (ImageView) findViewById(R.id.flash_button);
        boolean hasFlash = getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (!hasFlash) {
            flashButton.setVisibility(View.GONE);
        } else {
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (camera == null) {
                        return;
                    }
                    Camera.Parameters parameters;
                    try {
                        parameters = camera.getParameters();
                    } catch (RuntimeException e) {
                        Utils.showToast(appContext, "闪光灯操作失败！");
                        return;
                    }
                    // The torch toggle lowers exposure compensation to -1 while the light is on
                    // and restores 0 when it is turned off.
                    if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        parameters.setExposureCompensation(0);
                    } else {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        parameters.setExposureCompensation(-1);
                    }
                    try {
                        camera.setParameters(parameters);
                    } catch (Exception e) {
                        Utils.showToast(appContext, "闪光灯操作失败！");
                    }
                }
            });
        }
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCamera();
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
            }
        });
        findViewById(R.id.manual_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enabled) {
                    return;
                }
                enabled = false;
                closeCamera();
                // Action 1 finishes without calling setResult, so the caller gets RESULT_CANCELED
                // and handles manual entry itself. The other actions open PlateNumberActivity
                // directly.
                if (action == 1) {
                    finish();
                    overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
                } else {
                    Intent intent = new Intent(PlateRecogActivity.this, PlateNumberActivity.class);
                    intent.putExtra("extra_number_usefor", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.page_open_in, R.anim.page_open_out);
                    finish();
                }
            }
        });
        // Action 3 offers no manual fallback, so the button is hidden.
        findViewById(R.id.manual_button).setVisibility(action != 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs from surfaceCreated, so the surface holder is valid for setPreviewDisplay. Any failure
     * is logged, and the camera field may then hold an opened but unused camera.
     */
    private void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPictureFormat(PixelFormat.JPEG);
                // Continuous focus is preferred because it needs no refocus loop. AUTO is the
                // fallback, and it is the only mode that starts startAutoFocus.
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                // Must run before setParameters, because it sets the preview size on the same
                // parameters object and queues callback buffers on the open camera.
                configureCamera(parameters);
                camera.setParameters(parameters);
                camera.setDisplayOrientation(displayOrientation);
                camera.setPreviewDisplay(surfaceHolder);
                // With-buffer callbacks deliver frames only into buffers added through
                // addCallbackBuffer, which configureCamera supplies and onPreviewFrame returns.
                camera.setPreviewCallbackWithBuffer(this);
                camera.startPreview();
                if (Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode())) {
                    startAutoFocus();
                }
            } catch (Exception e) {
                Log.e(logTag, "openCamera failed ", e);
            }
        }
    }

    private void unbindRecogService() {
        if (recogBinder != null) {
            unbindService(serviceConnection);
        }
    }
    /**
     * Runs on the main thread from onServiceConnected. A non-zero SDK init code leaves initialized
     * false, so recognition never starts and the user only sees a toast.
     */
    private void initRecognizer() {
        try {
            initResult = recogBinder.getInitPlateIDSDK();
            if (initResult == 0) {
                PlateCfgParameter plateCfg = new PlateCfgParameter();
                // Each DisplaySettings field is copied into the plate configuration before
                // setRecogArgu applies it.
                plateCfg.nOCR_Th = config.columns;
                plateCfg.nPlateLocate_Th = config.rows;
                plateCfg.szProvince = config.caption;
                plateCfg.individual = config.margin1;
                plateCfg.tworowyellow = config.margin2;
                plateCfg.armpolice = config.margin3;
                plateCfg.tworowarmy = config.margin4;
                plateCfg.tractor = config.margin5;
                plateCfg.embassy = config.margin6;
                plateCfg.armpolice2 = config.margin7;
                plateCfg.consulate = config.margin8;
                plateCfg.newEnergy = config.margin9;
                recogBinder.setRecogArgu(plateCfg, 6);
                recognitionParameter.devCode = config.sourceName;
                // Passed through to the recognizer with each frame.
                recognitionParameter.plateIDCfg.scale = 1;
                initialized = true;
            } else {
                Utils.showToast(appContext, "sdk init failed, wrong code: " + initResult);
            }
        } catch (Exception e) {
            Log.e(logTag, "service init failed", e);
        }
    }

    private void configureCamera(Camera.Parameters parameters) {
        PreviewSize pSize = choosePreviewSize(camera, 1280, 960);
        parameters.setPreviewSize(pSize.width, pSize.height);

        // The size is read back from the parameters because that is the value the buffers and crop
        // box must match.
        Camera.Size previewSize = parameters.getPreviewSize();
        recognitionParameter.height = previewSize.height;
        recognitionParameter.width = previewSize.width;
        recognitionParameter.devCode = ApiPaths.opaqueKey;

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        displayOrientation = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                displayOrientation = 0;
                break;
            case Surface.ROTATION_90:
                displayOrientation = 90;
                break;
            case Surface.ROTATION_180:
                displayOrientation = 180;
                break;
            case Surface.ROTATION_270:
                displayOrientation = 270;
                break;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(0, cameraInfo);
        // Combines the camera mount angle with the screen rotation. For example, a sensor mounted
        // at 90 degrees on a screen at rotation 0 gives 90, and at rotation 90 it gives 0.
        displayOrientation = (cameraInfo.orientation - displayOrientation + 360) % 360;

        // Limit the recognition area to the indicator box, rotated with the preview
        switch (displayOrientation) {
            // The crop box is centred on the preview. Its half-extents come from
            // PlateIndicator.scale and scaleThird, and bRotate 0 to 3 tells the recognizer which
            // of the four orientations applies. At 0 and 180 degrees, the box is built on the
            // width.
            case 0: {
                int paddingWidth = PlateIndicator.scale(previewSize.width) / 2;
                int paddingHeight = PlateIndicator.scaleThird(previewSize.width) / 2;
                TH_PlateIDCfg plateIDCfg = recognitionParameter.plateIDCfg;
                plateIDCfg.bRotate = 0;
                plateIDCfg.left = previewSize.width / 2 - paddingHeight;
                plateIDCfg.right = previewSize.width / 2 + paddingHeight;
                plateIDCfg.top = previewSize.height / 2 - paddingWidth;
                plateIDCfg.bottom = previewSize.height / 2 + paddingWidth;
                break;
            }
            // At 90 and 270 degrees, the half-extents are built from the preview height, and
            // left/right and top/bottom take the rotated axes.
            case 90: {
                int paddingWidth = PlateIndicator.scale(previewSize.height) / 2;
                int paddingHeight = PlateIndicator.scaleThird(previewSize.height) / 2;
                TH_PlateIDCfg plateIDCfg = recognitionParameter.plateIDCfg;
                plateIDCfg.bRotate = 1;
                plateIDCfg.left = previewSize.height / 2 - paddingWidth;
                plateIDCfg.right = previewSize.height / 2 + paddingWidth;
                plateIDCfg.top = previewSize.width / 2 - paddingHeight;
                plateIDCfg.bottom = previewSize.width / 2 + paddingHeight;
                break;
            }
            case 180: {
                int paddingWidth = PlateIndicator.scale(previewSize.width) / 2;
                int paddingHeight = PlateIndicator.scaleThird(previewSize.width) / 2;
                TH_PlateIDCfg plateIDCfg = recognitionParameter.plateIDCfg;
                plateIDCfg.bRotate = 2;
                plateIDCfg.left = previewSize.width / 2 - paddingHeight;
                plateIDCfg.right = previewSize.width / 2 + paddingHeight;
                plateIDCfg.top = previewSize.height / 2 - paddingWidth;
                plateIDCfg.bottom = previewSize.height / 2 + paddingWidth;
                break;
            }
            case 270: {
                int paddingWidth = PlateIndicator.scale(previewSize.height) / 2;
                int paddingHeight = PlateIndicator.scaleThird(previewSize.height) / 2;
                TH_PlateIDCfg plateIDCfg = recognitionParameter.plateIDCfg;
                plateIDCfg.bRotate = 3;
                plateIDCfg.left = previewSize.height / 2 - paddingWidth;
                plateIDCfg.right = previewSize.height / 2 + paddingWidth;
                plateIDCfg.top = previewSize.width / 2 - paddingHeight;
                plateIDCfg.bottom = previewSize.width / 2 + paddingHeight;
                break;
            }
        }

        // getBitsPerPixel returns bits, which is why the product is divided by 8. With the default
        // NV21 format at 1280x960, that is 1280*960*12/8 = 1,843,200 bytes per buffer.
        int bytesPerPixel = ImageFormat.getBitsPerPixel(parameters.getPreviewFormat());
        int bufferSize = previewSize.height * previewSize.width * bytesPerPixel / 8;
        // The loop runs for i from 0 to 5, queueing six buffers so that frames can keep arriving
        // while earlier ones are still being copied.
        for (int i = 0; i <= 5; i++) {
            byte[] buffer = new byte[bufferSize];
            camera.addCallbackBuffer(buffer);
        }
    }

    /**
     * Runs on an OcrExecutor worker. The interrupted and recognized checks stop stale frames
     * before the costly doRecogDetail call. A non-zero return code is logged, and only a success
     * is posted to the HttpManager handler.
     */
    private void recognizeFrame(final byte[] data, final Runnable runnable) {
        recognitionParameter.picByte = data;
        try {
            if(!config.dark){
                Thread thread = Thread.currentThread();
                AppLog.debugWithTag("startOcr", ": start doRecogDetail-" + thread.getName());
                // Passes the task's own runnable to OcrExecutor.remove before the recognition work
                // begins.
                OcrExecutor.remove(runnable);
                if(thread.isInterrupted()){
                    return;
                }
                if (recognized) {
                    return;
                }
                results = recogBinder.doRecogDetail(recognitionParameter);
                final int result = recogBinder.getnRet();
                AppLog.debugWithTag("startOcr", ":have result,next getRecogResult");
                if (result != 0) {
                    Log.e(logTag, "Recognize failed, return code: " + result);
                    return;
                }
                HttpManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The checks are repeated when the posted task runs because another
                        // frame's task can reassign results first. The NullPointerException catch
                        // covers results becoming null between the checks.
                        try {
                            if (results == null) {
                                return;
                            }
                            if (results.length == 0) {
                                return;
                            }
                            if (TextUtils.isEmpty(results[0])) {
                                return;
                            }
                            if (TextUtils.isEmpty(results[0].trim())) {
                                return;
                            }
                        } catch (NullPointerException e){
                            return;
                        }
                        // Several frames can reach this point, and this check lets only the first
                        // successful one through.
                        if(recognized){
                            return;
                        }
                        handleResult(result);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(logTag,"doRecogDetail/getnRet failed:" + e.getMessage());
        }
    }

    private void initData() {
        bindRecogService();

        IntentFilter screenReceiverIf = new IntentFilter();
        screenReceiverIf.addAction(Intent.ACTION_SCREEN_ON);
        screenReceiverIf.addAction(Intent.ACTION_SCREEN_OFF);
        // Android 14 and later require an explicit export flag
        if (Build.VERSION.SDK_INT >= 34) {
            registerReceiver(screenReceiver, screenReceiverIf, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenReceiver, screenReceiverIf);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        // Must be called before setContentView, or the window feature request throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_plate_recog);

        Intent intent = getIntent();
        // The early return skips binding and receiver registration, which is why onDestroy
        // tolerates an unregistered receiver.
        if (intent == null) {
            finish();
            return;
        }

        config = new DisplaySettings();
        config.visible = true;
        config.dark = false;

        // Read before initViews, because the manual button's visibility depends on it.
        action = intent.getIntExtra("extra_action", 1);

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OcrExecutor.shutdown();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, as happens when onCreate returns early.
            unregisterReceiver(screenReceiver);
        } catch (Exception e){
        }
        unbindRecogService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same exit path as the back button: release the camera, report cancellation and
            // finish. The event is still passed on to the superclass.
            closeCamera();
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if(!initialized){
            return;
        }
        // The frame is copied because the original buffer goes back to the camera at the end of
        // this method and will be overwritten.
        final byte[] frame = data.clone();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The state is checked again when the task runs, since it may have been queued
                // before a plate was recognized.
                if (recogBinder != null && initResult == 0 && !recognized) {
                    Thread thread = Thread.currentThread();
                    AppLog.debugWithTag("startOcr", ": start-method-startOcr-" + thread.getName());
                    if(thread.isInterrupted()){
                        return;
                    }
                    recognizeFrame(frame, this);
                }
            }
        };
        AppLog.debugWithTag("startOcr", ": onPreviewFrame-startOcrRun");
        OcrExecutor.execute(runnable);
        // Returning the buffer keeps the pool of six in circulation. Without this, the camera
        // would stop delivering frames once every buffer was held.
        camera.addCallbackBuffer(data);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera opens only once a surface exists, both on first show and after the screen-on
        // receiver makes the view visible again.
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing the camera here frees it for other apps while the surface is gone.
        closeCamera();
    }

    /**
     * Mutable width and height pair returned by choosePreviewSize.
     */
    static class PreviewSize {
        int width;
        int height;
    }
}
