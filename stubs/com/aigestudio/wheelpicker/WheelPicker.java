// Stand-in for the WheelPicker library (com.aigestudio.wheelpicker), which no registry serves: a
// view that shows a few rows of its list with the selected one in the middle between two lines.
// Dragging up or down moves the selection a row per row height, a tap on a row above or below
// moves it there; the listener hears the selection when the finger lifts.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private List<?> data = Collections.emptyList();
    private int selectedPosition;
    private int visibleItemCount = 5;
    private OnItemSelectedListener listener;
    private float touchStartY;
    private int touchStartPosition;
    private boolean dragged;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * This stub takes a null list as empty, whereas the library's setData throws a
     * NullPointerException on null.
     */
    public void setData(List<?> data) {
        this.data = data == null ? Collections.emptyList() : data;
        selectedPosition = clamp(selectedPosition);
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        selectedPosition = clamp(position);
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    /**
     * This stub keeps any count from one up as given, whereas the library rejects a count below
     * two and raises an even count to the next odd one.
     */
    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) Math.ceil(rowHeight() * visibleItemCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = (float) getHeight() / visibleItemCount;
        int middle = visibleItemCount / 2;
        for (int row = 0; row < visibleItemCount; row++) {
            int position = selectedPosition + row - middle;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            textPaint.setAlpha(row == middle ? 255 : 110);
            float baseline = rowHeight * row + rowHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(data.get(position)), getWidth() / 2f, baseline, textPaint);
        }
        canvas.drawLine(0, rowHeight * middle, getWidth(), rowHeight * middle, linePaint);
        canvas.drawLine(0, rowHeight * (middle + 1), getWidth(), rowHeight * (middle + 1), linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rowHeight = getHeight() > 0 ? (float) getHeight() / visibleItemCount : rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                touchStartPosition = selectedPosition;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int rows = Math.round((touchStartY - event.getY()) / rowHeight);
                dragged |= rows != 0;
                setSelectedItemPosition(touchStartPosition + rows);
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    setSelectedItemPosition(selectedPosition + (int) (event.getY() / rowHeight) - visibleItemCount / 2);
                }
                if (listener != null && !data.isEmpty()) {
                    listener.onItemSelected(this, data.get(selectedPosition), selectedPosition);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float rowHeight() {
        return textPaint.getTextSize() * 2;
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, data.size() - 1));
    }
}
