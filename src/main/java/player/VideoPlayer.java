/*
 * Wraps one IjkMediaPlayer and keeps it in step with the initialized flag. initPlayer creates the
 * player, registers the four listeners and sets codec options; setDataSource resets or rebuilds it
 * before loading a source, and prepare applies the stored speed before starting async preparation.
 * The listeners read the callback fields and videoSizeSink on every event, so a null field drops
 * that event, and handler must be set before events arrive while any of them is set.
 */
package player;

import android.os.Handler;

import com.quavoto.ijk.media.player.IjkMediaPlayer;

import io.flutter.plugin.common.EventChannel;

import java.io.IOException;

public final class VideoPlayer {
    public IjkMediaPlayer mediaPlayer;
    public Handler handler;
    /**
     * True only between a successful initPlayer and release; applyStreamOptions, setDataSource,
     * prepare and setPlaybackSpeed check it.
     */
    public boolean initialized = false;
    /**
     * Last requested speed, kept even while no player exists so prepare can apply it later.
     */
    public float speed;

    public PlayerCallback preparedCallback, errorCallback, completionCallback;
    public EventChannel.EventSink videoSizeSink;

    /**
     * Runs inside initPlayer before initialized is set, so it checks only mediaPlayer; the first
     * setOption that throws ends the block and the options after it are skipped.
     */
    public final void configureCodecOptions() {
        if (mediaPlayer == null) return;
        try {
            // 硬件解码配置
            mediaPlayer.setOption(4, "mediacodec", 0L);
            mediaPlayer.setOption(4, "mediacodec-auto-rotate", 1L);
            mediaPlayer.setOption(4, "mediacodec-handle-resolution-change", 1L);
            mediaPlayer.setOption(4, "opensles", 0L);

            // 网络选项
            mediaPlayer.setOption(1, "http-detect-range-support", 0L);
            mediaPlayer.setOption(1, "timeout", 10000000L);
            mediaPlayer.setOption(1, "reconnect", 1L);

            // 低延迟优化
            mediaPlayer.setOption(4, "packet-buffering", 0L);
            mediaPlayer.setOption(4, "framedrop", 1L);
        } catch (Exception ignored) {

        }
    }

    /**
     * Needs initialized, so it does nothing before initPlayer or after release; as above, a throw
     * skips every later option.
     */
    public final void applyStreamOptions() {
        if (!initialized || mediaPlayer == null) return;

        try {
            // 格式相关选项
            mediaPlayer.setOption(1, "analyzeduration", 5000000L);
            mediaPlayer.setOption(1, "probesize", 1048576L);
            mediaPlayer.setOption(1, "f", "mpegts");
            mediaPlayer.setOption(1, "fflags", "genpts");

            // 延迟与缓冲
            mediaPlayer.setOption(1, "max_delay", 500000L);
            mediaPlayer.setOption(1, "err_detect", "ignore_err");
            mediaPlayer.setOption(1, "fflags", "genpts+nobuffer");

            // 字幕与 PMT/PAT
            mediaPlayer.setOption(1, "scan_all_pmts", 1);
            mediaPlayer.setOption(1, "fix_sub_duration", 1);

            // 解码与播放器优化
            mediaPlayer.setOption(4, "mediacodec", 0L);
            mediaPlayer.setOption(4, "mediacodec_all_videos", 0L);
            mediaPlayer.setOption(4, "framedrop", 1L);
            mediaPlayer.setOption(4, "packet-buffering", 0L);
            mediaPlayer.setOption(4, "opensles", 0L);

            // 最大缓冲区与最小帧数
            mediaPlayer.setOption(4, "max-buffer-size", 15 * 1024 * 1024L);
            mediaPlayer.setOption(4, "min-frames", 2L);

            // 覆盖格式 RV32
            mediaPlayer.setOption(4, "overlay-format", 842225234L);
            mediaPlayer.setOption(2, "skip_loop_filter", 0L); // 0: 默认, 48: 跳过所有
        } catch (Exception ignored) {

        }
    }

    public final void initPlayer() {
        // A second call while initialized keeps the existing player.
        if (initialized) return;
        try {
            mediaPlayer = new IjkMediaPlayer();

            attachListeners();
            configureCodecOptions();

            // Set only after listeners and options are in place; a throw from the constructor
            // leaves it false and is rethrown unchecked.
            initialized = true;
        } catch (Exception e) {
            initialized = false;
            throw new RuntimeException("Failed to initialize FQMediaPlayer", e);
        }
    }

    public final void setDataSource(String src) throws IOException {
        if (initialized && mediaPlayer != null) {
            try {
                // Reset reuses the instance and its listeners; if it throws, the instance is
                // released and initPlayer below builds a new one with listeners and options again.
                mediaPlayer.reset();
            } catch (Exception e) {
                // 重置失败后，释放并标记未初始化，重新初始化后再继续
                release();
                initialized = false;
            }
        }

        // Also covers the first call, when no player exists yet.
        initPlayer();

        if (!initialized || mediaPlayer == null) {
            throw new IllegalStateException("Player not initialized");
        }

        try {
            mediaPlayer.setDataSource(src);
        } catch (Exception e) {
            // Any failure from the player is wrapped as the IOException this method declares.
            throw new IOException("Failed to set data source", e);
        }
    }

    public final void prepare() {
        initPlayer();

        if (!initialized || mediaPlayer == null) {
            throw new IllegalStateException("Player not initialized");
        }

        try {
            // 将初始速度应用到底层播放器
            if (speed != 1f) {
                // Skipped at exactly 1f, so the reset of af and vf to empty strings does not run
                // here.
                setPlaybackSpeed(speed);
            }
            // Returns at once; readiness arrives later through PlayerPreparedListener.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to prepare async", e);
        }
    }

    /**
     * Each listener keeps this object and reads its fields at event time, so callbacks can be set
     * or cleared after attaching.
     */
    public final void attachListeners() {
        if (mediaPlayer == null) return;
        mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this));
        mediaPlayer.setOnErrorListener(new PlayerErrorListener(this));
        mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(this));
        mediaPlayer.setOnVideoSizeChangedListener(new PlayerVideoSizeListener(this));
    }

    public final void setPlaybackSpeed(float value) {
        // Stored before the guard, so a speed set before initPlayer is picked up by prepare.
        speed = value;
        if (!initialized || mediaPlayer == null) return;

        // 通过 IJK 选项设置倍速
        try {
            if (value == 1f) {
                // 恢复默认，不启用任何滤镜或加速
                mediaPlayer.setOption(4, "af", "");
                mediaPlayer.setOption(4, "vf", "");
                // 保底设置原生倍速为 1.0
                mediaPlayer.setOption(4, "playback-speed", 100); // 1.0x
            } else {
                // 使用 FFmpeg 的 atempo 做音频时间拉伸
                String at = "atempo=" + value;
                // 同步对视频做时间拉伸
                String vt = "setpts=PTS/" + value;

                // Example: 1.5 gives af atempo=1.5, vf setpts=PTS/1.5 and playback-speed 150; the
                // percent is truncated, so 1.333 gives 133.
                mediaPlayer.setOption(4, "af", at);
                mediaPlayer.setOption(4, "vf", vt);

                // 同时以整数百分比设置原生倍速
                long percent = (long) (value * 100);
                mediaPlayer.setOption(4, "playback-speed", percent);
            }
            // Options are read at prepare time; setSpeed also changes a source that is playing.
            mediaPlayer.setSpeed(value);
        } catch (Exception ignored) {

        }
    }

    /**
     * A missing player is skipped but initialized is still cleared, so the next initPlayer builds
     * a fresh instance.
     */
    public final void release() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                // Nulled so later calls see no player rather than a released one.
                mediaPlayer = null;
            }
            initialized = false;
        } catch (Exception ignored) {
        }
    }
}
