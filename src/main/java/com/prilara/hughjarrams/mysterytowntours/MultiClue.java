/*
 * Holds a multi-choice clue: its text, its destinations and a list of next clue numbers, all set
 * together by the full constructor or left empty.
 */
package com.prilara.hughjarrams.mysterytowntours;

import java.util.ArrayList;

public class MultiClue {

    ArrayList<Destination> destList = new ArrayList<>();
    String clueText = "";
    ArrayList<Integer> nextClueList = new ArrayList<>();

    MultiClue(){
    }

    MultiClue(ArrayList<Destination> destList, String clueText, ArrayList<Integer> nextClueList){
        this.destList = destList;
        this.clueText = clueText;
        this.nextClueList = nextClueList;
    }



}
