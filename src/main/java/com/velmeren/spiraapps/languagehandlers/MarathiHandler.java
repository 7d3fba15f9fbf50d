/*
 * Reorders Devanagari text for display when no Marathi or Hindi locale is available. The
 * constructor sets the flag if any available locale's language is mr or hi. If the flag is set,
 * formatToDisplay returns the text as is; otherwise it moves each vowel sign i (U+093F) ahead of
 * the preceding char.
 */
package com.velmeren.spiraapps.languagehandlers;

import java.util.Locale;

public class MarathiHandler implements StringHandler {
    private boolean isMarathiSupported = false;

    public MarathiHandler(){

        Locale[] locales = Locale.getAvailableLocales();
        for(int i=0; i < locales.length; i++){
            if(locales[i].getLanguage().equalsIgnoreCase("MR") || locales[i].getLanguage().equalsIgnoreCase("HI")){
                isMarathiSupported = true;
                break;
            }
        }
    }


    @Override
    public String formatToDisplay(String inValue) {
        String retValue = null;
        if(isMarathiSupported){
            retValue = inValue;
        }
        else{
            try {
                StringBuffer sb = new StringBuffer();
                char c;
                for (int i = 0; i < inValue.length(); i++) {
                    c = inValue.charAt(i);
                    // sb length equals i at this point, so insert(i - 1) places the sign before
                    // the previous char. Example: consonant then sign becomes sign then consonant.
                    // A leading sign is appended as is.
                    if (c == 'ि' && i > 0) {
                        sb.insert(i - 1, c);
                    } else {
                        sb.append(c);
                    }
                }
                retValue = sb.toString();
            }
            catch (Exception e){
                // Reached, for instance, when inValue is null, since length() throws inside the
                // try.
                retValue = "";
                e.printStackTrace();
            }
        }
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
