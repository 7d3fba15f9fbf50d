/*
 * Builds an Android soft keyboard whose keys, parsed from an XML layout, are rewritten to enter
 * Khmer characters and are drawn by custom drawables. Construction first loads a shared typeface
 * from assets. The base Keyboard parser then calls createKeyFromXml for each key, which creates a
 * LatinKey that replaces its codes and icon according to its first XML code and remembers the key
 * with code 10 as the enter key. setImeOptions later relabels that enter key for the current
 * editor's action. The three drawable classes paint key faces and read the owning key's pressed
 * state on every draw.
 */
package com.velmeren.spiraapps.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.velmeren.spiraapps.R;

public class KhmerKeyboard extends Keyboard {
    /**
     * Shared by every instance and read by the LatinKey constructor while the base constructor is
     * still parsing the layout, so it has to be set before super runs; each new keyboard reloads
     * it from assets.
     */
    public static Typeface typeface;

    public KhmerKeyboard(Context context, int xmlLayoutResId) {
        // initilize is evaluated as the argument to super, which is the only way to run code
        // before the base constructor starts creating keys through createKeyFromXml.
        super(initilize(context), xmlLayoutResId);
    }

    public KhmerKeyboard(Context context, int layoutTemplateResId,
                         CharSequence characters, int columns, int horizontalPadding) {
        super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);
    }

    /**
     * Loads the typeface asset as a side effect and returns the context unchanged, so it can sit
     * inside the super call; a missing asset fails here, before any key is built.
     */
    private static Context initilize(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
        return context;
    }

    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                XmlResourceParser parser) {
        // Every key in the layout becomes a LatinKey, so all key faces go through the custom
        // drawables below.
        Key key = new LatinKey(res, parent, x, y, parser);
        // Code 10 is the newline character; if several keys carry it, the last one parsed becomes
        // the enter key.
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }

    /**
     * Declared without an initializer on purpose in effect: it is assigned during the super
     * constructor, and an explicit initializer would run after that and wipe the stored enter key.
     */
    private Key mEnterKey;

    /**
     * This looks at the ime options given by the current editor, to set the
     * appropriate label on the keyboard's enter key (if it has one).
     */
    public void setImeOptions(Resources res, int options) {
        if (mEnterKey == null) {
            return;
        }

        // Masking with the no-enter-action flag as well means an action combined with that flag
        // matches no case and falls to the default return icon.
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
            // Search switches to an icon and clears the label, while Go, Next and Send clear the
            // icons and show text from string resources.
            case EditorInfo.IME_ACTION_SEARCH:
                mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
                mEnterKey.label = null;
                break;
            case EditorInfo.IME_ACTION_SEND:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = null;
                mEnterKey.label = res.getText(R.string.label_send_key);
                break;
            // Covers IME_ACTION_NONE, DONE, unspecified actions and any value carrying the
            // no-enter-action flag.
            default:
                mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
                mEnterKey.label = null;
                break;
        }
    }

    /**
     * Inner class, so isShifted and typeface in its constructor refer to the enclosing keyboard,
     * whose typeface must already be loaded.
     */
    class LatinKey extends Key {

        public LatinKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);

            // Keys with no codes, or any key built while the enclosing keyboard reports shifted,
            // keep their XML label, codes and icon untouched.
            if (codes == null || codes.length <= 0 || isShifted()) {
                return;
            }

            String text = null;

            // Maps each key of the layout to its Khmer main and upper characters
            switch (codes[0]) {
                // Each string holds the main character first and the upper character second; the
                // block after the switch turns it into codes and a SpecialKeyDrawable.
                case 65:
                    text = "ខឃ";
                    break;
                case 66:
                    text = ".";
                    break;
                case 67:
                    text = "ធ";
                    break;
                case 68:
                    label = null;
                    // This key bypasses the shared text handling: it gets two codes directly and a
                    // face whose upper text is a two-character string.
                    codes = new int[]{6044, CustomKeyboard.KH_1};
                    icon = new SpecialKeyDrawable(LatinKey.this, typeface,
                            "វ", "េះ", width, height);
                    break;
                // The escaped quote makes the upper character a double quote, so this key yields
                // two codes.
                case 69:
                    text = "៣\"";
                    break;
                case 78:
                    text = "-";
                    break;
                case 79:
                    text = "៩(";
                    break;
                case 80:
                    text = "០)";
                    break;
                case 81:
                    text = "១!";
                    break;
                case 82:
                    text = "៤៛";
                    break;
                case 83:
                    text = "ចជ";
                    break;
                case 84:
                    text = "៥%";
                    break;
                case 85:
                    text = "៧័";
                    break;
                case 86:
                    text = "ឪ";
                    break;
                case 87:
                    text = "២ៗ";
                    break;
                case 97:
                    text = "ៀឿ";
                    break;
                case 98:
                    text = "់៉";
                    break;
                case 99:
                    text = "លឡ";
                    break;
                case 100:
                    text = "ឮឭ";
                    break;
                case 101:
                    text = "េែ";
                    break;
                case 102:
                    // Only the first two UTF-16 units are used later, so any third unit in a
                    // string like this is not entered or drawn.
                    text = "ាាំ";
                    break;
                case 103:
                    text = "សៃ";
                    break;
                case 104:
                    text = "ដឌ";
                    break;
                case 105:
                    text = "ិី";
                    break;
                case 106:
                    text = "ថធ";
                    break;
                case 107:
                    text = "ងឣ";
                    break;
                case 108:
                    text = "ហះ";
                    break;
                case 109:
                    text = "ឋឍ";
                    break;
                case 110:
                    text = "\\/";
                    break;
                case 111:
                    text = "ោៅ";
                    break;
                case 112:
                    text = "ផភ";
                    break;
                case 113:
                    text = "ឆឈ";
                    break;
                case 114:
                    text = "រឬ";
                    break;
                case 115:
                    text = "ឨឧ";
                    break;
                case 116:
                    text = "តទ";
                    break;
                case 117:
                    text = "ុូ";
                    break;
                case 118:
                    text = "ើោៈ";
                    break;
                case 119:
                    text = "ឹឺ";
                    break;
                case 120:
                    text = "កគ";
                    break;
                case 121:
                    text = "យួ";
                    break;
                case 122:
                    text = "្ញ";
                    break;
                case 46:
                    text = ",|";
                    break;
                case 74:
                    text = "ំុ";
                    break;
                case 75:
                    text = "ុះ";
                    break;
                case 72:
                    text = "មំ";
                    break;
                case 73:
                    text = "៨៏";
                    break;
                case 70:
                    text = "បព";
                    break;
                case 71:
                    text = "នណ";
                    break;
                case 77:
                    text = "@";
                    break;
                case 76:
                    text = "។៕";
                    break;
                case 90:
                    text = "៊?";
                    break;
                case 88:
                    text = "គ";
                    break;
                case 89:
                    text = "៦៌";
                    break;
                default:
                    // Keys not listed keep their XML codes; an XML icon is wrapped so it still
                    // draws, otherwise the XML label is redrawn as text.
                    if (icon != null) {
                        label = null;
                        icon = new IconDrawable(LatinKey.this, icon, width, height);

                    } else {

                        String charData = "";

                        // Always true here because of the early return above, so the label text is
                        // always copied before the label is cleared.
                        if (codes.length > 0) {
                            charData = label.toString();
                        }
                        label = null;
                        icon = new DefaultKeyDrawable(LatinKey.this, charData, width,
                                height);

                    }
                    break;
            }

            // The label is cleared because the drawable now renders the text; leaving both would
            // show them together.
            if (text != null) {

                label = null;

                // A single character gives one code and an empty upper text, as with a punctuation
                // key.
                if (text.length() == 1) {

                    codes = new int[]{text.charAt(0)};
                    icon = new SpecialKeyDrawable(LatinKey.this, typeface,
                            text.substring(0, 1), "", width, height);

                } else if (text.length() >= 2) {

                    // For a string such as "ខឃ" the codes become the two chars' values and the
                    // face shows the first large and the second small in the corner.
                    codes = new int[]{text.charAt(0), text.charAt(1)};

                    icon = new SpecialKeyDrawable(LatinKey.this, typeface,
                            text.substring(0, 1), text.substring(1, 2), width, height);
                } else {

                    // Only reached for an empty string, which yields no codes and a blank face.
                    codes = new int[]{};

                    icon = new SpecialKeyDrawable(LatinKey.this, typeface,
                            "", "", width, height);
                }
            }
        }

        @Override
        public boolean isInside(int x, int y) {
            int adjustmentY = 0;

            // Testing y minus 10 moves this key's hit area down by 10 pixels: touches up to 10
            // pixels below its bottom edge count as inside, and its top 10 pixels no longer do.
            if (codes[0] == Keyboard.KEYCODE_CANCEL) { // KEYCODE_CANCEL is -3
                adjustmentY = -10;
            }
            return super.isInside(x, y + adjustmentY);
        }

        /**
         * Adds no behavior; it only forwards to the base release handling.
         */
        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
    }

    //@formatter:off
    class SpecialKeyDrawable extends Drawable {
        /**
         * Kept so draw can read the key's pressed flag at paint time and swap colors.
         */
        private final LatinKey latinKey;
        private final String textMain;
        private final String textUpper;
        private final Paint paintMain = new Paint();
        private final Paint paintUpper;
        private FontMetrics fmMain;
        private FontMetrics fmUpper;

        public SpecialKeyDrawable(final LatinKey latinKey, final Typeface font,
                                  final String textMain, final String textUpper,
                                  final int width, final int height) {
            this.latinKey = latinKey;
            this.textMain = textMain;
            this.textUpper = textUpper;

            this.paintMain.setAntiAlias(true);
            this.paintMain.setFakeBoldText(true);
            this.paintMain.setStyle(Paint.Style.FILL);
            this.paintMain.setTextAlign(Paint.Align.CENTER);
            this.paintMain.setTypeface(font);

            // Copied after the shared style is set and before sizes, so both paints share
            // anti-aliasing, fake bold, centered alignment and typeface but differ in size.
            this.paintUpper = new Paint(this.paintMain);

            // Text sizes follow the key height, for example a 70-pixel key gives 35 for the main
            // text and 21 for the upper text.
            this.paintMain.setTextSize(height * 0.5f);
            this.paintUpper.setTextSize(height * 0.3f);

            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;

            // Bounds start at the key's size so the intrinsic size reported below matches the key.
            setBounds(bounds);

            this.fmMain = this.paintMain.getFontMetrics();
            this.fmUpper = this.paintUpper.getFontMetrics();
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
            // Colors are set on every draw, so a key redrawn after release returns to black and
            // the opaque light blue.
            if (latinKey.pressed) {
                this.paintMain.setColor(Color.WHITE);
                this.paintUpper.setColor(Color.BLUE);
            } else {
                this.paintMain.setColor(Color.BLACK);
                this.paintUpper.setColor(0xFF06A8E1);
            }

            Rect bounds = getBounds();

            // Integer division happens before the conversion to float, so an odd width of 101
            // centers at 50.
            float xMain = bounds.width() / 2;
            // Ascent is negative, so subtracting half of ascent plus descent puts the glyphs'
            // middle on the target line; with height 70 that line is at 50, five sevenths down.
            float yMain = (bounds.height() * 5) / 7 - (fmMain.ascent + fmMain.descent) / 2;
            // The upper text sits centered at three quarters of the width and one quarter of the
            // height, in the top right area of the key.
            float xUpper = (bounds.width() * 3) / 4;
            float yUpper = (bounds.height()) / 4 - (fmUpper.ascent + fmUpper.descent) / 2;

            canvas.drawText(textMain, xMain, yMain, paintMain);
            canvas.drawText(textUpper, xUpper, yUpper, paintUpper);
        }

        /**
         * Only the main paint receives alpha and color filters; the upper paint keeps its own.
         */
        @Override
        public void setAlpha(int alpha) {
            this.paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            this.paintMain.setColorFilter(colorFilter);
        }

        /**
         * Text is drawn on a transparent background, so the key background shows through.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Wraps an icon from the layout and forwards size, drawing, alpha, color filter and opacity to
     * it unchanged.
     */
    class IconDrawable extends Drawable {
        private final LatinKey latinKey;
        private final Drawable drawable;

        public IconDrawable(final LatinKey latinKey, final Drawable drawable,
                            final int width, final int height) {
            this.latinKey = latinKey;
            this.drawable = drawable;

            // Reuses the wrapped icon's current bounds rather than the key size passed in.
            setBounds(this.drawable.getBounds());
        }

        @Override
        public int getIntrinsicWidth() {
            return this.drawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return this.drawable.getIntrinsicHeight();
        }

        @Override
        public void draw(Canvas canvas) {
            this.drawable.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
            this.drawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            this.drawable.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return this.drawable.getOpacity();
        }
    }

    /**
     * Draws a key's own label as centered text in the platform default typeface, used for unlisted
     * keys that have no icon.
     */
    class DefaultKeyDrawable extends Drawable {
        private final LatinKey latinKey;
        private final String textMain;
        private final Paint paintMain = new Paint();
        private FontMetrics fmMain;

        public DefaultKeyDrawable(final LatinKey latinKey, final String textMain,
                                  final int width, final int height) {
            this.latinKey = latinKey;
            this.textMain = textMain;

            this.paintMain.setAntiAlias(true);
            this.paintMain.setFakeBoldText(true);
            this.paintMain.setStyle(Paint.Style.FILL);
            this.paintMain.setTextAlign(Paint.Align.CENTER);
            this.paintMain.setTypeface(Typeface.DEFAULT);

            // Labels longer than one character are sized by the smaller side, for example width
            // 100 and height 60 gives 18, while one character gets 21 from the height alone.
            if (textMain.length() > 1) {
                this.paintMain.setTextSize(Math.min(width, height) * 0.3f);
            } else {
                this.paintMain.setTextSize(height * 0.35f);
            }

            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;

            setBounds(bounds);

            this.fmMain = this.paintMain.getFontMetrics();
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
                this.paintMain.setColor(Color.WHITE);
            } else {
                this.paintMain.setColor(Color.BLACK);
            }

            Rect bounds = getBounds();

            // Same centering formula as SpecialKeyDrawable, but aimed at half the height so the
            // text is centered both ways.
            float xMain = bounds.width() / 2;
            float yMain = (bounds.height()) / 2 - (fmMain.ascent + fmMain.descent) / 2;

            canvas.drawText(textMain, xMain, yMain, paintMain);
        }

        /**
         * Alpha and color filter apply to the single paint, and draw sets only its color, so a
         * filter set here persists across presses.
         */
        @Override
        public void setAlpha(int alpha) {
            this.paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            this.paintMain.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
    //@formatter:on
}
