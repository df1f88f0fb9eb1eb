/*
 * Checks the installer channel through DartSide. An existing APK answers success true and starts
 * an ACTION_VIEW intent with the APK type, and its content: URI reads back the written bytes. A
 * missing path answers FILE_NOT_FOUND, and any other method answers notImplemented without
 * starting anything.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InstallerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void installApkHandsTheFileToTheSystemInstaller() throws Exception {
        DartSide dart = new DartSide();
        dart.start();
        File apk = folder.newFile("app.apk");
        // The four bytes only need to come back unchanged through the provider.
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});

        assertEquals("success true", dart.call("yhplayer_installer", "installApk", Map.of("path", apk.getPath())).toString());
        Intent started = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertEquals("content", started.getData().getScheme());
        // Opening the intent's URI goes through ApkFileProvider, so matching bytes prove the URI
        // maps back to the same file.
        try (InputStream in = dart.activity.getContentResolver().openInputStream(started.getData())) {
            assertArrayEquals(new byte[] {'P', 'K', 3, 4}, in.readAllBytes());
        }

        assertEquals("error FILE_NOT_FOUND APK not found: /sdcard/none.apk",
                dart.call("yhplayer_installer", "installApk", Map.of("path", "/sdcard/none.apk")).toString());
        assertEquals("notImplemented", dart.call("yhplayer_installer", "uninstall", null).toString());
        // The earlier getNextStartedActivity emptied the queue, so null here means neither failing
        // call started an activity.
        assertNull(shadowOf(dart.activity).getNextStartedActivity());
    }
}
