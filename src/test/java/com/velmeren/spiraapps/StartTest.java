/*
 * Launches the Hindi build's DictionaryActivity from the app's launch intent under Robolectric and
 * checks what the first start shows: the loading message, the navigation menu and its five tab
 * views, the Home title and the dialog with the word-of-the-day checkbox. It then answers the
 * text-to-speech data check that the activity started for a result, and expects a TextToSpeech
 * engine whose init listener is the activity.
 */
package com.velmeren.spiraapps;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.utils.DictionaryApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Issue 7: the first start from the manifest's launch intent, as the Hindi variant of the app
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTheTabsAndTheFirstRunMessageAndAsksForSpeech() {
        Intent launch = AppRunner.launchIntent();
        assertEquals("com.velmeren.spiraapps.hi", launch.getComponent().getPackageName());
        DictionaryActivity activity = AppRunner.start(launch).get();
        assertTrue(activity.getApplication() instanceof DictionaryApp);
        assertEquals("English Hindi Dictionary", activity.getString(R.string.app_name));

        // Right after start the dictionary is still being prepared, so the progress message is
        // expected to be visible with its preparing text.
        TextView loading = activity.findViewById(R.id.progress_message_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("Preparing dictionary…", loading.getText().toString());
        Menu screens = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        StringBuilder titles = new StringBuilder();
        // Each title is followed by '|', so the five menu items give a string that ends in '|'.
        for (int i = 0; i < screens.size(); i++) {
            titles.append(screens.getItem(i).getTitle()).append('|');
        }
        assertEquals("Home|Favorites|History|Settings|Add or edit words|", titles.toString());
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.tab_content)).getChildCount());
        assertEquals("Home", activity.getTitle().toString());
        // The word-of-the-day checkbox identifies the most recently shown dialog as the first-run
        // one.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.check_box_notify_word_of_the_day));

        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // Feeding back CHECK_VOICE_DATA_PASS as the result of that check is what the TextToSpeech
        // assertion below relies on.
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        assertSame(activity, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener());
    }
}
