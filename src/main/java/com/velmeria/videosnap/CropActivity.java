/*
 * Shows one video frame, with the chosen contrast, brightness and tint applied, and lets the user
 * drag a crop rectangle over it. onCreate parses the selection from the intent extras, extracts
 * the frame at the chosen time and sizes the image, drag and crop views to the screen width less
 * margins. The drag callback scales the rectangle from view pixels to bitmap pixels and stores it
 * in the crop fields. The crop button sends those fields with the unchanged selection to
 * AnalyzeActivity. Cancel, Back and Up send the same selection without coordinates.
 */
package com.velmeria.videosnap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.velmeria.videosnap.process.BitmapUtil;
import com.velmeria.videosnap.process.MediaUtil;
import com.velmeria.videosnap.util.DragRectView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Its onClick, like Back and Up, returns to AnalyzeActivity through goBack.
 */
public class CropActivity extends VideoSnapActivity implements View.OnClickListener  {

    private Button cropButton;
    private Button cancelButton;
    private ImageView captureImage;
    private RelativeLayout cropView;
    
    /**
     * The selection values are read in onCreate and passed unchanged to AnalyzeActivity by every
     * exit path.
     */
    private Uri selectedUri;
    private String selectedVideo = "";
    private int selectedTime = 0;
    private int selectedTint = 0;
    private int selectedBrightness = 0;
    private int selectedContrast = 1;

    /**
     * Crop values are in bitmap pixels and are set only by the drag callback, so they stay 0 until
     * a drag with positive size finishes.
     */
    private int cropLeft= 0;
    private int cropTop = 0;
    private int cropWidth = 0;
    private int cropHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        
        cropButton = (Button) findViewById(R.id.crop);
        cancelButton = (Button) findViewById(R.id.cancel);
        captureImage = (ImageView) findViewById(R.id.image);
        cropView = (RelativeLayout) findViewById(R.id.cropview);

        Bundle extras = getIntent().getExtras();
        // Read from the intent itself, so it is set even when the extras bundle is null.
        selectedUri = getIntent().getParcelableExtra("SELECTED_URI");
        
        if (extras != null) {
            selectedVideo = extras.getString("SELECTED_VIDEO");

            String strSelectdTime = extras.getString("SELECTED_TIME");
            String strSelectdTint = extras.getString("SELECTED_TINT");
            String strSelectdBrightness = extras.getString("SELECTED_BRIGHTNESS");
            String strSelectdContrast = extras.getString("SELECTED_CONTRAST");
            
            // Each value follows the same rule: null or empty keeps the field default, and an
            // unparsable string resets it to 0.
            if (strSelectdTime != null && !strSelectdTime.equals("")) {
                try {
                    selectedTime = Integer.parseInt(strSelectdTime);
                }
                catch (Exception e1) {
                    selectedTime = 0;
                }
            }

            if (strSelectdTint != null && !strSelectdTint.equals("")) {
                try {
                    selectedTint = Integer.parseInt(strSelectdTint);
                }
                catch (Exception e1) {
                    selectedTint = 0;
                }
            }

            if (strSelectdBrightness != null && !strSelectdBrightness.equals("")) {
                try {
                    selectedBrightness = Integer.parseInt(strSelectdBrightness);
                }
                catch (Exception e1) {
                    selectedBrightness = 0;
                }
            }
            
            // Contrast keeps its default of 1 when the extra is absent or empty, but becomes 0
            // when it cannot be parsed.
            if (strSelectdContrast != null && !strSelectdContrast.equals("")) {
                
                try {
                    selectedContrast = Integer.parseInt(strSelectdContrast);
                }
                catch (Exception e1) {
                    selectedContrast = 0;
                }
            }

        }

        DragRectView dragView = (DragRectView) findViewById(R.id.dragRect);

        // Without a video path no frame is loaded and the views keep their layout sizes.
        if ((selectedVideo != null) && !selectedVideo.equals("")) {

            Bitmap bmp = MediaUtil.extractPictureToBitmap(selectedVideo, selectedTime);
            BitmapUtil bmpUtil = new BitmapUtil();

            // A null frame skips both sizing and image processing.
            if (bmp != null) {

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int orientation = this.getResources().getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Log.d("VIDEOSNAP", "Orientation is landscape");
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    Log.d("VIDEOSNAP", "Orientation is portrait");
                }

                int dpWidth = (int) (metrics.widthPixels / metrics.density);

                int screenWidth = metrics.widthPixels;
                int mWidth = bmp.getWidth();
                int mHeight = bmp.getHeight();

                // A dpWidth or frame width of 0 makes a division throw ArithmeticException, which
                // is swallowed so the views keep their layout sizes.
                try {
                    // There is a 16 dp margin
                    // Convert it to pixels
                    int availableWidth = (dpWidth - 16 * 2) * screenWidth;                

                    // Multiplying by screenWidth before dividing by dpWidth converts dp to pixels
                    // in integer math: 1080 px at density 3 gives dpWidth 360, availableWidth
                    // (360−32)·1080 = 354240 and setWidth 984, which is 1080 − 96.
                    int setWidth = availableWidth / dpWidth;
                    // Keeps the frame's aspect ratio: a 1920×1080 frame at width 984 gets height
                    // 1080·984/1920 = 553.
                    int setHeight = mHeight * setWidth / mWidth;
                    
                    captureImage.getLayoutParams().width = setWidth; 
                    captureImage.getLayoutParams().height = setHeight;
                    captureImage.requestLayout();
                    
                    // The drag and crop views get the image's exact size, so drag coordinates are
                    // measured in the image's own pixel space.
                    dragView.getLayoutParams().width = setWidth; 
                    dragView.getLayoutParams().height = setHeight;
                    dragView.requestLayout();
                    
                    cropView.getLayoutParams().width = setWidth; 
                    cropView.getLayoutParams().height = setHeight;
                    cropView.requestLayout();
                    
                }
                catch (Exception e) {
                }
                
                // Contrast and brightness are applied first, and the tint is applied to that
                // result only when it is positive.
                Bitmap bmpContrast = bmpUtil.changeBitmapContrastBrightness(bmp, selectedContrast, selectedBrightness);

                if (selectedTint > 0) {
                    Bitmap bmpNew = bmpUtil.TintThePicture(bmpContrast, selectedTint);
                    captureImage.setImageBitmap(bmpNew);
                }
                else {
                    captureImage.setImageBitmap(bmpContrast);
                }
            }
            
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            ActionBar ab = getSupportActionBar();

            if (ab != null) {

                ab.setTitle(getString(R.string.crop_image));
                ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00BFFF")));
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    ab.setIcon(R.drawable.ic_launcher);

                ab.show();
            }

        }
        
        if (dragView != null) {
            
            // The callback runs when a drag finishes and converts the rectangle into crop fields
            // that only the crop button reads.
            dragView.setOnUpCallback(new DragRectView.OnUpCallback() {
                
                @Override
                public void onRectFinished(Rect rect) {

                    // The view size is read at drag time, after layout, so it reflects the sizes
                    // set above.
                    int width = captureImage.getWidth();
                    int height = captureImage.getHeight();
                    
                    int mWidth = rect.right - rect.left;
                    int mHeight = rect.bottom - rect.top;

                    // A rectangle with zero or negative width or height is ignored, and the
                    // previous crop is kept.
                    if (mWidth>0 && mHeight>0){

                        // The displayed bitmap is the processed one, and its dimensions are the
                        // target scale.
                        BitmapDrawable d = (BitmapDrawable)captureImage.getDrawable();                    
                        Bitmap b = d.getBitmap();
                        
                        int pWidth = b.getWidth();
                        int pHeight = b.getHeight();

                        try {
                            // Each coordinate is scaled by bitmap size over view size. With view
                            // 984×553, bitmap 1920×1080 and rect (100,50)-(592,326): width
                            // 492·1920/984 = 960, height 276·1080/553 = 539, left 192000/984 =
                            // 195, top 54000/553 = 97.
                            cropWidth = mWidth * pWidth / width;
                            cropHeight = mHeight * pHeight / height;

                            cropLeft = pWidth * rect.left / width;
                            cropTop = pHeight * rect.top / height;

                            // A drag that starts above or left of the view can give negative
                            // coordinates, so left and top are clamped to zero and the part
                            // outside is taken off the size.
                            if (cropTop < 0) { cropHeight += cropTop; cropTop = 0; }
                            if (cropLeft < 0) { cropWidth += cropLeft; cropLeft = 0; }

                        }
                        catch (Exception e) {
                            // A zero view width throws before any field changes. A zero height
                            // throws after cropWidth is already updated.
                            Log.e("VIDEOSNAP", e.getMessage());
                        }
                    }

                }

            });
        }
        

        // Listeners are attached after the views are found, because the handlers use the fields
        // assigned above.
        addListenerOnButton();
        
        // Builds a default ad request and loads it into the layout's ad view.
        AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();    
        adView.loadAd(adRequest);         
        
    }

    /**
     * Both buttons start AnalyzeActivity and finish this one, so this screen does not stay on the
     * back stack.
     */
    public void addListenerOnButton() {

        cropButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(CropActivity.this, AnalyzeActivity.class);
                intent.putExtra("SELECTED_URI", selectedUri);            
                intent.putExtra("SELECTED_VIDEO", selectedVideo);
                intent.putExtra("SELECTED_TIME", String.valueOf(selectedTime));
                intent.putExtra("SELECTED_TINT", String.valueOf(selectedTint));
                intent.putExtra("SELECTED_BRIGHTNESS", String.valueOf(selectedBrightness));
                intent.putExtra("SELECTED_CONTRAST", String.valueOf(selectedContrast));

                // The CROP marker is sent by every exit. Only this path adds coordinates, as
                // strings like the other values.
                intent.putExtra("CROP", "CROP");
                intent.putExtra("CROP_LEFT", String.valueOf(cropLeft));
                intent.putExtra("CROP_TOP", String.valueOf(cropTop));
                intent.putExtra("CROP_WIDTH", String.valueOf(cropWidth));
                intent.putExtra("CROP_HEIGHT", String.valueOf(cropHeight));

                startActivity(intent);              
                finish();  
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(CropActivity.this, AnalyzeActivity.class);
                intent.putExtra("SELECTED_URI", selectedUri);            
                intent.putExtra("SELECTED_VIDEO", selectedVideo);
                intent.putExtra("SELECTED_TIME", String.valueOf(selectedTime));
                intent.putExtra("SELECTED_TINT", String.valueOf(selectedTint));
                intent.putExtra("SELECTED_BRIGHTNESS", String.valueOf(selectedBrightness));
                intent.putExtra("SELECTED_CONTRAST", String.valueOf(selectedContrast));
                
                // Cancel sends the marker but no coordinates, the same as goBack.
                intent.putExtra("CROP", "CROP");
                startActivity(intent);
                finish();  
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up is handled exactly like Back, through goBack. Other items go to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            // Respond to the action bar's Up/Home button
            goBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	/**
	 * Any view that registers this activity as its listener triggers the same return as Back.
	 */
	@Override
	public void onClick(View v) {
        goBack();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The Back key is consumed, so the default finish does not run. goBack finishes after
        // starting AnalyzeActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the selection without crop coordinates, matching the cancel button.
     */
    private void goBack() {
        Intent intent = new Intent(CropActivity.this, AnalyzeActivity.class);
        intent.putExtra("SELECTED_URI", selectedUri);            
        intent.putExtra("SELECTED_VIDEO", selectedVideo);
        intent.putExtra("SELECTED_TIME", String.valueOf(selectedTime));
        intent.putExtra("SELECTED_TINT", String.valueOf(selectedTint));
        intent.putExtra("SELECTED_BRIGHTNESS", String.valueOf(selectedBrightness));
        intent.putExtra("SELECTED_CONTRAST", String.valueOf(selectedContrast));

        intent.putExtra("CROP", "CROP");
        startActivity(intent);
        finish();          
    }

}
