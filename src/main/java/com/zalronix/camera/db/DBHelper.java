/*
 * Creates and upgrades the SQLite database that DBManager uses, with three tables named through
 * DBSettings. The tables are built when the database file is first created, and rebuilt whenever
 * the stored version is older than DATABASE_VERSION.
 */
package com.zalronix.camera.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";
	private static final String DATABASE_NAME = "nCamera.db";
	/**
	 * Raising this makes the helper call onUpgrade on existing databases, which drops every table
	 * and its rows.
	 */
	private static final int DATABASE_VERSION = 1;
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate(SQLiteDatabase db)...");
		// Name, width, height, effect id and template id are not null, so any insert into the
		// images table must supply them; every other column may be left null.
		String createTable = "create table if not exists " + DBSettings.DB_TABLE_IMAGES
				+ " ( " + DBSettings.DB_ROW_ID
					+ " integer primary key autoincrement, "
					+ DBSettings.DB_ROW_NAME
					+ " text not null, "
					+ DBSettings.DB_ROW_WIDTH
					+ " integer not null, "
					+ DBSettings.DB_ROW_HEIGHT
					+ " integer not null, "
					+ DBSettings.DB_ROW_CREATED_TIME
					+ " text default null, "
					+ DBSettings.DB_ROW_LATITUDE
					+ " text default  null, "
					+ DBSettings.DB_ROW_LONGITUDE
					+ " text default null, "
					+ DBSettings.DB_ROW_LOCATION
					+ " text default null, "
					+ DBSettings.DB_ROW_THUMBNAIL_PATH
					+ " text default null, "
					+ DBSettings.DB_ROW_ORGINAL_PATH
					+ " text default null, "
					+ DBSettings.DB_ROW_EFFECT_ID 
					+ " integer not null, "
					+ DBSettings.DB_ROW_TEMPLATE_ID
					+ " integer not null, "
					+ DBSettings.DB_ROW_ACTION
					+ " text default null)";
		db.execSQL(createTable);
		// The effects table; like the templates table below, it is created here but never read or
		// written by DBManager.
		createTable = "create table if not exists " + DBSettings.DB_TABLE_EFFECTS
				+ " ( " + DBSettings.DB_ROW_ID
					+ " integer primary key autoincrement, "
					+ DBSettings.DB_ROW_NAME
					+ " text not null, "
					+ DBSettings.DB_ROW_DESCRIPTION
					+ " text default  null, "
					+ DBSettings.DB_ROW_IMAGE_REVIEW_PATH
					+ " text default null) ";
		db.execSQL(createTable);
		createTable = "create table if not exists " + DBSettings.DB_TABLE_TEMPLATES
				+ " ( " + DBSettings.DB_ROW_ID
					+ " integer primary key autoincrement, "
					+ DBSettings.DB_ROW_NAME
					+ " text not null, "
					+ DBSettings.DB_ROW_DESCRIPTION
					+ " text not null) ";
		db.execSQL(createTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade(SQLiteDatabase ..)...");
		// All three tables are dropped before onCreate runs again, so an upgrade discards the
		// stored images, effects and templates instead of migrating them.
		db.execSQL("Drop table if exists " + DBSettings.DB_TABLE_IMAGES);
		db.execSQL("Drop table if exists " + DBSettings.DB_TABLE_EFFECTS);
		db.execSQL("Drop table if exists " + DBSettings.DB_TABLE_TEMPLATES);
		onCreate(db);
	}
}
