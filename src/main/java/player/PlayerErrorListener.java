/*
 * On a player error, posts what and extra with code 1 to the player's handler while errorCallback
 * is set; the error is reported as handled either way.
 */
package player;

import common.PlayerEventRunnable;

import com.quavoto.ijk.media.player.IjkMediaPlayer;

public final class PlayerErrorListener implements IjkMediaPlayer.OnErrorListener {
    public final VideoPlayer player;

    public PlayerErrorListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public final boolean onError(IjkMediaPlayer mp, int what, int extra) {
        if (player.errorCallback != null) {
            player.handler.post(new PlayerEventRunnable(this, what, extra, 1));
        }
        return true;
    }
}
