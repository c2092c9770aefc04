/*
 * Launcher run from ./start. It starts the servers once, waits for the repositories, builds
 * MainActivity through setup, and polls until the on-air title has text and rlMockup is gone. It
 * then draws the decor view into a bitmap and saves it as PNG. The qualifiers set a 360x640 dp
 * portrait screen at xhdpi, which is 720x1280 px, and NATIVE graphics mode makes the drawing hold
 * real pixels.
 */
package org.bitbucket.talbebex.talbebex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.bitbucket.talbebex.talbebex.activities.MainActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does (Application from the manifest, then the launcher activity
 * through its lifecycle) against the stand-in servers, lets it load, and writes a screenshot to
 * target/screenshot.png. Run by ./start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startServers() throws Exception {
        AppHost.startStandIns();
    }

    @Test
    public void launch() throws Exception {
        AppHost.awaitRepositories();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView onAir = activity.findViewById(R.id.tvTitle);
        AppHost.waitFor(() -> onAir.getText().length() > 0
                && activity.findViewById(R.id.rlMockup).getVisibility() == View.GONE);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is 0, so the wait above must end with the screen laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TextView page = activity.findViewById(R.id.main_activity_header_title_tv);
        System.out.println("Shown page: " + page.getText() + " (on air: " + onAir.getText() + ")");
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
