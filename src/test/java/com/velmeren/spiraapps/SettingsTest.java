/*
 * Checks the settings tab end to end. Each test changes check boxes, spinners, pickers or dialogs
 * there, reads back the stored preference keys, and then goes to Home or restarts the activity to
 * see the behaviour change. Navigation and searching use helpers shared from FavoritesHistoryTest,
 * while the private helpers here read Home's suggestions and word details and the recorded service
 * starts. Services, alarms, notifications, toasts and dialogs are observed through Robolectric
 * shadows.
 */
package com.velmeren.spiraapps;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.ui.NumberPicker;
import com.velmeren.spiraapps.utils.FloatingViewAndClipboardService;
import com.velmeren.spiraapps.utils.NotificationAndClipboardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.velmeren.spiraapps.FavoritesHistoryTest.answer;
import static com.velmeren.spiraapps.FavoritesHistoryTest.click;
import static com.velmeren.spiraapps.FavoritesHistoryTest.emptyMessage;
import static com.velmeren.spiraapps.FavoritesHistoryTest.rows;
import static com.velmeren.spiraapps.FavoritesHistoryTest.screen;
import static com.velmeren.spiraapps.FavoritesHistoryTest.search;
import static com.velmeren.spiraapps.FavoritesHistoryTest.shareIn;
import static com.velmeren.spiraapps.FavoritesHistoryTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Settings tab: each setting the user changes is stored and changes what the app does
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    // The words Home suggests while the user types
    private static List<String> suggestions(DictionaryActivity activity, String text) {
        AutoCompleteTextView input = screen(activity).findViewById(R.id.input_text_view);
        input.setText(text);
        // The condition passed to waitFor is already true, so only the waiting it does before
        // checking lets pending work refilter the adapter before it is read.
        AppRunner.waitFor(() -> true);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < input.getAdapter().getCount(); i++) {
            // String.valueOf accepts whatever item type the adapter holds.
            words.add(String.valueOf(input.getAdapter().getItem(i)));
        }
        return words;
    }

    // The group titles and rows of the word shown on Home
    private static List<CharSequence> details(DictionaryActivity activity) {
        // Only the rows currently attached as children are read, so rows in collapsed groups are
        // left out.
        ExpandableListView list = screen(activity).findViewById(R.id.expandable_list_view);
        List<CharSequence> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row gives up to three texts, in title, top, bottom order, skipping views that
            // are absent or not visible; the indexes the tests use count only these visible texts.
            for (int id : new int[]{R.id.title_text_view, R.id.top_view, R.id.bottom_view}) {
                TextView view = list.getChildAt(i).findViewById(id);
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    texts.add(view.getText());
                }
            }
        }
        return texts;
    }

    private static boolean isLink(CharSequence text) {
        // True only for text that carries at least one ClickableSpan, so a plain String is never a
        // link.
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length > 0;
    }

    private static void typeAndSearch(DictionaryActivity activity, String word) {
        ((TextView) screen(activity).findViewById(R.id.input_text_view)).setText(word);
        // Types the word and presses search without waiting; callers wait for their own outcome,
        // which may be a result or a toast.
        click(activity, R.id.loutSearch);
    }

    // The service the app started last, if any; the others are forgotten
    private static Intent startedService() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Takes the next recorded service start and then clears the rest, so a later call sees
        // only starts made after this one; returns null when nothing was recorded.
        Intent latest = application.getNextStartedService();
        application.clearStartedServices();
        return latest;
    }

    @Test
    public void checkBoxesChangeHome() {
        DictionaryActivity activity = AppRunner.start();
        SharedPreferences prefs = activity.getSharedPreferences();
        // With default settings, "b" suggests these four words in this order; after the clicks
        // below, the same four come in alphabetical order.
        assertEquals(Arrays.asList("Beautiful", "Bad", "Book", "Big"), suggestions(activity, "b"));
        search(activity, "good", "अच्छा");
        // With examples on, the fourth visible text is the example sentence and the second is a
        // link.
        assertEquals("This is a good book.", details(activity).get(3).toString());
        assertTrue(isLink(details(activity).get(1)));
        typeAndSearch(activity, "किताब");
        // While language detection is on, a typed Hindi word is looked up and shows "Book".
        AppRunner.waitFor(() -> "Book".equals(((TextView) screen(activity).findViewById(R.id.bottom_view)).getText().toString()));
        // Counting the shown dialogs reveals whether sharing a Hindi word opens one: it does now,
        // and after detection is turned off the count stays one above this value.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shareIn(activity, "पुस्तक");
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        shareIn(activity, "good");

        tab(activity, R.id.nav_settings);
        // Each of the seven boxes is clicked once: six were on and turn off, while the added-words
        // box was off and turns on.
        for (int id : new int[]{R.id.check_box_show_added_word_in_word_suggestion, R.id.check_box_enable_link, R.id.check_box_show_example,
                R.id.check_box_enable_ocr, R.id.check_box_keep_screen_on, R.id.check_box_detect_language, R.id.check_box_builtin_keyboard}) {
            click(activity, id);
        }
        for (String key : new String[]{"KEY_ENABLE_LINKS", "KEY_EXAMPLE_ON_OFF", "KEY_ENABLE_OCR", "KEY_KEEP_SCREEN_ON",
                "KEY_AUTO_DETECT_LANGUAGE_ON_OFF", "KEY_BUILT_IN_KEYBOARD_ON_OFF"}) {
            assertFalse(key, prefs.getBoolean(key, true));
        }
        assertTrue(prefs.getBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION", false));

        tab(activity, R.id.nav_home);
        assertEquals(Arrays.asList("Bad", "Beautiful", "Big", "Book"), suggestions(activity, "b"));
        search(activity, "bad", "बुरा");
        List<CharSequence> bad = details(activity);
        // Without examples, the details now open with the antonyms group, and texts 1 and 4, the
        // antonym and the word, are not links.
        assertTrue(bad.toString(), bad.toString().startsWith("[ANTONYMS, Good, ADJECTIVE, बुरा, Bad"));
        assertFalse(isLink(bad.get(1)) || isLink(bad.get(4)));
        assertEquals(View.GONE, screen(activity).findViewById(R.id.button_ocr).getVisibility());
        // Turning keep-screen-on off clears the window flag.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        typeAndSearch(activity, "किताब");
        // Without language detection, the typed Hindi word ends in the "Word not found." toast.
        AppRunner.waitFor(() -> "Word not found.".equals(ShadowToast.getTextOfLatestToast()));
        shareIn(activity, "पुस्तक");
        // Sharing the Hindi word now opens no new dialog.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        tab(activity, R.id.nav_settings);
        click(activity, R.id.check_box_show_antonyms);
        click(activity, R.id.check_box_auto_suggestion);
        assertFalse(prefs.getBoolean("KEY_ANTONYM_ON_OFF", true));
        assertFalse(prefs.getBoolean("KEY_AUTO_SEARCH_ON_OFF", true));
        tab(activity, R.id.nav_home);
        // With auto suggestion off, the adapter holds nothing for "b".
        assertEquals(0, suggestions(activity, "b").size());
        shareIn(activity, "bad");
        AppRunner.waitFor(() -> "बुरा".equals(((TextView) screen(activity).findViewById(R.id.output_view)).getText().toString()));
        // With antonyms off, the shared word's details start with its part of speech.
        assertTrue(details(activity).toString().startsWith("[ADJECTIVE, बुरा, Bad"));
    }

    @Test
    public void iconsAndCopyToSearch() {
        ActivityController<DictionaryActivity> controller = AppRunner.start(AppRunner.launchIntent());
        DictionaryActivity activity = controller.get();
        SharedPreferences prefs = activity.getSharedPreferences();
        ShadowSettings.setCanDrawOverlays(true); // the user has let the app draw over other apps
        // Drains the services started during launch, so the next call returns the one started by
        // the pause.
        startedService();
        // Pausing with overlay permission starts the floating service.
        controller.pause().resume();
        assertEquals(FloatingViewAndClipboardService.class.getName(), startedService().getComponent().getClassName());

        tab(activity, R.id.nav_settings);
        click(activity, R.id.check_box_show_icon_on_other_apps);
        assertFalse(prefs.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", true));
        // With the icon setting off, pausing starts no service.
        controller.pause().resume();
        assertNull(startedService());
        click(activity, R.id.check_box_show_on_notification_bar);
        assertFalse(prefs.getBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", true));
        // Turning the bar icon back on stores true and starts the notification service.
        click(activity, R.id.check_box_show_on_notification_bar);
        assertTrue(prefs.getBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", false));
        assertEquals(NotificationAndClipboardService.class.getName(), startedService().getComponent().getClassName());

        // Turning copy-to-search on reveals its scope choices and the popup box.
        click(activity, R.id.check_box_copy_scanner);
        assertTrue(prefs.getBoolean("COPY_SCANNER_ON_OFF", false));
        assertEquals(View.VISIBLE, screen(activity).findViewById(R.id.radio_group_copy_scanner).getVisibility());
        assertEquals(View.VISIBLE, screen(activity).findViewById(R.id.check_box_show_copied_as_popup).getVisibility());
        click(activity, R.id.rb_only_word);
        click(activity, R.id.check_box_show_copied_as_popup);
        // Choosing the only-word scope stores true, and unchecking popups on copy stores false.
        assertTrue(prefs.getBoolean("COPY_SCAN_ONLY_ON_WORD", false));
        assertFalse(prefs.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", true));

        // With copy-to-search on and the floating icon off, unchecking the bar icon is refused
        // with this message, and both the box and the stored value stay on.
        click(activity, R.id.check_box_show_on_notification_bar);
        assertEquals("Copy-to-search needs the notification icon or the floating icon to stay on.", answer(R.id.button_positive));
        assertTrue(((CheckBox) screen(activity).findViewById(R.id.check_box_show_on_notification_bar)).isChecked());
        assertTrue(prefs.getBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", false));
    }

    @Test
    public void spinnersAndFontSizes() {
        DictionaryActivity activity = AppRunner.start();
        SharedPreferences prefs = activity.getSharedPreferences();
        search(activity, "good", "अच्छा");
        float englishSize = ((TextView) screen(activity).findViewById(R.id.input_text_view)).getTextSize();
        float hindiSize = ((TextView) screen(activity).findViewById(R.id.output_view)).getTextSize();
        assertSame(Typeface.DEFAULT, ((TextView) screen(activity).findViewById(R.id.output_view)).getTypeface());

        tab(activity, R.id.nav_settings);
        View settings = screen(activity);
        Typeface roboto = ((TextView) settings.findViewById(R.id.english_font_label)).getTypeface();
        ((Spinner) settings.findViewById(R.id.spinner_max_number_of_words_in_suggestion)).setSelection(0);
        ((Spinner) settings.findViewById(R.id.spinner_max_number_of_entry_in_history)).setSelection(0);
        ((Spinner) settings.findViewById(R.id.number_of_question_in_test)).setSelection(2);
        for (int id : new int[]{R.id.english_font_size, R.id.other_font_size}) {
            NumberPicker picker = settings.findViewById(id);
            picker.setValue(15);
            // The picker's value-change listener is called by hand with old value 10 and new value
            // 15; each stored font factor then becomes 1.5.
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 10, 15);
        }
        AppRunner.waitFor(() -> true);
        // Spinner index 0 stores 1 suggestion and 50 history entries; index 2 stores 30 questions.
        assertEquals(1, prefs.getInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", 0));
        assertEquals(50, prefs.getInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", 0));
        assertEquals(30, prefs.getInt("KEY_NUMBER_OF_QUESTIONS_IN_TEST", 0));
        assertEquals(1.5f, prefs.getFloat("KEY_FONT_FACTOR_ENGLISH", 0), 0.001f);
        assertEquals(1.5f, prefs.getFloat("KEY_FONT_FACTOR_BENGALI", 0), 0.001f);

        tab(activity, R.id.nav_home);
        // Home's text sizes grow by the factor 1.5, within 1 pixel.
        assertEquals(englishSize * 1.5f, ((TextView) screen(activity).findViewById(R.id.input_text_view)).getTextSize(), 1f);
        assertEquals(hindiSize * 1.5f, ((TextView) screen(activity).findViewById(R.id.output_view)).getTextSize(), 1f);
        // A limit of one suggestion leaves only the first word.
        assertEquals(Arrays.asList("Beautiful"), suggestions(activity, "b"));

        tab(activity, R.id.nav_settings);
        Spinner background = settings.findViewById(R.id.spinner_background);
        ((ArrayAdapter<?>) background.getAdapter()).getDropDownView(3, null, background).performClick();
        // Choosing a dropdown item of the background spinner asks for a restart, which is answered
        // with the negative button.
        assertEquals("Restart the app to apply the new background?", answer(R.id.button_negative));
        click(activity, R.id.check_box_use_default_font_for_other);
        // Unchecking the default font for other languages asks for a restart as well, and stores
        // false.
        assertEquals("Restart the app to apply the font change?", answer(R.id.button_negative));
        assertFalse(prefs.getBoolean("KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE", true));
        ((Spinner) settings.findViewById(R.id.spinner_font)).setSelection(0);
        // Choosing font 0 finishes the activity; the wait ends once it is finishing, and the
        // choice is stored as 0.
        AppRunner.waitFor(activity::isFinishing);
        assertEquals(0, prefs.getInt("KEY_APP_FONT", 2));

        // The restart intent that the activity started becomes a new activity that reads the
        // stored settings.
        DictionaryActivity restarted = AppRunner.start(shadowOf(activity).getNextStartedActivity()).get();
        search(restarted, "good", "अच्छा");
        Typeface centuryGothic = ((TextView) screen(restarted).findViewById(R.id.tv_switch_1)).getTypeface();
        // Under font 0 the switch label uses MONOSPACE, which differs from the label typeface seen
        // before.
        assertSame(Typeface.MONOSPACE, centuryGothic);
        assertNotSame(roboto, centuryGothic);
        // With the default font for other languages off, the output view no longer uses
        // Typeface.DEFAULT.
        assertNotSame(Typeface.DEFAULT, ((TextView) screen(restarted).findViewById(R.id.output_view)).getTypeface());
        // Dropdown position 3, counted from zero, is the fourth background, background_4.
        assertEquals(R.drawable.background_4, shadowOf(restarted.mainViewAnimator.getBackground()).getCreatedFromResId());
    }

    @Test
    public void backgroundPictureFromGalleryAndCamera() throws Exception {
        DictionaryActivity activity = AppRunner.start();
        tab(activity, R.id.nav_settings);
        click(activity, R.id.button_background_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.open_gallery).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The gallery choice starts a chooser that wraps a GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The shadow content resolver serves a 40x30 PNG for the picked picture, so the bitmap
        // width later shows which source was used.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // The chooser result carries the picture's content address as its data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        AppRunner.waitFor(() -> true);

        // Background type 1 is stored, the view shows the 40-pixel-wide bitmap, and a file is kept
        // under the database directory.
        assertEquals(1, activity.getSharedPreferences().getInt("KEY_BACKGROUND_TYPE", 0));
        assertEquals(40, ((BitmapDrawable) activity.mainViewAnimator.getBackground()).getBitmap().getWidth());
        assertTrue(activity.getDatabasePath(DictionaryActivity.BACKGROUND_FILE_NAME).exists());

        // the camera app writes the picture to the address it was given and returns a result without one
        click(activity, R.id.button_background_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.start_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // The buffer is reused for the second picture, a 50x30 PNG.
        png.reset();
        Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG is served at the EXTRA_OUTPUT address the camera intent carries, so a width of
        // 50 afterwards shows the picture was read from there.
        shadowOf(activity.getContentResolver()).registerInputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        AppRunner.waitFor(() -> true);
        assertEquals(50, ((BitmapDrawable) activity.mainViewAnimator.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void wordOfTheDayTimesAndTestNotification() throws Exception {
        DictionaryActivity activity = AppRunner.start();
        SharedPreferences prefs = activity.getSharedPreferences();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        tab(activity, R.id.nav_settings);
        click(activity, R.id.button_set_notification_time_2);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(18, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(activity, R.id.check_box_notification_time_2);
        // 18:30 is shown in 12-hour form as 06:30 PM, and hour 18 is stored with the second time
        // enabled.
        assertEquals("06:30 PM", ((TextView) screen(activity).findViewById(R.id.button_set_notification_time_2)).getText().toString());
        assertEquals(18, prefs.getInt("KEY_WORD_OF_THE_DAY_HOUR_2", 0));
        assertTrue(prefs.getBoolean("KEY_WORD_OF_THE_DAY_2_ENABLED", false));
        List<Integer> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarm.getTriggerAtMs());
            // Each alarm becomes minutes since midnight: 18:30 gives 1110 and 11:00 gives 660, and
            // both must be among the scheduled alarms.
            times.add(calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
        }
        assertTrue(times.toString(), times.contains(18 * 60 + 30) && times.contains(11 * 60));

        click(activity, R.id.button_show_test_notification);
        ShadowAlarmManager.ScheduledAlarm test = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Keeps the alarm due about one minute from now; for example, a trigger 61 s ahead
            // gives |61000 - 60000| = 1000, which is under the 5000 ms slack.
            if (Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 60000) < 5000) {
                test = alarm;
            }
        }
        test.operation.send();
        AppRunner.waitFor(() -> shadowOf(notifications).getNotification(111) != null);
        // Cancelled so that the later check for a missing notification is not passed by this one.
        notifications.cancel(111);

        click(activity, R.id.check_box_notify_word_of_the_day);
        assertFalse(prefs.getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true));
        assertEquals(View.GONE, screen(activity).findViewById(R.id.container_word_of_the_day_button).getVisibility());
        // With word of the day off, its time controls are hidden and firing the same alarm again
        // posts nothing.
        test.operation.send();
        AppRunner.waitFor(() -> true);
        assertNull(shadowOf(notifications).getNotification(111));
    }

    @Test
    public void resetDatabaseAndRestoreDefaults() {
        DictionaryActivity activity = AppRunner.start();
        search(activity, "good", "अच्छा");
        // Marks the word as a favorite; sorted by time, the favorites then show one row.
        click(activity, R.id.loutFav);
        tab(activity, R.id.nav_favorite);
        click(activity, R.id.button_study_plan_order_by_time);
        assertEquals(Arrays.asList("Good अच्छा"), rows(activity));

        tab(activity, R.id.nav_settings);
        click(activity, R.id.check_box_show_antonyms);
        click(activity, R.id.button_reset_database);
        assertEquals("Reset the database? Added words, history and favorites will be deleted.", answer(R.id.button_positive));
        // After confirming, the test waits until the database accessor is set and the main flipper
        // shows child 1 again.
        AppRunner.waitFor(() -> activity.getDatabaseAccessor() != null
                && ((android.widget.ViewAnimator) activity.findViewById(R.id.main_view_flipper)).getDisplayedChild() == 1);
        tab(activity, R.id.nav_favorite);
        // Favorites are empty after the reset.
        assertEquals("No words in favorites.", emptyMessage(activity));

        tab(activity, R.id.nav_settings);
        click(activity, R.id.button_restore_default);
        // Restoring defaults removes the antonym key written by the earlier click rather than
        // writing it back, then starts the launch component again.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("KEY_ANTONYM_ON_OFF"));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(AppRunner.launchIntent().getComponent(), restart.getComponent());
    }
}
