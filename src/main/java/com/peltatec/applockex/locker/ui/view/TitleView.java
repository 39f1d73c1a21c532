/*
 * Lays out a horizontal bar, built in code, with an optional left image button and a title text,
 * at a minimum height of 48 density-independent pixels.
 */
package com.peltatec.applockex.locker.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title bar: a left button and a title.
 */
public class TitleView extends LinearLayout {

	private final ImageView leftView;
	private final TextView titleView;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xFF1E88E5);
		// Scales 48 by screen density so the bar has the same physical height on every screen; for
		// example, density 2 gives 96 pixels.
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));

		leftView = new ImageView(context);
		// Hidden until setLeftButton, so a bar without a button starts with the title.
		leftView.setVisibility(GONE);
		// These paddings are raw pixels and are not scaled by density.
		leftView.setPadding(16, 16, 16, 16);
		addView(leftView);

		titleView = new TextView(context);
		titleView.setTextColor(0xFFFFFFFF);
		titleView.setTextSize(18);
		titleView.setPadding(16, 0, 16, 0);
		addView(titleView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setLeftButton(int drawableRes, View.OnClickListener listener) {
		leftView.setImageResource(drawableRes);
		leftView.setOnClickListener(listener);
		// This is the only place that sets the button visible; hiding it again goes through
		// getLeftView.
		leftView.setVisibility(VISIBLE);
	}

	public View getLeftView() {
		return leftView;
	}
}
