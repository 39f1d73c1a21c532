/*
 * Draws a pill-shaped track with a round knob, at the left when off and at the right when on.
 * setChecked only stores the state and redraws. performClick flips the state and then calls the
 * listener, so only taps report changes.
 */
package com.peltatec.applockex.locker.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a tap flips it and tells the listener; setChecked tells nobody.
 */
public class SwitchView extends View {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(SwitchView switchView, boolean checked);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean checked;
	private OnCheckedChangeListener listener;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable, so a tap goes through performClick.
		setClickable(true);
	}


	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		setChecked(!checked);
		if (listener != null) {
			listener.onCheckedChanged(this, checked);
		}
		// super.performClick runs any OnClickListener after the flip, so that listener already
		// sees the new state.
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		paint.setColor(checked ? 0xFF43A047 : 0xFFBDBDBD);
		// A corner radius of half the height gives round ends. Example: 40 high and 80 wide gives
		// radius 20, and a knob of radius 17 centred at x 20 or 60.
		canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
	}
}
