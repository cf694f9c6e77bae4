package lanmelia.ignrando.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * One row per download group: a named area, with its bounds, holding one DB_MapDownload per map
 * type. dnldtype is 0 or 100 for an area and 1 or 101 for a route; below 100 means super zoom.
 * size and count are the sums over the group's downloads, as computed by updateSizeCount.
 */
public class DB_MapDownload_Group {

	public static final String TABLE_NAME 	= 	"DownloadDBGrp";

	public static final String COLUMN_ID 			=	"id";
	public static final String COLUMN_SIZE 			= 	"size";
	public static final String COLUMN_COUNT 		=	"count";
	public static final String COLUMN_NAME			= 	"name";
	public static final String COLUMN_NORTH			= 	"north";
	public static final String COLUMN_SOUTH			= 	"south";
	public static final String COLUMN_WEST			= 	"west";
	public static final String COLUMN_EAST			= 	"east";
	public static final String COLUMN_DNLDTYPE		= 	"dnldtype";
	public static final String COLUMN_TILESCOUNT	= 	"tilescount";

	private int id;
	private long size;
	private long count;
	private String name;
	private double north;
	private double south;
	private double west;
	private double east;
	private int dnldType;
	private long tilesCount;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public double getNorth() {
		return north;
	}

	public void setNorth(double north) {
		this.north = north;
	}

	public double getSouth() {
		return south;
	}

	public void setSouth(double south) {
		this.south = south;
	}

	public double getWest() {
		return west;
	}

	public void setWest(double west) {
		this.west = west;
	}

	public double getEast() {
		return east;
	}

	public void setEast(double east) {
		this.east = east;
	}

	public void setDnldType(int dnldType) {
		this.dnldType = dnldType;
	}

	public void setTilesCount(long tilesCount) {
		this.tilesCount = tilesCount;
	}

	public boolean getSuperZoom() {
		return dnldType < 100;
	}

	private DB_MapDownload_Group(int pK, long size, long count, String name, double north, double south, double west, double east, int dnldType, long tilesCount) {
		this.id = pK;
		this.size = size;
		this.count = count;
		this.name = name;
		this.north = north;
		this.south = south;
		this.west = west;
		this.east = east;
		this.dnldType = dnldType;
		this.tilesCount = tilesCount;
	}

	/**
	 * Id -1 marks a group not yet stored.
	 */
	public DB_MapDownload_Group() {
		id = -1;
		size = 0L;
		count = 0L;
		name = "";
	}

	public static DB_MapDownload_Group getByID(int id) {
		return getByID((long) id);
	}

	public static DB_MapDownload_Group getByID(long id) {
		DB_MapDownload_Group[] grps = getDnlds(COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
		if (grps != null)
			return grps[0];
		return null;
	}

	/**
	 * Groups of one kind: 0 for areas (types 0 and 100), 1 for routes (types 1 and 101). Groups
	 * stored before the type column existed count as areas.
	 */
	public static DB_MapDownload_Group[] getDnlds(int type) {
		return getDnlds("IFNULL(" + COLUMN_DNLDTYPE + ", 0) % 100 = CAST(? AS INTEGER)", new String[]{String.valueOf(type)});
	}

	/**
	 * Returns null, never an empty array, when the helper is missing or no row matches.
	 */
	private static DB_MapDownload_Group[] getDnlds(String whereClause, String[] whereArgs) {

		if (DBMapsHelper.getInstance() == null)
			return null;

		SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();

		String[] columns = {
				COLUMN_ID,
				COLUMN_SIZE,
				COLUMN_COUNT,
				COLUMN_NAME,
				COLUMN_NORTH,
				COLUMN_SOUTH,
				COLUMN_WEST,
				COLUMN_EAST,
				COLUMN_DNLDTYPE,
				COLUMN_TILESCOUNT};

		Cursor cursor = db.query(TABLE_NAME, columns, whereClause, whereArgs, null, null, null, null);

		if (cursor != null) {
			boolean hasRows;
			try {
				hasRows = cursor.moveToFirst();
			} catch (Exception ex2) {
				Log.e("DATABASE_ERROR", ex2.getMessage());
				cursor.close();
				return null;
			}

			if (hasRows) {
				ArrayList<DB_MapDownload_Group> grps = new ArrayList<DB_MapDownload_Group>();
				do {
					DB_MapDownload_Group grp = new DB_MapDownload_Group(
							cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
							cursor.getLong(cursor.getColumnIndex(COLUMN_SIZE)),
							cursor.getLong(cursor.getColumnIndex(COLUMN_COUNT)),
							cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
							cursor.getDouble(cursor.getColumnIndex(COLUMN_NORTH)),
							cursor.getDouble(cursor.getColumnIndex(COLUMN_SOUTH)),
							cursor.getDouble(cursor.getColumnIndex(COLUMN_WEST)),
							cursor.getDouble(cursor.getColumnIndex(COLUMN_EAST)),
							cursor.getInt(cursor.getColumnIndex(COLUMN_DNLDTYPE)),
							cursor.getLong(cursor.getColumnIndex(COLUMN_TILESCOUNT)));
					grps.add(grp);
				} while (cursor.moveToNext());

				cursor.close();
				return grps.toArray(new DB_MapDownload_Group[0]);
			}

			cursor.close();
		}
		return null;
	}

	private ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_SIZE, size);
		contentValues.put(COLUMN_COUNT, count);
		contentValues.put(COLUMN_NAME, name);
		contentValues.put(COLUMN_NORTH, north);
		contentValues.put(COLUMN_SOUTH, south);
		contentValues.put(COLUMN_WEST, west);
		contentValues.put(COLUMN_EAST, east);
		contentValues.put(COLUMN_DNLDTYPE, dnldType);
		contentValues.put(COLUMN_TILESCOUNT, tilesCount);
		return contentValues;
	}

	/**
	 * Returns the new key; it is not stored on grp.
	 */
	public static long insertDnld(DB_MapDownload_Group grp) {
		SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
		return db.insert(TABLE_NAME, null, grp.getContentValues());
	}

	/**
	 * Returns the number of rows changed.
	 */
	public long updateDnld() {
		SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
		return db.update(TABLE_NAME, getContentValues(), COLUMN_ID + " = ?", new String[]{String.valueOf(getId())});
	}

	/**
	 * Deletes every download of the group, with its tiles, then the group row.
	 */
	public void deleteDnld() {
		DB_MapDownload[] dnlds = DB_MapDownload.getDnldsOfGroup(getId());
		if (dnlds != null) {
			for (DB_MapDownload dnld : dnlds)
				dnld.deleteDnld();
		}

		SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
		db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(getId())});
	}

	/**
	 * Sets the group's size and count to the sums over its downloads. Returns the number of rows
	 * updated, or -1 if the helper is missing.
	 */
	public static long updateSizeCount(long grpId) {

		if (DBMapsHelper.getInstance() == null)
			return -1;

		SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();

		Cursor cursor = db.query(DB_MapDownload.TABLE_NAME,
				new String[]{"IFNULL(SUM(" + DB_MapDownload.COLUMN_SIZE + "), 0)", "IFNULL(SUM(" + DB_MapDownload.COLUMN_COUNT + "), 0)"},
				DB_MapDownload.COLUMN_GROUP + " = ?", new String[]{String.valueOf(grpId)}, null, null, null, null);

		long totalSize = 0;
		long totalCount = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				totalSize = cursor.getLong(0);
				totalCount = cursor.getLong(1);
			}
			cursor.close();
		}

		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_SIZE, totalSize);
		contentValues.put(COLUMN_COUNT, totalCount);

		db = DBMapsHelper.getInstance().getWritableDatabase();
		return db.update(TABLE_NAME, contentValues, COLUMN_ID + " = ?", new String[]{String.valueOf(grpId)});
	}
}
