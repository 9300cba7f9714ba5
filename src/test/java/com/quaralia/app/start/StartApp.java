package com.quaralia.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;

import com.quaralia.app.ReleaseInstall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * Starts the app here (README "Starting the app here"): the backend stand-in on 127.0.0.1:8089 (where the string
 * resources point), the package installed with the release certificate, the manifest's launcher activity (or the
 * declared activity -Dstart.activity names) started under Robolectric and the main looper run for a while
 * (-Dstart.seconds, 8 by default); then it prints the activity on top with the texts on its screen and saves a PNG of
 * it (-Dstart.png, target/start-app.png). Not part of the test suite: run it alone with  mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReleaseInstall.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The default port 8089 matches the address in the string resources. Use -Dbackend.port to
        // override it.
        int port = Integer.getInteger("backend.port", 8089);
        BackendServer server = BackendServer.start(port, "stubs/server/seed.json");
        try {
            System.out.println("backend stand-in on " + server.baseUrl());
            // the device's id (Robolectric leaves ANDROID_ID empty)
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                    "a1b2c3d4e5f60718");
            // the user allows the storage permission the launcher asks for
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AppDriver driver = new AppDriver();
            // -Dstart.activity=<class>: a declared activity of the app instead of the launcher
            String name = System.getProperty("start.activity");
            // The named class gets a new-task intent, as the launcher would give it. start returns
            // null for a class outside the app's package.
            Activity launcher = name == null ? driver.launch() : driver.start(new Intent()
                    .setClassName(RuntimeEnvironment.getApplication(), name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            System.out.println("launched " + launcher.getClass().getName());
            // Seconds are converted to milliseconds as a long; for example, the default 8 gives
            // 8000.
            driver.run(Integer.getInteger("start.seconds", 8) * 1000L);

            Activity top = driver.top();
            System.out.println("top activity: " + (top == null ? "(none)" : top.getClass().getName()));
            // Nothing is printed or saved when every activity has finished.
            if (top == null) {
                return;
            }
            System.out.println("texts on screen:");
            for (String text : driver.texts()) {
                System.out.println("  " + text.replace("\n", " / "));
            }
            File png = new File(System.getProperty("start.png", "target/start-app.png"));
            save(top, png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** The activity's window, with a dialog it shows drawn over it, as a PNG. */
    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a decor that has not been laid out
        // reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap starts transparent, so it is filled with white to match a plain window
        // background.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View window = dialog.getWindow().getDecorView();
            // The alpha value 0x80 darkens the activity about halfway behind the dialog.
            canvas.drawColor(0x80000000);
            canvas.save();
            // This centers the dialog. For example, a 720 px wide bitmap (360dp at xhdpi) and a
            // 600 px wide dialog give a 60 px left offset.
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        // A PNG is lossless, so the quality value 100 has no effect on it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
