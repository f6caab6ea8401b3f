/*
 * Robolectric tests of ShowImage's editing screen: each starts it through App.showImage with a
 * generated photo and checks the photo's image matrix, the grid's geometry or the split's results.
 * assertFitted recomputes resetZoom's fit from the bitmap shown and the current sizes, so it holds
 * right after any step that refits and fails after a drag. Touches go to the frame that holds the
 * grid so they are routed the way real ones are. GridLineView.gridHeight is static, so each test
 * reads it only after its own screen has set it up.
 */
package com.milaren.ninegridphotomaker;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** Editing in ShowImage: move, zoom, rotate, grid size and split. */
@RunWith(RobolectricTestRunner.class)
public class ShowImageTest {

    /**
     * Only MSCALE_X, MTRANS_X and MTRANS_Y are checked, since TouchImageView only scales evenly
     * and translates.
     */
    private static float[] matrix(ShowImage showImage) {
        float[] values = new float[9];
        showImage.touchImageView.getImageMatrix().getValues(values);
        return values;
    }

    private static Bitmap shown(ShowImage showImage) {
        return ((BitmapDrawable) showImage.touchImageView.getDrawable()).getBitmap();
    }

    /** Scaled just enough to cover the grid, and centred on it. */
    private static void assertFitted(ShowImage showImage) {
        Bitmap bitmap = shown(showImage);
        float scale = Math.max(showImage.touchImageView.getWidth() / (float) bitmap.getWidth(),
                GridLineView.gridHeight / (float) bitmap.getHeight());
        float[] values = matrix(showImage);
        // The 1e-3 tolerance absorbs float rounding in the matrix arithmetic.
        assertEquals(scale, values[Matrix.MSCALE_X], 1e-3);
        assertEquals((showImage.touchImageView.getWidth() - bitmap.getWidth() * scale) / 2, values[Matrix.MTRANS_X], 1e-3);
        assertEquals((GridLineView.gridHeight - bitmap.getHeight() * scale) / 2, values[Matrix.MTRANS_Y], 1e-3);
    }

    /** A one-finger drag on the screen's photo area, below which touchIV lies under gridLines. */
    private static void drag(ShowImage showImage, float dx, float dy) {
        View frame = (View) showImage.gridLineView.getParent();
        // Down, one move, up: the down only anchors, so the photo is moved by exactly (dx, dy)
        // once.
        App.touch(frame, ACTION_DOWN, 100, 100);
        App.touch(frame, ACTION_MOVE, 100 + dx, 100 + dy);
        App.touch(frame, ACTION_UP, 100 + dx, 100 + dy);
    }

    @Test
    public void loadedPhotoCoversTheGrid() throws Exception {
        ShowImage showImage = App.showImage(App.photo(300, 300));
        assertFitted(showImage);
        PointF start = showImage.touchImageView.transformCoordTouchToBitmap(0, 0, false);
        // The grid's top-left and bottom-right corners map inside the 300 x 300 bitmap, so no part
        // of the grid is left uncovered.
        PointF end = showImage.touchImageView.transformCoordTouchToBitmap(3 * showImage.gridLineView.getCellWidth(), GridLineView.gridHeight, false);
        assertTrue(start.x >= 0 && start.y >= 0 && end.x <= 300 && end.y <= 300);
        // (-50, 1000) lies left of and below the photo; clipping brings it to (0, 300), the
        // bitmap's bottom-left corner.
        PointF clipped = showImage.touchImageView.transformCoordTouchToBitmap(-50, 1000, true);
        assertEquals(new PointF(0, 300), clipped);
    }

    @Test
    public void dragMovesPinchZoomsAndResetFits() throws Exception {
        ShowImage showImage = App.showImage(App.photo(300, 300));
        float[] fitted = matrix(showImage);
        drag(showImage, 30, 20);
        // A drag adds exactly its offset to the translation.
        assertEquals(fitted[Matrix.MTRANS_X] + 30, matrix(showImage)[Matrix.MTRANS_X], 1e-3);
        assertEquals(fitted[Matrix.MTRANS_Y] + 20, matrix(showImage)[Matrix.MTRANS_Y], 1e-3);
        // While editing, touches on the grid share nothing.
        assertNull(shadowOf(showImage).getNextStartedActivity());

        View frame = (View) showImage.gridLineView.getParent();
        // The pointer index sits in the action's upper bits; 1 << ACTION_POINTER_INDEX_SHIFT names
        // the second pointer, index 1, as the one going down or up.
        int second = 1 << ACTION_POINTER_INDEX_SHIFT;
        App.touch(frame, ACTION_DOWN, 100, 100);
        // Two fingers 100 pixels apart with their midpoint at (150, 100).
        App.touch(frame, ACTION_POINTER_DOWN | second, 100, 100, 200, 100);
        // The fingers spread to 200 apart around the same midpoint, so the scale doubles about
        // (150, 100) with no pan.
        App.touch(frame, ACTION_MOVE, 50, 100, 250, 100);
        App.touch(frame, ACTION_POINTER_UP | second, 50, 100, 250, 100);
        // With the second finger lifted, this move only re-anchors on the remaining finger at x =
        // 60, so the photo does not jump and the scale stays exactly twice the fitted one.
        App.touch(frame, ACTION_MOVE, 60, 100);
        App.touch(frame, ACTION_UP, 60, 100);
        assertEquals(2 * fitted[Matrix.MSCALE_X], matrix(showImage)[Matrix.MSCALE_X], 1e-3);

        // resetZoom has to restore the fitted matrix whatever drags and zooms came before.
        showImage.touchImageView.resetZoom();
        assertArrayEquals(fitted, matrix(showImage), 1e-3f);
    }

    @Test
    public void rotateTurnsAQuarterCounterClockwise() throws Exception {
        ShowImage showImage = App.showImage(App.photo(300, 200));
        showImage.rotateIV.performClick();
        Bitmap rotated = shown(showImage);
        // A 300 x 200 photo turned a quarter comes out 200 wide and 300 tall.
        assertEquals(200, rotated.getWidth());
        assertEquals(300, rotated.getHeight());
        // The photo's top-right block turns to the top left.
        assertEquals(App.COLORS[2], rotated.getPixel(10, 10));
        // The turned bitmap is fitted again from its new size.
        assertFitted(showImage);
    }

    @Test
    public void radioButtonsSetRowsOfSquareCellsAndRefit() throws Exception {
        ShowImage showImage = App.showImage(App.photo(300, 300));
        int[] radios = {R.id.radio_1, R.id.radio_2, R.id.radio_3};
        for (int rows = 1; rows <= 3; rows++) {
            // Dragging first ensures the fit checked after the click comes from that click and was
            // not left over from before.
            drag(showImage, 40, 40);
            showImage.findViewById(radios[rows - 1]).performClick();
            int cell = showImage.gridLineView.getCellWidth();
            ArrayList<Rect> rects = showImage.gridLineView.getRects();
            assertEquals(3 * rows, rects.size());
            // The last rect is the bottom-right cell, for 2 rows (2c, c, 3c, 2c) with c the cell
            // width.
            assertEquals(new Rect(2 * cell, (rows - 1) * cell, 3 * cell, rows * cell), rects.get(3 * rows - 1));
            // The static gridHeight has to follow the rows chosen, since TouchImageView fits the
            // photo to it.
            assertEquals(rows * cell, GridLineView.gridHeight);
            assertFitted(showImage);
        }
    }

    @Test
    public void nextCutsOneTilePerCell() throws Exception {
        ShowImage showImage = App.showImage(App.photo(300, 300));
        // A fitted square photo over a 3 x 3 grid puts each cell on one colour block, so each
        // tile's centre shows its block's colour in row order.
        showImage.nexttext.performClick();
        assertEquals(9, showImage.bitmaps.size());
        for (int i = 0; i < 9; i++) {
            Bitmap tile = showImage.bitmaps.get(i);
            assertEquals(App.COLORS[i], tile.getPixel(tile.getWidth() / 2, tile.getHeight() / 2));
        }
        // The grid view lays its children out on a later main-looper pass, so the test waits for
        // them.
        assertTrue(App.settle(() -> showImage.gridView.getChildCount() > 0));
        assertEquals(9, showImage.gridView.getAdapter().getCount());
        View first = showImage.gridView.getChildAt(0);
        // Each item has the cell width, as the adapter's square layout parameters make it.
        assertEquals(showImage.gridLineView.getCellWidth(), first.getWidth());
        // The first tile is labelled 9 because the labels count down in posting order.
        assertEquals("9", ((TextView) first.findViewById(R.id.grid_text)).getText().toString());
        assertEquals("Download", showImage.nexttext.getText().toString());
        assertEquals(R.drawable.home_icon, shadowOf(showImage.toolbar.getNavigationIcon()).getCreatedFromResId());
        assertEquals(View.GONE, showImage.radioGroup.getVisibility());
        assertEquals(View.GONE, showImage.rotateIV.getVisibility());
    }

    @Test
    public void unreadablePhotoLeavesEditingOpen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImage.class);
        // A file Uri to a file that does not exist, so decoding fails and no drawable is set.
        ShowImage showImage = (ShowImage) App.start(intent.putExtra("uri", Uri.fromFile(new File("missing.png")).toString()));
        assertNull(showImage.touchImageView.getDrawable());
        // Rotating and splitting with no photo loaded must leave the screen in editing, its button
        // still reading NEXT.
        showImage.rotateIV.performClick();
        showImage.nexttext.performClick();
        assertEquals("NEXT", showImage.nexttext.getText().toString());
    }

    @Test
    public void uncoveredCellFailsTheSplit() throws Exception {
        ShowImage showImage = App.showImage(App.photo(300, 300));
        // A square photo fitted to a grid as wide as the view spans it exactly, so a 50-pixel drag
        // to the right uncovers a strip of the left column.
        drag(showImage, 50, 0);
        showImage.nexttext.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Split Failed", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // After a failed split, taps on the grid stay off.
        assertFalse(ShowImage.isTouchGrid);
        assertEquals("NEXT", showImage.nexttext.getText().toString());
        assertEquals(View.VISIBLE, showImage.touchImageView.getVisibility());
    }
}
