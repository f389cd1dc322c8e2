/*
 * Robolectric tests for the ways into AnalyzeActivity, a document Uri and a plain file path, and
 * for leaving it with the back key. assertLoaded holds what both ways in must show once loading
 * ends.
 */
package com.velmeria.videosnap;

import static com.velmeria.videosnap.Videos.shown;
import static com.velmeria.videosnap.Videos.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AnalyzeActivityTest {

    /** What every way in shows: the name, the frame at 0 ms, the duration and the tags. */
    private void assertLoaded(AnalyzeActivity activity, String name) {
        // For a Uri this is the provider's display name; for a path it is the file name.
        assertEquals(name, text(activity, R.id.selectedVideo));
        assertEquals(Color.RED, shown(activity, R.id.captureImage).getPixel(5, 5));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save_image).getVisibility());
        // At load the expected current time has one digit after the point, while the duration has
        // two.
        assertEquals("Time: 00:00:00.0 / 00:00:02.00", text(activity, R.id.time_text));
        assertEquals("Sea View", text(activity, R.id.metaTitleEdit));
        assertEquals("Ann Lee", text(activity, R.id.metaArtistEdit));
    }

    @Test
    public void contentUriIsCopiedAndShownWithItsTagsAndInfo() throws Exception {
        File clip = Videos.place("Movies/Beach.mp4");
        // Frames and tags go on the copy in Downloads, not on the picked file. The red pixel can
        // then only come from reading the copy.
        File copy = new File(Videos.downloads(), "tempFile.mp4");
        Videos.frame(copy, 0, Color.RED);
        Videos.describe(copy);
        // With this folder as the root, the document "primary:Beach.mp4" resolves to
        // Movies/Beach.mp4.
        DocumentsProvider.register(clip.getParentFile());

        AnalyzeActivity activity = Videos.analyze(
                new Intent().putExtra("SELECTED_URI", DocumentsProvider.uri("primary:Beach.mp4")));
        // Equal lengths show that the picked file's bytes were copied to tempFile.mp4.
        assertEquals(clip.length(), copy.length());
        assertLoaded(activity, "Beach.mp4");

        activity.findViewById(R.id.info).performClick();
        String info = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
        // The 2000 ms duration appears in the info dialog in the same form as the time label.
        assertTrue(info, info.contains("Duration: 00:00:02.00\n"));
        assertTrue(info, info.contains("Type: video/mp4\n"));
    }

    @Test
    public void pathFromTheScanScreenIsUsedInPlace() throws Exception {
        File clip = Videos.place("DCIM/Holiday.mp4");
        Videos.frame(clip, 0, Color.RED);
        Videos.describe(clip);

        // A path from the scan screen is passed as SELECTED_VIDEO, with no copy step.
        AnalyzeActivity activity = Videos.analyze(new Intent().putExtra("SELECTED_VIDEO", clip.getAbsolutePath()));
        assertLoaded(activity, "Holiday.mp4");
    }

    @Test
    public void backOpensTheMainScreen() throws Exception {
        File clip = Videos.place("DCIM/Holiday.mp4");
        AnalyzeActivity activity = Videos.analyze(new Intent().putExtra("SELECTED_VIDEO", clip.getAbsolutePath()));
        // The back key starts MainActivity and finishes this screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
