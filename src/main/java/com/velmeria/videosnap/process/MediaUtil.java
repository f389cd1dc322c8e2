package com.velmeria.videosnap.process;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Reads frames, the embedded picture and the metadata of a video file through
 * MediaMetadataRetriever.
 */
public class MediaUtil {

    /**
     * The names under which getMetadataRetrieval hands each key on. AnalyzeActivity looks up the
     * string resource of the same name for its label.
     */
    private static final String[] KEY_NAMES = { "TITLE", "ARTIST", "ALBUM", "DATE", "DURATION",
            "MIMETYPE", "BITRATE", "VIDEO_WIDTH", "VIDEO_HEIGHT", "VIDEO_ROTATION", "LOCATION" };
    private static final int[] KEYS = { MediaMetadataRetriever.METADATA_KEY_TITLE,
            MediaMetadataRetriever.METADATA_KEY_ARTIST, MediaMetadataRetriever.METADATA_KEY_ALBUM,
            MediaMetadataRetriever.METADATA_KEY_DATE, MediaMetadataRetriever.METADATA_KEY_DURATION,
            MediaMetadataRetriever.METADATA_KEY_MIMETYPE, MediaMetadataRetriever.METADATA_KEY_BITRATE,
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
            MediaMetadataRetriever.METADATA_KEY_LOCATION };

    /**
     * The frame at the given time in ms, or null when the file gives none.
     */
    public static Bitmap extractPictureToBitmap(String path, int ms) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(ms * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    /**
     * The picture stored in the file (cover art), or null when it has none.
     */
    public static Bitmap getEmbeddedPicture(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] picture = retriever.getEmbeddedPicture();
            return picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } finally {
            release(retriever);
        }
    }

    /**
     * Key name to value, in KEY_NAMES' order; a key the file lacks has a null value. The
     * duration is in ms under "DURATION".
     */
    public static HashMap<String, String> getMetadataRetrieval(String path) {
        HashMap<String, String> meta = new LinkedHashMap<String, String>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            for (int i = 0; i < KEYS.length; i++) {
                meta.put(KEY_NAMES[i], retriever.extractMetadata(KEYS[i]));
            }
        } finally {
            release(retriever);
        }
        return meta;
    }

    /**
     * Writes the untouched frame at the given time to folder/name.jpg and returns the message to
     * show.
     */
    public static String extractPictureToFile(String path, int ms, String folder, String name) {
        Bitmap bmp = extractPictureToBitmap(path, ms);
        if (bmp == null) {
            return "Error extracting image.";
        }
        File file = new File(folder, name + ".jpg");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
        return "Image " + file.getAbsolutePath() + " has been created.";
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
        }
    }
}
