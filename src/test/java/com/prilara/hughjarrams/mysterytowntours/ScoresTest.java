/*
 * Checks the score screen's arithmetic, what it publishes, and the leaderboard it leads to through
 * WebsiteActivity. scores() opens ShowScoresActivity on the session MainActivity started, plus the
 * end-of-tour extras. Before that, tests seed History or Leaderboard entries with set and entry.
 */
package com.prilara.hughjarrams.mysterytowntours;

import static com.prilara.hughjarrams.mysterytowntours.TourFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

    /**
     * Uses the same pattern and locale as MainActivity, so dates written today compare equal.
     */
    static final String TODAY = new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH).format(new Date());

    @Before
    public void setUp() throws Exception {
        seed();
    }

    /** The score screen as endTour opens it. */
    private static ShowScoresActivity scores(long easy) {
        // Copying the splash intent reuses every session extra MainActivity put there.
        Intent intent = new Intent(start(TOUR, BOOKING));
        intent.putExtra("source", "clue");
        intent.putExtra("tourName", "Harbour Mystery");
        intent.putExtra("dateAchieved", TODAY);
        intent.putExtra("easy", easy);
        intent.putExtra("tourComplete", true);
        ShowScoresActivity scores = Robolectric.buildActivity(ShowScoresActivity.class, intent).setup().get();
        idle();
        return scores;
    }

    /**
     * TotalTime here is in seconds, the unit the score screen publishes.
     */
    private static void entry(String booking, String tourCode, String team, long totalTime, String date) {
        set("Leaderboard/" + booking + "/TourCode", tourCode);
        set("Leaderboard/" + booking + "/TeamName", team);
        set("Leaderboard/" + booking + "/TotalTime", totalTime);
        set("Leaderboard/" + booking + "/DateAchieved", date);
    }

    private static String row(ListAdapter adapter, int position) {
        return ((Leaderboard) adapter.getItem(position)).teamName;
    }

    @Test
    public void scoresAddThePenaltiesToTheTourTimeAndArePublished() {
        set("History/" + BOOKING + "/TourTime", 5400000);
        set("History/" + BOOKING + "/WrongCount", 3);
        set("History/" + BOOKING + "/DirectionCount", 1);
        set("History/" + BOOKING + "/SolutionCount", 1);
        set("History/" + BOOKING + "/PassCount", 1);

        // TourTime 5400000 ms is 90 min; wrong 3 × 2 = 6, directions 3, solution 5, pass 10 and
        // one easy choice 15 add 39, giving 129 min, which is 02:09:00 or 7740 s.
        ShowScoresActivity scores = scores(1);

        assertEquals("01:30:00", scores.tvTime.getText().toString());
        assertEquals("00:06:00", scores.tvWrong.getText().toString());
        assertEquals("00:03:00", scores.tvDir.getText().toString());
        assertEquals("00:05:00", scores.tvSol.getText().toString());
        assertEquals("00:10:00", scores.tvPass.getText().toString());
        assertEquals("00:15:00", scores.tvEasy.getText().toString());
        assertEquals("02:09:00", scores.tvTotal.getText().toString());
        assertEquals(7740L, read("Leaderboard/" + BOOKING + "/TotalTime"));
        assertEquals("Crew", read("Leaderboard/" + BOOKING + "/TeamName"));
        // The same total also goes under LB, with the raw TourTime kept in milliseconds.
        assertEquals(7740L, read("LB/HARBO/" + BOOKING + "/TotalTime"));
        assertEquals(5400000L, read("LB/HARBO/" + BOOKING + "/TourTime"));

        scores.btnClose.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(scores).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheEasyChoiceItsRowIsHidden() {
        // With easy 0 the row is GONE, and with no History seeded every term and the total are
        // zero.
        ShowScoresActivity scores = scores(0);

        assertEquals(View.GONE, scores.tvEasy.getVisibility());
        assertEquals("00:00:00", scores.tvTotal.getText().toString());
    }

    @Test
    public void theLeaderboardListsTheToursEntriesFastestFirstAndTheLast30Days() {
        entry("B2", TOUR, "Gulls", 5000, "01-Jan-20");
        entry("B3", TOUR, "Crabs", 4000, TODAY);
        entry("B4", "OTHER", "Elsewhere", 100, TODAY);
        set("History/" + BOOKING + "/TourTime", 6000000);
        // Crew's own entry is published from 6000000 ms, which is 6000 s, dated today.
        ShowScoresActivity scores = scores(0);

        scores.btnViewLeaderboard.performClick();
        WebsiteActivity web = Robolectric.buildActivity(WebsiteActivity.class, shadowOf(scores).getNextStartedActivity()).setup().get();
        // With source scores, WebsiteActivity starts the leaderboard and finishes at once.
        assertTrue(web.isFinishing());
        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        idle();

        ListAdapter all = board.mListView.getAdapter();
        // OTHER's entry is left out, and the rest sort fastest first by TotalTime: 4000, 5000,
        // 6000.
        assertEquals(3, all.getCount());
        assertEquals("Crabs", row(all, 0));
        assertEquals("Gulls", row(all, 1));
        assertEquals("Crew", row(all, 2));
        // 5000 s is 1 h 23 min 20 s.
        assertEquals("01:23:20", ((Leaderboard) all.getItem(1)).totalTimeString);

        board.btnLast30.performClick();
        ListAdapter recent = board.mListView.getAdapter();
        // Last 30 days drops Gulls, whose date is long past, and keeps the order of the rest.
        assertEquals(2, recent.getCount());
        assertEquals("Crabs", row(recent, 0));
        assertEquals("Crew", row(recent, 1));
        board.btnAllTime.performClick();
        assertEquals(3, board.mListView.getAdapter().getCount());

        board.btnClose.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        // View scores closes the board by finishing it.
        board.btnViewScores.performClick();
        assertTrue(board.isFinishing());
    }
}
