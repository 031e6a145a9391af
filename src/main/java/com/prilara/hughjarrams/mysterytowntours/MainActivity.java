/*
 * Turns the entered tour and booking codes into a started session. Start trims and checks the two
 * codes, then reads the tour node once and copies its fields into a fresh Tour, including three
 * sets of colours. Only inside that callback does it read the booking-system node named by the
 * tour's Company field. The innermost callback bundles the Tour, the typed team and email, today's
 * date and the booking-system login into extras and opens SplashScreen. The two reads therefore
 * always run in that order and pass their results through the tour and bookingSystem fields. Empty
 * codes and unknown tours stop with a dialog instead.
 */
package com.prilara.hughjarrams.mysterytowntours;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's start. Start reads the tour under Tours/Tour/<tour code> and its company's booking
 * system under BookingSystems/<Company>, then opens SplashScreen with the session extras.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The codes are read when Start is pressed, but the team name and email are read only when the
     * second database read returns.
     */
    EditText txtTourCode, txtBookingCode, txtTeamName, txtEmail;
    Button btnStart;
    /**
     * Rebuilt by each successful tour read and then read in the nested booking callback that
     * follows it.
     */
    Tour tour;
    /**
     * Replaced on every booking read, first by an empty BookingSystem, so a company without a
     * booking system carries empty login fields rather than an earlier company's.
     */
    BookingSystem bookingSystem;

    /**
     * Both references are taken when the activity object is constructed, before onCreate runs;
     * tour codes and company names are used as child keys beneath them.
     */
    DatabaseReference tourDatabase = FirebaseDatabase.getInstance().getReference("/Tours/Tour");
    DatabaseReference bookingSystemDatabase = FirebaseDatabase.getInstance().getReference("/BookingSystems");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        txtTourCode = findViewById(R.id.txtTourCode);
        txtBookingCode = findViewById(R.id.txtBookingCode);
        txtTeamName = findViewById(R.id.txtTeamName);
        txtEmail = findViewById(R.id.txtEmail);
        btnStart = findViewById(R.id.btnStart);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartButtonPressed();
            }
        });
    }

    /**
     * Both codes are required, and the tour code must name a tour. Nothing opens otherwise.
     */
    void StartButtonPressed() {
        // Trimming makes a code of spaces count as empty, so " " is refused just like "".
        final String tourCode = txtTourCode.getText().toString().trim();
        final String bookingCode = txtBookingCode.getText().toString().trim();
        if (tourCode.equals("") || bookingCode.equals("")) {
            showMessage("Missing code", "Please enter your tour code and booking code");
            return;
        }

        // A single-value listener fires once and is then removed, so later changes to the tour do
        // not reach this screen.
        tourDatabase.child(tourCode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A tour code with no node under Tours/Tour reads as null; the message names the
                // code as typed, after trimming.
                if (dataSnapshot.getValue() == null) {
                    showMessage("Unknown tour", "There is no tour with the code " + tourCode);
                    return;
                }
                tour = new Tour();
                tour.tourCode = tourCode;
                tour.tourName = text(dataSnapshot, "TourName");
                tour.splash = text(dataSnapshot, "Splash");
                // SplashDuration and the penalties go through number, so an absent one becomes 0
                // rather than null.
                tour.splashDuration = number(dataSnapshot, "SplashDuration");
                tour.welcome = text(dataSnapshot, "Welcome");
                tour.startAddress = text(dataSnapshot, "StartAddress");
                tour.mapImage = text(dataSnapshot, "MapImage");
                tour.gameType = text(dataSnapshot, "GameType");
                tour.techText = text(dataSnapshot, "TechText");
                tour.correctText = text(dataSnapshot, "CorrectText");
                tour.breakButton = text(dataSnapshot, "BreakButton");
                tour.directAlertBox = text(dataSnapshot, "DirectAlertBox");
                tour.directText = text(dataSnapshot, "DirectText");
                tour.solveAlertBox = text(dataSnapshot, "SolveAlertBox");
                tour.solutionText = text(dataSnapshot, "SolutionText");
                tour.passText = text(dataSnapshot, "PassText");
                tour.wrongPenalty = number(dataSnapshot, "WrongPenalty");
                tour.directPenalty = number(dataSnapshot, "DirectPenalty");
                tour.solvePenalty = number(dataSnapshot, "SolvePenalty");
                tour.passPenalty = number(dataSnapshot, "PassPenalty");
                tour.easyPenalty = number(dataSnapshot, "EasyPenalty");

                // child on an absent ColourScheme still returns a snapshot whose keys all read as
                // null, so every colour becomes "" and WebsiteActivity falls back to its built-in
                // colours.
                DataSnapshot cs = dataSnapshot.child("ColourScheme");
                tour.cs = new ColourScheme(
                        text(cs, "Background1"), text(cs, "Buttons1"), text(cs, "Text1"), text(cs, "ClueText1"), text(cs, "WebLabel1"), text(cs, "Logo1"),
                        text(cs, "Background2"), text(cs, "Buttons2"), text(cs, "Text2"), text(cs, "ClueText2"), text(cs, "WebLabel2"), text(cs, "Logo2"),
                        text(cs, "Background3"), text(cs, "Buttons3"), text(cs, "Text3"), text(cs, "ClueText3"), text(cs, "WebLabel3"), text(cs, "Logo3"));

                // Company doubles as the key under BookingSystems; a tour without one reads as "",
                // which cf below treats as having no booking system.
                final String company = text(dataSnapshot, "Company");
                // Nested so that the SplashScreen launch waits for both reads; the tour field is
                // already filled when this runs.
                bookingSystemDatabase.child(company).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot bookingSnapshot) {
                        // cf marks a company with a booking system, whose booking is checked out
                        // when the tour ends.
                        boolean cf = !company.equals("") && bookingSnapshot.getValue() != null;
                        // The default comes first so the extras below always have a BookingSystem
                        // to read; its empty userName is what MainActivityTest sees when cf is
                        // false.
                        bookingSystem = new BookingSystem();
                        if (cf) {
                            // CategoryId passes through number, so a missing id becomes 0 before
                            // intValue.
                            bookingSystem = new BookingSystem(text(bookingSnapshot, "UserName"), text(bookingSnapshot, "Password"),
                                    text(bookingSnapshot, "URL"), text(bookingSnapshot, "Category"), number(bookingSnapshot, "CategoryId").intValue());
                        }

                        // The intent is built only here, after both reads, so a refused lookup
                        // never opens the splash.
                        Intent intent = new Intent(MainActivity.this, SplashScreen.class);
                        Bundle extras = new Bundle();
                        extras.putSerializable("tour", tour);
                        // Team name and email are taken when this callback runs, not when Start
                        // was pressed.
                        extras.putString("teamName", txtTeamName.getText().toString().trim());
                        extras.putString("bookingCode", bookingCode);
                        extras.putString("emailAddress", txtEmail.getText().toString().trim());
                        // The pattern LeaderboardActivity parses for its last-30-days list.
                        extras.putString("dateAchieved", new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH).format(new Date()));
                        extras.putString("uName", bookingSystem.userName);
                        extras.putString("password", bookingSystem.password);
                        extras.putBoolean("cf", cf);
                        extras.putString("url", bookingSystem.urlString);
                        extras.putString("company", company);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }

                    // A failed booking read shows no dialog and does not open the splash.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }

            // A failed tour read likewise shows nothing and opens nothing.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Dialogs built here cannot be dismissed by back or by outside taps; only OK closes them,
     * which MainActivityTest checks through isCancelable.
     */
    void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /** A missing text is read as empty, as the screens compare texts with "". */
    static String text(DataSnapshot dataSnapshot, String key) {
        Object value = dataSnapshot.child(key).getValue();
        // A present value must be a String; any other stored type makes the cast throw
        // ClassCastException.
        return value == null ? "" : (String) value;
    }

    /**
     * Reads a whole-number field as the Long the database client returns for integers, and turns
     * an absent key into 0L; a stored decimal would come back as a Double and fail the cast.
     */
    static Long number(DataSnapshot dataSnapshot, String key) {
        Object value = dataSnapshot.child(key).getValue();
        return value == null ? 0L : (Long) value;
    }
}
