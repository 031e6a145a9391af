/*
 * Covers the start of the tour: the splash screen's image and its single hand-off to MapStart,
 * MapStart's texts, colours and buttons, the fixed colours used when there is no palette, and
 * choosing a palette in ColourSchemeActivity. Each test reseeds the database from the sample JSON
 * and then edits single nodes with set before building the screen under test, so the change is
 * already in place when that screen's reads arrive. Each screen is built from the intent the
 * previous one started.
 */
package com.prilara.hughjarrams.mysterytowntours;

import static com.prilara.hughjarrams.mysterytowntours.TourFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class TourIntroTest {

    @Before
    public void setUp() throws Exception {
        seed();
    }

    /**
     * This works only for views with a plain ColorDrawable background; any other background throws
     * ClassCastException.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void splashShowsItsImageThenOpensMapStartWithTheSameExtras() throws Exception {
        set("Tours/Tour/" + TOUR + "/SplashDuration", 200);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, start(TOUR, BOOKING)).setup().get();

        assertNotNull(awaitImage(splash.imgView));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The delay runs in real time, so this polls up to 40 times at 50 ms (two seconds), idling
        // each time so the posted start can run.
        for (int i = 0; i < 40 && next == null; i++) {
            Thread.sleep(50);
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MapStart.class.getName(), next.getComponent().getClassName());
        // The tour object, booking code, credentials and URL are expected to be passed on
        // unchanged.
        assertEquals(TOUR, ((Tour) next.getSerializableExtra("tour")).tourCode);
        assertEquals(BOOKING, next.getStringExtra("bookingCode"));
        assertEquals("sample-user", next.getStringExtra("uName"));
        assertTrue(next.getBooleanExtra("cf", false));
        assertEquals(read("BookingSystems/SampleTours/URL"), next.getStringExtra("url"));
    }

    @Test
    public void aRecreatedSplashOpensMapStartOnce() throws Exception {
        set("Tours/Tour/" + TOUR + "/SplashDuration", 200);
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class, start(TOUR, BOOKING)).setup();
        // Recreating the splash before its delay ends must not make both the old instance and the
        // new one start MapStart.
        controller.recreate();

        // 600 ms is well past the 200 set above. The application's record sees activity starts
        // from both instances.
        Thread.sleep(600);
        idle();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(MapStart.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
        // A second MapStart here would mean the first instance's timer fired as well.
        assertNull(application.getNextStartedActivity());
    }

    @Test
    public void mapStartShowsTheTourInItsColoursAndLeadsOn() throws Exception {
        MapStart mapStart = mapStart();
        idle();

        assertEquals("Welcome to the Harbour Mystery!", mapStart.welcomeLabel.getText().toString());
        assertEquals("Harbour Mystery", mapStart.gameLabel.getText().toString());
        assertEquals("1 Quay Street, by the harbour steps", mapStart.startLocationLabel.getText().toString());
        // Both colours come from the tour's first palette in the sample data.
        assertEquals(Color.parseColor("#0D47A1"), background(mapStart.backgroundView));
        assertEquals(Color.parseColor("#FFC107"), background(mapStart.nextButton));
        assertNotNull(awaitImage(mapStart.mapImage));

        mapStart.nextButton.performClick();
        Intent next = shadowOf(mapStart).getNextStartedActivity();
        assertEquals(ClueActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MapStart", next.getStringExtra("classFrom"));
        mapStart.backButton.performClick();
        assertEquals(ColourSchemeActivity.class.getName(), shadowOf(mapStart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBackButtonIsShownOnlyWithASecondPalette() {
        assertEquals(View.VISIBLE, mapStart().backButton.getVisibility());

        set("Tours/Tour/" + TOUR + "/ColourScheme/Background2", "");
        assertEquals(View.INVISIBLE, mapStart().backButton.getVisibility());
    }

    @Test
    public void mapStartFallsBackToTheFixedColoursWithoutAPalette() {
        set("Tours/Tour/" + TOUR + "/ColourScheme", null);
        MapStart mapStart = mapStart();

        assertEquals(Color.parseColor("#F55D2F"), background(mapStart.backgroundView));
        assertEquals(Color.parseColor("#023569"), background(mapStart.nextButton));
    }

    @Test
    public void aChosenPaletteGoesToClueActivityInSlotOne() {
        MapStart mapStart = mapStart();
        mapStart.backButton.performClick();
        ColourSchemeActivity schemes = Robolectric.buildActivity(ColourSchemeActivity.class, shadowOf(mapStart).getNextStartedActivity()).setup().get();

        // Each preview layout shows one palette's background, in order.
        assertEquals(Color.parseColor("#0D47A1"), background(schemes.layout1));
        assertEquals(Color.parseColor("#FFFFFF"), background(schemes.layout2));
        assertEquals(Color.parseColor("#000000"), background(schemes.layout3));

        // Choosing the third palette is expected to copy it into slot one (background1, buttons1,
        // clueText1) of the tour passed on, so ClueActivity needs to read only slot one.
        schemes.select_button3.performClick();
        Intent next = shadowOf(schemes).getNextStartedActivity();
        assertEquals(ClueActivity.class.getName(), next.getComponent().getClassName());
        Tour tour = (Tour) next.getSerializableExtra("tour");
        assertEquals("000000", tour.cs.background1);
        assertEquals("FFFF00", tour.cs.buttons1);
        assertEquals("FFFFFF", tour.cs.clueText1);
        assertTrue(next.getBooleanExtra("cf", false));
        assertEquals(read("BookingSystems/SampleTours/URL"), next.getStringExtra("url"));
    }
}
