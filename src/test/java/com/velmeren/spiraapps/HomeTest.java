/*
 * Robolectric tests that drive DictionaryActivity as a user would: moving between screens, looking
 * words up in both directions, following links, favourites, sharing, speech and voice input. Each
 * test starts the activity through AppRunner.start, acts on views or menu callbacks, and then
 * reads back what the screen shows. Results that appear later are waited for with
 * AppRunner.waitFor before any assertion. The private helpers read the expandable word-details
 * list, tap the suggestion drop-down and ClickableSpan links, and switch screens through the
 * navigation callback. Tests share no fields; static shadow state such as the latest dialog or
 * media player listeners is set up inside the test that needs it.
 */
package com.velmeren.spiraapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.tts.TTSUtils;
import com.velmeren.spiraapps.ui.SlidingDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Issue 7: the jobs of the app's shell and of the Home screen, done as the user does them
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void drawerAndMenuMoveBetweenScreensAndBackReturnsHome() {
        DictionaryActivity activity = AppRunner.start();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        Menu toolbar = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();

        // Starts on a screen other than Home, so each toolbar choice below is a real move and the
        // final back presses have a history to unwind.
        activity.onNavigationItemSelected(drawer.findItem(R.id.nav_add_or_edit_words));
        assertEquals("Add or edit words", activity.getTitle().toString());
        // Each pair is a toolbar item id and the drawer item that must become checked when it is
        // chosen. After each choice the activity title must equal that toolbar item's own title.
        int[][] menuToDrawer = {{R.id.mi_favorites, R.id.nav_favorite}, {R.id.mi_settings, R.id.nav_settings},
                {R.id.mi_home, R.id.nav_home}, {R.id.mi_history, R.id.nav_history}};
        for (int[] item : menuToDrawer) {
            activity.onOptionsItemSelected(toolbar.findItem(item[0]));
            assertEquals(toolbar.findItem(item[0]).getTitle().toString(), activity.getTitle().toString());
            assertTrue(drawer.findItem(item[1]).isChecked());
        }

        // The loop ends on History. The first back press returns Home without finishing; the
        // second, made from Home, finishes the activity.
        activity.onBackPressed();
        assertEquals("Home", activity.getTitle().toString());
        assertTrue(drawer.findItem(R.id.nav_home).isChecked());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void englishWordIsSuggestedLookedUpAndKeptInHistory() {
        DictionaryActivity activity = AppRunner.start();
        assertEquals("Enter word here ('EN'/'HI')", ((TextView) activity.findViewById(R.id.input_text_view)).getHint().toString());
        // Typing "goo" must produce a suggestion list whose first entry is "Good". Tapping that
        // entry runs the lookup.
        assertEquals("Good", pickSuggestion(activity, "goo"));
        assertEquals("अच्छा", waitForText(activity, R.id.output_view));
        // Group titles are compared in the order the adapter gives them.
        assertEquals(Arrays.asList("ANTONYMS", "EXAMPLE", "ADJECTIVE", "NOUN"), groups(activity));
        assertEquals("Bad", row(activity, "ANTONYMS", 0));
        assertEquals("This is a good book.", row(activity, "EXAMPLE", 0));
        // Child 1 of ADJECTIVE has a visible top line, so row joins the top and bottom text with a
        // newline.
        assertEquals("भला\nGood", row(activity, "ADJECTIVE", 1));

        ((TextView) activity.findViewById(R.id.input_text_view)).setText("good book");
        // A two-word phrase is shown in top_view as each word in upper case with its meaning in
        // parentheses, joined by " ,".
        activity.findViewById(R.id.loutSearch).performClick();
        assertEquals("GOOD(अच्छा) ,BOOK(किताब)", waitForText(activity, R.id.top_view));

        screen(activity, R.id.nav_history);
        // Ordering by time puts the newest entry at position 0.
        activity.findViewById(R.id.button_history_order_by_time).performClick();
        ListView history = activity.findViewById(R.id.list_view);
        // The history adapter fills after the screen opens, so row 0 is read only once it has
        // rows.
        AppRunner.waitFor(() -> history.getAdapter().getCount() > 0);
        View newest = history.getAdapter().getView(0, null, history);
        assertEquals("Good", ((TextView) newest.findViewById(R.id.english_word)).getText().toString());
        assertEquals("अच्छा", ((TextView) newest.findViewById(R.id.trans_word)).getText().toString());
        // Only the entry picked from the suggestions is listed; the phrase search added no row.
        assertEquals(1, history.getAdapter().getCount());
    }

    @Test
    public void hindiWordThroughTheSwitchShowsItsEnglishWords() {
        DictionaryActivity activity = AppRunner.start();
        activity.findViewById(R.id.sliding_drawer_handle).performClick();
        // Idles the main looper for a second so the dialog started by the tap is up before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog keyboards = ShadowDialog.getLatestDialog();
        // Choosing the phone keyboard and confirming flips the lookup to Hindi first, as the
        // asserts below show: the Hindi word stays in top_view and the English words go to
        // bottom_view.
        keyboards.findViewById(R.id.rb_phone_kb).performClick();
        keyboards.findViewById(R.id.button_positive).performClick();

        assertEquals("खूबसूरत", pickSuggestion(activity, "खूब"));
        assertEquals("Beautiful", waitForText(activity, R.id.bottom_view));
        assertEquals("खूबसूरत", ((TextView) activity.findViewById(R.id.top_view)).getText().toString());
        assertEquals(Arrays.asList("ADJECTIVE"), groups(activity));
        assertEquals("सुंदर\nBeautiful, Pretty", row(activity, "ADJECTIVE", 0));
    }

    @Test
    public void linkedWordIsFollowedAndPreviousAndNextWalkBack() {
        DictionaryActivity activity = AppRunner.start();
        DatabaseTest.search(activity, "good");
        // Follows the "Bad" link in the first antonym row of "good".
        click(rowView(activity, "ANTONYMS", 0).findViewById(R.id.bottom_view), "Bad");
        // waitForOutput waits for an exact text rather than any text, because output_view still
        // holds the previous meaning while the new lookup runs.
        assertEquals("बुरा", waitForOutput(activity, "बुरा"));

        // loutPreview steps back one lookup and loutNext steps forward again. After stepping
        // forward, the input field also shows the current entry's English word.
        activity.findViewById(R.id.loutPreview).performClick();
        assertEquals("अच्छा", waitForOutput(activity, "अच्छा"));
        activity.findViewById(R.id.loutNext).performClick();
        assertEquals("बुरा", waitForOutput(activity, "बुरा"));
        assertEquals("Bad", ((TextView) activity.findViewById(R.id.input_text_view)).getText().toString());
    }

    @Test
    public void favouriteIconFollowsAddingAndRemoving() {
        DictionaryActivity activity = AppRunner.start();
        DatabaseTest.search(activity, "good");
        ImageView icon = activity.findViewById(R.id.button_add_to_studyplan);
        // The icon is identified by the resource id its drawable was made from, read through the
        // shadow, because Drawable offers no way to compare its source.
        assertEquals(R.drawable.ic_add_fav, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Each tap toggles the study-plan entry. The icon changes later, so the test waits for it
        // and then checks the database directly through getDatabaseAccessor.
        activity.findViewById(R.id.loutFav).performClick();
        AppRunner.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_remove_fav);
        assertTrue(activity.getDatabaseAccessor().isInStudyPlan("good"));
        activity.findViewById(R.id.loutFav).performClick();
        AppRunner.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_add_fav);
        assertFalse(activity.getDatabaseAccessor().isInStudyPlan("good"));
    }

    @Test
    public void resultIsSharedOrCopied() {
        DictionaryActivity activity = AppRunner.start();
        DatabaseTest.search(activity, "good");
        activity.findViewById(R.id.button_share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("good:अच्छा", shared.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.button_share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("अच्छा", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // The device has an English voice only, so the Hindi meaning is spoken by the online service once the user allows it
    @Test
    public void wordIsSpokenOfflineAndMeaningOnline() {
        // The online speech address is stored before the activity starts, so it is there when the
        // activity reads it. %1$s takes the language code and %2$s the text.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(TTSUtils.KEY_ONLINE_TTS_URL, "http://127.0.0.1:8080/tts?tl=%1$s&q=%2$s").commit();
        // Every media source reports a 300 ms duration with no preparation delay, so playback ends
        // within the one second idled further down.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Each created player is collected, so the test can check its data source and count the
        // taps that played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Only US English is available to the shadow engine, so the Hindi meaning cannot be spoken
        // offline.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        DictionaryActivity activity = AppRunner.start();
        // The activity asks for a voice-data check at start. Answering it with
        // CHECK_VOICE_DATA_PASS makes it create the TextToSpeech, whose init success the test then
        // delivers by hand.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        DatabaseTest.search(activity, "good");

        activity.findViewById(R.id.loutPronounce).performClick();
        // Pronounce speaks the word in the form it was looked up, lower case "good", with an
        // English locale.
        assertEquals("good", shadowOf(tts).getLastSpokenText());
        assertEquals("en", shadowOf(tts).getCurrentLanguage().getLanguage());

        View speakMeaning = activity.findViewById(R.id.button_speak_other);
        speakMeaning.performClick();
        // The first tap on speak-meaning asks whether to use the online service; the positive
        // button agrees.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        // The player's source is the stored template with "hi" as the language and the meaning,
        // URL-encoded, as the text.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:8080/tts?tl=hi&q=%E0%A4%85%E0%A4%9A%E0%A5%8D%E0%A4%9B%E0%A4%BE"),
                shadowOf(players.get(0)).getDataSource());
        // The button stays disabled while playing and is enabled again once the 300 ms clip has
        // finished inside the idled second.
        assertFalse(speakMeaning.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(speakMeaning.isEnabled());

        // the answer is kept: the next tap plays at once
        Dialog question = ShadowDialog.getLatestDialog();
        // Because the answer was kept, the second tap opens no new dialog and creates a second
        // player straight away.
        speakMeaning.performClick();
        assertEquals(question, ShadowDialog.getLatestDialog());
        assertEquals(2, players.size());
    }

    @Test
    public void voiceSearchResultIsLookedUp() {
        // Registers an activity for ACTION_RECOGNIZE_SPEECH, so the platform finds a speech
        // recognizer.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        recognizer.activityInfo.name = "Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        DictionaryActivity activity = AppRunner.start();
        // Discards the for-result request made at start, so the next one read is the request the
        // button makes.
        shadowOf(activity).getNextStartedActivityForResult();

        activity.findViewById(R.id.button_speech_to_text).performClick();
        Intent listen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        // The recognizer returns a single result. The lookup then shows its meaning, and the input
        // field takes the entry's capitalised form.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("beautiful")));
        shadowOf(activity).receiveResult(listen, Activity.RESULT_OK, heard);
        assertEquals("सुंदर", waitForText(activity, R.id.output_view));
        assertEquals("Beautiful", ((TextView) activity.findViewById(R.id.input_text_view)).getText().toString());
    }

    @Test
    public void sharedTextIsLookedUpOnHome() {
        // A text share aimed at the app's launch component, in the form another app's share would
        // arrive.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "ugly")
                .setComponent(AppRunner.launchIntent().getComponent());
        ActivityController<DictionaryActivity> controller = AppRunner.start(send);
        DictionaryActivity activity = controller.get();
        assertEquals("बदसूरत", waitForText(activity, R.id.output_view));

        screen(activity, R.id.nav_history);
        // A second share arrives through onNewIntent while History is showing. It brings the user
        // back to Home and looks the word up; waitForOutput is used because the output still holds
        // the earlier meaning.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "beautiful"));
        assertEquals("Home", activity.getTitle().toString());
        assertEquals("सुंदर", waitForOutput(activity, "सुंदर"));
    }

    // With auto-detection on, the typed script picks the direction; a Hindi phrase with no entry of its own is
    // shown word by word, and its English words are links
    @Test
    public void hindiPhraseIsAutoDetectedAndShownWordByWord() {
        // The auto-detect flag is stored before start, so the activity picks it up when it
        // launches.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", true).commit();
        DictionaryActivity activity = AppRunner.start();
        ((TextView) activity.findViewById(R.id.input_text_view)).setText("सुंदर बुरा");
        activity.findViewById(R.id.loutSearch).performClick();
        // Each Hindi word is listed with its English words in upper case in parentheses, and the
        // sliding drawer stays on child 0.
        assertEquals("सुंदर(BEAUTIFUL, PRETTY) ,बुरा(BAD)", waitForText(activity, R.id.top_view));
        assertEquals(0, ((SlidingDrawer) activity.findViewById(R.id.sliding_drawer)).getDisplayedChild());

        // Tapping the "BAD" link looks that English word up and shows its Hindi meaning.
        click(activity.findViewById(R.id.top_view), "BAD");
        assertEquals("बुरा", waitForText(activity, R.id.output_view));
    }

    // Each word of an example is a link to its own meaning; a long press on a Hindi meaning looks that Hindi word up
    @Test
    public void exampleWordsAndHindiMeaningsLeadToTheirEntries() {
        DictionaryActivity activity = AppRunner.start();
        DatabaseTest.search(activity, "good");
        // Each word of the example "This is a good book." is its own link; this taps "book".
        click(rowView(activity, "EXAMPLE", 0).findViewById(R.id.bottom_view), "book");
        assertEquals("किताब", waitForOutput(activity, "किताब"));

        DatabaseTest.search(activity, "ugly");
        // A long press on the first ADJECTIVE row of "ugly" looks up its Hindi meaning. The
        // English result lands in bottom_view and the drawer switches to child 1.
        rowView(activity, "ADJECTIVE", 0).performLongClick();
        assertEquals("Ugly", waitForText(activity, R.id.bottom_view));
        assertEquals(1, ((SlidingDrawer) activity.findViewById(R.id.sliding_drawer)).getDisplayedChild());
    }

    // Types the start of a word and taps the first suggestion. Robolectric keeps the window hidden, so the
    // drop-down is opened here as the platform opens it once the suggestions are filtered
    private static String pickSuggestion(DictionaryActivity activity, String typed) {
        // Suggestions are filtered asynchronously, so the drop-down is opened only after the
        // adapter has rows. Row 0 is assumed to be a plain TextView. The text is read before the
        // click, so callers can assert which suggestion was taken.
        AutoCompleteTextView field = activity.findViewById(R.id.input_text_view);
        field.setText(typed);
        AppRunner.waitFor(() -> field.getAdapter().getCount() > 0);
        field.showDropDown();
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        String first = ((TextView) suggestions.getAdapter().getView(0, null, suggestions)).getText().toString();
        suggestions.performItemClick(null, 0, 0);
        return first;
    }

    /**
     * Waits for any text, so it suits only views that are empty before the lookup. Views that are
     * already filled need waitForOutput.
     */
    private static String waitForText(DictionaryActivity activity, int id) {
        TextView view = activity.findViewById(id);
        AppRunner.waitFor(() -> view.getText().length() > 0);
        return view.getText().toString();
    }

    /**
     * Waits until the whole text equals expected and returns it. The caller's assertEquals then
     * restates the value it waited for.
     */
    private static String waitForOutput(DictionaryActivity activity, String expected) {
        TextView output = activity.findViewById(R.id.output_view);
        AppRunner.waitFor(() -> output.getText().toString().equals(expected));
        return output.getText().toString();
    }

    /**
     * Casts each group to String and keeps the adapter's order, which rowView relies on to turn a
     * title into a position.
     */
    private static List<String> groups(DictionaryActivity activity) {
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.expandable_list_view)).getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            titles.add((String) adapter.getGroup(i));
        }
        return titles;
    }

    // A row of a group of the word details list, drawn as the list draws it
    private static View rowView(DictionaryActivity activity, String group, int child) {
        ExpandableListView list = activity.findViewById(R.id.expandable_list_view);
        int groupPosition = groups(activity).indexOf(group);
        // A null convertView makes the adapter build a fresh row. If the group title is absent,
        // indexOf gives -1 and that is passed on unchanged.
        return list.getExpandableListAdapter().getChildView(groupPosition, child, false, null, list);
    }

    private static String row(DictionaryActivity activity, String group, int child) {
        View row = rowView(activity, group, child);
        TextView top = row.findViewById(R.id.top_view);
        String bottom = ((TextView) row.findViewById(R.id.bottom_view)).getText().toString();
        // The top line is included only when it is visible. For example, child 1 of ADJECTIVE for
        // "good" gives the top text, a newline, then the bottom text; a row with a hidden top
        // gives only the bottom text.
        return top.getVisibility() == View.VISIBLE ? top.getText() + "\n" + bottom : bottom;
    }

    // Taps the underlined word of the text view
    private static void click(TextView view, String word) {
        // Assumes the view holds Spanned text. It calls onClick on the first ClickableSpan whose
        // covered text equals word exactly, so "BAD" and "Bad" are different links. If no span
        // matches, the test fails with the whole text in the message.
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().equals(word)) {
                link.onClick(view);
                return;
            }
        }
        throw new AssertionError("no link " + word + " in " + text);
    }

    private static void screen(DictionaryActivity activity, int navId) {
        // Calls the navigation callback directly with the drawer's menu item, without opening the
        // drawer.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(navId));
    }
}
