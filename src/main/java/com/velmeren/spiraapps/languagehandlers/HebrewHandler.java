/*
 * Prepares right-to-left text for display. formatToDisplay first reverses the digits of each
 * number that Utils.findNumbers reports, then walks the text one char at a time. Any char found in
 * the static glyph table is swapped for one of its shaped forms. The table holds only punctuation,
 * each mapped to an isolated form that appends a right-to-left mark (U+200F), so punctuation gets
 * that mark and everything else passes through. formatInput and reversreInput return their input
 * unchanged.
 */
package com.velmeren.spiraapps.languagehandlers;

import com.velmeren.spiraapps.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class HebrewHandler implements StringHandler{
    /**
     * Keys are the source text. The anonymous subclass's initializer is the only code that fills
     * this private map, and every entry goes through the five-argument addGlyph, so the initial,
     * final and medial forms are all null.
     */
    private static Map<String,ArabicGlyph> glyphs = new HashMap<String,ArabicGlyph>() {
        {
            addGlyph("(","(\u200f",null,null,null );
            addGlyph(")",")\u200f",null,null,null);
            addGlyph("!","!\u200f",null,null,null);
            addGlyph(".",".\u200f",null,null,null);
            addGlyph(":",":\u200f",null,null,null);
            addGlyph("\u060c","\u060c\u200f",null,null,null);
            addGlyph(",",",\u200f",null,null,null);
            addGlyph("?","?\u200f",null,null,null);
        }

        // Uses the characters themselves as the isolated form. The ArabicGlyph constructor takes
        // characters, isolated, initial, final, medial, which differs from the order of this
        // method's parameters.
        private void addGlyph(String characters, String finalForm, String initialForm, String medialForm) {
            put(characters, new ArabicGlyph(characters,characters, initialForm, finalForm, medialForm));
        }

        private void addGlyph(String characters, String isolatedForm, String finalForm, String initialForm, String medialForm) {
            put(characters, new ArabicGlyph(characters,isolatedForm, initialForm, finalForm, medialForm));
        }
    };
    @Override
    public String formatToDisplay(String inValue) {
        String retValue = null;
        // Code point 8217, the right single quotation mark, becomes an ASCII apostrophe before any
        // other step.
        inValue = inValue.replace((char) 8217,'\'');
        int index = inValue.indexOf("[");
        StringBuffer inputBuffer = new StringBuffer(inValue);
        String numbers[] = Utils.findNumbers(inValue);

        if(numbers != null && numbers.length > 0) {
            int currentPosition = inValue.length();
            // Numbers are handled from last to first, and reversing keeps the length, so offsets
            // found in inValue stay valid in inputBuffer. Example: if findNumbers gives 12 and 340
            // for "page 12 of 340", the result is "page 21 of 043".
            for (int i = numbers.length - 1; i >= 0; i--) {
                // Starting the backward search at currentPosition minus the number's length keeps
                // each match ending at or before the start of the number handled just before it.
                int numberStartPosition = inValue.lastIndexOf(numbers[i], currentPosition - numbers[i].length());
                int numberEndPosition = numberStartPosition + numbers[i].length();
                inputBuffer.replace(numberStartPosition, numberEndPosition, new StringBuffer(numbers[i]).reverse().toString());
                currentPosition = numberStartPosition;
            }
            inValue = inputBuffer.toString();
        }

        StringBuilder sb = new StringBuilder(inValue.length());
        int strLen = inValue.length();
        for (int i = 0; i < strLen; i++) {
            boolean characterFound = true;
            String a = String.valueOf(inValue.charAt(i));
            ArabicGlyph g = null;
            // check to see if we've spotted a ligature
            // check only the char at i since all other ligatures are handled by character search below
            // this speeds up processing as the ligature chars are only compared once
            if (a.equals("ل") && i+1 < strLen) {
                String s1 = inValue.substring(i, i + 2);
                g = glyphs.get(s1);
                if (g != null) {
                    a = s1;
                } else {
                    characterFound = false;
                }
            } else {
                characterFound = false;
            }

            if (!characterFound) {
                g = glyphs.get(a);
            }
            if (g == null) { //nothing found, add straight away
                sb.append(a);
            } else {
                // the shaped form is only chosen when both neighbours are known glyphs
                if (i > 0 && glyphs.containsKey(String.valueOf(inValue.charAt(i - 1)))) {
                    boolean previousLigaturePresent = glyphs.get(String.valueOf(inValue.charAt(i - 1))).canConnectToNext();
                    if (i < strLen - 1 && glyphs.containsKey(String.valueOf(inValue.charAt(i + 1)))) {
                        boolean nextLigaturePresent = glyphs.get(String.valueOf(inValue.charAt(i + 1))).canConnectToPrevious();

                        // The form comes from the neighbours' connection flags and this glyph's
                        // own. With the current table, this branch runs only when punctuation sits
                        // between two table chars, e.g. the '!' in "?!.".
                        if (!previousLigaturePresent && nextLigaturePresent && g.canConnectToBoth()) {
                            sb.append(g.getMedialForm());
                        } else if (!previousLigaturePresent && g.canConnectToPrevious()) {
                            sb.append(g.getFinalForm());
                        } else if (!nextLigaturePresent && g.canConnectToNext()) {
                            sb.append(g.getInitialForm());
                        } else {
                            sb.append(g.getIsolatedForm());
                        }

                        if (characterFound) {
                            // advance index by number characters matched, assuming we have a ligature substitution
                            i = i + g.getCharacters().length() - 1;
                        }
                    } else {
                        sb.append(g.getIsolatedForm());
                    }
                } else {
                    // This branch is taken whenever the previous char is not in the table. For
                    // example, the '.' in "end." becomes '.' followed by U+200F.
                    sb.append(g.getIsolatedForm());
                }
            }
        }

        retValue = sb.toString();
        return retValue;
    }

    @Override
    public String formatInput(String inValue) {
        return inValue;
    }

    @Override
    public String reversreInput(String inValue) {
        return inValue;
    }
}
