/*
 * A vertical index strip that draws each string of a section array centered in an equal-height
 * band and turns touches into a band index. dispatchTouchEvent maps the touch Y to a band. It
 * reports each newly entered band once to the listener and shows that band's text in the optional
 * tips view. Lifting or cancelling the touch clears the selection and hides the tips. Nothing is
 * drawn or handled until setSectionArray gives a non-empty array.
 */
package com.alibaba.mobile.applock.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobile.applock.R;
import com.pnf.dex2jar0;

/**
 * 首字母辅助视图, 初始化时调用setSectionArray设置数据,再次设置可以更新. 选定时回调OnSectionSelectedListener.
 */
public class SectionIndexerView extends View {
    private static final String TAG = "SectionIndexerView";
    private OnSectionSelectedListener listener;
    /**
     * -1 means no band is held. It only suppresses repeat callbacks while the finger stays inside
     * one band.
     */
    private int selected = -1;
    private Paint paint, paintSelected;
    private String[] array;
    /**
     * Computed once, together with the paints, on the first non-empty draw.
     */
    private float fontHeight;
    private TextView tips;

    public SectionIndexerView(Context context) {
        super(context);
    }

    public SectionIndexerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionIndexerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView tips) {
        this.tips = tips;
    }

    /**
     * The array is kept by reference, so later edits to it appear on the next redraw. A null array
     * skips invalidate, and draw and touch then treat the array as empty.
     */
    public void setSectionArray(String[] array){
        this.array = array;
        if (array != null) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        super.onDraw(canvas);
        if (array == null || array.length == 0) {
            return;
        }
        if (paint == null) {
            paint = new Paint();
            Resources resources = getResources();
            paint.setColor(resources.getColor(R.color.section_index));
            paint.setAntiAlias(true);
            paint.setTextSize(resources.getDimension(R.dimen.section_index_text_size));
            paintSelected = new Paint(paint);
            paintSelected.setColor(resources.getColor(R.color.section_index_selected));
            paintSelected.setFakeBoldText(true);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // top and ascent are both negative, so this is top minus twice ascent. For example,
            // top -30 and ascent -28 give ceil(-30 + 56) = 26.
            fontHeight = (float) Math.ceil(fontMetrics.top - fontMetrics.ascent - fontMetrics.ascent);
        }

        final int height = getHeight();
        final int width = getWidth();
        final float fontHeight = this.fontHeight;

        // Integer division, so leftover pixels stay empty at the bottom. For example, height 530
        // with 26 entries gives 20-px bands and 10 px unused.
        final int sectionHeight = height / array.length;
        final Paint paint = this.paint;
        // The first baseline is (fontHeight + sectionHeight) / 2; for example, (26 + 20) / 2 = 23.
        // Each later baseline adds one band height.
        float start = (fontHeight + sectionHeight) / 2;
        for (int i = 0; i < array.length; i++,start+=sectionHeight) {
            String str = array[i];
            canvas.drawText(str, (width - paint.measureText(str)) / 2, start,  paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        final String[] array = this.array;
        boolean processed = false;
        if (array != null && array.length != 0) {

            final int selected = this.selected;
            final OnSectionSelectedListener listener = this.listener;
            // For example, y = 250 on a 520-px view with 26 entries gives index 12. When the
            // finger slides below the view, the index reaches array.length or more, and the
            // DOWN/MOVE branch ignores it.
            final int index = (int) (event.getY() / getHeight() * array.length);
            final TextView tips = this.tips;
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    this.selected = -1;
                    this.invalidate();
                    if (tips != null) {
                        tips.setVisibility(View.INVISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Staying in the same band, or touching outside the strip, skips the callback,
                    // but the event still counts as handled.
                    if (selected == index || index < 0 || index >= array.length) {
                        break;
                    }
                    if (listener != null) {
                        listener.onSectionSelected(index);
                    }

                    if (tips != null) {
                        tips.setText(array[index]);
                        tips.setVisibility(View.VISIBLE);
                    }
                    this.selected = index;
                    this.invalidate();
                    break;
                // Other actions are not consumed and return false.
                default:
                    return processed;
            }
            processed = true;
        }
        return processed;
    }

    public void setSectionIndexChangedListener(OnSectionSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnSectionSelectedListener {
        void onSectionSelected(int index);
    }

}
