/*
 * Lists video files from the Android MediaStore for Flutter over the media_store_scanner method
 * channel. scanAllVideos returns a flat list, scanVideosByFolder groups the same entries by parent
 * directory, and getVideoInfo looks up one path. Video-table rows become maps through
 * cursorToVideoMap, while .ts files are found separately in the Files table by queryTsFiles and
 * cursorToFileMap. Both converters drop rows with no path, a size of zero or less, or a path
 * without a listed video extension. context is set on attach and is needed by every method call.
 */
package plugin.mediastore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaScannerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public MethodChannel channel;
    public Context context;

    /**
     * Shared by all video-table queries; cursorToVideoMap reads each of the first eight columns
     * with getColumnIndexOrThrow, so a column dropped here turns every row into null.
     */
    public static final String[] projectionColumns = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT
    };

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "media_store_scanner");
        channel.setMethodCallHandler(this);
        context = binding.getApplicationContext();
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only the handler is cleared; channel and context stay referenced.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each branch ends in one reply through result, success or error.
        switch (call.method) {
            case "scanAllVideos" -> {
                try {
                    // Video-table entries come first, newest DATE_ADDED first; .ts entries are
                    // appended after them in their own date order, so the combined list is not
                    // sorted as a whole.
                    ArrayList<Map<String, Object>> videoList = new ArrayList<>();

                    // 查询 MediaStore 中的视频文件
                    Cursor cursor = context.getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projectionColumns,
                            null,
                            null,
                            MediaStore.Video.Media.DATE_ADDED + " DESC"
                    );

                    // A null cursor yields an empty video-table part instead of an error, and rows
                    // that fail cursorToVideoMap's checks are skipped without error.
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            Map<String, Object> videoMap = cursorToVideoMap(cursor);
                            if (videoMap != null) {
                                videoList.add(videoMap);
                            }
                        }
                        cursor.close();
                    }

                    // 查询 .ts 文件
                    ArrayList<Map<String, Object>> tsFiles = queryTsFiles();
                    if (!tsFiles.isEmpty()) {
                        videoList.addAll(tsFiles);
                    }

                    // Each element is a map from cursorToVideoMap or cursorToFileMap with the same
                    // keys, except that .ts maps have duration 0 and no width or height.
                    result.success(videoList);
                } catch (Exception e) {
                    // Any exception becomes a SCAN_ERROR reply carrying its message; entries
                    // gathered so far are discarded.
                    result.error("SCAN_ERROR", "扫描视频文件失败: " + e.getMessage(), null);
                }
            }

            case "scanVideosByFolder" -> {
                try {
                    // Keys are parent directory paths; each list keeps the order in which its rows
                    // were read.
                    Map<String, List<Map<String, Object>>> folderMap = new HashMap<>();

                    // 查询 MediaStore 中的视频文件
                    Cursor cursor = context.getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projectionColumns,
                            null,
                            null,
                            MediaStore.Video.Media.DATE_ADDED + " DESC"
                    );

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            Map<String, Object> videoMap = cursorToVideoMap(cursor);
                            if (videoMap != null) {
                                String filePath = (String) videoMap.get("path");
                                if (filePath != null) {
                                    String folderPath;
                                    if (filePath.isEmpty()) {
                                        folderPath = "未知";
                                    } else {
                                        // Example: /storage/emulated/0/Movies/a.mp4 gives
                                        // /storage/emulated/0/Movies; /a.mp4 has its slash at
                                        // index 0 and a path without a slash gets -1, so both fall
                                        // to the root label.
                                        int lastSlash = filePath.lastIndexOf('/');
                                        folderPath = lastSlash > 0 ? filePath.substring(0, lastSlash) : "根目录";
                                    }
                                    // The first file in a folder creates its list.
                                    if (!folderMap.containsKey(folderPath)) {
                                        folderMap.put(folderPath, new ArrayList<>());
                                    }
                                    folderMap.get(folderPath).add(videoMap);
                                }
                            }
                        }
                        cursor.close();
                    }

                    // 查询 .ts 文件并按文件夹分组
                    ArrayList<Map<String, Object>> tsFiles = queryTsFiles();
                    // Uses the same grouping, so .ts files join the folder lists of video-table
                    // files and are appended after them.
                    for (Map<String, Object> tsFile : tsFiles) {
                        String filePath = (String) tsFile.get("path");
                        if (filePath != null) {
                            String folderPath;
                            if (filePath.isEmpty()) {
                                folderPath = "未知";
                            } else {
                                int lastSlash = filePath.lastIndexOf('/');
                                folderPath = lastSlash > 0 ? filePath.substring(0, lastSlash) : "根目录";
                            }
                            if (!folderMap.containsKey(folderPath)) {
                                folderMap.put(folderPath, new ArrayList<>());
                            }
                            folderMap.get(folderPath).add(tsFile);
                        }
                    }

                    // Folder order is whatever HashMap iteration gives.
                    result.success(folderMap);
                } catch (Exception e) {
                    result.error("SCAN_ERROR", "按文件夹扫描视频文件失败: " + e.getMessage(), null);
                }
            }

            case "getVideoInfo" -> {
                String path = call.argument("path");
                // Exact match on the stored DATA path, passed as a bound argument so it is not
                // read as SQL.
                String where = MediaStore.Video.Media.DATA + "=?";
                String[] whereArgs = new String[]{path};

                try {
                    Cursor cursor = context.getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projectionColumns,
                            where,
                            whereArgs,
                            null
                    );

                    // Only the first matching row is used.
                    if (cursor != null && cursor.moveToFirst()) {
                        // Can be null when the row fails cursorToVideoMap's checks, so a found row
                        // may still reply null.
                        Map<String, Object> videoInfo = cursorToVideoMap(cursor);
                        cursor.close();
                        result.success(videoInfo);
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        // No match is also a success with null rather than an error.
                        result.success(null);
                    }
                } catch (Exception e) {
                    result.error("GET_INFO_ERROR", "获取视频信息失败: " + e.getMessage(), null);
                }
            }

            default -> result.notImplemented();
        }
    }

    /**
     * Returns null for any row it rejects, including when a column read throws, so callers need
     * only a null check.
     */
    public static HashMap<String, Object> cursorToVideoMap(Cursor cursor) {
        try {
            HashMap<String, Object> videoMap = new HashMap<>();

            videoMap.put("id", cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
            videoMap.put("name", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
            videoMap.put("path", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
            videoMap.put("size", cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
            videoMap.put("duration", cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
            videoMap.put("dateAdded", cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)) * 1000); // 转换为毫秒
            videoMap.put("dateModified", cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)) * 1000); // 转换为毫秒
            videoMap.put("mimeType", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));

            // 尝试获取分辨率信息
            int widthIndex = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
            // getColumnIndex returns -1 instead of throwing, so width and height are optional keys
            // and are added only together.
            int heightIndex = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);

            if (widthIndex >= 0 && heightIndex >= 0) {
                videoMap.put("width", cursor.getInt(widthIndex));
                videoMap.put("height", cursor.getInt(heightIndex));
            }

            // 确保路径不为空
            String path = (String) videoMap.get("path");
            if (path == null || path.isEmpty()) {
                return null;
            }

            // 确保文件大小大于0
            long size = (Long) videoMap.get("size");
            // The map holds a boxed long from getLong, so the unboxing above cannot hit null.
            if (size <= 0) {
                return null;
            }

            // 验证是否为视频文件
            if (!isVideoPath(path)) {
                // The check is by extension only, so a video-table row whose name ends in an
                // unlisted one such as .mpg is dropped here.
                return null;
            }

            return videoMap;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the same map shape for Files-table rows, but duration is fixed at 0 and width and
     * height are absent, since the Files projection requests neither.
     */
    public static HashMap<String, Object> cursorToFileMap(Cursor cursor) {
        try {
            HashMap<String, Object> fileMap = new HashMap<>();

            fileMap.put("id", cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
            fileMap.put("name", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)));
            fileMap.put("path", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)));
            fileMap.put("size", cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
            fileMap.put("duration", 0L);
            fileMap.put("dateAdded", cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)) * 1000); // 转换为毫秒
            fileMap.put("dateModified", cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)) * 1000); // 转换为毫秒
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
            // mimeType 为空时，.ts 文件设置为 video/mp2t
            if (mimeType == null || mimeType.isEmpty()) {
                // Only .ts paths get a fallback; any other path keeps its null or empty mimeType
                // in the map.
                String path = (String) fileMap.get("path");
                if (path != null && path.toLowerCase().endsWith(".ts")) {
                    mimeType = "video/mp2t";
                }
            }
            fileMap.put("mimeType", mimeType);

            // 确保路径不为空
            String path = (String) fileMap.get("path");
            if (path == null || path.isEmpty()) {
                return null;
            }

            // 确保文件大小大于0
            long size = (Long) fileMap.get("size");
            if (size <= 0) {
                return null;
            }

            // 验证是否为视频文件（包括 .ts）
            if (!isVideoPath(path)) {
                return null;
            }

            return fileMap;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Callers pass a non-null path. Only the ending is compared, ignoring case, so movie.MP4
     * passes and movie.mp4.part fails.
     */
    public static boolean isVideoPath(String path) {
        if (path.isEmpty()) return false;

        String lowercasePath = path.toLowerCase();
        String[] videoExtensions = {
                ".mp4", ".avi", ".mkv", ".mov", ".wmv", ".flv",
                ".webm", ".m4v", ".3gp", ".ts", ".rmvb", ".rm"
        };

        for (String ext : videoExtensions) {
            if (lowercasePath.endsWith(ext)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 通过 MediaStore.Files 查询 .ts 文件
     */
    public final ArrayList<Map<String, Object>> queryTsFiles() {
        // Returned even when the query throws, so a scan still succeeds with video-table results
        // alone.
        ArrayList<Map<String, Object>> tsFiles = new ArrayList<>();
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String[] filesProjection = {
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.DATE_ADDED,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.MIME_TYPE
            };
            // Rows of the video table were listed already, so they are left out here.
            String tsWhere = MediaStore.Files.FileColumns.DATA + " LIKE ? AND "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE + " != ?";
            // '%.ts' matches any DATA ending in .ts; the second argument is the video media type
            // as a string for the != test.
            String[] tsWhereArgs = new String[]{"%.ts", String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};

            Cursor cursor = contentResolver.query(
                    MediaStore.Files.getContentUri("external"),
                    filesProjection,
                    tsWhere,
                    tsWhereArgs,
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
            );

            // Rows rejected by cursorToFileMap are skipped.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Map<String, Object> fileMap = cursorToFileMap(cursor);
                    if (fileMap != null) {
                        tsFiles.add(fileMap);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            // .ts 文件扫描失败不影响主流程
        }
        return tsFiles;
    }
}
