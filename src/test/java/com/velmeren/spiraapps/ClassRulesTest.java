package com.velmeren.spiraapps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.navigation.NavigationView;
import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.browser.FileDialog;
import com.velmeren.spiraapps.languagehandlers.ArabicFarsiUrduGlyphUtils;
import com.velmeren.spiraapps.languagehandlers.ArabicHandler;
import com.velmeren.spiraapps.languagehandlers.BanglaHandler;
import com.velmeren.spiraapps.languagehandlers.HebrewHandler;
import com.velmeren.spiraapps.ui.NumberPicker;
import com.velmeren.spiraapps.ui.SlidingDrawer;
import com.velmeren.spiraapps.utils.ImageUtils;
import com.velmeren.spiraapps.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Issue 4: the rules held by the app's own new classes, each through the screen that uses it
@RunWith(RobolectricTestRunner.class)
public class ClassRulesTest {

    // UndoRedoManager: Previous walks back one word at a time and stops at the first; a new search drops the Next words
    @Test
    public void previousAndNextKeepTheSearchOrder() {
        DictionaryActivity activity = AppRunner.start();
        DatabaseTest.search(activity, "good");
        DatabaseTest.search(activity, "book");
        DatabaseTest.search(activity, "run");
        TextView input = activity.findViewById(R.id.input_text_view);

        // From Run, the last search, Previous shows the word before it.
        press(activity, R.id.loutPreview);
        assertEquals("Book", input.getText().toString());
        press(activity, R.id.loutPreview);
        assertEquals("Good", input.getText().toString());
        // At the first word, Previous keeps Good in the field and only toasts not_found.
        press(activity, R.id.loutPreview);
        assertEquals("Good", input.getText().toString());
        assertEquals(activity.getString(R.string.not_found), toastText());

        press(activity, R.id.loutNext);
        assertEquals("Book", input.getText().toString());
        // Searching while Book is shown drops Run, the word Next would have reached.
        DatabaseTest.search(activity, "water");
        press(activity, R.id.loutNext);
        // The field keeps the word as typed, in lower case, since Next found nothing to put there.
        assertEquals("water", input.getText().toString());
        assertEquals(activity.getString(R.string.not_found), toastText());
    }

    // SlidingDrawer: a Hindi word opens the drawer (S>E), an English word closes it (E>S), and the open listener
    // runs once per real change
    @Test
    public void sharedWordsTurnTheDirectionSwitch() {
        // Started through a controller so that later shares can be delivered with newIntent.
        ActivityController<DictionaryActivity> controller = AppRunner.start(AppRunner.launchIntent());
        DictionaryActivity activity = controller.get();
        SlidingDrawer drawer = activity.findViewById(R.id.sliding_drawer);
        RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) activity.findViewById(R.id.tv_switch_1).getLayoutParams();
        int closedMargin = margin.leftMargin;
        // Dialogs already shown at start are counted, so only those the shares bring are compared.
        int dialogs = ShadowDialog.getShownDialogs().size();

        share(controller, "अच्छा");
        // Child 1 is the open S>E side; the switch label's left margin moves to 0 with it.
        assertEquals(1, drawer.getDisplayedChild());
        assertEquals(0, margin.leftMargin);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // The one new dialog is the keyboard choice, recognised by its radio group.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rg_keyboard) != null);
        share(controller, "किताब");
        // A second Hindi word leaves the drawer open, so no further dialog comes.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        share(controller, "good");
        assertEquals(0, drawer.getDisplayedChild());
        // Closing the drawer restores the margin read before any share.
        assertEquals(closedMargin, margin.leftMargin);
    }

    // ArabicHandler and its Urdu/Farsi subclass join letters by their neighbours; HebrewHandler marks punctuation
    // right-to-left; both find the numbers in the text (Utils.findNumbers) to keep their digits in order
    @Test
    public void glyphsJoinByTheirNeighbours() {
        assertEquals("\uFEB3\uFEFC\uFEE1", new ArabicHandler().formatToDisplay("سلام"));
        assertEquals("\uFB58\uFE8E\uFB90\uFEB4\uFE98\uFE8E\uFEE5", new ArabicFarsiUrduGlyphUtils().formatToDisplay("پاکستان"));
        assertEquals("שלום,\u200f עולם!\u200f", new HebrewHandler().formatToDisplay("שלום, עולם!"));
        // Only the digit runs are returned, in the order they appear.
        assertArrayEquals(new String[]{"12", "2024"}, Utils.findNumbers("page 12 of 2024"));
    }

    // Language handlers: each number is turned once, even one that starts a later number; punctuation after
    // punctuation stays single; Bangla typed with the e-kar before its consonant composes the o-kar once, and a
    // conjunct is shown by its own glyph, not by that of a shorter conjunct it starts with
    @Test
    public void handlersKeepEveryCharacterOnce() {
        // "10" becomes "01" and "100" becomes "001"; the 10 at the start of 100 is not turned a
        // second time.
        assertEquals("01 \uFEED 001", new ArabicHandler().formatToDisplay("10 و 100"));
        assertEquals("מה?\u200f!\u200f", new HebrewHandler().formatToDisplay("מה?!"));
        // Typed as e-kar, ka, aa-kar: the two signs around ka compose one o-kar after it.
        assertEquals("কোল", new BanglaHandler().formatInput("েকাল"));
        assertEquals("e¯‘", new BanglaHandler().formatToDisplay("বস্তু"));
    }

    // NumberPicker: Settings shows the font factor 5..20 as 50..200; only a change by the user stores the factor
    // (under Robolectric the picker's listener is held by its shadow, which stands for the user's scroll)
    @Test
    public void fontSizePickerStoresTheChosenFactor() {
        DictionaryActivity activity = AppRunner.start();
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
        AppRunner.waitFor(() -> activity.findViewById(R.id.english_font_size) != null);
        NumberPicker picker = activity.findViewById(R.id.english_font_size);
        String[] shown = picker.getDisplayedValues();
        assertEquals("50", shown[0]);
        // Displayed values are indexed from the minimum, so the last one, at max - min, reads 200.
        assertEquals("200", shown[picker.getMaxValue() - picker.getMinValue()]);
        assertEquals("100", shown[picker.getValue() - picker.getMinValue()]);
        // Opening Settings stores nothing, so the key is still absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("KEY_FONT_FACTOR_ENGLISH"));

        // The new value 15 is stored as 15 / 10 = 1.5.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 10, 15);
        assertEquals(1.5f, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("KEY_FONT_FACTOR_ENGLISH", 0), 0);
    }

    // ImageUtils: the OCR screen decodes a photo scaled down to the size it asks for and turns it a quarter
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsScaledAndRotated() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Red covers a quarter of the width and a quarter of the height: 100 by 50 of 400 by 200.
        new Canvas(photo).drawRect(0, 0, 100, 50, red);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The 400x200 photo asked for at 100x100 decodes at half size, 200x100; halving again
        // would give 100x50.
        Bitmap decoded = ImageUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(), 100, 100);
        assertEquals(200, decoded.getWidth());
        assertEquals(100, decoded.getHeight());
        Bitmap rotated = ImageUtils.rotateBitmap(decoded, 90);
        assertEquals(100, rotated.getWidth());
        assertEquals(200, rotated.getHeight());
        // Turned clockwise, the red corner (0..49 by 0..24 after decoding) lands top right at x
        // 75..99, y 0..49. So (90, 10) is red and (10, 10) is white.
        assertEquals(Color.RED, rotated.getPixel(90, 10));
        assertEquals(Color.WHITE, rotated.getPixel(10, 10));
    }

    // FileDialog: started as DictionaryActivity starts it to choose a backup folder (browseFolderToBackup has no
    // caller, so it is called by reflection); the chosen folder comes back in RESULT_PATH and the backup is written there
    @Test
    public void chosenFolderReceivesTheBackup() throws Exception {
        DictionaryActivity activity = AppRunner.start();
        File folder = new File(Environment.getExternalStorageDirectory(), "Backups");
        // Created before browsing so that the dialog lists it.
        folder.mkdirs();
        Method browse = DictionaryActivity.class.getDeclaredMethod("browseFolderToBackup");
        browse.setAccessible(true);
        browse.invoke(activity);

        // The intent DictionaryActivity asked to start is replayed into a real FileDialog.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        FileDialog dialog = Robolectric.buildActivity(FileDialog.class, request).setup().get();
        ListView list = dialog.findViewById(R.id.lv_files);
        int position = -1;
        for (int i = 0; i < list.getCount(); i++) {
            // Folders are listed with a trailing slash.
            if ("Backups/".equals(list.getItemAtPosition(i))) {
                position = i;
            }
        }
        shadowOf(list).performItemClick(position);
        dialog.findViewById(R.id.button_select).performClick();
        assertTrue(dialog.isFinishing());
        // The path comes back as the absolute folder path, without the slash.
        assertEquals(folder.getAbsolutePath(), shadowOf(dialog).getResultIntent().getStringExtra("RESULT_PATH"));

        // Hands the dialog's result back to the activity, as the system does on return.
        shadowOf(activity).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        AppRunner.waitFor(() -> new File(folder, "backup.txt").length() > 0);
    }

    // Presses Previous or Next and waits for the word it shows, if any
    private static void press(DictionaryActivity activity, int id) {
        TextView output = activity.findViewById(R.id.output_view);
        // Output and toasts are cleared first, so the wait sees only what this press brings.
        output.setText("");
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        AppRunner.waitFor(() -> toastText() != null || output.getText().length() > 0);
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    private static void share(ActivityController<DictionaryActivity> controller, String word) {
        controller.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, word).setType("text/plain"));
        AppRunner.waitFor(() -> true);
    }
}
