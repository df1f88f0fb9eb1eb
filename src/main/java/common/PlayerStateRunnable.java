package common;

import android.view.View;

import player.PlayerCompletionListener;
import player.PlayerPreparedListener;

import java.util.HashMap;

/**
 * Runs on the main thread what a listener or view posted, chosen by id: 6 redraws a view after its
 * measure pass, 7 sends "prepared" and 8 sends "completion" through the player's callback plugin.
 */
public final class PlayerStateRunnable implements Runnable {
    public final int id;
    public final Object target;

    public PlayerStateRunnable(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (id) {
            case 6:
                // The new size and scale are in place: only a redraw, since a relayout would loop.
                ((View) target).invalidate();
                break;
            case 7:
                ((PlayerPreparedListener) target).player.preparedCallback.target
                        .sendEvent("prepared", new HashMap<>());
                break;
            case 8:
                ((PlayerCompletionListener) target).player.completionCallback.target
                        .sendEvent("completion", new HashMap<>());
                break;
        }
    }
}
