package com.example.investapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.investapp.entity.avobject.User;

/**
 * One database per user, "investapp_<userId>.db", holding the CommentTable and TempMsgTable
 * tables.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;
	private static DBHelper currentUserDBHelper;

	private DBHelper(Context ctx, String userId) {
		super(ctx, "investapp_" + userId + ".db", null, DB_VERSION);
	}

	/** The helper of the current user's database, made when none is open (logout closes it). */
	public static synchronized DBHelper getCurrentUserInstance(Context ctx) {
		if (currentUserDBHelper == null) {
			currentUserDBHelper = new DBHelper(ctx.getApplicationContext(), User.getCurrentUserId());
		}
		return currentUserDBHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CommentTable.COMMENT_TABLE_SQL);
		db.execSQL(TempMsgTable.TEMPMSG_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// both tables are created "IF NOT EXISTS", so their rows are kept
		onCreate(db);
	}

	/**
	 * Closes the database and drops the tables' cached instances, which hold this helper, so the
	 * next use binds them to the helper of whoever is logged in then.
	 */
	public void closeHelper() {
		CommentTable.getCurrentUserInstance().close();
		TempMsgTable.getCurrentUserInstance().close();
		close();
		synchronized (DBHelper.class) {
			if (currentUserDBHelper == this) {
				currentUserDBHelper = null;
			}
		}
	}
}
