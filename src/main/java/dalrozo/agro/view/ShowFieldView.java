/*
 * Draws a single field on a map canvas: its boundary as a path, the current GPS position, and the
 * field's samples as labelled dots. It also lets the user select, move, add, mark, delete or
 * auto-generate samples. setData loads the field and sets the center;
 * recalculateAfterCenterOrZoomChanged normalizes the stored points, then recalculateAfterMove
 * shifts them by moveVector into the cached fieldCountour, currentPositionMoved and samplesMoved
 * that onDraw paints. Taps arrive through clicked, which acts on the one-shot action set by
 * setAction, and every change to the sample list goes through samplesChanged, which recomputes
 * positions, saves through DataStorage and redraws.
 */
package dalrozo.agro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import dalrozo.agro.AgroConfig;
import dalrozo.agro.dao.Field;
import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.dao.Sample;
import dalrozo.agro.logic.GpsHelper;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Settings;

public class ShowFieldView extends FieldView {

	/**
	 * Effect of the next click; clicked resets it to NoAction after a single use.
	 */
	public enum Action {
		NoAction, MoveSample, AddSample
	}

	/**
	 * Current position shifted by moveVector into view coordinates; null until a position has been
	 * received.
	 */
	protected GpsPointEx currentPositionMoved;

	/**
	 * Grid spacing in degrees, which also sets the hit radius because pointIsNear accepts points
	 * closer than half of it; generateSamples overwrites it with the spacing it settles on.
	 */
	private double distanceBetweenSamples;

	protected Paint markedSamplePaint;

	protected Paint nearestSamplePaint;

	protected Paint samplesPaint;

	protected Paint samplesTextPaint;

	protected Paint selectedSamplePaint;

	private Path fieldCountour = new Path();

	protected Action action = Action.NoAction;

	/**
	 * Whether GPS updates re-center the view; positionChanged decides it once, and positionChecked
	 * records that the decision has been made.
	 */
	protected boolean shouldFollowPosition = false;
	
	protected boolean positionChecked = false;

	protected Field field;

	/**
	 * Margin in degrees handed to pointInPolygon whenever a grid or tapped point is tested against
	 * the field.
	 */
	protected double fieldInnerMargin;

	/**
	 * Indexes into samples, with -1 meaning none; wherever both are read, the selection wins over
	 * the nearest sample.
	 */
	protected int selectedSampleIndex = -1;

	protected int nearestSampleIndex = -1;

	protected List<Sample> samples = new ArrayList<Sample>();

	/**
	 * Id for the next created sample; addSample increments it after each use.
	 */
	protected long sampleId = 1;

	/**
	 * Screen positions kept parallel to samples by index; a null entry is not drawn.
	 */
	protected GpsPointEx[] samplesMoved = new GpsPointEx[0];

	public ShowFieldView(Context context) {
		super(context);
		init(context);
	}

	public ShowFieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		Settings settings = Settings.getInstance();

		samplesPaint = new Paint(currentPositionPaint);
		samplesPaint.setColor(settings.getColor(Settings.ColorType.FieldSample));
		samplesPaint.setStrokeWidth(1);

		samplesTextPaint = new Paint(defaultPaint);

		selectedSamplePaint = new Paint(currentPositionPaint);
		selectedSamplePaint.setColor(settings.getColor(Settings.ColorType.FieldSampleSelected));

		nearestSamplePaint = new Paint(currentPositionPaint);
		nearestSamplePaint.setColor(settings.getColor(Settings.ColorType.FieldSampleNearest));

		markedSamplePaint = new Paint(currentPositionPaint);
		markedSamplePaint.setColor(settings.getColor(Settings.ColorType.FieldSampleMarked));

		// Sample spacing grows with the configured hectares per sample
		int metersBetweenSamples = Settings.getInstance().getGpsHectarsCountPerSample() * 40 + 55;
		// Worked example: 2 hectares per sample gives 2*40+55 = 135 meters, converted to degrees,
		// so a tap within about 67.5 meters of a sample hits it.
		this.distanceBetweenSamples = GpsHelper.metersToDegrees(metersBetweenSamples);
		this.fieldInnerMargin = GpsHelper.metersToDegrees(AgroConfig.FieldInnerMargin);
	}

	public void setData(Field field) {
		this.field = field;
		// samples refers to the field's own list, so every later edit changes field.Samples
		// directly and save persists it; a null list is replaced by a new empty one stored back on
		// the field.
		samples = field.Samples;
		if (samples == null) {
			field.Samples = samples = new ArrayList<Sample>();
		}
		// The next id is one past the highest existing id (ids 3, 7, 5 give 8); with no samples it
		// is 1.
		sampleId = 0;
		for (int i = 0; i < samples.size(); i++) {
			if (samples.get(i).Id > sampleId) {
				sampleId = samples.get(i).Id;
			}
		}
		sampleId++;

		// Boundary points are appended to points as GpsPointEx copies, and their center becomes
		// the view center.
		for (int i = 0; i < field.Location.size(); i++) {
			GpsPointEx p = new GpsPointEx(field.Location.get(i));
			points.add(p);
		}
		setCenter(GpsHelper.getCenter(points));
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Settings.getInstance().getColor(Settings.ColorType.FieldBackground));

		if (!this.isInEditMode()) {

			if (fieldCountour != null) {
				canvas.drawPath(fieldCountour, countourPaint);
			}

			if (currentPositionMoved != null) {
				canvas.drawCircle((float) currentPositionMoved.x, (float) currentPositionMoved.y, 5, currentPositionPaint);
			}

			// Paint priority is selected, then nearest, then marked, else the default sample
			// paint.
			if (this.shouldShowSamples()) {
				for (int i = 0; i < samplesMoved.length; i++) {
					Paint paint = samplesPaint;
					if (i == selectedSampleIndex) {
						paint = selectedSamplePaint;
					} else if (i == nearestSampleIndex) {
						paint = nearestSamplePaint;
					} else if (samples.get(i).Marked) {
						paint = markedSamplePaint;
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
		// Rebuilt on every move: the first point starts the path and the rest are joined with
		// straight lines.
		fieldCountour.reset();

		for (int i = 0; i < points.size(); i++) {
			GpsPointEx p = points.get(i).add(moveVector);
			if (i == 0) {
				fieldCountour.moveTo((float) p.x, (float) p.y);
			} else {
				fieldCountour.lineTo((float) p.x, (float) p.y);
			}
		}

		if (currentPosition != null) {
			currentPositionMoved = currentPosition.add(moveVector);
		}

		if (this.shouldShowSamples()) {
			// Reallocated only when the sample count changed, so indexes stay aligned with
			// samples.
			if (samplesMoved.length != samples.size()) {
				samplesMoved = new GpsPointEx[samples.size()];
			}

			for (int i = 0; i < samples.size(); i++) {
				GpsPointEx p = samples.get(i).add(moveVector);
				// A sample is left undrawn (null) when either shifted coordinate is negative, or
				// when x exceeds the width and y exceeds the height together.
				samplesMoved[i] = (p.x < 0 || p.y < 0 || (p.x > w && p.y > h)) ? null : p;
			}
		}
		invalidate();
	}

	@Override
	protected void recalculateAfterCenterOrZoomChanged(boolean zoomChanged) {
		// Samples are skipped while zoom hides them; the method ends in recalculateAfterMove so
		// the cached paths and positions match the new center or zoom.
		for (int i = 0; i < points.size(); i++) {
			normalizePoint(points.get(i));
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

	@Override
	protected void clicked(GpsPointEx click) {
		// NoAction toggles selection of the tapped sample, MoveSample moves the selected or
		// nearest sample to the tap, and AddSample adds one at the tap if it lies inside the field
		// margin.
		switch (action) {
		case NoAction:
			int index = getClickedSampleIndex(click);
			if (index != -1) {
				if (index == selectedSampleIndex) {
					selectedSampleIndex = -1;
				} else {
					selectedSampleIndex = index;
				}
				invalidate();
			}
			break;
		case MoveSample:
			Sample sample = getNearestOrSelectedSample();
			if (sample != null) {
				sample.Lo = click.Lo;
				sample.La = click.La;
				this.samplesChanged();
			}
			break;
		case AddSample:
			this.addSample(click, points, true);
			this.samplesChanged();
			break;
		}
		// One-shot: every click, whether it hit anything or not, returns the view to NoAction.
		action = Action.NoAction;
	}

	protected boolean pointIsNear(GpsPointEx a, GpsPointEx b) {
		// Plain Euclidean distance on raw longitude and latitude; offsets of 0.0003 and 0.0004
		// give 0.0005, compared against half the spacing.
		double distance = Math.sqrt(Math.pow(a.Lo - b.Lo, 2.0) + Math.pow(a.La - b.La, 2.0));
		return distance < (this.distanceBetweenSamples / 2.0);
	}

	@Override
	public void positionChanged(GpsPointEx point) {
		currentPosition = point;
		if (currentPosition != null) {
			// Follow mode is decided on the first non-null position only: follow when
			// isFarFromField says the point is within 1000 meters of the field; nothing in this
			// class clears positionChecked.
			if (!positionChecked){
				shouldFollowPosition = !GpsHelper.isFarFromField(points, point, GpsHelper.metersToDegrees(1000));
				positionChecked = true;
			}
			if (shouldFollowPosition) {
				setCenter(point);
				
				if (shouldShowSamples()) {
					setNearestSampleIndex(currentPosition);
				}

				this.recalculateAfterCenterOrZoomChanged(false);
			}
		}
	}

	/**
	 * Returns the first sample in list order inside the hit radius, not necessarily the closest;
	 * -1 when none is near.
	 */
	protected int getClickedSampleIndex(GpsPointEx click) {
		for (int i = 0; i < samples.size(); i++) {
			if (pointIsNear(click, samples.get(i))) {
				return i;
			}
		}
		return -1;
	}

	protected void setNearestSampleIndex(GpsPointEx point) {
		for (int i = 0; i < samples.size(); i++) {
			if (pointIsNear(point, samples.get(i))) {
				nearestSampleIndex = i;
				return;
			}
		}
		nearestSampleIndex = -1;
	}

	public Sample getNearestOrSelectedSample() {
		// Selection takes precedence over proximity; null when neither index is set.
		return (selectedSampleIndex != -1) ? samples.get(selectedSampleIndex) : (nearestSampleIndex != -1) ? samples.get(nearestSampleIndex) : null;
	}

	public void markSample() {
		Sample sample = getNearestOrSelectedSample();
		if (sample != null) {
			sample.Marked = !sample.Marked;
			save();
		}
	}

	public void deleteSample() {
		Sample sample = getNearestOrSelectedSample();
		if (sample != null) {
			// Indexes are adjusted before removal: a matching selection or nearest index goes to
			// -1, and a nearest index after the removed one drops by one so it still names the
			// same sample once the list shifts.
			if (selectedSampleIndex > -1 && sample == samples.get(selectedSampleIndex)) {
				selectedSampleIndex = -1;
			}
			if (nearestSampleIndex > -1 && nearestSampleIndex < samples.size() && sample == samples.get(nearestSampleIndex)) {
				nearestSampleIndex = -1;
			} else if (nearestSampleIndex > samples.indexOf(sample)) {
				nearestSampleIndex--;
			}
			samples.remove(sample);
			this.samplesChanged();
		}

	}

	/**
	 * Replaces all samples with a grid laid over the field's bounding rectangle, continuing ids
	 * from the stored maximum; a field without boundary points is left unchanged.
	 */
	public void generateSamples() {

		if (points.size() == 0) {
			return;
		}

		sampleId = DataStorage.getInstance().getMaxSampleId();
		samples.clear();
		selectedSampleIndex = nearestSampleIndex = -1;

		GpsPointEx vertexUR = new GpsPointEx();
		GpsPointEx vertexLL = new GpsPointEx();
		GpsHelper.getRectPosition(this.points, vertexUR, vertexLL);

		int hectarsCountPerSample = Settings.getInstance().getGpsHectarsCountPerSample();
		double hectarsInField = GpsHelper.getArea(points);
		// Worked example: 10.5 hectares at 2 per sample gives (int)5.25 + 1 = 6 expected samples.
		int expectedSamplesCount = (int) (hectarsInField / hectarsCountPerSample) + 1;

		// Widen the grid spacing until the grid holds no more than the expected number of samples
		int samplesCount = Integer.MAX_VALUE;
		// Spacing starts at 90 meters and grows 2 meters per round; each round counts the grid
		// points inside the field margin and stops once the count is at most the expected number.
		int metersBetweenSamples = 90;
		while (samplesCount > expectedSamplesCount) {
			samplesCount = 0;
			distanceBetweenSamples = GpsHelper.metersToDegrees(metersBetweenSamples);

			// Starting half a step in from vertexUR and stepping toward vertexLL places each grid
			// point at a cell center.
			for (double lo = vertexUR.Lo + distanceBetweenSamples / 2.0; lo < vertexLL.Lo; lo += distanceBetweenSamples) {
				for (double la = vertexUR.La - distanceBetweenSamples / 2.0; la > vertexLL.La; la -= distanceBetweenSamples) {

					GpsPointEx p = new GpsPointEx(lo, la, 0, 0);
					if (GpsHelper.pointInPolygon(points, p, fieldInnerMargin)) {
						samplesCount++;
					}
				}
			}
			// After this break samplesCount stays 0, so the grid pass below is skipped and the
			// center sample, added without the polygon test, is the only one.
			if (samplesCount==0){
				// Field too small for the grid: place a single sample at its center
				GpsPointEx p = GpsHelper.getCenter(this.points);
				this.addSample(p, this.points, false);
				break;
			}
			metersBetweenSamples += 2;
		}

		// Repeats the last counted grid with the final spacing and the same polygon test, so it
		// adds exactly the points that were counted.
		if (samplesCount > 0) {
			for (double lo = vertexUR.Lo + distanceBetweenSamples / 2.0; lo < vertexLL.Lo; lo += distanceBetweenSamples) {
				for (double la = vertexUR.La - distanceBetweenSamples / 2.0; la > vertexLL.La; la -= distanceBetweenSamples) {
					GpsPointEx p = new GpsPointEx(lo, la, 0, 0);
					this.addSample(p, this.points, true);
				}
			}
		}
		// Stores the advanced id so later generations continue the numbering.
		DataStorage.getInstance().setMaxSampleId(sampleId);
		this.samplesChanged();
	}

	public void setAction(Action action) {
		this.action = action;
	}

	protected void addSample(GpsPointEx point, List<GpsPointEx> points, boolean checkIfInPolygon) {
		if (!checkIfInPolygon || GpsHelper.pointInPolygon(points, point, fieldInnerMargin)) {
			samples.add(new Sample(point, sampleId));
			sampleId++;
		}
	}
	
	/**
	 * Positions are recomputed first, so samplesMoved matches the changed list before it is saved
	 * and redrawn.
	 */
	protected void samplesChanged(){
		this.recalculateAfterCenterOrZoomChanged(false);
		this.save();
		this.invalidate();
	}

	/**
	 * Samples are tracked and drawn only while zoomIndex is below 3.
	 */
	protected boolean shouldShowSamples() {
		return zoomIndex < 3;
	}

	public void save() {
		field.setAsChanged();
		DataStorage.getInstance().saveData();
	}
}
