/*
 * Robolectric tests for FilePicker on a folder tree made under external storage before each test.
 * They check which entries it lists and in what order, the icon colours, moving between folders by
 * tap, back and home, the path returned for a tapped file, and the about, exit and home menu
 * items. Entries are read by name through the list adapter, and taps go through performItemClick
 * on fresh row views.
 */
package com.velmeria.videosnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

    private File root;

    @Before
    public void makeFolders() throws Exception {
        // Two folders whose names differ in case, files with accepted and unaccepted extensions,
        // and a hidden mp4.
        root = new File(Environment.getExternalStorageDirectory(), "pick");
        new File(root, "b_folder").mkdirs();
        new File(root, "A_dir").mkdirs();
        for (String name : new String[]{"A_dir/inner.mkv", "clip.MP4", "movie.avi", "notes.txt", ".hidden.mp4"}) {
            new File(root, name).createNewFile();
        }
    }

    private FilePicker start(Intent intent) {
        // An explicit component, so the Intent names FilePicker itself.
        intent.setClassName("com.velmeria.videosnap", FilePicker.class.getName());
        return Robolectric.buildActivity(FilePicker.class, intent).setup().get();
    }

    private static List<String> names(FilePicker picker) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < picker.getListAdapter().getCount(); i++) {
            names.add(((File) picker.getListAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Builds a fresh row view through the adapter and reads its icon's top-left pixel as the
     * icon's colour.
     */
    private static int icon(FilePicker picker, int position) {
        ImageView image = picker.getListAdapter().getView(position, null, picker.getListView())
                .findViewById(R.id.file_picker_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static void tap(FilePicker picker, String name) {
        ListView list = picker.getListView();
        int position = names(picker).indexOf(name);
        // The position is looked up by name, so a missing name gives -1.
        list.performItemClick(picker.getListAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void listsFoldersFirstThenTheAcceptedFilesWithTheirIcons() {
        FilePicker picker = start(new Intent().putExtra(FilePicker.EXTRA_FILE_PATH, root.getPath()));
        // ".." comes first, then folders in case-insensitive order, then files. By default the
        // upper-case MP4 and the avi are listed, while the txt and the dot-prefixed file are not.
        assertEquals(Arrays.asList("..", "A_dir", "b_folder", "clip.MP4", "movie.avi"), names(picker));
        assertEquals(root.getPath(), picker.getActionBar().getTitle());
        // Positions 1, 3 and 4 are the folder, the MP4 file and the avi file, each with its own
        // colour.
        assertEquals(Color.parseColor("#FFB300"), icon(picker, 1));
        assertEquals(Color.parseColor("#43A047"), icon(picker, 3));
        assertEquals(Color.parseColor("#8E24AA"), icon(picker, 4));

        picker = start(new Intent().putExtra(FilePicker.EXTRA_FILE_PATH, root.getPath())
                .putExtra(FilePicker.EXTRA_SHOW_HIDDEN_FILES, true)
                .putStringArrayListExtra(FilePicker.EXTRA_ACCEPTED_FILE_EXTENSIONS, new ArrayList<String>(Arrays.asList("mp4", "txt"))));
        // With hidden files shown and only mp4 and txt accepted, movie.avi drops out. .hidden.mp4
        // sorts before clip.MP4.
        assertEquals(Arrays.asList("..", "A_dir", "b_folder", ".hidden.mp4", "clip.MP4", "notes.txt"), names(picker));
    }

    @Test
    public void tapAndBackMoveThroughFoldersAndBackAtTheRootOpensMain() {
        FilePicker picker = start(new Intent().putExtra(FilePicker.EXTRA_FILE_PATH, root.getPath()));
        tap(picker, "A_dir");
        // mkv counts as accepted by default, as inner.mkv is listed.
        assertEquals(Arrays.asList("..", "inner.mkv"), names(picker));
        assertEquals(new File(root, "A_dir").getPath(), picker.getActionBar().getTitle());
        tap(picker, "..");
        assertEquals(root.getPath(), picker.getActionBar().getTitle());
        // Back moves up to the parent folder instead of closing the screen.
        picker.onBackPressed();
        assertEquals(root.getParent(), picker.getActionBar().getTitle());

        picker = start(new Intent());
        // With no start path the listing begins at "/".
        assertEquals("/", picker.getActionBar().getTitle());
        shadowOf(picker).clickMenuItem(android.R.id.home);
        // At "/", the action bar's home button starts MainActivity and finishes the picker.
        assertEquals(MainActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void tapOnAFileReturnsItsPath() {
        FilePicker picker = start(new Intent().putExtra(FilePicker.EXTRA_FILE_PATH, root.getPath()));
        tap(picker, "clip.MP4");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The file's absolute path comes back under the same extra key that carried the start
        // folder.
        assertEquals(new File(root, "clip.MP4").getAbsolutePath(),
                shadowOf(picker).getResultIntent().getStringExtra(FilePicker.EXTRA_FILE_PATH));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void menuShowsAboutExitsAndGoesHome() {
        FilePicker picker = start(new Intent().putExtra(FilePicker.EXTRA_FILE_PATH, root.getPath()));
        shadowOf(picker).clickMenuItem(R.id.action_about);
        assertEquals("About", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf(picker).clickMenuItem(R.id.action_exit);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's Yes click is run on the main looper, so the test idles it before checking
        // that the picker is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());

        picker = start(new Intent());
        // The home menu item opens MainActivity too.
        shadowOf(picker).clickMenuItem(R.id.action_home);
        assertEquals(MainActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
