/*
 * Drives ClueActivity on seeded tour data and checks what it shows and what it writes under
 * History for the booking. Each test opens the activity at a clue position with clues or
 * clueController, acts through answer, button clicks and dialog presses, then reads back counters,
 * CurrentClue and per-clue records with history. idle and idleFor advance the main looper so
 * database callbacks and the countdown run. Together the tests pin down answer matching, the
 * penalty counters, breaks, the timer clues and the decision buttons.
 */
package com.prilara.hughjarrams.mysterytowntours;

import static com.prilara.hughjarrams.mysterytowntours.TourFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ClueActivityTest {

    /**
     * Prefix of the seeded tour's clue nodes, which are keyed Clue1, Clue2 and so on.
     */
    static final String CLUES = "Tours/Tour/" + TOUR + "/Clues/";

    /**
     * Re-seeding before every test undoes the set calls that earlier tests made.
     */
    @Before
    public void setUp() throws Exception {
        seed();
    }

    @Test
    public void cluesLoadInClueNumberOrderAndPlayResumesFromHistory() {
        // Delivered last by key, the intro must still come first by its ClueNumber.
        Object intro = read(CLUES + "Clue1");
        set(CLUES + "Clue1", null);
        set(CLUES + "Intro", intro);
        set("History/" + BOOKING + "/WrongCount", 3);
        set("History/" + BOOKING + "/DirectionCount", 1);

        ClueActivity clue = clues(2);

        // Nine clues including the intro, and index 0 is still the intro with answer NEXT, even
        // though "Intro" sorts after every "ClueN" key because 'C' precedes 'I'.
        assertEquals(9, clue.tour.clues.size());
        assertEquals("NEXT", clue.tour.clues.get(0).clueAnswer);
        assertEquals("What rests on the harbour wall, heavy and black?", clue.txtClueDisplay.getText().toString());
        // Counters are restored from History on open, not reset to zero.
        assertEquals(3, clue.wrongPenaltyCount);
        assertEquals(1, clue.directionPenaltyCount);
    }

    @Test
    public void aRightAnswerIsRecordedAndMovesOnWithTheCorrectPopup() {
        ClueActivity clue = clues(2);
        // Padding and lower case do not matter: " anchor " is stored as ANCHOR, and CurrentClue
        // advances from 2 to 3.
        answer(clue, " anchor ");

        assertEquals("ANCHOR", history("Clue2/Answer"));
        assertEquals(false, history("Clue2/Passed"));
        assertEquals(3L, history("CurrentClue"));
        assertEquals("Choose your level of play.", clue.txtClueDisplay.getText().toString());
        assertTrue(message().startsWith("Would you like to learn more?"));
        // Declining the learn-more offer still leaves BreakStart written by that point.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(history("BreakStart"));
    }

    @Test
    public void wrongAnswersAreChargedOncePerDistinctAnswerAndAtMostFour() {
        ClueActivity clue = clues(2);

        // An empty answer only prompts and costs nothing.
        answer(clue, "");
        assertEquals("Please enter an answer prior to submission", message());
        press(DialogInterface.BUTTON_POSITIVE);

        answer(clue, "rope");
        // The message gives the charge in minutes and ends with the clue's hint.
        assertTrue(message().contains("ROPE is incorrect. 2 mins were added"));
        assertTrue(message().endsWith("Look at the wall, not the boats."));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1L, history("WrongCount"));
        assertEquals("ROPE", history("Clue2/WrongAnswer1"));

        // Matching ignores case, so Rope repeats ROPE and is not charged again.
        answer(clue, "Rope");
        assertTrue(message().startsWith("You have already submitted ROPE"));
        press(DialogInterface.BUTTON_POSITIVE);
        // READY answered the clue before this one.
        answer(clue, "ready");
        assertEquals("You will not be penalised for this answer", message());
        press(DialogInterface.BUTTON_POSITIVE);
        // Neither the repeat nor READY raised WrongCount from 1.
        assertEquals(1L, history("WrongCount"));

        // Three new wrong answers take WrongCount from 1 to 4, the cap.
        for (String wrong : new String[] {"SAIL", "MAST", "KEEL"}) {
            answer(clue, wrong);
            press(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(4L, history("WrongCount"));
        answer(clue, "OAR");
        assertTrue(message().contains("maximum of 4 wrong answers"));
        press(DialogInterface.BUTTON_POSITIVE);
        // At the cap a further answer is refused without charge, and the clue does not change.
        assertEquals(4L, history("WrongCount"));
        assertEquals(2L, history("CurrentClue"));
    }

    @Test
    public void readyOnTheGateStartsTheTourClock() {
        ClueActivity clue = clues(1);
        long before = System.currentTimeMillis();
        answer(clue, "READY");

        assertEquals(true, history("TourStarted"));
        long started = (Long) history("TourStartTime");
        // The start time must lie between the instants read before and after answering.
        assertTrue(started >= before && started <= System.currentTimeMillis());
        assertEquals(2L, history("CurrentClue"));
    }

    @Test
    public void readyOnABreakClueAddsTheBreakToBreakTime() {
        set("History/" + BOOKING + "/BreakTime", 60000);
        ClueActivity clue = clues(6);
        long breakStart = System.currentTimeMillis() - 600000;
        set("History/" + BOOKING + "/BreakStart", breakStart);

        answer(clue, "READY");

        long breakTime = (Long) history("BreakTime");
        // A break that began 600000 ms ago adds at least that to the preset 60000, giving at least
        // 660000; the upper bound allows for time passing during the test.
        assertTrue(breakTime >= 660000 && breakTime <= 60000 + System.currentTimeMillis() - breakStart);
        assertEquals(7L, history("CurrentClue"));
    }

    @Test
    public void paidDirectionsAndSolutionShowOnceAndAreCountedOnce() {
        ClueActivity clue = clues(2);

        clue.btnDirections.performClick();
        assertTrue(message().startsWith("This will incur a 3 minute time penalty."));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Walk along the harbour wall to the lamp post.", message());
        press(DialogInterface.BUTTON_POSITIVE);
        // Once confirmed, directions cost 3 minutes; a second press opens no dialog, and
        // DirectionCount stays 1.
        clue.btnDirections.performClick();
        assertFalse(dialog().isShowing());
        assertEquals(1L, history("DirectionCount"));

        clue.btnSolve.performClick();
        // The solution works the same way at 5 minutes.
        assertTrue(message().startsWith("This will incur a 5 minute time penalty."));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The answer is ANCHOR.", message());
        assertEquals(1L, history("SolutionCount"));
    }

    @Test
    public void freeDirectionsAreNotCountedAndAnXMeansThereAreNone() {
        set("Tours/Tour/" + TOUR + "/DirectPenalty", 0);
        ClueActivity clue = clues(2);

        // With DirectPenalty 0 the directions show straight away, and DirectionCount is never
        // written.
        clue.btnDirections.performClick();
        assertEquals("Walk along the harbour wall to the lamp post.", message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(history("DirectionCount"));

        clue = clues(1);
        // On clue 1 both buttons only report that the clue has none.
        clue.btnDirections.performClick();
        assertTrue(message().startsWith("This is not a clue that has directions."));
        clue.btnSolve.performClick();
        assertTrue(message().startsWith("This is not a clue that has a solution."));
    }

    @Test
    public void passingRevealsTheAnswerAndMovesOn() {
        ClueActivity clue = clues(2);

        // Passing costs 10 minutes, reveals the answer and marks the clue Passed before moving to
        // 3.
        clue.btnPass.performClick();
        assertTrue(message().startsWith("This will incur a 10 minute time penalty."));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message().contains("The answer to the clue is ANCHOR"));
        assertEquals(1L, history("PassCount"));
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(true, history("Clue2/Passed"));
        assertEquals(3L, history("CurrentClue"));
    }

    @Test
    public void nextPagesStepForwardAndBack() {
        // Position 0 is the intro page: there is no answer box, Pass steps forward and Break steps
        // back.
        ClueActivity clue = clues(0);
        assertEquals(View.INVISIBLE, clue.txtAnswer.getVisibility());

        clue.btnPass.performClick();
        idle();
        assertEquals(1L, history("CurrentClue"));
        assertEquals(View.VISIBLE, clue.btnBreak.getVisibility());

        clue.btnBreak.performClick();
        idle();
        assertEquals(0L, history("CurrentClue"));
        assertEquals("Solve each clue as a team. Press next to continue.", clue.txtClueDisplay.getText().toString());
    }

    @Test
    public void aBreakStartsAfterTheNextRightAnswerAndItsLengthIsAdded() throws InterruptedException {
        set("History/" + BOOKING + "/BreakTime", 60000);
        ClueActivity clue = clues(2);

        // Choosing a break does not pause play at once; the next right answer shows the break
        // dialog and holds CurrentClue at 2.
        clue.btnBreak.performClick();
        assertTrue(message().startsWith("You have chosen to take a break."));
        press(DialogInterface.BUTTON_POSITIVE);
        long before = System.currentTimeMillis();
        answer(clue, "ANCHOR");
        assertEquals("You are now on a break. Press OK to return to your adventure", message());
        assertEquals(2L, history("CurrentClue"));

        // At least 30 ms pass before OK, so BreakTime grows from 60000 to at least 60030 and play
        // moves to 3.
        Thread.sleep(30);
        press(DialogInterface.BUTTON_POSITIVE);
        long breakTime = (Long) history("BreakTime");
        assertTrue(breakTime >= 60030 && breakTime <= 60000 + System.currentTimeMillis() - before);
        assertEquals(3L, history("CurrentClue"));
    }

    @Test
    public void techSupportOpensTheDiallerOnTheSupportNumber() {
        ClueActivity clue = clues(2);

        // Confirming tech support starts a dial intent, not a call.
        clue.btnTech.performClick();
        press(DialogInterface.BUTTON_POSITIVE);

        Intent dial = shadowOf(clue).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100199", dial.getData().toString());
    }

    @Test
    public void theTimerCountsDownAndRunsOutToFailureNext() {
        ClueActivity clue = clues(2);
        // BELL answers clue 3 and lands on the timer clue at 4.
        answer(clue, "BELL");
        assertEquals(4L, history("CurrentClue"));

        assertEquals("1:59", clue.timerLabel.getText().toString());
        // Closing the correct popup starts the countdown from its full time.
        press(DialogInterface.BUTTON_POSITIVE);
        // From the full two minutes, 65 s leave 0:55; 60 s more pass zero, and play moves to 5
        // without an answer.
        idleFor(Duration.ofSeconds(65));
        assertEquals("0:55", clue.timerLabel.getText().toString());
        idleFor(Duration.ofSeconds(60));
        assertEquals(5L, history("CurrentClue"));
    }

    @Test
    public void aTimerClueOpenedAnewCountsDownAndResumesFromTheTimeLeft() {
        ActivityController<ClueActivity> controller = clueController(4);
        ClueActivity clue = controller.get();
        idleFor(Duration.ofSeconds(5));

        assertEquals(4L, history("CurrentClue"));
        assertEquals("Quick! What guides the ships home at night?", clue.txtClueDisplay.getText().toString());
        assertEquals(View.VISIBLE, clue.timerLabel.getVisibility());
        assertEquals("1:54", clue.timerLabel.getText().toString());

        // Paused time is not counted: 30 s while paused and 10 s after resume take the label from
        // 1:54 only to 1:44.
        controller.pause();
        idleFor(Duration.ofSeconds(30));
        controller.resume();
        idleFor(Duration.ofSeconds(10));
        assertEquals("1:44", clue.timerLabel.getText().toString());
        assertEquals(4L, history("CurrentClue"));
    }

    @Test
    public void aRightAnswerOnATimerClueStartsTheNextTimerClueInFull() {
        set(CLUES + "Clue6/ClueType", "Timer");
        set(CLUES + "Clue6/TimerDuration", 60);
        ActivityController<ClueActivity> controller = clueController(4);
        ClueActivity clue = controller.get();
        // Clue6 is made a 60-second timer; after 10 s on clue 4, the right answer should start it
        // at its full length.
        idleFor(Duration.ofSeconds(10));

        clue.txtAnswer.setText("LIGHTHOUSE");
        clue.btnSubmitAnswer.performClick();
        // Paused before the next countdown's first tick.
        controller.pause().resume();
        idle();
        assertEquals(5L, history("CurrentClue"));
        // The next timer starts full at 1:00 and, once its popup closes, reaches 0:50 after 10 s.
        assertEquals("1:00", clue.timerLabel.getText().toString());

        press(DialogInterface.BUTTON_POSITIVE);
        idleFor(Duration.ofSeconds(10));
        assertEquals("0:50", clue.timerLabel.getText().toString());
    }

    @Test
    public void aWrongAnswerOnATimerClueMovesToFailureNext() {
        ClueActivity clue = clues(2);
        answer(clue, "BELL");

        // A wrong answer on a timer clue is charged once and kept under Clue4, and play moves to 5
        // with nothing recorded under Clue5.
        answer(clue, "LAMP");

        assertEquals(5L, history("CurrentClue"));
        assertEquals(1L, history("WrongCount"));
        assertEquals("LAMP", history("Clue4/WrongAnswer1"));
        assertNull(history("Clue5"));
    }

    @Test
    public void aClosedClueScreenNoLongerFollowsTheBooking() {
        ActivityController<ClueActivity> controller = clueController(2);
        // The text still shows clue 2 after CurrentClue becomes 7, so a destroyed screen takes no
        // further History updates.
        controller.pause().stop().destroy();

        set("History/" + BOOKING + "/CurrentClue", 7);
        assertEquals("What rests on the harbour wall, heavy and black?", controller.get().txtClueDisplay.getText().toString());
    }

    @Test
    public void decisionButtonsShowTheirLabelsAndStandardRecordsTheEasyCount() {
        // Clue 3 offers two choices, and the unused third button stays invisible.
        ClueActivity clue = clues(3);
        assertEquals("STANDARD", clue.button1.getText().toString());
        assertEquals("CHALLENGE", clue.button2.getText().toString());
        assertEquals(View.INVISIBLE, clue.button3.getVisibility());

        clue.button1.performClick();
        idle();

        // STANDARD counts one easy choice, both in History and in the easy field, and goes to 4.
        assertEquals(1L, history("EasyCount"));
        assertEquals(4L, history("CurrentClue"));
        assertEquals(1L, clue.easy.longValue());
    }

    @Test
    public void theOtherDecisionLeadsToItsOwnEntryWithoutTheEasyCount() {
        ClueActivity clue = clues(3);

        // CHALLENGE goes to 5 and writes no EasyCount.
        clue.button2.performClick();
        idle();

        assertNull(history("EasyCount"));
        assertEquals(5L, history("CurrentClue"));
    }
}
