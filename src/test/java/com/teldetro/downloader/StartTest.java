/*
 * Checks the activity's state right after start and one custom view. The pager holds the Mp3 and
 * Download tabs with their lists, the search field and button are shown, and the bottom bar stays
 * hidden until a track is chosen. CustomDialog, once shown, uses the dialog_animation style for
 * its window animations.
 */
package com.teldetro.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import co.teldetro.downloader.R;

import com.teldetro.downloader.customview.CustomDialog;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startShowsTwoTabsSearchAndNoBar() throws Exception {
        MainActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Mp3", pager.getAdapter().getPageTitle(0));
        assertEquals("Download", pager.getAdapter().getPageTitle(1));
        assertNotNull(activity.findViewById(R.id.list_songs));
        assertNotNull(activity.findViewById(R.id.ls_download));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edt_search).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_search).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_bar).getVisibility());
    }

    @Test
    public void customDialogAnimatesWithDialogAnimation() throws Exception {
        CustomDialog dialog = new CustomDialog(start());
        dialog.show();
        // windowAnimations holds a style resource id, so it is compared directly with
        // R.style.dialog_animation.
        assertEquals(R.style.dialog_animation, dialog.getWindow().getAttributes().windowAnimations);
    }
}
