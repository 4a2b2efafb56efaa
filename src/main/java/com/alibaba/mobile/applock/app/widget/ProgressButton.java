/*
 * A ProgressBar subclass that paints itself: a rounded background, a foreground bar progress/max
 * of the width wide that grows from the left, or from the right in right-to-left locales, and
 * centred text on top. Styling comes from XML attributes read in init or from setters. Progress
 * and max live in its own fields rather than the superclass's. Only setText and setProgress
 * request a redraw. Every ACTION_UP calls the registered listener.
 */
package com.alibaba.mobile.applock.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.text.TextUtilsCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.security.common.AppContext;
import com.pnf.dex2jar0;

import java.util.Locale;

@SuppressLint("DrawAllocation")
public class ProgressButton extends ProgressBar {
	private ButtonClickListener buttonClickListener;
	private Paint paint;
	private int progress = 0;
	private int foreground, backgroundColor;
	private int textColor = Color.BLACK;
	private String text;
	private float textSize = 15;
	private Paint.FontMetrics fm;
	private int max = 100;
	private int layoutDirectionFromLocale;
	/**
	 * Corner radius in pixels; it is also the progress level below which the bar is drawn
	 * shrunken.
	 */
	private int corner = 5;

	/**
	 * Skips init, so both colours stay 0, text is null, textSize is 15 and the bar is drawn left
	 * to right.
	 */
	public ProgressButton() {
		super(AppContext.getContext(), null);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);
		backgroundColor = a.getInteger(R.styleable.ProgressButton_pbBackground, Color.parseColor("#0d86ff"));
		foreground = a.getInteger(R.styleable.ProgressButton_pbFg, Color.parseColor("#05c005"));
		textColor = a.getInteger(R.styleable.ProgressButton_pbTextColor, Color.BLACK);
		max = a.getInteger(R.styleable.ProgressButton_pbMax, 100);
		progress = a.getInteger(R.styleable.ProgressButton_pbProgress, 0);
		text = a.getString(R.styleable.ProgressButton_pbText);
		// getDimension returns pixels; the fallback is 20 px.
		textSize = a.getDimension(R.styleable.ProgressButton_pbTextSize, 20);
		a.recycle();
		// Read once from the default locale; a later locale change needs a new view.
		layoutDirectionFromLocale = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		super.onDraw(canvas);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(10);
		RectF oval2 = new RectF(0, 0, getWidth(), getHeight());
		paint.setColor(backgroundColor);
		canvas.drawRoundRect(oval2, corner, corner, paint); // 背景色

		paint.setColor(foreground);

		// A max of 0 skips the bar entirely, avoiding division by zero.
		if (max != 0) {
			if (layoutDirectionFromLocale == LAYOUT_DIRECTION_RTL) {  //从右向左的布局
				//当小于corner时（总共corner）是圆角矩形进度
				if (progress <= corner) {
					// Uses integer division. Example: width 200, height 40, max 100, progress 2
					// gives a rect x 196..200, y 3..37 and radius 2, keeping a tiny bar inside the
					// background's rounded corners.
					RectF rectf = new RectF(getWidth() - getWidth() * progress / max, corner - progress, getWidth(), getHeight() - corner + progress);
					canvas.drawRoundRect(rectf, progress, progress, paint);
				} else {
					// Float arithmetic keeps fractional widths: width 200 and progress 50 put the
					// left edge at 100.
					RectF rectf = new RectF(getWidth() - (float) getWidth() * ((float) progress / (float) max), 0,
							getWidth(), getHeight());
					canvas.drawRoundRect(rectf, corner, corner, paint);
					LogUtil.debug("download", "getWidth() = "+getWidth()+";  progress = "+progress+";  max = "+max);
				}
			} else {
				//当小于corner时（总共corner）是圆角矩形进度
				if (progress <= corner) {
					// Left-to-right mirror of the small-progress case: the right edge is
					// width*progress/max.
					RectF rectf = new RectF(0, corner - progress, getWidth() * progress / max, getHeight() - corner + progress);
					canvas.drawRoundRect(rectf, progress, progress, paint);
				} else {
					RectF rectf = new RectF(0, 0, (float) getWidth() * ((float) progress / (float) max), getHeight());
					canvas.drawRoundRect(rectf, corner, corner, paint);
					LogUtil.debug("download", "getWidth() = "+getWidth()+";  progress = "+progress+";  max = "+max);
				}
			}
		}
		if (!"".equals(text) && text != null) {
			paint.setTextSize(textSize); // 设置字体大小
			fm = paint.getFontMetrics();
			paint.setColor(textColor);
			// Puts the text's vertical middle at half the height. Example: height 40, ascent -16,
			// descent 4 gives 20 - 4 + 10 = 26.
			float baseline = getHeight() / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
			canvas.drawText(text, (getMeasuredWidth() - paint.measureText(text)) / 2, baseline, paint);
		}
	}

	 @Override
	public void setMax(int max) {
		 this.max = max;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	public void setForeground(int col) {
		this.foreground = col;
	}

	@Override
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	/**
	 * The int is used directly as a pixel size, with no density scaling.
	 */
	public void setTextSize(int size) {
		this.textSize = size;
	}

	public void setTextColor(int col) {
		this.textColor = col;
	}

	@Override
	public void setProgress(int progress) {
		// Values above max are ignored rather than clamped: with max 100, setProgress(120) keeps
		// the old value. Negatives pass.
		if (progress <= this.max) {
			this.progress = progress;
			postInvalidate();
		}
	}

	@Override
	public int getMax() {
		return this.max;
	}

	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every action keeps the whole gesture here, so the listener fires on
		// each UP, even if the finger lifts outside the view.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (buttonClickListener != null) {
				buttonClickListener.onClick();
			}
			break;

		default:
			break;
		}
		return true;
	}

	public void setOnProgressButtonClickListener(ButtonClickListener listener) {
		this.buttonClickListener = listener;
	}

	/**
	 * 点击事件的回调接口
	 */
	public interface ButtonClickListener {
		/**
		 * 被点击后回调该接口
		 */
		void onClick();

	}
}
