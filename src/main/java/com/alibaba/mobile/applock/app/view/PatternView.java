package com.alibaba.mobile.applock.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.mobile.applock.skin.SkinManager;
import com.alibaba.mobile.applock.skin.resource.SkinProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern input. The finger joins dots; lifting it reports the number of dots. The pattern
 * reads as the digits row * 3 + column of the joined dots (PatternUtils.parsePattern is the
 * inverse). Drawables and line colours are skin keys or resource ids, resolved by the skin
 * provider as in PasswordView.
 */
public class PatternView extends View {

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface PatternListener {
        void onPatternStarted();

        void onPatternCircle();

        void onDrawCircle(int row, int column, int circleNum);

        void onPatternDetected(int cells);
    }

    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }
    }

    private final List<Cell> pattern = new ArrayList<Cell>(9);
    private final boolean[][] selected = new boolean[3][3];
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inStealthMode;
    private boolean inErrorStealthMode;
    private boolean inComparePattern;
    private boolean inProgress;
    private float touchX;
    private float touchY;
    private Drawable dotDrawable;
    private Drawable dotOnDrawable;
    private Drawable dotErrorDrawable;
    private int lineColor;
    private int lineErrorColor;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Loads the lock screen skin's dots and lines and empties the pattern.
     */
    public void init() {
        setDrawables(1, 2, 3, 1, 2);
        clearPattern();
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    /**
     * On the lock screen, stealth mode draws no path.
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    /**
     * A wrong pattern is not shown as wrong.
     */
    public void setInErrorStealthMode(boolean inErrorStealthMode) {
        this.inErrorStealthMode = inErrorStealthMode;
        invalidate();
    }

    /**
     * True on the lock screen (stealth mode applies there), false while a passcode is created.
     */
    public void isInComparePattern(boolean inComparePattern) {
        this.inComparePattern = inComparePattern;
        invalidate();
    }

    public void onShow() {
        removeCallbacks(clearRunnable);
        clearPattern();
    }

    public void setDrawables(int dot, int dotOn, int dotError, int line, int lineError) {
        SkinProvider provider = SkinManager.getInstance().getSkinProvider();
        dotDrawable = provider.getDrawable(dot);
        dotOnDrawable = provider.getDrawable(dotOn);
        dotErrorDrawable = provider.getDrawable(dotError);
        lineColor = provider.getColor(line);
        lineErrorColor = provider.getColor(lineError);
        invalidate();
    }

    public String getPatternString() {
        StringBuilder sb = new StringBuilder(pattern.size());
        for (Cell cell : pattern) {
            sb.append(cell.row * 3 + cell.column);
        }
        return sb.toString();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                selected[i][j] = false;
            }
        }
        inProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    public void clearPattern(long delayMillis) {
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, delayMillis);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clearRunnable);
                clearPattern();
                addCellAt(touchX, touchY);
                return true;
            case MotionEvent.ACTION_MOVE:
                addCellAt(touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    invalidate();
                    if (listener != null) {
                        listener.onPatternDetected(pattern.size());
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /**
     * A dot is hit within a third of a cell from its centre. A dot lying straight between the
     * last one and the new one is joined on the way.
     */
    private void addCellAt(float x, float y) {
        float hitRadius = Math.min(cellWidth(), cellHeight()) / 3f;
        int column = (int) ((x - getPaddingLeft()) / cellWidth());
        int row = (int) ((y - getPaddingTop()) / cellHeight());
        if (row < 0 || row > 2 || column < 0 || column > 2 || selected[row][column]
                || Math.hypot(x - centerX(column), y - centerY(row)) > hitRadius) {
            return;
        }
        if (!inProgress) {
            inProgress = true;
            if (listener != null) {
                listener.onPatternStarted();
            }
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = row - last.row;
            int dColumn = column - last.column;
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                int midRow = last.row + dRow / 2;
                int midColumn = last.column + dColumn / 2;
                if (!selected[midRow][midColumn]) {
                    addCell(Cell.of(midRow, midColumn));
                }
            }
        }
        addCell(Cell.of(row, column));
    }

    private void addCell(Cell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            listener.onPatternCircle();
            listener.onDrawCircle(cell.row, cell.column, pattern.size());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean wrong = displayMode == DisplayMode.Wrong;
        boolean hidden = (inComparePattern && inStealthMode) || (wrong && inErrorStealthMode);
        if (!hidden && !pattern.isEmpty()) {
            linePaint.setColor(wrong ? lineErrorColor : lineColor);
            Cell first = pattern.get(0);
            float lastX = centerX(first.column);
            float lastY = centerY(first.row);
            for (int i = 1; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                float x = centerX(cell.column);
                float y = centerY(cell.row);
                canvas.drawLine(lastX, lastY, x, y, linePaint);
                lastX = x;
                lastY = y;
            }
            if (inProgress) {
                canvas.drawLine(lastX, lastY, touchX, touchY, linePaint);
            }
        }
        int radius = (int) (Math.min(cellWidth(), cellHeight()) / 3f);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                Drawable drawable = dotDrawable;
                if (!hidden && selected[row][column]) {
                    drawable = wrong ? dotErrorDrawable : dotOnDrawable;
                }
                if (drawable != null) {
                    int x = (int) centerX(column);
                    int y = (int) centerY(row);
                    drawable.setBounds(x - radius, y - radius, x + radius, y + radius);
                    drawable.draw(canvas);
                }
            }
        }
    }
}
