package com.samsung.accessory.goproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.List;

/**
 * The phone's contacts ("com.android.contacts") and call log ("call_log") for the tests: an
 * in-memory SQLite database with the contacts provider's tables (contacts, raw_contacts, data with
 * mimetype ids) so that the SQL the sync code writes into its selections runs on it. Data URIs read
 * the data rows joined with their contact; phone_lookup finds contacts by number.
 */
public class TestContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER,"
                + " starred INTEGER, times_contacted INTEGER DEFAULT 0, contact_last_updated_timestamp INTEGER,"
                + " photo_id INTEGER, photo_file_id INTEGER, name_raw_contact_id INTEGER, lookup TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                + " display_name_alt TEXT, deleted INTEGER DEFAULT 0, creation_time INTEGER, account_name TEXT, account_type TEXT)");
        // A raw contact that comes without a contact gets one of its own, as the provider's aggregation gives it.
        db.execSQL("CREATE TRIGGER aggregate AFTER INSERT ON raw_contacts WHEN new.contact_id IS NULL BEGIN"
                + " INSERT INTO contacts (name_raw_contact_id) VALUES (new._id);"
                + " UPDATE raw_contacts SET contact_id = last_insert_rowid() WHERE _id = new._id; END");
        db.execSQL("CREATE VIEW view_raw_contacts AS SELECT * FROM raw_contacts");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, mimetype_id INTEGER,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT,"
                + " data9 TEXT, data15 BLOB, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
                + " data_version INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id, contacts.display_name,"
                + " contacts.starred, contacts.photo_id, contacts.name_raw_contact_id, contacts.contact_last_updated_timestamp,"
                + " contacts.lookup FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id"
                + " JOIN contacts ON raw_contacts.contact_id = contacts._id");
        db.execSQL("CREATE TABLE emergency (_id INTEGER PRIMARY KEY, display_name TEXT, number TEXT, default_emergency INTEGER)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER DEFAULT 0,"
                + " type INTEGER, name TEXT, new INTEGER DEFAULT 1, presentation INTEGER DEFAULT 1)");
        return true;
    }

    /** A contact with one raw contact, a name and a mobile number; returns the contact id. */
    public long addContact(String name, String number, boolean starred) {
        long now = System.currentTimeMillis();
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("has_phone_number", 1);
        contact.put("starred", starred ? 1 : 0);
        contact.put("contact_last_updated_timestamp", now);
        long contactId = db.insert("contacts", null, contact);
        ContentValues raw = new ContentValues();
        raw.put("contact_id", contactId);
        raw.put("display_name", name);
        raw.put("creation_time", now);
        long rawId = db.insert("raw_contacts", null, raw);
        db.execSQL("UPDATE contacts SET name_raw_contact_id = ? WHERE _id = ?", new Object[]{rawId, contactId});
        addData(rawId, StructuredName.CONTENT_ITEM_TYPE, 7, name, name);
        addData(rawId, Phone.CONTENT_ITEM_TYPE, 5, number, String.valueOf(Phone.TYPE_MOBILE));
        return contactId;
    }

    private void addData(long rawId, String mimetype, int mimetypeId, String data1, String data2) {
        ContentValues data = new ContentValues();
        data.put("raw_contact_id", rawId);
        data.put("mimetype", mimetype);
        data.put("mimetype_id", mimetypeId);
        data.put("data1", data1);
        data.put("data2", data2);
        db.insert("data", null, data);
    }

    public void addEmergencyContact(String name, String number, int defaultEmergency) {
        ContentValues emergency = new ContentValues();
        emergency.put("display_name", name);
        emergency.put("number", number);
        emergency.put("default_emergency", defaultEmergency);
        db.insert("emergency", null, emergency);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.get(0);
        String where = null;
        String[] whereArgs = {};
        if (table.equals("data")) {
            table = "view_data";
            if (path.size() > 1) {
                where = "mimetype = ?";
                whereArgs = new String[]{Phone.CONTENT_ITEM_TYPE};
            }
        } else if (table.equals("phone_lookup")) {
            table = "contacts";
            where = "_id IN (SELECT contact_id FROM view_data WHERE mimetype = ? AND data1 = ?)";
            whereArgs = new String[]{Phone.CONTENT_ITEM_TYPE, path.get(1)};
        } else if (table.equals("profile")) {
            // The phone owner's own profile: none.
            return new MatrixCursor(projection);
        } else if (table.equals("contacts") && path.size() > 1) {
            if (path.size() > 2) {
                return null;
            }
            where = "_id = ?";
            whereArgs = new String[]{path.get(1)};
        } else if (!table.equals("contacts") && !table.equals("raw_contacts") && !table.equals("emergency")
                && !table.equals("calls")) {
            return null;
        }
        if (where != null) {
            String[] all = new String[whereArgs.length + (args == null ? 0 : args.length)];
            System.arraycopy(whereArgs, 0, all, 0, whereArgs.length);
            if (args != null) {
                System.arraycopy(args, 0, all, whereArgs.length, args.length);
            }
            selection = selection == null ? where : where + " AND (" + selection + ")";
            args = all;
        }
        return db.query(table, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.getPathSegments().get(0).equals("data") && !values.containsKey("mimetype")) {
            // As the phone's contacts provider refuses it.
            throw new IllegalArgumentException("mimetype is required");
        }
        long id = db.insert(uri.getPathSegments().get(0), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(uri.getPathSegments().get(0), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(uri.getPathSegments().get(0), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
