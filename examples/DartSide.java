/*
 * Drives the app under Robolectric as the Dart side would, so its channels can be exercised
 * without a device. start must run first: it builds MainActivity, which sets up the engine, and
 * every other method reaches the app through activity. After that, call, listen, view and dispose
 * reach the handlers and the view factory that the app registered, and media adds rows to the
 * media store. run reads a script and sends each line by its first word, idling the main looper
 * after each line so posted work finishes before the next one. It prints replies, events and
 * started activities as it goes.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.ViewGroup;

import com.android.providers.media.MediaProvider;
import com.ralrovex.yhplayerpro.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The start: Robolectric is the phone, and this plays the Dart side. Run as
 * mvn test -Dtest=DartSide -Dcalls=examples/calls.txt (README: the line format).
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide {
    /**
     * Both stay null until start runs, so any other method called earlier throws
     * NullPointerException.
     */
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    /**
     * Holds each platform view by the id given to view, until dispose removes it. Disposing an id
     * that was never viewed, or was already disposed, finds null and throws.
     */
    public final Map<Integer, PlatformView> views = new HashMap<>();

    /** Starts the app as the phone does: the engine is made and MainActivity configures it. */
    public void start() {
        // Registers the provider under the "media" authority, so the MediaStore URIs that media()
        // inserts into, and that the scanner queries, resolve to it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // setup() runs the activity through create, start and resume, and that is when
        // MainActivity configures the engine and its channels.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * call and listen look up their handler by channel name in this messenger's handlers map.
     */
    public BinaryMessenger messenger() {
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** One method call on a channel, as Dart makes it; the reply is what Dart would get. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        ((MethodChannel.MethodCallHandler) messenger().handlers.get(channel))
                .onMethodCall(new MethodCall(method, arguments), reply);
        // The idle lets work that the handler posted to the main looper run, so an answer given
        // there is already in the reply when call returns.
        idle();
        return reply;
    }

    /** Subscribes to an event channel; the events arrive in the returned list. */
    public List<Object> listen(String channel) {
        // The list grows each time the handler emits. Events that are posted to the looper appear
        // only after an idle().
        List<Object> events = new ArrayList<>();
        ((EventChannel.StreamHandler) messenger().handlers.get(channel)).onListen(null, event -> {
            events.add(event);
            System.out.println("event " + channel + " " + event);
        });
        return events;
    }

    /** Flutter builds the video view and, as the GPU would, hands its TextureView a surface. */
    public TextureView view(int id) {
        // The factory registered as "fq_video_view" builds the view with null creation arguments.
        PlatformView view = activity.getFlutterEngine().getPlatformViewsController().getRegistry()
                .factories.get("fq_video_view").create(activity, id, null);
        views.put(id, view);
        // Attaching at 1000x1000 gives the TextureView a parent, which dispose later detaches it
        // from.
        activity.addContentView(view.getView(), new ViewGroup.LayoutParams(1000, 1000));
        TextureView texture = (TextureView) view.getView();
        // The listener is called directly with a fresh SurfaceTexture of the same 1000x1000 size,
        // as the framework does once the view has a surface. idle then runs whatever the player
        // posted in response.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(id), 1000, 1000);
        idle();
        return texture;
    }

    /** The widget goes: the surface is destroyed and the view disposed. */
    public void dispose(int id) {
        PlatformView view = views.remove(id);
        TextureView texture = (TextureView) view.getView();
        // The order is fixed: the listener first hears that the surface is gone, then the platform
        // view is disposed, and only then is the view detached from the activity.
        texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture.getSurfaceTexture());
        view.dispose();
        ((ViewGroup) texture.getParent()).removeView(texture);
    }

    /** A file on the phone, added to its media store. */
    public void media(String path, long size, String mime, long duration, int width, int height, long added, long modified) {
        // mime may be null, which the script writes as "-". The scanner reads the dates as
        // seconds: MediaScannerTest stores 100 and gets back 100000.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DURATION, duration);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        values.put(MediaStore.MediaColumns.DATE_ADDED, added);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        // Rows go into the external files table, so row ids count up from 1 in insertion order.
        activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    public void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        start();
        // The script path comes from -Dcalls, or else examples/calls.txt. Blank lines and lines
        // starting with # are skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // The limit of 3 keeps the third word whole, spaces included. For example, fq_player
            // play {"id": 1} splits into fq_player, play and {"id": 1}.
            String[] words = line.split("\\s+", 3);
            switch (words[0]) {
                case "listen":
                    listen(words[1]);
                    break;
                case "view":
                    view(Integer.parseInt(words[1]));
                    break;
                case "dispose":
                    dispose(Integer.parseInt(words[1]));
                    break;
                case "media":
                    // A media line is split on every space and needs all nine words, for example:
                    // media /sdcard/a.mp4 1000 video/mp4 60000 1920 1080 100 110.
                    String[] f = line.split("\\s+");
                    media(f[1], Long.parseLong(f[2]), f[3].equals("-") ? null : f[3], Long.parseLong(f[4]),
                            Integer.parseInt(f[5]), Integer.parseInt(f[6]), Long.parseLong(f[7]), Long.parseLong(f[8]));
                    break;
                default:
                    // Any other first word is taken as a channel name and the second as the
                    // method. The optional third word must be a JSON object; without it the
                    // arguments are null.
                    Object arguments = words.length > 2 ? decode(new JSONObject(words[2])) : null;
                    System.out.println(words[0] + " " + words[1] + " -> " + call(words[0], words[1], arguments));
            }
            idle();
            // Drains every intent started during the line, so each is printed once.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("started " + started);
            }
        }
        // Tearing down runs the activity's destroy path, where the plugins detach, as AppStartTest
        // checks.
        controller.pause().stop().destroy();
    }

    /** As Flutter's codec delivers JSON: whole numbers as Integer (Long past int), decimals as Double. */
    public static Object decode(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, decode(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(decode(((JSONArray) json).get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** What Dart gets back from one call. */
    public static final class Reply implements MethodChannel.Result {
        /**
         * Each field stays at its default until the handler answers.
         */
        public Object value;
        public String code, message;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            message = errorMessage;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }

        @Override
        public String toString() {
            // notImplemented wins over an error, and an error wins over success. So a reply that
            // was never answered reads "success null", the same as success(null).
            return notImplemented ? "notImplemented" : code != null ? "error " + code + " " + message : "success " + value;
        }
    }
}
