/*
 * Sets up the Flutter engine for the app's activity. It adds the video player and media scanner
 * plugins, attaches a security handler and an installer handler to two method channels, and
 * registers a native video view factory; Dart code must use the same channel and view-type names.
 */
package com.ralrovex.yhplayerpro;

import androidx.annotation.NonNull;

import installer.InstallerMethodHandler;

import player.VideoViewFactory;

import plugin.mediastore.MediaScannerPlugin;

import player.VideoPlayerPlugin;

import com.ralrovex.yhplayerpro.security.MinimalSecurityInterface;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

public final class MainActivity extends FlutterActivity {
   @Override
   public final void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
      super.configureFlutterEngine(flutterEngine);
      flutterEngine.getPlugins().add(new VideoPlayerPlugin());
      flutterEngine.getPlugins().add(new MediaScannerPlugin());

      MethodChannel securityChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "yhplayer_security");
      MinimalSecurityInterface securityInterface = new MinimalSecurityInterface();
      // onMethodCall reads this context for package manager and settings queries, so it is
      // assigned before the handler is attached to the channel.
      securityInterface.context = getApplicationContext();
      securityChannel.setMethodCallHandler(securityInterface);

      MethodChannel installerChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "yhplayer_installer");
      installerChannel.setMethodCallHandler(new InstallerMethodHandler(this));

      flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory("fq_video_view", new VideoViewFactory(StandardMessageCodec.INSTANCE));
   }
}
