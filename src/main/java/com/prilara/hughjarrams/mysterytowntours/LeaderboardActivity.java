/*
 * Shows a tour's leaderboard and lets the user switch between all entries and those from the last
 * 30 days. onCreate reads the tour code and colour strings from the launching intent and themes
 * the views. It then reads the whole "Leaderboard" node once and keeps the children whose TourCode
 * matches. Matching entries go into lbList sorted by ascending total time, and a second pass fills
 * their formatted times and copies recent ones into lbSub30List. The two filter buttons rebuild
 * the list adapter from the chosen list, so they show entries only once the database callback has
 * filled both lists.
 */
package com.prilara.hughjarrams.mysterytowntours;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class LeaderboardActivity extends AppCompatActivity {

    String tourCode;
    String bookingCode;
    String emailAddress;
    String teamName;
    String dateAchieved;

    /**
     * Root database reference; onCreate reads only its "Leaderboard" child.
     */
    DatabaseReference lbDatabase = FirebaseDatabase.getInstance().getReference();

    /**
     * Filled from the fields of each matching child before a Leaderboard entry is built from them.
     */
    String tm;
    String tc;
    String tn;
    String em;
    String dt;
    Long tt;
    Leaderboard lb;
    String tourName;

    Button btnClose;
    Button btnViewScores;
    Button btnAllTime;
    Button btnLast30;
    ListView mListView;

    boolean main;

    String backgroundColour;
    String buttons;
    String textColour;
    String webText;
    View background;
    TextView tvWeb;

    String logo;
    ImageView imageViewLogo;

    FirebaseStorage storage = FirebaseStorage.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_leaderboard);

        // Each colour key must hold a non-null string, because the checks below call equals on it;
        // an empty string selects the built-in scheme.
        Bundle extras = getIntent().getExtras();

        tourCode = extras.getString("tourCode");
        bookingCode = extras.getString("bookingCode");
        emailAddress = extras.getString("emailAddress");
        dateAchieved = extras.getString("dateAchieved");
        tourName = extras.getString("tourName");
        teamName = extras.getString("teamName");
        backgroundColour = extras.getString("backgroundColour");
        buttons = extras.getString("buttons");
        textColour = extras.getString("textColour");
        webText = extras.getString("webText");
        logo = extras.getString("logo");
        main = extras.getBoolean("main");

        btnClose = findViewById(R.id.btnClose);
        btnViewScores = findViewById(R.id.btnViewScores);
        btnAllTime = findViewById(R.id.btnAllTime);
        btnLast30 = findViewById(R.id.btnLast30);
        mListView = findViewById(R.id.leaderboardList);
        StorageReference storageReference = storage.getReference();
        imageViewLogo = findViewById(R.id.imageViewLogo);
        background = findViewById(R.id.background);
        tvWeb = findViewById(R.id.textViewWeb);

        // Any empty colour string selects the fixed default scheme. The next condition is its
        // exact opposite, so exactly one of the two blocks runs. The logo is loaded only in the
        // custom branch, so the default keeps what the layout shows.
        if (backgroundColour.equals("") || buttons.equals("") || textColour.equals("")) {
            btnAllTime.setTextColor(Color.parseColor("#FFFFFF"));
            mListView.setBackgroundColor(Color.parseColor("#F55D2F"));
            background.setBackgroundColor(Color.parseColor("#F55D2F"));
            btnAllTime.setBackgroundColor(Color.parseColor("#023569"));
            btnLast30.setBackgroundColor(Color.parseColor("#F55D2F"));
            btnLast30.setTextColor(Color.parseColor("#023569"));
            btnViewScores.setBackgroundColor(Color.parseColor("#023569"));
            btnClose.setBackgroundColor(Color.parseColor("#F55D2F"));
            tvWeb.setBackgroundColor(Color.parseColor("#F55D2F"));
            tvWeb.setText("www.tours.example");

        }

        // Stored colours are hex digits without the leading '#', which is prepended here, e.g.
        // "023569" becomes "#023569". parseColor throws IllegalArgumentException on a malformed
        // value.
        if (!backgroundColour.equals("") && !buttons.equals("") && !textColour.equals("")) {
            // logo is a path relative to the storage root; Glide fetches it asynchronously into
            // imageViewLogo.
            StorageReference logoRef = storageReference.child(logo);

            Glide.with(this).load(logoRef).into(imageViewLogo);

            btnAllTime.setTextColor(Color.parseColor("#" + textColour));
            mListView.setBackgroundColor(Color.parseColor("#" + backgroundColour));
            background.setBackgroundColor(Color.parseColor("#" + backgroundColour));
            btnAllTime.setBackgroundColor(Color.parseColor("#" + buttons));
            btnLast30.setBackgroundColor(Color.parseColor("#" + backgroundColour));
            btnLast30.setTextColor(Color.parseColor("#" + textColour));
            btnViewScores.setBackgroundColor(Color.parseColor("#" + buttons));
            btnClose.setBackgroundColor(Color.parseColor("#" + buttons));
            tvWeb.setBackgroundColor(Color.parseColor("#" + buttons));
            tvWeb.setText(webText);

        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseButtonPressed();
            }
        });

        btnViewScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewScoresButtonPressed();
            }
        });

        btnAllTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllTimeButtonPressed();
            }
        });

        btnLast30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Last30ButtonPressed();
            }
        });

        // A single read, not a live listener, so scores added later appear only after the screen
        // is opened again.
        lbDatabase.child("Leaderboard").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    String id = ds.getKey();
                    // A child with no TourCode gets "NONE", so it matches only when the tour code
                    // itself is "none" in any letter case.
                    if (ds.child("TourCode").getValue() != null) {
                        tc = (String) ds.child("TourCode").getValue();
                    }
                    else {tc = "NONE";}
                    // Tour codes match ignoring case, e.g. "abc1" matches "ABC1".
                    if (tc != null && tc.equalsIgnoreCase(tourCode)) {
                        if (ds.child("TourName").getValue() != null) {
                            tn = (String) ds.child("TourName").getValue();
                        }
                        if (ds.child("TeamName").getValue() != null) {
                            tm = (String) ds.child("TeamName").getValue();
                        }
                        if (ds.child("TotalTime").getValue() != null) {
                            // The Firebase client returns whole numbers as Long, so this cast
                            // needs TotalTime stored as an integer count of seconds.
                            tt = (Long) ds.child("TotalTime").getValue();
                        }
                        if (ds.child("Email").getValue() != null) {
                            em = (String) ds.child("Email").getValue();
                        }
                        if (ds.child("DateAchieved").getValue() != null) {
                            dt = (String) ds.child("DateAchieved").getValue();
                        }
                        lb = new Leaderboard(id, tm, tc, tn, em, dt, tt);
                        lbList.add(lb);
                    }
                    if (lbList != null) {
                        // Ascending by totalTime, so the fastest team is first: 300 against 450
                        // returns -1 and 300 goes first. Equal times return 0 and keep their
                        // order, because Collections.sort is stable.
                        Collections.sort(lbList, new Comparator<Leaderboard>() {
                            @Override
                            public int compare(Leaderboard leaderboard, Leaderboard t1) {
                                if (Objects.equals(leaderboard.totalTime, t1.totalTime)) {
                                    return 0;
                                }
                                return leaderboard.totalTime < t1.totalTime ? -1 : 1;
                            }
                        });
                    }

                    // The adapter is replaced after each child, so the last one set shows the full
                    // sorted list. An empty Leaderboard node never sets an adapter, and the list
                    // stays blank.
                    final SimpleArrayAdapter adapter = new SimpleArrayAdapter(LeaderboardActivity.this, lbList);
                    mListView.setAdapter(adapter);
                }

                // dateAchieved must match day, abbreviated month and two-digit year. The month
                // abbreviation is parsed in English, the language MainActivity writes it in.
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH);
                Date strDate = new Date();

                // Fills totalTimeString for every entry and copies into lbSub30List those dated
                // strictly after now minus 30 calendar days. An entry whose date fails to parse
                // is left out of that list.
                for (int i = 0; i < lbList.size(); i++) {
                        // The cutoff keeps the current time of day, while a parsed date falls at
                        // midnight. An entry dated exactly 30 days ago is therefore before the
                        // cutoff and left out, while one from 29 days ago is kept.
                        Date currentDate = new Date();
                        Calendar cal = new GregorianCalendar();
                        cal.setTime(currentDate);
                        cal.add(Calendar.DAY_OF_MONTH, -30);
                        Date date30DaysAgo = cal.getTime();
                    // Set before parsing, so an entry with an unreadable date still gets a
                    // formatted time for the all-time list.
                    lbList.get(i).totalTimeString = secondsToString(lbList.get(i).totalTime);
                    try {
                            strDate = df.parse(lbList.get(i).dateAchieved);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            continue;
                        }
                        if (strDate.after(date30DaysAgo)) {
                            lbSub30List.add(lbList.get(i));
                        }
                    }
                // Same ordering as lbList, so both views list the fastest time first.
                Collections.sort(lbSub30List, new Comparator<Leaderboard>() {
                    @Override
                    public int compare(Leaderboard leaderboard, Leaderboard t1) {
                        if (Objects.equals(leaderboard.totalTime, t1.totalTime)) {
                            return 0;
                        }
                        return leaderboard.totalTime < t1.totalTime ? -1 : 1;
                    }
                });
            }

            // On a failed or denied read nothing is shown, and both filter buttons then display
            // empty lists.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Reformats each entry's time and swaps in a new adapter over lbList. lbSub30List holds the
     * same objects, so the formatting is shared between them.
     */
    public void AllTimeButtonPressed() {
        for (int i = 0; i < lbList.size(); i++) {
            lbList.get(i).totalTimeString = secondsToString(lbList.get(i).totalTime);
        }
        final SimpleArrayAdapter adapter = new SimpleArrayAdapter(this, lbList);

        mListView.setAdapter(adapter);
    }

    /**
     * Before the database read completes, lbSub30List is empty and this shows an empty list.
     */
    public void Last30ButtonPressed() {
        for (int i = 0; i < lbSub30List.size(); i++) {
            lbSub30List.get(i).totalTimeString = secondsToString(lbSub30List.get(i).totalTime);
        }
        final SimpleArrayAdapter adapter = new SimpleArrayAdapter(this, lbSub30List);

        mListView.setAdapter(adapter);
    }

    /**
     * Returns to the previous screen rather than starting a new one.
     */
    public void ViewScoresButtonPressed() {
        onBackPressed();
    }

    /**
     * Starts a new MainActivity on top; this activity is not finished, so it stays on the back
     * stack.
     */
    public void CloseButtonPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    // The value is a count of seconds, formatted as hh:mm:ss
    private static String secondsToString(long totalSeconds) {
        // Hours wrap at 24. For example, 3725 gives 01:02:05, and 90000 (25 h) gives 01:00:00.
        long hours = TimeUnit.SECONDS.toHours(totalSeconds) % 24;
        // Minutes wrap at 60: 3725 seconds is 62 whole minutes, leaving 2.
        long minutes = TimeUnit.SECONDS.toMinutes(totalSeconds) % 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Full entry list for this tour, shared by the database callback and AllTimeButtonPressed.
     */
    ArrayList<Leaderboard> lbList = new ArrayList<>();
    /**
     * Entries dated within the last 30 days, holding the same objects as lbList.
     */
    ArrayList<Leaderboard> lbSub30List = new ArrayList<>();
}
