/*
 * Checks the answers FFmpegApi gives under Robolectric. The version queries return "Unknown", and
 * base64 round-trips the bytes with a trailing newline. malloc returns pointer 0, which free and
 * freePtr accept without throwing. strDup returns an equal but separate string, or null for null.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.quavoto.ijk.media.player.ffmpeg.FFmpegApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FFmpegApiTest {
    @Test
    public void withoutTheNativeLibraryTheJavaFallbacksAnswer() {
        assertEquals("Unknown", FFmpegApi.getVersionInfo());
        assertEquals("Unknown", FFmpegApi.getCodecVersion());
        assertEquals("Unknown", FFmpegApi.getSwresampleVersion());
        // There is no return value to check; the call passes if it does not throw.
        FFmpegApi.printVersionInfo();

        byte[] bytes = {0, 1, 2, (byte) 0xFF, 'y', 'h'};
        assertEquals("AAEC/3lo\n", FFmpegApi.base64Encode(bytes));
        assertArrayEquals(bytes, FFmpegApi.base64Decode(FFmpegApi.base64Encode(bytes)));

        long pointer = FFmpegApi.malloc(64);
        assertEquals(0, pointer);
        FFmpegApi.free(pointer);
        FFmpegApi.freePtr(pointer);

        String text = "片源";
        assertEquals(text, FFmpegApi.strDup(text));
        // assertNotSame requires a new String object, not just an equal one.
        assertNotSame(text, FFmpegApi.strDup(text));
        assertNull(FFmpegApi.strDup(null));
    }
}
