// The program's start under Robolectric, its host here: run with `mvn test -Dtest=StartApp`.
package com.brideno.host;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes Device.draw render real pixels, so the saved PNG shows the screen
 * instead of an empty bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends OnDevice {

    @Test
    public void start() throws Exception {
        Activity shown = Device.mainScreen();
        Device.run(1000);
        Bitmap bitmap = Device.draw(shown);
        // The path comes from the screenshot system property and falls back to
        // target/screenshot.png; if the folder does not exist, the stream throws.
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + shown.getClass().getName() + " (screenshot " + file.getAbsolutePath() + ")");
        // Prints each text found on the shown screen on its own indented line.
        for (String text : Device.texts(shown)) {
            System.out.println("  " + text);
        }
    }
}
