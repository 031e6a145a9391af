/*
 * Runs the end of the sample tour under Robolectric: picking a destination in MultiButton, the
 * learn-more page after a solved clue, the last clue's timing, checkout and scores, and reopening
 * a tour that has already ended. Before each test the shared database is reseeded from the sample
 * JSON, and a local booking API server is started. Its URL is written into the booking system
 * entry, so the app's checkout requests reach it. Each screen is built from the intent the
 * previous one started, and the main looper is idled so posted database callbacks run before the
 * assertions.
 */
package com.prilara.hughjarrams.mysterytowntours;

import static com.prilara.hughjarrams.mysterytowntours.TourFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bookingapi.BookingApiServer;

@RunWith(RobolectricTestRunner.class)
public class TourEndTest {

    /**
     * Accepts checkout PUTs only with the sample credentials and only for BOOKING; it takes a free
     * port, so its URL differs from test to test.
     */
    BookingApiServer bookingApi;

    @Before
    public void setUp() throws Exception {
        // Seeding must come first, because importJson replaces the whole tree and drops every
        // listener, which would erase the URL written below.
        seed();
        bookingApi = new BookingApiServer("sample-user", "sample-pass", BOOKING);
        set("BookingSystems/SampleTours/URL", bookingApi.url());
    }

    @After
    public void tearDown() {
        // Frees the port and the server thread; without this, every test would leave a server
        // running.
        bookingApi.stop();
    }

    /**
     * The checkout request runs off the main thread, so this polls up to 100 times at 50 ms (about
     * five seconds) until the server has answered anything. It then requires that answer to be
     * 200, so a 401 or 404 fails at once instead of being waited on, and returns the value
     * recorded for BOOKING.
     */
    private String awaitCheckout() throws InterruptedException {
        for (int i = 0; i < 100 && bookingApi.lastStatus() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(200, bookingApi.lastStatus());
        return bookingApi.checkout(BOOKING);
    }

    @Test
    public void aDestinationIsChosenFromTheSortedListAndCarriesTheCredentials() throws Exception {
        // Position 5 is stored as CurrentClue before ClueActivity opens, and from there the test
        // expects it to start MultiButton.
        ClueActivity clue = clues(5);
        Intent intent = shadowOf(clue).getNextStartedActivity();
        MultiButton multiButton = Robolectric.buildActivity(MultiButton.class, intent).setup().get();
        idle();

        ListView list = (ListView) multiButton.findViewById(R.id.destinationListView);
        // Robolectric doesn't lay out list rows by itself, so populateItems creates the child
        // views that getChildAt needs.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        View first = list.getChildAt(0);
        assertEquals("Clock Tower", ((TextView) first.findViewById(R.id.destinationNameText)).getText().toString());
        assertEquals("The tallest building in town", ((TextView) first.findViewById(R.id.subText)).getText().toString());
        assertNotNull(awaitImage((ImageView) first.findViewById(R.id.imageView)));

        // Clicking position 1, the second of the two rows, is expected to store position 6 and to
        // open ClueActivity with the credentials and URL of the booking system entry.
        shadowOf(list).performItemClick(1);
        idle();
        assertEquals(6L, history("CurrentClue"));
        Intent next = shadowOf(multiButton).getNextStartedActivity();
        assertEquals(ClueActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MultiButton", next.getStringExtra("classFrom"));
        assertEquals(6L, next.getLongExtra("currentClue", 0));
        assertEquals("sample-user", next.getStringExtra("uName"));
        assertEquals("sample-pass", next.getStringExtra("password"));
        assertEquals(bookingApi.url(), next.getStringExtra("url"));
        assertTrue(next.getBooleanExtra("cf", false));
    }

    @Test
    public void learnMoreShowsTheSolvedCluesPageAndReturnsToTheNextClue() {
        ClueActivity clue = clues(2);
        answer(clue, "ANCHOR");
        // The positive button of the dialog shown after the correct answer opens WebsiteActivity.
        press(DialogInterface.BUTTON_POSITIVE);

        WebsiteActivity web = Robolectric.buildActivity(WebsiteActivity.class, shadowOf(clue).getNextStartedActivity()).setup().get();
        assertEquals("https://harbour.example/lifeboat", shadowOf(web.webView).getLastLoadedUrl());

        // Back is expected to lead to the clue after the solved one (2 becomes 3), with "web" as
        // its origin.
        web.btnBack.performClick();
        Intent back = shadowOf(web).getNextStartedActivity();
        assertEquals("web", back.getStringExtra("classFrom"));
        assertEquals(3L, back.getLongExtra("currentClue", 0));
        assertEquals("sample-user", back.getStringExtra("uName"));
        ClueActivity returned = Robolectric.buildActivity(ClueActivity.class, back).setup().get();
        idle();
        assertEquals("Choose your level of play.", returned.txtClueDisplay.getText().toString());
    }

    @Test
    public void theLastClueStoresTheTourTimeChecksOutAndOpensTheScores() throws Exception {
        // The start is set two hours (7,200,000 ms) before now so that the tour time stays clearly
        // positive once the 900,000 ms break is taken off.
        long start = System.currentTimeMillis() - 7200000;
        set("History/" + BOOKING + "/TourStartTime", start);
        set("History/" + BOOKING + "/TourStarted", true);
        set("History/" + BOOKING + "/BreakTime", 900000);
        set("History/" + BOOKING + "/EasyCount", 1);
        ClueActivity clue = clues(7);

        answer(clue, "TWELVE");
        assertEquals("You have solved the Harbour Mystery. Well done!", message());
        press(DialogInterface.BUTTON_POSITIVE);
        // After the final confirmation, no dialog may still be open over the scores screen.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }

        long end = (Long) history("TourEndTime");
        assertEquals(true, history("TourEnded"));
        // Tour time is end minus start minus break. For example, with the start two hours back:
        // 7,200,000 − 900,000 = 6,300,000 ms, plus the few milliseconds the test itself took.
        assertEquals(end - start - 900000, history("TourTime"));
        // Waiting here also proves the PUT reached the server with the right credentials and
        // booking code.
        assertNotNull(awaitCheckout());
        Intent scores = shadowOf(clue).getNextStartedActivity();
        assertEquals(ShowScoresActivity.class.getName(), scores.getComponent().getClassName());
        assertEquals("clue", scores.getStringExtra("source"));
        // The EasyCount of 1 seeded above is passed on as the easy extra.
        assertEquals(1L, scores.getLongExtra("easy", 0));
        // Only the scores screen may be started, not another clue as well.
        assertNull(shadowOf(clue).getNextStartedActivity());
    }

    @Test
    public void anEndedTourIsReopenedOnItsStoredScores() {
        set("History/" + BOOKING + "/TourEnded", true);
        set("History/" + BOOKING + "/TourTime", 3600000);
        set("History/" + BOOKING + "/PassCount", 1);
        ClueActivity clue = clues(8);
        // With TourEnded set, the positive button is expected to open the stored scores instead of
        // a clue.
        press(DialogInterface.BUTTON_POSITIVE);

        Intent intent = shadowOf(clue).getNextStartedActivity();
        assertEquals("clue", intent.getStringExtra("source"));
        ShowScoresActivity scores = Robolectric.buildActivity(ShowScoresActivity.class, intent).setup().get();
        idle();
        // A TourTime of 3,600,000 ms is shown as hours:minutes:seconds, 01:00:00.
        assertEquals("01:00:00", scores.tvTime.getText().toString());
        assertEquals("00:10:00", scores.tvPass.getText().toString());
        // Opening the scores is expected to write an entry under the LB path for this booking,
        // whose Company is the booking system's key.
        assertEquals("SampleTours", read("LB/HARBO/" + BOOKING + "/Company"));
    }
}
