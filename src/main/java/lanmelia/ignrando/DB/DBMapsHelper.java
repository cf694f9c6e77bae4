/*
 * Opens and versions the app's main SQLite database of map tiles, offline map downloads, tracks
 * and their points, POIs, favorites, folders, ratings and external map files. The static base path
 * must be set before the constructor runs, because the constructor passes it to the SQLite helper
 * as part of the file name. The helper is built once and then reached through getInstance. Opening
 * the database runs onCreate for a new file, or onUpgrade for an older one, and both feed SQL text
 * through runCommands. runCommands logs each failing statement and goes on with the next one.
 */
package lanmelia.ignrando.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class DBMapsHelper extends SQLiteOpenHelper {

	public static String DefaultDataBasePath = "";

	public static final String DATABASE_NAME = "ignrando_db";
	/**
	 * Raising this number makes the helper call onUpgrade with the stored version. Any new upgrade
	 * step needs the same change in onCreate's schema, or new and upgraded databases will have
	 * different tables.
	 */
	private static final int DATABASE_VERSION = 44;

	/**
	 * Prefix put before the database name. Empty means the file goes in the context's default
	 * database directory; otherwise it ends with "/" (see setBasePath) and must be set before
	 * construction to take effect.
	 */
	private static String basePath = "";
	/**
	 * Directory part of the context's default database path, recorded on every construction.
	 */
	private static String currentPath = "";
	/**
	 * Set by the constructor, so it holds the most recently built helper.
	 */
	private static DBMapsHelper instance = null;

	/**
	 * Returns null until a helper has been constructed.
	 */
	public static synchronized DBMapsHelper getInstance() {
		return instance;
	}

	public DBMapsHelper(Context context) {
		// With a non-empty basePath the name is a full path, such as "/some/dir/" + "ignrando_db",
		// so the file is opened there rather than in the default directory.
		super(context, basePath + DATABASE_NAME, null, DATABASE_VERSION);

		instance = this;

		// Removes the database name from the default path, leaving the directory with its trailing
		// separator.
		currentPath = context.getDatabasePath(DATABASE_NAME).getPath().replace(DATABASE_NAME, "");

		// Ensure database directory exists
		ensureDatabaseDirectoryExists(context);
	}

	/**
	 * Creates the folder that will hold the database file when basePath points outside the default
	 * directory. With an empty basePath the name has no parent, getParentFile returns null, and
	 * nothing is done.
	 */
	private void ensureDatabaseDirectoryExists(Context context) {
		try {
			String dbPath = basePath + DATABASE_NAME;
			File dbDir = new File(dbPath).getParentFile();

			if (dbDir != null && !dbDir.exists()) {
				// mkdirs also creates missing parent folders; a failure is only logged.
				if (dbDir.mkdirs()) {
					android.util.Log.i("DBMapsHelper", "Created database directory: " + dbDir.getPath());
				} else {
					android.util.Log.w("DBMapsHelper", "Failed to create database directory: " + dbDir.getPath());
				}
			}
		} catch (Exception e) {
			android.util.Log.e("DBMapsHelper", "Error ensuring database directory exists", e);
		}
	}

	public static String getBasePath() {
		return basePath;
	}

	/**
	 * Normalises the prefix to end with a separator. For example, "/sdcard/maps" becomes
	 * "/sdcard/maps/", "/sdcard/maps/" is kept as is, and "" clears it. A null value throws
	 * NullPointerException at val.length().
	 */
	public static void setBasePath(String val) {
		if (val.length() == 0) {
			basePath = "";
		} else {
			if (val.endsWith("/")) {
				basePath = val;
			} else {
				basePath = val + "/";
			}
		}
	}

	// Force database to initialize
	public void ForceInit() {
		// Opening the database makes SQLiteOpenHelper create or upgrade the file now, running
		// onCreate or onUpgrade. Both handles are closed straight away.
		this.getWritableDatabase().close();
		this.getReadableDatabase().close();
	}

	/**
	 * Runs statements one by one and catches each failure, logging the SQL and the error, so a
	 * failing statement such as adding a column that already exists does not stop the ones after
	 * it.
	 */
	private void runCommands(SQLiteDatabase db, String[] queries) {
		for (String q : queries) {
			try {
				db.execSQL(q);
			} catch (Exception e) {
				Log.e("DB", q + "\r\n" + e.getMessage());
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Builds the full version 44 schema in one pass, so a fresh database never goes through
		// onUpgrade. Only tiles, its index and userRatings use IF NOT EXISTS; creating any other
		// table that already exists fails, gets logged, and the rest still run.
		String[] created_tables = {
				// Manage map tiles
				"CREATE TABLE IF NOT EXISTS tiles(" + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "created DATETIME DEFAULT CURRENT_TIMESTAMP," + "mapid INTEGER," + "z INTEGER," + "x INTEGER,"
						+ "y INTEGER," + "image BLOB," + "dnld_id INTEGER" + ");", "CREATE UNIQUE INDEX IF NOT EXISTS tiles_idx on tiles (mapid,z,x,y);",

				// Manage offline maps
				"CREATE TABLE DownloadDB(" + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "created DATETIME DEFAULT CURRENT_TIMESTAMP," + "mapid INTEGER," + "size INTEGER,"
						+ "count INTEGER," + "name TEXT, " + "download_group INTEGER, " + "max_x INTEGER,"
						+ "max_y INTEGER," + "min_x INTEGER," + "min_y INTEGER," + "max_z INTEGER " + ")", "CREATE TABLE Tracks("
								+ "id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, "
								+ "created DATETIME DEFAULT CURRENT_TIMESTAMP,polyline TEXT, state INT, color INT, "
								+ "ign_id INT, desc TEXT, " + "activity INT, difficulty INT, trktype INT,"
								+ "dnldmapid INT, folderid INT, duration INT, lasttime INT, "
								+ "duration_move INT, duration_nopause INT, normalizedAlt INT, wetrek_id INT )",
								// Tracks point
								"CREATE TABLE TrackPoints("
										+ "id INTEGER PRIMARY KEY AUTOINCREMENT,trackid INTEGER, ptidx INTEGER, "
										+ "lat REAL,lng REAL, height REAL, timestamp DATETIME DEFAULT CURRENT_TIMESTAMP, trktype INTEGER, "
										+ "polyline TEXT, polyline_type INTEGER )",
										"CREATE TABLE Pois("
												+ "id INTEGER PRIMARY KEY AUTOINCREMENT,created DATETIME DEFAULT CURRENT_TIMESTAMP,trackid INTEGER, "
												+ "lat REAL,lng REAL, name TEXT, source TEXT, state INTEGER, desc TEXT, activity INTEGER, altitude REAL, "
												+ "ign_id INTEGER, ign_json TEXT, folderid INTEGER, wetrek_id INTEGER )",

												"CREATE TABLE Tracks_ign("
														+ "id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, "
														+ "created DATETIME DEFAULT CURRENT_TIMESTAMP,state INT, info TEXT, "
														+ "track_id INT, ign_id INT, dnld_grp_id INT, source INT, wetrek_id INT )",

														"CREATE TABLE images("
																+ "id INTEGER PRIMARY KEY AUTOINCREMENT,created "
																+ "DATETIME DEFAULT CURRENT_TIMESTAMP,objectid INTEGER, objecttype INTEGER,"
																+ "url TEXT, image TEXT )",

																"CREATE TABLE Favorites("
																		+ "id INTEGER PRIMARY KEY AUTOINCREMENT,objtype TEXT, name TEXT, ign_id INT, synced INT, objinfo TEXT, folderid INT, author_id INT, is_fav INT, category TEXT, source INT, wetrek_id INT )",

																		// CREATE
																		// DATABASE
																		// GROUP
																		"CREATE TABLE DownloadDBGrp("
																				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
																				+ "created DATETIME DEFAULT CURRENT_TIMESTAMP,size INTEGER,"
																				+ "count INTEGER,name TEXT, north REAL, south REAL, west REAL, east REAL, dnldtype INTEGER,tilescount INTEGER)",

																				// Tracks point
																				"CREATE TABLE TrackPointsTemp("
																						+ "id INTEGER PRIMARY KEY AUTOINCREMENT,trackid INTEGER, ptidx INTEGER, "
																						+ "lat REAL,lng REAL, height REAL, timestamp DATETIME DEFAULT CURRENT_TIMESTAMP, trktype INTEGER, "
																						+ "polyline TEXT, polyline_type INTEGER )",

																						// Cachedlocations
																						"CREATE TABLE Communes("
																								+ "id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, ign_id INT, wetrek_id INT, objinfo TEXT,"
																								+ " routes TEXT, pois TEXT, suggested INT, imageurl TEXT, source INT )",

																								// Folders
																								"CREATE TABLE folders(id INTEGER PRIMARY KEY,name TEXT,type INTEGER, parentid INTEGER )",

																								"CREATE TABLE IF NOT EXISTS userRatings(id INTEGER PRIMARY KEY AUTOINCREMENT,created DATETIME DEFAULT CURRENT_TIMESTAMP,"
																										+ "ign_id INTEGER,objType INTEGER,rating INTEGER,userComments TEXT);",

																										// External map files
																										"CREATE TABLE ExternalMapFiles("
																												+ "id INTEGER PRIMARY KEY AUTOINCREMENT,created DATETIME DEFAULT CURRENT_TIMESTAMP,"
																												+ "fname TEXT,filepath TEXT,geotable TEXT,visible INTEGER,tabletype TEXT,ftype TEXT)" };

		runCommands(db, created_tables);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reused by every step below; each block replaces it before running it.
		String[] query = null;
		// The steps are independent ifs, not else-ifs, so an old database runs every later step in
		// order. For example, a database at version 40 runs the steps below 41, 42, 43 and 44.
		if (oldVersion < 2) {

			query = new String[] {
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", "tiles", "dnld_id"),
					"CREATE TABLE DownloadDB(" + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ "created DATETIME DEFAULT CURRENT_TIMESTAMP," + "mapid INTEGER," + "size INTEGER,"
							+ "count INTEGER," + "name TEXT, " + "download_group INTEGER, " + "max_x INTEGER,"
							+ "max_y INTEGER," + "min_x INTEGER," + "min_y INTEGER," + "max_z INTEGER " + ")" };

			runCommands(db, query);

		}

		// TRACKS

		if (oldVersion < 3) {

			// Tables are created here with their latest column list, so later ALTER TABLE steps
			// for the same columns fail with a duplicate column error that runCommands logs. For
			// example, going from version 1 creates Tracks here with ign_id, and the step below 7
			// then fails only on its ALTER while its CREATE of Tracks_ign still runs.
			query = new String[] { "CREATE TABLE Tracks("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, "
					+ "created DATETIME DEFAULT CURRENT_TIMESTAMP,polyline TEXT, state INT, color INT, "
					+ "ign_id INT, desc TEXT, " + "activity INT, difficulty INT, trktype INT,"
					+ "dnldmapid INT, folderid INT, duration INT, lasttime INT, "
					+ "duration_move INT, duration_nopause INT, normalizedAlt INT, wetrek_id INT )" };

			runCommands(db, query);

		}

		if (oldVersion < 4) {

			query = new String[] {
					"CREATE TABLE TrackPoints("
							+ "id INTEGER PRIMARY KEY AUTOINCREMENT,trackid INTEGER, ptidx INTEGER, "
							+ "lat REAL,lng REAL, height REAL, timestamp DATETIME DEFAULT CURRENT_TIMESTAMP, trktype INTEGER, "
							+ "polyline TEXT, polyline_type INTEGER )" };

			runCommands(db, query);

		}

		// POIS
		if (oldVersion < 5) {

			query = new String[] {
					"CREATE TABLE Pois("
							+ "id INTEGER PRIMARY KEY AUTOINCREMENT,created DATETIME DEFAULT CURRENT_TIMESTAMP,trackid INTEGER, "
							+ "lat REAL,lng REAL, name TEXT, source TEXT, state INTEGER, desc TEXT, activity INTEGER, altitude REAL, "
							+ "ign_id INTEGER, ign_json TEXT, folderid INTEGER, wetrek_id INTEGER )" };

			runCommands(db, query);

		}

		if (oldVersion < 6) {

			// Pois made by the step above already has state, so this ALTER only adds the column
			// where the table lacks it; otherwise the error is logged.
			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Pois", "state") };

			runCommands(db, query);

		}

		if (oldVersion < 7) {

			query = new String[] {
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Tracks", "ign_id"),

					// signed tracks

					"CREATE TABLE Tracks_ign("
							+ "id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, "
							+ "created DATETIME DEFAULT CURRENT_TIMESTAMP,state INT, info TEXT, "
							+ "track_id INT, ign_id INT, dnld_grp_id INT, source INT, wetrek_id INT )" };

			runCommands(db, query);

		}

		// Images table
		if (oldVersion < 8) {

			query = new String[] { "CREATE TABLE images("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,created "
					+ "DATETIME DEFAULT CURRENT_TIMESTAMP,objectid INTEGER, objecttype INTEGER,"
					+ "url TEXT, image TEXT )" };

			runCommands(db, query);

		}

		if (oldVersion < 9) {

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Tracks_ign", "ign_id") };

			runCommands(db, query);

		}

		// favorites
		if (oldVersion < 10) {

			query = new String[] { "CREATE TABLE Favorites("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,objtype TEXT, name TEXT, ign_id INT, synced INT, objinfo TEXT, folderid INT, author_id INT, is_fav INT, category TEXT, "
					+ "source INT, wetrek_id INT )" };

			runCommands(db, query);

		}

		if (oldVersion < 11) {

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s TEXT ", "Favorites", "objinfo") };

			runCommands(db, query);

		}

		// CREATE DATABASE GROUP
		if (oldVersion < 12) {

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "DownloadDB",
					"download_group"),
					"CREATE TABLE DownloadDBGrp("
							+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ "created DATETIME DEFAULT CURRENT_TIMESTAMP,size INTEGER,"
							+ "count INTEGER,name TEXT, north REAL, south REAL, west REAL, east REAL, dnldtype INTEGER,tilescount INTEGER)" };

			runCommands(db, query);

		}

		if (oldVersion < 13) {

			query = new String[] {
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "DownloadDBGrp", "dnldtype"),
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "DownloadDBGrp", "tilescount") };

			runCommands(db, query);

		}

		if (oldVersion < 14) {

			query = new String[] {
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Tracks_ign", "dnld_grp_id") };

			runCommands(db, query);

		}

		if (oldVersion < 15) {

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s TEXT ", "Tracks", "desc"),
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Tracks", "activity"),
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Tracks", "difficulty") };

			runCommands(db, query);

		}

		if (oldVersion < 16) {

			// Rebuilds TrackPoints in four statements: rename the old table, create the new one,
			// copy the rows, then drop the old one. The copy appends CURRENT_TIMESTAMP after all
			// old columns, so it relies on the old table having exactly the first five columns of
			// the new one. The DROP runs even if the copy failed, because runCommands carries on.
			query = new String[] {
					String.format("ALTER TABLE %s RENAME TO _%s ", "TrackPoints", "TrackPoints"),
					"CREATE TABLE TrackPoints("
							+ "id INTEGER PRIMARY KEY AUTOINCREMENT,trackid INTEGER, ptidx INTEGER, "
							+ "lat REAL,lng REAL, height REAL, timestamp DATETIME DEFAULT CURRENT_TIMESTAMP )",
							String.format("INSERT INTO %s SELECT *,CURRENT_TIMESTAMP as %s FROM  _%s ", "TrackPoints",
									"timestamp", "TrackPoints"),
									String.format("DROP TABLE _%s ", "TrackPoints") };

			runCommands(db, query);

		}

		if (oldVersion < 17) {

			// Columns added here and in the step below 19 bring the rebuilt TrackPoints back up to
			// the full column list used in onCreate.
			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Tracks", "trktype"),
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "TrackPoints", "trktype") };

			runCommands(db, query);
		}

		if (oldVersion < 18) {

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Tracks", "dnldmapid") };

			runCommands(db, query);
		}

		if (oldVersion < 19) {

			query = new String[] {
					String.format("ALTER TABLE %s ADD COLUMN %s TEXT ", "TrackPoints", "polyline"),
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "TrackPoints", "polyline_type") };

			runCommands(db, query);

		}

		if (oldVersion < 20) {

			query = new String[] { "CREATE TABLE TrackPointsTemp("
					+ "id INTEGER PRIMARY KEY AUTOINCREMENT,trackid INTEGER, ptidx INTEGER, "
					+ "lat REAL,lng REAL, height REAL, timestamp DATETIME DEFAULT CURRENT_TIMESTAMP, trktype INTEGER, "
					+ "polyline TEXT, polyline_type INTEGER )" };

			runCommands(db, query);

		}

		if (oldVersion < 21) {

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s TEXT ", "Pois", "desc"),
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Pois", "activity"),
					String.format("ALTER TABLE %s ADD COLUMN %s REAL ", "Pois", "altitude") };

			runCommands(db, query);

		}

		if (oldVersion < 22) {

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Pois", "ign_id"),
					String.format("ALTER TABLE %s ADD COLUMN %s TEXT ", "Pois", "ign_json") };

			runCommands(db, query);

		}

		// There is no step for version 23, so databases at 22 or 23 both continue here. The index
		// enforces one tile per (mapid, z, x, y).
		if (oldVersion < 24) {

			query = new String[] {
					String.format("CREATE UNIQUE INDEX %s_IDX on %s (%s, %s,%s,%s);", "tiles", "tiles", "mapid", "z",
							"x", "y"),
							String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "DownloadDB", "max_x"),
							String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "DownloadDB", "max_y"),
							String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "DownloadDB", "max_z"),
							String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "DownloadDB", "min_x"),
							String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "DownloadDB", "min_y") };

			runCommands(db, query);

		}

		if (oldVersion < 25) {

			// Empties Favorites completely for any database older than 25.
			query = new String[] { String.format("DELETE FROM %s", "Favorites") };

			runCommands(db, query);

		}

		if (oldVersion < 26) { // Communes

			query = new String[] {
					// Cachedlocations
					"CREATE TABLE Communes("
							+ "id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT, ign_id INT, wetrek_id INT, objinfo TEXT,"
							+ " routes TEXT, pois TEXT, suggested INT, imageurl TEXT, source INT )" };

			runCommands(db, query);

		}

		if (oldVersion < 27) { // Folders

			// Creates the folder table and gives Favorites, Tracks and Pois a folderid column that
			// refers to it.
			query = new String[] {
					"CREATE TABLE folders(id INTEGER PRIMARY KEY,name TEXT,type INTEGER, parentid INTEGER )",
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Favorites", "folderid"),
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Tracks", "folderid"),
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Pois", "folderid") };
			runCommands(db, query);

		}

		// There is no step for version 28, so databases at 27 or 28 both continue here.
		if (oldVersion < 29) { // Tracks duration

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Tracks", "duration") };
			runCommands(db, query);

		}

		if (oldVersion < 30) { // Tracks lasttime

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Tracks", "lasttime") };
			runCommands(db, query);

		}

		if (oldVersion < 31) { // Tracks

			query = new String[] {
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Tracks", "duration_move"),
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Tracks", "duration_nopause") };
			runCommands(db, query);

		}

		if (oldVersion < 32) { // User Ratings

			query = new String[] {
					"CREATE TABLE IF NOT EXISTS userRatings("
							+ "id INTEGER PRIMARY KEY AUTOINCREMENT,created DATETIME DEFAULT CURRENT_TIMESTAMP,"
							+ "ign_id INTEGER,objType INTEGER,rating INTEGER,userComments TEXT);" };

			runCommands(db, query);

		}

		if (oldVersion < 33) { // Communes

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Communes", "suggested") };
			runCommands(db, query);

		}

		if (oldVersion < 34) { // Communes

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s TEXT ", "Communes", "imageurl") };
			runCommands(db, query);

		}

		if (oldVersion < 35) { // Favorites

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Favorites", "author_id") };
			runCommands(db, query);
		}

		if (oldVersion < 36) { // Favorites

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Favorites", "is_fav") };
			runCommands(db, query);
		}

		if (oldVersion < 37) { // Favorites

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s TEXT ", "Favorites", "category") };
			runCommands(db, query);
		}

		if (oldVersion < 38) {
			query = new String[] {
					// External map files
					"CREATE TABLE ExternalMapFiles("
							+ "id INTEGER PRIMARY KEY AUTOINCREMENT,created DATETIME DEFAULT CURRENT_TIMESTAMP,"
							+ "fname TEXT,filepath TEXT,geotable TEXT,visible INTEGER,tabletype TEXT,ftype TEXT)" };
			runCommands(db, query);

		}

		if (oldVersion < 39) { // Tracks

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Tracks", "normalizedAlt") };
			runCommands(db, query);
		}

		if (oldVersion < 40) { // Track signed && Favorites

			query = new String[] {
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Tracks_ign", "source"),
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Favorites", "source") };
			runCommands(db, query);
		}

		if (oldVersion < 41) { // Wetrek IDs

			query = new String[] {
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Favorites", "wetrek_id"),
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Tracks", "wetrek_id"),
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Pois", "wetrek_id"),
					String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Tracks_ign", "wetrek_id") };
			runCommands(db, query);
		}

		if (oldVersion < 42) { // Communes source

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Communes", "source") };
			runCommands(db, query);
		}

		if (oldVersion < 43) { // Wetrek ids

			query = new String[] { String.format("ALTER TABLE %s ADD COLUMN %s INTEGER ", "Communes", "wetrek_id") };
			runCommands(db, query);
		}

		if (oldVersion < 44) { // Indexes
			// Every index uses IF NOT EXISTS, so running this again, or on a database that already
			// has some of them, is harmless. Note that idx_pois_ign_source covers (source, ign_id)
			// in that order.
			query = new String[] {
					String.format("CREATE INDEX IF NOT EXISTS idx_trackpoints_trackid ON %s (%s)",
							"TrackPoints", "trackid"),
					String.format("CREATE INDEX IF NOT EXISTS idx_tracks_ign_type ON %s (%s, %s)",
							"Tracks", "ign_id", "trktype"),
					String.format("CREATE INDEX IF NOT EXISTS idx_pois_trackid ON %s (%s)",
							"Pois", "trackid"),
					String.format("CREATE INDEX IF NOT EXISTS idx_favorites_ign_source ON %s (%s, %s)",
							"Favorites", "ign_id", "source"),
					String.format("CREATE INDEX IF NOT EXISTS idx_track_ign_ign_id ON %s (%s)",
							"Tracks_ign", "ign_id"),
					String.format("CREATE INDEX IF NOT EXISTS idx_pois_ign_source ON %s (%s, %s)",
							"Pois", "source", "ign_id"),
					String.format("CREATE INDEX IF NOT EXISTS idx_tracks_folder ON %s (%s)",
							"Tracks", "folderid"),
					String.format("CREATE INDEX IF NOT EXISTS idx_favorites_folder ON %s (%s)",
							"Favorites", "folderid"),
					String.format("CREATE INDEX IF NOT EXISTS idx_pois_folder ON %s (%s)",
							"Pois", "folderid")
			};
			runCommands(db, query);
		}

		// Stores the target version so the next open does not upgrade again.
		db.setVersion(newVersion);
	}

	/**
	 * Looks up a column index on the cursor, falling back to 0 when the column is absent. For
	 * example, a name missing from the query gives -1, so this returns 0 and the caller reads the
	 * cursor's first column instead.
	 */
	public static int ColumnIdx(Cursor c, String colname) {
		int idx = c.getColumnIndex(colname);
		if (idx > -1) {
			return idx;
		} else {
			return 0;
		}
	}
}
