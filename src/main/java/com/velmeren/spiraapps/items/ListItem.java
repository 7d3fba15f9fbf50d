package com.velmeren.spiraapps.items;

import java.util.List;

/**
 * One group of the word details list: a title (part of speech, "ANTONYMS", "EXAMPLE", "DEFINITION"),
 * its rows, and whether the group is still to be expanded on its first display.
 */
public class ListItem {

    private String key;

    private boolean firstTime;

    /**
     * Each inner list is one row of the group; the list as a whole holds every row under key.
     */
    private List<List<String>> vals;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public List<List<String>> getVals() {
        return vals;
    }

    public void setVals(List<List<String>> vals) {
        this.vals = vals;
    }
}
