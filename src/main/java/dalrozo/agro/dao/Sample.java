/*
 * A measured point: a copy of a GpsPointEx, including x and y, plus Id, Value, Label and a Marked
 * flag.
 */
package dalrozo.agro.dao;

public class Sample extends GpsPointEx {

  private static final long serialVersionUID = 3439285541735386707L;

  public long Id;
  public double Value;
  public String Label;

  public boolean Marked = false;

  public Sample(GpsPointEx point, long id, String label) {
    super(point);
    Id = id;
    // Time is replaced by the creation time. Label defaults to the id as text, e.g. 7 gives "7",
    // unless a non-null label is passed.
    Time = System.currentTimeMillis();
    Label = String.valueOf(id);
    if (label != null)
      Label = label;
  }

  public Sample(GpsPointEx point, long id) {
    this(point, id, null);
  }

  public String toString() {
    String str = String.format("[La: %f, Lo: %f] [x: %f, y: %f] >> %f", La, Lo, x, y, Value);
    return str;
  }

}
