/*
 * Robolectric tests that open AnalyzeActivity on a clip whose frames at 0, 1000, 1050 and 2000 ms
 * were given known colours. Each test drives the time, brightness, contrast and tint bars, the
 * step buttons and touch gestures. It then reads back the shown bitmap's pixel at (5,5), its size,
 * the value labels and the ImageView's matrix. The @Before method gives every test a fresh
 * activity showing the 0 ms frame.
 */
package com.velmeria.videosnap;

import static com.velmeria.videosnap.Videos.shown;
import static com.velmeria.videosnap.Videos.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Seek, adjust, reset, rotate, pan and zoom on a loaded video, with real pixels. */
@RunWith(RobolectricTestRunner.class)
public class AdjustFrameTest {

    /**
     * Mid-range channels, so adding brightness or multiplying by contrast stays below 255 and the
     * expected values can be worked out exactly.
     */
    private static final int BROWN = Color.rgb(100, 50, 20);
    private AnalyzeActivity activity;

    @Before
    public void open() throws Exception {
        File clip = Videos.place("DCIM/Holiday.mp4");
        Videos.frame(clip, 0, BROWN);
        Videos.frame(clip, 1000, Color.CYAN);
        Videos.frame(clip, 1050, Color.BLUE);
        Videos.frame(clip, 2000, Color.MAGENTA);
        Videos.describe(clip);
        activity = Videos.analyze(new Intent().putExtra("SELECTED_VIDEO", clip.getAbsolutePath()));
    }

    /**
     * Videos.settle runs after the click, so the caller's assertions see the screen once the click
     * has been handled.
     */
    private void press(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        Videos.settle(activity);
    }

    private SeekBar bar(int id) {
        return activity.findViewById(id);
    }

    private int pixel() {
        return shown(activity, R.id.captureImage).getPixel(5, 5);
    }

    /**
     * The brightness bar is offset by 255, so progress 255 is brightness 0; all three labels must
     * show their neutral values.
     */
    private void assertNeutral() {
        assertEquals(255, bar(R.id.brightnessSeek).getProgress());
        assertEquals("Brightness: 0", text(activity, R.id.brightness_text));
        assertEquals("Contrast: 1", text(activity, R.id.contrast_text));
        assertEquals("Tint: 0", text(activity, R.id.tint_text));
    }

    @Test
    public void seekBySeekbarAndStepsShowsTheFrameAtTheTimeWithNeutralValues() throws Exception {
        // Brightness is raised first so that the later assertNeutral shows that a change of time
        // resets the adjustments.
        bar(R.id.brightnessSeek).setProgress(300);
        bar(R.id.timeSeek).setProgress(1000);
        assertEquals(Color.CYAN, pixel());
        assertEquals("Time: 00:00:01.00 / 00:00:02.00", text(activity, R.id.time_text));
        assertNeutral();

        // Rotating swaps the shown width and height. The next time step shows the frame upright
        // again.
        press(R.id.rotate_image);
        Bitmap rotated = shown(activity, R.id.captureImage);
        assertEquals(Videos.HEIGHT, rotated.getWidth());
        assertEquals(Videos.WIDTH, rotated.getHeight());
        // higherTime steps 50 ms, from 1000 to the blue frame at 1050.
        press(R.id.higherTime);
        assertEquals(Videos.WIDTH, shown(activity, R.id.captureImage).getWidth());
        assertEquals(Color.BLUE, pixel());
        assertEquals("Time: 00:00:01.05 / 00:00:02.00", text(activity, R.id.time_text));
        // 1050 plus one second would pass the 2000 ms end, so the bar stops at 2000.
        press(R.id.higherTimeSec);
        assertEquals(2000, bar(R.id.timeSeek).getProgress());
        assertEquals(Color.MAGENTA, pixel());
        // Two one-second steps go 2000, 1000, 0. The 50 ms step down at 0 then leaves the bar at
        // 0.
        press(R.id.lowerTimeSec);
        press(R.id.lowerTimeSec);
        press(R.id.lowerTime);
        assertEquals(0, bar(R.id.timeSeek).getProgress());
        assertEquals(BROWN, pixel());
    }

    @Test
    public void adjustmentsBySeekbarAndButtonsChangeThePixels() throws Exception {
        // Progress 265 means brightness +10, so BROWN (100,50,20) becomes (110,60,30).
        bar(R.id.brightnessSeek).setProgress(255 + 10);
        assertEquals(Color.rgb(110, 60, 30), pixel());
        assertEquals("Brightness: 10", text(activity, R.id.brightness_text));

        press(R.id.rotate_image);
        // Each channel becomes channel * 2 + 10: 100 gives 210, 50 gives 110, 20 gives 50. The
        // width check shows that the adjusted frame is drawn upright even after the rotate.
        press(R.id.higherContrast);
        assertEquals(Videos.WIDTH, shown(activity, R.id.captureImage).getWidth());
        assertEquals(Color.rgb(210, 110, 50), pixel());
        assertEquals("Contrast: 2", text(activity, R.id.contrast_text));
        press(R.id.lowerBrightness);
        // One step down in brightness: 100 * 2 + 9 = 209, and likewise 109 and 49.
        assertEquals(Color.rgb(209, 109, 49), pixel());

        press(R.id.higherTint);
        assertEquals("Tint: 15", text(activity, R.id.tint_text));
        int tinted = pixel();
        // One tint step is 15 degrees. Only the direction of the hue shift is checked, not exact
        // channel values.
        assertTrue(Color.red(tinted) < 209 && Color.green(tinted) > 109);
    }

    /**
     * Builds an event with one pointer per x,y pair, with ids 0, 1 and so on, and dispatches it
     * straight to the view.
     */
    private void touch(ImageView view, int action, float... xy) {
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
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void panZoomAndReset() throws Exception {
        ImageView image = activity.findViewById(R.id.captureImage);
        float[] fit = new float[9];
        // The fitted matrix before any gesture, as the baseline for scale.
        image.getImageMatrix().getValues(fit);

        // A one-finger drag from (10,10) to (30,40) pans by (20,30).
        touch(image, MotionEvent.ACTION_DOWN, 10, 10);
        touch(image, MotionEvent.ACTION_MOVE, 30, 40);
        touch(image, MotionEvent.ACTION_UP, 30, 40);
        touch(image, MotionEvent.ACTION_DOWN, 50, 50);
        // The pointer index 1 is shifted into the action, as for a real second finger.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 150, 50);
        // The fingers spread from 100 px apart to 150 px apart around the midpoint (100,50), which
        // is a zoom of 1.5.
        touch(image, MotionEvent.ACTION_MOVE, 25, 50, 175, 50);
        float[] moved = new float[9];
        image.getImageMatrix().getValues(moved);
        assertEquals(fit[Matrix.MSCALE_X] * 1.5f, moved[Matrix.MSCALE_X], 0.001f);
        // The pan (20,30) is scaled about (100,50): x = (20 - 100) * 1.5 + 100 = -20 and y = (30 -
        // 50) * 1.5 + 50 = 20. This takes the fitted x and y translation as 0.
        assertEquals((20 - 100) * 1.5f + 100, moved[Matrix.MTRANS_X], 0.001f);
        assertEquals((30 - 50) * 1.5f + 50, moved[Matrix.MTRANS_Y], 0.001f);

        // Non-neutral values for reset to undo: brightness -50, contrast 3 and tint step 7.
        bar(R.id.brightnessSeek).setProgress(255 - 50);
        bar(R.id.contrastSeek).setProgress(3);
        bar(R.id.tintSeek).setProgress(7);
        press(R.id.reset_image);
        float[] reset = new float[9];
        image.getImageMatrix().getValues(reset);
        // A delta of 0 demands exactly the fitted scale and no x pan after the reset.
        assertEquals(fit[Matrix.MSCALE_X], reset[Matrix.MSCALE_X], 0f);
        assertEquals(0f, reset[Matrix.MTRANS_X], 0f);
        assertEquals(Videos.WIDTH, shown(activity, R.id.captureImage).getWidth());
        assertEquals(BROWN, pixel());
        assertNeutral();
        assertEquals(1, bar(R.id.contrastSeek).getProgress());
        assertEquals(0, bar(R.id.tintSeek).getProgress());
    }
}
