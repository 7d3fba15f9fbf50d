/*
 * Tests for the multiple-choice test and the score list in DictionaryActivity, both reached
 * through the toolbar menu. openTests chooses the test menu item through AppRunner.chooseMenuItem
 * and returns the latest dialog, whose list entries name the kinds of test. One test takes a full
 * twenty-question test, saves the score under a name, finds it in the score list and deletes it.
 * The other picks the favourites test with no favourites saved and expects a message and a return
 * to Home.
 */
package com.velmeren.spiraapps;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmeren.spiraapps.Activity.DictionaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Issue 12: the multiple-choice test and the score list, opened from the toolbar menu
@RunWith(RobolectricTestRunner.class)
public class McqTest {

    @Test
    public void testIsTakenAndItsScoreSavedThenSeenAndDeletedInScores() {
        DictionaryActivity activity = AppRunner.start();
        AlertDialog tests = openTests(activity);
        assertEquals("All words: EN to HI", tests.getListView().getAdapter().getItem(0));
        tests.getListView().performItemClick(null, 0, 0);

        // twenty English words (the default number of questions), each answered with the first Hindi option
        TextView question = activity.findViewById(R.id.top_text_view);
        View next = activity.findViewById(R.id.button_next);
        ImageView firstSign = activity.findViewById(R.id.img_1);
        // Waits until the first question has appeared before starting the loop.
        AppRunner.waitFor(() -> question.length() > 0);
        int right = 0;
        for (int i = 0; i < 20; i++) {
            // Each question must be an English word: a capital letter followed by lower-case
            // letters, apostrophes or spaces.
            assertTrue(question.getText().toString().matches("[A-Z][a-z' ]+"));
            // The first option is always chosen. Whether it was right is read from the drawable of
            // img_1 compared with the activity's correct-sign resource. Next becomes enabled only
            // after an answer.
            activity.findViewById(R.id.option_one).performClick();
            AppRunner.waitFor(next::isEnabled);
            if (shadowOf(firstSign.getDrawable()).getCreatedFromResId() == activity.getCorrenctSignColor()) {
                right++;
            }
            next.performClick();
        }
        // The percentage uses integer division: for example, 13 right gives 1300 / 20 = 65.
        String score = Integer.toString(right * 100 / 20);
        assertEquals("Your score: " + score + "%", ((TextView) activity.findViewById(R.id.score_showing_view)).getText().toString());
        ((TextView) activity.findViewById(R.id.username_field)).setText("Asha");
        activity.findViewById(R.id.button_save).performClick();
        // Saving shows a dialog with the saved string. The quiz layout is gone afterwards, so
        // top_text_view no longer exists.
        AppRunner.waitFor(() -> activity.getString(R.string.saved).equals(AppRunner.dialogMessage()));
        assertNull(activity.findViewById(R.id.top_text_view));

        AppRunner.chooseMenuItem(activity, R.id.mi_scores);
        ListView scores = activity.findViewById(R.id.list_view);
        // The single row reads the score, " % " and the test name, with the entered name in
        // score_type.
        AppRunner.waitFor(() -> scores.getAdapter().getCount() == 1);
        View row = scores.getAdapter().getView(0, null, scores);
        assertEquals(score + " % All words: EN to HI", ((TextView) row.findViewById(R.id.score_view)).getText().toString());
        assertEquals("Asha", ((TextView) row.findViewById(R.id.score_type)).getText().toString());

        // Selects every row, deletes and confirms. The list must empty and the database must hold
        // no scores.
        activity.findViewById(R.id.check_box_all).performClick();
        activity.findViewById(R.id.button_delete_selected).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        AppRunner.waitFor(() -> scores.getAdapter().getCount() == 0);
        assertTrue(activity.getDatabaseAccessor().getScores().isEmpty());
    }

    @Test
    public void favouritesTestWithNoFavouritesSaysSoAndGoesBack() {
        DictionaryActivity activity = AppRunner.start();
        AlertDialog tests = openTests(activity);
        // Item 3 is the favourites test. With no favourites saved, the app shows the
        // add-more-words message, and confirming it leaves the quiz with the title back at Home.
        assertEquals("Favorites (EN words): EN to HI", tests.getListView().getAdapter().getItem(3));
        tests.getListView().performItemClick(null, 3, 0);

        AppRunner.waitFor(() -> activity.getString(R.string.message_please_add_more_words_in_studyplan).equals(AppRunner.dialogMessage()));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        assertNull(activity.findViewById(R.id.top_text_view));
        assertEquals("Home", activity.getTitle().toString());
    }

    private static AlertDialog openTests(DictionaryActivity activity) {
        AppRunner.chooseMenuItem(activity, R.id.mi_test);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
