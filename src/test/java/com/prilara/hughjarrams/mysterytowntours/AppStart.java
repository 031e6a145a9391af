/*
 * Drives the real start flow once and prints what each screen shows, without asserting anything.
 * After Start it idles the main looper so the database callbacks run. It then either prints the
 * refusal dialog's text or builds each started screen in turn from the intent the previous one
 * fired, printing SplashScreen and then MapStart.
 */
package com.prilara.hughjarrams.mysterytowntours;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The app's start on its host here, Robolectric: loads the sample tour into the database stand-in,
 * launches MainActivity, enters the codes given as -Dtour and -Dbooking, presses Start and prints
 * each screen up to the tour's intro.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        FirebaseDatabase.getInstance().importJson(new File("stubs/sample-tour.json"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        print(main);
        ((EditText) main.findViewById(R.id.txtTourCode)).setText(System.getProperty("tour", "HARBOUR1"));
        ((EditText) main.findViewById(R.id.txtBookingCode)).setText(System.getProperty("booking", "BOOK1"));
        main.findViewById(R.id.btnStart).performClick();
        // Database listeners deliver on the main looper, so idling runs both reads before the
        // started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(main).getNextStartedActivity();
        // No started activity means Start was refused, and the latest dialog holds the reason.
        if (splash == null) {
            System.out.println("Refused: " + ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
            return;
        }
        Activity screen = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
        print(screen);
        Intent intro = null;
        // The splash screen opens the next screen some time after setup, so the loop sleeps and
        // idles until an intent appears.
        while (intro == null) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            intro = shadowOf(screen).getNextStartedActivity();
        }
        print(Robolectric.buildActivity(MapStart.class, intro).setup().get());
    }

    static void print(Activity activity) throws InterruptedException {
        // Glide sets the images from its own threads.
        Thread.sleep(500);
        // The sleep gives those threads time, and idling then runs what they posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        // GONE and INVISIBLE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and EditTexts are TextViews too; an empty one prints its hint in brackets,
            // or [null] when it has no hint.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ImageView) {
            System.out.println(((ImageView) view).getDrawable() == null ? "(no image)" : "(image)");
        }
        // Depth-first in child order, so the output follows layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
