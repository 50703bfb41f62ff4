package com.teldetro.downloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.teldetro.downloader.R;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import site.MusicSite;

/**
 * Starts the app as a launcher does, with the stand-in music site of stubs/ serving it; the
 * catalog's songs are "Ha Anh - Mua Thu", "Ha Anh - Song Xanh" and "Minh Khoa - Bien Vang".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final File CATALOG = new File("stubs/catalog");

    @BeforeClass
    public static void startSite() throws Exception {
        MusicSite.start(CATALOG);
    }

    /** The last started activity's lifecycle. */
    protected static ActivityController<? extends Activity> controller;

    /** MainActivity as the launcher finds it through the manifest; any song lasts 150 s. */
    protected static MainActivity start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150000, 0));
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        return (MainActivity) controller.get();
    }

    /** Runs the main looper until done holds; background tasks run on real threads meanwhile. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    protected static void search(MainActivity activity, String keyword) throws Exception {
        ((TextView) activity.findViewById(R.id.edt_search)).setText(keyword);
        activity.findViewById(R.id.btn_search).performClick();
        View spinner = activity.findViewById(R.id.mProgress);
        idleUntil(() -> spinner.getVisibility() == View.GONE);
    }

    /** The row at position, as the list lays it out. */
    protected static View row(MainActivity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position);
    }
}
