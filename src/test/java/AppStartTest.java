/*
 * Checks what starting MainActivity wires up: five channels and the video view factory. It also
 * checks what destroying the activity takes down: afterwards only the security and installer
 * channels remain, and the player plugin's static instance is null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.VideoPlayerPlugin;
import player.VideoViewFactory;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startRegistersEveryChannelAndTheViewFactoryAndDestroyDetachesThePlugins() {
        DartSide dart = new DartSide();
        dart.start();
        // The set comparison ignores order, so the test only fixes which channel names are
        // registered.
        assertEquals(Set.of("fq_player", "fq_player_events", "media_store_scanner", "yhplayer_security", "yhplayer_installer"),
                dart.messenger().handlers.keySet());
        assertTrue(dart.activity.getFlutterEngine().getPlatformViewsController().getRegistry()
                .factories.get("fq_video_view") instanceof VideoViewFactory);

        dart.controller.pause().stop().destroy();
        // The plugins removed their handlers; the activity's own channels stay with the engine.
        assertEquals(Set.of("yhplayer_security", "yhplayer_installer"), new TreeSet<>(dart.messenger().handlers.keySet()));
        assertNull(VideoPlayerPlugin.instance);
    }
}
