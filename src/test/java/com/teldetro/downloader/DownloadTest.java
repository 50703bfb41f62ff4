/*
 * Drives downloads end to end through MainActivity against the local music site that AppTest
 * starts, and also drives Downloader directly. UI tests search "mua thu", queue the backup track
 * through the row popup, then start, pause or finish it on the Download tab. Each finished file is
 * compared byte for byte with the catalog song. freezeSite holds the site's single connection so a
 * download can't progress at a chosen moment. The last two tests check range splitting, resuming
 * from saved progress and ignoring a second start.
 */
package com.teldetro.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.teldetro.downloader.R;

import com.teldetro.downloader.adapter.ActionFragmentAdapter;
import com.teldetro.downloader.custom.BottomBar;
import com.teldetro.downloader.dao.Dao;
import com.teldetro.downloader.entity.DownloadInfo;
import com.teldetro.downloader.entity.LoadInfo;
import com.teldetro.downloader.models.TrackInfo;
import com.teldetro.downloader.services.Downloader;
import com.teldetro.downloader.utils.Constants;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class DownloadTest extends AppTest {
    private static final File SONG = new File(CATALOG, "Ha Anh - Mua Thu.mp3");
    /**
     * The path where the app writes the track; queue deletes it first so an old file can't pass
     * the byte comparison.
     */
    private static final File SAVED = new File(Constants.DEFAULT_FOLDER + "Mua Thu.mp3");
    /**
     * Used with source_open, so Downloader fetches from this link directly without resolving a
     * redirect.
     */
    private static final String LINK = "http://mp3skull.com/files/Ha%20Anh%20-%20Mua%20Thu.mp3";

    /** Searches the song and queues its backup track from the row's popup. */
    private static TrackInfo queue(MainActivity activity) throws Exception {
        SAVED.delete();
        search(activity, "mua thu");
        // Picks row 0 when the first result is source_close, else row 1; the test relies on the
        // backup track being one of the first two results.
        int backup = activity.getListTrack().get(0).getSource().equals("source_close") ? 0 : 1;
        row(activity, R.id.list_songs, backup).findViewById(R.id.btn_option).performClick();
        // Item 0 of the popup queues the track, which then shows on the Download tab.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        return activity.getListTrack().get(backup);
    }

    private static ProgressBar bar(View row) {
        // When a progress bar is shown it is the row's last child; null means there is no bar, as
        // for a finished row.
        View last = ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
        return last instanceof ProgressBar ? (ProgressBar) last : null;
    }

    private static void download(View row) throws Exception {
        row.findViewById(R.id.btn_start).performClick();
        // btn_open becoming visible marks completion, and only then is the file compared.
        idleUntil(() -> row.findViewById(R.id.btn_open).getVisibility() == View.VISIBLE);
        assertArrayEquals(Files.readAllBytes(SONG.toPath()), Files.readAllBytes(SAVED.toPath()));
    }

    /** Holds the stand-in site, which serves one request at a time, until the socket closes. */
    private static Socket freezeSite() throws Exception {
        // Sends a request line without ending the headers, so the site keeps waiting on this
        // socket and serves nothing else until the try block closes it.
        Socket hold = new Socket("localhost", 80);
        hold.getOutputStream().write("GET / HTTP/1.1\r\n".getBytes());
        return hold;
    }

    @Test
    public void optionPopupQueuesTheTrack() throws Exception {
        MainActivity activity = start();
        queue(activity);
        View row = row(activity, R.id.ls_download, 0);
        assertEquals("Mua Thu", ((TextView) row.findViewById(R.id.tv_resouce_name)).getText());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_start).getVisibility());
    }

    @Test
    public void downloadEndsCompletedSavedAndOpens() throws Exception {
        MainActivity activity = start();
        queue(activity);
        View row = row(activity, R.id.ls_download, 0);
        download(row);
        // A finished row has neither a bar nor a pause button.
        assertNull(bar(row));
        assertEquals(View.GONE, row.findViewById(R.id.btn_pause).getVisibility());
        List<TrackInfo> done = Dao.getInstance(activity).getAllFileInfo();
        // Completion writes a file_completed row that points at the saved path.
        assertEquals(SAVED.getPath(), done.get(0).getLocalpath());

        row.findViewById(R.id.btn_open).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(SAVED), open.getData());
        assertEquals("audio/*", open.getType());
    }

    @Test
    public void downloadGoesOnOnceTheScreenIsLeft() throws Exception {
        MainActivity activity = start();
        queue(activity);
        try (Socket hold = freezeSite()) {
            row(activity, R.id.ls_download, 0).findViewById(R.id.btn_start).performClick();
            // The activity is torn down while the site is blocked, so every byte arrives after the
            // screen is gone.
            controller.pause().stop().destroy();
        }
        // Completion is detected from the database, since no row is left to look at.
        idleUntil(() -> !Dao.getInstance(activity).getAllFileInfo().isEmpty());
        assertArrayEquals(Files.readAllBytes(SONG.toPath()), Files.readAllBytes(SAVED.toPath()));
    }

    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        MainActivity activity = start();
        String url = queue(activity).getTrack_link();
        View row = row(activity, R.id.ls_download, 0);
        Dao dao = Dao.getInstance(activity);
        // a pause before the task has stored its downloader has nothing to pause yet
        List<Runnable> held = new ArrayList<>();
        // Holds the AsyncTask's runnable instead of running it, so the pause click lands before
        // any downloader exists.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        row.findViewById(R.id.btn_start).performClick();
        row.findViewById(R.id.btn_pause).performClick();
        // The pause had nothing to act on, so the pause button stays visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_pause).getVisibility());
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs the held task on its own thread, then polls until it has saved its ranges.
        new Thread(held.get(0)).start();
        for (int i = 0; i < 500 && dao.getInfos(url).isEmpty(); i++) {
            Thread.sleep(20);
        }
        try (Socket hold = freezeSite()) {
            // While the site is blocked the bar appears but no bytes flow; the pause comes just
            // before the socket closes.
            idleUntil(() -> bar(row) != null);
            row.findViewById(R.id.btn_pause).performClick();
        }
        // each part writes the chunk it was reading, then stops
        idleUntil(() -> dao.getInfos(url).stream().allMatch(part -> part.getCompeleteSize() > 0));
        // Gives the threads' last callbacks time to post before the looper runs them, so the bar
        // shows the final saved count.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        int saved = dao.getInfos(url).stream().mapToInt(DownloadInfo::getCompeleteSize).sum();
        // The bar's progress equals the bytes saved across all ranges and stays below the total,
        // so the download stopped partway.
        assertEquals(saved, bar(row).getProgress());
        assertTrue(saved < bar(row).getMax());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_pause).getVisibility());
        // Resuming from that point must still yield the exact song bytes.
        download(row);
    }

    @Test
    public void finishedDownloadIsListedAtNextStartAndPlaysItsFile() throws Exception {
        MainActivity activity = start();
        queue(activity);
        download(row(activity, R.id.ls_download, 0));

        // A second launch reads file_completed, so the finished track is listed with open shown
        // and start hidden.
        MainActivity next = start();
        View row = row(next, R.id.ls_download, 0);
        assertEquals("Mua Thu", ((TextView) row.findViewById(R.id.tv_resouce_name)).getText());
        assertEquals(View.GONE, row.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_open).getVisibility());
        // Tapping a finished row plays the saved local file, not the link.
        row.performClick();
        BottomBar bottomBar = (BottomBar) next.findViewById(R.id.bottom_bar);
        idleUntil(() -> bottomBar.getMediaPlayer().isPlaying());
        assertEquals(toDataSource(SAVED.getPath()), shadowOf(bottomBar.getMediaPlayer()).getDataSource());

        // the tab's view made again, as a pager does when it drops a page and brings it back
        Fragment tab = ((ActionFragmentAdapter) ((ViewPager) next.findViewById(R.id.pager))
                .getAdapter()).getFragmentTab(1);
        FragmentManager fragments = next.getSupportFragmentManager();
        // Detaching and then attaching rebuilds the fragment's view; the list must still hold the
        // one finished track without adding it twice.
        fragments.beginTransaction().detach(tab).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(tab).commit();
        fragments.executePendingTransactions();
        ListView list = (ListView) tab.getView().findViewById(R.id.ls_download);
        assertEquals(1, list.getAdapter().getCount());

        // the completed row recycled for a queued track
        queue(next);
        // Passing the finished row as convertView checks that the adapter resets the start and
        // open buttons for a queued track.
        View recycled = list.getAdapter().getView(1, row, list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.GONE, recycled.findViewById(R.id.btn_open).getVisibility());
    }

    @Test
    public void rangesSplitAndResumeFromWhatIsSaved() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        byte[] song = Files.readAllBytes(SONG.toPath());
        SAVED.delete();
        // A null callback is fine here because only the download threads call it.
        LoadInfo first = new Downloader(LINK, SAVED.getPath(), 4, "source_open", app, null)
                .getDownloaderInfors();
        assertEquals(song.length, first.getFileSize());
        assertEquals(0, first.getComplete());
        List<DownloadInfo> parts = Dao.getInstance(app).getInfos(LINK);
        // With 4 ranges, range i starts at i times length/4, and the last one ends at length - 1
        // and takes the remainder. For example, 10003 bytes gives starts 0, 2500, 5000 and 7500,
        // with a final range of 7500 to 10002.
        int quarter = song.length / 4;
        for (int i = 0; i < 4; i++) {
            assertEquals(i * quarter, parts.get(i).getStartPos());
        }
        assertEquals(song.length - 1, parts.get(3).getEndPos());

        // as a pause leaves it: the first 5000 bytes of part 0 written and saved
        try (RandomAccessFile file = new RandomAccessFile(SAVED, "rw")) {
            file.write(song, 0, 5000);
        }
        // Records those 5000 bytes for thread 0, so the next Downloader reads complete = 5000 from
        // the database.
        Dao.getInstance(app).updataInfos(0, 5000, LINK);
        AtomicInteger reported = new AtomicInteger();
        Downloader resumed = new Downloader(LINK, SAVED.getPath(), 4, "source_open", app,
                (what, url, length) -> reported.addAndGet(length));
        assertEquals(5000, resumed.getDownloaderInfors().getComplete());
        resumed.download();
        // Called again only to join the download threads before the checks.
        resumed.getDownloaderInfors();
        // Only the remaining bytes are reported, so thread 0 resumed at its start plus 5000 and
        // the other ranges from their starts.
        assertEquals(song.length - 5000, reported.get());
        assertArrayEquals(song, Files.readAllBytes(SAVED.toPath()));
    }

    @Test
    public void secondStartWhileRunningStartsNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SAVED.delete();
        AtomicInteger reported = new AtomicInteger();
        Downloader downloader = new Downloader(LINK, SAVED.getPath(), 4, "source_open", app,
                (what, url, length) -> reported.addAndGet(length));
        downloader.getDownloaderInfors();
        downloader.download();
        assertTrue(downloader.isdownloading());
        // Ignored because the state is already DOWNLOADING; a second set of threads would report
        // more bytes than the file holds.
        downloader.download();
        downloader.getDownloaderInfors();
        assertEquals(SONG.length(), reported.get());
    }
}
