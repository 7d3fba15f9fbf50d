/*
 * Builds an on-screen keyboard from an XML layout in which letter keys and the period key are
 * remapped to other code points and drawn with a font loaded from the app's assets. The
 * constructors load that font into a static field before the superclass parses the layout, because
 * parsing calls createKeyFromXml, and each LatinKey it creates builds its drawable from the font.
 * Each remapped LatinKey replaces its codes with one or two new code points and replaces its label
 * with a drawable that paints both. Other keys get a plain-text drawable or a wrapper around their
 * XML icon. The key whose code is line feed is remembered during parsing so that setImeOptions can
 * later relabel it for the editor's action, and every drawable reads its key's pressed flag at
 * draw time to pick colours.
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

public class GujaratiKeyboard extends Keyboard {

    /**
     * Shared by every instance and overwritten each time a keyboard is constructed, so the most
     * recent load wins. LatinKey reads it while the layout is being parsed.
     */
    public static Typeface typeface;

    /**
     * Called inside the super(...) argument list, so it runs before Keyboard's constructor parses
     * the layout and creates keys. It returns the context unchanged only so the call can sit in
     * that argument position.
     */
    private static Context initilize(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
        return context;
    }

    /**
     * Holds the last parsed key whose first code is 10 (line feed). It stays null if the layout
     * has no such key, and setImeOptions then does nothing.
     */
    private Key mEnterKey;

    public GujaratiKeyboard(Context context, int xmlLayoutResId) {
        super(initilize(context), xmlLayoutResId);
    }

    public GujaratiKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
        // Goes through initilize like the other constructor, so the static typeface is set before
        // the superclass builds any keys.
        super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);
    }

    /**
     * This looks for the enter key on the keyboard
     */
    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                XmlResourceParser parser) {
        // Every key parsed from XML becomes a LatinKey, so the remapping and custom drawables
        // apply to the whole layout.
        LatinKey key = new LatinKey(res, parent, x, y, parser);
        // Checked after the LatinKey constructor has run. Code 10 has no case in its remap switch,
        // so the line-feed key keeps its code and is caught here.
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }

    /**
     * This changes the appearance of the enter key depending on the options
     */
    public void setImeOptions(Resources res, int options) {
        if (mEnterKey != null) {
            // The mask keeps the action bits plus the no-enter-action flag. When the flag is set,
            // the value matches no single action constant. For example, IME_ACTION_GO combined
            // with IME_FLAG_NO_ENTER_ACTION falls through to default and shows the return icon.
            switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                case EditorInfo.IME_ACTION_GO:
                    // Clearing both icons makes the keyboard view draw the text label set below
                    // instead of an image. The same holds for NEXT and SEND.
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
                    // Search shows an image and clears the label. iconPreview is left as it was.
                    mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
                    mEnterKey.label = null;
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    mEnterKey.iconPreview = null;
                    mEnterKey.icon = null;
                    mEnterKey.label = res.getText(R.string.label_send_key);
                    break;
                default:
                    // Covers DONE, NONE, unspecified and every flagged combination. This replaces
                    // whatever drawable the LatinKey constructor installed with the return icon.
                    mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
                    mEnterKey.label = null;
                    break;
            }
        }
    }

    /**
     * A key that swaps its XML codes and label for replacement code points and a custom drawable
     * at construction time. The hit test is also altered for the cancel key.
     */
    class LatinKey extends Key {

        public LatinKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            // isShifted() resolves to the enclosing keyboard's shift state. Keys with no codes, or
            // keys built while the keyboard is shifted, keep their XML label and icon untouched.
            if (codes != null && codes.length > 0 && !isShifted()) {
                // The switch is on the key's first XML code: 65 to 90 and 97 to 122 are the ASCII
                // letter ranges, and 46 is the period.
                switch (codes[0]) {
                    // Pattern for every remap case: the codes array becomes the code points the
                    // key generates, with the first entry primary. The drawable paints the first
                    // as the large main glyph and the second as a small glyph in the upper right.
                    // The label is nulled so the view draws the icon.
                    case 65:
                        label = null;
                        codes = new int[]{0x0abf, 0x0a87};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0abf", "\u0a87", width, height);
                        break;
                    case 66:
                        label = null;
                        codes = new int[]{0x0AB8, 0x0AB6};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0AB8", "\u0AB6", width, height);
                        break;
                    case 67:
                        label = null;
                        // Single-code keys pass an empty upper string, so nothing is painted in
                        // the upper-right corner.
                        codes = new int[]{0x0AB5};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0AB5", "", width, height);
                        break;
                    case 68:
                        label = null;
                        codes = new int[]{0x0AAA, 0x0AAB};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0AAA", "\u0AAB", width, height);
                        break;
                    // Several upper- and lower-case letters share a mapping. 69 and 101, 73 and
                    // 105, 79 and 111, 80 and 112, 81 and 113, 82 and 114, 84 and 116, 85 and 117,
                    // 87 and 119, and 89 and 121 each produce identical codes and drawings.
                    case 69:
                        label = null;
                        // Digit keys mix an ASCII digit as the primary code with a second code
                        // point shown as the upper glyph.
                        codes = new int[]{'3', 0xac3};
                        icon = new SpecialKeyDrawable(this, typeface, "3", "\u0AC3", width, height);
                        break;
                    case 70:
                        label = null;
                        codes = new int[]{0x0AB0};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0AB0", "", width, height);
                        break;
                    case 71:
                        label = null;
                        codes = new int[]{0x0a95, 0x0a96};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0a95", "\u0a96", width, height);
                        break;
                    case 72:
                        label = null;
                        codes = new int[]{0x0AA4, 0x0AA5};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0AA4", "\u0AA5", width, height);
                        break;
                    case 73:
                        label = null;
                        codes = new int[]{'8', '('};
                        icon = new SpecialKeyDrawable(this, typeface, "8", "(", width, height);
                        break;
                    case 74:
                        label = null;
                        codes = new int[]{0x0a9a, 0x0a9b};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0a9a", "\u0a9b", width, height);
                        break;
                    case 75:
                        label = null;
                        codes = new int[]{0x0A9F, 0x0AA0};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0A9F", "\u0AA0", width, height);
                        break;
                    case 76:
                        label = null;
                        codes = new int[]{0x0A82, 0x0A81};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0A82", "\u0A81", width, height);
                        break;
                    case 77:
                        label = null;
                        codes = new int[]{0x0AAF};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0AAF", "", width, height);
                        break;
                    case 78:
                        label = null;
                        codes = new int[]{0x0AB7, 0x0964};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0AB7", "\u0964", width, height);
                        break;

                    case 79:
                        label = null;
                        codes = new int[]{'9', ')'};
                        icon = new SpecialKeyDrawable(this, typeface, "9", ")", width, height);
                        break;
                    case 80:
                        label = null;
                        codes = new int[]{'0', 0x0a83};
                        icon = new SpecialKeyDrawable(this, typeface, "0", "\u0a83", width, height);
                        break;
                    case 81:
                        label = null;
                        codes = new int[]{'1', 0x0a8d};
                        icon = new SpecialKeyDrawable(this, typeface, "1", "\u0a8d", width, height);
                        break;
                    case 82:
                        label = null;
                        codes = new int[]{'4'};
                        icon = new SpecialKeyDrawable(this, typeface, "4", "", width, height);
                        break;
                    case 83:
                        label = null;
                        codes = new int[]{0x0ac1, 0x0a89};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0ac1", "\u0a89", width, height);
                        break;
                    case 84:
                        label = null;
                        codes = new int[]{'5'};
                        icon = new SpecialKeyDrawable(this, typeface, "5", "", width, height);
                        break;
                    case 85:
                        label = null;
                        codes = new int[]{'7'};
                        icon = new SpecialKeyDrawable(this, typeface, "7", "", width, height);
                        break;
                    case 86:
                        label = null;
                        codes = new int[]{0x0ab2, 0x0ab3};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0ab2", "\u0ab3", width, height);
                        break;
                    case 87:
                        label = null;
                        codes = new int[]{'2', 0x0ac5};
                        icon = new SpecialKeyDrawable(this, typeface, "2", "\u0ac5", width, height);
                        break;
                    case 88:
                        label = null;
                        codes = new int[]{0x0AA8};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0AA8", "", width, height);
                        break;
                    case 89:
                        label = null;
                        codes = new int[]{'6'};
                        icon = new SpecialKeyDrawable(this, typeface, "6", "", width, height);
                        break;
                    case 90:
                        label = null;
                        codes = new int[]{0x0aae, 0x0aa3};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0aae", "\u0aa3", width, height);
                        break;

                    // The lower-case range starts here. Both 97 and 98 use 0x0a93 as their second
                    // code.
                    case 97:
                        label = null;
                        codes = new int[]{0x0acc, 0x0a93};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0acc", "\u0a93", width, height);
                        break;
                    case 98:
                        label = null;
                        codes = new int[]{0x0acb, 0x0a93};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0acb", "\u0a93", width, height);
                        break;

                    case 99:
                        label = null;
                        codes = new int[]{0x0abc, 0x0a9e};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0abc", "\u0a9e", width, height);
                        break;
                    case 100:
                        label = null;
                        codes = new int[]{0x0abe, 0x0a86};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0abe", "\u0a86", width, height);
                        break;


                    case 101:
                        label = null;
                        codes = new int[]{'3', 0xac3};
                        icon = new SpecialKeyDrawable(this, typeface, "3", "\u0AC3", width, height);
                        break;
                    case 102:
                        label = null;
                        codes = new int[]{0x0ac0, 0x0a88};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0ac0", "\u0a88", width, height);
                        break;
                    case 103:
                        label = null;
                        codes = new int[]{0x0ac2, 0x0a8a};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0ac2", "\u0a8a", width, height);
                        break;
                    case 104:
                        label = null;
                        codes = new int[]{0x0AAC, 0x0AAD};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0AAC", "\u0AAD", width, height);
                        break;
                    case 105:
                        label = null;
                        codes = new int[]{'8', '('};
                        icon = new SpecialKeyDrawable(this, typeface, "8", "(", width, height);
                        break;
                    case 106:
                        label = null;
                        codes = new int[]{0x0ab9, 0x0a99};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0ab9", "\u0a99", width, height);
                        break;
                    case 107:
                        label = null;
                        codes = new int[]{0x0a97, 0x0a98};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0a97", "\u0a98", width, height);
                        break;
                    case 108:
                        label = null;
                        codes = new int[]{0x0AA6, 0x0AA7};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0AA6", "\u0AA7", width, height);
                        break;
                    case 109:
                        label = null;
                        codes = new int[]{0x0acd, 0x0a85};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0acd", "\u0a85", width, height);
                        break;
                    case 110:
                        label = null;
                        codes = new int[]{0x0ac7, 0x0a8f};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0ac7", "\u0a8f", width, height);
                        break;
                    case 111:
                        label = null;
                        codes = new int[]{'9', ')'};
                        icon = new SpecialKeyDrawable(this, typeface, "9", ")", width, height);
                        break;
                    case 112:
                        label = null;
                        codes = new int[]{'0', 0x0a83};
                        icon = new SpecialKeyDrawable(this, typeface, "0", "\u0a83", width, height);
                        break;
                    case 113:
                        label = null;
                        codes = new int[]{'1', 0x0a8d};
                        icon = new SpecialKeyDrawable(this, typeface, "1", "\u0a8d", width, height);
                        break;
                    case 114:
                        label = null;
                        codes = new int[]{'4'};
                        icon = new SpecialKeyDrawable(this, typeface, "4", "", width, height);
                        break;
                    case 115:
                        label = null;
                        codes = new int[]{0x0ac8, 0x0a90};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0ac8", "\u0a90", width, height);
                        break;
                    case 116:
                        label = null;
                        codes = new int[]{'5'};
                        icon = new SpecialKeyDrawable(this, typeface, "5", "", width, height);
                        break;
                    case 117:
                        label = null;
                        codes = new int[]{'7'};
                        icon = new SpecialKeyDrawable(this, typeface, "7", "", width, height);
                        break;
                    case 118:
                        label = null;
                        codes = new int[]{0x0ac9, 0x0a91};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0ac9", "\u0a91", width, height);
                        break;
                    case 119:
                        label = null;
                        codes = new int[]{'2', 0x0ac5};
                        icon = new SpecialKeyDrawable(this, typeface, "2", "\u0ac5", width, height);
                        break;

                    case 120:
                        label = null;
                        codes = new int[]{0x0aa1, 0x0aa2};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0aa1", "\u0aa2", width, height);
                        break;
                    case 121:
                        label = null;
                        codes = new int[]{'6'};
                        icon = new SpecialKeyDrawable(this, typeface, "6", "", width, height);
                        break;
                    case 122:
                        label = null;
                        codes = new int[]{0x0A9C, 0x0A9D};
                        icon = new SpecialKeyDrawable(this, typeface, "\u0A9C", "\u0A9D", width, height);
                        break;


                    // The period key is remapped so its primary code is 44, an ASCII comma, and
                    // its main glyph is drawn as ",".
                    case 46:
                        label = null;
                        codes = new int[]{44, 0x0964};
                        icon = new SpecialKeyDrawable(this, typeface, ",", "\u0964", width, height);
                        break;

                    // Any other key, including line feed and special keys, keeps its codes but is
                    // redrawn. Keys without an XML icon get a text drawable made from their label,
                    // and keys with one get a wrapper around it. The label is cleared in both
                    // branches so the view draws only the icon.
                    default:
                        if (icon == null) {
                            // codes.length is always positive here because of the guard above, so
                            // the label text is what gets passed.
                            icon = new DefaultKeyDrawable(this, codes.length > 0 ? label.toString() : "", width, height);
                            label = null;
                        } else {
                            icon = new IconDrawable(this, icon, width, height);
                            label = null;
                        }
                }
            }
        }

        @Override
        public boolean isInside(int x, int y) {
            // For the cancel key, the touch y is moved up 10 pixels before the standard test,
            // which shifts the hit region 10 pixels down. For a key at y = 100 with height 50, a
            // touch at y = 155 tests as 145 and counts as inside, while a touch at y = 105 tests
            // as 95 and falls outside.
            if (codes[0] == Keyboard.KEYCODE_CANCEL)
                y -= 10;
            return super.isInside(x, y);
        }

        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
    }

    /**
     * Paints a key as a large main glyph in the lower centre and a smaller glyph in the
     * upper-right quadrant, using the asset typeface and colours that depend on whether the key is
     * pressed.
     */
    class SpecialKeyDrawable extends Drawable {

        private final LatinKey latinKey;
        private final String textMain, textUpper;
        private final Paint paintMain = new Paint();
        private final Paint paintUpper;
        private Paint.FontMetrics fmMain, fmUpper;

        public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String textUpper, int width, int height) {
            this.latinKey = latinKey;
            this.textMain = textMain;
            this.textUpper = textUpper;
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            paintMain.setTypeface(typeface);
            // The copy is taken after the shared style is set and before the sizes diverge, so
            // both paints have the same alignment, boldness and typeface but different text sizes.
            paintUpper = new Paint(paintMain);
            // Sizes scale with key height. For a 70-pixel key, the main text is 35 and the upper
            // text is 21.
            paintMain.setTextSize(0.5f * height);
            paintUpper.setTextSize(0.3f * height);

            // Bounds are fixed to the key's size at the origin, so the intrinsic size reported
            // below equals the key size.
            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            setBounds(bounds);
            // Metrics are read after the text sizes are set, because they depend on size. They are
            // cached for use in draw.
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
            // Colours are chosen on every draw from the key's current pressed flag, so the same
            // drawable switches appearance as the key is pressed and released.
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            } else {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xFF06A8E1);
            }

            Rect bounds = getBounds();
            // Subtracting half of ascent plus descent centres the glyph box vertically on the
            // target line. The main glyph is centred horizontally and vertically at 5/7 of the
            // height, using integer division. For a height of 70 that line is y = 50.
            canvas.drawText(textMain, bounds.width() / 2, bounds.height() * 5 / 7 - (fmMain.ascent + fmMain.descent) / 2f, paintMain);
            // The upper glyph is centred at 3/4 of the width and 1/4 of the height. For a 100 by
            // 70 key, that point is (75, 17).
            canvas.drawText(textUpper, bounds.width() * 3 / 4, bounds.height() / 4 - (fmUpper.ascent + fmUpper.descent) / 2f, paintUpper);
        }

        /**
         * Only the main glyph's paint receives alpha and colour filters. The upper paint keeps its
         * own settings.
         */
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
            // Reported as translucent because only the glyphs are painted and the rest of the
            // bounds stays transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Draws a key's original label text centred in the key, in the default system typeface rather
     * than the asset font, in black or white by pressed state.
     */
    class DefaultKeyDrawable extends Drawable {

        private final LatinKey latinKey;
        private final String textMain;
        private final Paint paintMain = new Paint();
        private Paint.FontMetrics fmMain;

        public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width, int height) {
            this.latinKey = latinKey;
            this.textMain = textMain;
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Paint.Style.FILL);
            paintMain.setTextAlign(Paint.Align.CENTER);
            // Uses the system default typeface, unlike SpecialKeyDrawable, which uses the loaded
            // asset font.
            paintMain.setTypeface(Typeface.DEFAULT);
            // Multi-character labels are sized from the smaller key side so they fit, and single
            // characters or empty text from the height. For a 200 by 100 key, "Del" gets size 30
            // and "a" gets 35.
            if (textMain.length() > 1)
                paintMain.setTextSize(0.3f * Math.min(width, height));
            else
                paintMain.setTextSize(0.35f * height);

            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            setBounds(bounds);
            // Read after the text size is set so the vertical centring in draw matches the actual
            // size.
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

            Rect bounds = getBounds();
            // Centres the text both ways. For a height of 100, the glyph box is centred on y = 50
            // by offsetting the baseline by half of ascent plus descent.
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
     * Wraps a key's XML icon so it is drawn as-is while the key's label is cleared. Every call is
     * forwarded to the wrapped drawable.
     */
    class IconDrawable extends Drawable {

        private final LatinKey latinKey;
        private final Drawable drawable;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
            this.latinKey = latinKey;
            this.drawable = drawable;
            // Adopts the wrapped icon's current bounds, so it draws where that icon would.
            setBounds(drawable.getBounds());
        }

        @Override
        public int getIntrinsicWidth() {
            // Size is reported from the wrapped icon, not from the key, unlike the two text
            // drawables above.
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
