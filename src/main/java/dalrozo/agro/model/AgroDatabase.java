/*
 * Holds the app's single SQLite database of stations and their GPS points, built on a base helper
 * that takes a table list made from the two DAO classes. Callers run init once, then reach the
 * same object through getInstance and query it with getLastStations and getStationPoints. A
 * failure while building the tables or upgrading is recorded in loadError, which init reports
 * back.
 */
package dalrozo.agro.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;

import dalrozo.agro.database.ABaseDatabase;
import dalrozo.agro.database.Table;
import dalrozo.agro.model.dao.GpsDao;
import dalrozo.agro.model.dao.StationDao;

public class AgroDatabase extends ABaseDatabase {

  private static final String DATABASE_NAME = "Agro.db";
  private static final int DATABASE_VERSION = 1;
  private static AgroDatabase instance = null;

  protected AgroDatabase(Context context) {
    super(context, DATABASE_NAME, DATABASE_VERSION);
    instance = this;
    try {
      tables = new Table[] { // tabele
          new Table(StationDao.class),
          new Table(GpsDao.class)
      };
    } catch (Exception ex) {
      Log.e("Agro", ex.toString());
      loadError = true;
    }
  }

  /**
   * Only the first call builds the database, so later calls ignore their context and debugMode and
   * only report whether loading failed; getInstance returns null until this has run.
   */
  public static boolean init(Context context, boolean debugMode) {
    if (instance == null) {
      instance = new AgroDatabase(context);
      instance.debugMode = debugMode;
    }

    return !instance.loadError;
  }

  public static AgroDatabase getInstance() {
    return instance;
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // aktualizacja bazy danych
    try {
      // With DATABASE_VERSION at 1 the drop branch runs only for a database older than version 1,
      // and onCreate then rebuilds the tables in both cases.
      if (oldVersion < 1) {
        Table tables[] = { // tabele
            new Table(StationDao.class),
            new Table(GpsDao.class)
        };
        for (Table table : tables) {
          db.execSQL(table.getDropQuery()); // skasuj tabelę
        }
      }
      onCreate(db); // utwórz
    } catch (Exception ex) {
      Log.e("Agro", ex.toString());
      loadError = true;
    }
  }

  // dane
  public List<StationDao> getLastStations(boolean all) {
    // zwraca 5 stacji jeśli all=false
    String limit = all ? "10000" : "5"; // liczba stacji
    List<StationDao> list = select(StationDao.class, null, null, null, null, "Id ASC", limit);
    return list;
  }

  public List<GpsDao> getStationPoints(long station) {
    // zwróć listę gpsów dla stacji
    List<GpsDao> list = select(GpsDao.class, "StationId = " + station, null, null, null, null, null);
    return list;
  }
}
