package com.velmeria.videosnap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's AppCompat screens: the exit confirmation and the name of a picked document.
 */
public class VideoSnapActivity extends AppCompatActivity {

    /**
     * The same confirmation as FilePicker.exitApp: Yes finishes this activity, No keeps it open.
     */
    protected void exitApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AboutDialog);
        builder.setTitle(R.string.videosnap_title).setMessage(R.string.sure_exit)
                .setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).setNegativeButton(R.string.no, null);
        builder.create().show();
    }

    /**
     * The display name that the Uri's provider gives, or the Uri's last path segment when it
     * gives none.
     */
    public String getFileName(Uri uri) {
        String name = null;
        Cursor cursor = getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
            cursor.close();
        }
        return name != null ? name : uri.getLastPathSegment();
    }
}
