/*
 * Keeps blood-pressure readings and messages in a local SQLite database through one writable
 * connection, which the constructor opens via DataBaseHelper and every method then shares. Each
 * reading row carries a trailing flag column: addBloodPress writes 1, while addUploadBloodPress
 * and addUnUploadBloodPress write -1, and getUnUploadBloodPress and deleteUnUploadBloodPress
 * select on -1. addUnUploadBloodPress takes its id from getNegativeMaxId, so ids from that method
 * count upward from -3000 toward zero. The query methods copy cursor rows back into BloodPressInfo
 * or Message objects and close their cursors. closeDB closes the shared connection, so it belongs
 * after every other call.
 */
package com.belvetia.BloodPressure.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvetia.BloodPressure.Database.DataBaseHelper;
import com.belvetia.BloodPressure.thrift.BloodPressInfo;
import com.belvetia.BloodPressure.thrift.Message;
import com.belvetia.BloodPressure.thrift.MessageType;

import java.util.ArrayList;
import java.util.List;

public class DataBaseManager {
    /**
     * Set on the first getInstance call and reused afterwards; the constructor is public, so code
     * can still build separate managers, each with its own connection.
     */
    private static DataBaseManager instance = null;
    private DataBaseHelper helper;
    private SQLiteDatabase database;
    public DataBaseManager(Context context)
    {
         helper=new DataBaseHelper(context);
         // Opening the writable database here lets DataBaseHelper create or upgrade the schema
         // before any insert or query runs.
         database=helper.getWritableDatabase();
    }
    /**
     * Synchronized so two threads making the first call concurrently still get one instance; the
     * context passed on any later call is ignored.
     */
    public static synchronized DataBaseManager getInstance(Context context) {
        if (null == instance) {
            instance = new DataBaseManager(context);
        }
        return instance;
    }

    /**
     * add bloodpre to database
     * @param infos
     */
    public void addBloodPress(List<BloodPressInfo> infos){
        // The whole list commits as one unit. If any row throws, setTransactionSuccessful is never
        // reached and endTransaction rolls back every row. An empty list commits nothing.
        database.beginTransaction();  //开始事务
        try {
            for (BloodPressInfo info : infos) {
                // The ten positional values must follow the table's column order, ending with flag
                // 1. OR IGNORE silently drops a row that breaks a uniqueness or NOT NULL
                // constraint instead of aborting the batch.
                database.execSQL("INSERT OR IGNORE INTO bloodpress VALUES (?, ?, ? , ? , ? , ? , ? , ?,?,?)",
                        new Object[]{info.getId(), info.getTime(), info.getHigh_press(),info.getLow_press(),
                                info.getHeart_rate(),info.getMood(),info.getRemark(),info.getLevel(),info.getMemberId(),1});
            }
            database.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            database.endTransaction();  //处理完成
        }

    }
    /**
     * add uploadBloodPress
     * @param info
     */
    public void addUploadBloodPress(BloodPressInfo info){
        database.beginTransaction();  //开始事务
        try {
                // Keeps the caller's id but stores flag -1, so getUnUploadBloodPress and
                // deleteUnUploadBloodPress will find this row.
                database.execSQL("INSERT OR IGNORE INTO bloodpress VALUES (?, ?, ? , ? , ? , ? , ? , ?,?,?)",
                        new Object[]{info.getId(), info.getTime(), info.getHigh_press(),info.getLow_press(),
                                info.getHeart_rate(),info.getMood(),info.getRemark(),info.getLevel(),info.getMemberId(),-1});
            database.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            database.endTransaction();  //处理完成
        }

    }
    /**
     * add unuploadBloodPress
     * @param info
     */
    public void addUnUploadBloodPress(BloodPressInfo info){
        database.beginTransaction();  //开始事务
        try {

                // getNegativeMaxId reads on the same connection inside this transaction. With no
                // negative ids it returns -3001, so the new id is -3000; if -3000 already exists,
                // the next id is -2999.
                database.execSQL("INSERT OR IGNORE INTO bloodpress VALUES (?, ?, ? , ? , ? , ? , ? , ?,?,?)",
                        new Object[]{getNegativeMaxId() + 1, info.getTime(), info.getHigh_press(),info.getLow_press(),
                                info.getHeart_rate(),info.getMood(),info.getRemark(),info.getLevel(),info.getMemberId(),-1});

            database.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            database.endTransaction();  //处理完成
        }

    }
    public void deleteBloodPress(int id)
    {
        // Deletes by _id; an id with no matching row changes nothing.
        database.delete("bloodpress", "_id = ?", new String[]{String.valueOf(id)});
    }
    /**
     * update the remark of a bloodpress record
     * @param id
     * @param remark
     */
    public void updataBloodPress(int id,String remark){

        ContentValues values = new ContentValues();
        values.put("remark",remark);
        // Only the remark column is rewritten; the other columns and the flag keep their values.
        database.update("bloodpress", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteBloodPress()
    {
        // With null arguments, delete removes every reading for every member.
        database.delete("bloodpress",null, null);
    }

    public void deleteBloodPressByMember(int memberId)
    {
        database.delete("bloodpress", "id_member = ?", new String[]{String.valueOf(memberId)});
    }

    public void deleteUnUploadBloodPress()
    {
        // Removes only rows stored with flag -1, that is, those written by addUploadBloodPress or
        // addUnUploadBloodPress.
        database.delete("bloodpress", "flag = ?", new String[]{String.valueOf(-1)});
    }

    public Cursor queryTheCursor() {
        // The caller owns the returned cursor and must close it, as getMinAndMaxId and
        // getNegativeMaxId do.
        Cursor c = database.rawQuery("SELECT * FROM bloodpress",null );
        return c;
    }
    /**
     * get the first record not yet uploaded, or null if there is none
     * @return
     */
    public BloodPressInfo getUnUploadBloodPress()
    {
        BloodPressInfo bloodPressInfo=new BloodPressInfo();
        // No ORDER BY is given, so the row returned is whichever flagged row SQLite yields first.
        Cursor bloodCursor=database.rawQuery("SELECT * FROM bloodpress where flag = -1",null );
        if(bloodCursor.moveToNext())
        {
            bloodPressInfo.setId(bloodCursor.getInt(bloodCursor.getColumnIndex("_id"))) ;
            bloodPressInfo.setTime(bloodCursor.getString(bloodCursor.getColumnIndex("time"))) ;
            bloodPressInfo.setHigh_press(bloodCursor.getString(bloodCursor.getColumnIndex("high_press"))) ;
            bloodPressInfo.setLow_press(bloodCursor.getString(bloodCursor.getColumnIndex("low_press"))) ;
            bloodPressInfo.setHeart_rate(bloodCursor.getString(bloodCursor.getColumnIndex("heart_rate"))) ;
            bloodPressInfo.setMood(bloodCursor.getString(bloodCursor.getColumnIndex("mood"))) ;
            bloodPressInfo.setRemark(bloodCursor.getString(bloodCursor.getColumnIndex("remark"))) ;
            // level is read as text and parsed to a byte, so a stored value outside -128..127 or
            // not numeric throws NumberFormatException.
            bloodPressInfo.setLevel(Byte.parseByte(bloodCursor.getString(bloodCursor.getColumnIndex("level")))) ;
            bloodPressInfo.setMemberId(bloodCursor.getInt(bloodCursor.getColumnIndex("id_member"))) ;
            bloodCursor.close();

        }
        else
        {
            bloodCursor.close();
            // Returning null rather than an empty object tells callers that no flagged row exists.
            bloodPressInfo=null;
        }
        return bloodPressInfo;

    }
    /**
     * get bloodpresslist
     * @param memberId
     * @return
     */
    public List<BloodPressInfo> getBloodPressList(int memberId)
    {
        List<BloodPressInfo> bPressInfos=new ArrayList<BloodPressInfo>();
        // memberId is an int joined straight into the SQL text, so only a number can reach the
        // query.
        Cursor bPressCursor =database.rawQuery("SELECT * FROM bloodpress where id_member =" + memberId, null);
        while (bPressCursor.moveToNext())
        {
            BloodPressInfo bloodPressInfo=new BloodPressInfo();
            bloodPressInfo.setId(bPressCursor.getInt(bPressCursor.getColumnIndex("_id"))) ;
            bloodPressInfo.setTime(bPressCursor.getString(bPressCursor.getColumnIndex("time"))) ;
            bloodPressInfo.setHigh_press(bPressCursor.getString(bPressCursor.getColumnIndex("high_press"))) ;
            bloodPressInfo.setLow_press(bPressCursor.getString(bPressCursor.getColumnIndex("low_press"))) ;
            bloodPressInfo.setHeart_rate(bPressCursor.getString(bPressCursor.getColumnIndex("heart_rate"))) ;
            bloodPressInfo.setMood(bPressCursor.getString(bPressCursor.getColumnIndex("mood"))) ;
            bloodPressInfo.setRemark(bPressCursor.getString(bPressCursor.getColumnIndex("remark"))) ;
            bloodPressInfo.setLevel(Byte.parseByte(bPressCursor.getString(bPressCursor.getColumnIndex("level")))) ;
            bloodPressInfo.setMemberId(bPressCursor.getInt(bPressCursor.getColumnIndex("id_member"))) ;
            bPressInfos.add(bloodPressInfo);
        }
        bPressCursor.close();
        return bPressInfos;
    }
    /**
     * getBloodPress list by datetime
     * @param dateFrom
     * @param dateTo
     * @param memberId
     * @return
     */
    public List<BloodPressInfo> getBloodPressList(String dateFrom,String dateTo,int memberId)
    {
        List<BloodPressInfo> bPressInfos=new ArrayList<BloodPressInfo>();
        // Both time bounds are inclusive and bound as parameters; rows come back sorted by time
        // ascending.
        Cursor bPressCursor =database.rawQuery("SELECT * FROM bloodpress where id_member =" + memberId+" and time>= ? and time<= ? order by time asc",
                new String[]{String.valueOf(dateFrom), String.valueOf(dateTo)});
        while (bPressCursor.moveToNext())
        {
            BloodPressInfo bloodPressInfo=new BloodPressInfo();
            bloodPressInfo.setId(bPressCursor.getInt(bPressCursor.getColumnIndex("_id"))) ;
            bloodPressInfo.setTime(bPressCursor.getString(bPressCursor.getColumnIndex("time"))) ;
            bloodPressInfo.setHigh_press(bPressCursor.getString(bPressCursor.getColumnIndex("high_press"))) ;
            bloodPressInfo.setLow_press(bPressCursor.getString(bPressCursor.getColumnIndex("low_press"))) ;
            bloodPressInfo.setHeart_rate(bPressCursor.getString(bPressCursor.getColumnIndex("heart_rate"))) ;
            bloodPressInfo.setMood(bPressCursor.getString(bPressCursor.getColumnIndex("mood"))) ;
            bloodPressInfo.setRemark(bPressCursor.getString(bPressCursor.getColumnIndex("remark"))) ;
            bloodPressInfo.setLevel(Byte.parseByte(bPressCursor.getString(bPressCursor.getColumnIndex("level")))) ;
            bloodPressInfo.setMemberId(bPressCursor.getInt(bPressCursor.getColumnIndex("id_member"))) ;
            bPressInfos.add(bloodPressInfo);
        }
        bPressCursor.close();
        return bPressInfos;
    }
    /**
     * get min and maxId
     * @return
     */
    public int[] getMinAndMaxId()
    {
        int[] value=new int[2];
        // min and max stay 0 when no positive id exists, so the result is then {0, 0}.
        int min = 0, max = 0,mid;
        Cursor idCursor = queryTheCursor();
        // The first loop seeds min and max from the first positive id, so neither is compared
        // against the starting 0. The second loop resumes at the next row. For example, ids -3000,
        // 5, 2, 9 give {2, 9}.
        while (idCursor.moveToNext()) {
            mid = idCursor.getInt(idCursor.getColumnIndex("_id"));
            if(mid>0) {
                min = mid;
                max=mid;
                break;
            }
        }
        while (idCursor.moveToNext()) {
            mid = idCursor.getInt(idCursor.getColumnIndex("_id"));
            if(mid>0) {
                if (mid < min)
                    min = mid;
                if (mid > max)
                    max = mid;
            }

        }
        idCursor.close();
        value[0]=min;
        value[1]=max;
        return value;
    }
    /**
     * get the largest negative id, or -3001 if there is none
     * @return
     */
    public int getNegativeMaxId()
    {
        // Only negative ids are considered. For example, ids 4, -3000, -2999 give -2999.
        int  max = 0,mid;
        Cursor idCursor = queryTheCursor();
        while (idCursor.moveToNext()) {
            mid = idCursor.getInt(idCursor.getColumnIndex("_id"));
            if(mid<0) {
                max=mid;
                break;
            }
        }
        while (idCursor.moveToNext()) {
            mid = idCursor.getInt(idCursor.getColumnIndex("_id"));
            if(mid<0) {
                if (mid > max)
                    max = mid;
            }
        }
        idCursor.close();
        // max is only ever set from a negative id, so 0 here means none exists; -3001 then makes
        // addUnUploadBloodPress start at -3000.
        if(max==0)
        {
            max=-3001;
        }

        return max;
    }
    /**
     * method to save messages to database
     * @param meList
     */
    public void addMessage(List<Message> meList){
        // Same all-or-nothing commit as addBloodPress: one failing message rolls back the whole
        // list.
        database.beginTransaction();  //开始事务
        try {
            for (Message message : meList) {
                // cate is stored as the integer value of the MessageType, and getMessageList turns
                // it back into the enum.
                database.execSQL("INSERT OR IGNORE INTO message VALUES (?, ?, ? , ? , ? , ? , ? , ?,? ,?)",
                        new Object[]{message.getMessageId(),message.getCate().getValue(), message.getTitle(), message.getSummary(),message.getTime_n(),
                                message.getContent(),message.getImage_small(),message.getImage_big(),message.getUrl(),message.getQuestion_id()});
            }
            database.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        } finally {
            database.endTransaction();  //处理完成
        }

    }
    /**
     * delete the message by id
     * @param messageId
     */
    public void deleteMessage(int messageId)
    {
        // Matches on the message_id column; an unknown id deletes nothing.
        database.delete("message", "message_id = ?", new String[]{String.valueOf(messageId)});
    }

    public void deleteMessage()
    {
        // With null arguments, delete removes every stored message.
        database.delete("message", null, null);
    }
    /**
     * get all stored messages
     * @return
     */
    public List<Message> getMessageList()
    {
        List<Message> messageList=new ArrayList<Message>();
        Message message;
        Cursor messageCursor =database.rawQuery("SELECT * FROM message", null);
        while (messageCursor.moveToNext())
        {
            message=new Message();
            message.setMessageId(messageCursor.getInt(messageCursor.getColumnIndex("message_id"))) ;
            // findByValue turns the stored integer back into a MessageType and yields null for a
            // number with no matching constant.
            message.setCate(MessageType.findByValue(messageCursor.getInt(messageCursor.getColumnIndex("cate"))));
            message.setTitle(messageCursor.getString(messageCursor.getColumnIndex("title"))) ;
            message.setSummary(messageCursor.getString(messageCursor.getColumnIndex("summary"))) ;
            // time_n is read as a long, unlike the reading times, which are kept as strings.
            message.setTime_n(messageCursor.getLong(messageCursor.getColumnIndex("time_n"))) ;
            message.setContent(messageCursor.getString(messageCursor.getColumnIndex("content"))) ;
            message.setImage_small(messageCursor.getString(messageCursor.getColumnIndex("image_small"))) ;
            message.setImage_big(messageCursor.getString(messageCursor.getColumnIndex("image_big"))) ;
            message.setUrl(messageCursor.getString(messageCursor.getColumnIndex("url"))) ;
            message.setQuestion_id(messageCursor.getInt(messageCursor.getColumnIndex("question_id"))) ;
            messageList.add(message);
        }
        messageCursor.close();
        return messageList;
    }

    /**
     * close the database
     */
    public void closeDB() {
        // Closes the one connection that this manager and the cached singleton share; later calls
        // on this manager would use a closed database.
        database.close();
    }
}
