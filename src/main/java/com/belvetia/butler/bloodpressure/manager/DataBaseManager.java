/*
 * Wraps one writable SQLite database for the app, storing blood pressure readings, weights, step
 * counts, messages, bingli records with their images, search keywords, cart items and shipping
 * addresses. getInstance hands out one shared object whose constructor opens the database once,
 * and every method then reads or writes through that handle. Callers of the methods that return a
 * Cursor must close what they get. Blood pressure rows saved before upload carry flag -1 and a
 * negative bp_id, which updateBloodPressId later swaps for the server id and flag 1. Keyword, cart
 * and address methods scope rows by the logged-in user id read from GlobalValueManager; when
 * logged out, keywords and cart fall back to the literal "anonymous" and addresses do nothing.
 */
package com.belvetia.butler.bloodpressure.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.belvetia.butler.bloodpressure.bean.BingLi;
import com.belvetia.butler.bloodpressure.bean.BloodPressInfo;
import com.belvetia.butler.bloodpressure.bean.CartCommodityInfo;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.bean.Message;
import com.belvetia.butler.bloodpressure.bean.PostInfo;
import com.belvetia.bloodpressure.rpc.QuestionImage;
import com.belvetia.bloodpressure.rpc.Weight;
import com.belvetia.butler.bloodpressure.bean.SearchKeyWordInfo;
import com.belvetia.butler.bloodpressure.bean.Step;
import com.belvetia.butler.bloodpressure.db.DataBaseHelper;
import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 数据管理器
 *
 */
public class DataBaseManager {
	/**
	 * Created on the first getInstance call and then returned to every caller. The Context of that
	 * first call is the one kept in context and used by all later login lookups.
	 */
	private static DataBaseManager instance = null;
	private int delete_nu;
	/**
	 * Opened once in the constructor and shared by all methods. When one method calls another
	 * inside its own beginTransaction/endTransaction pair, the transactions nest on this single
	 * handle, and the outermost endTransaction decides the commit.
	 */
	private SQLiteDatabase database;
	private DataBaseHelper helper;
	/**
	 * Used by the keyword, cart and address methods to look up "key_is_login" and "key_user_id"
	 * through GlobalValueManager on every call, so a login or logout takes effect without
	 * rebuilding the manager.
	 */
	private Context context;
	private String TAG = getClass().getSimpleName();
	/**
	 * Public, so it can also be called directly; that yields a helper and a database handle
	 * separate from the shared instance that getInstance returns.
	 */
	public DataBaseManager(Context context) {
		helper = new DataBaseHelper(context);
		this.context = context;
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,
		// mFactory);
		// 所以要确保context已初始化
		database = helper.getWritableDatabase();
	}
	/**
	 * Synchronized so that two threads finding instance null at the same moment cannot both
	 * construct a manager. ctx matters only on the first call, and later arguments are ignored.
	 */
	public synchronized static DataBaseManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new DataBaseManager(ctx);
		}
		return instance;
	}


	// ==================================血压及服药提醒=============================
    /**
	 * 批量保存血压数据到数据库
	 */
	public void addBloodPress(List<BloodPressInfo> infos) {
		// One transaction covers the whole list. If any execSQL throws, setTransactionSuccessful
		// is skipped and endTransaction rolls back every insert of the batch. An empty list
		// commits nothing.
		database.beginTransaction();
		try {
			for (BloodPressInfo info : infos) {
				// INSERT OR IGNORE skips, without an exception, any row that breaks a constraint
				// of the bloodpress table, so re-saving a stored record leaves the old row as it
				// was instead of refreshing it. The twelve values must follow the column list
				// order. flag is fixed at 1, the value queryTheCursor and getMinAndMaxId treat as
				// uploaded.
				database.execSQL(
						"INSERT OR IGNORE INTO bloodpress (bp_id,time,high_press," +
                                "low_press,heart_rate,remark,level,id_member,flag,type,device_no,weight) VALUES (?, ?, ? , ? , ? , ? , ? ,?,?, ?,?,?)",
						new Object[] { info.getId(), info.getTime(),
								info.getHigh_press(), info.getLow_press(),
								info.getHeart_rate(), info.getRemark(),info.getLevel(),info.getUser_id(),1, info.getData_type(),info.getDevice_no(),info.getWeight() });
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
/**保存已上传的血压数据*/
	public void addUploadBloodPress(BloodPressInfo info){
		// Runs the same INSERT OR IGNORE as addBloodPress for a single record, also with flag 1,
		// so a duplicate is dropped silently rather than updating the existing row.
		database.beginTransaction();
		try {

				database.execSQL(
						"INSERT OR IGNORE INTO bloodpress (bp_id,time,high_press," +
								"low_press,heart_rate,remark,level,id_member,flag,type,device_no,weight) VALUES (?, ?, ? , ? , ? , ? , ? ,?,?, ?,?,?)",
						new Object[] { info.getId(), info.getTime(),
								info.getHigh_press(), info.getLow_press(),
								info.getHeart_rate(), info.getRemark(),info.getLevel(),info.getUser_id(),1, info.getData_type(),info.getDevice_no(),info.getWeight() });

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
	/**
	 * Overwrites every editable field of the row matched by both bp_id and id_member, and forces
	 * flag to 1; bp_id and id_member themselves never change. When no row matches, update affects
	 * zero rows and nothing signals it.
	 */
	public void updateBloodPress(BloodPressInfo info, String user_id) {
		ContentValues values = new ContentValues();
		values.put("flag", 1);

        values.put("time", info.getTime());
        values.put("high_press", info.getHigh_press());
        values.put("low_press", info.getLow_press());
        values.put("heart_rate", info.getHeart_rate());
        values.put("remark", info.getRemark());
        values.put("weight", info.getWeight());
        values.put("type", info.getData_type());
        values.put("device_no", info.getDevice_no());
        values.put("level", info.getLevel());

		database.update("bloodpress", values, "bp_id = ? and id_member = ? ", new String[] { String.valueOf(info.getId()),user_id });
	}
	/**判断记录是否存在*/
	public boolean findBpExist(int id,String user_id) {
		// Both bp_id and id_member are bound, so the same bp_id under another member does not
		// count. Whether moveToNext reaches a first row is the whole answer.
		Cursor cursor = database.rawQuery(
				"SELECT * FROM bloodpress where bp_id = ? and id_member = ?",
				new String[] { String.valueOf(id), String.valueOf(user_id) });
		boolean flag = cursor.moveToNext();
		cursor.close();
		return flag;
	}

	/**
	 * Stores a reading that is not yet uploaded. Its temporary id comes from getNegativeMinId,
	 * read inside the same transaction as the insert. With stored negative ids -1 and -3 the
	 * minimum is -3, so the new id is -4; with none, getNegativeMinId returns -1, so the new id is
	 * -2. The returned id is what updateBloodPressId later needs to find the row.
	 */
	public int addUnUploadBloodPress(BloodPressInfo info) {
		database.beginTransaction();
		int _id = getNegativeMinId()-1;
		try {
			// flag -1 is the marker that getUnUploadBloodPressList and getNegativeMinId select on.
			// The column order matches the other bloodpress inserts.
			database.execSQL(
					"INSERT OR IGNORE INTO bloodpress (bp_id,time,high_press," +
                            "low_press,heart_rate,remark,level,id_member,flag,type,device_no,weight) VALUES (?, ?, ? , ? , ? , ? , ? ,?,?, ?,?,?)",
					new Object[] { _id, info.getTime(), info.getHigh_press(),
                            info.getLow_press(), info.getHeart_rate(), info.getRemark(),info.getLevel(),info.getUser_id(),-1, info.getData_type(), info.getDevice_no(),info.getWeight() });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return _id;
	}

	/**
	 * Called once the server has accepted a reading: the member's temporary negative bp_id becomes
	 * new_id and flag becomes 1. That removes the row from getUnUploadBloodPressList and lets
	 * getMinAndMaxId count it.
	 */
	public void updateBloodPressId(int _id, int new_id,String user_id) {
		ContentValues values = new ContentValues();
		values.put("bp_id", new_id);
		values.put("flag", 1);
		database.update("bloodpress", values, "bp_id = ? and id_member = ?", new String[] { String.valueOf(_id) ,user_id});
	}

	/**
	 * Matches on both id and member, so a temporary negative id or a server id can be passed.
	 */
	public void deleteBloodPress(int id,String user_id) {
		database.delete("bloodpress", "bp_id = ? and id_member = ?", new String[] { String.valueOf(id) ,user_id});
	}

	/**
	 * Removes every reading of the member, uploaded or not.
	 */
	public void deleteBloodPressByMember(int friendId) {
		database.delete("bloodpress","id_member = ?", new String[]{String.valueOf(friendId)});
	}

	/**
	 * Returns an open cursor over the member's uploaded rows (flag 1). The caller owns it and must
	 * close it, as getMinAndMaxId does. fId is concatenated into the SQL as an int.
	 */
	public Cursor queryTheCursor(int fId) {
		Cursor c = database.rawQuery(
				"SELECT * FROM bloodpress where flag=1 and id_member ="+fId,
				null);
		return c;
	}

	/** 获取当前成员未上传信息列表 **/
	public List<BloodPressInfo> getUnUploadBloodPressList(int friendId) {
		// Builds one BloodPressInfo per flag -1 row of the member. bp_id is read as an int, and
		// every other column as a string, numeric ones such as high_press included.
		ArrayList<BloodPressInfo> bPressInfos = new ArrayList<BloodPressInfo>();
		BloodPressInfo bloodPressInfo;
		Cursor cursor = database.rawQuery("SELECT * FROM bloodpress where id_member ="+friendId+" and flag = -1",
				null);
		while (cursor.moveToNext()) {
			bloodPressInfo = new BloodPressInfo();
			bloodPressInfo.setId(cursor.getInt(cursor.getColumnIndex("bp_id")));
			bloodPressInfo.setTime(cursor.getString(cursor
					.getColumnIndex("time")));
			bloodPressInfo.setHigh_press(cursor.getString(cursor
					.getColumnIndex("high_press")));
			bloodPressInfo.setLow_press(cursor.getString(cursor
					.getColumnIndex("low_press")));
			bloodPressInfo.setHeart_rate(cursor.getString(cursor
					.getColumnIndex("heart_rate")));
			bloodPressInfo.setRemark(cursor.getString(cursor
					.getColumnIndex("remark")));
			bloodPressInfo.setLevel(cursor
					.getString(cursor.getColumnIndex("level")));
			bloodPressInfo.setUser_id(cursor.getString(cursor
					.getColumnIndex("id_member")));
            bloodPressInfo.setDevice_no(cursor.getString(cursor
                    .getColumnIndex("device_no")));
            bloodPressInfo.setData_type(cursor.getString(cursor
                    .getColumnIndex("type")));
            bloodPressInfo.setWeight(cursor.getString(cursor
                    .getColumnIndex("weight")));
			bPressInfos.add(bloodPressInfo);
		}
		cursor.close();
		return bPressInfos;
	}
	/**
	 * One delete per element, keyed by its bp_id and user_id, with no enclosing transaction, so an
	 * exception partway keeps the deletes already done. An empty list deletes nothing.
	 */
	public void deleteUnUploadBloodPress(List<BloodPressInfo> list,String user_id) {
			for (int i = 0; i < list.size(); i++) {
				database.delete("bloodpress", "bp_id = ? and id_member = ?",
						new String[] { String.valueOf(list.get(i).getId()) ,user_id});
			}
	}

	/**
	 * Returns all readings of the member, uploaded or not, newest time first.
	 */
	public List<BloodPressInfo> getBloodPressList(int friendId) {
		ArrayList<BloodPressInfo> bPressInfos = new ArrayList<BloodPressInfo>();
		BloodPressInfo bloodPressInfo;

		Cursor cursor = database.rawQuery(
				"SELECT * FROM bloodpress where id_member =" + friendId
						+ " order by time desc",
				null);
		while (cursor.moveToNext()) {
			bloodPressInfo = new BloodPressInfo();
			bloodPressInfo.setId(cursor.getInt(cursor.getColumnIndex("bp_id")));
			bloodPressInfo.setTime(cursor.getString(cursor
					.getColumnIndex("time")));
			bloodPressInfo.setHigh_press(cursor.getString(cursor
					.getColumnIndex("high_press")));
			bloodPressInfo.setLow_press(cursor.getString(cursor
					.getColumnIndex("low_press")));
			bloodPressInfo.setHeart_rate(cursor.getString(cursor
					.getColumnIndex("heart_rate")));
			bloodPressInfo.setRemark(cursor.getString(cursor
					.getColumnIndex("remark")));
			bloodPressInfo.setLevel(cursor
					.getString(cursor.getColumnIndex("level")));
			bloodPressInfo.setUser_id(cursor.getString(cursor
					.getColumnIndex("id_member")));
            bloodPressInfo.setDevice_no(cursor.getString(cursor
                    .getColumnIndex("device_no")));
            bloodPressInfo.setData_type(cursor.getString(cursor
                    .getColumnIndex("type")));
            bloodPressInfo.setWeight(cursor.getString(cursor
                    .getColumnIndex("weight")));
			bPressInfos.add(bloodPressInfo);
		}
		cursor.close();
		return bPressInfos;
	}
    /**获得时间范围内的血压信息*/
	public List<BloodPressInfo> getBloodPressList(String dateFrom,String dateTo,int memberId) {
		// The time bounds are inclusive and compared by SQLite on the stored values, so dateFrom
		// and dateTo must share the format of the time column. For instance, if time held
		// "yyyy-MM-dd HH:mm" text and dateTo were only "yyyy-MM-dd", readings later on that day
		// would sort above dateTo and be left out.
		ArrayList<BloodPressInfo> bPressInfos = new ArrayList<BloodPressInfo>();
		BloodPressInfo bloodPressInfo;
		Cursor cursor = database
				.rawQuery("SELECT * FROM bloodpress where id_member ="+memberId+" and time>= ?"
						+" and time<= ? order by time asc",
						new String[] { String.valueOf(dateFrom), String.valueOf(dateTo) });
		while (cursor.moveToNext()) {
			bloodPressInfo = new BloodPressInfo();
			bloodPressInfo.setId(cursor.getInt(cursor.getColumnIndex("bp_id")));
			bloodPressInfo.setTime(cursor.getString(cursor
					.getColumnIndex("time")));
			bloodPressInfo.setHigh_press(cursor.getString(cursor
					.getColumnIndex("high_press")));
			bloodPressInfo.setLow_press(cursor.getString(cursor
					.getColumnIndex("low_press")));
			bloodPressInfo.setHeart_rate(cursor.getString(cursor
					.getColumnIndex("heart_rate")));
			bloodPressInfo.setRemark(cursor.getString(cursor
					.getColumnIndex("remark")));
            bloodPressInfo.setLevel(cursor
                    .getString(cursor.getColumnIndex("level")));
			bloodPressInfo.setUser_id(cursor.getString(cursor
					.getColumnIndex("id_member")));
            bloodPressInfo.setDevice_no(cursor.getString(cursor
                    .getColumnIndex("device_no")));
            bloodPressInfo.setData_type(cursor.getString(cursor
                    .getColumnIndex("type")));
            bloodPressInfo.setWeight(cursor.getString(cursor
                    .getColumnIndex("weight")));
			bPressInfos.add(bloodPressInfo);
		}
		cursor.close();
		return bPressInfos;
	}


	/**获取血压列表根据时间逆序排列*/
	public List<BloodPressInfo> getBloodPressListByTimeAndCategory(String dateFrom,String dateTo,int memberId,int flag) {
		ArrayList<BloodPressInfo> bPressInfos = new ArrayList<BloodPressInfo>();
		BloodPressInfo bloodPressInfo;
		Cursor cursor = null;
		// dateFrom equal to "0" drops both time bounds and returns the member's full history,
		// newest first; otherwise both bounds apply inclusively. dateFrom must not be null, since
		// equals is called on it.
		if(!dateFrom.equals("0")){
			cursor = database
					.rawQuery("SELECT * FROM bloodpress where id_member ="+memberId+" and time>= ?"
							+" and time<= ? order by time desc",
							new String[] { dateFrom, String.valueOf(dateTo) });

		}else{
			cursor = database
					.rawQuery("SELECT * FROM bloodpress where id_member ="+memberId+" order by time desc", null);
		}
		while (cursor.moveToNext()) {
			bloodPressInfo = new BloodPressInfo();
			bloodPressInfo.setId(cursor.getInt(cursor.getColumnIndex("bp_id")));
			bloodPressInfo.setTime(cursor.getString(cursor
					.getColumnIndex("time")));
			bloodPressInfo.setHigh_press(cursor.getString(cursor
					.getColumnIndex("high_press")));
			bloodPressInfo.setLow_press(cursor.getString(cursor
					.getColumnIndex("low_press")));
			bloodPressInfo.setHeart_rate(cursor.getString(cursor
					.getColumnIndex("heart_rate")));
			bloodPressInfo.setRemark(cursor.getString(cursor
					.getColumnIndex("remark")));
            bloodPressInfo.setLevel(cursor
                    .getString(cursor.getColumnIndex("level")));
			bloodPressInfo.setUser_id(cursor.getString(cursor
					.getColumnIndex("id_member")));
            bloodPressInfo.setDevice_no(cursor.getString(cursor
                    .getColumnIndex("device_no")));
            bloodPressInfo.setData_type(cursor.getString(cursor
                    .getColumnIndex("type")));
            bloodPressInfo.setWeight(cursor.getString(cursor
                    .getColumnIndex("weight")));
			bPressInfos.add(bloodPressInfo);
		}
		cursor.close();
		return bPressInfos;
	}
	/**获取血压列表根据时间正序排列*/
	public List<BloodPressInfo> getBloodPressListByTimeAndCategoryAsc(String dateFrom,String dateTo,int memberId,int flag) {
		ArrayList<BloodPressInfo> bPressInfos = new ArrayList<BloodPressInfo>();
		BloodPressInfo bloodPressInfo;
		Cursor cursor = null;
		// Uses the same "0" rule for dateFrom as the descending variant, and flag adds a
		// time-of-day window taken from strftime('%H:%M', time).
		if(!dateFrom.equals("0")){
			// Morning (flag 1) spans 00:00 through 12:00 inclusive, flag 2 spans past 12:00 up to
			// 20:00, and flag 3 spans past 20:00. Since %H:%M never exceeds 23:59, the '<=24:00'
			// bound keeps the rest of the day. A reading at 12:00 is morning, 12:01 and 20:00 fall
			// under flag 2, and 20:30 under flag 3.
			if(flag == 1){//1代表早
				cursor = database
						.rawQuery("SELECT * FROM bloodpress where id_member ="+memberId+" and time>= ?"
								+" and time<= ? and strftime('%H:%M',time)>='00:00' and strftime('%H:%M',time)<='12:00' order by time asc",
								new String[] { dateFrom, String.valueOf(dateTo) });
			}else if(flag == 2){//2代表中
				cursor = database
						.rawQuery("SELECT * FROM bloodpress where id_member ="+memberId+" and time>= ?"
								+" and time<= ? and strftime('%H:%M',time)>'12:00' and strftime('%H:%M',time)<='20:00' order by time asc",
								new String[] { dateFrom, String.valueOf(dateTo) });
			}else if(flag == 3){//3代表晚
				cursor = database
						.rawQuery("SELECT * FROM bloodpress where id_member ="+memberId+" and time>= ?"
								+" and time<= ? and strftime('%H:%M',time)>'20:00' and strftime('%H:%M',time)<='24:00' order by time asc",
								new String[] { dateFrom, String.valueOf(dateTo) });
			}else {//其他代表全天
				// Any flag other than 1, 2 or 3 applies no time-of-day filter. If strftime cannot
				// parse a stored time it yields NULL, so such rows fail the windows of flags 1 to
				// 3 but still appear here.
				cursor = database
						.rawQuery("SELECT * FROM bloodpress where id_member ="+memberId+" and time>= ?"
								+" and time<= ? order by time asc",
								new String[] { dateFrom, String.valueOf(dateTo) });
			}
		}else{
			// Without date bounds, the same windows apply to the member's whole history.
			if(flag == 1){
				cursor = database
						.rawQuery("SELECT * FROM bloodpress where id_member ="+memberId
								+" and strftime('%H:%M',time)>='00:00' and strftime('%H:%M',time)<='12:00' order by time asc", null);
			}else if(flag == 2){
				cursor = database
						.rawQuery("SELECT * FROM bloodpress where id_member ="+memberId
								+" and strftime('%H:%M',time)>'12:00' and strftime('%H:%M',time)<='20:00' order by time asc", null);
			}else if(flag == 3){
				cursor = database
						.rawQuery("SELECT * FROM bloodpress where id_member ="+memberId
								+" and strftime('%H:%M',time)>'20:00' and strftime('%H:%M',time)<='24:00' order by time asc", null);
			}else {
				cursor = database
						.rawQuery("SELECT * FROM bloodpress where id_member ="+memberId+" order by time asc", null);
			}



		}

		// Maps rows like the other blood pressure list methods: bp_id as an int, everything else
		// as a string.
		while (cursor.moveToNext()) {
			bloodPressInfo = new BloodPressInfo();
			bloodPressInfo.setId(cursor.getInt(cursor.getColumnIndex("bp_id")));
			bloodPressInfo.setTime(cursor.getString(cursor
					.getColumnIndex("time")));
			bloodPressInfo.setHigh_press(cursor.getString(cursor
					.getColumnIndex("high_press")));
			bloodPressInfo.setLow_press(cursor.getString(cursor
					.getColumnIndex("low_press")));
			bloodPressInfo.setHeart_rate(cursor.getString(cursor
					.getColumnIndex("heart_rate")));
			bloodPressInfo.setRemark(cursor.getString(cursor
					.getColumnIndex("remark")));
            bloodPressInfo.setLevel(cursor
                    .getString(cursor.getColumnIndex("level")));
			bloodPressInfo.setUser_id(cursor.getString(cursor
					.getColumnIndex("id_member")));
            bloodPressInfo.setDevice_no(cursor.getString(cursor
                    .getColumnIndex("device_no")));
            bloodPressInfo.setData_type(cursor.getString(cursor
                    .getColumnIndex("type")));
            bloodPressInfo.setWeight(cursor.getString(cursor
                    .getColumnIndex("weight")));
			bPressInfos.add(bloodPressInfo);
		}
		cursor.close();
		return bPressInfos;
	}
	/**
	 * Returns the smallest and largest positive bp_id among the member's uploaded rows, as {min,
	 * max}. Negative temporary ids are skipped, and {0, 0} comes back when no positive id exists.
	 */
	public int[] getMinAndMaxId(int fid) {
		int[] value = new int[2];
		int mid = 0;
		int min = 0, max = 0;
		Cursor cursor = queryTheCursor(fid);
		// The first loop stops at the first positive id and uses it to seed both values, so min
		// cannot stay at its initial 0. The second loop resumes from the next row. With ids -2, 7,
		// 3, 12 the seed is 7, then 3 lowers min and 12 raises max, giving {3, 12}.
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex("bp_id")) > 0) {
				min = cursor.getInt(cursor.getColumnIndex("bp_id"));
				max = cursor.getInt(cursor.getColumnIndex("bp_id"));
				break;
			}
		}
		while (cursor.moveToNext()) {
			mid = cursor.getInt(cursor.getColumnIndex("bp_id"));
			if (mid > 0) {
				if (mid < min) {
					min = mid;
				}
				if (mid > max) {
					max = mid;
				}
			}
		}
		cursor.close();
		value[0] = min;
		value[1] = max;
		return value;
	}
	/**
	 * Returns an open cursor over rows of every member with this flag; the caller closes it.
	 */
	public Cursor queryTheFlag(int flag) {
		Cursor c = database.rawQuery(
				"SELECT * FROM bloodpress where flag =" + flag, null);
		return c;
	}
	/**
	 * Returns the lowest negative bp_id among flag -1 rows of all members, or -1 when there are
	 * none. With ids -1, -4, -2 the seed is -1 and the scan lowers it to -4. Because members are
	 * not filtered, a new temporary id from addUnUploadBloodPress lies below every stored one,
	 * whichever member holds it.
	 */
	public int getNegativeMinId() {
		int min = -1;
		int id = -1;
		Cursor cursor = queryTheFlag(-1);
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex("bp_id")) < 0) {
				min = cursor.getInt(cursor.getColumnIndex("bp_id"));
				break;
			}
		}
		while (cursor.moveToNext()) {
			id = cursor.getInt(cursor.getColumnIndex("bp_id"));
			if (id < 0) {
				if (id < min) {
					min = id;
				}
			}
		}
		cursor.close();
		return min;
	}
	// ==================================体重=============================

	/**获得时间范围内血压记录所带的体重（没填体重的记录不算）*/
	public List<Weight> getWeightList(String dateFrom, String dateTo, int memberId) {
		// Weights come from the weight column of bloodpress rows, not from the weight table, in
		// ascending time with inclusive bounds, skipping NULL or empty values. Each value goes
		// through Double.parseDouble, so a stored weight that is not a number throws
		// NumberFormatException out of the call.
		List<Weight> weights = new ArrayList<Weight>();
		Cursor cursor = database.rawQuery("SELECT weight FROM bloodpress where id_member = ? and time >= ?"
				+ " and time <= ? and weight is not null and weight != '' order by time asc",
				new String[] { String.valueOf(memberId), dateFrom, dateTo });
		while (cursor.moveToNext()) {
			weights.add(new Weight(Double.parseDouble(cursor.getString(0))));
		}
		cursor.close();
		return weights;
	}

	/**
	 * Checks for a row in the weight table by friend_id and exact time. The transaction only
	 * brackets the read; nothing is written.
	 */
	public boolean findWeight(long time,int friendId) {
		database.beginTransaction();
		boolean result;
		try {
			Cursor cursor = database.rawQuery(
					"SELECT * FROM weight where friend_id ="+ friendId+" and time = "+time,
					null);
			result=cursor.moveToNext();
			cursor.close();
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return  result;
	}

	/**
	 * Sets weight_kg on every weight row with this time, whatever its friend_id. If no row
	 * matches, nothing changes.
	 */
	public void gaiWeight(long time,double wei) {
		ContentValues values = new ContentValues();

		values.put("weight_kg", wei);

		database.update("weight", values, "time = ?", new String[] { String.valueOf(time) });
	}

	public void deleteWeight(int id) {
		database.delete("weight", "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Changes only the remark of the weight row with this _id; other columns stay as they were.
	 */
	public void updataWeight(int id, String remark) {
		ContentValues values = new ContentValues();
		values.put("remark", remark);
		database.update("weight", values, "_id = ?", new String[] { String.valueOf(id) });
	}
	public Cursor queryWeightCursor(int fId) {
		Cursor c = database.rawQuery(
				"SELECT * FROM weight where friend_id ="+fId,
				null);
		return c;
	}

	/**
	 * Uses the same seed-then-scan as getMinAndMaxId, over the _id column of the friend's weight
	 * rows. Non-positive ids are ignored, and {0, 0} means none were positive.
	 */
	public int[] getWeightMMId(int fid) {
		int[] value = new int[2];
		int mid = 0;
		int min = 0, max = 0;
		Cursor cursor = queryWeightCursor(fid);
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex("_id")) > 0) {
				min = cursor.getInt(cursor.getColumnIndex("_id"));
				max = cursor.getInt(cursor.getColumnIndex("_id"));
				break;
			}
		}
		while (cursor.moveToNext()) {
			mid = cursor.getInt(cursor.getColumnIndex("_id"));
			if (mid > 0) {
				if (mid < min) {
					min = mid;
				}
				if (mid > max) {
					max = mid;
				}
			}
		}
		value[0] = min;
		value[1] = max;
		cursor.close();
		return value;
	}
	// ==================================运动=============================
	
	public void addUploadStep(Step info){
        // Upserts one step row keyed on time alone. findStep and updataStep run inside this
        // transaction. findStep opens a nested transaction and marks it successful, so this outer
        // commit decides whether anything is kept.
        database.beginTransaction();
        try {
			// A row with the same time under any friend_id counts as a match. updataStep then
			// overwrites that row's _id, counts and friend_id with this record.
			if(findStep(info.time)){
				updataStep(info.id, info.user_id, info.count, info.destination_step, info.distance, info.calorie, info.time);
			}else{
				// The insert has no column list, so the nine values are placed by position and
				// must follow the step table's declared column order. flag 1 marks the row as
				// uploaded, which getStepList requires, since it drops flag -1 rows.
				database.execSQL("INSERT OR IGNORE INTO step VALUES (?, ?, ? ,? ,? ,? ,?,?,?)",
						new Object[] { info.id,info.count, info.time,
								info.beizhu,  info.user_id, 1,info.destination_step,info.distance, info.calorie});
			}
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

	/**
	 * Matches on time only. step_id goes through Integer.parseInt, so a non-numeric or null id
	 * throws NumberFormatException before anything is written. friend_id is replaced by user_id,
	 * while flag and remark keep their stored values.
	 */
	public void updataStep(String step_id,String user_id,String count,String target_step,String distance,String calorie,String time) {
		ContentValues values = new ContentValues();
		values.put("step_bu", count);
		values.put("_id", Integer.parseInt(step_id));
		values.put("destination_step", target_step);
		values.put("distance", distance);
		values.put("calorie", calorie);
		values.put("friend_id",user_id);
		database.update("step", values, "time = ? ", new String[] { time });
	}
	/**
	 * Returns whether any step row has this time, across all friend_id values. When one exists,
	 * every column of the first match is read only to be written to the log under TAG.
	 */
	public boolean findStep(String time) {
		database.beginTransaction();
		boolean result;
		try {
			Cursor cursor = database.rawQuery(
					"SELECT * FROM step where time = ?", new String[]{time});
			result = cursor.moveToNext();
			if(result){
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String step_bu = cursor.getString(cursor.getColumnIndex("step_bu"));
				String destination_step = cursor.getString(cursor.getColumnIndex("destination_step"));
				String time_s = cursor.getString(cursor.getColumnIndex("time"));
				String remark = cursor.getString(cursor.getColumnIndex("remark"));
				int friend_id = cursor.getInt(cursor.getColumnIndex("friend_id"));
				int flag = cursor.getInt(cursor.getColumnIndex("flag"));
				int distance = cursor.getInt(cursor.getColumnIndex("distance"));
				int calorie = cursor.getInt(cursor.getColumnIndex("calorie"));

				LogUtils.i(TAG,"id:"+id+"step_bu:"+step_bu+"time_s:"+time_s+"remark:"+remark+"friend_id:"+friend_id+"flag:"+flag+"distance:"+distance+"calorie:"+calorie+"destination_step:"+destination_step);
			}

			cursor.close();

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return result;
	}
	/**
	 * 根据time获取未上传记录的步数
	 * @param time
	 * @return
     */
	public int findStepNum(long time) {
		// Only flag -1 rows count. Returns the first match's step_bu, or 0 when there is none,
		// which callers cannot tell apart from a stored count of zero.
		database.beginTransaction();
		int num = 0;
		try {
			Cursor cursor = database.rawQuery(
					"SELECT * FROM step where flag=-1 and time = "+time,
					null);
			if(cursor.moveToNext()){
				num = cursor.getInt(cursor.getColumnIndex("step_bu"));
			}
			cursor.close();

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return num;
	}

	/**
	 * Deletes every step row at this time, uploaded or not, for any friend_id.
	 */
	public void deleteUnUploadStep(long time){
		database.delete("step", "time = ?", new String[] {time + ""});
	}

	/**
	 * Each record goes through addUploadStep in its own transaction, so an exception on one item
	 * keeps the items already stored.
	 */
	public void addStep(List<Step> infos) {
		if (!infos.isEmpty()) {
			for (int i = 0; i <infos.size(); i++) {
				addUploadStep(infos.get(i));
			}

		}
	}

	public void deleteStep(int id) {
		database.delete("step", "_id = ?", new String[] { String.valueOf(id) });
	}

	public void updataStep(int id, String remark) {
		ContentValues values = new ContentValues();
		values.put("remark", remark);
		database.update("step", values, "_id = ?", new String[] { String.valueOf(id) });
	}
	/**
	 * Returns the friend's rows except flag -1, newest time first, with every column copied as a
	 * string.
	 */
	public List<Step> getStepList(int friendId) {
		ArrayList<Step> stepInfos = new ArrayList<Step>();
		Step step;
		Cursor cursor = database
				.rawQuery(
						"SELECT * FROM step where friend_id = ? and flag <> -1  order by time desc",
						new String[]{String.valueOf(friendId)});
		while (cursor.moveToNext()) {
			step = new Step();
			step.id = cursor.getString(cursor
					.getColumnIndex("_id"));
			step.time = cursor.getString(cursor
					.getColumnIndex("time"));
			step.count = cursor.getString(cursor
					.getColumnIndex("step_bu"));
			step.beizhu = cursor.getString(cursor
					.getColumnIndex("remark"));
			step.user_id = cursor.getString(cursor
					.getColumnIndex("friend_id"));
			step.flag = cursor
					.getString(cursor.getColumnIndex("flag"));
			step.distance = cursor.getString(cursor.getColumnIndex("distance"));
			step.calorie = cursor.getString(cursor.getColumnIndex("calorie"));
			step.destination_step = cursor.getString(cursor.getColumnIndex("destination_step"));
			stepInfos.add(step);
		}
		cursor.close();
		return stepInfos;
	}
    /**把friend_id为空的步数记录关联到当前用户*/
	public int addUserID(Context mContext) {
		// Returns how many rows were changed; 0 when no user id is stored, in which case nothing
		// is touched.
		int r=0;
		String user_id = GlobalValueManager.getInstance(mContext).getString(mContext, "key_user_id");
		if (!TextUtils.isEmpty(user_id)){
			database.beginTransaction();
			try {
				ContentValues cv = new ContentValues();
                cv.put("friend_id",user_id);
				// Matches friend_id equal to the empty string. Rows whose friend_id is NULL do not
				// equal "" in SQL, so they stay unassigned.
				r = database.update("step",cv,"friend_id=?", new String[]{""});
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
		return r;
	}


	/**
	 * Scans rows with start <= time <= end for the friend and overwrites count on each one. The
	 * result is therefore step_bu of the last row the cursor returns, in SQLite's order since
	 * there is no ORDER BY, and 0 when nothing matches.
	 */
	public int getStep(long start, long end, int friendId) {
		int count = 0;
		Cursor cursor = database.rawQuery(
						"SELECT * FROM step where time <= "+end+" and time >= "+start+" and friend_id = "+friendId,
						null);
		while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("step_bu"));
		}
		cursor.close();
		return count;
	}

	/**
	 * Returns an open cursor over every step row of the user, any flag; the caller closes it.
	 */
	public Cursor queryStepCursor(int user_id) {
		Cursor c = database.rawQuery(
				"SELECT * FROM step where friend_id = ?",
				new String[]{String.valueOf(user_id)});
		return c;
	}

	/**
	 * Uses the same seed-then-scan as getMinAndMaxId over step _id values, returning {0, 0} when
	 * none is positive.
	 */
	public int[] getStepMMId(int user_id) {
		int[] value = new int[2];
		int mid = 0;
		int min = 0, max = 0;
		Cursor cursor = queryStepCursor(user_id);
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex("_id")) > 0) {
				min = cursor.getInt(cursor.getColumnIndex("_id"));
				max = cursor.getInt(cursor.getColumnIndex("_id"));
				break;
			}
		}
		while (cursor.moveToNext()) {
			mid = cursor.getInt(cursor.getColumnIndex("_id"));
			if (mid > 0) {
				if (mid < min) {
					min = mid;
				}
				if (mid > max) {
					max = mid;
				}
			}
		}
		value[0] = min;
		value[1] = max;
		cursor.close();
		return value;
	}

	// ============================消息================================

	/** 添加消息  **/
	public void addMessage(Message msg) {
		// A plain INSERT without OR IGNORE, so a constraint conflict throws from execSQL, and the
		// rollback in finally discards the row before the exception reaches the caller. The
		// thirteen values follow the column list order.
		database.beginTransaction();
		try {
			database.execSQL(
					"insert into message (easemob_id,user_pet_name,user_head_portrait,content ,message_type ,message_data_id ,message_link_url ,time ,isRead ,isGroup ,isBulter,group_name,user_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{
							msg.easemob_id,
							msg.user_pet_name,
							msg.user_head_portrait,
							msg.content,
							msg.message_type,
							msg.message_data_id,
							msg.message_link_url,
							msg.time,
							msg.isRead,
							msg.isGroup,
							msg.isBulter,
							msg.group_name,
							msg.user_id
					});
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}


	/**
	 * Removes every message of this user with the easemob id, whatever its message_data_id;
	 * deleteMessageByEasemobIdAndDataId narrows this to one data id.
	 */
	public void deleteMessageByEasemobId(String id ,String user_id) {
		database.delete("message", "easemob_id = ? and user_id = ?", new String[] {id,user_id});
	}

	public void deleteMessageByEasemobIdAndDataId(String id ,String dataId,String user_id) {
		database.delete("message", "easemob_id = ? and message_data_id = ? and user_id = ?", new String[] {id,dataId,user_id});
	}
	/** 判断消息是否存在  **/
	public boolean findMessageByEasemobId(String id ,String user_id) {
		Cursor cursor = database.rawQuery(
				"select * from message where easemob_id = ? and user_id = ?", new String[]{id,user_id});
		boolean result = cursor.moveToNext();
		cursor.close();
		return result;
	}
	/** 查询未读消息数量  **/
	public int findNoReadMessageCount(String user_id) {
		// Counts the user's unread rows (isRead 0) of message_type 1024, the same type
		// getGroupMessageList lists, by stepping through the cursor once per row.
		Cursor cursor = database.rawQuery(
				"select  * from message where isRead = 0 and message_type = 1024 and user_id = ?", new String[]{user_id});
		int count = 0;
		while(cursor.moveToNext()){
			count ++;
		}
		cursor.close();
		return count;
	}

	/** 更新消息状态  **/
	public void updateMessageTips(String user_id,String easemob_id) {
		// Marks as read every message of this user with the easemob id, storing "1" in isRead.
		ContentValues values = new ContentValues();
		values.put("isRead", "1");
		database.update("message", values, "easemob_id = ? and user_id = ?", new String[] { easemob_id,user_id });
	}
	/** 更新消息状态  **/
	public void updateMessageTipsByUserId(String user_id) {
		// Marks every message of the user as read, of any message_type, not only the ones
		// findNoReadMessageCount counts.
		ContentValues values = new ContentValues();
		values.put("isRead", "1");
		database.update("message", values, "user_id = ?", new String[] { user_id });
	}
	/** 根据dataid 判断消息是否存在  **/
	public boolean findMessageByEasemobIdAndDataId(String id ,String dataId,String user_id) {
		Cursor cursor = database.rawQuery(
				"select * from message where easemob_id = ? and message_data_id = ? and user_id = ?", new String[]{id,dataId,user_id});
		boolean result = cursor.moveToNext();
		cursor.close();
		return result;
	}

	/** 获取消息列表  **/
	public List<Message> getGroupMessageList(String user_id){
		// Lists the user's messages of type 1024, newest first, except that rows with isBulter "1"
		// move to the front. Each such row is inserted at index 0, so they end up in reverse query
		// order: query order A (isBulter 1), B, C (isBulter 1) gives [C, A, B].
		ArrayList<Message> messageList = new ArrayList<Message>();
		Message message;
		Cursor cursor = database.rawQuery(
				"SELECT * FROM message where user_id = ? and message_type = 1024 order by time desc",
				new String[] { String.valueOf(user_id) });
		while (cursor.moveToNext()) {

			message = new Message();

			message._id = cursor
					.getInt(cursor.getColumnIndex("_id"));
			message.content = cursor
					.getString(cursor.getColumnIndex("content"));

			message.easemob_id = cursor
					.getString(cursor.getColumnIndex("easemob_id"));
			message.isBulter = cursor
					.getString(cursor.getColumnIndex("isBulter"));
			message.isGroup = cursor
					.getString(cursor.getColumnIndex("isGroup"));
			message.isRead = cursor
					.getString(cursor.getColumnIndex("isRead"));
			message.message_data_id = cursor
					.getString(cursor.getColumnIndex("message_data_id"));

			message.message_link_url = cursor
					.getString(cursor.getColumnIndex("message_link_url"));
			message.message_type = cursor
					.getString(cursor.getColumnIndex("message_type"));

			message.time = cursor
					.getString(cursor.getColumnIndex("time"));
			message.user_head_portrait = cursor
					.getString(cursor.getColumnIndex("user_head_portrait"));

			message.user_pet_name = cursor
					.getString(cursor.getColumnIndex("user_pet_name"));

			// isBulter must not be NULL in the table, since equals is called on the value read.
			if(message.isBulter.equals("1")){
				messageList.add(0, message);
			}else{
				messageList.add(message);
			}
		}
		cursor.close();
		return messageList;
	}
	// ============================病历================================
	public long addBingLi(BingLi bl, String userId) {
		// The bingli row always stores an empty image_url. Its images live in bingli_image under
		// image_id equal to case_id.
		ContentValues values = new ContentValues();
		values.put("_id", bl.case_id);
		values.put("t_flag", bl.tflag);
		values.put("time", bl.time);
		values.put("remark",bl.remark);
		values.put("image_url","");
		values.put("type", bl.type);
		values.put("user_id", userId);
		// Image rows are written before, and independently of, the main insert, so they remain
		// even when that insert returns -1.
		addBingLiImageUrl(bl.case_id,bl.img_url);
		// insert returns the new row id, or -1 when SQLite rejects the row, instead of throwing.
		long result = database.insert("bingli",null,values);
		return result;
	}
	/**
	 * No transaction wraps the loop, so each record and its images are stored as they go. An
	 * exception is printed and ends the loop, keeping the records already added. A rejected insert
	 * only returns -1 and does not stop it.
	 */
	public void addBingLiList(List<BingLi> list, String userId){
		try {
			for(BingLi bl : list){
				ContentValues values = new ContentValues();
				values.put("_id", bl.case_id);
				values.put("t_flag", bl.tflag);
				values.put("time", bl.time);
				values.put("remark",bl.remark);
				values.put("image_url","");
				values.put("type", bl.type);
				values.put("user_id", userId);
				addBingLiImageUrl(bl.case_id,bl.img_url);
				database.insert("bingli",null,values);
				System.out.println("---bingli成功---");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the highest t_flag stored for the user, taken from the first row of a descending
	 * sort. Returns 0 when the user has none or the query throws.
	 */
	public int getBingLiMaxTflag(String userId){
		int flag =0;
		try {
			Cursor cursor = database.rawQuery("SELECT * FROM bingli where user_id = ? order by t_flag desc",
					new String[] { String.valueOf(userId) });
			if (cursor.moveToNext()) {
				flag = cursor.getInt(cursor.getColumnIndex("t_flag"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Replaces the images wholesale: every row under case_id is deleted and the current list
	 * inserted, even if the update then matches no bingli row. Returns the number of bingli rows
	 * updated.
	 */
	public int updateBingLi(BingLi bl,String userId) {
		ContentValues values = new ContentValues();
		values.put("_id", bl.case_id);
		values.put("t_flag", bl.tflag);
		values.put("time", bl.time);
		values.put("remark",bl.remark);
		values.put("image_url","");
		values.put("type", bl.type);
		values.put("user_id", userId);
		deleteBingLiImageUrl(bl.case_id);
		addBingLiImageUrl(bl.case_id,bl.img_url);
		int result = database.update("bingli", values, "_id = ? and user_id = ?", new String[] { String.valueOf(bl.case_id), userId});
		return result;
	}

	/**
	 * Returns null only when the query throws SQLException before the list is created. Otherwise
	 * it returns a list, empty when nothing matches. type is concatenated into the SQL as an int.
	 */
	public List<BingLi> getBingLiList(String userId,int type) {
		List<BingLi> list = null;
		try{
			Cursor cursor = database
					.rawQuery("select * from bingli where user_id = ? and type = "+type+" order by time desc",
							new String[] { String.valueOf(userId) });
            list = new ArrayList<BingLi>();
            BingLi bl;
			while (cursor.moveToNext()) {
				bl = new BingLi();
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				bl.case_id = id+"";
				// time and type are read as ints and turned back into strings for the bean.
				bl.time = cursor.getInt(cursor.getColumnIndex("time"))+"";
				bl.remark = cursor.getString(cursor.getColumnIndex("remark"));
				bl.type = cursor.getInt(cursor.getColumnIndex("type"))+"";
				bl.tflag = cursor.getInt(cursor.getColumnIndex("t_flag"))+"";
				// Runs one extra query per record to load its images.
				bl.img_url = getBingLiImageUrlList(id);
				list.add(bl);
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * The bingli row is removed only for this user, but its images are removed by case_id alone.
	 */
	public void deleteBingLi(BingLi bl, String user_id) {
		database.delete("bingli", "user_id = ? and _id = ?", new String[] { user_id, String.valueOf(bl.case_id) });
		deleteBingLiImageUrl(bl.case_id);
	}

	/**
	 * Only one url is stored per image, so it fills both the big and the small field.
	 * addBingLiImageUrl saves getImage_big, so a distinct small url does not survive a round trip.
	 */
	public List<QuestionImage> getBingLiImageUrlList(int id){
		Cursor cursor = database
				.rawQuery("select * from bingli_image where image_id = "+id, null);
		List<QuestionImage> list = new ArrayList<QuestionImage>();
		QuestionImage qi;
		while (cursor.moveToNext()) {
			qi = new QuestionImage();
			qi.setImage_big(cursor.getString(cursor.getColumnIndex("image_url")));
			qi.setImage_small(cursor.getString(cursor.getColumnIndex("image_url")));
			list.add(qi);
		}
		cursor.close();
		return list;
	}

	/**
	 * list must not be null. Each image gets its own insert with no transaction, and a rejected
	 * insert returns -1 without being reported.
	 */
	public void addBingLiImageUrl(String id, List<QuestionImage> list) {

		for(int i = 0; i < list.size(); i++){
			ContentValues values = new ContentValues();
			values.put("image_id", id);
			values.put("image_url", list.get(i).getImage_big());
			database.insert("bingli_image",null, values);
		}
	}
	
	public void deleteBingLiImageUrl(String id) {
		database.delete("bingli_image", "image_id = ?", new String[] { String.valueOf(id) });
	}
	
	/**
	 * Closes the shared handle; getInstance keeps returning this same object afterwards.
	 */
	public  void closeDB() {
		database.close();
	}
	
	// ==================================搜索关键字=============================
	
	public long addKeyWord(String queryString) {
		// Returns -1 for a null or empty keyword, and also when the insert fails.
		long row_ID = -1;
		if (!TextUtils.isEmpty(queryString)) {
			Cursor cursor;
			{
				String user_id;
				String sql;
				boolean b;
				boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
						"key_is_login");
				if (isLogin) {
					user_id = GlobalValueManager.getInstance(context).getString(context,
							"key_user_id");
					sql = "select * from search_key_word where key_word = ? and user_id = ?";
					cursor = database.rawQuery(sql, new String[] { queryString, user_id });
					b = cursor.moveToNext();
					cursor.close();
					// An existing keyword only has its time refreshed with the current millis.
					// row_ID then holds the count of rows updated, not a row id.
					if (b) {
						database.beginTransaction();
						try {
							ContentValues values = new ContentValues();
							Calendar instance = Calendar.getInstance();
							values.put("time", instance.getTimeInMillis());
							row_ID = database.update("search_key_word", values, "key_word = ? and user_id = ?",
									new String[] { queryString, user_id  });
							database.setTransactionSuccessful();
						} finally {
							database.endTransaction();
						}
					} else {
						database.beginTransaction();
						try {
							ContentValues values = new ContentValues();
							values.put("key_word", queryString);
							values.put("priority", 0);
							Calendar calendar = Calendar.getInstance();
							values.put("time", calendar.getTimeInMillis());
							values.put("flag", 0);
							values.put("type", 0);
							values.put("user_id", user_id);
							// On success insertOrThrow returns the new row id. A failure throws,
							// is caught below, and leaves row_ID at -1 with the transaction rolled
							// back.
							row_ID = database.insertOrThrow("search_key_word", null, values);
							database.setTransactionSuccessful();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							database.endTransaction();
						}
					}
				} else {
					// Logged-out searches are stored under the fixed user id "anonymous", with the
					// same update-or-insert steps.
					sql = "select * from search_key_word where key_word = ? and user_id = ?";
					cursor = database.rawQuery(sql, new String[] { queryString, "anonymous" });
					b = cursor.moveToNext();
					cursor.close();
					if (b) {
						database.beginTransaction();
						try {
							ContentValues values = new ContentValues();
							Calendar instance = Calendar.getInstance();
							values.put("time", instance.getTimeInMillis());
							row_ID = database.update("search_key_word", values, "key_word = ? and user_id = ?", new String[] { queryString,
									"anonymous" });
							database.setTransactionSuccessful();
						} finally {
							database.endTransaction();
						}
					} else {
						database.beginTransaction();
						try {
							ContentValues values = new ContentValues();
							values.put("key_word", queryString);
							values.put("priority", 0);
							Calendar calendar = Calendar.getInstance();
							values.put("time", calendar.getTimeInMillis());
							values.put("flag", 0);
							values.put("type", 0);
							values.put("user_id", "anonymous");
							row_ID = database.insertOrThrow("search_key_word", null, values);
							database.setTransactionSuccessful();
						} catch (SQLiteException e) {
							e.printStackTrace();
						} finally {
							database.endTransaction();
						}
					}
				}
			}
		}
		return row_ID;
	}
	
	/** 获取搜索关键字列表 */
	public List<SearchKeyWordInfo> findAllKeyWord() {
		// Returns keywords of the current user, or of "anonymous" when logged out. There is no
		// ORDER BY, so the list comes in whatever order SQLite returns, not by time.
		String user_id = "anonymous";
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		String sql = "select * from search_key_word where user_id = ?";
		if (isLogin) {
			user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
		}
		List<SearchKeyWordInfo> list = new ArrayList<SearchKeyWordInfo>();
		Cursor cursor = database.rawQuery(sql, new String[]{user_id});
		while (cursor.moveToNext()) {
			SearchKeyWordInfo keyWordInfo = new SearchKeyWordInfo();
			keyWordInfo.key_word = cursor.getString(cursor.getColumnIndex("key_word"));
			keyWordInfo.priority = cursor.getInt(cursor.getColumnIndex("priority"));
			keyWordInfo.time = cursor.getLong(cursor.getColumnIndex("time"));
			keyWordInfo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
			keyWordInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
			keyWordInfo.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
			list.add(keyWordInfo);
		}
		cursor.close();
		return list;
	}

	/** 删除某条关键字 */
	public int removeKeyWord(String key_word) {
		// Resolves the same user as addKeyWord, so a keyword saved while logged out can only be
		// removed while logged out. Returns how many rows were deleted, 0 when the keyword is
		// absent.
		String user_id;
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
		} else {
			user_id = "anonymous";
		}
		int delete_nu;
		database.beginTransaction();
		try {
			delete_nu = database
					.delete("search_key_word", "key_word = ? and user_id = ?", new String[] { key_word,user_id });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return delete_nu;
	}

	/**
	 * Removes all keywords of the current user or of "anonymous", and returns the count. Runs
	 * without a transaction, unlike removeKeyWord.
	 */
	public int clearAllKeyWord() {
		String user_id;
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		int delete;
		if (isLogin) {
			user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
			delete = database.delete("search_key_word", "user_id = ?", new String[] { user_id });
		} else {
			delete = database.delete("search_key_word", "user_id = ?", new String[] { "anonymous" });
		}
		return delete;
	}
	
	// =========================购物车======================================

	public long addCommodity(GoodsInfo goodsInfo) {
		// Adds one unit of the goods to the cart of the current user or of "anonymous". The
		// existence check goes through getCertainCommodityCursor, which resolves the user the same
		// way.
		long result;
		final Cursor cursor = getCertainCommodityCursor(goodsInfo.goods_id);
		// An existing row gets commodity_count + 1, selected reset to 1, flag 0 and every goods
		// field refreshed. result is then the number of rows updated, not a row id.
		if (cursor.moveToNext()) {
			int old_commodity_count = cursor.getInt(cursor.getColumnIndex("commodity_count"));
			cursor.close();
			database.beginTransaction();
			try {
				final ContentValues values = new ContentValues();
				values.put("commodity_count", old_commodity_count + 1);
				values.put("selected", 1);
				values.put("type",goodsInfo.type);
				values.put("commodity_id", goodsInfo.goods_id);
				values.put("name", goodsInfo.name);
				values.put("summary", goodsInfo.summary);
				values.put("image", goodsInfo.image);
				values.put("price", goodsInfo.price);
				values.put("unit", goodsInfo.unit);
				values.put("spec", goodsInfo.spec);
				values.put("details_url", goodsInfo.details_url);
				values.put("use_points", goodsInfo.use_points);
				values.put("free_shipping", goodsInfo.free_shipping);
				values.put("stock", goodsInfo.stock);
				values.put("belong_to", goodsInfo.belong_to);
				values.put("producers", goodsInfo.producers);
				values.put("flag", 0);
				values.put("old_price", goodsInfo.old_price);
				// doctor_id is written only when non-empty, so an earlier doctor_id is kept when
				// the new goods carry none.
				if (!TextUtils.isEmpty(goodsInfo.doctor_id)) {
					values.put("doctor_id", goodsInfo.doctor_id);
				}
				String user_id = "anonymous";
				boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
						"key_is_login");
				if (isLogin) {
					user_id = GlobalValueManager.getInstance(context).getString(context,
							"key_user_id");
				}
				result = database.update("cart", values, "commodity_id = ? and user_id = ?",
						new String[] { goodsInfo.goods_id , user_id });
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} else {
			cursor.close();
			database.beginTransaction();
			try {
				final ContentValues values = new ContentValues();
				values.put("commodity_id", goodsInfo.goods_id);
				values.put("name", goodsInfo.name);
				values.put("summary", goodsInfo.summary);
				values.put("image", goodsInfo.image);
				values.put("price", goodsInfo.price);
				values.put("unit", goodsInfo.unit);
				values.put("spec", goodsInfo.spec);
				values.put("details_url", goodsInfo.details_url);
				values.put("use_points", goodsInfo.use_points);
				values.put("free_shipping", goodsInfo.free_shipping);
				values.put("stock", goodsInfo.stock);
				values.put("belong_to", goodsInfo.belong_to);
				values.put("producers", goodsInfo.producers);
				values.put("commodity_count", 1);
				values.put("flag", 0);
				values.put("selected", 1);
				values.put("old_price", goodsInfo.old_price);
				values.put("type",goodsInfo.type);
				if (!TextUtils.isEmpty(goodsInfo.doctor_id)) {
					values.put("doctor_id", goodsInfo.doctor_id);
				}
				boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
						"key_is_login");
				if (isLogin) {
					String user_id = GlobalValueManager.getInstance(context).getString(context,
							"key_user_id");
					values.put("user_id", user_id);
				} else {
					values.put("user_id", "anonymous");
				}
				// A new row starts with count 1 and selected 1. insertOrThrow returns its row id;
				// a failure throws out of the method after the rollback in finally.
				result = database.insertOrThrow("cart", "commodity_id", values);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
		return result;
	}

	/**
	 * Refreshes the goods fields of an existing cart row but leaves commodity_count, selected and
	 * doctor_id alone. Returns -1 when goodsInfo is null, otherwise the number of rows updated (0
	 * if the goods are not in the cart).
	 */
	public int updateCommodity(GoodsInfo goodsInfo) {
		int result = -1;
		if (goodsInfo != null) {
			database.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("commodity_id", goodsInfo.goods_id);
				values.put("name", goodsInfo.name);
				values.put("summary", goodsInfo.summary);
				values.put("image", goodsInfo.image);
				values.put("price", goodsInfo.price);
				values.put("unit", goodsInfo.unit);
				values.put("spec", goodsInfo.spec);
				values.put("details_url", goodsInfo.details_url);
				values.put("use_points", goodsInfo.use_points);
				values.put("free_shipping", goodsInfo.free_shipping);
				values.put("stock", goodsInfo.stock);
				values.put("belong_to", goodsInfo.belong_to);
				values.put("producers", goodsInfo.producers);
				values.put("flag", 0);
				values.put("old_price", goodsInfo.old_price);
				values.put("type",goodsInfo.type);
				String user_id = "anonymous";
				boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
						"key_is_login");
				if (isLogin) {
					user_id = GlobalValueManager.getInstance(context).getString(context,
							"key_user_id");
				}
				result = database.update("cart", values, "commodity_id = ? and user_id = ?",
						new String[] { goodsInfo.goods_id,  user_id });
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
		return result;
	}

	/**
	 * Returns an open cursor over the cart row for this goods id and the current user or
	 * "anonymous"; the caller closes it.
	 */
	public Cursor getCertainCommodityCursor(String commodity_id) {
		Cursor cursor;
		String user_id;
		String sql;
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
			 sql = "select * from cart where commodity_id = ? and user_id = ?";
			cursor = database.rawQuery(sql, new String[] { commodity_id, user_id});
		} else {
			sql = "select * from cart where commodity_id = ? and user_id = ?";
			cursor = database.rawQuery(sql, new String[] { commodity_id, "anonymous" });
		}
		return cursor;
	}

	/**
	 * True when the current user, or "anonymous" when logged out, has at least one cart row.
	 */
	public boolean isHaveCommodity() {
		boolean b;
		String user_id;
		String sql;
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
			sql = "select * from cart where user_id = ?";
			Cursor cursor = database.rawQuery(sql, new String[] { user_id });
			b = cursor.moveToNext();
			cursor.close();
		} else {
			sql = "select * from cart where user_id = ?";
			Cursor cursor = database.rawQuery(sql, new String[] { "anonymous" });
			b = cursor.moveToNext();
			cursor.close();
		}
		return b;
	}

	/** 返回所有购物车商品 */
	public List<CartCommodityInfo> findAllCommodity() {
		// Returns all cart rows of the current user or "anonymous", every column copied. doctor_id
		// is null for rows stored without one.
		List<CartCommodityInfo> allCommodity = new LinkedList<CartCommodityInfo>();
		Cursor cursor;
		boolean isLogin;
		String sql = "select * from cart where user_id = ?";
		isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			String user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
			cursor = database.rawQuery(sql, new String[] { user_id });
		} else {
			cursor = database.rawQuery(sql, new String[] { "anonymous" });
		}
		while (cursor.moveToNext()) {
			CartCommodityInfo commodityInfo = new CartCommodityInfo();
			commodityInfo.id = cursor.getInt(cursor.getColumnIndex("_id"));
			commodityInfo.commodity_id = cursor.getString(cursor.getColumnIndex("commodity_id"));
			commodityInfo.name = cursor.getString(cursor.getColumnIndex("name"));
			commodityInfo.summary = cursor.getString(cursor.getColumnIndex("summary"));
			commodityInfo.image = cursor.getString(cursor.getColumnIndex("image"));
			commodityInfo.price = cursor.getString(cursor.getColumnIndex("price"));
			commodityInfo.unit = cursor.getString(cursor.getColumnIndex("unit"));
			commodityInfo.spec = cursor.getString(cursor.getColumnIndex("spec"));
			commodityInfo.details_url = cursor.getString(cursor.getColumnIndex("details_url"));
			commodityInfo.use_points = cursor.getString(cursor.getColumnIndex("use_points"));
			commodityInfo.free_shipping = cursor.getString(cursor.getColumnIndex("free_shipping"));
			commodityInfo.stock = cursor.getString(cursor.getColumnIndex("stock"));
			commodityInfo.belong_to = cursor.getString(cursor.getColumnIndex("belong_to"));
			commodityInfo.producers = cursor.getString(cursor.getColumnIndex("producers"));
			commodityInfo.commodity_count = cursor.getInt(cursor.getColumnIndex("commodity_count"));
			commodityInfo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
			commodityInfo.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
			commodityInfo.selected = cursor.getInt(cursor.getColumnIndex("selected"));
			commodityInfo.old_price = cursor.getString(cursor.getColumnIndex("old_price"));
			commodityInfo.doctor_id = cursor.getString(cursor.getColumnIndex("doctor_id"));
			commodityInfo.type =  cursor.getString(cursor.getColumnIndex("type"));
			allCommodity.add(commodityInfo);
		}
		cursor.close();
		return allCommodity;
	}
	
	/** 从购物车中删除商品或将其数量减一 */
	public int removeCommodity(GoodsInfo goodsInfo, boolean b) {
		// With b true the goods row is deleted. With b false its count drops by one, never below
		// 1, and it is marked selected. A count of 3 becomes 2; a count of 1 stays 1, and only
		// selected changes.
		int result;
		Cursor cursor;
		String user_id = "anonymous";
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
		}
		if (b) {
			result = database.delete("cart", "commodity_id = ? and user_id = ?",
					new String[] { goodsInfo.goods_id,  user_id});
		} else {
			cursor = getCertainCommodityCursor(goodsInfo.goods_id);
			// The row must exist: if moveToNext finds none, getInt on the unpositioned cursor
			// throws CursorIndexOutOfBoundsException.
			cursor.moveToNext();
			int c_nu = cursor.getInt(cursor.getColumnIndex("commodity_count"));
			cursor.close();
			ContentValues values = new ContentValues();
			values.put("selected", 1);
			if (c_nu > 1) {
				values.put("commodity_count", c_nu - 1);
			}
			result = database.update("cart", values, "commodity_id = ? and user_id = ?",
					new String[] { goodsInfo.goods_id,  user_id });
		}
		return result;
	}

	/**
	 * Sets selected to 1 or 0 for the goods id and current user, and returns the rows updated.
	 */
	public int markCommodityAsSelected(CartCommodityInfo commodityInfo, boolean select) {
		int result;
		String user_id = "anonymous";
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
		}
		ContentValues values = new ContentValues();
		if (select) {
			values.put("selected", 1);
		} else {
			values.put("selected", 0);
		}
		database.beginTransaction();
		try {
			result = database.update("cart", values, "commodity_id = ? and user_id = ?",
					new String[] { commodityInfo.commodity_id, user_id });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return result;
	}

	/**
	 * The row must exist, for the same cursor reason as in removeCommodity. Any non-zero selected
	 * value counts as selected.
	 */
	public boolean isCommoditySelected(CartCommodityInfo commodityInfo) {
		String user_id = "anonymous";
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
		}
		String sql = "select * from cart where commodity_id = ? and user_id = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { commodityInfo.commodity_id, user_id });
		cursor.moveToNext();
		int selected = cursor.getInt(cursor.getColumnIndex("selected"));
		cursor.close();
		return selected == 0 ? false : true;
	}

	/**
	 * Appends whereClause after "user_id = ? and flag = ? and", so it must be a non-empty
	 * condition with x placeholders. The argument array has x + 2 slots: the user id, "0" for
	 * flag, then whereArgs. For whereClause "belong_to = ? and selected = ?" with x 2 and args
	 * ("a", "1"), four values are bound. More whereArgs than x throws
	 * ArrayIndexOutOfBoundsException; fewer leaves null slots that rawQuery refuses to bind. The
	 * caller closes the cursor.
	 */
	public Cursor executeQuery(String whereClause, int x, String... whereArgs) {
		Cursor cursor;
		final String user_id;
		String user_id1 = "anonymous";
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			user_id1 = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
		}
		user_id = user_id1;
		String sql = "select * from cart where user_id = ? and flag = ? and ";
		sql += whereClause;
		String[] whe = new String[x + 2];
		whe[0] = user_id;
		whe[1] = "0";
		for (int i = 0; i < whereArgs.length; i++) {
			whe[i + 2] = whereArgs[i];
		}
		cursor = database.rawQuery(sql, whe);
		return cursor;
	}

	/**
	 * Moves the logged-out cart to the logged-in user, and does nothing when logged out. For each
	 * anonymous row: if the user already holds the same goods, the anonymous row is deleted and
	 * the user's row keeps its own count; otherwise the row's user_id is switched.
	 */
	public int setAnonymousToCurrentUser() {
		int result = 0;
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			String user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
			String sql = "select * from cart where user_id = ?";
			Cursor cursor = database.rawQuery(sql, new String[] { "anonymous"});
			while (cursor.moveToNext()) {
				String commodity_id = cursor.getString(cursor.getColumnIndex("commodity_id"));
				String select = "select * from cart where commodity_id = ? and user_id = ?";
				Cursor query = database.rawQuery(select, new String[] { commodity_id, user_id });
				boolean hasItem = query.moveToNext();
				query.close();
				if (hasItem) {
					database.beginTransaction();
					try {
						result = database.delete("cart", "user_id = ? and commodity_id = ?",
								new String[] { "anonymous", commodity_id });
						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
				} else {
					database.beginTransaction();
					try {
						ContentValues values = new ContentValues();
						values.put("user_id", user_id);
						result = database.update("cart", values, "commodity_id = ? and user_id = ?",
								new String[] { commodity_id, "anonymous" });
						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
					}
				}
			}
			cursor.close();
		}
		// result holds only the count from the last delete or update, and 0 when there was nothing
		// to move.
		return result;
	}
	
	/**
	 * Writes nu as the new count exactly as given, with no lower or upper bound, and returns the
	 * rows updated.
	 */
	public int setCommodityCount(CartCommodityInfo commodityInfo, int nu) {
		int result = -1;
		String user_id = "anonymous";
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
		}
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("commodity_count", nu);
			result = database.update("cart", values, "commodity_id = ? and user_id = ?",
					new String[] { commodityInfo.commodity_id, user_id });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return result;
	}
	//获取满足条件（某购物车某用户下的所有selected）的商品
	public List<CartCommodityInfo> getSelectedCommodityList(String belong_to) {
		// Returns selected rows (selected "1") with the given belong_to for the current user,
		// mapped like findAllCommodity.
		List<CartCommodityInfo> list = new ArrayList<CartCommodityInfo>();
		String user_id = "anonymous";
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
		}
		String sql = "select * from cart where user_id = ? and selected = ? and belong_to = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { user_id, "1", belong_to });
		while (cursor.moveToNext()) {
			CartCommodityInfo info = new CartCommodityInfo();
			info.id = cursor.getInt(cursor.getColumnIndex("_id"));
			info.commodity_id = cursor.getString(cursor.getColumnIndex("commodity_id"));
			info.name = cursor.getString(cursor.getColumnIndex("name"));
			info.summary = cursor.getString(cursor.getColumnIndex("summary"));
			info.image = cursor.getString(cursor.getColumnIndex("image"));
			info.price = cursor.getString(cursor.getColumnIndex("price"));
			info.unit = cursor.getString(cursor.getColumnIndex("unit"));
			info.spec = cursor.getString(cursor.getColumnIndex("spec"));
			info.details_url = cursor.getString(cursor.getColumnIndex("details_url"));
			info.use_points = cursor.getString(cursor.getColumnIndex("use_points"));
			info.free_shipping = cursor.getString(cursor.getColumnIndex("free_shipping"));
			info.stock = cursor.getString(cursor.getColumnIndex("stock"));
			info.belong_to = cursor.getString(cursor.getColumnIndex("belong_to"));
			info.producers = cursor.getString(cursor.getColumnIndex("producers"));
			info.commodity_count = cursor.getInt(cursor.getColumnIndex("commodity_count"));
			info.flag = cursor.getInt(cursor.getColumnIndex("flag"));
			info.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
			info.selected = cursor.getInt(cursor.getColumnIndex("selected"));
			info.old_price = cursor.getString(cursor.getColumnIndex("old_price"));
			info.doctor_id = cursor.getString(cursor.getColumnIndex("doctor_id"));
			info.type = cursor.getString(cursor.getColumnIndex("type"));
			list.add(info);
		}
		cursor.close();
		return list;
	}
	
	// =========================收货地址======================================

	public List<PostInfo> getAddressesList() {
		// Returns an empty list when logged out. default_address 1 maps to true, and any other
		// value to false.
		List<PostInfo> result = new ArrayList<PostInfo>();
		final boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			final String user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
			String sql = "select * from address where user_id = ?";
			Cursor cursor = database.rawQuery(sql, new String[]{user_id});
			while (cursor.moveToNext()) {
				PostInfo pi = new PostInfo();
				pi.setPost_id(""+cursor.getInt(cursor.getColumnIndex("_id")));
				pi.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
				pi.setRecipient(cursor.getString(cursor.getColumnIndex("recipient")));
				pi.setConnect_phone(cursor.getString(cursor.getColumnIndex("connect_phone")));
				pi.setProvince(cursor.getString(cursor.getColumnIndex("province")));
				pi.setCity(cursor.getString(cursor.getColumnIndex("city")));
				pi.setAddress(cursor.getString(cursor.getColumnIndex("details_address")));
				pi.setAddress(cursor.getString(cursor.getColumnIndex("details_address")));
				pi.setDefaultAddress(cursor.getInt(cursor.getColumnIndex("default_address")) == 1);
				pi.setFlag1(cursor.getInt(cursor.getColumnIndex("flag1")));
				pi.setFlag2(cursor.getInt(cursor.getColumnIndex("flag2")));
				pi.setFlag3(cursor.getInt(cursor.getColumnIndex("flag3")));
				result.add(pi);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Upserts by user id plus post_id, returning -1 when logged out. The update branch returns the
	 * rows updated. The insert branch stores post_id as _id, returns the new row id, and throws on
	 * a constraint conflict after the rollback.
	 */
	public long addPostAddress(PostInfo postInfo) {
		long result = -1;
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			String user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
			String post_id = postInfo.getPost_id();
			String sql = "select * from address where user_id = ? and _id = ?";
			Cursor cursor = database.rawQuery(sql, new String[] { user_id, post_id });
			boolean hasSameID = cursor.moveToNext();
			cursor.close();
			if (hasSameID) {
				ContentValues values = new ContentValues();
				values.put("user_id", user_id);
				values.put("recipient", postInfo.getRecipient());
				values.put("connect_phone", postInfo.getConnect_phone());
				values.put("province", postInfo.getProvince());
				values.put("city", postInfo.getCity());
				values.put("details_address", postInfo.getAddress());
				// A Boolean in ContentValues is bound as 1 or 0, which is why queryDefaultAddress
				// and getDefaultAddress look for default_address "1".
				values.put("default_address", postInfo.isDefaultAddress());
				values.put("flag1", postInfo.getFlag1());
				values.put("flag2", postInfo.getFlag2());
				values.put("flag3", postInfo.getFlag3());
				database.beginTransaction();
				try {
					result = database.update("address", values, "user_id = ? and _id = ?", new String[] {
							user_id, post_id });
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
			} else {
				ContentValues values = new ContentValues();
				values.put("_id", post_id);
				values.put("user_id", user_id);
				values.put("recipient", postInfo.getRecipient());
				values.put("connect_phone", postInfo.getConnect_phone());
				values.put("province", postInfo.getProvince());
				values.put("city", postInfo.getCity());
				values.put("details_address", postInfo.getAddress());
				values.put("default_address", postInfo.isDefaultAddress());
				values.put("flag1", postInfo.getFlag1());
				values.put("flag2", postInfo.getFlag2());
				values.put("flag3", postInfo.getFlag3());
				database.beginTransaction();
				try {
					result = database.insertOrThrow("address", null, values);
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
			}
		}
		return result;
	}

	/** 根据是否默认查询 */
	public List<Integer> queryDefaultAddress() {
		// Returns the _id of every row of the user marked default. Setting one address default
		// does not clear the others, so this list can hold several ids.
		List<Integer> result = new ArrayList<Integer>();
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			String user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
			String sql = "select * from address where user_id = ? and default_address = ?";
			Cursor cursor = database.rawQuery(sql, new String[] { user_id, "1" });
			while (cursor.moveToNext()) {
				result.add(cursor.getInt(cursor.getColumnIndex("_id")));
			}
			cursor.close();
		}
		return result;
	}

	/** 设置某条收货地址是否为默认地址 */
	public long toggleDefaultAddress(long id, boolean isDefault) {
		// Updates default_address of one row only; every other row keeps its value. Returns the
		// rows updated, or -1 when logged out.
		long result = -1;
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			String user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
			database.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("default_address", isDefault);
				result = database.update("address", values, "user_id = ? and _id = ?", new String[] { user_id,
						String.valueOf(id) });
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
		return result;
	}

	/** 获得默认收货地址 */
	public PostInfo getDefaultAddress() {
		// Reads only the first row marked default. Returns null when logged out or when no row is
		// marked default.
		PostInfo pi = null;
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			String user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
			String sql = "select * from address where user_id = ? and default_address = ?";
			Cursor cursor = database.rawQuery(sql, new String[] { user_id, "1" });
			if (cursor.moveToNext()) {
				pi = new PostInfo();
				pi.setPost_id("" + cursor.getInt(cursor.getColumnIndex("_id")));
				pi.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
				pi.setRecipient(cursor.getString(cursor.getColumnIndex("recipient")));
				pi.setConnect_phone(cursor.getString(cursor.getColumnIndex("connect_phone")));
				pi.setProvince(cursor.getString(cursor.getColumnIndex("province")));
				pi.setCity(cursor.getString(cursor.getColumnIndex("city")));
				pi.setAddress(cursor.getString(cursor.getColumnIndex("details_address")));
				pi.setAddress(cursor.getString(cursor.getColumnIndex("details_address")));
				pi.setDefaultAddress(cursor.getInt(cursor.getColumnIndex("default_address")) == 1);
				pi.setFlag1(cursor.getInt(cursor.getColumnIndex("flag1")));
				pi.setFlag2(cursor.getInt(cursor.getColumnIndex("flag2")));
				pi.setFlag3(cursor.getInt(cursor.getColumnIndex("flag3")));
			}
			cursor.close();
		}
		return pi;
	}

	/** 删除某条地址 */
	public long deleteAddress(long id) {
		// Deletes only within the current user's rows. Returns the rows deleted, or -1 when logged
		// out.
		long result = -1;
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			String user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
			database.beginTransaction();
			try {
				result = database.delete("address", "user_id = ? and _id = ?", new String[] { user_id,
						String.valueOf(id) });
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
		return result;
	}

	/**
	 * Returns null when logged out, but an empty PostInfo, not null, when logged in and no row
	 * matches. If several rows matched, the values of the last one would remain.
	 */
	public PostInfo getPostAddress(String post_id) {
		PostInfo pi = null;
		boolean isLogin = GlobalValueManager.getInstance(context).getBoolean(context,
				"key_is_login");
		if (isLogin) {
			pi = new PostInfo();
			String user_id = GlobalValueManager.getInstance(context).getString(context,
					"key_user_id");
			String sql = "select * from address where user_id = ? and _id = ?";
			Cursor cursor = database.rawQuery(sql, new String[] { user_id, post_id });
			while (cursor.moveToNext()) {
				pi.setPost_id("" + cursor.getInt(cursor.getColumnIndex("_id")));
				pi.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
				pi.setRecipient(cursor.getString(cursor.getColumnIndex("recipient")));
				pi.setConnect_phone(cursor.getString(cursor.getColumnIndex("connect_phone")));
				pi.setProvince(cursor.getString(cursor.getColumnIndex("province")));
				pi.setCity(cursor.getString(cursor.getColumnIndex("city")));
				pi.setAddress(cursor.getString(cursor.getColumnIndex("details_address")));
				pi.setAddress(cursor.getString(cursor.getColumnIndex("details_address")));
				pi.setDefaultAddress(cursor.getInt(cursor.getColumnIndex("default_address")) == 1);
				pi.setFlag1(cursor.getInt(cursor.getColumnIndex("flag1")));
				pi.setFlag2(cursor.getInt(cursor.getColumnIndex("flag2")));
				pi.setFlag3(cursor.getInt(cursor.getColumnIndex("flag3")));
			}
			cursor.close();
		}
		return pi;
	}
}
