/*
 * Draws a field as a pre-rendered fertilization colour map with the current GPS position on top.
 * setData loads the field outline from DataStorage and centres on it. The first window focus then
 * picks a zoom that fits the outline and calls initBitmap, which samples the helper's colour
 * inside the polygon into a bitmap anchored at the outline's top-left screen corner. Each position
 * fix recentres there and renormalizes the stored corner and position, while panning only shifts
 * them by moveVector before redrawing.
 */
package dalrozo.agro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import dalrozo.agro.dao.Field;
import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.logic.FertilizationHelper;
import dalrozo.agro.logic.GpsHelper;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Params;
import dalrozo.agro.logic.data.Settings;

public class FertilizerView extends FieldView {

  protected FertilizationHelper helper;
  protected GpsPointEx topLeft; // lewy górny podstawowy
  protected GpsPointEx topLeftMoved; // lewy górny przesunięty
  protected GpsPointEx currentPositionMoved; // pozycja przesunięta

  private Bitmap bitmap; // mapa pola
  protected GpsPointEx lastCenterPoint;

  public FertilizerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public FertilizerView(Context context) {
    super(context);
    init(context);
  }

  @Override
  protected void init(Context context) {
    super.init(context);
  }

  /**
   * Must run before the view gains focus, since onWindowFocusChanged and initBitmap read points
   * and center; the field outline is appended to points rather than replacing them.
   */
  public void setData(FertilizationHelper helper) {
    this.helper = helper;
    Field field = DataStorage.getInstance().getField(Params.get().FieldId);
    for (int i = 0; i < field.Location.size(); i++) {
      GpsPointEx point = new GpsPointEx(field.Location.get(i));
      points.add(point);
    }
    setCenter(GpsHelper.getCenter(points));
    lastCenterPoint = center;
  }

  @Override
  public void onDraw(Canvas canvas) {
    canvas.drawColor(Settings.getInstance().getColor(Settings.ColorType.FieldBackground));
    if (!isInEditMode()) {
      if (bitmap != null) {
        canvas.drawBitmap(bitmap, (float) topLeftMoved.x, (float) topLeftMoved.y, null);
      }

      // pozycja
      if (currentPositionMoved != null) {
        canvas.drawCircle((float) currentPositionMoved.x, (float) currentPositionMoved.y, 5, currentPositionPaint);
      }
    }
  }

  // metody protected
  protected void initBitmap() {
    // Rebuilding the map starts panning over, so a drag made before a zoom change is dropped.
    moveVector = new GpsPointEx(); // initialize
    lastVector = new GpsPointEx(); // initialize

    // pobierz granice gps
    topLeft = new GpsPointEx();
    GpsPointEx bottomRight = new GpsPointEx();
    GpsHelper.getRectPosition(points, topLeft, bottomRight);
    normalizePoint(topLeft);
    normalizePoint(bottomRight);
    // topLeft and bottomRight now hold screen pixels, so the bitmap is exactly the outline's
    // bounding box at the current zoom; Bitmap.createBitmap throws if either side is zero.
    int width = (int) (bottomRight.x - topLeft.x);
    int height = (int) (bottomRight.y - topLeft.y);

    // zwolnij pamięć starej bitmapy
    if (bitmap != null) {
      bitmap.recycle();
      bitmap = null;
    }

    // utwórz mapę
    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

    GpsPointEx point = new GpsPointEx();
    // The colour is sampled only every 5th pixel in each direction to keep this loop short, and
    // each sample fills its 5 by 5 block.
    int pixelSize = 5;
    int pixels[] = new int[width * height];
    for (int y = pixelSize; y < height; y += pixelSize) { // zapełnij mapę całą
      for (int x = pixelSize; x < width; x += pixelSize) {
        point.x = topLeft.x + x;
        point.y = topLeft.y + y;
        // The pixel is turned back into latitude/longitude so the polygon test and the colour
        // lookup work in GPS units, not screen units.
        denormalizePoint(point);
        if (GpsHelper.pointInPolygon(points, point, 0)) {
          int color = helper.getColorInPoint(point);
          // Math.min clips blocks at the edge: with width 23 the sample at x 20 fills only columns
          // 20 to 22. Pixels outside the polygon keep the array's default 0.
          for (int by = y; by < Math.min(y + pixelSize, height); by++)
            for (int bx = x; bx < Math.min(x + pixelSize, width); bx++)
              pixels[by * width + bx] = color;
        }
      }
    }
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    // A null bitmap means no map has been built yet, so this runs on the first focus only and fits
    // the zoom to the view's current width and height.
    if (bitmap == null) {
      zoomIndex = GpsHelper.getAccurateZoomLevel(points, getWidth(), getHeight());
      recalculateAfterCenterOrZoomChanged(true);
    }
  }

  @Override
  protected void recalculateAfterMove() {
    // oblicz pozycję z uwzględnieniem ruchu
    if (currentPosition != null) {
      currentPositionMoved = currentPosition.add(moveVector);
    }
    if (topLeft != null) {
      topLeftMoved = topLeft.add(moveVector);
    }

    invalidate(); // wymuszamy przerysowanie
  }

  @Override
  protected void recalculateAfterCenterOrZoomChanged(boolean zoomChanged) {
    // oblicz wszystkie pozycje
    if (currentPosition != null) {
      // normalizePoint recomputes x and y from latitude/longitude against the new center and zoom,
      // so repeated calls do not accumulate.
      normalizePoint(currentPosition);
    }
    if (topLeft != null) {
      normalizePoint(topLeft);
    }
    if (zoomChanged) {
      initBitmap(); // przelicz bitmapę
    }

    recalculateAfterMove();
  }

  @Override
  protected void clicked(GpsPointEx gpsPoint) {
    // kliknięcie nie wpływa
  }

  @Override
  public void positionChanged(GpsPointEx position) {
    currentPosition = position;
    if (currentPosition != null) {
      // Each fix becomes the view centre; the bitmap is not rebuilt because zoom is unchanged,
      // only its corner is moved.
      lastCenterPoint = position;
      setCenter(position);
      recalculateAfterCenterOrZoomChanged(false);
    }
  }
}
