package com.velmeria.videosnap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The tests' videos: clip.mp4, an mp4 made for them (2 s, title "Sea View", artist "Ann Lee"),
 * placed where a user would have it, with frames and metadata given to the host's
 * MediaMetadataRetriever, which stands for the device's decoder.
 */
final class Videos {

    static final int WIDTH = 160;
    static final int HEIGHT = 90;

    static File downloads() {
        return new File(Environment.getExternalStorageDirectory(), "Download");
    }

    /** Copies clip.mp4 to the given path under external storage. */
    static File place(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        InputStream in = Videos.class.getResourceAsStream("/clip.mp4");
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
        return file;
    }

    /** A frame of one colour, WIDTH x HEIGHT, at the given time of the file. */
    static void frame(File file, int ms, int color) {
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), ms * 1000L, frame);
    }

    static void describe(File file) {
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + WIDTH);
    }

    /**
     * Runs the main looper, a frame at a time as a screen would, until the screen's spinner
     * hides as its background work ends.
     */
    static <T extends Activity> T settle(T activity) throws InterruptedException {
        View spinner = activity.findViewById(R.id.progressBar1);
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (spinner.getVisibility() != View.VISIBLE) {
                return activity;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the spinner never hides");
    }

    static AnalyzeActivity analyze(Intent intent) throws InterruptedException {
        intent.setClassName("com.velmeria.videosnap", AnalyzeActivity.class.getName());
        return settle(Robolectric.buildActivity(AnalyzeActivity.class, intent).setup().get());
    }

    static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
