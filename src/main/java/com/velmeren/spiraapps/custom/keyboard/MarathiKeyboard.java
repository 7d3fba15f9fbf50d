/*
 * Builds a soft keyboard from an XML layout and replaces each key's Latin code with one or two
 * other codes, drawn as a large main glyph plus a small upper-right glyph in a typeface loaded
 * from the app's assets. The superclass parses the layout and calls createKeyFromXml once per key;
 * that method builds a LatinKey, whose constructor remaps the codes and installs one of three
 * drawables. The drawables read the key's pressed flag on every draw to pick their colours. The
 * key whose first code is the line-feed code is remembered, so that setImeOptions can later
 * restyle it for the editor's action.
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

public class MarathiKeyboard extends Keyboard {
    /**
     * The key created with code 10, or null if the layout has none; if several keys carry that
     * code, the last one parsed wins.
     */
    private Key mEnterKey;

    /**
     * Shared by all instances and read by every SpecialKeyDrawable; each constructor reloads it,
     * so the most recent load is the one in use.
     */
    public static Typeface typeface;

    // loads the shared typeface before the keys are created by the superclass constructor
    static private Context initilize(Context context) {
        // Java allows no statement before a super call, so this static helper runs inside the
        // constructor's argument list. That way the font exists before the superclass parses the
        // layout and constructs keys that use it.
        typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
        return context;
    }

    public MarathiKeyboard(Context context, int xmlLayoutResId) {
        // initilize is evaluated as an argument, so the typeface is set before the superclass
        // reads the layout and calls createKeyFromXml.
        super(initilize(context), xmlLayoutResId);
    }

    public MarathiKeyboard(Context context, int layoutTemplateResId,
                           CharSequence characters, int columns, int horizontalPadding) {
        // Same ordering as the other constructor: the typeface is loaded first, then the
        // superclass builds keys from the template and character list.
        super(initilize(context), layoutTemplateResId, characters, columns,
                horizontalPadding);
    }

    /**
     * Key whose codes and icon are rewritten at creation time; the label is then cleared so the
     * view draws the icon instead of text.
     */
    class LatinKey extends Key {
        public LatinKey(Resources res, Row parent, int x, int y,
                        XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            // isShifted() here is the enclosing keyboard's shift state at the moment of creation,
            // so the remapping happens only on an unshifted keyboard. Keys with null or empty
            // codes keep their layout settings untouched.
            if (codes != null && codes.length > 0 && !isShifted()) {
                // Switches on the code the XML gave the key. Each case sets codes so that the
                // first entry pairs with the main glyph and the second with the upper glyph passed
                // to SpecialKeyDrawable. For example, case 'q' yields codes {49, 2407}, drawn as
                // "1" in the middle with the second character small at the top right.
                switch (codes[0]) {
                    case 'a':
                        codes = new int[]{2380, 2324};
                        icon = new SpecialKeyDrawable(this, typeface, "\u094C", "\u0914", width, height);
                        break;
                    case 'b':
                        codes = new int[]{2379, 2323};
                        icon = new SpecialKeyDrawable(this, typeface, "\u094B", "\u0913", width, height);
                        break;
                    case 'c':
                        codes = new int[]{2364, 2334};
                        icon = new SpecialKeyDrawable(this, typeface, "\u093C", "\u091E", width, height);
                        break;
                    case 'd':
                        codes = new int[]{2366, 2310};
                        icon = new SpecialKeyDrawable(this, typeface, "\u093E", "\u0906", width, height);
                        break;
                    case 'e':
                        codes = new int[]{51, 2409};
                        icon = new SpecialKeyDrawable(this, typeface, "3", "\u0969", width, height);
                        break;
                    case 'f':
                        codes = new int[]{2368, 2312};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0940", "\u0908", width, height);
                        break;
                    case 'g':
                        codes = new int[]{2370, 2314};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0942", "\u090A", width, height);
                        break;
                    case 'h':
                        codes = new int[]{2348, 2349};
                        icon = new SpecialKeyDrawable(this, typeface, "\u092C", "\u092D", width, height);
                        break;
                    case 'i':
                        codes = new int[]{56, 2414};
                        icon = new SpecialKeyDrawable(this, typeface, "8", "\u096E", width, height);
                        break;
                    case 'j':
                        codes = new int[]{2361, 2329};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0939", "\u0919", width, height);
                        break;
                    case 'k':
                        codes = new int[]{2327, 2328};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0917", "\u0918", width, height);
                        break;
                    case 'l':
                        codes = new int[]{2342, 2343};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0926", "\u0927", width, height);
                        break;
                    case 'm':
                        codes = new int[]{2381, 2309};
                        icon = new SpecialKeyDrawable(this, typeface, "\u094D", "\u0905", width, height);
                        break;
                    case 'n':
                        codes = new int[]{2375, 2319};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0947", "\u090F", width, height);
                        break;
                    case 'o':
                        codes = new int[]{57, 2415};
                        icon = new SpecialKeyDrawable(this, typeface, "9", "\u096F", width, height);
                        break;
                    case 'p':
                        codes = new int[]{48, 2406};
                        icon = new SpecialKeyDrawable(this, typeface, "0", "\u0966", width, height);
                        break;
                    case 'q':
                        codes = new int[]{49, 2407};
                        icon = new SpecialKeyDrawable(this, typeface, "1", "\u0967", width, height);
                        break;
                    case 'r':
                        codes = new int[]{52, 2410};
                        icon = new SpecialKeyDrawable(this, typeface, "4", "\u096A", width, height);
                        break;
                    case 's':
                        codes = new int[]{2376, 2320};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0948", "\u0910", width, height);
                        break;
                    case 't':
                        codes = new int[]{53, 2411};
                        icon = new SpecialKeyDrawable(this, typeface, "5", "\u096B", width, height);
                        break;
                    case 'u':
                        codes = new int[]{55, 2413};
                        icon = new SpecialKeyDrawable(this, typeface, "7", "\u096D", width, height);
                        break;
                    case 'v':
                        codes = new int[]{2377, 2321};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0949", "\u0911", width, height);
                        break;
                    case 'w':
                        codes = new int[]{50, 2408};
                        icon = new SpecialKeyDrawable(this, typeface, "2", "\u0968", width, height);
                        break;
                    case 'x':
                        codes = new int[]{2337, 2338};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0921", "\u0922", width, height);
                        break;
                    case 'y':
                        codes = new int[]{54, 2412};
                        icon = new SpecialKeyDrawable(this, typeface, "6", "\u096C", width, height);
                        break;
                    case 'z':
                        codes = new int[]{2332, 2333};
                        icon = new SpecialKeyDrawable(this, typeface, "\u091C", "\u091D", width, height);
                        break;
                    case 'A':
                        codes = new int[]{2367, 2311};
                        icon = new SpecialKeyDrawable(this, typeface, "\u093F", "\u0907", width, height);
                        break;
                    case 'B':
                        codes = new int[]{2360, 2358};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0938", "\u0936", width, height);
                        break;
                    case 'C':
                        // Single-code cases such as this one pass an empty upper string, so only
                        // the main glyph is drawn.
                        codes = new int[]{2357};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0935", "", width, height);
                        break;
                    case 'D':
                        codes = new int[]{2346, 2347};
                        icon = new SpecialKeyDrawable(this, typeface, "\u092A", "\u092B", width, height);
                        break;
                    case 'E':
                        codes = new int[]{51, 2371};
                        icon = new SpecialKeyDrawable(this, typeface, "3", "\u0943", width, height);
                        break;
                    case 'F':
                        codes = new int[]{2352, 2353};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0930", "\u0931", width, height);
                        break;
                    case 'G':
                        codes = new int[]{2325, 2326};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0915", "\u0916", width, height);
                        break;
                    case 'H':
                        codes = new int[]{2340, 2341};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0924", "\u0925", width, height);
                        break;
                    case 'I':
                        codes = new int[]{56, 40};
                        icon = new SpecialKeyDrawable(this, typeface, "8", "(", width, height);
                        break;
                    case 'J':
                        codes = new int[]{2330, 2331};
                        icon = new SpecialKeyDrawable(this, typeface, "\u091A", "\u091B", width, height);
                        break;
                    case 'K':
                        codes = new int[]{2335, 2336};
                        icon = new SpecialKeyDrawable(this, typeface, "\u091F", "\u0920", width, height);
                        break;
                    case 'L':
                        codes = new int[]{2306, 2305};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0902", "\u0901", width, height);
                        break;
                    case 'M':
                        codes = new int[]{2351, 2399};
                        icon = new SpecialKeyDrawable(this, typeface, "\u092F", "\u095F", width, height);
                        break;
                    case 'N':
                        codes = new int[]{2359};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0937", "", width, height);
                        break;
                    case 'O':
                        codes = new int[]{57, 41};
                        icon = new SpecialKeyDrawable(this, typeface, "9", ")", width, height);
                        break;
                    case 'P':
                        codes = new int[]{48, 2307};
                        icon = new SpecialKeyDrawable(this, typeface, "0", "\u0903", width, height);
                        break;
                    case 'Q':
                        codes = new int[]{49, 2317};
                        icon = new SpecialKeyDrawable(this, typeface, "1", "\u090D", width, height);
                        break;
                    case 'R':
                        codes = new int[]{52};
                        icon = new SpecialKeyDrawable(this, typeface, "4", "", width, height);
                        break;
                    case 'S':
                        codes = new int[]{2369, 2313};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0941", "\u0909", width, height);
                        break;
                    case 'T':
                        codes = new int[]{53};
                        icon = new SpecialKeyDrawable(this, typeface, "5", "", width, height);
                        break;
                    case 'U':
                        codes = new int[]{55, 2315};
                        icon = new SpecialKeyDrawable(this, typeface, "7", "\u090B", width, height);
                        break;
                    case 'V':
                        codes = new int[]{2354, 2355};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0932", "\u0933", width, height);
                        break;
                    case 'W':
                        codes = new int[]{50, 2373};
                        icon = new SpecialKeyDrawable(this, typeface, "2", "\u0945", width, height);
                        break;
                    case 'X':
                        codes = new int[]{2344};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0928", "", width, height);
                        break;
                    case 'Y':
                        codes = new int[]{54};
                        icon = new SpecialKeyDrawable(this, typeface, "6", "", width, height);
                        break;
                    case 'Z':
                        codes = new int[]{2350, 2339};
                        icon = new SpecialKeyDrawable(this, typeface, "\u092E", "\u0923", width, height);
                        break;
                    case '.':
                        // The char ',' widens to its int code, so the first entry is the comma and
                        // the second is the code drawn as the upper glyph.
                        codes = new int[]{',', 2404};
                        icon = new SpecialKeyDrawable(this, typeface, ",", "\u0964", width, height);
                        break;
                    // Keys not listed above keep their codes. A key without an icon gets its label
                    // drawn as plain text. A key with an icon keeps that drawable, wrapped so it
                    // is drawn through the same Drawable interface.
                    default:
                        if (icon == null) {
                            // The codes.length check is always true here, because the enclosing if
                            // already needs a non-empty array; label is read before it is cleared
                            // below.
                            icon = new DefaultKeyDrawable(this, codes.length > 0 ? label.toString() : "", width, height);
                        } else {
                            icon = new IconDrawable(this, icon, width, height);
                        }
                        break;
                }

                // Cleared for every remapped key, so from here on the icon alone shows the key's
                // contents.
                label = null;
            }
        }

        @Override
        public boolean isInside(int x, int y) {
            // For a cancel key the touch is tested as if it were 10 pixels higher. For example, a
            // touch at y = 50 is checked at y = 40, which moves that key's hit area downward. All
            // other keys use the raw y.
            return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10 : y);
        }

        @Override
        public void onReleased(boolean inside) {
            // Adds nothing to the superclass behaviour; it is kept as an override point for
            // release handling.
            super.onReleased(inside);
        }
    }

    /**
     * Wraps an existing key icon and forwards sizing, drawing, alpha, colour filter and opacity to
     * it. Only the wrapped drawable's bounds are copied; the width and height arguments are not
     * read.
     */
    class IconDrawable extends Drawable {
        private final LatinKey latinKey;
        private final Drawable drawable;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
            this.latinKey = latinKey;
            this.drawable = drawable;
            // Takes its bounds from the inner drawable once, at construction. Bounds set on the
            // inner drawable later are not copied again.
            this.setBounds(drawable.getBounds());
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
            // Draws the inner drawable with its own bounds, not this wrapper's.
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

    /**
     * Draws two strings for a key: the main one in the middle, lower half, and a smaller upper one
     * near the top-right corner. Both are centred on their x position and vertically centred on a
     * fixed fraction of the height.
     */
    class SpecialKeyDrawable extends Drawable {
        private final String textUpper;
        private final Paint paintUpper;
        private final String textMain;
        private final Paint paintMain = new Paint();
        private final LatinKey latinKey;
        private Paint.FontMetrics fmUpper;
        private Paint.FontMetrics fmMain;

        public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String main, String upper, int width, int height) {
            this.latinKey = latinKey;
            this.textMain = main;
            this.textUpper = upper;

            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(typeface);
            // Copied before any size is set, so the upper paint shares anti-aliasing, bold, fill,
            // centre alignment and typeface, but gets its own text size. Colours are set later, in
            // draw.
            paintUpper = new Paint(this.paintMain);
            // Sizes follow the key height. For example, a 140-pixel key gets 70-pixel main text
            // and 42-pixel upper text.
            paintMain.setTextSize(height * 0.5f);
            paintUpper.setTextSize(height * 0.3f);

            // Bounds start at the origin with the key's size, so the drawing uses coordinates
            // local to the key.
            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            this.setBounds(bounds);

            // Metrics are captured once, after the sizes are fixed; a later change of text size
            // would not update them.
            fmMain = paintMain.getFontMetrics();
            fmUpper = paintUpper.getFontMetrics();
        }

        @Override
        public int getIntrinsicWidth() {
            return this.getBounds().width();
        }

        @Override
        public int getIntrinsicHeight() {
            return this.getBounds().height();
        }

        @Override
        public void draw(Canvas canvas) {
            // Colours are chosen on every draw from the key's current pressed flag, so a press and
            // its release show without rebuilding the drawable.
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            } else {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xff06a8e1);
            }

            Rect bounds = this.getBounds();
            // The main text is centred at half the width and 5/7 of the height. Subtracting half
            // of (ascent + descent) moves the baseline so the glyph's vertical centre sits on that
            // line. For example, a 75 by 140 key puts x at 37 after integer division and the
            // centre line at 100.
            canvas.drawText(textMain, bounds.width() / 2, (bounds.height() * 5 / 7) - (fmMain.ascent + fmMain.descent) / 2f, paintMain);
            // The upper text is centred at 3/4 of the width and 1/4 of the height. With a 75 by
            // 140 key that is x = 56 and a centre line at y = 35, both from integer division.
            canvas.drawText(textUpper, (bounds.width() * 3 / 4), (bounds.height() * 1 / 4) - (fmUpper.ascent + fmUpper.descent) / 2f, paintUpper);
        }

        @Override
        public void setAlpha(int alpha) {
            // Applied to the main paint alone; the upper paint keeps its own alpha.
            paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            // Like setAlpha, this changes only the main text's paint.
            paintMain.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Draws a key's original label as one centred string in the default typeface. The font size
     * depends on how long that label is.
     */
    class DefaultKeyDrawable extends Drawable {
        private final String textMain;
        private final Paint paintMain = new Paint();
        private final LatinKey latinKey;
        private Paint.FontMetrics fmMain;

        public DefaultKeyDrawable(LatinKey latinKey, String main, int width, int height) {
            this.latinKey = latinKey;
            this.textMain = main;

            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);
            // Labels longer than one character scale with the smaller side, and single characters
            // scale with the height. For example, an 80 by 120 key gives 24-pixel text for "abc"
            // and 42-pixel text for "a". An empty label takes the single-character branch.
            if (main.length() > 1) {
                paintMain.setTextSize(Math.min(width, height) * 0.3f);
            } else {
                paintMain.setTextSize(height * 0.35f);
            }

            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            this.setBounds(bounds);

            fmMain = paintMain.getFontMetrics();
        }

        @Override
        public int getIntrinsicWidth() {
            return this.getBounds().width();
        }

        @Override
        public int getIntrinsicHeight() {
            return this.getBounds().height();
        }

        @Override
        public void draw(Canvas canvas) {
            // Pressed keys draw white text and unpressed keys draw black text; this is checked
            // again on each draw.
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
            } else {
                paintMain.setColor(Color.BLACK);
            }

            Rect bounds = this.getBounds();
            // Centred horizontally at half the width. The baseline is offset by half of (ascent +
            // descent) so the glyph's middle lands on half the height.
            canvas.drawText(textMain, bounds.width() / 2, bounds.height() / 2 - (fmMain.ascent + fmMain.descent) / 2f, paintMain);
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
     * Called by the superclass for each key while it parses the layout, so every key on this
     * keyboard is a LatinKey.
     */
    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                XmlResourceParser parser) {
        Key key = new LatinKey(res, parent, x, y, parser);
        // The check reads the codes after LatinKey has remapped them. A layout key with code 10
        // falls through to the default branch, keeps its code and is captured here; this also
        // requires codes to be non-empty.
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }

    /**
     * This looks at the ime options given by the current editor, to set the
     * appropriate label on the keyboard's enter key (if it has one).
     */
    public void setImeOptions(Resources res, int options) {
        // Does nothing when the layout has no key with code 10.
        if (mEnterKey == null) {
            return;
        }

        // Masking with both the action bits and IME_FLAG_NO_ENTER_ACTION means that an action
        // combined with that flag matches no case. For example, IME_ACTION_SEARCH with the flag
        // falls to the default return icon.
        switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                // The label branches clear icon and iconPreview and set only a text label. The
                // icon installed by LatinKey is dropped, so this key is drawn from its label from
                // then on.
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_go_key);
                break;
            case EditorInfo.IME_ACTION_NEXT:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_next_key);
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                // Replaces the key's drawable with a resource icon and clears the label. Unlike
                // the label branches, it leaves iconPreview unchanged.
                mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
                mEnterKey.label = null;
                break;
            case EditorInfo.IME_ACTION_SEND:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_send_key);
                break;
            default:
                // Also used for IME_ACTION_DONE, IME_ACTION_NONE and any other masked value: the
                // return icon replaces whatever drawable the key had, and the label is cleared.
                mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
                mEnterKey.label = null;
                break;
        }
    }
}
