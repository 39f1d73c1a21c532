/*
 * Draws a size-by-size grid of dots. While one drag goes on, it records the index of each dot the
 * finger passes near, counting row by row from zero at the top left. On release it reports the
 * finished list, which getPatternString turns into one base-36 character per cell. The owner may
 * then set the wrong display mode, block input and schedule a delayed clear. A new touch,
 * clearPattern or setSize resets the list, the mode and any pending clear. The stealth flags hide
 * the drawn path but never the dots.
 */
package com.peltatec.applockex.locker.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of cells; a drag across them draws a pattern, each cell once, in order.
 */
public class PatternView extends View {

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();
		void onPatternCleared();
		void onPatternCellAdded();
		void onPatternDetected();
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Cell indices in the order entered, each at most once; index = row * size + column.
	 */
	private final List<Integer> cells = new ArrayList<Integer>();
	/**
	 * Kept as a field so the same instance can be removed before a new post or on reset, leaving
	 * at most one clear pending.
	 */
	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			clearPattern();
		}
	};
	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private Bitmap selectedBitmap;
	private int size = 3;
	/**
	 * Set false by disableInput; touches are then refused until enableInput or clearPattern.
	 */
	private boolean inputEnabled = true;
	private boolean tactileFeedback;
	private boolean stealthMode;
	private boolean errorStealthMode;

	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(12);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	// the cells in the order drawn, one character each
	public String getPatternString() {
		StringBuilder sb = new StringBuilder();
		for (int cell : cells) {
			// Radix 36 gives 0-9 then a-z, one character per cell for indices up to 35, which
			// covers a 6 by 6 grid. Example: cells 0, 4 and 8 give "048".
			sb.append(Character.forDigit(cell, Character.MAX_RADIX));
		}
		return sb.toString();
	}

	public void clearPattern() {
		// Cancelling any pending clear first keeps a delayed clear from running again after this
		// one.
		removeCallbacks(clearRunnable);
		cells.clear();
		displayMode = DisplayMode.Correct;
		inputEnabled = true;
		invalidate();
		if (listener != null) listener.onPatternCleared();
	}

	public void clearPatternDelayed(long delayMillis) {
		removeCallbacks(clearRunnable);
		postDelayed(clearRunnable, delayMillis);
	}

	public void enableInput() {
		inputEnabled = true;
	}

	public void disableInput() {
		inputEnabled = false;
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	public void setSize(int size) {
		// Stored indices depend on the size, so the pattern is cleared, which also calls
		// onPatternCleared.
		this.size = size;
		clearPattern();
	}

	public void setSelectedBitmap(Bitmap bitmap) {
		selectedBitmap = bitmap;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedback = enabled;
	}

	public void setInStealthMode(boolean stealthMode) {
		this.stealthMode = stealthMode;
	}

	public void setInErrorStealthMode(boolean errorStealthMode) {
		this.errorStealthMode = errorStealthMode;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while input is off means a drag during the wrong display neither records
		// cells nor restarts the pattern.
		if (!inputEnabled) return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new drag cancels any pending delayed clear and starts over without calling
			// onPatternCleared.
			removeCallbacks(clearRunnable);
			cells.clear();
			displayMode = DisplayMode.Correct;
			if (listener != null) listener.onPatternStart();
			addCellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			addCellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			addCellAt(event.getX(), event.getY());
			// A release that reached no cell reports nothing, so an empty pattern is never
			// checked.
			if (!cells.isEmpty() && listener != null) listener.onPatternDetected();
			return true;
		}
		return false;
	}

	// adds the cell under (x, y) when the point is near its centre and it isn't in the pattern yet
	private void addCellAt(float x, float y) {
		// Cells split the view evenly along each axis, whatever its aspect ratio.
		float cellWidth = getWidth() / (float) size;
		float cellHeight = getHeight() / (float) size;
		int column = (int) (x / cellWidth);
		int row = (int) (y / cellHeight);
		// Points past the view's edges give out-of-range rows or columns and are ignored.
		if (column < 0 || row < 0 || column >= size || row >= size) return;
		float dx = x - (column + 0.5f) * cellWidth;
		float dy = y - (row + 0.5f) * cellHeight;
		// Only points within 35% of the smaller cell side from a dot's centre count, so gaps
		// between dots add nothing. Example: a 300 by 300 view with size 3 has 100-pixel cells and
		// a 35-pixel hit radius around (50, 50), (150, 50) and so on.
		float radius = Math.min(cellWidth, cellHeight) * 0.35f;
		int cell = row * size + column;
		// A cell already in the list is skipped, so passing back over it neither repeats it nor
		// reorders the pattern.
		if (dx * dx + dy * dy > radius * radius || cells.contains(cell)) return;
		cells.add(cell);
		if (tactileFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		invalidate();
		if (listener != null) listener.onPatternCellAdded();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / (float) size;
		float cellHeight = getHeight() / (float) size;
		float radius = Math.min(cellWidth, cellHeight) * 0.15f;
		boolean wrong = displayMode == DisplayMode.Wrong;
		// The wrong mode obeys errorStealthMode and the normal mode obeys stealthMode; when the
		// path is hidden, the loop below does not run at all.
		boolean showPath = wrong ? !errorStealthMode : !stealthMode;
		int pathColor = wrong ? 0xFFE53935 : 0xFF43A047;
		for (int i = 0; showPath && i < cells.size(); i++) {
			float x = (cells.get(i) % size + 0.5f) * cellWidth;
			float y = (cells.get(i) / size + 0.5f) * cellHeight;
			paint.setColor(pathColor);
			if (i > 0) {
				// Each segment joins the previous cell's centre to this one, so the lines follow
				// entry order.
				canvas.drawLine((cells.get(i - 1) % size + 0.5f) * cellWidth, (cells.get(i - 1) / size + 0.5f) * cellHeight, x, y, paint);
			}
			if (selectedBitmap != null) {
				// The bitmap is centred on the cell and drawn at its own pixel size, not scaled.
				canvas.drawBitmap(selectedBitmap, x - selectedBitmap.getWidth() / 2f, y - selectedBitmap.getHeight() / 2f, paint);
			} else {
				canvas.drawCircle(x, y, radius * 1.6f, paint);
			}
		}
		// The plain dots are drawn last, on top of the path.
		paint.setColor(0xFFB0BEC5);
		for (int cell = 0; cell < size * size; cell++) {
			canvas.drawCircle((cell % size + 0.5f) * cellWidth, (cell / size + 0.5f) * cellHeight, radius, paint);
		}
	}
}
