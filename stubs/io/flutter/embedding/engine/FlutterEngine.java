// Stand-in for the Flutter engine: holds the plugins, the messenger and the view factories.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterEngine {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final Plugins plugins;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();

    public FlutterEngine(Context context) {
        plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), messenger));
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    /** Detaches every added plugin, as the engine does when its activity goes. */
    public void destroy() {
        // Flutter's destroy also shuts down the Dart executor and the native engine; this stub
        // only detaches the plugins.
        for (FlutterPlugin plugin : plugins.added) {
            plugin.onDetachedFromEngine(plugins.binding);
        }
        plugins.added.clear();
    }

    public static final class Plugins {
        private final FlutterPlugin.FlutterPluginBinding binding;
        private final List<FlutterPlugin> added = new ArrayList<>();

        Plugins(FlutterPlugin.FlutterPluginBinding binding) {
            this.binding = binding;
        }

        public void add(FlutterPlugin plugin) {
            // Flutter ignores a plugin whose class was already added; this stub adds it and
            // attaches it again.
            added.add(plugin);
            plugin.onAttachedToEngine(binding);
        }
    }

    public final class DartExecutor {
        public BinaryMessenger getBinaryMessenger() {
            return messenger;
        }
    }

    public static final class PlatformViewsController {
        private final Registry registry = new Registry();

        public Registry getRegistry() {
            return registry;
        }
    }

    /** View factories by view type, as Dart asks for them. */
    public static final class Registry {
        public final Map<String, PlatformViewFactory> factories = new HashMap<>();

        public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
            return factories.putIfAbsent(viewTypeId, factory) == null;
        }
    }
}
