/*
 * Robolectric tests of the path from MainActivity into ShowImage: the pick request it sends, that
 * a cancelled pick starts nothing, that a returned Uri reaches ShowImage and is decoded there,
 * that a large photo is decoded smaller, and that ShowImage's navigation icon leads back to the
 * start screen.
 */
package com.milaren.ninegridphotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedPhotoOpensShowImageShowingIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.pick_btn).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // receiveResult delivers a result for the pick request that was started; a cancel with no
        // data must start nothing.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        Uri uri = App.photoUri(App.photo(300, 200));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent show = shadowOf(main).getNextStartedActivity();
        // The Uri arrives as exactly its string form.
        assertEquals(uri.toString(), show.getStringExtra("uri"));
        ShowImage showImage = (ShowImage) App.start(show);
        assertTrue(App.settle(() -> showImage.touchImageView.getDrawable() != null));
        Bitmap shown = ((BitmapDrawable) showImage.touchImageView.getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        // In a 300 x 200 photo, x = 299 at the top lies in the right-hand block of the first row,
        // so COLORS[2] there shows the photo was decoded full size and neither turned nor flipped.
        assertEquals(App.COLORS[2], shown.getPixel(299, 0));
    }

    @Test
    public void largePhotoIsDecodedAtAPowerOfTwoWithinTheScreen() throws Exception {
        // The screen is 320 x 470, so 480 x 705 is asked for: 2000 x 2000 halves once.
        Bitmap shown = ((BitmapDrawable) App.showImage(App.photo(2000, 2000)).touchImageView.getDrawable()).getBitmap();
        assertEquals(1000, shown.getWidth());
        // Both sides are halved by the same factor, so the decoded photo stays square.
        assertEquals(1000, shown.getHeight());
    }

    @Test
    public void navigationIconGoesBackToMain() throws Exception {
        ShowImage showImage = App.showImage(App.photo(300, 300));
        // The navigation icon is an ImageButton child of the toolbar, so clicking every
        // ImageButton reaches it without knowing its id.
        for (int i = 0; i < showImage.toolbar.getChildCount(); i++) {
            View child = showImage.toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(showImage.isFinishing());
        // Finishing and starting MainActivity together show that the icon returns to the start
        // screen.
        assertEquals(MainActivity.class.getName(), shadowOf(showImage).getNextStartedActivity().getComponent().getClassName());
    }
}
