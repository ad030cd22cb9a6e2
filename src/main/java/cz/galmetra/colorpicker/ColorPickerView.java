/*
 * Draws a square colour wheel and records taps on it. onDraw and onTouchEvent use the same
 * geometry, so a tap maps back to the dot drawn at that point. That geometry is the centre inside
 * the padding, the ring spacing from the smaller inner side, and the colour from ring and index.
 * Each tap appends to selectedColors, whose last entry is the selected colour and gets the outline
 * on the next draw. Setters change state and call invalidate, so the wheel redraws to match.
 */
package cz.galmetra.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Colour wheel of `density` rings: ring i has saturation i / (density - 1) and 6 * i colours
 * spread over the hues (ring 0 is white alone), all at full brightness. A tap selects the colour
 * drawn nearest to it.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        /** Each colour of the wheel is drawn as a circle. */
        CIRCLE
    }

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never empty: it starts with white, and setInitialColor clears it and adds one colour in the
     * same call, so getSelectedColor always has an element to return.
     */
    private final List<Integer> selectedColors = new ArrayList<>();
    private WHEEL_TYPE wheelType = WHEEL_TYPE.CIRCLE;
    private int density = 10;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        outline.setStyle(Paint.Style.STROKE);
        // A 3 dp stroke, scaled to pixels by the screen density.
        outline.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        selectedColors.add(Color.WHITE);
    }

    public void setInitialColor(int color) {
        selectedColors.clear();
        selectedColors.add(color);
        invalidate();
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        invalidate();
    }

    /** Number of rings, at least 2 (the white centre and the fully saturated edge). */
    public void setDensity(int density) {
        this.density = density;
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColors.get(selectedColors.size() - 1);
    }

    /** The initial colour followed by every colour tapped since. */
    public Integer[] getAllColors() {
        return selectedColors.toArray(new Integer[0]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 280 dp within the width spec. The height then asks for the width's result, so
        // the view stays square unless the height spec is tighter.
        int size = resolveSize((int) (280 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(size, resolveSize(size, heightMeasureSpec));
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /** Distance between rings, so that the outer circles just fit inside the padding. */
    private float ringSpacing() {
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // Outer dot centres sit (density - 1) spacings out, and a dot's radius is 0.45 spacing, so
        // the wheel reaches (density - 0.55) spacings. Example: 560 px inner size and density 10
        // give spacing 280 / 9.5 ≈ 29.5, outer centres at ≈ 265.3 and dot edges at ≈ 278.5, within
        // 280.
        return size / 2f / (density - 0.5f);
    }

    private static int colorsOnRing(int ring) {
        return ring == 0 ? 1 : 6 * ring;
    }

    private int colorAt(int ring, int index) {
        float hue = 360f * index / colorsOnRing(ring);
        // Hue steps evenly round the ring and saturation grows with the ring. Example: density 10,
        // ring 3, index 6 gives 18 colours, hue 360 * 6 / 18 = 120 and saturation 3 / 9 ≈ 0.33.
        return Color.HSVToColor(new float[]{hue, (float) ring / (density - 1), 1f});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spacing = ringSpacing();
        float dotRadius = spacing * 0.45f;
        int selected = getSelectedColor();
        // Each dot sits ring * spacing from the centre at index / n of a full turn, so ring 0
        // lands on the centre itself.
        for (int ring = 0; ring < density; ring++) {
            for (int index = 0; index < colorsOnRing(ring); index++) {
                double angle = 2 * Math.PI * index / colorsOnRing(ring);
                float x = centerX() + (float) (ring * spacing * Math.cos(angle));
                float y = centerY() + (float) (ring * spacing * Math.sin(angle));
                int color = colorAt(ring, index);
                fill.setColor(color);
                if (wheelType == WHEEL_TYPE.CIRCLE) {
                    canvas.drawCircle(x, y, dotRadius, fill);
                }
                // Compares the drawn colour with the last selected one. A colour that no dot has,
                // such as an initial colour off the wheel, gets no outline.
                if (color == selected) {
                    outline.setColor(Color.DKGRAY);
                    canvas.drawCircle(x, y, dotRadius, outline);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, ACTION_DOWN included, keeps the gesture coming to this
        // view so that ACTION_UP arrives; only the lift selects.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float dx = event.getX() - centerX();
        float dy = event.getY() - centerY();
        // The nearest ring by distance. Example: a lift 100 px from the centre with spacing 29.5
        // gives 3.39, rounded to ring 3.
        int ring = Math.round((float) Math.hypot(dx, dy) / ringSpacing());
        // A lift outside the outermost ring is consumed without adding a colour or notifying.
        if (ring >= density) {
            return true;
        }
        double angle = Math.atan2(dy, dx);
        // atan2 returns -π to π; shifting negatives by a full turn matches onDraw's 0 to 2π
        // angles.
        if (angle < 0) {
            angle += 2 * Math.PI;
        }
        // Rounds to the nearest dot. The modulo wraps an angle just under a full turn back to
        // index 0: on ring 3, an angle of 6.2 gives round(17.76) = 18, and 18 % 18 = 0. Ring 0
        // always gives 0.
        int index = (int) Math.round(angle / (2 * Math.PI) * colorsOnRing(ring)) % colorsOnRing(ring);
        int color = colorAt(ring, index);
        // Repeated taps on one colour each add an entry, so the list keeps every tap in order.
        selectedColors.add(color);
        invalidate();
        if (listener != null) {
            listener.onColorSelected(color);
        }
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
