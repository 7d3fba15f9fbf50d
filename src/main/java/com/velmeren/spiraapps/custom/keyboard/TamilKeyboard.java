/*
 * Builds an Android soft keyboard that turns each key parsed from an XML layout into a LatinKey,
 * replacing most labels with drawables that render one or two characters in a font loaded from the
 * app's assets. The font is kept in a static field and must be loaded before the base Keyboard
 * constructor parses keys, so both constructors load it inside their super(...) argument. While
 * keys are parsed, the key whose first code is 10 is remembered, so setImeOptions can later switch
 * its label or icon to match the current editor's action. Each drawable reads its key's pressed
 * flag every time it draws to choose its colors.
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
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.velmeren.spiraapps.R;

public class TamilKeyboard extends Keyboard {

	/**
	 * Assigned during layout parsing; stays null when the layout has no key whose first code is
	 * 10, and setImeOptions then does nothing.
	 */
	private Key mEnterKey;
	
	/**
	 * Static, so building any keyboard reloads it for every instance; drawables already built keep
	 * the font they were given.
	 */
	public static Typeface typeface;
	
	public TamilKeyboard(Context context, int layoutTemplateResId,
			CharSequence characters, int columns, int horizontalPadding) {
		super(TamilKeyboard.initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);
	}
	

	public TamilKeyboard(Context context, int xmlLayoutResId) {
        super(TamilKeyboard.initilize(context), xmlLayoutResId);
    }
	
	/**
	 * Returns the same context so it can run inside a super(...) argument, before Keyboard's
	 * constructor parses the layout and creates keys that read typeface.
	 */
	private static Context initilize(Context context){
		typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
		return context;
	}
	
	@Override
    public Key createKeyFromXml(Resources res, Row parent, int x, int y,
            XmlResourceParser parser) {
        // Every XML key becomes a LatinKey; code 10 is the line feed character and marks the enter
        // key.
        Key key = new LatinKey(res, parent, x, y, parser);
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }
        return key;
    }
	
	//This looks at the ime options given by the current editor, to set the
    //appropriate label on the keyboard's enter key (if it has one).
    public void setImeOptions(Resources res, int options) {
        if (mEnterKey == null) {
            return;
        }
        
        // Including IME_FLAG_NO_ENTER_ACTION in the mask means that an action with this flag set
        // matches no case and falls to the default. For example, IME_ACTION_GO with the flag shows
        // the return icon instead of the go label.
        switch (options&(EditorInfo.IME_MASK_ACTION
                |EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
	        // Text cases clear both icons so the label is what gets drawn; search and default set
	        // an icon and clear the label instead.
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
	        // Covers IME_ACTION_DONE, IME_ACTION_NONE and any value that carries the
	        // no-enter-action flag.
	        default:
	            mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
	            mEnterKey.label = null;
	            break;
        }
    }
	
	
	/**
	 * Rebuilds a parsed key's codes and appearance: mapped first codes get text drawn in the
	 * shared font, and every other key gets its XML icon wrapped or its label redrawn as text.
	 */
	class LatinKey extends Key {
		
		
		public LatinKey(Resources res, Row parent, int x, int y,
				XmlResourceParser parser) {
			super(res, parent, x, y, parser);
			// Keys with no codes, or built while isShifted() is true, keep the label and icon that
			// the base Key parsed.
			if (codes == null || codes.length < 1 || isShifted()) {
                return;
            }
			
			// Keys drawn here directly leave val null; the others get a one- or two-character Tamil value
			String val = null;
			
			// The first code comes from the XML; 46 is '.', and 65–90 and 97–122 are the ASCII
			// letters. Cases 46, 68, 70 and 71 build a SmallKeyDrawable and send CustomKeyboard
			// codes, while the letter cases only set val, which is handled after the switch.
			switch(codes[0]) {
				case 46:
					label = null;
					// Sends '.' followed by TA_4, drawing "." large and the second string small
					// above it.
					codes = new int[] {'.', CustomKeyboard.TA_4};
					icon = new SmallKeyDrawable(this, typeface, 
		                    ".", "\u0bb8\u0bcd\u0bb0\u0bc0", width, height);
					break;
				case 68:
					label = null;
					// The empty upper text leaves only the main string drawn.
					codes = new int[] {CustomKeyboard.TA_1};
					icon = new SmallKeyDrawable(this, typeface,
		                    "\u0ba4\u0bcd\u0bb0", "", width, height);
					break;
				case 70:
					label = null;
					codes = new int[] {CustomKeyboard.TA_2};
					icon = new SmallKeyDrawable(this, typeface,
		                    "\u0b95\u0bcd\u0bb7", "", width, height);
					break;
				case 71:
					label = null;
					codes = new int[] {CustomKeyboard.TA_3};
					icon = new SmallKeyDrawable(this, typeface,
		                    "\u0bb7\u0bcd\u0bb0", "", width, height);
					break;
				case 65: val = "\u0bca\u0b92"; break;
				case 66: val = "\u0bb2\u0bb3"; break;
				case 67: val = "\u0ba8\u0ba9"; break;
				case 69: val = "3\u0be9"; break;
				case 72: val = "\u0b83"; break;
				case 73: val = "8\u0bee"; break;
				case 74: val = "\u0bf1"; break;
				case 75: val = "\u0bf2"; break;
				case 76: val = "-"; break;
				case 77: val = "\u0b9f"; break;
				case 78: val = "\u0bb8\u0bb7"; break;
				case 79: val = "9\u0bef"; break;
				case 80: val = "0\u0bf0"; break;
				case 81: val = "1\u0be7"; break;
				case 82: val = "4\u0bea"; break;
				case 83: val = "\u0baf"; break;
				case 84: val = "5\u0beb"; break;
				case 85: val = "7\u0bed"; break;
				case 86: val = "\u0bb5\u0bb4"; break;
				case 87: val = "2\u0be8"; break;
				case 88: val = "\u0bae\u0ba3"; break;
				case 89: val = "6\u0bec"; break;
				case 90: val = "\u0bc6\u0b8e"; break;
				case 97: val = "\u0bcb\u0b93"; break;
				case 98: val = "\u0bb2\u0bb3"; break;
				case 99: val = "\u0ba8\u0ba9"; break;
				case 100: val = "\u0bcd\u0b85"; break;
				case 101: val = "\u0bbe\u0b86"; break;
				case 102: val = "\u0bbf\u0b87"; break;
				case 103: val = "\u0bc1\u0b89"; break;
				case 104: val = "\u0bb0\u0bb1"; break;
				case 105: val = "\u0b95"; break;
				case 106: val = "\u0b9a"; break;
				case 107: val = "\u0b9f"; break;
				case 108: val = "\u0b9e"; break;
				case 109: val = ",\u0bb7"; break;
				case 110: val = "\u0bb8\u0bb7"; break;
				case 111: val = "\u0ba4"; break;
				case 112: val = "\u0b9c\u0b9a"; break;
				case 113: val = "\u0bcc\u0b94"; break;
				case 114: val = "\u0bc0\u0b88"; break;
				case 115: val = "\u0bc7\u0b8f"; break;
				case 116: val = "\u0bc2\u0b8a"; break;
				case 117: val = "\u0bb9\u0b99"; break;
				case 118: val = "\u0bb5\u0bb4"; break;
				case 119: val = "\u0bc8\u0b90"; break;
				case 120: val = "\u0bae\u0ba3"; break;
				case 121: val = "\u0baa"; break;
				case 122: val = "\u0bc6\u0b8e"; break;
				default:
					// Keys outside the map keep their XML icon through IconDrawable, or have their
					// label text redrawn by DefaultKeyDrawable.
					if (icon != null) {
						label = null;
						icon = new IconDrawable(this, icon, width, height);
					} else {
						String text = codes.length > 0 ? label.toString() : "";
						label = null;
						icon = new DefaultKeyDrawable(this, text, width, height);
					}
					break;
			}
			
			// Each character of val becomes one code, and the first character is drawn large while
			// the second is drawn small above it. For example, case 69 gives codes {51, 0x0BE9},
			// with '3' as the main text. An empty val would give no codes and a blank drawable.
			if(val != null){
				label = null;
				if (val.length() == 1) {
					codes = new int[] {val.charAt(0)};
					icon = new SpecialKeyDrawable(this, typeface,
			                val.substring(0, 1), "", width, height);
				} else if (val.length() >= 2) {
					codes = new int[] {val.charAt(0), val.charAt(1)};
					icon = new SpecialKeyDrawable(this, typeface,
			                val.substring(0, 1), val.substring(1, 2), width, height);
				} else {
					codes = new int[0];
					icon = new SpecialKeyDrawable(this, typeface,
			                "", "", width, height);
				}
			}
			
		}

        @Override
        public boolean isInside(int x, int y) {
        	
        	// For KEYCODE_DONE keys the touch is tested 10 pixels higher than it landed, shifting
        	// the hit area down. With a key spanning y 100–150, a touch at 155 is tested as 145
        	// and counts as inside, while a touch at 105 is tested as 95.
        	return super.isInside(x, codes[0] == Keyboard.KEYCODE_DONE ? y - 10 : y);
        }
        
        @Override
        public void onReleased(boolean inside){
        	super.onReleased(inside);
        }
        
	}
	/**
	 * Forwards size, drawing, alpha and color filter to the key's original icon, so XML icons look
	 * unchanged; the width and height arguments are not read.
	 */
	class IconDrawable extends Drawable {

        private final Drawable drawable;
        private final LatinKey latinKey;

        public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
            this.latinKey = latinKey;
            this.drawable = drawable;

            // Copying the wrapped icon's bounds makes this drawable cover the same area the icon
            // was laid out for.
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
        public void setColorFilter(ColorFilter colorFilter) {
        	drawable.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() { 
            return drawable.getOpacity();
        }
    }
	
	/**
	 * Draws a large main string centered low on the key and an optional smaller string near the
	 * top, sized from the key's height.
	 */
	class SpecialKeyDrawable extends Drawable {
        private final Paint paintMain = new Paint();
        private final Paint paintUpper;
        
        private final LatinKey latinKey;
        private final String textMain;
        private final String textUpper;
        private Paint.FontMetrics fmMain;
        private Paint.FontMetrics fmUpper;
        
        public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain,
                String textUpper, int width, int height) {
            this.latinKey = latinKey;
            this.textMain = textMain;
            this.textUpper = textUpper;
            
            
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Style.FILL);
            paintMain.setTextAlign(Align.CENTER);
            paintMain.setTypeface(typeface);
            
            // Copied before the text sizes are set, so both paints share anti-aliasing, bold,
            // fill, centered alignment and the typeface.
            paintUpper = new Paint(paintMain);

            // For a key 140 pixels high both strings are 42 pixels.
            paintMain.setTextSize(height * 0.3f);
            paintUpper.setTextSize(height * 0.3f);

            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            setBounds(bounds);
            
            // Metrics are cached here because the text sizes never change afterwards; changing a
            // size later would also require refreshing these.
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
            // Colors are chosen on every draw because the key's pressed state changes between
            // draws.
            if (latinKey.pressed) {
            	paintMain.setColor(Color.WHITE);
                paintUpper.setColor(Color.BLUE);
            } else {
            	paintMain.setColor(Color.BLACK);
                paintUpper.setColor(0xFF06A8E1);
            }
            Rect bounds = getBounds();
            
             // Subtracting half of ascent plus descent centers the glyphs vertically on the target
             // y. For a 140 by 100 key, the main text is centered at x 50, y 100 (140*5/7, integer
             // division), and the upper text at x 55, y 35.
             canvas.drawText(textMain, bounds.width() / 2, (bounds.height() * 5 / 7 - (fmMain.ascent + fmMain.descent) / 2f), paintMain);
               canvas.drawText(textUpper, bounds.width() * 11 / 20, (bounds.height() / 4 - (fmUpper.ascent + fmUpper.descent) / 2f), paintUpper);
             
        }

        @Override
        public void setAlpha(int alpha) {
        	paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        	paintMain.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Only text is painted, so the key background must show through.
            return PixelFormat.TRANSLUCENT;
        }
    }
	
	/**
	 * Matches SpecialKeyDrawable except that the upper string is drawn slightly smaller.
	 */
	class SmallKeyDrawable extends Drawable {
        private final Paint paintMain = new Paint();
        private final Paint paintUpper;
        
        private final LatinKey latinKey;
        private final String textMain;
        private final String textUpper;
        private Paint.FontMetrics fmMain;
        private Paint.FontMetrics fmUpper;
        
        public SmallKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain,
                String textUpper, int width, int height) {
            this.latinKey = latinKey;
            this.textMain = textMain;
            this.textUpper = textUpper;
            
            
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Style.FILL);
            paintMain.setTextAlign(Align.CENTER);
            paintMain.setTypeface(typeface);
            
            paintUpper = new Paint(paintMain);

            paintMain.setTextSize(height * 0.3f);
            // For a 140 pixel key the upper string is 38.5 pixels against 42 for the main one.
            paintUpper.setTextSize(height * 0.275f);

            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = width;
            bounds.bottom = height;
            setBounds(bounds);
            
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
                paintUpper.setColor(0xFF06A8E1);
            }
            Rect bounds = getBounds();
            
             canvas.drawText(textMain, bounds.width() / 2, (bounds.height() * 5 / 7 - (fmMain.ascent + fmMain.descent) / 2f), paintMain);
               canvas.drawText(textUpper, bounds.width() * 11 / 20, (bounds.height() / 4 - (fmUpper.ascent + fmUpper.descent) / 2f), paintUpper);
             
        }

        @Override
        public void setAlpha(int alpha) {
        	paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        	paintMain.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
	
	/**
	 * Redraws a key's original label in the default typeface, centered on the key.
	 */
	class DefaultKeyDrawable extends Drawable {
        private final Paint paintMain = new Paint();
        
        private final LatinKey latinKey;
        private final String textMain;
        private Paint.FontMetrics fmMain;
        
        public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width, int height) {
            this.latinKey = latinKey;
            this.textMain = textMain;
            
            paintMain.setAntiAlias(true);
            paintMain.setFakeBoldText(true);
            paintMain.setStyle(Style.FILL);
            paintMain.setTextAlign(Align.CENTER);
            paintMain.setTypeface(Typeface.DEFAULT);
            // Longer labels are sized from the smaller side so words fit on narrow keys. For an 80
            // by 140 key, "abc" gets 24 pixels and "a" gets 49.
            if(textMain.length() > 1)
            	paintMain.setTextSize(Math.min(width, height) * 0.3f);
            else
            	paintMain.setTextSize(height * 0.35f);

            Rect bounds = new Rect();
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
            Rect bounds = getBounds();
             // Same centering formula as the other drawables, but targeting half the key height so
             // the label sits in the middle.
             canvas.drawText(textMain, bounds.width() / 2, (bounds.height() / 2 - (fmMain.ascent + fmMain.descent) / 2f), paintMain);
        }

        @Override
        public void setAlpha(int alpha) {
        	paintMain.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        	paintMain.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
	
}
