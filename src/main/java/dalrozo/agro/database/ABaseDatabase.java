package dalrozo.agro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base helper that maps DAO classes to SQLite tables through the Table objects in tables[]. A
 * subclass has to fill tables[] before the database is first opened, because onCreate and every
 * lookup loop over it.
 */
public abstract class ABaseDatabase extends SQLiteOpenHelper {

	protected Table[] tables = null;
	protected SQLiteDatabase database;
	protected boolean loadError = false;
	protected boolean debugMode = false;

	protected ABaseDatabase(Context context, String name, int version) {
		super(context, name, null, version);
	}

	/**
	 * Opens the writable database once and reuses it. It is synchronized so that two threads
	 * cannot both see null and open it twice.
	 */
	protected synchronized SQLiteDatabase getDatabase() {
		if (database == null)
			database = this.getWritableDatabase();
		return database;
	}

	@Override
	public synchronized void close() {
		Log.i("Agro", "Database close");
		super.close();
		database = null;
	}

	@Override
	protected void finalize() throws Throwable {
		Log.i("Agro", "Database finalize");
		super.finalize();
	}

	/**
	 * Creates database from table template, and during this creating using
	 * tables[] array with Table objects
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The first failed CREATE stops the loop, and the tables after it are not created. Setting
		// loadError makes every later public call return at once with -1, null or nothing.
		try {
			for (Table table : tables) {
				db.execSQL(table.getCreateQuery());
			}
		} catch (Exception e) {
			Log.e("Agro", e.getMessage());
			loadError = true;
		}
	}

	/**
	 * Upgrades the database, implemented by subclasses
	 */
	@Override
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion);

	/**
	 * Returns the Table for the given DAO class, which table is found in
	 * tables[] array
	 * 
	 * @see onCreate
	 */
	protected Table getTable(Class<?> daoClass) throws Exception {
		// A linear search matched on exact class equality, so a subclass of a registered DAO class
		// finds no table. The cost grows with the number of tables on every call.
		for (Table table : tables) {
			if (table.getDaoClass().equals(daoClass))
				return table;
		}
		throw new Exception(String.format(
				"There is no table for DAO: %s", daoClass));
	}

	/**
	 * Delete one object form database
	 * 
	 * @param daoObject
	 *            - object to delete, identified by its Id
	 */
	public <T> void delete(T daoObject) {
		if (loadError)
			return;

		try {
			Table table = getTable(daoObject.getClass());

			// The getter name comes from the Id column, so an ItemDao object resolves to getId.
			// Its long result is boxed on invoke, which is why the cast goes to Long.
			String getterName = String.format("get%s", table.getIdColumn());
			Method idGetter = daoObject.getClass().getMethod(getterName);
			long id = (Long) idGetter.invoke(daoObject);
			if (debugMode)
				Log.i("Agro", String.format(Locale.ENGLISH,
						"DELETE FROM %s: %d ", table.getName(), id));
			// The id is passed as a bound argument to the "Id = ?" clause, so it is never put into
			// the SQL text.
			getDatabase().delete(table.getName(), table.getWhereIdQuery(),
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			Log.e("Agro", e.getMessage());
		}
	}

	/**
	 * Delete many rows form table related to given DAO class
	 * 
	 * @param daoClass
	 *            DAO class
	 * @param ids
	 *            list of identity numbers to delete
	 */
	public void deleteByIds(Class<?> daoClass, List<Long> ids) {
		// Copies the list into a primitive array, unboxing each element. The empty-list case is
		// handled by the array overload.
		long[] pickedIndex = new long[ids.size()];
		for (int i = 0; i < ids.size(); i++)
			pickedIndex[i] = ids.get(i);
		deleteByIds(daoClass, pickedIndex);
	}

	/**
	 * Delete many form table related to given object
	 * 
	 * @param daoClass
	 *            DAO class
	 * @param ids
	 *            table of identity numbers to delete
	 */
	public void deleteByIds(Class<?> daoClass, long[] ids) {
		// An empty array returns early. This matters because getWhereIdsQuery reads ids[0] and
		// would fail on an empty array.
		if (loadError || ids.length == 0)
			return;
		try {
			Table table = getTable(daoClass);
			if (debugMode) {
				// The list is built only for the log message. For ids {3, 7, 9} it gives "3,7,9".
				String idList = String.valueOf(ids[0]);
				for (int i = 1; i < ids.length; i++)
					idList += String.format(",%d", ids[i]);

				Log.i("Agro",
						String.format("DELETE FROM %s: %s", table.getName(),
								idList));
			}
			// The ids are written into the IN clause as literal numbers, with no bound arguments.
			// This is why selectionArgs is null here.
			getDatabase()
					.delete(table.getName(), table.getWhereIdsQuery(ids), null);
		} catch (Exception e) {
			Log.e("Agro", e.getMessage());
		}
	}

	/**
	 * Delete one row from table related with DAO class
	 * 
	 * @param daoClass
	 *            DAO class
	 * @param id
	 *            identity value of row to delete
	 */
	public void deleteById(Class<?> daoClass, long id) {
		if (loadError)
			return;

		try {
			Table table = getTable(daoClass);
			if (debugMode)
				Log.i("Agro", String.format(Locale.ENGLISH,
						"DELETE FROM %s: %d", table.getName(), id));
			getDatabase().delete(table.getName(), table.getWhereIdQuery(),
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			Log.e("Agro", e.getMessage());
		}
	}

	/**
	 * Removes all rows in table
	 * 
	 * @param daoClass DAO class  
	 */
	public void deleteAll(Class<?> daoClass) {
		if (loadError)
			return;

		try {
			Table table = getTable(daoClass);
			if (debugMode)
				Log.i("Agro", String.format(Locale.ENGLISH, "DELETE FROM %s: ALL", table.getName()));		
			// A null where clause makes SQLiteDatabase.delete remove every row in the table.
			getDatabase().delete(table.getName(), null, null);
		} catch (Exception e) {
			Log.e("Agro", e.getMessage());
		}
	}

	/**
	 * Add single record to database table
	 * 
	 * @param daoClass
	 *            DAO class
	 * @param daoObject
	 *            actuall DAO object
	 * @return identity number of inserted object
	 */
	public long add(Class<?> daoClass, Object daoObject) {
		if (loadError)
			return -1;

		try {
			Table table = getTable(daoClass);
			if (debugMode)
				Log.i("Agro", String.format("INSERT TO %s", table.getName()));
			// insert returns the new row id, or -1 when SQLite rejects the row. An exception also
			// gives -1, so callers cannot tell the two apart.
			return getDatabase().insert(table.getName(), null,
					table.objectToValues(daoObject));
		} catch (Exception e) {
			Log.e("Agro", e.getMessage());
			return -1;
		}
	}

	/**
	 * Update one record in database table
	 * 
	 * @param daoClass
	 *            DAO class
	 * @param daoObject
	 *            actuall DAO object
	 * @return number of updated table rows
	 */
	public long update(Class<?> daoClass, Object daoObject) {
		if (loadError)
			return -1;

		try {
			Table table = getTable(daoClass);
			ContentValues values = new ContentValues();
			// The same call fills values with the non-id columns and returns the id. The id is
			// used only in the WHERE clause and is never written as a column.
			long id = table.objectToValues(daoObject, values);
			if (debugMode)
				Log.i("Agro", String.format(Locale.ENGLISH,
						"UPDATE FROM %s: %d", table.getName(), id));
			return getDatabase().update(
					table.getName(),
					values,
					table.getWhereIdQuery(),
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			Log.e("Agro", e.getMessage());
			return -1;
		}
	}

	/**
	 * Selects all record from table
	 * 
	 * @param daoClass
	 *            DAO class
	 * @return list of all table record or null if the database failed to load
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> selectAll(Class<?> daoClass) {
		// All query parts are null, which gives an unfiltered, unordered SELECT over every column.
		return (List<T>) select(daoClass, null, null, null, null, null, null);
	}

	/**
	 * Selects records of the DAO class matching the given query parts; on
	 * error the records read so far are returned
	 */
	public <T> List<T> select(Class<?> daoClass, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		// Returns null only when the database failed to load. Any other failure returns the list
		// as filled so far, which may be empty or partial.
		if (loadError)
			return null;

		List<T> daoList = new ArrayList<T>();

		Cursor queryCursor = null;
		try {
			Table table = getTable(daoClass);
			if (debugMode)
				Log.i("Agro",
						String.format("SELECT MANY FROM %s", table.getName()));
			// Columns are requested in the order of getColumnsName. cursorToObject reads by
			// position, so the two must stay in the same order.
			queryCursor = getDatabase().query(table.getName(),
					table.getColumnsName(), selection, selectionArgs, groupBy,
					having, orderBy, limit);

			// For an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// body never runs.
			queryCursor.moveToFirst();
			while (queryCursor.isAfterLast() == false) {
				T daoObject = (T) table.cursorToObject(queryCursor);
				daoList.add(daoObject);
				queryCursor.moveToNext();
			}
		} catch (Exception e) {
			Log.e("Agro", e.getMessage());
		} finally {
			// The cursor is closed in every case, including when the query or a conversion throws.
			if (queryCursor != null)
				queryCursor.close();
		}
		return daoList;
	}

	/**
	 * Selects only singe object by identity number
	 * 
	 * @param daoClass
	 *            DAO class
	 * @param id
	 *            identity number
	 * @return table record or null if error was occurred
	 */
	@SuppressWarnings("unchecked")
	public <T> T selectById(Class<?> daoClass, long id) {
		if (loadError)
			return null;

		T daoObject = null;
		Cursor queryCursor = null;
		try {
			Table table = getTable(daoClass);
			if (debugMode)
				Log.i("Agro", String.format(Locale.ENGLISH, "SELECT FROM %s: %d", table.getName(), id));
			queryCursor = getDatabase().query(table.getName(),
					table.getColumnsName(), table.getWhereIdQuery(),
					new String[] { String.valueOf(id) }, null, null, null);
			// When no row matches, moveToFirst fails and cursorToObject throws on reading. The
			// catch then yields null.
			queryCursor.moveToFirst();
			daoObject = (T) table.cursorToObject(queryCursor);
		} catch (Exception e) {
			Log.e("Agro", e.getMessage());
			daoObject = null;
		} finally {
			if (queryCursor != null)
				queryCursor.close();
		}
		return daoObject;
	}

	/**
	 * Returns count of record in table
	 * 
	 * @param daoClass
	 *            DAO class
	 * @return count of records
	 */
	public long count(Class<?> daoClass) {
		if (loadError)
			return -1;

		try {
			Table table = getTable(daoClass);
			if (debugMode)
				Log.i("Agro", String.format("COUNT FROM %s", table.getName()));			
			// The compiled statement runs SELECT COUNT(*), and simpleQueryForLong reads its single
			// value.
			SQLiteStatement statment = getDatabase().compileStatement(
					table.getCountQuery());
			try {
				return statment.simpleQueryForLong();
			} finally {
				statment.close();
			}
		} catch (Exception e) {
			Log.e("Agro", e.getMessage());
			return -1;
		}
	}
}
