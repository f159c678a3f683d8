/*
 * Launches the app as a launcher would, by resolving the manifest's MAIN/LAUNCHER intent for this
 * package to an activity class and building that class with the same intent. It then runs the main
 * looper for three seconds so web API replies can land. Last, it writes the shown texts and a PNG
 * of the window to target/start and prints the texts too.
 */
package com.cyrovex.quotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start command (README): launches the app from the manifest's launcher intent against the web
 * API stand-in, and writes what the screen shows to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        TestSupport.server();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(context, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(info.activityInfo.name), launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        // A condition that turns true only after 3 s makes waitFor a fixed wait that still idles
        // the looper every 20 ms, inside its 10 s limit.
        long end = System.currentTimeMillis() + 3000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);

        File dir = new File("target/start");
        dir.mkdirs();
        String texts = TestSupport.texts(screen);
        Files.write(new File(dir, "screen.txt").toPath(), texts.getBytes(StandardCharsets.UTF_8));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(texts);
    }
}
