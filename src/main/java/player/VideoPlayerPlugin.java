/*
 * Bridges the Dart side to one VideoPlayer held in the player field, reached through the
 * "fq_player" method channel, while events flow back through the "fq_player_events" stream. The
 * static views map and static instance field are shared with VideoPlatformView: views are looked
 * up by viewId to reach their Surface and TextureView, and view callbacks read instance to find
 * the player. "initialize" must run before every other player call; until then those calls answer
 * PLAYER_NULL, or neutral values for the state queries. Each handler catches its own exceptions
 * and reports them to Dart as a named error code rather than letting them escape.
 */
package player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频播放器 Flutter 插件
 *
 * <p>核心功能：
 * - 提供 Flutter 与 Android 原生 IJK 播放器之间的桥梁
 * - 处理 Flutter 层的方法调用（如 initialize、setDataSource、start、pause 等）
 * - 管理视频播放器的生命周期
 * - 通过 EventChannel 向 Flutter 层发送播放器事件
 *
 * <p>架构设计：
 * - 实现 FlutterPlugin：处理插件的附加和分离
 * - 实现 MethodCallHandler：处理来自 Flutter 的方法调用
 * - 实现 StreamHandler：管理 EventChannel 事件流
 *
 * <p>方法调用支持：
 * - 播放控制：initialize、setDataSource、prepareAsync、start、pause、stop
 * - 状态查询：isPlaying、getCurrentPosition、getDuration
 * - 配置管理：setOption、configureForNonStandardTS、setPlaybackSpeed
 * - 资源管理：release
 * - 视图管理：setSurface、setVideoSize
 *
 * @see VideoPlayer
 * @see VideoViewFactory
 */
public class VideoPlayerPlugin
        implements FlutterPlugin,
                MethodChannel.MethodCallHandler,
                EventChannel.StreamHandler {
    /** 全局视图映射表，存储所有 VideoPlatformView 实例，键为 viewId */
    public static final ConcurrentHashMap<Integer, Object> views = new ConcurrentHashMap<>();

    /** Flutter 与原生通信的方法通道，用于处理方法调用 */
    public MethodChannel methodChannel;

    /** 事件通道，用于向 Flutter 发送播放器事件 */
    public EventChannel eventChannel;

    /** 事件流接收器，用于发送事件到 Flutter */
    public EventChannel.EventSink eventSink;

    /** 主线程 Handler，用于在主线程执行操作 */
    public Handler handler;

    /** 当前附加到引擎的插件实例 */
    public static VideoPlayerPlugin instance;

    /** 视频播放器实例，负责底层 IJK 播放器操作 */
    public VideoPlayer player;

    /**
     * 插件附加到 Flutter 引擎时的回调
     *
     * <p>功能：
     * - 初始化主线程 Handler
     * - 创建方法通道和事件通道
     * - 注册事件流处理器
     *
     * @param binding Flutter 插件绑定信息，包含应用上下文和二进制消息发送器
     */
    @Override
    public final void onAttachedToEngine(FlutterPluginBinding binding) {
        // Set first so that VideoPlatformView callbacks, which read VideoPlayerPlugin.instance,
        // can reach this plugin and its player; onDetachedFromEngine clears it again.
        instance = this;

        // Bound to the main looper; sendEvent posts through this handler so that events reach Dart
        // on the main thread.
        handler = new Handler(Looper.getMainLooper());

        // Both channel names must match the ones used on the Dart side, or calls and events will
        // not arrive.
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), "fq_player");
        methodChannel.setMethodCallHandler(this);

        // Dart subscribing or cancelling on this channel triggers onListen and onCancel, which set
        // and clear eventSink.
        eventChannel = new EventChannel(binding.getBinaryMessenger(), "fq_player_events");
        eventChannel.setStreamHandler(this);
    }

    /**
     * 处理来自 Flutter 的方法调用
     *
     * <p>支持的方法：
     * - initialize：初始化播放器
     * - setDataSource：设置视频数据源（文件路径）
     * - setVideoUri：设置视频数据源（URI）
     * - prepareAsync：异步准备播放
     * - start：开始播放
     * - pause：暂停播放
     * - stop：停止播放
     * - seekTo：跳转到指定位置
     * - release：释放播放器资源
     * - isPlaying：查询播放状态
     * - getCurrentPosition：获取当前播放位置
     * - getDuration：获取视频总时长
     * - setOption：设置播放器选项
     * - setSurface：绑定 Surface 到播放器
     * - setVideoSize：设置视频显示尺寸
     * - configureForNonStandardTS：配置非标准 TS 流参数
     * - setPlaybackSpeed：设置播放速度
     *
     * @param call 方法调用信息，包含方法名和参数
     * @param result 方法调用结果回调
     */
    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // Catches anything the cases do not handle themselves; for example, call.argument casts
        // without checking, so an argument of an unexpected type throws ClassCastException here
        // and is answered as PLAYER_ERROR.
        try {
            switch (call.method) {
                case "initialize":
                    initialize(result);
                    break;
                case "setDataSource":
                    // A missing "path" arrives as null and is passed to the player unchanged;
                    // errors are reported as SET_DATA_SOURCE_ERROR, not the outer PLAYER_ERROR.
                    String path = call.argument("path");
                    try {
                        if (player != null) {
                            player.setDataSource(path);
                            result.success(null);
                        } else {
                            result.error("PLAYER_NULL", "播放器未初始化", null);
                        }
                    } catch (Exception e) {
                        result.error("SET_DATA_SOURCE_ERROR", e.getMessage(), null);
                    }
                    break;
                case "setVideoUri":
                    setVideoUri(call.argument("uri"), result);
                    break;
                case "prepareAsync":
                    prepareAsync(result);
                    break;
                case "start":
                    start(result);
                    break;
                case "pause":
                    pause(result);
                    break;
                case "stop":
                    stop(result);
                    break;
                case "seekTo":
                    // A missing position defaults to 0, so the call seeks to the start.
                    Integer position = call.argument("position");
                    seekTo(position != null ? position : 0, result);
                    break;
                case "release":
                    release(result);
                    break;
                case "isPlaying":
                    isPlaying(result);
                    break;
                case "getCurrentPosition":
                    getCurrentPosition(result);
                    break;
                case "getDuration":
                    getDuration(result);
                    break;
                case "setOption":
                    // A missing category becomes 0; name and value are passed on as given, and
                    // setOption drops a value that is neither a String nor a Number.
                    Integer category = call.argument("category");
                    String name = call.argument("name");
                    Object value = call.argument("value");
                    setOption(category != null ? category : 0, name, value, result);
                    break;
                case "setSurface":
                    // -1 marks a missing viewId; unless a view was registered under -1, the lookup
                    // fails and the reply is VIEW_NOT_FOUND.
                    Integer viewId = call.argument("viewId");
                    setSurface(viewId != null ? viewId : -1, result);
                    break;
                case "setVideoSize":
                    // Missing width or height become 0, which setVideoSize treats as "leave the
                    // aspect ratio unchanged" while still reporting success.
                    Integer viewId2 = call.argument("viewId");
                    Integer width = call.argument("width");
                    Integer height = call.argument("height");
                    setVideoSize(
                            viewId2 != null ? viewId2 : -1,
                            width != null ? width : 0,
                            height != null ? height : 0,
                            result);
                    break;
                case "configureForNonStandardTS":
                    try {
                        if (player != null) {
                            player.applyStreamOptions();
                            result.success(null);
                        } else {
                            result.error("PLAYER_NULL", "播放器未初始化", null);
                        }
                    } catch (Exception exception) {
                        result.error("CONFIGURE_TS_ERROR", exception.getMessage(), null);
                    }
                    break;
                // Dart doubles arrive as Double; a missing speed falls back to 1.0f, and 1.5
                // becomes 1.5f.
                case "setPlaybackSpeed":
                    Double speed = call.argument("speed");
                    float speedValue = speed != null ? speed.floatValue() : 1.0f;
                    try {
                        if (player != null) {
                            player.setPlaybackSpeed(speedValue);
                            result.success(null);
                        } else {
                            result.error("PLAYER_NULL", "播放器未初始化", null);
                        }
                    } catch (Exception e) {
                        result.error("SET_PLAYBACK_SPEED_ERROR", e.getMessage(), null);
                    }
                    break;
                default:
                    // Any method name not listed above is answered with notImplemented.
                    result.notImplemented();
                    break;
            }
        } catch (Exception e) {
            result.error("PLAYER_ERROR", e.getMessage(), null);
        }
    }

    /**
     * 初始化播放器
     *
     * <p>功能：
     * - 创建 VideoPlayer 实例
     * - 设置回调对象
     * - 绑定事件接收器到播放器
     * - 初始化播放速度为正常速度（1.0）
     *
     * @param result 方法调用结果回调
     */
    public final void initialize(Result result) {
        try {
            // A repeated initialize keeps the existing player and still succeeds, so calling it
            // twice does not replace a player that is already set up.
            if (player == null) {
                VideoPlayer videoPlayer = new VideoPlayer();
                // The native player is not created here; in the code shown, initPlayer runs from
                // setSurface or from VideoPlatformView.onSurfaceTextureAvailable, so start, pause,
                // stop, seek and setOption need one of those to have run first.
                videoPlayer.initialized = false;
                videoPlayer.speed = 1.0f;
                videoPlayer.handler = new Handler(Looper.getMainLooper());
                player = videoPlayer;

                // Three separate PlayerCallback objects are created, each holding a reference to
                // this plugin.
                videoPlayer.preparedCallback = new PlayerCallback(this);
                videoPlayer.errorCallback = new PlayerCallback(this);
                videoPlayer.completionCallback = new PlayerCallback(this);

                // If Dart is already listening, the player gets the current sink now; otherwise
                // onListen hands it over once Dart subscribes.
                if (eventSink != null) {
                    videoPlayer.videoSizeSink = eventSink;
                }
            }
            result.success(null);
        } catch (Exception e) {
            result.error("INIT_ERROR", e.getMessage(), null);
        }
    }

    /**
     * 设置视频数据源（使用 URI）
     *
     * <p>功能：
     * - 解析 URI 字符串为 Uri 对象
     * - 将 URI 字符串设置为播放器的数据源
     *
     * @param uri 视频 URI 字符串
     * @param result 方法调用结果回调
     */
    public final void setVideoUri(String uri, Result result) {
        try {
            if (player != null) {
                // Uri.parse throws NullPointerException for a null string, which the catch turns
                // into SET_VIDEO_URI_ERROR; a non-null string is passed to the player as the Uri's
                // string form.
                Uri videoUri = Uri.parse(uri);
                if (videoUri == null) {
                    throw new IllegalArgumentException("URI cannot be null");
                }
                player.setDataSource(videoUri.toString());
                result.success(null);
            } else {
                result.error("PLAYER_NULL", "播放器未初始化", null);
            }
        } catch (Exception e) {
            result.error("SET_VIDEO_URI_ERROR", e.getMessage(), null);
        }
    }

    /**
     * 异步准备播放
     *
     * <p>功能：
     * - 委托给 VideoPlayer 执行准备操作
     *
     * @param result 方法调用结果回调
     */
    private void prepareAsync(Result result) {
        try {
            if (player != null) {
                // Success means only that prepare() returned without throwing.
                player.prepare();
                result.success(null);
            } else {
                result.error("PLAYER_NULL", "播放器未初始化", null);
            }
        } catch (Exception e) {
            result.error("PREPARE_ERROR", e.getMessage(), null);
        }
    }

    /**
     * 开始播放
     *
     * <p>前置条件：
     * - 播放器已初始化（initialized = true）
     * - 播放器实例不为空
     *
     * @param result 方法调用结果回调
     */
    public final void start(Result result) {
        try {
            if (player != null) {
                // If the native player is missing, the IllegalStateException below is caught by
                // the outer catch, so Dart sees START_ERROR with the message "Player not
                // initialized".
                if (player.initialized && player.mediaPlayer != null) {
                    try {
                        player.mediaPlayer.start();
                    } catch (Exception e2) {
                        // Unlike pause, stop and seekTo, a failing native start is rethrown, so
                        // Dart sees START_ERROR with the message "Failed to start playback".
                        throw new IllegalStateException("Failed to start playback", e2);
                    }
                    result.success(null);
                } else {
                    throw new IllegalStateException("Player not initialized");
                }
            } else {
                result.error("PLAYER_NULL", "播放器未初始化", null);
            }
        } catch (Exception e) {
            result.error("START_ERROR", e.getMessage(), null);
        }
    }

    /**
     * 暂停播放
     *
     * <p>前置条件：
     * - 播放器已初始化
     * - 播放器实例不为空
     *
     * @param result 方法调用结果回调
     */
    public final void pause(Result result) {
        try {
            if (player != null) {
                if (player.initialized && player.mediaPlayer != null) {
                    try {
                        // A failure of the native pause is swallowed, and the call still reports
                        // success.
                        player.mediaPlayer.pause();
                    } catch (Exception e2) {
                        // 忽略暂停失败
                    }
                    result.success(null);
                } else {
                    throw new IllegalStateException("Player not initialized");
                }
            } else {
                result.error("PLAYER_NULL", "播放器未初始化", null);
            }
        } catch (Exception e) {
            result.error("PAUSE_ERROR", e.getMessage(), null);
        }
    }

    /**
     * 停止播放
     *
     * <p>前置条件：
     * - 播放器已初始化
     * - 播放器实例不为空
     *
     * @param result 方法调用结果回调
     */
    public final void stop(Result result) {
        try {
            if (player != null) {
                if (player.initialized && player.mediaPlayer != null) {
                    try {
                        // A failure of the native stop is swallowed, and the call still reports
                        // success.
                        player.mediaPlayer.stop();
                    } catch (Exception e2) {
                        // 忽略停止失败
                    }
                    result.success(null);
                } else {
                    throw new IllegalStateException("Player not initialized");
                }
            } else {
                result.error("PLAYER_NULL", "播放器未初始化", null);
            }
        } catch (Exception e) {
            result.error("STOP_ERROR", e.getMessage(), null);
        }
    }

    /**
     * 跳转到指定位置
     *
     * <p>前置条件：
     * - 播放器已初始化
     * - 播放器实例不为空
     *
     * <p>注意事项：
     * - 位置单位为毫秒
     *
     * @param position 目标位置（毫秒）
     * @param result 方法调用结果回调
     */
    public final void seekTo(int position, Result result) {
        try {
            if (player != null) {
                if (player.initialized && player.mediaPlayer != null) {
                    try {
                        // The position is passed in milliseconds unchanged; a failure here is
                        // swallowed, so success does not prove that the seek happened.
                        player.mediaPlayer.seekTo(position);
                    } catch (Exception e2) {
                        // 忽略跳转失败
                    }
                    result.success(null);
                } else {
                    throw new IllegalStateException("Player not initialized");
                }
            } else {
                result.error("PLAYER_NULL", "播放器未初始化", null);
            }
        } catch (Exception e) {
            result.error("SEEK_ERROR", e.getMessage(), null);
        }
    }

    /**
     * 释放播放器资源
     *
     * <p>功能：
     * - 释放 VideoPlayer 并清空引用
     *
     * @param result 方法调用结果回调
     */
    private void release(Result result) {
        try {
            if (player != null) {
                // Clearing the field means later calls answer PLAYER_NULL until initialize creates
                // a fresh VideoPlayer; if release() throws, the field keeps the old player.
                player.release();
                player = null;
                result.success(null);
            } else {
                // With no player, release still succeeds, so calling it more than once does no
                // harm.
                result.success(null);
            }
        } catch (Exception e) {
            result.error("RELEASE_ERROR", e.getMessage(), null);
        }
    }

    /**
     * 查询播放状态
     *
     * <p>返回值：
     * - true：正在播放
     * - false：未播放或播放器不可用
     *
     * @param result 方法调用结果回调，返回 boolean 值
     */
    private void isPlaying(Result result) {
        try {
            if (player != null) {
                // Never reports an error for an absent or uninitialized player: it answers false.
                boolean playing = false;
                if (player.initialized && player.mediaPlayer != null) {
                    try {
                        playing = player.mediaPlayer.isPlaying();
                    } catch (Exception e2) {
                        playing = false;
                    }
                }
                result.success(playing);
            } else {
                result.success(false);
            }
        } catch (Exception e) {
            result.error("IS_PLAYING_ERROR", e.getMessage(), null);
        }
    }

    /**
     * 获取当前播放位置
     *
     * <p>返回值：
     * - 当前播放位置（毫秒）
     * - 播放器不可用时返回 0
     *
     * @param result 方法调用结果回调，返回 int 值（毫秒）
     */
    private void getCurrentPosition(Result result) {
        try {
            if (player != null) {
                long position = 0;
                if (player.initialized && player.mediaPlayer != null) {
                    try {
                        // The cast to int keeps the low 32 bits, so positions up to 2147483647 ms,
                        // about 24.8 days, pass unchanged; any failure reads as 0.
                        position = player.mediaPlayer.getCurrentPosition();
                    } catch (Exception e2) {
                        position = 0;
                    }
                }
                result.success((int) position);
            } else {
                result.success(0);
            }
        } catch (Exception e) {
            result.error("GET_POSITION_ERROR", e.getMessage(), null);
        }
    }

    /**
     * 获取视频总时长
     *
     * <p>返回值：
     * - 视频总时长（毫秒）
     * - 播放器不可用时返回 0
     *
     * @param result 方法调用结果回调，返回 int 值（毫秒）
     */
    private void getDuration(Result result) {
        try {
            if (player != null) {
                long duration = 0;
                if (player.initialized && player.mediaPlayer != null) {
                    try {
                        // Converted the same way as the position: cast to int, and any failure
                        // reads as 0.
                        duration = player.mediaPlayer.getDuration();
                    } catch (Exception e2) {
                        duration = 0;
                    }
                }
                result.success((int) duration);
            } else {
                result.success(0);
            }
        } catch (Exception e) {
            result.error("GET_DURATION_ERROR", e.getMessage(), null);
        }
    }

    /**
     * 设置播放器选项
     *
     * <p>注意：
     * - 播放器未初始化时选项会被忽略，但仍返回成功
     *
     * @param category 选项类别（见 IjkMediaPlayer 常量）
     * @param name 选项名称
     * @param value 选项值（支持 String 和 Number 类型）
     * @param result 方法调用结果回调
     */
    public final void setOption(int category, String name, Object value, Result result) {
        try {
            if (player != null) {
                if (player.initialized && player.mediaPlayer != null) {
                    try {
                        // Number values go through longValue, so 2.7 becomes 2; a Boolean, a null
                        // or any other type matches neither branch and is dropped.
                        if (value instanceof String) {
                            player.mediaPlayer.setOption(category, name, (String) value);
                        } else if (value instanceof Number) {
                            player.mediaPlayer
                                    .setOption(category, name, ((Number) value).longValue());
                        }
                    } catch (Exception e2) {
                        // 忽略设置失败
                    }
                }
                result.success(null);

            } else {
                result.error("PLAYER_NULL", "播放器未初始化", null);
            }
        } catch (Exception e) {
            result.error("SET_OPTION_ERROR", e.getMessage(), null);
        }
    }

    /**
     * 绑定 Surface 到播放器
     *
     * <p>功能：
     * - 将 VideoPlatformView 的 Surface 绑定到 IJK 播放器
     * - 如果播放器未初始化，会自动初始化
     *
     * @param viewId 视频视图 ID
     * @param result 方法调用结果回调
     */
    public final void setSurface(int viewId, Result result) {
        try {
            // The map stores Object values, so a missing id (null) and a foreign object both fail
            // the instanceof check and answer VIEW_NOT_FOUND.
            Object view = views.get(viewId);
            if (view instanceof VideoPlatformView) {
                VideoPlatformView videoView = (VideoPlatformView) view;
                Surface surface = videoView.surface;
                // A missing player is also reported as VIEW_NOT_FOUND, the same code as a missing
                // view.
                if (player != null) {
                    // The view's surface stays null until onSurfaceTextureAvailable and becomes
                    // null again after destruction or dispose, so Dart should call this after the
                    // surfaceReady event.
                    if (surface != null) {
                        if (!player.initialized) {
                            // Creates the native player on demand, the same step VideoPlatformView
                            // performs when its surface appears.
                            player.initPlayer();
                        }

                        // Checked again because initPlayer may leave the player uninitialized; in
                        // that case, or if binding throws, the Surface is not attached, yet
                        // success is still returned.
                        if (player.initialized && player.mediaPlayer != null) {
                            try {
                                player.mediaPlayer.setSurface(surface);
                            } catch (Exception e2) {
                                // 忽略绑定失败
                            }
                        }
                        result.success(null);
                    } else {
                        result.error("SURFACE_NULL", "Surface is null", null);
                    }
                } else {
                    result.error("VIEW_NOT_FOUND", "Video view not found: " + viewId, null);
                }
            } else {
                result.error("VIEW_NOT_FOUND", "Video view not found: " + viewId, null);
            }
        } catch (Exception e) {
            result.error("SET_SURFACE_ERROR", e.getMessage(), null);
        }
    }

    /**
     * 设置视频显示尺寸
     *
     * <p>功能：
     * - 设置 VideoPlatformView 的宽高比
     *
     * <p>设置方式：
     * - width 和 height 均大于 0 时，调用 setAspectRatio 设置宽高比
     * - 否则不设置
     *
     * <p>注意：
     * - 宽高比计算为 width / height
     *
     * @param viewId 视频视图 ID
     * @param width 视频宽度（像素）
     * @param height 视频高度（像素）
     * @param result 方法调用结果回调
     */
    public static void setVideoSize(int viewId, int width, int height, Result result) {
        try {
            Object view = views.get(viewId);
            if (view instanceof VideoPlatformView) {
                VideoPlatformView videoView = (VideoPlatformView) view;
                // Float division keeps the fraction: 1920 by 1080 gives about 1.778, where integer
                // division would give 1; non-positive sizes leave the current ratio untouched.
                if (width > 0 && height > 0) {
                    videoView.textureView.setAspectRatio((float) width / height);
                }
                result.success(null);
            } else {
                result.error("VIEW_NOT_FOUND", "Video view not found: " + viewId, null);
            }
        } catch (Exception e) {
            result.error("SET_VIDEO_SIZE_ERROR", e.getMessage(), null);
        }
    }

    /**
     * 插件从 Flutter 引擎分离时的回调
     *
     * <p>功能：
     * - 清理方法通道和事件通道
     * - 释放播放器资源
     * - 清空实例引用
     *
     * @param binding Flutter 插件绑定信息
     */
    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Removing the handlers stops the engine from delivering further calls or subscriptions to
        // this instance.
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
            methodChannel = null;
        }
        if (eventChannel != null) {
            eventChannel.setStreamHandler(null);
            eventChannel = null;
        }
        // Releases the native player with the engine, so a later attach starts with no player
        // until initialize runs.
        if (player != null) {
            player.release();
            player = null;
        }
        // With instance null, VideoPlatformView surface callbacks skip binding and send no
        // surfaceReady event.
        instance = null;
    }

    /**
     * 开始监听事件流
     *
     * <p>功能：
     * - 保存 EventSink 用于发送事件到 Flutter
     * - 将 EventSink 设置到播放器
     *
     * @param arguments 订阅参数
     * @param events 事件接收器
     */
    @Override
    public final void onListen(Object arguments, EventChannel.EventSink events) {
        // The sink is shared with the player, which also receives it in initialize if Dart
        // subscribed first.
        this.eventSink = events;
        if (player != null) {
            player.videoSizeSink = events;
        }
    }

    /**
     * 取消事件流订阅
     *
     * <p>功能：
     * - 清空 EventSink，停止发送事件到 Flutter
     *
     * @param arguments 订阅参数
     */
    @Override
    public final void onCancel(Object arguments) {
        // Only the plugin's own field is cleared here; sendEvent and VideoPlatformView check it
        // for null before sending.
        this.eventSink = null;
    }

    /**
     * 发送事件到 Flutter
     *
     * <p>功能：
     * - 构建事件数据 Map
     * - 在主线程发送事件到 Flutter
     *
     * <p>事件结构：
     * ```json
     * {
     *   type: "eventType",
     *   data: { ... }
     * }
     * ```
     *
     * @param eventType 事件类型标识
     * @param data 事件数据
     */
    public final void sendEvent(String eventType, HashMap<String, Object> data) {
        // Returns without building the map when nobody is listening, so events sent while Dart is
        // not subscribed are dropped, not queued.
        if (eventSink != null) {
            HashMap<String, Object> event = new HashMap<>();
            event.put("type", eventType);
            event.put("data", data);
            // Posting moves delivery onto the main thread, because sendEvent may be called from
            // player threads. Dart may cancel before it runs, so the sink is read again there.
            handler.post(() -> {
                if (eventSink != null) eventSink.success(event);
            });
        }
    }
}
