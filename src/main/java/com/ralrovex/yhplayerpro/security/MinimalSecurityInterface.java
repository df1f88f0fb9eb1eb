/*
 * Answers Dart calls on the security channel with device and app integrity checks. A static
 * initializer tries once to load the yhcore library and records the outcome in nativeLoaded, and
 * onMethodCall picks one of two branches from it. Without the library, the Java checks still run
 * but the root, hook and emulator checks reply false; with it, those three go to the native
 * methods. Any exception not handled inside a check becomes a SECURITY_ERROR reply.
 */
package com.ralrovex.yhplayerpro.security;

import android.content.Context;
import android.os.Debug;
import android.provider.Settings;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class MinimalSecurityInterface implements MethodChannel.MethodCallHandler {

    public Context context;
    /**
     * Set by the static block when the class is initialized, before any instance exists, so its
     * value is settled by the time onMethodCall runs.
     */
    public static boolean nativeLoaded = false;

    static {
        // Catching UnsatisfiedLinkError lets a missing or incompatible library leave the class
        // usable in fallback mode instead of failing class initialization.
        try {
            System.loadLibrary("yhcore");
            nativeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            nativeLoaded = false;
        }
    }

    // native 检测：hook
    private native boolean a();
    // native 检测：模拟器
    private native boolean b();
    // native 检测：root
    private native boolean c();

    // Device properties come from android.os.SystemProperties, which the public SDK hides. An
    // absent property reads as an empty string.
    private static String systemProperty(String key) throws Exception {
        // Reflection failures such as a missing class or method propagate as exceptions; each
        // caller catches them and keeps its empty default.
        return (String) Class.forName("android.os.SystemProperties")
            .getMethod("get", String.class, String.class).invoke(null, key, "");
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            // 检查 native 库是否加载成功
            if (!nativeLoaded) {
                // True if a debugger is attached now or the process is paused waiting for one.
                if (call.method.equals("checkDebugger")) {
                    result.success(Debug.isDebuggerConnected() || Debug.waitingForDebugger());
                } else if (call.method.equals("checkInstaller")) {
                    // Any exception from the package manager, including one caused by a null
                    // context, counts as no installer, so the reply is false rather than an error.
                    String installer = null;
                    try {
                        installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                    } catch (Exception e) {
                        installer = null;
                    }
                    result.success(installer != null);
                } else if (call.method.equals("checkSignature")) {
                    // Only the presence of at least one signature is checked; the certificate
                    // contents are not compared, so any signed package replies true.
                    boolean hasSignature = false;
                    try {
                        android.content.pm.PackageInfo pm = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_SIGNATURES);
                        hasSignature = pm.signatures != null && pm.signatures.length > 0;
                    } catch (Exception e) {
                        hasSignature = false;
                    }
                    result.success(hasSignature);
                } else if (call.method.equals("checkDeveloperOptions")) {
                    // Unlike the two checks above, this read has no try of its own, so a null
                    // context raises a NullPointerException that the outer catch turns into
                    // SECURITY_ERROR; an unset setting reads as the default 0, giving false.
                    int devOptions = Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
                    result.success(devOptions != 0);
                } else if (call.method.equals("checkUsbDebugging")) {
                    int adbEnabled = Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.ADB_ENABLED, 0);
                    result.success(adbEnabled != 0);
                } else if (call.method.equals("checkRoot")) {
                    result.success(false); // native 库未加载，无法检测 root
                } else if (call.method.equals("checkHook")) {
                    result.success(false); // native 库未加载，无法检测 hook
                } else if (call.method.equals("checkEmulator")) {
                    result.success(false); // native 库未加载，无法检测模拟器
                } else if (call.method.equals("getSystemProperties")) {
                    // The map always holds these three keys, and an absent or unreadable property
                    // maps to "", for example {ro.debuggable="", ro.secure="1",
                    // service.adb.root=""}.
                    Map<String, String> props = new HashMap<>();
                    String debuggable = "";
                    try { debuggable = systemProperty("ro.debuggable"); } catch (Exception ignored) {}
                    props.put("ro.debuggable", debuggable);
                    String secure = "";
                    try { secure = systemProperty("ro.secure"); } catch (Exception ignored) {}
                    props.put("ro.secure", secure);
                    String adbRoot = "";
                    try { adbRoot = systemProperty("service.adb.root"); } catch (Exception ignored) {}
                    props.put("service.adb.root", adbRoot);
                    result.success(props);
                } else if (call.method.equals("exitApplication")) {
                    // killProcess on the current pid ends the process, so the lines after it are
                    // not expected to run and the Dart caller should not wait for a reply.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                    result.success(null);
                } else {
                    result.notImplemented();
                }
                // Returning here keeps the fallback branch out of the switch below, whose root,
                // hook and emulator cases call native methods that have no bound implementation.
                return;
            }

            // native 库加载成功，调用 native 方法
            switch (call.method) {
                // Only these three cases differ from the fallback branch; the others repeat its
                // Java checks, so a change to any shared check must be made in both places.
                case "checkRoot":
                    result.success(c());
                    break;
                case "checkHook":
                    result.success(a());
                    break;
                case "checkEmulator":
                    result.success(b());
                    break;
                case "checkDebugger":
                    result.success(Debug.isDebuggerConnected() || Debug.waitingForDebugger());
                    break;
                case "checkInstaller":
                    String installer = null;
                    try {
                        installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                    } catch (Exception e) {
                        installer = null;
                    }
                    result.success(installer != null);
                    break;
                case "checkSignature":
                    boolean hasSignature = false;
                    try {
                        android.content.pm.PackageInfo pm = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_SIGNATURES);
                        hasSignature = pm.signatures != null && pm.signatures.length > 0;
                    } catch (Exception e) {
                        hasSignature = false;
                    }
                    result.success(hasSignature);
                    break;
                case "checkDeveloperOptions":
                    int devOptions = Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
                    result.success(devOptions != 0);
                    break;
                case "checkUsbDebugging":
                    int adbEnabled = Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.ADB_ENABLED, 0);
                    result.success(adbEnabled != 0);
                    break;
                case "getSystemProperties":
                    Map<String, String> props = new HashMap<>();
                    String debuggable = "";
                    try { debuggable = systemProperty("ro.debuggable"); } catch (Exception ignored) {}
                    props.put("ro.debuggable", debuggable);
                    String secure = "";
                    try { secure = systemProperty("ro.secure"); } catch (Exception ignored) {}
                    props.put("ro.secure", secure);
                    String adbRoot = "";
                    try { adbRoot = systemProperty("service.adb.root"); } catch (Exception ignored) {}
                    props.put("service.adb.root", adbRoot);
                    result.success(props);
                    break;
                case "exitApplication":
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                    result.success(null);
                    break;
                default:
                    result.notImplemented();
            }
        } catch (Exception e) {
            // Catches failures not handled inside a case, such as a null context in the settings
            // reads, and passes the exception message back as the error details.
            result.error("SECURITY_ERROR", e.getMessage(), null);
        }
    }
}
