/*
 * Shows a tour's start screen with its welcome text, name, start address and map image. All tour
 * data comes from the serialized "tour" extra. onCreate themes the views from the colour strings
 * under tour.cs, then fills the labels and loads the map when a single read under /Tours/Tour
 * completes. The back and next buttons forward the same session extras, tagged with classFrom
 * "MapStart", to ColourSchemeActivity or ClueActivity.
 */
package com.prilara.hughjarrams.mysterytowntours;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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

public class MapStart extends AppCompatActivity {

    Button nextButton;
    Button backButton;

    TextView welcomeLabel;
    TextView gameLabel;
    TextView startInstructionLabel;
    TextView startLocationLabel;

    ImageView mapImage;

    Tour tour;

    String tourCode = "";
    String dateAchieved = "";
    String emailAddress = "";
    String tourName = "";
    String uName = "";
    String password = "";
    String teamName = "";
    String bookingCode = "";
    Long currentClue = 0L;
    String company = "";
    String url;
    View backgroundView;

    boolean cf;

    FirebaseStorage storage = FirebaseStorage.getInstance();

    /**
     * Reference to the /Tours/Tour path; the listener below reads its child named by tourCode.
     */
    DatabaseReference tourDatabase = FirebaseDatabase.getInstance().getReference("/Tours/Tour");

    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_start);

        backButton = findViewById(R.id.backButton);
        nextButton = findViewById(R.id.nextButton);

        welcomeLabel = findViewById(R.id.welcomeLabel);
        gameLabel = findViewById(R.id.gameLabel);
        startInstructionLabel = findViewById(R.id.startInstructionLabel);
        startLocationLabel = findViewById(R.id.startLocationLabel);

        mapImage = findViewById(R.id.mapImage);

        backgroundView = findViewById(R.id.background);

        // The intent must carry a "tour" extra, since every branch below dereferences tour. The
        // string extras may be null and are passed on unchanged.
        Bundle extras = getIntent().getExtras();

        tour = (Tour) extras.getSerializable("tour");
        cf = extras.getBoolean("cf");
        teamName = extras.getString("teamName");
        bookingCode = extras.getString("bookingCode");
        emailAddress = extras.getString("emailAddress");
        dateAchieved = extras.getString("dateAchieved");
        uName = extras.getString("uName");
        password = extras.getString("password");
        url = extras.getString("url");
        company = extras.getString("company");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButtonPressed();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NextButtonPressed();
            }
        });

        // Any empty value among background1, buttons1 and text1 selects the fixed default colours.
        // The labels then keep the colours set in the layout.
        if (tour.cs.background1.equals("") || tour.cs.buttons1.equals("") || tour.cs.text1.equals(""))
        {
            backButton.setTextColor(Color.parseColor("#FFFFFF"));
            backButton.setBackgroundColor(Color.parseColor("#023569"));
            backgroundView.setBackgroundColor(Color.parseColor("#F55D2F"));
            nextButton.setBackgroundColor(Color.parseColor("#023569"));
            nextButton.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else
        {
            // An empty background2 hides the back button, but only under a custom scheme; the
            // default branch leaves its visibility as the layout sets it.
            if (tour.cs.background2.equals(""))
            {
                backButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                backButton.setVisibility(View.VISIBLE);
            }

            // Stored colours are hex digits without '#'. parseColor throws
            // IllegalArgumentException on an empty or malformed value, so clueText1 must also be
            // set whenever the three values checked above are.
            backButton.setTextColor(Color.parseColor("#" + tour.cs.text1));
            backButton.setBackgroundColor(Color.parseColor("#" + tour.cs.buttons1));
            backgroundView.setBackgroundColor(Color.parseColor("#" + tour.cs.background1));
            nextButton.setBackgroundColor(Color.parseColor("#" + tour.cs.buttons1));
            nextButton.setTextColor(Color.parseColor("#" + tour.cs.text1));
            welcomeLabel.setTextColor(Color.parseColor("#" + tour.cs.clueText1));
            gameLabel.setTextColor(Color.parseColor("#" + tour.cs.clueText1));
            startInstructionLabel.setTextColor(Color.parseColor("#" + tour.cs.clueText1));
            startLocationLabel.setTextColor(Color.parseColor("#" + tour.cs.clueText1));
        }

        // The labels are filled from the passed tour once the read returns, and the snapshot
        // itself is not used. If the read fails, onCancelled does nothing and the labels are never
        // set.
        tourDatabase.child(tourCode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                welcomeLabel.setText(tour.welcome);
                gameLabel.setText(tour.tourName);
                startLocationLabel.setText(tour.startAddress);

                // An empty mapImage leaves the image view as the layout shows it. Otherwise
                // mapImage is a path from the storage root, loaded asynchronously with Glide.
                if (!tour.mapImage.isEmpty())
                {
                    StorageReference storageRef = storage.getReference(tour.mapImage);
                    Glide.with(mapImage.getContext()).load(storageRef).into(mapImage);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Returns to ColourSchemeActivity with the session extras, and "classFrom" names this screen.
     */
    void backButtonPressed()
    {
        Intent intent = new Intent(this, ColourSchemeActivity.class);
        Bundle extras = new Bundle();

        extras.putString("classFrom", "MapStart");
        extras.putString("bookingCode", bookingCode);
        extras.putString("emailAddress", emailAddress);
        extras.putString("dateAchieved", dateAchieved);
        extras.putString("teamName", teamName);
        extras.putString("uName", uName);
        extras.putString("password", password);
        extras.putBoolean("cf", cf);
        extras.putString("company", company);
        extras.putString("url", url);
        extras.putSerializable("tour", tour);

        intent.putExtras(extras);

        startActivity(intent);
    }

    /**
     * Opens ClueActivity with exactly the extras backButtonPressed sends, so both targets receive
     * the same session values and the serialized tour.
     */
    void NextButtonPressed()
    {
        Intent intent = new Intent(this, ClueActivity.class);
        Bundle extras = new Bundle();

        extras.putString("classFrom", "MapStart");
        extras.putString("bookingCode", bookingCode);
        extras.putString("emailAddress", emailAddress);
        extras.putString("dateAchieved", dateAchieved);
        extras.putString("teamName", teamName);
        extras.putString("uName", uName);
        extras.putString("password", password);
        extras.putBoolean("cf", cf);
        extras.putString("company", company);
        extras.putString("url", url);
        extras.putSerializable("tour", tour);

        intent.putExtras(extras);

        startActivity(intent);
    }
}
