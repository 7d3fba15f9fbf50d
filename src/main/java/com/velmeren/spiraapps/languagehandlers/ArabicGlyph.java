package com.velmeren.spiraapps.languagehandlers;

/**
 * The presentation forms of one letter (or ligature) of the Arabic script.
 * A form that is null does not exist: the letter does not join on that side.
 */
public class ArabicGlyph {

    private final String characters;

    private final String isolatedForm;

    private final String initialForm;

    private final String finalForm;

    private final String medialForm;

    /**
     * The argument order here is isolated, initial, final, medial, so initial comes before final.
     */
    public ArabicGlyph(String characters, String isolatedForm, String initialForm, String finalForm, String medialForm) {
        this.characters = characters;
        this.isolatedForm = isolatedForm;
        this.initialForm = initialForm;
        this.finalForm = finalForm;
        this.medialForm = medialForm;
    }

    public String getCharacters() {
        return characters;
    }

    public String getIsolatedForm() {
        return isolatedForm;
    }

    public String getInitialForm() {
        return initialForm;
    }

    public String getFinalForm() {
        return finalForm;
    }

    public String getMedialForm() {
        return medialForm;
    }

    /**
     * A letter joins to the following one only when it has an initial form.
     */
    public boolean canConnectToNext() {
        return initialForm != null;
    }

    public boolean canConnectToPrevious() {
        return finalForm != null;
    }

    /**
     * A medial form exists only for letters that join on both sides; a null here means a one-sided
     * joiner.
     */
    public boolean canConnectToBoth() {
        return medialForm != null;
    }
}
