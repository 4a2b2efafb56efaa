/*
 * Hosts a ListView with a header panel laid over it and a floating copy of the current group's
 * top-level row that stays pinned at the top. An empty FakeView list header reserves room for the
 * panel's advice area. Each pre-draw moves the panel up with the list, clamped so at most the
 * advice area scrolls away. On every scroll and layout, checkOffset finds the row at the top edge
 * and takes its depth-0 node from the adapter's ItemTreeManager. It binds that node into the float
 * view and pushes the float view up when the next group's row reaches it. One-shot tasks queued
 * for the next pre-draw or layout drive the row slide animations.
 */
package com.ali.money.shield.AliCleaner.module.clear;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ali.money.shield.AliCleaner.R;
import com.ali.money.shield.AliCleaner.data.CleanerItem;
import com.ali.money.shield.AliCleaner.data.ItemTreeManager;
import com.ali.money.shield.AliCleaner.utils.AnimatorEndListener;
import com.pnf.dex2jar0;

public class AliCleanerListView extends FrameLayout implements
		ViewTreeObserver.OnPreDrawListener, AbsListView.OnScrollListener {

	private View mFloatView;
	/**
	 * Node currently bound into the float view; compared by reference to detect a group change,
	 * and null after reset.
	 */
	private CleanerItem mLevel0Data;
	/**
	 * One-shot tasks: only one of each can be pending, so a second start call before the frame
	 * replaces the first.
	 */
	private Runnable mPreDrawTask;
	private Runnable mLayoutTask;
	private View mHeadMsgView;
	private View mAdviceContainer;
	/**
	 * Data position seen by the last checkLevel0DataChanged call, or -1 when none; lets repeated
	 * scroll callbacks skip rebinding.
	 */
	private int mFirstDataVisiblePosition = -1;
	private ListView mListView;

	public AliCleanerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AliCleanerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AliCleanerListView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		super.onFinishInflate();
		// The inflated layout must contain views with these ids, and advice_container must sit
		// inside head_frame, or the lookups below return null.
		mListView = (ListView) findViewById(android.R.id.list);
		mHeadMsgView = findViewById(R.id.head_frame);
		// Consumes every touch on the header panel so taps on it never reach the list rows lying
		// underneath.
		mHeadMsgView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mFloatView = findViewById(R.id.float_frame);
		mAdviceContainer = mHeadMsgView.findViewById(R.id.advice_container);
		// The header makes the first real row start below the panel, which is why list positions
		// are one ahead of data positions.
		mListView.addHeaderView(new FakeView(getContext(), mAdviceContainer));
		mListView.setOnScrollListener(this);
		mListView.setDividerHeight(0);
		mListView.setSelector(android.R.color.transparent);
		mListView.setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The pre-draw listener is registered only while attached, so a detached view neither
		// repositions the panel nor runs a queued pre-draw task.
		getViewTreeObserver().addOnPreDrawListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getViewTreeObserver().removeOnPreDrawListener(this);
	}

	@Override
	public boolean onPreDraw() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
	    if (mHeadMsgView.isEnabled()) {
	        if (mListView.getChildCount() > 0) {
	            int firstVisibleItemPos = mListView.getFirstVisiblePosition();
	            // Example: advice area 300 px, first child (the header) at top -120 gives
	            // translation -120. Once position 0 scrolls off, the panel rests at -300, fully
	            // hiding the advice area.
	            int limitTop = -(mAdviceContainer.getHeight() - getExtraFloatHeight());
	            int newTop = limitTop;
	            if (firstVisibleItemPos == 0) {
	                newTop = mListView.getChildAt(0).getTop();
	            }
	            newTop = Math.max(limitTop, newTop);
	            mHeadMsgView.setTranslationY(newTop);
	        }
	    }
		// Runs after the new children are laid out but before they are drawn, so animations can
		// set start offsets without showing a frame at the final position.
		if (mPreDrawTask != null) {
			mPreDrawTask.run();
			mPreDrawTask = null;
		}
		return true;
	}

	public void startPreDrawTask(Runnable preDrawTask) {
		this.mPreDrawTask = preDrawTask;
		// Invalidating forces a frame, so onPreDraw fires and the task runs even if nothing else
		// changes.
		invalidate();
	}

	public void startLayoutTask(Runnable layoutTask) {
		this.mLayoutTask = layoutTask;
		// The task runs from onLayout, so requesting a layout guarantees it runs.
		requestLayout();
	}

	private CleanerAdapter getCleanerAdapter() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// addHeaderView makes the ListView wrap its adapter in a HeaderViewListAdapter, so it is
		// unwrapped first. Null is returned when no CleanerAdapter is set.
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof CleanerAdapter) {
			return (CleanerAdapter) adapter;
		}
		return null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		super.onLayout(changed, left, top, right, bottom);
		// Layout can move rows without a scroll callback, so the float view is re-checked here
		// before the queued layout task runs.
		checkOffset(mListView.getFirstVisiblePosition(),
				mListView.getLastVisiblePosition());
		if (mLayoutTask != null) {
			mLayoutTask.run();
			mLayoutTask = null;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		checkOffset(firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
	}

	private void checkOffset(int firstVisibleItemPos, int lastVisibleItemPos) {
		// When checkFloatOffset did not push the float view up, it is put back at the top line.
		if (!checkFloatOffset(firstVisibleItemPos, lastVisibleItemPos)) {
		    newFloatViewTop(getExtraFloatHeight());
		}
	}

	private int getExtraFloatHeight() {
		// Always 0 here, so every extra-float-height term in the offset math below drops out and
		// the top line is y = 0.
		return 0;
	}

	// List positions are shifted by one because of the header view
	private int findDataPosition(int fakePosition) {
		// Examples: -1 stays -1, position 0 (the header) gives -1, and position 5 gives data
		// position 4.
		if (fakePosition < 0) {
			return -1;
		}
		return fakePosition - 1;
	}

	/**
	 * Scans the visible children for the one crossing the top line (top <= 0 < bottom) and returns
	 * its list position, or -1 when that row is the header. If no child crosses the line, it falls
	 * back to the last visible position. Example: first visible 3 and child 0 spanning -40..20
	 * returns 3.
	 */
	private int findFakeViewFirstPosition(int firstVisibleItemPos) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		int visibleItemCount = mListView.getChildCount();
		for (int i = 0; i < visibleItemCount; i++) {
			int extraFloatHeight = getExtraFloatHeight();
			View child = mListView.getChildAt(i);
			int childTop = child.getTop();
			int childBottom = child.getBottom();
			if (childTop <= extraFloatHeight && childBottom > extraFloatHeight) {
				if (i == 0 && firstVisibleItemPos == 0) {
					return -1;
				} else {
					return i + firstVisibleItemPos;
				}
			}
		}
		return mListView.getLastVisiblePosition();
	}

	/**
	 * Takes the row right after the top row and returns its position once its top has reached the
	 * float view's bottom edge, otherwise -1. Example: float view 60 px and next row top 45 gives
	 * pushDiff -15, so the position is returned. It also returns -1 when that row is off screen.
	 */
	private int findFakeNextViewPosition(int firstVisibleItemPos,
			int currentFakeVisibleItemPos) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		int nextFakeVisibleItemPos = currentFakeVisibleItemPos + 1;
		View nextFakeView = mListView.getChildAt(nextFakeVisibleItemPos
				- firstVisibleItemPos);
		if (nextFakeView == null) {
			return -1;
		}
		int extraFloatHeight = getExtraFloatHeight();
		int floatViewHeight = mFloatView.getHeight();
		int fakeViewTop = nextFakeView.getTop();
		int pushDiff = fakeViewTop - (extraFloatHeight + floatViewHeight);
		if (pushDiff <= 0) {
			int check = nextFakeVisibleItemPos;
			return check;
		}
		return -1;
	}

	private void checkLevel0DataChanged(int firstDataVisiblePosition) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// The header is at the top, so nothing is pinned.
		if (firstDataVisiblePosition == -1) {
			reset();
		} else {
			if (mFirstDataVisiblePosition == firstDataVisiblePosition) {
				return;
			}
			mFirstDataVisiblePosition = firstDataVisiblePosition;
			CleanerAdapter adapter = getCleanerAdapter();
			if (adapter == null) {
				return;
			}
			ItemTreeManager root = adapter.getExpandDataManager();
			if (root == null) {
				return;
			}

			// The depth-0 node for this data position, which is the group it belongs to; rebinding
			// happens only when that node instance changes.
			ItemTreeManager.Node newLevel0Data = root.getChildAt(0,
					firstDataVisiblePosition);
			if (mLevel0Data != newLevel0Data) {
				mLevel0Data = (CleanerItem) newLevel0Data;
				mFloatView.setVisibility(VISIBLE);
				// Clicks on the float view's checkbox container go to the adapter's click
				// listener.
				mFloatView.findViewById(R.id.checkbox_container)
						.setOnClickListener(adapter);
				adapter.bindView(mFloatView, mLevel0Data, 0);
			}
		}

	}

	/**
	 * Returns true only when the float view was moved to sit just above the next group's row;
	 * checkOffset resets its position otherwise.
	 */
	private boolean checkFloatOffset(int firstVisibleItemPos,
			int lastVisibleItemPos) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		boolean hasAdjustedTop = false;
		CleanerAdapter adapter = getCleanerAdapter();
		if (adapter == null) {
			return false;
		}
		ItemTreeManager root = adapter.getExpandDataManager();
		if (root == null) {
			return false;
		}

		int fakeFirstVisiblePos = findFakeViewFirstPosition(firstVisibleItemPos);
		int dataFirstVisiblePos = findDataPosition(fakeFirstVisiblePos);

		checkLevel0DataChanged(dataFirstVisiblePos);

		// Depth 0 means the row at the top is itself a group row, which may still be showing its
		// own header content.
		boolean hasLevel0Data = root.getDepth(dataFirstVisiblePos) == 0;

		if (hasLevel0Data) {
			View fakeViewFirst = mListView.getChildAt(fakeFirstVisiblePos
					- firstVisibleItemPos);
			if (fakeViewFirst != null) {
				int fakeviewFirstHeight = fakeViewFirst.getHeight();
				int floatViewHeight = mFloatView.getHeight();
				int extraFloatHeight = getExtraFloatHeight();
				// For a group row taller than the float view, the float view stays hidden until
				// the row's bottom reaches the float view's bottom. Example: float 60 px and row
				// bottom 80 gives diff 20, so it is hidden; row bottom 50 gives -10, so it is
				// shown.
				if (fakeviewFirstHeight > floatViewHeight) {
					int bottomDiff = fakeViewFirst.getBottom()
							- floatViewHeight - extraFloatHeight;
					if (bottomDiff <= 0) {
						mFloatView.setVisibility(VISIBLE);
					} else {
						mFloatView.setVisibility(INVISIBLE);
					}
				}
			}
		}

		// Push the float view up when the next group header reaches it
		if (isFloatViewVisible()) {
			int fakeNextVisiblePosition = findFakeNextViewPosition(
					firstVisibleItemPos, fakeFirstVisiblePos);
			if (fakeNextVisiblePosition != -1
					&& fakeNextVisiblePosition <= lastVisibleItemPos) {
				int nextVisibleDataPosition = findDataPosition(fakeNextVisiblePosition);
				ItemTreeManager.Node nextData = root.getChildAt(0,
						nextVisibleDataPosition);
				// The push only happens when the next row belongs to a different group. Example:
				// next row top 45 and float height 60 place the float view at -15, its bottom
				// touching that row.
				if (mLevel0Data != nextData) {
					View fakeView = mListView.getChildAt(fakeNextVisiblePosition
							- firstVisibleItemPos);
					if (fakeView != null) {
						hasAdjustedTop = true;
						newFloatViewTop(fakeView.getTop()
								- mFloatView.getHeight());
					}
				}
			}
		}
		return hasAdjustedTop;
	}

	private boolean isFloatViewVisible() {
		return mFloatView.getVisibility() == VISIBLE;
	}

	private void newFloatViewTop(int newTop) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
	    if (isFloatViewVisible()) {
	        // offsetTopAndBottom moves by a delta, so the target is turned into a difference from
	        // the current top. Example: current 0, target -15, offset -15. A hidden float view
	        // keeps its position.
	        mFloatView.offsetTopAndBottom(newTop - mFloatView.getTop());
	    }
	}

	/**
	 * Forgets the bound node and position so the next check rebinds from scratch, and hides the
	 * float view.
	 */
	public void reset() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		mFirstDataVisiblePosition = -1;
		mLevel0Data = null;
		mFloatView.setVisibility(INVISIBLE);
	}

	public ListView getListView() {
		return mListView;
	}

	public View getHeadMsgView() {
		return mHeadMsgView;
	}

	public View getFloatView() {
		return mFloatView;
	}

	public int getFirstDataVisiblePosition() {
		return mFirstDataVisiblePosition;
	}

	public Object getLevel0Data() {
		return mLevel0Data;
	}

	public void updateFloatView() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// Clearing state first forces a rebind even when the top position has not changed, which
		// checkLevel0DataChanged would otherwise skip.
		reset();
		checkOffset(mListView.getFirstVisiblePosition(),
				mListView.getLastVisiblePosition());
	}

	// Empty list header that takes the measured size of the given view
	private static class FakeView extends View {

		private View mView;

		public FakeView(Context context, View view) {
			super(context);
			mView = view;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			dex2jar0.b(dex2jar0.a() ? 1 : 0);
			if (mView != null) {
				// Copies the advice area's last measured size, so the header and the panel's
				// advice area have equal height.
				setMeasuredDimension(mView.getMeasuredWidth(),
						mView.getMeasuredHeight());
			}
		}

	}

	/**
	 * On the next pre-draw, runs beforeRun and then slides each visible row in from its own width
	 * to 0 over 500 ms, staggered by 100 ms. The header is skipped when it is child 0. Example:
	 * header plus three rows gives delays 0, 100 and 200 ms. afterRun runs when the last row
	 * finishes, or at once when there are no rows.
	 */
	public void startInAnim(final Runnable beforeRun, final Runnable afterRun) {
		startPreDrawTask(new Runnable() {

			@Override
			public void run() {
				dex2jar0.b(dex2jar0.a() ? 1 : 0);
				if (beforeRun != null) {
					beforeRun.run();
				}
				int itemCount = mListView.getChildCount();
				int i = 0;
				if (mListView.getFirstVisiblePosition() == 0) {
					i = 1;
				}
				int firstIndex = i;
				if (i >= itemCount) {
					if (afterRun != null) {
						afterRun.run();
					}
					return;
				}
				for (; i < itemCount; i++) {
					View child = mListView.getChildAt(i);
					// The start offset is set before the frame is drawn, so rows never appear in
					// place first.
					child.setTranslationX(child.getWidth());
					ViewPropertyAnimator anim = child.animate().setDuration(500)
							.translationX(0).setStartDelay((i - firstIndex) * 100)
							.setListener(null);
					if (i == itemCount - 1 && afterRun != null) {
						anim.setListener(new AnimatorEndListener() {

							@Override
							public void onFinished(
									android.animation.Animator animation) {
								afterRun.run();
							}

						});
					}
					anim.start();
				}
			}
		});
	}

	/**
	 * Mirror of startInAnim: the same stagger slides rows out to the right. The float view also
	 * slides out, at once and without any delay.
	 */
	public void startOutAnim(final Runnable beforeRun, final Runnable afterRun) {
		startPreDrawTask(new Runnable() {

			@Override
			public void run() {
				dex2jar0.b(dex2jar0.a() ? 1 : 0);
				if (beforeRun != null) {
					beforeRun.run();
				}
				int itemCount = mListView.getChildCount();
				int i = 0;
				if (mListView.getFirstVisiblePosition() == 0) {
					i = 1;
				}
				int firstIndex = i;
				if (i >= itemCount) {
					if (afterRun != null) {
						afterRun.run();
					}
				} else {
					for (; i < itemCount; i++) {
						View child = mListView.getChildAt(i);
						ViewPropertyAnimator anim = child.animate()
								.setDuration(500).translationX(child.getWidth())
								.setStartDelay((i - firstIndex) * 100).setListener(null);
						if (i == itemCount - 1 && afterRun != null) {
							anim.setListener(new AnimatorEndListener() {

								@Override
								public void onFinished(
										android.animation.Animator animation) {
									afterRun.run();
								}

							});
						}
						anim.start();
					}
				}

				View floatView = mFloatView;
				ViewPropertyAnimator anim = floatView.animate()
						.setDuration(500).translationX(floatView.getWidth())
						.setListener(null);
				anim.start();
			}
		});
	}

	/**
	 * The position counts the header. The row slides out to the right over 500 ms and then onEnd
	 * runs. On the next pre-draw, every child from the same index down is shifted down by the
	 * removed row's height and eased back to 0 over 300 ms. If the row is not on screen, nothing
	 * happens and onEnd is not run.
	 */
	public void startChildOutAnim(final int position, final Runnable onEnd) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		final int i = position - mListView.getFirstVisiblePosition();
		View child = mListView.getChildAt(i);
		if (child == null) {
			return;
		}
		final int childHeight = child.getHeight();
		ViewPropertyAnimator anim = child.animate().setDuration(500)
				.setStartDelay(0).translationX(child.getWidth());
		anim.setListener(new AnimatorEndListener() {
			@Override
			public void onFinished(Animator animation) {
				dex2jar0.b(dex2jar0.a() ? 1 : 0);
				if (onEnd != null) {
					onEnd.run();
				}
				startPreDrawTask(new Runnable() {

					@Override
					public void run() {
						dex2jar0.b(dex2jar0.a() ? 1 : 0);
						int count = mListView.getChildCount();
						for (int j = i; j < count; j++) {
							View child = mListView.getChildAt(j);
							child.setTranslationY(childHeight);
							ViewPropertyAnimator animator = child.animate()
									.setDuration(300).setStartDelay(0)
									.translationY(0).setListener(null);
							animator.start();
						}
					}
				});
			}
		});
		anim.start();
	}
}
