package dalrozo.agro.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Table class is responsible for creating database table basing on given DAO
 * object. One DAO object -> one Table class
 */
public class Table {

	/**
	 * Only fields whose names start with "db" become columns. The prefix is removed to form the
	 * column name, for example dbName becomes Name.
	 */
	protected final String DAO_FIELD_PREFIX = "db", DAO_ID_FIELD = "dbId";
	protected final String DB_ID_FIELD = "Id";

	/**
	 * Dates are stored as text in this pattern, for example "2020-01-05 14:03:00". The same
	 * formatter parses them back.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	private Class<?> daoClass;
	private String name;
	private String[] columnsName;
	private Column[] columns;

	/**
	 * Create table for given DAO object
	 * 
	 * @param daoClass
	 *            DAO object
	 * @throws Exception
	 */
	public Table(Class<?> daoClass) throws Exception {
		// Only a direct subclass of ItemDao is accepted. A class that extends another DAO class is
		// rejected.
		if (daoClass.getSuperclass() != ItemDao.class)
			throw new Exception("Class: " + daoClass.getName()
					+ " should extends ItemDao class!");

		this.daoClass = daoClass;
		// Every occurrence of "Dao" is removed, so a class named UserDao becomes the table User.
		this.name = daoClass.getSimpleName().replaceAll("Dao", "");

		boolean idFieldExist = false;
		List<Field> TableFields = new ArrayList<Field>();
		for (Field field : getAllFields(daoClass)) {
			if (!field.getName().startsWith(DAO_FIELD_PREFIX))
				continue;

			if (field.getName().equals(DAO_ID_FIELD)) {
				idFieldExist = true;
				// The id field is placed at index 0. getCreateQuery skips index 0 and writes its
				// own primary key definition, and cursorToObject depends on this column order.
				TableFields.add(0, field);
				continue;
			}
			TableFields.add(field);
		}

		if (!idFieldExist)
			throw new Exception("Id column has to be: " + DB_ID_FIELD);
		if (TableFields.size() == 0)
			throw new Exception(
					"DAO object should contains at least one property with prefix: "
							+ DAO_FIELD_PREFIX);

		columnsName = new String[TableFields.size()];
		columns = new Column[TableFields.size()];
		for (int i = 0; i < TableFields.size(); i++) {
			columns[i] = new Column(TableFields.get(i));
			columnsName[i] = columns[i].name;
		}
	}

	/**
	 * Collects declared fields from the class and all its superclasses. This is how dbId, which is
	 * declared in ItemDao, is found.
	 */
	protected static List<Field> getAllFields(Class<?> type) {		
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields())
			fields.add(field);

		if (type.getSuperclass() != null)
			fields.addAll(getAllFields(type.getSuperclass()));
		return fields;
	}

	public String getIdColumn() {
		return DB_ID_FIELD;
	}

	public String getName() {
		return name;
	}

	public Class<?> getDaoClass() {
		return daoClass;
	}

	/**
	 * Gets database column defined based on DAO type
	 * 
	 * @param type
	 *            kind of type
	 * @return database type
	 * @throws Exception
	 *             if type is not supported type
	 */
	protected String getColumnDbType(Class<?> type) throws Exception {
		String dbType;
		// Every non-id column is NOT NULL. A null String or Date value will make the insert fail.
		if (type == int.class || type == long.class || type == boolean.class)
			dbType = "INTEGER NOT NULL";
		else if (type == double.class || type == float.class)
			dbType = "REAL NOT NULL";
		else if (type == String.class)
			dbType = "TEXT NOT NULL";
		else if (type == java.util.Date.class)
			dbType = "DATETIME NOT NULL";
		else
			throw new Exception(String.format("Type %s not supported",
					type.getName()));
		return dbType;
	}

	/**
	 * Create SQL statement to create table specific for DAO object
	 * 
	 * @return SQL string statement
	 * @throws Exception
	 *             if column type is not supported
	 */
	public String getCreateQuery() throws Exception {
		// Id is always an AUTOINCREMENT primary key, so insert assigns it when no Id value is
		// supplied. objectToValues never puts Id into the values.
		String columnsStr = String.format("%s %s", DB_ID_FIELD,
				"INTEGER PRIMARY KEY AUTOINCREMENT");
		for (int i = 1; i < columns.length; i++)
			columnsStr += String.format(", %s %s", columns[i].name,
					getColumnDbType(columns[i].type));

		return String.format("CREATE TABLE %s (%s);", name, columnsStr);
	}
	
	public String getDropQuery() {
		return String.format("DROP TABLE IF EXISTS %s",
				name);
	}

	public String getCountQuery() {
		return String.format("SELECT COUNT(*) FROM %s",
				name);
	}

	public String getWhereIdQuery() {
		return String.format("%s = ?", DB_ID_FIELD);
	}
	
	public String getWhereIdsQuery(long[] ids) {
		// The caller must pass at least one id, because ids[0] is read unconditionally. For {4, 5}
		// this gives "Id IN (4,5)".
		String idList = String.valueOf(ids[0]);
		for (int i = 1; i < ids.length; i++)
			idList += "," + String.valueOf(ids[i]);

		return String.format("%s IN (%s)", DB_ID_FIELD, idList);
	}

	public String[] getColumnsName() {
		return columnsName;
	}

	/**
	 * Converts DAO object to ContentValues 
	 * 
	 * @param object DAO object
	 * @return ContentValues for selected object
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	protected ContentValues objectToValues(Object object)
			throws NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		ContentValues values = new ContentValues();
		objectToValues(object, values);
		return values;
	}
		
	/**
	 * Converts DAO object to ContentValues and returns identity number
	 * @param object DAO object
	 * @param values ContentValue for inserted values
	 * @return Identity column number
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	protected long objectToValues(Object object, ContentValues values)
			throws NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		// Stays 0 if no id column is found. Only the id getter's value is returned, and it is not
		// added to values.
		long id = 0;
		for (int i = 0; i < columns.length; i++) {
			Column column = columns[i];
			if (column.idColumn)
				id = (Long) column.getMethod.invoke(object);
			else {
				if (column.type == int.class || column.type == long.class)
					values.put(column.name, ((Number) column.getMethod
							.invoke(object)).longValue());
				if (column.type == boolean.class)
					values.put(column.name, ((Boolean) column.getMethod
							.invoke(object)) ? 1 : 0);
				if (column.type == double.class || column.type == float.class)
					values.put(column.name, ((Number) column.getMethod
							.invoke(object)).doubleValue());
				if (column.type == String.class)
					values.put(column.name, (String) column.getMethod
							.invoke(object));
				if (column.type == Date.class) {
					Date date = ((Date) column.getMethod.invoke(object));
					// The date is stored as text formatted with the table's pattern.
					values.put(column.name, dateFormat.format(date));
				}
			}
		}
		return id;
	}

	/**
	 * Converts table row to DAO object
	 * 
	 * @param cursor
	 *            Clursor points to actual table row
	 * @return DAO object
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws ParseException
	 */
	protected Object cursorToObject(Cursor cursor)
			throws InstantiationException, IllegalAccessException,
			NoSuchMethodException, IllegalArgumentException,
			InvocationTargetException, ParseException {
		// The DAO class needs an accessible no-argument constructor.
		Object object = (Object) daoClass.newInstance();

		for (int i = 0; i < columns.length; i++) {
			Column colum = columns[i];
			Object value = null;

			// Values are read by position, so column i must match column i of the query. Booleans
			// come back true only for the stored value 1.
			if (colum.type == int.class || colum.type == long.class)
				value = colum.type == int.class ? (Object) cursor.getInt(i) : cursor.getLong(i);
			if (colum.type == boolean.class)
				value = (cursor.getLong(i) == 1);
			if (colum.type == double.class || colum.type == float.class)
				value = colum.type == float.class ? (Object) cursor.getFloat(i) : cursor.getDouble(i);
			if (colum.type == String.class)
				value = cursor.getString(i);
			if (colum.type == Date.class)
				value = dateFormat.parse(cursor.getString(i));
			colum.setMethod.invoke(object, value);
		}
		return object;
	}

	protected class Column {

		public boolean idColumn = false;
		public String name;
		public Class<?> type;
		public Method setMethod;
		public Method getMethod;

		public Column(Field field) throws Exception {
			// replace removes every "db" in the name, not just the prefix. The setter and getter
			// are then looked up as set and get followed by the name.
			this.name = field.getName().replace(DAO_FIELD_PREFIX, "");
			this.idColumn = name.equals(DB_ID_FIELD);
			this.type = field.getType();

			String setMethodName = String.format("set%s", name);
			String getMethodName = String.format("get%s", name);
			// getMethod throws NoSuchMethodException when a method is absent, so a missing setter
			// or getter makes the Table constructor fail.
			setMethod = daoClass.getMethod(setMethodName, type);
			getMethod = daoClass.getMethod(getMethodName);
			if (setMethod == null || getMethod == null)
				throw new Exception(String.format(
						"Method %s or %s missing for column %s",
						setMethodName, getMethodName, name));
		}
	}
}
