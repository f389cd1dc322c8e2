/*
 * Lets the user pick a video through the system document picker and passes it on to
 * AnalyzeActivity. onCreate asks for storage permissions, styles the action bar, wires the browse
 * and next buttons and loads a banner ad. Browse starts an ACTION_OPEN_DOCUMENT request.
 * onActivityResult checks the picked Uri's extension against acceptedFileExtensions, then either
 * shows the name and the next button or clears both. The next button reads selectedUri, so it is
 * hidden until a valid pick has set it. Back and the home button both go through exitApp.
 */
package com.velmeria.videosnap;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends VideoSnapActivity implements View.OnClickListener {

    private TextView filePath;
    private Button browseButton;
    private Button nextButton;
    /**
     * Set from the picker result; it becomes null when a RESULT_OK result carries no data.
     */
    private Uri selectedUri;
    /**
     * Lower-case extensions without a dot, compared with contains against the lower-cased
     * extension found in onActivityResult.
     */
    private List acceptedFileExtensions;
    /**
     * Request code for the document picker, checked again in onActivityResult.
     */
    static final int READ_REQ = 24;
    private static final int REQUEST_WRITE_STORAGE = 112;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.acceptedFileExtensions = Arrays.asList("mov","mp4","mkv","avi","wmv");

        // check for permissions at runtime
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions are requested in one prompt when either is missing; below API 23
            // they are granted at install, so this block is skipped.
            boolean hasPermission = (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            boolean hasPermission2 = (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            if ((!hasPermission) || (!hasPermission2)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_STORAGE);
            }
        }

        // initialize the action bar if available
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.select_video));
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00BFFF")));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    actionBar.setIcon(R.drawable.ic_launcher);
                }
                actionBar.show();
            }
        }

        filePath = (TextView) findViewById(R.id.file_path);
        browseButton = (Button) findViewById(R.id.browse);
        nextButton = (Button) findViewById(R.id.video_select);
        nextButton.setVisibility(View.INVISIBLE); // hide initially
        browseButton.setOnClickListener(this);
        // The next button gets its own listener, while browse is handled by this activity's
        // onClick.
        addListenerOnButton();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    public void addListenerOnButton() {
        nextButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick (View v) {
                    // selectedUri is set here because onActivityResult only makes the button
                    // visible on its branch where the Uri is non-null and has an accepted
                    // extension.
                    Log.w("LOG","just before analzye file "+selectedUri.getPath());
                    Intent analyzeVideo = new Intent(MainActivity.this,AnalyzeActivity.class);
                    // Sends the Uri as a Parcelable under SELECTED_URI, whereas ScanActivity sends
                    // a path string under SELECTED_VIDEO.
                    analyzeVideo.putExtra("SELECTED_URI",selectedUri);
                    startActivity(analyzeVideo);
                    MainActivity.this.finish();
                }
            });

    }

    // Check wether press Back Key or not
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and routed to exitApp instead of closing the screen at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                exitApp();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onClick(View v) {
        // Only the browse button is registered with this listener.
        if (v.getId() == R.id.browse) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

            // Filter to only show results that can be "opened", such as a
            // file (as opposed to a list of contacts or timezones)
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            // Filter to show only videos
            intent.setType("video/*");

            // The chosen document comes back to onActivityResult with READ_REQ.
            startActivityForResult(intent, READ_REQ);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w("LOG","in on activity result");
        // Any other result, such as a cancelled picker, leaves the earlier selection and screen
        // unchanged.
        if (resultCode == RESULT_OK) {
            selectedUri = null;
            if (data!=null)
                this.selectedUri = data.getData();
            String ext="";
            String name="";
            if (selectedUri!=null)
            {
                String contentName = getFileName(selectedUri);
                // This finds the position of the . from right
                int pos = contentName.lastIndexOf('.');
                // pos > 0 skips names with no dot and names whose only dot is first, such as
                // ".mp4", so ext stays empty and the pick is rejected; "Clip.MP4" gives "mp4".
                if (pos > 0) {
                    ext = contentName.substring(pos + 1).toLowerCase();
                }
            }

            // A missing Uri or an unlisted extension clears the shown name and hides the next
            // button.
            if ((selectedUri==null) || (!this.acceptedFileExtensions.contains(ext))) {
                // Shows the part of the document id after the first ':', e.g.
                // "primary:Movies/a.txt" shows "Movies/a.txt". An id without a colon shows
                // whole, and no Uri shows nothing.
                String[] selected = selectedUri == null ? new String[]{""}
                        : DocumentsContract.getDocumentId(selectedUri).split(":");
                Toast.makeText(getApplicationContext(), "Invalid file selected: " + selected[Math.min(1, selected.length - 1)], Toast.LENGTH_LONG).show();
                this.filePath.setText("");
                this.nextButton.setVisibility(View.INVISIBLE);

            } else {
                // Specifically for READ_REQ, look for data in the intent.
                if (requestCode == READ_REQ) {
                    // If the cursor is null or has no row, name stays empty and the next button is
                    // still shown, because the extension check has already passed.
                    Cursor returnCursor =
                            getContentResolver().query(this.selectedUri, null, null, null, null, null);
                    try {
                        name = "";
                        /*
                         * Get the column indexes of the data in the Cursor,
                         * move to the first row in the Cursor, get the data,
                         * and display it.
                         */
                        if (returnCursor != null && returnCursor.moveToFirst()) {

                            int nameIndex     = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            name = returnCursor.getString(nameIndex);

                            Log.w("LOG", "Display Name: " + name);

                            int sizeIndex     = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                            String size = null;
                            // SIZE can be null when the provider does not know it, so "Unknown" is
                            // logged instead.
                            if (!returnCursor.isNull(sizeIndex)) {
                                size = returnCursor.getString(sizeIndex);
                            } else {
                                size = "Unknown";
                            }
                            Log.w("LOG", "Size: " + size);
                        }

                        this.filePath.setText(name);
                        this.nextButton.setVisibility(View.VISIBLE); // show now that a video is selected
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Closing in finally releases the cursor even when reading a column
                        // throws.
                        if (returnCursor != null) returnCursor.close();
                    }

                }
            }
        }
    }

}
