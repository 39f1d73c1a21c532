// Replacement for the sisfun utility library's rate prompt: layout_rate_view laid over an activity's content.
package com.sisfun.util.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norriro.res.ResourceIds;

public class RateView extends FrameLayout {
    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.layout_rate_view, this, true);
        // covers the screen: touches don't reach the views below
        setClickable(true);
    }

    public void attachTo(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setButtonListeners(View.OnClickListener yes, View.OnClickListener later) {
        findViewById(ResourceIds.IdRes.rate_btn_yes).setOnClickListener(yes);
        findViewById(ResourceIds.IdRes.rate_btn_later).setOnClickListener(later);
    }
}
