package com.prilara.hughjarrams.mysterytowntours;

/**
 * One leaderboard entry. totalTime is in seconds; totalTimeString is filled in for display.
 */
public class Leaderboard {
    String teamName, dateAchieved, totalTimeString;
    Long totalTime;

    Leaderboard ( String bookingCode, String teamName, String tourCode, String tourName, String email, String dateAchieved, Long totalTime ) {
        this.teamName = teamName;
        this.dateAchieved = dateAchieved;
        this.totalTime = totalTime;
    }
}
