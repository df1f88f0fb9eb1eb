/*
 * Checks the answers on the "yhplayer_security" channel against Robolectric's simulated phone.
 * Each test changes settings, package info or system properties and compares the replies by their
 * string form. A helper also calls MinimalSecurityInterface directly, with no engine, to see how
 * it answers without a Context.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.provider.Settings;

import com.ralrovex.yhplayerpro.security.MinimalSecurityInterface;

import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private final DartSide dart = new DartSide();

    @Before
    public void startApp() {
        dart.start();
    }

    private String check(String method) {
        return dart.call("yhplayer_security", method, null).toString();
    }

    @Test
    public void settingsChecksFollowThePhonesState() {
        assertEquals("success false", check("checkDeveloperOptions"));
        assertEquals("success false", check("checkUsbDebugging"));
        // Both settings start unset and read as off. Writing 1 turns each check true.
        Settings.Global.putInt(dart.activity.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Global.putInt(dart.activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertEquals("success true", check("checkDeveloperOptions"));
        assertEquals("success true", check("checkUsbDebugging"));
    }

    @Test
    public void packageChecksFollowTheInstallerAndSignatures() {
        assertEquals("success false", check("checkInstaller"));
        assertEquals("success false", check("checkSignature"));
        String packageName = dart.activity.getPackageName();
        // With an installer name and a signature set on the package's info, both package checks
        // answer true; with neither set, both answer false.
        dart.activity.getPackageManager().setInstallerPackageName(packageName, "com.android.vending");
        shadowOf(dart.activity.getPackageManager()).getInternalMutablePackageInfo(packageName).signatures =
                new Signature[] {new Signature("00ff")};
        assertEquals("success true", check("checkInstaller"));
        assertEquals("success true", check("checkSignature"));
    }

    @Test
    public void withoutTheNativeLibraryTheJavaBranchAnswers() {
        // In this environment these four checks answer false, and checkTamper is not handled at
        // all.
        assertEquals("success false", check("checkDebugger"));
        assertEquals("success false", check("checkRoot"));
        assertEquals("success false", check("checkHook"));
        assertEquals("success false", check("checkEmulator"));
        // Each property that is not set comes back as an empty string.
        assertEquals("success {service.adb.root=, ro.secure=, ro.debuggable=}", check("getSystemProperties"));
        assertEquals("notImplemented", check("checkTamper"));
    }

    @Test
    public void getSystemPropertiesReadsTheDevicesProperties() {
        ShadowSystemProperties.override("ro.debuggable", "1");
        ShadowSystemProperties.override("ro.secure", "0");
        assertEquals("success {service.adb.root=, ro.secure=0, ro.debuggable=1}", check("getSystemProperties"));
    }

    private static DartSide.Reply callWithoutContext(String method) {
        DartSide.Reply reply = new DartSide.Reply();
        // This handler is never attached to an engine, so it gets no Context from one.
        new MinimalSecurityInterface().onMethodCall(new MethodCall(method, null), reply);
        return reply;
    }

    @Test
    public void withoutAContextSettingsChecksFailAndPackageChecksAnswerFalse() {
        // Without a Context, the settings checks fail with SECURITY_ERROR, while the package
        // checks answer false rather than an error.
        assertEquals("SECURITY_ERROR", callWithoutContext("checkDeveloperOptions").code);
        assertEquals("SECURITY_ERROR", callWithoutContext("checkUsbDebugging").code);
        assertEquals("success false", callWithoutContext("checkInstaller").toString());
        assertEquals("success false", callWithoutContext("checkSignature").toString());
    }
}
