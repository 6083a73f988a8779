/*
 * Checks PlaylistLoader.parse against small M3U texts and reads the results from the static
 * DataStore lists, the ChannelGroup and Category caches and Channel.channelMap. The first test
 * shows entries sorted by URL path: /movie/ into categoryItems, /series/ into genreList and the
 * rest into channelGroups, with group names after FAVORITE and RECENTS in first-seen order. The
 * second shows a later parse replacing an earlier one, and how titles, stray lines and missing
 * groups are handled.
 */
package app.m3u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;

import app.model.Category;
import app.model.Channel;
import app.model.ChannelGroup;
import app.ui.DataStore;

public class PlaylistLoaderTest {
    /**
     * Lines are joined with "\n" and no trailing newline, so the last URL ends the input.
     */
    static void parse(String... lines) throws Exception {
        PlaylistLoader.parse(new StringReader(String.join("\n", lines)));
    }

    @Test
    public void entriesAreSortedByAddressPathIntoTheirGroupsInPlaylistOrder() throws Exception {
        parse("#EXTM3U",
                "#EXTINF:-1 tvg-id=\"a.tv\" tvg-name=\"A\" tvg-logo=\"http://h/a.png\" group-title=\"News\",A",
                "http://h:80/u/p/1.ts",
                "#EXTINF:-1 tvg-id=\"\" tvg-name=\"M\" tvg-logo=\"\" group-title=\"Action\",M",
                "http://h:80/movie/u/p/2.mp4",
                "#EXTINF:-1 tvg-id=\"\" tvg-name=\"S S01 E01\" tvg-logo=\"\" group-title=\"Drama\",S S01 E01",
                "http://h:80/series/u/p/3.mkv",
                // A host named like a path part is still live
                "#EXTINF:-1 tvg-id=\"b.tv\" tvg-name=\"B\" tvg-logo=\"\" group-title=\"Sports\",B",
                "http://movie.h/series.ts",
                "#EXTINF:-1 tvg-id=\"c.tv\" tvg-name=\"C\" tvg-logo=\"\" group-title=\"News\",C",
                "http://h:80/u/p/4.ts");
        // List A holds the live groups, B the series groups and C the movie groups; News appears
        // once although two entries use it.
        assertEquals("[FAVORITE, RECENTS, News, Sports]", DataStore.getPlaceholderItemsA().toString());
        assertEquals("[FAVORITE, RECENTS, Drama]", DataStore.getPlaceholderItemsB().toString());
        assertEquals("[FAVORITE, RECENTS, Action]", DataStore.getPlaceholderItemsC().toString());
        ChannelGroup news = DataStore.channelGroups.get(0);
        assertSame(news, ChannelGroup.groupCache.get("News"));
        assertEquals("A", news.channels.get(0).name);
        assertEquals("C", news.channels.get(1).name);
        // Group 1 is Sports, whose entry stays live although its host is movie.h and its path is
        // /series.ts.
        assertEquals("http://movie.h/series.ts", DataStore.channelGroups.get(1).channels.get(0).url);
        assertSame(DataStore.categoryItems.get(0), Category.categoryCache.get("Action"));
        assertEquals("http://h:80/movie/u/p/2.mp4", DataStore.categoryItems.get(0).channels.get(0).url);
        assertEquals("S S01 E01", DataStore.genreList.get(0).items.get(0).name);
        // Every entry is found by the key the favourites keep
        assertEquals(5, Channel.channelMap.size());
        // The key is the entry's name, not its URL or tvg-id.
        assertEquals("http://h:80/series/u/p/3.mkv", Channel.channelMap.get("S S01 E01").url);
    }

    @Test
    public void namesFallBackToTheTitleAndANewPlaylistReplacesTheOldOne() throws Exception {
        parse("#EXTM3U",
                "#EXTINF:-1 tvg-name=\"Old\" group-title=\"Old\",Old",
                "http://h/u/p/1.ts");
        parse("#EXTM3U",
                "http://h/u/p/stray.ts",
                "#EXTINF:-1 tvg-id=\"x\" tvg-name=\"\" group-title=\"News, Local\",Hello, World",
                "#EXTVLCOPT:http-user-agent=x",
                "",
                "http://h/u/p/2.ts",
                "#EXTINF:-1,No Group",
                "http://h/u/p/3.ts");
        assertNull(Channel.channelMap.get("Old"));
        assertEquals(2, Channel.channelMap.size());
        assertEquals("News, Local", DataStore.channelGroups.get(0).name);
        // An entry with no group-title lands in a group named "".
        assertEquals("", DataStore.channelGroups.get(1).name);
        Channel hello = DataStore.channelGroups.get(0).channels.get(0);
        assertEquals("Hello, World", hello.name);
        // The id is the display name here, not the tvg-id value x.
        assertEquals("Hello, World", hello.id);
        assertEquals("http://h/u/p/2.ts", hello.url);
        assertTrue(DataStore.categoryItems.isEmpty() && DataStore.genreList.isEmpty());
    }
}
