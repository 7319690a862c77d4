/*
 * Extends the single-field view to show several fields at once. setData copies each field's
 * boundary into its own list for a separate contour, pools all boundary points to find the shared
 * center, and gathers every field's samples into one list. The overridden drawing and
 * recalculation methods follow the parent's flow but iterate over the per-field lists, and sample
 * drawing highlights only the nearest sample.
 */
package dalrozo.agro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import dalrozo.agro.dao.Field;
import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.dao.Sample;
import dalrozo.agro.logic.GpsHelper;
import dalrozo.agro.logic.data.Settings;

public class ShowFieldsView extends ShowFieldView {

	/**
	 * Hides the inherited samples field: methods declared in ShowFieldView keep using their own
	 * list, while the overrides here read this one.
	 */
	protected List<Sample> samples = new ArrayList<Sample>();
	
	/**
	 * One boundary list per field; after each move, fieldCountours holds one path per entry in the
	 * same order.
	 */
	protected List<ArrayList<GpsPointEx>> fieldsPoints = new ArrayList<ArrayList<GpsPointEx>>();

	protected List<Path> fieldCountours = new ArrayList<Path>();

	public ShowFieldsView(Context context) {
		super(context);
		init(context);
	}

	public ShowFieldsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setData(List<Field> fields) {
		// All lists are replaced rather than cleared, so a repeated call drops earlier fields; the
		// new sample list still holds the fields' own Sample objects.
		this.samples = new ArrayList<Sample>();
		this.points = new ArrayList<GpsPointEx>();
		this.fieldsPoints = new ArrayList<ArrayList<GpsPointEx>>();
		for (Field field : fields) {
			ArrayList<GpsPointEx> fieldPoints = new ArrayList<GpsPointEx>();
			for (GpsPoint gp : field.Location) {
				GpsPointEx p = new GpsPointEx(gp);
				fieldPoints.add(p);
			}
			fieldsPoints.add(fieldPoints);
			// The pooled boundary points serve here only to compute the common center.
			points.addAll(fieldPoints);
			if (field.Samples != null) {
				this.samples.addAll(field.Samples);
			}
		}
		setCenter(GpsHelper.getCenter(points));
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Settings.getInstance().getColor(Settings.ColorType.FieldBackground));

		if (!this.isInEditMode()) {

			if (fieldCountours != null) {
				for (Path fieldCountour : fieldCountours) {
					canvas.drawPath(fieldCountour, countourPaint);
				}
			}

			if (currentPositionMoved != null) {
				canvas.drawCircle((float) currentPositionMoved.x, (float) currentPositionMoved.y, 5, currentPositionPaint);
			}

			if (this.shouldShowSamples()) {
				for (int i = 0; i < samplesMoved.length; i++) {
					Paint paint = samplesPaint;
					// Only the nearest sample gets a highlight; selection and marked state are not
					// shown in this view.
					if (i == nearestSampleIndex) {
						paint = nearestSamplePaint;
					}
					GpsPointEx pos = samplesMoved[i];
					if (pos != null) {
						canvas.drawCircle((float) pos.x, (float) pos.y, 3, paint);
						canvas.drawText(samples.get(i).Label, (float) pos.x + 2, (float) pos.y, samplesTextPaint);
					}
				}
			}
		}
	}

	@Override
	protected void recalculateAfterMove() {
		int w = this.getWidth();
		int h = this.getHeight();
		// A fresh Path per field on each move keeps separate boundaries from being joined to one
		// another.
		this.fieldCountours.clear();

		for (ArrayList<GpsPointEx> item: this.fieldsPoints){
			Path fieldCountour = new Path();
			for (int i = 0; i < item.size(); i++) {
				GpsPointEx p = item.get(i).add(moveVector);
				if (i == 0) {
					fieldCountour.moveTo((float) p.x, (float) p.y);
				} else {
					fieldCountour.lineTo((float) p.x, (float) p.y);
				}
			}
			fieldCountours.add(fieldCountour);
		}

		if (currentPosition != null) {
			currentPositionMoved = currentPosition.add(moveVector);
		}

		if (this.shouldShowSamples()) {
			if (samplesMoved.length != samples.size()) {
				samplesMoved = new GpsPointEx[samples.size()];
			}

			for (int i = 0; i < samples.size(); i++) {
				GpsPointEx p = samples.get(i).add(moveVector);
				// Same visibility rule as the parent: null when a coordinate is negative or when
				// both exceed the view size.
				samplesMoved[i] = (p.x < 0 || p.y < 0 || (p.x > w && p.y > h)) ? null : p;
			}
		}
		invalidate();
	}

	@Override
	protected void recalculateAfterCenterOrZoomChanged(boolean zoomChanged) {
		// Normalizes each field's points, normalizes samples only while visible, and then rebuilds
		// everything through recalculateAfterMove.
		for (ArrayList<GpsPointEx> item: this.fieldsPoints){
			for (int i = 0; i < item.size(); i++) {
				normalizePoint(item.get(i));
			}
		}

		if (shouldShowSamples()) {
			for (int i = 0; i < samples.size(); i++) {
				normalizePoint(samples.get(i));
			}
		}

		if (currentPosition != null) {
			normalizePoint(currentPosition);
		}

		recalculateAfterMove();
	}
	
}
