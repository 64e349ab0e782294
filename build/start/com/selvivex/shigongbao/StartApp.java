package com.selvivex.shigongbao;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvivex.shigongbao.module.SplashActivity;
import com.selvivex.stubs.backend.Backend;
import com.selvivex.stubs.backend.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: surefire leaves it out unless named with -Dtest=StartApp).
 * Starts the backend stand-in with its sample cities and goods, points the app at it, starts App and its launcher activity under
 * Robolectric, saves a picture of what the screen shows to target/screen.png and prints its text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        Home.seed();
        System.out.println("backend stand-in at " + backend.url());
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the tasks already queued on the main looper, so work the activity posted during
        // setup shows in the picture.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // After setup the decor view has been laid out, so it has a size; a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill comes first so that transparent areas come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        System.out.println("screen: " + activity.getClass().getName());
        printText(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // A translucent black layer over the whole screen stands in for the dim behind the
            // dialog.
            canvas.drawColor(0x66000000);
            canvas.save();
            // Centres the dialog. A 1080-pixel-wide screen and a 900-pixel-wide dialog give an
            // offset of (1080 - 900) / 2 = 90, and restore then undoes the shift.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
            System.out.println("dialog: " + dialog.getClass().getName());
            printText(window);
        }
        // The path is relative to the working directory, so target must already exist there or
        // FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the screen: target/screen.png");
    }

    /**
     * Walks depth-first. A view that is not VISIBLE is skipped together with all its children, and
     * buttons are TextViews, so their labels print too.
     */
    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printText(group.getChildAt(i));
        }
    }
}
