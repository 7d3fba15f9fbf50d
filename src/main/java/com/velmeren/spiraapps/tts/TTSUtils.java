/*
 * Decides whether a language code is on a fixed list of codes the online speech service takes, and
 * plays text through that service. playBack builds the address from a stored or default pattern
 * and streams it with MediaPlayer. It keeps the given button disabled until playback completes or
 * fails.
 */
package com.velmeren.spiraapps.tts;

import android.app.Activity;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;

import com.velmeren.spiraapps.R;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Online text to speech, used when the device has no voice for a language.
 * The address of the speech service is the setting KEY_ONLINE_TTS_URL (default: R.string.online_tts_url),
 * a format with the language code (%1$s) and the text (%2$s).
 */
public class TTSUtils {

    public static final String KEY_ONLINE_TTS_URL = "KEY_ONLINE_TTS_URL";

    /**
     * Codes are lower case, and regional forms such as zh-cn are listed beside the bare zh.
     */
    private static final List<String> GOOGLE_TTS_LANGUAGES = Arrays.asList(
            "af", "ar", "bg", "bn", "bs", "ca", "cs", "da", "de", "el", "en", "es", "et", "fi", "fr", "gu",
            "hi", "hr", "hu", "id", "is", "it", "iw", "ja", "jw", "km", "kn", "ko", "la", "lv", "ml", "mr",
            "ms", "my", "ne", "nl", "no", "pl", "pt", "ro", "ru", "si", "sk", "sq", "sr", "su", "sv", "sw",
            "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh", "zh-cn", "zh-tw");

    public static boolean isGoogleTTSAvailabe(String languageCode) {
        // Null gives false; lowering with an English locale maps a code like "ID" to "id" whatever
        // the device locale is.
        return languageCode != null && GOOGLE_TTS_LANGUAGES.contains(languageCode.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Plays the spoken text from the online service; the button stays disabled while it plays.
     */
    public static void playBack(String languageCode, String text, Activity activity, final View button) {
        MediaPlayer mediaPlayer = null;
        try {
            String urlFormat = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString(KEY_ONLINE_TTS_URL, activity.getString(R.string.online_tts_url));
            // Both values are URL-encoded as UTF-8 before they fill the pattern, so a space in the
            // text becomes "+".
            String url = String.format(Locale.ENGLISH, urlFormat,
                    URLEncoder.encode(languageCode, "UTF-8"), URLEncoder.encode(text, "UTF-8"));

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // prepareAsync returns at once, so playback starts only here, once the stream
                    // is ready.
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    button.setEnabled(true);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.release();
                    button.setEnabled(true);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener for this player.
                    return true;
                }
            });
            button.setEnabled(false);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure can come before or after the player exists, so it is released only if it
            // was created. The button is enabled again in case it was already disabled.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            button.setEnabled(true);
            e.printStackTrace();
        }
    }
}
