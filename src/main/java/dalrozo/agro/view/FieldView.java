package dalrozo.agro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import dalrozo.agro.AgroConfig;
import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.logic.GpsHelper;
import dalrozo.agro.logic.data.Settings;

/**
 * Base view that maps GPS points to pixels around center at the zoom level and pans them by
 * dragging.
 */
public abstract class FieldView extends View {

  protected Paint defaultPaint; // pamiętać aby zainicjować!
  protected Paint countourPaint; // rysowanie kształtu pola
  protected Paint currentPositionPaint; // rysowanie bieżącej pozycji
  protected GpsPointEx moveVector = new GpsPointEx(); // przesunięcie bieżące
  protected GpsPointEx lastVector = new GpsPointEx(); // przesunięcie po ostatnim przesuwaniu
  protected GpsPointEx clickStart = new GpsPointEx(); // punkt początkowy dotyku
  private boolean moving = false; // czy aktualnie w trakcie przesuwania
  public ArrayList<GpsPointEx> points = new ArrayList<GpsPointEx>();
  public GpsPointEx currentPosition = null;
  public GpsPointEx center = null;
  // bieżący poziom Zoom
  public int zoomIndex = 0;
  private static final float TOUCH_TOLERANCE = 15;

  public FieldView(Context context) {
    super(context);
    init(context);
  }

  public FieldView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  protected void init(Context context) {
    Settings settings = Settings.getInstance();

    defaultPaint = new Paint(Paint.DITHER_FLAG);
    defaultPaint.setAntiAlias(true); // włącz antialiasing
    defaultPaint.setDither(true);
    defaultPaint.setColor(settings.getColor(Settings.ColorType.FieldSample)); // domyślny kolor
    defaultPaint.setStyle(Paint.Style.STROKE); // brak wypełnienia, kreska
    defaultPaint.setStrokeJoin(Paint.Join.ROUND);
    defaultPaint.setStrokeCap(Paint.Cap.ROUND);

    countourPaint = new Paint(defaultPaint); // rysowanie kształtu pola
    countourPaint.setStrokeWidth(2); // linia 2px
    countourPaint.setColor(settings.getColor(Settings.ColorType.FieldBorder)); // i kolor

    currentPositionPaint = new Paint(defaultPaint); // do rysowania bieżącej pozycji
    currentPositionPaint.setStyle(Paint.Style.FILL_AND_STROKE); // wypełnienie i kreska
    currentPositionPaint.setColor(settings.getColor(Settings.ColorType.FieldPosition)); // i kolor
    currentPositionPaint.setStrokeWidth(2); // linia 2px
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
  }
 
  /*
   * convert gps data to screen position, center must be set first
   */
  
  public void normalizePoint(GpsPointEx point) {
    // Metres from center divided by a tenth of the zoom value and multiplied by 53.33 px; east is
    // to the right and, because screen y grows downwards, north is up.
    point.x = (GpsHelper.degreesToMeters(point.Lo) - center.x)
        / (AgroConfig.ZoomValues[zoomIndex] / 10)   // krok rysowania
        * AgroConfig.PixelsInOneCm // rozmiar pola w px
        + (getWidth() / 2);
    point.y = (center.y - GpsHelper.degreesToMeters(point.La))
        / (AgroConfig.ZoomValues[zoomIndex] / 10)
        * AgroConfig.PixelsInOneCm
        + (getHeight() / 2);
  }

  /**
   * revert gps data (translate, scale)
   */
  
  public void denormalizePoint(GpsPointEx point) {
    // Exact inverse of normalizePoint with the same center, zoomIndex and view size; changing one
    // needs the same change in the other.
    point.Lo = GpsHelper.metersToDegrees((point.x - getWidth() / 2) 
        * (AgroConfig.ZoomValues[zoomIndex] / 10) 
        / AgroConfig.PixelsInOneCm
        + center.x);
    point.La = GpsHelper.metersToDegrees((getHeight() / 2 - point.y) 
        * (AgroConfig.ZoomValues[zoomIndex] / 10) 
        / AgroConfig.PixelsInOneCm
        + center.y);
  }

  /**
   * definiuje gdzie "zerowy" punkt jest ... bez tego translacja i skalowanie nie ma podstawy
   */
  protected void setCenter(GpsPointEx position) {
    // A null position keeps the previous center, which may still be null, and normalizePoint then
    // throws.
    if (position == null) {
      return;
    }
    // oblicz zarówno w stopniach, jak i metrach
    center = new GpsPointEx(
      position.Lo, 
      position.La, 
      GpsHelper.degreesToMeters(position.Lo), 
      GpsHelper.degreesToMeters(position.La)
    );
  }

  // do nadpisania w klasach potomnych
  protected abstract void recalculateAfterMove();

  protected abstract void recalculateAfterCenterOrZoomChanged(boolean zoomChanged);

  protected abstract void clicked(GpsPointEx point);

  protected abstract void positionChanged(GpsPointEx position);

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    double x = event.getX();
    double y = event.getY();

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        moving = false;
        // Only x and y are used here; they are raw screen pixels, not degrees.
        clickStart = new GpsPointEx(0, 0, x, y); // nowy start, dla tego kliknięcia
        break;

      case MotionEvent.ACTION_MOVE:
        // Panning starts only past 15 px on either axis, so small finger jitter still counts as a
        // click.
        if ((Math.abs(x - clickStart.x) > TOUCH_TOLERANCE) 
            || (Math.abs(y - clickStart.y) > TOUCH_TOLERANCE)) {
          moving = true; // jakieś poruszenie
          // The pan adds the offset from touch start to the pan left by earlier drags.
          moveVector = lastVector.add(new GpsPointEx(0, 0, x, y).sub(clickStart));
          recalculateAfterMove();
        }
        break;

      case MotionEvent.ACTION_UP: // przesunięcie wyklucza kliknięcie
        if (!moving) {
          // The pan is removed first, so the click is mapped against unpanned screen positions.
          GpsPointEx clickPoint = new GpsPointEx(0, 0, x, y).sub(moveVector);
          denormalizePoint(clickPoint); // translacja i skalowanie na podstawowe jednostki
          clicked(clickPoint);
        }
        moving = false;
        // A copy is taken so a later change to moveVector cannot alter the saved starting offset.
        lastVector = new GpsPointEx(moveVector); // następnym "punktem startu" będzie ostatnie przesunięcie
        break;
    }

    return true; // handled
  }

  @Override
  protected abstract void onDraw(Canvas canvas);

  public void setZoomLevel(int zoomLevel) {
    if (isInEditMode()) {
      return;
    }
    zoomIndex = zoomLevel;
    // zoomIndex is not checked; a value outside ZoomValues throws in normalizePoint.
    recalculateAfterCenterOrZoomChanged(true);
  }

  public int calculateZoomLevel() {
    return GpsHelper.getAccurateZoomLevel(points, getWidth(), getHeight());
  }
}
