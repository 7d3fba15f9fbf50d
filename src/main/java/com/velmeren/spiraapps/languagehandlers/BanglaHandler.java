/*
 * Converts Bangla text between Unicode logical order and a visual order in which prefix vowel
 * signs come before their consonants. formatToDisplay splits the ো and ৌ signs, calls
 * reorderPrefixVowels to move prefix vowel signs in front of their consonant cluster and reph
 * marks behind it, and then applies each entry of the static replacement table to the string in
 * insertion order. formatInput and reversreInput swap a prefix vowel sign with its neighbour in
 * opposite directions, merging or splitting the ো and ৌ signs. The table is filled once in the
 * static initializer and only read afterwards. Each public method catches any exception, prints
 * its stack trace and returns the text as it stood when the exception was thrown.
 */
package com.velmeren.spiraapps.languagehandlers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Has no instance fields; every method works only on its argument and the shared static table.
 */
public class BanglaHandler implements StringHandler {

    /**
     * Ordered table read by formatToDisplay, where each entry is applied to the output of all
     * earlier entries. A multi-character conjunct must therefore be inserted before any shorter
     * key it contains, for example ক্ষ্ম before ক্ষ before ক. Otherwise the shorter key would
     * consume those characters first and the longer key would no longer match.
     */
    private static final LinkedHashMap<String, String> arrayReplacement = new LinkedHashMap<>();

    static {
        // Latin letters in the input are rewritten first, and both cases of a letter map to the
        // same character from Character.toChars. Because these entries run before all the others,
        // the Latin letters that later entries emit as values are not replaced again.
        arrayReplacement.put("a", new String(Character.toChars(61952)));
        arrayReplacement.put("A", new String(Character.toChars(61952)));
        arrayReplacement.put("b", new String(Character.toChars(61953)));
        arrayReplacement.put("B", new String(Character.toChars(61953)));
        arrayReplacement.put("c", new String(Character.toChars(61954)));
        arrayReplacement.put("C", new String(Character.toChars(61954)));
        arrayReplacement.put("d", new String(Character.toChars(61955)));
        arrayReplacement.put("D", new String(Character.toChars(61955)));
        arrayReplacement.put("e", new String(Character.toChars(61956)));
        arrayReplacement.put("E", new String(Character.toChars(61956)));
        arrayReplacement.put("f", new String(Character.toChars(61957)));
        arrayReplacement.put("F", new String(Character.toChars(61957)));
        arrayReplacement.put("g", new String(Character.toChars(61958)));
        arrayReplacement.put("G", new String(Character.toChars(61958)));
        arrayReplacement.put("h", new String(Character.toChars(61959)));
        arrayReplacement.put("H", new String(Character.toChars(61959)));
        arrayReplacement.put("i", new String(Character.toChars(61960)));
        arrayReplacement.put("I", new String(Character.toChars(61960)));
        arrayReplacement.put("j", new String(Character.toChars(61961)));
        arrayReplacement.put("J", new String(Character.toChars(61961)));
        arrayReplacement.put("k", new String(Character.toChars(61962)));
        arrayReplacement.put("K", new String(Character.toChars(61962)));
        arrayReplacement.put("l", new String(Character.toChars(61963)));
        arrayReplacement.put("L", new String(Character.toChars(61963)));
        arrayReplacement.put("m", new String(Character.toChars(61964)));
        arrayReplacement.put("M", new String(Character.toChars(61964)));
        arrayReplacement.put("n", new String(Character.toChars(61965)));
        arrayReplacement.put("N", new String(Character.toChars(61965)));
        arrayReplacement.put("o", new String(Character.toChars(61966)));
        arrayReplacement.put("O", new String(Character.toChars(61966)));
        arrayReplacement.put("p", new String(Character.toChars(61967)));
        arrayReplacement.put("P", new String(Character.toChars(61967)));
        arrayReplacement.put("q", new String(Character.toChars(61968)));
        arrayReplacement.put("Q", new String(Character.toChars(61968)));
        arrayReplacement.put("r", new String(Character.toChars(61969)));
        arrayReplacement.put("R", new String(Character.toChars(61969)));
        arrayReplacement.put("s", new String(Character.toChars(61970)));
        arrayReplacement.put("S", new String(Character.toChars(61970)));
        arrayReplacement.put("t", new String(Character.toChars(61971)));
        arrayReplacement.put("T", new String(Character.toChars(61971)));
        arrayReplacement.put("u", new String(Character.toChars(61972)));
        arrayReplacement.put("U", new String(Character.toChars(61972)));
        arrayReplacement.put("v", new String(Character.toChars(61973)));
        arrayReplacement.put("V", new String(Character.toChars(61973)));
        arrayReplacement.put("w", new String(Character.toChars(61974)));
        arrayReplacement.put("W", new String(Character.toChars(61974)));
        arrayReplacement.put("x", new String(Character.toChars(61975)));
        arrayReplacement.put("X", new String(Character.toChars(61975)));
        arrayReplacement.put("y", new String(Character.toChars(61976)));
        arrayReplacement.put("Y", new String(Character.toChars(61976)));
        arrayReplacement.put("z", new String(Character.toChars(61977)));
        arrayReplacement.put("Z", new String(Character.toChars(61977)));
        // U+09F7 and the danda both become the same vertical bar.
        arrayReplacement.put("\u09F7", "|");
        arrayReplacement.put("।", "|");
        // The curly quote keys run early, so the quote characters inside later values, such as
        // those produced for ন্তু or রু, are left in the output as they are.
        arrayReplacement.put("‘", "Ô");
        arrayReplacement.put("’", "Õ");
        arrayReplacement.put("“", "Ò");
        arrayReplacement.put("”", "Ó");
        arrayReplacement.put("\u09cd\u09b0\u09cd\u09af", "\u00aa\u00a8");
        arrayReplacement.put("\u09ae\u09cd\u09aa\u09cd\u09b0", "\u00a4c\u00d6");
        // This key has U+200C between ra and the virama, so it matches only input that carries
        // that zero-width non-joiner at that place.
        arrayReplacement.put("\u09b0\u200c\u09cd\u09af", "i\u00a8");
        arrayReplacement.put("ক্ষ্ম", "²");
        arrayReplacement.put("ক্ক", "°");
        arrayReplacement.put("ক্ট", "±");
        arrayReplacement.put("ক্ত", "³");
        arrayReplacement.put("ক্ব", "K¡");
        arrayReplacement.put("স্ক্র", "¯Œ");
        arrayReplacement.put("ষ্ক্র", "®Œ");
        arrayReplacement.put("ক্র", "µ");
        arrayReplacement.put("ক্ল", "K¬");
        arrayReplacement.put("ঙ্ক্ষ", "•¶");
        arrayReplacement.put("ক্ষ", "¶");
        arrayReplacement.put("ক্স", "·");
        arrayReplacement.put("গু", "¸");
        arrayReplacement.put("গ্ধ", "»");
        arrayReplacement.put("\u0997\u09cd\u09a8", "M\u0153");
        arrayReplacement.put("গ্ম", "M¥");
        arrayReplacement.put("\u0997\u09cd\u09b2", "M\u00ad");
        arrayReplacement.put("গ্রু", "Mªy");
        arrayReplacement.put("ঙ্ক", "¼");
        arrayReplacement.put("ঙ্খ", "•L");
        arrayReplacement.put("ঙ্গ", "½");
        arrayReplacement.put("ঙ্ঘ", "•N");
        arrayReplacement.put("চ্ছ্ব", "”Q¡");
        arrayReplacement.put("চ্চ", "”P");
        arrayReplacement.put("চ্ছ", "”Q");
        arrayReplacement.put("চ্ঞ", "”T");
        arrayReplacement.put("জ্জ্ব", "¾¡");
        arrayReplacement.put("জ্জ", "¾");
        arrayReplacement.put("জ্ঝ", "À");
        arrayReplacement.put("জ্ঞ", "Á");
        arrayReplacement.put("জ্ব", "R¡");
        arrayReplacement.put("ঞ্চ", "Â");
        arrayReplacement.put("ঞ্ছ", "Ã");
        arrayReplacement.put("ঞ্জ", "Ä");
        arrayReplacement.put("ঞ্ঝ", "Å");
        arrayReplacement.put("ট্ট", "Æ");
        arrayReplacement.put("ট্ব", "U¡");
        arrayReplacement.put("ট্ম", "U¥");
        arrayReplacement.put("ড্ড", "Ç");
        arrayReplacement.put("ণ্ট", "È");
        arrayReplacement.put("ণ্ঠ", "É");
        arrayReplacement.put("ন্স", "Ý");
        arrayReplacement.put("ণ্ড", "Ê");
        arrayReplacement.put("ন্তু", "š‘");
        arrayReplacement.put("ণ্ব", "Y^");
        arrayReplacement.put("ত্ত্ব", "Ë¡");
        arrayReplacement.put("ত্ত", "Ë");
        arrayReplacement.put("ত্থ", "Ì");
        arrayReplacement.put("\u09a4\u09cd\u09a8", "Z\u0153");
        arrayReplacement.put("ত্ম", "Z¥");
        arrayReplacement.put("ন্ত্ব", "š—¡");
        arrayReplacement.put("ত্ব", "Z¡");
        arrayReplacement.put("থ্ব", "_¡");
        arrayReplacement.put("দ্গ", "˜M");
        arrayReplacement.put("দ্ঘ", "˜N");
        arrayReplacement.put("দ্দ", "Ï");
        arrayReplacement.put("দ্ধ", "×");
        arrayReplacement.put("ন্দ্ব", "›Ø");
        // The next line puts the same key again. LinkedHashMap then keeps this earlier position in
        // iteration order but stores the later value, so দ্ব is replaced here by Ø.
        arrayReplacement.put("দ্ব", "˜¡");
        arrayReplacement.put("দ্ব", "Ø");
        arrayReplacement.put("দ্ভ", "™¢");
        arrayReplacement.put("দ্ম", "Ù");
        arrayReplacement.put("দ্রু", "`ª“");
        arrayReplacement.put("\u09a7\u09cd\u09ac", "a\u0178");
        arrayReplacement.put("ধ্ম", "a¥");
        arrayReplacement.put("ন্ট", "›U");
        arrayReplacement.put("ন্ঠ", "Ú");
        arrayReplacement.put("ন্ড", "Û");
        arrayReplacement.put("ন্ত্র", "š¿");
        arrayReplacement.put("ন্ত", "š—");
        arrayReplacement.put("স্ত্র", "¯¿");
        arrayReplacement.put("ত্র", "Î");
        arrayReplacement.put("ন্থ", "š’");
        arrayReplacement.put("ন্দ", "›`");
        arrayReplacement.put("ন্ধ", "Ü");
        arrayReplacement.put("ন্ন", "bœ");
        arrayReplacement.put("ন্ব", "š^");
        arrayReplacement.put("ন্ম", "b¥");
        arrayReplacement.put("প্ট", "Þ");
        arrayReplacement.put("প্ত", "ß");
        arrayReplacement.put("প্ন", "cœ");
        arrayReplacement.put("প্প", "à");
        arrayReplacement.put("\u09aa\u09cd\u09b2", "c\u00ad");
        arrayReplacement.put("প্স", "á");
        arrayReplacement.put("ফ্ল", "d¬");
        arrayReplacement.put("ব্জ", "â");
        arrayReplacement.put("ব্দ", "ã");
        arrayReplacement.put("ব্ধ", "ä");
        arrayReplacement.put("ব্ব", "eŸ");
        arrayReplacement.put("ব্ল", "e¬");
        arrayReplacement.put("ম্ভ্র", "¤£");
        arrayReplacement.put("ভ্র", "å");
        arrayReplacement.put("ম্ন", "gœ");
        arrayReplacement.put("ম্প", "¤ú");
        arrayReplacement.put("ম্ফ", "ç");
        arrayReplacement.put("ম্ব", "¤^");
        arrayReplacement.put("ম্ভ", "¤¢");
        arrayReplacement.put("ম্ম", "¤§");
        arrayReplacement.put("\u09ae\u09cd\u09b2", "\u00a4\u00ad");
        // ্র is put again further down. The later put replaces only the value, so ra-phala is
        // still replaced at this early position, before the single-consonant entries, using the
        // later value.
        arrayReplacement.put("্র", "ª");
        arrayReplacement.put("রু", "i“");
        arrayReplacement.put("রূ", "iƒ");
        arrayReplacement.put("ল্ক", "é");
        arrayReplacement.put("ল্গ", "ê");
        arrayReplacement.put("ল্ট", "ë");
        arrayReplacement.put("ল্ড", "ì");
        arrayReplacement.put("ল্প", "í");
        arrayReplacement.put("ল্ফ", "î");
        arrayReplacement.put("ল্ব", "j¦");
        arrayReplacement.put("ল্ম", "j¥");
        arrayReplacement.put("\u09b2\u09cd\u09b2", "j\u00ad");
        arrayReplacement.put("শু", "ï");
        arrayReplacement.put("শ্চ", "ð");
        arrayReplacement.put("শ্ন", "kœ");
        arrayReplacement.put("শ্ব", "k¦");
        arrayReplacement.put("শ্ম", "k¥");
        arrayReplacement.put("\u09b6\u09cd\u09b2", "k\u00ad");
        arrayReplacement.put("ষ্ক", "®‹");
        arrayReplacement.put("ষ্ট", "ó");
        arrayReplacement.put("ষ্ঠ", "ô");
        arrayReplacement.put("ষ্ণ", "ò");
        arrayReplacement.put("ষ্প", "®ú");
        arrayReplacement.put("ষ্ফ", "õ");
        arrayReplacement.put("ষ্ম", "®§");
        arrayReplacement.put("স্ক", "¯‹");
        arrayReplacement.put("স্ট", "÷");
        arrayReplacement.put("স্খ", "ö");
        arrayReplacement.put("স্তু", "¯‘");
        arrayReplacement.put("স্ত", "¯—");
        arrayReplacement.put("স্থ", "¯’");
        arrayReplacement.put("স্ন", "mœ");
        arrayReplacement.put("স্প", "¯ú");
        arrayReplacement.put("স্ফ", "ù");
        arrayReplacement.put("স্ব", "¯^");
        arrayReplacement.put("স্ম", "¯§");
        arrayReplacement.put("\u09b8\u09cd\u09b2", "\u00af\u00ad");
        arrayReplacement.put("হু", "û");
        arrayReplacement.put("হ্ণ", "nè");
        arrayReplacement.put("হ্ব", "nŸ");
        arrayReplacement.put("হ্ন", "ý");
        arrayReplacement.put("হ্ম", "þ");
        arrayReplacement.put("হ্ল", "n¬");
        arrayReplacement.put("হৃ", "ü");
        // The reph has already been moved behind its cluster by reorderPrefixVowels, and it is
        // replaced only after the longer keys that begin with র or ্র.
        arrayReplacement.put("র্", "©");
        arrayReplacement.put("্র", "«");
        arrayReplacement.put("্য", "¨");
        // A virama still left after all conjunct keys have been tried becomes &.
        arrayReplacement.put("্", "&");
        // Vowel
        arrayReplacement.put("আ", "Av");
        // The values of single-character keys contain no later key, so reordering the
        // single-character entries among themselves does not change the result.
        arrayReplacement.put("অ", "A");
        arrayReplacement.put("ই", "B");
        arrayReplacement.put("ঈ", "C");
        arrayReplacement.put("উ", "D");
        arrayReplacement.put("ঊ", "E");
        arrayReplacement.put("ঋ", "F");
        arrayReplacement.put("এ", "G");
        arrayReplacement.put("ঐ", "H");
        arrayReplacement.put("ও", "I");
        arrayReplacement.put("ঔ", "J");
        // Consonant
        arrayReplacement.put("ক", "K");
        arrayReplacement.put("খ", "L");
        arrayReplacement.put("গ", "M");
        arrayReplacement.put("ঘ", "N");
        arrayReplacement.put("ঙ", "O");
        arrayReplacement.put("চ", "P");
        arrayReplacement.put("ছ", "Q");
        arrayReplacement.put("জ", "R");
        arrayReplacement.put("ঝ", "S");
        arrayReplacement.put("ঞ", "T");
        arrayReplacement.put("ট", "U");
        arrayReplacement.put("ঠ", "V");
        arrayReplacement.put("ড", "W");
        arrayReplacement.put("ঢ", "X");
        arrayReplacement.put("ণ", "Y");
        arrayReplacement.put("ত", "Z");
        arrayReplacement.put("থ", "_");
        arrayReplacement.put("দ", "`");
        arrayReplacement.put("ধ", "a");
        arrayReplacement.put("ন", "b");
        arrayReplacement.put("প", "c");
        arrayReplacement.put("ফ", "d");
        arrayReplacement.put("ব", "e");
        arrayReplacement.put("ভ", "f");
        arrayReplacement.put("ম", "g");
        arrayReplacement.put("য", "h");
        arrayReplacement.put("র", "i");
        arrayReplacement.put("ল", "j");
        arrayReplacement.put("শ", "k");
        arrayReplacement.put("ষ", "l");
        arrayReplacement.put("স", "m");
        arrayReplacement.put("হ", "n");
        arrayReplacement.put("\u09dc", "o");
        arrayReplacement.put("\u09dd", "p");
        arrayReplacement.put("\u09df", "q");
        arrayReplacement.put("ৎ", "r");
        // Number
        arrayReplacement.put("০", "0");
        arrayReplacement.put("১", "1");
        arrayReplacement.put("২", "2");
        arrayReplacement.put("৩", "3");
        arrayReplacement.put("৪", "4");
        arrayReplacement.put("৫", "5");
        arrayReplacement.put("৬", "6");
        arrayReplacement.put("৭", "7");
        arrayReplacement.put("৮", "8");
        arrayReplacement.put("৯", "9");

        // The dependent vowel signs come after the consonants. ি, ে and ৈ already sit before their
        // clusters because of reorderPrefixVowels, so their values are emitted in that visual
        // position.
        arrayReplacement.put("া", "v");

        arrayReplacement.put("ি", "w");

        arrayReplacement.put("ী", "x");
        arrayReplacement.put("ু", "y");
        arrayReplacement.put("ূ", "~");
        arrayReplacement.put("ৃ", "…");
        arrayReplacement.put("ে", "‡");
        arrayReplacement.put("ৈ", "‰");
        // U+09D7 mostly arrives from the split of ৌ in formatToDisplay.
        arrayReplacement.put("\u09D7", "Š");

        arrayReplacement.put("ং", "s");

        arrayReplacement.put("ঃ", "t");

        arrayReplacement.put("ঁ", "u");

    }

    /**
     * Detects the Bangla virama, which joins consonants into conjuncts.
     */
    private static boolean isVirama(char c) {
        return c == '\u09CD';
    }

    /**
     * Matches ি, ৈ and ে, the signs drawn before the consonant they follow in logical order. ো and
     * ৌ are not in this set, so formatToDisplay splits them into ে plus a second sign before
     * reordering.
     */
    private static boolean isPrefixVowelSign(char c) {
        return c == '\u09BF' || c == '\u09C8' || c == '\u09C7';
    }

    /**
     * Consonant test used when walking clusters. It also accepts ং, ঃ, ঁ and ৎ, and it omits
     * U+09DC and U+09DD, so a cluster scan stops at those two characters.
     */
    private static boolean isConsonant(char c) {
        return (c == '\u0995' || c == '\u0996' || c == '\u0997' || c == '\u0998' || c == '\u0999'
                || c == '\u099A' || c == '\u099B' || c == '\u099C' || c == '\u099D' || c == '\u099E'
                || c == '\u099F' || c == '\u09A0' || c == '\u09A1' || c == '\u09A2' || c == '\u09A3'
                || c == '\u09A4' || c == '\u09A5' || c == '\u09A6' || c == '\u09A7' || c == '\u09A8'
                || c == '\u09AA' || c == '\u09AB' || c == '\u09AC' || c == '\u09AD' || c == '\u09AE'
                || c == '\u09B6' || c == '\u09B7' || c == '\u09B8' || c == '\u09B9' || c == '\u09AF'
                || c == '\u09B0' || c == '\u09B2' || c == '\u09DF' || c == '\u0982' || c == '\u0983'
                || c == '\u0981' || c == '\u09CE');
    }

    /**
     * Makes one left-to-right pass and rebuilds the string after each move. A prefix vowel sign is
     * moved in front of the consonant-virama cluster before it. A reph (র plus virama) is moved
     * behind the cluster after it, and a prefix sign that ends that cluster goes to the cluster's
     * front.
     */
    static String reorderPrefixVowels(String input) {
        String bangla = input;
        // The backward cluster scan goes on extending the cluster only while the consonant it
        // reaches lies to the right of this index, which marks the end of the segment most
        // recently rearranged.
        int leftmost_reph_accepted_position = 0;
        // Each rebuild reassembles exactly the same characters, so the string length stays the
        // same for the whole loop.
        for (int i = 0; i < bangla.length(); i++) {
            if (i < bangla.length()
                    && isPrefixVowelSign(bangla.charAt(i))) {
                // j counts back from the sign: j=1 is the character just before it, and each step
                // of 2 crosses one virama and the consonant before that virama. For ক্তি (ক ্ ত ি,
                // sign at 3), ত at 2 has a virama before it, so j becomes 3. ক at 0 is not right
                // of position 0, so the scan stops with j=3.
                int j = 1;
                while (i - j >= 0
                        && isConsonant(bangla.charAt(i - j))
                        && i - j >= 0
                        && i - j > leftmost_reph_accepted_position
                        && isVirama(bangla.charAt(i - j - 1))) {
                    j += 2;
                }
                // The parts are joined as prefix, sign, cluster, rest. For ক্তি this gives িক্ত,
                // and with j=1 কি becomes িক.
                String part1 = bangla.substring(0, i - j);
                char part1b = bangla.charAt(i);
                String part2 = bangla.substring(i - j, i);
                String part3 = bangla.substring(i + 1, bangla.length());
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(part1);
                stringBuilder.append(part1b);
                stringBuilder.append(part2);
                stringBuilder.append(part3);
                bangla = stringBuilder.toString();
                // After the move, index i holds the last character of the cluster, so the next
                // iteration starts after it.
                leftmost_reph_accepted_position = i + 1;
            } else if (i < bangla.length() - 1
                    && isVirama(bangla.charAt(i))
                    && bangla.charAt(i - 1) == '\u09B0'
                    && (i - 2 < 0 || !isVirama(bangla.charAt(i - 2)))) {
                // move the reph (ra + virama) behind the following consonant cluster
                int j = 1;
                // In the reph branch, the র before the virama must not itself follow a virama. The
                // loop walks forward over consonant-virama pairs, and j stops on the cluster's
                // final consonant. For র্ক, with the virama at 1, j stays 1.
                while (i + j < bangla.length()
                        && isConsonant(bangla.charAt(i + j))
                        && i + j + 1 < bangla.length()
                        && isVirama(bangla.charAt(i + j + 1))) {
                    j += 2;
                }
                // k is 1 when a prefix vowel sign follows the cluster's last consonant; that sign
                // is then moved to the front along with the reph rearrangement.
                int k = 0;
                if (i + j < bangla.length()
                        && isConsonant(bangla.charAt(i + j))
                        && i + j + 1 < bangla.length()
                        && isPrefixVowelSign(bangla.charAt(i + j + 1))) {
                    k = 1;
                }
                // The new order is prefix, moved sign if any, cluster, র, virama, rest. Tracing
                // র্কি: part2 is ি, part3 is ক, which gives িকর্. The table then turns this into
                // w, K and the র্ value.
                String part1 = bangla.substring(0, i - 1);
                String part2 = bangla.substring(i + j + 1, i + j + k + 1);
                String part3 = bangla.substring(i + 1, i + j + 1);
                char part4 = bangla.charAt(i - 1);
                char part5 = bangla.charAt(i);
                String part6 = bangla.substring(i + j + k + 1, bangla.length());
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(part1);
                stringBuilder.append(part2);
                stringBuilder.append(part3);
                stringBuilder.append(part4);
                stringBuilder.append(part5);
                stringBuilder.append(part6);
                bangla = stringBuilder.toString();
                // The new virama sits at (i-1)+k+j+1, which equals i+j+k, so i lands on it. The
                // loop then continues after the moved reph, and a moved prefix sign is not handled
                // a second time. For র্কি, i goes from 1 to 3.
                i += j + k;
                // Keeps a later backward scan from extending a cluster across the reph just moved.
                leftmost_reph_accepted_position = i + 1;
            }
        }
        return bangla;
    }

    /**
     * Produces display text in three steps: split ো into ে+া and ৌ into ে+ৗ, reorder, then replace
     * every occurrence of each table key with String.replace. Example: কো becomes ক ে া, then েকা,
     * then ‡Kv. Null input throws inside the try, so null is returned.
     */
    @Override
    public String formatToDisplay(String text) {
        try {
            // The split is needed because only ে is a prefix sign. Only the left part of ো or ৌ
            // may be moved before the consonant, while া or ৗ stays after it.
            text = reorderPrefixVowels(text.replace("\u09CB", "\u09C7\u09BE").replace("\u09CC", "\u09C7\u09D7"));
            // Entries run over the whole string in insertion order; the table's own comments
            // explain why that order matters.
            for (Map.Entry<String, String> entry : arrayReplacement.entrySet()) {
                text = text.replace(entry.getKey(), entry.getValue());
            }

        } catch (Exception e) {
            // Replacements made before the failure are kept. If reordering itself throws, text is
            // never reassigned and the input is returned.
            e.printStackTrace();

        }

        return text;
    }

    /**
     * Turns input that has prefix vowel signs typed before their consonant into logical order.
     * Each ি, ে or ৈ swaps with the character after it. A ে followed by one character and then া
     * or ৗ merges into ো or ৌ after that character. Example: েকা becomes কো, and িক becomes কি.
     */
    @Override
    public String formatInput(String text) {
        try {
            // Uses a char array so that the ঁ swap below can change a later position in place.
            char[] str = text.toCharArray();
            StringBuilder stringBuilder = new StringBuilder();
            // Set whenever a swap or merge happens. With none, the rebuilt copy holds the same
            // characters, so the original text is returned.
            boolean hasVolatile = false;
            int len = str.length;
            int i;
            char ch1;
            char ch2;
            for (i = 0; i < len; i++) {
                ch1 = str[i];
                // A ঁ typed before া or ৗ is moved after it. The array is swapped, ch1 becomes the
                // vowel sign, and the next iteration appends ঁ. For example, কঁা gives কাঁ.
                if (ch1 == '\u0981' && i + 1 < len && (str[i + 1] == 'া' || str[i + 1] == '\u09d7')) {
                    ch2 = str[i + 1];
                    str[i + 1] = ch1;
                    str[i] = ch2;
                    ch1 = ch2;
                    hasVolatile = true;
                }
                // if its a prefix vowel sign
                if (isPrefixVowelSign(ch1)) {
                    hasVolatile = true;
                    // When া or ৗ sits two places after ে, the three characters are consumed. i is
                    // left on the last of them before the loop's own increment.
                    if (i + 2 < len && ch1 == 'ে') {
                        char ch3 = str[i + 2];
                        if (ch3 == 'া') {
                            stringBuilder.append(str[++i]);
                            stringBuilder.append('\u09CB'); // e-kar + aa-kar form o-kar
                            i++;
                            continue;
                        } else {
                            // If the character two places on is neither া nor ৗ, execution falls
                            // through to the plain one-character swap below.
                            if (ch3 == '\u09d7') { // e-kar + au length mark form au-kar
                                stringBuilder.append(str[++i]);
                                stringBuilder.append('\u09CC');
                                i++;
                                continue;
                            }
                        }


                    }


                    /*
                    *  if current char is last char, treat last char as _
                    * */
                    if (i == len - 1) {
                        // A sign in the last position has no character after it to swap with, so
                        // it is written after '_' in the same swapped order.
                        stringBuilder.append('_');
                        stringBuilder.append(ch1);
                    } else {
                        // Only the single next character moves in front of the sign. For example,
                        // ি before ক্ত gives কি্ত, not a full cluster move as in
                        // reorderPrefixVowels.
                        stringBuilder.append(str[i + 1]);
                        stringBuilder.append(ch1);
                    }
                    // Skips the character already written before the sign.
                    i++;
                    continue;
                }
                // Any character that is not a prefix sign, including the া or ৗ swapped into ch1
                // above, is copied as is.
                stringBuilder.append(ch1);

            }
            // if data type has volatile swap character, do swapping
            if (hasVolatile) {
                text = stringBuilder.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        // The input comes back unchanged when nothing was swapped or an exception was thrown,
        // including for null input.
        return text;
    }

    /**
     * Reverses formatInput for single characters. A character followed by ি, ে or ৈ is written
     * after the sign. ো or ৌ after a character is split into ে before it and া or ৗ after it.
     * Example: কো becomes েকা, and কি becomes িক.
     */
    @Override
    public String reversreInput(String text) {
        try {
            char[] str = text.toCharArray();
            StringBuilder stringBuilder = new StringBuilder();
            boolean hasVolatile = false;
            int len = str.length;
            for (int i = 0; i < len; i++) {
                char ch1 = str[i];
                // Pairs are read without overlap: after a swap, i also skips the sign, so each
                // sign moves across exactly one preceding character.
                if (i + 1 < len) {
                    char ch2 = str[i + 1];
                    if (isPrefixVowelSign(ch2)) {
                        stringBuilder.append(ch2);
                        stringBuilder.append(ch1);
                    } else if (ch2 == 'ো') {
                        // The ে half goes in front and the া half goes after the character, which
                        // is the order formatInput merges back into ো.
                        stringBuilder.append('\u09C7');
                        stringBuilder.append(ch1);
                        // for o kar
                        stringBuilder.append('\u09BE');
                    } else if (ch2 == 'ৌ') {
                        stringBuilder.append('\u09C7');
                        stringBuilder.append(ch1);
                        // for au kar
                        stringBuilder.append('\u09D7');
                    } else {
                        // No sign follows, so ch1 is written alone and the next character starts a
                        // new pair; continue avoids the extra increment.
                        stringBuilder.append(ch1);
                        continue;
                    }
                    // so that the ch2 is appended and loops goes for next
                    i++;
                    // As in formatInput, text is replaced by the rebuilt string only when at least
                    // one pair was changed.
                    hasVolatile = true;
                } else {
                    // i+1 out of length
                    stringBuilder.append(ch1);
                }
            }
            // if data type has volatile swap character, do swapping
            if (hasVolatile) {
                text = stringBuilder.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        // On an exception, such as null input, the input is returned unchanged.
        return text;
    }

}
