package player;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * 视频视图工厂类
 *
 * <p>核心功能：
 * - 作为 Flutter PlatformViewFactory，创建 VideoPlatformView 实例
 * - 使用 Flutter 分配的 viewId 标识不同的视频视图
 *
 * @see VideoPlatformView
 * @see VideoPlayerPlugin
 */
public final class VideoViewFactory extends PlatformViewFactory {
    /**
     * 创建视频视图实例
     *
     * <p>功能：
     * - 为指定的 viewId 创建新的 VideoPlatformView 实例
     * - 使 VideoPlayerPlugin 能够通过 viewId 找到对应的视频视图
     *
     * @param context Android 应用上下文，用于创建 TextureView
     * @param viewId Flutter 分配的视图 ID
     * @param args 创建参数（当前未使用）
     * @return VideoPlatformView 实例，实现 PlatformView 接口
     */
    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // The constructor registers the view in VideoPlayerPlugin.views under this viewId.
        // Creation args are not read.
        return new VideoPlatformView(context, viewId);
    }

    /**
     * VideoViewFactory 构造函数
     *
     * @param messageCodec 平台消息编解码器，用于序列化创建参数
     */
    public VideoViewFactory(MessageCodec<Object> messageCodec) {
        // The codec decodes creation arguments, which create ignores.
        super(messageCodec);
    }
}
