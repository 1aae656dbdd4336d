/*
 * Maps resort status text to a display colour and to a numeric opening status, using four fixed
 * keyword lists filled in the constructor.
 */
package com.jalnonex.Snow2day;

import android.graphics.Color;

import java.util.ArrayList;

public class ResortStatusClassifier {

    ArrayList<String> openedKeywords;
    ArrayList<String> partialKeywords;
    ArrayList<String> lockedKeywords;
    ArrayList<String> closedKeywords;

    public ResortStatusClassifier(){
        openedKeywords = new ArrayList<String>();
        partialKeywords = new ArrayList<String>();
        lockedKeywords = new ArrayList<String>();
        closedKeywords = new ArrayList<String>();

        initOpenedKeywords();
        initPartialKeywords();
        initLockedKeywords();
        initClosedKeywords();
    }

    private void initLockedKeywords() {
        lockedKeywords.add("cadenas");
        lockedKeywords.add("precaucion");
    }

    private void initClosedKeywords() {
        closedKeywords.add("cerrado");
        // The digit "0" counts as closed here, just as "1" counts as open.
        closedKeywords.add("0");
    }

    private void initOpenedKeywords() {
        openedKeywords.add("1");
        //english
        openedKeywords.add("opened");
        //spanish
        openedKeywords.add("abierto");
        openedKeywords.add("abiertos");
        openedKeywords.add("abierta");
        openedKeywords.add("abiertosylimpios");

    }

    private void initPartialKeywords() {
        partialKeywords.add("2");
        partialKeywords.add("abiertaparcialmente");
        partialKeywords.add("usoturistico");

    }


    public int colorFor(String text){
        int openColor = Color.rgb(141, 184, 52);
        int closedColor = Color.rgb(219, 53, 46);
        int warningColor = Color.rgb(247, 147, 29);
        int blankColor = Color.rgb(119, 136, 153);

        // Lower-cases the text and compares it whole against each list. Open wins over locked and
        // locked over closed, and anything unmatched, such as "abiertaparcialmente", gets the
        // blank colour.
        String realText = text.toLowerCase();

        ArrayList<String> openKeywords = this.openedKeywords;
        ArrayList<String> lockKeywords = this.lockedKeywords;
        ArrayList<String> closedKeywords = this.closedKeywords;


        if (openKeywords.contains(realText)) return openColor;
        else if (lockKeywords.contains(realText)) return warningColor;
        else if (closedKeywords.contains(realText)) return closedColor;
        else return blankColor;

    }
	
	/**
	 * Returns 2 for partial, 1 for open and 0 otherwise, matching substrings case-sensitively.
	 * Partial keywords are checked first because "abiertaparcialmente" contains "abierta" and
	 * would otherwise count as open. Since "2" and "1" are keywords too, any text containing those
	 * digits matches them.
	 */
	public int statusFor(Resort resort){
        String openingHours = resort.openingHours;
        int status = 0;

        for(int i = 0; i < partialKeywords.size(); i++){
            if (openingHours.contains(partialKeywords.get(i))) return 2;
        }
        for(int i = 0; i < openedKeywords.size(); i++){
            if (openingHours.contains(openedKeywords.get(i))) return 1;
        }
        return status;
    }
}
