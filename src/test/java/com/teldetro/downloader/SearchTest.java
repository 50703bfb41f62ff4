/*
 * Tests of searching across the two sources and of the parsers behind them. The first three tests
 * go through the activity: a keyword fills its track list from source_open and source_close,
 * accents are stripped, and an empty backup reply, a missing network, an empty keyword or an
 * unmatched one leave a predictable list. The last two tests drive the HTML parser and the JSON
 * reply wrapper directly on hand-built input. found() turns the list into a sorted set of
 * singer/name/source strings, so assertions ignore order and duplicates.
 */
package com.teldetro.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import co.teldetro.downloader.R;

import com.teldetro.downloader.adapter.ActionFragmentAdapter;
import com.teldetro.downloader.fragment.Mp3Fragment;
import com.teldetro.downloader.io.JSONResponse;
import com.teldetro.downloader.models.TrackInfo;
import com.teldetro.downloader.searchengine.SkullJsoupParser;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.junit.Test;

public class SearchTest extends AppTest {

    private static Set<String> found(MainActivity activity) {
        Set<String> found = new TreeSet<>();
        for (TrackInfo track : activity.getListTrack()) {
            // The singer is trimmed because the HTML parser keeps the space before the dash, as in
            // "A " below.
            found.add(track.getSinger().trim() + "/" + track.getTrack_name() + "/" + track.getSource());
        }
        return found;
    }

    @Test
    public void searchListsBothSources() throws Exception {
        MainActivity activity = start();
        search(activity, "ha anh");
        assertEquals("[Ha Anh/Mua Thu/source_close, Ha Anh/Mua Thu/source_open, "
                + "Ha Anh/Song Xanh/source_close, Ha Anh/Song Xanh/source_open]",
                found(activity).toString());
        // The first row's title must be the first track's name, so rows follow the list's order.
        View row = row(activity, R.id.list_songs, 0);
        TrackInfo first = activity.getListTrack().get(0);
        assertEquals(first.getTrack_name(),
                ((android.widget.TextView) row.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void accentsAreRemovedFromTheKeyword() throws Exception {
        MainActivity activity = start();
        // "Biển Vàng" must find the tracks stored as "Bien Vang" in both sources.
        search(activity, "Biển Vàng");
        assertEquals("[Minh Khoa/Bien Vang/source_close, Minh Khoa/Bien Vang/source_open]",
                found(activity).toString());
    }

    @Test
    public void noNetworkEmptyFieldAndNoMatchAreHarmless() throws Exception {
        MainActivity activity = start();
        // the backup source finds nothing: its reply has an empty "data" array
        View spinner = activity.findViewById(R.id.mProgress);
        // Forcing the spinner visible first means that waiting for it to turn GONE shows the fetch
        // has finished.
        spinner.setVisibility(View.VISIBLE);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        ((Mp3Fragment) ((ActionFragmentAdapter) pager.getAdapter()).getFragmentTab(0))
                .fetchSearchSourceBackup("nothing");
        idleUntil(() -> spinner.getVisibility() == View.GONE);
        assertTrue(activity.getListTrack().isEmpty());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Clearing both mobile and Wi-Fi network info makes the device look offline.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        search(activity, "mua thu");
        // the backup search is not sent without a network
        assertEquals("[Ha Anh/Mua Thu/source_open]", found(activity).toString());
        // An empty keyword keeps the previous single result rather than clearing the list.
        search(activity, "");
        assertEquals(1, activity.getListTrack().size());
        // A keyword with no match empties the list.
        search(activity, "nothing like it");
        assertTrue(activity.getListTrack().isEmpty());
    }

    /**
     * One result block in the nested layout the parser reads: the text in a b inside two divs, and
     * an optional link in a later div. A null link leaves the anchor out.
     */
    private static String block(String text, String link) {
        return "<div id=song_html><p></p><div><div><b>" + text + "</b></div></div><p></p><div>"
                + (link == null ? "" : "<div><a href=" + link + ">get</a></div>") + "</div></div>";
    }

    @Test
    public void skullParserRules() {
        // Four special blocks plus 30 copies make 34 blocks. Without "No - Link", which has no
        // link and is skipped, 33 are usable.
        StringBuilder page = new StringBuilder(block("A - B - C mp3", "x") + block("D - mp3 E", "y")
                + block("No - Link", null) + block("Solo", "w"));
        for (int i = 0; i < 30; i++) {
            page.append(block("S - T", "z"));
        }
        List<TrackInfo> tracks = new SkullJsoupParser().getSearchResults(Jsoup.parse(page.toString()));
        // Only 24 of the 33 usable blocks become tracks, so the parser limits how many results it
        // returns.
        assertEquals(24, tracks.size());
        // "A - B - C mp3" is split at the first dash. The singer keeps the space before it, and
        // the name loses its leading space and the trailing mp3.
        assertEquals("A ", tracks.get(0).getSinger());
        assertEquals("B - C", tracks.get(0).getTrack_name());
        assertEquals("x", tracks.get(0).getTrack_link());
        // Only a trailing mp3 is removed; "D - mp3 E" keeps the one at the start of the name.
        assertEquals("mp3 E", tracks.get(1).getTrack_name());
        // Text with no dash, such as "Solo", gets the singer Unknown and keeps the whole text as
        // the name.
        assertEquals("Unknown", tracks.get(2).getSinger());
        assertEquals("Solo", tracks.get(2).getTrack_name());
        // A page with no result blocks gives null, not an empty list.
        assertNull(new SkullJsoupParser().getSearchResults(Jsoup.parse("<p>none</p>")));
    }

    @Test
    public void jsonResponseRules() throws Exception {
        JSONResponse response = new JSONResponse();
        response.setRawString("{\"data\":[{\"song\":[{\"id\":7}]}]}");
        // A reply with no "data" key leaves the data read from the earlier reply in place.
        response.setRawString("{\"error\":1}");
        assertEquals(1, response.getData().length());
        JSONObject song = response.getData().getJSONObject(0);
        assertEquals(7, JSONResponse.fetchInt(song, "id", 0));
        // A value that is not a number, here "x", gives the supplied default 3.
        assertEquals(3, JSONResponse.fetchInt(new JSONObject("{\"id\":\"x\"}"), "id", 3));
        // A JSON null gives the supplied default instead of the text "null".
        assertEquals("Unknown", JSONResponse.fetchString(new JSONObject("{\"name\":null}"), "name",
                "Unknown"));
    }
}
