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
    public static Typeface typeface;

    public TeluguKeyboard(Context context, int xmlLayoutResId) {
        super(initilize(context), xmlLayoutResId);
    }

    public TeluguKeyboard(Context context, int layoutTemplateResId,
                           CharSequence characters, int columns, int horizontalPadding) {
        super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);
    }

    private static Context initilize(Context context) {

        typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
        return context;

    }

    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                   XmlResourceParser parser) {

        Key key = new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;

    }

    public void setImeOptions(Resources res, int options) {
        if (mEnterKey == null) {
            return;
        }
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

    class LatinKey extends Key {
        public LatinKey(Resources res, Row parent, int x, int y,
                        XmlResourceParser parser) {
            super(res, parent, x, y, parser);

            if (codes == null || codes.length <= 0 || isShifted())
                return;

            // Main character and optional secondary character shown on the key
            String str = null;

            switch (codes[0]) {
                case 81:
                    str = "1";
                    break;
                case 87:
                    str = "2";
                    break;
                case 69:
                    str = "3";
                    break;
                case 82:
                    str = "4";
                    break;
                case 84:
                    str = "5";
                    break;
                case 89:
                    str = "6";
                    break;
                case 85:
                    str = "7";
                    break;
                case 73:
                    str = "8";
                    break;
                case 79:
                    str = "9";
                    break;
                case 80:
                    str = "0";
                    break;
                case 65:
                    str = "\u0c41\u0c09";
                    break;
                case 83:
                    str = "పఫ";
                    break;
                case 68:
                    str = "రఱ";
                    break;
                case 70:
                    str = "కఖ";
                    break;
                case 71:
                    str = "తథ";
                    break;
                case 72:
                    str = "చఛ";
                    break;
                case 74:
                    str = "టఠ";
                    break;
                case 75:
                    str = "\u0c46\u0c0e";
                    break;
                case 76:
                    str ="ంఁ";
                    break;
                case 90:
                    str = "మణ";
                    break;
                case 88:
                    str = "నవ";
                    break;
                case 67:
                    str = "లళ";
                    break;
                case 86:
                    str = "\u0c38\u0c36";
                    break;
                case 66:
                    str = "షయ";
                    break;
                case 78:
                    str = "ొఒ";
                    break;
                case 77:
                    str = "ృఋ";
                    break;
                case 46:
                    str = ",.";
                    break;
                case 113:
                    str = "1-";
                    break;
                case 119:
                    str = "2\\";
                    break;
                case 101:
                    str = "3(";
                    break;
                case 114:
                    str = "4)";
                    break;
                case 116:
                    str = "5{";
                    break;
                case 121:
                    str = "6}";
                    break;
                case 117:
                    str = "7[";
                    break;
                case 105:
                    str = "8]";
                    break;
                case 111:
                    str = "9ః";
                    break;
                case 112:
                    str = "0";
                    break;
                case 97:
                    str = "ౌఔ";
                    break;
                case 115:
                    str = "ైఐ";
                    break;
                case 100:
                    str = "ాఆ";
                    break;
                case 102:
                    str = "ీఈ";
                    break;
                case 103:
                    str = "ూఊ";
                    break;
                case 104:
                    str = "బభ";
                    break;
                case 106:
                    str = "హఙ";
                    break;
                case 107:
                    str = "గఘ";
                    break;
                case 108:
                    str = "దధ";
                    break;
                case 122:
                    str = "జఝ";
                    break;
                case 120:
                    str = "డఢ";
                    break;
                case 99:
                    str = "ఞ";
                    break;
                case 118:
                    str = "ోఓ";
                    break;
                case 98:
                    str = "ేఏ";
                    break;
                case 110:
                    str = "్అ";
                    break;
                case 109:
                    str = "ిఇ";
                    break;
            }

            if (str != null) {
                label = null;

                if (str.length() == 1) {
                    codes = new int[] {
                            str.charAt(0)
                    };

                    icon = new SpecialKeyDrawable(this, typeface, str.substring(0, 1), "", width, height);
                }

                else if (str.length() >= 2) {
                    codes = new int[] {
                            str.charAt(0), str.charAt(1)
                    };
                    icon = new SpecialKeyDrawable(this, typeface, str.substring(0, 1), str.substring(1, 2), width, height);
                }

                else {
                    codes = new int[]{};

                    icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
                }
            }

            else {
                if (icon != null) {
                    label = null;
                    icon = new IconDrawable(this, icon, width, height);
                }
                else {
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
            return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10 : y);
        }
        @Override
        public void onReleased(boolean inside) {
            super.onReleased(inside);
        }
    }

    class IconDrawable extends Drawable {
        private final Drawable drawable;
        private final LatinKey latinKey;

        public IconDrawable(LatinKey LatinKey, Drawable drawable, int w, int h) {
            this.latinKey = LatinKey;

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

    class DefaultKeyDrawable extends Drawable {
        private final LatinKey latinKey;
        private final Paint paintMain = new Paint();

        private final String textMain;

        private Paint.FontMetrics fmMain;

        public DefaultKeyDrawable(LatinKey LatinKey, String textMain, int w, int h) {
            this.latinKey = LatinKey;

            this.textMain = textMain;

            paintMain.setAntiAlias(true);

            paintMain.setFakeBoldText(true);

            paintMain.setStyle(android.graphics.Paint.Style.FILL);

            paintMain.setTextAlign(Align.CENTER);

            paintMain.setTypeface(Typeface.DEFAULT);
            if (textMain.length() > 1)
                paintMain.setTextSize(0.3f * Math.min(w, h));
            else
                paintMain.setTextSize(0.35f * h);

            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = w;
            bounds.bottom = h;
            setBounds(bounds);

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

    class SpecialKeyDrawable extends Drawable {
        private final LatinKey latinKey;
        private final Paint paintMain = new Paint();
        private final Paint paintUpper;

        private final String textMain;
        private final String textUpper;

        private FontMetrics fmMain;
        private FontMetrics fmUpper;

        public SpecialKeyDrawable(LatinKey LatinKey, Typeface typeface, String textMain, String textUpper, int w, int h) {
            this.latinKey = LatinKey;

            this.textMain = textMain;
            this.textUpper = textUpper;

            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(android.graphics.Paint.Style.FILL);
            paintMain.setTextAlign(Align.CENTER);
            paintMain.setTypeface(typeface);

            paintUpper = new Paint(paintMain);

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


            if (this.latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            }
            else {
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xFF06A8E1);
            }

            Rect bounds = getBounds();

            canvas.drawText(textMain, bounds.width()/2, bounds.height()*5/7 - (fmMain.ascent + fmMain.descent) / 2, paintMain);

            canvas.drawText(textUpper, bounds.width()*5/7, bounds.height()/4 - (fmUpper.ascent + fmUpper.descent) / 2, paintUpper);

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
}
