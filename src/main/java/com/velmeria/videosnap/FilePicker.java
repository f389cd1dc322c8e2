/*
 * Lets the user browse the device's folders and pick one file, returning its absolute path to the
 * caller as an activity result. onCreate sets up the state the other methods share: the current
 * Directory, the Files list and the adapter that draws it, the accepted extensions and the
 * hidden-file switch, first from defaults and then from intent extras. onResume calls
 * refreshFilesList, which refills Files from Directory and updates the adapter and title. Clicks,
 * back and the home button then change Directory and refresh again, so Directory and Files must
 * exist before onResume runs. A '..' entry is added first and sorted along with the listed folders
 * and matching files.
 */
package com.velmeria.videosnap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilePicker extends android.app.ListActivity {

    /**
     * Folder listed when the intent carries no EXTRA_FILE_PATH.
     */
    private static final String DEFAULT_INITIAL_DIRECTORY = "/";
    /**
     * The adapter is built on this same list, so refreshFilesList clears and refills it in place
     * and then only needs notifyDataSetChanged.
     */
    protected ArrayList<File> Files;
    protected FilePickerListAdapter Adapter;
    /**
     * Folder currently shown; clicks, back and '..' change it, and refreshFilesList reads it.
     */
    protected File Directory;
    protected boolean ShowHiddenFiles = false;
    /**
     * Endings a file name must have to be listed; a null or empty array lets every file through in
     * ExtensionFilenameFilter.
     */
    protected String[] acceptedFileExtensions;
    final Context context = this;

    /**
     * EXTRA_FILE_PATH is read as the starting folder and is also the key under which the picked
     * file's absolute path is returned.
     */
    public static final String EXTRA_FILE_PATH = "file_path";
    public static final String EXTRA_SHOW_HIDDEN_FILES = "show_hidden_files";
    public static final String EXTRA_ACCEPTED_FILE_EXTENSIONS = "accepted_file_extensions";

    private android.app.ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getString(R.string.browse_title); // default title
        if (Directory!=null) {
            Log.w("LOG","current directory "+Directory.getPath());
            title = Directory.getPath();
        }

        // initialize the action bar if available
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                // setIcon needs API 14, so older action bars keep their default icon.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    actionBar.setIcon(R.drawable.ic_launcher);
                }
                actionBar.show();
            }
        }

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The empty view is added to the list's parent because setEmptyView only switches
        // visibility, and a view outside the hierarchy would never be drawn.
        View emptyView = inflater.inflate(R.layout.empty_view, null);
        ViewGroup parent = (ViewGroup) getListView().getParent();
        parent.addView(emptyView);
        getListView().setEmptyView(emptyView);

        // Defaults are set before the extras are read, so each extra that is present overrides its
        // default.
        Directory = new File(DEFAULT_INITIAL_DIRECTORY);
        Files = new ArrayList<File>();
        Adapter = new FilePickerListAdapter(this, Files);
        setListAdapter(Adapter);

        // set acceptedFileExtensions with defaults
        String[] defaultFileExtensions = { "mov","mp4","mkv","avi","wmv" };
        acceptedFileExtensions = defaultFileExtensions;

        // load bundled extras
        if (getIntent().hasExtra(EXTRA_FILE_PATH))
            Directory = new File(getIntent().getStringExtra(EXTRA_FILE_PATH));

        if (getIntent().hasExtra(EXTRA_SHOW_HIDDEN_FILES))
            ShowHiddenFiles = getIntent().getBooleanExtra(EXTRA_SHOW_HIDDEN_FILES, false);

        if (getIntent().hasExtra(EXTRA_ACCEPTED_FILE_EXTENSIONS)) {
            ArrayList<String> extensionArray = getIntent().getStringArrayListExtra(EXTRA_ACCEPTED_FILE_EXTENSIONS);
            // A supplied list replaces the defaults entirely: ["mp4"] lists only names ending in
            // mp4, and an empty list lets every file through.
            acceptedFileExtensions = extensionArray.toArray(new String[extensionArray.size()]);
        }
    }

    @Override
    protected void onResume() {
        // Re-reading the folder on every resume picks up files that changed while the picker was
        // in the background.
        refreshFilesList();
        super.onResume();
    }

    /**
     * Rebuilds Files from Directory in a fixed order. It clears the list, adds '..', lists the
     * folder through the extension filter, drops hidden entries unless ShowHiddenFiles is set, and
     * sorts. It then notifies the adapter and puts the folder path in the title.
     */
    protected void refreshFilesList() {
        Files.clear();

        // Add the '..' item for navigation
        File up = new File("..");
        Files.add(up);

        // List the files in the directory with a custom FilenameFilter
        ExtensionFilenameFilter filter = new ExtensionFilenameFilter(this.acceptedFileExtensions);
        // listFiles returns null for an unreadable path or for one that is not a folder; then only
        // '..' is shown.
        File[] contents = Directory.listFiles(filter);
        if (contents != null && contents.length > 0) {

            // Sort with directories first
            for (File f : contents) {
                if (!f.isHidden() || ShowHiddenFiles)
                    Files.add(f);
            }
            // Sorting also places '..' among the other entries according to FileComparator.
            Collections.sort(Files, new FileComparator());
        }

        Adapter.notifyDataSetChanged();

        // actionBar stays null below API 11 or when the theme has no action bar, so the title is
        // only set when one exists.
        if (actionBar!=null)
        {
            String title = getString(R.string.browse_title); // default title
            if (Directory!=null) {
                Log.w("LOG","current directory "+Directory.getPath());
                title = Directory.getPath();
            }
            actionBar.setTitle(title);
        }

    }

    /**
     * Back climbs one folder, e.g. /sdcard to /. At / getParentFile is null, so it opens
     * MainActivity and finishes without setting a result.
     */
    @Override
    public void onBackPressed() {
        if (Directory.getParentFile()!=null)
        {
            this.Directory = Directory.getParentFile();
            refreshFilesList();
        } else {
            // reached start
            Intent videosnap = new Intent(FilePicker.this,MainActivity.class);
            this.startActivity(videosnap);
            finish();
        }

    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Adapter items are the File objects in Files, so the clicked entry is the File itself.
        File file = (File) listView.getItemAtPosition(position);
        // A regular file ends the picker with RESULT_OK and its absolute path under
        // EXTRA_FILE_PATH.
        if (file.isFile())
        {
            Log.w("LOG", file.getAbsolutePath() + " " + file.getName());
            Intent output = new Intent();
            output.putExtra(EXTRA_FILE_PATH, file.getAbsolutePath());
            setResult(RESULT_OK, output);
            finish();
        } else {
            // '..' moves to the parent and stays put at the root; any other entry that is not a
            // file becomes the new Directory.
            if (file.getPath().equals("..")) {
                if (this.Directory.getParentFile()!=null)
                    this.Directory = Directory.getParentFile();
            } else
                this.Directory = file;
            refreshFilesList();
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Accepts every directory. It accepts a file when its name, upper-cased, ends with one of the
     * extensions upper-cased, so CLIP.Mp4 matches "mp4".
     */
    private class ExtensionFilenameFilter implements FilenameFilter {
        private String[] Extensions;
        public ExtensionFilenameFilter(String[] extensions) {
            super();
            Extensions = extensions;
        }
        public boolean accept(File dir, String name) {
            // name alone is relative, so the directory test joins it with dir first.
            if (new File(dir, name).isDirectory())
            {
                // Accept all directory names
                return true;
            }
            if (Extensions!=null && Extensions.length>0) {
                for (int i = 0; i < Extensions.length; i++) {
                    if (name.toUpperCase().endsWith(Extensions[i].toUpperCase()))
                    {
                        // The filename ends with the extension
                        return true;
                    }
                }
                // The filename did not match any of the extensions
                return false;
            }
            // No extensions has been set. Accept all file extensions.
            return true;
        }
    }

    /**
     * Orders folders before files, then by name ignoring case; for two folders "b" and "A", "A"
     * comes first. Entries that are neither folders nor files fall through to the name comparison.
     */
    private class FileComparator implements Comparator<File> {
        public int compare(File f1, File f2) {
            if (f1==f2) {
                return 0;
            }
            if (f1.isDirectory() && f2.isFile()) {
                // Show directories above files
                return -1;
            }
            if (f1.isFile() && f2.isDirectory()) {
                // Show files below directories
                return 1;
            }
            // Sort the directories alphabetically
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
    }

    /**
     * Draws each File with its name and an icon: a folder icon for anything that is not a file, an
     * icon for each of the five video extensions, and a generic file icon otherwise.
     */
    private class FilePickerListAdapter extends ArrayAdapter<File> {

        private List<File> mObjects;

        public FilePickerListAdapter(Context context, List<File> objects) {
            super(context, R.layout.list_item, android.R.id.text1, objects);
            // Holds the same list the activity refills, so getView always reads the current
            // entries.
            mObjects = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one and inflates list_item only for new
            // rows.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.list_item, parent, false);
            }

            File data = mObjects.get(position);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.file_picker_image);
            TextView textView = (TextView) convertView.findViewById(R.id.file_picker_text);
            textView.setSingleLine(true);
            textView.setText(data.getName());
            if (data.isFile())
            {
                // Takes the text after the last dot; a name without a dot gives lastIndexOf -1 + 1
                // = 0, i.e. the whole name, which gets the generic icon unless it equals an
                // extension.
                String ext = data.getName().substring(data.getName().lastIndexOf(".")+1);
                if (ext.equalsIgnoreCase("avi")) {
                    imageView.setImageResource(R.drawable.avi );
                } else if (ext.equalsIgnoreCase("mov")) {
                    imageView.setImageResource(R.drawable.mov );
                } else if (ext.equalsIgnoreCase("mp4")) {
                    imageView.setImageResource(R.drawable.mp4);
                } else if (ext.equalsIgnoreCase("wmv")) {
                    imageView.setImageResource(R.drawable.wmv);
                } else if (ext.equalsIgnoreCase("mkv")) {
                    imageView.setImageResource(R.drawable.mkv);
                } else {
                    imageView.setImageResource(R.drawable.file);
                }
            }
            else
                imageView.setImageResource(R.drawable.folder);
            return convertView;
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts like back (one folder up, or to MainActivity at the root). action_exit asks
        // before finishing, and action_home opens MainActivity and finishes the picker without a
        // result.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            case R.id.action_about:
                final android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this,R.style.AboutDialog);
                dialog.setTitle("About");
                dialog.setMessage("Pst Notes created by\nJane Sample\n(jane.sample@example.com).");
                // A null listener on OK just dismisses the dialog.
                dialog.setPositiveButton("OK", null);
                dialog.show();
                return true;
            case R.id.action_exit:
                exitApp();
                return true;
            case R.id.action_home:
                Intent intent = new Intent(this, MainActivity.class);
                this.startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks before finishing. setCancelable(false) means the back key or an outside tap can't
     * dismiss the dialog, so the user must answer yes or no. Yes finishes only this activity.
     */
    protected void exitApp()
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context,R.style.AboutDialog);
        builder.setTitle(this.getTitle());
        builder.setTitle(R.string.videosnap_title).setMessage(R.string.sure_exit)
                .setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        android.app.AlertDialog alert = builder.create();
        alert.show();
    }
}
