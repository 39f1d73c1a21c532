/*
 * Builds a keypad in code as four rows of three equal-width buttons from KEYS, and appends each
 * tapped digit to a private buffer. Delete drops the last character, a long press on delete
 * empties the buffer, and OK hands control to the listener, which reads getPassword and may call
 * clearPassword. Listener callbacks fire only on real changes. Haptic feedback follows the flag
 * set by the owner.
 */
package com.peltatec.applockex.locker.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A PIN pad: digits 0-9, a delete key (a long press clears) and an OK key.
 */
public class PasswordView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

	public interface OnPasswordListener {
		void onInputStart();
		void onPasswordChanged(String password);
		void onDelete();
		void onClear();
		void onOkClick();
		void onInputEnd();
	}

	/**
	 * Order sets the layout: every three entries start a new row, and indices 9 and 11 become the
	 * delete and OK keys. Moving entries changes which buttons get those roles.
	 */
	private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "Del", "0", "OK"};

	private final StringBuilder password = new StringBuilder();
	private final LinearLayout lastRow;
	private Button deleteButton;
	private Button okButton;
	private OnPasswordListener listener;
	private boolean tactileFeedback;

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout row = null;
		// Example: i = 0, 3, 6 and 9 open rows one to four, so row four holds Del, 0 and OK.
		for (int i = 0; i < KEYS.length; i++) {
			if (i % 3 == 0) {
				row = new LinearLayout(context);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
			Button key = new Button(context);
			key.setText(KEYS[i]);
			key.setTextSize(24);
			key.setOnClickListener(this);
			row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			if (i == 9) deleteButton = key;
			if (i == 11) okButton = key;
		}
		// The last row is kept so setSwitchButtons can reorder its outer keys.
		lastRow = row;
		deleteButton.setOnLongClickListener(this);
	}

	public void setListener(OnPasswordListener listener) {
		this.listener = listener;
	}

	public String getPassword() {
		return password.toString();
	}

	public void setPassword(String value) {
		password.setLength(0);
		password.append(value);
	}

	public void clearPassword() {
		password.setLength(0);
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedback = enabled;
	}

	// puts OK on the left and delete on the right
	public void setSwitchButtons(boolean switchButtons) {
		// Both keys are taken out and put back, one at index 0 and the other appended, so 0 stays
		// in the middle either way and repeated calls are harmless.
		lastRow.removeView(deleteButton);
		lastRow.removeView(okButton);
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		lastRow.addView(switchButtons ? okButton : deleteButton, 0, params);
		lastRow.addView(switchButtons ? deleteButton : okButton, params);
	}

	public void setOkButtonVisibility(int visibility) {
		okButton.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		if (tactileFeedback) {
			// FLAG_IGNORE_GLOBAL_SETTING makes the key vibrate even when the system's touch
			// feedback is off.
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		if (v == okButton) {
			if (listener != null) {
				listener.onOkClick();
				// onInputEnd follows onOkClick, so it sees any clearPassword done there.
				listener.onInputEnd();
			}
		} else if (v == deleteButton) {
			// Delete on an empty buffer does nothing and sends no callback.
			if (password.length() > 0) {
				password.setLength(password.length() - 1);
				if (listener != null) listener.onDelete();
			}
		} else {
			// The button's text is its digit, so each tap adds one character. onInputStart fires
			// whenever the length reaches one, including after a clear.
			password.append(((Button) v).getText());
			if (listener != null) {
				if (password.length() == 1) listener.onInputStart();
				listener.onPasswordChanged(getPassword());
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		clearPassword();
		if (listener != null) listener.onClear();
		// Returning true consumes the long press, so no click, and no single deletion, follows it.
		return true;
	}
}
