package com.velmeren.spiraapps.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velmeren.spiraapps.R;
import com.velmeren.spiraapps.db.DatabaseAccessor;
import com.velmeren.spiraapps.utils.Constants;
import com.velmeren.spiraapps.utils.LogUtils;
import com.velmeren.spiraapps.utils.Utils;
import com.velmeren.spiraapps.viewcontroller.WordDetailsViewController;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;

/**
 * The meaning popup opened by the copy-to-search services and the floating icon, over other apps.
 * ACTION_SEND brings the copied text in EXTRA_TEXT; Constants.ACTION.CLIPBOARD_POPUP_ACTION brings no text,
 * so the clipboard is read here. It works like the popup of OCRDepActivity.
 */
public class PopupActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * Request code for the TTS data check. onActivityResult creates the engine only for this code.
     */
    private static final int CHECK_TTS = 3125;

    private DatabaseAccessor databaseAccessor;
    private boolean isEnglishMode;
    /**
     * Set when the clipboard action arrives and cleared on the first focus gain, so each such
     * intent reads the clipboard once.
     */
    private boolean readClipboardOnFocus;

    public SharedPreferences sharedPreferences;

    public String word, meaning;

    private TextView tvWord, tvMeaning;

    private View buttonSpeak, buttonDisableCopyScanner;
    public TextToSpeech sTts = null;
    public Locale toLocale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any failure while building the popup closes it instead of leaving a half-set window.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_meaning_popup);

            databaseAccessor = new DatabaseAccessor(this);

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            tvWord = findViewById(R.id.tv_word);
            tvMeaning = findViewById(R.id.tv_meaning);

            buttonSpeak = findViewById(R.id.button_text_to_speech);
            buttonDisableCopyScanner = findViewById(R.id.button_disable_copy_scanning);

            findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            findViewById(R.id.button_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent sendIntent = new Intent(PopupActivity.this, DictionaryActivity.class);
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, word);
                    // the popup runs in a task of its own
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(sendIntent);
                    finish();
                }
            });
            findViewById(R.id.button_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        copyText(word + " : " + meaning);

                        Toast.makeText(PopupActivity.this, R.string.copied, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            });

            buttonDisableCopyScanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.showAlertMessage(
                            PopupActivity.this,
                            getString(R.string.confirmation_disable_copy_scanning),
                            getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        sharedPreferences.edit().putBoolean("COPY_SCANNER_ON_OFF", false).commit();
                                        Utils.manageClipboardAndNotificationbar(PopupActivity.this);
                                        buttonDisableCopyScanner.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                    }
                                }
                            },
                            getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }
                    );
                }
            });

            buttonSpeak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    speak();
                }
            });

            // This must run after the buttons are found, because it sets their visibility. It may
            // already call finish() when nothing is found.
            showIntentText(getIntent());
        } catch (Exception e) {
            LogUtils.log(this, e);
            finish();
            return;
        }

        // after a failed lookup the popup is already closing
        if (!isFinishing()) {
            try {
                Intent checkTTSIntent = new Intent();
                checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                // The engine is built in onActivityResult only when voice data is present. Until
                // then sTts stays null and speak() does nothing.
                startActivityForResult(checkTTSIntent, CHECK_TTS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // the popup is singleTask: a new copy while it is open comes here
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the latest copy rather than the one that first opened the
        // popup.
        setIntent(intent);
        showIntentText(intent);
    }

    private void showIntentText(Intent intent) {
        // The disable button shows only when the copy-scanner service sent the intent. Any other
        // sender hides it again.
        buttonDisableCopyScanner.setVisibility(
                intent.getBooleanExtra("KEY_FROM_COPY_SCANNER_SERVICE", false) ? View.VISIBLE : View.GONE);

        if (Constants.ACTION.CLIPBOARD_POPUP_ACTION.equals(intent.getAction())) {
            // since Android 10 the clipboard can only be read while this window has the focus
            readClipboardOnFocus = true;
            // A reused popup that already has focus gets no new focus event, so the read is
            // started here directly.
            if (hasWindowFocus()) {
                onWindowFocusChanged(true);
            }
        } else {
            onWordClicked(intent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && readClipboardOnFocus) {
            // Cleared before the lookup so a later focus change does not read the clipboard again.
            readClipboardOnFocus = false;
            onWordClicked(Utils.getClipboardText(this, sharedPreferences));
        }
    }

    // the same lookup as OCRDepActivity.onWordClicked
    public void onWordClicked(String word) {
        JSONArray myJsonArray = null;
        if (word != null) {
            try {
                int MAX_NUMBER_OF_HISTORY_ENTRY = sharedPreferences.getInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", Constants.DEFAULT_MAX_NUMBER_OF_HISTORY_ENTRY);

                // An English word is looked up in the English table first. If that gives only the
                // word with no meaning, the other table is tried.
                if (WordDetailsViewController.pEng.matcher(word).find()) {
                    myJsonArray = databaseAccessor.getDataFromWordForPopup(word, MAX_NUMBER_OF_HISTORY_ENTRY);
                    // Index 0 of the result is the word itself, so a length of 1 or less means no
                    // meaning was found.
                    if (myJsonArray.length() <= 1) {
                        myJsonArray = databaseAccessor.getDataFromOtherWordForPopup(word, MAX_NUMBER_OF_HISTORY_ENTRY);
                    }
                } else {
                    myJsonArray = databaseAccessor.getDataFromOtherWordForPopup(word, MAX_NUMBER_OF_HISTORY_ENTRY);
                }
            } catch (Exception e) {
                Log.i("DREG", Utils.getException(e));
            }
        }

        // At least the word plus one meaning is needed. Otherwise a toast is shown and the popup
        // closes; a null word gets the generic message.
        if (myJsonArray != null && myJsonArray.length() > 1) {
            showSharedText(myJsonArray);
        } else {
            Utils.showToast(this,
                    word == null ? getString(R.string.message_no_word_found) : "'" + word + "' is not found!",
                    Toast.LENGTH_SHORT);
            finish();
        }
    }

    // the same display as OCRDepActivity.showSharedText: the word and its first 19 meanings
    private void showSharedText(JSONArray myJsonArray) {
        try {
            word = myJsonArray.getString(0);
            // The language is taken from the returned word, not the typed one, and chooseLocale
            // depends on it.
            isEnglishMode = WordDetailsViewController.pEng.matcher(word).find();

            meaning = "";
            // For example, a result of 25 entries shows meanings 1 to 19, and a result of 3 shows
            // meanings 1 and 2.
            for (int i = 1; i < Math.min(myJsonArray.length(), 20); i++) {
                // The first meaning gets no leading comma. An empty first meaning is simply
                // replaced by the next one.
                if ("".equals(meaning)) {
                    meaning = myJsonArray.getString(i);
                } else {
                    meaning += ", " + myJsonArray.getString(i);
                }
            }

            tvWord.setText(Utils.initCap(word));
            tvMeaning.setText(meaning);

            // When TTS is already up, the voice is chosen again because the new word may be in the
            // other language. Otherwise onInit does this.
            if (sTts != null) {
                chooseLocale();
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    private void speak() {
        try {
            // Nothing is spoken until the engine is ready and a locale has been found.
            if (sTts == null || toLocale == null) {
                return;
            }

            // The locale is checked again at speaking time. If it is not supported, the method
            // returns silently.
            int result = sTts.isLanguageAvailable(toLocale);
            switch (result) {
                case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                case TextToSpeech.LANG_AVAILABLE:
                    sTts.setLanguage(toLocale);
                    break;
                default:
                    return;
            }

            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Music volume is raised to half when it is lower and never lowered. For example, a
            // max of 15 sets it to 7, because of integer division.
            if (currentVolume < maxVolume / 2) {
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
            }
            // QUEUE_FLUSH drops any word still being spoken.
            sTts.speak(word, TextToSpeech.QUEUE_FLUSH, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Throws on failure; the copy button's listener swallows the exception.
     */
    public void copyText(String text) throws Exception {
        // the clipboard services ignore a copy made within a second of LAST_COPY_TIME
        sharedPreferences.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis()).commit();

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CHECK_TTS) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                sTts = new TextToSpeech(this, this);
            }
        }
    }

    @Override
    public void onInit(int initStatus) {
        // On a failed init toLocale stays null, so speak() stays a no-op.
        if (initStatus == TextToSpeech.SUCCESS) {
            chooseLocale();
        }
    }

    // picks the voice as OCRDepActivity.onInit does: English for an English word, else the app's language
    private void chooseLocale() {
        try {
            Locale currentLocale = Locale.getDefault();
            Locale[] ttsLocales = Locale.getAvailableLocales();

            String packageName = getPackageName();
            // The last segment of the package name is used as a language code. For example,
            // "a.b.hi" gives "hi".
            packageName = packageName.substring(packageName.lastIndexOf(".") + 1);

            if (isEnglishMode) {
                packageName = "en";
            } else if ("ne".equals(packageName)) {
                packageName = "hi";
            }

            // Reset so that a locale chosen for the previous word does not linger.
            toLocale = null;
            boolean lookingForPerfectLocale = true;
            // The loop keeps the last supported locale of the language. It stops early only at one
            // equal to the device locale with LANG_COUNTRY_AVAILABLE.
            for (int i = 0; i < ttsLocales.length && lookingForPerfectLocale; i++) {
                if (packageName.equalsIgnoreCase(ttsLocales[i].getLanguage())) {
                    int capabilityCode = sTts.isLanguageAvailable(ttsLocales[i]);
                    switch (capabilityCode) {
                        case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                        case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                        case TextToSpeech.LANG_AVAILABLE:
                            toLocale = ttsLocales[i];
                            if (capabilityCode == TextToSpeech.LANG_COUNTRY_AVAILABLE
                                    && currentLocale.equals(ttsLocales[i])) {
                                lookingForPerfectLocale = false;
                            }
                    }
                }
            }

            // INVISIBLE keeps the button's space in the layout when no voice is found.
            buttonSpeak.setVisibility(toLocale != null ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Database files resolve through the application context, the same folder DatabaseHelper uses.
     */
    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }

    @Override
    public void onDestroy() {
        // Set to null after closing so a second call does not close the database twice.
        if (databaseAccessor != null) {
            databaseAccessor.closeDB();
            databaseAccessor = null;
        }
        try {
            if (sTts != null) {
                // Releases the engine; the popup creates a new one on its next onCreate.
                sTts.shutdown();
                sTts = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
