/*
 * Checks the video-select screen under Robolectric, built after a DocumentsProvider rooted at the
 * working directory is registered, so the document Uris the tests hand back come from a registered
 * provider. pick drives Browse, checks the picker request and feeds back a result carrying a
 * document Uri. The tests then read the name label, the visibility of Next (video_select), the
 * latest toast and the next started activity. The exit test runs the main looper after each dialog
 * button, because dismissing and finishing only take effect once it has run.
 */
package com.velmeria.videosnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        DocumentsProvider.register(new File("."));
        // setup() runs create, start and resume, so the views and the action bar exist for the
        // assertions.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsWithTitleBrowseAndHiddenNext() {
        assertEquals("Select a video", activity.getSupportActionBar().getTitle());
        Button browse = activity.findViewById(R.id.browse);
        assertEquals(View.VISIBLE, browse.getVisibility());
        assertEquals("Browse", browse.getText().toString());
        // Next is hidden as INVISIBLE rather than GONE until a valid video is picked.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_select).getVisibility());
    }

    /** Browse asks the document picker for a video and hands its result to the screen. */
    private void pick(String documentId) {
        activity.findViewById(R.id.browse).performClick();
        // getNextStartedActivityForResult takes the request off the shadow's queue, so each call
        // of pick consumes the request made by its own click.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        assertEquals("video/*", request.intent.getType());
        assertTrue(request.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        // receiveResult answers with the same intent as the request, so the screen sees the
        // request code it asked with.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsProvider.uri(documentId)));
    }

    @Test
    public void pickShowsAVideoRefusesAnotherTypeAndNextOpensAnalyze() {
        TextView name = activity.findViewById(R.id.file_path);
        View next = activity.findViewById(R.id.video_select);
        // Document ids are "root:path"; the label shows the part after the last slash, so
        // "primary:Movies/Sunset Walk.MOV" gives "Sunset Walk.MOV", and the upper-case extension
        // is still taken as a video.
        pick("primary:Movies/Sunset Walk.MOV");
        assertEquals("Sunset Walk.MOV", name.getText().toString());
        assertEquals(View.VISIBLE, next.getVisibility());

        // A non-video clears the label and hides Next again, even after a valid pick; the toast
        // quotes the id after the colon, "Movies/notes.txt".
        pick("primary:Movies/notes.txt");
        assertEquals("Invalid file selected: Movies/notes.txt", ShadowToast.getTextOfLatestToast());
        assertEquals("", name.getText().toString());
        assertEquals(View.INVISIBLE, next.getVisibility());

        pick("primary:Movies/Clip.MP4");
        assertEquals("Clip.MP4", name.getText().toString());

        // Next hands the last picked Uri to AnalyzeActivity as SELECTED_URI and finishes this
        // screen.
        next.performClick();
        Intent analyze = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnalyzeActivity.class.getName(), analyze.getComponent().getClassName());
        assertEquals(DocumentsProvider.uri("primary:Movies/Clip.MP4"), analyze.getParcelableExtra("SELECTED_URI"));
        assertTrue(activity.isFinishing());
    }

    /** A picker that hands back no Uri, or a document id without a colon, is refused as well. */
    @Test
    public void pickWithoutAUriOrWithAPlainDocumentIdIsRefused() {
        pick("primary:Movies/Clip.MP4");
        activity.findViewById(R.id.browse).performClick();
        // A result Intent without data gives a toast with nothing after the colon and hides Next,
        // though a video was shown before.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        assertEquals("Invalid file selected: ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_select).getVisibility());

        // With no colon in the id, the whole id "notes.txt" is quoted.
        pick("notes.txt");
        assertEquals("Invalid file selected: notes.txt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndUpAskBeforeExit() {
        // Back is sent straight to onKeyDown rather than dispatched through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The Up item, android.R.id.home, opens the same dialog; only the positive button finishes
        // the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
