/*
 * The start command's host (not a test; the plain test run does not pick it up): boots the app
 * under Robolectric from its manifest, with the stand-in back end, follows the activities it
 * starts, then prints the resumed activity and the texts on screen and writes target/launch.png.
 * Run: mvn -B test -Dtest=AppLauncher
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private static StandInBackend backend;

    /** Before the Application is created, so that its settings already point at the stand-in. */
    @BeforeClass
    public static void startBackend() {
        backend = StandInBackend.start();
        backend.pointAppAtIt();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        System.out.println("application: " + app.getClass().getName());
        Activity shown = run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("resumed activity: " + shown.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(shown.getWindow().getDecorView(), texts);
        System.out.println("texts on screen: " + texts);
        System.out.println("requests served: " + backend.requests());
        writePng(shown.getWindow().getDecorView(), "target/launch.png");
    }

    /** Starts the intent's activity, then each activity the shown one starts, until nothing changes. */
    static Activity run(Application app, Intent intent) throws Exception {
        Activity current = launch(intent);
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20_000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 5_000) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = launch(next);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    static void collectTexts(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }

    private static void writePng(View root, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window written to " + path);
    }
}
