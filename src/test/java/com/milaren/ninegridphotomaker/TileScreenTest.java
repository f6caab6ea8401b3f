/*
 * Checks the tile screen that ShowImage shows after its first NEXT click. Every test starts from
 * split, which opens ShowImage on a 300x300 photo, clicks nexttext once and waits until the grid
 * has children. The tests then tap cells, click nexttext again (now Download) or press back.
 * ShowImage.isTouchGrid and SplashScreen's unity id are static, so values set here outlive the
 * test that set them.
 */
package com.milaren.ninegridphotomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The tile screen of ShowImage after NEXT: share, download and leave. */
@RunWith(RobolectricTestRunner.class)
public class TileScreenTest {
    /**
     * A fresh activity for every test, built by split.
     */
    private ShowImage showImage;

    @Before
    public void split() throws Exception {
        showImage = App.showImage(App.photo(300, 300));
        showImage.nexttext.performClick();
        // If the grid never gets a child, settle returns false and the setup fails before any test
        // body runs.
        assertTrue(App.settle(() -> showImage.gridView.getChildCount() > 0));
    }

    /**
     * cell indexes the rects from gridLineView.getRects(). The touch goes to gridLineView's parent
     * at the centre of that rect: a down, then an up at the same point. The main looper then
     * advances one second so work the tap posted with a delay has run.
     */
    private void tap(int cell) {
        Rect rect = showImage.gridLineView.getRects().get(cell);
        View frame = (View) showImage.gridLineView.getParent();
        App.touch(frame, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        App.touch(frame, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Every share points at one fixed content URI, so each tap overwrites the single file behind
     * it.
     */
    private static void assertSendsTile(Intent send) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.parse("content://com.milaren.ninegridphotomaker/images/image.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tappedTileIsWrittenSharedAndMarked() throws Exception {
        tap(4);
        File written = new File(showImage.getCacheDir(), "images/image.png");
        // The PNG in the cache folder must hold the same pixels as bitmaps.get(4), which ties cell
        // 4's rect to bitmap 4.
        assertTrue(BitmapFactory.decodeFile(written.getPath()).sameAs(showImage.bitmaps.get(4)));
        Intent chooser = shadowOf(showImage).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSendsTile(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        // No second intent may be queued: with no Instagram installed, the share is wrapped only
        // once, in a chooser.
        assertNull(shadowOf(showImage).getNextStartedActivity());
        TextView label = showImage.gridView.getChildAt(4).findViewById(R.id.grid_text);
        // The tapped tile's label is marked with white text and the grey white-bordered
        // background.
        assertEquals(Color.WHITE, label.getCurrentTextColor());
        assertEquals(R.drawable.grey_back_white_border, shadowOf(label.getBackground()).getCreatedFromResId());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Once this package is installed, the share is sent straight to it with no chooser.
        shadowOf(showImage.getPackageManager()).installPackage(instagram);
        tap(0);
        Intent direct = shadowOf(showImage).getNextStartedActivity();
        assertEquals("com.instagram.android", direct.getPackage());
        assertSendsTile(direct);
    }

    @Test
    public void downloadAsksForStorageThenSavesEveryTile() throws Exception {
        // This is the second click after split, so it acts as Download and first asks for storage
        // permission.
        showImage.nexttext.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(showImage).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric only records the request, so the test delivers a denial by hand.
        showImage.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Need Permission to save photos to gallery.", ShadowToast.getTextOfLatestToast());

        // As after an offline start, no ad ids arrived.
        SplashScreen.setUnityId(null);
        shadowOf(showImage.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        showImage.nexttext.performClick();
        // With permission granted there is one MediaStore insert per tile, nine for a 3x3 grid.
        assertEquals(9, shadowOf(showImage.getContentResolver()).getInsertStatements().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Saved", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<ShadowLog.LogItem> ads = ShadowLog.getLogsForTag("StartAppAd");
        assertEquals("showAd", ads.get(ads.size() - 1).msg);
    }

    @Test
    public void backAsksBeforeLeavingTheTiles() {
        showImage.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to leave?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the tile screen: the label stays Download and the grid keeps
        // its adapter.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download", showImage.nexttext.getText().toString());
        assertNotNull(showImage.gridView.getAdapter());

        showImage.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NEXT", showImage.nexttext.getText().toString());
        assertEquals(R.drawable.back_icon, shadowOf(showImage.toolbar.getNavigationIcon()).getCreatedFromResId());
        assertEquals(View.VISIBLE, showImage.radioGroup.getVisibility());
        assertEquals(View.VISIBLE, showImage.rotateIV.getVisibility());
        assertEquals(View.VISIBLE, showImage.touchImageView.getVisibility());
        // isTouchGrid is static, so this also checks that it was reset for later tests.
        assertFalse(ShowImage.isTouchGrid);
        assertFalse(showImage.isFinishing());
    }
}
