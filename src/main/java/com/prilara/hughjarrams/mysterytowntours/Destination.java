/*
 * Holds one choice row: a headline, sub text, an image path, and the next clue number, defaulting
 * to 0L.
 */
package com.prilara.hughjarrams.mysterytowntours;

public class Destination {
    Long next = 0L;
    String headline = "", subText = "";
    String image = "";


    Destination() {
    }

    Destination (Long next, String headline, String subText, String image) {
        this.next = next;
        this.headline = headline;
        this.subText = subText;
        this.image = image;
    }
}
