package pl.selbevo.chopincompetition2020;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start command, not a test (surefire's default includes skip the name). Serve an MPD, e.g.
 * python3 -m http.server 8000 --bind 127.0.0.1 --directory src/test/resources/mpd, then run
 * mvn -B -ntp -q test -Dtest=PlayerHost -Durl=http://127.0.0.1:8000/static.mpd [-Dtimeshift=30000]
 * Opens MainActivity, makes the Dart side's startPlayer call, runs the player, prints the screen's
 * state and writes it to target/player-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class PlayerHost extends PlayerTestSupport {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("url", System.getProperty("url", "http://127.0.0.1:8000/static.mpd"));
        // "" is the Dart side's "no timeshift": a null extra makes VideoPlayerActivity's
        // toLongOrNull(null) throw, which is the app's own behaviour.
        arguments.put("timeshift", System.getProperty("timeshift", ""));
        main.getFlutterEngine().getDartExecutor().getBinaryMessenger()
            .send("flutterChannel/videoPlayer", "startPlayer", arguments, null);
        screen = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        VideoPlayerActivity activity = screen.get();

        run(3000);
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        run(100);

        PlayerMediaController controller = find(activity.getWindow().getDecorView(), PlayerMediaController.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        print("bitrate", text(activity, R.id.bitrate_view));
        print("time", text(activity, R.id.time_current) + " / " + text(activity, R.id.time));
        print("playing", controller.playerController == null || controller.playerController.getMediaPlayer() == null
            ? "no player" : String.valueOf(controller.playerController.getMediaPlayer().isPlaying()));
        print("buffering", String.valueOf(activity.findViewById(R.id.buffer).getVisibility() == View.VISIBLE));
        print("error", dialog == null ? "none" : shadowOf(dialog).getMessage() + "");
        print("toast", ShadowToast.getTextOfLatestToast() + "");

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View box = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - box.getWidth()) / 2f, (decor.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        File png = new File("target/player-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print("screen", png.getPath());
    }

    private static String text(VideoPlayerActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(hidden)";
    }

    private static void print(String name, String value) {
        System.out.println("PLAYER " + name + ": " + value);
    }
}
