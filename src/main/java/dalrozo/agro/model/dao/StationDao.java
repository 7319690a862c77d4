/*
 * Plain record for one station: a name, a latitude/longitude position and a time, kept in public
 * db-prefixed fields behind getters and setters and registered as a table in AgroDatabase.
 */
package dalrozo.agro.model.dao;

import dalrozo.agro.database.ItemDao;

public class StationDao extends ItemDao {
  public String dbName;
  public double dbLa; // latitude
  public double dbLo; // longitude
  public long dbTime; // data dodania

  public StationDao() {
  }

  public String getName() {
    return dbName;
  }

  public void setName(String name) {
    this.dbName = name;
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
}
