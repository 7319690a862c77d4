/*
 * Stores a GPS position with a time. Constructors take longitude before latitude, while toString
 * prints latitude first, and the two-argument constructor leaves Time at 0.
 */
package dalrozo.agro.dao;

import java.io.Serializable;

public class GpsPoint implements Serializable {

  private static final long serialVersionUID = 1L;

  public double La;
  public double Lo;
  public long Time;

  public GpsPoint(double lo, double la) {
    this.Lo = lo;
    this.La = la;
  }

  public GpsPoint(double lo, double la, long time) {
    this(lo, la);
    this.Time = time;
  }

  public GpsPoint(GpsPoint point) {
    this(point.Lo, point.La, point.Time);
  }

  public String toString() {
    String str = String.format("La: %f, Lo: %f", this.La, this.Lo);
    return str;
  }
}
