/*
 * Runs an on-screen KeyboardView inside an activity in place of the system soft keyboard. The
 * constructor builds four layouts (plain and shifted letters, plain and shifted symbols) and
 * installs a key listener that edits whichever EditText has focus, writing straight into its
 * Editable at the selection start. registerEditText takes over a field's focus, click and touch
 * handling so this view is shown or hidden instead of the system keyboard, and stores the field's
 * earlier focus listener and input type in a map. unregisterEditText puts those two values back.
 * The layouts are rebuilt whenever the view reports a configuration change.
 */
package com.velmeren.spiraapps.custom.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velmeren.spiraapps.R;
import com.velmeren.spiraapps.ui.ClearableAutoCompleteTextView;

import java.util.HashMap;
import java.util.Map;

public class CustomKeyboard {

	/**
	 * Holds a field's focus listener and input type as they were before registerEditText replaced
	 * them, so unregisterEditText can restore them.
	 */
	private class DefaultValues {
		View.OnFocusChangeListener onFocusChangeListener;
		int inputType;
	}

	public LatinKeyboardView mKeyboardView;

	public Activity mHostActivity;

	public String mWordSeparators;

	/**
	 * Keyed by the registered field, with an entry only between register and unregister.
	 * Registering the same field twice replaces its snapshot with values read after the first
	 * registration had already changed them.
	 */
	private Map<View, DefaultValues> mapping = new HashMap<View, DefaultValues>();

	/**
	 * Custom key codes in the top of the char range. handleCharacter matches them before its
	 * default branch, which would otherwise insert each one as a single char.
	 */
	public static final int KH_1 = 65523;

	public Keyboard latinKeyboardQwerty;

	public Keyboard latinKeyboardQwertyShift;

	public Keyboard latinKeyboardSymbols;

	public Keyboard latinKeyboardSymbolsShift;

	public static final int TA_1 = 65524;

	public static final int TA_2 = 65525;
	public static final int TA_3 = 65526;
	public static final int TA_4 = 65527;

	public static final int AR_1 = 65528;
	public static final int AR_2 = 65529;
	public static final int AR_3 = 65530;

	public static final int BN_1 = 65531;
	public static final int BN_2 = 65532;

	public static final int RA_FLA = 65520;
	public static final int ZA_FLA = 65521;

	public static final int REF = 65522;

	/**
	 * Order matters here: the host and view are set before initKeyboards, which reads both. Any
	 * exception is printed and swallowed, leaving the object partly set up.
	 */
	public CustomKeyboard(Activity host, LatinKeyboardView keyboardView) {
		try {
			mHostActivity = host;
			mKeyboardView = keyboardView;
			// Rebuilding on configuration change reloads the layouts from the current resources
			// and resets the view to plain letters.
			mKeyboardView.setOnConfigurationChangeListener(new LatinKeyboardView.OnConfigurationChangeListener() {
				@Override
				public void onConfigurationChanged(Configuration newConfig) {
					initKeyboards();
				}
			});
			mWordSeparators = mHostActivity.getResources().getString(R.string.word_separators);
			initKeyboards();
			mKeyboardView.setPreviewEnabled(false);
			mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
			// Keeps the system soft keyboard hidden for this window.
			mHostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Creates new layout objects on every call, so shift flags on the old ones are dropped. The
	 * listener compares layouts by identity, so these four fields must hold the instances that get
	 * set on the view.
	 */
	public void initKeyboards() {
		try {
			Log.e("dgdfgfht", "initKeyboards: " + mHostActivity.getPackageName().endsWith(".hi"));
			latinKeyboardQwerty = new HindiKeyboard(mHostActivity, R.xml.qwerty);
			latinKeyboardQwertyShift = new HindiKeyboard(mHostActivity, R.xml.qwerty_shift);
			latinKeyboardSymbols = new HindiKeyboard(mHostActivity, R.xml.symbols);
			latinKeyboardSymbolsShift = new HindiKeyboard(mHostActivity, R.xml.symbols_shift);
			mKeyboardView.setKeyboard(latinKeyboardQwerty);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

		int caps = 0;

		// Returns null unless the window's focused view is an EditText, so every handler below
		// does nothing when focus is elsewhere.
		private View getCurrentFocus() {
			View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
			if (focusCurrent == null || !(focusCurrent instanceof EditText))
				return null;
			return focusCurrent;
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {

			View focusCurrent = getCurrentFocus();

			if (focusCurrent == null)
				return;

			EditText edittext = (EditText) focusCurrent;

			Editable editable = edittext.getText();

			int start = edittext.getSelectionStart();
			int end = edittext.getSelectionEnd();

			// Separators are tested first, so a code whose char appears in mWordSeparators goes
			// through sendKey even if a later branch also matches it.
			if (isWordSeparator(primaryCode)) {
				sendKey(primaryCode);
				updateShiftKeyState();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// With a selection, removes it whichever way it was dragged; for example start 7
				// and end 3 deletes 3 to 7. Without one, removes the char before the caret, and
				// does nothing at position 0.
				if (editable != null && start != end)
					editable.delete(Math.min(start, end), Math.max(start, end));
				else if (editable != null && start > 0)
					editable.delete(start - 1, start);
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
				handleShift();
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				hideCustomKeyboard();
			} else if (primaryCode == 10) {
				// Code 10 is delivered as an Enter down/up pair instead of being inserted, so the
				// field's own Enter handling runs.
				edittext.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
				edittext.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0));
			} else if (primaryCode == -100) {
				// do nothing
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && mKeyboardView != null) {
				// From either symbols layout this returns to plain letters, and from anything else
				// it goes to plain symbols, so shift is never carried across the switch.
				Keyboard current = mKeyboardView.getKeyboard();
				if (current == latinKeyboardSymbols || current == latinKeyboardSymbolsShift) {
					current = latinKeyboardQwerty;
					mKeyboardView.setKeyboard(current);
					if (current == latinKeyboardSymbols) {
						current.setShifted(false);
					}
				} else {
					current = latinKeyboardSymbols;
					mKeyboardView.setKeyboard(current);
					if (current == latinKeyboardSymbols) {
						current.setShifted(false);
					}
				}
			} else {
				handleCharacter(primaryCode, keyCodes);
			}
		}

		// Swaps the current layout for its shifted or unshifted twin and gives both the same shift
		// flag. handleCharacter reads the view's shifted state, and typing a letter does not
		// release shift.
		private void handleShift() {
			if (mKeyboardView == null)
				return;

			Keyboard currentKeyboard = mKeyboardView.getKeyboard();
			if (currentKeyboard == latinKeyboardQwerty) {
				latinKeyboardQwerty.setShifted(true);
				mKeyboardView.setKeyboard(latinKeyboardQwertyShift);
				latinKeyboardQwertyShift.setShifted(true);
			} else if (currentKeyboard == latinKeyboardQwertyShift) {
				latinKeyboardQwertyShift.setShifted(false);
				mKeyboardView.setKeyboard(latinKeyboardQwerty);
				latinKeyboardQwerty.setShifted(false);
			} else if (currentKeyboard == latinKeyboardSymbols) {
				latinKeyboardSymbols.setShifted(true);
				mKeyboardView.setKeyboard(latinKeyboardSymbolsShift);
				latinKeyboardSymbolsShift.setShifted(true);
			} else if (currentKeyboard == latinKeyboardSymbolsShift) {
				latinKeyboardSymbolsShift.setShifted(false);
				mKeyboardView.setKeyboard(latinKeyboardSymbols);
				latinKeyboardSymbols.setShifted(false);
			}
		}

		// Inserts at the selection start without removing selected text. When the view is shifted
		// the code first goes through Character.toUpperCase, so each custom code must be left
		// unchanged by it to still match below.
		private void handleCharacter(int primaryCode, int[] keyCodes) {

			View focusCurrent = getCurrentFocus();

			if (focusCurrent == null)
				return;

			EditText edittext = (EditText) focusCurrent;

			Editable editable = edittext.getText();

			int start = edittext.getSelectionStart();

			if (mKeyboardView.isShifted()) {
				primaryCode = Character.toUpperCase(primaryCode);
			}
			if (BN_1 == primaryCode) {
				editable.insert(start, Character.toString('\u09B7'));
				editable.insert(start, Character.toString('\u09CD'));
				editable.insert(start, Character.toString('\u0995'));
			} else if (BN_2 == primaryCode) {
				editable.insert(start, Character.toString('\u099E'));
				editable.insert(start, Character.toString('\u09CD'));
				editable.insert(start, Character.toString('\u099C'));
			} else if (RA_FLA == primaryCode) {
				editable.insert(start, Character.toString('\u09B0'));
				editable.insert(start, Character.toString('\u09CD'));
			} else if (ZA_FLA == primaryCode) {
				editable.insert(start, Character.toString('\u09AF'));
				editable.insert(start, Character.toString('\u09CD'));
			} else if (REF == primaryCode) {
				editable.insert(start, Character.toString('\u09CD'));
				editable.insert(start, Character.toString('\u09B0'));
			} else if (KH_1 == primaryCode) {
				// From here on, each code inserts its whole string in one call, so the string
				// appears in the order written.
				editable.insert(start, "\u17C1\u17C7");
			} else if (TA_1 == primaryCode) {
				editable.insert(start, "\u0BA4\u0BCD\u0BB0");
			} else if (TA_2 == primaryCode) {
				editable.insert(start, "\u0B95\u0BCD\u0BB7");
			} else if (TA_3 == primaryCode) {
				editable.insert(start, "\u0BB7\u0BCD\u0BB0");
			} else if (TA_4 == primaryCode) {
				editable.insert(start, "\u0BB8\u0BCD\u0BB0\u0BC0");
			} else if (AR_1 == primaryCode) {
				editable.insert(start, "\u0644\u0623");
			} else if (AR_2 == primaryCode) {
				editable.insert(start, "\u0644\u0627");
			} else if (AR_3 == primaryCode) {
				editable.insert(start, "\u0644\u0622");
			} else {
				// The cast truncates the code to a 16-bit char, so code points above U+FFFF cannot
				// be typed this way.
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		public void onPress(int primaryCode) {
		}

		public void onRelease(int primaryCode) {
		}

		private String getWordSeparators() {
			return mWordSeparators;
		}

		// Converts the code to a char and looks for it in the separators string loaded in the
		// constructor.
		public boolean isWordSeparator(int code) {
			return getWordSeparators().contains(String.valueOf((char) code));
		}

		public void swipeDown() {
		}

		public void swipeLeft() {
		}

		public void swipeRight() {
		}

		public void swipeUp() {
		}

		public void onText(CharSequence text) {
		}

		/**
		 * Helper to send a key down / key up pair to the current editor.
		 */
		private void keyDownUp(int keyEventCode) {

			View focusCurrent = getCurrentFocus();

			if (focusCurrent == null)
				return;

			EditText edittext = (EditText) focusCurrent;

			// Uses the two-argument KeyEvent constructor, unlike the Enter branch in onKey, which
			// passes explicit zero times.
			edittext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
			edittext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
		}

		/**
		 * Helper to send a character to the editor as raw key events.
		 */
		private void sendKey(int keyCode) {
			// Only separators reach this method. Code 10 becomes Enter, and a digit maps linearly
			// onto the key codes, so '7' (55) gives KEYCODE_0 + 7. Any other code is inserted as a
			// char at the selection start.
			switch (keyCode) {
				case 10:
					keyDownUp(KeyEvent.KEYCODE_ENTER);
					break;
				default:
					if (keyCode >= '0' && keyCode <= '9') {
						keyDownUp(keyCode - '0' + KeyEvent.KEYCODE_0);
					} else {

						View focusCurrent = getCurrentFocus();

						if (focusCurrent != null) {
							EditText edittext = (EditText) focusCurrent;
							Editable editable = edittext.getText();
							int start = edittext.getSelectionStart();
							editable.insert(start, String.valueOf((char) keyCode));
						}
					}
					break;
			}
		}

		private void updateShiftKeyState() {
			if (mKeyboardView == null) return;
			// Acts only while a letter layout is showing. When mCapsLock is false and caps is 0,
			// it clears the view's shifted state, which handleCharacter reads.
			if (latinKeyboardQwerty == mKeyboardView.getKeyboard() || latinKeyboardQwertyShift == mKeyboardView.getKeyboard()) {
				mKeyboardView.setShifted(mCapsLock || caps != 0);
			}
		}

		private boolean mCapsLock;
		private long mLastShiftTime;

	};

	public boolean isCustomKeyboardVisible() {
		// INVISIBLE and GONE both count as hidden.
		return mKeyboardView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides the system keyboard for the view's window right away and shows this view later.
	 * Because the show is posted, a hideCustomKeyboard call in the next 200 ms is undone when the
	 * runnable fires.
	 */
	public void showCustomKeyboard(View v) {
		if (v != null)
			((InputMethodManager) mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);

		mKeyboardView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Each show resets the view to plain, unshifted letters, whatever layout was
				// showing before.
				mKeyboardView.setKeyboard(latinKeyboardQwerty);
				mKeyboardView.setVisibility(View.VISIBLE);
				mKeyboardView.setEnabled(true);
				mKeyboardView.setShifted(false);
			}
		}, 200);
	}

	public void hideCustomKeyboard() {
		mKeyboardView.setVisibility(View.GONE);
		// Disabling the view as well makes it ignore touches while gone.
		mKeyboardView.setEnabled(false);
	}

	/**
	 * The click listener installed here is not saved in the snapshot. unregisterEditText swaps it
	 * for an empty one rather than restoring the earlier listener.
	 */
	public void registerEditText(EditText edittext) {
		DefaultValues value = new DefaultValues();
		value.onFocusChangeListener = edittext.getOnFocusChangeListener();
		value.inputType = edittext.getInputType();
		mapping.put(edittext, value);
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showCustomKeyboard(v);
				} else {
					hideCustomKeyboard();
				}
			}
		});

		edittext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomKeyboard(v);
			}
		});

		edittext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				try {
					// Clears the input type around the native touch handling so the caret and
					// selection still move but the system keyboard is not brought up, then puts
					// the type back. Returning true consumes every event, so the view's own
					// onTouchEvent runs only through this explicit call.
					EditText edittext = (EditText) v;
					int inType = edittext.getInputType(); // Backup the input
					// type

					edittext.setInputType(InputType.TYPE_NULL); // Disable
					// standard
					// keyboard

					edittext.onTouchEvent(event); // Call
					// native
					// handler

					edittext.setInputType(inType); // Restore the input type
					// Fields of this subclass also get each event passed to onCustomTouch.
					if (v instanceof ClearableAutoCompleteTextView) {
						if (v instanceof ClearableAutoCompleteTextView) {
							ClearableAutoCompleteTextView t = (ClearableAutoCompleteTextView) v;
							t.onCustomTouch(event);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});

		// The no-suggestions flag is added after the snapshot is taken, so unregistering restores
		// the input type without it.
		edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

	}

	public void unregisterEditText(EditText edittext) {
		// Does nothing for a field that was never registered. Otherwise it restores the focus
		// listener and input type, keeps a touch listener that still forwards to the native
		// handler, and leaves a click listener that does nothing.
		DefaultValues value = mapping.get(edittext);
		if (value != null) {
			edittext.setOnFocusChangeListener(value.onFocusChangeListener);
			edittext.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, android.view.MotionEvent event) {
					try {
						EditText edittext = (EditText) v;
						edittext.onTouchEvent(event); // Call native handler
						if (v instanceof ClearableAutoCompleteTextView) {
							ClearableAutoCompleteTextView t = (ClearableAutoCompleteTextView) v;
							t.onCustomTouch(event);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
			});
			edittext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			edittext.setInputType(value.inputType);
			// Removing the entry lets the field be registered again with a fresh snapshot.
			mapping.remove(edittext);
		}
	}

}
