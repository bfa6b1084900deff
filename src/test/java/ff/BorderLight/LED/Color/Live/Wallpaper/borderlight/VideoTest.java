/*
 * Robolectric tests drive the category list, the per-category video grid and the live-wallpaper
 * engine against a local HTTP server. Before each test the server starts on a temporary folder
 * that holds one clip and its thumbnail, both copied from the app's assets. Helpers open the
 * Trending screen, find grid cells by position, read the stored video path and check
 * wallpaper-change intents. AsyncTask work runs inline, and idling the main looper lets posted
 * callbacks finish before the assertions.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.MediaItem;
import videostatus.VideoStatusServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Each test gets a fresh root, deleted afterwards, so the server lists only the files written
     * in startServer.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Background work runs on the calling thread, so a tap's copy or download finishes before
        // the next looper idle delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File thumbs = new File(folder.getRoot(), "trending/thumbs");
        // Creates trending and trending/thumbs, so the two writes below find their parent folders.
        thumbs.mkdirs();
        // The grid test expects base + trending/clip.mp4, so the clip goes into the folder the
        // server lists for package trending.
        Files.write(new File(folder.getRoot(), "trending/clip.mp4").toPath(), asset("video/Trending/v2.mp4"));
        Files.write(new File(thumbs, "clip.png").toPath(), asset("thumbs/Trending/v2.png"));
        // Port 0 lets the system choose a free port, read back on the next line.
        server = VideoStatusServer.start(folder.getRoot(), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Only POST requests get the listing; a GET to this path would answer 404, because no file
        // by that name exists.
        System.setProperty("videostatus.url", base + "getvideostatusfortest.php");
    }

    @After
    public void stopServer() {
        // Stops at once without waiting for open exchanges; clearing the property keeps it out of
        // later tests.
        server.stop(0);
        System.clearProperty("videostatus.url");
    }

    /**
     * Whole asset as bytes, used as the source files and as the expected content of copies and
     * downloads.
     */
    private static byte[] asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    private static View cell(RecyclerView grid, int position) {
        // The grid's child 0 is the column of rows, and each row holds two cells. Position 3 maps
        // to row 1, cell 1, and position 2 to row 1, cell 0.
        ViewGroup row = (ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(position / 2);
        return row.getChildAt(position % 2);
    }

    private static PVI_ThemeActivity openTrending() {
        // The title and num extras pick the category; num is the category's index in the list.
        Intent intent = new Intent().putExtra("title", "Trending").putExtra("num", 0);
        PVI_ThemeActivity theme = Robolectric.buildActivity(PVI_ThemeActivity.class, intent).setup().get();
        // Lets work queued during setup, such as the server list result, reach the grid.
        shadowOf(Looper.getMainLooper()).idle();
        return theme;
    }

    private static String storedVideo(PVI_ThemeActivity theme) {
        // Null when no video has been chosen yet.
        return theme.getSharedPreferences(PVI_VideoLiveWallpaper.CANONICAL_NAME, 0).getString(theme.getString(R.string.video_key), null);
    }

    private static void assertWallpaperRequest(Intent request) {
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, request.getAction());
        ComponentName component = request.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(PVI_VideoLiveWallpaper.class.getName(), component.getClassName());
    }

    @Test
    public void categoryGridShowsTitlesTwoToARowAndOpensOne() {
        PVI_Video_List list = Robolectric.buildActivity(PVI_Video_List.class).setup().get();
        // Four rows at two cells a row means seven or eight category cells.
        assertEquals(4, ((ViewGroup) list.recyclerView.getChildAt(0)).getChildCount());
        assertEquals("Trending", ((TextView) cell(list.recyclerView, 0).findViewById(R.id.cell_title)).getText().toString());
        // Cell 3 is the fourth category, so the started screen must carry PSG with num 3.
        cell(list.recyclerView, 3).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PVI_ThemeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("PSG", intent.getStringExtra("title"));
        assertEquals(3, intent.getIntExtra("num", -1));
    }

    @Test
    public void videoGridHoldsBundledVideosThenTheServerList() {
        PVI_ThemeActivity theme = openTrending();
        List<String> paths = new ArrayList<>();
        for (MediaItem item : PVI_ThemeActivity.videoItems) {
            paths.add(item.path);
        }
        // Bundled assets come first, then the server's clip, as an absolute URL built from the
        // request's Host header.
        assertEquals(List.of("video/Trending/v1.mp4", "video/Trending/v2.mp4", base + "trending/clip.mp4"), paths);
        assertEquals(base + "trending/thumbs/clip.png", PVI_ThemeActivity.thumbItems.get(2).path);
        // Three items at two to a row need two rows.
        assertEquals(2, ((ViewGroup) PVI_ThemeActivity.recyclerView.getChildAt(0)).getChildCount());
        assertEquals("clip.mp4", ((TextView) cell(PVI_ThemeActivity.recyclerView, 2).findViewById(R.id.cell_title)).getText().toString());
        assertEquals("Trending", theme.titleView.getText().toString());
    }

    @Test
    public void bundledVideoIsCopiedStoredAndSetAsLiveWallpaper() throws Exception {
        PVI_ThemeActivity theme = openTrending();
        // Drops anything started during setup, so the next check sees only the tap's intent.
        shadowOf(theme).clearNextStartedActivities();
        cell(PVI_ThemeActivity.recyclerView, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertWallpaperRequest(shadowOf(theme).getNextStartedActivity());
        File copy = new File(storedVideo(theme));
        // The bundled asset is copied under .downloadvideo1, keeping its category path.
        assertTrue(copy.getPath().endsWith(".downloadvideo1/Trending/v1.mp4"));
        assertArrayEquals(asset("video/Trending/v1.mp4"), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void serverVideoIsDownloadedThenSetOnTheNextTapAndABrokenDownloadIsNotKept() throws Exception {
        PVI_ThemeActivity theme = openTrending();
        shadowOf(theme).clearNextStartedActivities();
        // This more specific context takes precedence over the root handler. It declares 1000
        // bytes, sends 10, then closes, so the download ends truncated.
        server.createContext("/trending/clip.mp4", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            exchange.close();
        });
        cell(PVI_ThemeActivity.recyclerView, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A truncated download must leave no file behind.
        assertFalse(new File(PVI_ThemeActivity.currentFilePath).exists());
        // Removing it lets the root handler serve the full clip again.
        server.removeContext("/trending/clip.mp4");

        cell(PVI_ThemeActivity.recyclerView, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File download = new File(PVI_ThemeActivity.currentFilePath);
        assertArrayEquals(asset("video/Trending/v2.mp4"), Files.readAllBytes(download.toPath()));
        // A tap that downloads only fetches the file; it starts no wallpaper request.
        assertNull(shadowOf(theme).getNextStartedActivity());

        // No idle is needed: the file is already there, so the request starts within the click.
        cell(PVI_ThemeActivity.recyclerView, 2).performClick();
        assertWallpaperRequest(shadowOf(theme).getNextStartedActivity());
        assertEquals(download.getPath(), storedVideo(theme));
    }

    private PVI_VideoLiveWallpaper.VideoEngine engineFor(String path, ShadowMediaPlayer.MediaInfo info) {
        // Stores the path in the wallpaper's preferences and turns audio off before the engine is
        // created. It then registers the media info under the same data source, so the shadow
        // player can prepare the file.
        PVI_VideoLiveWallpaper service = Robolectric.setupService(PVI_VideoLiveWallpaper.class);
        service.getSharedPreferences(PVI_VideoLiveWallpaper.CANONICAL_NAME, 0).edit()
                .putString(service.getString(R.string.video_key), path).commit();
        service.getSharedPreferences("abc", 0).edit().putBoolean("playaudio", false).commit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service, Uri.parse(path)), info);
        PVI_VideoLiveWallpaper.VideoEngine engine = (PVI_VideoLiveWallpaper.VideoEngine) service.onCreateEngine();
        // The system shows the wallpaper, then hands the engine its surface; the wallpaper's own
        // holder needs a connection to it.
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        engine.onSurfaceCreated(new SurfaceView(service).getHolder());
        // Lets prepare and start run before the caller checks the player.
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    @Test
    public void wallpaperPlaysTheStoredVideoMutedLoopsItRebuildsOnAChangeReleasesItWithTheSurfaceAndStopsListeningOnDestroy() {
        // MediaInfo(1000, 0) is a 1000 ms clip that prepares with no delay.
        PVI_VideoLiveWallpaper.VideoEngine engine = engineFor("/sdcard/clip.mp4", new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer first = engine.mediaPlayer;
        assertTrue(first.isPlaying());
        // Left volume 0 shows that playaudio false mutes the player.
        assertEquals(0f, shadowOf(first).getLeftVolume(), 0f);
        // Advancing 1500 ms runs past the 1000 ms end, so the player still playing shows that it
        // loops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(first.isPlaying());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/next.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Changing the stored path must release the old player (END) and start a new one.
        engine.wallpaperPrefs.edit().putString(engine.wallpaperService.getString(R.string.video_key), "/sdcard/next.mp4").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer player = engine.mediaPlayer;
        assertTrue(player.isPlaying());

        engine.onVisibilityChanged(false);
        assertFalse(player.isPlaying());
        // Losing the surface releases the player and clears the field.
        engine.onSurfaceDestroyed(null);
        assertNull(engine.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        engine.onDestroy();
        // After onDestroy, a path change must no longer rebuild a player, and no content observer
        // may remain on Settings.System.
        engine.wallpaperPrefs.edit().putString(engine.wallpaperService.getString(R.string.video_key), "/sdcard/clip.mp4").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(engine.mediaPlayer);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }

    @Test
    public void wallpaperReportsAnUnplayableVideo() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // The shadow player raises an error 100 ms into playback; idling 200 ms passes that point.
        info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        PVI_VideoLiveWallpaper.VideoEngine engine = engineFor("/sdcard/broken.mp4", info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Video format not supported", ShadowToast.getTextOfLatestToast());
        assertNull(engine.mediaPlayer);
    }
}
