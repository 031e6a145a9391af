/*
 * Records a team's progress on one clue of a booked tour: booking and tour codes, clue index,
 * start and solve times, wrong answers entered and whether directions, solutions or a pass were
 * used.
 */
package com.prilara.hughjarrams.mysterytowntours;

import java.util.ArrayList;
import java.util.Date;

public class ClueHistory {
    /**
     * Starts as an empty list for the no-argument constructor; the full constructor replaces it
     * with the caller's list, which may be null.
     */
    ArrayList<String> wrongAnswer = new ArrayList<>();
    String bookingCode, tourCode;
    int currentClue;
    Date startTime, solveTime;
    boolean directionsRequested, solutionsRequested, pass;

    ClueHistory () {
    }

    ClueHistory ( String bookingCode, String tourCode, int currentClue, Date startTime, Date solveTime, ArrayList<String> wrongAnswer, boolean directionsRequested,
                  boolean solutionsRequested, boolean pass ) {
        this.bookingCode = bookingCode;
        this.tourCode = tourCode;
        this.currentClue = currentClue;
        this.startTime = startTime;
        this.solveTime = solveTime;
        this.wrongAnswer = wrongAnswer;
        this.directionsRequested = directionsRequested;
        this.solutionsRequested = solutionsRequested;
        this.pass = pass;
    }
}
