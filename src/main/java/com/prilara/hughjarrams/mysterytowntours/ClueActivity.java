/*
 * Runs one team's play through a tour's clues, one position of tour.clues at a time, and keeps the
 * team's progress in the realtime database under History/<bookingCode>. When the tour arrives
 * without clues, onCreate loads them from the tour's Clues node, builds one Clue per child and
 * sorts them by clue number. currentClue is the shared position: the button handlers change it,
 * write it to History as CurrentClue and call setButtons, which picks the controls from the clue's
 * answer (NEXT, READY) and its type (Timer, Decision, MultiButton). A History listener stays
 * attached for the activity's lifetime, so it fires after each of those writes, reloads the
 * counters and reapplies setButtons; onResume reads History once more on every resume. Correct
 * answers, passes, breaks and penalties each write their counts to History, and endTour turns the
 * stored start, end and break times into a tour time before opening the scores screen.
 */
package com.prilara.hughjarrams.mysterytowntours;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ClueActivity extends AppCompatActivity {

    private static final String TAG = ClueActivity.class.getName();
    View background;
    Button btnSubmitAnswer, button1,button2,button3;
    ImageButton btnBreak, btnDirections, btnTech, btnSolve, btnPass;
    EditText txtAnswer;
    TextView txtClueDisplay,timerLabel;
    LinearLayout buttonLayout;
    Long btnSolveVis, btnPassVis, txtAnswerVis, btnBreakVis, btnSubmitVis, btnDirectVis;
    CharSequence btnSolveText, btnPassText,btnDirectText, btnBreakText;
    /**
     * clue is the Clue most recently built by the database load in onCreate. tourBreak is the
     * Break that takeBreak begins and that its OK handler completes. history is the latest
     * ClueHistory appended on a correct answer.
     */
    Clue clue;
    Break tourBreak;
    ClueHistory history;
    /**
     * Scratch slots for the clue being parsed in onCreate: each is filled from its database key,
     * passed to the Clue constructor and then mostly reset before the next child. lc holds the
     * LastClue text. answer holds the latest submission, trimmed and upper-cased.
     */
    String extraInfo,extraInfoURL,tourName, clueAnswer, solve,answer ,clueText, direct, bookingCode, breakText, lc;
    /**
     * breakTimer is the total break time in milliseconds. It is loaded from History BreakTime,
     * grows in takeBreak and when READY is answered at a break stop, and endTour subtracts it from
     * the elapsed time.
     */
    Long ms, breakTimer, tourTime;
    String timeRemaining = "";
    /**
     * The *PenaltyTime sums add minutes times 60, so they count seconds, and they are kept in
     * memory only. The *PenaltyCount values mirror History's DirectionCount, SolutionCount,
     * PassCount and WrongCount and are reloaded from there. directionRequested and
     * solutionRequested count requests for the current clue and are cleared by stopClock.
     * currentClue is a position in the sorted tour.clues, cast to int on every lookup. curClue
     * keeps the position just solved, so its correct popup can be shown after the move.
     */
    long clueNumber = 0, timeSwapBuff = 0, updatedTime = 0, breakTime,
            solutionRequested = 0, solutionCount = 0, passCount = 0, directionRequested = 0, directionsCount = 0,
            curClue = 0, wrongPenaltyTime, directionPenaltyTime, solvePenaltyTime, passPenaltyTime,
            wrongPenaltyCount = 0, directionPenaltyCount = 0, solutionPenaltyCount = 0, passPenaltyCount = 0,
            currentClue = 0, timeToSolveClue;
    /**
     * qnSolved stays null until the first stopClock. SubmitAnswerButtonPressed writes a clue's
     * per-clue record only once it is set.
     */
    String  qnStart, tourStartedString, tourEndString, qnSolved, solveTimeString, startTimeString,dateAchieved;
    boolean lastClue = false, main, tourComplete;
    /**
     * Distinct wrong answers for the current clue, in upper case. They are written as
     * WrongAnswer1..n and cleared when play moves on through a correct answer or a pass. The
     * list's size is what caps charged wrong answers at four.
     */
    ArrayList<String> wrongAnswerList = new ArrayList<String>();
    Handler timerHandler = new Handler();
    /**
     * The first three are per-clue flags, written with the clue's record and reset after a correct
     * answer. breakAction is set by the break confirmation, and it makes the next correct answer
     * call takeBreak instead of advancing the position.
     */
    boolean requestedDirection = false, requestedSolution = false, passed = false, breakAction = false;
    Date beginTime, solveTime, startTime;
    /**
     * Four references to the database root. Every path is built from one of them, so reads and
     * writes all meet at History/<bookingCode>.
     */
    DatabaseReference clueDatabase = FirebaseDatabase.getInstance().getReference();
    DatabaseReference historyDatabase = FirebaseDatabase.getInstance().getReference();
    DatabaseReference writeDatabase = FirebaseDatabase.getInstance().getReference();
    DatabaseReference scoreDatabase = FirebaseDatabase.getInstance().getReference();
    /**
     * lgStart and lgSolve are epoch milliseconds set by startClock and stopClock, and are stored
     * as QuestionStartTime and QuestionSolveTime. tourStartedTime comes from History or from the
     * first READY answer, and endTour unboxes it. timeLeft is the countdown's remaining
     * milliseconds.
     */
    Long timerStart = 0L, tourEndedTime, tsLongSolve, tsLongStart, tourStartedTime, lgStart, lgSolve,
            timeInMilliseconds = 0L, diff = 0L, timeLeft = 0L;
    /**
     * When previous is true, btnBreak steps back one position. When nxt is true, btnPass steps
     * forward without a penalty. Handlers and onResume set both flags. tourStopped mirrors History
     * TourEnded and picks the branch endTour takes; cf turns on the checkout request.
     */
    boolean tourStarted, previous = false, cf, tourStopped = false, nxt = true;
    String button1Text = "", button2Text = "", button3Text ="", clueType = "", passAnswer = "", teamName;
    /**
     * timerDuration is in seconds, and callers multiply it by 1000. failureNext and passNext are
     * target positions, where 0 means no target. easy becomes 1 when a STANDARD button is pressed
     * and is passed to the scores screen. breakStart and breakEnd are epoch milliseconds.
     */
    Long timerDuration = 0L, failureNext = 0L, passNext = 0L, easy = 0L, breakStart = 0L, breakEnd = 0L;
    /**
     * url is the base for the checkout request and is also passed on to the screens started from
     * here. uName and password supply the Basic credentials for that request.
     */
    String emailAddress, url, password, company = "";
    /**
     * Both lists are only appended to in memory and are never written to the database.
     */
    ArrayList<ClueHistory> historyList = new ArrayList<>();
    ArrayList<Break> breakList = new ArrayList<>();

    /**
     * Kept as a field because the follow-up pass dialog is built inside the first dialog's Yes
     * handler.
     */
    AlertDialog.Builder dialog2;

    ArrayList<Clue> clueList = new ArrayList<>();
    Tour tour;
    DateFormat df;
    String uName;

    ColourScheme cs = new ColourScheme();

    /**
     * Scratch lists filled for one clue at a time in onCreate. They are copied into each Clue and
     * then cleared, so every clue gets only its own entries.
     */
    ArrayList<String> answerList = new ArrayList<>();
    ArrayList<String> wrongList = new ArrayList<>();
    ArrayList<String> wrongPopupList = new ArrayList<>();
    ArrayList<Long> nextClueList = new ArrayList<>();
    String correctPopup = "", passPopup ="";
    String source;
    /**
     * The active countdown, or null. setButtons starts a countdown only when this is null. Code
     * that moves to another Timer clue therefore either nulls it first or calls startTimer itself.
     * onPause cancels the countdown without nulling it, so the listener's setButtons does not
     * replace the time still left.
     */
    CountDownTimer tmr = null;
    /**
     * Kept so that onDestroy can remove the same listener instance it registered.
     */
    ValueEventListener historyListener;
    /**
     * The end-of-adventure dialog is shown once, although setButtons runs after every History
     * write.
     */
    boolean endDialogShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds the content, or the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_clue);

        btnTech = findViewById(R.id.btnTechSupport);
        btnBreak = findViewById(R.id.btnBreak);
        btnDirections = findViewById(R.id.btnDirect);
        btnSolve = findViewById(R.id.btnSolve);
        btnPass = findViewById(R.id.btnPass);
        // Pass starts out as the forward arrow. Handlers swap in the pass icon once a clue needs
        // an answer.
        btnPass.setBackgroundColor(Color.parseColor("#023569"));
        btnPass.setImageResource(R.drawable.nexttrans);
        btnSubmitAnswer = findViewById(R.id.btnSubmitAnswer);
        timerLabel = findViewById(R.id.timerLabel);
        buttonLayout = findViewById(R.id.buttonLayout);
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        button3 = findViewById(R.id.button3);


        // classFrom is dereferenced straight away, so every caller must supply it.
        Bundle extras = getIntent().getExtras();

        breakTimer = 0L;
        source = extras.getString("classFrom");
        // Only these two callers pass a clue list. If tour.clues is also empty, the database load
        // below appends to this same list and then assigns it to tour.clues.
        if(source.equalsIgnoreCase("MultiButton")|| source.equalsIgnoreCase("web")) {
            clueList = (ArrayList<Clue>) extras.getSerializable("clues");
        }
        tour = (Tour) extras.getSerializable("tour");
        // This is the starting position. The History listener and onResume overwrite it with the
        // stored CurrentClue whenever one exists.
        currentClue = extras.getLong("currentClue");
        uName = extras.getString("uName");
        password = extras.getString("password");
        url = extras.getString("url");
        bookingCode = extras.getString("bookingCode");
        dateAchieved = extras.getString("dateAchieved");
        emailAddress = extras.getString("emailAddress");
        teamName = extras.getString("teamName");
        cf = extras.getBoolean("cf");
        main = extras.getBoolean("main");
        company = extras.getString("company");

        txtClueDisplay = findViewById(R.id.txtClueDisplay);

        txtClueDisplay.setMovementMethod(new ScrollingMovementMethod());

        btnSubmitAnswer.setVisibility(View.INVISIBLE);
        txtAnswer = findViewById(R.id.txtAnswer);
        txtAnswer.setVisibility(View.INVISIBLE);

        background = findViewById(R.id.background);
        // If any of the three main colours is blank, the tour gets the built-in scheme. Otherwise
        // each stored value is a hex string without '#', and a malformed one makes
        // Color.parseColor throw. clueText1 is read only in the second branch.
        if (tour.cs.background1.equals("") || tour.cs.buttons1.equals("") || tour.cs.text1.equals("")) {
            btnSubmitAnswer.setTextColor(Color.parseColor("#FFFFFF"));
            btnSubmitAnswer.setText("SUBMIT");
            btnSubmitAnswer.setBackgroundColor(Color.parseColor("#023569"));
            background.setBackgroundColor(Color.parseColor("#F55D2F"));
            btnTech.setBackgroundColor(Color.parseColor("#023569"));



            // Tech support starts hidden here, but setButtons makes it visible again for most clue
            // types.
            btnTech.setVisibility(View.INVISIBLE);
            btnSolve.setBackgroundColor(Color.parseColor("#023569"));
            btnDirections.setBackgroundColor(Color.parseColor("#023569"));
            btnPass.setBackgroundColor(Color.parseColor("#023569"));
            btnBreak.setBackgroundColor(Color.parseColor("#023569"));

        } else {
            btnSubmitAnswer.setTextColor(Color.parseColor("#" + tour.cs.text1));
            btnSubmitAnswer.setText("SUBMIT");
            btnSubmitAnswer.setBackgroundColor(Color.parseColor("#" + tour.cs.buttons1));
            background.setBackgroundColor(Color.parseColor("#" + tour.cs.background1));
            txtClueDisplay.setTextColor(Color.parseColor("#" + tour.cs.clueText1));

            btnTech.setBackgroundColor(Color.parseColor("#" + tour.cs.buttons1));
            btnBreak.setBackgroundColor(Color.parseColor("#" + tour.cs.buttons1));
            btnPass.setBackgroundColor(Color.parseColor("#" + tour.cs.buttons1));
            btnSolve.setBackgroundColor(Color.parseColor("#" + tour.cs.buttons1));
            btnDirections.setBackgroundColor(Color.parseColor("#" + tour.cs.buttons1));


            button1.setBackgroundColor(Color.parseColor("#" + tour.cs.buttons1));
            button2.setBackgroundColor(Color.parseColor("#" + tour.cs.buttons1));
            button3.setBackgroundColor(Color.parseColor("#" + tour.cs.buttons1));

        }
        // Each control hands off to one handler below. These listeners are the only entry points
        // from the team's input.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button1Pressed();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button2Pressed();
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button3Pressed();
            }
        });
        btnBreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BreakButtonPressed();
            }
        });
        btnDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DirectionsButtonPressed();
            }
        });
        btnSolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SolutionButtonPressed();
            }
        });
        btnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PassButtonPressed();
            }
        });
        btnTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TechButtonPressed();
            }
        });
        btnSubmitAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubmitAnswerButtonPressed();
            }
        });
        // Stamps the question's start time. The History listener stamps it again each time it
        // fires.
        startClock();
        // Clues are fetched only when the tour arrived without any; otherwise tour.clues is used
        // as it was passed.
        if (tour.clues.size() == 0) {
            DatabaseReference dbc = clueDatabase.child("Tours/Tour/" + tour.tourCode + "/Clues/");

            // A one-time read of every clue under the tour. Each child is scanned four times, once
            // for each list key, and then its single-value keys are read before it becomes one
            // Clue.
            dbc.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each child under Clues becomes one Clue.
                    for (DataSnapshot clueSnapshot : dataSnapshot.getChildren()) {
                        for (DataSnapshot dsp : clueSnapshot.getChildren()) {

                            if (dsp.getKey().equalsIgnoreCase("AnswerList")) {
                                int count = 0;

                                // Entries are read in numeric order, and the loop runs once for
                                // each child. With ClueAnswer1 and ClueAnswer2 present, count goes
                                // 0, 1, 2 and both are read. With only ClueAnswer2, count stays 0,
                                // ClueAnswer1 is looked up on every pass and nothing is read.
                                // Numbering must therefore start at 1 and have no gaps.
                                for (DataSnapshot answerItem : dsp.getChildren()) {

                                    // the counter only advances past entries that exist
                                    if (dsp.child("/" + "ClueAnswer" + (count + 1)).getValue() != null) {
                                        String alternativeAnswer = (String) dsp.child("/" + "ClueAnswer" + (count + 1)).getValue();
                                        answerList.add(alternativeAnswer);
                                        ++count;
                                    }
                                }
                            }
                        }

                        for (DataSnapshot dsp : clueSnapshot.getChildren()) {

                            // NextClueN is the target position for ClueAnswerN:
                            // SubmitAnswerButtonPressed looks up an alternative answer's index
                            // here. The Decision buttons use entries 0, 1 and 2. The values are
                            // cast to Long, so they must be stored as whole numbers.
                            if (dsp.getKey().equalsIgnoreCase("NextClueList")) {
                                int count = 0;

                                for (DataSnapshot nextClueItem : dsp.getChildren()) {

                                    if (dsp.child("/" + "NextClue" + (count + 1)).getValue() != null) {
                                        Long nextClue = (Long) dsp.child("/" + "NextClue" + (count + 1)).getValue();
                                        nextClueList.add(nextClue);
                                        ++count;
                                    }
                                }
                            }
                        }

                        for (DataSnapshot dsp : clueSnapshot.getChildren()) {

                            // WrongN pairs with WrongPopupN by index. A submitted answer found in
                            // this list shows the popup at the same index, so the two lists must
                            // have the same length.
                            if (dsp.getKey().equalsIgnoreCase("WrongList")) {
                                int count = 0;

                                for (DataSnapshot wrongItem : dsp.getChildren()) {

                                    if (dsp.child("/" + "Wrong" + (count + 1)).getValue() != null) {
                                        String wrongAnswer = (String) dsp.child("/" +"Wrong" + (count + 1)).getValue();
                                        wrongList.add(wrongAnswer);
                                        ++count;
                                    }
                                }
                            }
                        }

                        for (DataSnapshot dsp : clueSnapshot.getChildren()) {

                            if (dsp.getKey().equalsIgnoreCase("WrongPopup")) {
                                int count = 0;

                                for (DataSnapshot wrongPopupItem : dsp.getChildren()) {

                                    if (dsp.child("/" + "WrongPopup" + (count + 1)).getValue() != null) {
                                        String wrongPopup = (String) dsp.child("/" + "WrongPopup" + (count + 1)).getValue();
                                        wrongPopupList.add(wrongPopup);
                                        ++count;
                                    }
                                }
                            }
                        }

                        // LastClue is text and is compared ignoring case. 'True' marks the end
                        // screen. A correct answer advances only past 'False'; any other value
                        // ends the tour.
                        if (clueSnapshot.child("/" + "LastClue").getValue() != null) {
                            lc = (String) clueSnapshot.child("/" + "LastClue").getValue();

                        }
                        // This value is in seconds. setButtons and the handlers multiply it by
                        // 1000 for CountDownTimer.
                        if (clueSnapshot.child("/" + "TimerDuration").getValue() != null) {
                            timerDuration = (Long) clueSnapshot.child("/" + "TimerDuration").getValue();
                        }
                        // A failureNext of 0 means a failed Timer clue leaves the team where it
                        // is.
                        if (clueSnapshot.child("/" + "FailureNext").getValue() != null) {
                            failureNext = (Long) clueSnapshot.child("/" + "FailureNext").getValue();
                        } else {
                            failureNext = 0L;
                        }
                        // A passNext of 0 means a pass moves to the next position.
                        if (clueSnapshot.child("/" + "PassNext").getValue() != null) {
                            passNext = (Long) clueSnapshot.child("/" + "PassNext").getValue();
                        }

                        if (clueSnapshot.child("/" + "ClueType").getValue() != null) {
                            clueType = (String) clueSnapshot.child("/" + "ClueType").getValue();
                        }

                        if (clueSnapshot.child("/" + "Button1").getValue() != null) {
                            button1Text = (String) clueSnapshot.child("/" + "Button1").getValue();
                        }
                        if (clueSnapshot.child("/" + "Button2").getValue() != null) {
                            button2Text = (String) clueSnapshot.child("/" + "Button2").getValue();
                        }
                        if (clueSnapshot.child("/" + "Button3").getValue() != null) {
                            button3Text = (String) clueSnapshot.child("/" + "Button3").getValue();
                        }
                        if (clueSnapshot.child("/" + "BreakText").getValue() != null) {
                            breakText = (String) clueSnapshot.child("/" + "BreakText").getValue();
                        }
                        // A value above 0 marks a READY clue as a break stop. It is narrowed to
                        // int for the Clue.
                        if (clueSnapshot.child("/" + "BreakTime").getValue() != null) {
                            breakTime = (Long) clueSnapshot.child("/" + "BreakTime").getValue();
                        }
                        if (clueSnapshot.child("/" + "CorrectPopup").getValue() != null) {
                            correctPopup = (String) clueSnapshot.child("/" + "CorrectPopup").getValue();
                        } else{
                            correctPopup = "";
                        }
                        if (clueSnapshot.child("/" + "PassPopup").getValue() != null) {
                            passPopup = (String) clueSnapshot.child("/" + "PassPopup").getValue();
                        } else{
                            passPopup = "";
                        }
                        if (clueSnapshot.child("/" + "ClueAnswer").getValue() != null) {
                            clueAnswer = (String) clueSnapshot.child("/" + "ClueAnswer").getValue();
                        }
                        if (clueSnapshot.child("/" + "ClueText").getValue() != null) {
                            clueText = (String) clueSnapshot.child("/" + "ClueText").getValue();
                        }
                        if (clueSnapshot.child("/" + "Direct").getValue() != null) {
                            direct = (String) clueSnapshot.child("/" + "Direct").getValue();
                        }
                        if (clueSnapshot.child("/" + "Solve").getValue() != null) {
                            solve = (String) clueSnapshot.child("/" + "Solve").getValue();
                        }
                        // ClueNumber is the sort key used below.
                        if (clueSnapshot.child("/" + "ClueNumber").getValue() != null) {
                            clueNumber = (Long) clueSnapshot.child("/" + "ClueNumber").getValue();
                        }
                        if (clueSnapshot.child("/" + "ExtraInfo").getValue() != null) {
                            extraInfo = (String) clueSnapshot.child("/" + "ExtraInfo").getValue();
                        }
                        if (clueSnapshot.child("/" + "ExtraInfoURL").getValue() != null) {
                            extraInfoURL = (String) clueSnapshot.child("/" + "ExtraInfoURL").getValue();
                        }

                        // The four lists are copied because the scratch lists are cleared straight
                        // afterwards and reused for the next child.
                        clue = new Clue(clueText, clueAnswer, direct, solve, (int) breakTime,breakText, lc, clueNumber,
                                new ArrayList<String>(answerList), new ArrayList<Long>(nextClueList), new ArrayList<String>(wrongList),
                                new ArrayList<String>(wrongPopupList),correctPopup,passPopup,clueType,
                        timerDuration, failureNext, button1Text, button2Text, button3Text, passNext,extraInfo,extraInfoURL);
                        clueList.add(clue);

                        answerList.clear();
                        wrongList.clear();
                        wrongPopupList.clear();
                        nextClueList.clear();

                        // Only the fields reset below start fresh for the next clue. clueText and
                        // clueNumber keep the previous clue's value when a clue has no such key.
                        // Without the key, a clue is no break and not the last, and has no
                        // directions or solution (x).
                        lc = "False";
                        breakTime = 0;
                        breakText = "";
                        direct = "x";
                        solve = "x";
                        correctPopup = "";
                        clueType = "";
                        passPopup = "";
                        clueAnswer = "";
                        button1Text = "";
                        button2Text = "";
                        button3Text = "";
                        extraInfo = "";
                        extraInfoURL = "";
                        failureNext = 0L;
                        passNext = 0L;
                        timerDuration = 0L;
                    }
                    // tour.clues now refers to this list. With a MultiButton or web caller, the
                    // list may already hold the clues that were passed in.
                    tour.clues = clueList;

                    // The clues are sorted ascending by clueNumber. A position in tour.clues is
                    // therefore the rank of a clue's number; it equals the number only when the
                    // numbers run from 0 with no gaps. Every stored position, CurrentClue
                    // included, indexes this sorted list.
                    Collections.sort(tour.clues, new Comparator<Clue>() {
                            @Override
                            public int compare(Clue a, Clue b) {
                                return a.clueNumber == b.clueNumber? 0 : a.clueNumber < b.clueNumber? -1 : 1;
                            }
                        });

                    // This runs only after the sort, because setButtons and the clue text both
                    // index tour.clues by currentClue.
                    setButtons();
                    txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
                    txtClueDisplay.setGravity(Gravity.TOP);


                }


                // On failure nothing is retried, and tour.clues stays as it was.
                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value
                }
            });
        }
        // The team's progress node. Every counter, time and position for this booking is read from
        // and written under it.
        DatabaseReference bookingHistory = historyDatabase.child("History/" + bookingCode);

        // This listener stays registered until onDestroy, so it fires once on attach and again after
        // every write under History/<bookingCode>. That includes the many writes this activity
        // makes itself.
        // Each firing restarts the question clock and reapplies setButtons for the stored
        // CurrentClue. It expects tour.clues to already hold that position.
        bookingHistory.addValueEventListener(historyListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Because this runs on every change under History/<bookingCode>, lgStart ends up
                // as the time of the latest write before the clue is solved. For example, a wrong
                // answer's WrongCount write or a directions request moves it forward.
                startClock();

                if (dataSnapshot.child("CurrentClue").getValue() != null) {
                    currentClue = (Long) dataSnapshot.child("CurrentClue").getValue();
                }
                // A negative stored position is clamped to the first clue.
                if (currentClue < 0) {
                    currentClue = 0;
                }
                // For a MultiButton position this first call is skipped. The call after the
                // counters are read runs in every case.
                if (!tour.clues.get((int) currentClue).clueType.equalsIgnoreCase("MultiButton")) {
                    setButtons();
                }

                if (dataSnapshot.child("DirectionCount").getValue() != null) {
                    directionPenaltyCount = (Long) dataSnapshot.child("DirectionCount").getValue();
                }
                if (dataSnapshot.child("SolutionCount").getValue() != null) {
                    solutionPenaltyCount = (Long) dataSnapshot.child("SolutionCount").getValue();
                }
                if (dataSnapshot.child("PassCount").getValue() != null) {
                    passPenaltyCount = (Long) dataSnapshot.child("PassCount").getValue();
                }
                if (dataSnapshot.child("WrongCount").getValue() != null) {
                    wrongPenaltyCount = (Long) dataSnapshot.child("WrongCount").getValue();
                }

                if (dataSnapshot.child("EasyCount").getValue() != null) {
                    easy = (Long) dataSnapshot.child("EasyCount").getValue();
                }
                if (dataSnapshot.child("BreakStart").getValue() != null) {
                    breakStart = (Long) dataSnapshot.child("BreakStart").getValue();
                }
                // A stored TourEnded of true makes endTour only reload the totals rather than
                // write them.
                if (dataSnapshot.child("TourEnded").getValue() != null) {
                    tourStopped = (Boolean) dataSnapshot.child("TourEnded").getValue();
                }
                if (dataSnapshot.child("TourStartTime").getValue() != null) {
                    tourStartedTime = (Long) dataSnapshot.child("TourStartTime").getValue();
                }
                // When the key is absent, the tour counts as not started, so the first READY
                // answer can still record the start time.
                if (dataSnapshot.child("TourStarted").getValue() != null) {
                    tourStarted = (Boolean) dataSnapshot.child("TourStarted").getValue();
                }
                else {
                    tourStarted = false;
                }
                // When BreakTime is absent, the accumulated break time is reset to 0.
                if (dataSnapshot.child("BreakTime").getValue() != null) {
                    breakTimer = (Long) dataSnapshot.child("BreakTime").getValue();
                }else{
                    breakTimer = 0L;
                }

                setButtons();
                txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
                txtClueDisplay.setGravity(Gravity.TOP);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Failed to read value

            }
        });
    }
    /**
     * Sets the controls for tour.clues[currentClue]. The last-clue and MultiButton checks do not
     * return, so the branch chain below still runs afterwards; in the MultiButton case it runs for
     * the advanced position. This is called after nearly every state change and from the History
     * listener, so it must tolerate repeats. The Timer branch therefore only starts a countdown
     * when none exists, and the end dialog is shown only once.
     */
    void setButtons() {
        // Returns the scrolling clue text to its top for the clue now shown.
        txtClueDisplay.scrollTo(0,0);

        // endDialogShown guards against the many repeated calls. The dialog cannot be cancelled,
        // so pressing OK, which calls endTour, is the only way on.
        if(tour.clues.get((int) currentClue).lastClue.equalsIgnoreCase("True") && !endDialogShown){
            endDialogShown = true;
            btnBreak.setVisibility(View.INVISIBLE);
            btnDirections.setVisibility(View.INVISIBLE);
            btnSolve.setVisibility(View.INVISIBLE);
            btnPass.setVisibility(View.INVISIBLE);
            btnTech.setVisibility(View.INVISIBLE);
            btnSubmitAnswer.setVisibility(View.INVISIBLE);
            txtAnswer.setVisibility(View.INVISIBLE);
            txtClueDisplay.setVisibility(View.INVISIBLE);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("End of adventure!");
            builder.setMessage(tour.clues.get((int) currentClue).clueText);
            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            endTour();
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
        // A MultiButton clue is played in the MultiButton activity. currentClue is advanced first
        // and sent as clueNumber, so that screen gets the following position. For example, a
        // MultiButton clue at position 5 sends 6, and the chain below then sets the controls for
        // position 6. The new position is not written to History here.
        if(tour.clues.get((int) currentClue).clueType.equalsIgnoreCase("MultiButton")) {

            Intent intent1 = new Intent(this, MultiButton.class);

            Bundle extras1 = new Bundle();
            currentClue = currentClue + 1;
            extras1.putSerializable("tour", tour);
            extras1.putLong("clueNumber", currentClue);
            extras1.putString("bookingCode",bookingCode);
            extras1.putString("emailAddress", emailAddress);
            extras1.putString("dateAchieved", dateAchieved);
            extras1.putString("teamName", teamName);
            extras1.putString("uName", uName);
            extras1.putString("password", password);
            extras1.putBoolean("cf", cf);
            extras1.putString("url",url);
            extras1.putBoolean("main",main);
            extras1.putBoolean("tourComplete",tourComplete);

            extras1.putString("company", company);
            intent1.putExtras(extras1);
            startActivity(intent1);

        }

        // Position 0 is always shown as an information screen, whatever its answer, and so is any
        // NEXT clue. Pass and tech support are shown, answer entry is hidden, and btnBreak is left
        // as it was.
        if (tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("NEXT") || currentClue == 0) {
            btnSubmitAnswer.setVisibility(View.INVISIBLE);
            txtAnswer.setVisibility(View.INVISIBLE);
            btnTech.setVisibility(View.VISIBLE);
            btnPass.setVisibility(View.VISIBLE);
            btnDirections.setVisibility(View.INVISIBLE);
            btnSolve.setVisibility(View.INVISIBLE);
            buttonLayout.setVisibility(View.GONE);
            timerLabel.setVisibility(View.GONE);
        }
        else if (tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("READY") && currentClue > 0
                && tour.clues.get((int) currentClue).breakTime == 0) {
            // A READY clue without break time waits for the word READY. previous is set, so
            // btnBreak steps back. setButtons never clears previous and never touches nxt, so
            // callers reset those flags themselves.
            btnTech.setVisibility(View.INVISIBLE);
            btnPass.setVisibility(View.INVISIBLE);
            btnDirections.setVisibility(View.INVISIBLE);
            btnSolve.setVisibility(View.INVISIBLE);
            btnSubmitAnswer.setVisibility(View.VISIBLE);
            txtAnswer.setVisibility(View.VISIBLE);
            timerLabel.setVisibility(View.GONE);
            previous = true;
        }
        else if (tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("READY") && currentClue > 0
                && tour.clues.get((int) currentClue).breakTime > 0) {
            // A READY clue with break time is a break stop. The three Decision buttons are hidden
            // here too, in case the previous clue showed them.
            btnTech.setVisibility(View.VISIBLE);
            btnBreak.setVisibility(View.INVISIBLE);
            btnPass.setVisibility(View.INVISIBLE);
            btnDirections.setVisibility(View.INVISIBLE);
            btnSolve.setVisibility(View.INVISIBLE);
            btnSubmitAnswer.setVisibility(View.VISIBLE);
            txtAnswer.setVisibility(View.VISIBLE);
            button1.setVisibility(View.INVISIBLE);
            button2.setVisibility(View.INVISIBLE);
            button3.setVisibility(View.INVISIBLE);
            timerLabel.setVisibility(View.GONE);
            previous = true;
        }
        else {
            // Every other clue is an ordinary, Timer or Decision clue.
            btnTech.setVisibility(View.VISIBLE);
            if (tour.clues.get((int) currentClue).clueType.equalsIgnoreCase("Timer")) {

                btnSubmitAnswer.setVisibility(View.VISIBLE);
                txtAnswer.setVisibility(View.VISIBLE);
                btnTech.setVisibility(View.VISIBLE);
                btnPass.setVisibility(View.INVISIBLE);
                btnDirections.setVisibility(View.INVISIBLE);
                btnSolve.setVisibility(View.INVISIBLE);
                btnBreak.setVisibility(View.INVISIBLE);
                buttonLayout.setVisibility(View.GONE);
                timerLabel.setVisibility(View.VISIBLE);
                // A countdown starts only when none exists, so repeated calls from the listener
                // leave a running or paused one alone. For example, a TimerDuration of 90 starts a
                // countdown of 90000 ms.
                if (tmr == null) {
                    startTimer(tour.clues.get((int) currentClue).timerDuration * 1000);
                }
            }
            else if (tour.clues.get((int) currentClue).clueType.equalsIgnoreCase("Decision")) {

                // A Decision clue is answered only with button1 to button3, so answer entry is
                // removed from the layout.
                btnSubmitAnswer.setVisibility(View.GONE);
                txtAnswer.setVisibility(View.GONE);
                btnTech.setVisibility(View.VISIBLE);
                btnPass.setVisibility(View.INVISIBLE);
                btnDirections.setVisibility(View.INVISIBLE);
                btnSolve.setVisibility(View.INVISIBLE);
                btnBreak.setVisibility(View.INVISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
                txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
                txtClueDisplay.setGravity(Gravity.TOP);
                // A button with blank text is hidden. button3Pressed relies on these visibilities
                // to choose its target index.
                if (!tour.clues.get((int) currentClue).button1.equals("")) {
                    button1.setVisibility(View.VISIBLE);
                    button1.setText(tour.clues.get((int) currentClue).button1);
                } else {
                    button1.setVisibility(View.INVISIBLE);
                }
                if (!tour.clues.get((int) currentClue).button2.equals("")) {
                    button2.setVisibility(View.VISIBLE);
                    button2.setText(tour.clues.get((int) currentClue).button2);
                } else {
                    button2.setVisibility(View.INVISIBLE);
                }
                if (!tour.clues.get((int) currentClue).button3.equals("")) {
                    button3.setVisibility(View.VISIBLE);
                    button3.setText(tour.clues.get((int) currentClue).button3);
                } else {
                    button3.setVisibility(View.INVISIBLE);
                }


                timerLabel.setVisibility(View.GONE);
            } else {

                // An ordinary clue with answer entry, Pass, Solution and possibly Directions.
                button1.setVisibility(View.INVISIBLE);
                button2.setVisibility(View.INVISIBLE);
                button3.setVisibility(View.INVISIBLE);
                btnPass.setVisibility(View.VISIBLE);
                    // Directions are hidden when the directions text equals the solution text,
                    // ignoring case. A clue whose two texts are both 'x' therefore shows no
                    // directions button.
                    if (tour.clues.get((int) currentClue).direct.equalsIgnoreCase(tour.clues.get((int) currentClue).solve)) {
                        btnDirections.setVisibility(View.INVISIBLE);
                    }
                    else {
                        btnDirections.setVisibility(View.VISIBLE);
                    }
                // Solution and Pass stay visible even when the solution text is 'x'. Their
                // handlers then answer with a READY prompt.
                btnSolve.setVisibility(View.VISIBLE);
                btnBreak.setVisibility(View.INVISIBLE);
                btnTech.setVisibility(View.VISIBLE);
                btnSubmitAnswer.setVisibility(View.VISIBLE);
                txtAnswer.setVisibility(View.VISIBLE);
                timerLabel.setVisibility(View.GONE);



            }
        }
    }
    /**
     * Takes the Decision path stored first in nextClueList.
     */
    private void button1Pressed(){
        // Choosing STANDARD records EasyCount as 1. easy is later passed to the scores screen.
        if(button1.getText().equals("STANDARD")){
            easy = 1L;
            writeDatabase.child("History/" + bookingCode + "/" + "EasyCount").setValue(easy);
        }
        // Cancelling and clearing the countdown lets setButtons start a fresh one if the chosen
        // clue is a Timer clue.
        if(tmr != null){
            tmr.cancel();
            tmr = null;
            Log.d("Time Left", "Time left is " + timeLeft);
        }
        // nextClueList must have an entry at index 0. Its value is a position in tour.clues.
        currentClue = tour.clues.get((int) currentClue).nextClueList.get(0);
        txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
        txtClueDisplay.setGravity(Gravity.TOP);
        // This write also fires the History listener, which applies setButtons again for the same
        // position.
        writeDatabase.child("History/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);

        setButtons();
    }
    /**
     * Takes the Decision path stored second in nextClueList, with the same STANDARD and countdown
     * handling as button1Pressed.
     */
    private void button2Pressed(){
        if(button2.getText().equals("STANDARD")){
            easy = 1L;
            writeDatabase.child("History/" + bookingCode + "/" + "EasyCount").setValue(easy);
        }
        if(tmr != null){
            tmr.cancel();
            tmr = null;
            Log.d("Time Left", "Time left is " + timeLeft);
        }
        // nextClueList must have an entry at index 1.
        currentClue = tour.clues.get((int) currentClue).nextClueList.get(1);
        txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
        txtClueDisplay.setGravity(Gravity.TOP);
        writeDatabase.child("History/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);

        setButtons();
    }
    private void button3Pressed(){
        // When button1 and button2 are both shown, button3 is the third path and uses entry 2.
        // Otherwise entry 0 is used; for example, a clue with text only for button3 sends the team
        // to nextClueList's first entry.
        if(button1.getVisibility() == View.VISIBLE  && button2.getVisibility() == View.VISIBLE) {
            currentClue = tour.clues.get((int) currentClue).nextClueList.get(2);
        }
        else{
            currentClue = tour.clues.get((int) currentClue).nextClueList.get(0);
        }
        if(tmr != null){
            tmr.cancel();
            tmr = null;
            Log.d("Time Left", "Time left is " + timeLeft);
        }
        txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
        txtClueDisplay.setGravity(Gravity.TOP);

        writeDatabase.child("History/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);

        setButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown is cancelled but tmr is kept, so the listener's setButtons does not start
        // a full new one. onResume restarts it from timeLeft.
        if(tmr != null) {
            tmr.cancel();
            Log.d("Time Left", "Time left is " + timeLeft);
        }
        // Saves the position so that the next opening of the screen resumes here.
        writeDatabase.child("History/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the persistent listener that onCreate registered. Otherwise it would go on
        // updating this finished activity's views on every History change.
        historyDatabase.child("History/" + bookingCode).removeEventListener(historyListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first one right after onCreate. It reads History
        // once, sets the icons and the nxt and previous flags for the stored position, and then
        // calls setButtons.
        DatabaseReference waitingRef = historyDatabase.child("History/" + bookingCode);
        waitingRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String key = dataSnapshot.getKey();

                if (dataSnapshot.child("CurrentClue").getValue() != null) {
                    currentClue = (Long) dataSnapshot.child("CurrentClue").getValue();
                }
                if (currentClue < 0) {
                    currentClue = 0;
                }
                if (dataSnapshot.child("DirectionCount").getValue() != null) {
                    directionPenaltyCount = (Long) dataSnapshot.child("DirectionCount").getValue();
                }
                if (dataSnapshot.child("SolutionCount").getValue() != null) {
                    solutionPenaltyCount = (Long) dataSnapshot.child("SolutionCount").getValue();
                }
                if (dataSnapshot.child("PassCount").getValue() != null) {
                    passPenaltyCount = (Long) dataSnapshot.child("PassCount").getValue();
                }
                if (dataSnapshot.child("WrongCount").getValue() != null) {
                    wrongPenaltyCount = (Long) dataSnapshot.child("WrongCount").getValue();
                }

                if (dataSnapshot.child("BreakStart").getValue() != null) {
                    breakStart = (Long) dataSnapshot.child("BreakStart").getValue();
                }

                // A NEXT clue turns Pass into the forward arrow and sets both flags, so Pass steps
                // forward and btnBreak steps back.
                if (tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("NEXT") ) {
                    btnTech.setVisibility(View.INVISIBLE);
                    btnSubmitAnswer.setVisibility(View.INVISIBLE);
                    txtAnswer.setVisibility(View.INVISIBLE);
                    btnPass.setImageResource(R.drawable.nexttrans);
                    btnPass.setVisibility(View.VISIBLE);
                    btnBreak.setImageResource(R.drawable.backtrans);
                    btnBreak.setVisibility(View.INVISIBLE);
                    btnDirections.setVisibility(View.INVISIBLE);
                    btnSolve.setVisibility(View.INVISIBLE);
                    nxt = true;
                    previous = true;
                }
                else if (tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("READY") && tour.clues.get((int) currentClue).breakTime == 0) {
                    // A READY clue without break time gets the break and pass icons back, and both
                    // flags are cleared.
                    btnTech.setVisibility(View.INVISIBLE);
                    btnBreak.setImageResource(R.drawable.breaktrans);
                    btnPass.setImageResource(R.drawable.passtrans);

                    previous = false;
                    nxt = false;
                    btnBreak.setVisibility(View.INVISIBLE);
                    btnBreak.setEnabled(true);
                    btnPass.setVisibility(View.INVISIBLE);
                    btnSubmitAnswer.setVisibility(View.VISIBLE);
                    txtAnswer.setVisibility(View.VISIBLE);
                    btnDirections.setVisibility(View.INVISIBLE);
                    btnSolve.setVisibility(View.INVISIBLE);
                    button1.setVisibility(View.INVISIBLE);
                    button2.setVisibility(View.INVISIBLE);
                    button3.setVisibility(View.INVISIBLE);


                }

                else if (tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("READY") && tour.clues.get((int) currentClue).breakTime > 0) {
                    // At a break stop both flags are cleared too, and only answer entry and tech
                    // support stay.
                    btnTech.setVisibility(View.VISIBLE);

                    previous = false;
                    nxt = false;
                    btnBreak.setVisibility(View.INVISIBLE);
                    btnBreak.setEnabled(true);
                    btnPass.setVisibility(View.INVISIBLE);
                    btnSubmitAnswer.setVisibility(View.VISIBLE);
                    txtAnswer.setVisibility(View.VISIBLE);
                    btnDirections.setVisibility(View.INVISIBLE);
                    btnSolve.setVisibility(View.INVISIBLE);
                    button1.setVisibility(View.INVISIBLE);
                    button2.setVisibility(View.INVISIBLE);
                    button3.setVisibility(View.INVISIBLE);


                }
                else if(tour.clues.get((int) currentClue).clueType.equalsIgnoreCase("Timer")){
                    // A Timer clue shows only answer entry and tech support while its countdown
                    // decides what follows.
                    btnTech.setVisibility(View.VISIBLE);
                    btnBreak.setVisibility(View.INVISIBLE);
                    btnPass.setVisibility(View.INVISIBLE);
                    btnSubmitAnswer.setVisibility(View.VISIBLE);
                    txtAnswer.setVisibility(View.VISIBLE);
                    btnDirections.setVisibility(View.INVISIBLE);
                    btnSolve.setVisibility(View.INVISIBLE);
                    button1.setVisibility(View.INVISIBLE);
                    button2.setVisibility(View.INVISIBLE);
                    button3.setVisibility(View.INVISIBLE);

                    // Restarts the countdown from the time left at its last tick, or from its
                    // full time before the first. Before any countdown timeLeft is 0, and
                    // setButtons below starts the full one.
                    if (timeLeft > 0) {
                        timerResume();
                    }
                }
                else if(tour.clues.get((int) currentClue).clueType.equalsIgnoreCase("Decision")){
                    // A Decision clue hides answer entry; setButtons below shows its buttons.
                    btnTech.setVisibility(View.VISIBLE);
                    btnBreak.setVisibility(View.INVISIBLE);
                    btnPass.setVisibility(View.INVISIBLE);
                    btnSubmitAnswer.setVisibility(View.INVISIBLE);
                    txtAnswer.setVisibility(View.INVISIBLE);
                    btnDirections.setVisibility(View.INVISIBLE);
                    btnSolve.setVisibility(View.INVISIBLE);

                }
                else {
                    // An ordinary clue gets the pass and break icons and answer entry. Directions
                    // appear only when their text differs from the solution text.
                    btnTech.setVisibility(View.VISIBLE);
                    btnSubmitAnswer.setVisibility(View.VISIBLE);
                    txtAnswer.setVisibility(View.VISIBLE);
                    btnPass.setImageResource(R.drawable.passtrans);
                    btnPass.setVisibility(View.VISIBLE);

                    btnBreak.setImageResource(R.drawable.breaktrans);
                    btnBreak.setVisibility(View.INVISIBLE);

                    if (tour.clues.get((int) currentClue).direct.equalsIgnoreCase(tour.clues.get((int) currentClue).solve)) {
                        btnDirections.setVisibility(View.INVISIBLE);
                    } else {
                        btnDirections.setVisibility(View.VISIBLE);
                    }
                    button1.setVisibility(View.INVISIBLE);
                    button2.setVisibility(View.INVISIBLE);
                    button3.setVisibility(View.INVISIBLE);
                    btnSolve.setVisibility(View.VISIBLE);
                    nxt = false;
                    previous = false;
                }
                // Indoor tours show hint icons in place of the directions and solution icons.
                if (!tour.gameType.equalsIgnoreCase("Indoor")) {
                    btnDirections.setImageResource(R.drawable.directtrans);
                } else {
                    btnDirections.setImageResource(R.drawable.quickhinttrans);
                }
                if (!tour.gameType.equalsIgnoreCase("Indoor")) {
                    btnSolve.setImageResource(R.drawable.soltrans);
                } else {
                    btnSolve.setImageResource(R.drawable.majorhinttrans);
                }
                if (dataSnapshot.child("TourStarted").getValue() != null) {
                    tourStarted = (Boolean) dataSnapshot.child("TourStarted").getValue();
                }
                else {
                    tourStarted = false;
                }
                if (dataSnapshot.child("BreakTime").getValue() != null) {
                    breakTimer = (Long) dataSnapshot.child("BreakTime").getValue();
                }else{
                    breakTimer = 0L;
                }

                // setButtons then sets most visibilities again. What survives from above are the
                // icons, the nxt and previous flags and any countdown restarted by timerResume.
                setButtons();
                txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
                txtClueDisplay.setGravity(Gravity.TOP);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Failed to read value
            }
        });
    }

    public void TechButtonPressed(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);// if you press Back button this dialog will not close
        builder.setTitle(tour.techText);
        builder.setMessage("If you experience technical issues or business closures during your adventure, please call or text \n(555) 010-0199. \nWould you like to call now?");
        // Yes opens the dialer with the number filled in through callSupportPhone; the team still
        // has to place the call.
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callSupportPhone("5550100199");
                        dialog.dismiss();
                    }
                });
        // A null listener just closes the dialog.
        builder.setNegativeButton("No",null);
        builder.create().show();

    }
    private void callSupportPhone(String phone) {
        // ACTION_DIAL only opens the dialer with the number, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",phone, null));
        startActivity(intent);
    }
    public void SubmitAnswerButtonPressed(){
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // The answer is trimmed and upper-cased. clueAnswer is compared ignoring case, but
        // answerList.contains compares exactly, so alternatives match only when stored in upper
        // case. For example, a stored 'Red Door' never matches the submitted 'RED DOOR'.
        answer = txtAnswer.getText().toString().trim();
        answer = answer.toUpperCase();

        df = DateFormat.getDateInstance(DateFormat.LONG);
        // Recorded as this attempt's start time for the ClueHistory built below.
        startTime = new Date();
        // TourCode is rewritten on every submission, and like every write here it fires the
        // History listener.
        writeDatabase.child("History" + "/" + bookingCode + "/" + "TourCode").setValue(tour.tourCode);

        // A blank answer is never correct, even on a clue whose stored answer is blank.
        if (!answer.equals("") && (answer.equalsIgnoreCase(tour.clues.get((int) currentClue).clueAnswer)
                || tour.clues.get((int) currentClue).answerList.contains(answer))) {

            // Positions 0 and 1 never stop the clock. qnSolved therefore stays null, and no
            // per-clue record is written, until a later clue is solved or a pass calls stopClock.
            if(currentClue >= 2) {
                stopClock();
            }
            // On a Timer clue, tmr is expected to be non-null here, since a countdown is created
            // when a Timer clue is shown or resumed. It stays set, so that the History listener's
            // setButtons does not start this clue's countdown again.
            if (tour.clues.get((int) currentClue).clueType.equalsIgnoreCase("Timer")){
                tmr.cancel();
                Log.d("Time Left", "Time left is " + timeLeft);
            }
            // These three blocks set the controls for the clue just solved. The setButtons call
            // after the move replaces most of them.
            if(tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("NEXT")){
                btnBreak.setImageResource(R.drawable.backtrans);
                btnBreak.setVisibility(View.VISIBLE);

                btnSubmitAnswer.setVisibility(View.INVISIBLE);
                txtAnswer.setVisibility(View.INVISIBLE);

                nxt = true;
                previous = true;
            }
            if(tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("READY") &&
                    tour.clues.get((int) currentClue).breakTime == 0){
                btnBreak.setImageResource(R.drawable.breaktrans);
                btnPass.setImageResource(R.drawable.passtrans);

                previous = false;
                nxt = false;
                btnBreak.setVisibility(View.INVISIBLE);
                btnPass.setVisibility(View.VISIBLE);
                btnSubmitAnswer.setVisibility(View.VISIBLE);
                txtAnswer.setVisibility(View.VISIBLE);
            }
            if (tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("READY") &&
                    tour.clues.get((int) currentClue).breakTime>0){
                btnTech.setVisibility(View.VISIBLE);
                previous = false;
                nxt = false;
                btnBreak.setVisibility(View.INVISIBLE);
                btnBreak.setEnabled(true);
                btnPass.setVisibility(View.INVISIBLE);
                btnSubmitAnswer.setVisibility(View.VISIBLE);
                txtAnswer.setVisibility(View.VISIBLE);
                btnDirections.setVisibility(View.INVISIBLE);
                btnSolve.setVisibility(View.INVISIBLE);

            }

            // The ClueHistory list lives only in memory; the database record is written below.
            history = new ClueHistory(bookingCode, tour.tourCode, (int) currentClue, startTime, solveTime,
                    wrongAnswerList, requestedDirection, requestedSolution, passed);
            historyList.add(history);

            // These writes go under Clue<position> using the position just solved, before
            // currentClue moves. For example, solving position 4 writes
            // History/<bookingCode>/Clue4/QuestionSolveTime.
            if (qnSolved != null) {
                startTimeString = formatDate(lgStart);
                solveTimeString = formatDate(lgSolve);

                passed = false;

                writeDatabase.child("History" + "/" + bookingCode + "/" + "Clue" + currentClue + "/" + "QuestionStartTime").setValue(lgStart);

                writeDatabase.child("History" + "/" + bookingCode + "/" + "Clue" + currentClue + "/" + "QuestionSolveTime").setValue(lgSolve);

                // Wrong answers are numbered from 1, in their order in wrongAnswerList.
                for (int i = 0; i < wrongAnswerList.size(); i++) {
                    if (wrongAnswerList.size() != 0) {
                        writeDatabase.child("History" + "/" + bookingCode + "/" + "Clue" + currentClue + "/" + "WrongAnswer" + (i + 1)).setValue(wrongAnswerList.get(i));
                    }
                }
                writeDatabase.child("History" + "/" + bookingCode + "/" + "Clue" + currentClue + "/" + "DirectionsAsked").setValue(requestedDirection);

                writeDatabase.child("History" + "/" + bookingCode + "/" + "Clue" + currentClue + "/" + "SolutionAsked").setValue(requestedSolution);

                writeDatabase.child("History" + "/" + bookingCode + "/" + "Clue" + currentClue + "/" + "Passed").setValue(passed);

                writeDatabase.child("History" + "/" + bookingCode + "/" + "Clue" + currentClue + "/" + "WrongCount").setValue(wrongAnswerList.size());

                writeDatabase.child("History" + "/" + bookingCode + "/" + "Clue" + currentClue + "/" + "Answer").setValue(answer);

                // The totals are rewritten each time, so History always holds the current counts
                // for the listener and onResume to reload.
                writeDatabase.child("History" + "/" + bookingCode + "/" + "WrongCount").setValue(wrongPenaltyCount);

                writeDatabase.child("History" + "/" + bookingCode + "/" + "DirectionCount").setValue(directionPenaltyCount);

                writeDatabase.child("History" + "/" + bookingCode + "/" + "SolutionCount").setValue(solutionPenaltyCount);

                writeDatabase.child("History" + "/" + bookingCode + "/" + "PassCount").setValue(passPenaltyCount);
            }
            // Per-clue state is cleared before moving on, so the next clue starts with no wrong
            // answers and no requests.
            wrongAnswerList.clear();
            requestedDirection = false;
            requestedSolution = false;
            passed = false;
            // Answering READY at a break stop beyond position 1 closes the break by adding the
            // time since breakStart. For example, breakStart at t and READY at t + 900000 add
            // 900000 ms (15 minutes) to breakTimer and to History BreakTime.
            if(currentClue > 1 && !tour.clues.get((int) currentClue).lastClue.equalsIgnoreCase("True") && tour.clues.get((int) currentClue).breakTime!= 0 && answer.equalsIgnoreCase("READY")) {
                breakEnd = System.currentTimeMillis();

                Log.d("BreakTimer", breakTimer.toString());
                Log.d("BreakEnd", breakEnd.toString());
                Log.d("BreakStart", breakStart.toString());
                breakTimer = breakTimer + (breakEnd - breakStart);
                writeDatabase.child("History" + "/" + bookingCode + "/" + "BreakTime").setValue(breakTimer);
            }

            // Only a clue whose LastClue is 'False' advances here; any other value, 'True'
            // included, ends the tour. While a break is pending the position stays put, and
            // takeBreak below advances it by one.
            if (tour.clues.get((int) currentClue).lastClue.equalsIgnoreCase("False")) {
                if (!breakAction) {
                curClue = currentClue;
                    // A matching alternative answer picks a branch: its index in answerList
                    // selects the same index in nextClueList. For example, answerList [A, B] with
                    // nextClueList [7, 9] sends answer B to position 9, and the main answer moves
                    // to the next position. nextClueList must be at least as long as answerList.
                    if (tour.clues.get((int) currentClue).answerList.indexOf(answer) >= 0) {
                        long index = tour.clues.get((int) currentClue).answerList.indexOf(answer);

                        currentClue = tour.clues.get((int) currentClue).nextClueList.get((int) index);
                    } else {
                        currentClue = currentClue + 1;
                    }
                    // This write fires the History listener, which applies setButtons and reloads
                    // the counters for the new position.
                    writeDatabase.child("History/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);
                    setButtons();
                    txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
                    txtClueDisplay.setGravity(Gravity.TOP);
                    // Reaching a last clue hides every control and leaves endTour as the only way
                    // on.
                    if (tour.clues.get((int) currentClue).lastClue.equalsIgnoreCase("True")) {
                        btnBreak.setVisibility(View.INVISIBLE);
                        btnDirections.setVisibility(View.INVISIBLE);
                        btnSolve.setVisibility(View.INVISIBLE);
                        btnPass.setVisibility(View.INVISIBLE);
                        btnTech.setVisibility(View.INVISIBLE);
                        btnSubmitAnswer.setVisibility(View.INVISIBLE);
                        txtAnswer.setVisibility(View.INVISIBLE);
                        txtClueDisplay.setVisibility(View.INVISIBLE);

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setTitle("End of adventure!");
                        builder.setMessage(tour.clues.get((int) currentClue).clueText);
                        builder.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        endTour();
                                        dialog.dismiss();
                                    }
                                });
                        // setButtons above has shown it already.
                        if (!endDialogShown) {
                            endDialogShown = true;
                            builder.create().show();
                        }
                    }
                    else {
                        writeDatabase.child("History" + "/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);
                        setButtons();
                        txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
                        txtClueDisplay.setGravity(Gravity.TOP);
                        // A new Timer clue gets its own countdown, in place of any left set by
                        // the clue just solved.
                        if (tour.clues.get((int) currentClue).clueType.equalsIgnoreCase("Timer")) {
                            startTimer(tour.clues.get((int) currentClue).timerDuration * 1000);
                        } else {
                            timerLabel.setVisibility(View.GONE);
                        }
                    }
            }

            } else {
                // A correct answer on a clue not marked 'False' ends the tour straight away.
                endTour();
            }


            // Milliseconds between the last startClock and stopClock. This is computed only from
            // position 3 on, for non-READY answers where the position before the new one has no
            // break time, and it is kept in memory only.
            if (currentClue >= 3 && !answer.equalsIgnoreCase("READY") && tour.clues.get((int) currentClue-1).breakTime == 0) {
                timeToSolveClue = tsLongSolve - tsLongStart;
            }

            // The tour clock starts when READY is answered at a READY clue without break time,
            // while TourStarted is still false; the clue is checked through the position before
            // the new one. TourStartTime is what endTour later subtracts.
            if (answer.toUpperCase().equalsIgnoreCase("READY") && tour.clues.get((int) currentClue-1).breakTime == 0 &&
                    tour.clues.get((int) currentClue - 1).clueAnswer.equalsIgnoreCase("READY") && !tourStarted) {
                beginTime = new Date();
                tourStartedTime = System.currentTimeMillis();
                tourStarted = true;
                tourStartedString = formatDate(tourStartedTime);
                // beginTime is parsed again from the formatted string with df. On a ParseException
                // the trace is printed and beginTime keeps the Date just created.
                try {
                    beginTime = df.parse(tourStartedString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                writeDatabase.child("History" + "/" + bookingCode + "/" + "TourStartTime").setValue(tourStartedTime);
                writeDatabase.child("History" + "/" + bookingCode + "/" + "TourStarted").setValue(tourStarted);
                writeDatabase.child("History" + "/" + bookingCode + "/" + "Company").setValue(company);
            }

            // Sets the visibilities again for the new position, covering the same cases as
            // setButtons.
            if (tour.clues.get((int) currentClue).lastClue.equalsIgnoreCase("False")) {
                if(tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("READY") && tour.clues.get((int)currentClue).breakTime >0){
                    btnTech.setVisibility(View.VISIBLE);
                    btnBreak.setVisibility(View.INVISIBLE);
                    btnPass.setVisibility(View.INVISIBLE);
                    btnSolve.setVisibility(View.INVISIBLE);
                    btnDirections.setVisibility(View.INVISIBLE);
                }
                else {
                    btnTech.setVisibility(View.VISIBLE);
                    if (tour.clues.get((int) currentClue).clueType.equalsIgnoreCase("Timer")) {
                        btnBreak.setVisibility(View.INVISIBLE);
                        btnPass.setVisibility(View.INVISIBLE);
                        btnDirections.setVisibility(View.INVISIBLE);
                        btnSolve.setVisibility(View.INVISIBLE);
                    } else if (tour.clues.get((int) currentClue).clueType.equalsIgnoreCase("Decision")) {
                        // The keyboard is dismissed since a Decision clue is answered with its
                        // buttons.
                        hideKeyboard(txtClueDisplay);
                        btnBreak.setVisibility(View.INVISIBLE);
                        btnPass.setVisibility(View.INVISIBLE);
                        btnDirections.setVisibility(View.INVISIBLE);
                        btnSolve.setVisibility(View.INVISIBLE);
                        btnSubmitAnswer.setVisibility(View.INVISIBLE);
                        txtAnswer.setVisibility(View.INVISIBLE);

                        buttonLayout.setVisibility(View.VISIBLE);
                        if (!tour.clues.get((int) currentClue).button1.equalsIgnoreCase("")) {
                            button1.setVisibility(View.VISIBLE);
                            button1.setText(tour.clues.get((int) currentClue).button1);
                        } else {
                            button1.setVisibility(View.INVISIBLE);
                        }
                        if (!tour.clues.get((int) currentClue).button2.equalsIgnoreCase("")) {
                            button2.setVisibility(View.VISIBLE);
                            button2.setText(tour.clues.get((int) currentClue).button2);
                        } else {
                            button2.setVisibility(View.INVISIBLE);
                        }
                        if (!tour.clues.get((int) currentClue).button3.equalsIgnoreCase("")) {
                            button3.setVisibility(View.VISIBLE);
                            button3.setText(tour.clues.get((int) currentClue).button3);
                        } else {
                            button3.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        btnBreak.setVisibility(View.INVISIBLE);
                        btnPass.setVisibility(View.VISIBLE);
                        if (tour.clues.get((int) currentClue).direct.equalsIgnoreCase(tour.clues.get((int) currentClue).solve)) {
                            btnDirections.setVisibility(View.INVISIBLE);
                        } else {
                            btnDirections.setVisibility(View.VISIBLE);
                        }
                        btnSolve.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                btnTech.setVisibility(View.INVISIBLE);
                btnBreak.setVisibility(View.INVISIBLE);
                btnPass.setVisibility(View.INVISIBLE);
                btnDirections.setVisibility(View.INVISIBLE);
                btnSolve.setVisibility(View.INVISIBLE);
            }

            // A break that was requested earlier starts now, after the correct answer; the
            // position has not moved yet.
            if(breakAction){
                txtClueDisplay.setText("Taking a break...");
                takeBreak();
            }
            else if (!answer.equalsIgnoreCase("READY") && tour.clues.get((int) currentClue).lastClue.equalsIgnoreCase("False") ){
                // Correct answers other than READY that do not end the tour get a popup. READY
                // answers go straight on.
                String correctPop = "";
                // curClue is the position just solved, and its CorrectPopup text is shown. When
                // position 0 was solved, curClue is 0 and no popup text is added.
                if(curClue != 0){
                    correctPop = tour.clues.get((int) curClue).correctPopup;
                    curClue = 0;
                }
                // extraInfoURL is read at the position before the new one, which is the solved
                // clue when play moved on by one. A non-blank value offers a learn-more screen in
                // place of the plain popup.
                if (!tour.clues.get((int) currentClue - 1).extraInfoURL.equals( "")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(tour.correctText);
                    builder.setMessage("Would you like to learn more? \nOr press NO to proceed to next clue");
                    builder.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Every way out of these popups records breakStart. A READY
                                    // clue that follows therefore measures its break from the
                                    // moment the popup closed. Yes stops any countdown, as play goes
                                    // on in a new screen; No and OK start the countdown of a Timer
                                    // clue now shown again from its full time.
                                    breakStart = System.currentTimeMillis();
                                    writeDatabase.child("History" + "/" + bookingCode + "/" + "BreakStart").setValue(breakStart);

                                    if(tmr != null){
                                        tmr.cancel();
                                        Log.d("Time Left", "Time left is " + timeLeft);
                                    }

                                    // WebsiteActivity gets the values this activity was started
                                    // with, plus the new position as clueNumber.
                                    Intent intent1 = new Intent(ClueActivity.this, WebsiteActivity.class);

                                    Bundle extras1 = new Bundle();
                                    extras1.putString("url",url);
                                    extras1.putString("source","clue");
                                    extras1.putSerializable("tour", tour);
                                    extras1.putLong("clueNumber",currentClue);
                                    extras1.putString("bookingCode",bookingCode);
                                    extras1.putString("emailAddress",emailAddress);
                                    extras1.putString("dateAchieved", dateAchieved);
                                    extras1.putString("teamName", teamName);
                                    extras1.putString("uName", uName);
                                    extras1.putString("password", password);
                                    extras1.putBoolean("main", main);
                                    extras1.putBoolean("tourComplete",tourComplete);
                                    extras1.putBoolean("cf",cf);
                                    extras1.putString("company",company);


                                    intent1.putExtras(extras1);
                                    startActivity(intent1);
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    breakStart = System.currentTimeMillis();

                                    writeDatabase.child("History" + "/" + bookingCode + "/" + "BreakStart").setValue(breakStart);

                                    if(tmr != null){
                                        tmr.cancel();
                                        Log.d("Time Left", "Time left is " + timeLeft);
                                        startTimer(tour.clues.get((int) currentClue).timerDuration * 1000);
                                    }

                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(tour.correctText);
                    // The solved clue's popup text follows the fixed prompt after a blank line.
                    builder.setMessage("Press OK to proceed to next clue\n\n" + correctPop);
                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    breakStart = System.currentTimeMillis();

                                    writeDatabase.child("History" + "/" + bookingCode + "/" + "BreakStart").setValue(breakStart);

                                    if(tmr != null){
                                        tmr.cancel();
                                        Log.d("Time Left", "Time left is " + timeLeft);
                                        startTimer(tour.clues.get((int) currentClue).timerDuration * 1000);
                                    }

                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }


            // The field is cleared whatever the outcome, so the next clue starts with empty input.
            txtAnswer.setText("");

        }
        else if (tour.clues.get((int) currentClue).solve.equalsIgnoreCase("x")) {
            // A wrong or blank answer on a clue whose solution text is 'x' only asks for READY,
            // and no penalty is booked.
            AlertDialog.Builder dialog1 = new AlertDialog.Builder(ClueActivity.this);
            dialog1.setCancelable(false);
            dialog1.setTitle("Ready");
            dialog1.setMessage("Please enter READY to continue");
            dialog1.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            dialog1.create().show();

        } else if(!answer.equals("")){
            // Reached for any non-blank wrong answer on a clue that has a solution.
            answer = answer.toUpperCase();
            // Re-entering the previous position's answer carries no penalty.
            if (answer.equalsIgnoreCase(tour.clues.get((int) currentClue-1).clueAnswer)
                    || tour.clues.get((int) currentClue-1).answerList.contains(answer)) {
                AlertDialog.Builder dialog1 = new AlertDialog.Builder(ClueActivity.this);
                dialog1.setCancelable(false);
                dialog1.setTitle("Wrong answer");
                dialog1.setMessage("You will not be penalised for this answer");
                dialog1.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                txtAnswer.setText("");
                                dialog.dismiss();
                            }
                        });
                dialog1.create().show();

            }
            // On a Timer clue any wrong answer ends the clue at once. The penalty is booked
            // without a confirmation dialog and recorded under the timed clue, and play moves to
            // failureNext. A failureNext of 0 leaves the team on the same clue, as when the time
            // runs out.
            else if (tour.clues.get((int) currentClue).clueType.equalsIgnoreCase("Timer")) {
                tmr.cancel();
                Log.d("Time Left", "Time left is " + timeLeft);

                txtAnswer.setText("");
                timerLabel.setVisibility(View.GONE);
                wrongAnswerList.add(answer);

                // Minutes times 60 gives seconds, so a 2-minute wrongPenalty adds 120 to the
                // in-memory sum. Only the count goes to History.
                wrongPenaltyTime = wrongPenaltyTime + (long)(tour.wrongPenalty * 60);
                wrongPenaltyCount = wrongPenaltyCount + 1;

                for (int i = 0;i<wrongAnswerList.size();i++){
                    if (wrongAnswerList.size() != 0) {
                        writeDatabase.child("History" + "/" + bookingCode + "/" + "Clue" + currentClue + "/" + "WrongAnswer" + (i+1)).setValue(wrongAnswerList.get(i));
                    }
                }
                writeDatabase.child("History" + "/" + bookingCode + "/" + "WrongCount").setValue(wrongPenaltyCount);

                // With a failureNext of 0, tmr stays cancelled but set, so setButtons does not
                // start another countdown for this clue.
                if (tour.clues.get((int) currentClue).failureNext != 0) {
                    currentClue = tour.clues.get((int) currentClue).failureNext;
                    wrongAnswerList.clear();
                    // A Timer clue there starts its own countdown in place of the cancelled one.
                    startTimer(tour.clues.get((int) currentClue).timerDuration * 1000);
                }
                txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
                txtClueDisplay.setGravity(Gravity.TOP);

                writeDatabase.child("History" + "/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);


                setButtons();
            }else {
                // Up to four distinct wrong answers are charged. Once four are recorded, a further
                // wrong answer only offers to keep trying or to pass.
                if (wrongAnswerList.size() < 4) {
                    // The same position is written again, which fires the History listener.
                    writeDatabase.child("History" + "/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);

                    String wrongPopup = "";
                    // The clue's own popup for this particular wrong answer, if the answer is
                    // listed in wrongList.
                    if (tour.clues.get((int) currentClue).wrongList.contains(answer)) {
                        int wrongIndex = tour.clues.get((int) currentClue).wrongList.indexOf(answer);
                        wrongPopup = tour.clues.get((int) currentClue).wrongPopupList.get(wrongIndex);

                    }
                    // An answer that was already charged is not charged again.
                    if(wrongAnswerList.contains(answer)){
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setCancelable(false);
                            builder.setTitle("Wrong answer");
                            builder.setMessage("You have already submitted " + answer + ". You will not be penalised again for this answer");
                            builder.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            txtAnswer.setText("");
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                    }
                    else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setTitle("Wrong answer");
                        builder.setMessage("Sorry  - " + answer + " is incorrect. " + tour.wrongPenalty + " mins were added to your time. Try again and watch spelling carefully.\n\n" + wrongPopup);
                        builder.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    // The penalty is booked only when OK is pressed. The answer
                                    // joins the list, the penalty seconds grow, and WrongCount and
                                    // the clue's WrongAnswerN entries are rewritten.
                                    public void onClick(DialogInterface dialog, int id) {
                                        wrongAnswerList.add(answer);

                                        wrongPenaltyTime = wrongPenaltyTime + (long) (tour.wrongPenalty * 60);
                                        wrongPenaltyCount++;

                                        for (int i = 0; i < wrongAnswerList.size(); i++) {
                                            if (wrongAnswerList.size() != 0) {
                                                writeDatabase.child("History" + "/" + bookingCode + "/" + "Clue" + currentClue + "/" + "WrongAnswer" + (i + 1)).setValue(wrongAnswerList.get(i));
                                            }
                                        }
                                        writeDatabase.child("History" + "/" + bookingCode + "/" + "WrongCount").setValue(wrongPenaltyCount);
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }

                    txtAnswer.setText("");

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);// if you press Back button this dialog will not close
                    builder.setTitle("Wrong answer");
                    builder.setMessage("Sorry, " + answer + " is incorrect. You have reached the maximum of 4 wrong answers. You may either pass with no further penalty, or keep working on the clue");
                    builder.setPositiveButton("Keep going",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    txtAnswer.setText("");
                                    dialog.dismiss();
                                }
                            });
                    // Passing after the maximum books no pass penalty and writes no per-clue
                    // record; it only moves the position and shows the answer.
                    builder.setNegativeButton("Pass",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    passAnswer = "";
                                    String mainAnswer = tour.clues.get((int) currentClue).clueAnswer;
                                    // The answer shown is the main answer, or the first
                                    // alternative when the main one is empty. With neither,
                                    // firstAlternative stays null.
                                    String firstAlternative = null;

                                    if(tour.clues.get((int) currentClue).answerList.size() != 0) {
                                        firstAlternative = tour.clues.get((int) currentClue).answerList.get(0);

                                    }
                                    if (mainAnswer.isEmpty()) {
                                        passAnswer = firstAlternative;
                                    }else{
                                        passAnswer = mainAnswer;
                                    }
                                    // A passNext of 0 means the next position; otherwise the
                                    // stored target is used.
                                    if(tour.clues.get((int) currentClue).passNext == 0){
                                        currentClue = currentClue + 1;
                                    }else{
                                        currentClue = tour.clues.get((int) currentClue).passNext;

                                    }
                                    setButtons();
                                    txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
                                    txtClueDisplay.setGravity(Gravity.TOP);

                                    txtAnswer.setText("");
                                    wrongAnswerList.clear();

                                    writeDatabase.child("History" + "/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);

                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ClueActivity.this);
                                    builder1.setCancelable(false);// if you press Back button this dialog will not close
                                    builder1.setTitle("Wrong answer");
                                    builder1.setMessage("You have chosen to pass. The answer to the clue was " + passAnswer);
                                    builder1.setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    txtAnswer.setText("");
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder1.create().show();

                                }
                            });
                    builder.create().show();
                }

            }

        }
        else{
            // Only reached with a blank answer on a clue that has a solution.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);// if you press Back button this dialog will not close
            builder.setTitle("Blank text");
            builder.setMessage("Please enter an answer prior to submission");
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    public void hideKeyboard(View view) {
        // Hides the soft keyboard attached to the given view's window.
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Writes the position and shows its text. For a Timer clue it then starts a countdown of
     * durationMillis; for any other clue no countdown starts.
     */
    public void startTimer(long durationMillis){
        writeDatabase.child("History" + "/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);

        txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
        txtClueDisplay.setGravity(Gravity.TOP);
        if (tour.clues.get((int) currentClue).clueType.equalsIgnoreCase("Timer")) {
            timerLabel.setVisibility(View.VISIBLE);
            timerLabel.setTextColor(Color.parseColor("#000000"));

            // A countdown already running is replaced, not left running beside the new one.
            // timeLeft holds the full time until the first tick, so a resume before it restarts
            // this countdown and not a finished one.
            if (tmr != null) {
                tmr.cancel();
            }
            timeLeft = durationMillis;
            // The countdown ticks every 1000 ms.
            tmr = new CountDownTimer(durationMillis, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // timeLeft follows each tick, so a pause can resume from here. For example,
                    // 125000 ms left gives 125 s, which is 2 minutes and 5 seconds, shown as 2:05.
                    timeLeft = millisUntilFinished;
                    long seconds = (millisUntilFinished / 1000);
                    long minutes = seconds / 60;

                    seconds = seconds % 60;
                    timerLabel.setText(minutes + ":" + String.format("%02d", seconds));

                    Log.i("Seconds ticking...", "Seconds left "+timeLeft);
                }


                @Override
                public void onFinish() {
                    timerLabel.setVisibility(View.GONE);
                    // currentClue is read when the time runs out, not when the countdown began.
                    // With a failureNext of 0 nothing moves and tmr stays set, so setButtons does
                    // not restart this clue's countdown.
                    long failureClue = tour.clues.get((int) currentClue).failureNext;
                    if(failureClue != 0){
                        currentClue = failureClue;
                        // Cleared so that setButtons can start a countdown if the failure target
                        // is a Timer clue too.
                        tmr = null;
                        txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
                        txtClueDisplay.setGravity(Gravity.TOP);

                        writeDatabase.child("History/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);
                        Log.d("Timer finished", "Time left is " + timeLeft);
                        setButtons();

                    }
                }
            }.start();

        }
    }
    /**
     * Requires a countdown to exist; timeLeft keeps the last tick's value, or the full time before
     * the first tick, for timerResume.
     */
    public void timerPause() {
        tmr.cancel();

        Log.d("Time Left", "Time left is " + timeLeft);
    }
    /**
     * Restarts from timeLeft, which startTimer then treats as the new full time. For a clue that
     * is not a Timer clue, no countdown starts.
     */
    public void timerResume() {
        startTimer(timeLeft);
    }

    public void takeBreak(){

        // At a READY clue the team is already at a break stop, so no new break starts.
        if(tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("READY")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(tour.breakButton);
            builder.setMessage("You are already on a break. Press OK to return");
            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
        else {
            // This local breakStart is separate from the field. The field changes only when the
            // BreakStart write comes back through the History listener.
            Long breakStart;
            breakStart = System.currentTimeMillis();
            tourBreak = new Break();
            tourBreak.startBreak = formatDate(breakStart);
            writeDatabase.child("History" + "/" + bookingCode + "/" + "BreakStart").setValue(breakStart);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(tour.breakButton);
            builder.setMessage("You are now on a break. Press OK to return to your adventure");
            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            breakAction = false;
                            // The break follows the solved clue, which SubmitAnswerButtonPressed
                            // left in place, so OK moves on by one.
                            currentClue = currentClue + 1;
                            writeDatabase.child("History" + "/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);

                            txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
                            txtClueDisplay.setGravity(Gravity.TOP);
                            Long breakEnd;

                            breakEnd = System.currentTimeMillis();
                            tourBreak.stopBreak = formatDate(breakEnd);
                            // The break length is in milliseconds. For example, a start at t and
                            // an end at t + 600000 add 600000 (10 minutes) to breakTimer, which
                            // endTour subtracts from the tour time.
                            Long breakLength = breakEnd - breakStart;
                            breakTimer = breakTimer + breakLength;
                            writeDatabase.child("History" + "/" + bookingCode + "/" + "BreakTime").setValue(breakTimer);
                            breakList.add(tourBreak);

                            // The next question is timed from the end of the break.
                            startClock();
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }

    }

    /**
     * Marks the question start in three forms: a Date, epoch milliseconds in both lgStart and
     * tsLongStart, and a string of those milliseconds.
     */
    public void startClock(){
        startTime = new Date();
        lgStart = tsLongStart = System.currentTimeMillis();
        qnStart = lgStart.toString();
    }
    /**
     * Marks the solve time the same way. It also clears the per-clue direction and solution
     * counters, so both can be requested, and charged, again for the next clue.
     */
    public void stopClock(){
        solveTime = new Date();
        lgSolve = tsLongSolve = System.currentTimeMillis();
        qnSolved = lgSolve.toString();

        directionRequested = 0;
        solutionRequested = 0;
    }
    /**
     * Parses text in the 'MMM dd, yyyy hh:mm:ss a' pattern with the default locale. When parsing
     * fails it prints the trace and returns null.
     */
    public Date formatDateString(String dateString){
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
        Date parsedDate = null;
        try {
            parsedDate = formatter.parse(dateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate;
    }

    public void endTour(){
        // The first call writes the results. Once TourEnded is true, whether in memory or loaded
        // from History, later calls only reload the results and reopen the scores screen.
        if (!tourStopped){
            tourComplete = true;
            tourEndedTime = System.currentTimeMillis();
            tourStopped = true;

            writeDatabase.child("History" + "/" + bookingCode + "/" + "TourEndTime").setValue(tourEndedTime);
            writeDatabase.child("History" + "/" + bookingCode + "/" + "TourEnded").setValue(tourStopped);

            // Tour time is the elapsed milliseconds minus breaks. For example, a start at 0, an
            // end at 7200000 and 600000 of breaks give 6600000, which is 1 h 50 min.
            // tourStartedTime must be set, because it is unboxed here.
            diff = tourEndedTime - tourStartedTime - breakTimer;

            writeDatabase.child("History" + "/" + bookingCode + "/" + "TourTime").setValue(diff);

            writeDatabase.child("History" + "/" + bookingCode + "/" + "BreakTime").setValue(breakTimer);

            writeDatabase.child("History" + "/" + bookingCode + "/" + "TourComplete").setValue(tourComplete);

            writeDatabase.child("History" + "/" + bookingCode + "/" + "DirectionCount").setValue(directionPenaltyCount);

            writeDatabase.child("History" + "/" + bookingCode + "/" + "SolutionCount").setValue(solutionPenaltyCount);

            writeDatabase.child("History" + "/" + bookingCode + "/" + "PassCount").setValue(passPenaltyCount);

            writeDatabase.child("History" + "/" + bookingCode + "/" + "WrongCount").setValue(wrongPenaltyCount);

            writeDatabase.child("History" + "/" + bookingCode + "/" + "TourCode").setValue(tour.tourCode);

            // The checkout request is sent only when the caller passed cf as true.
            if(cf){
                writeCheckout(uName, password, bookingCode, url);
            }

            Intent intent2 = new Intent(ClueActivity.this, ShowScoresActivity.class);

            Bundle extras2 = new Bundle();
            extras2.putString("source","clue");
            extras2.putSerializable("tour", tour);
            extras2.putString("tourCode",tour.tourCode);
            extras2.putString("bookingCode", bookingCode);
            extras2.putString("emailAddress",emailAddress);
            extras2.putString("tourName", tour.tourName);
            extras2.putString("dateAchieved", dateAchieved);
            extras2.putString("teamName", teamName);
            extras2.putBoolean("cf",cf);
            extras2.putString("url",url);
            extras2.putBoolean("main",main);
            extras2.putString("company",company);
            extras2.putBoolean("tourComplete",tourComplete);
            extras2.putLong("easy", easy);
            intent2.putExtras(extras2);
            startActivity(intent2);

            }
        else{

            // The whole History node is read and scanned for the child whose key matches
            // bookingCode, ignoring case.
            DatabaseReference allHistory = clueDatabase.child("History");

            allHistory.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    for (DataSnapshot dsp : dataSnapshot.getChildren()) {

                        if (dsp.getKey().equalsIgnoreCase(bookingCode)) {

                            if (dsp.child("TourStartTime").getValue() != null) {
                                tourStartedTime = (Long) dsp.child("TourStartTime").getValue();
                            }
                            if (dsp.child("TourStarted").getValue() != null) {
                                tourStarted = (Boolean) dsp.child("TourStarted").getValue();
                            }
                            if (dsp.child("TourEndTime").getValue() != null) {
                                tourEndedTime = (Long) dsp.child("TourEndTime").getValue();
                            }
                            if (dsp.child("TourEnded").getValue() != null) {
                                tourStopped = (Boolean) dsp.child("TourEnded").getValue();
                            }

                            // In this branch diff comes from TotalTime when that key is present.
                            if (dsp.child("TotalTime").getValue() != null) {
                                diff = (Long) dsp.child("TotalTime").getValue();
                            }
                            if (dsp.child("BreakTime").getValue() != null) {
                                breakTimer = (Long) dsp.child("BreakTime").getValue();
                            }
                            if (dsp.child("TourComplete").getValue() != null) {
                                tourComplete = (Boolean) dsp.child("TourComplete").getValue();
                            }
                            if (dsp.child("DirectionCount").getValue() != null) {
                                directionPenaltyCount = (Long) dsp.child("DirectionCount").getValue();
                            }
                            if (dsp.child("SolutionCount").getValue() != null) {
                                solutionPenaltyCount = (Long) dsp.child("SolutionCount").getValue();
                            }
                            if (dsp.child("PassCount").getValue() != null) {
                                passPenaltyCount = (Long) dsp.child("PassCount").getValue();
                            }
                            if (dsp.child("WrongCount").getValue() != null) {
                                wrongPenaltyCount = (Long) dsp.child("WrongCount").getValue();
                            }
                            if (dsp.child("TourCode").getValue() != null) {
                                tour.tourCode = (String) dsp.child("TourCode").getValue();
                            }
                            tourComplete = true;

                            writeDatabase.child("History" + "/" + bookingCode + "/" + "TourComplete").setValue(tourComplete);

                            // This scores intent carries fewer extras than the one in the first
                            // branch: it has no cf, url, main, tourCode or tourName.
                            Intent intent3 = new Intent(ClueActivity.this, ShowScoresActivity.class);

                            Bundle extras3 = new Bundle();
                            extras3.putString("bookingCode", bookingCode);
                            extras3.putString("dateAchieved", dateAchieved);
                            extras3.putString("emailAddress", emailAddress);
                            extras3.putString("teamName", teamName);
                            extras3.putBoolean("tourComplete", tourComplete);
                            extras3.putSerializable("tour", tour);
                            extras3.putString("source", "clue");
                            extras3.putLong("easy", easy);
                            extras3.putString("company", company);
                            intent3.putExtras(extras3);
                            startActivity(intent3);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value
                }
            });

        }
    }
    /**
     * Sends a PUT to url + bookingCode + '/checkout' with Basic credentials and one form field,
     * checkout, set to the current epoch milliseconds. url must end with a '/', since a base
     * ending in '/' followed by code ABC gives base/ABC/checkout.
     */
    public void writeCheckout(String username, String password, String bookingCode, String url){
        String CHECKOUT_URL = url + bookingCode + "/checkout";
        String credential = Credentials.basic(username, password);

        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("checkout", System.currentTimeMillis()+"")
                .build();
        final Request cancelCheckin = new Request.Builder()
                .url(CHECKOUT_URL)
                .header("Authorization", credential)
                .addHeader("content-type", "application/json")
                .put(formBody)
                .build();
        // enqueue runs the call on OkHttp's own threads and returns at once, so endTour goes on to
        // the scores screen without waiting.
        client.newCall(cancelCheckin).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread and then parsed on the UI thread only so
                // it can be logged. A body that is not JSON just prints the trace.
                final String myResponse = response.body().string();

                ClueActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(myResponse);

                            Log.d("Response", "Response is " + myResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        });
    }
    /**
     * btnBreak has two roles, chosen by previous: it either requests a break or steps back one
     * position.
     */
    public void BreakButtonPressed(){

        if (!previous) {
            // At a READY clue the team is already at a break stop.
            if (tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("READY")){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle("Break");
                builder.setMessage("You are already on a break. Please press OK to return.");
                builder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                breakAction = false;
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
            else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle("Break");
                builder.setMessage("You have chosen to take a break. The break will commence once you have submitted the correct answer to the current clue.");
                builder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The break starts only after the next correct answer, which then
                                // calls takeBreak instead of advancing.
                                breakAction = true;
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        }else{
            // in "previous" mode this button steps back one clue
            currentClue = currentClue - 1;
            // Writing the position fires the History listener, which applies setButtons again.
            writeDatabase.child("History" + "/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);
            setButtons();
            txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
            txtClueDisplay.setGravity(Gravity.TOP);

            // Whatever the earlier clue is, it is shown as a review screen: no answer entry, Pass
            // as the forward arrow and nxt set, so Pass steps forward again. The branches differ
            // only in that a NEXT clue also hides btnBreak.
            if(tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("NEXT")){
                btnBreak.setVisibility(View.INVISIBLE);
                btnBreak.setImageResource(R.drawable.backtrans);
                previous = true;
                nxt = true;
                btnSubmitAnswer.setVisibility(View.INVISIBLE);
                txtAnswer.setVisibility(View.INVISIBLE);
                btnPass.setVisibility(View.VISIBLE);
                btnPass.setImageResource(R.drawable.nexttrans);
                btnDirections.setVisibility(View.INVISIBLE);
                btnSolve.setVisibility(View.INVISIBLE);
                btnTech.setVisibility(View.INVISIBLE);
            }
            else{
                previous= true;
                btnBreak.setImageResource(R.drawable.backtrans);
                nxt = true;
                btnSubmitAnswer.setVisibility(View.INVISIBLE);
                txtAnswer.setVisibility(View.INVISIBLE);
                btnPass.setVisibility(View.VISIBLE);
                btnPass.setImageResource(R.drawable.nexttrans);
                btnDirections.setVisibility(View.INVISIBLE);
                btnSolve.setVisibility(View.INVISIBLE);
                btnTech.setVisibility(View.INVISIBLE);
            }
        }
    }




    public void DirectionsButtonPressed(){
        // Writing the position fires the History listener, which also restarts the question clock.
        writeDatabase.child("History" + "/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);

        // A directions text of 'x' means the clue has no directions.
        if (!tour.clues.get((int) currentClue).direct.equalsIgnoreCase("x")) {
            // Only the first request for a clue does anything. Once directionRequested is
            // non-zero, a press shows nothing until stopClock clears it.
            if(directionRequested == 0) {
                // With no penalty the text is shown free and nothing is counted, so it can be
                // opened again at any time.
                if (tour.directPenalty > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(tour.directAlertBox);
                    builder.setMessage("This will incur a " + tour.directPenalty + " minute time penalty. " + "Do you wish to continue?");

                    builder.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Minutes times 60: a 5-minute penalty adds 300 seconds to the
                                    // in-memory sum. History gets only the count.
                                    directionPenaltyTime = directionPenaltyTime + (long) (tour.directPenalty * 60);
                                    directionPenaltyCount++;
                                    directionRequested++;

                                    requestedDirection = true;

                                    directionsCount = directionsCount + 1;

                                    writeDatabase.child("History" + "/" + bookingCode + "/" + "DirectionCount").setValue(directionPenaltyCount);


                                    AlertDialog.Builder directDialog = new AlertDialog.Builder(ClueActivity.this);
                                    directDialog.setCancelable(false);
                                    directDialog.setTitle(tour.directText);
                                    directDialog.setMessage(tour.clues.get((int) currentClue).direct);

                                    directDialog.setPositiveButton(
                                            "OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    dialog.dismiss();
                                                }
                                            });
                                    directDialog.create().show();
                                }
                            });
                    builder.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(tour.directText);
                    builder.setMessage(tour.clues.get((int) currentClue).direct);

                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        }
        else {
            AlertDialog.Builder dialog1 = new AlertDialog.Builder(ClueActivity.this);
            dialog1.setCancelable(false);
            dialog1.setTitle("No direction");
            dialog1.setMessage("This is not a clue that has directions. Type READY to continue.");
            dialog1.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            dialog1.create().show();
        }
    }



    public void SolutionButtonPressed(){
        writeDatabase.child("History" + "/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);

        // A solution text of 'x' means the clue has no solution.
        if (!tour.clues.get((int) currentClue).solve.equalsIgnoreCase("x")) {
            // Only the first request for a clue does anything, until stopClock clears
            // solutionRequested.
            if(solutionRequested == 0) {
                // With no penalty the solution is shown free, nothing is counted and it can be
                // opened again.
                if (tour.solvePenalty > 0) {


                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(tour.solveAlertBox);
                    builder.setMessage("This will incur a " + tour.solvePenalty + " minute time penalty. " + "Do you wish to continue?");


                    builder.setPositiveButton(
                            "Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Minutes times 60 gives seconds, kept in memory; only
                                    // SolutionCount is written.
                                    solvePenaltyTime = solvePenaltyTime + (long) (tour.solvePenalty * 60);
                                    solutionPenaltyCount++;
                                    solutionRequested++;

                                    requestedSolution = true;
                                    solutionCount = solutionCount + 1;

                                    writeDatabase.child("History" + "/" + bookingCode + "/" + "SolutionCount").setValue(solutionPenaltyCount);


                                    AlertDialog.Builder solveDialog = new AlertDialog.Builder(ClueActivity.this);
                                    solveDialog.setCancelable(false);
                                    solveDialog.setTitle(tour.solutionText);
                                    solveDialog.setMessage(tour.clues.get((int) currentClue).solve);

                                    solveDialog.setPositiveButton(
                                            "OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    dialog.dismiss();
                                                }
                                            });
                                    solveDialog.create().show();
                                }
                            });
                    builder.setNegativeButton(
                            "No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(tour.solutionText);
                    builder.setMessage(tour.clues.get((int) currentClue).solve);
                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        }
        else{
            AlertDialog.Builder dialog1 = new AlertDialog.Builder(ClueActivity.this);
            dialog1.setCancelable(false);
            dialog1.setTitle("No solution");
            dialog1.setMessage("This is not a clue that has a solution. Type READY to continue.");
            dialog1.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            dialog1.create().show();
        }
    }
    public void PassButtonPressed(){
        // Any countdown is cancelled and cleared first, whichever branch follows.
        if(tmr != null){
            tmr.cancel();
            tmr = null;
            Log.d("Time Left", "Time left is " + timeLeft);
        }

        // Without nxt, Pass gives up the current clue; with nxt it steps forward.
        if (!nxt) {
            writeDatabase.child("History" + "/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);

                // A solution text of 'x' means the clue cannot be passed.
                if (!tour.clues.get((int) currentClue).solve.equals("x")) {
                    // The answer shown is the main answer, or else the first alternative, which
                    // must exist when the main one is blank.
                    if (!tour.clues.get((int) currentClue).clueAnswer.equals("")) {
                        passAnswer = tour.clues.get((int) currentClue).clueAnswer;
                    } else
                        passAnswer = tour.clues.get((int) currentClue).answerList.get(0);
                    // Only a positive pass penalty opens the dialogs. With 0 or less, nothing more
                    // happens after the position write.
                    if (tour.passPenalty > 0) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setCancelable(false);// if you press Back button this dialog will not close
                            builder.setTitle(tour.passText);
                            builder.setMessage("This will incur a " + tour.passPenalty + " minute time penalty. " + "Do you wish to continue?");

                            builder.setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog2 = new AlertDialog.Builder(ClueActivity.this);
                                            dialog2.setCancelable(false);
                                            dialog2.setTitle(tour.passText);
                                            dialog2.setMessage("You have moved onto the next clue. A " + tour.passPenalty +
                                                    " minute time penalty has been recorded against your score. " +
                                                    "The answer to the clue is " + passAnswer + "\n\n" + tour.clues.get((int) currentClue).passPopup);

                                            dialog2.setPositiveButton(
                                                    "OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // passed is recorded as true in the clue's own
                                                            // record; the Yes handler had set it false.
                                                            passed = true;
                                                            for (int i = 0; i < wrongAnswerList.size(); i++) {
                                                                if (wrongAnswerList.size() != 0) {
                                                                    writeDatabase.child("History" + "/" + bookingCode + "/" + "Clue" + currentClue + "/" + "WrongAnswer" + (i + 1)).setValue(wrongAnswerList.get(i));
                                                                }
                                                            }
                                                            writeDatabase.child("History" + "/" + bookingCode + "/" + "Clue" + currentClue + "/" + "DirectionsAsked").setValue(requestedDirection);

                                                            writeDatabase.child("History" + "/" + bookingCode + "/" + "Clue" + currentClue + "/" + "SolutionAsked").setValue(requestedSolution);

                                                            writeDatabase.child("History" + "/" + bookingCode + "/" + "Clue" + currentClue + "/" + "Passed").setValue(passed);

                                                            writeDatabase.child("History" + "/" + bookingCode + "/" + "Clue" + currentClue + "/" + "Answer").setValue(tour.clues.get((int) currentClue).clueAnswer);

                                                            writeDatabase.child("History" + "/" + bookingCode + "/" + "Clue" + currentClue + "/" + "WrongCount").setValue(wrongAnswerList.size());
                                                            wrongAnswerList.clear();

                                                            // A passNext of 0 moves to the next position. A
                                                            // stored target also gets an extra setButtons call
                                                            // before the READY check.
                                                            if (tour.clues.get((int) currentClue).passNext== 0){
                                                                currentClue = currentClue + 1;
                                                            }
                                                            else{
                                                                currentClue = tour.clues.get((int) currentClue).passNext;
                                                                setButtons();
                                                            }
                                                            // Landing on a READY clue starts its break timing
                                                            // now, which is what a later READY answer measures
                                                            // from.
                                                            if(tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("READY")){
                                                                breakStart = System.currentTimeMillis();
                                                                writeDatabase.child("History" + "/" + bookingCode + "/" + "BreakStart").setValue(breakStart);
                                                            }

                                                            writeDatabase.child("History" + "/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);

                                                            setButtons();
                                                            txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
                                                            txtClueDisplay.setGravity(Gravity.TOP);
                                                            Log.d(TAG, "Passed");
                                                            if (tour.clues.get((int) currentClue).lastClue.equalsIgnoreCase("True")) {
                                                                btnBreak.setVisibility(View.INVISIBLE);
                                                                btnDirections.setVisibility(View.INVISIBLE);
                                                                btnSolve.setVisibility(View.INVISIBLE);
                                                                btnPass.setVisibility(View.INVISIBLE);
                                                                btnTech.setVisibility(View.INVISIBLE);
                                                                btnSubmitAnswer.setVisibility(View.INVISIBLE);
                                                                txtAnswer.setVisibility(View.INVISIBLE);
                                                                txtClueDisplay.setVisibility(View.INVISIBLE);

                                                                AlertDialog.Builder endDialog = new AlertDialog.Builder(ClueActivity.this);
                                                                endDialog.setCancelable(false);
                                                                endDialog.setTitle("End of adventure!");
                                                                endDialog.setMessage(tour.clues.get((int) currentClue).clueText);
                                                                endDialog.setPositiveButton(
                                                                        "OK",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                                endTour();
                                                                                dialog.dismiss();
                                                                            }
                                                                        });
                                                                if (!endDialogShown) {
                                                                    endDialogShown = true;
                                                                    endDialog.create().show();
                                                                }
                                                            }
                                                            dialog.dismiss();

                                                        }
                                                    });
                                            // The penalty, the clock stop and the total counts are
                                            // booked as soon as Yes is pressed. The per-clue
                                            // record, with the clue's wrong answers, and the move
                                            // to the next clue happen when the follow-up dialog's
                                            // OK is pressed.
                                            passPenaltyTime = passPenaltyTime + (long) (tour.passPenalty * 60);
                                            passPenaltyCount = passPenaltyCount + 1;
                                            passed = false;
                                            passCount = passCount + 1;


                                            stopClock();

                                            writeDatabase.child("History" + "/" + bookingCode + "/" + "DirectionCount").setValue(directionPenaltyCount);

                                            writeDatabase.child("History" + "/" + bookingCode + "/" + "SolutionCount").setValue(solutionPenaltyCount);

                                            writeDatabase.child("History" + "/" + bookingCode + "/" + "PassCount").setValue(passPenaltyCount);


                                            dialog2.create().show();
                                        }
                                    });
                            builder.setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });


                            builder.create().show();
                    }
                    }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);// if you press Back button this dialog will not close
                    builder.setTitle("No pass");
                    builder.setMessage("This is not a clue that can be passed. Type READY to continue.");
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
        }
        else  {
            // in "next" mode this button steps forward one clue
            currentClue = currentClue + 1;
            // Writing the position fires the History listener, which applies setButtons again.
            writeDatabase.child("History" + "/" + bookingCode + "/" + "CurrentClue").setValue(currentClue);

            setButtons();
            txtClueDisplay.setText(tour.clues.get((int) currentClue).clueText);
            txtClueDisplay.setGravity(Gravity.TOP);

            // The controls follow the new clue. A NEXT clue keeps both arrows. A READY clue shows
            // answer entry and keeps previous, with the back arrow visible only when there is no
            // break time. Any other clue switches to answering, with nxt cleared.
            if(tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("NEXT")){
                btnBreak.setVisibility(View.VISIBLE);
                btnBreak.setImageResource(R.drawable.backtrans);
                previous = true;
                nxt = true;
                btnSubmitAnswer.setVisibility(View.INVISIBLE);
                txtAnswer.setVisibility(View.INVISIBLE);
            }
            else if(tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("READY") && tour.clues.get((int) currentClue).breakTime == 0){
                previous= true;
                btnBreak.setImageResource(R.drawable.backtrans);
                btnBreak.setVisibility(View.VISIBLE);

                nxt = false;
                btnSubmitAnswer.setVisibility(View.VISIBLE);
                txtAnswer.setVisibility(View.VISIBLE);
                btnPass.setVisibility(View.INVISIBLE);
                btnPass.setImageResource(R.drawable.passtrans);
                btnDirections.setVisibility(View.INVISIBLE);
                btnSolve.setVisibility(View.INVISIBLE);
                btnTech.setVisibility(View.INVISIBLE);
            }
            else if(tour.clues.get((int) currentClue).clueAnswer.equalsIgnoreCase("READY") && tour.clues.get((int) currentClue).breakTime >0) {
                previous= true;
                btnBreak.setVisibility(View.INVISIBLE);

                nxt = false;
                btnSubmitAnswer.setVisibility(View.VISIBLE);
                txtAnswer.setVisibility(View.VISIBLE);
                btnPass.setVisibility(View.INVISIBLE);
                btnPass.setImageResource(R.drawable.passtrans);
                btnDirections.setVisibility(View.INVISIBLE);
                btnSolve.setVisibility(View.INVISIBLE);
                btnTech.setVisibility(View.VISIBLE);
            }
            else {
                nxt = false;
                btnPass.setImageResource(R.drawable.passtrans);
                btnBreak.setImageResource(R.drawable.backtrans);
                if (tour.clues.get((int) currentClue).direct.equalsIgnoreCase(tour.clues.get((int) currentClue).solve)) {
                    btnDirections.setVisibility(View.INVISIBLE);
                }
                else {
                    btnDirections.setVisibility(View.VISIBLE);
                }
                btnSolve.setVisibility(View.VISIBLE);
                btnTech.setVisibility(View.VISIBLE);
                btnSubmitAnswer.setVisibility(View.VISIBLE);
                txtAnswer.setVisibility(View.VISIBLE);
            }
        }

    }
    public double validateDateFormat(String dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HHmmss");
        // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling them
        // over into the next year.
        formatter.setLenient(false);
        Date dateValue = null;
        try {
            dateValue = formatter.parse(dateString);
            System.out.println("++validated DATE TIME ++" + formatter.format(dateValue));
        }
        catch (ParseException e) {
        }
        return Double.parseDouble(dateValue.toString());
    }
    /**
     * Formats epoch milliseconds as abbreviated month, two-digit day, a comma, the year and
     * 12-hour time with an AM/PM marker, using the default locale and time zone.
     */
    public String formatDate(long timeStamp){
        SimpleDateFormat simpleDate =  new SimpleDateFormat("MMM dd,yyyy h:mm:ss a");
        String strDt = simpleDate.format(new Date(timeStamp));
        return strDt;
    }
    /**
     * super is not called, so back never finishes the activity. The team leaves only through the
     * screens started here.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }
}
