/*
 * Runs the app end to end under Robolectric instead of checking anything. It serves a settings
 * JSON through App.serve, launches the first activity, then keeps starting whatever the activity
 * in front asked for through App.start. It stops once App.settle on the front activity's
 * isFinishing returns false or nothing new was started. The server is stopped before the last
 * front activity's window is drawn and saved.
 */
package com.milaren.ninegridphotomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The app's start, not a test: serves the settings (the system property "settings", by default
 * no update and ad ids "0") from the stand-in, launches the LAUNCHER activity under Robolectric,
 * follows each activity the app starts, prints the one in front and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // The system property, when set, replaces the default JSON as the whole response body.
        HttpServer server = App.serve(System.getProperty("settings",
                "{\"success\":0,\"unityid\":\"0\",\"startappid\":\"0\",\"ver\":\"1.0\"}"));
        Activity front = App.launch();
        Intent next;
        // The && short-circuits, so the next started intent is only taken off Robolectric's queue
        // once settle has returned true.
        while (App.settle(front::isFinishing) && (next = shadowOf(front).getNextStartedActivity()) != null) {
            front = App.start(next);
        }
        server.stop(0);
        System.out.println("In front: " + front.getClass().getName());
        View window = front.getWindow().getDecorView();
        // createBitmap throws if the decor view was never laid out and its width or height is 0.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, so a missing target folder makes this
        // throw FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
