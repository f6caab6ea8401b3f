/*
 * Keeps a single Matrix mapping bitmap pixels to view pixels, which touches, resetZoom and
 * transformCoordTouchToBitmap all share. Each touch event changes it by how far the fingers moved
 * since the previous event, so lastX, lastY and lastSpan are stored after every event, whatever
 * its action. transformCoordTouchToBitmap inverts the matrix as it stands, so a crop follows the
 * user's current drag and zoom.
 */
package com.milaren.ninegridphotomaker.TouchImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.milaren.ninegridphotomaker.GridLineView;

/**
 * Image view drawn through its image matrix. One finger drags the photo; two fingers pinch to
 * zoom it about the point between them. A new bitmap, and resetZoom, put the photo in its fitted
 * place: scaled just enough to cover the grid of GridLineView.gridHeight that starts at the
 * view's top-left corner and spans its width, and centred on it.
 */
public class TouchImageView extends AppCompatImageView {
    private final Matrix matrix = new Matrix();
    private float lastX, lastY, lastSpan;
    /**
     * False after a finger is lifted, so the next move only takes the new fingers' place.
     */
    private boolean anchored;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetZoom();
    }

    public void resetZoom() {
        Drawable drawable = getDrawable();
        // Before layout the width is 0 and the fit would divide into nothing, so the matrix is
        // left as is and the photo stays unfitted until resetZoom runs again after layout.
        if (drawable == null || getWidth() == 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // The larger ratio makes both the width and the grid height covered. Example: a 300 x 200
        // photo, a view 320 wide and gridHeight 318 give scale max(1.067, 1.59) = 1.59, a 477 x
        // 318 image and an x offset of (320 - 477) / 2 = -78.5, so the overflow is shared equally
        // between left and right.
        float scale = Math.max(getWidth() / width, GridLineView.gridHeight / height);
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - width * scale) / 2, (GridLineView.gridHeight - height * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // With two or more fingers the focus is the midpoint of the first two and the span is
        // their distance; with one finger the span stays 0, and any further fingers are ignored.
        float x = event.getX(0), y = event.getY(0), span = 0;
        if (event.getPointerCount() > 1) {
            x = (x + event.getX(1)) / 2;
            y = (y + event.getY(1)) / 2;
            span = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        }
        // The pan comes first and the zoom is then centred on the new midpoint, so the point under
        // the fingers follows them.
        if (action == MotionEvent.ACTION_MOVE && anchored) {
            matrix.postTranslate(x - lastX, y - lastY);
            // Zooms only when this event and the previous one both had two fingers; fingers moving
            // from 100 to 200 pixels apart double the scale.
            if (span > 0 && lastSpan > 0) {
                matrix.postScale(span / lastSpan, span / lastSpan, x, y);
            }
            setImageMatrix(matrix);
        }
        // After a finger lifts, the next move only records the new position; without this the
        // photo would jump from the old two-finger midpoint to the remaining finger. A down, or a
        // second finger going down, re-anchors at once.
        anchored = action != MotionEvent.ACTION_POINTER_UP && action != MotionEvent.ACTION_UP;
        lastX = x;
        lastY = y;
        lastSpan = span;
        // Returning true claims the whole gesture, so moves and ups keep arriving here.
        return true;
    }

    /**
     * The point of the bitmap, in its own pixels, that the view's point (x, y) shows; clipped to
     * the bitmap's bounds when clipToBitmap is true.
     */
    public PointF transformCoordTouchToBitmap(float x, float y, boolean clipToBitmap) {
        Matrix inverse = new Matrix();
        // Inverting maps view points back to bitmap pixels: with scale 2 and a translation of
        // (-50, 0), the view point (100, 40) gives bitmap (75, 20).
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        if (clipToBitmap) {
            // The clip range includes the far edge, so a point past the right side yields the full
            // width, not width - 1.
            point[0] = Math.min(Math.max(point[0], 0), getDrawable().getIntrinsicWidth());
            point[1] = Math.min(Math.max(point[1], 0), getDrawable().getIntrinsicHeight());
        }
        return new PointF(point[0], point[1]);
    }
}
