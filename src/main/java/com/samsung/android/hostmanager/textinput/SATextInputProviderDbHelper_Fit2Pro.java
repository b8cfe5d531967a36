/*
 * Creates a separate SQLite file that holds only text reply templates, seeded from the
 * templates_b3_new string array with the emoticon_smile entry replaced by a character built from a
 * code point. Unlike the other helpers, it creates no sms table, and at version 1 it has no
 * upgrade steps, so onUpgrade only logs. getInstance shares one helper per process.
 */
package com.samsung.android.hostmanager.textinput;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.samsung.android.hostmanager.R;

public class SATextInputProviderDbHelper_Fit2Pro extends SQLiteOpenHelper {
	private static final String TAG = "Text/SATextInputProviderDbHelper_Fit2Pro";
	
	final public static String KEY_ID = BaseColumns._ID;
	final public static String KEY_BODY = "body";
	final public static String KEY_CHECKED = "checked";
	final public static String KEY_TIMESTAMP = "time";
	private static final String TEMPLATE_TABLE = "text_template_tx";

	final public static String KEY_NUMBER = "number";
	final public static String KEY_MSG_BODY = "msgbody";
	final public static String KEY_STATUS = "status";
	final public static String KEY_SEND_ID = "send_id";
	final public static String KEY_ACCESSORY_MSG_ID = "accMsgId";
	final public static String KEY_SYNC = "sync";
	final public static String SMS_TABLE = "sms";

	/**
	 * A distinct file name keeps these templates apart from bnr_texttemplateprovider_tx.db, even
	 * though the table name is the same.
	 */
	private static final String DATABASE_NAME = "bnr_texttemplateprovider_tx_gearfit2pro.db";
	/**
	 * At version 1, SQLiteOpenHelper has no older version to upgrade from; raising this needs real
	 * steps in onUpgrade, which only logs.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String CREATE_TEMPLATE_TABLE = "create table "
			+ TEMPLATE_TABLE
			+ " (_id integer primary key autoincrement, "
			+ KEY_BODY
			+ " text not null, "
			+ KEY_CHECKED
			+ " integer default -1, "
			+ KEY_TIMESTAMP + " integer default 0);";

	private static SATextInputProviderDbHelper_Fit2Pro sInstance;
	private Context mContext;

	public SATextInputProviderDbHelper_Fit2Pro(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Row i gets _id i and checked i; for example, the third string lands with _id 2 and checked
	 * 2, with time left at 0.
	 */
	private void createTextTemplateTable(SQLiteDatabase db) {
		Log.d(TAG, "createTextTemplateTable");
		db.execSQL(CREATE_TEMPLATE_TABLE);
		String[] templateArray = mContext.getResources().getStringArray(
				R.array.templates_b3_new);
		if (templateArray != null) {
			for (int i = 0; i < templateArray.length; i++) {
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_ID, i);
				// This entry is stored as the character from getEmijoByUnicode, not as its key
				// text.
				if ("emoticon_smile".equals(templateArray[i])) {
					initialValues.put(KEY_BODY, getEmijoByUnicode());
				} else {
					initialValues.put(KEY_BODY, templateArray[i]);
				}
				initialValues.put(KEY_CHECKED, i);
				// Each row has its own transaction, so an SQLException on one row is printed and
				// the loop carries on.
				try {
					db.beginTransaction();
					db.insert(TEMPLATE_TABLE, null, initialValues);
					db.setTransactionSuccessful();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}

	}

	/**
	 * Returns a surrogate-pair string of length 2, because the code point is above 0xFFFF.
	 */
	public String getEmijoByUnicode() {
		return String.valueOf(Character.toChars(0x1F603));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v(TAG, "DatabaseHelper/onCreate");
		createTextTemplateTable(db);
	}

	/**
	 * Lazily creates the shared helper under the class lock; contexts passed after the first are
	 * ignored.
	 */
	static synchronized SATextInputProviderDbHelper_Fit2Pro getInstance(
			Context context) {
		Log.d(TAG, "getInstance");
		if (sInstance == null) {
			Log.d(TAG, "getInstance is null");
			sInstance = new SATextInputProviderDbHelper_Fit2Pro(context);
		}
		Log.d(TAG, "getInstance = " + sInstance);
		return sInstance;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(TAG, "onUpgrade");
	}
}
