/*
 * Stores and looks up image records in the SQLite table images, each tied to an owner by an
 * objectid and one of the OBJECT_TYPE_ codes, with the image bytes kept in app-private files named
 * img_<type>_<id>_... . Images enter either through downloadAndsaveImageToDisc, which checks the
 * table for the same owner and URL before fetching and writing a file, or through FromBitmap,
 * which JPEG-encodes a bitmap under the first free numbered name. Both then build an instance with
 * id -1 and call Save, which inserts it and copies the new key back into id. Every database call
 * goes through the DBMapsHelper singleton, and the query methods return null when it is absent.
 */
package lanmelia.ignrando.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Locale;

import lanmelia.ignrando.Utils.DownloadURLBytes;

public class DB_Images {
	

	public static final String TABLE_NAME 	= 	"images";

	/**
	 * Column names shared by CREATE_TABLE and every query and write below; objectid together with
	 * objecttype identifies what an image belongs to.
	 */
	public static final String COLUMN_ID 			=	"id";
	public static final String COLUMN_TIMESTAMP 	=	"created";
	public static final String COLUMN_OBJECTID 		=	"objectid";
	public static final String COLUMN_OBJTYPEE 		=	"objecttype";
	public static final String COLUMN_URL 			=	"url";
	public static final String COLUMN_IMAGE 		=	"image";


	// object types

	public static final int OBJECT_TYPE_ROUTE		= 	0;
	public static final int OBJECT_TYPE_POI			= 	1;
	public static final int OBJECT_TYPE_AVATAR		= 	2;
	public static final int OBJECT_TYPE_FAV_PARCOUR			= 	3;
	public static final int OBJECT_TYPE_FAV_POI			= 	4;
	public static final int OBJECT_TYPE_FAV_COMMUNE			= 	5;
	public static final int OBJECT_TYPE_ROUTE_PHOTO			= 	10;
	public static final int OBJECT_TYPE_POI_PHOTO			= 	11;
	public static final int OBJECT_TYPE_ROUTE_POI			= 	20;
	public static final int OBJECT_TYPE_ROUTE_ETAPE			= 	30;



	/**
	 * Primary key; a negative value marks an instance that has not been inserted yet, which is
	 * what Save tests.
	 */
	private int id;
	private String timeCreated;

	private int objectID;
	private int objectType;

	/**
	 * Absolute path of the local file; url holds the source address for downloaded images or a
	 * file: URL for images saved from a bitmap.
	 */
	private String image;

	private String url;

	// Create table SQL query
	public static final String CREATE_TABLE =
			"CREATE TABLE " + TABLE_NAME + "("
					+ COLUMN_ID 		+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ COLUMN_TIMESTAMP 	+ " DATETIME DEFAULT CURRENT_TIMESTAMP,"
					+ COLUMN_OBJECTID 	+ " INTEGER, "
					+ COLUMN_OBJTYPEE 	+ " INTEGER,"
					+ COLUMN_URL 		+ " TEXT, "
					+ COLUMN_IMAGE 		+ " TEXT "
					+ ")";

	
	
	/**
	 * Plain field copy with no database access; new images pass -1 and an empty timestamp, and the
	 * timestamp stays empty in memory because the inserted row gets its created value from the
	 * column default.
	 */
	public DB_Images(int pK, String create , int objId , int objType, String utl, String imageFile){

		this.id = pK;
		this.objectID = objId;
		this.objectType = objType;
		this.timeCreated = create;

		this.url = utl;
		this.image = imageFile;
		
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getObjectID() {
		return objectID;
	}
	public void setObjectID(int objectID) {
		this.objectID = objectID;
	}

	public int getObjectType() {
		return objectType;
	}
	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}
	
	
	public String getTimeCreated() {
		return timeCreated;
	}
	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}



	/**
	 * Inserts when id is negative and stores the new key in id, otherwise rewrites the row with
	 * this id; a failed insert leaves id at -1, so a later Save tries to insert again.
	 */
	public void Save(){
		if (id < 0){
			id = (int) insertImage(this);
		}else{
			this.updateImage();
		}
	}


	/**
	 * Returns every row whose url column equals url exactly, or null when the helper is missing or
	 * nothing matches; it never returns an empty array.
	 */
	public static DB_Images[] getImageFromURL(String url){

		DB_Images[] ret = null;

		if (DBMapsHelper.getInstance() == null)
			return 	null;

		// Open the database for reading
		SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();

		String[] columns = { COLUMN_ID, COLUMN_TIMESTAMP, COLUMN_OBJECTID, COLUMN_OBJTYPEE, COLUMN_URL, COLUMN_IMAGE };

		String selection = COLUMN_URL + "=?";

		String[] selectionArgs = { String.valueOf(url)   };

		Cursor cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null, null);

		// moveToFirst is false for an empty result, so the do-while below only ever starts on a
		// valid row.
		if (cursor != null && cursor.moveToFirst() ){

			ArrayList<DB_Images> resList = new ArrayList<DB_Images>();

			do{

				DB_Images img = new DB_Images(
						cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
						cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP)),
						cursor.getInt(cursor.getColumnIndex(COLUMN_OBJECTID)),
						cursor.getInt(cursor.getColumnIndex(COLUMN_OBJTYPEE)),
						cursor.getString(cursor.getColumnIndex(COLUMN_URL)),
						cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE))

				);


				resList.add(img);

			}while (cursor.moveToNext());

			cursor.close();
			ret = resList.toArray(new DB_Images[0]);

		}else{
			if (cursor != null)
				cursor.close();

		}




		return ret;
	}



	/**
	 * Same shape as getImageFromURL but filters on the owner pair; downloadAndsaveImageToDisc uses
	 * it as its lookup before downloading.
	 */
	public static DB_Images[] getImages(int objId, int objType){

		DB_Images[] ret = null;

		if (DBMapsHelper.getInstance() == null)
			return 	null;


		// Open the database for reading
		SQLiteDatabase db = DBMapsHelper.getInstance().getReadableDatabase();

		String[] columns = { COLUMN_ID, COLUMN_TIMESTAMP, COLUMN_OBJECTID, COLUMN_OBJTYPEE, COLUMN_URL, COLUMN_IMAGE  };

		String selection = COLUMN_OBJECTID + "=? AND " + COLUMN_OBJTYPEE + "=?";

		String[] selectionArgs = { String.valueOf(objId) , String.valueOf(objType)   };

		Cursor cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null, null);


		if (cursor != null && cursor.moveToFirst() ){

			ArrayList<DB_Images> resList = new ArrayList<DB_Images>();

			do{

				DB_Images img = new DB_Images(
						cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
						cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP)),
						cursor.getInt(cursor.getColumnIndex(COLUMN_OBJECTID)),
						cursor.getInt(cursor.getColumnIndex(COLUMN_OBJTYPEE)),
						cursor.getString(cursor.getColumnIndex(COLUMN_URL)),
						cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE))
				);

				resList.add(img);

			}while (cursor.moveToNext());

			cursor.close();
			ret = resList.toArray(new DB_Images[0]);

		}else{

			if (cursor != null)
				cursor.close();

		}

		return ret;
	}




	public interface  ImageSavedCallback{

		public void onImageRaady(Object caller, DB_Images newImage) ;
		public void onImageFailed(Object caller) ;
	}
	
	/**
	 * Reports through cb either an existing row or a freshly downloaded and stored one; on a match
	 * the callback runs at once on the calling thread, otherwise it is called from the
	 * DownloadURLBytes callbacks once the fetch finishes or fails.
	 */
	public static void downloadAndsaveImageToDisc(final Context ctx,final int poiID, final int objType,  final String url, final Object callerID, final ImageSavedCallback cb ){


			// search for the image before downloading from http
			DB_Images[] allImages = getImages(poiID, objType);

			if (allImages != null){

				for (DB_Images dbImg : allImages) {

					// Only an exact, case-sensitive URL match counts; a null url never matches, so
					// it always goes to the downloader.
					if (url != null && dbImg != null && dbImg.url != null && dbImg.url.compareTo(url) == 0) {

						cb.onImageRaady(callerID, dbImg);
						return;
					}
				}
			}




		DownloadURLBytes downloader = new DownloadURLBytes(callerID, new DownloadURLBytes.DataReadyCallback() {
			
			@Override
			public void onDataRaady(Object caller, byte[] data) {
				
				try{
					
					// The file name is the text after the last slash, so a url ending in
					// photos/b.jpg with objType 11 and poiID 42 is saved as img_11_42_b.jpg, a
					// name that deleteImagesByIGNId later matches by prefix.
					String name = url.substring(		url.lastIndexOf("/") + 1);
					String filePath = DownloadURLBytes.SaveToDisc( String.format(Locale.US, "img_%d_%d_%s",objType,poiID,  name ), data, ctx);
					
					
					// id -1 makes Save insert a new row; any exception while writing the file or
					// the row is reported as onImageFailed instead of reaching the downloader.
					DB_Images newImage = new DB_Images(-1, "",  poiID, objType, url, filePath);
					 
					newImage.Save();
					
					cb.onImageRaady(caller, newImage);
					
				}catch (Exception ex) {

					cb.onImageFailed(caller);
				
				}
				
			}
			
			@Override
			public void onDataFailed(Object caller) {
				
				cb.onImageFailed(caller);
				
			}
		});
		
		downloader.execute(url);
		
	}


	/**
	 * Encodes the bitmap as JPEG at quality 100 in memory, then writes it to an app-private file
	 * of that name, replacing any existing one; returns false only on an IOException from opening,
	 * writing or closing.
	 */
	public static boolean saveBitmapToFile(Context ctx, Bitmap photo,String newImgeName ){

		boolean res = true;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] byteArray = stream.toByteArray();

		try {

			FileOutputStream fos = ctx.openFileOutput(newImgeName, Context.MODE_PRIVATE);
			try {
				fos.write(byteArray);
				fos.flush();
			} finally {
				fos.close();
			}

		} catch (IOException e) {

			res = false;
		}


		return res;
	}



	/**
	 * Names the file from objType, iGNId and the first unused counter at or above cnt; with type
	 * 10, id 7 and cnt 0, an existing img_10_7_0.jpg moves it on to img_10_7_1.jpg. Returns the
	 * inserted record, or null if writing the file or building its file: URL fails.
	 */
	public static DB_Images FromBitmap(Context ctx, Bitmap photo,  int iGNId, int objType, int cnt)
	{
		String newImgeName = String.format(Locale.US, "img_%d_%d_%d.jpg", objType, iGNId, cnt);

		File newImgFile = new File(ctx.getFilesDir() + "/" + newImgeName);

		while (newImgFile.exists()){

			newImgeName = String.format(Locale.US, "img_%d_%d_%d.jpg", objType, iGNId, ++cnt);

			newImgFile = new File(ctx.getFilesDir() + "/" + newImgeName);
		}



		if (saveBitmapToFile(ctx,photo, newImgeName)){

			// getFileStreamPath resolves the same file openFileOutput wrote; its absolute path
			// becomes the image column and its URI becomes url.
			newImgFile = ctx.getFileStreamPath(newImgeName);

			String newImgUrl;

			try {
				newImgUrl = newImgFile.toURI().toURL().toString();
				// Save new info to database
				DB_Images newImg = new DB_Images( -1, "", iGNId, objType, newImgUrl, newImgFile.getAbsolutePath());
				newImg.Save();

				return newImg;

			} catch (MalformedURLException e) {
				return null;
			}
		}

		return null;
	}

	
	/**
	 * Deletes the photos of a POI from memory and databases
	 * 
	 */
	public static void deletePoiPhotos(int iGNId){

		// Looks up rows whose objectid is the negated iGNId; each file is removed if present, and
		// its row is deleted either way.
		DB_Images[] pics =   getImages( -1 * iGNId, OBJECT_TYPE_POI_PHOTO);
		
		if (pics != null){
			
			for (DB_Images pic: pics){
				
				File picFile = new File( pic.getImage());
				if ( picFile.exists()){
					
						picFile.delete();
				}
				
				pic.deleteImage();
			}
		}
	}


	
	/**
	 * Writes the owner pair, url and image, leaving id and created to the column defaults. The key
	 * returned by insert, -1 on failure, is both stored in img.id and returned.
	 */
	public static long insertImage(DB_Images img){
			
			 SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
			
	    	// Create ContentValues instance
	        ContentValues contentValues = new ContentValues();
	        // Insert row
	        contentValues.put(COLUMN_OBJECTID, img.getObjectID());
	        contentValues.put(COLUMN_OBJTYPEE, img.getObjectType());
	        contentValues.put(COLUMN_URL, img.getUrl());
	        contentValues.put(COLUMN_IMAGE, img.getImage());

	        // Get primary key
	        long pK = db.insert(TABLE_NAME, null, contentValues);

	        img.id = (int) pK;

	        return img.id;
		
	}
    
	/**
	 * Rewrites all four data columns of the row with this id and returns how many rows changed, 0
	 * when no row has that id.
	 */
	public long  updateImage(){
	    	
	    	SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
	    	
	        // Create ContentValues instance
	        ContentValues contentValues = new ContentValues();
	        // Update row
	        contentValues.put(COLUMN_OBJECTID, getObjectID());
	        contentValues.put(COLUMN_OBJTYPEE, getObjectType());

	        contentValues.put(COLUMN_URL, getUrl());
	        contentValues.put(COLUMN_IMAGE, getImage());

	        return db.update(TABLE_NAME, contentValues, COLUMN_ID + " = ?", new String[] {String.valueOf(getId())} );
	        
	}
	
	/**
	 * Removes only the row; the file at image stays on disk, which is why deletePoiPhotos deletes
	 * the file first.
	 */
	public void deleteImage(){
    	
    	SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[] {String.valueOf(getId())} );
    }
    
	
	/**
	 * Passes the clause straight to SQLiteDatabase.delete and returns the number of rows removed;
	 * a null clause removes all rows.
	 */
	public static int deleteImages(String whereClause, String[] whereArgs){
		
		SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        return db.delete(TABLE_NAME, whereClause, whereArgs);
		
	}
	
	/**
	 * Deletes all images with objid == iGNId, and objType == objType
	 * 
	 * @param iGNId
	 * @param objType
	 * @param ctx Context of current activity
	 */
	public static void  deleteImagesByIGNId( int iGNId, int objType, Context ctx){
		
		// Rows are deleted first, then any private file whose name starts with img_<type>_<id>_.
		// That prefix covers both downloaded and bitmap-saved files.
		SQLiteDatabase db = DBMapsHelper.getInstance().getWritableDatabase();
        db.delete(TABLE_NAME, COLUMN_OBJECTID + " = ? AND " + COLUMN_OBJTYPEE + " = ?" , new String[] {String.valueOf(iGNId), String.valueOf(objType)} );
        
        
        // Delete files
        String[] imgFiles = ctx.fileList();
        
        // The trailing underscore keeps ids apart: for type 10 and id 7 the prefix img_10_7_ does
        // not match files of id 70, which begin img_10_70_.
        String filelPrefix = String.format(Locale.US,"img_%d_%d_", objType, iGNId);
        
        for (String img : imgFiles ){
        	if (img.startsWith(filelPrefix)){
        		ctx.deleteFile(img);
        	}
        }
        
        
		
	}
	
}
