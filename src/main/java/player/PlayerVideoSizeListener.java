/*
 * On each video size change, posts width and height with code 2 to the player's handler, but only
 * while videoSizeSink is set.
 */
package player;

import common.PlayerEventRunnable;

import com.quavoto.ijk.media.player.IjkMediaPlayer;

public final class PlayerVideoSizeListener implements IjkMediaPlayer.OnVideoSizeChangedListener {
    public final VideoPlayer player;

    public PlayerVideoSizeListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public final void onVideoSizeChanged(IjkMediaPlayer mp, int width, int height) {
        if (player.videoSizeSink != null) {
            player.handler.post(new PlayerEventRunnable(this, width, height, 2));
        }
    }
}
