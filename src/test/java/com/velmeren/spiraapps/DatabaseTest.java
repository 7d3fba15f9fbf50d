/*
 * Checks how DictionaryActivity sets up its SQLite dictionary: the copy on first start, the import
 * of user data from an older database file, the start without that data when the import is
 * declined, and a reset from Settings. putOlderDatabase must run before the activity is built,
 * because the import question is asked at start. startAndAnswer then clicks one of that dialog's
 * buttons and waits until the accessor exists and the main flipper shows child 1. The search
 * helper is also called from other test classes; it clears the output, types a word, presses
 * Search and waits for a meaning.
 */
package com.velmeren.spiraapps;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.material.navigation.NavigationView;
import com.velmeren.spiraapps.Activity.DictionaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Issue 5: the dictionary database as the app copies, imports and resets it
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void firstStartCopiesTheDatabaseAndFindsAWord() {
        DictionaryActivity activity = AppRunner.start();
        // The working copy is made in the app's database folder during the first start.
        assertTrue(activity.getDatabasePath("dictionary_230.db").exists());
        assertEquals("अच्छा", search(activity, "good"));
    }

    @Test
    public void importKeepsHistoryFavouritesAndAddedWords() throws Exception {
        File oldDatabase = putOlderDatabase();
        DictionaryActivity activity = startAndAnswer(R.id.button_positive);

        // get(0) is the newest row by add_time and [1] its word; the row was written as GOOD, and
        // Good is what the test expects back.
        assertEquals("Good", activity.getDatabaseAccessor().getHistoryWidthWord("add_time DESC").get(0)[1]);
        assertEquals("Book", activity.getDatabaseAccessor().getStudyPlanWidthWord("add_time DESC").get(0)[1]);
        // NICE existed only in the old file's new_added table, so finding it shows added words
        // were carried over.
        assertEquals("बढ़िया", search(activity, "nice"));
        // The old file is removed after the import, whichever answer was given.
        assertFalse(oldDatabase.exists());
    }

    @Test
    public void declinedImportStartsClean() throws Exception {
        File oldDatabase = putOlderDatabase();
        DictionaryActivity activity = startAndAnswer(R.id.button_negative);

        assertTrue(activity.getDatabaseAccessor().getHistoryWidthWord("add_time DESC").isEmpty());
        assertTrue(activity.getDatabaseAccessor().getStudyPlanWidthWord("add_time DESC").isEmpty());
        // Declining drops the old added words, so NICE is unknown.
        assertFalse(activity.getDatabaseAccessor().isEnglishWord("NICE"));
        assertFalse(oldDatabase.exists());
    }

    @Test
    public void resetFromSettingsLeavesAnEmptyWorkingDictionary() {
        DictionaryActivity activity = AppRunner.start();
        search(activity, "good");
        Menu screens = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        activity.onNavigationItemSelected(screens.findItem(R.id.nav_settings));
        // The Settings screen is built after the navigation call, so its reset button is awaited
        // before the click.
        AppRunner.waitFor(() -> activity.findViewById(R.id.button_reset_database) != null);
        activity.findViewById(R.id.button_reset_database).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        // The reset reopens the dictionary, so the test waits for the same ready state as at
        // start.
        AppRunner.waitFor(() -> activity.getDatabaseAccessor() != null
                && ((ViewAnimator) activity.findViewById(R.id.main_view_flipper)).getDisplayedChild() == 1);

        assertTrue(activity.getDatabaseAccessor().getHistoryWidthWord("add_time DESC").isEmpty());
        // After a reset, the part-of-speech list holds just these five values in this order.
        assertEquals(Arrays.asList("NOUN", "VERB", "ADJECTIVE", "ADVERB", "MORE"), activity.getAllPS_VALUES());
        // Returns to Home so that the search helper's views are the ones on screen.
        activity.onNavigationItemSelected(screens.findItem(R.id.nav_home));
        assertEquals("किताब", search(activity, "book"));
    }

    // An older database (version 100) in the folder the app looks in, with user data as DatabaseAccessor writes it
    private static File putOlderDatabase() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The file sits in the app's external files folder, where the activity looks for an older
        // database.
        File file = new File(app.getExternalFilesDir(null), "dictionary_100.db");
        try (InputStream in = app.getAssets().open("dictionary.db"); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the asset.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // These three tables hold the user data that the import is expected to carry over; the
        // bundled asset lacks them, so they are created here.
        db.execSQL("create table new_history(serial INTEGER PRIMARY KEY , word TEXT , add_time INTEGER NOT NULL)");
        db.execSQL("create table new_study_plan(serial INTEGER PRIMARY KEY , word TEXT , add_time INTEGER NOT NULL)");
        db.execSQL("create table new_added(word TEXT PRIMARY KEY , details TEXT  NOT NULL)");
        db.execSQL("insert into new_history values (3, 'GOOD', 1000)");
        db.execSQL("insert into new_study_plan values (5, 'BOOK', 1000)");
        // The details column holds a JSON string with one ADJECTIVE sense mapping NICE to बढ़िया.
        db.execSQL("insert into new_added values ('NICE', '{\"m\":\"बढ़िया\",\"o\":[{\"k\":\"ADJECTIVE\",\"v\":[[\"बढ़िया\",\"NICE\"]]}]}')");
        // Closed before the activity starts, so the rows are on disk when the app opens the file.
        db.close();
        return file;
    }

    // Starts the app, answers the import question and waits until the dictionary is ready
    private static DictionaryActivity startAndAnswer(int button) {
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class, AppRunner.launchIntent()).setup().get();
        // The import question may come up after start-up work, so the test waits for any dialog.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms the latest dialog is the import question before answering it.
        assertEquals(activity.getString(R.string.do_you_want_to_import_user_data_new), ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(button).performClick();
        AppRunner.waitFor(() -> activity.getDatabaseAccessor() != null
                && ((ViewAnimator) activity.findViewById(R.id.main_view_flipper)).getDisplayedChild() == 1);
        return activity;
    }

    // Searches an English word on the Home screen and returns the meaning shown
    static String search(DictionaryActivity activity, String word) {
        TextView output = activity.findViewById(R.id.output_view);
        // Cleared first so that the wait below sees the new meaning and not an earlier one.
        output.setText("");
        ((TextView) activity.findViewById(R.id.input_text_view)).setText(word);
        activity.findViewById(R.id.loutSearch).performClick();
        // Any non-empty text ends the wait, so the caller compares the returned meaning itself.
        AppRunner.waitFor(() -> output.getText().length() > 0);
        return output.getText().toString();
    }
}
