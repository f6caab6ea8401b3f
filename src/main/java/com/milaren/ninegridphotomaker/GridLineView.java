/*
 * Draws the white lines of a grid that is always three columns wide, with square cells a third of
 * the view's width, and reports which cell a tap lands on. setNumberOfRows and getCellWidth decide
 * both what onDraw strokes and what getRects returns, so the drawn lines and the tap areas always
 * agree. A reported index counts row by row from the top left, so with 2 rows it runs from 0 to 5.
 */
package com.milaren.ninegridphotomaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws a grid of 3 columns and 1 to 3 rows of square cells from its top-left corner. While
 * ShowImage.isTouchGrid is true, a tap on a cell reports that cell's index; the touch always goes
 * on to the views below.
 */
public class GridLineView extends View {
    /**
     * The height of the grid now shown, which TouchImageView fits the photo under.
     */
    public static int gridHeight;
    private final Paint paint = new Paint();
    private int numberOfRows = 3;
    /**
     * Cells are reported only while a listener is set; with null, taps on the grid are ignored.
     */
    private ViewWasTouchedListener wasTouchedListener;

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setWasTouchedListener(ViewWasTouchedListener listener) {
        wasTouchedListener = listener;
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public void setNumberOfRows(int rows) {
        numberOfRows = rows;
    }

    /**
     * Integer division drops the remainder: a 320-pixel-wide view gives cells of 106, so the grid
     * spans 318 pixels and the last 2 pixels at the right lie in no cell.
     */
    public int getCellWidth() {
        return getWidth() / 3;
    }

    public int getGridHeight() {
        return numberOfRows * getCellWidth();
    }

    /**
     * The cells row by row, left to right, in this view's coordinates.
     */
    public ArrayList<Rect> getRects() {
        int cell = getCellWidth();
        ArrayList<Rect> rects = new ArrayList<>();
        for (int row = 0; row < numberOfRows; row++) {
            for (int column = 0; column < 3; column++) {
                rects.add(new Rect(column * cell, row * cell, (column + 1) * cell, (row + 1) * cell));
            }
        }
        return rects;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cell = getCellWidth();
        // Four vertical lines (i from 0 to 3) bound three columns, and they stop at getGridHeight
        // rather than the view's bottom, so nothing is drawn below the last row.
        for (int i = 0; i <= 3; i++) {
            canvas.drawLine(i * cell, 0, i * cell, getGridHeight(), paint);
        }
        // numberOfRows + 1 horizontal lines, so 2 rows get lines at 0, cell and 2 * cell.
        for (int i = 0; i <= numberOfRows; i++) {
            canvas.drawLine(0, i * cell, 3 * cell, i * cell, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first finger's down is acted on, because the view does not consume it and so
        // gets no later events of that gesture.
        if (ShowImage.isTouchGrid && event.getActionMasked() == MotionEvent.ACTION_DOWN && wasTouchedListener != null) {
            ArrayList<Rect> rects = getRects();
            for (int i = 0; i < rects.size(); i++) {
                // Rect.contains takes the left and top edges but not the right and bottom, so a
                // tap on a shared edge matches one cell only, and a tap below the grid or in the
                // right-hand remainder matches none.
                if (rects.get(i).contains((int) event.getX(), (int) event.getY())) {
                    wasTouchedListener.onViewTouched(i);
                }
            }
        }
        return false;
    }
}
