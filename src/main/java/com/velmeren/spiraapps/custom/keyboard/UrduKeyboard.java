/*
 * Builds an Android soft keyboard from an XML layout and redraws each key as its own text
 * drawable. Construction first loads a shared font from the app's assets. The base Keyboard then
 * parses the layout and calls createKeyFromXml for each key, which builds a LatinKey. LatinKey
 * replaces the layout's letter codes with new code pairs drawn by SpecialKeyDrawable, or wraps any
 * other key in DefaultKeyDrawable or IconDrawable. The drawables read the key's pressed flag at
 * draw time to pick colours, and after construction setImeOptions relabels the remembered key
 * whose first code is 10 to suit the editor's action.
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

public class UrduKeyboard extends Keyboard {
	/**
	 * Set during layout parsing to the last key whose first code is 10; it stays null if the
	 * layout has no such key, which setImeOptions checks before touching it.
	 */
	private Key mEnterKey;
	/**
	 * Static and shared by every instance; LatinKey reads it while the layout is being parsed, so
	 * it must already be set before the base constructor starts building keys.
	 */
	public static Typeface typeface;

	public UrduKeyboard(Context context, int layoutTemplateResId) {
		// initilize runs inside the super argument so the font is loaded before Keyboard's
		// constructor parses the layout and creates keys; a statement placed after super would run
		// too late.
		super(initilize(context), layoutTemplateResId);
	}


	public UrduKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
		// Uses the same ordering trick as above and passes the character list, column count and
		// padding to the base constructor unchanged.
		super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);}
	/**
	 * Stores the asset font in the static field and hands back the same context, which lets it sit
	 * inside a super call argument.
	 */
	private static Context initilize(Context context)
	{
		// The font is loaded again on every construction, and each SpecialKeyDrawable keeps the
		// font it was given when built.
		typeface=Typeface.createFromAsset(context.getAssets(),"typeface.ttf");
		return context;
	}
	@Override
	public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
		LatinKey key = new LatinKey(res, parent, x, y, parser);	
		// The test sees codes after LatinKey's constructor has run, so a layout code that the
		// switch rewrites can never match here, while an unmatched code such as 10 keeps its
		// layout value.
		if(key.codes[0] == 10) {
			mEnterKey = key;
		}
		return key;
	}
	
	/**
	 * Chooses how the enter key looks from the editor's options. IME_FLAG_NO_ENTER_ACTION is kept
	 * in the mask, so IME_ACTION_GO combined with that flag matches no case and falls through to
	 * the default return icon.
	 */
	public void setImeOptions(Resources res, int options) {
		if (mEnterKey == null) {
			return;
		}
		switch (options&(EditorInfo.IME_MASK_ACTION|EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
		case EditorInfo.IME_ACTION_GO:
			// The text actions clear both icons and set a label, which replaces the drawable that
			// LatinKey installed for this key.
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
			// Search and the default case set an icon and clear the label; iconPreview is left as
			// it was.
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
	 * Wraps an icon that came from the layout, copying its bounds once at construction and
	 * forwarding size, drawing, alpha, colour filter and opacity to it.
	 */
	class IconDrawable extends Drawable {
		private final Drawable drawable;
		private final LatinKey latinKey;

		public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height) {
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
	 * Draws a key's main glyph large near the centre and a secondary glyph small at the upper
	 * right, both in the given typeface.
	 */
	class SpecialKeyDrawable extends Drawable {
		private final String textMain;
		private final String textUpper;

		private final Paint paintMain = new Paint();
		private final Paint paintUpper;

		private final LatinKey latinKey;

		private FontMetrics fmMain;
		private FontMetrics fmUpper;


		public SpecialKeyDrawable(LatinKey latinKey, Typeface typeFace, String textMain, String textUpper, int width, int height) {
			this.latinKey = latinKey;
			this.textMain = textMain;
			this.textUpper = textUpper;

			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Style.FILL);
			paintMain.setTextAlign(Align.CENTER);
			paintMain.setTypeface(typeFace);
			// The upper paint is copied from the main one here, so it inherits antialiasing, fake
			// bold, fill, centre alignment and typeface; the two text sizes are set only after the
			// copy.
			paintUpper = new Paint(paintMain);

			// Sizes scale with key height; a 100-pixel key gives a main size of 50 and an upper
			// size of 30.
			paintMain.setTextSize(height*0.5f);
			paintUpper.setTextSize(height*0.3f);


			Rect bounds = new Rect();


			// The bounds cover the full key starting at the origin, so the intrinsic width and
			// height equal the key size.
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			setBounds(bounds);

			// Metrics are read once, after the sizes are set, and draw uses them to centre each
			// glyph vertically.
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
			// Colours are chosen on every draw from the key's pressed flag, so one drawable serves
			// both the pressed and the released state.
			if (latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
				paintUpper.setColor(Color.BLUE);

			}
			else {
				paintMain.setColor(Color.BLACK);
				paintUpper.setColor(0xFF06A8E1);
			}
			Rect bounds = getBounds();
			// ascent is negative and descent is positive, so subtracting half their sum places the
			// glyph's middle on the target line. For a 100-pixel key the main glyph centres at x
			// 50 and y 500/7, which truncates to 71. The upper glyph centres at three quarters of
			// the width, at y 25 normally or y 50 for the lowered mark.
			canvas.drawText(textMain, bounds.width()/2, bounds.height()*5/7-(fmMain.ascent+fmMain.descent)/2, paintMain);
			// the shadda mark is drawn lower than other upper symbols
			if("ّ".equals(textUpper))
				canvas.drawText(textUpper, bounds.width()*3/4, bounds.height()/2-(fmUpper.ascent+fmUpper.descent)/2, paintUpper);
			else
				canvas.drawText(textUpper, bounds.width()*3/4, bounds.height()/4-(fmUpper.ascent+fmUpper.descent)/2, paintUpper);
		}
		public void setAlpha(int alpha) {
			paintMain.setAlpha(alpha);
		}
		public void setColorFilter(ColorFilter cf) {
			paintMain.setColorFilter(cf);		
		}
		public int getOpacity() {
			// The text covers only part of the bounds, so the drawable reports itself as
			// translucent.
			return PixelFormat.TRANSLUCENT;
		}
	}
	/**
	 * Draws a key's own label text centred in the key, for keys that have neither a remapping nor
	 * an icon.
	 */
	class DefaultKeyDrawable extends Drawable {
		private final String textMain;

		private final Paint paintMain = new Paint();

		private final LatinKey latinKey;

		private FontMetrics fmMain;


		public DefaultKeyDrawable(LatinKey latinKey, String text, int width, int height) {
			this.latinKey = latinKey;
			this.textMain = text;

			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Style.FILL);
			paintMain.setTextAlign(Align.CENTER);
			// Uses Typeface.DEFAULT rather than the font loaded from assets.
			paintMain.setTypeface(Typeface.DEFAULT);

			// Labels longer than one character are sized from the shorter side of the key. On a
			// 160 by 100 key, a word gets size 30 and a single character gets size 35.
			if (text.length() > 1)
			{
				paintMain.setTextSize(Math.min(width, height) * 0.3f);
			}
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
		public int getIntrinsicWidth() {
			return getBounds().width();
		}
		public int getIntrinsicHeight() {
			return getBounds().height();
		}
		public void draw(Canvas canvas) {
			if (latinKey.pressed) {
				paintMain.setColor(Color.WHITE);

			}
			else {
				paintMain.setColor(Color.BLACK);
			}
			Rect bounds = getBounds();
			// Puts the text's middle at the key's centre, using the same ascent and descent
			// adjustment as SpecialKeyDrawable.
			canvas.drawText(textMain, bounds.width()/2, bounds.height()/2-(fmMain.ascent+fmMain.descent)/2, paintMain);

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
	class LatinKey extends Key {

		public LatinKey(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
			super(res, parent, x, y, parser);

			// Keys with no codes keep the label and icon set by the base class.
			if (codes == null || codes.length <= 0) return;


			// isShifted is the enclosing keyboard's shift state; while it is on, each key keeps
			// the codes and label from the layout.
			if (isShifted()) return;

			// map the layout's Latin key codes to Urdu characters with a secondary symbol
			switch(codes[0]) {
			// Each case clears the label so only the drawable shows, and sets codes to the main
			// glyph's code followed by the upper glyph's code when the key has one. Upper- and
			// lowercase letter codes can share a pair, as 69 and 101 do, or differ, as 65 and 97
			// do.
			case 65:
				label = null;
				codes = new int[] {1575, 1570};
				icon = new SpecialKeyDrawable(this, typeface, "ا", "آ", width, height);
				break;
			case 66:
				label = null;
				codes = new int[] {93, 123};
				icon = new SpecialKeyDrawable(this, typeface, "]", "{", width, height);
				break;
			case 67:
				label = null;
				codes = new int[] {1567};
				icon = new SpecialKeyDrawable(this, typeface, "؟", "", width, height);
				break;
			case 68:
				label = null;
				codes = new int[] {1740, 1610};
				icon = new SpecialKeyDrawable(this, typeface, "ی", "ي", width, height);
				break;
			case 69:
				label = null;
				codes = new int[] {51, 35};
				icon = new SpecialKeyDrawable(this, typeface, "3", "#", width, height);
				break;
			case 70:
				label = null;
				codes = new int[] {1563};
				icon = new SpecialKeyDrawable(this, typeface, "؛", "", width, height);
				break;
			case 71:
				label = null;
				codes = new int[] {1602};
				icon = new SpecialKeyDrawable(this, typeface, "ق", "", width, height);
				break;
			case 72:
				label = null;
				codes = new int[] {1601};
				icon = new SpecialKeyDrawable(this, typeface, "ف", "", width, height);
				break;
			case 73:
				label = null;
				codes = new int[] {56, 40};
				icon = new SpecialKeyDrawable(this, typeface, "8", "(", width, height);
				break;
			case 74:
				label = null;
				codes = new int[] {1746, 1747};
				icon = new SpecialKeyDrawable(this, typeface, "ے", "ۓ", width, height);
				break;
			case 75:
				label = null;
				codes = new int[] {1587};
				icon = new SpecialKeyDrawable(this, typeface, "س", "", width, height);
				break;
			case 76:
				label = null;
				codes = new int[] {1588, 1572};
				icon = new SpecialKeyDrawable(this, typeface, "ش", "ؤ", width, height);
				break;
			case 77:
				label = null;
				codes = new int[] {96};
				icon = new SpecialKeyDrawable(this, typeface, "`", "", width, height);
				break;
			case 78:
				label = null;
				codes = new int[] {39, 34};
				icon = new SpecialKeyDrawable(this, typeface, "'", "\"", width, height);
				break;
			case 79:
				label = null;
				codes = new int[] {57, 41};
				icon = new SpecialKeyDrawable(this, typeface, "9", ")", width, height);
				break;
			case 80:
				label = null;
				codes = new int[] {48, 126};
				icon = new SpecialKeyDrawable(this, typeface, "0", "~", width, height);
				break;
			case 81:
				label = null;
				codes = new int[] {49, 33};
				icon = new SpecialKeyDrawable(this, typeface, "1", "!", width, height);
				break;
			case 82:
				label = null;
				codes = new int[] {52, 1642};
				icon = new SpecialKeyDrawable(this, typeface, "4", "٪", width, height);
				break;
			case 83:
				label = null;
				codes = new int[] {1705, 1711};
				icon = new SpecialKeyDrawable(this, typeface, "ک", "گ", width, height);
				break;
			case 84:
				label = null;
				codes = new int[] {53, 94};
				icon = new SpecialKeyDrawable(this, typeface, "5", "^", width, height);
				break;
			case 85:
				label = null;
				codes = new int[] {55, 1645};
				icon = new SpecialKeyDrawable(this, typeface, "7", "٭", width, height);
				break;
			case 86:
				label = null;
				codes = new int[] {91, 125};
				icon = new SpecialKeyDrawable(this, typeface, "[", "}", width, height);
				break;
			case 87:
				label = null;
				codes = new int[] {50, 64};
				icon = new SpecialKeyDrawable(this, typeface, "2", "@", width, height);
				break;
			case 88:
				label = null;
				codes = new int[] {1593};
				icon = new SpecialKeyDrawable(this, typeface, "ع", "", width, height);
				break;
			case 89:
				label = null;
				codes = new int[] {54, 1750};
				icon = new SpecialKeyDrawable(this, typeface, "6", "ۖ", width, height);
				break;
			case 90:
				label = null;
				codes = new int[] {1594, 1574};
				icon = new SpecialKeyDrawable(this, typeface, "غ", "ئ", width, height);
				break;

			case 97:
				label = null;
				codes = new int[] {1591, 1592};
				icon = new SpecialKeyDrawable(this, typeface, "ط", "ظ", width, height);
				break;
			case 98:
				label = null;
				codes = new int[] {1606, 1722};
				icon = new SpecialKeyDrawable(this, typeface, "ن", "ں", width, height);
				break;
			case 99:
				label = null;
				codes = new int[] {1608, 1586};
				icon = new SpecialKeyDrawable(this, typeface, "و", "ز", width, height);
				break;
			case 100:
				label = null;
				codes = new int[] {1726, 1584};
				icon = new SpecialKeyDrawable(this, typeface, "ھ", "ذ", width, height);
				break;
			case 101:
				label = null;
				codes = new int[] {51, 35};
				icon = new SpecialKeyDrawable(this, typeface, "3", "#", width, height);
				break;
			case 102:
				label = null;
				codes = new int[] {1583, 1672};
				icon = new SpecialKeyDrawable(this, typeface, "د", "ڈ", width, height);
				break;
			case 103:
				label = null;
				codes = new int[] {1657, 1579};
				icon = new SpecialKeyDrawable(this, typeface, "ٹ", "ث", width, height);
				break;
			case 104:
				label = null;
				codes = new int[] {1662, 1617};
				icon = new SpecialKeyDrawable(this, typeface, "پ", "ّ", width, height);
				break;
			case 105:
				label = null;
				codes = new int[] {56, 40};
				icon = new SpecialKeyDrawable(this, typeface, "8", "(", width, height);
				break;
			case 106:
				label = null;
				codes = new int[] {1578, 1731};
				icon = new SpecialKeyDrawable(this, typeface, "ت", "ۃ", width, height);
				break;
			case 107:
				label = null;
				codes = new int[] {1576, 1600};
				icon = new SpecialKeyDrawable(this, typeface, "ب", "ـ", width, height);
				break;
			case 108:
				label = null;
				codes = new int[] {1580, 1670};
				icon = new SpecialKeyDrawable(this, typeface, "ج", "چ", width, height);
				break;
			case 109:
				label = null;
				codes = new int[] {1729, 1569};
				icon = new SpecialKeyDrawable(this, typeface, "ہ", "ء", width, height);
				break;
			case 110:
				label = null;
				codes = new int[] {1604, 1730};
				icon = new SpecialKeyDrawable(this, typeface, "ل", "ۂ", width, height);
				break;
			case 111:
				label = null;
				codes = new int[] {57, 41};
				icon = new SpecialKeyDrawable(this, typeface, "9", ")", width, height);
				break;
			case 112:
				label = null;
				codes = new int[] {48, 126};
				icon = new SpecialKeyDrawable(this, typeface, "0", "~", width, height);
				break;
			case 113:
				label = null;
				codes = new int[] {49, 33};
				icon = new SpecialKeyDrawable(this, typeface, "1", "!", width, height);
				break;
			case 114:
				label = null;
				codes = new int[] {52, 1642};
				icon = new SpecialKeyDrawable(this, typeface, "4", "٪", width, height);
				break;
			case 115:
				label = null;
				codes = new int[] {1589, 1590};
				icon = new SpecialKeyDrawable(this, typeface, "ص", "ض", width, height);
				break;
			case 116:
				label = null;
				codes = new int[] {53, 94};
				icon = new SpecialKeyDrawable(this, typeface, "5", "^", width, height);
				break;
			case 117:
				label = null;
				codes = new int[] {55, 1645};
				icon = new SpecialKeyDrawable(this, typeface, "7", "٭", width, height);
				break;
			case 118:
				label = null;
				codes = new int[] {1585, 1681};
				icon = new SpecialKeyDrawable(this, typeface, "ر", "ڑ", width, height);
				break;
			case 119:
				label = null;
				codes = new int[] {50, 64};
				icon = new SpecialKeyDrawable(this, typeface, "2", "@", width, height);
				break;
			case 120:
				label = null;
				codes = new int[] {1605, 1688};
				icon = new SpecialKeyDrawable(this, typeface, "م", "ژ", width, height);
				break;
			case 121:
				label = null;
				codes = new int[] {54, 1750};
				icon = new SpecialKeyDrawable(this, typeface, "6", "ۖ", width, height);
				break;
			case 122:
				label = null;
				codes = new int[] {1581, 1582};
				icon = new SpecialKeyDrawable(this, typeface, "ح", "خ", width, height);
				break;
			// Code 46 is remapped in the same way as the letters, with its main glyph first and
			// its upper glyph second.
			case 46:
			{
				label = null;
				codes = new int[] {1548, 1748};
				icon = new SpecialKeyDrawable(this, typeface, "،", "۔", width, height);
			}
			break;
			default:
				// Unmapped keys without an icon have their label redrawn by DefaultKeyDrawable,
				// and keys with an icon have it wrapped by IconDrawable. Both paths clear the
				// label so that only the drawable is shown.
				if (icon == null) {
					String keyText = codes.length > 0 ? label.toString() : "";
					label = null;
					icon = new DefaultKeyDrawable(this, keyText, width, height);
				}
				else {
					label = null;
					icon = new IconDrawable(this, icon, width, height);
				}
				break;
			}
		}
		
		/**
		 * For the key whose first code is KEYCODE_CANCEL, the touch point is tested 10 pixels
		 * higher, which moves that key's hit area down by 10. Other keys use the base test
		 * unchanged.
		 */
		public boolean isInside(int x, int y) {
			return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10 : y);
		}

		/**
		 * Delegates to the base release handling, which flips the pressed flag that the drawables
		 * read in draw.
		 */
		public void onReleased(boolean inside) {	
			super.onReleased(inside);
		}
	}
}
