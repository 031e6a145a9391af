package com.prilara.hughjarrams.mysterytowntours;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One tour as read from Tours/Tour/<tourCode>. Penalties are in minutes and splashDuration in
 * milliseconds. clues stays empty until ClueActivity loads them.
 */
public class Tour implements Serializable {
    String tourCode, tourName, welcome, startAddress, mapImage, splash, gameType, techText, correctText, breakButton,
            directAlertBox, directText, solveAlertBox, solutionText, passText;
    Long splashDuration, wrongPenalty, directPenalty, solvePenalty, passPenalty, easyPenalty;
    ColourScheme cs = new ColourScheme();
    ArrayList<Clue> clues = new ArrayList<>();

    Tour () {
    }
}
