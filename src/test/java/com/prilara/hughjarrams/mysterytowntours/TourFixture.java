/*
 * Shared helpers that the tour tests import statically. They seed and read the app's database
 * through FirebaseDatabase's in-memory tree, run the main looper so posted callbacks take effect,
 * and walk the app from MainActivity through MapStart to ClueActivity as a user would. Database
 * callbacks only run once the looper idles, so each helper that writes, reads or clicks idles
 * before it returns. The dialog helpers act on whichever dialog was shown last.
 */
package com.prilara.hughjarrams.mysterytowntours;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The sample tour in the database stand-in, the main looper and the latest dialog, for the tests. */
class TourFixture {
    /**
     * Codes present in the sample JSON; History entries are kept under BOOKING.
     */
    static final String TOUR = "HARBOUR1", BOOKING = "BOOK1";

    static void seed() throws Exception {
        // The path is relative to the test run's working directory. This replaces the whole tree
        // and forgets every listener, so it must run before any set.
        FirebaseDatabase.getInstance().importJson(new File("stubs/sample-tour.json"));
    }

    static void idle() {
        // Runs every task that is due on the main looper, including the callbacks that database
        // reads and writes post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits for Glide, which loads on its own threads, to set the image. */
    static Drawable awaitImage(ImageView view) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds; idling in each round lets the main-thread
        // part of the load set the drawable. This returns null if no image arrives, so callers
        // assert non-null.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return view.getDrawable();
    }

    static void set(String path, Object value) {
        // Null removes the node, and writing a value equal to the stored one notifies no listener.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        // Lets the listeners that the write notified run before the caller continues.
        idle();
    }

    static Object read(String path) {
        // A one-element array lets the anonymous listener hand its value out.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This is null for a missing node and a Map for a node with children; whole
                // numbers come back as Long.
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The snapshot arrives as a posted task, so value[0] is filled only after idling.
        idle();
        return value[0];
    }

    static Object history(String key) {
        return read("History/" + BOOKING + "/" + key);
    }

    /** What MainActivity's Start opens for these codes, or null when it refuses. */
    static Intent start(String tourCode, String bookingCode) {
        // Fills both codes with a fixed team name and email, then presses Start.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.txtTourCode)).setText(tourCode);
        ((EditText) main.findViewById(R.id.txtBookingCode)).setText(bookingCode);
        ((EditText) main.findViewById(R.id.txtTeamName)).setText("Crew");
        ((EditText) main.findViewById(R.id.txtEmail)).setText("crew@example.org");
        main.findViewById(R.id.btnStart).performClick();
        idle();
        // This is null when Start opened nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** MapStart as SplashScreen opens it, with MainActivity's extras for the sample tour. */
    static MapStart mapStart() {
        return Robolectric.buildActivity(MapStart.class, start(TOUR, BOOKING)).setup().get();
    }

    /** ClueActivity as MapStart's Next opens it, resumed at a position stored in History. */
    static ClueActivity clues(long position) {
        return clueController(position).get();
    }

    /** The same, with its lifecycle to pause and resume. */
    static ActivityController<ClueActivity> clueController(long position) {
        set("History/" + BOOKING + "/CurrentClue", position);
        MapStart mapStart = mapStart();
        mapStart.nextButton.performClick();
        // setup runs create, start and resume; the idle that follows lets the activity's database
        // reads arrive.
        ActivityController<ClueActivity> controller = Robolectric.buildActivity(ClueActivity.class, shadowOf(mapStart).getNextStartedActivity()).setup();
        idle();
        return controller;
    }

    static void answer(ClueActivity clue, String text) {
        clue.txtAnswer.setText(text);
        clue.btnSubmitAnswer.performClick();
        idle();
    }

    static AlertDialog dialog() {
        // The cast fails if the latest dialog isn't an appcompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int whichButton) {
        dialog().getButton(whichButton).performClick();
        idle();
    }
}
