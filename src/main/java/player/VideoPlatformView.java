package player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;

/**
 * 视频平台视图
 *
 * <p>核心功能：
 * - 作为 Flutter PlatformView，在 Flutter 层显示 Android 原生视频播放视图
 * - 管理 AspectRatioTextureView，提供视频渲染 Surface
 * - 处理 SurfaceTexture 生命周期（创建、销毁）
 * - 将 Surface 绑定到 IJK 播放器以开始视频渲染
 * - 通过 EventChannel 向 Flutter 层发送 Surface 准备就绪通知
 *
 * <p>架构设计：
 * - 实现 PlatformView：使视频视图能够嵌入 Flutter 的 Widget 树
 * - 实现 TextureView.SurfaceTextureListener：监听 SurfaceTexture 生命周期回调
 * - 使用 AspectRatioTextureView：支持保持视频宽高比
 *
 * <p>Surface 生命周期：
 * - onSurfaceTextureAvailable：Surface 准备就绪，绑定到播放器
 * - onSurfaceTextureSizeChanged：Surface 尺寸改变（当前为空实现）
 * - onSurfaceTextureDestroyed：Surface 销毁，释放资源
 * - onSurfaceTextureUpdated：Surface 内容更新（当前为空实现）
 *
 * @see VideoViewFactory
 * @see VideoPlayerPlugin
 * @see AspectRatioTextureView
 */
public final class VideoPlatformView implements PlatformView, TextureView.SurfaceTextureListener {
    /** 支持宽高比调整的 TextureView */
    public final AspectRatioTextureView textureView;

    /** 视图 ID，用于标识不同的视频视图实例 */
    public final int viewId;

    /** 视频渲染的 Surface 对象 */
    public Surface surface;

    /**
     * VideoPlatformView 构造函数
     *
     * <p>功能：
     * - 创建 AspectRatioTextureView 并设置初始宽高比和缩放模式
     * - 注册自身为 SurfaceTextureListener 以接收 Surface 生命周期回调
     * - 将自身注册到 VideoPlayerPlugin 的视图映射表中
     *
     * @param context Android 应用上下文
     * @param viewId 视图 ID，用于唯一标识此视频视图
     */
    public VideoPlatformView(Context context, int viewId) {
        this.viewId = viewId;
        this.textureView = new AspectRatioTextureView(context);
        // The view starts with ratio 0 and mode 0. setVideoSize later applies a positive width /
        // height ratio.
        this.textureView.aspectRatio = 0.0f;
        this.textureView.resizeMode = 0;
        // The listener is attached at construction, so the first onSurfaceTextureAvailable is not
        // missed.
        this.textureView.setSurfaceTextureListener(this);

        // Registration makes this view reachable by viewId for setSurface and setVideoSize. A
        // repeated viewId replaces the earlier entry.
        VideoPlayerPlugin.views.put(viewId, this);
    }

    /**
     * 返回关联的 AspectRatioTextureView
     *
     * <p>功能：
     * - 实现 PlatformView 接口的 getView() 方法
     * - 将 TextureView 暴露给 Flutter 框架，以便嵌入 Widget 树
     *
     * @return AspectRatioTextureView 实例
     */
    @Override
    public View getView() {
        return this.textureView;
    }

    /**
     * 当 SurfaceTexture 准备就绪时调用
     *
     * <p>功能：
     * - 从 SurfaceTexture 创建 Surface 对象
     * - 将 Surface 绑定到 IJK 播放器以开始视频渲染
     * - 通过 EventSink 向 Flutter 层发送 surfaceReady 事件
     *
     * @param surfaceTexture SurfaceTexture 对象
     * @param width Surface 宽度（像素）
     * @param height Surface 高度（像素）
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The surface is stored even when no player exists, so a later setSurface call can still
        // bind it.
        this.surface = new Surface(surfaceTexture);

        // Without an attached plugin or a player, nothing is bound and no surfaceReady event is
        // sent.
        final VideoPlayerPlugin plugin = VideoPlayerPlugin.instance;
        if (plugin != null) {
            final VideoPlayer player = plugin.player;
            if (player != null) {
                try {
                    if (!player.initialized) {
                        player.initPlayer();
                    }

                    if (player.initialized && player.mediaPlayer != null) {
                        try {
                            player.mediaPlayer.setSurface(surface);
                        } catch (Exception e2) {
                            // 忽略绑定失败
                        }
                    }

                    // The event uses the same type/data shape as sendEvent. It is sent only when a
                    // player exists and Dart is listening.
                    if (plugin.eventSink != null) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("viewId", this.viewId);

                        HashMap<String, Object> event = new HashMap<>();
                        event.put("type", "surfaceReady");
                        event.put("data", data);
                        plugin.eventSink.success(event);
                    }
                } catch (Exception e) {
                    // 忽略异常
                }
            }
        }
    }

    /**
     * 当 SurfaceTexture 尺寸改变时调用
     *
     * <p>当前实现为空。
     *
     * @param surfaceTexture SurfaceTexture 对象
     * @param width 新的 Surface 宽度（像素）
     * @param height 新的 Surface 高度（像素）
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * 当 SurfaceTexture 销毁时调用
     *
     * <p>功能：
     * - 释放 Surface 占用的系统资源
     * - 清空 Surface 引用
     *
     * @param surfaceTexture SurfaceTexture 对象
     * @return true，由系统释放 SurfaceTexture
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture. The Surface built from
        // it is released here separately, after the player lets go of it.
        if (this.surface != null) {
            detachFromPlayer();
            this.surface.release();
            this.surface = null;
        }
        return true;
    }

    /**
     * 当 SurfaceTexture 内容更新时调用
     *
     * <p>当前实现为空。
     *
     * @param surfaceTexture SurfaceTexture 对象
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /** The player stops rendering to this surface, so it never draws to a released one. */
    private void detachFromPlayer() {
        VideoPlayerPlugin plugin = VideoPlayerPlugin.instance;
        if (plugin != null && plugin.player != null && plugin.player.mediaPlayer != null) {
            plugin.player.mediaPlayer.setSurface(null);
        }
    }

    /**
     * 释放视图资源
     *
     * <p>功能：
     * - 释放 Surface 资源
     * - 从 VideoPlayerPlugin 的视图映射表中移除自身
     *
     * <p>时机：
     * - Flutter PlatformView 被移除时由框架调用
     */
    @Override
    public void dispose() {
        // The null check makes this safe to run after onSurfaceTextureDestroyed has already
        // released the surface.
        if (this.surface != null) {
            detachFromPlayer();
            this.surface.release();
            this.surface = null;
        }
        VideoPlayerPlugin.views.remove(this.viewId);
    }
}
