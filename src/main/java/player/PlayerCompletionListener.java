/*
 * On playback completion, posts a PlayerStateRunnable with code 8 to the player's handler, but
 * only while completionCallback is set.
 */
package player;

import com.quavoto.ijk.media.player.IjkMediaPlayer;

import common.PlayerStateRunnable;

public final class PlayerCompletionListener implements IjkMediaPlayer.OnCompletionListener {
    public final VideoPlayer player;

    public PlayerCompletionListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(IjkMediaPlayer mp) {
        if (player.completionCallback != null) {
            player.handler.post(new PlayerStateRunnable(8, this));
        }
    }
}
