/*
 * A ListView that claims touch gestures moving more vertically than horizontally, so its child
 * views don't get them, while passing every event it inspects to its own scrolling as well.
 */
package com.alibaba.mobile.security.antivirus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.pnf.dex2jar0;

public class NestedListView extends ListView {
	public NestedListView(Context context) {
		super(context);
	}

	public NestedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set to 1 once the current gesture has been claimed as vertical; reset on each ACTION_DOWN.
	 */
	int flag = 0;
	private float downX;
	private float downY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// Runs the list's own touch handling first, so it scrolls even when a child keeps the
		// gesture.
		onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			flag = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// For example, a down at (10,10) and a move to (14,30) give deltaX 4 and deltaY 20, so
			// the gesture is intercepted; equal deltas are not intercepted.
			float deltaX = ev.getX() - downX;
			float deltaY = ev.getY() - downY;

			// intercept mostly vertical moves
			if (Math.abs(deltaX) < Math.abs(deltaY)) {
				flag = 1;
				return true;
			}

		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// A claimed gesture also takes the release, so the child doesn't see the UP.
			if (flag == 1) {
				return true;
			}
		} else {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}
}
