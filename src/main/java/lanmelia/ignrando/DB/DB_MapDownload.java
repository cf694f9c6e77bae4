/*
 * Keeps one row per map download in the DownloadDB table, with its tile count, byte size, group
 * and the x/y bounds at its highest zoom. insertDnld stores a new row and, when it succeeds, calls
 * DB_Tile.CREATE_Table with the new key to set up that download's own tile table; updateSizeCount
 * later reads that table to refill count, size and bounds. deleteDnld removes the row, its entries
 * in the tiles table and the per-download table, then calls DBMapDownloadsLookup.Init. All access
 * goes through the DBMapsHelper singleton.
 */
package lanmelia.ignrando.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class DB_MapDownload {

	public static final String TABLE_NAME 	= 	"DownloadDB";
	
	public static final String COLUMN_ID 			=	"id";
	public static final String COLUMN_TIMESTAMP 	=	"created";
	public static final String COLUMN_MAPID 		=	"mapid";
	public static final String COLUMN_SIZE 			= 	"size";
	public static final String COLUMN_COUNT 		=	"count";
	public static final String COLUMN_NAME		= 	"name";
	public static final String COLUMN_GROUP		= 	"download_group";

	public static final String COLUMN_MAXX		= 	"max_x";
	public static final String COLUMN_MAXY		= 	"max_y";
	
	public static final String COLUMN_MINX		= 	"min_x";
	public static final String COLUMN_MINY		= 	"min_y";
	
	public static final String COLUMN_MAXZ		= 	"max_z";

	
	
	/**
	 * Primary key, -1 until set; insertDnld returns the new key without storing it here, so setId
	 * must run before updateDnld or deleteDnld can target the row.
	 */
	private int id;
	private String timeCreated;
	
	private int mapId;
	private long size;
	private long count;
	/**
	 * Tile bounds; updateSizeCount fills them from the tiles at zoom maxz only, and rows loaded
	 * with NULL bounds get 0.
	 */
	private long maxx;
	private long maxy;
	private long minx;
	private long miny;
	private long maxz;
	
	private String name;
	
	/**
	 * Groups downloads so getDnldsOfGroup can select them together; -1 for a new instance.
	 */
	private long dnldGroup;
	
	
	// Create table SQL query
	public static final String CREATE_TABLE =
			"CREATE TABLE " + TABLE_NAME + "("
					+ COLUMN_ID 		+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ COLUMN_TIMESTAMP 	+ " DATETIME DEFAULT CURRENT_TIMESTAMP,"
					+ COLUMN_MAPID 		+ " INTEGER,"
					+ COLUMN_SIZE 		+ " INTEGER,"
					+ COLUMN_COUNT 		+ " INTEGER,"
					+ COLUMN_NAME 		+ " TEXT, "
					+ COLUMN_GROUP 		+ " INTEGER, " 
					+ COLUMN_MAXX 		+ " INTEGER,"
					+ COLUMN_MAXY 		+ " INTEGER,"
					+ COLUMN_MINX 		+ " INTEGER,"
					+ COLUMN_MINY 		+ " INTEGER,"
					+ COLUMN_MAXZ 		+ " INTEGER "

					+ ")";
	
	// getters
	public int getId() {
		return id;
	}

	// setters
	public void setId(int id) {
		this.id = id;
	}
	
	public int getMapId() {
		return mapId;
	}

	public void setMapId(int mapId) {
		this.mapId = mapId;
	}
	
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
	
	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}
	
	public long getDnldGroup() {
        return dnldGroup;
    }


    public void setDnldGroup(long dnldGroup) {
        this.dnldGroup = dnldGroup;
    }


	

    public long getMaxx() {
        return maxx;
    }

    public void setMaxx(long maxx) {
        this.maxx = maxx;
    }

    public long getMaxy() {
        return maxy;
    }

    public void setMaxy(long maxy) {
        this.maxy = maxy;
    }

    public long getMinx() {
        return minx;
    }

    public void setMinx(long minx) {
        this.minx = minx;
    }

    public long getMiny() {
        return miny;
    }

    public void setMiny(long miny) {
        this.miny = miny;
    }

    public long getMaxz() {
        return maxz;
    }

    public void setMaxz(long maxz) {
        this.maxz = maxz;
    }



    // Constructor
	private DB_MapDownload(int pK, int mapId, long size, long count, String name, String create, int group, int maxx, int minx, int maxy, int miny, int maxz){

		// The bound arguments come in the order maxx, minx, maxy, miny, maxz, unlike the fields,
		// and getDnlds passes its cursor values in that same order.
		this.id = pK;
		this.mapId = mapId;
		this.size = size;
		this.count = count;
		this.name = name;
		this.timeCreated = create;
		this.dnldGroup = group;
		
		this.maxz = maxz;
		this.maxx = maxx;
		this.maxy = maxy;
		this.minx = minx;
		this.miny = miny;




	}


	/**
	 * Defaults for a download not yet stored: id, mapId and group at -1, size and count at 0, and
	 * bounds at 0 by field default.
	 */
	public DB_MapDownload() {

		timeCreated = "";
		id = -1 ;
		mapId = -1;
		size = 0L;
		count = 0;
		name = "";
		dnldGroup = -1L;


	}
	
	
	/**
	 * A null clause selects every row.
	 */
	public static DB_MapDownload[] getDnlds(){
		return getDnlds(null, null);
	}

    public static DB_MapDownload[] getDnldsOfGroup(long group){
        return  getDnlds(COLUMN_GROUP + "=?" , new String[]{String.valueOf(group)});
    }
	/**
	 * Returns null when the helper is missing, when moving to the first row throws, or when there
	 * are no rows; otherwise one instance per row in query order.
	 */
	public static DB_MapDownload[] getDnlds(String whereClause, String[] whereArgs){

		if (DBMapsHelper.getInstance() == null)
			return 	null;
		
		// Open the database for reading
		SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();

		String[] columns = { 
				COLUMN_ID, 
				COLUMN_TIMESTAMP, 
				COLUMN_MAPID, 
				COLUMN_SIZE, 
				COLUMN_COUNT, 
				COLUMN_NAME, 
				COLUMN_GROUP,
				COLUMN_MAXX, 
				COLUMN_MINX, 
				COLUMN_MAXY, 
				COLUMN_MINY, 
				COLUMN_MAXZ};

		Cursor cursor = db.query(TABLE_NAME, columns, whereClause, whereArgs, null, null, null, null);
		
		if (cursor != null){
			boolean hasRows;
			try{
				hasRows = cursor.moveToFirst();
			}catch (Exception ex2){ 
				
				Log.e("DATABASE_ERROR", ex2.getMessage());
				cursor.close();
				return null;
			}

			if (  hasRows ){

				ArrayList<DB_MapDownload> mapDwnlds = new ArrayList<DB_MapDownload>();

				do{

					// Bounds can be NULL because insertDnld never writes them, so each is checked
					// with isNull and read as 0; count and group are read as int.
					DB_MapDownload theDnld = new DB_MapDownload(
							cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
							cursor.getInt(cursor.getColumnIndex(COLUMN_MAPID)),
							cursor.getLong(cursor.getColumnIndex(COLUMN_SIZE)),
							cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT)),
							cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
							cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP)),
							cursor.getInt(cursor.getColumnIndex(COLUMN_GROUP)),

									
							cursor.isNull(  cursor.getColumnIndex(COLUMN_MAXX)  ) ? 0 :  cursor.getInt(cursor.getColumnIndex(COLUMN_MAXX)),
									cursor.isNull(  cursor.getColumnIndex(COLUMN_MINX)  ) ? 0 :  cursor.getInt(cursor.getColumnIndex(COLUMN_MINX)),
											
											
									cursor.isNull(  cursor.getColumnIndex(COLUMN_MAXY)  ) ? 0 : cursor.getInt(cursor.getColumnIndex(COLUMN_MAXY)),
									cursor.isNull(  cursor.getColumnIndex(COLUMN_MINY)  ) ? 0 :   cursor.getInt(cursor.getColumnIndex(COLUMN_MINY)),
									
									cursor.isNull(  cursor.getColumnIndex(COLUMN_MAXZ)  ) ? 0 :  cursor.getInt(cursor.getColumnIndex(COLUMN_MAXZ))


							);


					mapDwnlds.add(theDnld);


				}while (cursor.moveToNext());

				cursor.close();
				return mapDwnlds.toArray(new DB_MapDownload[0]);

			}	
			
			try{
				cursor.close();
			}catch ( Exception ex3){
				
				Log.e("DATABASE_ERROR", ex3.getMessage());
			}		

		}
		return null;
	}
	

	/**
	 * Writes map id, size, count, name and group only, leaving bounds NULL until updateDnld or
	 * updateSizeCount. insert returns -1 on failure, in which case no tile table is created and -1
	 * is returned.
	 */
	public static long insertDnld(DB_MapDownload Dnlds){
		
	   SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();

        // Create ContentValues instance
        ContentValues contentValues = new ContentValues();
        // Insert row
        contentValues.put(COLUMN_MAPID, Dnlds.getMapId());
        contentValues.put(COLUMN_SIZE, Dnlds.getSize());
        contentValues.put(COLUMN_COUNT, Dnlds.getCount());
        contentValues.put(COLUMN_NAME, Dnlds.getName());
        contentValues.put(COLUMN_GROUP, Dnlds.getDnldGroup());


        // Insert the new row
        long pK = db.insert(TABLE_NAME, null, contentValues);
        if (pK > -1){
        	// create the download table
        	DB_Tile.CREATE_Table(db, pK);
        	
        }
            
            
        return pK;
        
    }
    
	/**
	 * Writes every data column, including the bounds, to the row with this id and returns the
	 * number of rows changed.
	 */
	public long  updateDnld(){
    	
    	SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
    	
        // Create ContentValues instance
        ContentValues contentValues = new ContentValues();
        // Update row
        contentValues.put(COLUMN_MAPID, getMapId());
        contentValues.put(COLUMN_SIZE, getSize());
        contentValues.put(COLUMN_COUNT, getCount());
        contentValues.put(COLUMN_NAME, getName());
        contentValues.put(COLUMN_GROUP, getDnldGroup());
        
        
        contentValues.put(COLUMN_MAXX, getMaxx());
        contentValues.put(COLUMN_MAXY, getMaxy());
        contentValues.put(COLUMN_MAXZ, getMaxz());
        
        contentValues.put(COLUMN_MINX, getMinx());
        contentValues.put(COLUMN_MINY, getMiny());
        
        

        return db.update(TABLE_NAME, contentValues, COLUMN_ID + " = ?", new String[] {String.valueOf(getId())} );
        
        
        
    }
    
	 /**
	  * Removes the row, then this download's rows in the shared tiles table keyed by dnld_id, then
	  * its own tile table, and calls DBMapDownloadsLookup.Init only after all of these are gone.
	  */
	 public void deleteDnld(){
    	
    	SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[] {String.valueOf(getId())} );
        
        db.delete("tiles", 
        		"dnld_id = ?", 
        		new String[]{String.valueOf(getId())}
        		);
        
        DB_Tile.DROP_Table(db, id);
        
        DBMapDownloadsLookup.Init();
        
        
    }
    
	 /**
	  * Deletes matching rows of this table only; unlike deleteDnld it leaves tile rows and
	  * per-download tables in place.
	  */
	 public static void deleteDnlds( String whereClause, String[] whereVal  ){
	    	
	    	SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
	        db.delete(TABLE_NAME, whereClause, whereVal);
	        
	    }
	    
	  /**
	   * Recomputes count, total image bytes and highest zoom from the download's tile table, then
	   * the x/y bounds over the tiles at that zoom only, and writes them to the row with dnldId.
	   * Returns the rows updated, or -1 when the helper is missing or the first query yields no
	   * row.
	   */
	  public static long updateSizeCount(long dnldId){
		  
		  
		if (DBMapsHelper.getInstance() == null)
			return 	-1;
		
		// Open the database for reading
		SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();
		
		// The second column string holds two expressions, so the query yields three columns,
		// count, summed image length and maximum z, which are read by index 0 to 2.
		Cursor cursor =  db.query(DB_Tile.Table_Name(dnldId), 
				new String[]{
						"Count (id) as tilescount", "Sum(length(image)) as totalsize, MAX(z) as maxz" }, null, null, null, null, null,null);
		
		
		
		if (cursor != null && cursor.moveToFirst() ){
			
			
			long totalCount = cursor.getInt(0);
			long totalSize =  cursor.getLong(1);
			
			// With tiles at zooms 14 and 15, zoomMax is 15 and the bounds below come from the z=15
			// tiles alone; an empty table forces 0.
			long zoomMax =  totalCount <= 0 ? 0 : cursor.getInt(2);

			cursor.close();
			
			cursor =  db.query(DB_Tile.Table_Name(dnldId), 
					new String[]{
							"MAX(x) as maxx , MAX(y) as maxy ,MIN(x) as minx , MIN(y) as miny  " }, 
					
					"z=?", 
					
					new String[]{String.valueOf(zoomMax)},
					
					null, null, null,null);
			
			ContentValues contentValues = new ContentValues();
	        // Update row
	        contentValues.put(COLUMN_SIZE, totalSize);
	        contentValues.put(COLUMN_COUNT, totalCount);
			
	        

			
			// An aggregate query returns a row even when no tile has that z; the totalCount check
			// then forces all bounds to 0 for an empty tile table.
			if (cursor != null && cursor.moveToFirst() ){
				
				
				long maxX = totalCount <= 0 ? 0 : cursor.getInt(0);
				long maxY = totalCount <= 0 ? 0 : cursor.getInt(1);
				long minX = totalCount <= 0 ? 0 : cursor.getInt(2);
				long minY = totalCount <= 0 ? 0 : cursor.getInt(3);
				
				 cursor.close();
				
				
			        contentValues.put(COLUMN_MAXX, maxX);
			        contentValues.put(COLUMN_MAXY, maxY);
			        contentValues.put(COLUMN_MAXZ, zoomMax);

			        contentValues.put(COLUMN_MINX, minX);
			        contentValues.put(COLUMN_MINY, minY);

					
					// The reads used the readable handle; the update needs the writable one.
					db = DBMapsHelper.getInstance().getWritableDatabase();
			        
			        return db.update(TABLE_NAME, contentValues, COLUMN_ID + " = ?", new String[] {String.valueOf(dnldId)} );
			
			}else{
				if (cursor != null)
					cursor.close();
				
			
		        // Without a bounds row only size and count are written, and the stored bounds stay
		        // as they were.
		        return DBMapsHelper.getInstance().getWritableDatabase().update(TABLE_NAME, contentValues, COLUMN_ID + " = ?", new String[] {String.valueOf(dnldId)} );
				    

			}

		}else{
			
			if (cursor !=null)
				cursor.close();
		}
		
		return -1;
	  }
}
