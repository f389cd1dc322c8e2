/*
 * Robolectric tests for the round trip from AnalyzeActivity to CropActivity and back. The @Before
 * method chooses a time and adjustments, opens the crop screen with the Intent that the analyze
 * screen started, and checks its layout. Each test then drags, or does not, presses a button and
 * rebuilds the analyze screen from the Intent that the crop screen started. back checks that the
 * time and adjustments survive the round trip.
 */
package com.velmeria.videosnap;

import static com.velmeria.videosnap.Videos.shown;
import static com.velmeria.videosnap.Videos.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** From the analyze screen to the crop screen and back, with the chosen time and values. */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /**
     * The adjusted colour at (5,5) on the analyze screen. The crop screen and the reopened analyze
     * screen must show the same colour.
     */
    private int adjusted;
    private CropActivity crop;

    private static SeekBar bar(AnalyzeActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** Loads a video, chooses 1 s, brightness 10, contrast 2, tint 15 and opens the crop screen. */
    @Before
    public void openCrop() throws Exception {
        File clip = Videos.place("DCIM/Holiday.mp4");
        Videos.frame(clip, 0, Color.CYAN);
        Videos.frame(clip, 1000, Color.rgb(100, 50, 20));
        Videos.describe(clip);
        AnalyzeActivity analyze = Videos.analyze(new Intent().putExtra("SELECTED_VIDEO", clip.getAbsolutePath()));
        bar(analyze, R.id.timeSeek).setProgress(1000);
        bar(analyze, R.id.brightnessSeek).setProgress(255 + 10);
        bar(analyze, R.id.contrastSeek).setProgress(2);
        // Tint progress 1 travels as "15", so the extra carries degrees, not the bar's step.
        bar(analyze, R.id.tintSeek).setProgress(1);
        adjusted = shown(analyze, R.id.captureImage).getPixel(5, 5);

        analyze.findViewById(R.id.crop).performClick();
        Intent intent = shadowOf(analyze).getNextStartedActivity();
        assertEquals("1000", intent.getStringExtra("SELECTED_TIME"));
        assertEquals("15", intent.getStringExtra("SELECTED_TINT"));
        crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // Runs the tasks queued on the main thread, so the views are laid out before their sizes
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The frame as adjusted, the screen's width less 16 dp each side, the drag view over it.
        View image = crop.findViewById(R.id.image);
        assertEquals(adjusted, shown(crop, R.id.image).getPixel(5, 5));
        // Screen width less 16 dp on each side. The height keeps the frame's aspect with integer
        // division.
        int width = crop.getResources().getDisplayMetrics().widthPixels
                - (int) (32 * crop.getResources().getDisplayMetrics().density);
        assertEquals(width, image.getWidth());
        assertEquals(width * Videos.HEIGHT / Videos.WIDTH, image.getHeight());
        assertEquals(image.getWidth(), crop.findViewById(R.id.dragRect).getWidth());
        assertEquals(image.getHeight(), crop.findViewById(R.id.dragRect).getHeight());
    }

    /**
     * One move at the midpoint and then the lift, which is when DragRectView hands its rectangle
     * on.
     */
    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** The analyze screen that the crop screen opens, loaded, with the values chosen before. */
    private AnalyzeActivity back(int button) throws Exception {
        // Both buttons must finish the crop screen and start the analyze screen with the values it
        // received.
        crop.findViewById(button).performClick();
        assertTrue(crop.isFinishing());
        AnalyzeActivity analyze = Videos.analyze(shadowOf(crop).getNextStartedActivity());
        assertEquals(adjusted, shown(analyze, R.id.captureImage).getPixel(1, 1));
        assertEquals("Time: 00:00:01.00 / 00:00:02.00", text(analyze, R.id.time_text));
        assertEquals(1000, bar(analyze, R.id.timeSeek).getProgress());
        assertEquals("Brightness: 10", text(analyze, R.id.brightness_text));
        // 265 is 255 plus the brightness of 10.
        assertEquals(265, bar(analyze, R.id.brightnessSeek).getProgress());
        assertEquals("Contrast: 2", text(analyze, R.id.contrast_text));
        assertEquals(2, bar(analyze, R.id.contrastSeek).getProgress());
        assertEquals("Tint: 15", text(analyze, R.id.tint_text));
        assertEquals(1, bar(analyze, R.id.tintSeek).getProgress());
        return analyze;
    }

    @Test
    public void cropShowsJustTheDraggedRegionOfTheAdjustedFrame() throws Exception {
        View dragRect = crop.findViewById(R.id.dragRect);
        // A quarter to three quarters of the width, a third to two thirds of the height.
        drag(dragRect, dragRect.getWidth() * 3 / 4f, dragRect.getHeight() * 2 / 3f,
                dragRect.getWidth() / 4f, dragRect.getHeight() / 3f);

        AnalyzeActivity analyze = back(R.id.crop);
        Bitmap cropped = shown(analyze, R.id.captureImage);
        assertEquals(Videos.WIDTH / 2, cropped.getWidth());
        assertEquals(Videos.HEIGHT / 3, cropped.getHeight());

        // A later adjustment keeps the crop.
        analyze.findViewById(R.id.higherBrightness).performClick();
        Videos.settle(analyze);
        assertEquals(Videos.WIDTH / 2, shown(analyze, R.id.captureImage).getWidth());
        assertEquals("Brightness: 11", text(analyze, R.id.brightness_text));
    }

    @Test
    public void dragFromAboveAndLeftOfTheImageCropsJustItsPartInside() throws Exception {
        View dragRect = crop.findViewById(R.id.dragRect);
        // The drag starts outside the view, at negative coordinates. Only the part from 0 to w/2
        // and from 0 to h/3 lies on the image, which gives half the width and a third of the
        // height.
        drag(dragRect, -dragRect.getWidth() / 4f, -dragRect.getHeight() / 3f,
                dragRect.getWidth() / 2f, dragRect.getHeight() / 3f);
        Bitmap cropped = shown(back(R.id.crop), R.id.captureImage);
        assertEquals(Videos.WIDTH / 2, cropped.getWidth());
        assertEquals(Videos.HEIGHT / 3, cropped.getHeight());
    }

    @Test
    public void cancelReturnsTheValuesAndNoCrop() throws Exception {
        AnalyzeActivity analyze = back(R.id.cancel);
        // Cancel carries the time and adjustments back but leaves the whole frame.
        assertEquals(Videos.WIDTH, shown(analyze, R.id.captureImage).getWidth());
    }
}
