/*
 * Builds an Android soft keyboard whose keys draw themselves: as the layout XML is parsed, each
 * key becomes a LatinKey that swaps its parsed label or icon for a custom Drawable. Keys whose
 * first code appears in LatinKey's table are remapped to one or two Gurmukhi, digit or punctuation
 * characters. These are drawn in a font loaded from the app assets, as a large main glyph with a
 * small second glyph at the top right. Other keys keep their text or icon but are drawn through
 * DefaultKeyDrawable or IconDrawable. The static typeface must be loaded before the superclass
 * parses the layout, and setImeOptions later relabels the remembered enter key for the editor's
 * action.
 */
package com.velmeren.spiraapps.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.velmeren.spiraapps.R;

public class PunjabiKeyboard extends Keyboard
{
    /**
     * Set during XML parsing to the key whose first code is 10 (newline); stays null when the
     * layout has no such key, which makes setImeOptions a no-op. If several keys qualify, the last
     * one parsed wins.
     */
    private Key mEnterKey;

    /**
     * Shared by every SpecialKeyDrawable and reassigned each time either constructor runs, so all
     * keyboards use the font loaded most recently.
     */
    public static Typeface typeface;

    public PunjabiKeyboard(Context context, int xmlLayoutResId)
    {
        // The font is loaded inside the super call's argument because the superclass constructor
        // parses the layout and calls createKeyFromXml, and the keys need the typeface at that
        // point.
        super(initilize(context), xmlLayoutResId);
    }

    public PunjabiKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding)
    {
        super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);
    }

    /**
     * Loads the asset font into the static field and hands the context back unchanged, so it can
     * run as an argument to super().
     */
    private static Context initilize(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
        return context;
    }

    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                   XmlResourceParser parser) {
        // Every key in the layout is built as a LatinKey, so each one gets its drawable replaced
        // in that constructor.
        Key key = new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == 10)
        {
            mEnterKey = key;
        }
        return key;
    }

    /**
     * This looks at the ime options given by the current editor, to set the
     * appropriate label on the keyboard's enter key (if it has one).
     */
    public void setImeOptions(Resources res, int options) {
        if (mEnterKey == null) {
            return;
        }

        // Masking with the action bits plus IME_FLAG_NO_ENTER_ACTION makes that flag push the
        // value past every case. For example, IME_ACTION_SEARCH (3) with the flag (0x40000000)
        // gives 0x40000003, which falls to the default return icon instead of the search icon.
        switch (options&(EditorInfo.IME_MASK_ACTION|EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                // A null icon lets the label set below be drawn as text; the preview is cleared
                // with it.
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
                // Icon cases clear the label so the icon is shown; iconPreview is left as it was.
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

    class LatinKey extends Keyboard.Key
    {
        /**
         * Runs after the superclass has read codes, label, icon, width and height from the XML. It
         * then replaces the label and icon with one of three drawables, which are chosen in this
         * order: a special character mapping, an existing icon, or the plain label text.
         */
        public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);

            // Keys without codes keep whatever the XML gave them.
            if (this.codes == null || this.codes.length <= 0)
            {
                return;
            }

            // isShifted here is the enclosing keyboard's shift state at construction time; while
            // it is set, keys skip remapping and keep their XML label and icon.
            if (isShifted())
            {
                return;
            }

            String special = null;

            // Maps the key's first code, an ASCII letter, digit or '.', to a string. The first
            // character becomes the main glyph, and the second, if any, becomes the small upper
            // glyph. Some letters share one mapping for both cases, while others map only one
            // case.
            switch (this.codes[0])
            {
                case 65: // A
                    special = "\u0A41\u0A09"; // ੁਉ
                    break;

                case 87: // W
                case 119: // w
                    special = "2"; // 2
                    break;

                case 69: // E
                case 101: // e
                    special = "3-"; // 3-
                    break;

                case 68: // D
                    special = "\u0A30"; // ਰ
                    break;

                case 71: // G
                    special = "\u0A24\u0A25"; // ਤਥ

                    break;

                case 89: // Y
                case 121: // y
                    special = "6"; // 6
                    break;

                case 85: // U
                case 117: // u
                    special = "7"; // 7
                    break;

                case 73: // I
                case 105: // i
                    special = "8"; // 8
                    break;

                case 79: // O
                case 111: // o
                    special = "9("; // 9(
                    break;

                case 80: // P
                case 112: // p
                    special = "0)"; // 0)
                    break;

                case 97: // a
                    special = "\u0A4C\u0A14"; // ੌਔ
                    break;

                case 115: // s
                    special = "\u0A48\u0A10"; // ੈਐ
                    break;

                case 100: // d
                    special = "\u0A3E\u0A06"; // ਾਆ
                    break;

                case 102: // f
                    special = "\u0A40\u0A08"; // ੀਈ
                    break;

                case 103: // g
                    special = "\u0A42\u0A0A"; // ੂਊ
                    break;

                case 104: // h
                    special = "\u0A2C\u0A2D"; // ਬਭ
                    break;

                case 106: // j
                    special = "\u0A39\u0A19"; // ਹਙ
                    break;

                case 107: // k
                    special = "\u0A17\u0A18"; // ਗਘ
                    break;

                case 108: // l
                    special = "\u0A26\u0A27"; // ਦਧ
                    break;

                case 75: // K
                    special = "\u0A70\u0A02"; // ੰਂ
                    break;

                case 90: // Z
                    special = "\u0A5C\u0A28"; // ੜਨ
                    break;

                case 88: // X
                    special = "\u0A35\u0A72"; // ਵੲ
                    break;

                case 120: // x
                    special = "\u0A21\u0A22"; // ਡਢ
                    break;

                case 118: // v
                    special = "\u0A4B\u0A13"; // ੋਓ
                    break;

                case 98: // b
                    special = "\u0A47\u0A0F"; // ੇਏ
                    break;

                case 110: // n
                    special = "\u0A4D\u0A05"; // ੍ਅ
                    break;

                case 109: // m
                    special = "\u0A3F\u0A07"; // ਿਇ
                    break;

                case 46: // .
                    special = ",\u0964"; // ,।
                    break;

                case 66: // B
                    special = "."; // .
                    break;

                case 122: // z
                    special = "\u0A1C\u0A1D"; // ਜਝ
                    break;

                case 76: // L
                    special = "\u0A2E\u0A23"; // ਮਣ
                    break;

                case 72: // H
                    special = "\u0A1A\u0A1B"; // ਚਛ
                    break;

                case 99: // c
                    special = "\u0A3C\u0A1E"; // ਼ਞ
                    break;

                case 78: // N
                    special = "\u0A2F"; // ਯ
                    break;

                case 67: // C
                    special = "\u0A32\u0A33"; // ਲਲ਼
                    break;

                case 74: // J
                    special = "\u0A1F\u0A20"; // ਟਠ
                    break;

                case 70: // F
                    special = "\u0A15\u0A16"; // ਕਖ
                    break;

                case 86: // V
                    special = "\u0A38\u0A36"; // ਸਸ਼
                    break;

                case 77: // M
                    special = "\\"; // \
                    break;

                case 81: // Q
                case 113: // q
                    special = "1`"; // 1`
                    break;

                case 82: // R
                case 114: // r
                    special = "4\u0A71"; // 4ੱ
                    break;

                case 83: // S
                    special = "\u0A2A\u0A2B"; // ਪਫ
                    break;

                case 84: // T
                case 116: // t
                    special = "5="; // 5=
                    break;

                // Codes not listed leave special null, so the key keeps its own label or icon
                // below.
                default:
            }

            if (special != null)
            {
                // The label is cleared so that only the icon drawable is painted for the key.
                this.label = null;

                // For example, 'D' (68) maps to the single character U+0A30, giving codes {0x0A30}
                // and an empty upper text.
                if (special.length() == 1)
                {
                    this.codes = new int[] {
                            special.charAt(0) };

                    this.icon = new SpecialKeyDrawable(this, typeface, special.substring(0, 1), "", width, height);
                } else if (special.length() >= 2)
                {
                    this.codes = new int[] {
                            special.charAt(0), special.charAt(1) };

                    this.icon = new SpecialKeyDrawable(this, typeface, special.substring(0, 1), special.substring(1, 2), width, height);
                }
                else
                {
                    this.codes = new int[] {};
                    this.icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
                }
            }
            else
            {
                if (this.icon != null)
                {
                    this.label = null;
                    // The original icon is kept but wrapped, and the label is dropped so only the
                    // wrapper is drawn.
                    this.icon = new IconDrawable(this, this.icon, width, height);
                }
                else
                {
                    String keyText;

                    // codes is known to be non-empty from the check at the top of the constructor,
                    // so the key's label text is taken here.
                    if (this.codes.length > 0)
                    {
                        keyText = this.label.toString();
                    }
                    else
                    {
                        keyText = "";
                    }

                    this.label = null;
                    this.icon = new DefaultKeyDrawable(this, keyText, width, height);
                }
            }
        }

        /**
         * For keys other than cancel, the y coordinate is passed through unchanged. For cancel, a
         * touch at y=105 is tested as y=95.
         */
        @Override
        public boolean isInside(int x, int y)
        {
            // The cancel key's touch area is offset 10 pixels downwards
            return super.isInside(x, this.codes[0] == KEYCODE_CANCEL ? y - 10 : y);
        }

        @Override
        public void onReleased(boolean inside)
        {
            super.onReleased(inside);
        }
    }

    /**
     * Wraps an icon from the layout and forwards sizing, drawing, alpha, color filter and opacity
     * to it. Its bounds start as a copy of the wrapped drawable's bounds.
     */
    class IconDrawable extends Drawable
    {
        private final Drawable drawable;

        private final LatinKey latinKey;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height)
        {
            super();

            this.latinKey = latinKey;
            this.drawable = drawable;

            this.setBounds(drawable.getBounds());
        }

        @Override
        public int getIntrinsicWidth()
        {
            return this.drawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight()
        {
            return this.drawable.getIntrinsicHeight();
        }

        @Override
        public void draw(Canvas canvas)
        {
            // The wrapped drawable paints at its own bounds, not at this wrapper's.
            this.drawable.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha)
        {
            this.drawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf)
        {
            this.drawable.setColorFilter(cf);
        }

        @Override
        public int getOpacity()
        {
            return this.drawable.getOpacity();
        }
    }

    /**
     * Draws a key's label text in the default typeface, centred in a width-by-height box, black
     * normally and white while the key is pressed.
     */
    class DefaultKeyDrawable extends Drawable
    {
        private final String textMain;

        private final Paint paintMain;

        private final LatinKey latinKey;

        private FontMetrics fmMain;

        public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width, int height)
        {
            super();

            this.paintMain = new Paint();

            this.latinKey = latinKey;
            this.textMain = textMain;

            this.paintMain.setAntiAlias(true);
            this.paintMain.setFakeBoldText(true);
            this.paintMain.setStyle(Style.FILL);
            this.paintMain.setTextAlign(Align.CENTER);
            this.paintMain.setTypeface(Typeface.DEFAULT);

            // Longer labels are sized by the smaller side. For example, at 60x80, "abc" gets
            // 0.3*60=18 and "a" gets 0.35*80=28.
            if (textMain.length() > 1)
            {
                this.paintMain.setTextSize(Math.min(width, height) * 0.3f);
            }
            else
            {
                this.paintMain.setTextSize(height * 0.35f);
            }

            Rect bounds = new Rect();

            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;

            this.setBounds(bounds);

            // Metrics are captured once, after the text size is fixed, and are reused for vertical
            // centring in draw.
            this.fmMain = this.paintMain.getFontMetrics();
        }

        @Override
        public int getIntrinsicWidth()
        {
            return this.getBounds().width();
        }

        @Override
        public int getIntrinsicHeight()
        {
            return this.getBounds().height();
        }

        @Override
        public void draw(Canvas canvas)
        {
            // pressed is read on every draw, so the color follows the key state each time the
            // keyboard is redrawn.
            if (this.latinKey.pressed)
            {
                this.paintMain.setColor(Color.WHITE);
            }
            else
            {
                this.paintMain.setColor(Color.BLACK);
            }

            Rect bounds = this.getBounds();

            // Ascent is negative, so subtracting half of ascent+descent moves the baseline down to
            // centre the glyphs. For example, with height 80, ascent -20 and descent 5, y = 40 +
            // 7.5 = 47.5. The integer halves round down for odd sizes.
            canvas.drawText(this.textMain, bounds.width() / 2, (bounds.height() / 2) - ((this.fmMain.ascent + this.fmMain.descent) / 2f), this.paintMain);
        }

        @Override
        public void setAlpha(int alpha)
        {
            this.paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf)
        {
            this.paintMain.setColorFilter(cf);
        }

        /**
         * Reported as translucent because only the text is painted and the rest of the bounds
         * stays transparent.
         */
        @Override
        public int getOpacity()
        {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Draws two strings in the asset typeface: the main one large and centred low on the key, and
     * the second one small toward the top right, each in a color that changes while the key is
     * pressed.
     */
    class SpecialKeyDrawable extends Drawable
    {
        private final String textMain;

        private final String textUpper;

        private final Paint paintMain;

        private final Paint paintUpper;

        private final LatinKey latinKey;

        private FontMetrics fmMain;

        private FontMetrics fmUpper;

        public SpecialKeyDrawable (LatinKey latinKey, Typeface tf, String textMain, String textUpper, int width, int height)
        {
            super();

            this.paintMain = new Paint();

            this.latinKey = latinKey;
            this.textMain = textMain;
            this.textUpper = textUpper;

            this.paintMain.setAntiAlias(true);
            this.paintMain.setFakeBoldText(true);
            this.paintMain.setStyle(Style.FILL);
            this.paintMain.setTextAlign(Align.CENTER);

            this.paintMain.setTypeface(tf);

            // The upper paint is copied after the shared settings, so it inherits antialiasing,
            // fake bold, fill, centre alignment and the typeface, and differs only in text size
            // and color.
            this.paintUpper = new Paint(this.paintMain);

            // For example, a key 70 pixels high gets a main size of 35 and an upper size of 21.
            this.paintMain.setTextSize(height * 0.5f);
            this.paintUpper.setTextSize(height * 0.3f);

            Rect bounds = new Rect();

            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;

            this.setBounds(bounds);

            this.fmMain = this.paintMain.getFontMetrics();
            this.fmUpper = this.paintUpper.getFontMetrics();
        }

        @Override
        public int getIntrinsicWidth()
        {
            return this.getBounds().width();
        }

        @Override
        public int getIntrinsicHeight()
        {
            return this.getBounds().height();
        }

        @Override
        public void draw(Canvas canvas)
        {
            if (this.latinKey.pressed)
            {
                this.paintMain.setColor(Color.WHITE);
                this.paintUpper.setColor(Color.BLUE);
            }
            else
            {
                this.paintMain.setColor(Color.BLACK);
                this.paintUpper.setColor(0xFF06A8E1);
            }

            Rect bounds = this.getBounds();

            canvas.drawText(this.textMain, bounds.width() / 2, ((bounds.height() * 5) / 7) - ((this.fmMain.ascent + this.fmMain.descent) / 2f), this.paintMain);

            // The upper text is centred at 3/4 of the width and 1/4 of the height. At 40x70 that
            // gives x=30 and y=17, since 70/4 is an integer division. An empty upper string draws
            // nothing.
            canvas.drawText(this.textUpper, (bounds.width() * 3) / 4, (bounds.height() / 4) - ((this.fmUpper.ascent + this.fmUpper.descent) / 2f), this.paintUpper);
        }

        @Override
        public void setAlpha(int alpha)
        {
            // Alpha and the color filter are set on the main paint; the upper paint keeps its own
            // settings.
            this.paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf)
        {
            this.paintMain.setColorFilter(cf);
        }

        /**
         * Translucent because the glyphs cover only part of the bounds.
         */
        @Override
        public int getOpacity()
        {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
