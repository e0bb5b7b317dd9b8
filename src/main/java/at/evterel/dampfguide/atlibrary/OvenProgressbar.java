package at.evterel.dampfguide.atlibrary;

import util.DensityUtils;
import util.Logger;

import app.recipe2.ProgressSegment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 Draws angle rounding view
 <ul>
 <li>swipe clipping relative to the center</li>
 <li>swipe to change the angle</li>

 </ul>
 */
public class OvenProgressbar extends View {
  private int halfWidth = 0;
  private Paint paint;
  private float strokeWidth = 10f;
  private float maxProgress = 100;
  private ArrayList<ProgressSegment> ovenProgresses = new ArrayList<>();
  private ProgressListener progressListener = null;
  float angle = 0;
  private int diameter;
  private int centerX;
  private int centerY;
  private int viewHeight;
  private int viewWidth;
  private boolean dragging;

  public interface ProgressListener {
    void onProgressChanged(float angle);
  }


  public OvenProgressbar(Context context,
                         AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }

  public OvenProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaint();
  }

  float touchX;
  float touchY;


  /**
   Calculate the Angle by touch coordinates
   @param x X axe value
   @param y Y axe value
   @return angle in degree
   */
  private float calculateAngle(float x, float y) {
    if (y < centerY) {
      return this.angle;
    }
    // Upper-half touches keep the last angle. Results run from 360 at the left (centre height)
    // through 270 straight down to near 180 at the right. For example, the lower-left diagonal
    // gives 315 and the lower-right gives 225.
    angle = (float) (180.0 / Math.PI * (Math.atan((centerY - y) / (centerX - x))));
    if (angle > 0) {
      angle += 180.0f;
    }
    if (angle <= 0) {
      angle = 270.0f + Math.abs(angle + 90.0f);

    }

    return angle;
  }

  private void initPaint() {
    strokeWidth = DensityUtils.dpToPx(getContext(), 10.0f);

    paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(strokeWidth);
    paint.setAntiAlias(true);
  }


  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (this.ovenProgresses != null && this.ovenProgresses.size() != 0) {
      // Segments share one arc and are drawn in list order, so later ones paint over earlier ones
      // where they overlap.
      for (ProgressSegment row : this.ovenProgresses) {
        paint.setColor(row.getColor());

        // The inset is 1.2 stroke widths, e.g. 12px for a 10px stroke, so the stroke is not
        // clipped at the view edge.
        RectF oval = new RectF(
          (strokeWidth * 1.2f), (strokeWidth * 1.2f),
          getWidth() - strokeWidth * 1.2f, getHeight() - strokeWidth * 1.2f);
        float startValue = 180.0F;
        float progressRatio = ((float) row.getProgress() / (float) maxProgress);
        // Negative sweep from 180 runs through the bottom, e.g. progress 50 of 100 gives -90,
        // ending straight down.
        float arcAngle = (progressRatio * -180.0f);
        canvas.drawArc(oval, startValue, arcAngle, false, paint);
      }
    }
  }

  /**
   * Show the finger area around the bullet from the circle
   * @param x the x value of the finger
   * @param y the y value of the finger
   * @return Is pointed at the overcommitted area arround the bullet
   */
  private boolean isNearBy(Float x, Float y) {

    float orbitTouchAreaThickness = DensityUtils.dpToPx(getContext(), 5.0f);

    double distanceSquared = (x - centerX) * (x - centerX) + (y - centerY) * (y - centerY);
    double distance = Math.sqrt(distanceSquared);
    // diameter holds the smaller side, so halving it gives the circle radius, in integer division.
    // The touch ring sits orbitTouchAreaThickness inside that.
    double ringRadius = diameter / 2 - orbitTouchAreaThickness;
    double distFromCenter = Math.abs(ringRadius - distance);

    float minDistFromRadius = DensityUtils.dpToPx(getContext(), 30.0f);
    // y >= centerY -> only pick on the lower half-circle

    return distFromCenter < minDistFromRadius && y >= centerY;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    halfWidth = getWidth() / 2;

  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    viewWidth = w;
    viewHeight = h;
    // The smaller side, i.e. the diameter that fits; isNearBy halves it.
    diameter = w > h ? h : w;
    centerX = w / 2;
    centerY = h / 2;
    super.onSizeChanged(w, h, oldw, oldh);
  }


  @Override
  public boolean onTouchEvent(MotionEvent event) {

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:

        touchX = event.getX();

        touchY = event.getY();
        boolean isNearBy = isNearBy(touchX, touchY);

        Logger.d("isNearBy:" + isNearBy);

        if (isNearBy) {
          // A drag can start only on ACTION_DOWN near the ring. MOVE and UP report angles only
          // while dragging.
          this.dragging = true;
          if (progressListener != null) {
            this.progressListener.onProgressChanged(
              calculateAngle(touchX, touchY)
            );
          }
        } else {
          this.dragging = false;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        touchX = event.getX();
        touchY = event.getY();
        if (!dragging) {
          break;
        }
        if (progressListener == null) {
          break;
        }
        this.progressListener.onProgressChanged(
          calculateAngle(touchX, touchY)
        );
        break;
      case MotionEvent.ACTION_UP:
        touchX = event.getX();
        touchY = event.getY();
        if (!dragging) {
          break;
        }
        dragging = false;
        if (progressListener == null) {
          break;
        }
        this.progressListener.onProgressChanged(
          calculateAngle(touchX, touchY)
        );
        break;

    }
    // Always consuming keeps the MOVE and UP events of every gesture coming to this view.
    return true;

  }

  public void setOnProgressChanged(ProgressListener progressListener) {
    this.progressListener = progressListener;
  }

  public void setOvenProgresses(ArrayList<ProgressSegment> ovenProgresses) {
    // The caller's list is kept by reference. Null is accepted, since onDraw checks for it.
    this.ovenProgresses = ovenProgresses;
    invalidate();
  }
}
