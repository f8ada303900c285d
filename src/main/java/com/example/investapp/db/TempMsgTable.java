/*
 * Stores one text value per conversation id in a local SQLite table, reached through a lazily
 * built shared instance over the current user's DBHelper. insertTempMsg writes or overwrites the
 * text for a convid, and selectTempMsg reads it back.
 */
package com.example.investapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.investapp.base.App;

public class TempMsgTable {

    public static final String TEMPMSG_TABLE = "tempmsg";
    public static final String CONVID = "convid";
    public static final String CONTENT = "content";
    private static TempMsgTable tempMsgTable;

    /**
     * convid is UNIQUE NOT NULL, so each conversation has at most one saved text row.
     */
    public static final String TEMPMSG_TABLE_SQL = "CREATE TABLE IF NOT EXISTS `tempmsg` ("
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "`convid` VARCHAR(63) UNIQUE NOT NULL,"
            + "`content` VARCHAR(200))";
    
    public static final String DROP_TEMPMSG_TABLE_SQL = "DROP TABLE IF EXISTS `tempmsg`";

    private DBHelper dbHelper;

    private TempMsgTable(DBHelper dbHelper) {
            this.dbHelper = dbHelper;
    }

    /**
     * Synchronized lazy singleton; after close resets it, the next call asks
     * DBHelper.getCurrentUserInstance again.
     */
    public synchronized static TempMsgTable getCurrentUserInstance() {
            if (tempMsgTable == null) {
                    tempMsgTable = new TempMsgTable(DBHelper.getCurrentUserInstance(App.ctx));
            }
            return tempMsgTable;
    }

    public void createTable(SQLiteDatabase db) {
            db.execSQL(TEMPMSG_TABLE_SQL);
    }

    public void dropTable(SQLiteDatabase db) {
            db.execSQL(DROP_TEMPMSG_TABLE_SQL);
    }

    private String createTempMsgByCursor(Cursor c) {
            return c.getString(c.getColumnIndex(CONTENT));
    }
    
    public void insertTempMsg(String content, String convid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TEMPMSG_TABLE, null, CONVID + "=?", new String[]{convid}, null, null, null);
        if(!cursor.moveToNext()){
            ContentValues cv = new ContentValues();
            cv.put(CONVID, convid);
            cv.put(CONTENT, content);
            db.insert(TEMPMSG_TABLE, null, cv);
        }else{
            // The row was matched by equality on convid, so this value equals the argument; the
            // update then replaces only content.
            String conv_id = cursor.getString(cursor.getColumnIndex(CONVID));
            ContentValues cv = new ContentValues();
            cv.put(CONTENT, content);
            db.update(TEMPMSG_TABLE, cv, CONVID+"=?", new String[]{conv_id});
        }
        cursor.close();
    }
    
    public String selectTempMsg(String convid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(TEMPMSG_TABLE, null, CONVID + "=?", new String[] { convid }, null, null, null);
        // Defaults to an empty string rather than null when the conversation has no saved row.
        String msg = "";
        if (c.moveToNext()) {
                msg = createTempMsgByCursor(c);
        }
        c.close();
        return msg;
    }

    /**
     * Clears the cached instance only; the database itself is not closed here.
     */
    void close() {
            tempMsgTable = null;
    }
}
