/*
 * Turns Arabic text into its presentation forms for display. The constructor fills glyphs with
 * each letter's forms and the four lam-alef ligatures. formatToDisplay first reverses the digits
 * of every number Utils.findNumbers reports. It then walks the text and picks, for each known
 * letter or ligature, the form that fits whether its neighbours join it; getNeighbour finds those
 * neighbours past vowel marks. Characters with no entry, such as spaces and digits, pass through
 * unchanged and break the joining, while the input conversions return text unchanged.
 */
package com.velmeren.spiraapps.languagehandlers;

import com.velmeren.spiraapps.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shapes Arabic text for the custom font: every letter gets its isolated, initial, medial or final
 * presentation form, and lam followed by alef becomes one ligature.
 */
public class ArabicHandler implements StringHandler {

    /**
     * Keyed by a single letter or, for a ligature, by the two-character lam-alef sequence; only
     * the constructor and addGlyph write it, while formatToDisplay and getNeighbour read it.
     */
    protected final Map<String, ArabicGlyph> glyphs = new HashMap<String, ArabicGlyph>();

    public ArabicHandler() {
        // letter, isolated, final, initial, medial
        addGlyph("\u0621", "\uFE80", null, null, null);          // hamza
        addGlyph("\u0622", "\uFE81", "\uFE82", null, null);      // alef with madda above
        addGlyph("\u0623", "\uFE83", "\uFE84", null, null);      // alef with hamza above
        addGlyph("\u0624", "\uFE85", "\uFE86", null, null);      // waw with hamza above
        addGlyph("\u0625", "\uFE87", "\uFE88", null, null);      // alef with hamza below
        addGlyph("\u0626", "\uFE89", "\uFE8A", "\uFE8B", "\uFE8C"); // yeh with hamza above
        addGlyph("\u0627", "\uFE8D", "\uFE8E", null, null);      // alef
        addGlyph("\u0628", "\uFE8F", "\uFE90", "\uFE91", "\uFE92"); // beh
        addGlyph("\u0629", "\uFE93", "\uFE94", null, null);      // teh marbuta
        addGlyph("\u062A", "\uFE95", "\uFE96", "\uFE97", "\uFE98"); // teh
        addGlyph("\u062B", "\uFE99", "\uFE9A", "\uFE9B", "\uFE9C"); // theh
        addGlyph("\u062C", "\uFE9D", "\uFE9E", "\uFE9F", "\uFEA0"); // jeem
        addGlyph("\u062D", "\uFEA1", "\uFEA2", "\uFEA3", "\uFEA4"); // hah
        addGlyph("\u062E", "\uFEA5", "\uFEA6", "\uFEA7", "\uFEA8"); // khah
        addGlyph("\u062F", "\uFEA9", "\uFEAA", null, null);      // dal
        addGlyph("\u0630", "\uFEAB", "\uFEAC", null, null);      // thal
        addGlyph("\u0631", "\uFEAD", "\uFEAE", null, null);      // reh
        addGlyph("\u0632", "\uFEAF", "\uFEB0", null, null);      // zain
        addGlyph("\u0633", "\uFEB1", "\uFEB2", "\uFEB3", "\uFEB4"); // seen
        addGlyph("\u0634", "\uFEB5", "\uFEB6", "\uFEB7", "\uFEB8"); // sheen
        addGlyph("\u0635", "\uFEB9", "\uFEBA", "\uFEBB", "\uFEBC"); // sad
        addGlyph("\u0636", "\uFEBD", "\uFEBE", "\uFEBF", "\uFEC0"); // dad
        addGlyph("\u0637", "\uFEC1", "\uFEC2", "\uFEC3", "\uFEC4"); // tah
        addGlyph("\u0638", "\uFEC5", "\uFEC6", "\uFEC7", "\uFEC8"); // zah
        addGlyph("\u0639", "\uFEC9", "\uFECA", "\uFECB", "\uFECC"); // ain
        addGlyph("\u063A", "\uFECD", "\uFECE", "\uFECF", "\uFED0"); // ghain
        // Tatweel maps to itself in every form, so whichever form is picked it prints unchanged.
        addGlyph("\u0640", "\u0640", "\u0640", "\u0640", "\u0640"); // tatweel
        addGlyph("\u0641", "\uFED1", "\uFED2", "\uFED3", "\uFED4"); // feh
        addGlyph("\u0642", "\uFED5", "\uFED6", "\uFED7", "\uFED8"); // qaf
        addGlyph("\u0643", "\uFED9", "\uFEDA", "\uFEDB", "\uFEDC"); // kaf
        addGlyph("\u0644", "\uFEDD", "\uFEDE", "\uFEDF", "\uFEE0"); // lam
        addGlyph("\u0645", "\uFEE1", "\uFEE2", "\uFEE3", "\uFEE4"); // meem
        addGlyph("\u0646", "\uFEE5", "\uFEE6", "\uFEE7", "\uFEE8"); // noon
        addGlyph("\u0647", "\uFEE9", "\uFEEA", "\uFEEB", "\uFEEC"); // heh
        addGlyph("\u0648", "\uFEED", "\uFEEE", null, null);      // waw
        addGlyph("\u0649", "\uFEEF", "\uFEF0", null, null);      // alef maksura
        addGlyph("\u064A", "\uFEF1", "\uFEF2", "\uFEF3", "\uFEF4"); // yeh
        // lam-alef ligatures
        addGlyph("\u0644\u0622", "\uFEF5", "\uFEF6", null, null);
        addGlyph("\u0644\u0623", "\uFEF7", "\uFEF8", null, null);
        addGlyph("\u0644\u0625", "\uFEF9", "\uFEFA", null, null);
        addGlyph("\u0644\u0627", "\uFEFB", "\uFEFC", null, null);
    }

    /**
     * A later call with the same characters replaces the earlier entry, since the map holds one
     * glyph per key.
     */
    protected void addGlyph(String characters, String isolatedForm, String finalForm, String initialForm, String medialForm) {
        glyphs.put(characters, new ArabicGlyph(characters, isolatedForm, initialForm, finalForm, medialForm));
    }

    @Override
    public String formatToDisplay(String inValue) {
        String retValue = null;
        // Edits go into this copy so that inValue keeps the original positions for the searches
        // below.
        StringBuffer inputBuffer = new StringBuffer(inValue);
        String numbers[] = Utils.findNumbers(inValue);

        if (numbers != null && numbers.length > 0) {
            int currentPosition = inValue.length();
            // Numbers are handled last to first, and each lastIndexOf starts at currentPosition
            // minus the number's length, so the match ends no later than where the previous one
            // began. Reversal keeps lengths, so positions found in inValue stay valid in the
            // buffer. Example: in "a 12 b 34", "34" is found at 7 and then "12" at 2, giving "a 21
            // b 43".
            for (int i = numbers.length - 1; i >= 0; i--) {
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
            String a = String.valueOf(inValue.charAt(i));
            ArabicGlyph g = null;
            // a lam may start a lam-alef ligature
            if (a.equals("ل") && i + 1 < strLen) {
                g = glyphs.get(inValue.substring(i, i + 2));
            }
            if (g == null) {
                g = glyphs.get(a);
            }
            if (g == null) { //nothing found, add straight away
                sb.append(a);
                continue;
            }

            // The previous neighbour is sought from just before the glyph and the next one from
            // just past all its characters, so a ligature's alef is never taken as its own
            // neighbour.
            ArabicGlyph previous = getNeighbour(inValue, i - 1, -1);
            ArabicGlyph next = getNeighbour(inValue, i + g.getCharacters().length(), 1);
            // A join needs both sides to agree: this glyph must connect that way and the neighbour
            // must connect back.
            boolean joinsPrevious = g.canConnectToPrevious() && previous != null && previous.canConnectToNext();
            boolean joinsNext = g.canConnectToNext() && next != null && next.canConnectToPrevious();

            // Medial needs joins on both sides and a glyph that can connect to both. Otherwise a
            // join to the previous letter wins and gives the final form. Example: with both joins
            // true but canConnectToBoth false, the final form is used.
            if (joinsPrevious && joinsNext && g.canConnectToBoth()) {
                sb.append(g.getMedialForm());
            } else if (joinsPrevious) {
                sb.append(g.getFinalForm());
            } else if (joinsNext) {
                sb.append(g.getInitialForm());
            } else {
                sb.append(g.getIsolatedForm());
            }
            // skip the second character of a ligature
            i = i + g.getCharacters().length() - 1;
        }

        retValue = sb.toString();
        return retValue;
    }

    /**
     * The glyph of the letter next to a position, looking past the vowel marks, which do not break the joining.
     */
    private ArabicGlyph getNeighbour(String inValue, int index, int step) {
        // The walk stops at either end of the text and returns null, so the start and end of a
        // string count as non-joining.
        while (index >= 0 && index < inValue.length()) {
            char c = inValue.charAt(index);
            // Arabic vowel marks U+064B to U+065F and superscript alef U+0670 are stepped over in
            // the search direction.
            if ((c >= '\u064B' && c <= '\u065F') || c == '\u0670') {
                index += step;
            } else {
                // The first other character decides: a character with no entry, such as a space,
                // gives null and breaks the join. The lookup is by one character, so a lam that
                // starts a ligature is seen as a plain lam.
                return glyphs.get(String.valueOf(c));
            }
        }
        return null;
    }

    @Override
    public String formatInput(String inValue) {
        // Typed input is kept as is; only the display text is shaped.
        return inValue;
    }

    @Override
    public String reversreInput(String inValue) {
        return inValue;
    }
}
