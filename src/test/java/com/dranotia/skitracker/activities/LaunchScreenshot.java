/*
 * The qualifiers give a 360×640 dp screen at xxhdpi, three pixels per dp, which is 1080×1920 px
 * and the same size as the bitmap and layout below. Native graphics mode makes the draw call
 * render real pixels into the bitmap.
 */
package com.dranotia.skitracker.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dranotia.skitracker.services.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program: Robolectric hosts MainActivity, lets it run for a few seconds, and writes
 * the screen to target/screenshots/main.png.
 * Run: mvn -B test -Dtest=LaunchScreenshot
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LaunchScreenshot {

    @Test
    public void launch() throws Exception {
        // The service host is attached before the activity is built, as launch() does in
        // MainActivityTest.
        ServiceHost.attach();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                .setup();
        // Five seconds of main-looper time let the screen's delayed work settle before the
        // capture.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        View root = controller.get().getWindow().getDecorView();
        // The decor view is measured and laid out at exactly the bitmap's size, so the drawing
        // fills the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        // The path is relative to the working directory, and mkdirs creates target/screenshots if
        // it is missing.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // Taking the controller through pause, stop and destroy ends the activity after the
        // capture.
        controller.pause().stop().destroy();
    }
}
