package com.draveto.auto;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.business.ui.activity.PlateNumberActivity;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.open.OCRActivity;
import com.draveto.auto.recog.plate.PlateRecogActivity;
import com.kernal.plateid.RecogService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSigningInfo;

import java.lang.reflect.Field;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.prefs().edit().putBoolean("KEY_SHOW_BUSINESS_GUIDE", false).commit();
        main = TestApp.loginEmployee(server);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the system binds the recogniser's service and creates it
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecogService.class),
                Robolectric.setupService(RecogService.class).onBind(null));
        // the device's back camera
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the recognition screen the intent names, with its surface shown and the camera delivering this frame. */
    static PlateRecogActivity recognise(Intent intent, byte[] frame) throws Exception {
        PlateRecogActivity recog = Robolectric.buildActivity(PlateRecogActivity.class, intent).setup().get();
        SurfaceView surface = recog.findViewById(R.id.camera_surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        Field field = PlateRecogActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        shadowOf((Camera) field.get(recog)).invokePreviewCallback(frame);
        TestApp.waitFor(recog::isFinishing);
        return recog;
    }

    /** Job 9: the keypad's recognition button, a frame showing a plate, the plate back on the keypad, the order made for it. */
    @Test
    public void recognisedPlateOpensOrder() throws Exception {
        TestApp.tap(main, R.id.createOrderBtn);
        PlateNumberActivity plate = Robolectric.buildActivity(PlateNumberActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestApp.tap(plate, R.id.btn_recognition);
        ShadowActivity.IntentForResult started = shadowOf(plate).getNextStartedActivityForResult();
        byte[] frame = {7, 1, 2, 3};
        RecogService.show(frame, "京A12345");
        PlateRecogActivity recog = recognise(started.intent, frame);
        assertEquals(Activity.RESULT_OK, shadowOf(recog).getResultCode());
        shadowOf(plate).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(recog).getResultIntent());
        TestApp.tap(plate, R.id.btn_confirm);
        TestApp.waitFor(() -> shadowOf(plate).peekNextStartedActivity() != null);
        CollectOrderDetailsActivity detail = Robolectric.buildActivity(CollectOrderDetailsActivity.class,
                shadowOf(plate).getNextStartedActivity()).setup().get();
        TestApp.waitFor(() -> "京A12345".equals(detail.order.carInfo.plate_num));
    }

    /** Installs an app of this package name signed with this certificate (the app's own package when it is installed). */
    static void install(String name, String certificate) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = pm.getInternalMutablePackageInfo(name);
        if (info == null) {
            info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
        }
        info.signatures = new Signature[] {new Signature(certificate)};
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(info.signatures);
        pm.installPackage(info);
    }

    /** Job 72: a partner app signed like this one asks OCRActivity for a plate and gets it back; an app signed otherwise is refused. */
    @Test
    public void ocrAnswersSignedCallerOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app.getPackageName(), "0a0b0c");
        install("com.partner.fleet", "0a0b0c");
        install("com.other.app", "0d0e0f");
        OCRActivity other = askOcr("com.other.app");
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivityForResult());
        OCRActivity ocr = askOcr("com.partner.fleet");
        ShadowActivity.IntentForResult started = shadowOf(ocr).getNextStartedActivityForResult();
        byte[] frame = {4, 2};
        RecogService.show(frame, "粤B54321");
        PlateRecogActivity recog = recognise(started.intent, frame);
        shadowOf(ocr).receiveResult(started.intent, shadowOf(recog).getResultCode(), shadowOf(recog).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(ocr).getResultCode());
        assertEquals("粤B54321", shadowOf(ocr).getResultIntent().getStringExtra("extra_plate_number"));
    }

    /** Another app (this package name) starts the OCR screen asking for a plate. */
    static OCRActivity askOcr(String caller) {
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), OCRActivity.class).putExtra("extra_action", 101);
        ActivityController<OCRActivity> controller = Robolectric.buildActivity(OCRActivity.class, ask);
        shadowOf(controller.get()).setCallingPackage(caller);
        while (shadowOf(controller.get()).getNextStartedActivityForResult() != null) {
            // screens started before this one
        }
        return controller.setup().get();
    }
}
