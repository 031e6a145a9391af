/*
 * Shows a team's score breakdown at the end of a tour and publishes the result to the leaderboard.
 * onCreate reads the tour and team details from the launching intent's extras and styles the
 * screen from the tour's colour scheme. It then reads the booking's History record once from
 * Firebase Realtime Database. Only when the screen was opened with source "clue" does that
 * callback work out each penalty in seconds, fill the score views and write the result under both
 * Leaderboard and LB. The two buttons lead either to WebsiteActivity with the leaderboard details
 * or to MainActivity.
 */
package com.prilara.hughjarrams.mysterytowntours;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ShowScoresActivity extends AppCompatActivity {
    private static final String TAG = "com.prilara.hughjarrams.mysterytowntours.ShowScoresActivity";
    ImageView imageViewLogo;
    View background;

    TextView tvTime, tvDir, tvSol, tvPass, tvWrong, tvTotal, tvWeb, textViewScoreSummary, textViewTimeTakenLabel, textViewDirectionRequestsLabel, textViewWrongAnswersLabel, textViewSolveRequestsLabel, textViewPassesLabel, textViewTotalTimeLabel,
            tvEasy, tvEasyLabel;

    Button btnClose, btnViewLeaderboard;
    /**
     * bookingCode keys the History read exactly as received, but it is upper-cased wherever it
     * keys a leaderboard write.
     */
    String tourCode, tourName, bookingCode = "", lbLink = "", dateAchieved, teamName, emailAddress, techNumber, company = "";
    String source = "";
    Long tourTime = 0L, totalTime, wrongPenalty, directPenalty, solvePenalty,
            passPenalty, easyPenalty = 0L;
    /**
     * Penalty totals in seconds, each computed in the History callback as count × the tour's
     * per-item penalty × 60.
     */
    long wrongAnswerPenalties, directionPenalties, solveRequestPenalties, passPenalties, easyPenalties;
    /**
     * Counts read from the History record, except easy, which comes from the intent extras; each
     * stays 0 when its source has no value.
     */
    long dir = 0, sol = 0, pss = 0, easy = 0, wrongAnswers = 0;
    String total = "";
    ArrayList<Leaderboard> lbList = new ArrayList<>();

    /**
     * Both references point at the database root, and each call appends its own path.
     */
    DatabaseReference scoreDatabase = FirebaseDatabase.getInstance().getReference(),
            lbDatabase = FirebaseDatabase.getInstance().getReference();

    FirebaseStorage storage = FirebaseStorage.getInstance();

    long cc=0;
    boolean tourComplete, displayAlertBox, alertShow, main;

    LeaderboardActivity lba;
    Tour tour;
    Leaderboard lb;

    /**
     * Expects extras holding a Serializable Tour under "tour" and a non-null "source"; both are
     * dereferenced below without checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so the title is dropped before
        // the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_show_scores);

        Bundle extras = getIntent().getExtras();
        tour = (Tour) extras.getSerializable("tour");
        source = extras.getString("source");
        bookingCode = extras.getString("bookingCode");
        emailAddress = extras.getString("emailAddress");
        dateAchieved = extras.getString("dateAchieved");
        tourName = extras.getString("tourName");
        teamName = extras.getString("teamName");
        main = extras.getBoolean("main");
        company = extras.getString("company");
        // getLong returns 0 when the key is absent, which later hides the easy penalty row.
        easy = extras.getLong("easy");
        tourComplete = extras.getBoolean("tourComplete");

        btnClose = findViewById(R.id.btnClose);
        btnViewLeaderboard = findViewById(R.id.btnViewLeaderboard);
        tvTime = findViewById(R.id.textViewTime);
        tvDir = findViewById(R.id.textViewDirection);
        tvSol = findViewById(R.id.textViewSolve);
        tvPass = findViewById(R.id.textViewPasses);
        tvEasy = findViewById(R.id.textViewEasy);
        tvEasyLabel = findViewById(R.id.textViewEasyLabel);
        tvWrong = findViewById(R.id.textViewWrong);
        tvTotal = findViewById(R.id.textViewTotal);
        tvWeb = findViewById(R.id.textViewWeb);
        textViewScoreSummary = findViewById(R.id.textViewScoreSummary);
        textViewTimeTakenLabel = findViewById(R.id.textViewTimeTakenLabel);
        textViewDirectionRequestsLabel = findViewById(R.id.textViewDirectionRequestsLabel);
        textViewWrongAnswersLabel = findViewById(R.id.textViewWrongAnswersLabel);
        textViewSolveRequestsLabel = findViewById(R.id.textViewSolveRequestsLabel);
        textViewPassesLabel = findViewById(R.id.textViewPassesLabel);
        textViewTotalTimeLabel = findViewById(R.id.textViewTotalTimeLabel);

        // With no direction penalty on the tour, the leaderboard button is hidden and only Close
        // is offered. Otherwise the leaderboard button is shown, and Close is hidden when the
        // screen was reached from a clue, leaving the leaderboard as the only way on.
        if (tour.directPenalty==0) {
            btnViewLeaderboard.setVisibility(View.INVISIBLE);
            btnClose.setVisibility(View.VISIBLE);
        } else {
            btnViewLeaderboard.setVisibility(View.VISIBLE);
            if (source.equalsIgnoreCase("clue")) btnClose.setVisibility(View.INVISIBLE);
            else btnClose.setVisibility(View.VISIBLE);
        }

        StorageReference storageReference = storage.getReference();

        background = findViewById(R.id.background);
        imageViewLogo = findViewById(R.id.imageViewLogo);

        // The tour's own scheme is used only when its background, button and text colours are all
        // set. Each is a hex string without the leading #, so "023569" becomes "#023569" for
        // Color.parseColor, which throws IllegalArgumentException on a malformed value. The logo
        // path is not part of this check.
        if (!tour.cs.background1.equals("") && !tour.cs.buttons1.equals("") && !tour.cs.text1.equals("")){
            StorageReference logo1 = storageReference.child(tour.cs.logo1);
            Glide.with(this).load(logo1).into(imageViewLogo);
            btnViewLeaderboard.setTextColor(Color.parseColor("#"+tour.cs.text1));
            btnViewLeaderboard.setText("VIEW LEADERBOARD");
            btnViewLeaderboard.setBackgroundColor(Color.parseColor("#"+tour.cs.buttons1));
            background.setBackgroundColor(Color.parseColor("#"+tour.cs.background1));
            btnClose.setBackgroundColor(Color.parseColor("#"+tour.cs.buttons1));
            tvWeb.setBackgroundColor(Color.parseColor("#"+tour.cs.buttons1));
            tvWeb.setText(tour.cs.webLabel1);
            textViewScoreSummary.setTextColor(Color.parseColor("#"+tour.cs.text1));
            textViewTimeTakenLabel.setTextColor(Color.parseColor("#"+tour.cs.text1));
            tvTime.setTextColor(Color.parseColor("#"+tour.cs.text1));
            textViewWrongAnswersLabel.setTextColor(Color.parseColor("#"+tour.cs.text1));
            tvWrong.setTextColor(Color.parseColor("#"+tour.cs.text1));
            textViewDirectionRequestsLabel.setTextColor(Color.parseColor("#"+tour.cs.text1));
            tvDir.setTextColor(Color.parseColor("#"+tour.cs.text1));
            textViewSolveRequestsLabel.setTextColor(Color.parseColor("#"+tour.cs.text1));
            tvSol.setTextColor(Color.parseColor("#"+tour.cs.text1));
            textViewPassesLabel.setTextColor(Color.parseColor("#"+tour.cs.text1));
            tvPass.setTextColor(Color.parseColor("#"+tour.cs.text1));
            tvEasyLabel.setTextColor(Color.parseColor("#"+tour.cs.text1));
            tvEasy.setTextColor(Color.parseColor("#"+tour.cs.text1));
            textViewTotalTimeLabel.setTextColor(Color.parseColor("#"+tour.cs.text1));
            tvTotal.setTextColor(Color.parseColor("#"+tour.cs.text1));
        } else {
            btnViewLeaderboard.setTextColor(Color.parseColor("#FFFFFF"));
            btnViewLeaderboard.setText("VIEW LEADERBOARD");
            btnViewLeaderboard.setBackgroundColor(Color.parseColor("#023569"));
            background.setBackgroundColor(Color.parseColor("#F55D2F"));
            btnClose.setBackgroundColor(Color.parseColor("#023569"));
            tvWeb.setBackgroundColor(Color.parseColor("#023569"));
            tvWeb.setText("www.puzzletrail.example");
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloseButtonPressed();
            }
        });
        btnViewLeaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewLeaderboardButtonPressed();
            }
        });

//      Publish leaderboard
        scoreDatabase.child("History/" + bookingCode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Any other source leaves the score views as laid out and publishes nothing.
                if (source.equalsIgnoreCase("clue")) {
                    // Realtime Database returns whole numbers as Long, and the (long) casts unbox
                    // them, so each child must be stored as an integer. A missing child leaves the
                    // field at its earlier value, which is 0 for a fresh activity.
                    if (dataSnapshot.child("CurrentClue").getValue() != null){
                        cc = (long) dataSnapshot.child("CurrentClue").getValue();
                    }
                    if (dataSnapshot.child("DirectionCount").getValue() != null){
                        dir = (long) dataSnapshot.child("DirectionCount").getValue();
                    }
                    if (dataSnapshot.child("SolutionCount").getValue() != null){
                        sol = (long) dataSnapshot.child("SolutionCount").getValue();
                    }
                    if (dataSnapshot.child("PassCount").getValue() != null){
                        pss = (long) dataSnapshot.child("PassCount").getValue();
                    }
                    if (dataSnapshot.child("WrongCount").getValue() != null){
                        wrongAnswers = (long) dataSnapshot.child("WrongCount").getValue();
                    }
                    if (dataSnapshot.child("TourTime").getValue() != null){
                        tourTime = (long) dataSnapshot.child("TourTime").getValue();
                    }

                    // TourTime is in milliseconds; for example 3,725,000 ms becomes 3725 s and
                    // displays as 01:02:05.
                    String tts = secondsToString(tourTime/1000); // Getting rid of the last three zeros (milliseconds)
                    // Each tour penalty is multiplied by 60 to give seconds, so 2 wrong answers at
                    // a penalty of 5 give 2 × 5 × 60 = 600 s, shown as 00:10:00.
                    wrongAnswerPenalties = wrongAnswers * tour.wrongPenalty * 60;
                    String waps = secondsToString(wrongAnswerPenalties);
                    directionPenalties = dir * tour.directPenalty * 60;
                    String dps = secondsToString(directionPenalties);
                    solveRequestPenalties = sol * tour.solvePenalty * 60;
                    String srps = secondsToString(solveRequestPenalties);
                    passPenalties = pss * tour.passPenalty * 60;
                    String pps = secondsToString(passPenalties);
                    easyPenalties = easy * tour.easyPenalty * 60;
                    String eps = secondsToString(easyPenalties);

                    // The easy row appears only when it adds time, while the other penalty rows
                    // are always shown, even at 00:00:00.
                    if (easyPenalties==0) {
                        tvEasy.setVisibility(View.GONE);
                        tvEasyLabel.setVisibility(View.GONE);
                    } else {
                        tvEasy.setVisibility(View.VISIBLE);
                        tvEasyLabel.setVisibility(View.VISIBLE);
                        tvEasy.setText(eps);
                    }

                    tvTime.setText(tts);
                    tvDir.setText(dps);
                    tvSol.setText(srps);
                    tvPass.setText(pps);
                    tvWrong.setText(waps);
                    // Continuing the example with no other penalties, 3725 + 600 = 4325 s, shown
                    // as 01:12:05; this same number of seconds is stored as TotalTime.
                    totalTime = tourTime/1000 + wrongAnswerPenalties + directionPenalties + solveRequestPenalties + passPenalties + easyPenalties;
                    total = secondsToString(totalTime);
                    tvTotal.setText(total);
                    lb = new Leaderboard(bookingCode, teamName, tour.tourCode, tour.tourName, emailAddress, dateAchieved, totalTime);
                    lbList.add(lb);

                    // Store Leaderboard data in Leaderboard branch as well as in the LB branch based on tourCode

                    String tc = tour.tourCode.substring(0, 5);

                    // Each field is a separate setValue, so an existing entry for the same booking
                    // is overwritten field by field, and any field not written here is kept.
                    lbDatabase.child("Leaderboard/" + bookingCode.toUpperCase() + "/" + "TourCode").setValue(tour.tourCode);
                    lbDatabase.child("Leaderboard/" + bookingCode.toUpperCase() + "/" + "TeamName").setValue(teamName);
                    lbDatabase.child("Leaderboard/" + bookingCode.toUpperCase() + "/" + "TotalTime").setValue(totalTime);
                    lbDatabase.child("Leaderboard/" + bookingCode.toUpperCase() + "/" + "Email").setValue(emailAddress);
                    lbDatabase.child("Leaderboard/" + bookingCode.toUpperCase() + "/" + "DateAchieved").setValue(dateAchieved);

                    // The LB copy also stores company, the completion flag, the raw counts and the
                    // tour time in milliseconds, which together with the tour's penalties are the
                    // inputs of TotalTime.
                    lbDatabase.child("LB/" + tc.toUpperCase() + "/" + bookingCode.toUpperCase() + "/" + "TeamName").setValue(teamName);
                    lbDatabase.child("LB/" + tc.toUpperCase() + "/" + bookingCode.toUpperCase() + "/" + "TourCode").setValue(tour.tourCode);
                    lbDatabase.child("LB/" + tc.toUpperCase() + "/" + bookingCode.toUpperCase() + "/" + "TotalTime").setValue(totalTime);
                    lbDatabase.child("LB/" + tc.toUpperCase() + "/" + bookingCode.toUpperCase() + "/" + "Email").setValue(emailAddress);
                    lbDatabase.child("LB/" + tc.toUpperCase() + "/" + bookingCode.toUpperCase() + "/" + "DateAchieved").setValue(dateAchieved);
                    lbDatabase.child("LB/" + tc.toUpperCase() + "/" + bookingCode.toUpperCase() + "/" + "Company").setValue(company);
                    lbDatabase.child("LB/" + tc.toUpperCase() + "/" + bookingCode.toUpperCase() + "/" + "TourComplete").setValue(tourComplete);

                    lbDatabase.child("LB/" + tc.toUpperCase() + "/" + bookingCode.toUpperCase() + "/" + "TourTime").setValue(tourTime);
                    lbDatabase.child("LB/" + tc.toUpperCase() + "/" + bookingCode.toUpperCase() + "/" + "DirectionCount").setValue(dir);
                    lbDatabase.child("LB/" + tc.toUpperCase() + "/" + bookingCode.toUpperCase() + "/" + "SolutionCount").setValue(sol);
                    lbDatabase.child("LB/" + tc.toUpperCase() + "/" + bookingCode.toUpperCase() + "/" + "PassCount").setValue(pss);
                    lbDatabase.child("LB/" + tc.toUpperCase() + "/" + bookingCode.toUpperCase() + "/" + "WrongCount").setValue(wrongAnswers);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens WebsiteActivity with the tour and team details, marking source as "scores".
     */
    public void ViewLeaderboardButtonPressed() {
        Intent intent = new Intent(this, WebsiteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("tourName", tourName);
        bundle.putString("lbLink", lbLink);
        bundle.putString("source", "scores");
        bundle.putSerializable("tour", tour);
        bundle.putString("company", company);
        bundle.putString("emailAddress", emailAddress);
        bundle.putString("teamName",teamName);
        bundle.putBoolean("main", main);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Starts MainActivity with request code 1234 without finishing this activity, so this screen
     * stays on the back stack beneath it.
     */
    public void CloseButtonPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivityForResult(intent, 1234);
    }

    // Formats a duration given in seconds as hh:mm:ss
    private static String secondsToString(long totalSeconds) {
        // Each unit is reduced modulo the next larger one; for 4325 s, hours = 1, minutes = 72 %
        // 60 = 12 and seconds = 4325 % 60 = 5, which gives "01:12:05".
        long hours = TimeUnit.SECONDS.toHours(totalSeconds) % 24;
        long minutes = TimeUnit.SECONDS.toMinutes(totalSeconds) % 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d" , hours, minutes, seconds);
    }
}
