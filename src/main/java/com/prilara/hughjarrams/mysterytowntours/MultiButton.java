/*
 * Shows the destinations of one tour clue as a tappable list and sends the player on to the clue
 * that the chosen destination leads to. onCreate reads the tour, clue number and session details
 * from the launching intent, applies the tour's color scheme, then queries Firebase once for the
 * clue's Destinations node. The listener builds Destination objects, sorts them by headline, binds
 * them to the ListView through DestSimpleArrayAdapter and installs a click handler. A tap records
 * the chosen next clue in the booking's history and starts ClueActivity, passing the session
 * details on unchanged.
 */
package com.prilara.hughjarrams.mysterytowntours;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MultiButton extends AppCompatActivity {

    Tour tour;
    private ListView destinationListView;
    private TextView question_label;
    int clueNumber = 0;
    /**
     * Filled by the database listener and then sorted in place; its positions are the ones the
     * adapter and the click handler share.
     */
    ArrayList<Destination> destList = new ArrayList<>();
    DatabaseReference destDatabase;
    View multiBackground;
    String bookingCode = "";
    String dateAchieved = "";
    String emailAddress = "";
    String company= "";
    String teamName = "";
    String url;
    boolean cf;
    String uName = "";
    String password = "";
    DatabaseReference writeDatabase = FirebaseDatabase.getInstance().getReference();
    int index = 0;

    FirebaseStorage storage;

    public MultiButton() {
        this.storage = FirebaseStorage.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_button);
        destinationListView = findViewById(R.id.destinationListView);
        question_label = findViewById(R.id.question_label);
        multiBackground = findViewById(R.id.multi_background);

        Bundle extras = getIntent().getExtras();
        tour = (Tour) extras.getSerializable("tour");
        // Stored as a long in the extras and narrowed to int; a missing key gives 0, so the Clue0
        // node would be read.
        clueNumber = (int) extras.getLong("clueNumber");
        teamName = extras.getString("teamName");
        bookingCode = extras.getString("bookingCode");
        dateAchieved = extras.getString("dateAchieved");
        emailAddress = extras.getString("emailAddress");
        url = extras.getString("url");
        uName = extras.getString("uName");
        password = extras.getString("password");
        cf = extras.getBoolean("cf");
        // Clue data is read under /Tours/Tour/<tourCode>, so the tour must be present in the
        // extras before this line runs.
        destDatabase = FirebaseDatabase.getInstance().getReference("/Tours/" + "Tour" + "/" + tour.tourCode);
        company = extras.getString("company");

        // If any of the three scheme colors is empty, a fixed fallback color is applied to the
        // list and the label only, and the text color and outer background keep their layout
        // values. Otherwise each value is treated as a hex string without its leading '#', and
        // Color.parseColor throws IllegalArgumentException on a malformed one.
        if(tour.cs.background1.equals("")||tour.cs.buttons1.equals("")||tour.cs.text1.equals("")) {
            destinationListView.setBackgroundColor(Color.parseColor("#F55D2F"));
            question_label.setBackgroundColor(Color.parseColor("#F55D2F"));
        }else {
            destinationListView.setBackgroundColor(Color.parseColor("#" + tour.cs.background1));
            question_label.setBackgroundColor(Color.parseColor("#" + tour.cs.background1));
            question_label.setTextColor(Color.parseColor("#" + tour.cs.text1));
            multiBackground.setBackgroundColor(Color.parseColor("#" + tour.cs.background1));
        }


        // Load the destinations of the current clue and show them as a list
        destDatabase.child("/Clues/" + "Clue" + clueNumber).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override

            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only the child keyed Destinations, in any letter case, is read; the clue's other
                // children are skipped.
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    if (child.getKey().equalsIgnoreCase("Destinations")) {
                        // Destinations load only if a Destination1 child exists; each child of the
                        // node then becomes one Destination, kept in database order until the sort
                        // below.
                        if (child.child("/Destination" + 1).getValue() != null) {
                            for (DataSnapshot destinationChild : child.getChildren()) {
                                String head = (String) destinationChild.child("Headline").getValue();
                                String image = (String) destinationChild.child("Image").getValue();
                                Long index = (Long) destinationChild.child("Index").getValue();
                                Long next;
                                next = (Long) destinationChild.child("NextClue").getValue();
                                String sub = (String) destinationChild.child("SubText").getValue();
                                Destination destination = new Destination(next, head, sub, image);
                                destList.add(destination);
                            }
                        }
                    }
                }
                //sort the destination list
                Collections.sort(destList, new Comparator<Destination>() {
                    @Override
                    public int compare(Destination o1, Destination o2) {
                        // Equal headlines compare as 0 at once; otherwise the order ignores case,
                        // so for example 'bridge' sorts before 'Castle'.
                        if (o1.headline.equals(o2.headline)) {
                            return 0;
                        }
                        return o1.headline.compareToIgnoreCase(o2.headline);
                    }
                });
                String[] destinations;
                destinations = new String[destList.size()];
                for (int i = 0; i < destList.size(); i++) {
                    destinations[i] = destList.get(i).headline;
                }

                // The adapter is given destList itself, so the list is already sorted here and
                // each row lines up with the index used in the click handler.
                DestSimpleArrayAdapter adapter = new DestSimpleArrayAdapter(MultiButton.this, R.layout.list_textview, destList);
                destinationListView.setAdapter(adapter);

                destinationListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Set the ListView listener.
                destinationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        destinationListView.getItemAtPosition(position);
                        destinationListView.setItemChecked(position, true);

                        Destination destination;
                        // position indexes destList directly, which works because the adapter was
                        // built over the same sorted list.
                        destination = destList.get(position);

                        Intent intent = new Intent(MultiButton.this, ClueActivity.class);
                        Bundle bundle = new Bundle();
                        // Unboxing the Long requires every destination to carry a NextClue value.
                        long nextClue = destination.next;
                        // The write is started and not awaited, so the next screen opens whether
                        // or not it has completed.
                        writeDatabase.child("History/" + bookingCode + "/" + "CurrentClue").setValue(nextClue);
                        bundle.putSerializable("tour", tour);
                        // The next clue travels under the key currentClue, which is a different
                        // key from the clueNumber that this screen reads.
                        bundle.putLong("currentClue", nextClue);
                        bundle.putString("classFrom", "MultiButton");
                        bundle.putString("bookingCode", bookingCode);
                        bundle.putString("emailAddress", emailAddress);
                        bundle.putString("dateAchieved", dateAchieved);
                        bundle.putString("teamName", teamName);
                        bundle.putString("uName", uName);
                        bundle.putString("password", password);
                        bundle.putString("company", company);
                        bundle.putString("url", url);
                        bundle.putBoolean("cf", cf);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
