package installer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

/**
 * Hands an APK that Dart names to the phone's package installer. installApk replies true once the
 * installer is started; a missing file is FILE_NOT_FOUND and any Exception INSTALL_ERROR.
 */
public class InstallerMethodHandler implements MethodChannel.MethodCallHandler {
    public final Activity activity;

    public InstallerMethodHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!call.method.equals("installApk")) {
            result.notImplemented();
            return;
        }
        try {
            String path = call.argument("path");
            File file = new File(path);
            if (!file.exists()) {
                result.error("FILE_NOT_FOUND", "APK not found: " + path, null);
                return;
            }
            // Since Android 7 a file: URI may not leave the app, so the file goes out as content:.
            Uri uri = ApkFileProvider.uriFor(activity, file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, ApkFileProvider.APK_TYPE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            result.success(true);
        } catch (Exception e) {
            result.error("INSTALL_ERROR", e.getMessage(), null);
        }
    }
}
