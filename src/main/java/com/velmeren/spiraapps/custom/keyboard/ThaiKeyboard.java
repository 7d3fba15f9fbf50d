/*
 * Builds an Android soft-keyboard layout in which unshifted letter keys (and '.') are redrawn as
 * two-character Thai keys, loading a shared typeface from the app's assets. Each constructor first
 * sets the static typeface, then the base class parses the XML layout and calls createKeyFromXml
 * for every key. That method wraps each key in LatinKey, which replaces the key's label and codes
 * with a custom drawable. It also records the newline key so that setImeOptions can later relabel
 * it from the editor's action.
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

public class ThaiKeyboard extends Keyboard {
	
	// Special keys
	private Key mEnterKey;
	/**
	 * Static, so every instance shares it; it is reassigned from the asset on each construction
	 * and is read by SpecialKeyDrawable while keys are built.
	 */
	public static Typeface typeface;

	/**
	 * Both constructors route the context through initilize so that the typeface is loaded before
	 * the base constructor parses the layout and creates keys, since no statement may come before
	 * super().
	 */
	public ThaiKeyboard(Context context, int layoutTemplateResId) {
		super(initilize(context), layoutTemplateResId);
	
	}

	public ThaiKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
		super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);

	}

	/**
	 * Returns the context unchanged; it exists only to run the typeface load as a side effect
	 * inside the super() argument list.
	 */
	private static Context initilize(Context context) {
		typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
		return context;
	}
	
	
	/**
	 * Called by the base class once per key in the layout; the last key whose first code is '\n'
	 * becomes the one setImeOptions edits.
	 */
	@Override
	public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
		Keyboard.Key key = new LatinKey(res, parent, x, y, parser);
		// add special key
		if (key.codes[0] == '\n') {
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
		// The mask keeps the action bits and the no-enter-action flag together, so when that flag
		// is set the value matches no action case and falls to the default return icon. Search and
		// default set an icon and clear the label, but unlike the text cases they leave
		// iconPreview as it was.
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

	/**
	 * Converts a parsed key into a drawable-backed key during construction; its choices depend on
	 * the first code read from XML.
	 */
	class LatinKey extends Key {
		
		/**
		 * The key's fields (codes, label, icon, width, height) are filled by super before any of
		 * the branches below read them.
		 */
		public LatinKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
			super(res, parent, x, y, parser);
			
			// Only unshifted keys with codes get Thai drawables
			if (codes == null || codes.length <= 0 || isShifted()) {
				return;
			}
			
			final String text;

			// Maps the first key code to a two-character string whose first character becomes the
			// main (lower, larger) glyph and primary code and whose second becomes the upper glyph
			// and second code. For example, 'a' (97) maps to a pair, so codes becomes those two
			// chars and the key shows both.
			switch (codes[0]) {
			case 97: // a
				text = "บฐ";
				break;

			case 98: // b
				text = "ผ(";
				break;

			case 99: // c
				text = "วซ";
				break;

			case 100: // d
				text = "ฟฤ";
				break;

			case 101: // e
				text = "ำฎ";
				break;

			case 102: // f
				text = "หฆ";
				break;

			case 103: // g
				text = "กฏ";
				break;

			case 104: // h
				text = "ดโ";
				break;

			case 105: // i
				text = "รณ";
				break;

			case 106: // j
				text = "เฌ";
				break;

			case 107: // k
				text = "้็";
				break;

			case 108: // l
				text = "่๋";
				break;

			case 109: // m
				text = "แฉ";
				break;

			case 110: // n
				text = "ป)";
				break;

			case 111: // o
				text = "นฯ";
				break;

			case 112: // p
				text = "ยญ";
				break;

			case 113: // q
				text = "ๆ๐";
				break;

			case 114: // r
				text = "\u0e1e\u0e11";
				break;

			case 115: // s
				text = "ลม";
				break;

			case 116: // t
				text = "ะธ";
				break;

			case 117: // u
				text = "\u0e35\u0e4a";
				break;

			case 118: // v
				text = "งใ";
				break;

			case 119: // w
				text = "\u0e44\"";
				break;

			case 120: // x
				text = "สศ";
				break;

			case 121: // y
				text = "\u0e31\u0e4d";
				break;

			case 122: // z
				text = "าษ";
				break;

			case 65: // A
				text = "\u0e2d\u0e2e";
				break;

			case 66: // B
				text = "\u0e33\u0e0e";
				break;

			case 67: // C
				text = "\u0e46\u0e50";
				break;

			case 68: // D
				text = "\u0e37\u0e4c";
				break;

			case 69: // E
				text = "\u0e20\u0e53";
				break;

			case 70: // F
				text = "\u0e17?";
				break;

			case 71: // G
				text = "\u0e21\u0e12";
				break;

			case 72: // H
				text = "\u0e43\u0e2c";
				break;

			case 73: // I
				text = "\u0e15\u0e56";
				break;

			case 74: // J
				text = "\u0e1d\u0e26";
				break;

			case 75: // K
				text = "_%";
				break;

			case 76: // L
				text = "\u0e45+";
				break;

			case 77: // M
				text = "\u0e30\u0e18";
				break;

			case 78: // N
				text = "\u0e1e\u0e11";
				break;

			case 79: // O
				text = "\u0e08\u0e57";
				break;

			case 80: // P
				text = "\u0e02\u0e58";
				break;

			case 81: // Q
				text = "/\u0e51";
				break;

			case 82: // R
				text = "\u0e16\u0e54";
				break;

			case 83: // S
				text = "\u0e34\u0e3a";
				break;

			case 84: // T
				text = "\u0e38\u0e39";
				break;

			case 85: // U
				text = "\u0e04\u0e55";
				break;

			case 86: // V
				text = "\u0e44\"";
				break;

			case 87: // W
				text = "-\u0e52";
				break;

			case 88: // X
				text = "\u0e03\u0e05";
				break;

			case 89: // Y
				text = "\u0e36\u0e3f";
				break;

			case 90: // Z
				text = "\u0e0a\u0e59";
				break;

			case '.':
				text = ",.";
				break;
			// Keys with no entry in the table keep their own look: an existing icon is wrapped in
			// IconDrawable, otherwise the label text is drawn by DefaultKeyDrawable, and in both
			// cases label is cleared so the view draws only the icon.
			default:
				if ( icon != null ) {
					this.label = null;
					this.icon = new IconDrawable(this, icon, width, height);
				} else {
					final String keyText;
					if ( codes.length > 0 ) {
						keyText = this.label.toString();
					} else {
						keyText = "";
					}
					this.label = null;
					this.icon = new DefaultKeyDrawable(this, keyText, width, height);
				}
				
				text = null;
				break;
				
			}
			// Every string in the table has two characters, so the two-code branch is the one
			// reached; the other branches cover shorter strings with one code or none.
			if ( text != null ) {
				this.label = null;
				if ( text.length() == 1 ) {
					codes = new int[] {text.charAt(0)};
					this.icon = new SpecialKeyDrawable(this, typeface, text.substring(0, 1), "", width, height);
				} else if ( text.length() >= 2) {
					codes = new int[] {text.charAt(0), text.charAt(1)};
					this.icon = new SpecialKeyDrawable(this, typeface, text.substring(0, 1), text.substring(1, 2), width, height);
				} else {
					codes = new int[] {};
					this.icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
				}
			}
			
		}

		@Override
		public void onReleased(boolean inside) {
			super.onReleased(inside);
		}

		/**
		 * Shifting y up by 10 before the base test moves the cancel key's hit area 10 px lower: a
		 * touch at y=45 on a key spanning 0..40 is tested as 35 and counts as inside.
		 */
		@Override
		public boolean isInside(int x, int y) {
			// The cancel key's touch area is shifted down
			return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10 : y);
		}
	}
	
	/**
	 * Delegates sizing, drawing, alpha and colour filter to the wrapped icon so that the icon can
	 * be set on a LatinKey in place of its original drawable.
	 */
	class IconDrawable extends Drawable
	{
	    private final LatinKey latinKey;
	    private final Drawable drawable;
	    
	    public IconDrawable(final LatinKey latinKey, final Drawable drawable, final int width, final int height)
	    {
	        this.latinKey = latinKey;
	        this.drawable = drawable;
	        
	        // Takes the wrapped drawable's bounds rather than the key size, so the icon is drawn
	        // where its own bounds put it.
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
	 * Draws a key's original label text centred in a box the size of the key, black normally and
	 * white while the key is pressed.
	 */
	class DefaultKeyDrawable extends Drawable
	{
	    private final LatinKey latinKey;
	    private final Paint paintMain;
	
	    private final String textMain;
	    private Paint.FontMetrics fmMain;
	    
	    
	    public DefaultKeyDrawable(final LatinKey latinKey, final String keyText, final int width, final int height)
	    {
	        this.paintMain = new Paint();
	        
	        this.latinKey = latinKey;
	        
	        // Create text
	        this.textMain = keyText;
	
	        // Set paint object
	        this.paintMain.setAntiAlias(true);
	        this.paintMain.setFakeBoldText(true);
	        this.paintMain.setStyle(Paint.Style.FILL);
	        this.paintMain.setTextAlign(Paint.Align.CENTER);
	        this.paintMain.setTypeface(Typeface.DEFAULT);
	        
	        // Multi-character labels shrink to 30% of the smaller side, single characters use 35%
	        // of height; for a 60x80 key that is 18 px versus 28 px.
	        if ( keyText.length() > 1 ) {
		        final float textSize = Math.min(width, height) * .3F;
		        this.paintMain.setTextSize(textSize);
	        } else {
		        final float textSize = height * .35F;
		        this.paintMain.setTextSize(textSize);	        	
	        }
	
	        // Bounds start at the origin with the key's size, and the intrinsic width and height
	        // report them back.
	        final Rect bounds = new Rect();
	        bounds.left = 0;
	        bounds.top = 0;
	        bounds.right = width;
	        bounds.bottom = height;
	        setBounds(bounds);
	        
	        // Measure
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
	        if (latinKey.pressed)
	        {
	    		paintMain.setColor(Color.WHITE);
	        }
	        else 
	        {
	    		paintMain.setColor(Color.BLACK);
	        }
	        
	        final Rect bounds = getBounds();
	        
	        final float textXMain = bounds.width() / 2;
	        // Ascent is negative and descent positive, so subtracting their mean from the vertical
	        // centre places the glyph box's middle on the centre; width/2 uses integer division.
	        final float textYMain = bounds.height() / 2 - (fmMain.ascent + fmMain.descent) / 2;

	        canvas.drawText(textMain, textXMain, textYMain, paintMain);
	   }
	    
	    @Override
	    public void setAlpha(int alpha)
	    {
	        paintMain.setAlpha(alpha);
	    }
	    
	    @Override
	    public void setColorFilter(ColorFilter cf)
	    {
	        paintMain.setColorFilter(cf);
	    }
	    
	    @Override
	    public int getOpacity()
	    {
	        return PixelFormat.TRANSLUCENT;
	    }
	}
	
	/**
	 * Draws a Thai key as two glyphs stacked in the key's box: the main glyph low and large, the
	 * upper glyph high and smaller in a blue tone, with per-character vertical nudges for marks
	 * that sit off the usual line.
	 */
	class SpecialKeyDrawable extends Drawable
	{
	    private final LatinKey latinKey;
	    private final Paint paintMain;
	    private final Paint paintUpper;
	
	    private final String textMain;
	    private final String textUpper;
	    private Paint.FontMetrics fmMain;
	    private Paint.FontMetrics fmUpper;
	    
	    
	    public SpecialKeyDrawable(final LatinKey latinKey, final Typeface typeface, final String textMain, final String textUpper, final int width, final int height)
	    {
	        this.paintMain = new Paint();
	        
	        this.latinKey = latinKey;
	        
	        
	        // Create text
	        this.textMain = textMain;
	        this.textUpper = textUpper;
	
	        // Set paint object
	        this.paintMain.setAntiAlias(true);
	        this.paintMain.setFakeBoldText(true);
	        this.paintMain.setStyle(Paint.Style.FILL);
	        this.paintMain.setTextAlign(Paint.Align.CENTER);
	        this.paintMain.setTypeface(typeface);
	        // The upper paint is copied after the shared settings so that it inherits
	        // antialiasing, bold, fill, centring and typeface, and then gets its own size.
	        this.paintUpper = new Paint(this.paintMain);
	        
	        // Sizes come from height alone: an 80 px key gets a 40 px main glyph and a 36 px upper
	        // glyph.
	        final float textSizeMain = height * .50F;
	        final float textSizeUpper = height * .45F;
	        this.paintMain.setTextSize(textSizeMain);
	        this.paintUpper.setTextSize(textSizeUpper);
	
	        final Rect bounds = new Rect();
	        bounds.left = 0;
	        bounds.top = 0;
	        bounds.right = width;
	        bounds.bottom = height;
	        setBounds(bounds);
	        
	        // Measure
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
	        // Colours are set on every draw from the key's pressed state, so the same drawable
	        // serves both states.
	        if (latinKey.pressed)
	        {
	    		paintMain.setColor(Color.WHITE);
	    		paintUpper.setColor(Color.BLUE);
	        }
	        else 
	        {
	    		paintMain.setColor(Color.BLACK);
	    		paintUpper.setColor(Color.argb(255, 6, 168, 225));
	        }
	        
	        final Rect bounds = getBounds();
	
	        // Draw main text
	        float textYMain = bounds.height() * 11 / 16 - (this.fmMain.ascent + this.fmMain.descent) / 2.0F;
	        // The main baseline starts from 11/16 of the height in integer math (80 px gives 55)
	        // and is centred on the glyph; the listed marks move down by height/10 (8 px) and the
	        // others listed move up by the same amount.
	        if ("้".equals(this.textMain) || "่".equals(this.textMain)) {
	        	textYMain += bounds.height() / 10;
	        } else if ("_".equals(this.textMain) || "ุ".equals(this.textMain)) {
	        	textYMain -= (bounds.height() / 10);
	        }
	        final float textXMain = bounds.width() / 2;
	
	        canvas.drawText(this.textMain, textXMain, textYMain, this.paintMain);
	        
	        // Draw upper text
	        float textYUpper = bounds.height() / 5 - (this.fmUpper.ascent + this.fmUpper.descent) / 2.0F;
	        // The upper baseline starts from height/5 (16 px at 80) and is centred on its glyph;
	        // the first group of marks drops a further height/5, the second drops height/10, and
	        // the last rises height/10.
	        if ("ํ".equals(this.textUpper) || "๊".equals(this.textUpper) || "็".equals(this.textUpper) || "๋".equals(this.textUpper) || "์".equals(this.textUpper)) {
	        	textYUpper += bounds.height() / 5;
	        } else if ("\"".equals(this.textUpper) || "โ".equals(this.textUpper) || "ใ".equals(this.textUpper)) {
	        	textYUpper += bounds.height() / 10;
	        } else if ("ฺ".equals(this.textUpper)) {
	        	textYUpper -= (bounds.height() / 10);
	        }
	        final float textXUpper = bounds.width() / 2;

	        canvas.drawText(this.textUpper, textXUpper, textYUpper, this.paintUpper);
	   }
	    
	    /**
	     * Alpha and colour filter are applied to the main paint; the upper paint keeps its own.
	     */
	    @Override
	    public void setAlpha(int alpha)
	    {
	        paintMain.setAlpha(alpha);
	    }
	    
	    @Override
	    public void setColorFilter(ColorFilter cf)
	    {
	        paintMain.setColorFilter(cf);
	    }
	    
	    @Override
	    public int getOpacity()
	    {
	        return PixelFormat.TRANSLUCENT;
	    }
	}
}
