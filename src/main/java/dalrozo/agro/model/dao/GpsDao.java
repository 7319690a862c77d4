package dalrozo.agro.model.dao;

import dalrozo.agro.database.ItemDao;

/**
 * punkt GPS należący do stacji
 */
public class GpsDao extends ItemDao {
  public double dbLa; // latitude
  public double dbLo; // longitude
  public long dbTime; // data dodania
  /**
   * Matches the "StationId" column used by getStationPoints.
   */
  public long dbStationId; // nr stacji, do której punkty są dodawane

  public GpsDao() {
  }

  public double getLa() {
    return dbLa;
  }

  public void setLa(double La) {
    this.dbLa = La;
  }

  public double getLo() {
    return dbLo;
  }

  public void setLo(double Lo) {
    this.dbLo = Lo;
  }

  public long getTime() {
    return dbTime;
  }

  public void setTime(long time) {
    this.dbTime = time;
  }

  public long getStationId() {
    return dbStationId;
  }

  public void setStationId(long stationId) {
    this.dbStationId = stationId;
  }

}
