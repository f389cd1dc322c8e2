/*
 * Tests the scan screen's list of videos. scan copies the clip under Movies under four names,
 * gives only Beach.mp4 a decoded frame, then builds the screen and waits until its spinner hides.
 * position finds a placed file by the full "PATH" value of each adapter item, row binds that item
 * into a fresh view, and picture reads the top-left pixel of the row's image. The tap test follows
 * the started intent into the analyze screen.
 */
package com.velmeria.videosnap;

import static com.velmeria.videosnap.Videos.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

/** The scan walks the whole file system from "/", so it finds the videos that the test places. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private File beach;
    private ScanActivity activity;
    private ListView list;

    @Before
    public void scan() throws Exception {
        // Every file is the same clip under another name; only Beach gets a frame, so the others
        // show the icon of their extension.
        beach = Videos.place("Movies/Beach.mp4");
        Videos.frame(beach, 0, Color.RED);
        Videos.place("Movies/Trip.mkv");
        Videos.place("Movies/PARTY.MOV");
        // A text file is placed to prove that non-video extensions are left out of the list.
        Videos.place("Movies/notes.txt");
        // The scan runs in the background; settle drives the main looper for up to 120 seconds
        // until the spinner hides.
        activity = Videos.settle(Robolectric.buildActivity(ScanActivity.class).setup().get());
        list = activity.findViewById(R.id.listView);
    }

    /** The list's position of the placed file of that name, or -1. */
    private int position(String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Full paths are compared, because the scan covers the whole file system and the same
            // name may occur elsewhere.
            if (new File(beach.getParentFile(), name).getPath().equals(((Map<?, ?>) adapter.getItem(i)).get("PATH"))) {
                return i;
            }
        }
        return -1;
    }

    /** The row of the placed file of that name, bound as the list shows it. */
    private View row(String name) {
        // Passing null as the convertView inflates a new row, so no recycled row state mixes in.
        return list.getAdapter().getView(position(name), null, list);
    }

    private static int picture(View row) {
        ImageView image = row.findViewById(R.id.file_picker_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void listsTheVideosWithTheirFrameOrTheIconOfTheirType() {
        assertEquals(View.GONE, activity.findViewById(R.id.emptylistView).getVisibility());
        assertEquals(Color.RED, picture(row("Beach.mp4")));
        // mkv and MOV get different icon colours, and the upper-case MOV extension is still
        // recognised.
        assertEquals(Color.parseColor("#FDD835"), picture(row("Trip.mkv")));
        assertEquals(Color.parseColor("#F4511E"), picture(row("PARTY.MOV")));
        assertEquals("PARTY.MOV", ((TextView) row("PARTY.MOV").findViewById(R.id.file_picker_text)).getText().toString());
        assertEquals(-1, position("notes.txt"));
    }

    @Test
    public void tapOpensTheVideoOnTheAnalyzeScreen() throws Exception {
        int position = position("Beach.mp4");
        // The item id passed is the position itself.
        list.performItemClick(row("Beach.mp4"), position, position);
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(beach.getPath(), intent.getStringExtra("SELECTED_VIDEO"));

        // Metadata is given only now, just before the analyze screen opens on the path.
        Videos.describe(beach);
        AnalyzeActivity analyze = Videos.analyze(intent);
        assertEquals("Beach.mp4", Videos.text(analyze, R.id.selectedVideo));
        // Pixel (5, 5) of the shown image comes from the red frame given at 0 ms.
        assertEquals(Color.RED, shown(analyze, R.id.captureImage).getPixel(5, 5));
        assertFalse(analyze.isFinishing());
    }
}
