/*
 * Tests the two save actions of the analyze screen. open marks storage mounted, copies the clip to
 * DCIM/Holiday.mp4, gives the decoder a red frame at 0 ms and the clip's metadata, then opens the
 * screen on that path and waits for its spinner to hide. Each test clicks a save button, waits
 * again, and uses toasted to turn the latest toast into the written file in Download. The tag test
 * parses the source and the copy with mp4parser to compare their media samples, then reopens the
 * copy to read its tags back.
 */
package com.velmeria.videosnap;

import static com.velmeria.videosnap.Videos.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Saving the frame as a JPEG and the mp4 with new tags, into Download. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    private File clip;
    private AnalyzeActivity activity;

    @Before
    public void open() throws Exception {
        // The save path checks this state; savingWarnsOnlyWhenStorageIsNotMounted flips it to
        // unmounted to get the warning.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        clip = Videos.place("DCIM/Holiday.mp4");
        Videos.frame(clip, 0, Color.RED);
        Videos.describe(clip);
        activity = Videos.analyze(new Intent().putExtra("SELECTED_VIDEO", clip.getAbsolutePath()));
    }

    /** The file that the toast names, after the given text. */
    private File toasted(String before, String after) {
        // Both texts are quoted so that their dots match literally; the group takes everything
        // between them, e.g. "Image /sd/Download/a.jpg has been created." yields
        // "/sd/Download/a.jpg".
        Matcher matcher = Pattern.compile(Pattern.quote(before) + "(.*)" + Pattern.quote(after))
                .matcher(ShadowToast.getTextOfLatestToast());
        // The toast text is the failure message, so a wrong toast shows what was said.
        assertTrue(ShadowToast.getTextOfLatestToast(), matcher.matches());
        File file = new File(matcher.group(1));
        // The file must sit directly in Download under external storage and must exist as a plain
        // file.
        assertEquals(Videos.downloads(), file.getParentFile());
        assertTrue(file.isFile());
        return file;
    }

    @Test
    public void saveImageWritesTheShownImageAndALongPressTheUntouchedFrame() throws Exception {
        // A plain click saves an image sized like the captureImage view; the long press below
        // saves the decoded frame at WIDTH x HEIGHT.
        activity.findViewById(R.id.save_image).performClick();
        Videos.settle(activity);
        File shown = toasted("Image ", " has been created.");
        // The name is the video's base name, the position, then a run of digits that tells
        // repeated saves apart.
        assertTrue(shown.getName(), shown.getName().matches("Holiday_00\\.00\\.00\\.00_\\d+\\.jpg"));
        Bitmap image = BitmapFactory.decodeFile(shown.getPath());
        assertEquals(activity.findViewById(R.id.captureImage).getWidth(), image.getWidth());
        assertEquals(activity.findViewById(R.id.captureImage).getHeight(), image.getHeight());

        activity.findViewById(R.id.save_image).performLongClick();
        Videos.settle(activity);
        Bitmap frame = BitmapFactory.decodeFile(toasted("Image ", " has been created.").getPath());
        assertEquals(Videos.WIDTH, frame.getWidth());
        assertEquals(Videos.HEIGHT, frame.getHeight());
        // JPEG is lossy, so only the red channel is compared, with a tolerance of 8, at a pixel
        // away from the edge.
        assertEquals(Color.red(Color.RED), Color.red(frame.getPixel(5, 5)), 8);
    }

    @Test
    public void savingWarnsOnlyWhenStorageIsNotMounted() throws Exception {
        String warning = "Storage is in the wrong state.";
        activity.findViewById(R.id.save_image).performClick();
        Videos.settle(activity);
        // showedToast looks through every toast shown so far, not only the latest.
        assertFalse(ShadowToast.showedToast(warning));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.findViewById(R.id.save_image).performClick();
        Videos.settle(activity);
        assertTrue(ShadowToast.showedToast(warning));
    }

    /**
     * Parses the file with mp4parser and returns its tracks in file order.
     */
    private static List<Track> tracks(File mp4) throws Exception {
        Movie movie = MovieCreator.build(mp4.getAbsolutePath());
        return movie.getTracks();
    }

    @Test
    public void saveMetaTagsWritesACopyWithTheNewTitleAndArtist() throws Exception {
        ((EditText) activity.findViewById(R.id.metaTitleEdit)).setText("Low Tide");
        ((EditText) activity.findViewById(R.id.metaArtistEdit)).setText("Bo Kim");
        activity.findViewById(R.id.save_meta_tags).performClick();
        Videos.settle(activity);
        File tagged = toasted("Video ", " has been created.");
        assertTrue(tagged.getName(), tagged.getName().matches("Holiday_settag_\\d+\\.mp4"));

        // Tracks and samples are compared byte for byte, so the copy may differ from the source
        // only outside the media data.
        List<Track> before = tracks(clip);
        List<Track> after = tracks(tagged);
        assertEquals(before.size(), after.size());
        for (int t = 0; t < before.size(); t++) {
            assertEquals(before.get(t).getSamples().size(), after.get(t).getSamples().size());
            for (int i = 0; i < before.get(t).getSamples().size(); i++) {
                ByteBuffer a = before.get(t).getSamples().get(i).asByteBuffer();
                ByteBuffer b = after.get(t).getSamples().get(i).asByteBuffer();
                assertEquals("sample " + i, a, b);
            }
        }

        // The copy has a new path, so the decoder needs a frame for it before the screen can open
        // on it.
        Videos.frame(tagged, 0, Color.RED);
        AnalyzeActivity reopened = Videos.analyze(new Intent().putExtra("SELECTED_VIDEO", tagged.getAbsolutePath()));
        assertEquals("Low Tide", text(reopened, R.id.metaTitleEdit));
        assertEquals("Bo Kim", text(reopened, R.id.metaArtistEdit));
    }

    @Test
    public void saveMetaTagsWithoutATitleWritesNothing() throws Exception {
        ((EditText) activity.findViewById(R.id.metaTitleEdit)).setText("");
        activity.findViewById(R.id.save_meta_tags).performClick();
        Videos.settle(activity);
        assertEquals("No Meta title found, not creating file.", ShadowToast.getTextOfLatestToast());
        // list() returns null when Download does not exist; that case counts as empty, so nothing
        // was written either way.
        String[] saved = Videos.downloads().list();
        assertArrayEquals(new String[0], saved == null ? new String[0] : saved);
    }
}
