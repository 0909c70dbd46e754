/*
 * Keeps signed confirmation requests in a local SQLite table so they can be sent again later. Each
 * record holds the order id, the signed body and the target URL; compactValue turns one into a row
 * stamped with the current time, and build reads a row back from a cursor. SaveSql creates the
 * table with a unique order id and drops and recreates it on a version change, which discards
 * stored rows. save inserts, getListSaveResult reads every row newest first, getSaveResult reads
 * only the newest, and delete removes rows by order id; each of these four creates and closes its
 * own helper.
 */
package brasaria.android.channels.dgd;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

public class Brasaria_DGD_SaveResult {

	/**
	 * Every query and the schema in SaveSql use this name.
	 */
	public static final String TABLE_NAME = "brasaria_gdg";
	
	public static final String DEFAULT_SORT_ORDER = "sort asc";
	
	private String oid, signdata, synok_url;
	
	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getSigndata() {
		return signdata;
	}

	public void setSigndata(String signdata) {
		this.signdata = signdata;
	}

	public String getSynok_url() {
		return synok_url;
	}

	public void setSynok_url(String synok_url) {
		this.synok_url = synok_url;
	}
	
	public static String getTableName(){
		return TABLE_NAME;
	}

	public static String getDefaultSortOrder(){
		return DEFAULT_SORT_ORDER;
	}

	/**
	 * _ID comes from BaseColumns and is the autoincrement key; the other four names must match the
	 * columns created in onCreate.
	 */
	public class Columns implements BaseColumns {
		public static final String OID = "oid";
		public static final String SIGNDATA = "signdata";
		public static final String SYNOK_URL = "synok_url";
		public static final String UPDATETIME = "updatetime";

		private Columns() {
		}
	}
	
	/**
	 * Builds JSON of the three fields for logging; a JSON error yields an empty string, and a null
	 * field is left out because JSONObject.put with null removes the key.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		String res = "";
		try {
			json.put("oid", getOid());
			json.put("signdata", getSigndata());
			json.put("synok_url", getSynok_url());
			res = json.toString();
		} catch (Exception e) {

		}
		return res;
	}
	
	/**
	 * Looks up columns by name, so it works with select * whatever the column order; the caller
	 * must already have moved the cursor onto a row.
	 */
	public static Brasaria_DGD_SaveResult build(Cursor cursor) {
		int idx_oid = cursor.getColumnIndex(Columns.OID);
		int idx_signdata = cursor.getColumnIndex(Columns.SIGNDATA);
		int idx_synok_url = cursor.getColumnIndex(Columns.SYNOK_URL);

		Brasaria_DGD_SaveResult saveresult = new Brasaria_DGD_SaveResult();
		saveresult.setOid(cursor.getString(idx_oid));
		saveresult.setSigndata(cursor.getString(idx_signdata));
		saveresult.setSynok_url(cursor.getString(idx_synok_url));
		return saveresult;
	}

	@SuppressLint("SimpleDateFormat")
	public static ContentValues compactValue(Brasaria_DGD_SaveResult saveresult) {

		ContentValues values = new ContentValues();
		values.put(Columns.OID, saveresult.getOid());
		values.put(Columns.SIGNDATA, saveresult.getSigndata());
		values.put(Columns.SYNOK_URL, saveresult.getSynok_url());

		// Fixed-width fields from year down to seconds with 24-hour HH, so sorting this text
		// orders rows by time.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd   HH:mm:ss");
		String date = sDateFormat.format(new Date());
		values.put(Columns.UPDATETIME, date);
		return values;
	}

	public static class SaveSql extends SQLiteOpenHelper {
		// 数据库名称
		private static final String DATABASE_NAME = "brasaria_dgd.db";
		// 版本号
		private static final int DATABASE_VERSION = 3;
		// 日志标签
		public static final String LOG_TAG = "dag";

		public SaveSql(Context context) {
			// Uses DATABASE_NAME and version 3; raising the version makes SQLiteOpenHelper call
			// onUpgrade on the next open.
			this(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		public SaveSql(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		/**
		 * 当首次创建数据库时调用。 <br>
		 * 通过 SQLiteDatabase 创建一个新表。
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Schema: autoincrement _id, unique non-null oid, and non-null signdata, synok_url and
			// updatetime, so an insert with any null field or a repeated oid is rejected.
			db.beginTransaction();
			try {
				StringBuilder sb = new StringBuilder("");
				sb.append("create table if not exists ").append(TABLE_NAME)
						.append("(").append(Columns._ID)
						.append(" integer primary key autoincrement,")
						.append(Columns.OID)
						.append(" text not null unique,")
						.append(Columns.SIGNDATA).append(" text not null,")
						.append(Columns.SYNOK_URL).append(" text not null,")
						.append(Columns.UPDATETIME).append(" text not null);");
				Logs.i("info", " ===" + sb.toString());
				db.execSQL(sb.toString());
				db.setTransactionSuccessful();
			} catch (Exception e) {
				db.endTransaction();
				return;
			} finally {
				db.endTransaction();
			}

		}

		/**
		 * 当数据库版本升级时调用。 <br>
		 * 参数：<br>
		 * 1 ：SQLLiteDatabase db 需要操作的数据库对象 <br>
		 * 2 : int oldVersion 旧版本数据库的版本号 <br>
		 * 3 : int newVersion 新版本数据库的版本号 <br>
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Stored records are lost here; the table is rebuilt empty by onCreate.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);

		}
	}

	/**
	 * Returns the row with the latest updatetime, or null when the table is empty.
	 */
	public static Brasaria_DGD_SaveResult getSaveResult(Context context) {
		Brasaria_DGD_SaveResult result = null;
		SaveSql sql = new SaveSql(context);
		Cursor cursor = null;
		try {
			SQLiteDatabase db = sql.getReadableDatabase();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(TABLE_NAME);
			sb.append(" order by ").append(Columns.UPDATETIME).append(" desc ");
			cursor = db.rawQuery(sb.toString(), null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = build(cursor);
			}
			db.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			sql.close();
		}
		return result;
	}

	/**
	 * db.insert returns -1 instead of throwing when a row is rejected, for example a duplicate
	 * oid; that value is only logged, so the caller is not told.
	 */
	public static void save(Context context, Brasaria_DGD_SaveResult data) {
		SaveSql sql = new SaveSql(context);
		SQLiteDatabase db = sql.getReadableDatabase();
		Logs.i("info", "save!!!!!");
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(TABLE_NAME);
			cursor = db.rawQuery(sb.toString(), null);
			long i = db.insert(TABLE_NAME, null, compactValue(data));
			Logs.i("info", "i=" + i);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			sql.close();
		}
	}

	/**
	 * Synchronized on the class, so deletes from different threads run one at a time. A null oid
	 * deletes nothing and returns 0; otherwise it returns the rows removed, at most 1 because oid
	 * is unique.
	 */
	public static synchronized int delete(Context context, String oid) {
		Logs.i("info", "delete oid = " + oid);
		SaveSql sql = new SaveSql(context);
		SQLiteDatabase db = sql.getWritableDatabase();
		int deleteflag = 0;
		if (oid != null) {
			deleteflag = db.delete(TABLE_NAME, Columns.OID + " = ?",
					new String[] { oid });
			Logs.i("info", "delete deleteflag = " + deleteflag);
		}
		db.close();
		sql.close();
		return deleteflag;
	}

	/**
	 * Never returns null; an empty table gives an empty list. The resend pass walks this list to
	 * send each stored receipt again.
	 */
	public static List<Brasaria_DGD_SaveResult> getListSaveResult(Context context) {
		SaveSql sql = new SaveSql(context);
		Cursor cursor = null;
		List<Brasaria_DGD_SaveResult> mlist = new ArrayList<Brasaria_DGD_SaveResult>();
		try {
			SQLiteDatabase db = sql.getReadableDatabase();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(TABLE_NAME);
			sb.append(" order by ").append(Columns.UPDATETIME).append(" desc ");
			cursor = db.rawQuery(sb.toString(), null);
			// A new cursor sits before the first row, so moveToNext visits every row exactly once,
			// including the first.
			while (cursor.moveToNext()) {
				Brasaria_DGD_SaveResult s = build(cursor);
				mlist.add(s);
			}
			db.close();
		} catch (Exception e) {
			// 出错时返回已读取的记录
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			sql.close();
		}
		return mlist;
	}
}
