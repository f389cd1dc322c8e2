package com.velmeria.videosnap;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTitleBrowseAndHiddenNext() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Select a video", activity.getSupportActionBar().getTitle());
        Button browse = activity.findViewById(R.id.browse);
        assertEquals(View.VISIBLE, browse.getVisibility());
        assertEquals("Browse", browse.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_select).getVisibility());
    }
}
