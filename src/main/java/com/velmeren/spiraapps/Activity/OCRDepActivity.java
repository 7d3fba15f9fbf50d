/*
 * Reads text from a live camera preview or a still image and turns each recognised word into a
 * tappable link that opens a dictionary popup. A Vision TextRecognizer serves two paths. While the
 * scan switch is on, a CameraSource feeds it preview frames, and a background processor keeps only
 * the words inside a fixed rectangle and posts them to the UI. A gallery pick, a camera capture or
 * a shared image is instead decoded to a bitmap and tried at 0, 90, 180 and 270 degrees until text
 * appears. Tapping a word queries DatabaseAccessor, and the result fills the popup, whose speak,
 * copy and details buttons read the shared word, meaning and toLocale fields.
 */
package com.velmeren.spiraapps.Activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import com.velmeren.spiraapps.R;
import com.velmeren.spiraapps.db.DatabaseAccessor;
import com.velmeren.spiraapps.utils.Constants;
import com.velmeren.spiraapps.utils.FloatingViewAndClipboardService;
import com.velmeren.spiraapps.utils.ImageUtils;
import com.velmeren.spiraapps.utils.LogUtils;
import com.velmeren.spiraapps.utils.Utils;
import com.velmeren.spiraapps.viewcontroller.WordDetailsViewController;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Acts as the SurfaceHolder callback, so the camera preview starts and stops with the surface.
 * Acts as the TextToSpeech init listener, so onInit picks the speech locale once the engine is
 * ready and again for each looked-up word.
 */
public class OCRDepActivity extends AppCompatActivity implements SurfaceHolder.Callback, TextToSpeech.OnInitListener {


    /**
     * When checked, live preview detections are shown; unchecking it makes receiveDetections
     * ignore every frame, so a still-image result is not overwritten.
     */
    public SwitchCompat swithScan;
    /**
     * Content URI created by pickUsingCamera for the camera app to write into; onActivityResult
     * falls back to it when the result intent carries no data URI.
     */
    private Uri imageUri;
    private static final int GET_IMAGE_FROM_GALLERY = 2002;
    private static final int GET_IMAGE_FROM_CAMERA = 2001;
    /**
     * Passed as both the requested width and height to ImageUtils.decodeSampledBitmapFromFile for
     * every still image decoded here.
     */
    private int REQUEST_DECODER_DIMEN = 2000;
    private TextRecognizer textRecognizer;
    private CameraSource cameraSource;
    private DatabaseAccessor databaseAccessor;
    public View mainPopupView;
    /**
     * Set by showSharedText from the English-pattern match on the current word; onInit then looks
     * for an "en" locale instead of one derived from the package name.
     */
    private boolean isEnglishMode;
    public SurfaceView surfaceView;
    public SeekBar sbZoom;

    public View topLayout;

    public SharedPreferences sharedPreferences;

    /**
     * Filled by showSharedText and read later by the speak, copy and details buttons, so those
     * buttons act on the last word shown in the popup.
     */
    public String word, meaning;

    private TextView tv, tvWord, tvMeaning;

    private View buttonSpeak, buttonCopy, buttonDisableCopyScanner;
    /**
     * Stays null until the TTS data check passes in onActivityResult; the speak button and
     * showSharedText check for null before using it.
     */
    public TextToSpeech sTts = null;
    /**
     * Chosen in onInit; null means no usable voice, in which case the speak button is hidden and
     * its handler returns early.
     */
    public Locale toLocale;

    /**
     * Preference key holding the last zoom level the user chose on the seek bar, so the zoom is
     * restored when the preview is created again.
     */
    private static final String KEY_ZOOM_LEVEL="KEY_ZOOM_LEVEL";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything in setup shares one try block, so an exception partway through leaves the
        // later views and listeners unwired.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ocr_dep_activity);


            // Built before initialiseDetectorsAndSources, because the CameraSource and the live
            // processor are both attached to this recognizer.
            textRecognizer = new TextRecognizer.Builder(this).build();

            // On a non-operational recognizer the alert's OK button finishes the activity; setup
            // still continues underneath until the user taps it.
            if (!textRecognizer.isOperational()) {
                Utils.showAlertMessage(this,
                        "Text recognizer could not be set up on your device",
                        getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface,
                                    int i
                            ) {
                                OCRDepActivity.this.finish();
                            }
                        }
                );
            }


            databaseAccessor = new DatabaseAccessor(this);

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            // The flag is written before the info alert is shown, so the message appears only on
            // the first launch even if the activity is closed at once.
            boolean ocr_message_shown = sharedPreferences.getBoolean("KEY_ORC_MESSAGE_SHOWN",
                    false
            );
            if (!ocr_message_shown) {
                sharedPreferences.edit().putBoolean("KEY_ORC_MESSAGE_SHOWN", true)
                        .apply();
                Utils.showAlertMessage(this, getString(R.string.ocr_info));
            }

            topLayout = findViewById(R.id.top_layout);

            surfaceView = findViewById(R.id.surfaceView);
            tv = findViewById(R.id.textView);

            sbZoom = findViewById(R.id.sb_zoom);

            // Starts checked, so live scanning is on as soon as the preview surface exists.
            swithScan = findViewById(R.id.switch_scan);
            swithScan.setTextOn("STOP");
            swithScan.setTextOff("START");
            swithScan.setChecked(true);


            // Only the preview and zoom bar visibility follow the switch; the camera keeps
            // running, and receiveDetections checks isChecked itself.
            swithScan.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(
                                CompoundButton compoundButton,
                                boolean isChecked
                        ) {
                            try {
                                surfaceView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                                sbZoom.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            // Both picker buttons turn live scanning off first, so preview detections cannot
            // replace the text recognised from the chosen image.
            findViewById(R.id.btn_gallery).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                swithScan.setChecked(false);
                                surfaceView.setVisibility(View.INVISIBLE);
                                sbZoom.setVisibility(View.INVISIBLE);
                                pickFromGallery();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            findViewById(R.id.btn_camera).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                swithScan.setChecked(false);
                                surfaceView.setVisibility(View.INVISIBLE);
                                sbZoom.setVisibility(View.INVISIBLE);
                                pickUsingCamera();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            swithScan.setVisibility(View.VISIBLE);


            mainPopupView = findViewById(R.id.view_popup);

            tvWord = findViewById(R.id.tv_word);
            tvMeaning = findViewById(R.id.tv_meaning);

            buttonSpeak = findViewById(R.id.button_text_to_speech);
            buttonCopy = findViewById(R.id.button_copy);
            buttonDisableCopyScanner = findViewById(R.id.button_disable_copy_scanning);


            // Hidden here, so its click handler below can only run if another part of the code
            // makes the button visible again.
            buttonDisableCopyScanner.setVisibility(View.GONE);

            findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainPopupView.setVisibility(View.INVISIBLE);
                }
            });
            // Passes the current word to DictionaryActivity as shared text through ACTION_SEND,
            // then closes the popup.
            findViewById(R.id.button_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent sendIntent = new Intent(OCRDepActivity.this,DictionaryActivity.class);
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, word);
                    startActivity(sendIntent);

                    // Dismiss the menu
                    mainPopupView.setVisibility(View.INVISIBLE);
                }
            });

            // On "yes" the COPY_SCANNER_ON_OFF preference is committed as false before
            // Utils.manageClipboardAndNotificationbar runs, so that call reads the new value; "no"
            // does nothing.
            buttonDisableCopyScanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.showAlertMessage(
                            OCRDepActivity.this,
                            getString(R.string.confirmation_disable_copy_scanning),
                            getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface,
                                        int i
                                ) {
                                    try {
                                        sharedPreferences.edit().putBoolean(
                                                "COPY_SCANNER_ON_OFF",
                                                false
                                        ).commit();
                                        Utils.manageClipboardAndNotificationbar(
                                                OCRDepActivity.this
                                        );
                                    } catch (Exception e) {
                                    }
                                }
                            },
                            getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface,
                                        int i
                                ) {


                                }
                            }
                    );
                }
            });


            buttonSpeak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Returns silently until the TTS engine exists and onInit has found a
                        // locale.
                        if (sTts == null || toLocale == null) {
                            return;
                        }

                        // Checks the locale again at click time and sets it on the engine, because
                        // onInit only chose it; if the language has become unavailable the click
                        // does nothing.
                        int result =
                                sTts.isLanguageAvailable(
                                        toLocale);
                        switch (result) {
                            case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                            case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                            case TextToSpeech.LANG_AVAILABLE:
                                sTts.setLanguage(toLocale);
                                break;
                            default:
                                return;
                        }

                        AudioManager audio =
                                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        int maxVolume =
                                audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int currentVolume =
                                audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // Raises music volume to half of its maximum when it is lower, using
                        // integer division: with a maximum of 15 and a current level of 5, the
                        // volume is set to 7; at 8 it is left alone.
                        if (currentVolume < maxVolume / 2) {
                            audio.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
                        }
                        // The four-argument speak with a null utterance id is used from API 21 on,
                        // and the older three-argument form below that; QUEUE_FLUSH drops any
                        // speech still playing.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            sTts.speak(word, TextToSpeech.QUEUE_FLUSH, null, null);
                        } else {
                            sTts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
                        }

                    } catch (Exception e) {
                    }
                }
            });

            keepScreenOn(true);

            // Asks the TTS engine whether its voice data is installed; the reply arrives in
            // onActivityResult under CHECK_TTS, and only a pass there creates sTts.
            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkTTSIntent, CHECK_TTS);

            // Must run after surfaceView and swithScan are found, since it registers the surface
            // callback and the processor reads the switch.
            initialiseDetectorsAndSources();
            // Handles an image shared into the activity on launch; later shares arrive through
            // onNewIntent.
            processImage(getIntent());

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onPause() {
        try {
            // When the user enables the icon preference and no overlay-permission screen is
            // needed, the floating service is started on leaving, unless it is already running.
            if (sharedPreferences.getBoolean(
                    "KEY_SHOW_ICON_ON_OTHER_APPS",
                    Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS
            )) {
                if (!Utils.shouldStartOverlayPermissionActivity(
                        this) && !Utils.isServiceRunning(
                        this,
                        FloatingViewAndClipboardService
                                .class
                )) {
                    startService(
                            new Intent(
                                    this,
                                    FloatingViewAndClipboardService.class
                            )
                    );
                }
            }
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            // Mirrors onPause: the floating service is stopped while this screen is in front, so
            // it does not overlay the activity.
            if (sharedPreferences.getBoolean(
                    "KEY_SHOW_ICON_ON_OTHER_APPS",
                    Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS
            )) {
                if (!Utils.shouldStartOverlayPermissionActivity(
                        this) && Utils.isServiceRunning(
                        this,
                        FloatingViewAndClipboardService
                                .class
                )) {
                    stopService(
                            new Intent(
                                    this,
                                    FloatingViewAndClipboardService.class
                            )
                    );
                }
            }
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new shared image reaching the already running activity goes through the same path as
        // the launch intent.
        super.onNewIntent(intent);

        processImage(intent);
    }

    /**
     * Each resource is released in its own try, so one failing release does not stop the
     * recognizer, database and TTS engine from being released.
     */
    @Override
    public void onDestroy() {
        try {
            cameraSource.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (textRecognizer != null)
                textRecognizer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        keepScreenOn(false);

        if (databaseAccessor != null) {
            databaseAccessor.closeDB();
            databaseAccessor = null;
        }
        try {
            if (sTts != null) {
                sTts.shutdown();
                sTts = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }


    /**
     * Runs the recognizer synchronously on one bitmap, outside the live processor, and returns
     * true only when manageTextBlockes found some non-empty text; any exception gives false.
     */
    private boolean inspectFromBitmap(Bitmap bitmap) {
        try {
            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            SparseArray<TextBlock> textBlocks = textRecognizer.detect(frame);

            ArrayList<Text> textBlockList = new ArrayList<>();
            for (int index = 0; index < textBlocks.size(); index++) {
                // Get textBlock at index position
                textBlockList.add(textBlocks.valueAt(index));
            }

            return manageTextBlockes(textBlockList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Joins the values of all non-null blocks with single spaces, converts the joined string into
     * HTML-based spans and shows it in tv. Returns false for empty text and leaves the previous
     * text on screen; once the text is non-empty, an exception while building spans is logged and
     * the method still returns true.
     */
    public boolean manageTextBlockes(List<Text> textBlockList) {
        try {
            StringBuilder value = new StringBuilder();
            // Null blocks, and blocks whose value is null, are skipped without adding a separator:
            // values "a", null and "b" give "a b".
            for (int index = 0; index < textBlockList.size(); index++) {
                Text textBlock = textBlockList.get(index);

                if (textBlock != null && textBlock.getValue() != null) {
                    if (value.length() != 0) {
                        value.append(" ");
                    }
                    value.append(textBlock.getValue());
                }
            }

            try {
                String s = value.toString();
                if (s != null && s.length() > 0) {


                    // The underlined ranges produced by Utils.getModifiedLinkedString and fromHtml
                    // mark the words; the loop below turns each of them into a click target.
                    Spanned spanned = Utils.fromHtml(Utils.getModifiedLinkedString(s));

                    final SpannableStringBuilder spannableStringBuilder =
                            new SpannableStringBuilder(spanned);

                    UnderlineSpan[] spans =
                            spannableStringBuilder.getSpans(0, s.length(),
                                    UnderlineSpan.class
                            );


                    // Each underline gets a ClickableSpan over the same start, end and flags.
                    // Start and end are captured per span, so a tap looks up exactly that
                    // substring.
                    for (final UnderlineSpan span : spans) {
                        int start =
                                spannableStringBuilder.getSpanStart(span);
                        int end = spannableStringBuilder.getSpanEnd(span);
                        spannableStringBuilder.setSpan(
                                new ClickableSpan() {
                                    @Override
                                    public void onClick(
                                            @NonNull View widget) {
                                        try {
                                            onWordClicked(
                                                    spannableStringBuilder
                                                            .subSequence(
                                                                    start,
                                                                    end
                                                            )
                                                            .toString()
                                            );
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                start,
                                end,
                                spannableStringBuilder.getSpanFlags(
                                        span)
                        );

                    }

                    tv.setText(spannableStringBuilder);
                    // LinkMovementMethod is what makes the ClickableSpans in tv respond to taps.
                    tv.setMovementMethod(
                            LinkMovementMethod.getInstance());

                    tv.setVisibility(View.VISIBLE);
                } else {
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        return true;


    }

    /**
     * Chooses the lookup by script. English words query getDataFromWordForPopup first and fall
     * back to getDataFromOtherWordForPopup when one entry or fewer comes back; other words go
     * straight to the second query. The result limit comes from the history-size preference.
     */
    public void onWordClicked(String word) {
        JSONArray myJsonArray = null;
        try {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(
                            this);
            boolean isEnglishWord = WordDetailsViewController.pEng.matcher(word).find();

            int MAX_NUMBER_OF_HISTORY_ENTRY =
                    sharedPreferences.getInt(
                            "KEY_MAX_NUMBER_OF_HISTORY_ENTRY",
                            Constants.DEFAULT_MAX_NUMBER_OF_HISTORY_ENTRY
                    );


            if (isEnglishWord) {
                myJsonArray =
                        databaseAccessor.getDataFromWordForPopup(word,
                                MAX_NUMBER_OF_HISTORY_ENTRY
                        );
                // An array of length one holds only the word with no meaning, so it is treated the
                // same as no result.
                if (myJsonArray.length() <= 1) {
                    myJsonArray =
                            databaseAccessor
                                    .getDataFromOtherWordForPopup(
                                            word,
                                            MAX_NUMBER_OF_HISTORY_ENTRY
                                    );
                }
            } else {
                myJsonArray =
                        databaseAccessor.getDataFromOtherWordForPopup(
                                word,
                                MAX_NUMBER_OF_HISTORY_ENTRY
                        );
            }
        } catch (Exception e) {
            // A failed query is only logged, and myJsonArray may stay null, which leads to the
            // not-found toast below; the alert and early return happen only if logging itself
            // throws.
            try {
                Log.i("DREG",
                        Utils.getException(e)
                );
            } catch (Exception e2) {
                Utils.showAlertMessage(
                        this,
                        Utils.getException(
                                e2
                        )
                );
                e2.printStackTrace();
                return;
            }
        }


        // The popup needs at least the word at index 0 plus one meaning, so a length above one is
        // required.
        if (myJsonArray != null && myJsonArray.length() > 1) {
            mainPopupView.setVisibility(View.VISIBLE);
            showSharedText(myJsonArray);
        } else {
            mainPopupView.setVisibility(View.INVISIBLE);


            Utils.showToast(
                    this,
                    "'" +
                            word +
                            "' is not found!",
                    Toast.LENGTH_SHORT
            );
        }
    }


    /**
     * Routes database file lookups through the application context, so this activity opens the
     * same database path as the rest of the app.
     */
    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }

    /**
     * METHOD WHICH WILL HANDLE DYNAMIC INTENT
     */
    private void processImage(Intent intent) {

        try {
            if (Intent.ACTION_SEND.equals(
                    intent.getAction()) &&
                    intent.getType().toLowerCase()
                            .startsWith(
                                    "image/")) {
                Uri image =
                        intent.getParcelableExtra(
                                Intent.EXTRA_STREAM);
                if (image != null) {
                    // Live scanning is switched off before the shared image is processed, so
                    // preview frames cannot overwrite its result.
                    swithScan.setChecked(false);

                    surfaceView.setVisibility(View.INVISIBLE);
                    sbZoom.setVisibility(View.INVISIBLE);

                    processUri(image);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LAUNCH CAMERA TO CLICK A PHOTO FOR TEXT DETECTION
     */
    public void pickUsingCamera() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "captured");
            values.put(MediaStore.Images.Media.DESCRIPTION,
                    getString(R.string.capture_image)
            );
            // A MediaStore entry is inserted first, and its URI is passed as EXTRA_OUTPUT, so the
            // camera writes the full-size photo there; the URI is kept in imageUri for
            // onActivityResult.
            imageUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
            Intent cameraIntent =
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    imageUri
            );
            startActivityForResult(cameraIntent,
                    GET_IMAGE_FROM_CAMERA
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PICK A PHOTO FROM GALLERY FOR TEXT DETECTION
     */
    public void pickFromGallery() {
        // Builds a chooser for any app that returns image content; the picked URI comes back
        // through onActivityResult under GET_IMAGE_FROM_GALLERY.
        try {
            Intent intent = new Intent();
            // Sets the type as image/*. This ensures only
            // components of type image are selected
            intent.setType("image/*");
            //Now we are creating a chooser to pick the correct app
            //to fetch photo
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(
                    Intent.createChooser(intent,
                            getString(
                                    R.string.choose_image)),
                    GET_IMAGE_FROM_GALLERY);
        } catch (Exception e) {
            Log.i("DREG",
                    Utils.getException(e)
            );
            e.printStackTrace();
        }
    }

    /**
     * METHOD FOR MANAGING RESULTS FROM CAMERA AND GALLERY
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera branch reads the photo from the returned data URI when one exists, and
        // otherwise from imageUri, the location handed to the camera as EXTRA_OUTPUT.
        if (requestCode == GET_IMAGE_FROM_CAMERA &&
                resultCode == RESULT_OK) {
            File file = null;
            if (data == null || data.getData() == null) {
                try {
                    file =
                            ImageUtils.convertImageUriToFile(
                                    imageUri,
                                    getApplicationContext()
                            );

                } catch (Exception e) {
                    try {
                        Log.i("DREG", e.getMessage());
                        e.printStackTrace();
                        file = null;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                }
            } else {
                try {
                    file = ImageUtils.convertImageUriToFile(
                            data.getData(),
                            getApplicationContext()
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    file = null;
                }
            }


            Bitmap bitmap = null;

            // A null file makes getAbsolutePath throw here; that is caught, and the bitmap stays
            // null.
            try {
                bitmap =
                        ImageUtils.decodeSampledBitmapFromFile(
                                file.getAbsolutePath(),
                                REQUEST_DECODER_DIMEN,
                                REQUEST_DECODER_DIMEN
                        );
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Tries the image as decoded, then rotated 90, 180 and 270 degrees, and stops at the
            // first orientation that yields text; only when all four fail is the "Nothing
            // recognized" alert shown.
            try {
                if (inspectFromBitmap(bitmap)) {
                } else if (inspectFromBitmap(
                        ImageUtils.rotateBitmap(
                                bitmap,
                                90
                        ))) {
                } else if (inspectFromBitmap(
                        ImageUtils.rotateBitmap(
                                bitmap,
                                180
                        ))) {
                } else if (inspectFromBitmap(
                        ImageUtils.rotateBitmap(
                                bitmap,
                                270
                        ))) {
                } else {
                    Utils.showAlertMessage(
                            this,
                            "Nothing recognized"
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The gallery result is checked for null data, since the chooser can return without a URI.
        if (data != null && requestCode == GET_IMAGE_FROM_GALLERY &&
                resultCode == RESULT_OK) {
            try {


                Uri uri = data.getData();
                processUri(uri);
            } catch (Exception e) {
                Log.i("DREG", "DREG:" + Utils.getException(e));
                Toast.makeText(getApplicationContext(), e.toString(),
                        Toast.LENGTH_SHORT).show();
            }
        }

        // This is the reply to the voice-data check started in onCreate; creating TextToSpeech
        // with this activity as listener leads to onInit.
        if (requestCode == CHECK_TTS) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // success, create the TTS instance
                sTts = new TextToSpeech(this, this);
            }
        }
    }

    /**
     * Copies the content stream to a cache file, decodes a downsampled bitmap from it, deletes the
     * file and then runs the same four-rotation recognition as the camera result.
     */
    private void processUri(Uri uri) {
        try {
            InputStream stream = getContentResolver().openInputStream(uri);
            // The same file name is used on every call, so each image overwrites the previous
            // temporary copy.
            File file = new File(getCacheDir(), "temp.png");
            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }


            FileOutputStream fs = new FileOutputStream(file);
            int read = 0;
            // Copies in 2048-byte chunks until read returns -1 at end of stream, so images of any
            // size are copied without being held in memory.
            byte[] buffer = new byte[2048];
            while ((read = stream.read(buffer)) != -1) {
                fs.write(buffer, 0, read);
            }
            fs.close();
            stream.close();

            Bitmap bitmap =
                    ImageUtils.decodeSampledBitmapFromFile(
                            file.getAbsolutePath(),
                            REQUEST_DECODER_DIMEN,
                            REQUEST_DECODER_DIMEN
                    );

            // Deleted right after decoding, because the bitmap alone is needed for the rotation
            // attempts.
            file.delete();


            if (inspectFromBitmap(bitmap)) {
            } else if (inspectFromBitmap(
                    ImageUtils.rotateBitmap(
                            bitmap,
                            90
                    ))) {
            } else if (inspectFromBitmap(
                    ImageUtils.rotateBitmap(
                            bitmap,
                            180
                    ))) {
            } else if (inspectFromBitmap(
                    ImageUtils.rotateBitmap(
                            bitmap,
                            270
                    ))) {
            } else {
                Utils.showAlertMessage(
                        this,
                        "Nothing recognized"
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects the lookup array to hold the word at index 0 and meanings after it; it fills the
     * popup fields and rebinds the copy button to the new word and meaning.
     */
    private void showSharedText(JSONArray myJsonArray){


        try {

            word = myJsonArray.getString(0);

            isEnglishMode = WordDetailsViewController.pEng.matcher(word).find();
            // Calling onInit again re-picks toLocale for the new word's script, so an English word
            // is spoken with an English voice even if the previous word was not.
            if (sTts != null) {
                onInit(TextToSpeech.SUCCESS);
            }


            meaning = "";
            // Joins at most 19 meanings, indices 1 to 19, with commas: an array of length 4 gives
            // "m1, m2, m3", and one of length 30 stops at index 19.
            for (int i = 1; i < Math.min(myJsonArray.length(), 20); i++) {


                if ("".equals(meaning)) {
                    meaning = myJsonArray
                            .getString(i);

                } else {
                    meaning += ", " + myJsonArray
                            .getString(i);
                }


            }

            tvWord.setText(Utils.initCap(word));
            tvMeaning.setText(meaning);

            // The listener is replaced on every lookup; it copies the text as "word : meaning" and
            // shows a confirmation toast.
            buttonCopy.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                copyText(
                                        word +
                                                " : " +
                                                meaning
                                );

                                Toast.makeText(
                                        OCRDepActivity.this,
                                        R.string.copied,
                                        Toast.LENGTH_SHORT
                                )
                                        .show();
                            } catch (Exception e) {
                            }
                        }
                    }
            );

        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * Records LAST_COPY_TIME with a synchronous commit before replacing the clipboard's primary
     * clip with the text, under an empty label.
     */
    public void copyText(String text) throws Exception {
        sharedPreferences.edit().putLong(
                "LAST_COPY_TIME",
                System.currentTimeMillis()
        ).commit();

        // Gets a handle to the clipboard service.
        ClipboardManager clipboard =
                (ClipboardManager) getSystemService(
                        Context.CLIPBOARD_SERVICE);

// Creates a new text clip to put on the clipboard
        ClipData clip =
                ClipData.newPlainText("", text);

// Set the clipboard's primary clip.
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Scans every JVM locale for one whose language code matches the target and that the engine
     * reports as available. The last match found wins, unless a country-level match equal to the
     * device default turns up, which stops any later match from replacing it.
     */
    @Override
    public void onInit(int initStatus) {
//check for successful instantiation
        if (initStatus == TextToSpeech.SUCCESS) {
            try {
                Locale currentLocale = Locale.getDefault();


                Locale[] ttsLocales =
                        Locale.getAvailableLocales();

                // The target language code is taken from the last segment of the package name; a
                // package ending in ".ne" gives "ne", which is then swapped for "hi" below.
                String packageName = getPackageName();
                packageName =
                        packageName.substring(
                                packageName.lastIndexOf(".") +
                                        1);

                // English words override the package-derived code, so English text always looks
                // for an "en" voice.
                if (isEnglishMode) {
                    packageName = "en";
                } else if ("ne".equals(packageName)) {
                    packageName = "hi";
                }
                boolean lookingForPerfectLocale = true;
                toLocale = null;

                for (int i = 0; i < ttsLocales.length; i++) {

                    if (packageName.equalsIgnoreCase(
                            ttsLocales[i].getLanguage()) &&
                            lookingForPerfectLocale) {

                        int capabilityCode =
                                sTts.isLanguageAvailable(
                                        ttsLocales[i]);

                        switch (capabilityCode) {

                            case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                            case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                            case TextToSpeech.LANG_AVAILABLE:

                                toLocale = ttsLocales[i];
                                // Scanning stops updating toLocale only after an exact
                                // country-level match for the current default locale; any other
                                // available match can still be replaced by a later one.
                                if (capabilityCode == TextToSpeech.LANG_COUNTRY_AVAILABLE &&
                                        currentLocale.equals(
                                                ttsLocales[i]))
                                    lookingForPerfectLocale = false;
                        }

                    }
                }

                // The speak button is shown only when some locale was found, so tapping it always
                // has a toLocale to check.
                if (toLocale != null) {
                    buttonSpeak.setVisibility(View.VISIBLE);
                } else {
                    buttonSpeak.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the keep-screen-on window flag so the display stays awake while scanning, and clears it
     * again from onDestroy.
     */
    public void keepScreenOn(boolean on) {
        if (on) {
            try {
                getWindow().addFlags(WindowManager.LayoutParams
                        .FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams
                    .FLAG_KEEP_SCREEN_ON);
        }
    }


    /**
     * Request code that pairs the voice-data check started in onCreate with its reply in
     * onActivityResult.
     */
    private static final int CHECK_TTS = 3125;


    /**
     * Preview starts only when CAMERA permission is already granted; it is not requested here, so
     * without it the surface stays blank.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED) {
                cameraSource.start(surfaceView
                        .getHolder());
            }

            // Posting to the surface defers setCameraParameters until after start returns, when
            // CameraSource's internal Camera exists and can be fetched.
            surfaceView.post(new Runnable() {
                @Override
                public void run() {
                    setCameraParameters();
                }
            });
        } catch (Exception e) {
            Log.i("DREG", Utils.getException(e));
        }
    }

    // CameraSource keeps its Camera in a private field, so it is read by reflection
    private Camera getCamera() {
        try {
            Field[] declaredFields = CameraSource.class.getDeclaredFields();

            // Returns the first declared field of type Camera; it is null before start or if no
            // such field exists.
            for (Field field : declaredFields) {
                if (field.getType() == Camera.class) {
                    field.setAccessible(true);
                    return (Camera) field.get(cameraSource);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Held so that the zoom seek-bar listener can apply zoom to the same camera found in
     * setCameraParameters.
     */
    public Camera camera;

    /**
     * Applies a mono color effect, flash off and the saved zoom to the preview camera and wires
     * the zoom seek bar. Each setting sits in its own try, so an unsupported one does not block
     * the rest, and all are applied together by the final setParameters.
     */
    public void setCameraParameters() {

        try {
            camera = getCamera();

            if (camera != null){

                Camera.Parameters parameters =
                        camera.getParameters();

                try {
                    parameters.setColorEffect(
                            Camera.Parameters.EFFECT_MONO);

                } catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (parameters.isZoomSupported()){

                        // Without a saved level, zoom starts at two thirds of the maximum in
                        // integer math: a maximum of 30 gives 20, and a maximum of 10 gives 6.
                        parameters.setZoom(sharedPreferences.getInt(KEY_ZOOM_LEVEL,2*parameters.getMaxZoom()/3));
                        sbZoom.setMax(parameters.getMaxZoom());
                        sbZoom.setKeyProgressIncrement(1);
                        sbZoom.setProgress(parameters.getZoom());
                        sbZoom.setOnSeekBarChangeListener(
                                new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(
                                            SeekBar seekBar,
                                            int progress,
                                            boolean fromUser
                                    ) {
                                        // Progress 0 is ignored, so moving the bar to its left end
                                        // changes neither the saved level nor the camera zoom.
                                        if (progress < 1)return;
                                        try {
                                            sharedPreferences.edit().putInt(KEY_ZOOM_LEVEL,progress).commit();

                                            // The level is saved before it is applied. Smooth zoom
                                            // is used when the camera supports it; otherwise the
                                            // captured parameters object is updated and pushed to
                                            // the camera.
                                            if (parameters
                                                    .isSmoothZoomSupported()){
                                                camera.startSmoothZoom(progress);
                                                return;
                                            }

                                            parameters.setZoom(progress);
                                            camera.setParameters(
                                                    parameters
                                            );
                                        } catch (Exception e){
                                            Log.i("DREG", Utils.getException(e));
                                        }
                                    }

                                    @Override
                                    public void onStartTrackingTouch(
                                            SeekBar seekBar) {

                                    }

                                    @Override
                                    public void onStopTrackingTouch(
                                            SeekBar seekBar) {

                                    }
                                }
                        );
                        sbZoom.setVisibility(View.VISIBLE);
                    }else{
                        sbZoom.setVisibility(View.INVISIBLE);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                // Pushes the effect, flash and zoom settings in one call; if the camera rejects
                // them, the preview keeps its previous settings.
                try {
                    camera.setParameters(parameters);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            Log.i("DREG", Utils.getException(e));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * Stops the camera when the preview surface goes away; it is restarted by surfaceCreated, and
     * the CameraSource itself is released only in onDestroy.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            cameraSource.stop();
        } catch (Exception e) {
            Log.i("DREG", Utils.getException(e));
        }
    }

    //////////////////////////////// WORK ON THE CAMERASOURCE AND TEXTBLOCK TO MANAGE DETECTING THE PICTURE


    private void initialiseDetectorsAndSources() {


        try {
            // Each preview frame goes to textRecognizer, whose processor below receives the
            // results; 1920x1080 is the requested preview size, and autofocus is on so text comes
            // into focus.
            cameraSource = new CameraSource.Builder(this, textRecognizer)
                    .setRequestedPreviewSize(1920, 1080)
                    .setAutoFocusEnabled(true)
                    .build();



            // Registers this activity for surface events, so the camera starts and stops through
            // surfaceCreated and surfaceDestroyed.
            surfaceView.getHolder().addCallback(this);

            // receiveDetections runs off the UI thread for each processed frame; results are
            // posted to topLayout because manageTextBlockes changes views.
            textRecognizer.setProcessor(new Detector.Processor<TextBlock>() {
                @Override
                public void release() {
                }

                @Override
                public void receiveDetections(Detector.Detections<TextBlock> detections) {


                    try {
                        // Frames are dropped whenever the scan switch is off, which is how
                        // still-image results stay on screen.
                        if (swithScan.isChecked()) {

                            SparseArray<TextBlock> textBlocks = detections.getDetectedItems();

                            if (textBlocks.size() > 0) {


                                ArrayList<TextBlock> textBlockList = new ArrayList<>();
                                for (int index = 0; index < textBlocks.size(); index++) {
                                    // Get textBlock at index position
                                    textBlockList.add(textBlocks.valueAt(index));
                                }

                                // Flattens blocks into lines and lines into single elements, so
                                // filtering works word by word rather than on whole blocks.
                                ArrayList<Text> filteredTextBlocks = new ArrayList<>();

                                for (int j = 0; j < textBlockList.size(); j++) {


                                    List<? extends Text> lines = textBlockList.get(j).getComponents();

                                    for (Text line : lines) {
                                        // Text lines


                                        List<? extends Text> elements = line.getComponents();

                                        for (Text element : elements) {
                                            // Text elements


                                            // keep only elements inside the scan area of the preview
                                            Rect r = element.getBoundingBox();
                                            // An element is kept only if its whole box lies
                                            // between 108 and 972 horizontally and between 768 and
                                            // 1152 vertically: a box from 100 to 300 is dropped
                                            // for its left edge, and one from 200 to 900 wide and
                                            // 800 to 1100 high is kept.
                                            if (r.left < 108 || r.right > 972 || r.top < 768 || r.bottom > 1152) {
                                                continue;
                                            }

                                            filteredTextBlocks.add(element);


                                        }
                                    }

                                }

                                // If every element was filtered out, manageTextBlockes receives an
                                // empty list and returns false, leaving the previously shown text
                                // unchanged.
                                topLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        manageTextBlockes(filteredTextBlocks);
                                    }
                                });




                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

        }catch (Exception e) {
            Log.i("DREG", Utils.getException(e));
        }



    }


}
