/*
 * Stand-in for the WheelPicker library view (no registry here serves it), with only the members the
 * app calls. It draws its items as a vertical wheel of five rows with the current item in the
 * middle row; dragging scrolls it, and on release it settles on the nearest item and reports that
 * item to the listener. Setting a position from code moves the wheel without reporting.
 */
package com.itheima.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_ROWS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List data = new ArrayList<>();
    private int position;
    private float dragOffset;
    private float lastY;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList<>() : data;
        position = Math.max(0, Math.min(position, this.data.size() - 1));
        invalidate();
    }

    public int getSelectedItemPosition() {
        return position;
    }

    public void setSelectedItemPosition(int position) {
        this.position = Math.max(0, Math.min(position, data.size() - 1));
        dragOffset = 0;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return position;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS : paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (paint.getTextSize() * 2 * VISIBLE_ROWS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + (i - position) * row + dragOffset;
            if (y < -row || y > getHeight() + row) continue;
            paint.setColor(i == position && dragOffset == 0 ? 0xFF000000 : 0xFF9E9E9E);
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int moved = Math.round(-dragOffset / rowHeight());
                if (moved == 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap above or below the middle row steps one item that way.
                    float fromCenter = event.getY() - getHeight() / 2f;
                    if (Math.abs(fromCenter) > rowHeight() / 2) moved = fromCenter > 0 ? 1 : -1;
                }
                int target = Math.max(0, Math.min(position + moved, data.size() - 1));
                dragOffset = 0;
                boolean changed = target != position;
                position = target;
                invalidate();
                if (changed && listener != null) listener.onItemSelected(this, data.get(position), position);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
