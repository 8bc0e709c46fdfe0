/*
 * Holds the table and column names that DBHelper uses to build the schema and DBManager uses in
 * its queries, so both refer to the same identifiers.
 */
package com.zalronix.camera.db;

public class DBSettings {
	public static final String DB_TABLE_IMAGES = "IMAGES";
	public static final String DB_TABLE_EFFECTS = "EFFECTS";
	public static final String DB_TABLE_TEMPLATES = "TEMPLATES";

	/**
	 * The key column of all three tables; DBManager matches rows on it in its updates, deletes and
	 * getImageById.
	 */
	public static final String DB_ROW_ID = "_ID";
	public static final String DB_ROW_NAME = "_NAME";
	public static final String DB_ROW_WIDTH = "_WIDTH";
	public static final String DB_ROW_HEIGHT = "_HEIGHT";
	public static final String DB_ROW_CREATED_TIME = "_CREATED_TIME";		
	public static final String DB_ROW_LATITUDE = "_LATITUDE";
	public static final String DB_ROW_LONGITUDE = "_LONGITUDE";	
	public static final String DB_ROW_LOCATION = "_LOCATION";
	public static final String DB_ROW_THUMBNAIL_PATH = "_THUMBNAIL_PATH";
	public static final String DB_ROW_ORGINAL_PATH = "_ORGINAL_PATH";
	public static final String DB_ROW_EFFECT_ID = "_EFFECT_ID";
	public static final String DB_ROW_TEMPLATE_ID = "_TEMPLATE_ID";
	public static final String DB_ROW_ACTION= "_ACTION";
	
	
	public static final String DB_ROW_PATH="_PATH";
	/**
	 * Used by both the effects and the templates tables.
	 */
	public static final String DB_ROW_DESCRIPTION="_DESCRIPTION";
	public static final String DB_ROW_IMAGE_REVIEW_PATH="_IMAGE_PREVIEW_PATH";
	
	

}
