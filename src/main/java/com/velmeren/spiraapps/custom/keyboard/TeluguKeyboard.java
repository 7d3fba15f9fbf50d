/*
 * A custom Android soft keyboard whose keys are drawn by its own Drawable classes instead of the
 * keyboard view's label rendering. Building the keyboard first loads a font asset into a static
 * field. The base Keyboard then parses the XML layout and calls createKeyFromXml once per key.
 * Each LatinKey may replace its codes with one or two characters from a fixed table, then attaches
 * a drawable that draws its text in that font or wraps its existing icon. setImeOptions later
 * relabels the remembered enter key to match the editor's requested action.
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
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.velmeren.spiraapps.R;

public class TeluguKeyboard extends Keyboard {

    private Key mEnterKey;
    /**
     * Static and shared by every key drawable, and replaced each time any TeluguKeyboard is
     * constructed. It must be set before the layout is parsed, because SpecialKeyDrawable reads it
     * while keys are being built.
     */
    public static Typeface typeface;

    public TeluguKeyboard(Context context, int xmlLayoutResId) {
        // initilize runs while the super-constructor arguments are evaluated, so the font is
        // loaded before Keyboard parses the layout and calls createKeyFromXml.
        super(initilize(context), xmlLayoutResId);
    }

    public TeluguKeyboard(Context context, int layoutTemplateResId,
                           CharSequence characters, int columns, int horizontalPadding) {
        super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);
    }

    /**
     * Returns its argument unchanged; it exists only so the font can be loaded in the argument
     * list of super(), the one place code may run before the parent constructor.
     */
    private static Context initilize(Context context) {

        typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
        return context;

    }

    /**
     * Called by Keyboard for each key in the layout. Every key becomes a LatinKey, and a key whose
     * first code is 10 is kept as mEnterKey for setImeOptions. If several keys have that code, the
     * last one parsed is kept.
     */
    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                   XmlResourceParser parser) {

        Key key = new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;

    }

    /**
     * Does nothing when the layout had no key with code 10. Only the enter key's fields change, so
     * the caller must redraw the keyboard view for the change to show.
     */
    public void setImeOptions(Resources res, int options) {
        if (mEnterKey == null) {
            return;
        }
        // The mask keeps the action bits plus the no-enter-action flag. If that flag is set
        // alongside an action, the masked value matches no action constant and falls to the
        // default return icon. For example, IME_ACTION_GO together with IME_FLAG_NO_ENTER_ACTION
        // does not equal IME_ACTION_GO.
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
            // Unlike the text cases, the search and default branches leave iconPreview as it was.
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

    /**
     * Replaces each key's codes and face according to its first code. Keys listed in the table get
     * one or two characters and a SpecialKeyDrawable. Other keys keep their codes and get a
     * wrapped icon or a drawn label.
     */
    class LatinKey extends Key {
        public LatinKey(Resources res, Row parent, int x, int y,
                        XmlResourceParser parser) {
            super(res, parent, x, y, parser);

            // Keys with no codes return early and keep whatever label or icon the XML gave them.
            if (codes == null || codes.length <= 0 || isShifted())
                return;

            // Main character and optional secondary character shown on the key
            String text = null;

            switch (codes[0]) {
                case 81:
                    text = "1";
                    break;
                case 87:
                    text = "2";
                    break;
                case 69:
                    text = "3";
                    break;
                case 82:
                    text = "4";
                    break;
                case 84:
                    text = "5";
                    break;
                case 89:
                    text = "6";
                    break;
                case 85:
                    text = "7";
                    break;
                case 73:
                    text = "8";
                    break;
                case 79:
                    text = "9";
                    break;
                case 80:
                    text = "0";
                    break;
                case 65:
                    text = "\u0c41\u0c09";
                    break;
                case 83:
                    text = "పఫ";
                    break;
                case 68:
                    text = "రఱ";
                    break;
                case 70:
                    text = "కఖ";
                    break;
                case 71:
                    text = "తథ";
                    break;
                case 72:
                    text = "చఛ";
                    break;
                case 74:
                    text = "టఠ";
                    break;
                case 75:
                    text = "\u0c46\u0c0e";
                    break;
                case 76:
                    text ="ంఁ";
                    break;
                case 90:
                    text = "మణ";
                    break;
                case 88:
                    text = "నవ";
                    break;
                case 67:
                    text = "లళ";
                    break;
                case 86:
                    text = "\u0c38\u0c36";
                    break;
                case 66:
                    text = "షయ";
                    break;
                case 78:
                    text = "ొఒ";
                    break;
                case 77:
                    text = "ృఋ";
                    break;
                case 46:
                    text = ",.";
                    break;
                case 113:
                    text = "1-";
                    break;
                case 119:
                    text = "2\\";
                    break;
                case 101:
                    text = "3(";
                    break;
                case 114:
                    text = "4)";
                    break;
                case 116:
                    text = "5{";
                    break;
                case 121:
                    text = "6}";
                    break;
                case 117:
                    text = "7[";
                    break;
                case 105:
                    text = "8]";
                    break;
                case 111:
                    text = "9ః";
                    break;
                case 112:
                    text = "0";
                    break;
                case 97:
                    text = "ౌఔ";
                    break;
                case 115:
                    text = "ైఐ";
                    break;
                case 100:
                    text = "ాఆ";
                    break;
                case 102:
                    text = "ీఈ";
                    break;
                case 103:
                    text = "ూఊ";
                    break;
                case 104:
                    text = "బభ";
                    break;
                case 106:
                    text = "హఙ";
                    break;
                case 107:
                    text = "గఘ";
                    break;
                case 108:
                    text = "దధ";
                    break;
                case 122:
                    text = "జఝ";
                    break;
                case 120:
                    text = "డఢ";
                    break;
                case 99:
                    text = "ఞ";
                    break;
                case 118:
                    text = "ోఓ";
                    break;
                case 98:
                    text = "ేఏ";
                    break;
                case 110:
                    text = "్అ";
                    break;
                case 109:
                    text = "ిఇ";
                    break;
            }

            // label is set to null in each branch so the keyboard view draws the icon, which now
            // holds the text, rather than a label.
            if (text != null) {
                label = null;

                // A one-character entry becomes the key's only code and is drawn large, with an
                // empty upper text.
                if (text.length() == 1) {
                    codes = new int[] {
                            text.charAt(0)
                    };

                    icon = new SpecialKeyDrawable(this, typeface, text.substring(0, 1), "", width, height);
                }

                else if (text.length() >= 2) {
                    codes = new int[] {
                            text.charAt(0), text.charAt(1)
                    };
                    icon = new SpecialKeyDrawable(this, typeface, text.substring(0, 1), text.substring(1, 2), width, height);
                }

                else {
                    // An empty entry leaves the key with no codes and a blank face.
                    codes = new int[]{};

                    icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
                }
            }

            else {
                // Keys outside the table that have an XML icon keep that image, wrapped so it can
                // serve as the key's icon.
                if (icon != null) {
                    label = null;
                    icon = new IconDrawable(this, icon, width, height);
                }
                else {
                    // Keys outside the table without an icon have their XML label redrawn by
                    // DefaultKeyDrawable in the default font.
                    if (codes.length > 0)
                        icon = new DefaultKeyDrawable(this, "" + label.toString(), width, height);
                    else
                        icon = new DefaultKeyDrawable(this, "", width, height);

                    label = null;
                }
            }
        }
        @Override
        public boolean isInside(int x, int y) {
            // For a key whose first code is KEYCODE_CANCEL, the touch y is tested 10 pixels
            // higher, so the hit area sits 10 pixels below the key's drawn position. A touch 5
            // pixels below the key's bottom edge is tested as 5 pixels inside it and counts.
            return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10 : y);
        }
        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
    }

    /**
     * Forwards size, drawing, alpha, colour filter and opacity straight to the wrapped drawable.
     * It takes that drawable's current bounds when constructed.
     */
    class IconDrawable extends Drawable {
        private final Drawable drawable;
        private final LatinKey latinKey;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int w, int h) {
            this.latinKey = latinKey;

            this.drawable = drawable;

            setBounds(drawable.getBounds());
        }
        public int getIntrinsicWidth() {
            return drawable.getIntrinsicWidth();
        }
        public int getIntrinsicHeight() {
            return drawable.getIntrinsicHeight();
        }
        public void draw(Canvas canvas) {
            drawable.draw(canvas);
        }
        public void setAlpha(int alpha) {
            drawable.setAlpha(alpha);
        }
        public void setColorFilter(ColorFilter cf) {
            drawable.setColorFilter(cf);
        }
        public int getOpacity() {
            return drawable.getOpacity();
        }
    }

    /**
     * Draws a key's label text centred in a w by h box. The colour is chosen at draw time from the
     * key's pressed flag, so a redraw after a press shows white text and otherwise black.
     */
    class DefaultKeyDrawable extends Drawable {
        private final LatinKey latinKey;
        private final Paint paintMain = new Paint();

        private final String textMain;

        private Paint.FontMetrics fmMain;

        public DefaultKeyDrawable(LatinKey latinKey, String textMain, int w, int h) {
            this.latinKey = latinKey;

            this.textMain = textMain;

            paintMain.setAntiAlias(true);

            paintMain.setFakeBoldText(true);

            paintMain.setStyle(android.graphics.Paint.Style.FILL);

            paintMain.setTextAlign(Align.CENTER);

            paintMain.setTypeface(Typeface.DEFAULT);
            // Multi-character labels use 0.3 of the smaller side, and single characters use 0.35
            // of the height. For a 100 by 80 key, a label like "abc" gets size 24 and a single
            // letter gets 28.
            if (textMain.length() > 1)
                paintMain.setTextSize(0.3f * Math.min(w, h));
            else
                paintMain.setTextSize(0.35f * h);

            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = w;
            bounds.bottom = h;
            // Bounds start at 0,0, so draw positions are relative to the key's top-left corner,
            // and the intrinsic size reported is exactly w by h.
            setBounds(bounds);

            // Metrics are read once after the text size is set. Changing the size later would need
            // them to be refreshed.
            fmMain = paintMain.getFontMetrics();
        }
        public int getIntrinsicWidth() {
            return getBounds().width();
        }
        public int getIntrinsicHeight() {
            return getBounds().height();
        }
        public void draw(Canvas canvas) {
            if (this.latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
            }
            else {
                paintMain.setColor(Color.BLACK);
            }

            Rect bounds = getBounds();

            // ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down to centre the glyphs on the middle line. With height 80, ascent -26 and descent
            // 7, the baseline is 40 + 9.5 = 49.5.
            canvas.drawText(textMain, bounds.width()/2, bounds.height()/2 - (fmMain.ascent + fmMain.descent) / 2, paintMain);

        }
        public void setAlpha(int alpha) {
            paintMain.setAlpha(alpha);
        }
        public void setColorFilter(ColorFilter cf) {
            paintMain.setColorFilter(cf);
        }
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Draws two texts in the shared font: a large main character and a smaller upper one.
     */
    class SpecialKeyDrawable extends Drawable {
        private final LatinKey latinKey;
        private final Paint paintMain = new Paint();
        private final Paint paintUpper;

        private final String textMain;
        private final String textUpper;

        private FontMetrics fmMain;
        private FontMetrics fmUpper;

        public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String textUpper, int w, int h) {
            this.latinKey = latinKey;

            this.textMain = textMain;
            this.textUpper = textUpper;

            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(android.graphics.Paint.Style.FILL);
            paintMain.setTextAlign(Align.CENTER);
            paintMain.setTypeface(typeface);

            // The copy is taken before the sizes are set, so the upper paint shares anti-aliasing,
            // fake bold, fill, centring and typeface but gets its own size.
            paintUpper = new Paint(paintMain);

            // For a key 140 pixels high, the main text is size 70 and the upper text size 42.
            paintMain.setTextSize(0.5f * h);
            paintUpper.setTextSize(0.3f * h);

            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = w;
            bounds.bottom = h;
            setBounds(bounds);

            fmMain = paintMain.getFontMetrics();
            fmUpper = paintUpper.getFontMetrics();
        }
        public int getIntrinsicWidth() {
            return getBounds().width();
        }
        public int getIntrinsicHeight() {
            return getBounds().height();
        }
        public void draw(Canvas canvas) {


            // Pressed keys show the main text in white and the upper text in blue. Otherwise the
            // main text is black and the upper text is the opaque colour 0xFF06A8E1.
            if (this.latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            }
            else {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xFF06A8E1);
            }

            Rect bounds = getBounds();

            // Centred horizontally with its vertical middle at 5/7 of the height, using integer
            // division. For a 140 by 140 key, that middle is at y 100.
            canvas.drawText(textMain, bounds.width()/2, bounds.height()*5/7 - (fmMain.ascent + fmMain.descent) / 2, paintMain);

            // The upper text is centred at 5/7 of the width and 1/4 of the height. For a 140 by
            // 140 key that point is x 100, y 35, toward the top right.
            canvas.drawText(textUpper, bounds.width()*5/7, bounds.height()/4 - (fmUpper.ascent + fmUpper.descent) / 2, paintUpper);

        }
        /**
         * Alpha and colour filter are applied only to the main paint; the upper text keeps its own
         * paint settings.
         */
        public void setAlpha(int alpha) {
            paintMain.setAlpha(alpha);
        }
        public void setColorFilter(ColorFilter cf) {
            paintMain.setColorFilter(cf);
        }
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
