/*
 * Test helpers that drive the app through the same entry points a device uses. serve starts a
 * local settings server and writes its address into the property that ApiClient.getClient reads,
 * so it has to run before anything builds a client. Activities are started from intents through
 * Robolectric, photos reach ShowImage as FileProvider content Uris, and touches are synthetic
 * MotionEvents. Retrofit callbacks arrive on the main looper, so tests call settle after any step
 * that finishes asynchronously.
 */
package com.milaren.ninegridphotomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.milaren.ninegridphotomaker.update.ApiClient;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import settings.SettingsServer;

/**
 * The app started as Android's launcher starts it, its settings served by the stand-in on this
 * machine, and photos made for ShowImage.
 */
final class App {
    /** One colour per cell of a 3 x 3 grid, row by row. */
    static final int[] COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF,
            0xFFFF00FF, 0xFF800000, 0xFF008000, 0xFF000080};

    static HttpServer serve(String settingsJson) throws Exception {
        HttpServer server = SettingsServer.start(0, settingsJson);
        // The address of the server just started, not a fixed one, goes into the property, so each
        // test reaches its own server.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, SettingsServer.baseUrl(server));
        return server;
    }

    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Starts whichever activity the package manager reports as the launcher, as a home screen
        // would.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Creates, starts and shows the activity that the intent names, as Android would. */
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and making it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static boolean settle(BooleanSupplier done) throws InterruptedException {
        // The 20 ms sleep between idles gives the server and network threads time to answer; after
        // 10 seconds it returns false so a test can fail an assertion instead of hanging.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** A width x height photo in 3 x 3 blocks of COLORS. */
    static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Integer arithmetic picks the block: in a 300 x 200 photo, pixel (299, 0) has row
                // 3 * 0 / 200 = 0 and column 897 / 300 = 2, so it is COLORS[2].
                bitmap.setPixel(x, y, COLORS[3 * (3 * y / height) + 3 * x / width]);
            }
        }
        return bitmap;
    }

    /** The photo as a picker hands it back: a content Uri of a PNG in the app's cache. */
    static Uri photoUri(Bitmap photo) throws Exception {
        // FileProvider keeps the paths of the first test's data folder in a static map, which
        // outlives each test under Robolectric; each test has a folder of its own.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        Context context = RuntimeEnvironment.getApplication();
        // The same name is reused, so each call overwrites the previous photo; getUriForFile
        // accepts the file only if its path lies under a root the provider declares.
        File file = new File(context.getCacheDir(), "images/photo.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The authority has to match the one the provider is registered under.
        return FileProvider.getUriForFile(context, "com.milaren.ninegridphotomaker", file);
    }

    /** ShowImage as MainActivity starts it for the picked photo, laid out and showing it. */
    static ShowImage showImage(Bitmap photo) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImage.class);
        ShowImage activity = (ShowImage) start(intent.putExtra("uri", photoUri(photo).toString()));
        // The result of settle is ignored; if the photo never loads, the caller's own assertions
        // on the drawable fail.
        settle(() -> activity.touchImageView.getDrawable() != null);
        return activity;
    }

    /** Sends a touch event with one pointer per (x, y) pair to the view. */
    static void touch(View view, int action, float... xy) {
        // Values come in (x, y) pairs and an odd last value is dropped; pointer ids run 0, 1 and
        // so on, the indexes TouchImageView reads.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Sent through dispatchTouchEvent rather than onTouchEvent, so a parent routes it to its
        // children as a real touch would be routed.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
