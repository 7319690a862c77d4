/*
 * Lets the user measure a new field by adding GPS fixes as polygon corners, drawing the outline
 * and the current position and tracking the enclosed area. addPoint either sums fixes for
 * averaging or appends a point that GpsHelper accepts, recomputing the area on a closed copy of
 * the list. Every position fix recentres the view there. Points are kept in screen pixels through
 * normalizePoint, and panning only shifts them by moveVector when the contour path is rebuilt.
 */
package dalrozo.agro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.logic.GpsHelper;
import dalrozo.agro.logic.data.Settings;

public class NewFieldView extends FieldView {

  private Path fieldCountour = new Path(); // kontur pola

  // bieżąca pozycja
  protected GpsPointEx currentPositionMoved; // pozycja przesunięta
  // uśrednianie pozycji
  protected GpsPointEx middlePoint; // suma uśrednianych punktów
  /**
   * Number of fixes summed into middlePoint; 0 means no averaging is in progress.
   */
  protected int middlePointsCount; // liczba uśrednianych punktów
  // pomiar
  protected double area = 0; // obszar pomierzony

  public NewFieldView(Context context) {
    super(context);
    init(context);
  }

  public NewFieldView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  @Override
  protected void init(Context context) {
    super.init(context);
  }

  @Override
  public void onDraw(Canvas canvas) {
    // podkład
    canvas.drawColor(Settings.getInstance().getColor(Settings.ColorType.FieldBackground));
    if (!isInEditMode()) {
      // pole
      if (fieldCountour != null) {
        canvas.drawPath(fieldCountour, countourPaint);
      }
      // pozycja
      if (currentPositionMoved != null) {
        canvas.drawCircle((float) currentPositionMoved.x, (float) currentPositionMoved.y, 5, currentPositionPaint);
      }
    }
  }

  @Override
  protected void recalculateAfterMove() {
    // oblicz kontur pola
    fieldCountour.reset(); // zacznij od początku
    // lineTo only joins consecutive points, so the closing edge back to the first point is not
    // part of the drawn outline.
    for (int i = 0; i < points.size(); i++) {
      GpsPointEx point = points.get(i).add(moveVector);
      if (i == 0) {
        fieldCountour.moveTo((float) point.x, (float) point.y);
      } else {
        fieldCountour.lineTo((float) point.x, (float) point.y);
      }
    }

    // oblicz pozycję z uwzględnieniem ruchu
    if (currentPosition != null) {
      currentPositionMoved = currentPosition.add(moveVector);
    }
    invalidate();
  }

  @Override
  protected void recalculateAfterCenterOrZoomChanged(boolean zoomChanged) {
    // dla wszystkich punktów oblicz pozycję na ekranie
    for (int i = 0; i < points.size(); i++) {
      normalizePoint(points.get(i));
    }
    // oblicz pozycję aktualną
    if (currentPosition != null) {
      normalizePoint(currentPosition);
    }
    recalculateAfterMove();
  }

  @Override
  protected void clicked(GpsPointEx gpsPoint) {
    // kliknięcie nie wpływa, punkty dodawane są z pozycji
  }

  @Override
  public void positionChanged(GpsPointEx position) {
    currentPosition = position;
    if (currentPosition != null) {
      setCenter(position);
      recalculateAfterCenterOrZoomChanged(false);
    }
  }

  public void clearPoints() {
    points.clear();
    area = 0;
    recalculateAfterMove();
  }

  public boolean addPoint(GpsPointEx gpsPoint) {
    return addPoint(gpsPoint, false);
  }

  public double getArea() {
    return area;
  }

  public boolean addPoint(GpsPointEx gpsPoint, boolean middleStartOrEnd) {
    // sprawdź czy punkt może być dodany do obszaru
    // i dodaj do listy aktualnych punktów
    boolean result = true; // od razu zakładaj że można dodać

    // w trybie uśredniania punkty są sumowane
    if (middleStartOrEnd) {
      // The first averaged fix starts a fresh sum, so the sum from an earlier, finished averaging
      // run is discarded.
      if (middlePointsCount == 0) {
        middlePoint = new GpsPointEx(gpsPoint);
      } else {
        middlePoint = middlePoint.add(gpsPoint);
      }
      middlePointsCount++;
    } else { // dodanie punktu
      if (middlePointsCount > 0) { // użyj średniej
        // The average replaces the passed point: three fixes summed into middlePoint are divided
        // by 3, and that mean is tested and stored.
        gpsPoint = middlePoint.div(middlePointsCount);
        // resetuj
        middlePointsCount = 0;
      }
      result = GpsHelper.canBeAddedToRegion(points, gpsPoint);
      if (result) {
        // trzeba pamiętać o ostatniej linii
        points.add(gpsPoint);
        // Area is computed on a copy closed with the first point, so points stays open; corners A,
        // B, C are measured as A, B, C, A.
        ArrayList<GpsPointEx> temp = (ArrayList<GpsPointEx>) points.clone();
        temp.add(temp.get(0));
        area = GpsHelper.getArea(temp);
        recalculateAfterCenterOrZoomChanged(false);
      }
    }
    // zmiana kolorowania pozycji
    Settings settings = Settings.getInstance();
    // The default colour marks a rejected point, and averaging or an accepted add override it; in
    // averaging mode result stays true.
    currentPositionPaint.setColor(settings.getColor(Settings.ColorType.FieldPositionOut));
    if (middleStartOrEnd) {
      currentPositionPaint.setColor(settings.getColor(Settings.ColorType.FieldPositionAvg));
    } else if (result) {
      currentPositionPaint.setColor(settings.getColor(Settings.ColorType.FieldPositionToAdd));
    }
    return result;
  }

  public void removeLastPoint() {
    if (points.size() > 0) {
      points.remove(points.size() - 1);
      area = 0;
      // Fewer than three remaining points enclose no area, so it stays 0; the kept points are
      // already in screen pixels, so no renormalizing is needed.
      if (points.size() > 2) {
        ArrayList<GpsPointEx> temp = (ArrayList<GpsPointEx>) points.clone();
        temp.add(temp.get(0));
        area = GpsHelper.getArea(temp);
      }
      recalculateAfterMove();
    }
  }

  public List<GpsPoint> getFieldContour() {
    List<GpsPoint> result;
    // Returns null below three corners; otherwise the closing point is appended to points itself,
    // so the returned contour ends with its first point again.
    if (points.size() < 3) { // za mało punktów
      result = null;
    } else {
      points.add(points.get(0)); // ostatnia linia
      result = new ArrayList<GpsPoint>();
      for (int i = 0; i < points.size(); i++) {
        result.add(new GpsPoint(points.get(i)));
      }
    }
    return result;
  }
}
