/*
 * Builds an Android soft keyboard whose keys are drawn by custom drawables instead of the
 * framework's labels. While the parent constructor parses the layout XML, createKeyFromXml turns
 * each key into a LatinKey and remembers the key with code 10 as the enter key. LatinKey replaces
 * the label with one of three drawables: a two-character SpecialKeyDrawable for keys in its
 * remapping table, an IconDrawable wrapping an existing icon, or a DefaultKeyDrawable showing the
 * label text. A font loaded from the app assets is kept in a static field and passed to each
 * SpecialKeyDrawable. setImeOptions later relabels the remembered enter key for the current editor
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
import android.graphics.Paint.FontMetrics;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.velmeren.spiraapps.R;

public class MyanmarKeyboard extends Keyboard {
	/**
	 * Shared by all instances; each constructor call reloads it, so the last keyboard built
	 * decides the font passed to new SpecialKeyDrawables.
	 */
	public static Typeface typeface;
	/**
	 * Stays null when the layout has no key with code 10, which makes setImeOptions do nothing.
	 */
	private Key mEnterKey;
	
	public MyanmarKeyboard(Context context, int xmlLayoutResId) {
		// initilize runs as an argument expression before super, so the typeface is loaded before
		// the parent constructor parses the XML and creates keys.
		super(initilize(context), xmlLayoutResId);
	}
	
	public MyanmarKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
		super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);
	}
	
	/**
	 * Loads typeface.ttf from the assets into the static field and hands the context back
	 * unchanged so the call can sit inside a super(...) argument list.
	 */
	private static Context initilize(Context context) {
		typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");
		return context;
	}
	
	@Override
	public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
		LatinKey key = new LatinKey(res, parent, x, y, parser);
		// Code 10 is the line-feed character; if several keys carry it, the last one parsed is
		// kept.
		if (key.codes[0] == 10) {
			mEnterKey = key;
		}
		return key;
	}
	
	public void setImeOptions(Resources res, int options) {
		if (mEnterKey == null) {
			return;
		}
		// Masking keeps the action bits plus the no-enter-action flag, so a set flag makes the
		// value match no case: IME_ACTION_SEARCH combined with IME_FLAG_NO_ENTER_ACTION falls to
		// default and shows the return icon.
		switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
			case EditorInfo.IME_ACTION_GO:
				// Clearing the icon and its preview lets the key draw the label text instead.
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
	 * Key that swaps the framework label for a custom drawable while it is built; it runs inside
	 * the parent keyboard's XML parsing, so width, height, codes, label and icon already hold the
	 * parsed values when the body starts.
	 */
	class LatinKey extends Keyboard.Key {
		
		public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
			super(res, parent, x, y, parser);
			// isShifted() resolves to the enclosing keyboard's shift state, since Keyboard.Key has
			// no such method; keys without codes keep their framework appearance.
			if (codes != null && codes.length > 0 && !isShifted()) {
				// Each mapped key shows a main character and a smaller upper character
				String text = null;
				// Looks up the key's first code in the remapping table; each string's first
				// character is drawn large as the main text and its second small as the upper
				// text.
				switch (codes[0]) {

					case '.':
						text = ",|";
						break;
					case 's':
						text = "\u1010\u101D";
						break;
					case 'u':
						text = "\u1047\u101B";
						break;
					case 'h':
						text = "\u1015\u104C";
						break;
					case 'j':
						text = "\u1000\u1025";
						break;
					case 'a':
						text = "\u1006\u1008";
						break;
					case 'i':
						text = "\u1048*";
						break;
					case 'o':
						text = "\u1049(";
						break;
					case 'f':
						text = "\u1019\u104E";
						break;
					case 't':
						text = "\u1045\u1054";
						break;
					case 'n':
						text = "\u103B\u103E";
						break;
					case 'm':
						text = "\u102D\u102E";
						break;
					case 'q':
						text = "\u1041\u100D";
						break;
					case 'r':
						text = "\u1044\u1053";
						break;
					case 'v':
						text = "\u104F\u1051";
						break;
					case 'k':
						text = "\u1004\u104D";
						break;
					case 'y':
						text = "\u1046\u1055";
						break;
					case 'z':
						text = "\u1005\u100F";
						break;
					case 'g':
						text = "\u1021\u1024";
						break;
					case 'p':
						text = "\u1040)";
						break;
					case 'x':
						text = "\u101F\u1027";
						break;
					case 'l':
						text = "\u101E\u103F";
						break;
					case 'c':
						text = "\u1029\u102A";
						break;
					case 'd':
						text = "\u1014\u1023";
						break;
					case 'e':
						text = "\u1043\u100B";
						break;
					case 'w':
						text = "\u1042\u1052";
						break;
					case 'b':
						text = "\u1031\u1017";
						break;
					case 'S':
						text = "\u1001\u1003";
						break;
					case 'U':
						text = "\u1038\u1002";
						break;
					case 'H':
						text = "\u102C\u1026";
						break;
					case 'J':
						text = ",\u104A";
						break;
					case 'A':
						text = "\u1011\u100C";
						break;
					case 'I':
						text = "'\"";
						break;
					case 'O':
						text = "\u104F\u1051";
						break;
					case 'F':
						text = "\u1018\u101A";
						break;
					case 'T':
						text = "\u102F\u1012";
						break;
					case 'N':
						text = "-";
						break;
					case 'M':
						text = "@";
						break;
					case 'Q':
						text = "\u103A\u1039";
						break;
					case 'R':
						text = "\u103C\u1032";
						break;
					case 'V':
						text = "=";
						break;
					case 'K':
						text = ".\u104B";
						break;
					case 'Y':
						text = "\u1030\u1013";
						break;
					case 'Z':
						text = "\u1050\u100E";
						break;
					case 'G':
						text = "\u100A\u1009";
						break;
					case 'P':
						text = "\u1016\u1007";
						break;
					case 'X':
						text = "-";
						break;
					case 'L':
						text = "/?";
						break;
					case 'C':
						text = "_";
						break;
					case 'D':
						text = "\u101C\u1020";
						break;
					case 'E':
						text = "\u1037\u1036";
						break;
					case 'B':
						text = "+";
						break;
					case 'W':
						text = "\u102B\u103D";
						break;
				}
				// Example: '.' maps to ",|", giving codes {',', '|'}, main text "," and upper text
				// "|". Only the first two characters are used, and the label is nulled so the
				// keyboard view draws the icon.
				if (text != null) {
					int textLength = text.length();
					label = null;
					if (textLength == 1) {
						codes = new int[] { text.charAt(0) };
						icon = new SpecialKeyDrawable(this, typeface, text.substring(0, 1), "", width, height);
					} else if (textLength >= 2) {
						codes = new int[] { text.charAt(0), text.charAt(1) };
						icon = new SpecialKeyDrawable(this, typeface, text.substring(0, 1), text.substring(1, 2), width, height);
					} else {
						codes = new int[] {};
						icon = new SpecialKeyDrawable(this, typeface, "", "", width, height);
					}
					// Returning here skips the icon and default wrapping below.
					return;
				}
				// Unmapped keys: an icon from the XML is wrapped, otherwise the label text is
				// drawn by DefaultKeyDrawable.
				if (icon != null) {
					
					label = null;
					icon = new IconDrawable(this, icon, width, height);
				} else {
					String main;
					if (codes.length > 0) {
						main = label.toString();
					} else {
						main = "";
					}
					label = null;
					icon = new DefaultKeyDrawable(this, main, width, height);
				}
			}
		}
		
		@Override
		public boolean isInside(int x, int y) {
			if (codes[0] == Keyboard.KEYCODE_CANCEL) {
				return super.isInside(x, y - 10);
			}
			return super.isInside(x, y);
		}
		
		@Override
		public void onReleased(boolean inside) {
			super.onReleased(inside);
		}
	}
	
	/**
	 * Wraps a key's own icon and forwards size, drawing, alpha, colour filter and opacity to it;
	 * its bounds are copied from the wrapped drawable once at construction.
	 */
	class IconDrawable extends Drawable {
		private final LatinKey latinKey;
		private final Drawable drawable;
		
		public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
			this.latinKey = latinKey;
			this.drawable = drawable;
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
	 * Draws a key's label text centred in a width-by-height box using the default typeface, white
	 * while the key is pressed and black otherwise.
	 */
	class DefaultKeyDrawable extends Drawable {
		private final Paint paintMain = new Paint();
		private final LatinKey latinKey;
		private final String textMain;
		private FontMetrics fmMain;
		
		public DefaultKeyDrawable(LatinKey latinKey, String main, int width, int height) {
			this.latinKey = latinKey;
			this.textMain = main;
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Paint.Style.FILL);
			paintMain.setTextAlign(Paint.Align.CENTER);
			paintMain.setTypeface(Typeface.DEFAULT);
			// Multi-character labels are sized from the smaller side: for a 60 by 80 key "Del"
			// gets 12 px text and a single letter 16 px.
			if (main.length() > 1) {
				paintMain.setTextSize(Math.min(width, height) * 0.2f);
			} else {
				paintMain.setTextSize(height * 0.2f);
			}
			Rect rect = new Rect();
			rect.left = 0;
			rect.top = 0;
			rect.right = width;
			rect.bottom = height;
			setBounds(rect);
			// Metrics are cached once; they stay valid because the text size is not changed after
			// construction.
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
			Rect rect = getBounds();
			// The baseline is offset by half of ascent plus descent so the glyphs centre
			// vertically: with height 80, ascent -12 and descent 3, the baseline lands at 40 + 4.5
			// = 44.5.
			canvas.drawText(textMain, rect.width() / 2, rect.height() / 2 - (fmMain.ascent + fmMain.descent) / 2, paintMain);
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
			// Translucent because only the glyph pixels are painted.
			return PixelFormat.TRANSLUCENT;
		}
	}
	
	/**
	 * Draws a remapped key as a large main character near the bottom centre and a small upper
	 * character at the top right, both in the typeface passed in.
	 */
	class SpecialKeyDrawable extends Drawable {
		private final Paint paintMain = new Paint();
		private final Paint paintUpper;
		private final LatinKey latinKey;
		private final String textUpper;
		private final String textMain;
		private FontMetrics fmMain;
		private FontMetrics fmUpper;
		
		public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String main, String upper, int width, int height) {
			this.latinKey = latinKey;
			this.textMain = main;
			this.textUpper = upper;
			paintMain.setAntiAlias(true);
			
			
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Paint.Style.FILL);
			paintMain.setTextAlign(Paint.Align.CENTER);
			paintMain.setTypeface(typeface);
			// The copy is taken before sizes are set, so the upper paint shares anti-alias, bold,
			// fill, centre alignment and typeface but gets its own size.
			paintUpper = new Paint(paintMain);
			
			// For a 70 px tall key the main text is 26.6 px and the upper text 17.5 px.
			paintMain.setTextSize(height * 0.38f);
			paintUpper.setTextSize(height * 0.25f);
			Rect rect = new Rect();
			rect.left = 0;
			rect.top = 0;
			rect.right = width;
			rect.bottom = height;
			setBounds(rect);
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
			// Colours are reset on every draw so the owning key's pressed flag is reflected each
			// time the view repaints.
			if (latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
				paintUpper.setColor(Color.BLUE);
			} else {
				paintMain.setColor(Color.BLACK);
				paintUpper.setColor(0xff06A8E1);
			}
			Rect rect = getBounds();
			
			// Centres: main at half width and 5/7 of height, upper at 3/4 width and 1/5 of height;
			// for a 56 by 70 key that is (28, 50) and (42, 14), each baseline shifted by half its
			// ascent plus descent to centre the glyphs.
			canvas.drawText(textMain, rect.width() / 2, rect.height() * 5 / 7 - (fmMain.ascent + fmMain.descent) / 2, paintMain);
			canvas.drawText(textUpper, rect.width() * 3 / 4, rect.height() / 5 - (fmUpper.ascent + fmUpper.descent) / 2, paintUpper);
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
