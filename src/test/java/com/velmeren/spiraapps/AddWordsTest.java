/*
 * Robolectric tests that drive the Add or edit words tab through the real screens. They start the
 * app with AppRunner, use the tab, click, answer, search and shareIn helpers of
 * FavoritesHistoryTest, and reach meaning rows by their visible text. The first test builds,
 * edits, saves, reloads and searches a word. The second checks that a refused save shows an error
 * and leaves the details screen up.
 */
package com.velmeren.spiraapps;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velmeren.spiraapps.Activity.DictionaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.velmeren.spiraapps.FavoritesHistoryTest.answer;
import static com.velmeren.spiraapps.FavoritesHistoryTest.click;
import static com.velmeren.spiraapps.FavoritesHistoryTest.screen;
import static com.velmeren.spiraapps.FavoritesHistoryTest.search;
import static com.velmeren.spiraapps.FavoritesHistoryTest.shareIn;
import static com.velmeren.spiraapps.FavoritesHistoryTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

// Add or edit words tab: the user's own word with its meanings, saved and then found on Home (a tall screen shows every meaning row)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AddWordsTest {

    // The row of the word's meaning list that shows the text, once it is there
    private static View row(DictionaryActivity activity, int textId, String text) {
        // Only rows the list has laid out are its children, which is why the class asks for a tall
        // screen.
        ExpandableListView list = screen(activity).findViewById(R.id.expandable_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View waitRow(DictionaryActivity activity, int textId, String text) {
        // The lambda can only report whether the row exists, so the row is fetched again once it
        // does.
        AppRunner.waitFor(() -> row(activity, textId, text) != null);
        return row(activity, textId, text);
    }

    // Taps the button and types the word into the dialog it opens
    private static void enter(DictionaryActivity activity, View button, int fieldId, String word) {
        button.performClick();
        // The dialog the click just opened is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(fieldId)).setText(word);
        dialog.findViewById(R.id.button_positive).performClick();
        // A condition that already holds makes waitFor idle the main looper once, so the dialog's
        // result is taken in.
        AppRunner.waitFor(() -> true);
    }

    // Confirms the delete dialog and returns the word it asked about
    private static String confirmDelete() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // tv_message_2 shows the word the dialog asks about; it is read before the dialog is
        // confirmed.
        String word = ((TextView) dialog.findViewById(R.id.tv_message_2)).getText().toString();
        dialog.findViewById(R.id.button_positive).performClick();
        AppRunner.waitFor(() -> true);
        return word;
    }

    @Test
    public void addMeaningsSaveAndFindOnHome() {
        DictionaryActivity activity = AppRunner.start();
        tab(activity, R.id.nav_add_or_edit_words);
        // Tapping OK with an empty word field only brings up a prompt.
        click(activity, R.id.button_ok);
        assertEquals("Please enter an English word.", answer(R.id.button_positive));
        ((TextView) screen(activity).findViewById(R.id.english_word_field)).setText("nice");
        click(activity, R.id.button_ok);
        // The lookup of "nice" is done once an ADJECTIVE row shows; that row's view is kept for
        // the add buttons below.
        View adjective = waitRow(activity, R.id.title_text_view, "ADJECTIVE");
        click(activity, R.id.button_save);
        assertEquals("Please enter the main meaning.", answer(R.id.button_positive));

        ((TextView) screen(activity).findViewById(R.id.output_view)).setText("बढ़िया");
        // Two Hindi meanings go under ADJECTIVE, then two English words go under the first of
        // them.
        enter(activity, adjective.findViewById(R.id.button_add), R.id.et_other_words, "अच्छा");
        enter(activity, adjective.findViewById(R.id.button_add), R.id.et_other_words, "प्यारा");
        View meaning = waitRow(activity, R.id.top_view, "अच्छा");
        enter(activity, meaning.findViewById(R.id.button_add), R.id.et_eng_words, "fine");
        enter(activity, waitRow(activity, R.id.top_view, "अच्छा").findViewById(R.id.button_add), R.id.et_eng_words, "great");
        TextView english = waitRow(activity, R.id.top_view, "अच्छा").findViewById(R.id.bottom_view);
        // The English words are shown capitalised and joined by a comma and a space.
        assertEquals("Fine, Great", english.getText().toString());
        ClickableSpan[] links = ((Spanned) english.getText()).getSpans(0, english.length(), ClickableSpan.class);
        // Each English word is its own clickable span, so tapping the second one asks to delete
        // "Great".
        links[1].onClick(english);
        assertEquals("Great", confirmDelete());
        waitRow(activity, R.id.top_view, "प्यारा").findViewById(R.id.button_remove).performClick();
        assertEquals("प्यारा", confirmDelete());
        // The row disappears only after the looper has run, so the test waits for it.
        AppRunner.waitFor(() -> row(activity, R.id.top_view, "प्यारा") == null);
        assertEquals("Fine", ((TextView) waitRow(activity, R.id.top_view, "अच्छा").findViewById(R.id.bottom_view)).getText().toString());
        click(activity, R.id.button_save);
        AppRunner.waitFor(() -> screen(activity).findViewById(R.id.english_word_field) != null);

        // Looking the word up again loads the saved version: the main meaning is back and the
        // removed meaning is not.
        click(activity, R.id.button_ok);
        waitRow(activity, R.id.top_view, "अच्छा");
        assertEquals("बढ़िया", ((TextView) screen(activity).findViewById(R.id.output_view)).getText().toString());
        assertNull(row(activity, R.id.top_view, "प्यारा"));
        click(activity, R.id.button_cancel);

        tab(activity, R.id.nav_home);
        // On Home the saved word is found with its main meaning, and the bottom view then reads
        // "Nice".
        search(activity, "nice", "बढ़िया");
        shareIn(activity, "बढ़िया");
        AppRunner.waitFor(() -> "Nice".equals(((TextView) screen(activity).findViewById(R.id.bottom_view)).getText().toString()));
    }

    @Test
    public void failedSaveSaysSoAndStays() {
        DictionaryActivity activity = AppRunner.start();
        tab(activity, R.id.nav_add_or_edit_words);
        ((TextView) screen(activity).findViewById(R.id.english_word_field)).setText("good");
        // background work finishes at once, but the screen has not yet taken in the lookup of "good" when the user
        // taps Save, so the app stores it as a new word, which the dictionary refuses: it has "good" already
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen(activity).findViewById(R.id.button_ok).performClick();
        View details = screen(activity);
        ((TextView) details.findViewById(R.id.output_view)).setText("बढ़िया");
        details.findViewById(R.id.button_save).performClick();
        AppRunner.waitFor(() -> true);
        assertEquals(activity.getString(R.string.something_went_wrong), AppRunner.dialogMessage());
        // The same details view is still shown and has not been replaced by the word entry screen.
        assertSame(details, screen(activity));
        answer(R.id.button_positive);
        // Once the error is dismissed, a second Save ends on the word entry screen, as the save in
        // the test above does.
        click(activity, R.id.button_save);
        assertNotNull(screen(activity).findViewById(R.id.english_word_field));
    }
}
