/*
 * Serves a single SQLite table named step through a content provider. onCreate opens one writable
 * database, which query, insert and update then share. Each call matches the URI against
 * sUriMatcher and acts only on code 1, the step path under the stepprovider authority. Other URIs
 * get null from query, 0 from update and an empty Uri from insert. insert wraps its write in a
 * transaction and notifies observers with the new row's URI.
 */
package com.belvetia.butler.bloodpressure.ContentProvider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.belvetia.butler.bloodpressure.db.DataBaseHelper;
import com.belvetia.butler.bloodpressure.util.LogUtils;

public class StepProvider extends ContentProvider {

    private Context context;
    private ContentResolver contentResolver;
    private DataBaseHelper helper;
    private SQLiteDatabase database;
    /**
     * Must equal the code registered for the step path in the static block, since each switch
     * compares the match result with it.
     */
    private final int table_step = 1;
    private String TAG = getClass().getSimpleName();
    // 创建UriMatcher对象
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI("com.belvetia.BloodPressure.provider.stepprovider", "step", 1);
        sUriMatcher.addURI("com.example.app.provider", "table3/#", 2);
    }


    @Override
    public boolean onCreate() {
        context = getContext();
        helper = new DataBaseHelper(context);
        contentResolver = context.getContentResolver();
        // Opened once here; query, insert and update all use this handle rather than opening their
        // own.
        database = helper.getWritableDatabase();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor result = null;
        switch (sUriMatcher.match(uri)) {
            case table_step:
                result = database.query(false, "step", projection, selection, selectionArgs,
                        null, null, sortOrder, null);
                break;
        }
        return result;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        LogUtils.i(TAG, "uri:" + uri.toString());
        LogUtils.i(TAG, "values:" + values.toString());
        long ui = 0;
        Uri.Builder builder = new Uri.Builder();
        switch (sUriMatcher.match(uri)) {
            case table_step:
                // insertOrThrow throws on failure, so setTransactionSuccessful is skipped and
                // endTransaction in finally rolls the insert back; the exception then leaves the
                // method before notifyChange. Passing distance as the null-column hack lets an
                // empty ContentValues still insert a row, with distance NULL.
                database.beginTransaction();
                try {
                    //通过ContentValues提闭的数据，一次或多次写入数据库
                    ui = database.insertOrThrow("step","distance", values);
                    //设置Uri路径
                    builder.scheme("content")
                            .authority("com.belvetia.BloodPressure.provider.stepprovider")
                            .path("/step");
                    //取得当前数据库表记录的id，并添加到Uri路径后
                    ContentUris.appendId(builder, ui);

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                // For row id 5 the built URI has the content scheme, the stepprovider authority,
                // path step and then 5; the true argument also asks for a sync to network.
                contentResolver.notifyChange(builder.build(), null, true);
                break;
        }
        return builder.build();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;
        switch (sUriMatcher.match(uri)) {
            case table_step:
                result = database.update("step", values, selection, selectionArgs);
                break;
        }
        return result;
    }
}
