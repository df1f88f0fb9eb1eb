/*
 * Declares native FFmpeg-style bindings for version strings, Base64 conversion and raw memory
 * calls, and wraps each in a static helper that catches UnsatisfiedLinkError. When no native
 * implementation is bound, the version helpers report "Unknown", Base64 falls back to
 * android.util.Base64, the memory helpers do nothing or return 0, and string duplication copies in
 * Java. Nothing in this class loads a library, so which path runs depends on what was loaded
 * before the first call.
 */
package com.quavoto.ijk.media.player.ffmpeg;

import android.util.Base64;

public class FFmpegApi {
    private static final String TAG = "FFmpegApi";

    /**
     * 获取版本信息
     */
    public static native String av_version_info();
    public static native String avcodec_version();
    public static native String avformat_version();
    public static native String avutil_version();
    public static native String swscale_version();
    public static native String swresample_version();

    /**
     * Base64编码解码
     */
    public static native byte[] av_base64_decode(String str);
    public static native String av_base64_encode(byte[] data);

    /**
     * 内存管理函数
     */
    public static native long av_malloc(int size);
    public static native void av_free(long ptr);
    public static native void av_freep(long ptr);
    public static native String av_strdup(String str);

    // 便捷方法
    public static String getVersionInfo() {
        // An UnsatisfiedLinkError is thrown at call time when a native method has no bound
        // implementation, so catching it here lets callers query versions without checking for the
        // library first; the five getters below repeat this pattern.
        try {
            return av_version_info();
        } catch (UnsatisfiedLinkError e) {
            return "Unknown";
        }
    }

    public static String getCodecVersion() {
        try {
            return avcodec_version();
        } catch (UnsatisfiedLinkError e) {
            return "Unknown";
        }
    }

    public static String getFormatVersion() {
        try {
            return avformat_version();
        } catch (UnsatisfiedLinkError e) {
            return "Unknown";
        }
    }

    public static String getUtilVersion() {
        try {
            return avutil_version();
        } catch (UnsatisfiedLinkError e) {
            return "Unknown";
        }
    }

    public static String getSwscaleVersion() {
        try {
            return swscale_version();
        } catch (UnsatisfiedLinkError e) {
            return "Unknown";
        }
    }

    public static String getSwresampleVersion() {
        try {
            return swresample_version();
        } catch (UnsatisfiedLinkError e) {
            return "Unknown";
        }
    }

    public static byte[] base64Decode(String str) {
        try {
            return av_base64_decode(str);
        } catch (UnsatisfiedLinkError e) {
            // 回退到Java实现
            return Base64.decode(str, Base64.DEFAULT);
        }
    }

    /**
     * The fallback uses Base64.DEFAULT, which wraps lines at 76 characters and ends with a
     * newline, so callers should not assume both paths produce identical strings.
     */
    public static String base64Encode(byte[] data) {
        try {
            return av_base64_encode(data);
        } catch (UnsatisfiedLinkError e) {
            // 回退到Java实现
            return Base64.encodeToString(data, Base64.DEFAULT);
        }
    }

    /**
     * Returns 0 when the native allocator is missing, so callers must treat 0 as no allocation and
     * not use it as an address.
     */
    public static long malloc(int size) {
        try {
            return av_malloc(size);
        } catch (UnsatisfiedLinkError e) {
            return 0;
        }
    }

    /**
     * A missing native implementation makes this a silent no-op, and freePtr below falls back the
     * same way.
     */
    public static void free(long ptr) {
        try {
            av_free(ptr);
        } catch (UnsatisfiedLinkError e) {
            // ignore
        }
    }

    public static void freePtr(long ptr) {
        try {
            av_freep(ptr);
        } catch (UnsatisfiedLinkError e) {
            // ignore
        }
    }

    /**
     * Without the native call, a non-null input is copied into a new String and null is returned
     * as null.
     */
    public static String strDup(String str) {
        try {
            return av_strdup(str);
        } catch (UnsatisfiedLinkError e) {
            return str != null ? new String(str) : null;
        }
    }

    /**
     * 依次查询所有版本信息（结果未使用）
     */
    public static void printVersionInfo() {
        // Each getter catches UnsatisfiedLinkError, so this sequence of six calls finishes even
        // when none of the natives is bound.
        getVersionInfo();
        getCodecVersion();
        getFormatVersion();
        getUtilVersion();
        getSwresampleVersion();
        getSwscaleVersion();
    }
}
