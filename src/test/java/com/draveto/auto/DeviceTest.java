/*
 * Drives the app's device features under Robolectric against the server from ServerTest: camera
 * plate and VIN recognition, the OCR screen other apps call, Bluetooth slip printing and barcode
 * scanning. setUp opens the main screen and prepares what every path needs: camera permission, the
 * bound recognition service, and a back camera turned 90 degrees. Each test walks the screens by
 * taking the intent an activity recorded and building the next activity from it. Results are
 * handed back with receiveResult, since Robolectric starts nothing on its own. Recognition screens
 * go through recognise, which feeds one camera frame and waits for the screen to finish.
 */
package com.draveto.auto;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Parcel;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draveto.auto.business.data.model.Employee;
import com.draveto.auto.business.ui.activity.CarOwerActivity;
import com.draveto.auto.business.ui.activity.CollectOrderDetailsActivity;
import com.draveto.auto.business.ui.activity.ConstructionOrderPrintActivity;
import com.draveto.auto.business.ui.fragment.PurchaseOrderDetailFragment;
import com.draveto.auto.main.ui.activity.SmartFragmentActivity;
import com.draveto.auto.print.PrinterActivity;
import com.draveto.auto.business.ui.activity.PlateNumberActivity;
import com.draveto.auto.main.ui.activity.MainActivity;
import com.draveto.auto.open.OCRActivity;
import com.draveto.auto.recog.plate.PlateRecogActivity;
import com.draveto.auto.recog.vin.NewVinRecogActivity;
import com.kernal.plateid.RecogService;
import com.kernal.vinrecog.VinRecogEngine;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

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

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;

import printer.BluetoothPrinter;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends ServerTest {
    /**
     * The logged-in main screen, rebuilt before every test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = TestApp.mainScreen(server);
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any recognition or scanner screen starts, so their camera permission
        // checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the system binds the recogniser's service and creates it
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecogService.class),
                Robolectric.setupService(RecogService.class).onBind(null));
        // the device's back camera
        Camera.CameraInfo back = new Camera.CameraInfo();
        // The quarter turn that the barcode test accounts for when laying the code down the frame.
        back.orientation = 90;
        // Registered as camera id 0.
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Starts the recognition screen the intent names, with its surface shown and the camera delivering this frame. */
    static <T extends Activity> T recognise(Class<T> screen, int surfaceId, Intent intent, byte[] frame) throws Exception {
        // setup runs create, start and resume before the surface is faked.
        T recog = Robolectric.buildActivity(screen, intent).setup().get();
        SurfaceView surface = recog.findViewById(surfaceId);
        // Robolectric's fake holder never creates a surface by itself. Every callback the screen
        // registered is told the surface exists before the camera field is read.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Reads the field named camera that is declared on the screen class itself; a screen
        // without such a field throws NoSuchFieldException.
        Field field = screen.getDeclaredField("camera");
        field.setAccessible(true);
        // Delivers one preview frame through the camera's preview callback; the screen must
        // recognise it and finish with its result.
        shadowOf((Camera) field.get(recog)).invokePreviewCallback(frame);
        TestApp.waitFor(recog::isFinishing);
        return recog;
    }

    /** The keypad's recognition button, a frame showing a plate, the plate back on the keypad, the order made for it. */
    @Test
    public void recognisedPlateOpensOrder() throws Exception {
        TestApp.tap(main, R.id.createOrderBtn);
        PlateNumberActivity plate = Robolectric.buildActivity(PlateNumberActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestApp.tap(plate, R.id.btn_recognition);
        // The recognition screen is started for a result. Its intent is kept to build that screen
        // and later to route the result back.
        ShadowActivity.IntentForResult started = shadowOf(plate).getNextStartedActivityForResult();
        byte[] frame = {7, 1, 2, 3};
        // Pairs this frame with the plate before recognise delivers the same array.
        RecogService.show(frame, "京A12345");
        PlateRecogActivity recog = recognise(PlateRecogActivity.class, R.id.camera_surface_view, started.intent, frame);
        assertEquals(Activity.RESULT_OK, shadowOf(recog).getResultCode());
        // The keypad receives the result as if the recognition screen had returned to it.
        shadowOf(plate).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(recog).getResultIntent());
        // the recognition screen's intent leaves the started-activity queue, so the wait below is for the order screen
        shadowOf(plate).clearNextStartedActivities();
        TestApp.tap(plate, R.id.btn_confirm);
        // The order screen is started asynchronously after confirm, so the test waits for its
        // intent to appear.
        TestApp.waitFor(() -> shadowOf(plate).peekNextStartedActivity() != null);
        CollectOrderDetailsActivity detail = Robolectric.buildActivity(CollectOrderDetailsActivity.class,
                shadowOf(plate).getNextStartedActivity()).setup().get();
        // The plate reaches the order's car info only once loading finishes, hence the wait.
        TestApp.waitFor(() -> "京A12345".equals(detail.order.carInfo.plate_num));
    }

    /** Installs an app of this package name signed with this certificate (the app's own package when it is installed). */
    static void install(String name, String certificate) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Reuses an existing entry, such as the app's own package, so only its signatures change.
        // Otherwise a bare PackageInfo with a matching ApplicationInfo is made.
        PackageInfo info = pm.getInternalMutablePackageInfo(name);
        if (info == null) {
            info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
        }
        // Signature(String) takes hex-encoded bytes. Setting both the legacy array and the
        // SigningInfo lets either lookup see the same certificate.
        info.signatures = new Signature[] {new Signature(certificate)};
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(info.signatures);
        pm.installPackage(info);
    }

    /** A partner app signed like this one asks OCRActivity for a plate and gets it back; an app signed otherwise is refused. */
    @Test
    public void ocrAnswersSignedCallerOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app and the partner share a certificate while the other app has a different one,
        // which is all that separates the two calls below.
        install(app.getPackageName(), "0a0b0c");
        install("com.partner.fleet", "0a0b0c");
        install("com.other.app", "0d0e0f");
        // Action 101 asks for a plate, as the plate extra checked at the end shows.
        OCRActivity other = askOcr("com.other.app", 101);
        assertTrue(other.isFinishing());
        // A refused caller finishes without any recognition screen being started.
        assertNull(shadowOf(other).getNextStartedActivityForResult());
        OCRActivity ocr = askOcr("com.partner.fleet", 101);
        ShadowActivity.IntentForResult started = shadowOf(ocr).getNextStartedActivityForResult();
        byte[] frame = {4, 2};
        RecogService.show(frame, "粤B54321");
        PlateRecogActivity recog = recognise(PlateRecogActivity.class, R.id.camera_surface_view, started.intent, frame);
        // Result code and data are passed on unchanged, and OCRActivity turns them into its own
        // result for the caller.
        shadowOf(ocr).receiveResult(started.intent, shadowOf(recog).getResultCode(), shadowOf(recog).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(ocr).getResultCode());
        assertEquals("粤B54321", shadowOf(ocr).getResultIntent().getStringExtra("extra_plate_number"));
    }

    /** Another app (this package name) starts the OCR screen asking for a plate. */
    static OCRActivity askOcr(String caller, int action) {
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), OCRActivity.class).putExtra("extra_action", action);
        ActivityController<OCRActivity> controller = Robolectric.buildActivity(OCRActivity.class, ask);
        // Set on the built but not yet created activity, so onCreate already sees the caller.
        shadowOf(controller.get()).setCallingPackage(caller);
        // Each call removes one queued intent, so the empty loop drains what earlier screens
        // recorded.
        while (shadowOf(controller.get()).getNextStartedActivityForResult() != null) {
            // screens started before this one
        }
        return controller.setup().get();
    }

    /**
     * A service line of an order made through the app opens its commission page, gets a mechanic and its
     * figures, and is printed on the paired printer: the slip's ESC/POS bytes (initialise first) reach the socket.
     */
    @Test
    public void constructionOrderPrints() throws Exception {
        // The catalog entry, priced at 30, is what the commission page's figure is checked against
        // later.
        server.orderRoutes.serviceCatalog.put(601L, com.google.gson.JsonParser.parseString(
                "{\"guid\":601,\"name\":\"洗车\",\"price\":30}").getAsJsonObject());
        // The order number ends in 12345, and the printed slip must carry it after TestApp.prefix.
        CollectOrderDetailsActivity detail = TestApp.createOrder(main, "12345");
        TestApp.pick(detail, R.id.btn_add_service, "extra_data", TestApp.service(601));
        // The service line is added asynchronously.
        TestApp.waitFor(() -> detail.order.serviceOrders.size() == 1);
        ((android.widget.ListView) detail.findViewById(R.id.list_service_orders)).performItemClick(null, 0, 0);
        // The list item opens SmartFragmentActivity for a result, naming the fragment to host in
        // its extra.
        Intent open = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(PurchaseOrderDetailFragment.class.getName(), open.getStringExtra("extra_fragment_class_name"));
        SmartFragmentActivity page = Robolectric.buildActivity(SmartFragmentActivity.class, open).setup().get();
        TestApp.tap(page, R.id.add_exe_deduct_button);
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        // The mechanic picker is not run; its result is built here instead. The Employee is
        // written to a Parcel, and the raw bytes travel as extra_data.
        Employee mechanic = new Employee();
        mechanic.guid = 5001;
        mechanic.name = "李明";
        Parcel e = Parcel.obtain();
        mechanic.writeToParcel(e);
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_data", e.marshall()));
        // The dialog shown after the pick is confirmed before calculating.
        TestApp.press(TestApp.shownDialog().findViewById(R.id.confirm_button));
        TestApp.tap(page, R.id.calculate_button);
        android.widget.TextView figures = page.findViewById(R.id.item_total_view);
        // Waits only for the label's prefix, then asserts the exact text, so a wrong total shows
        // up in the failure.
        TestApp.waitFor(() -> figures.getText().toString().startsWith("本项"));
        assertEquals("本项：30元", figures.getText().toString());
        TestApp.tap(page, R.id.print_btn);
        ConstructionOrderPrintActivity slip = Robolectric.buildActivity(ConstructionOrderPrintActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // the paired printer, with Bluetooth on and allowed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        // Bluetooth is on with one bonded device, so that device is what the printer screen can
        // list.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("GP-58");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        TestApp.tap(slip, R.id.print_btn);
        PrinterActivity printer = Robolectric.buildActivity(PrinterActivity.class,
                shadowOf(slip).getNextStartedActivity()).setup().get();
        RecyclerView devices = printer.findViewById(R.id.devices_list);
        // Measured and laid out by hand so the RecyclerView binds its first row; without layout,
        // findViewHolderForAdapterPosition returns null.
        devices.measure(0, 0);
        devices.layout(0, 0, 480, 800);
        // Tapping the first row connects to the bonded printer in the background, which
        // isConnected reports.
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestApp.waitFor(BluetoothPrinter::isConnected);
        TestApp.tap(printer, R.id.bottom_button_right);
        // socket is a static field of BluetoothPrinter, hence get(null). Its shadow's output sink
        // holds every byte written.
        Field field = BluetoothPrinter.class.getDeclaredField("socket");
        field.setAccessible(true);
        InputStream sink = shadowOf((BluetoothSocket) field.get(null)).getOutputStreamSink();
        // available() covers everything written so far, so one read takes the whole slip.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        // Decoded as GB2312 so the Chinese slip text can be matched.
        String text = new String(bytes, Charset.forName("GB2312"));
        // The first two bytes must be ESC @ (27, '@'), the ESC/POS initialise command, ahead of
        // the title, order number, service line and mechanic.
        assertTrue(text, bytes[0] == 27 && bytes[1] == '@' && text.contains("施工单")
                && text.contains(TestApp.prefix + "12345") && text.contains("施工项目：洗车") && text.contains("负 责 人：李明"));
    }

    /**
     * VIN recognition: the car data screen's scan button, a frame showing a VIN, the VIN saved with the car; a partner
     * app asking OCRActivity for a VIN (102) gets one back.
     */
    @Test
    public void recognisedVinSavedAndAnswered() throws Exception {
        // A new order supplies a plate whose car record exists on the server.
        String plate = TestApp.createOrder(main, "24002").order.carInfo.plate_num;
        CarOwerActivity edit = CarTest.carData(plate);
        TestApp.tap(edit, R.id.iv_vin_recog);
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        byte[] frame = {9, 8, 7};
        // Pairs this frame with the VIN before the recogniser reads it.
        VinRecogEngine.show(frame, "LSVAU2180N2183294");
        // The VIN screen previews on livePreview rather than the plate screen's surface.
        NewVinRecogActivity recog = recognise(NewVinRecogActivity.class, R.id.livePreview, started.intent, frame);
        shadowOf(edit).receiveResult(started.intent, shadowOf(recog).getResultCode(), shadowOf(recog).getResultIntent());
        TestApp.tap(edit, R.id.btn_save);
        // The screen finishes after saving, and only then is the server's car record checked.
        TestApp.waitFor(edit::isFinishing);
        assertEquals("LSVAU2180N2183294", server.orderRoutes.cars.get(plate).get("vin"));

        // Robolectric resets installed packages between tests, so both packages are installed
        // again here.
        install(RuntimeEnvironment.getApplication().getPackageName(), "0a0b0c");
        install("com.partner.fleet", "0a0b0c");
        // Action 102 asks for a VIN, and the answer comes back in extra_vin_number rather than the
        // plate extra.
        OCRActivity ocr = askOcr("com.partner.fleet", 102);
        started = shadowOf(ocr).getNextStartedActivityForResult();
        byte[] partnerFrame = {3, 3};
        VinRecogEngine.show(partnerFrame, "LFV2A21K5E3012345");
        recog = recognise(NewVinRecogActivity.class, R.id.livePreview, started.intent, partnerFrame);
        shadowOf(ocr).receiveResult(started.intent, shadowOf(recog).getResultCode(), shadowOf(recog).getResultIntent());
        assertEquals("LFV2A21K5E3012345", shadowOf(ocr).getResultIntent().getStringExtra("extra_vin_number"));
    }

    /**
     * Barcode scanning: the storage menu's scan button opens the scanner, the camera shows a product's EAN-13 code,
     * ZXing reads it in the scanner's own preview callback and the bind screen opens for it.
     */
    @Test
    public void scannedBarcodeOpensBind() throws Exception {
        TestApp.press(main.findViewById(R.id.tab_btn_local));
        TestApp.tap(main, R.id.btn_scan);
        // The scanner is started for a result from the main screen.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        SmartFragmentActivity scanner = Robolectric.buildActivity(SmartFragmentActivity.class, scan.intent).setup().get();
        // The scanner fragment's root view is the ZXingScannerView.
        ZXingScannerView view = (ZXingScannerView) scanner.getSupportFragmentManager().getFragments().get(0).getView();
        // Waits until the scanner has added its preview child.
        TestApp.waitFor(() -> view.getChildCount() > 0);
        // the preview's surface is ready (Robolectric's holder has none, so surfaceChanged would stop short)
        ((CameraPreview) view.getChildAt(0)).showCameraPreview();
        // The camera sits in a private field of BarcodeScannerView; reflection reaches the camera
        // whose preview callback the scanner set.
        Field wrapper = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
        wrapper.setAccessible(true);
        Camera camera = ((CameraWrapper) wrapper.get(view)).mCamera;
        // the back camera is turned a quarter: the code runs down the landscape frame (NV21, luminance first)
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Width and height are swapped because the camera is turned 90 degrees, so the framing box
        // is asked for in portrait terms.
        Rect box = view.getFramingRectInPreview(size.height, size.width);
        // The code is drawn box.width() wide and size.width tall, so every frame column x has a
        // code row.
        BitMatrix code = new MultiFormatWriter().encode("6901234567892", BarcodeFormat.EAN_13, box.width(), size.width);
        // NV21 holds width × height luminance bytes followed by half as many chroma bytes: 640 ×
        // 480 gives 307200 + 153600 = 460800. Every byte starts at 255, which is white in the
        // luminance plane.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Frame row y maps to code column size.height − 1 − y − box.left. With height 480
                // and box.left 40, row 0 maps to column 439 and row 439 to column 0, while rows
                // beyond stay white. Frame column x is the code row.
                int col = size.height - 1 - y - box.left;
                // Only black modules are written, as 0 in the luminance plane; chroma stays
                // untouched.
                if (col >= 0 && col < code.getWidth() && code.get(col, x)) frame[y * size.width + x] = 0;
            }
        }
        // The frame goes to the scanner's own preview callback, where ZXing decodes it.
        shadowOf(camera).invokePreviewCallback(frame);
        TestApp.waitFor(scanner::isFinishing);
        // The scan result is routed back to the main screen, which then starts the bind screen.
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Activity bind = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("6901234567892", ((TextView) bind.findViewById(R.id.bar_code)).getText().toString());
    }
}
