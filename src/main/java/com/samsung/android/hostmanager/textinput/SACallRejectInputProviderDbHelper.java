/*
 * Creates and migrates the SQLite file that holds call-reject reply templates and an sms table. On
 * first open, onCreate builds the template table, seeds it from the templates_wc string array,
 * then builds the sms table with every column the upgrade steps add. getInstance hands out one
 * shared helper per process, so all callers use the same open database. onUpgrade moves older
 * schemas forward one version at a time, and each step adds a single sms column inside its own
 * transaction.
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

public class SACallRejectInputProviderDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "Text/SATextInputProviderDbHelper";

    final public static String KEY_ID = BaseColumns._ID;
    final public static String KEY_BODY = "body";
    final public static String KEY_CHECKED = "checked";
    final public static String KEY_TIMESTAMP = "time";
    /**
     * SACallRejectTemplateProvider names this table in its own constant, so the two strings must
     * stay equal.
     */
    private static final String TEMPLATE_TABLE = "call_reject_template_3";

    final public static String KEY_NUMBER = "number";
    final public static String KEY_MSG_BODY = "msgbody";
    final public static String KEY_STATUS = "status";
    final public static String KEY_SEND_ID = "send_id";
    final public static String KEY_ACCESSORY_MSG_ID = "accMsgId";
    final public static String KEY_SYNC = "sync";
    final public static String SMS_TABLE = "sms";

    private static final String DATABASE_NAME = "bnr_callrejecttemplateprovider3.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
     * each new version needs a matching case there.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * _id autoincrements for rows added later, while the seed rows set it explicitly; checked
     * defaults to -1 and time to 0 when a caller leaves them out.
     */
    private static final String CREATE_TEMPLATE_TABLE = "create table " +
        TEMPLATE_TABLE +
        " (_id integer primary key autoincrement, " +
        KEY_BODY + " text not null, " +
        KEY_CHECKED + " integer default -1, " +
        KEY_TIMESTAMP +" integer default 0);";


    /**
     * This table already has send_id, accMsgId and sync, so a database created fresh at version 4
     * never runs the ALTER steps.
     */
    private static final String CREATE_SMS_TABLE = "create table " +
        SMS_TABLE +
        " (_id integer primary key autoincrement, " +
        KEY_NUMBER + " text not null, " +
        KEY_MSG_BODY +" text not null, "+
        KEY_STATUS + " integer default -1, "+
        KEY_SEND_ID + " double default 0, "+
        KEY_ACCESSORY_MSG_ID + " integer default 0, "+
        KEY_SYNC +" bool default false); ";

    private static SACallRejectInputProviderDbHelper sInstance;
    private final Context mContext;

    public SACallRejectInputProviderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Seeds one row per string: row i gets _id i and checked i, so a three-item array yields ids
     * 0, 1, 2 with checked 0, 1, 2 and time left at its default 0.
     */
    private void createTextTemplateTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TEMPLATE_TABLE);

        String[] templateArray = mContext.getResources().getStringArray(R.array.templates_wc);
        if (templateArray != null) {
            for (int i = 0; i < templateArray.length; i++) {
                ContentValues initialValues = new ContentValues();
                initialValues.put(KEY_ID, i);
                initialValues.put(KEY_BODY, templateArray[i]);
                initialValues.put(KEY_CHECKED, i);
                try {
                    // Each insert runs in its own transaction, so a row that fails is printed and
                    // the loop goes on to the next one.
                    db.beginTransaction();
                    db.insert(TEMPLATE_TABLE, null, initialValues);
                    db.setTransactionSuccessful();
                } catch(SQLException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    private void createSmsTable(SQLiteDatabase db){
        db.execSQL(CREATE_SMS_TABLE);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v(TAG, "DatabaseHelper/onCreate");
        createTextTemplateTable(db);
        createSmsTable(db);
    }

    /**
     * Lazily builds the single shared helper, synchronized so two threads can't both see null and
     * create two; the first caller's context is kept and later contexts are ignored.
     */
    static synchronized SACallRejectInputProviderDbHelper getInstance(Context context) {
        Log.d(TAG, "getInstance");
        if( sInstance == null) {
            Log.d(TAG, "getInstance is null");
            sInstance = new SACallRejectInputProviderDbHelper(context);
        }
        Log.d(TAG, "getInstance = " + sInstance);
        return sInstance;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(TAG, "onUpgrade");
        // Cases fall through so every later upgrade step is applied in order
        switch(oldVersion) {
            // Example: a stored version 1 opened at version 4 runs steps 2, 3 and 4 in turn;
            // opened at version 2, it runs step 2, falls into case 2 and returns there.
            case 1:
                if(newVersion <= 1){
                    return;
                }
                db.beginTransaction();
                try{
                    upgradeDatabaseToVersion2(db);
                    db.setTransactionSuccessful();
                } catch(Throwable ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                    // When a step fails, the finally ends the transaction without success and this
                    // exits the switch, so that step rolls back and no later step is tried.
                    break;
                } finally{
                    db.endTransaction();
                }
            case 2:
                if(newVersion <= 2){
                    return;
                }
                db.beginTransaction();
                try {
                    upgradeDatabaseToVersion3(db);
                    db.setTransactionSuccessful();
                } catch (Throwable ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                    break;
                } finally{
                    db.endTransaction();
                }
            case 3:
                if (newVersion <= 3) {
                    return;
                }
                db.beginTransaction();
                try {
                    upgradeDatabaseToVersion4(db);
                    db.setTransactionSuccessful();
                } catch (Throwable ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                    break;
                } finally {
                    db.endTransaction();
                }
        }
    }

    /**
     * Adds send_id to an sms table created before version 2; existing rows take the 0.0 default.
     */
    private void upgradeDatabaseToVersion2(SQLiteDatabase db) {
        String send_id = "ALTER TABLE "
            + SMS_TABLE
            + " ADD COLUMN "
            + KEY_SEND_ID
            + " DOUBLE DEFAULT 0.0 ";
        db.execSQL(send_id);
    }

    /**
     * Adds accMsgId for version 3; existing rows get 0.
     */
    private void upgradeDatabaseToVersion3(SQLiteDatabase db) {
        String accID = "ALTER TABLE "
            + SMS_TABLE
            + " ADD COLUMN "
            + KEY_ACCESSORY_MSG_ID
            + " INTEGER DEFAULT 0 ";
        db.execSQL(accID);
    }

    /**
     * Adds sync for version 4; existing rows get the false default.
     */
    private void upgradeDatabaseToVersion4(SQLiteDatabase db) {
        String sync = "ALTER TABLE "
                + SMS_TABLE
                + " ADD COLUMN "
                + KEY_SYNC
                + " BOOL DEFAULT false ";
        db.execSQL(sync);
    }
}
