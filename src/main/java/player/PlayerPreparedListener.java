/*
 * When the player finishes preparing, posts a PlayerStateRunnable with code 7 to the player's
 * handler, only while preparedCallback is set.
 */
package player;

import com.quavoto.ijk.media.player.IjkMediaPlayer;

import common.PlayerStateRunnable;

public final class PlayerPreparedListener implements IjkMediaPlayer.OnPreparedListener {
    public final VideoPlayer player;

    public PlayerPreparedListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public final void onPrepared(IjkMediaPlayer mp) {
        if (player.preparedCallback != null) {
            player.handler.post(new PlayerStateRunnable(7, this));
        }
    }
}
