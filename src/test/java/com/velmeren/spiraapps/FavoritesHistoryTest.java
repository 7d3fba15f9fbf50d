/*
 * Drives the Favourites and History tabs of DictionaryActivity: words are added by searching or
 * sharing on Home, then listed, sorted, shared, deleted and opened again on Home. Each helper
 * finds views through screen(), the view shown inside the current tab, so an id resolves to the
 * visible screen rather than to a copy in another tab. Each list is opened with one of the order
 * buttons; the tests call onBackPressed to return to those buttons before choosing another.
 * English-to-Hindi words and shared Hindi words are kept in separate lists, reached through the
 * plain and the "other" order buttons. Each action is followed by AppRunner.waitFor before the
 * next step reads the screen.
 */
package com.velmeren.spiraapps;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.material.navigation.NavigationView;
import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.ui.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// Favourites and History tabs: the lists of looked-up and favourite words, as the user sorts, shares, deletes and opens them
@RunWith(RobolectricTestRunner.class)
public class FavoritesHistoryTest {

    // The screen the user sees in the current tab
    static View screen(DictionaryActivity activity) {
        // Two nested animators: tab_content's current child is itself an animator, and its current
        // child is the screen on display.
        ViewAnimator tabs = activity.findViewById(R.id.tab_content);
        return ((ViewAnimator) tabs.getCurrentView()).getCurrentView();
    }

    static void tab(DictionaryActivity activity, int navId) {
        // Calls the navigation callback directly, as a tap on the drawer item would.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(navId));
        AppRunner.waitFor(() -> true);
    }

    static void click(DictionaryActivity activity, int id) {
        screen(activity).findViewById(id).performClick();
        AppRunner.waitFor(() -> true);
    }

    // Searches on Home and waits until the meaning shows
    static void search(DictionaryActivity activity, String word, String meaning) {
        ((TextView) screen(activity).findViewById(R.id.input_text_view)).setText(word);
        click(activity, R.id.loutSearch);
        // Waits for the exact meaning, so a meaning left over from an earlier search does not end
        // the wait.
        AppRunner.waitFor(() -> meaning.equals(((TextView) screen(activity).findViewById(R.id.output_view)).getText().toString()));
    }

    // Taps a button or the confirmation of the latest dialog and returns the dialog's message
    static String answer(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read before the click, since the button closes the dialog.
        String message = ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
        dialog.findViewById(buttonId).performClick();
        AppRunner.waitFor(() -> true);
        return message;
    }

    // Waits until the list screen has loaded and returns its rows as "English Hindi"
    static List<String> rows(DictionaryActivity activity) {
        // Child 1 of the list screen is the state it reaches once loading ends; child 0 is shown
        // before that.
        AppRunner.waitFor(() -> ((ViewAnimator) screen(activity)).getDisplayedChild() == 1);
        ListView list = screen(activity).findViewById(R.id.list_view);
        // A ListView only has children for rows that are laid out, so this holds only while every
        // row fits on screen, and then the loop reads all rows.
        AppRunner.waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row becomes its English word, a space and its Hindi word, e.g. "Book किताब".
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.english_word)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.trans_word)).getText());
        }
        return rows;
    }

    static String emptyMessage(DictionaryActivity activity) {
        AppRunner.waitFor(() -> ((ViewAnimator) screen(activity)).getDisplayedChild() == 1);
        ViewAnimator listOrMessage = screen(activity).findViewById(R.id.list_and_message_view_flipper);
        // Child 0 of the inner flipper is the message; null means the list is shown instead.
        return listOrMessage.getDisplayedChild() == 0 ? ((TextView) screen(activity).findViewById(R.id.message_view)).getText().toString() : null;
    }

    static void tick(DictionaryActivity activity, int row) {
        ((ListView) screen(activity).findViewById(R.id.list_view)).getChildAt(row).findViewById(R.id.check_box).performClick();
    }

    // The Hindi word the user shares into the app opens on Home in the Hindi-to-English mode
    static void shareIn(DictionaryActivity activity, String text) {
        // Delivers the share as onNewIntent, as when the app is already running.
        activity.onNewIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
        // Waits until Home's input holds the shared text, ignoring case.
        AppRunner.waitFor(() -> text.equalsIgnoreCase(((TextView) screen(activity).findViewById(R.id.input_text_view)).getText().toString()));
    }

    @Test
    public void favouritesSortShareDeleteAndOpenOnHome() {
        DictionaryActivity activity = AppRunner.start();
        search(activity, "book", "किताब");
        click(activity, R.id.loutFav);
        search(activity, "good", "अच्छा");
        click(activity, R.id.loutFav);
        shareIn(activity, "पुस्तक");
        click(activity, R.id.loutFav);

        tab(activity, R.id.nav_favorite);
        click(activity, R.id.button_study_plan_order_by_alphabetical);
        // Alphabetical order puts Book before Good; by time, the newer Good comes first.
        assertEquals(Arrays.asList("Book किताब", "Good अच्छा"), rows(activity));
        activity.onBackPressed();
        click(activity, R.id.button_study_plan_order_by_time);
        assertEquals(Arrays.asList("Good अच्छा", "Book किताब"), rows(activity));

        click(activity, R.id.button_share);
        // Sharing with no row ticked shows a message instead of opening a chooser.
        assertEquals("No words selected.", answer(R.id.button_positive));
        // Row 1 is Book in the by-time order.
        tick(activity, 1);
        click(activity, R.id.button_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT; its text has one "English:Hindi"
        // line per ticked row.
        assertEquals("Book:किताब\n", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        click(activity, R.id.button_delete);
        assertEquals("Delete the selected words from favorites?", answer(R.id.button_negative));
        // Cancelling keeps both rows, and Book stays ticked for the next delete.
        assertEquals(Arrays.asList("Good अच्छा", "Book किताब"), rows(activity));
        click(activity, R.id.button_delete);
        answer(R.id.button_positive);
        assertEquals(Arrays.asList("Good अच्छा"), rows(activity));
        ((CheckBox) screen(activity).findViewById(R.id.check_box_all)).setChecked(true);
        click(activity, R.id.button_delete);
        answer(R.id.button_positive);
        // With every row gone, the screen shows its empty-list message in place of the list.
        assertEquals("No words in favorites.", emptyMessage(activity));

        activity.onBackPressed();
        click(activity, R.id.button_study_plan_other_order_by_time);
        // Only the shared Hindi word is in the other-direction list, shown with its English
        // meaning first.
        assertEquals(Arrays.asList("Book पुस्तक"), rows(activity));
        ((ListView) screen(activity).findViewById(R.id.list_view)).getChildAt(0).performClick();
        // Opening the row switches to Home (tab 0) with the Hindi word in the input and its
        // English meaning in bottom_view.
        AppRunner.waitFor(() -> activity.getCurrentTab() == 0
                && "Book".equals(((TextView) screen(activity).findViewById(R.id.bottom_view)).getText().toString()));
        assertEquals("पुस्तक", ((TextView) screen(activity).findViewById(R.id.input_text_view)).getText().toString());
    }

    @Test
    public void historyFollowsSearchesAndDeletes() {
        DictionaryActivity activity = AppRunner.start();
        tab(activity, R.id.nav_history);
        click(activity, R.id.button_history_other_order_by_alphabetical);
        // History is empty on a fresh start, even in the other-direction list.
        assertEquals("No words in history.", emptyMessage(activity));
        activity.onBackPressed();
        tab(activity, R.id.nav_home);
        search(activity, "good", "अच्छा");

        tab(activity, R.id.nav_history);
        click(activity, R.id.button_history_order_by_time);
        assertEquals(Arrays.asList("Good अच्छा"), rows(activity));
        tab(activity, R.id.nav_home);
        search(activity, "beautiful", "सुंदर");
        tab(activity, R.id.nav_history);
        // Newest first: Beautiful was searched after Good.
        assertEquals(Arrays.asList("Beautiful सुंदर", "Good अच्छा"), rows(activity));

        tick(activity, 0);
        click(activity, R.id.button_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Beautiful:सुंदर\n", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        click(activity, R.id.button_delete);
        // Positive confirms, so only the unticked Good stays.
        assertEquals("Delete the selected words from history?", answer(R.id.button_positive));
        assertEquals(Arrays.asList("Good अच्छा"), rows(activity));
        ((ListView) screen(activity).findViewById(R.id.list_view)).getChildAt(0).performClick();
        // Opening a History row searches it again on Home, which shows its Hindi meaning.
        AppRunner.waitFor(() -> activity.getCurrentTab() == 0
                && "अच्छा".equals(((TextView) screen(activity).findViewById(R.id.output_view)).getText().toString()));

        // A shared Hindi word is put in the other-direction history.
        shareIn(activity, "किताब");
        tab(activity, R.id.nav_history);
        // Backs out of the list the tab reopens on, to reach the order buttons.
        activity.onBackPressed();
        click(activity, R.id.button_history_other_order_by_time);
        assertEquals(Arrays.asList("Book किताब"), rows(activity));
        ((CheckBox) screen(activity).findViewById(R.id.check_box_all)).setChecked(true);
        click(activity, R.id.button_delete);
        answer(R.id.button_positive);
        assertEquals("No words in history.", emptyMessage(activity));
    }

    @Test
    public void fontSizeChangeReachesOpenLists() {
        DictionaryActivity activity = AppRunner.start();
        search(activity, "good", "अच्छा");
        click(activity, R.id.loutFav);
        shareIn(activity, "किताब");
        click(activity, R.id.loutFav);
        // Picker values are ten times the font factor; the first round uses 15, the second 16, so
        // each change differs from the last.
        int size = 15;
        // The first round opens the plain lists of both tabs, the second the other-direction
        // lists.
        for (int[] lists : new int[][]{{R.id.button_study_plan_order_by_time, R.id.button_history_order_by_time},
                {R.id.button_study_plan_other_order_by_time, R.id.button_history_other_order_by_time}}) {
            tab(activity, R.id.nav_favorite);
            click(activity, lists[0]);
            // Loads each list before the change in Settings, so the change must reach lists
            // already open.
            rows(activity);
            tab(activity, R.id.nav_history);
            click(activity, lists[1]);
            rows(activity);
            tab(activity, R.id.nav_settings);
            NumberPicker picker = screen(activity).findViewById(R.id.english_font_size);
            picker.setValue(size);
            // The shadow's listener stands in for the user's scroll; size++ passes 15 and then
            // moves to 16 for the next round.
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 10, size++);
            for (int navId : new int[]{R.id.nav_favorite, R.id.nav_history}) {
                tab(activity, navId);
                rows(activity);
                TextView english = ((ListView) screen(activity).findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.english_word);
                // Each list's first English word must match the size the activity now reports.
                assertEquals(activity.getEnglishFontSize(), english.getTextSize(), 0.01f);
                // Returns to the order buttons so the next tab starts from the same place.
                activity.onBackPressed();
            }
        }
    }
}
