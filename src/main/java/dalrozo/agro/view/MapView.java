/*
 * Shows a stored map image stretched over a field's bounding box, and can keep the view centred on
 * the GPS position. setData copies the field outline, centres on it, reads the image from the
 * app's private files and fits it to the outline's screen rectangle. Every pan, recentre or zoom
 * recomputes that rectangle through prepareRect and redraws. The first position fix decides once
 * whether the view follows the position at all.
 */
package dalrozo.agro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.logic.GpsHelper;
import dalrozo.agro.logic.Logger;

public class MapView extends FieldView {
  public static final float MAP_SCALE = 2000f;
  private Bitmap image;
  private RectF rect = new RectF();
  private GpsPointEx topLeftPoint;
  private GpsPointEx bottomRightPoint;
  protected boolean shouldFollowPosition = true; // czy pozycja ma być zawsze na środku
  protected boolean positionChecked = false; // sprawdzono odległość

  public MapView(Context context) {
    super(context);
    init(context);
  }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  @Override
  protected void init(Context context) {
    super.init(context);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The bitmap is recycled when the view leaves the window, after which onDraw draws nothing.
    if (image != null) {
      image.recycle();
    }
    image = null;
  }

  // metody public
  public void setData(String fileName, GpsPointEx location, List<GpsPointEx> fieldPoints) {
    // punkty
    points = new ArrayList<GpsPointEx>(fieldPoints); // prawdziwe wierzchołki
    // zakres
    GpsPointEx centerPoint = GpsHelper.getCenter(fieldPoints); // wyśrodkowanie
    setCenter(centerPoint);
    topLeftPoint = new GpsPointEx();
    bottomRightPoint = new GpsPointEx();
    GpsHelper.getRectPosition(fieldPoints, topLeftPoint, bottomRightPoint);
    normalizePoint(topLeftPoint);
    normalizePoint(bottomRightPoint);

    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inTempStorage = new byte[16 * 1024 + 14 * 1024]; // bufor
    opt.inJustDecodeBounds = true;

    FileInputStream inputStream = null;
    try {
      // If the file cannot be opened or decoded, the error is only logged and image stays null, so
      // the view shows no map.
      inputStream = this.getContext().openFileInput(fileName);
      image = BitmapFactory.decodeStream(inputStream);
      prepareRect();
    } catch (Exception ex) {
      Logger.e(ex);
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException ex) {
          Logger.e(ex);
        }
      }
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (!isInEditMode() && image != null) { // w trybie edycji mapy nie ma
      // A null source rectangle draws the whole image scaled into rect, so its corners line up
      // with the field's bounding box.
      canvas.drawBitmap(image, null, rect, null);
    }
  }

  // event listener
  @Override
  protected void clicked(GpsPointEx gpsPoint) {
    // w widoku bez reakcji
  }

  @Override
  public void positionChanged(GpsPointEx position) {
    // The check runs only on the first fix and positionChecked is never cleared, so if that fix is
    // judged far from the field with a 1 km tolerance the view never follows the position.
    if (!positionChecked) {
      // najpierw sprawdź czy pozycja ma szansę być widoczna na mapie
      shouldFollowPosition = !GpsHelper.isFarFromField(points, position, GpsHelper.metersToDegrees(1000)); // 1 km
      positionChecked = true;
    }
    // powinno być widoczne
    if (shouldFollowPosition) {
      setCenter(position);
      recalculateAfterCenterOrZoomChanged(false);
    }
  }

  @Override // po przesunięciu pola obrazowego
  protected void recalculateAfterMove() {
    prepareRect();
    invalidate();
  }

  @Override
  protected void recalculateAfterCenterOrZoomChanged(boolean zoomChanged) {
    prepareRect();
    invalidate(); // trzeba przerysować
  }

  protected void prepareRect() {
    // Corners are renormalized each time because center or zoom may have changed since setData;
    // moveVector then adds the current pan in pixels.
    normalizePoint(topLeftPoint);
    normalizePoint(bottomRightPoint);

    rect.left = (float) (topLeftPoint.x + moveVector.x);
    rect.top = (float) (topLeftPoint.y + moveVector.y);
    rect.right = (float) (bottomRightPoint.x + moveVector.x);
    rect.bottom = (float) (bottomRightPoint.y + moveVector.y);
  }
}
