/*
 * Drives the video plugin the way Dart would. DartSide starts the app, sends calls on the
 * "fq_player" channel and gathers what arrives on "fq_player_events", and each reply is compared
 * by its string form, such as "success null", "error CODE message" or "notImplemented". Plugin
 * state is read back through the static VideoPlayerPlugin.instance and VideoPlayerPlugin.views.
 * The decoder is the IjkMediaPlayer stub, which keeps its options, position and surface in fields
 * the tests can inspect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.View.MeasureSpec;

import com.quavoto.ijk.media.player.IjkMediaPlayer;

import io.flutter.plugin.common.EventChannel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.AspectRatioTextureView;
import player.VideoPlatformView;
import player.VideoPlayerPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Gives a test a file that really exists, so the decoder stub reports prepared instead of an
     * I/O error.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final DartSide dart = new DartSide();
    private List<Object> events;

    @Before
    public void startApp() {
        dart.start();
        events = dart.listen("fq_player_events");
    }

    private String call(String method, Object arguments) {
        return dart.call("fq_player", method, arguments).toString();
    }

    private IjkMediaPlayer decoder() {
        return VideoPlayerPlugin.instance.player.mediaPlayer;
    }

    private Object lastEvent() {
        return events.get(events.size() - 1);
    }

    @Test
    public void loadsAPlayerPlaysAndReportsItsState() throws Exception {
        call("initialize", null);
        dart.view(1);
        assertEquals("success null", call("setSurface", Map.of("viewId", 1)));
        // assertSame proves the decoder holds the very Surface object of view 1, not just an equal
        // one.
        assertSame(((VideoPlatformView) VideoPlayerPlugin.views.get(1)).surface, decoder().surface);
        assertEquals("success null", call("setDataSource", Map.of("path", folder.newFile("a.mp4").getPath())));
        assertEquals("success null", call("prepareAsync", null));
        // The stub posts prepared on the main looper, and the plugin forwards it as a map with a
        // type and an empty data map.
        assertEquals(Map.of("type", "prepared", "data", Map.of()), lastEvent());

        assertEquals("success null", call("start", null));
        assertEquals("success true", call("isPlaying", null));
        assertEquals("success null", call("seekTo", Map.of("position", 5000)));
        // The stub only stores the sought position, so 5000 comes back unchanged. The duration is
        // 0 because the stub decodes nothing.
        assertEquals("success 5000", call("getCurrentPosition", null));
        assertEquals("success 0", call("getDuration", null));
        assertEquals("success null", call("pause", null));
        assertEquals("success false", call("isPlaying", null));
        assertEquals("success null", call("start", null));
        assertEquals("success null", call("stop", null));
        assertEquals("success false", call("isPlaying", null));

        // After release, isPlaying and getCurrentPosition still answer with the defaults false and
        // 0. Playback calls such as start answer PLAYER_NULL, as they do before initialize.
        assertEquals("success null", call("release", null));
        assertEquals("success false", call("isPlaying", null));
        assertEquals("success 0", call("getCurrentPosition", null));
        assertEquals("error PLAYER_NULL 播放器未初始化", call("start", null));
    }

    @Test
    public void callsBeforeAPlayerOrASurfaceAnswerTheirErrors() {
        // With null arguments and no initialize, each of these methods answers PLAYER_NULL, so the
        // player check comes before any argument is read. The method name is the assertion
        // message, to show which call failed.
        for (String method : List.of("setDataSource", "setVideoUri", "prepareAsync", "start", "pause", "stop",
                "seekTo", "setOption", "configureForNonStandardTS", "setPlaybackSpeed")) {
            assertEquals(method, "error PLAYER_NULL 播放器未初始化", call(method, null));
        }
        // setSurface is checked against the view registry, so an unknown id answers VIEW_NOT_FOUND
        // both before and after initialize.
        assertEquals("error VIEW_NOT_FOUND Video view not found: 5", call("setSurface", Map.of("viewId", 5)));
        call("initialize", null);
        // No surface yet, so the decoder is not built.
        assertEquals("error START_ERROR Player not initialized", call("start", null));
        // seekTo likewise has its own code, SEEK_ERROR, while isPlaying answers false instead of
        // an error.
        assertEquals("error SEEK_ERROR Player not initialized", call("seekTo", Map.of("position", 1)));
        assertEquals("success false", call("isPlaying", null));
        assertEquals("error VIEW_NOT_FOUND Video view not found: 5", call("setSurface", Map.of("viewId", 5)));
        assertEquals("notImplemented", call("rewind", null));
    }

    @Test
    public void optionsAndPlaybackSpeedReachTheDecoder() {
        call("initialize", null);
        dart.view(1);
        // The integer 5 is stored as the long 5L, so the plugin uses the stub's long overload for
        // numbers and the String overload for "yh".
        assertEquals("success null", call("setOption", Map.of("category", 4, "name", "framedrop", "value", 5)));
        assertEquals("success null", call("setOption", Map.of("category", 1, "name", "user_agent", "value", "yh")));
        assertEquals(5L, decoder().options.get(4).get("framedrop"));
        assertEquals("yh", decoder().options.get(1).get("user_agent"));
        assertEquals("success null", call("configureForNonStandardTS", null));
        assertEquals("mpegts", decoder().options.get(1).get("f"));

        assertEquals("success null", call("setPlaybackSpeed", Map.of("speed", 1.5)));
        // The stub keeps this same inner map, since computeIfAbsent returns the existing one. That
        // is why this one reference also shows the values set later by the call at speed 1.0.
        Map<String, Object> player = decoder().options.get(4);
        assertEquals("atempo=1.5", player.get("af"));
        assertEquals("setpts=PTS/1.5", player.get("vf"));
        // playback-speed is the speed times 100 as a long: 1.5 gives 150, and 1.0 gives 100 below.
        assertEquals(150L, player.get("playback-speed"));
        assertEquals(1.5f, decoder().speed, 0f);
        assertEquals("success null", call("setPlaybackSpeed", Map.of("speed", 1.0)));
        // At normal speed the filters are set to empty strings rather than removed.
        assertEquals("", player.get("af"));
        assertEquals("", player.get("vf"));
        assertEquals(100L, player.get("playback-speed"));
    }

    @Test
    public void decoderEventsReachDartAsTypeAndData() {
        call("initialize", null);
        dart.view(3);
        assertEquals(Map.of("type", "surfaceReady", "data", Map.of("viewId", 3)), lastEvent());

        // The scheme is file and the file is missing, so the stub's prepareAsync posts error (1,
        // -1004). That reaches Dart as what and extra.
        assertEquals("success null", call("setVideoUri", Map.of("uri", "file:///sdcard/missing.mp4")));
        assertEquals("success null", call("prepareAsync", null));
        assertEquals(Map.of("type", "error", "data", Map.of("what", 1, "extra", -1004)), lastEvent());

        IjkMediaPlayer decoder = decoder();
        // Calls the listener the plugin registered on the decoder, as the decoder itself would.
        // idle then lets the posted event reach Dart.
        decoder.onVideoSizeChangedListener.onVideoSizeChanged(decoder, 1920, 1080);
        dart.idle();
        assertEquals(Map.of("type", "videoSizeChanged", "data", Map.of("width", 1920, "height", 1080)), lastEvent());
        decoder.onCompletionListener.onCompletion(decoder);
        dart.idle();
        assertEquals(Map.of("type", "completion", "data", Map.of()), lastEvent());

        // Dart cancels while an event from a player thread is still posted: it is dropped.
        VideoPlayerPlugin.instance.sendEvent("completion", new HashMap<>());
        ((EventChannel.StreamHandler) dart.messenger().handlers.get("fq_player_events")).onCancel(null);
        // Counting before idle and comparing after shows that the posted completion was dropped
        // once onCancel ran, not delivered late.
        int delivered = events.size();
        dart.idle();
        assertEquals(delivered, events.size());
    }

    @Test
    public void videoViewTakesTheVideoRatioUntilDisposed() {
        call("initialize", null);
        AspectRatioTextureView view = (AspectRatioTextureView) dart.view(2);
        assertEquals("success null", call("setVideoSize", Map.of("viewId", 2, "width", 1920, "height", 1080)));
        assertEquals(16f / 9f, view.aspectRatio, 0.001f);
        // A zero width keeps the earlier ratio rather than setting a new one.
        assertEquals("success null", call("setVideoSize", Map.of("viewId", 2, "width", 0, "height", 720)));
        assertEquals(16f / 9f, view.aspectRatio, 0.001f);

        dart.dispose(2);
        assertFalse(VideoPlayerPlugin.views.containsKey(2));
        assertEquals("error VIEW_NOT_FOUND Video view not found: 2", call("setSurface", Map.of("viewId", 2)));
        assertEquals("error VIEW_NOT_FOUND Video view not found: 2", call("setVideoSize", Map.of("viewId", 2, "width", 1, "height", 1)));
    }

    @Test
    public void aspectRatioViewFitsInModeZeroAndFillsInModeOne() {
        AspectRatioTextureView view = new AspectRatioTextureView(dart.activity);
        view.setAspectRatio(16f / 9f);
        int exactly1000 = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY);
        view.measure(exactly1000, exactly1000);
        assertEquals(1000, view.getMeasuredWidth());
        // Mode 0 keeps the full width and shrinks the height: 1000 / (16/9) = 562.5, truncated to
        // 562.
        assertEquals(562, view.getMeasuredHeight());

        // Mode 1 keeps the whole 1000 by 1000 box and stretches by scale instead: scaleX is 16/9
        // and scaleY is 1 for a wide ratio.
        view.setResizeMode(1);
        view.measure(exactly1000, exactly1000);
        assertEquals(1000, view.getMeasuredHeight());
        assertEquals(16f / 9f, view.getScaleX(), 0.001f);
        assertEquals(1f, view.getScaleY(), 0.001f);

        // For a tall ratio of 0.5 the stretch moves to the other axis: scaleY = 1 / 0.5 = 2, and
        // scaleX is 1.
        view.setAspectRatio(0.5f);
        view.measure(exactly1000, exactly1000);
        assertEquals(1f, view.getScaleX(), 0.001f);
        assertEquals(2f, view.getScaleY(), 0.001f);

        // Back in mode 0, the width shrinks to 1000 x 0.5 = 500 and the scale is reset to 1.
        view.setResizeMode(0);
        view.measure(exactly1000, exactly1000);
        assertEquals(500, view.getMeasuredWidth());
        assertEquals(1f, view.getScaleY(), 0.001f);
    }
}
