/*
 * Builds the view through PromotionFragment first and then hides its header, so hideHeader runs
 * only once the parent's view exists.
 */
package com.peltatec.applockex.locker.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norriro.ui.PromotionFragment;

public class BaseListFragment extends PromotionFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		hideHeader();
		return view;
	}
}
