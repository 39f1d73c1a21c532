/*
 * Given a ViewPager, builds one equal-width text tab per adapter page, with an icon above the
 * title when the adapter also implements TabIconProvider. Tapping a tab moves the pager. The
 * pager's page-change callback restyles the tabs, so the marking follows swipes too. Tabs are
 * built only once, so a later change in page count needs another setViewPager call.
 */
package com.peltatec.applockex.locker.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager; the page shown is marked.
 */
public class PagerSlidingTabStrip extends LinearLayout {

	public interface TabIconProvider {
		int getIconResId(int index);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundColor(0xFF1E88E5);
	}

	public void setViewPager(final ViewPager pager) {
		// Old tabs are removed first, so calling this again does not duplicate them.
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied to a final local so each click listener keeps its own page.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 12, 0, 12);
			if (adapter instanceof TabIconProvider) {
				tab.setCompoundDrawablesWithIntrinsicBounds(0, ((TabIconProvider) adapter).getIconResId(i), 0, 0);
			}
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// setOnPageChangeListener holds a single listener and replaces any one set on this pager
		// before.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markTab(position);
			}
		});
		// Marks the current page at once, since no page-change event fires for the page already
		// shown.
		markTab(pager.getCurrentItem());
	}

	private void markTab(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// The cast holds because setViewPager adds only TextViews.
			TextView tab = (TextView) getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? 0xFFFFFFFF : 0xFFBBDEFB);
			tab.setBackgroundColor(i == position ? 0xFF1565C0 : 0x00000000);
		}
	}
}
