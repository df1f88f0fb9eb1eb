/*
 * Fills the media store with seven rows and checks the three answers of the scanner channel. The
 * rows cover the filtering cases: a .ts file with no mime type, a .ts file with a video mime type,
 * a file at the root, a zero-size file and a .txt path. Row ids follow insertion order from 1.
 * Dates are stored as seconds and come back multiplied by 1000.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {
    private final DartSide dart = new DartSide();

    @Before
    public void phoneWithFiles() {
        dart.start();
        // The arguments are path, size, mime, duration, width, height, dateAdded and dateModified.
        dart.media("/sdcard/Movies/old.mp4", 1000, "video/mp4", 60000, 1920, 1080, 100, 110);
        dart.media("/sdcard/Movies/new.mkv", 2000, "video/x-matroska", 30000, 1280, 720, 300, 300);
        dart.media("/sdcard/Download/live.ts", 3000, null, 0, 0, 0, 500, 500);
        dart.media("/sdcard/Movies/indexed.ts", 100, "video/mp2t", 0, 0, 0, 50, 50);
        dart.media("/root.mp4", 500, "video/mp4", 1000, 640, 480, 200, 200);
        dart.media("/sdcard/Movies/empty.mp4", 0, "video/mp4", 0, 0, 0, 400, 400);
        dart.media("/sdcard/Movies/clip.txt", 10, "video/mp4", 0, 0, 0, 450, 450);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> paths(Object videos) {
        return ((List<Map<String, Object>>) videos).stream().map(v -> v.get("path")).collect(Collectors.toList());
    }

    @Test
    public void scanAllVideosListsVideosNewestFirstThenTsFiles() {
        // The video rows come first, newest first: new.mkv (added 300), /root.mp4 (200), old.mp4
        // (100) and indexed.ts (50). empty.mp4, with size 0, and clip.txt are absent. live.ts has
        // no mime type and comes last, even though its 500 is the latest date.
        List<?> videos = (List<?>) dart.call("media_store_scanner", "scanAllVideos", null).value;
        // A .ts file that the video table lists comes once, as a video row.
        assertEquals(List.of("/sdcard/Movies/new.mkv", "/root.mp4", "/sdcard/Movies/old.mp4", "/sdcard/Movies/indexed.ts",
                "/sdcard/Download/live.ts"), paths(videos));
        // Although live.ts was stored without a mime type, it reports video/mp2t. Its row has no
        // width or height keys, and its id 3 is its insertion order.
        assertEquals(Map.of("id", 3L, "name", "live.ts", "path", "/sdcard/Download/live.ts", "size", 3000L, "duration", 0L,
                "dateAdded", 500000L, "dateModified", 500000L, "mimeType", "video/mp2t"), videos.get(4));
    }

    @Test
    public void scanVideosByFolderGroupsByParentFolder() {
        Map<?, ?> folders = (Map<?, ?>) dart.call("media_store_scanner", "scanVideosByFolder", null).value;
        // The three groups are /sdcard/Movies, /sdcard/Download, and the key used for files whose
        // parent is the root.
        assertEquals(3, folders.size());
        assertEquals(List.of("/sdcard/Movies/new.mkv", "/sdcard/Movies/old.mp4", "/sdcard/Movies/indexed.ts"),
                paths(folders.get("/sdcard/Movies")));
        assertEquals(List.of("/sdcard/Download/live.ts"), paths(folders.get("/sdcard/Download")));
        // The parent of /root.mp4 is "/", and it groups under the key "根目录".
        assertEquals(List.of("/root.mp4"), paths(folders.get("根目录")));
    }

    @Test
    public void getVideoInfoAnswersTheRowOfAPathOrNull() {
        // This row adds width and height, as Integers, to the keys that the scan rows carry. Dates
        // 100 and 110 come back as 100000 and 110000.
        assertEquals(Map.of("id", 1L, "name", "old.mp4", "path", "/sdcard/Movies/old.mp4", "size", 1000L, "duration", 60000L,
                        "dateAdded", 100000L, "dateModified", 110000L, "mimeType", "video/mp4", "width", 1920, "height", 1080),
                dart.call("media_store_scanner", "getVideoInfo", Map.of("path", "/sdcard/Movies/old.mp4")).value);
        assertEquals("success null", dart.call("media_store_scanner", "getVideoInfo", Map.of("path", "/sdcard/none.mp4")).toString());
        // A zero-size file answers null, just like a path that is not in the store.
        assertEquals("success null", dart.call("media_store_scanner", "getVideoInfo", Map.of("path", "/sdcard/Movies/empty.mp4")).toString());
    }
}
