/*
 * Keeps a local SQLite table of comment ids, each with two independent integer flags, status and
 * pollstatus. One shared instance is built lazily over the current user's DBHelper. The insert
 * methods each upsert one flag by comid, and the select methods return the ids whose matching flag
 * is 1.
 */
package com.example.investapp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.investapp.base.App;

import java.util.ArrayList;
import java.util.List;

public class CommentTable {

	public static final String COMMENT_TABLE = "comment";
	public static final String COMMENTID = "comid";
	public static final String STATUS = "status";
	public static final String POLLSTATUS = "pollstatus";
	private static CommentTable commentTable;

	/**
	 * comid is UNIQUE, so at most one row exists per comment id; the upsert methods rely on this
	 * by reading only the first matching row.
	 */
	public static final String COMMENT_TABLE_SQL = "CREATE TABLE IF NOT EXISTS `comment` (" + "`id` INTEGER PRIMARY KEY AUTOINCREMENT," + "`comid` VARCHAR(63) UNIQUE NOT NULL,"
			+ "`status` INTEGER DEFAULT 0, " + "`pollstatus` INTEGER DEFAULT 0)";

	public static final String DROP_COMMENT_TABLE_SQL = "DROP TABLE IF EXISTS `comment`";

	private DBHelper dbHelper;

	private CommentTable(DBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; it stays bound to its
	 * DBHelper until close clears it.
	 */
	public synchronized static CommentTable getCurrentUserInstance() {
		if (commentTable == null) {
			commentTable = new CommentTable(DBHelper.getCurrentUserInstance(App.ctx));
		}
		return commentTable;
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL(COMMENT_TABLE_SQL);
	}

	public void dropTable(SQLiteDatabase db) {
		db.execSQL(DROP_COMMENT_TABLE_SQL);
	}

	private String createCommentByCursor(Cursor c) {
		return c.getString(c.getColumnIndex(COMMENTID));
	}

	public void insertComment(int status, String comid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query(COMMENT_TABLE, null, COMMENTID + "=?", new String[] { comid }, null, null, null);
		// With no row yet, a new row is created with pollstatus 0 so the poll flag starts cleared;
		// an existing row has only status overwritten, leaving pollstatus as it was.
		if (!cursor.moveToNext()) {
			ContentValues cv = new ContentValues();
			cv.put(COMMENTID, comid);
			cv.put(STATUS, status);
			cv.put(POLLSTATUS, 0);
			db.insert(COMMENT_TABLE, null, cv);
		} else {
			ContentValues cv = new ContentValues();
			cv.put(STATUS, status);
			db.update(COMMENT_TABLE, cv, COMMENTID + "=?", new String[] { comid });
		}
		cursor.close();
	}

	public List<String> selectComment() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(COMMENT_TABLE, null, null, null, null, null, null);
		List<String> ids = new ArrayList<String>();
		while (c.moveToNext()) {
			int status  = c.getInt(c.getColumnIndex(STATUS));
			// Only rows with status exactly 1 count, so an empty table or no match yields an empty
			// list.
			if(status == 1){
				String id = c.getString(c.getColumnIndex(COMMENTID));
				ids.add(id);
			}

		}
		c.close();
		return ids;
	}
	

	public List<String> selectPollComment() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.query(COMMENT_TABLE, null, null, null, null, null, null);
		List<String> ids = new ArrayList<String>();
		while (c.moveToNext()) {
			int status  = c.getInt(c.getColumnIndex(POLLSTATUS));
			if(status == 1){
				String id = c.getString(c.getColumnIndex(COMMENTID));
				ids.add(id);
			}

		}
		c.close();
		return ids;
	}
	
	public void insertPollComment(int status, String comid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query(COMMENT_TABLE, null, COMMENTID + "=?", new String[] { comid }, null, null, null);
		// Mirror of insertComment: a new row gets status 0, and an existing row keeps its status
		// while only pollstatus changes.
		if (!cursor.moveToNext()) {
			ContentValues cv = new ContentValues();
			cv.put(COMMENTID, comid);
			cv.put(STATUS, 0);
			cv.put(POLLSTATUS, status);
			db.insert(COMMENT_TABLE, null, cv);
		} else {
			ContentValues cv = new ContentValues();
			cv.put(POLLSTATUS, status);
			db.update(COMMENT_TABLE, cv, COMMENTID + "=?", new String[] { comid });
		}
		cursor.close();
	}

	void close() {
		// Dropping the cached instance makes the next getCurrentUserInstance call build a fresh
		// one from DBHelper.getCurrentUserInstance.
		commentTable = null;
	}
}
