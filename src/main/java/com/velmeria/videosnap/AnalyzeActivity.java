/*
 * Shows one frame of a chosen video and lets the user step through time, adjust brightness,
 * contrast and tint, crop, rotate, drag or pinch-zoom the frame, save it as an image and write a
 * copy of an MP4 with new title and artist tags. PrepareVideo runs first. In the background it
 * copies a content Uri to a temporary file when no path was given, and reads the tags, embedded
 * picture and metadata into fields. Back on the UI thread it sizes the image, attaches the time
 * bar, button and touch listeners, and applies crop settings passed in extras. After that,
 * seekbars, step buttons and small AsyncTasks all redraw through updateCapture, which re-extracts
 * the frame from tempFile and records the values in the selected fields. Save tasks work in the
 * background and hand their outcome to a toast through the shared message field.
 */
package com.velmeria.videosnap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velmeria.videosnap.process.BitmapUtil;
import com.velmeria.videosnap.process.MediaUtil;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.ChunkOffsetBox;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.HandlerBox;
import com.coremedia.iso.boxes.MetaBox;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.StaticChunkOffsetBox;
import com.coremedia.iso.boxes.UserDataBox;
import com.coremedia.iso.boxes.apple.AppleItemListBox;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.boxes.apple.AppleArtistBox;
import com.googlecode.mp4parser.boxes.apple.AppleEncoderBox;
import com.googlecode.mp4parser.boxes.apple.AppleNameBox;
import com.googlecode.mp4parser.util.Path;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The back key, the home arrow and this class's own onClick callback all leave through goBack,
 * which opens MainActivity and finishes this screen.
 */
public class AnalyzeActivity extends VideoSnapActivity implements OnClickListener {

	/**
	 * Values last applied by updateCapture: time in milliseconds, tint in degrees, brightness as
	 * an offset from -255 to 255, and contrast as the contrast bar's step. They are sent to the
	 * crop screen as strings and read back by cropCheck, so their units must agree on both sides.
	 */
	private int selectedTime = 0;
	private int selectedTint = 0;
	private int selectedBrightness = 0;
	/**
	 * Contrast starts at 1, matching the bar position and the label that onCreate and reset set
	 * up.
	 */
	private int selectedContrast = 1;
	private String selectedVideo;
	/**
	 * Set when the screen is opened with a content Uri; copyUri reads it, and the crop screen
	 * receives it again.
	 */
	private Uri selectedUri;
    private ImageView lowerTint, higherTint;
    private ImageView lowerTime, higherTime;
    private ImageView lowerTimeSec, higherTimeSec;
    private ImageView lowerContrast, higherContrast;
    private ImageView lowerBrightness, higherBrightness;
    private ProgressBar spinner;
    private SeekBar tintSeekBar, contrastSeekBar, brightnessSeekBar;
    private SeekBar captureSeekBar;
    private Button startOverButton, saveImageButton, cropButton, rotateButton;
    private Button saveMetaTagsButton, infoButton, resetImage;
    private TextView captureText, selectedVideoT;
    private TextView tintText, brightnessText, contrastText;
    private TextView metaTitleT, metaArtistT;
    private EditText metaTitleE, metaArtistE;
    View metaTitleL, metaArtistL;
    /**
     * Tag values found in an MP4 by PrepareVideo, empty when none are found; onPostExecute copies
     * the non-empty ones into the edit fields.
     */
    private String metaTitle="", metaArtist="";
    private ImageView captureImage, embeddedImage;
    private String fileName;
    /**
     * The file that every frame extraction and save reads: the given video path, or the Download
     * copy made by copyUri.
     */
    private File tempFile;
    /**
     * Frame at time 0 and the file's embedded picture, both filled in the background and shown by
     * onPostExecute; either stays null when extraction fails.
     */
    private Bitmap currentPic = null, embeddedPicture = null;
    /**
     * Label and value lines built in the background and shown by the info button.
     */
    private StringBuffer info = new StringBuffer();
    /**
     * Kept from onCreate so cropCheck can read the crop settings once the video is prepared.
     */
    private Bundle extras;
    /**
     * Video duration in milliseconds; it becomes the time bar's maximum, and it stays 0 if no
     * duration is found.
     */
    private int millis = 0;
    /**
     * Result text set by a background save and shown as a toast by that task's onPostExecute; an
     * empty text means no toast.
     */
    private String message = "";
    private TextView dragText;
    /**
     * Duration split into hours, minutes, seconds and hundredths for totalTime.
     */
    private long videoHours = 0, videoMinutes = 0, videoSeconds = 0, videoMillis = 0;
    /**
     * Ratio of the fitted view width to the frame width, set in onPostExecute and reused by reset
     * to restore the starting zoom.
     */
    private float scaleFactor = 1.0f;
    /**
     * Formatted duration shown after the slash in the time label.
     */
    private String totalTime = "";
    /**
     * Step sizes in milliseconds for the fine and coarse time buttons, recomputed from the
     * duration.
     */
    private int smallTick = 50, largeTick = 1000;
    /**
     * Target time handed from a time button to seekUpdate, already clamped to the bar's range.
     */
    private int timeSeek = 0;
    /**
     * Request code passed with the permission request; the result handler does not compare it.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
	
    /**
     * Only logs the first permission, and only when it was granted; nothing else depends on the
     * answer.
     */
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
	        Log.v("LOG", "Permission: "+permissions[0]+ "was "+grantResults[0]);
	    }
	}

    /**
     * Returns true when both storage permissions are held, or on versions before Android 6.0,
     * where they are granted at install. Otherwise it asks for both at once and returns false
     * right away; the answer arrives later in onRequestPermissionsResult.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean writePermission = ContextCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean readPermission = ContextCompat.checkSelfPermission(getBaseContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (writePermission && readPermission) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]
                		{ Manifest.permission.READ_EXTERNAL_STORAGE, 
                		Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_WRITE_STORAGE);
                return false;
            }
        } else {
            Log.v("LOG", "Permission is granted");
            return true;
        }
    }
    
    /**
     * Current gesture of the touch listener: NONE, DRAG or ZOOM.
     */
    int mode;
    /**
     * matrix is the transform applied to the image. savedMatrix holds it as it was when a gesture
     * began, so each move rebuilds from there instead of adding to the previous move.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix =  new Matrix();
    
    /**
     * Where a drag started, and the centre between two fingers for zooming.
     */
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    /**
     * Finger spacing in pixels when the pinch began; it is the denominator of the zoom scale.
     */
    float oldDist = 1f;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    
    /**
     * Set to CROP by cropCheck when returning with a crop, which makes the time listener skip its
     * next change. The rectangle is in pixels of the extracted frame, and a zero width or height
     * means no crop.
     */
    private String crop = "";
    private int cropLeft = 0;
    private int cropTop = 0;
    private int cropWidth = 0;
    private int cropHeight = 0;

    /**
     * Restores the state passed back with a crop. The time, adjustments and crop rectangle arrive
     * as strings, the frame is redrawn with them, and the bars and labels are moved to match. Does
     * nothing unless the bundle's CROP entry equals CROP.
     */
    private void cropCheck(Bundle b){
		if( b != null) {
			crop = b.getString("CROP");
			if( crop != null && crop.equals("CROP")) {
				String cropLeftS = b.getString("CROP_LEFT");
				String cropTopS = b.getString("CROP_TOP");
				String cropWidthS = b.getString("CROP_WIDTH");
				String cropHeightS = b.getString("CROP_HEIGHT");
				String selectedTimeS = b.getString("SELECTED_TIME");
				String selectedTintS = b.getString("SELECTED_TINT");
				String selectedBrightnessS = b.getString("SELECTED_BRIGHTNESS");
				String selectedContrastS = b.getString("SELECTED_CONTRAST");
				// For each value, a missing or empty string keeps the current field and an
				// unparsable one sets 0; for contrast that means 0, not the default 1.
				if( selectedTimeS != null && !selectedTimeS.equals("")) {
					try {
						selectedTime = Integer.parseInt(selectedTimeS);
					}catch(Exception e){
						selectedTime = 0;
					}
				}
				if( selectedTintS != null && !selectedTintS.equals("")) {
					try {
						selectedTint = Integer.parseInt(selectedTintS);
					}catch(Exception e){
						selectedTint = 0;
					}
				}
				if( selectedBrightnessS != null && !selectedBrightnessS.equals("")) {
					try {
						selectedBrightness = Integer.parseInt(selectedBrightnessS);
					}catch(Exception e){
						selectedBrightness = 0;
					}
				}
				if( selectedContrastS != null && !selectedContrastS.equals("")) {
					try {
						selectedContrast = Integer.parseInt(selectedContrastS);
					}catch(Exception e){
						selectedContrast = 0;
					}
				}
				// The rectangle parsed here is applied by updateCapture only when both its width
				// and height end up above 0.
				if( cropLeftS != null && !cropLeftS.equals("")) {
					try {
						cropLeft = Integer.parseInt(cropLeftS);
					}catch(Exception e){
						cropLeft = 0;
					}
				}
				if( cropTopS != null && !cropTopS.equals("")) {
					try {
						cropTop = Integer.parseInt(cropTopS);
					}catch(Exception e){
						cropTop = 0;
					}
				}
				if( cropWidthS != null && !cropWidthS.equals("")) {
					try {
						cropWidth = Integer.parseInt(cropWidthS);
					}catch(Exception e){
						cropWidth = 0;
					}
				}
				if( cropHeightS != null && !cropHeightS.equals("")) {
					try {
						cropHeight = Integer.parseInt(cropHeightS);
					}catch(Exception e){
						cropHeight = 0;
					}
				}
				// Tint comes back in degrees, as updateCapture stores it. Its seekbar holds the
				// step of 0..24, degrees / 15, e.g. 45 is step 3.
				int realScale = selectedTint;
				// Each setProgress below fires a listener that stores what the bars hold so far in
				// the selected fields, so the chosen values are read first, and the time bar is set
				// first, while its listener skips the change, so that the others render that time.
				int contrast = selectedContrast;
				int bright = selectedBrightness;
				long time = selectedTime;
				captureSeekBar.setProgress(selectedTime);
				
				// The crop fields are already set, so this redraw and the listener redraws that
				// follow all crop the frame.
				updateCapture(selectedTime, selectedBrightness, selectedContrast, realScale);

				contrastText.setText(getString(R.string.contrast_text) + " " + contrast);
				contrastSeekBar.setProgress(contrast);
				brightnessText.setText(getString(R.string.brightness_text) + " " + bright);
				// The brightness bar holds the offset plus 255, so -40 sits at step 215 and 0 at
				// step 255.
				int realBright = 255 + bright;
				brightnessSeekBar.setProgress(realBright);
				tintText.setText(getString(R.string.tint_text) + " " + realScale);
				tintSeekBar.setProgress(realScale / 15);

				// Same split as in setTimeSeek; for example, 3723456 ms gives 01:02:03.45.
				long hours = TimeUnit.MILLISECONDS.toHours(time);

				long minutes = TimeUnit.MILLISECONDS.toMinutes(time)
						- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time));

				long seconds = TimeUnit.MILLISECONDS.toSeconds(time)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time));

				time = time - hours * 60 * 60 * 1000 - minutes * 60 * 1000 - seconds * 1000;

				time = time / 10;

				String timeString = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" 
				+ String.format("%02d", seconds) + "."  + String.format("%02d", time);
				captureText.setText(getString(R.string.time_text) + " " + timeString + " / " + totalTime);
			}
		}
    }
	
    /**
     * Builds the views, hides the frame controls behind the spinner, works out the display name
     * and starts PrepareVideo; the time bar, button and touch listeners are attached only when
     * that task finishes.
     */
    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analyze);
		// The action bar is styled only from API 11 on, and its icon is set only from API 14 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			ActionBar ab = getSupportActionBar();
			if( ab != null )
			{
				ab.setTitle(getString(R.string.extract_image));
				ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00BFFF")));
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setDisplayShowHomeEnabled(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					ab.setIcon(R.drawable.ic_launcher);
				}
				ab.show();
			}
		}

        // The permission answer is not awaited; preparation starts at once.
        isStoragePermissionGranted();
		
		// Both a Uri extra and a path extra are read; PrepareVideo uses the path when it is
		// non-empty and copies the Uri otherwise.
		selectedUri = getIntent().getParcelableExtra("SELECTED_URI");
		selectedVideo = "";
		extras = getIntent().getExtras();
		if( extras != null ) {
			selectedVideo = extras.getString("SELECTED_VIDEO");
		}
		selectedVideoT = (TextView)findViewById(R.id.selectedVideo);
		metaTitleL = findViewById(R.id.meta_title_layout);
		metaArtistL = findViewById(R.id.meta_artist_layout);
		metaTitleT = (TextView)findViewById(R.id.metaTitle);
		metaArtistT = (TextView)findViewById(R.id.metaArtist);
		metaTitleE = (EditText)findViewById(R.id.metaTitleEdit);
		metaArtistE = (EditText)findViewById(R.id.metaArtistEdit);
		embeddedImage = (ImageView)findViewById(R.id.embeddedImage);
		spinner = (ProgressBar)findViewById(R.id.progressBar1);
		captureSeekBar = (SeekBar)findViewById(R.id.timeSeek);
		brightnessSeekBar = (SeekBar)findViewById(R.id.brightnessSeek);
		// The adjustment bars get their listeners now, so any setProgress on them from here on
		// redraws the frame.
		brightnessSeekBar.setOnSeekBarChangeListener(customBrightnessSeekBarListener);
		contrastSeekBar = (SeekBar)findViewById(R.id.contrastSeek);
		contrastSeekBar.setOnSeekBarChangeListener(customContrastSeekBarListener);
		tintSeekBar = (SeekBar)findViewById(R.id.tintSeek);
		tintSeekBar.setOnSeekBarChangeListener(customTintSeekBarListener);
		captureText = (TextView)findViewById(R.id.time_text);
		dragText = (TextView)findViewById(R.id.drag_text);
		brightnessText = (TextView)findViewById(R.id.brightness_text);
		// Labels start at the neutral values: brightness 0, contrast 1 and tint 0.
		brightnessText.setText(getString(R.string.brightness_text) + " 0");
		contrastText = (TextView)findViewById(R.id.contrast_text);
		contrastText.setText(getString(R.string.contrast_text) + " 1");
		tintText = (TextView)findViewById(R.id.tint_text);
		tintText.setText(getString(R.string.tint_text) + " 0");
		captureImage = (ImageView)findViewById(R.id.captureImage);
		lowerBrightness = (ImageView)findViewById(R.id.lowerBrightness);
		higherBrightness = (ImageView)findViewById(R.id.higherBrightness);
	    lowerTime = (ImageView) findViewById(R.id.lowerTime);
	    higherTime = (ImageView) findViewById(R.id.higherTime);
	    lowerTimeSec = (ImageView) findViewById(R.id.lowerTimeSec);
	    higherTimeSec = (ImageView) findViewById(R.id.higherTimeSec);
	    lowerContrast = (ImageView) findViewById(R.id.lowerContrast);
	    higherContrast = (ImageView) findViewById(R.id.higherContrast);
	    lowerTint = (ImageView) findViewById(R.id.lowerTint);
	    higherTint = (ImageView) findViewById(R.id.higherTint);
	    startOverButton = (Button)findViewById(R.id.start_over);
	    saveImageButton = (Button)findViewById(R.id.save_image);
	    rotateButton = (Button)findViewById(R.id.rotate_image);
	    cropButton = (Button)findViewById(R.id.crop);
	    infoButton = (Button)findViewById(R.id.info);
	    saveMetaTagsButton = (Button)findViewById(R.id.save_meta_tags);
	    
	    resetImage = (Button)findViewById(R.id.reset_image);
	    
	    // All frame controls stay hidden and the spinner shows until PrepareVideo reports back.
	    showImage(View.GONE);
	    startOverButton.setVisibility(View.GONE);
	    spinner.setVisibility(View.VISIBLE);
	    selectedVideoT.setText("");
	    
	    // From the scan screen there is a path and no Uri.
	    fileName = selectedUri != null ? getFileName(selectedUri) : new File(selectedVideo).getName();
        (new PrepareVideo()).execute();

	}
	
	/**
	 * Applies one visibility to every frame control, tag field and action button, but not to the
	 * start-over button, the spinner or the embedded picture.
	 */
	private void showImage(int gone)
	{
		captureImage.setVisibility(gone);
		captureSeekBar.setVisibility(gone);
		captureText.setVisibility(gone);
		brightnessText.setVisibility(gone);
		contrastText.setVisibility(gone);
		tintText.setVisibility(gone);
		brightnessSeekBar.setVisibility(gone);
		contrastSeekBar.setVisibility(gone);
		tintSeekBar.setVisibility(gone);
		lowerBrightness.setVisibility(gone);
		higherBrightness.setVisibility(gone);
	    lowerTime.setVisibility(gone);
	    higherTime.setVisibility(gone);
	    lowerTimeSec.setVisibility(gone);
	    higherTimeSec.setVisibility(gone);
	    lowerContrast.setVisibility(gone);
	    higherContrast.setVisibility(gone);
	    lowerTint.setVisibility(gone);
	    higherTint.setVisibility(gone);
	    dragText.setVisibility(gone);
	    resetImage.setVisibility(gone);
	    metaTitleT.setVisibility(gone);
		metaArtistT.setVisibility(gone);
		metaTitleE.setVisibility(gone);
		metaArtistE.setVisibility(gone);
		metaTitleL.setVisibility(gone);
		metaArtistL.setVisibility(gone);
	    saveImageButton.setVisibility(gone);
	    rotateButton.setVisibility(gone);
	    cropButton.setVisibility(gone);
	    infoButton.setVisibility(gone);
	    saveMetaTagsButton.setVisibility(gone);
	    
	}

	/**
	 * Shows the given time in the label against totalTime, then puts brightness, contrast and tint
	 * back to neutral. Each setProgress fires that bar's listener, which redraws through
	 * updateCapture at the time bar's current position, so the time bar has to be moved first.
	 */
	private void setTimeSeek(int progress) {
		long time = progress;
		long hours = TimeUnit.MILLISECONDS.toHours(time);

		long minutes = TimeUnit.MILLISECONDS.toMinutes(time)
				- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time));

		long seconds = TimeUnit.MILLISECONDS.toSeconds(time)
				- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time));

		// What remains is the milliseconds below one second, shown in hundredths: 3723456 ms
		// leaves 456, printed as 45.
		time = time - hours * 60 * 60 * 1000 - minutes * 60 * 1000 - seconds * 1000;

		time = time / 10;

		String timeString = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" 
		+ String.format("%02d", seconds) + "."  + String.format("%02d", time);
		captureText.setText(getString(R.string.time_text) + " " + timeString + " / " + totalTime);
		
		// Step 255 is brightness 0.
		brightnessSeekBar.setProgress(255);
		brightnessText.setText(getString(R.string.brightness_text) + " 0");

		contrastSeekBar.setProgress(1);
		contrastText.setText(getString(R.string.contrast_text) + " 1");
		
		tintSeekBar.setProgress(0);
		tintText.setText(getString(R.string.tint_text) + " 0");
	}

	/**
	 * Loads the video in the background, then shows it and wires up the screen on the UI thread.
	 * doInBackground fills tempFile, the tags, pictures, duration, ticks and info, and
	 * onPostExecute reads those fields; AsyncTask runs onPostExecute only after doInBackground has
	 * returned.
	 */
	private class PrepareVideo extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Copies the content at selectedUri into Download/tempFile.<ext>, keeping the extension so
		 * that the later checks for .mp4 still work. Any failure is only printed, which can leave
		 * tempFile missing, empty or partial.
		 */
		private void copyUri() {
            InputStream in = null;
            OutputStream out = null;
            try {
                String ext = "";
                // The extension is taken after the last dot only when that dot is not the first
                // character. For example, clip.mp4 gives mp4, while .hidden or a name with no dot
                // gives an empty extension and a file named tempFile with a trailing dot.
                int dot = fileName.lastIndexOf('.');
                if (dot > 0)
                {
                    ext = fileName.substring(dot+1);
                }

                String tempName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/tempFile." + ext;
                tempFile = new File(tempName);
                // Any earlier copy is removed, so a fresh file is written each time a video is
                // opened.
                if( tempFile.exists() ){
                    tempFile.delete();
                }
                //create the path if it doesn't exist
                tempFile.getParentFile().mkdirs();
                //create the file if it doesn't exist.
                tempFile.createNewFile();

                in = getContentResolver().openInputStream(selectedUri);
                out = new FileOutputStream(tempFile);

                // Copied in 4096-byte chunks until read returns -1.
                byte[] buffer = new byte[4096];
                int read;
                while((read = in.read(buffer)) != -1){
                    out.write(buffer, 0, read);
                }
                out.flush();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                try{
                    if(out != null){
                        out.close();
                    }
                    if(in != null){
                        in.close();
                    }
                } catch(IOException e){
                    e.printStackTrace();
                }
            }
		}

		@Override
		protected String doInBackground(String... arg0) {
			
			// For a copied Uri, selectedVideo becomes the temp path, so later code has one path
			// either way.
			if( ( selectedVideo != null ) && !selectedVideo.equals("") ){
				tempFile = new File(selectedVideo);
			}else {
				copyUri();
			    selectedVideo = tempFile.getAbsolutePath();
			}
			
			boolean isFileVideo = false;
			// Without a readable file nothing is extracted and "false" is returned. onPostExecute
			// then shows the extraction error.
			if( tempFile.exists() ){
				// Tags are read only for names ending in .mp4, in any letter case; the same test
				// in onPostExecute decides whether the tag controls are shown.
				if( tempFile.getName().toLowerCase().endsWith(".mp4") )
				{
					metaTitle = metaArtist = "";
					Log.w("LOG",  "This is a mp4 file");
				    try{
				        MovieBox mb = null;
				    	FileDataSourceImpl file = new FileDataSourceImpl(tempFile);
				        IsoFile iso = new IsoFile(file);
				        // Only the first moov box and, below it, its first udta box are read. An
				        // empty list makes get(0) throw, and the catch at the end logs it with the
				        // tags left empty.
				        List<MovieBox> boxes = iso.getBoxes(MovieBox.class);
				        mb = boxes.get(0);
				        if( mb != null ) {
				        	UserDataBox udb = null;
				        	List<UserDataBox> boxes2 = mb.getBoxes(UserDataBox.class);
				        	udb = boxes2.get(0);
				        		if( udb != null ) {
				        			// The first child of type meta is taken here, and then the
				        			// first child of that box with type ilst.
				        			Iterator<Box> it = udb.getBoxes().iterator();
				        			MetaBox metaBox = null;
				        			while(it.hasNext())
				        			{
				        				Box b = it.next();
				        				if( b.getType().equals("meta") )
				        				{
				        					metaBox = (MetaBox)b;
				        					break;
				        				}
				        			}
				        			if( metaBox != null ) {
					        			AppleItemListBox ailb = null;
					        			Iterator<Box> it1 = metaBox.getBoxes().iterator();
					        			
					        			while(it1.hasNext())
					        			{
					        				Box b1 = it1.next();
					        				if( b1.getType().equals("ilst") )
					        				{
						        				ailb = (AppleItemListBox)b1;
					        					break;
					        				}
					        			}

					        			if( ailb != null ) {
					        				AppleNameBox anb = null;
					        				AppleEncoderBox aeb = null;
					        				AppleArtistBox aab = null;
					        				Iterator<Box> it2 = ailb.getBoxes().iterator();
						        			// Among the ilst items, the first ©nam box gives the
						        			// title and the first ©ART box gives the artist.
						        			while(it2.hasNext())
						        			{
						        				Box b2 = it2.next();
						        				if( b2.getType().equals("\u00a9nam") && anb == null)
						        				{
						        					anb = (AppleNameBox)b2;
						        				}
						        				try {
								        			if( aeb == null) {
								        				aeb = (AppleEncoderBox)b2;
								        			}
						        				} catch (Exception e) { } 
							        			if( b2.getType().equals("\u00a9ART") && aab == null)
							        			{
							        				aab = (AppleArtistBox)b2;
							        			}
						        			}
						        			if( anb != null ){
						        				metaTitle = anb.getValue();
						        			}
						        			if( aab != null ){
						        				metaArtist = aab.getValue();
						        			}
					        			}
				        			}
				        		}
				        }
				    } catch (FileNotFoundException e) {
				        Log.w("LOG",  "file not found " + e.getMessage());
				    } catch (IOException e) {
				    	Log.w("LOG",  "io exception " + e.getMessage());
				    } catch (Exception e) {
				    	Log.w("LOG",  "exception " + e.getMessage());
				    }
				}
					
				// Cleared first, so a failed extraction shows nothing rather than a picture from
				// an earlier run.
				embeddedPicture = null;
				currentPic = null;
				
				try {
					embeddedPicture = MediaUtil.getEmbeddedPicture(tempFile.getPath());
				}catch( Exception e )
				{
					e.printStackTrace();
				}
				// Frame at 0 ms; a null result here makes onPostExecute hide the controls and show
				// an extraction error.
				currentPic = MediaUtil.extractPictureToBitmap(tempFile.getPath(), 0);
	
				boolean foundDuration = false;
				try {
		            // Time restarts at 0, and info is rebuilt so that each preparation starts with
		            // empty dialog text.
		            selectedTime = 0;
		            HashMap<String, String> meta = MediaUtil.getMetadataRetrieval(tempFile.getAbsolutePath());
		            info = new StringBuffer("");
		            if( meta != null ) {
		                Iterator<String> iterator = meta.keySet().iterator();
		                while (iterator.hasNext()) {
		                    String key = iterator.next();
		                    String value = meta.get(key);
		                    // Keys with null or empty values add no line.
		                    if (value != null && !value.equals("")) {
		                        if( key.equals("DURATION")) {
		                        	foundDuration = true;
	                            	try {
		            					millis = Integer.parseInt(value);
		            					// The coarse step is a hundredth of the duration and the
		            					// fine step a thousandth, with floors of 1000 and 50 ms.
		            					// So 600000 ms gives 6000 and 600, while 30000 ms gives
		            					// 1000 and 50.
		            					largeTick = Math.round(millis / 100);
		            					if(largeTick < 1000)
		            					{
		            						largeTick = 1000;
		            					}
		            					smallTick = Math.round(millis / 1000);
		            					if(smallTick < 50)
		            					{
		            						smallTick = 50;
		            					}
		            					// Duration split as in setTimeSeek; for example, 754321 ms
		            					// becomes 00:12:34.32.
		            					videoHours = TimeUnit.MILLISECONDS.toHours(millis);
		                            	videoMinutes = TimeUnit.MILLISECONDS.toMinutes(millis)
		                            			- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
		                            	videoSeconds = TimeUnit.MILLISECONDS.toSeconds(millis)
		                            			- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
		                            	videoMillis = (millis - videoHours * 60 * 60 * 1000 
		                            			- videoMinutes * 60 * 1000
		                            			- videoSeconds * 1000) / 10;
		            					String durationTimeString = String.format("%02d:%02d:%02d.%02d",  videoHours,  videoMinutes, 
		            							videoSeconds, videoMillis);
		            					totalTime = durationTimeString;
		            					// the info dialog shows the formatted duration
		            					value = durationTimeString;
		            			    }catch(Exception e)
		            			    {
		            			    	Log.w("LOG",  e.getMessage());
		            			    }
		                        }
                            	// The key doubles as a string resource name for the dialog label.
                            	// A key with no such resource makes getString throw, and the catch
                            	// below ends the task with "false".
                            	int stringId = getResources().getIdentifier(key, "string", getPackageName());
                            	info.append(getString(stringId)).append(": ").append(value).append("\n");
		                    }
		                }
		            }
	            } catch(Exception e){
	                   e.printStackTrace();
	                   return String.valueOf(isFileVideo);
	            }

	            // Without a DURATION entry, the length comes from a MediaPlayer built on
	            // selectedUri. When that Uri is null or no player can be made, the exception is
	            // swallowed, and millis, totalTime and the ticks keep their earlier values.
	            if( !foundDuration ) {
	            	try {
					    MediaPlayer mp = MediaPlayer.create(getBaseContext(), selectedUri);
					    millis = mp.getDuration();
					    mp.release();
					    videoHours = TimeUnit.MILLISECONDS.toHours(millis);
		            	videoMinutes = TimeUnit.MILLISECONDS.toMinutes(millis)
		            			- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
		            	videoSeconds = TimeUnit.MILLISECONDS.toSeconds(millis)
		            			- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
		            	videoMillis = (millis - videoHours * 60 * 60 * 1000 
		            			- videoMinutes * 60 * 1000
		            			- videoSeconds * 1000) / 10;
						String durationTimeString = String.format("%02d:%02d:%02d.%02d",  videoHours,  videoMinutes, 
								videoSeconds, videoMillis);
						// onPostExecute shows it in the time label, as for a DURATION key.
						totalTime = durationTimeString;
						int stringId = getResources().getIdentifier("DURATION", "string", getPackageName());
		            	info.append(getString(stringId)).append(": ").append(durationTimeString).append("\n");
	            	} catch (Exception e) {
	            	}
	            }
	            isFileVideo = true;
			}
			return String.valueOf(isFileVideo);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			selectedVideoT.setText(fileName);
			if( ( metaTitle != null ) && !metaTitle.equals("")) {
				metaTitleE.setText(metaTitle);
			}
			if( ( metaArtist != null ) && !metaArtist.equals("")) {
				metaArtistE.setText(metaArtist);
			}
			if( embeddedPicture != null) {
				embeddedImage.setVisibility(View.VISIBLE);
				embeddedImage.setImageBitmap(embeddedPicture);
			}else{
				embeddedImage.setVisibility(View.GONE);
			}
			if (currentPic != null) {

				// The target width is the screen width less 8 dp, in pixels. At 1080 px and
				// density 3, widthDp is 360 and the width is 352 * 1080 / 360 = 1056. A 1280x720
				// frame then gets height 594 and scaleFactor 0.825.
				DisplayMetrics metrics = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        int widthDp = (int)(metrics.widthPixels / metrics.density);
		        int widthPixels = metrics.widthPixels;

		        int originalWidth = currentPic.getWidth();
		        int originalHeight = currentPic.getHeight();
		        int newWidth = 0;
		        int newHeight = 0;
		        // A zero width divides by zero; the exception is swallowed and scaleFactor keeps
		        // its previous value.
		        try {
			        newWidth = (widthDp - 8) * widthPixels;
			        newWidth = newWidth / widthDp;
			        newHeight = newWidth * originalHeight / originalWidth;
		        	scaleFactor = (float)newWidth / (float)originalWidth;
		            captureImage.getLayoutParams().height = newHeight;
		            captureImage.requestLayout();                  
		        } catch (Exception e){
		        }
  
				captureImage.setImageBitmap(currentPic);
				
				// The fitted scale becomes the starting matrix, which drag and zoom then build on.
				matrix = new Matrix();
				matrix.setScale(scaleFactor, scaleFactor);
				captureImage.setImageMatrix(matrix);
				
				
				showImage(View.VISIBLE);
				
				
				// Tag controls stay visible only for .mp4 names; showImage made them visible for
				// every file type just before.
				if( tempFile.getName().toLowerCase().endsWith(".mp4")) {
					saveMetaTagsButton.setVisibility(View.VISIBLE);
					metaTitleT.setVisibility(View.VISIBLE);
					metaArtistT.setVisibility(View.VISIBLE);
					metaTitleE.setVisibility(View.VISIBLE);
					metaArtistE.setVisibility(View.VISIBLE);
					metaTitleL.setVisibility(View.VISIBLE);
					metaArtistL.setVisibility(View.VISIBLE);
				}else{
					saveMetaTagsButton.setVisibility(View.GONE);
					metaTitleT.setVisibility(View.GONE);
					metaArtistT.setVisibility(View.GONE);
					metaTitleE.setVisibility(View.GONE);
					metaArtistE.setVisibility(View.GONE);
					metaTitleL.setVisibility(View.GONE);
					metaArtistL.setVisibility(View.GONE);
				}
				captureText.setText(getString(R.string.time_text) + " 00:00:00.0 / " + totalTime);
			}else{
				showImage(View.GONE);
				Toast.makeText(getApplicationContext(), "Error extracting image.", Toast.LENGTH_SHORT).show();
			}
			// The maximum and 0 are set before the time listener is attached, so these calls draw
			// nothing. cropCheck runs after the listener is attached, and its own setProgress is
			// the change the listener skips.
			captureSeekBar.setMax(millis);
			captureSeekBar.setProgress(0);
			captureSeekBar.setOnSeekBarChangeListener(customSeekBarListener);
			cropCheck(extras);

			// Buttons and touch get their handlers only now, once tempFile and the fitted matrix
			// exist.
			addListenerOnButton();
			addDragZoom();
			if (result.equalsIgnoreCase("false")){
				
			}
			startOverButton.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.GONE);
		}
		
	}

    /**
     * Replaces each track's stco box with a StaticChunkOffsetBox whose offsets are raised by
     * correctionOffset. Chunk offsets are absolute file positions, so when bytes are inserted
     * ahead of the media data, every chunk moves by that many. Only boxes of type stco are matched
     * by this path.
     */
    private void correctChunkOffsets(Container isoFile, final long correctionOffset) {
        List<Box> chunkOffsetBoxes = Path.getPaths(isoFile, "/moov[0]/trak/mdia[0]/minf[0]/stbl[0]/stco[0]");
        for (Box box : chunkOffsetBoxes) {

            // The parent's children are copied, the old box is dropped and the new one appended,
            // and then the whole list is set back, so the replacement ends up last among its
            // siblings.
            List<Box> siblings = new LinkedList<Box>(box.getParent().getBoxes());
            siblings.remove(box);

            final ChunkOffsetBox chunkOffsetBox = (ChunkOffsetBox) box;
            long[] offsets = chunkOffsetBox.getChunkOffsets();
            // For example, an offset of 1000 with a 120-byte correction becomes 1120.
            for (int j = 0; j < offsets.length; j++) {
                offsets[j] += correctionOffset;
            }
            StaticChunkOffsetBox cob = new StaticChunkOffsetBox();
            cob.setChunkOffsets(offsets);
            siblings.add(cob);
            box.getParent().setBoxes(siblings);
        }
    }

    /**
     * Only reports a storage state other than mounted; the caller goes on with the save either
     * way.
     */
    private void checkState() {
		String state = Environment.MEDIA_MOUNTED;
		if (!state.equals(Environment.getExternalStorageState()))
		{
			// The save tasks call this off the UI thread, so the toast is posted to it.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "Storage is in the wrong state.", Toast.LENGTH_SHORT).show();
				}
			});
		}
    }

	/**
	 * Rebuilds the MP4 from tempFile's tracks. When the title field is non-empty, it adds a udta
	 * box carrying the title and artist, corrects the chunk offsets and writes the result to a new
	 * file in Download. The outcome, success or error, is left in message for saveTagVideo to
	 * show.
	 */
	private void saveTagFile(){
        checkState();
        try {
            FileOutputStream fos;
        	
        	message = "";
            File srcVideo = new File(tempFile.getAbsolutePath());
            // The new Movie gets only the source's tracks, and the output container is built from
            // that Movie.
            Movie movie = MovieCreator.build(srcVideo.getAbsolutePath());
            List<Track> tracks = movie.getTracks();
 
            Movie m = new Movie();
            for (Track t : tracks) {
                m.addTrack(t);
            }

            Container out = new DefaultMp4Builder().build(m);
            MovieBox movieBox = null;
            
            // The first top-level box whose type contains moov is used as the movie box; when none
            // is found, the file is still written, but without tags.
            Iterator<Box> it3 = out.getBoxes().iterator();
			while(it3.hasNext())
			{
				Box b3 = it3.next();
				if (b3.getType().contains("moov")) {
					movieBox = (MovieBox)b3;
					break;
				}
			}
						
			// get the meta data to save
			String metaTitle = metaTitleE.getText().toString();
			String metaArtist = metaArtistE.getText().toString();
			
			// A file is written only when the title is non-empty; an empty artist is still stored
			// as an empty ©ART item.
			if( ( metaTitle != null ) && !metaTitle.equals("")){
				if (movieBox != null) {
					// Boxes nest as udta, then meta, then an mdir handler followed by an ilst list
					// holding the title and artist items.
					UserDataBox userDataBox = new UserDataBox();
					movieBox.addBox(userDataBox);
	
					MetaBox metaBox = new MetaBox();
					userDataBox.addBox(metaBox);
	
					HandlerBox handlerBox = new HandlerBox();
					handlerBox.setName(null);
					handlerBox.setHandlerType("mdir");
					metaBox.addBox(handlerBox);
					
					AppleItemListBox ailb = new AppleItemListBox();
					metaBox.addBox(ailb);

					AppleNameBox anb = new AppleNameBox();
					anb.setValue(metaTitle);
					ailb.addBox(anb);
					
					AppleArtistBox aab = new AppleArtistBox();
					aab.setValue(metaArtist);
					ailb.addBox(aab);
	
					// The offsets move by the size of the whole new udta box, including everything
					// nested in it; the size is taken after all items are added.
					correctChunkOffsets(out, userDataBox.getSize());
					
				}
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
				//create the path if it doesn't exist
				new File(path).mkdirs();

				// The name drops everything from the last dot, so a copied Uri gives
				// tempFile_settag_ followed by the current milliseconds.
				String name = srcVideo.getName();
				name = name.substring(0, name.lastIndexOf("."));
				long milliSeconds = System.currentTimeMillis();
				
				fos = new FileOutputStream(new File(path + "/" + name + "_settag_" + milliSeconds + ".mp4"));
				
				try {
					// The container is written through a channel over fos, which is closed even if
					// writing fails.
					out.writeContainer(Channels.newChannel(fos));
				} finally {
					fos.close();
				}
				message = "Video " + path + "/" + name + "_settag_" + milliSeconds + ".mp4" + " has been created.";
			}else{
				message = "No Meta title found, not creating file.";
			}

            } catch (FileNotFoundException e) {
                Log.w("LOG",  "file not found " + e.getMessage());
                message = "Error creating video: " + e.getMessage();
            } catch (IOException e) {
                Log.w("LOG",  "io exception " + e.getMessage());
                message = "Error creating video: " + e.getMessage();
            } catch (Exception e) {
                Log.w("LOG",  "exception " + e.getMessage());
                message = "Error creating video: " + e.getMessage();
            }
    }

	/**
	 * Saves an image named after the video and the time bar's position into Download. With
	 * origImage, the frame at that time goes to MediaUtil.extractPictureToFile along with the
	 * folder and name. Otherwise the image view is captured as it is drawn, with whatever
	 * transform and edits it shows. message ends as either an error text or the success text.
	 */
	private void saveImage(boolean origImage){
		message = "";
		checkState();
		
		File path = Environment.getExternalStorageDirectory();
		String pathName = path.getAbsolutePath() + "/Download";
		// The saved time is the time bar's position.
		int progress = captureSeekBar.getProgress();
		long time = progress;
		long hours = TimeUnit.MILLISECONDS.toHours(time);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(time)
				- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time));

		long seconds = TimeUnit.MILLISECONDS.toSeconds(time)
				- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time));

		time = time - hours * 60 * 60 * 1000 - minutes * 60 * 1000 - seconds * 1000;

		time = time / 10;

		String timeString = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" 
		+ String.format("%02d", seconds) + "."  + String.format("%02d", time);
		
		// For example, clip.mp4 at 3723456 ms gives clip_01:02:03.45_ plus the current
		// milliseconds, and the colons then become dots.
		String name = fileName.substring(0, fileName.lastIndexOf("."));

		name = name + "_" + timeString + "_" + System.currentTimeMillis();
		name = name.replaceAll(":", ".");

		// MediaUtil's returned string becomes message, so a null or empty return counts as success
		// below.
		if( origImage ){
			message = MediaUtil.extractPictureToFile(tempFile.getAbsolutePath(), progress, pathName, name);
		}else{
			
			Bitmap image = null;
			
			// The drawing cache holds the view as displayed. It is copied as RGB_565 so the copy
			// outlives the cache, which is switched off again afterwards.
			captureImage.setDrawingCacheEnabled(true);
			image = captureImage.getDrawingCache().copy(Bitmap.Config.RGB_565, false);
			
			try {
				File file = new File(path.getAbsolutePath() + "/Download/" + name + ".jpg");
	
				// An existing file with that name is replaced.
				if (file.exists()){
					file.delete();
				}
				file.getParentFile().mkdirs();
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				image.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.close();
			} catch (Exception e) {
				// An exception without a message still keeps the success text away.
				message = e.getMessage() != null ? e.getMessage() : e.toString();
			}
			finally {
				// The copy is recycled whether or not the write succeeded, since only the file is
				// needed afterwards.
				if( image != null && !image.isRecycled()){
					image.recycle();
					image = null;
				}
			}
			captureImage.setDrawingCacheEnabled(false);
			
		}
		
		// Any earlier text means an error, so the success text is set only when message is still
		// empty.
		if( ( message == null ) || message.equals("")){
			message = "Image " + pathName + "/" + name + ".jpg" + " has been created.";
		}
	}
    /**
     * The home arrow leaves through goBack; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       int itemId = item.getItemId();
       if (itemId == android.R.id.home) {
            goBack();
       } else {
            return super.onOptionsItemSelected(item);
       }
       return true;
    }
 

	/**
	 * Any view that has this activity as its click listener goes back to the main screen.
	 */
	@Override
	public void onClick(View v) {
		goBack();
	}

	/**
	 * Back is consumed, so the main screen is started explicitly instead of the default finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts MainActivity afresh and closes this screen, discarding its state.
	 */
	private void goBack() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Wires up every button and the image controls. Brightness, contrast and tint buttons move
	 * their bar by one step within its range and queue captureUpdate. Time buttons move by
	 * smallTick or largeTick, staying between 0 and the duration, clear the crop and queue
	 * seekUpdate. Each of these shows the spinner, which the queued task hides.
	 */
	public void addListenerOnButton() {
		// Reset clears the crop and restores the fitted matrix and the neutral adjustments at the
		// current time.
		resetImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);
				cropWidth = 0;
				cropHeight = 0;
				cropLeft = 0;
				cropTop = 0;
				crop = "";
				matrix = new Matrix();
				matrix.setScale(scaleFactor, scaleFactor);
				captureImage.setImageMatrix(matrix);
				selectedContrast = 1;
				selectedTint = 0;
				selectedBrightness = 0;
				// selectedTint was just set to 0, so realScale and the tint step are both 0.
				int realScale = selectedTint * 15;
				// Each setProgress below fires a listener that stores what the bars hold so far in
				// the selected fields, so the neutral values are read first, as in cropCheck.
				int contrast = selectedContrast;
				int bright = selectedBrightness;
				int tint = selectedTint;
				
				updateCapture(selectedTime, selectedBrightness, selectedContrast, realScale);

				contrastText.setText(getString(R.string.contrast_text) + " " + contrast);
				contrastSeekBar.setProgress(contrast);
				brightnessText.setText(getString(R.string.brightness_text) + " " + bright);
				int realBright = 255 + bright;
				brightnessSeekBar.setProgress(realBright);
				tintText.setText(getString(R.string.tint_text) + " " + realScale);
				tintSeekBar.setProgress(tint);

				spinner.setVisibility(View.GONE);
			}
		});
		
		lowerBrightness.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);
				// Buttons keep the brightness step between 0 and 510, with 255 meaning brightness
				// 0. setProgress also fires the brightness listener, which redraws at once.
				int bright = brightnessSeekBar.getProgress() - 1;
				if( bright > 510 ){
					bright = 510;
				}else if( bright < 0 ){
					bright = 0;
				}
				brightnessSeekBar.setProgress(bright);
				bright = bright - 255;
				brightnessText.setText(getString(R.string.brightness_text) + " " + bright);

				// do the update in an async task.
				(new captureUpdate()).execute();
				
			}
        });

		higherBrightness.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);
            	int bright = brightnessSeekBar.getProgress() + 1;
            	if( bright > 510 ){
            		bright = 510;
            	}else if( bright < 0 ){
            		bright = 0;
            	}
            	brightnessSeekBar.setProgress(bright);
				bright = bright - 255;
            	brightnessText.setText(getString(R.string.brightness_text) + " " + bright);

				// do the update in an async task.
				(new captureUpdate()).execute();
            }

        });

		// Time buttons clamp to 0 and the bar's maximum. With a 600000 ms video the fine step is
		// 600 ms, so a step back from 300 ms lands at 0.
		lowerTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);
            	timeSeek = captureSeekBar.getProgress() - smallTick;
            	if( timeSeek > captureSeekBar.getMax() ){
            		timeSeek = captureSeekBar.getMax();
            	}else if( timeSeek < 0 ){
            		timeSeek = 0;
            	}
				// The crop rectangle belongs to one frame, so moving in time drops it.
				cropWidth = 0;
				cropHeight = 0;
				cropLeft = 0;
				cropTop = 0;
				selectedTime = timeSeek;

				// do the update in an async task.
				(new seekUpdate()).execute();
            }

        });

		// Coarse step back by largeTick, for example 6000 ms for a ten-minute video.
		lowerTimeSec.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);
            	timeSeek = captureSeekBar.getProgress() - largeTick;
            	if( timeSeek > captureSeekBar.getMax() ){
            		timeSeek = captureSeekBar.getMax();
            	}else if( timeSeek < 0 ){
            		timeSeek = 0;
            	}
				cropWidth = 0;
				cropHeight = 0;
				cropLeft = 0;
				cropTop = 0;
				selectedTime = timeSeek;

				// do the update in an async task.
				(new seekUpdate()).execute();
            }
        });

		higherTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);
            	timeSeek = captureSeekBar.getProgress() + smallTick;
            	if( timeSeek > captureSeekBar.getMax() ){
            		timeSeek = captureSeekBar.getMax();
            	}else if( timeSeek < 0 ){
            		timeSeek = 0;
            	}
				cropWidth = 0;
				cropHeight = 0;
				cropLeft = 0;
				cropTop = 0;
				selectedTime = timeSeek;

				// do the update in an async task.
				(new seekUpdate()).execute();
            }

        });

		// Forward steps stop at the bar's maximum, which is the duration in milliseconds.
		higherTimeSec.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);
            	timeSeek = captureSeekBar.getProgress() + largeTick;
            	if( timeSeek > captureSeekBar.getMax() ){
            		timeSeek = captureSeekBar.getMax();
            	}else if( timeSeek < 0 ){
            		timeSeek = 0;
            	}
				cropWidth = 0;
				cropHeight = 0;
				cropLeft = 0;
				cropTop = 0;
				selectedTime = timeSeek;

				// do the update in an async task.
				(new seekUpdate()).execute();
            }

        });

		lowerContrast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);
            	// Contrast steps stay between 0 and 10.
            	int contrast = contrastSeekBar.getProgress() - 1;
            	if( contrast > 10 ){
            		contrast = 10;
            	}else if( contrast < 0 ){
            		contrast = 0;
            	}
            	contrastSeekBar.setProgress(contrast);
            	contrastText.setText(getString(R.string.contrast_text) + " " + contrast);

				// do the update in an async task.
				(new captureUpdate()).execute();
            }

        });

		higherContrast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);
            	int contrast = contrastSeekBar.getProgress() + 1;
            	if( contrast > 10 ){
            		contrast = 10;
            	}else if( contrast < 0 ){
            		contrast = 0;
            	}
            	contrastSeekBar.setProgress(contrast);
            	contrastText.setText(getString(R.string.contrast_text) + " " + contrast);

				// do the update in an async task.
				(new captureUpdate()).execute();
            }

        });

		lowerTint.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);
           	// Tint steps stay between 0 and 24 and are shown as degrees, 15 per step, so 0 to 360.
           	int tint = tintSeekBar.getProgress() - 1;
           	if( tint > 24 ){
           		tint = 24;
           	}else if( tint < 0 ){
           		tint = 0;
           	}
           	tintSeekBar.setProgress(tint);
			tint = tint * 15;
            tintText.setText(getString(R.string.tint_text) + " " + tint);

			// do the update in an async task.
			(new captureUpdate()).execute();
           }

        });

		higherTint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);
            	int tint = tintSeekBar.getProgress() + 1;
            	if( tint > 24 ){
            		tint = 24;
            	}else if( tint < 0 ){
            		tint = 0;
            	}
            	tintSeekBar.setProgress(tint);
				tint = tint * 15;
            	tintText.setText(getString(R.string.tint_text) + " " + tint);

				// do the update in an async task.
				(new captureUpdate()).execute();
            }

        });

        // Start over returns to the main screen, the same as back does.
        startOverButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AnalyzeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

        });

        // Writing the tagged copy runs in saveTagVideo, off the UI thread.
        saveMetaTagsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);
				(new saveTagVideo()).execute();
            }

        });

        // A short press saves the view as it is displayed.
        saveImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);
				(new saveImageAsync()).execute();
            }
        });

        // A long press saves the untouched frame at the seekbar's time.
        saveImageButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
				spinner.setVisibility(View.VISIBLE);
				(new saveOrigImageAsync()).execute();
				return true;
            }
        });
        
        // Rotates the bitmap currently shown by 90 through BitmapUtil and swaps the view's layout
        // width and height to suit the turned picture. The turn is kept in no field, so the next
        // updateCapture or seek draws the frame unrotated again.
        rotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);
				Bitmap b = ((BitmapDrawable)captureImage.getDrawable()).getBitmap();
				BitmapUtil bu = new BitmapUtil();
				Bitmap b2 = bu.rotateBitmap(b, 90);
				
		        try {  
		            // Layout errors are swallowed, and the rotated bitmap is shown anyway.
		            int w = captureImage.getLayoutParams().width;
		            int h = captureImage.getLayoutParams().height;
		            captureImage.getLayoutParams().width = h;
		            captureImage.getLayoutParams().height = w;
		            captureImage.requestLayout();                  
		        } catch (Exception e){
		        }
		        captureImage.setImageBitmap(b2);
		        spinner.setVisibility(View.GONE);
            }
        });

        // Opens the crop screen with the temp file and the current selections as strings, under
        // the keys cropCheck reads, and closes this screen.
        cropButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AnalyzeActivity.this, CropActivity.class);
                intent.putExtra("SELECTED_URI", selectedUri);
                intent.putExtra("SELECTED_VIDEO", tempFile.getAbsolutePath());
                intent.putExtra("SELECTED_TIME", String.valueOf(selectedTime));
                intent.putExtra("SELECTED_TINT", String.valueOf(selectedTint));
                intent.putExtra("SELECTED_BRIGHTNESS", String.valueOf(selectedBrightness));
                intent.putExtra("SELECTED_CONTRAST", String.valueOf(selectedContrast));
                startActivity(intent);
                finish();
            }

        });

        // Shows the metadata text gathered in PrepareVideo.
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder metadataDialog = new AlertDialog.Builder(AnalyzeActivity.this, R.style.AboutDialog);

                metadataDialog.setTitle(R.string.information);
                metadataDialog.setMessage(info.toString());
                metadataDialog.setPositiveButton(R.string.ok, null);
                metadataDialog.show();
            }

        });
    }
	
    /**
     * Redraws with the new brightness and the other bars' current values; it runs for user drags
     * and for programmatic setProgress alike.
     */
    private SeekBar.OnSeekBarChangeListener customBrightnessSeekBarListener = new SeekBar.OnSeekBarChangeListener()
    {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	// For example, bar step 300 gives brightness 45.
        	int bright = progress - 255;
        	brightnessText.setText(getString(R.string.brightness_text) + " " + bright);
 
        	int contrast = contrastSeekBar.getProgress();
        	int time = captureSeekBar.getProgress();
        	int tint = tintSeekBar.getProgress() * 15;
        	updateCapture(time, bright, contrast, tint);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			
			
		}
		
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
    };

    /**
     * Contrast is the bar step itself, kept between 0 and 10 by the buttons.
     */
    private SeekBar.OnSeekBarChangeListener customContrastSeekBarListener = new SeekBar.OnSeekBarChangeListener()
    {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	int bright = brightnessSeekBar.getProgress() - 255;
        	int contrast = progress;
        	int time = captureSeekBar.getProgress();
        	int tint = tintSeekBar.getProgress() * 15;
        	updateCapture(time, bright, contrast, tint);
        	contrastText.setText(getString(R.string.contrast_text) + " " + contrast);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			
			
		}
		
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
    };

    /**
     * For example, tint step 3 gives 45 degrees.
     */
    private SeekBar.OnSeekBarChangeListener customTintSeekBarListener = new SeekBar.OnSeekBarChangeListener()
    {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	int bright = brightnessSeekBar.getProgress() - 255;
        	int contrast = contrastSeekBar.getProgress();
        	int time = captureSeekBar.getProgress();
        	int tint = progress * 15;
        	updateCapture(time, bright, contrast, tint);
        	tintText.setText(getString(R.string.tint_text) + " " + tint);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			
			
		}
		
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
    };

    /**
     * Time bar listener: shows the plain frame at the new time with neutral adjustments and no
     * crop, except right after cropCheck.
     */
    private SeekBar.OnSeekBarChangeListener customSeekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        	
        	// cropCheck leaves crop set to CROP, so the first change after it keeps the restored
        	// crop and adjustments; crop then becomes null below, so later changes pass through.
        	if( crop != null && !crop.equals("")){
        		
        	}else {
            	cropWidth = 0;
            	cropHeight = 0;
            	cropLeft = 0;
            	cropTop = 0;
            	// setTimeSeek resets the other bars, which can trigger redraws; the plain frame
            	// set next replaces them.
            	setTimeSeek(progressValue);
            	selectedTime = progressValue;
            	
            	Bitmap b = MediaUtil.extractPictureToBitmap(tempFile.getAbsolutePath(), progressValue);
	        	if (b != null) {
					captureImage.setImageBitmap(b);
	        	}else{
	            	Toast.makeText(getApplicationContext(), "Error extracting image.", Toast.LENGTH_SHORT).show();
	        	}
        	}
        	crop = null;
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
			
			
		}
		
        public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
    };

    /**
     * Records the four values, extracts the frame at that time from tempFile, applies contrast and
     * brightness, then tint, then the stored crop, and shows the result. When extraction fails,
     * the view keeps its old bitmap, and any crop is still taken from that bitmap.
     */
    private void updateCapture(int time, int bright, int contrast, int realScale)
    {   
    	selectedTime = time;
    	selectedContrast = contrast;
    	selectedBrightness = bright;
    	selectedTint = realScale;
    	Bitmap b = MediaUtil.extractPictureToBitmap(tempFile.getAbsolutePath(), time);
    	if (b != null) {
	    	BitmapUtil bu = new BitmapUtil();
	    	Bitmap b2 = bu.changeBitmapContrastBrightness(b, contrast, bright);
    		// A tint of 0 skips TintThePicture, so 0 degrees means no tint.
    		if( realScale > 0){
    	    	Bitmap b3 = bu.TintThePicture(b2, realScale);
    			captureImage.setImageBitmap(b3);
    		}else{
    			captureImage.setImageBitmap(b2);
        	}
    	}
    	// The crop is cut from the bitmap just shown, so it includes the adjustments.
    	if(cropWidth > 0 && cropHeight > 0) {
    		Bitmap b4 = ((BitmapDrawable)captureImage.getDrawable()).getBitmap();
			try {
				// A rectangle outside the bitmap makes createBitmap throw; the error is logged and
				// the uncropped image stays.
				Bitmap cp = Bitmap.createBitmap(b4, cropLeft, cropTop, cropWidth, cropHeight);
	    		captureImage.setImageBitmap(cp);
			}catch(Exception e)
			{
				Log.e("VELMERIA", e.getMessage());
			}
    	}
	
    }

    /**
     * Lets the user drag with one finger and pinch-zoom with two, changing only the image matrix;
     * the bitmap itself is left as it is.
     */
    public void addDragZoom() {
        captureImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                
                System.out.println("matrix=" + savedMatrix.toString());  
                // handle touch events here  
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
	                // A first finger saves the matrix and the start point and begins a drag.
	                case MotionEvent.ACTION_DOWN:  
	                    savedMatrix.set(matrix);  
	                    startPoint.set(event.getX(), event.getY());  
	                    mode = DRAG;  
	                    break;  
	                // A second finger switches to zoom only when the fingers are more than 10 px
	                // apart, so a tiny spacing never becomes the scale's denominator.
	                case MotionEvent.ACTION_POINTER_DOWN:  
	                    oldDist = spacing(event);  
	                    if (oldDist > 10f) {  
	                        savedMatrix.set(matrix);  
	                        midPoint(midPoint, event);  
	                        mode = ZOOM;  
	                    }  
	                    break;  
	                // Lifting any finger ends the gesture; further moves do nothing until a new
	                // first finger goes down.
	                case MotionEvent.ACTION_UP:
	                case MotionEvent.ACTION_POINTER_UP:
	                    mode = NONE;  
	                    break;  
	                // Moves always start from savedMatrix, so a drag of 30 px to the right sets a
	                // 30 px offset rather than adding 30 px on every event.
	                case MotionEvent.ACTION_MOVE: 
	                    if (mode == DRAG) {  
	                        matrix.set(savedMatrix);  
	                        matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y); // create the transformation in the matrix of points  
	                    }
	                    else if (mode == ZOOM) {  
	                        // pinch zooming  
	                        float newDist = spacing(event);  
	                        if (newDist > 10f) {  
	                            matrix.set(savedMatrix);  
	                            // For example, fingers that started 100 px apart and are now 150
	                            // px apart scale the image by 1.5 around the starting midpoint.
	                            float scale = (newDist / oldDist); // setting the scaling of the  
	                            // matrix...if scale > 1 means  
	                            // zoom in...if scale < 1 means  
	                            // zoom out  
	                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);  
	                        }  
	                    }  
	                    break; 
                }
                
                // The matrix is applied after every event, including events that did not change
                // it.
                view.setImageMatrix(matrix); // display the transformation on screen  
                return true; // indicate event was handled  
            }  
            
	        // Distance between the first two pointers; offsets of 30 px and 40 px on the two axes
	        // give 50.
	        private float spacing(MotionEvent event) {
	            float x = event.getX(0) - event.getX(1);  
	            float y = event.getY(0) - event.getY(1);  
	            return (float)Math.sqrt(x * x + y * y);  
	        }  
	        
	        // Midpoint of the first two pointers, written into point.
	        private void midPoint(PointF point, MotionEvent event) {
	            float x = event.getX(0) + event.getX(1);  
	            float y = event.getY(0) + event.getY(1);  
	            point.set(x / 2, y / 2);  
	        }
	        
        });
    }

    /**
     * Background save of the unaltered frame; the result is always "true", and message decides
     * whether a toast appears.
     */
    private class saveOrigImageAsync extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params){
			saveImage(true);
			return String.valueOf(true);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equalsIgnoreCase("false")){
				
			}
			if( ( message != null ) && !message.equals("")){
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
			spinner.setVisibility(View.GONE);
		}
		
	}
    /**
     * Background save of the view as it is displayed, reporting through message as
     * saveOrigImageAsync does.
     */
    private class saveImageAsync extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params){
			saveImage(false);
			return String.valueOf(true);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equalsIgnoreCase("false")){
				
			}
			if( ( message != null ) && !message.equals("")){
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
			spinner.setVisibility(View.GONE);
		}
		
	}
    /**
     * Runs saveTagFile in the background and shows its message as a toast.
     */
    private class saveTagVideo extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params){
			saveTagFile();
			return String.valueOf(true);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if( ( message != null ) && !message.equals("")){
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
			if (result.equalsIgnoreCase("false")){
				
			}
			spinner.setVisibility(View.GONE);
		}
		
	}
    /**
     * Redraws from the four bars' positions. doInBackground does nothing, so the work is only
     * deferred to a later turn of the UI thread.
     */
    private class captureUpdate extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params){
			return String.valueOf(true);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// updateCapture sets the image, so it runs here on the UI thread.
        	int tint = tintSeekBar.getProgress() * 15;
        	int time = captureSeekBar.getProgress();
        	int bright = brightnessSeekBar.getProgress() - 255;
        	int contrast = contrastSeekBar.getProgress();
        	updateCapture(time, bright, contrast, tint);
			spinner.setVisibility(View.GONE);
		}
		
	}
    /**
     * Moves the seekbar to timeSeek and shows that plain frame, then refreshes the label and
     * resets the adjustments through setTimeSeek, all in onPostExecute on the UI thread, as they
     * change views.
     */
    private class seekUpdate extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params){
			return String.valueOf(true);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
        	// Setting the bar may fire nothing when the value is unchanged, or the time listener
        	// may skip the change right after a crop, so the frame is extracted here as well.
        	captureSeekBar.setProgress(timeSeek);
        	
			Bitmap b = null;
			b = MediaUtil.extractPictureToBitmap(tempFile.getAbsolutePath(), timeSeek);
			if (b != null) {
				captureImage.setImageBitmap(b);
			}

			// setTimeSeek resets the adjustment bars, whose listeners redraw the frame at
			// timeSeek.
			setTimeSeek(timeSeek);
			spinner.setVisibility(View.GONE);
		}
		
	}
	
}
