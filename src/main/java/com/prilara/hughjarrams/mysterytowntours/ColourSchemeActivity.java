/*
 * Lets the user pick one of the tour's three colour palettes before play starts. onCreate reads
 * the Tour and session details from the launching Intent's extras, paints three preview panels
 * with palettes 1, 2 and 3, and wires one select button to each. Pressing a button calls
 * colourButton with that palette's number, which copies the chosen palette's background, button,
 * text and clue-text colours into slot 1 of the tour's ColourScheme. It then forwards the same
 * session strings, the url, the cf flag and the altered Tour to ClueActivity. The Tour object is
 * shared state: it is read for the previews and changed in place before it is sent on.
 */
package com.prilara.hughjarrams.mysterytowntours;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ColourSchemeActivity  extends AppCompatActivity {

    /**
     * Supplies the palettes for the previews and is changed in place by colourButton before being
     * forwarded.
     */
    Tour tour;

    String teamName  = "", bookingCode  = "", emailAddress  = "", dateAchieved  = "", tourName  = "", uName  = "", password  = "", company  = "",
            background1 = "", background2 = "", background3 = "", buttons1 = "", buttons2 = "", buttons3 = "",  text1 = "", text2 = "", text3 = "",
            clueText1 = "", clueText2 = "", clueText3 = "", webText1 = "", webText2 = "", webText3 = "",
            logo1 = "", logo2 = "", logo3 = "";
    ColourScheme cs = new ColourScheme();
    String url;
    /**
     * Read from the extras and passed on unchanged to ClueActivity.
     */
    boolean cf;

    LinearLayout layout1, layout2, layout3;
    TextView label1, label2, label3;
    Button select_button1, select_button2, select_button3;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_colour_scheme );
        // The activity must be started with extras holding a Tour under "tour"; without them b or
        // tour is null and the colour setup below throws.
        Bundle b = getIntent().getExtras();

        tour = (Tour) b.getSerializable( "tour" );
        teamName = b.getString( "teamName" );
        bookingCode = b.getString( "bookingCode" );
        emailAddress = b.getString( "emailAddress" );
        dateAchieved = b.getString( "dateAchieved" );
        tourName = b.getString( "tourName" );
        uName = b.getString( "uName" );
        password = b.getString( "password" );
        company = b.getString( "company" );
        url = b.getString( "url" );
        cf = b.getBoolean( "cf" );

        layout1 = findViewById( R.id.layout1 );
        layout2 = findViewById( R.id.layout2 );
        layout3 = findViewById( R.id.layout3 );
        label1 = findViewById( R.id.label1 );
        label2 = findViewById( R.id.label2 );
        label3 = findViewById( R.id.label3 );
        select_button1 = findViewById( R.id.select_button1 );
        select_button2 = findViewById( R.id.select_button2 );
        select_button3 = findViewById( R.id.select_button3 );

        // set up colours
        layout1.setBackgroundColor( Color.parseColor( "#" + tour.cs.background1 ) );
        // Each label shares its panel's background so only its text colour stands out; a value
        // that is not valid hex, such as "1A2B3Z", makes Color.parseColor throw
        // IllegalArgumentException and the activity fails to start.
        label1.setBackgroundColor( Color.parseColor( "#" + tour.cs.background1 ) );
        label1.setTextColor( Color.parseColor( "#" + tour.cs.clueText1 ) );
        select_button1.setBackgroundColor( Color.parseColor( "#" + tour.cs.buttons1 ) );
        select_button1.setTextColor( Color.parseColor( "#" + tour.cs.text1 ) );
        layout2.setBackgroundColor( Color.parseColor( "#" + tour.cs.background2 ) );
        label2.setBackgroundColor( Color.parseColor( "#" + tour.cs.background2 ) );
        label2.setTextColor( Color.parseColor( "#" + tour.cs.clueText2 ) );
        select_button2.setBackgroundColor( Color.parseColor( "#" + tour.cs.buttons2 ) );
        select_button2.setTextColor( Color.parseColor( "#" + tour.cs.text2 ) );
        layout3.setBackgroundColor( Color.parseColor( "#" + tour.cs.background3 ) );
        label3.setBackgroundColor( Color.parseColor( "#" + tour.cs.background3 ) );
        label3.setTextColor( Color.parseColor( "#" + tour.cs.clueText3 ) );
        select_button3.setBackgroundColor( Color.parseColor( "#" + tour.cs.buttons3 ) );
        select_button3.setTextColor( Color.parseColor( "#" + tour.cs.text3 ) );

        // Each button is tied to the palette it previews: button 1 to palette 1, and so on.
        select_button1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                button1Pressed();
            }
        } );
        select_button2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                button2Pressed();
            }
        } );
        select_button3.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                button3Pressed();
            }
        } );
    }

    void button1Pressed()
    {
        colourButton( 1 );
    }

    void button2Pressed()
    {
        colourButton( 2 );
    }

    void button3Pressed()
    {
        colourButton( 3 );
    }

    /**
     * Builds the Bundle for ClueActivity; the "classFrom" value tells the receiver which screen
     * launched it.
     */
    void colourButton( int buttonNumber) {
        Intent intent = new Intent( this, ClueActivity.class );
        Bundle b = new Bundle();

        b.putString( "classFrom", "ColourScheme" );
        b.putString( "bookingCode", bookingCode );
        b.putString( "emailAddress", emailAddress );
        b.putString( "dateAchieved", dateAchieved );
        b.putString( "teamName", teamName );
        b.putString( "uName", uName );
        b.putString( "password", password );

        // Slot 1 is overwritten rather than a choice being stored, so the chosen palette reaches
        // ClueActivity as slot 1; webLabel1 and logo1 are not copied and keep their palette-1
        // values. Number 1 needs no copy.
        if (buttonNumber == 2) {
            tour.cs.background1 = tour.cs.background2;
            tour.cs.buttons1 = tour.cs.buttons2;
            tour.cs.text1 = tour.cs.text2;
            tour.cs.clueText1 = tour.cs.clueText2;
        }

        if (buttonNumber == 3) {
            tour.cs.background1 = tour.cs.background3;
            tour.cs.buttons1 = tour.cs.buttons3;
            tour.cs.text1 = tour.cs.text3;
            tour.cs.clueText1 = tour.cs.clueText3;
        }

        // Put after the copy above so the serialized tour already carries the chosen colours.
        b.putString( "company", company );
        b.putString( "url", url );
        b.putBoolean( "cf", cf );
        b.putSerializable( "tour", tour );

        // launch next class
        intent.putExtras( b );
        // This activity is not finished, so it stays on the back stack beneath ClueActivity.
        startActivity( intent );
    }
}
