/*
 * Robolectric tests of the bottom player bar. The first test is one chain of steps that share a
 * single activity, bar and MediaPlayer, so each step relies on the state the previous one left.
 * That chain picks a search result and checks streaming, the track title, the remaining time,
 * seek-bar tracking, pause and play, seeking by touch, auto-hiding and reopening the bar, and
 * switching tracks while paused. The other tests check that play does nothing before any track is
 * chosen, and check time formatting. The helpers find a result row by its source and tap the seek
 * bar like a finger would.
 */
package com.teldetro.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import co.teldetro.downloader.R;

import com.teldetro.downloader.custom.BottomBar;
import com.teldetro.downloader.utils.Utility;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class PlaybackTest extends AppTest {

    /**
     * Returns the first track whose source equals the given one. The loop has no bound, so if no
     * track matches, the list's get call fails the test with an out-of-range index exception.
     */
    private static int indexOf(MainActivity activity, String source) {
        for (int i = 0; ; i++) {
            if (activity.getListTrack().get(i).getSource().equals(source)) {
                return i;
            }
        }
    }

    /** Taps the middle of the seek bar, as a user does. */
    private static void tapMiddle(SeekBar seek) {
        // Laying the bar out at 1000 by 40 pixels gives touch coordinates a real width to map onto
        // progress; y = 20 below is the vertical centre.
        seek.layout(0, 0, 1000, 40);
        // The middle of the track area inside the padding. With equal left and right padding p,
        // this is p + (1000 − 2p)/2 = 500, which is progress 50 of 100.
        float middle = seek.getPaddingLeft() + (1000 - seek.getPaddingLeft() - seek.getPaddingRight()) / 2f;
        // A DOWN followed by an UP at the same point is a tap; the seek is applied on this pair of
        // events.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, middle, 20, 0));
        }
    }

    @Test
    public void backupTrackStreamsInTheBarWithItsControls() throws Exception {
        MainActivity activity = start();
        search(activity, "song xanh");
        // The test treats the source_close row as the backup track.
        row(activity, R.id.list_songs, indexOf(activity, "source_close")).performClick();
        BottomBar bar = (BottomBar) activity.findViewById(R.id.bottom_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Playback starts asynchronously, so the test idles the looper until the player reports
        // playing, before it reads the player.
        idleUntil(() -> bar.getMediaPlayer().isPlaying());
        MediaPlayer player = bar.getMediaPlayer();
        // calls in a state that doesn't allow them throw, as on a device
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The backup track streams from a fixed file URL with its spaces encoded as %20.
        assertEquals(toDataSource("http://mp3.zing.vn/files/Ha%20Anh%20-%20Song%20Xanh.mp3"),
                shadowOf(player).getDataSource());
        assertEquals("Ha Anh-Song Xanh",
                ((TextView) bar.findViewById(R.id.bottom_action_bar_track_name)).getText());
        // 02:30 is 150 seconds, the same 150000 ms length used in the progress arithmetic below.
        assertEquals("02:30", ((TextView) bar.findViewById(R.id.tv_time_remain)).getText());
        // the seek bar follows playback, which goes on without jumps
        SeekBar seek = (SeekBar) bar.findViewById(R.id.seek);
        int before = player.getCurrentPosition();
        // Advancing the main looper clock by 3 s must move the shadow player forward by exactly
        // 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(before + 3000, player.getCurrentPosition());
        // Progress is position * 100 / track length, in integer arithmetic; for example, 3000 ms
        // gives 3000 * 100 / 150000 = 2.
        assertEquals((before + 3000) * 100 / 150000, seek.getProgress());

        bar.findViewById(R.id.bottom_action_bar_pause).performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.bottom_action_bar_play).getVisibility());
        bar.findViewById(R.id.bottom_action_bar_play).performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, bar.findViewById(R.id.bottom_action_bar_play).getVisibility());
        // Progress 50 of a 150000 ms track maps to 75000 ms, which is checked after the looper
        // runs the seek.
        tapMiddle(seek);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(75000, player.getCurrentPosition());

        // Within five more seconds without interaction the bar hides, and the menu button that
        // brings it back appears in its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, bar.getVisibility());
        View showMenu = activity.findViewById(R.id.btn_show_menu);
        assertEquals(View.VISIBLE, showMenu.getVisibility());
        showMenu.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, showMenu.getVisibility());

        // another track picked while paused plays in its place
        bar.findViewById(R.id.bottom_action_bar_pause).performClick();
        int open = indexOf(activity, "source_open");
        row(activity, R.id.list_songs, open).performClick();
        // The test waits on the same player object it captured earlier, so the bar is expected to
        // reuse that MediaPlayer for the new track rather than create another.
        idleUntil(() -> player.isPlaying());
        assertEquals(toDataSource(activity.getListTrack().get(open).getTrack_link()),
                shadowOf(player).getDataSource());
    }

    @Test
    public void playBeforeAnyTrackDoesNothing() throws Exception {
        // No track has been chosen, so the bar has no player yet, and play leaves the play button
        // shown.
        BottomBar bar = (BottomBar) start().findViewById(R.id.bottom_bar);
        bar.findViewById(R.id.bottom_action_bar_play).performClick();
        assertNull(bar.getMediaPlayer());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.bottom_action_bar_play).getVisibility());
    }

    @Test
    public void timeFormat() {
        // The argument is in seconds. 75 gives 01:15, and 6000 gives 100 whole minutes, so minutes
        // are neither limited to two digits nor folded into hours.
        assertEquals("01:15", Utility.getTimeFomat(75));
        assertEquals("100:00", Utility.getTimeFomat(6000));
    }
}
