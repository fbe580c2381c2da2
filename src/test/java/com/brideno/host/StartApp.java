// The program's start under Robolectric, its host here: run with `mvn test -Dtest=StartApp`.
package com.brideno.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Before
    public void boot() throws Exception {
        Device.boot();
    }

    @After
    public void shutDown() {
        Device.shutDown();
    }

    @Test
    public void start() throws Exception {
        Activity first = Device.launch();
        final Activity[] shown = {first};
        // The app loads its catalogue on its own threads; the looper runs until no activity is started
        // any more and the screen has settled, or for 30 s at most.
        Device.runUntil(new Callable<Boolean>() {
            int quiet;

            @Override
            public Boolean call() throws Exception {
                Activity next = Device.follow(shown[0]);
                quiet = next == shown[0] ? quiet + 1 : 0;
                shown[0] = next;
                return quiet > 100;
            }
        }, 30000);
        View screen = shown[0].getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + shown[0].getClass().getName() + " (screenshot " + file.getAbsolutePath() + ")");
        for (String text : Device.texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
