/*
 * Robolectric tests of SplashScreen, the launcher activity, against a local settings server. The
 * JSON the server returns decides whether the splash moves on to MainActivity or shows its update
 * panel, with or without a No button. launchWith waits until one of those two outcomes is visible,
 * and each test then checks which one happened. A server that a test starts is stopped after it,
 * but the system property keeps the last address written to it.
 */
package com.milaren.ninegridphotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import com.milaren.ninegridphotomaker.update.ApiClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * The current test's server, stopped after each test so it does not stay running when an
     * assertion fails.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // Null in a test that never served settings.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Launches the app with the settings served, and waits until the splash acts on them. */
    private SplashScreen launchWith(String settingsJson) throws Exception {
        server = App.serve(settingsJson);
        SplashScreen splash = (SplashScreen) App.launch();
        // Either outcome ends the wait: finishing toward MainActivity, or the update panel
        // becoming visible.
        assertTrue(App.settle(() -> splash.isFinishing() || splash.relativeLayout.getVisibility() == View.VISIBLE));
        return splash;
    }

    private static void assertOpensMain(SplashScreen splash) {
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineStartOpensMainActivity() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Mobile and Wi-Fi both report disconnected.
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // assertOpensMain runs right after launch with no settle, so with no network the splash
        // has to decide during start-up, without waiting for any reply.
        assertOpensMain((SplashScreen) App.launch());
        // A Wi-Fi-only device has no mobile network at all.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Same check when there is no mobile network info at all.
        assertOpensMain((SplashScreen) App.launch());
    }

    @Test
    public void unreachableOrRefusedSettingsOpenMain() throws Exception {
        server = App.serve("{}");
        // The served address is kept so the test can point the property at a wrong path and later
        // back again.
        String base = System.getProperty(ApiClient.BASE_URL_PROPERTY);
        // No settings at that path: the server answers 404.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, base + "missing/");
        SplashScreen refused = (SplashScreen) App.launch();
        // settle waits for the failed reply to reach the splash on the main looper.
        assertTrue(App.settle(refused::isFinishing));
        assertOpensMain(refused);
        // Nothing listens there any more.
        stopServer();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, base);
        // The property again names the stopped server, so the request cannot connect at all.
        SplashScreen unreachable = (SplashScreen) App.launch();
        assertTrue(App.settle(unreachable::isFinishing));
        assertOpensMain(unreachable);
    }

    @Test
    public void settingsWithoutUpdateStoreIdsStartAdsAndOpenMain() throws Exception {
        SplashScreen splash = launchWith("{\"success\":0,\"unityid\":\"u-7\",\"startappid\":\"s-9\",\"ver\":\"9.9\"}");
        assertOpensMain(splash);
        // The ad ids from the reply are kept where the static getters can read them.
        assertEquals("s-9", SplashScreen.getStartappId());
        assertEquals("u-7", SplashScreen.getUnityId());
        // The first line logged under each ad library's tag shows that it was started with the
        // served id.
        assertEquals("init s-9", ShadowLog.getLogsForTag("StartAppSDK").get(0).msg);
        assertEquals("initialize u-7", ShadowLog.getLogsForTag("UnityAds").get(0).msg);

        stopServer();
        // A reply of success 1 with ver "1.0" also goes straight on to MainActivity.
        assertOpensMain(launchWith("{\"success\":1,\"unityid\":\"0\",\"startappid\":\"0\",\"ver\":\"1.0\"}"));
    }

    @Test
    public void optionalUpdateOffersStoreOrMain() throws Exception {
        // success 1 with ver "2.0" shows the update panel with both buttons.
        SplashScreen splash = launchWith("{\"success\":1,\"unityid\":\"0\",\"startappid\":\"0\",\"ver\":\"2.0\"}");
        assertEquals(View.VISIBLE, splash.relativeLayout.getVisibility());
        assertEquals(View.VISIBLE, splash.noButton.getVisibility());

        // Only a browser is installed: the store's web page opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=com.milaren.ninegridphotomaker";
        installViewer(web);
        splash.yesButton.performClick();
        // With only the web viewer installed, Yes must start the store's web address.
        assertEquals(Uri.parse(web), shadowOf(splash).getNextStartedActivity().getData());
        // With a store app, its page opens.
        String market = "market://details?id=com.milaren.ninegridphotomaker";
        installViewer(market);
        splash.yesButton.performClick();
        assertEquals(Uri.parse(market), shadowOf(splash).getNextStartedActivity().getData());

        // No dismisses the optional update and goes on to MainActivity.
        splash.noButton.performClick();
        assertOpensMain(splash);
    }

    private static void installViewer(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // The package name is taken from the scheme, viewer.http or viewer.market, so each
        // registered viewer is distinct.
        info.activityInfo.packageName = "viewer." + Uri.parse(uri).getScheme();
        info.activityInfo.name = "Viewer";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The viewer resolves only a VIEW intent for exactly this Uri.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void forcedUpdateHidesNo() throws Exception {
        // success 2 shows the panel without a No button and starts nothing, so the user cannot go
        // past it.
        SplashScreen splash = launchWith("{\"success\":2,\"unityid\":\"0\",\"startappid\":\"0\",\"ver\":\"2.0\"}");
        assertEquals(View.VISIBLE, splash.relativeLayout.getVisibility());
        assertEquals(View.GONE, splash.noButton.getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
