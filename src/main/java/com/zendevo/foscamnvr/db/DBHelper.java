/*
 * Stores the user's NVR records in SQLite through one shared helper built on the application
 * Context. Both tables get the same column list in onCreate. An upgrade only re-runs that create,
 * so existing rows stay and no column is added. Rows come back as NVRInfo objects in _id order.
 * mac, user and pwd pass through CodeCipher on every write and read, so a lookup by mac compares
 * encrypted text and needs encrypt to give the same output for the same input. Each write tags the
 * row with the current account id, or "" when none is set.
 */
package com.zendevo.foscamnvr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendevo.foscamnvr.model.Account;
import com.zendevo.foscamnvr.model.NVRInfo;
import com.zendevo.foscamnvr.util.CodeCipher;

import java.util.ArrayList;

/**
 * Local device store. tab_nvrinfo holds the devices of each cloud account (column userid),
 * tab_nvrinfo_cn the devices of the CN zone; both have the same columns. user, pwd and mac are
 * stored CodeCipher-encrypted.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "zendevo_nvr.db";
	private static final int DB_VERSION = 1;
	/**
	 * One column list serves both tables. The autoincrement _id is the order in which rows are
	 * read back.
	 */
	private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, ipcid TEXT, mac TEXT,"
			+ " uid TEXT, ip TEXT, ddns TEXT, port INTEGER, conType INTEGER, devName TEXT, productType TEXT,"
			+ " mediaType INTEGER, user TEXT, pwd TEXT, isSupportRecode TEXT, seqno INTEGER)";

	private static DBHelper mInstance = null;

	/**
	 * Only the first call creates the helper, using the application Context so it outlives any
	 * Activity. Later calls ignore their argument.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_nvrinfo " + COLUMNS);
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_nvrinfo_cn " + COLUMNS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Re-running onCreate leaves existing tables untouched because both statements use IF NOT
		// EXISTS.
		onCreate(db);
	}

	/**
	 * A null id becomes "" because SQLiteDatabase does not accept a null entry in the where
	 * arguments.
	 */
	private static String currUserId() {
		String id = Account.getInstance().getUserId();
		return id == null ? "" : id;
	}

	public ArrayList<NVRInfo> seletTable(String table, String mac) {
		return seletTable(table, mac, null);
	}

	/** Rows of the table, only those of userId and of mac when they are not null. */
	public ArrayList<NVRInfo> seletTable(String table, String mac, String userId) {
		ArrayList<NVRInfo> list = new ArrayList<NVRInfo>();
		// "1=1" lets each filter be appended as " AND ..." without checking whether it is the
		// first. With no filters, every row of the table is returned.
		StringBuilder where = new StringBuilder("1=1");
		ArrayList<String> args = new ArrayList<String>();
		if (userId != null) {
			where.append(" AND userid=?");
			args.add(userId);
		}
		if (mac != null) {
			where.append(" AND mac=?");
			// mac is stored encrypted, so the filter encrypts the given mac instead of decrypting
			// every row.
			args.add(CodeCipher.encrypt(mac));
		}
		// Ordering by _id returns devices in insertion order. insertNVRInfo deletes and
		// re-inserts, so a device that is saved again moves to the end.
		Cursor c = getReadableDatabase().query(table, null, where.toString(), args.toArray(new String[args.size()]),
				null, null, "_id");
		try {
			while (c.moveToNext()) {
				NVRInfo n = new NVRInfo();
				n.ipcid = c.getString(c.getColumnIndex("ipcid"));
				n.mac = CodeCipher.decrypt(c.getString(c.getColumnIndex("mac")));
				n.uid = c.getString(c.getColumnIndex("uid"));
				n.ip = c.getString(c.getColumnIndex("ip"));
				n.ddns = c.getString(c.getColumnIndex("ddns"));
				n.port = c.getInt(c.getColumnIndex("port"));
				n.conType = c.getInt(c.getColumnIndex("conType"));
				n.devName = c.getString(c.getColumnIndex("devName"));
				n.productType = c.getString(c.getColumnIndex("productType"));
				n.mediaType = c.getInt(c.getColumnIndex("mediaType"));
				n.user = CodeCipher.decrypt(c.getString(c.getColumnIndex("user")));
				n.pwd = CodeCipher.decrypt(c.getString(c.getColumnIndex("pwd")));
				n.isSupportRecode = c.getString(c.getColumnIndex("isSupportRecode"));
				n.seqno = c.getInt(c.getColumnIndex("seqno"));
				list.add(n);
			}
		} finally {
			// The cursor is closed even if a column read or a decrypt throws.
			c.close();
		}
		return list;
	}

	/** Stores the device for the current account, replacing its row with the same mac. */
	public void insertNVRInfo(NVRInfo n, String table) {
		String userId = currUserId();
		String mac = CodeCipher.encrypt(n.mac);
		ContentValues v = new ContentValues();
		v.put("userid", userId);
		v.put("ipcid", n.ipcid);
		v.put("mac", mac);
		v.put("uid", n.uid);
		v.put("ip", n.ip);
		v.put("ddns", n.ddns);
		v.put("port", n.port);
		v.put("conType", n.conType);
		v.put("devName", n.devName);
		v.put("productType", n.productType);
		v.put("mediaType", n.mediaType);
		v.put("user", CodeCipher.encrypt(n.user));
		v.put("pwd", CodeCipher.encrypt(n.pwd));
		v.put("isSupportRecode", n.isSupportRecode);
		v.put("seqno", n.seqno);
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Delete and insert share one transaction, so each account keeps one row per mac. If
			// either step throws, the transaction is never marked successful and both steps roll
			// back.
			db.delete(table, "userid=? AND mac=?", new String[] { userId, mac });
			db.insert(table, null, v);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Deletes the rows of userId, or every row when userId is null. */
	public void deleteAccountNVR(String table, String userId) {
		// A null userId clears the whole table, including the rows of other accounts.
		if (userId == null) {
			getWritableDatabase().delete(table, null, null);
		} else {
			getWritableDatabase().delete(table, "userid=?", new String[] { userId });
		}
	}

	public void deleteNVRInfo(NVRInfo n, String table) {
		// Matches on mac alone, so the device's rows of every account in that table are removed.
		getWritableDatabase().delete(table, "mac=?", new String[] { CodeCipher.encrypt(n.mac) });
	}

	public void updateDevName(String devName, NVRInfo n, String table) {
		ContentValues v = new ContentValues();
		v.put("devName", devName);
		// Like delete, this matches on mac alone and renames the device for every account in the
		// table.
		getWritableDatabase().update(table, v, "mac=?", new String[] { CodeCipher.encrypt(n.mac) });
	}

	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}
}
