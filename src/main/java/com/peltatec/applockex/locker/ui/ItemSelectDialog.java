/*
 * Shows a full-screen dialog with a title and a vertical list of text rows, each with a right
 * arrow and a divider between rows. Callers build it, call setItems to fill it, and then show it.
 * Tapping a row passes that row's index to the listener and then closes the dialog.
 */
package com.peltatec.applockex.locker.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltatec.applockex.R;

public class ItemSelectDialog extends Dialog {

	private LinearLayout contentLayout;
	private OnItemSelectListener listener;
	private TextView titleView;
	
	/**
	 * The layout must be set before the findViewById calls, or both views would be null.
	 */
	public ItemSelectDialog(Context context) {
		super(context, R.style.item_select_dialog);
		
		setContentView(R.layout.dialog_item_select);
		
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		titleView = (TextView) findViewById(R.id.title);
		
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
	}
	
	/**
	 * Rows are added to contentLayout without removing earlier ones, so a second call adds to the
	 * rows already there. The listener given here replaces any earlier one, and a null listener
	 * still lets rows dismiss the dialog.
	 */
	public void setItems(String title, String[] items, OnItemSelectListener listener) {
		this.listener = listener;
		titleView.setText(title);
		// Converts 60dp to pixels for each row's height; at a density of 2.0 this gives 120
		// pixels. The 15dp padding below scales the same way, to 30 pixels.
		int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getContext().getResources().getDisplayMetrics());
		int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics());
		
		Drawable arrowIcon = getContext().getResources().getDrawable(R.drawable.icon_arrow);
		// read the arrow's size only, without decoding the bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_arrow, options);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are
        // taken from the decoded width and height. The one arrow drawable is shared by every row.
        arrowIcon.setBounds(0, 0, options.outWidth, options.outHeight);
        
		for(int i = 0; i < items.length; i++) {
			final TextView itemView = new TextView(getContext());
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The row index is stored as the view's tag, so the click handler reads it
					// from the tag instead of capturing the loop variable.
					int index = (Integer)itemView.getTag();
					if(ItemSelectDialog.this.listener != null) ItemSelectDialog.this.listener.onItemSelected(index);
					dismiss();
				}
			});
			
			itemView.setCompoundDrawables(null, null, arrowIcon, null);
			itemView.setText(items[i]);
			itemView.setTag(i);
			itemView.setBackgroundResource(R.drawable.dialog_item_selector);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			itemView.setTextColor(0xFF333333);
			itemView.setTextSize(18);
			itemView.setGravity(Gravity.CENTER_VERTICAL);
			itemView.setPadding(padding, 0, padding, 0);
			contentLayout.addView(itemView, params);
			
			// Dividers go only between rows, so three items give two dividers. The divider height
			// of 2 is in raw pixels, not dp.
			if(i < items.length - 1) {
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
				lineParams.leftMargin = padding;
				View v = new View(getContext());
				v.setBackgroundColor(0xFFE6E6E6);
				contentLayout.addView(v, lineParams);
			}
		}
	}
	
	public interface OnItemSelectListener {
		void onItemSelected(int index);
	}
}
