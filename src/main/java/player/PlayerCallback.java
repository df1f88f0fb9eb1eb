/*
 * Holds the VideoPlayerPlugin that a player callback slot refers to.
 */
package player;

public final class PlayerCallback {
    public final VideoPlayerPlugin target;

    public PlayerCallback(VideoPlayerPlugin target) {
        this.target = target;
    }
}
