/*
 * Stores and reads image records in the images table through one shared SQLiteDatabase handle.
 * Each public method opens the handle with connect(), runs one insert, update, delete or query,
 * then closes it with disconnect(), so no connection is kept between calls. Any exception is
 * caught and printed, and the method returns its starting value: -1 for writes, a blank or partly
 * filled entity, null, or the rows read so far. Dates are written as yyyy/MM/dd text and
 * coordinates as decimal text, and the readers parse them back into Date and double values.
 */
package com.zalronix.camera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.zalronix.camera.entity.ImageEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBManager {
	private static final String TAG = "DBManager";
	
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static DBManager instance = null;
	
	private Context mContext;
	private SQLiteDatabase db;
	
	/**
	 * Synchronized so that two first calls cannot both build an instance; the context from the
	 * first call is kept and later arguments are ignored.
	 */
	public synchronized static DBManager getInstance(Context context)
	{
		if (instance == null) {
			instance = new DBManager(context);
		}
		return instance;
	}
	
	private DBManager(Context context)
	{
		mContext =  context;
	}
	
	/**
	 * Opens a writable database only when no handle is held, so a handle left open by an earlier
	 * call is reused. On SQLiteException the handle is reset to null and false is returned; the
	 * caller then gets a NullPointerException on db, which its own catch absorbs.
	 */
	private boolean connect()
	{
		if (db == null)
		{
			try
			{
				DBHelper dbHelper = new DBHelper(mContext);
				db = dbHelper.getWritableDatabase();
			}catch (SQLiteException e) {
				Log.d(TAG, "Exception while connect() - " + e.getMessage());
				db = null;
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Closes and clears the handle so the next connect() builds a fresh helper; if close throws,
	 * the exception is dropped and db keeps its old value.
	 */
	private void disconnect()
	{
		if (db != null)
		{
			try
			{
				db.close();
				db = null;
			}catch (Exception e) {
				//continue
			}
		}
	}		
	
	/**
	 * Writes every field of the entity and returns the new row id from SQLiteDatabase.insert,
	 * which is -1 when the insert fails; -1 is also returned after any exception.
	 */
	public long insertImage(ImageEntity image) 
	{			
		long idx = -1;
		try
		{					
			connect();
			// Keeps only the calendar date, so the time of day is lost; the fixed-width,
			// zero-padded form also makes text ordering on this column match date ordering.
			SimpleDateFormat sdf = new  SimpleDateFormat("yyyy/MM/dd");
			ContentValues cv = new ContentValues();
			cv.put(DBSettings.DB_ROW_NAME, image.getName());
			cv.put(DBSettings.DB_ROW_WIDTH, image.getWidth());
			cv.put(DBSettings.DB_ROW_HEIGHT, image.getHeight());
			cv.put(DBSettings.DB_ROW_CREATED_TIME, sdf.format(image.getCreated_time()));
			// Coordinates go into text columns: a longitude of 105.8 is stored as "105.8" and read
			// back with Double.valueOf.
			cv.put(DBSettings.DB_ROW_LONGITUDE, String.valueOf(image.getLongitude()));
			cv.put(DBSettings.DB_ROW_LATITUDE, String.valueOf(image.getLatitude()));
			cv.put(DBSettings.DB_ROW_THUMBNAIL_PATH,image.getThumnail_image_path());
			cv.put(DBSettings.DB_ROW_ORGINAL_PATH,image.getOrginal_image_path());
			cv.put(DBSettings.DB_ROW_EFFECT_ID,image.getEffect_id());
			cv.put(DBSettings.DB_ROW_TEMPLATE_ID,image.getTemplate_id());
			cv.put(DBSettings.DB_ROW_LOCATION,image.getLocation());
			cv.put(DBSettings.DB_ROW_ACTION,image.getAction());
			idx = db.insert(DBSettings.DB_TABLE_IMAGES, null, cv);
			disconnect();
		}catch (Exception ex) {
			ex.printStackTrace();
		}		
		return idx;
	}
	/**
	 * Partial update by id: a field is written only when it holds a set value, so callers can fill
	 * in just the fields they want to change. Returns the number of rows changed, which is 0 when
	 * no row has that id.
	 */
	public long updateImage(ImageEntity image) 
	{			
		long idx = -1;
		try
		{					
			connect();
			SimpleDateFormat sdf = new  SimpleDateFormat("yyyy/MM/dd");
			ContentValues cv = new ContentValues();
			// compareTo("") != 0 means the string is not empty; null and empty strings leave the
			// column unchanged.
			if(image.getName() != null && image.getName().compareTo("")!=0)
				cv.put(DBSettings.DB_ROW_NAME, image.getName());
			if(image.getWidth()!=0)
				cv.put(DBSettings.DB_ROW_WIDTH, image.getWidth());
			if(image.getHeight()!=0)
				cv.put(DBSettings.DB_ROW_HEIGHT, image.getHeight());
			if(image.getCreated_time()!=null)
				cv.put(DBSettings.DB_ROW_CREATED_TIME, sdf.format(image.getCreated_time()));
			// Zero counts as unset, so a coordinate of exactly 0 cannot be written here;
			// updateImageLocation writes both coordinates without this check.
			if(image.getLongitude()!=0)
				cv.put(DBSettings.DB_ROW_LONGITUDE, String.valueOf(image.getLongitude()));
			if(image.getLatitude()!=0)
				cv.put(DBSettings.DB_ROW_LATITUDE, String.valueOf(image.getLatitude()));
			if(image.getThumnail_image_path()!=null && image.getThumnail_image_path().compareTo("")!=0)
				cv.put(DBSettings.DB_ROW_THUMBNAIL_PATH,image.getThumnail_image_path());
			if(image.getOrginal_image_path()!=null && image.getOrginal_image_path().compareTo("")!=0)
				cv.put(DBSettings.DB_ROW_ORGINAL_PATH,image.getOrginal_image_path());
			// -1 marks an unset effect or template id, so an id of 0 is still written.
			if(image.getEffect_id()!=-1)
				cv.put(DBSettings.DB_ROW_EFFECT_ID,image.getEffect_id());
			if(image.getTemplate_id()!=-1)
				cv.put(DBSettings.DB_ROW_TEMPLATE_ID,image.getTemplate_id());
			if(image.getLocation()!=null && image.getLocation().compareTo("")!=0)
				cv.put(DBSettings.DB_ROW_LOCATION,image.getLocation());
			if(image.getAction()!=null && image.getAction().compareTo("")!=0)
				cv.put(DBSettings.DB_ROW_ACTION,image.getAction());
			// If no field passed its check, the values are empty and SQLiteDatabase.update throws
			// IllegalArgumentException, which the catch turns into a result of -1.
			idx = db.update(DBSettings.DB_TABLE_IMAGES, cv,DBSettings.DB_ROW_ID+"=?",new String[]{String.valueOf(image.getId())});
			disconnect();
		}catch (Exception ex) {
			ex.printStackTrace();
		}		
		return idx;
	}
	
	/**
	 * Writes longitude, latitude and location unconditionally, so zero coordinates and a null
	 * location are stored as given; returns the number of rows changed, or -1.
	 */
	public long updateImageLocation(ImageEntity image) 
	{			
		long idx = -1;
		try
		{					
			connect();
			ContentValues cv = new ContentValues();
			cv.put(DBSettings.DB_ROW_LONGITUDE, String.valueOf(image.getLongitude()));
			cv.put(DBSettings.DB_ROW_LATITUDE, String.valueOf(image.getLatitude()));
			cv.put(DBSettings.DB_ROW_LOCATION,image.getLocation());
			idx = db.update(DBSettings.DB_TABLE_IMAGES, cv,DBSettings.DB_ROW_ID+"=?",new String[]{String.valueOf(image.getId())});
			disconnect();
		}catch (Exception ex) {
			ex.printStackTrace();
		}		
		return idx;
	}
	
	/**
	 * Replaces only the thumbnail path of the row with this id; returns the rows changed, 0 if the
	 * id is absent, -1 on an exception.
	 */
	public long updateImageThumbnail(int id, String path_thumbnail) 
	{			
		long idx = -1;
		try
		{					
			connect();
			ContentValues cv = new ContentValues();
			cv.put(DBSettings.DB_ROW_THUMBNAIL_PATH, path_thumbnail);
			idx = db.update(DBSettings.DB_TABLE_IMAGES, cv,DBSettings.DB_ROW_ID+"=?",new String[]{String.valueOf(id)});
			disconnect();
		}catch (Exception ex) {
			ex.printStackTrace();
		}		
		return idx;
	}
	
	/**
	 * Returns the number of rows deleted: 1 for an existing id, because the id is the primary key,
	 * 0 otherwise, and -1 on an exception.
	 */
	public long deleteImageById(int id) 
	{			
		long idx = -1;
		try
		{					
			connect();
			idx = db.delete(DBSettings.DB_TABLE_IMAGES, DBSettings.DB_ROW_ID+"=?", new String[]{String.valueOf(id)});
			disconnect();
		}catch (Exception ex) {
			ex.printStackTrace();
		}		
		return idx;
	}
	/**
	 * Loads the row with this id into a new entity. When no row matches, the blank entity is still
	 * returned instead of null, so callers cannot detect a miss with a null check; the id comes
	 * from the argument, not the cursor.
	 */
	public ImageEntity getImageById(int id)
	{
		
		ImageEntity image = new ImageEntity();
		try
		{					
			connect();	
			Cursor cursor = db.query(DBSettings.DB_TABLE_IMAGES, null, DBSettings.DB_ROW_ID+"=?", new String[]{String.valueOf(id)}, null, null, null);	
			if(cursor.moveToFirst())
			{
				int columnIdx; 
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_NAME);
				String name = cursor.getString(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_WIDTH);
				int width = cursor.getInt(columnIdx);	
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_HEIGHT);
				int height = cursor.getInt(columnIdx);	
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_CREATED_TIME);
				String date = cursor.getString(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_LATITUDE);
				String latitude = cursor.getString(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_LONGITUDE);
				String longitude = cursor.getString(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_THUMBNAIL_PATH);
				String thumnail_path = cursor.getString(columnIdx);				
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_ORGINAL_PATH);
				String orginal_path = cursor.getString(columnIdx);				
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_EFFECT_ID);
				int effect_id = cursor.getInt(columnIdx);				
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_TEMPLATE_ID);
				int template_id = cursor.getInt(columnIdx);				
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_LOCATION);
				String location = cursor.getString(columnIdx);	
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_ACTION);
				String action = cursor.getString(columnIdx);	
				image.setId(id);
				image.setName(name);
				image.setWidth(width);
				image.setHeight(height);
				// Parses the stored text with the Date(String) constructor; unlike getAllImages,
				// no dashes are replaced first.
				image.setCreated_time(new Date(date));
				// A null coordinate column makes Double.valueOf throw; the catch then returns the
				// entity with only the fields set before this line.
				image.setLatitude(Double.valueOf(latitude));
				image.setLongitude(Double.valueOf(longitude));
				image.setThumnail_image_path(thumnail_path);
				image.setOrginal_image_path(orginal_path);
				image.setEffect_id(effect_id);
				image.setTemplate_id(template_id);
				image.setLocation(location);
				image.setAction(action);
			}
			cursor.close();
			disconnect();
			
		}catch (Exception ex) {
			ex.printStackTrace();
		}		
		return image;
	}
	/**
	 * Looks up the first row whose original path equals the argument. Unlike getImageById, it
	 * returns null when there is no match, and it takes the id from the cursor.
	 */
	public ImageEntity getImageByOrginalImagePath(String path)
	{
		ImageEntity image = null;
		try
		{					
			connect();	
			Cursor cursor = db.query(DBSettings.DB_TABLE_IMAGES, null, DBSettings.DB_ROW_ORGINAL_PATH+"=?", new String[]{path}, null, null, null);	
			if(cursor.moveToFirst())
			{
				image = new ImageEntity();
				int columnIdx; 
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_ID);
				int id = cursor.getInt(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_NAME);
				String name = cursor.getString(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_WIDTH);
				int width = cursor.getInt(columnIdx);	
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_HEIGHT);
				int height = cursor.getInt(columnIdx);	
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_CREATED_TIME);
				String date = cursor.getString(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_LATITUDE);
				String latitude = cursor.getString(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_LONGITUDE);
				String longitude = cursor.getString(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_THUMBNAIL_PATH);
				String thumnail_path = cursor.getString(columnIdx);				
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_ORGINAL_PATH);
				String orginal_path = cursor.getString(columnIdx);				
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_EFFECT_ID);
				int effect_id = cursor.getInt(columnIdx);				
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_TEMPLATE_ID);
				int template_id = cursor.getInt(columnIdx);				
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_LOCATION);
				String location = cursor.getString(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_ACTION);
				String action = cursor.getString(columnIdx);
				image.setId(id);
				image.setName(name);
				image.setWidth(width);
				image.setHeight(height);
				image.setCreated_time(new Date(date));
				image.setLatitude(Double.valueOf(latitude));
				image.setLongitude(Double.valueOf(longitude));
				image.setThumnail_image_path(thumnail_path);
				image.setOrginal_image_path(orginal_path);
				image.setEffect_id(effect_id);
				image.setTemplate_id(template_id);
				image.setLocation(location);
				image.setAction(action);
			}
			cursor.close();
			disconnect();
			
		}catch (Exception e) {
			e.printStackTrace();
		}		
		return image;
	}

	/**
	 * Reads every image row into full entities, newest first. The list is empty when the table is
	 * empty or when an exception occurs before the first row, and holds the rows read so far if an
	 * exception occurs later.
	 */
	public List<ImageEntity> getAllImages(){
		List<ImageEntity> lstImages = new ArrayList<ImageEntity>();
		try
		{					
			connect();	
			// Because created time is yyyy/MM/dd text, descending text order puts the newest day
			// first; images from the same day are then ordered by name, descending.
			Cursor cursor = db.query(DBSettings.DB_TABLE_IMAGES, null, null, null, null, null, DBSettings.DB_ROW_CREATED_TIME+" DESC, " + DBSettings.DB_ROW_NAME+" DESC");	
			while(cursor.moveToNext())
			{
				ImageEntity image = new ImageEntity();
				int columnIdx; 
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_ID);
				int id = cursor.getInt(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_NAME);
				String name = cursor.getString(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_WIDTH);
				int width = cursor.getInt(columnIdx);	
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_HEIGHT);
				int height = cursor.getInt(columnIdx);	
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_CREATED_TIME);
				String date = cursor.getString(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_LATITUDE);
				String latitude = cursor.getString(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_LONGITUDE);
				String longitude = cursor.getString(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_THUMBNAIL_PATH);
				String thumnail_path = cursor.getString(columnIdx);				
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_ORGINAL_PATH);
				String orginal_path = cursor.getString(columnIdx);				
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_EFFECT_ID);
				int effect_id = cursor.getInt(columnIdx);				
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_TEMPLATE_ID);
				int template_id = cursor.getInt(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_LOCATION);
				String location = cursor.getString(columnIdx);	
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_ACTION);
				String action = cursor.getString(columnIdx);	
				image.setId(id);
				image.setName(name);
				image.setWidth(width);
				image.setHeight(height);
				// Turns a dash-separated value into the slash form that insertImage writes before
				// the Date(String) parse; a value that already uses slashes passes through
				// unchanged.
				date = date.replace("-", "/");
				image.setCreated_time(new Date(date));
				image.setLatitude(Double.valueOf(latitude));
				image.setLongitude(Double.valueOf(longitude));
				image.setThumnail_image_path(thumnail_path);
				image.setOrginal_image_path(orginal_path);
				image.setEffect_id(effect_id);
				image.setTemplate_id(template_id);
				image.setLocation(location);
				image.setAction(action);
				lstImages.add(image);
			}
			cursor.close();
			disconnect();
			
		}catch (Exception ex) {
			ex.printStackTrace();
		}		
		return lstImages;
	}
	/**
	 * Returns images whose location text is set, newest first, with only id, name, coordinates,
	 * location, thumbnail path, effect id and template id filled in; size, date, original path and
	 * action keep the entity's defaults.
	 */
	public List<ImageEntity> getAllImagesHaveLocation(){
		List<ImageEntity> lstImages = new ArrayList<ImageEntity>();
		try
		{					
			connect();	
			// The projection limits the cursor to these eight columns, so reading any other column
			// here would throw from getColumnIndexOrThrow. In SQL a NULL location makes the !=
			// comparison unknown, so rows with a null location are dropped along with the empty
			// ones.
			Cursor cursor = db.query(DBSettings.DB_TABLE_IMAGES,
					new String[]{
								DBSettings.DB_ROW_ID,
								DBSettings.DB_ROW_NAME,
								DBSettings.DB_ROW_LONGITUDE,
								DBSettings.DB_ROW_LATITUDE,
								DBSettings.DB_ROW_LOCATION,
								DBSettings.DB_ROW_THUMBNAIL_PATH,
								DBSettings.DB_ROW_EFFECT_ID,
								DBSettings.DB_ROW_TEMPLATE_ID
							}
					, DBSettings.DB_ROW_LOCATION+"!=?", new String[]{""}, null, null, DBSettings.DB_ROW_CREATED_TIME+" DESC, "+DBSettings.DB_ROW_NAME+" DESC");	
			while(cursor.moveToNext())
			{
				ImageEntity image = new ImageEntity();
				int columnIdx; 
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_ID);
				int id = cursor.getInt(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_NAME);
				String name = cursor.getString(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_LATITUDE);
				String latitude = cursor.getString(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_LONGITUDE);
				String longitude = cursor.getString(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_THUMBNAIL_PATH);
				String thumnail_path = cursor.getString(columnIdx);				
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_EFFECT_ID);
				int effect_id = cursor.getInt(columnIdx);				
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_TEMPLATE_ID);
				int template_id = cursor.getInt(columnIdx);
				columnIdx = cursor.getColumnIndexOrThrow(DBSettings.DB_ROW_LOCATION);
				String location = cursor.getString(columnIdx);	
				image.setId(id);
				image.setName(name);			
				// Coordinates are parsed from text as in the other readers; a null value ends the
				// loop through the catch, which keeps the rows already added.
				image.setLatitude(Double.valueOf(latitude));
				image.setLongitude(Double.valueOf(longitude));
				image.setThumnail_image_path(thumnail_path);
				image.setEffect_id(effect_id);
				image.setTemplate_id(template_id);
				image.setLocation(location);
				lstImages.add(image);
			}
			cursor.close();
			disconnect();
		}catch (Exception ex) {
			ex.printStackTrace();
		}		
		return lstImages;
	}
}
