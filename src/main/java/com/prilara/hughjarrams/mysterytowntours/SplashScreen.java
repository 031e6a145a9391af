/*
 * Shows a tour's splash image for a set delay, then opens MapStart with the same tour and team
 * details it received. onCreate loads the image from the Firebase Storage path tour.splash and
 * schedules a one-shot Timer task for tour.splashDuration milliseconds. The task passes
 * startActivity to a main-thread Handler, and onDestroy cancels the timer.
 */
package com.prilara.hughjarrams.mysterytowntours;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends AppCompatActivity {

    ImageView imgView;
    Tour tour;
    String dateAchieved = "", emailAddress = "", uName = "", password = "", teamName = "", bookingCode = "", url, company = "";
    Long currentClue = 0L;
    ColourScheme cs = new ColourScheme();
    FirebaseStorage storage = FirebaseStorage.getInstance();
    boolean cf;
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        imgView = findViewById(R.id.imgSplash);

        Bundle extras = getIntent().getExtras();
        tour = (Tour) extras.getSerializable("tour");
        teamName = extras.getString("teamName");
        bookingCode = extras.getString("bookingCode");
        emailAddress = extras.getString("emailAddress");
        dateAchieved = extras.getString("dateAchieved");
        uName = extras.getString("uName");
        password = extras.getString("password");
        cf = extras.getBoolean("cf");
        url = extras.getString("url");
        company = extras.getString("company");


        storage.getReference();
        // tour.splash is taken as a path inside the default storage bucket, not as a URL.
        StorageReference storageReference = storage.getReference(tour.splash);
        Glide.with(imgView.getContext()).load(storageReference).into(imgView);
        // The delay starts when the image load begins, not when it ends, so a slow download can
        // still be showing when MapStart opens.
        ScheduleSplashScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated or closed splash screen opens no MapStart of its own.
        timer.cancel();
    }

    private void ScheduleSplashScreen() {
        // The received extras are passed on unchanged.
        Intent intent = new Intent(this, MapStart.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tour", tour);
        bundle.putString("bookingCode", bookingCode);
        bundle.putString("emailAddress", emailAddress);
        bundle.putString("dateAchieved", dateAchieved);
        bundle.putString("teamName", teamName);
        bundle.putString("uName", uName);
        bundle.putString("password", password);
        bundle.putBoolean("cf", cf);
        bundle.putString("url", url);
        bundle.putString("company", company);
        intent.putExtras(bundle);

        // Created in onCreate, so the Handler is bound to the main thread. Posting to it moves
        // startActivity off the Timer's own thread, which ends once the task has run.
        final Handler handler = new Handler();
        // The Timer is kept in a field so that onDestroy can cancel a pending task; onDestroy
        // depends on this method having already run from onCreate.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The splash activity is not finished here, so it stays beneath MapStart.
                        startActivity(intent);
                    }
                });
                // Cancelling inside the task ends the Timer thread after this one run, while the
                // Runnable already posted to the Handler still runs.
                timer.cancel();
            }
        };
        // A negative splashDuration makes schedule throw IllegalArgumentException.
        timer.schedule(task, tour.splashDuration);  //Launches MapStart in milliseconds e.g. 3,000 is 3 seconds
    }
}
