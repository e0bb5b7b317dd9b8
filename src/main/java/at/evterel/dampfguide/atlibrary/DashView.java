/*
 * Custom view that draws one dashed line through the middle of its bounds, horizontal or vertical.
 * The constructor reads the styled attributes once into a single stroke Paint, and onDraw only
 * chooses the endpoints from the current size.
 */
package at.evterel.dampfguide.atlibrary;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.resources.AttrIds;

public class DashView extends View {
    /**
     * Compared against the value read at attribute index 4; any value other than 0 draws the line
     * vertically.
     */
    public static int HORIZONTAL = 0;
    private Paint paint;
    private int orientation;

    public DashView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources.Theme t = context.getTheme();
        // Indices are positions in AttrIds.dashView: 0 color, 1 dash, 2 gap, 3 width, 4
        // orientation. Defaults are 5px, 5px, 3px, black, horizontal.
        TypedArray a = t.obtainStyledAttributes(attrs, AttrIds.dashView, 0, 0);

        int dash = 5;
        int gap = 5;
        int width = 3;
        int color = Color.BLACK;
        try {
            dash = a.getDimensionPixelSize(1, 5);
            gap = a.getDimensionPixelSize(2, 5);
            width = a.getDimensionPixelSize(3, 3);
            color = a.getColor(0, Color.BLACK);
            orientation = a.getInt(4, HORIZONTAL);
        } finally {
            // Recycled in finally so the TypedArray is returned even if one of the reads throws.
            a.recycle();
        }

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(width);
        // The intervals {dash, gap} with phase 0 start with a drawn segment; the defaults give 5px
        // drawn, then 5px skipped, repeating along the line.
        this.paint.setPathEffect(new DashPathEffect(new float[] {dash, gap}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float startX = 0f;
        float startY = 0f;
        float stopX = 0f;
        float stopY = 0f;

        if (orientation == HORIZONTAL) {
            startX = 0f;
            // The stroke is centred on half the height; for example, height 10 with width 3 covers
            // y 3.5 to 6.5.
            startY = 0.5f * getHeight();
            stopX = getWidth();
            stopY = 0.5f * getHeight();
        } else {
            // In the vertical case the line runs top to bottom at half the width.
            startX = 0.5f * getWidth();
            startY = 0f;
            stopX = 0.5f * getWidth();
            stopY = getHeight();
        }

        canvas.drawLine(startX, startY,
                stopX, stopY,
                paint);
    }
}
