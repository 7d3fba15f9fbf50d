package com.velmeren.spiraapps.items;

import java.util.Stack;

/**
 * Previous / next history of the searched words.
 * undo() moves the latest word to the redo side and returns it, peek() shows the word before it,
 * redo() moves a word back and returns it. A new search clears the redo side.
 */
public class UndoRedoManager {

    private final Stack<String> undoStack = new Stack<String>();

    private final Stack<String> redoStack = new Stack<String>();

    public void insertWord(String word) {
        // The word is trimmed before it is compared or stored. A null word throws
        // NullPointerException.
        word = word.trim();
        // A word equal to the top, ignoring case, is not pushed twice, but the redo side is still
        // cleared.
        if (undoStack.isEmpty() || !undoStack.peek().equalsIgnoreCase(word)) {
            undoStack.push(word);
        }
        redoStack.clear();
    }

    public String undo() {
        if (undoStack.isEmpty()) {
            return null;
        }
        String word = undoStack.pop();
        redoStack.push(word);
        return word;
    }

    public String redo() {
        if (redoStack.isEmpty()) {
            return null;
        }
        String word = redoStack.pop();
        undoStack.push(word);
        return word;
    }

    /**
     * Returns null when no earlier word remains.
     */
    public String peek() {
        return undoStack.isEmpty() ? null : undoStack.peek();
    }
}
