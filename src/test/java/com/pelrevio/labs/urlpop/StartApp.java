/*
 * Starts MainActivity under Robolectric with native rendering, lets queued main-thread work
 * finish, draws the window's decor view into a bitmap, and writes it out as a PNG. It then prints
 * the title, the visible TextView texts found by a depth-first walk, and each service the activity
 * started.
 */
package com.pelrevio.labs.urlpop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn -B test -Dtest=StartApp [-Dlaunch=YES]` opens MainActivity as Android would,
 * saves the screen to target/screen.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Without the property, the intent carries no LAUNCH extra at all, rather than an empty
        // one.
        if (System.getProperty("launch") != null) {
            intent.putExtra("LAUNCH", System.getProperty("launch"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // Runs tasks posted to the main looper during setup, so the drawn screen and the printed
        // texts reflect them.
        shadowOf(activity.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view, and createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title: " + activity.getTitle());
        printTexts(screen);
        // Each call removes one recorded service intent from the queue, so the loop ends when it
        // returns null.
        for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null; ) {
            System.out.println("Started service: " + service.getComponent());
        }
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is not visible, so hidden texts are
        // skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
