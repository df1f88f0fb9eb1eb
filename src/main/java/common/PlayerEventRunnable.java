package common;

import player.PlayerErrorListener;
import player.PlayerVideoSizeListener;

import java.util.HashMap;

/**
 * Runs on the main thread a player event with two values, chosen by id: 1 sends "error" with
 * {what, extra}, 2 hands {width, height} to the player's video size sink.
 */
public final class PlayerEventRunnable implements Runnable {
    public final Object target;
    public final int first, second, id;

    public PlayerEventRunnable(Object target, int first, int second, int id) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.id = id;
    }

    @Override
    public final void run() {
        HashMap<String, Object> data = new HashMap<>();
        switch (id) {
            case 1:
                data.put("what", first);
                data.put("extra", second);
                ((PlayerErrorListener) target).player.errorCallback.target.sendEvent("error", data);
                break;
            case 2:
                data.put("width", first);
                data.put("height", second);
                // The same type/data shape that VideoPlayerPlugin.sendEvent builds.
                HashMap<String, Object> event = new HashMap<>();
                event.put("type", "videoSizeChanged");
                event.put("data", data);
                ((PlayerVideoSizeListener) target).player.videoSizeSink.success(event);
                break;
        }
    }
}
