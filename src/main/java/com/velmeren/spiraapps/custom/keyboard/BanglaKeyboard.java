/*
 * Builds an Android soft keyboard from an XML layout whose keys draw Bengali glyphs with a custom
 * font loaded from the app's assets. While the layout is parsed, each key becomes a LatinKey. Its
 * constructor maps the key's ASCII code to one or two Bengali characters, rewrites the key's
 * codes, and replaces its label with a custom Drawable that renders the glyphs through
 * getReplaced. The Enter key is remembered during parsing so that setImeOptions can later relabel
 * it for the editor's action. The static typeface is shared by all keys and must be loaded before
 * parsing starts.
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

public class BanglaKeyboard extends Keyboard {
	/**
	 * Shared by every BanglaKeyboard and its key drawables; it is reloaded from assets each time a
	 * keyboard is constructed.
	 */
	public static Typeface typeface = null;
	
	/**
	 * Set during layout parsing to the key whose first code is a newline; stays null if the layout
	 * has no such key.
	 */
	private Key mEnterKey;

	public BanglaKeyboard(Context context, int xmlLayoutResId) {
		// initilize runs as an argument expression, so the typeface is loaded before the Keyboard
		// constructor parses the XML and calls createKeyFromXml, whose SpecialKeyDrawables read
		// it.
		super(initilize(context), xmlLayoutResId);
	}

	public BanglaKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
		// Same early typeface load as the layout constructor, for keyboards built from a template
		// and a character string.
		super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);
	}
	
	private static Context initilize(Context context){
		// Loads the bundled font file on every call and overwrites the static field that all
		// drawables built afterwards will use.
		typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
		return context;
	}

	@Override
	public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
		// Called by Keyboard once per key while parsing. If several keys start with a newline
		// code, the last one parsed becomes the Enter key.
		Key key = new LatinKey(res, parent, x, y, parser);
		if (key.codes[0] == '\n')
			mEnterKey = key;
		return key;
	}

	public void setImeOptions(Resources res, int options){
		// Does nothing when the layout had no Enter key.
		if (mEnterKey == null)
			return;

		// The mask keeps the action bits plus the no-enter-action flag. So IME_ACTION_SEARCH
		// combined with IME_FLAG_NO_ENTER_ACTION matches no action case and falls to the default
		// return icon.
		switch (options&(EditorInfo.IME_MASK_ACTION| EditorInfo.IME_FLAG_NO_ENTER_ACTION)){
			case EditorInfo.IME_ACTION_GO:
	            // Clearing both icons lets the view draw the text label in their place.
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
	            // For search the label is cleared so the view shows this icon instead of text.
	            mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
	            mEnterKey.label = null;
				break;
			case EditorInfo.IME_ACTION_SEND:
	            mEnterKey.iconPreview = null;
	            mEnterKey.icon = null;
	            mEnterKey.label = res.getText(R.string.label_send_key);
				break;
			default:
	            // Any other action, including none, shows the return icon.
	            mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
	            mEnterKey.label = null;
				break;
		}
	}
	
	/**
	 * Key subclass that rewrites the codes and appearance set by the XML while it is constructed.
	 */
	class LatinKey extends Key {

		public LatinKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
			super(res, parent, x, y, parser);
			// Only applies while the keyboard is unshifted at construction time. Keys built while
			// shifted keep their XML label and icon as they are.
			if (this.codes != null && this.codes.length>0 && !BanglaKeyboard.this.isShifted()){
				String text = null;
				// Cases match ASCII codes: 46 is '.', 65 to 90 are 'A' to 'Z', and 97 to 122 are
				// 'a' to 'z'. Lowercase letters mostly get a two-character pair, and uppercase
				// letters a single character or a Bengali digit.
				switch (this.codes[0]){
					case 46:
						text = "সহ";
						break;
					case 65:
						text = "ড়";
						break;
					case 66:
						text = "ময";
						break;
					case 67:
						// Conjunct keys skip the text path. They draw the conjunct string and send
						// one CustomKeyboard constant instead of a character code.
						this.label = null;
						this.icon = new SpecialKeyDrawable(this, typeface, getReplaced("র্"), "", this.width, this.height);
						this.codes = new int[]{CustomKeyboard.REF};
                        break;
					case 68:
						text = "য়";
						break;
					case 69:
						text = "২";
						break;
					case 70:
						text = "ৎ";
						break;
					case 71:
						text = "ং";
						break;
					case 72:
						text = "ঃ";
						break;
					case 73:
						text = "৭";
						break;
					case 74:
						text = "ঁ";
						break;
					case 75:
						this.label = null;
						this.icon = new SpecialKeyDrawable(this, typeface, getReplaced("ক্ষ"), "", this.width, this.height);
						this.codes = new int[]{CustomKeyboard.BN_1};
                        break;
					case 76:
						this.label = null;
						this.icon = new SpecialKeyDrawable(this, typeface, getReplaced("জ্ঞ"), "", this.width, this.height);
						this.codes = new int[]{CustomKeyboard.BN_2};
                        break;
					case 77:
						text = "শষ";
						break;
					case 78:
						text = "রল";
						break;
					case 79:
						text = "৮";
						break;
					case 80:
						text = "৯";
						break;
					case 81:
						text = "০";
						break;
					case 82:
						text = "৩";
						break;
					case 83:
						text = "ঢ়";
						break;
					case 84:
						text = "৪";
						break;
					case 85:
						text = "৬";
						break;
					case 86:
						text = "্";
						break;
					case 87:
						text = "১";
						break;
					case 88:
						this.label = null;
						this.icon = new SpecialKeyDrawable(this, typeface, getReplaced("্য"), "", this.width, this.height);
						this.codes = new int[]{CustomKeyboard.ZA_FLA};
                        break;
					case 89:
						text = "৫";
						break;
					case 90:
						this.label = null;
						this.icon = new SpecialKeyDrawable(this, typeface, getReplaced("্র"), "", this.width, this.height);
						this.codes = new int[]{CustomKeyboard.RA_FLA};
                        break;
					case 97:
						text = "ৌঔ";
						break;
					case 98:
						text = "ময";
						break;
					case 99:
						text = "পফ";
						break;
					case 100:
						text = "গঘ";
						break;
					case 101:
						text = "িই";
						break;
					case 102:
						text = "ঙচ";
						break;
					case 103:
						text = "ছজ";
						break;
					case 104:
						text = "ঝঞ";
						break;
					case 105:
						text = "েএ";
						break;
					case 106:
						text = "টঠ";
						break;
					case 107:
						text = "ডঢ";
						break;
					case 108:
						text = "ণত";
						break;
					case 109:
						text = "শষ";
						break;
					case 110:
						text = "রল";
						break;
					case 111:
						text = "ৈঐ";
						break;
					case 112:
						text = "োও";
						break;
					case 113:
						text = "্অ";
						break;
					case 114:
						text = "ীঈ";
						break;
					case 115:
						text = "কখ";
						break;
					case 116:
						text = "ুউ";
						break;
					case 117:
						text = "ৃঋ";
						break;
					case 118:
						text = "বভ";
						break;
					case 119:
						text = "াআ";
						break;
					case 120:
						text = "ধন";
						break;
					case 121:
						text = "ূঊ";
						break;
					case 122:
						text = "থদ";
						break;
					default:
						// Keys outside the ASCII cases keep their code. An XML icon is wrapped
						// as-is; otherwise the XML label is redrawn in the default typeface. The
						// label is cleared so the view draws only the new icon.
						if (this.icon!=null) {
							this.label = null;
							this.icon = new IconDrawable(this, this.icon, this.width, this.height);
						}
						else {
							String main = this.codes.length>0?this.label.toString():"";
							this.label = null;
							this.icon = new DefaultKeyDrawable(this, main, this.width, this.height);
						}
					break;
				}
				// Turns the chosen text into codes and a drawable. For example, "কখ" gives codes
				// {'ক','খ'} and draws getReplaced("ক") large in the center and getReplaced("খ")
				// small at the upper right.
				if (text != null){
					this.label = null;
					if (text.length()==1){
						// A single character becomes the key's only code, and there is no upper
						// glyph.
						this.codes = new int[]{text.charAt(0)};
						this.icon = new SpecialKeyDrawable(this, typeface, getReplaced(text.substring(0, 1)), "", this.width, this.height);
					}
					else if (text.length()>=2){
						this.codes = new int[]{text.charAt(0), text.charAt(1)};
						this.icon = new SpecialKeyDrawable(this, typeface, getReplaced(text.substring(0, 1)), getReplaced(text.substring(1, 2)), this.width, this.height);
					}
					else {
						// Empty text leaves the key with no codes and a blank drawable.
						this.codes = new int[0];
						this.icon = new SpecialKeyDrawable(this, typeface, "", "", this.width, this.height);
					}
				}
			}
		}
	    
		@Override
		public boolean isInside(int x, int y) {
			// For KEYCODE_CANCEL the touch y is shifted up by 10 before the hit test. The key
			// therefore accepts touches up to 10 pixels below its bottom edge and rejects its top
			// 10 pixels.
			return super.isInside(x, codes[0]==KEYCODE_CANCEL?y-10:y);
		}
	    
	    @Override
	    public void onReleased(boolean inside) {
	    	super.onReleased(inside);
	    }
	}
	
	/**
	 * Draws a key's original label text, centered, in the default bold typeface.
	 */
	class DefaultKeyDrawable extends Drawable {
		private final Paint paintMain = new Paint();
		private final LatinKey latinKey;
		private final String textMain;
		private FontMetrics fmMain;
		
		public DefaultKeyDrawable(LatinKey key, String textMain, int width, int height){
			this.latinKey = key;
			this.textMain = textMain;
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Style.FILL);
			paintMain.setTextAlign(Align.CENTER);
			paintMain.setTypeface(Typeface.DEFAULT);
			// Multi-character labels are sized by the smaller key dimension. For a 100 by 80 key,
			// "Del" gets 24 and a single letter gets 0.35 × 80 = 28.
			if (textMain.length()>1)
				paintMain.setTextSize(Math.min(width, height)*0.3f);
			else
				paintMain.setTextSize(height*0.35f);
			// The bounds are fixed to the key's size so that the intrinsic size reported below
			// equals the key's width and height.
			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			this.setBounds(bounds);
			// Metrics are read once here, since the text size never changes afterwards.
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

			// pressed is the Key state toggled by Keyboard on touch. Text is white while held and
			// black otherwise.
			if (latinKey.pressed){
				paintMain.setColor(Color.WHITE);
			}
			else {
	        	paintMain.setColor(Color.BLACK);	        	
			}


			
			Rect bounds = getBounds();
			// Centers the glyphs vertically, with ascent being negative. For height 80, ascent -22
			// and descent 6, the baseline is 40 + 8 = 48.
			canvas.drawText(textMain, bounds.width()/2, bounds.height()/2 - ((fmMain.ascent + fmMain.descent) / 2), paintMain);
			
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
	        // Only glyphs are painted, so the key background shows through.
	        return PixelFormat.TRANSLUCENT;
	    }
    }
	
	/**
	 * Draws a main glyph in the Bengali typeface and, when textUpper is non-empty, a smaller
	 * secondary glyph in the upper-right quarter.
	 */
	class SpecialKeyDrawable extends Drawable {
		private final Paint paintMain = new Paint();
		private final Paint paintUpper;
		private final LatinKey latinKey;
		private final String textMain;
		private final String textUpper;
		private FontMetrics fmMain;
		private FontMetrics fmUpper;
		
		public SpecialKeyDrawable(LatinKey key, Typeface typeface, String textMain, String textUpper, int width, int height){
			this.latinKey = key;
			this.textMain = textMain;
			this.textUpper = textUpper;
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Style.FILL);
			paintMain.setTextAlign(Align.CENTER);
			paintMain.setTypeface(typeface);
			// The copy is made before any sizes are set, so both paints share antialiasing, bold,
			// fill, center alignment and typeface but keep separate sizes.
			paintUpper = new Paint(paintMain);
			// The main glyph takes half the key height and the upper glyph 0.3. For an 80-pixel
			// key that is 40 and 24.
			paintMain.setTextSize(height*0.5f);
			paintUpper.setTextSize(height*0.3f);
			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			this.setBounds(bounds);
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

			if (latinKey.pressed){
				paintMain.setColor(Color.WHITE);
				// The upper glyph is blue while pressed and a lighter blue otherwise, so it stays
				// distinct from the main text.
				paintUpper.setColor(Color.BLUE);
			}
			else {
	        	paintMain.setColor(Color.BLACK);	        	
				paintUpper.setColor(0xFF06A8E1);
			}


			
			Rect bounds = getBounds();
			if (textUpper.length()==0){
				// With no upper glyph, the main glyph is centered exactly as in
				// DefaultKeyDrawable.
				canvas.drawText(textMain, bounds.width()/2, (bounds.height() - (fmMain.ascent + fmMain.descent)) / 2, paintMain);
			}
			else {
				// Integer arithmetic is used. For height 80, 80*5/8 = 50, so the main glyph sits
				// below center to leave room for the upper one.
				float y = bounds.height()*5/8 - ((fmMain.ascent + fmMain.descent) / 2);
				// vowel signs drawn below the baseline need less vertical offset
				if (textMain.equals("&") || textMain.equals("y") || textMain.equals("~") || textMain.equals("…"))
					y = bounds.height()*5/9 - ((fmMain.ascent + fmMain.descent) / 2);
				canvas.drawText(textMain, bounds.width()/2, y, paintMain);
				// The upper glyph is centered at three quarters of the width and one quarter of
				// the height. For 100 by 80 that is x 75 and a center y of 20.
				canvas.drawText(textUpper, bounds.width()*3/4, bounds.height()/4 - ((fmUpper.ascent + fmUpper.descent) / 2), paintUpper);
			}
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
	 * Wraps a key's XML icon, delegating drawing, size, alpha, filter and opacity to it.
	 */
	class IconDrawable extends Drawable {
		private final LatinKey latinKey; 
		private final Drawable drawable;
		
		public IconDrawable(LatinKey key, Drawable drawable, int width, int height){
			this.latinKey = key;
			this.drawable = drawable;
			// Takes the wrapped icon's existing bounds so the icon draws where it already would.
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

	// Maps Bengali text to the character codes used by the bundled legacy-encoded font
	public String getReplaced(String text){
		try {
		String newText = text;
		// Compares the whole string with each entry in order and returns the first match. Input
		// not in the chain, such as a two-character string, is returned unchanged.
		if ("ক্ষ".equals(newText)) newText = "¶";
		else if ("জ্ঞ".equals(newText)) newText = "Á";
		else if ("ো".equals(newText)) newText = "‡ v";
		else if ("ৌ".equals(newText)) newText = "‡ Š";
		else if ("র্".equals(newText)) newText = "©";
		else if ("্র".equals(newText)) newText = "«";
		else if ("্য".equals(newText)) newText = "¨";
		else if ("্".equals(newText)) newText = "&";
		else if ("আ".equals(newText)) newText = "Av";
		
		else if ("অ".equals(newText)) newText = "A";
		else if ("ই".equals(newText)) newText = "B";
		else if ("ঈ".equals(newText)) newText = "C";
		else if ("উ".equals(newText)) newText = "D";
		else if ("ঊ".equals(newText)) newText = "E";
		else if ("ঋ".equals(newText)) newText = "F";
		else if ("এ".equals(newText)) newText = "G";
		else if ("ঐ".equals(newText)) newText = "H";
		else if ("ও".equals(newText)) newText = "I";
		else if ("ঔ".equals(newText)) newText = "J";
		else if ("ক".equals(newText)) newText = "K";
		else if ("খ".equals(newText)) newText = "L";
		else if ("গ".equals(newText)) newText = "M";
		else if ("ঘ".equals(newText)) newText = "N";
		else if ("ঙ".equals(newText)) newText = "O";
		else if ("চ".equals(newText)) newText = "P";
		else if ("ছ".equals(newText)) newText = "Q";
		else if ("জ".equals(newText)) newText = "R";
		else if ("ঝ".equals(newText)) newText = "S";
		else if ("ঞ".equals(newText)) newText = "T";
		else if ("ট".equals(newText)) newText = "U";
		else if ("ঠ".equals(newText)) newText = "V";
		else if ("ড".equals(newText)) newText = "W";
		else if ("ঢ".equals(newText)) newText = "X";
		else if ("ণ".equals(newText)) newText = "Y";
		else if ("ত".equals(newText)) newText = "Z";
		else if ("থ".equals(newText)) newText = "_";
		else if ("দ".equals(newText)) newText = "`";
		else if ("ধ".equals(newText)) newText = "a";
		else if ("ন".equals(newText)) newText = "b";
		else if ("প".equals(newText)) newText = "c";
		else if ("ফ".equals(newText)) newText = "d";
		else if ("ব".equals(newText)) newText = "e";
		else if ("ভ".equals(newText)) newText = "f";
		else if ("ম".equals(newText)) newText = "g";
		else if ("য".equals(newText)) newText = "h";
		else if ("র".equals(newText)) newText = "i";
		else if ("ল".equals(newText)) newText = "j";
		else if ("শ".equals(newText)) newText = "k";
		else if ("ষ".equals(newText)) newText = "l";
		else if ("স".equals(newText)) newText = "m";
		else if ("হ".equals(newText)) newText = "n";
		else if ("ড়".equals(newText)) newText = "o";
		else if ("ঢ়".equals(newText)) newText = "p";
		else if ("য়".equals(newText)) newText = "q";
		else if ("ৎ".equals(newText)) newText = "r";
		
		else if ("০".equals(newText)) newText = "0";
		else if ("১".equals(newText)) newText = "1";
		else if ("২".equals(newText)) newText = "2";
		else if ("৩".equals(newText)) newText = "3";
		else if ("৪".equals(newText)) newText = "4";
		else if ("৫".equals(newText)) newText = "5";
		else if ("৬".equals(newText)) newText = "6";
		else if ("৭".equals(newText)) newText = "7";
		else if ("৮".equals(newText)) newText = "8";
		else if ("৯".equals(newText)) newText = "9";
		
		else if ("া".equals(newText)) newText = "v";
		else if ("ি".equals(newText)) newText = "w";
		else if ("ী".equals(newText)) newText = "x";
		else if ("ু".equals(newText)) newText = "y";
		else if ("ূ".equals(newText)) newText = "~";
		else if ("ৃ".equals(newText)) newText = "…";
		else if ("ে".equals(newText)) newText = "‡";
		else if ("ৈ".equals(newText)) newText = "‰";
		else if ("ৗ".equals(newText)) newText = "Š";
		else if ("ং".equals(newText)) newText = "s";
		else if ("ঃ".equals(newText)) newText = "t";
		else if ("ঁ".equals(newText)) newText = "u";
		
		return newText;
		}
		catch(Exception e){
			// Any exception prints its stack trace and falls back to the untranslated text.
			e.printStackTrace();
			return text;
		}
	}
	
}
