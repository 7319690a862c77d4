/*
 * A named position with its list of GPS points. The copy constructor shares the same Position and
 * Points objects, so changes to that list show in both stations.
 */
package dalrozo.agro.dao;

import java.io.Serializable;
import java.util.List;

public class Station implements Serializable {

  private static final long serialVersionUID = 1L;

  public String Name;
  public GpsPoint Position;

  public List<GpsPoint> Points;

  public Station(String name, GpsPoint position, List<GpsPoint> points) {
    this.Name = name;
    this.Position = position;
    this.Points = points;
  }
  
  public Station(Station station) {
    this.Name = station.Name;
    this.Position = station.Position;
    this.Points = station.Points;
  }

}
