/*
 * Holds one clue's recorded outcome: whether directions or the solution were requested, whether it
 * was passed, and the wrong-answer count.
 */
package com.prilara.hughjarrams.mysterytowntours;

public class AnsweredClue {
    boolean passed, direction, solution;
    int wrongCount;

    public AnsweredClue () {
    }

    public AnsweredClue ( boolean direction, boolean solution, boolean passed, int wrongCount ) {
        this.direction = direction;
        this.solution = solution;
        this.passed = passed;
        this.wrongCount = wrongCount;
    }
}
