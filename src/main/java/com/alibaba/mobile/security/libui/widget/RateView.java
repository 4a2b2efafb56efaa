package com.alibaba.mobile.security.libui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.R;
import com.alibaba.mobile.security.libui.util.SystemBarHelper;

/**
 * The "rate us" card of the result screens: a tap opens the app's page in the store.
 */
public class RateView extends TextView implements View.OnClickListener {
    /** Which result screen shows it, for the statistics: 0 cleaner, 1 antivirus. */
    private int dataTrackerType;

    public RateView(Context context) {
        this(context, null);
    }

    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.rate_view_text);
        setOnClickListener(this);
    }

    public void setDataTrackerType(int type) {
        dataTrackerType = type;
        Statistics.onEvent("rate_view_show", "type", String.valueOf(type));
    }

    /** A gentle pulse that draws the eye to the card. */
    public void startAnim() {
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.05f, 1f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(600);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(3);
        startAnimation(pulse);
    }

    @Override
    public void onClick(View v) {
        Statistics.onEvent("rate_view_click", "type", String.valueOf(dataTrackerType));
        SystemBarHelper.openMarket(getContext());
    }
}
