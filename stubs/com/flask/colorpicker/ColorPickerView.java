// Stand-in for the QuadFlask colour picker view (com.flask.colorpicker, not served): a wheel of
// colour dots in rings, hue around the centre and saturation outwards; a touch selects the nearest
// dot.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    /** FLOWER: dots grow from the centre outwards. */
    public enum WHEEL_TYPE {FLOWER}

    private static final float DEFAULT_SIZE_DP = 280f;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<float[]> dots = new ArrayList<>();
    private final List<Integer> dotColors = new ArrayList<>();
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private int selectedDot = -1;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Number of rings of dots from the centre to the rim (at least 2). */
    public void setDensity(int density) {
        this.density = Math.max(2, density);
        layoutDots();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        selectedDot = dotColors.indexOf(color);
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(preferred, widthMeasureSpec), resolveSize(preferred, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutDots();
    }

    /** Ring i lies at radius i * step; its dots have saturation i / (rings - 1) and full value. */
    private void layoutDots() {
        dots.clear();
        dotColors.clear();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float step = Math.min(cx, cy) / density;
        for (int ring = 0; ring < density; ring++) {
            float part = ring / (float) (density - 1);
            float radius = ring * step;
            float dotRadius = step / 2f * (0.4f + 0.6f * part);
            int count = ring == 0 ? 1 : Math.max(6, (int) (2 * Math.PI * radius / step));
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                dots.add(new float[]{cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), dotRadius});
                dotColors.add(Color.HSVToColor(new float[]{(float) Math.toDegrees(angle), part, 1f}));
            }
        }
        selectedDot = dotColors.indexOf(selectedColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < dots.size(); i++) {
            float[] dot = dots.get(i);
            dotPaint.setColor(dotColors.get(i));
            canvas.drawCircle(dot[0], dot[1], dot[2], dotPaint);
        }
        if (selectedDot >= 0) {
            float[] dot = dots.get(selectedDot);
            markPaint.setColor(Color.DKGRAY);
            canvas.drawCircle(dot[0], dot[1], dot[2] + markPaint.getStrokeWidth(), markPaint);
        }
    }

    /**
     * Any touch action picks the nearest dot here, and no listener is told. The library's view
     * also lets callers add listeners for colour changes and for selections.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int nearest = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < dots.size(); i++) {
            float dx = dots.get(i)[0] - event.getX();
            float dy = dots.get(i)[1] - event.getY();
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = i;
            }
        }
        if (nearest >= 0) {
            selectedDot = nearest;
            selectedColor = dotColors.get(nearest);
            invalidate();
        }
        return true;
    }
}
