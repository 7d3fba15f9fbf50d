/*
 * Robolectric tests of the OCR screen, run with native graphics so the bitmaps drawn here really
 * contain the printed words for the text recogniser. picture draws words into a PNG in the cache
 * directory and returns its file Uri. The tests feed that picture in through the gallery, an image
 * share and the camera, and links reads the words that became ClickableSpans in the result. The
 * gallery test also checks the word popup, speech, copying and opening the details on Home.
 * picture always writes the same file name, so each call replaces the previous picture.
 */
package com.velmeren.spiraapps;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.Activity.OCRDepActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// OCR: a picture with printed words is read by the text recogniser; its words become links to their meanings
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrTest {

    @Test
    public void galleryPictureWordsOpenTheirMeaning() throws Exception {
        // storage was allowed on an earlier start, so the camera is the only permission asked for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DictionaryActivity home = AppRunner.start();
        home.findViewById(R.id.button_ocr).performClick();
        // The camera permission request arrives as a started activity. Its result is answered with
        // the camera granted, where 0 is the granted result code.
        Intent permissionRequest = shadowOf(home).getNextStartedActivity();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(home).receiveResult(permissionRequest, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0}));
        OCRDepActivity ocr = AppRunner.nextStarted(home, OCRDepActivity.class);

        ocr.findViewById(R.id.btn_gallery).performClick();
        Intent chooser = shadowOf(ocr).getNextStartedActivity();
        // The gallery result carries the picture's Uri as its data. Each recognised word becomes a
        // link, in reading order.
        shadowOf(ocr).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture("GOOD BOOK")));
        TextView text = ocr.findViewById(R.id.textView);
        assertEquals(Arrays.asList("GOOD", "BOOK"), links(text));

        // speech was set up for Hindi at start; the English word is spoken in English
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // The OCR screen's voice-data check is answered with PASS, and the engine's init success
        // is delivered by hand.
        shadowOf(ocr).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ((Spanned) text.getText()).getSpans(0, 4, ClickableSpan.class)[0].onClick(text);
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.view_popup).getVisibility());
        assertEquals("Good", ((TextView) ocr.findViewById(R.id.tv_word)).getText().toString());
        assertTrue(((TextView) ocr.findViewById(R.id.tv_meaning)).getText().toString().contains("अच्छा"));
        ocr.findViewById(R.id.button_text_to_speech).performClick();
        // Speaks the word as it was recognised, in upper case, with an English locale.
        assertEquals("GOOD", shadowOf(tts).getLastSpokenText());
        assertEquals("en", shadowOf(tts).getCurrentLanguage().getLanguage());

        ocr.findViewById(R.id.button_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) ocr.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the word, " : " and the meaning at the start of the clip.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("GOOD : अच्छा"));

        // Details opens DictionaryActivity with ACTION_SEND and the word, the same path
        // sharedTextIsLookedUpOnHome follows.
        ocr.findViewById(R.id.button_details).performClick();
        Intent details = shadowOf(ocr).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, details.getAction());
        assertEquals("GOOD", details.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharedPictureIsRead() throws Exception {
        AppRunner.start(); // the app has been opened once, so its dictionary is in place
        // The image comes as EXTRA_STREAM. The OCR screen is built directly from that intent, and
        // setup takes it through create, start and resume.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture("WATER"));
        OCRDepActivity ocr = Robolectric.buildActivity(OCRDepActivity.class, share).setup().get();
        assertEquals(Arrays.asList("WATER"), links(ocr.findViewById(R.id.textView)));
    }

    // the camera app writes the photo to the address it was given and returns no address of its own
    @Test
    public void cameraPhotoIsRead() throws Exception {
        OCRDepActivity ocr = openOcr();

        ocr.findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(ocr).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent supplies the address in EXTRA_OUTPUT. The test registers the picture's
        // bytes as that Uri's content so the app can read them, then returns an empty result
        // intent.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(ocr.getContentResolver()).registerInputStream(output, new FileInputStream(picture("WATER").getPath()));
        shadowOf(ocr).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList("WATER"), links(ocr.findViewById(R.id.textView)));
    }

    @Test
    public void blankGalleryPictureShowsNothingRecognized() throws Exception {
        OCRDepActivity ocr = openOcr();

        ocr.findViewById(R.id.btn_gallery).performClick();
        // An empty string draws a plain white picture, which brings up the "Nothing recognized"
        // message dialog.
        shadowOf(ocr).receiveResult(shadowOf(ocr).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture("")));
        assertEquals("Nothing recognized", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    // Opens the scan screen from Home, with every permission it asks for already given
    private static OCRDepActivity openOcr() {
        // Grants storage and camera first, so the button starts the OCR screen without asking for
        // any permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DictionaryActivity home = AppRunner.start();
        home.findViewById(R.id.button_ocr).performClick();
        return AppRunner.nextStarted(home, OCRDepActivity.class);
    }

    // A PNG of the words printed large in black on white
    private static Uri picture(String words) throws Exception {
        // A 900 by 300 bitmap, with text of size 100 drawn from x 40 on the baseline at y 180, so
        // capital letters fit inside it.
        Bitmap bitmap = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(100);
        canvas.drawText(words, 40, 180, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static List<String> links(TextView textView) {
        List<String> links = new ArrayList<>();
        // Returns an empty list when the text is not Spanned, for example when nothing was
        // recognised.
        if (textView.getText() instanceof Spanned) {
            Spanned text = (Spanned) textView.getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                links.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
            }
        }
        return links;
    }
}
