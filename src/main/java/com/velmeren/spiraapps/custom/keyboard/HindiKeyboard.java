/*
 * Builds an Android soft keyboard whose letter keys show Devanagari characters drawn by custom
 * drawables. While the base Keyboard parses the XML layout, it calls createKeyFromXml for each
 * key, which builds a LatinKey. That constructor maps the key's primary character code to a one-
 * or two-character string, replaces the key's codes with those characters, and swaps its label for
 * a drawable. The shared static typeface is loaded from the app assets before the base constructor
 * runs, because keys are built inside that constructor. The enter key found during parsing is
 * later relabeled by setImeOptions from the current editor's options.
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

public class HindiKeyboard extends Keyboard {

    /**
     * Reassigned on every keyboard construction and read by LatinKey when it builds each
     * SpecialKeyDrawable, so it must be set before any key is parsed.
     */
    public static Typeface typeface; // holds the font.

    /**
     * Stays null if the layout has no key whose first code is 10. It has no initializer because it
     * is assigned during the base constructor, and an explicit initializer would run afterwards
     * and reset it.
     */
    private Keyboard.Key mEnterKey;

    public HindiKeyboard(Context context, int xmlLayoutResId) {
        // initilize runs as the argument expression so the typeface exists before the base
        // constructor parses the layout and creates keys.
        super(initilize(context), xmlLayoutResId);
    }

    public HindiKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
        // Same ordering as the other constructor, for the base constructor that builds keys from a
        // character sequence and a template.
        super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);
    }

    /**
     * Returns the context unchanged so it can be used inline inside a super(...) call, where no
     * statement may run before the call.
     */
    private static Context initilize(Context context) {
        typeface=Typeface.createFromAsset(context.getAssets(), "typeface.ttf"); // create a font object.
        return context;
    }

    @Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y,
                                   XmlResourceParser parser) {
        LatinKey key = new LatinKey(res, parent, x, y, parser);
        // Code 10 is the line-feed character used by the enter key; if several keys carry it, the
        // last one parsed is kept.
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
        if (mEnterKey == null) {
            return;
        }

        // Masking keeps only the action bits plus the no-enter-action flag, so when that flag is
        // set the value matches no action case and the default return icon is used.
        switch (options&(EditorInfo.IME_MASK_ACTION|EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            // Text actions clear both icon fields so the key shows only the label.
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
                // Search shows an icon and clears the label, so the icon is what gets drawn;
                // iconPreview is left as it was.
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
     * Key whose label is replaced at construction by one of the drawables below, which read its
     * pressed state to choose colors.
     */
    class LatinKey extends Keyboard.Key {

        public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            // Keys without codes, or reported as shifted, keep the label and icon from the layout.
            if(codes==null||codes.length<=0||isShifted())
                return;
            String typeString=null;
            // Maps the primary code (letters 65–90 and 97–122, and 46) to a main character
            // followed by an optional upper character; some uppercase and lowercase codes share
            // the same string, such as 69 and 101.
            switch (codes[0]) {
                case 65:typeString="िइ";break;
                case 66:typeString="सश";break;
                case 67:typeString="नव";break;
                case 68:typeString="पफ";break;
                case 69:typeString="3\u090b";break;
                case 70:typeString="\u0930\u0931";break;
                case 71:typeString="कख";break;
                case 72:typeString="तथ";break;
                case 73:typeString="8";break;
                case 74:typeString="चछ";break;
                case 75:typeString="टठ";break;
                case 76:typeString="ॉऑ";break;
                case 77:typeString="\u092f\u095f";break;
                case 78:typeString="ष";break;
                case 79:typeString="9(";break;
                case 80:typeString="0)";break;
                case 81:typeString="1ऍ";break;
                case 82:typeString="4ृ";break;
                case 83:typeString="ुउ";break;
                case 84:typeString="5ः";break;
                case 85:typeString="7";break;
                case 86:typeString="\u0932\u0933";break;
                case 87:typeString="2\u0945";break;
                case 88:typeString="मण";break;
                case 89:typeString="6-";break;
                case 90:typeString="ंँ";break;
                case 97:typeString="\u094c\u0914";break;
                case 98:typeString="ोओ";break;
                case 99:typeString="़ञ";break;
                case 100:typeString="ाआ";break;
                case 101:typeString="3\u090b";break;
                case 102:typeString="ीई";break;
                case 103:typeString="ूऊ";break;
                case 104:typeString="बभ";break;
                case 105:typeString="8";break;
                case 106:typeString="हङ";break;
                case 107:typeString="गघ";break;
                case 108:typeString="दध";break;
                case 109:typeString="्अ";break;
                case 110:typeString="ेए";break;
                case 111:typeString="9(";break;
                case 112:typeString="0)";break;
                case 113:typeString="1ऍ";break;
                case 114:typeString="4ृ";break;
                case 115:typeString="ैऐ";break;
                case 116:typeString="5ः";break;
                case 117:typeString="7";break;
                case 118:typeString="ॉऑ";break;
                case 119:typeString="2\u0945";break;
                case 120:typeString="डढ";break;
                case 121:typeString="6-";break;
                case 122:typeString="जझ";break;
                case 46:typeString=",।";break;
            }
            // Unmapped keys keep their look: icon keys are wrapped unchanged, and text keys have
            // their label redrawn by DefaultKeyDrawable in the default typeface.
            if(typeString==null)
            {
                String existingLabel=null;
                if(icon!=null) {
                    icon = new IconDrawable(this,icon,width,height);
                    label=null;
                    return;
                }else if(codes.length>0){
                    existingLabel=label.toString();
                }else{
                    existingLabel="";
                }
                label=null;
                icon = new DefaultKeyDrawable(this, existingLabel, width, height);
                return;
            }
            // The label is cleared so the keyboard view draws the icon drawable instead.
            label=null;
            // With one character, the key sends only that character and the upper slot is drawn as
            // an empty string.
            if(typeString.length()==1){
                codes=new int[] {typeString.charAt(0)};
                icon = new SpecialKeyDrawable(this,typeface,typeString.substring(0,1),"",width,height);
            }else if(typeString.length()>=2)
            {
                codes=new int[] {typeString.charAt(0),typeString.charAt(1)};
                icon = new SpecialKeyDrawable(this,typeface,typeString.substring(0,1),typeString.substring(1,2),width,height);
            }else{
                codes=new int[] {};
                icon = new SpecialKeyDrawable(this,typeface,"","",width,height);
            }

        }
        @Override
        public boolean isInside(int x, int y) {
            // For the cancel key the touch point is tested 10 pixels higher, so its hit area
            // reaches 10 pixels below its bottom edge and gives up 10 pixels at its top.
            if (codes[0] == KEYCODE_CANCEL) {
                y -= 10;
            }
            return super.isInside(x, y);
        }

        @Override
        public void onReleased(boolean inside) {
            // The base method updates pressed, which the drawables read on their next draw to
            // switch colors.
            super.onReleased(inside);
        }
    }

    /**
     * Draws a key's main character large in the lower middle and its upper character small in the
     * top-right corner, using the asset typeface.
     */
    class SpecialKeyDrawable extends Drawable {

        private final LatinKey latinKey;
        private final String textMain;
        private final String textUpper;
        private final Paint paintMain=new Paint();
        private final Paint paintUpper;
        private FontMetrics fmMain;
        private FontMetrics fmUpper;

        public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String textUpper, int width, int height)
        {
            this.latinKey=latinKey;
            this.textMain=textMain;
            this.textUpper=textUpper;
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Style.FILL);
            paintMain.setTextAlign(Align.CENTER);
            paintMain.setTypeface(typeface);
            // Copying paintMain before the sizes are set gives paintUpper the same typeface,
            // alignment, style and bold setting.
            paintUpper=new Paint(paintMain);
            // For example, a key height of 100 gives a main text size of 50 and an upper text size
            // of 30.
            paintMain.setTextSize(height * 0.5f);

            paintUpper.setTextSize(height * 0.3f);
            Rect rect=new Rect();
            rect.left=0;
            rect.top=0;
            rect.right=width;
            rect.bottom=height;
            setBounds(rect);
            // Font metrics are cached once, which holds because the text sizes are never changed
            // afterwards.
            fmMain=paintMain.getFontMetrics();
            fmUpper=paintUpper.getFontMetrics();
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
            // Colors are chosen on every draw from the key's current pressed state.
            if (latinKey.pressed) {
                paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            } else{
                paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xFF06A8E1);
            }
            Rect bounds=getBounds();
            // The main glyph is centered horizontally. Subtracting half of ascent plus descent
            // centers it vertically on 5/7 of the height, for example about 71 for a height of
            // 100, using integer division.
            canvas.drawText(textMain, bounds.width()/2, (bounds.height() * 5/7)-((fmMain.ascent+fmMain.descent) / 2.0f), paintMain);
            // The upper glyph is centered at three quarters of the width and a quarter of the
            // height, for example (60, 25) on an 80 by 100 key.
            canvas.drawText(textUpper, bounds.width()*3/4, (bounds.height() / 4)-((fmUpper.ascent+fmUpper.descent) / 2.0f), paintUpper);
        }

        @Override
        public void setAlpha(int alpha) {
            // Only paintMain receives alpha and color filters; paintUpper keeps its own settings.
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
     * Wraps a key's existing icon, taking its bounds and forwarding drawing, sizing, alpha, filter
     * and opacity to it.
     */
    class IconDrawable extends Drawable {

        private final Drawable drawable;
        private final LatinKey latinKey;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
            this.latinKey=latinKey;
            this.drawable=drawable;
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

    /**
     * Redraws a key's original text label centered on the key in the default typeface.
     */
    class DefaultKeyDrawable extends Drawable {

        private final LatinKey latinKey;
        private final String textMain;
        private final Paint paintMain=new Paint();
        private FontMetrics fmMain;

        public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width, int height)
        {

            this.latinKey=latinKey;
            this.textMain=textMain;
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Style.FILL);
            paintMain.setTextAlign(Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);
            // Multi-character labels are sized from the shorter side so they fit. For example, on
            // an 80 by 100 key, "abc" gets 24 and a single character gets 35.
            if(textMain.length()>1)
                paintMain.setTextSize(Math.min(width,height) * 0.3f);
            else
                paintMain.setTextSize(height * 0.35f);
            Rect rect=new Rect();
            rect.left=0;
            rect.top=0;
            rect.right=width;
            rect.bottom=height;
            setBounds(rect);
            fmMain=paintMain.getFontMetrics();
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
            } else{
                paintMain.setColor(Color.BLACK);
            }
            Rect bounds=getBounds();
            // The text is centered on the key's midpoint, with the same ascent and descent offset
            // used in SpecialKeyDrawable.
            canvas.drawText(textMain, bounds.width()/2, (bounds.height() / 2)-((fmMain.ascent+fmMain.descent) / 2.0f), paintMain);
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
}
