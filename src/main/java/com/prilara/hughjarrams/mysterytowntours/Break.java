/*
 * Pairs two strings marking the start and stop of a break.
 */
package com.prilara.hughjarrams.mysterytowntours;

public class Break {
    String startBreak, stopBreak;
}
