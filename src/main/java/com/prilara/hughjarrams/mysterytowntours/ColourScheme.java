/*
 * Holds three alternative palettes, numbered 1 to 3, each with six colour or image strings for
 * background, buttons, button text, clue text, web label and logo. ColourSchemeActivity prefixes
 * each colour with '#' before parsing, so these hold hex digits without the hash. Serializable so
 * it travels inside a serialized Tour.
 */
package com.prilara.hughjarrams.mysterytowntours;

import java.io.Serializable;

public class ColourScheme implements Serializable {

    String background1 = "", buttons1 = "", text1 = "", clueText1 = "", webLabel1 = "", logo1 = "";
    String background2 = "", buttons2 = "", text2 = "", clueText2 = "", webLabel2 = "", logo2 = "";
    String background3 = "", buttons3 = "", text3 = "", clueText3 = "", webLabel3 = "", logo3 = "";



    /**
     * Leaves all eighteen fields as empty strings, which Color.parseColor would reject once
     * prefixed with '#'.
     */
    ColourScheme () {

    }

    /**
     * Arguments come in three groups of six, in the same order for each palette.
     */
    ColourScheme ( String background1, String buttons1, String text1, String clueText1, String webLabel1, String logo1,
                  String background2, String buttons2, String text2, String clueText2, String webLabel2, String logo2,
                   String background3, String buttons3, String text3, String clueText3, String webLabel3, String logo3
                   ) {

        this.background1 = background1;
        this.buttons1 = buttons1;
        this.text1 = text1;
        this.clueText1 = clueText1;
        this.webLabel1 = webLabel1;
        this.logo1 = logo1;

        this.background2 = background2;
        this.buttons2 = buttons2;
        this.text2 = text2;
        this.clueText2 = clueText2;
        this.webLabel2 = webLabel2;
        this.logo2 = logo2;

        this.background3 = background3;
        this.buttons3 = buttons3;
        this.text3 = text3;
        this.clueText3 = clueText3;
        this.webLabel3 = webLabel3;
        this.logo3 = logo3;
    }
}
