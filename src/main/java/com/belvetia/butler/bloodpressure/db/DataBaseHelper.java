/*
 * Opens and versions the local SQLite file bloodpress.db through SQLiteOpenHelper. onCreate builds
 * the app's tables with CREATE TABLE IF NOT EXISTS, so rerunning it leaves existing tables and
 * their columns untouched. onUpgrade logs the user out and clears stored login values, drops a
 * fixed list of tables and then calls onCreate to rebuild them, so an upgrade discards the rows of
 * each dropped table. Tables left off that drop list keep their rows and their old schema through
 * an upgrade.
 */
package com.belvetia.butler.bloodpressure.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvetia.butler.bloodpressure.bean.UserInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.belvetia.butler.bloodpressure.manager.ProfileManager;
import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.util.List;

public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Log tag is the runtime simple class name, so a subclass logs under its own name.
	 */
	private String TAG = getClass().getSimpleName();

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on devices holding an older file, which
	 * signs the user out and wipes the dropped tables.
	 */
	private static final int version = 24;

	private static final String DB_NAME = "bloodpress.db";


	/**
	 * Kept so onUpgrade can reach the preference managers when it signs the user out.
	 */
	private Context context;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtils.i(TAG,"onCreate database");
		// 创建血压表
		String sql = "CREATE TABLE IF NOT EXISTS bloodpress("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "bp_id text,"
				+ "time DATETIME , "
				+ "high_press VARCHAR, "
				+ "low_press VARCHAR, "
				+ "heart_rate VARCHAR , "
				+ "remark VARCHAR ,  "
				+ "level VARCHAR , "
				+ "id_member VARCHAR , "
				+ "flag TINYINT,"
				+ "type VARCHAR, "
				+ "device_no VARCHAR , "
				+ "weight VARCHAR"
				+ ")";
		// Pressures and heart rate are stored as VARCHAR text, so readers must parse them back to
		// numbers.
		db.execSQL(sql);


		// 创建消息表
		sql = "CREATE TABLE IF NOT EXISTS message("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				" easemob_id text," +
				"user_pet_name text," +
				"user_head_portrait text," +
				"content text," +
				"message_type text," +
				"message_data_id text," +
				"message_link_url text," +
				"time text," +
				"isRead text," +
				"isGroup text," +
				"isBulter text," +
				"group_name text," +
				"user_id text" +
				")";
		db.execSQL(sql);

		// 体重数据
		sql = "CREATE TABLE IF NOT EXISTS weight("
				+ "_id INTEGER PRIMARY KEY,"
				+ "weight_kg DOUBLE, "
				+ "time LONG, "
				+ "remark VARCHAR  ,"
				+ " friend_id INT,"
				+ "flag TINYINT"
				+ ")";
		db.execSQL(sql);

		// step table
		sql = "CREATE TABLE IF NOT EXISTS step("
				+ "_id INTEGER PRIMARY KEY,"
				+ "step_bu VARCHAR, "
				+ "time text NOT NULL UNIQUE, "
				+ "remark VARCHAR  ,"
				+ " friend_id INT,"
				+ "flag TINYINT,"
				+ "destination_step VARCHAR,"
				+ "distance VARCHAR,"
				+ "calorie VARCHAR"
				+ ")";
		// time is NOT NULL UNIQUE, so a second step row with the same time string violates the
		// constraint.
		db.execSQL(sql);
		LogUtils.i(TAG,"已经创建记步数据表！");
		// 创建购物车表
		sql = "CREATE TABLE IF NOT EXISTS cart("
				+ "_id INTEGER PRIMARY KEY,"
				+ "commodity_id VARCHAR,"
				+ "name text,"
				+ "summary text,"
				+ "image text,"
				+ "price text,"
				+ "unit text,"
				+ "spec text,"
				+ "details_url text,"
				+ "use_points text,"
				+ "free_shipping VARCHAR,"
				+ "stock VARCHAR,"
				+ "belong_to VARCHAR,"
				+ "producers text,"
				+ "commodity_count int,"
				+ "flag TINYINT,"
				+ "user_id TEXT,"
				+ "selected TINYINT,"
                + "old_price VARCHAR,"
				+ "doctor_id Text,"
				+ "type VARCHAR"
				+ ")";
		db.execSQL(sql);
		LogUtils.i(TAG,"已经创建购物车数据表！");

		// 病历数据
		sql = "CREATE TABLE IF NOT EXISTS bingli("
				+ "_id INTEGER PRIMARY KEY,"
				+ "user_id INT,"
				+ "t_flag INT, "
				+ "time LONG , "
				+ "remark VARCHAR  ,"
				+ " image_url INT,"
				+ "type INT"
				+ ")";
		db.execSQL(sql);

		// 病历图片数据
		sql = "CREATE TABLE IF NOT EXISTS bingli_image ("
				+ "image_id INT,"
				+ "image_url VARCHAR"
				+ ")";
		db.execSQL(sql);

		// 搜索数据表
		sql = "CREATE TABLE IF NOT EXISTS search_key_word ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "key_word TEXT NOT NULL,"
				+ "priority INT,"
				+ "time LONG,"
				+ "flag INT,"
				+ "type INT,"
				+ "user_id TEXT"
				+ ")";
		// key_word is NOT NULL; an insert without one fails.
		db.execSQL(sql);
		LogUtils.i(TAG,"已经创建搜索数据表！");

		// 地址数据表
		sql = "CREATE TABLE IF NOT EXISTS address (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"user_id VARCHAR NOT NULL," +
				"recipient VARCHAR," +
				"connect_phone TEXT," +
				"province TEXT," +
				"city TEXT," +
				"details_address TEXT," +
				"default_address bit," +
				"flag1 INT," +
				"flag2 INT," +
				"flag3 INT)";
			// user_id is NOT NULL, so every address row belongs to a user.
			db.execSQL(sql);
		LogUtils.i(TAG,"已经创建地址数据表！");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtils.i(TAG, "开始升级数据库！");
		// SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this check
		// normally holds.
		if (oldVersion < newVersion) {
			// 退出登录并清除本地用户数据
			GlobalValueManager.getInstance(context).setBoolean(context, "key_is_login", false);
			List<UserInfo> list = GlobalValueManager.getInstance(context).getUserInfoList();
			list.clear();
			// Clearing the session together with the login flag and user id forces a fresh sign-in
			// once the tables are rebuilt.
			ProfileManager.getInstance().setSession(context, "");
			GlobalValueManager.getInstance(context).setBoolean(context, "key_is_login", false);
			GlobalValueManager.getInstance(context).setString(context,"key_user_id", "");
			db.execSQL("drop table if exists bloodpress");
			db.execSQL("drop table if exists message");
			db.execSQL("drop table if exists bingli");
			db.execSQL("drop table if exists step");
			db.execSQL("drop table if exists cart");
			db.execSQL("drop table if exists search_key_word");
			db.execSQL("drop table if exists address");
		}
		// Runs whether or not the branch ran, recreating each dropped table empty with the current
		// schema.
		onCreate(db);
	}
}
