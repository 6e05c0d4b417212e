/*
 * Runs the app's home screen end to end against the local content server and records what it
 * shows. printTexts walks the drawn window's view tree depth first, printing visible non-empty
 * texts in layout order.
 */
package com.obrivia.communityconnect;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import contentapi.ContentApiServer;

/**
 * The start as Android's launcher would do it (README "Start"): the content stand-in server runs,
 * MainActivity is launched, the looper runs until the home screen has loaded, then the window is
 * saved as a PNG (start.png in the working directory) and the texts on screen are printed.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentApiServer server = ContentApiServer.start();
        try {
            // Robolectric starts no content providers by itself, so Firebase's and Picasso's are
            // set up before the activity that uses them.
            Robolectric.setupContentProvider(FirebaseInitProvider.class);
            Robolectric.setupContentProvider(PicassoProvider.class);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TabLayout tabs = activity.findViewById(R.id.tab_layout);
            // Always runs at least 50 rounds (about 1 s of looper time), then continues up to 150
            // while the tab layout has no tabs; with tabs at round 10 the loop still ends at 50,
            // and with none it stops at 150 anyway.
            for (int i = 0; i < 150 && (tabs.getTabCount() == 0 || i < 50); i++) {
                // The real sleep gives the network threads time to answer; idling the looper alone
                // would not advance them.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            }
            View window = activity.getWindow().getDecorView();
            // setup() has laid out the decor view, so its width and height are the window's size.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File("start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window saved to " + png.getAbsolutePath());
            printTexts(window);
        } finally {
            // Stopped in finally so the server's port is freed even when drawing or writing the
            // PNG fails.
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped with its whole subtree, since its children are not on
        // screen either.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
