/*
 * Reorders Tamil text for display when no Tamil locale is available. The constructor checks for
 * any locale with the language ta. Without one, formatToDisplay moves the vowel signs e, ee and ai
 * (U+0BC6, U+0BC7, U+0BC8) in front of the char that precedes them.
 */
package com.velmeren.spiraapps.languagehandlers;

import java.util.Locale;

public class TamilHandler implements StringHandler {
    private boolean isTamilSupported = false;

    public TamilHandler(){

        Locale[] locales = Locale.getAvailableLocales();
        for(Locale l : locales){
            if(l.getLanguage().equalsIgnoreCase("ta")){
                isTamilSupported = true;
                break;
            }
        }
    }

    @Override
    public String formatToDisplay(String inValue) {
        String retValue = null;
        if(isTamilSupported){
            retValue = inValue;
        }
        else{
            try{
                StringBuffer sb = new StringBuffer();
                for(int i=0; i < inValue.length(); i++){
                    char c = inValue.charAt(i);
                    // sb holds i chars here, so inserting at i-1 puts the sign before the previous
                    // char: a consonant followed by one of these signs becomes the sign followed
                    // by the consonant. A sign at index 0 stays in place.
                    if((c == 'ெ' || c == 'ே' || c == 'ை') && i > 0){
                        sb.insert(i-1, c);
                    }
                    else{
                        sb.append(c);
                    }
                }
                retValue = sb.toString();
            }
            catch (Exception e){
                // A null inValue throws on length() inside the try and ends here with "".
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
