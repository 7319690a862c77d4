package dalrozo.agro.database;

/**
 * For DAO object from this class will be automatically create columns based on
 * object property with prefix: db
 */
public class ItemDao {
	
	/**
	 * Maps to the "Id" column. Table requires a field with exactly this name, and it accepts only
	 * classes whose direct superclass is ItemDao.
	 */
	protected long dbId;
	
	public long getId() {
		return dbId;
	}

	public void setId(long id) {
		this.dbId = id;
	}
}
