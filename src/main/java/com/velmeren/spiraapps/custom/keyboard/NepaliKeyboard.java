/*
 * Builds an Android soft keyboard from an XML layout, remapping most keys to other character codes
 * and drawing every key face with a custom Drawable instead of the platform label. Each
 * constructor loads a shared typeface before the Keyboard superclass parses the layout. The parser
 * then calls createKeyFromXml once per key, which builds a LatinKey and remembers the key whose
 * code is 10. The LatinKey constructor swaps the key's codes and moves its face into one of three
 * drawable classes, which read the key's pressed flag on every draw to choose text colours.
 * setImeOptions later relabels the remembered enter key from the editor's options.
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

public class NepaliKeyboard extends Keyboard
{

	/**
	 * Static, so every instance and every SpecialKeyDrawable shares one typeface, and it is
	 * replaced each time any NepaliKeyboard is constructed.
	 */
	public static Typeface typeface;

	public NepaliKeyboard(Context context, int xmlLayoutResId)
	{
		// initilize runs as an argument to super, so the typeface is loaded before the Keyboard
		// constructor parses the layout and creates the LatinKey objects that pass it to
		// SpecialKeyDrawable.
		super(initilize(context), xmlLayoutResId);
	}

	public NepaliKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding)
	{
		// Same ordering as the layout constructor: the typeface must exist before the superclass
		// builds its keys.
		super(initilize(context), layoutTemplateResId, characters, columns, horizontalPadding);
	}

	/**
	 * Exists only to run a side effect inside a super(...) argument. It returns the context
	 * unchanged so the call can sit where a Context is expected.
	 */
	private static Context initilize(Context context)
	{
		typeface = Typeface.createFromAsset(context.getAssets(), "typeface.ttf");

		return context;
	}

	/**
	 * No initializer on purpose. The superclass constructor sets this through createKeyFromXml
	 * before this class's field initializers run, so adding "= null" would erase the key after
	 * construction.
	 */
	private Key				mEnterKey;

	@Override
	public Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser)
	{
		// The LatinKey constructor has already swapped codes by the time the next line reads
		// codes[0], so the test sees the remapped value. A key with code 10 (the newline
		// character) matches no remapping case and keeps its code.
		Key key = new LatinKey(res, parent, x, y, parser);

		// If several keys have code 10, the last one parsed wins. If none does, mEnterKey stays
		// null and setImeOptions does nothing.
		if(key.codes[0] == 10)
		{
			mEnterKey = key;
		}

		return key;
	}

	/**
	 * This looks at the ime options given by the current editor, to set the
	 * appropriate label on the keyboard's enter key (if it has one).
	 */
	public void setImeOptions(Resources res, int options)
	{
		if(mEnterKey == null)
		{
			return;
		}

		// Masking with IME_FLAG_NO_ENTER_ACTION as well as the action mask means an editor that
		// sets that flag produces a value equal to no action constant, so it falls to the default
		// return icon.
		switch(options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION))
		{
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
			// Unlike the text cases, this branch leaves iconPreview untouched.
			case EditorInfo.IME_ACTION_SEARCH:
				mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
				mEnterKey.label = null;
				break;
			case EditorInfo.IME_ACTION_SEND:
				mEnterKey.iconPreview = null;
				mEnterKey.icon = null;
				mEnterKey.label = res.getText(R.string.label_send_key);
				break;
			// Covers IME_ACTION_NONE, DONE, PREVIOUS, UNSPECIFIED and any flagged value: the key
			// shows the return icon and no label.
			default:
				mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
				mEnterKey.label = null;
				break;
		}
	}

	/**
	 * Each key in the layout becomes one of these. Its constructor replaces codes and sets label
	 * to null so the keyboard view draws only the icon drawable built here.
	 */
	class LatinKey extends Key
	{

		public LatinKey(Resources res, Row parent, int x, int y, XmlResourceParser parser)
		{
			super(res, parent, x, y, parser);
			// Keys that come from the layout with no codes, or while the key is shifted, keep the
			// face and codes that Key's constructor gave them.
			if(codes == null || codes.length <= 0 || isShifted())
			{
				return;
			}
			// Each mapped case follows one pattern. codes gets one or two character values, the
			// first drawn large as the main text and the second drawn small in the upper right.
			// For example, case 113 yields codes {'1', 2334}, so the key shows 2334 large with '1'
			// as the corner hint. Single-code cases pass an empty corner string.
			switch(codes[0])
			{
				case 46:
					label = null;
					codes = new int[]{',', 2404};
					icon = new SpecialKeyDrawable(this, typeface, ',' + "", (char)2404 + "", width, height);
					break;
				case 113:
					label = null;
					codes = new int[]{'1', 2334};
					icon = new SpecialKeyDrawable(this, typeface, '1' + "", (char)2334 + "", width, height);
					break;
				case 119:
					label = null;
					codes = new int[]{'2', 2328};
					icon = new SpecialKeyDrawable(this, typeface, '2' + "", (char)2328 + "", width, height);
					break;
				case 101:
					label = null;
					codes = new int[]{'3', 2329};
					icon = new SpecialKeyDrawable(this, typeface, '3' + "", (char)2329 + "", width, height);
					break;
				case 114:
					label = null;
					codes = new int[]{'4', 2333};
					icon = new SpecialKeyDrawable(this, typeface, '4' + "", (char)2333 + "", width, height);
					break;
				case 116:
					label = null;
					codes = new int[]{'5', 2331};
					icon = new SpecialKeyDrawable(this, typeface, '5' + "", (char)2331 + "", width, height);
					break;
				case 121:
					label = null;
					codes = new int[]{'6', 2335};
					icon = new SpecialKeyDrawable(this, typeface, '6' + "", (char)2335 + "", width, height);
					break;
				case 117:
					label = null;
					codes = new int[]{'7', 2336};
					icon = new SpecialKeyDrawable(this, typeface, '7' + "", (char)2336 + "", width, height);
					break;
				case 105:
					label = null;
					codes = new int[]{'8', 2337};
					icon = new SpecialKeyDrawable(this, typeface, '8' + "", (char)2337 + "", width, height);
					break;
				case 111:
					label = null;
					codes = new int[]{'9', 2338};
					icon = new SpecialKeyDrawable(this, typeface, '9' + "", (char)2338 + "", width, height);
					break;
				case 112:
					label = null;
					codes = new int[]{'0', 2339};
					icon = new SpecialKeyDrawable(this, typeface, '0' + "", (char)2339 + "", width, height);
					break;
				case 97:
					label = null;
					codes = new int[]{2343, 2379};
					icon = new SpecialKeyDrawable(this, typeface, (char)2343 + "", (char)2379 + "", width, height);
					break;
				case 115:
					label = null;
					codes = new int[]{2349};
					icon = new SpecialKeyDrawable(this, typeface, (char)2349 + "", "", width, height);
					break;
				case 100:
					label = null;
					codes = new int[]{2330};
					icon = new SpecialKeyDrawable(this, typeface, (char)2330 + "", "", width, height);
					break;
				case 102:
					label = null;
					codes = new int[]{2340};
					icon = new SpecialKeyDrawable(this, typeface, (char)2340 + "", "", width, height);
					break;
				case 103:
					label = null;
					codes = new int[]{2341};
					icon = new SpecialKeyDrawable(this, typeface, (char)2341 + "", "", width, height);
					break;
				case 104:
					label = null;
					codes = new int[]{2327};
					icon = new SpecialKeyDrawable(this, typeface, (char)2327 + "", "", width, height);
					break;
				case 106:
					label = null;
					codes = new int[]{2359};
					icon = new SpecialKeyDrawable(this, typeface, (char)2359 + "", "", width, height);
					break;
				case 107:
					label = null;
					codes = new int[]{2351, 2311};
					icon = new SpecialKeyDrawable(this, typeface, (char)2351 + "", (char)2311 + "", width, height);
					break;
				case 108:
					label = null;
					codes = new int[]{2313, 2319};
					icon = new SpecialKeyDrawable(this, typeface, (char)2313 + "", (char)2319 + "", width, height);
					break;
				case 122:
					label = null;
					codes = new int[]{2371};
					icon = new SpecialKeyDrawable(this, typeface, (char)2371 + "", "", width, height);
					break;
				case 120:
					label = null;
					codes = new int[]{2375, 2376};
					icon = new SpecialKeyDrawable(this, typeface, (char)2375 + "", (char)2376 + "", width, height);
					break;
				case 99:
					label = null;
					codes = new int[]{2381};
					icon = new SpecialKeyDrawable(this, typeface, (char)2381 + "", "", width, height);
					break;
				case 118:
					label = null;
					codes = new int[]{2348};
					icon = new SpecialKeyDrawable(this, typeface, (char)2348 + "", "", width, height);
					break;
				case 98:
					label = null;
					codes = new int[]{2325};
					icon = new SpecialKeyDrawable(this, typeface, (char)2325 + "", "", width, height);
					break;
				case 110:
					label = null;
					codes = new int[]{2350};
					icon = new SpecialKeyDrawable(this, typeface, (char)2350 + "", "", width, height);
					break;
				case 109:
					label = null;
					codes = new int[]{2366, 2305};
					icon = new SpecialKeyDrawable(this, typeface, (char)2366 + "", (char)2305 + "", width, height);
					break;
				case 77:
					label = null;
					codes = new int[]{'(', ')'};
					icon = new SpecialKeyDrawable(this, typeface, "(", ")", width, height);
					break;
				case 78:
					label = null;
					codes = new int[]{2352, '?'};
					icon = new SpecialKeyDrawable(this, typeface, (char)2352 + "", "?", width, height);
					break;
				case 65:
					label = null;
					codes = new int[]{2344};
					icon = new SpecialKeyDrawable(this, typeface, (char)2344 + "", "", width, height);
					break;
				case 66:
					label = null;
					codes = new int[]{2347, 2307};
					icon = new SpecialKeyDrawable(this, typeface, (char)2347 + "", (char)2307 + "", width, height);
					break;
				case 67:
					label = null;
					codes = new int[]{2342};
					icon = new SpecialKeyDrawable(this, typeface, (char)2342 + "", "", width, height);
					break;
				case 68:
					label = null;
					codes = new int[]{2357};
					icon = new SpecialKeyDrawable(this, typeface, (char)2357 + "", "", width, height);
					break;
				case 69:
					label = null;
					codes = new int[]{'3', 2409};
					icon = new SpecialKeyDrawable(this, typeface, '3' + "", (char)2409 + "", width, height);
					break;
				case 70:
					label = null;
					codes = new int[]{2346};
					icon = new SpecialKeyDrawable(this, typeface, (char)2346 + "", "", width, height);
					break;
				case 71:
					label = null;
					codes = new int[]{2367, 2368};
					icon = new SpecialKeyDrawable(this, typeface, (char)2367 + "", (char)2368 + "", width, height);
					break;
				case 72:
					label = null;
					codes = new int[]{2360};
					icon = new SpecialKeyDrawable(this, typeface, (char)2360 + "", "", width, height);
					break;
				case 73:
					label = null;
					codes = new int[]{'8', 2414};
					icon = new SpecialKeyDrawable(this, typeface, '8' + "", (char)2414 + "", width, height);
					break;
				case 74:
					label = null;
					codes = new int[]{2369, 2370};
					icon = new SpecialKeyDrawable(this, typeface, (char)2369 + "", (char)2370 + "", width, height);
					break;
				case 75:
					label = null;
					codes = new int[]{2358, 2381};
					icon = new SpecialKeyDrawable(this, typeface, (char)2358 + "", (char)2381 + "", width, height);
					break;
				case 76:
					label = null;
					codes = new int[]{2361};
					icon = new SpecialKeyDrawable(this, typeface, (char)2361 + "", "", width, height);
					break;
				case 79:
					label = null;
					codes = new int[]{'9', 2415};
					icon = new SpecialKeyDrawable(this, typeface, '9' + "", (char)2415 + "", width, height);
					break;
				case 80:
					label = null;
					codes = new int[]{'0', 2406};
					icon = new SpecialKeyDrawable(this, typeface, '0' + "", (char)2406 + "", width, height);
					break;
				case 81:
					label = null;
					codes = new int[]{'1', 2407};
					icon = new SpecialKeyDrawable(this, typeface, '1' + "", (char)2407 + "", width, height);
					break;
				case 82:
					label = null;
					codes = new int[]{'4', 2410};
					icon = new SpecialKeyDrawable(this, typeface, '4' + "", (char)2410 + "", width, height);
					break;
				case 83:
					label = null;
					codes = new int[]{2332};
					icon = new SpecialKeyDrawable(this, typeface, (char)2332 + "", "", width, height);
					break;
				case 84:
					label = null;
					codes = new int[]{'5', 2411};
					icon = new SpecialKeyDrawable(this, typeface, '5' + "", (char)2411 + "", width, height);
					break;
				case 85:
					label = null;
					codes = new int[]{'7', 2413};
					icon = new SpecialKeyDrawable(this, typeface, '7' + "", (char)2413 + "", width, height);
					break;
				case 86:
					label = null;
					codes = new int[]{2354, 2306};
					icon = new SpecialKeyDrawable(this, typeface, (char)2354 + "", (char)2306 + "", width, height);
					break;
				case 87:
					label = null;
					codes = new int[]{'2', 2408};
					icon = new SpecialKeyDrawable(this, typeface, '2' + "", (char)2408 + "", width, height);
					break;
				case 88:
					label = null;
					codes = new int[]{2326};
					icon = new SpecialKeyDrawable(this, typeface, (char)2326 + "", "", width, height);
					break;
				case 89:
					label = null;
					codes = new int[]{'6', 2412};
					icon = new SpecialKeyDrawable(this, typeface, '6' + "", (char)2412 + "", width, height);
					break;
				case 90:
					label = null;
					codes = new int[]{2309, 2315};
					icon = new SpecialKeyDrawable(this, typeface, (char)2309 + "", (char)2315 + "", width, height);
					break;
				// Unmapped keys keep their codes and only have their face redrawn: a text drawable
				// in the default typeface when the layout gave no icon, otherwise a wrapper around
				// the layout's icon.
				default:
					if(icon == null)
					{
						String keyText = "";
						if(codes.length > 0)
						{
							keyText = label.toString();
						}

						label = null;
						icon = new DefaultKeyDrawable(this, keyText, width, height);

					}
					else
					{
						label = null;
						icon = new IconDrawable(this, icon, width, height);
					}
					break;
			}

		}

		/**
		 * For KEYCODE_CANCEL the touch point is moved up 10 pixels before the normal test. A key
		 * spanning y 100 to 150 therefore accepts touches from y 110 to 160, shifting its hit area
		 * 10 pixels down.
		 */
		@Override
		public boolean isInside(int x, int y)
		{
			if(codes[0] == KEYCODE_CANCEL)
			{
				return super.isInside(x, y - 10);

			}
			else
			{
				return super.isInside(x, y);
			}
		}

		/**
		 * Only delegates. Key clears pressed here, and the drawables read that flag on the next
		 * draw.
		 */
		@Override
		public void onReleased(boolean inside)
		{
			super.onReleased(inside);
		}

	}

	/**
	 * Wraps an icon that came from the layout so unmapped icon keys go through the same label-null
	 * path as text keys. Drawing, alpha, colour filter, size and opacity all go to the wrapped
	 * drawable.
	 */
	class IconDrawable extends Drawable
	{
		private final LatinKey	latinKey;
		private final Drawable	drawable;

		public IconDrawable(LatinKey latinKey, Drawable drawable, int width, int height)
		{
			this.latinKey = latinKey;
			this.drawable = drawable;

			// Copies the wrapped icon's bounds once. Because draw delegates to the inner drawable,
			// that drawable's own bounds decide where it is painted.
			setBounds(drawable.getBounds());

		}

		@Override
		public int getIntrinsicWidth()
		{
			return drawable.getIntrinsicWidth();
		}

		@Override
		public int getIntrinsicHeight()
		{
			return drawable.getIntrinsicHeight();
		}

		@Override
		public void draw(Canvas canvas)
		{
			drawable.draw(canvas);
		}

		@Override
		public void setAlpha(int alpha)
		{
			drawable.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf)
		{
			drawable.setColorFilter(cf);
		}

		@Override
		public int getOpacity()
		{
			return drawable.getOpacity();
		}
	}

	/**
	 * Draws an unmapped key's original label, centred, in the default system typeface. Its bounds
	 * are the key's full width and height.
	 */
	class DefaultKeyDrawable extends Drawable
	{

		/**
		 * Read once in the constructor after the text size is final, and used in draw to centre
		 * the text vertically.
		 */
		private FontMetrics	fmMain;

		private final Paint	paintMain	= new Paint();
		private final String	textMain;

		private final LatinKey	latinKey;

		public DefaultKeyDrawable(LatinKey latinKey, String textMain, int width, int height)
		{

			this.latinKey = latinKey;
			this.textMain = textMain;

			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Style.FILL);
			paintMain.setTextAlign(Align.CENTER);

			paintMain.setTypeface(Typeface.DEFAULT);

			// Multi-character labels get a smaller size tied to the narrower side. For a key 80
			// wide and 100 high, a two-letter label gets 0.3 × 80 = 24 px and a single character
			// gets 0.35 × 100 = 35 px.
			if(textMain.length() > 1)
			{
				paintMain.setTextSize(Math.min(width, height) * 0.3f);
			}
			else
			{
				paintMain.setTextSize(height * 0.35f);
			}

			Rect rect = new Rect();
			rect.left = 0;
			rect.top = 0;
			rect.right = width;
			rect.bottom = height;

			setBounds(rect);

			// Must follow setTextSize, since font metrics depend on the size set on the paint.
			fmMain = paintMain.getFontMetrics();

		}

		@Override
		public int getIntrinsicWidth()
		{
			return getBounds().width();
		}

		@Override
		public int getIntrinsicHeight()
		{
			return getBounds().height();
		}

		@Override
		public void draw(Canvas canvas)
		{

			// Colour is chosen at draw time rather than once, so the same drawable renders white
			// on a pressed key and black otherwise.
			if(latinKey.pressed)
			{
				paintMain.setColor(Color.WHITE);
			}
			else
			{
				paintMain.setColor(Color.BLACK);
			}

			Rect bounds = getBounds();

			// ascent is negative and descent positive, so subtracting half their sum moves the
			// baseline down until the glyphs' vertical middle sits on the key's middle. The x
			// value is the centre because the paint uses centre alignment.
			canvas.drawText(textMain, bounds.width() / 2, bounds.height() / 2 - (fmMain.ascent + fmMain.descent) / 2, paintMain);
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

		/**
		 * Always reports translucent, since only the text is painted and the rest of the key
		 * background shows through.
		 */
		@Override
		public int getOpacity()
		{
			return PixelFormat.TRANSLUCENT;
		}

	}

	/**
	 * Draws a remapped key: the main character large in the lower middle and an optional secondary
	 * character small in the upper right, both in the shared typeface.
	 */
	class SpecialKeyDrawable extends Drawable
	{

		private FontMetrics			fmMain;
		private FontMetrics			fmUpper;

		private final Paint			paintMain	= new Paint();
		private final Paint			paintUpper;

		private final String		textMain;
		private final String		textUpper;

		private final LatinKey	latinKey;

		public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface, String textMain, String textUpper, int width, int height)
		{

			this.latinKey = latinKey;
			this.textMain = textMain;
			this.textUpper = textUpper;

			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Style.FILL);
			paintMain.setTextAlign(Align.CENTER);
			paintMain.setTypeface(typeface);

			// The upper paint is copied after the shared settings (anti-alias, bold, fill, centre
			// alignment, typeface), so only size and colour differ between the two paints.
			paintUpper = new Paint(paintMain);

			// Sizes follow key height only. A 100 px key gets 50 px main text and 30 px corner
			// text.
			paintMain.setTextSize(height * 0.5f);
			paintUpper.setTextSize(height * 0.3f);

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
		public int getIntrinsicWidth()
		{
			return getBounds().width();
		}

		@Override
		public int getIntrinsicHeight()
		{
			return getBounds().height();
		}

		@Override
		public void draw(Canvas canvas)
		{

			if(latinKey.pressed)
			{
				paintMain.setColor(Color.WHITE);
				paintUpper.setColor(Color.BLUE);

			}
			else
			{
				paintMain.setColor(Color.BLACK);
				paintUpper.setColor(0xFF06A8E1);
			}

			Rect bounds = getBounds();

			// The integer product is divided before conversion, so for height 100 the main text is
			// centred on y 71 (500 / 7) and x 40 for a width of 80.
			canvas.drawText(textMain, (bounds.width() / 2), (bounds.height() * 5 / 7) - (fmMain.ascent + fmMain.descent) / 2, paintMain);

			// Same centring method for the corner text, centred at three quarters of the width and
			// one quarter of the height: x 60, y 25 for an 80 by 100 key. An empty textUpper draws
			// nothing.
			canvas.drawText(textUpper, (bounds.width() * 3 / 4), (bounds.height() / 4) - (fmUpper.ascent + fmUpper.descent) / 2, paintUpper);

		}

		/**
		 * Alpha and colour filter reach only paintMain, so the corner text is not affected by
		 * them.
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
