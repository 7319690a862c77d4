/*
 * Extends a GPS point with planar x and y values and adds component-wise arithmetic on all four
 * numbers. Each operation returns a new point and leaves both operands unchanged, and arithmetic
 * results carry Time 0.
 */
package dalrozo.agro.dao;

public class GpsPointEx extends GpsPoint {

  private static final long serialVersionUID = 1L;

  public GpsPointEx() {
    super(0.0, 0.0);
  }

  public GpsPointEx(double lo, double la, double x, double y) {
    super(lo, la);
    this.x = x;
    this.y = y;
  }

  public GpsPointEx(GpsPointEx point) {
    super(point);
    this.x = point.x;
    this.y = point.y;
  }

  /**
   * x and y stay 0 here, since a plain GpsPoint has none.
   */
  public GpsPointEx(GpsPoint point) {
    super(point);
  }

  public double x;
  public double y;

  public GpsPointEx add(GpsPoint point) {
    GpsPointEx result = null;
    if (point instanceof GpsPointEx) {
      GpsPointEx p = (GpsPointEx) point;
      result = new GpsPointEx(Lo + p.Lo, La + p.La, x + p.x, y + p.y);
    } else {
      // A plain GpsPoint operand zeroes x and y instead of keeping this point's values, e.g. x 3
      // plus a GpsPoint gives x 0.
      result = new GpsPointEx(Lo + point.Lo, La + point.La, 0.0, 0.0);
    }
    return result;
  }

  public GpsPointEx add(double d) {
    return new GpsPointEx(Lo + d, La + d, x + d, y + d);
  }

  public GpsPointEx sub(GpsPoint point) {
    GpsPointEx result = null;
    if (point instanceof GpsPointEx) {
      GpsPointEx p = (GpsPointEx) point;
      result = new GpsPointEx(Lo - p.Lo, La - p.La, x - p.x, y - p.y);
    } else {
      result = new GpsPointEx(Lo - point.Lo, La - point.La, 0.0, 0.0);
    }
    return result;
  }

  public GpsPointEx sub(double d) {
    return new GpsPointEx(Lo - d, La - d, x - d, y - d);
  }

  /**
   * This is plain double division, so a d of 0 yields infinities or NaN rather than an exception.
   */
  public GpsPointEx div(double d) {
    return new GpsPointEx(Lo / d, La / d, x / d, y / d);
  }

  public GpsPointEx mul(double d) {
    return new GpsPointEx(Lo * d, La * d, x * d, y * d);
  }

  public String toString() {
    String str = String.format("[La: %f, Lo: %f] [x: %f, y: %f]", this.La, this.Lo, this.x, this.y);
    return str;
  }

  public GpsPointEx abs() {
    return new GpsPointEx(Math.abs(Lo), Math.abs(La), Math.abs(x), Math.abs(y));
  }

}
