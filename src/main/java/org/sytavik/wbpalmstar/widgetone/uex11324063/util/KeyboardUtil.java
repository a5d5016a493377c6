package org.sytavik.wbpalmstar.widgetone.uex11324063.util;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;

/**
 * On-screen keyboard for the security code fields. It drives the activity's KeyboardView
 * R.id.keyboard_view_search_screen (inside the screen's keyboard panel) with two layouts, digits
 * (R.xml.symbols, shown first) and letters (R.xml.qwerty), and types into the bound EditText.
 * The screen is told through OnClickListener.onClick with the Constants.Base.KEYBOARD_* codes:
 * SHOW when the keyboard view is shown again, HIDE when the keyboard is hidden (hide key or
 * hideKeyboard), KEYCODE_DONE for the search key, MODE_CHANGE_NUMBER when the digits come back.
 */
public class KeyboardUtil {

	public interface OnClickListener {
		void onClick(int code);
	}

	private KeyboardView keyboardView;
	private Keyboard keyboardLetter;
	private Keyboard keyboardNumber;
	private EditText editText;
	private OnClickListener listener;

	/**
	 * true while the digit layout is shown.
	 */
	public boolean isNum = true;

	private boolean isUpper = false;

	private KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = editText.getText();
			int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
			int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
			if (start < 0) {
				// No cursor yet: type at the end.
				start = end = editable.length();
			}
			switch (primaryCode) {
			case Keyboard.KEYCODE_DELETE:
				if (start != end) {
					editable.delete(start, end);
				} else if (start > 0) {
					editable.delete(start - 1, start);
				}
				break;
			case Keyboard.KEYCODE_CANCEL:
				hideKeyboard();
				break;
			case Keyboard.KEYCODE_DONE:
				listener.onClick(Constants.Base.KEYBOARD_KEYCODE_DONE);
				break;
			case Keyboard.KEYCODE_SHIFT:
				changeCase();
				keyboardView.setKeyboard(keyboardLetter);
				break;
			case Keyboard.KEYCODE_MODE_CHANGE:
				if (isNum) {
					isNum = false;
					keyboardView.setKeyboard(keyboardLetter);
				} else {
					isNum = true;
					keyboardView.setKeyboard(keyboardNumber);
					listener.onClick(Constants.Base.KEYBOARD_KEYCODE_MODE_CHANGE_NUMBER);
				}
				break;
			default:
				editable.replace(start, end, Character.toString((char) primaryCode));
				break;
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	public KeyboardUtil(Activity activity, Context context, EditText editText, OnClickListener listener) {
		this.editText = editText;
		this.listener = listener;
		keyboardLetter = new Keyboard(context, R.xml.qwerty);
		keyboardNumber = new Keyboard(context, R.xml.symbols);
		keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view_search_screen);
		keyboardView.setKeyboard(keyboardNumber);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(actionListener);
	}

	public void showKeyboard() {
		keyboardView.setKeyboard(isNum ? keyboardNumber : keyboardLetter);
		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
			listener.onClick(Constants.Base.KEYBOARD_SHOW);
		}
	}

	/**
	 * The screen hides its keyboard panel, and the keyboard with it, on KEYBOARD_HIDE.
	 */
	public void hideKeyboard() {
		listener.onClick(Constants.Base.KEYBOARD_HIDE);
	}

	/**
	 * Shift: switches the letter keys between lower and upper case.
	 */
	private void changeCase() {
		isUpper = !isUpper;
		List<Keyboard.Key> keys = keyboardLetter.getKeys();
		for (Keyboard.Key key : keys) {
			if (key.label != null && key.label.length() == 1 && Character.isLetter(key.label.charAt(0))) {
				char c = key.label.charAt(0);
				c = isUpper ? Character.toUpperCase(c) : Character.toLowerCase(c);
				key.label = Character.toString(c);
				key.codes[0] = c;
			}
		}
	}
}
