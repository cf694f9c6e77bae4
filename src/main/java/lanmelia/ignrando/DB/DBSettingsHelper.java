/*
 * Opens a small separate SQLite database holding one name/value table of app settings. It mirrors
 * DBMapsHelper: the static basePath is prefixed to the file name at construction, the last helper
 * built is kept for getInstance, and ForceInit opens the file to trigger creation.
 */
package lanmelia.ignrando.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBSettingsHelper extends SQLiteOpenHelper {

	public static String DefaultDataBasePath = "";

	public static final String DATABASE_NAME = "settings_db";
	private static final int DATABASE_VERSION = 2;

	private static String basePath = "";
	private static String currentPath = "";
	private static DBSettingsHelper instance = null;

	public static synchronized DBSettingsHelper getInstance() {
		return instance;
	}

	public DBSettingsHelper(Context context) {
		super(context, basePath + DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
		currentPath = context.getDatabasePath(DATABASE_NAME).getPath().replace(DATABASE_NAME, "");
	}

	// Force database to initialize
	public void ForceInit() {
		this.getWritableDatabase().close();
		this.getReadableDatabase().close();
	}

	/**
	 * Unlike DBMapsHelper, failures are not caught here, so an SQL error ends onCreate with an
	 * exception.
	 */
	private void runCommands(SQLiteDatabase db, String[] queries) {
		for (String q : queries) {
			db.execSQL(q);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String[] created_tables = {
				"CREATE TABLE appsettings(" + "id INTEGER PRIMARY KEY AUTOINCREMENT," + "sett_name TEXT,sett_value TEXT)",

		};

		runCommands(db, created_tables);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// No schema changes exist between versions; an upgrade only records the new version
		// number.
		db.setVersion(newVersion);

	}
}
