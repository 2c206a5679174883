package com.caldanor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.caldanor.qrcodescanner.TabActivity;
import com.sun.net.httpserver.HttpServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.Collections;

import bookpages.BookPageServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app's screens the way the app and its host do, and reads what they started and
 * stored.
 */
public final class TestSupport {

    private static String bookPages;

    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The main screen, started from the manifest's launcher intent, resumed and visible. */
    public static TabActivity launchMain() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        TabActivity activity = Robolectric.buildActivity(TabActivity.class, launch).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static <T extends Fragment> T page(TabActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** A result screen started with the extras that the scan page sends. */
    public static <T extends Activity> T startScreen(Class<T> screen, String result, String type) {
        Intent intent = new Intent(app(), screen).putExtra("result", result).putExtra("type", type);
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The next screen that the app started, leaving out the system's permission requests. */
    public static Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /**
     * Starts the book page server replacement once, on a free loopback port, and points the book
     * address at it.
     */
    public static synchronized String startBookPages() throws Exception {
        if (bookPages == null) {
            HttpServer server = BookPageServer.start(0, Paths.get(BookPageServer.DEFAULT_CATALOGUE));
            bookPages = "http://127.0.0.1:" + server.getAddress().getPort() + "/books?vid=isbn";
        }
        System.setProperty("books.page.url", bookPages);
        return bookPages;
    }

    public static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static BitMatrix qr(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                Collections.singletonMap(EncodeHintType.MARGIN, 2));
    }
}
