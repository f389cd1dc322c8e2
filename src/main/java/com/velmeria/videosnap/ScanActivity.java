/*
 * Searches the whole file system from "/" in the background for files with a video extension,
 * lists them, and opens AnalyzeActivity with the path of the one tapped. onCreate shows a spinner
 * and starts ScanForVideos. Its doInBackground walks the folders through searchForVideoFiles,
 * which fills videos, then turns each File into a row map in videoList, builds the adapter and
 * sets the click listener. onPostExecute hides the spinner, keeps or hides the empty text
 * according to the "true"/"false" result, and attaches the adapter. Each row shows a picture from
 * MediaUtil when one comes back, otherwise an icon for its extension.
 */
package com.velmeria.videosnap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.velmeria.videosnap.process.MediaUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScanActivity extends VideoSnapActivity {
    /**
     * Where the scan starts.
     */
    private static final String DEFAULT_INITIAL_DIRECTORY = "/";
    /**
     * One map per found video with keys NAME, IMAGE, PATH and EXT; IMAGE and EXT are set to empty
     * strings.
     */
    private List<Map<String,String>> videoList;
    /**
     * Lower-case, dot-less extensions compared with the lower-cased ending of each file name.
     */
    private final String[] acceptedFileExtensions = { "mov","mp4","mkv","avi","wmv" };
    /**
     * Filled only by searchForVideoFiles during the background scan.
     */
    private List<File> videos = new ArrayList<File>();
    /**
     * The real paths of the folders walked so far. A link can lead back to a folder above it, so
     * each real folder is walked once.
     */
    private Set<String> walked = new HashSet<String>();
    /**
     * Built in the background by setListAdapter and attached to the list in onPostExecute.
     */
    private SimpleAdapter simpleAdapter;
    private ProgressBar spinner;
    private ListView listView;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        // initialize the action bar if available
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.videos_found));
                actionBar.setDisplayShowHomeEnabled(true);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    actionBar.setIcon(R.drawable.ic_launcher);
                }
                actionBar.show();
            }
        }

        spinner = (ProgressBar)findViewById(R.id.progressBar1);
        videoList = new ArrayList<Map<String, String>>();
        emptyText = (TextView) findViewById(R.id.emptylistView);
        // The empty text stays visible during the scan; onPostExecute either changes its message
        // or hides it.
        emptyText.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listView);
        spinner.setVisibility(View.VISIBLE);
        // Runs off the main thread because walking from "/" can take a long time.
        new ScanForVideos().execute();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Returns "true" or "false" as text to tell onPostExecute whether any video was found.
     */
    private class ScanForVideos extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // build our entire files list
            File root = new File(DEFAULT_INITIAL_DIRECTORY);
            // The recursion fills videos completely before any rows are built from it.
            searchForVideoFiles(root);
            boolean hasVideo=false;
            if (videos.size()>0)
            {
                hasVideo=true;
                Map<String, String> videoData;
                for (File f1: videos)
                {
                    videoData = new HashMap<String, String>();
                    videoData.put("NAME", f1.getName());
                    videoData.put("IMAGE", "");
                    videoData.put("PATH", f1.getAbsolutePath());
                    videoData.put("EXT","");
                    videoList.add(videoData);
                }
            }

          setListAdapter();

            // define the item listener
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    // position indexes videoList directly, because the adapter draws its rows from
                    // that same list.
                    Map<String, String> temp = videoList.get(position);
                    String path = temp.get("PATH");
                    Intent analyzeVideo = new Intent(ScanActivity.this,AnalyzeActivity.class);
                    analyzeVideo.putExtra("SELECTED_VIDEO", path);
                    startActivity(analyzeVideo);
                    ScanActivity.this.finish();
                }
            });

            return String.valueOf(hasVideo);
        }

        @Override
        protected void onPostExecute(String result) {
            // "false" means nothing matched, so the empty text switches to the no-videos message
            // and stays shown.
            if (result.equalsIgnoreCase("false")) {
                emptyText.setText(getResources().getString(R.string.no_videos));
            } else {
                emptyText.setVisibility(View.GONE);
            }
            spinner.setVisibility(View.GONE); // hide once the scan is done
            // The adapter is attached only after the scan, so all rows appear together.
            listView.setAdapter(simpleAdapter);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Wraps videoList in a SimpleAdapter whose getView replaces the default text row with
     * list_item, filling in the name and a picture or icon.
     */
    private void setListAdapter() {
        simpleAdapter =
                new SimpleAdapter(this, videoList, android.R.layout.simple_list_item_1,
                   new String[]{"NAME"},
                   new int[]{android.R.id.text1}) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        LayoutInflater mInflater = (LayoutInflater)
                                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = mInflater.inflate(R.layout.list_item, null);
                    }
                    // doInBackground creates every row as a HashMap, so this cast holds.
                    HashMap<String,String> vidDat = (HashMap<String,String>) videoList.get(position);
                    ImageView imageView = (ImageView) convertView.findViewById(R.id.file_picker_image);
                    TextView textView = (TextView) convertView.findViewById(R.id.file_picker_text);
                    String fileName = vidDat.get("NAME");
                    String path = vidDat.get("PATH");
                    textView.setText(fileName, TextView.BufferType.SPANNABLE);
                    // Asks MediaUtil for a picture of the file; when it returns null the row gets
                    // an icon chosen by extension.
                    Bitmap img = MediaUtil.extractPictureToBitmap(path,0);
                    if (img!=null)
                    {
                        imageView.setImageBitmap(img);
                        // CENTER_CROP fills the image view and trims the edges instead of
                        // letterboxing.
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        // Text after the last dot; the five video endings get their own icons and
                        // anything else gets the generic file icon.
                        String ext = fileName.substring(fileName.lastIndexOf(".")+1);
                        if (ext.equalsIgnoreCase("avi"))
                            imageView.setImageResource(R.drawable.avi);
                        else if (ext.equalsIgnoreCase("mov"))
                            imageView.setImageResource(R.drawable.mov);
                        else if (ext.equalsIgnoreCase("mp4"))
                            imageView.setImageResource(R.drawable.mp4);
                        else if (ext.equalsIgnoreCase("wmv"))
                            imageView.setImageResource(R.drawable.wmv);
                        else if (ext.equalsIgnoreCase("mkv"))
                            imageView.setImageResource(R.drawable.mkv);
                        else {
                            imageView.setImageResource(R.drawable.file);
                        }
                    }
                    return convertView;
                }
            };
    }

    /**
     * Depth-first walk that adds each regular file with an accepted extension to videos. It
     * returns early for null, for paths starting with /proc, /dev or /sys, and for folders whose
     * canonical path is already in walked.
     */
    private void searchForVideoFiles(File f)
    {
        String exten="";
        if (f==null) {
            return;
        }
        // These are Linux virtual file systems for processes, devices and kernel state, not media
        // folders.
        if (f.getAbsolutePath().startsWith("/proc")) {
            return;
        }
        if (f.getAbsolutePath().startsWith("/dev")) {
            return;
        }
        if (f.getAbsolutePath().startsWith("/sys")) {
            return;
        }

        if (f.isDirectory())
        {
            try {
                // getCanonicalPath resolves links, so two routes to one folder give the same key;
                // add returning false doubles as the already-seen check.
                if (!walked.add(f.getCanonicalPath())) {
                    return;
                }
                // listFiles returns null for an unreadable folder; iterating it then throws, and
                // the empty catch skips that folder.
                File[] files = f.listFiles();
                for (File p : files) {
                    searchForVideoFiles(p);
                }
            } catch (Exception ex) {
            }
        } else if (f.isFile())
        {
            // pos > 0 ignores names whose only dot is first; "Trip.MKV" gives "mkv", while ".mp4"
            // leaves exten empty and is skipped.
            int pos = f.getName().lastIndexOf('.');
            if (pos > 0) {
                exten = f.getName().substring(pos + 1).toLowerCase() ;
            }
            if (!exten.equals("") && Arrays.asList(acceptedFileExtensions).contains(exten)) {
                videos.add(f);
            }
        }
    }

}
