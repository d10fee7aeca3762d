package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.PromoServerStandIn;

/**
 * Starts the app under Robolectric, its host: opens the main screen from the manifest's launcher
 * entry, grants READ_CONTACTS when the app asks, lets the promo stand-in answer, and writes a PNG
 * of what the screen shows. Not a test: it asserts nothing. Run it with mvn test-compile exec:exec.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        PromoServerStandIn promo = new PromoServerStandIn();
        Host.contacts();
        Host.nameNetworks(true);
        Activity screen = Host.launch().get();
        Host.answerPermissions(true);
        // the promo dialog comes from a thread of the app's own; give it a few seconds
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            Host.idle();
        }
        promo.stop();

        View decor = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File file = new File("target/main-screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + file);
        if (ShadowDialog.getLatestDialog() != null) {
            System.out.println("Dialog showing: " + Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        }
    }
}
