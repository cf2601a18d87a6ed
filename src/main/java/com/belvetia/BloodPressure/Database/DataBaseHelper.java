/*
 * Defines the SQLite schema for the app's local store. It has two tables: one of blood pressure
 * readings and one of messages. Both are created on first open, and the readings table is rebuilt
 * when the schema version changes.
 */
package com.belvetia.BloodPressure.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "bloodpress.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time a database built
	 * with an older version is opened.
	 */
	private static final int version = 6;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, version);
		System.out.println("database help  gouzao");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("onCreate database");
		String sql = "CREATE TABLE IF NOT EXISTS bloodpress("
				+ "_id INTEGER PRIMARY KEY," + "time DATETIME , "
				+ "high_press VARCHAR, " + "low_press VARCHAR, "
				+ "heart_rate VARCHAR , " + "mood VARCHAR , "
				+ "remark VARCHAR ,  " + "level TINYINT , " + "id_member INT , "
				+ "flag TINYINT" + ")";

		db.execSQL(sql);

		String messagesql = "CREATE TABLE IF NOT EXISTS message("
				+ "message_id INTEGER PRIMARY KEY, " + "cate TINYINT , "
				+ "title VARCHAR , " + "summary VARCHAR ,"
				+ "time_n BIGINT, " + "content VARCHAR , "
				+ "image_small VARCHAR , " + "image_big VARCHAR , "
				+ "url VARCHAR  , " + "question_id INT" + ")";
		db.execSQL(messagesql);
		System.out.println("end od create database");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("onUpdateData");
		// Only the readings table is dropped. Because onCreate uses CREATE TABLE IF NOT EXISTS,
		// the message table and its rows survive an upgrade.
		db.execSQL("drop table bloodpress");
		onCreate(db);

	}

}
