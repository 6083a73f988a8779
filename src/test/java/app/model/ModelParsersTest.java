/*
 * Checks the JSON item parsers of the model classes against small hand-written replies. Each
 * parser builds an object and registers it in static caches keyed by id or name, in its category's
 * list, and for some types in DataStore's lists. Because those registries are static and outlive a
 * test, clearCaches empties each of them before every test, so the identity and count checks start
 * from nothing. The three tests cover live streams and categories, movies and series with an
 * episode, and EPG entries with their base64 text and time checks.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.DataStore;

/** The parsers on items of the content server's player_api.php replies, and where they register them. */
@RunWith(RobolectricTestRunner.class)
public class ModelParsersTest {
    /**
     * Runs before every test. Without it, objects from an earlier test stay in the static maps,
     * and counts such as two movies or one channel in News would include them.
     */
    @Before
    public void clearCaches() {
        Category2.labelCache.clear();
        ChannelCategory.categoryCache.clear();
        ChannelItem.channelsByName.clear();
        ChannelGroup2.groupCache.clear();
        Movie.moviesById.clear();
        SeriesCategory.categoryCache.clear();
        SeriesItem.itemsById.clear();
        EpgEntry.dayNames.clear();
        DataStore.liveItems.clear();
        DataStore.movieItems.clear();
        DataStore.seriesItems.clear();
    }

    /**
     * Lets each reply be written inline. JSONObject throws on malformed text, which fails the
     * test.
     */
    static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void liveStreamsJoinTheirLoadedCategory() throws Exception {
        // The category must be parsed first. A stream joins a category only through the cache
        // entry under its category_id, here the string "3".
        Category2 news = Category2.fromJson(json("{\"category_id\":\"3\",\"category_name\":\"News\",\"parent_id\":0}"), 0);
        assertSame(news, Category2.labelCache.get("3"));
        // tv_archive arrives as the number 1 and comes out as the string "1". The second argument,
        // 4, becomes sortOrder.
        Channel2 ch = Channel2.fromJson(json("{\"num\":7,\"name\":\"World\",\"stream_id\":101,\"stream_icon\":\"http://i/w.png\","
                + "\"category_id\":\"3\",\"tv_archive\":1,\"tv_archive_duration\":\"5\"}"), 4);
        assertEquals(7, ch.number);
        assertEquals("1", ch.archive);
        assertEquals(4, ch.sortOrder);
        assertEquals(Arrays.asList(ch), news.channelItems);
        // A stream of a category that was not loaded is kept by nobody.
        Channel2.fromJson(json("{\"num\":\"x\",\"name\":\"Lost\",\"stream_id\":102,\"category_id\":\"9\"}"), 5);
        // Still one entry: the stream with category_id 9 and the non-numeric num "x" is parsed
        // without an exception, but it is not added to News.
        assertEquals(1, news.channelItems.size());

        // The phone-side parsers are a separate pair with their own caches. The item registers
        // under its name, in its category, and in DataStore.liveItems.
        ChannelCategory phone = ChannelCategory.fromJson(json("{\"category_id\":\"3\",\"category_name\":\"News\"}"));
        ChannelItem item = ChannelItem.fromJson(json("{\"num\":7,\"name\":\"World\",\"stream_id\":101,\"category_id\":\"3\"}"));
        assertSame(item, ChannelItem.channelsByName.get("World"));
        assertEquals(Arrays.asList(item), phone.channels);
        assertEquals(Arrays.asList(item), DataStore.liveItems);
        // With no tv_archive in the reply, archive is "0".
        assertEquals("0", item.archive);
    }

    @Test
    public void moviesAndSeriesRegisterByIdAndCategory() throws Exception {
        // The calendar, in the default zone, is passed to the parsers that turn added times into
        // text.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        ChannelGroup2 group = ChannelGroup2.fromJson(json("{\"category_id\":\"5\",\"category_name\":\"Drama\"}"));
        Movie movie = Movie.parse(json("{\"stream_id\":55,\"name\":\"Film\",\"rating\":\"7.5\",\"category_id\":\"5\",\"added\":\"1600000000\"}"), calendar);
        assertSame(movie, Movie.moviesById.get("55"));
        assertEquals(Arrays.asList(movie), group.movies);
        // added is in seconds since the epoch. 1600000000 s is 1600000000000 ms, formatted in the
        // default zone as month-day-year with a 24-hour time.
        assertEquals(new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(new java.util.Date(1600000000000L)), movie.added);
        // No usable added time reads as no date.
        assertNull(Movie.parse(json("{\"stream_id\":56,\"name\":\"Old\",\"added\":\"\"}"), calendar).added);
        // Both movies are counted, including the one with no date and no category.
        assertEquals(2, DataStore.movieItems.size());

        SeriesCategory shows = SeriesCategory.fromJson(json("{\"category_id\":\"8\",\"category_name\":\"Shows\"}"));
        // A series registers under its series_id, and its cover becomes logo.
        SeriesItem series = SeriesItem.parse(json("{\"series_id\":9,\"name\":\"Show\",\"cover\":\"http://i/s.png\",\"category_id\":\"8\"}"), calendar);
        assertSame(series, SeriesItem.itemsById.get("9"));
        assertEquals(Arrays.asList(series), shows.items);
        assertEquals("http://i/s.png", series.logo);

        // duration and the image are read from the nested info object; container_extension is read
        // from the top level.
        EpisodeItem episode = EpisodeItem.fromJson(json("{\"id\":\"900\",\"title\":\"Pilot\",\"container_extension\":\"mkv\","
                + "\"info\":{\"duration\":\"00:42:00\",\"movie_image\":\"http://i/e.png\"}}"));
        assertEquals("mkv", episode.extension);
        assertEquals("00:42:00", episode.duration);
    }

    @Test
    public void epgTextIsDecodedAndBadTimesRejected() throws Exception {
        // "Evening News" and "Headlines", base64 as the server sends them.
        String item = "{\"title\":\"RXZlbmluZyBOZXdz\",\"description\":\"SGVhZGxpbmVz\","
                + "\"start\":\"2024-05-02 20:00:00\",\"end\":\"2024-05-02 21:00:00\","
                + "\"start_timestamp\":\"1714680000\",\"stop_timestamp\":\"1714683600\"}";
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        // Title and description are decoded from base64. The expected time text is built from the
        // two timestamps in milliseconds, each formatted with the same HH:mm formatter and joined
        // by " - ".
        EpgEntry2 entry = EpgEntry2.fromJson(json(item), hm);
        assertEquals("Evening News", entry.title);
        assertEquals("Headlines", entry.description);
        assertEquals(hm.format(new java.util.Date(1714680000000L)) + " - " + hm.format(new java.util.Date(1714683600000L)), entry.time);
        // An entry that has a title but no times gives null, not an entry.
        assertNull(EpgEntry2.fromJson(json("{\"title\":\"eA==\"}"), hm));

        // The full parser keeps start as the server's text and records the entry's day in the
        // static dayNames list.
        EpgEntry full = EpgEntry.fromJson(json(item));
        // Parsing the same item a second time checks that its day is not listed twice.
        EpgEntry.fromJson(json(item));
        assertEquals("Evening News", full.title);
        assertEquals("2024-05-02 20:00:00", full.startTime);
        // Each day once, in the form the catch-up screen compares.
        assertEquals(Arrays.asList(new SimpleDateFormat("dd MMMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-02"))),
                EpgEntry.dayNames);
        // Text that is not valid base64 still comes back containing its words.
        assertTrue(EpgEntry.decode("plain text!").contains("plain"));
    }
}
