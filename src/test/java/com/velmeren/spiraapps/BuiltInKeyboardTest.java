/*
 * Drives the Home screen's built-in Hindi keyboard by sending touch events to the centres of its
 * keys, then checks the search field's text, the suggestions behind it and the meaning that is
 * looked up. Both tests reach the keyboard through the direction switch. The first test picks the
 * keyboard for one use in the dialog that the switch opens. The second test writes a preference
 * before the app starts. The tap and idle helpers share the main looper: each tap is followed by
 * running the looper's pending work, so a layout change such as Shift takes effect before the next
 * key is looked up.
 */
package com.velmeren.spiraapps;

import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.custom.keyboard.LatinKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// The built-in Hindi keyboard of the Home screen: it comes up for the Hindi to English direction and types into the search field
@RunWith(RobolectricTestRunner.class)
public class BuiltInKeyboardTest {

    @Test
    public void hindiKeysTypeAWordWithSuggestionsAndSearchIt() {
        DictionaryActivity home = AppRunner.start();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick(); // first start's quick settings
        home.findViewById(R.id.sliding_drawer_handle).performClick(); // S>E
        // Lets the dialog that the switch posts come up, so getLatestDialog returns it and not the
        // settings dialog.
        idle();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.rb_bulitin_kb).performClick();
        choice.findViewById(R.id.button_positive).performClick(); // use once
        idle();
        LatinKeyboardView keyboard = home.findViewById(R.id.keyboardview);
        assertEquals(View.VISIBLE, keyboard.getVisibility());

        // The tap helper only searches the keys of the keyboard being shown, so each letter is
        // preceded by Shift, whose layer holds that letter.
        tap(keyboard, Keyboard.KEYCODE_SHIFT, 'प', Keyboard.KEYCODE_SHIFT, 'ा');
        AutoCompleteTextView input = home.findViewById(R.id.input_text_view);
        assertEquals("पा", input.getText().toString());
        // the drop-down's list (Robolectric keeps the window GONE, so the list is not popped up by itself)
        ListAdapter suggestions = input.getAdapter();
        // The drop-down's items are read straight from the adapter, so the order checked is the
        // adapter's order.
        List<Object> words = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            words.add(suggestions.getItem(i));
        }
        assertEquals(Arrays.asList("पानी", "पानी देना"), words);

        // 10 is the first code of the line-feed key; pressing it submits the word, and the
        // keyboard then hides, as the next line checks.
        tap(keyboard, Keyboard.KEYCODE_SHIFT, 'न', Keyboard.KEYCODE_SHIFT, 'ी', 10);
        assertEquals(View.GONE, keyboard.getVisibility());
        TextView meaning = home.findViewById(R.id.bottom_view);
        // The meaning arrives after the keyboard hides, so the test waits for any text before
        // comparing it.
        AppRunner.waitFor(() -> meaning.length() > 0);
        assertEquals("पानी", ((TextView) home.findViewById(R.id.top_view)).getText().toString());
        assertEquals("Water", meaning.getText().toString());
    }

    @Test
    public void symbolsShiftedSymbolsLettersAndDelete() {
        // Written before start so the activity reads it at its first launch and no keyboard choice
        // dialog is shown.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("KEY_SHOW_BUILTIN_KEYBOARD", false).commit(); // built-in keyboard chosen for always
        DictionaryActivity home = AppRunner.start();
        home.findViewById(R.id.sliding_drawer_handle).performClick();
        idle();
        LatinKeyboardView keyboard = home.findViewById(R.id.keyboardview);

        // symbols, shifted symbols, back to the letters, then delete the last letter
        tap(keyboard, Keyboard.KEYCODE_MODE_CHANGE, '1', Keyboard.KEYCODE_SHIFT, '₹', Keyboard.KEYCODE_MODE_CHANGE, 'ा',
                Keyboard.KEYCODE_DELETE);
        // Traced: '1' on symbols, '₹' on shifted symbols, 'ा' back on letters, then Delete removes
        // 'ा', leaving "1₹".
        assertEquals("1₹", ((TextView) home.findViewById(R.id.input_text_view)).getText().toString());
    }

    private static void idle() {
        // Advances the main looper's clock by one second, running tasks that were posted with
        // delays up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Taps, as a finger would, the keys of the shown keyboard whose first codes are the given ones
    private static void tap(LatinKeyboardView view, int... codes) {
        for (int code : codes) {
            Keyboard.Key key = null;
            // There is no break, so the last key with a matching first code wins; the code must be
            // on the layer being shown, or key stays null and the next lines throw.
            for (Keyboard.Key k : view.getKeyboard().getKeys()) {
                if (k.codes[0] == code) {
                    key = k;
                }
            }
            long now = SystemClock.uptimeMillis();
            // Key positions are relative to the keyboard, so the view's padding is added; for
            // example, left padding 0, key.x 120 and width 60 give x = 150, the key's centre.
            float x = view.getPaddingLeft() + key.x + key.width / 2f;
            float y = view.getPaddingTop() + key.y + key.height / 2f;
            view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // Same point and 50 ms after the down event, so the view reads a short tap and not a
            // long press or a slide.
            view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            idle();
        }
    }
}
