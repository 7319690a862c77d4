/*
 * Draws an outline of a field in yellow on top of what the parent field view draws. setField
 * copies the GPS points into GpsPointEx objects. When the center or zoom changes and a center is
 * set, each point goes through normalizePoint. On each move the path is rebuilt from the points
 * offset by moveVector, and onDraw strokes it.
 */
package dalrozo.agro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.dao.GpsPointEx;

public class WastelandFieldView extends NewFieldView {
    protected ArrayList<GpsPointEx> currentFieldPoints = new ArrayList<>();

    protected Paint currentFieldPaint;
    private Path currentFieldCountour = new Path();

    public WastelandFieldView(Context context) {
        super(context);
        init(context);
    }

    public WastelandFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        super.init(context);

        // Copied from defaultPaint so that the yellow color and width set here leave the parent's
        // paint unchanged.
        currentFieldPaint = new Paint(defaultPaint);
        currentFieldPaint.setColor(Color.YELLOW);
        currentFieldPaint.setStrokeWidth(2);
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (currentFieldCountour != null) {
            canvas.drawPath(currentFieldCountour, currentFieldPaint);
        }
    }

    protected void recalculateAfterMove() {
        super.recalculateAfterMove();

        // Cleared first so that points from earlier moves do not pile up in the path.
        currentFieldCountour.reset();

        // contour
        for (int i = 0; i < currentFieldPoints.size(); i++) {
            GpsPointEx p = currentFieldPoints.get(i).add(moveVector);
            // The first point starts the path and each later one adds a segment, so the outline
            // stays open unless the last point equals the first.
            if (i == 0) {
                currentFieldCountour.moveTo((float) p.x, (float) p.y);
            } else {
                currentFieldCountour.lineTo((float) p.x, (float) p.y);
            }
        }
    }

    @Override
    protected void recalculateAfterCenterOrZoomChanged(boolean zoomChanged) {
        super.recalculateAfterCenterOrZoomChanged(zoomChanged);

        if (center != null) {
            for (int i = 0; i < currentFieldPoints.size(); i++) {
                normalizePoint(currentFieldPoints.get(i));
            }
        }
    }

    public void setField(List<GpsPoint> fieldCountour) {
        // The points are only stored here; the path takes them up at the next
        // recalculateAfterMove.
        currentFieldPoints = new ArrayList<>();
        for (GpsPoint p : fieldCountour) {
            currentFieldPoints.add(new GpsPointEx(p));
        }
    }
}
