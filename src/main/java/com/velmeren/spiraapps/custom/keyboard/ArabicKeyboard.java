/*
 * Builds an Arabic soft keyboard on top of the platform Keyboard class by re-labelling each key
 * parsed from the layout XML. During the superclass constructor, every key goes through
 * createKeyFromXml, which builds a LatinKey; when the keyboard is not shifted, that key maps its
 * Latin code to one or two characters and installs a drawable that paints them. The static
 * typeface and handler must be set before any key is built, so both constructors route their
 * Context through initilize first. After construction, setImeOptions can relabel the enter key
 * captured during parsing, according to the editor's action.
 */
package com.velmeren.spiraapps.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.velmeren.spiraapps.R;
import com.velmeren.spiraapps.languagehandlers.ArabicHandler;

public class ArabicKeyboard extends Keyboard {
    /**
     * Static rather than instance fields because LatinKey constructors read them while the
     * superclass constructor is still running, before any instance field of this class could be
     * assigned; each construction replaces the shared values.
     */
    public static ArabicHandler arabicHandler;
    public static Typeface typeface;

    /**
     * Declared without an initializer, so the value assigned from createKeyFromXml during super()
     * is not overwritten when this class's field initialization runs afterwards; it holds the last
     * key with code 10 if there are several.
     */
    private Key mEnterKey;

    public ArabicKeyboard(Context context, int id) {
        super(initilize(context), id);
    }

    public ArabicKeyboard(Context context, int id, CharSequence label, int columns, int width) {
        super(initilize(context), id, label, columns, width);
    }

    /**
     * Runs as the argument to super(...), which is the only way to run code before the superclass
     * constructor parses keys; it loads the typeface asset and creates the handler, then passes
     * the context through unchanged.
     */
    private static Context initilize(Context context) {
        arabicHandler = new ArabicHandler();

        typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
        return context;
    }

    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        Key key = new LatinKey(res, parent, x, y, parser);
        // Code 10 is the newline character, so this remembers the layout's enter key for
        // setImeOptions.
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }

    /**
     * Has no effect if the layout has no key with code 10; call it whenever the target editor
     * changes so the enter key matches that editor's action.
     */
    public void setImeOptions(Resources res, int options) {
        if (mEnterKey != null) {
            // Masking with IME_FLAG_NO_ENTER_ACTION as well as the action bits means that, when
            // the flag is set, the value matches none of the action constants and falls to
            // default, showing the return icon.
            switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                case EditorInfo.IME_ACTION_GO:
                    mEnterKey.iconPreview = null;
                    mEnterKey.icon = null;
                    mEnterKey.label = res.getText(R.string.label_go_key);
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    mEnterKey.iconPreview = null;
                    mEnterKey.icon = null;
                    mEnterKey.label = res.getText(R.string.label_next_key);
                    break;
                // Unlike the text-label cases, the search and default branches swap in an icon and
                // leave iconPreview as it was.
                case EditorInfo.IME_ACTION_SEARCH:
                    mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
                    mEnterKey.label = null;
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    mEnterKey.iconPreview = null;
                    mEnterKey.icon = null;
                    mEnterKey.label = res.getText(R.string.label_send_key);
                    break;
                default:
                    mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
                    mEnterKey.label = null;
                    break;
            }
        }
    }

    /**
     * Each key is built from the layout XML and then, when the keyboard is not shifted, replaced
     * by an Arabic mapping; in shifted state the XML label and codes stay as parsed.
     */
    class LatinKey extends Keyboard.Key {
        public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            if (codes != null && codes.length > 0 && !isShifted()) {
                // Maps the Latin key code to an Arabic main character and an optional upper character
                String main = null;
                // For a mapped key, the string's first character becomes the key's main code and
                // drawn character, and its second becomes the alternate code drawn above it. For
                // example, 'E' maps to a two-character string, giving codes of length two with "3"
                // drawn large and the second character drawn above it; 'L' maps to "-", giving a
                // single code and no upper text.
                switch (codes[0]) {
                    case '.':
                        main = ",.";
                        break;
                    case 'A':
                        main = "ض\u064E";
                        break;
                    case 'B':
                        main = "\u062d\u061b";
                        break;
                    case 'C':
                        main = "ه";
                        break;
                    case 'D':
                        main = "ش\u0650";
                        break;
                    case 'E':
                        main = "3\u0663";
                        break;
                    case 'F':
                        main = "س\u064D";
                        break;
                    case 'G':
                        main = "ئ";
                        break;
                    case 'H':
                        main = "ء";
                        break;
                    case 'I':
                        main = "8\u0668";
                        break;
                    case 'J':
                        main = "ؤ";
                        break;
                    case 'K':
                        main = "ذ";
                        break;
                    case 'L':
                        main = "-";
                        break;
                    case 'M':
                        main = "د";
                        break;
                    case 'N':
                        main = "\u062c";
                        break;
                    case 'O':
                        main = "9\u0669";
                        break;
                    case 'P':
                        main = "0\u0660";
                        break;
                    case 'Q':
                        main = "1\u0661";
                        break;
                    case 'R':
                        main = "4\u0664";
                        break;
                    case 'S':
                        // This mapping has three characters; only the first two are read below, so
                        // the third affects neither the codes nor the drawing.
                        main = "\u0635\u064b\u064b";
                        break;
                    case 'T':
                        main = "5\u0665";
                        break;
                    case 'U':
                        main = "7\u0667";
                        break;
                    case 'V':
                        main = "خ";
                        break;
                    case 'W':
                        main = "2\u0662";
                        break;
                    case 'X':
                        main = "\\";
                        break;
                    case 'Y':
                        main = "6\u0666";
                        break;
                    case 'Z':
                        main = "=";
                        break;
                    case 'a':
                        main = "ي";
                        break;
                    case 'b':
                        main = "و,";
                        break;
                    case 'c':
                        main = "ى\u0622";
                        break;
                    case  'd':
                        // The 'd' and 'x' keys set their codes and drawable directly instead of
                        // going through main, because their display text comes from
                        // arabicHandler.formatToDisplay and their codes include CustomKeyboard
                        // constants rather than literal characters.
                        label = null;
                        codes = new int[] {'ل', CustomKeyboard.AR_1};
                        icon = new SpecialKeyDrawable(this, typeface, "ل", arabicHandler.formatToDisplay("ل\u0623"), width, height);
                        break;
                    case 'e':
                        main = "ف";
                        break;
                    case 'f':
                        main = "ا\u0623";
                        break;
                    case 'g':
                        main = "ت\u0640";
                        break;
                    case 'h':
                        main = "ن\u060C";
                        break;
                    case 'i':
                        main = "\u062d\u061b";
                        break;
                    case 'j':
                        main = "م";
                        break;
                    case 'k':
                        main = "ك";
                        break;
                    case 'l':
                        main = "ط";
                        break;
                    case 'm':
                        main = "ظ\u061F";
                        break;
                    case 'n':
                        main = "ز.";
                        break;
                    case 'o':
                        main = "ج";
                        break;
                    case 'p':
                        main = "د";
                        break;
                    case 'q':
                        main = "ث\u064F";
                        break;
                    case 'r':
                        main = "غ\u0625";
                        break;
                    case 's':
                        main = "ب";
                        break;
                    case 't':
                        main = "ع";
                        break;
                    case 'u':
                        main = "\u062e";
                        break;
                    case 'v':
                        main = "ة";
                        break;
                    case 'w':
                        main = "ق\u064C";
                        break;
                    case 'x':
                        label = null;
                        codes = new int[] {CustomKeyboard.AR_2, CustomKeyboard.AR_3};
                        icon = new SpecialKeyDrawable(this, typeface, arabicHandler.formatToDisplay("\u0644\u0627"), arabicHandler.formatToDisplay("\u0644\u0622"), width, height);
                        break;
                    case 'y':
                        main = "ه";
                        break;
                    case 'z':
                        main = "ر";
                        break;
                    // Any key code not listed here keeps its XML codes. An icon key gets its icon
                    // wrapped, and a text key gets its label drawn by DefaultKeyDrawable; the
                    // label is cleared in both cases so only the drawable is shown.
                    default:
                        if (icon != null) {
                            this.label = null;
                            icon = new IconDrawable(this, icon, width, height);
                        } else {
                            final String label = codes.length > 0 ? this.label.toString() : "";
                            icon = new DefaultKeyDrawable(this, label, width, height);
                            this.label = null;
                        }
                        break;
                }
                // The label is cleared so the keyboard view draws the icon in its place, which
                // paints the characters itself with the custom typeface.
                if (main != null) {
                    label = null;
                    if (main.length() == 1) {
                        codes = new int[]{main.charAt(0)};
                        icon = new SpecialKeyDrawable(this, typeface, main.substring(0, 1), "", width, height);
                    } else if (main.length() >= 2) {
                        codes = new int[]{main.charAt(0), main.charAt(1)};
                        icon = new SpecialKeyDrawable(this, typeface, main.substring(0, 1), main.substring(1, 2), width, height);
                    } else {
                        codes = new int[]{};
                        icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
                    }
                }
            }
        }

        @Override
        public boolean isInside(int x, int y) {
            // For the DONE key, the touch point is tested 10 pixels higher, so the key responds to
            // touches from 10 pixels below its top edge down to 10 pixels below its bottom edge.
            return super.isInside(x, codes[0] == KEYCODE_DONE ? y - 10 : y);
        }

        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
    }

    /**
     * Paints a large main character in the lower part of the key and a smaller alternate character
     * above it; colours switch with the key's pressed state on every draw.
     */
    class SpecialKeyDrawable extends Drawable {
        private final Paint paintMain = new Paint();
        private final Paint paintUpper;

        private final LatinKey latinKey;

        private final String textMain, textUpper;
        private Paint.FontMetrics fmMain, fmUpper;

        public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String main, String upper, int width, int height) {
            this.latinKey = latinKey;
            textMain = main;
            textUpper = upper;
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(typeface);

            // The copy is taken before any text size is set, so both paints share anti-aliasing,
            // fake bold, fill style, centre alignment and typeface, and then get different sizes.
            paintUpper = new Paint(paintMain);

            // Sizes scale with key height: a 100-pixel key gives a 50-pixel main text and a
            // 45-pixel upper text.
            paintMain.setTextSize(height * 0.5f);
            paintUpper.setTextSize(height * 0.45f);
            final Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            // Bounds are fixed to the key's size here, and getIntrinsicWidth and
            // getIntrinsicHeight report them back, so the drawable always matches the key
            // dimensions given at construction.
            setBounds(bounds);
            // Metrics are read after setTextSize so they match the sizes used in draw; they are
            // cached and not recomputed.
            fmMain = paintMain.getFontMetrics();
            fmUpper = paintUpper.getFontMetrics();
        }

        @Override
        public int getIntrinsicWidth() {
            return getBounds().width();
        }

        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
        }

        @Override
        public void draw(Canvas canvas) {
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            } else {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xff06a8e1);
            }
            final Rect clipRect = getBounds();

            // Subtracting half of (ascent + descent) moves the text's visual centre onto the
            // target line, because ascent is negative. The target is 4/5 of the height in integer
            // arithmetic, so a 70-pixel key centres the main character at 56.
            canvas.drawText(textMain, clipRect.width() / 2,
                    clipRect.height() * 4/5 - (fmMain.ascent + fmMain.descent) / 2.0f,
                    paintMain);

            // Certain upper characters get their own centre line to sit differently above the main
            // character. For a 70-pixel key, the first group goes to 40 (4/7), the second to 21
            // (3/10), the single one to 23 (1/3), and all others to 30 (3/7), each using integer
            // division.
            float upperY;
            if ("\u064f".equals(textUpper) || "\u064c".equals(textUpper) || "\u064b".equals(textUpper) ||
                    "\u064e".equals(textUpper)) {
                upperY = clipRect.height() * 4 / 7;
            } else if ("\u064d".equals(textUpper) || "\u0650".equals(textUpper)) {
                upperY = clipRect.height() * 3 / 10;
            } else if ("\u0625".equals(textUpper)) {
                upperY = clipRect.height() / 3;
            } else {
                upperY = clipRect.height() * 3 / 7;
            }
            canvas.drawText(textUpper, clipRect.width() / 2, upperY - (fmUpper.ascent + fmUpper.descent) / 2.0f, paintUpper);
        }

        @Override
        public void setAlpha(int alpha) {
            paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paintMain.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Draws a key's original XML label as a single centred line of text in the default typeface,
     * white when pressed and black otherwise.
     */
    class DefaultKeyDrawable extends Drawable {
        private final Paint paintMain = new Paint();

        private final LatinKey latinKey;

        private final String textMain;
        private Paint.FontMetrics fmMain;

        public DefaultKeyDrawable(LatinKey latinKey, String main, int width, int height) {
            this.latinKey = latinKey;
            textMain = main;
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);
            // Multi-character labels are sized from the smaller side so longer text fits. A 120×80
            // key gives 0.3 × 80 = 24 for "abc" and 0.35 × 80 = 28 for a single character.
            if (main.length() > 1) {
                paintMain.setTextSize(0.3f * Math.min(width, height));
            } else {
                paintMain.setTextSize(height * 0.35f);
            }
            final Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            setBounds(bounds);
            fmMain = paintMain.getFontMetrics();
        }

        @Override
        public int getIntrinsicWidth() {
            return getBounds().width();
        }

        @Override
        public int getIntrinsicHeight() {
            return getBounds().height();
        }

        @Override
        public void draw(Canvas canvas) {
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
            } else {
                paintMain.setColor(Color.BLACK);
            }
            final Rect clipRect = getBounds();
            // The text is centred both horizontally and vertically, using the same ascent and
            // descent offset as the special keys but at half the height.
            canvas.drawText(textMain, clipRect.width() / 2,
                    clipRect.height() / 2 - (fmMain.ascent + fmMain.descent) / 2.0f,
                    paintMain);
        }

        @Override
        public void setAlpha(int alpha) {
            paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paintMain.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Wraps a key's original icon and forwards drawing, alpha, colour filter, opacity and
     * intrinsic size to it.
     */
    class IconDrawable extends Drawable {
        private final LatinKey latinKey;
        private final Drawable drawable;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
            this.latinKey = latinKey;
            this.drawable = drawable;
            // Takes its bounds from the wrapped drawable rather than from the width and height
            // arguments, so it is drawn wherever the original icon's bounds put it.
            setBounds(drawable.getBounds());
        }

        @Override
        public int getIntrinsicWidth() {
            return drawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return drawable.getIntrinsicHeight();
        }

        @Override
        public void draw(Canvas canvas) {
            drawable.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
            drawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            drawable.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return drawable.getOpacity();
        }
    }
}
