/*
 * Robolectric tests of the scan page of the main tabbed screen, driven by the camera, by direct
 * results, by gallery picks and by the camera permission answers. A fake back camera is registered
 * before each test. launchWithCamera grants the permission, waits until the scanner view has
 * opened that camera, and starts its preview. showCamera then feeds the camera synthetic NV21
 * frames that hold a QR code made from given text. Outcomes are read from the next started
 * activity, the history JSON stored in shared preferences, the vibrator and clipboard shadows,
 * toasts and dialogs. Whatever camera the scanner opened is stopped after each test.
 */
package com.caldanor.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.HeldCameras;
import com.caldanor.dataprovider.HistoryDataProvider;
import com.caldanor.qrcodescanner.TabActivity;
import com.caldanor.qrtypes.BooksActivity;
import com.caldanor.qrtypes.CalenderActivity;
import com.caldanor.qrtypes.ContactsActivity;
import com.caldanor.qrtypes.EmailActivity;
import com.caldanor.qrtypes.GeoLocationActivity;
import com.caldanor.qrtypes.PhoneNumberActivity;
import com.caldanor.qrtypes.ProductsActivity;
import com.caldanor.qrtypes.SmsActivity;
import com.caldanor.qrtypes.TextActivity;
import com.caldanor.qrtypes.UrlActivity;
import com.caldanor.qrtypes.WifiActivity;
import com.caldanor.utils.MyScannerView;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraWrapper;
import qrcodereader.barcodereader.qrcodescanner.barcodescanner.R;

import static com.caldanor.TestSupport.app;
import static com.caldanor.TestSupport.launchMain;
import static com.caldanor.TestSupport.nextStarted;
import static com.caldanor.TestSupport.page;
import static com.caldanor.TestSupport.prefs;
import static com.caldanor.TestSupport.qr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {

    /**
     * Set only by launchWithCamera, except scan in typeRules and activity in the gallery and
     * permission tests; scanner stays null when no camera was opened, which stopCamera relies on.
     */
    private TabActivity activity;
    private ScanFragment scan;
    private MyScannerView scanner;
    private Camera camera;

    @Before
    public void addBackCamera() {
        // Camera id 0 is described as a back-facing camera mounted at 90 degrees, so the scanner
        // has a camera to find and open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    @After
    public void stopCamera() {
        // Skipped in tests that never opened the camera, where scanner is still null.
        if (scanner != null) {
            scanner.stopCamera();
        }
    }

    /** The main screen with the camera permission held, its scanner's camera open and previewing. */
    private void launchWithCamera() throws Exception {
        // Granting before launch lets the scan page open the camera straight away instead of
        // asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = launchMain();
        scan = page(activity, ScanFragment.class);
        // The scanner view is the first child placed in content_frame.
        scanner = (MyScannerView) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
        // The scanner's private camera wrapper stays null until the camera has opened. The loop
        // polls it up to 500 times, 10 ms apart (about 5 s), idling the main looper between polls
        // so that work posted back from the opening can run.
        Field wrapper = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
        wrapper.setAccessible(true);
        for (int i = 0; i < 500 && wrapper.get(scanner) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle runs anything posted just as the wrapper was set.
        ShadowLooper.idleMainLooper();
        camera = ((CameraWrapper) wrapper.get(scanner)).mCamera;
        // the device's camera can light its torch
        Camera.Parameters parameters = camera.getParameters();
        // The flash starts off, so the first click in flashButtonTurnsTheTorchOnAndOff is expected
        // to turn the torch on.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        // Robolectric's surface never reports itself ready, so the preview is started as a
        // ready surface would start it
        scanner.resumeCameraPreview(scan);
    }

    /** Shows the camera a frame holding a QR code of the text, or an empty frame for null. */
    private void showCamera(String text) throws Exception {
        // The preview is w by h in landscape. The code is drawn into a portrait buffer pw = h wide
        // and ph = w tall, then turned into landscape rows.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height, pw = h, ph = w;
        byte[] portrait = new byte[pw * ph];
        // Luminance 255 makes a white background. With null text the frame stays plain white.
        Arrays.fill(portrait, (byte) 255);
        if (text != null) {
            // The framing rectangle is asked for in portrait size, so the code lands where the
            // scanner looks. The QR side is the rectangle's shorter side minus 4, so it fits
            // inside, and ox and oy centre it.
            Rect rect = scanner.getFramingRectInPreview(pw, ph);
            BitMatrix m = qr(text, Math.min(rect.width(), rect.height()) - 4);
            int ox = rect.centerX() - m.getWidth() / 2, oy = rect.centerY() - m.getHeight() / 2;
            for (int y = 0; y < m.getHeight(); y++)
                for (int x = 0; x < m.getWidth(); x++)
                    if (m.get(x, y)) portrait[(oy + y) * pw + ox + x] = 0;
        }
        // An NV21 frame holds a w*h luma plane followed by w*h/2 bytes of interleaved chroma.
        // Filling the chroma with 128, the neutral value, keeps the frame grey.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        // Landscape pixel (x, y) takes the portrait pixel in row x, column h-1-y. For example,
        // with w = 4 and h = 2, landscape (0, 0) reads portrait index 0 * 2 + 1, the top-right
        // portrait pixel.
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                nv21[x + y * w] = portrait[x * pw + (h - 1 - y)];
        // The shadow hands the bytes to the preview callback as if the camera had produced them,
        // and the idle runs whatever the decoder posts to the main thread.
        shadowOf(camera).invokePreviewCallback(nv21);
        ShadowLooper.idleMainLooper();
    }

    /**
     * History is a JSON array kept under HISTORY_DATA in HISTORY_PREF. The "[]" default gives an
     * empty array before anything is stored.
     */
    private static HistoryDataProvider[] history() {
        return new Gson().fromJson(prefs("HISTORY_PREF").getString("HISTORY_DATA", "[]"), HistoryDataProvider[].class);
    }

    /**
     * Duration in milliseconds that the vibrator shadow recorded, 0 when nothing vibrated.
     */
    private static long vibrated() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void cameraFrameWithACodeOpensItsScreenAndIsStored() throws Exception {
        // A URL frame runs through the whole chain: decode, the UrlActivity start with result and
        // type extras, and exactly one history entry.
        launchWithCamera();
        showCamera("https://example.org/page");
        Intent opened = nextStarted();
        assertEquals(UrlActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.org/page", opened.getStringExtra("result"));
        assertEquals("URL", opened.getStringExtra("type"));
        HistoryDataProvider[] stored = history();
        assertEquals(1, stored.length);
        assertEquals("URL", stored[0].getType());
        assertEquals("https://example.org/page", stored[0].getResult());
    }

    @Test
    public void framesWithoutACodeShowTheChangingHint() throws Exception {
        launchWithCamera();
        TextView info = activity.findViewById(R.id.info);
        // The hint stays hidden until a frame without a code arrives.
        assertEquals(View.INVISIBLE, info.getVisibility());
        showCamera(null);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(app().getString(R.string.info_1), info.getText().toString());
        // Three seconds of looper time are expected to swap the hint from info_1 to info_2.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(app().getString(R.string.info_2), info.getText().toString());
        // the scanner keeps looking: a code in a later frame still opens its screen
        showCamera("plain words");
        assertEquals(TextActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void feedbackAndCopyFollowTheSettings() throws Exception {
        launchWithCamera();
        // The settings are changed after launch, so the test expects each result to read them when
        // it is handled, not when the screen starts.
        prefs("BEEP_PREF").edit().putBoolean("BEEP_ENABLED", false).commit();
        prefs("CLIPBOARD_PREF").edit().putBoolean("CLIPBOARD_ENABLED", true).commit();
        showCamera("first words");
        // With beep off and clipboard on, nothing vibrates and the scanned text is copied.
        assertEquals(0, vibrated());
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first words", clipboard.getText().toString());

        prefs("BEEP_PREF").edit().putBoolean("BEEP_ENABLED", true).commit();
        prefs("CLIPBOARD_PREF").edit().putBoolean("CLIPBOARD_ENABLED", false).commit();
        showCamera("second words");
        // With beep on the vibration lasts 300 ms. With clipboard off the clipboard still holds
        // the first text, while both scans are stored in history.
        assertEquals(300, vibrated());
        assertEquals("first words", clipboard.getText().toString());
        assertEquals(2, history().length);
    }

    @Test
    public void flashButtonTurnsTheTorchOnAndOff() throws Exception {
        launchWithCamera();
        View flash = activity.findViewById(R.id.toggleFlash);
        // Each click toggles the camera's flash mode between torch and off.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void typeRules() {
        // No camera is needed here: results are handed straight to handleResult, each followed by
        // its expected screen and type extra.
        scan = page(launchMain(), ScanFragment.class);
        // Both ISBN prefixes 978 and 979 map to Book, while another EAN-13 maps to Product, and so
        // does any CODE_128. The URL whose path contains geo and wifi must still be URL. The
        // calendar type string is CalenderActivity as written.
        Object[][] cases = {
                {"9780306406157", BarcodeFormat.EAN_13, BooksActivity.class, "Book"},
                {"9791234567896", BarcodeFormat.EAN_13, BooksActivity.class, "Book"},
                {"4006381333931", BarcodeFormat.EAN_13, ProductsActivity.class, "Product"},
                {"BEGIN:VCARD\nFN:Ann\nTEL:123\nEND:VCARD", BarcodeFormat.QR_CODE, ContactsActivity.class, "Contact"},
                {"MECARD:N:Ann;TEL:123;;", BarcodeFormat.QR_CODE, ContactsActivity.class, "Contact"},
                {"BEGIN:VEVENT\nSUMMARY:Talk\nEND:VEVENT", BarcodeFormat.QR_CODE, CalenderActivity.class, "CalenderActivity"},
                {"tel:+15551234", BarcodeFormat.QR_CODE, PhoneNumberActivity.class, "Phone Number"},
                {"geo:48.85,2.35", BarcodeFormat.QR_CODE, GeoLocationActivity.class, "GEO LOCATION"},
                {"SMSTO:5551234:hi", BarcodeFormat.QR_CODE, SmsActivity.class, "SMS"},
                {"WIFI:S:home;T:WPA;P:pw;;", BarcodeFormat.QR_CODE, WifiActivity.class, "WIFI"},
                {"MATMSG:TO:a@b.org;SUB:s;BODY:b;;", BarcodeFormat.QR_CODE, EmailActivity.class, "EMAIL"},
                {"mailto:a@b.org", BarcodeFormat.QR_CODE, EmailActivity.class, "EMAIL"},
                {"ftp://files.example.org", BarcodeFormat.QR_CODE, UrlActivity.class, "URL"},
                {"https://hotel.example.org/geo/wifi", BarcodeFormat.QR_CODE, UrlActivity.class, "URL"},
                {"12345", BarcodeFormat.CODE_128, ProductsActivity.class, "Product"},
                {"just words", BarcodeFormat.QR_CODE, TextActivity.class, "TEXT"},
        };
        for (Object[] c : cases) {
            // The Result carries no raw bytes and no result points, only the text and the format.
            scan.handleResult(new Result((String) c[0], null, null, (BarcodeFormat) c[1]));
            Intent opened = nextStarted();
            // The scanned text is the assertion message, so a failure names its case.
            assertEquals(c[0].toString(), ((Class<?>) c[2]).getName(), opened.getComponent().getClassName());
            assertEquals(c[3], opened.getStringExtra("type"));
        }
        // Every handled result adds one history entry.
        assertEquals(cases.length, history().length);
    }

    /**
     * Encodes the matrix as PNG bytes, the form a picked gallery file would have.
     */
    private static byte[] png(BitMatrix matrix) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MatrixToImageWriter.writeToStream(matrix, "PNG", out);
        return out.toByteArray();
    }

    /** Taps the gallery button and picks an image with the given bytes. */
    private void pickImage(byte[] image) {
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Peeking leaves the pick request in the queue, where receiveResult finds it; the request
        // must be an open-document intent.
        Intent pick = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The URI carries the image's byte length, so picks of images with different lengths
        // register different streams.
        Uri uri = Uri.parse("content://media/picked/" + image.length);
        shadowOf(app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        // The picked URI comes back as the result data with RESULT_OK, as a document picker
        // returns it, and the idle lets the decoding finish.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pickedImageIsDecodedOrReportedEmpty() throws Exception {
        activity = launchMain();
        // A 200-pixel QR code of an SMSTO text decodes to the SMS screen and one history entry.
        pickImage(png(qr("SMSTO:5551234:see you", 200)));
        Intent opened = nextStarted();
        assertEquals(SmsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("SMSTO:5551234:see you", opened.getStringExtra("result"));
        assertEquals(1, history().length);

        // An all-blank 200 by 200 image decodes to nothing: a toast is shown and history keeps its
        // single entry.
        pickImage(png(new BitMatrix(200)));
        assertEquals("No QR Code/Barcode Found", ShadowToast.getTextOfLatestToast());
        assertEquals(1, history().length);
    }

    @Test
    @Config(shadows = HeldCameras.class)
    public void cameraPermissionAnswers() throws Exception {
        // granted in the system's dialog, which pauses the screen: the buttons show and one camera
        // is opened
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        activity = controller.get();
        View buttons = activity.findViewById(R.id.bottomContainer);
        // The bottom buttons stay hidden until the camera permission is granted.
        assertEquals(View.INVISIBLE, buttons.getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The system permission dialog pauses the screen, so the answer is delivered between pause
        // and resume.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // Waits up to 5 s for HeldCameras to count an opened camera. The extra 200 ms lets a
        // second opening show up before the count is checked to be exactly 1.
        for (int i = 0; i < 500 && HeldCameras.held.get() == 0; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, HeldCameras.held.get());
        // Tearing the screen down must release the camera and bring the count back to 0.
        controller.pause().stop().destroy();
        assertEquals(0, HeldCameras.held.get());

        // denied for good: the toast and the app settings dialog, and no new request as the screen
        // resumes
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(TabActivity.class).setup();
        activity = controller.get();
        buttons = activity.findViewById(R.id.bottomContainer);
        request = shadowOf(activity).getLastRequestedPermission();
        controller.pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.resume();
        // The same request object means resuming after a permanent denial did not ask again.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals("Permission Denied !", ShadowToast.getTextOfLatestToast());
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult opened;
        // Permission request intents recorded in the started queue are skipped until the settings
        // intent comes up.
        do {
            opened = shadowOf(activity).getNextStartedActivityForResult();
        } while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(opened.intent.getAction()));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());

        // allowed in the app settings: back from them, the toast says so and the buttons show
        controller.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Returning from app settings with the permission now granted makes the toast report Yes.
        // RESULT_CANCELED is what the settings screen gives back.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app().getString(R.string.returned_from_app_settings_to_activity, "Yes"),
                ShadowToast.getTextOfLatestToast());
        controller.restart().resume();
        assertEquals(View.VISIBLE, buttons.getVisibility());
    }

    @Test
    public void rationaleComesFirstWhenDueAndAPlainDenialOnlyToasts() {
        // With a rationale due, the rationale dialog comes first and no permission request is made
        // until its positive button is pressed.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        activity = controller.get();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.rationale_camera),
                shadowOf(rationale).getMessage().toString());
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        controller.pause();
        // A denial after the rationale only toasts: the latest dialog is still the rationale, so
        // no app settings dialog was shown.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.resume();
        assertEquals("Permission Denied !", ShadowToast.getTextOfLatestToast());
        assertEquals(rationale, ShadowDialog.getLatestDialog());
    }
}
