/*
 * Describes one tour clue: its text and accepted answers, hint texts, popup messages, break
 * settings, timer, button labels and extra info link. Several fields hold clue numbers that route
 * play onward: a list of next clues, a failure target and a pass target. It is Serializable, so a
 * clue can travel inside an Android Bundle or be written to a stream along with the object that
 * holds it.
 */
package com.prilara.hughjarrams.mysterytowntours;

import java.io.Serializable;
import java.util.ArrayList;

public class Clue implements Serializable {
    String clueText, clueAnswer, direct, solve, breakText, lastClue, correctPopup, passPopup;
    String clueType = "", button1 = "", button2 = "", button3 = "", extraInfo = "", extraInfoURL = "";

    Integer breakTime;

    long clueNumber, nextClue;

    Long timerDuration, failureNext;
    /**
     * Starts at 0L, so a clue built with the no-argument constructor has a pass target of 0 rather
     * than null.
     */
    Long passNext = 0L;

    ArrayList<String> answerList, wrongList, wrongPopupList;

    ArrayList<Long> nextClueList;


    Clue () {
    }

    /**
     * Every field is overwritten here, including those that default to "", so a null argument
     * replaces the default; the primitive failureNextClue is boxed into the Long field
     * failureNext.
     */
    Clue ( String clueText, String clueAnswer, String direct, String solve, Integer breakTime, String breakText, String lastClue, long clueNumber,
           ArrayList<String> answerList, ArrayList<Long> nextClueList, ArrayList<String> wrongList, ArrayList<String> wrongPopupList, String correctPopup, String passPopup, String clueType,
           Long timerDuration, long failureNextClue, String button1, String button2, String button3, Long passNext, String extraInfo, String extraInfoURL ) {
        this.clueText = clueText;
        this.clueAnswer = clueAnswer;
        this.direct = direct;
        this.solve = solve;
        this.breakTime = breakTime;
        this.breakText = breakText;
        this.lastClue = lastClue;
        this.clueNumber = clueNumber;
        this.answerList = answerList;
        this.nextClueList = nextClueList;
        this.wrongList = wrongList;
        this.wrongPopupList = wrongPopupList;
        this.correctPopup = correctPopup;
        this.passPopup = passPopup;
        this.clueType = clueType;
        this.timerDuration = timerDuration;
        this.failureNext = failureNextClue;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.passNext = passNext;
        this.extraInfo = extraInfo;
        this.extraInfoURL = extraInfoURL;
    }

}
