/*
 * Shows a see-through overlay on top of a map, where the user picks a rectangular area by dragging
 * two corner handles. Slot 0 holds the top-left corner and slot 2 the bottom-right. Callers place
 * the corners with setPoints. Touch events move them and report each move to an optional listener,
 * and onDraw darkens everything outside the rectangle. getLatLng turns the rectangle into four map
 * coordinates through a Projection. The handle size, circleRadius, is only set on the first
 * onDraw, so touches before the first draw clamp and hit-test with a radius of zero.
 */
package lanmelia.ignrando.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.Projection;

import lanmelia.ignrando.R;
import lanmelia.ignrando.Utils.DisplayUnitsConvert;

public class SelectMapAreaView extends View {
    /**
     * Handle size in pixels, set once from screen DPI in onDraw; zero means not yet computed.
     */
    float circleRadius = 0.0F;

    Paint paintLine;
    Paint paintLineError;
    Paint paintFillCircle;
    Paint paintFillCircleSel;
    Paint shadow;

    /**
     * Five slots, of which only 0 (top-left) and 2 (bottom-right) are dragged; 1 and 3 are read
     * when drawing, and 4 is skipped when drawing.
     */
    Point[] points = new Point[5];
    Path path = new Path();
    /**
     * Chooses between the two line paints for the rectangle outline.
     */
    boolean isOffLimit = false;

    /**
     * Index of the handle being dragged, or -1 when none is held.
     */
    int dragingPoint = -1;
    OnPointsMoveListener listener = null;


    /**
     * Receives handle positions in view pixels while dragging, and a final call when the finger
     * lifts.
     */
    public interface OnPointsMoveListener
    {
        void onPointMove(int Point, float X, float Y);
        void onPointMoveEnded();
    }

    public SelectMapAreaView( Context context, AttributeSet attrs) {
        super( context, attrs );

        for( int i=0; i<5; i++)
        {
            // Starts every point off-screen, so onDraw's bounds check hides the handles until real
            // positions are set.
            points[i] = new Point( -100, -100);
        }

        initPaints();
    }

    public void setOnPointsMoveListener( OnPointsMoveListener listener)
    {
        this.listener = listener;
    }

    private void initPaints()
    {
        paintLine = new Paint( Paint.ANTI_ALIAS_FLAG);
        paintLine.setStyle( Paint.Style.STROKE);
        paintLine.setColor( 0xFF00007F);
        paintLine.setStrokeWidth( 5);

        paintLineError = new Paint( Paint.ANTI_ALIAS_FLAG);
        paintLineError.setStyle( Paint.Style.STROKE);
        // Outline colour used when the area is flagged as off-limit.
        paintLineError.setColor( ContextCompat.getColor(getContext(), R.color.blue ) );
        paintLineError.setStrokeWidth( 5);

        paintFillCircle = new Paint( Paint.ANTI_ALIAS_FLAG);
        paintFillCircle.setStyle( Paint.Style.FILL);
        paintFillCircle.setColor( 0xFFFFA500);

        paintFillCircleSel = new Paint( Paint.ANTI_ALIAS_FLAG);
        paintFillCircleSel.setStyle( Paint.Style.FILL);
        paintFillCircleSel.setColor( Color.RED);

        shadow = new Paint( Paint.ANTI_ALIAS_FLAG);
        shadow.setStyle( Paint.Style.FILL);
        // Half-transparent black, painted over the area outside the rectangle.
        shadow.setColor( 0x80000000);
    }

    /**
     * Passing redraw as false lets a caller set several corners and trigger one redraw at the end;
     * isOffLimit applies to the whole rectangle, not just this point.
     */
    public void setPoints(int index, int x, int y, boolean redraw, boolean isOffLimit)
    {
        this.isOffLimit = isOffLimit;
        points[index].set( x, y);
        if( redraw)
            invalidate();
    }

    /**
     * Returns the corners clockwise: top-left, top-right, bottom-right, bottom-left. Only the two
     * dragged corners are projected; the other two are built by swapping their latitude and
     * longitude, so the result is always a lat/long-aligned box.
     */
    public ArrayList<LatLng> getLatLng( Projection projection)
    {
        ArrayList<LatLng> results = new ArrayList<>();

        LatLng LatLngLeftUp = projection.fromScreenLocation(new PointF( points[0].x, points[0].y ));
        LatLng LatLngRightDown = projection.fromScreenLocation(new PointF( points[2].x, points[2].y ));

        results.add(LatLngLeftUp);
        results.add( new LatLng( LatLngLeftUp.getLatitude(), LatLngRightDown.getLongitude()));
        results.add(LatLngRightDown);
        results.add( new LatLng( LatLngRightDown.getLatitude(), LatLngLeftUp.getLongitude() ) );

        return results;
    }

    @Override
    public boolean onTouchEvent( MotionEvent e)
    {
        // Gestures with more than one finger are not handled here.
        if( e.getPointerCount() > 1)
            return false;

        if( points[0] == null)
            return false;

        if( getVisibility() != View.VISIBLE)
            return false;

        int width = getWidth();
        int height = getHeight();
        float x = e.getX();
        float y = e.getY();

        float radius = circleRadius;
        float topSpace = DisplayUnitsConvert.Dp2Pixels(70);
        float bottomSpace = DisplayUnitsConvert.Dp2Pixels( 120);

        // Clamps the touch so a whole handle stays inside the view, with 70dp kept free at the top
        // and 120dp at the bottom. Example: width 1080, radius 80, x 1050 gives min(1000, max(80,
        // 1050)) = 1000.
        x = Math.min(width - radius - 0, Math.max(0 + radius, x));
        y = Math.min(height - radius - bottomSpace, Math.max(topSpace + radius, y));

        switch( e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_BUTTON_PRESS:
                // A press only grabs a handle when it lands inside a square of plus or minus
                // circleRadius around it. Handle 2 is tested first, so it wins when both squares
                // overlap.
                dragingPoint = -1;
                // Only the two corner handles (2 then 0) can be grabbed
                for( int i=2; i >= 0; i-=2)
                {
                    float radiusWidth = circleRadius;
                    if( i == 4)
                        radiusWidth /= 2;
                    float radiusHeight = i == 4 ? circleRadius/2 : circleRadius;
                    if( x >= points[i].x - radiusWidth && x <= points[i].x + radiusWidth &&
                        y >= points[i].y - radiusHeight && y <= points[i].y + radiusHeight)
                    {
                        dragingPoint = i;
                        break;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Keeps the corners in order with at least circleRadius between them. Example:
                // bottom-right at (600, 800), radius 80, top-left dragged to x 530 gives 610 >=
                // 600, so the move is refused and the point stays put.
                if( dragingPoint == 0)
                {
                    if( x + circleRadius >= points[2].x || y + circleRadius >= points[2].y)
                    {
                        return false;
                    }
                }
                else if( dragingPoint == 2)
                {
                    if( x - circleRadius <= points[0].x || y - circleRadius <= points[0].y)
                    {
                        return false;
                    }
                }
                // Stores the clamped position, so the listener and the drawing never see a point
                // outside the allowed band.
                points[dragingPoint] = new Point( (int)x, (int)y);
                if( listener != null)
                {
                    listener.onPointMove(dragingPoint, x, y);
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_BUTTON_RELEASE:
                dragingPoint = -1;
                invalidate();
                if( listener != null)
                {
                    listener.onPointMoveEnded();
                }
                break;
        }
        // Touches that did not grab a handle are left unconsumed, so views underneath, such as the
        // map, can still take them.
        return dragingPoint > -1;
    }

    /**
     * True when the rectangle measured from points 0, 1 and 3 is narrower or shorter than two
     * handle radii.
     */
    private boolean IsOverlappedCircles()
    {
        int Left = Math.min(points[0].x, points[1].x);
        int Right = Math.max(points[0].x, points[1].x);

        int Top = Math.min(points[0].y, points[3].y);
        int Bottom = Math.max(points[0].y, points[3].y);

        return Right - Left - circleRadius * 2 < 0 || Bottom - Top - circleRadius * 2 < 0;
    }

    /**
     * Loads the drawable and stretches it over the given box; it returns true after drawing.
     */
    private boolean drawDrawable( Canvas canvas, int drawableId, float left, float Top, float Right, float Bottom)
    {
        Drawable drawable = getResources().getDrawable(drawableId, null);
        drawable.setBounds( (int)left, (int)Top, (int)Right, (int)Bottom);
        drawable.draw( canvas);
        return true;
    }

    @Override
    protected void onDraw( Canvas canvas)
    {
        super.onDraw( canvas);

        if( getVisibility() != View.VISIBLE) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        if( circleRadius == 0)
        {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // About 0.2 inch in pixels, on the smaller DPI axis. Example: xdpi 400 and ydpi 420
            // give min(80, 84) = 80 px.
            circleRadius = (int)Math.min( displayMetrics.xdpi * 0.2, displayMetrics.ydpi * 0.2);
        }

        path.reset();
        // The outer rectangle runs clockwise and the inner rounded one counter-clockwise, so under
        // the path's default winding fill the inner area becomes a hole and only the outside is
        // shaded.
        path.addRect( 0, 0, width, height, Path.Direction.CW );
        path.addRoundRect( points[0].x, points[0].y, points[2].x, points[2].y, circleRadius / 4, circleRadius / 4, Path.Direction.CCW );
        canvas.drawPath(path, shadow);

        canvas.drawRoundRect( points[0].x, points[0].y, points[2].x, points[2].y, circleRadius / 4, circleRadius / 4, isOffLimit ? paintLineError : paintLine);

        // Visits slots 0, 2 and 4 and skips 4, so only the two draggable corners get a handle, and
        // only while on screen.
        for (int i = 0; i < 5; i+=2)
        {
            if (points[i] != null && points[i].x >= 0 && points[i].x <= width && points[i].y >= 0 && points[i].y <= height)
            {
                if( i == 4)
                    continue;
                boolean isRight = points[1].x > points[0].x;
                boolean isTop = points[0].y < points[3].y;
                // The handle image fills a square of side circleRadius centred on the point, half
                // the size of its touch area.
                if( !drawDrawable(canvas, getDrawAble(i, isRight, isTop, false, !isOffLimit),
                        points[i].x - circleRadius / 2, points[i].y - circleRadius / 2, points[i].x + circleRadius / 2, points[i].y + circleRadius / 2))
                {
                    canvas.drawCircle( points[i].x, points[i].y, circleRadius, i == dragingPoint ? paintFillCircleSel : paintFillCircle);
                    canvas.drawCircle( points[i].x, points[i].y, circleRadius, paintLine);
                }
            }
        }
    }

    /**
     * Returns the same drawable whatever the arguments.
     */
    private int getDrawAble(int Index, boolean isRight, boolean isTop, boolean isTake, boolean valid)
    {
        return R.drawable.circle_blue;
    }
}
