/*
 * Tracks one gesture at a time. ACTION_DOWN records the start point and clears the rectangle. Each
 * move or lift stretches the rectangle between that start and the current point, and the lift also
 * hands a copy to the callback, if one is set. Every event calls invalidate, and onDraw strokes
 * the rectangle only when it has area.
 */
package com.velmeria.videosnap.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the rectangle that a finger drags over it and hands it on when the finger lifts. The
 * rectangle is in this view's coordinates and is not clamped to its bounds.
 */
public class DragRectView extends View {

    /**
     * Receives a new Rect on each lift, so the listener may keep it while the view goes on reusing
     * its own field.
     */
    public interface OnUpCallback {
        void onRectFinished(Rect rect);
    }

    private final Paint paint = new Paint();
    private final Rect rect = new Rect();
    /**
     * Set only by ACTION_DOWN; later moves and the lift measure from this point.
     */
    private int startX, startY;
    private OnUpCallback onUpCallback;

    public DragRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        // The STROKE style draws only the outline, so whatever lies under this view stays visible
        // inside the rectangle.
        paint.setStrokeWidth(4);
    }

    public void setOnUpCallback(OnUpCallback onUpCallback) {
        this.onUpCallback = onUpCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // getAction keeps the pointer index bits, so a second finger's pointer-down matches no
        // case and only triggers the redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                rect.setEmpty();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // min and max order the corners for a drag in any direction: down at (80,60) and
                // up at (20,10) gives left 20, top 10, right 80, bottom 60.
                rect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                if (event.getAction() == MotionEvent.ACTION_UP && onUpCallback != null) {
                    onUpCallback.onRectFinished(new Rect(rect));
                }
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the move and up events keep reaching this view
        // after the down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A tap with no movement leaves zero width, so nothing is drawn, yet the lift still hands
        // on that empty rectangle.
        if (!rect.isEmpty()) {
            canvas.drawRect(rect, paint);
        }
    }
}
