// Stand-in for the IjkMediaPlayer decoder, a native library that is not rebuilt here. It decodes
// nothing: it keeps the options it is given and does the work that needs no decoder.
package com.quavoto.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.util.HashMap;

public class IjkMediaPlayer {
    /** What the app set, by category and then by name. */
    public final HashMap<Integer, HashMap<String, Object>> options = new HashMap<>();
    public OnPreparedListener onPreparedListener;
    public OnErrorListener onErrorListener;
    public OnCompletionListener onCompletionListener;
    public OnVideoSizeChangedListener onVideoSizeChangedListener;
    public Surface surface;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private boolean playing;
    /** The rate set while playing; 1 is normal speed. */
    public float speed = 1f;
    private long position;

    public interface OnPreparedListener {
        void onPrepared(IjkMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(IjkMediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(IjkMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IjkMediaPlayer mp, int width, int height);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOption(int category, String name, long value) {
        options.computeIfAbsent(category, c -> new HashMap<>()).put(name, value);
    }

    public void setOption(int category, String name, String value) {
        options.computeIfAbsent(category, c -> new HashMap<>()).put(name, value);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void reset() {
        dataSource = null;
        playing = false;
        position = 0;
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    /** Prepared on the main looper, or an I/O error (1, -1004) for a local file that is missing. */
    public void prepareAsync() {
        if (dataSource == null) throw new IllegalStateException("No data source");
        Uri uri = Uri.parse(dataSource);
        String scheme = uri.getScheme();
        boolean missing = (scheme == null || scheme.equals("file")) && !new File(uri.getPath()).exists();
        handler.post(() -> {
            if (missing && onErrorListener != null) {
                onErrorListener.onError(this, 1, -1004);
            } else if (!missing && onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public void seekTo(long msec) {
        position = msec;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return position;
    }

    /** Nothing is decoded, so the length is never known. */
    public long getDuration() {
        return 0;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /** A released player reports nothing more. */
    public void release() {
        playing = false;
        onPreparedListener = null;
        onErrorListener = null;
        onCompletionListener = null;
        onVideoSizeChangedListener = null;
    }
}
