/*
 * Holds the user's farmers, stations and mixtures. Each getter creates an empty list on first use,
 * so callers never get null back, while clearStations leaves a list that was never created alone.
 */
package dalrozo.agro.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserData implements Serializable {

  private static final long serialVersionUID = 1L;

  private List<Farmer> farmers;
  private List<Station> stations;
  private List<Mixture> mixtures;

  public void addStation(Station station) {
    getStations().add(station);
  }

  public void clearStations() {
    if (stations != null) {
      stations.clear();
    }
  }

  public List<Farmer> getFarmers() {
    if (farmers == null) {
      farmers = new ArrayList<Farmer>();
    }
    return farmers;
  }

  public List<Station> getStations() {
    if (stations == null) {
      stations = new ArrayList<Station>();
    }
    return stations;
  }

  public List<Mixture> getMixtures() {
    if (mixtures == null) {
      mixtures = new ArrayList<Mixture>();
    }
    return mixtures;
  }
  
  /**
   * Passing null is allowed; the next getFarmers call then replaces it with a new empty list.
   */
  public void setFarmers(List<Farmer> farmers) {
    this.farmers = farmers;
  }

}
