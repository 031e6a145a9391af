/*
 * Sits between the clue and score screens and the pages or lists they lead to. onCreate copies the
 * whole session from the extras into fields. With source "scores" it starts LeaderboardActivity
 * and finishes at once; otherwise it colours itself, loads one clue's extraInfoURL and waits for
 * back. Back rebuilds the session extras for ClueActivity, so nothing is lost on the round trip.
 */
package com.prilara.hughjarrams.mysterytowntours;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * With source "clue" it shows the "learn more" page of the clue just solved, and its back button
 * returns to ClueActivity. With source "scores" it hands on to the app's own leaderboard.
 */
public class WebsiteActivity extends AppCompatActivity {

    WebView webView;
    Button btnBack;
    View background;
    Tour tour;
    /**
     * Carried through untouched so that BackButtonPressed and openLeaderboard can hand the session
     * on.
     */
    String source, bookingCode, emailAddress, dateAchieved, teamName, uName, password, url, company;
    long clueNumber;
    boolean cf, main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);

        webView = findViewById(R.id.webView);
        btnBack = findViewById(R.id.btnBack);
        background = findViewById(R.id.background);

        // Every launch must carry extras with a non-null source, because both are dereferenced
        // without checks.
        Bundle extras = getIntent().getExtras();
        tour = (Tour) extras.getSerializable("tour");
        source = extras.getString("source");
        clueNumber = extras.getLong("clueNumber");
        bookingCode = extras.getString("bookingCode");
        emailAddress = extras.getString("emailAddress");
        dateAchieved = extras.getString("dateAchieved");
        teamName = extras.getString("teamName");
        uName = extras.getString("uName");
        password = extras.getString("password");
        url = extras.getString("url");
        company = extras.getString("company");
        cf = extras.getBoolean("cf");
        main = extras.getBoolean("main");

        // The score screen sends an empty lbLink, so its leaderboard is the app's own.
        if (source.equalsIgnoreCase("scores")) {
            // finish follows the start, so back from the leaderboard skips this screen; ScoresTest
            // checks isFinishing.
            openLeaderboard();
            finish();
            return;
        }

        // If any one of the three first-set colours is empty, all three defaults are used together
        // rather than mixing stored and default colours.
        if (tour.cs.background1.equals("") || tour.cs.buttons1.equals("") || tour.cs.text1.equals("")) {
            background.setBackgroundColor(Color.parseColor("#F55D2F"));
            btnBack.setBackgroundColor(Color.parseColor("#023569"));
            btnBack.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            // Colours are stored without the hash, so "0D47A1" becomes "#0D47A1"; a malformed
            // value makes parseColor throw IllegalArgumentException.
            background.setBackgroundColor(Color.parseColor("#" + tour.cs.background1));
            btnBack.setBackgroundColor(Color.parseColor("#" + tour.cs.buttons1));
            btnBack.setTextColor(Color.parseColor("#" + tour.cs.text1));
        }

        // clueNumber is the position after the solved clue, whose page the popup offered.
        webView.setWebViewClient(new WebViewClient());
        // For clueNumber 3 this loads the URL at tour.clues index 2, so clueNumber must lie
        // between 1 and the list size; the plain WebViewClient keeps followed links inside this
        // WebView.
        webView.loadUrl(tour.clues.get((int) clueNumber - 1).extraInfoURL);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackButtonPressed();
            }
        });
    }

    /**
     * Opens a new ClueActivity rather than finishing this one, passing clueNumber back as
     * currentClue and the clue list both inside tour and as "clues".
     */
    void BackButtonPressed() {
        Intent intent = new Intent(this, ClueActivity.class);
        Bundle extras = new Bundle();
        extras.putString("classFrom", "web");
        extras.putSerializable("clues", tour.clues);
        extras.putSerializable("tour", tour);
        extras.putLong("currentClue", clueNumber);
        extras.putString("bookingCode", bookingCode);
        extras.putString("emailAddress", emailAddress);
        extras.putString("dateAchieved", dateAchieved);
        extras.putString("teamName", teamName);
        extras.putString("uName", uName);
        extras.putString("password", password);
        extras.putString("url", url);
        extras.putString("company", company);
        extras.putBoolean("cf", cf);
        extras.putBoolean("main", main);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Only the tour identity, team, email, main and the first colour set go to the leaderboard;
     * the booking and login extras are not passed on.
     */
    void openLeaderboard() {
        Intent intent = new Intent(this, LeaderboardActivity.class);
        Bundle extras = new Bundle();
        extras.putString("tourCode", tour.tourCode);
        extras.putString("tourName", tour.tourName);
        extras.putString("teamName", teamName);
        extras.putString("emailAddress", emailAddress);
        extras.putBoolean("main", main);
        extras.putString("backgroundColour", tour.cs.background1);
        extras.putString("buttons", tour.cs.buttons1);
        extras.putString("textColour", tour.cs.text1);
        extras.putString("webText", tour.cs.webLabel1);
        extras.putString("logo", tour.cs.logo1);
        intent.putExtras(extras);
        startActivity(intent);
    }
}
