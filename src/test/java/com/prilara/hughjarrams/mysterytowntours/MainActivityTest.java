/*
 * Checks MainActivity's start flow against seeded data, using start to fill in the codes and
 * return the splash intent, or null when nothing opened.
 */
package com.prilara.hughjarrams.mysterytowntours;

import static com.prilara.hughjarrams.mysterytowntours.TourFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        seed();
    }

    @Test
    public void startReadsTheTourAndItsBookingSystemAndOpensTheSplash() {
        // Spot-checks a field from each source: tour text, a penalty, both ends of the colour
        // scheme, the typed extras, today's date in the dd-MMM-yy pattern and the booking-system
        // login.
        Intent intent = start(TOUR, BOOKING);

        assertEquals(SplashScreen.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        Tour tour = (Tour) extras.getSerializable("tour");
        assertEquals(TOUR, tour.tourCode);
        assertEquals("Harbour Mystery", tour.tourName);
        assertEquals(Long.valueOf(3), tour.directPenalty);
        assertEquals("0D47A1", tour.cs.background1);
        assertEquals("000000", tour.cs.background3);
        assertEquals(BOOKING, extras.getString("bookingCode"));
        assertEquals("Crew", extras.getString("teamName"));
        assertEquals("crew@example.org", extras.getString("emailAddress"));
        assertEquals(new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH).format(new Date()), extras.getString("dateAchieved"));
        assertEquals("SampleTours", extras.getString("company"));
        assertTrue(extras.getBoolean("cf"));
        assertEquals("sample-user", extras.getString("uName"));
        assertEquals("sample-pass", extras.getString("password"));
    }

    @Test
    public void aCompanyWithoutBookingSystemStartsWithoutCheckout() {
        set("BookingSystems/SampleTours", null);

        // With the company's booking-system node removed, cf is false and the login extras fall
        // back to the empty default.
        Bundle extras = start(TOUR, BOOKING).getExtras();

        assertFalse(extras.getBoolean("cf"));
        assertEquals("", extras.getString("uName"));
    }

    @Test
    public void anEmptyCodeOrAnUnknownTourIsRefusedWithAMessage() {
        // A booking code of one space is trimmed to empty and refused, and the dialog cannot be
        // cancelled.
        assertNull(start(TOUR, " "));
        assertTrue(message().contains("booking code"));
        assertFalse(shadowOf(dialog()).isCancelable());
        assertNull(start("", BOOKING));

        // An unknown tour code is named in its refusal.
        assertNull(start("NOSUCHTOUR", BOOKING));
        assertTrue(message().contains("NOSUCHTOUR"));
    }
}
