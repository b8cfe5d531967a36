/*
 * Stores device-management and firmware-update state in an SQLite database, one table per record
 * type, and copies each XDB* holder object field by field to and from a single row. Every method
 * gets a fresh database from FotaProviderApplication, runs one statement, and hands the database
 * back to FotaProviderApplication.xdmDbCloseSQLiteDatabase in a finally block, so no connection or
 * cursor survives between calls. Each table has four matching methods: insert, update by rowid,
 * fetch by rowid and exists by rowid. The key strings in the insert and update methods, the CREATE
 * statements in the reset methods, and the column arrays in the fetch methods must stay aligned,
 * because fetches read cursor columns by position. Some URL and credential fields pass through
 * XDBAESCrypt with a fixed key string on the way in and through the matching decryptor on the way
 * out.
 */
package com.welveza.db.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welveza.db.file.XDBAESCrypt;
import com.welveza.db.file.XDBAccXNodeInfo;
import com.welveza.db.file.XDBAgentInfo;
import com.welveza.db.file.XDBConRefInfo;
import com.welveza.db.file.XDBFumoInfo;
import com.welveza.db.file.XDBPollingInfo;
import com.welveza.db.file.XDBPostPoneInfo;
import com.welveza.db.file.XDBProfileInfo;
import com.welveza.db.file.XDBProfileListInfo;
import com.welveza.db.file.XDBResyncModeInfo;
import com.welveza.db.file.XDBSimInfo;
import com.welveza.db.file.XDBUserDBException;
import com.welveza.interfaces.XDBInterface;
import com.sec.android.fotaprovider.FotaProviderApplication;
import com.sec.android.fotaprovider.common.Log;

/**
 * All members are static and the class keeps no fields, so every call stands alone and gets its
 * own database handle; nothing is cached across calls.
 */
public class XDMDbSqlQuery implements XDBInterface {
    /**
     * Drops the network table and recreates it empty, leaving every other table untouched. A null
     * database is logged, and the method returns without doing anything.
     */
    public static void xdmDbResetNetworkTable() {
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return;
        }
        try {
            // DROP ... IF EXISTS keeps this from failing on a database where the network table was
            // never created or was already dropped.
            final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS network";
            db.execSQL(SQL_DROP_TABLE);
            // This schema must match the network CREATE statement in xdmDbFullReset column for
            // column, because either method may be the one that creates the table, and the insert,
            // update and fetch methods below assume this exact column set.
            final String SQL_CREATE_TABLE_NETWORK = "create table if not exists network (rowid integer primary key autoincrement, homeurl text, "
                    + "service integer, active integer, proxyuse integer, napnetworkprofilename text, napbearer integer, napaddrtype integer, napaddr text, nappapid text, "
                    + "nappapsecret text, pxportnbr integer, pxaddrtype integer, pxaddr text, pxpapid text, pxpapsecret text, "
                    + "staticipuse integer, staticip text, staticdnsuse integer, staticdns1 integer, staticdns2 integer, trafficclass integer);";
            // Because the table was just dropped, "if not exists" always creates a fresh table
            // here, so any rows it held before are gone.
            db.execSQL(SQL_CREATE_TABLE_NETWORK);
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            // The finally closes the database on every path, including when the drop or create
            // throws.
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    /**
     * Drops every table this class owns, plus those owned by XNOTIDbSqlQuery,
     * XDMAccessoryDbSqlQuery and XDMRegisterDbSqlQuery, then recreates them all empty. Dropping
     * and creating run in two separate try blocks, so a failed drop does not stop creation.
     */
    public static void xdmDbFullReset() {
        Log.I("xdmDbFullReset");

        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return;
        }
        // Each drop is its own statement. A failure stops the drops that come after it, and the
        // catch below moves straight on to the create block.
        try {
            final String dropProfile = "DROP TABLE IF EXISTS profile";
            db.execSQL(dropProfile);
            final String dropNetwork = "DROP TABLE IF EXISTS network";
            db.execSQL(dropNetwork);
            final String dropProfilelist = "DROP TABLE IF EXISTS profilelist";
            db.execSQL(dropProfilelist);
            final String dropFumo = "DROP TABLE IF EXISTS fumo";
            db.execSQL(dropFumo);
            final String dropPostpone = "DROP TABLE IF EXISTS postpone";
            db.execSQL(dropPostpone);
            final String dropSiminfo = "DROP TABLE IF EXISTS siminfo";
            db.execSQL(dropSiminfo);
            final String dropPolling = "DROP TABLE IF EXISTS polling";
            db.execSQL(dropPolling);
            final String dropAccList = "DROP TABLE IF EXISTS accxlistnode";
            db.execSQL(dropAccList);
            final String dropResync = "DROP TABLE IF EXISTS resyncmode";
            db.execSQL(dropResync);
            // The table name DmAgnetInfo must match the name used by the agent-info insert, fetch,
            // update and exists methods and by the CREATE statement below, or those methods will
            // address a different table.
            final String dropAgent = "DROP TABLE IF EXISTS DmAgnetInfo";
            db.execSQL(dropAgent);
            // The sibling classes receive the same open handle, so their drops run on this
            // connection before it is closed at the end of the create block.
            XNOTIDbSqlQuery.xnotiDbSqlDrop(db);
            XDMAccessoryDbSqlQuery.xdmaccessoryDbSqlDrop(db);
            XDMRegisterDbSqlQuery.xdmregisterDbSqlDrop(db);
        } catch (SQLException e) {
            Log.E(e.toString());
        }

        // The second try has the only finally in this method, so the database is closed once,
        // after creation succeeds or fails.
        try {
            // The profile columns must match the keys written by xdmDbInsertProfileRow and
            // xdmDbUpdateProfileRow and the column array read by xdmDbFetchProfileRow, whose
            // positions drive the cursor index reads.
            final String SQL_CREATE_TABLE_PROFILE = "create table if not exists profile (rowid integer primary key autoincrement, "
                    + "protocol text, serverport integer, serverurl text, serverip text, path text, "
                    + "protocol_org text, serverport_org integer, serverurl_org text, serverip_org text, path_org text, changedprotocol integer, "
                    + "obextype integer, authtype integer, serverauthtype integer, "
                    + "appid text, authlevel text, serverauthlevel text, "
                    + "prefconref text, username byte, password byte, "
                    + "serverid byte, serverpwd byte, "
                    + "clientnonce text, servernonce text, "
                    + "servernonceformat integer, clientnonceformat integer, "
                    + "profilename text, networkconnname text, networkconnindex integer, magicnumber integer);";
            db.execSQL(SQL_CREATE_TABLE_PROFILE);
            // Kept identical to the statement in xdmDbResetNetworkTable, so a network table made
            // by either method has the same shape.
            final String SQL_CREATE_TABLE_NETWORK = "create table if not exists network (rowid integer primary key autoincrement, homeurl text, "
                    + "service integer, active integer, proxyuse integer, napnetworkprofilename text, napbearer integer, napaddrtype integer, napaddr text, nappapid text, "
                    + "nappapsecret text, pxportnbr integer, pxaddrtype integer, pxaddr text, pxpapid text, pxpapsecret text, "
                    + "staticipuse integer, staticip text, staticdnsuse integer, staticdns1 integer, staticdns2 integer, trafficclass integer);";
            db.execSQL(SQL_CREATE_TABLE_NETWORK);
            // The profilelist columns line up with the keys in xdmDbInsertProfileListRow. Row 1 of
            // this table is also read directly by xdmdbsqlGetNotiSaveState.
            final String SQL_CREATE_TABLE_PROFILELIST = "create table if not exists profilelist (rowid integer primary key autoincrement, "
                    + "networkconnname text, proxyindex integer, profileindex integer, profilename1 text, profilename2 text, sessionid text, "
                    + "notievent integer, notiopmode integer, notijobid integer, destorynotitime integer, notiresyncmode integer, "
                    + "ddfparsernodeindex integer, skipdevdiscovery integer, magicnumber integer, sessionsavestate integer, "
                    + "notiuievent integer, notiretrycount integer, status integer, appid integer, uictype integer, "
                    + "result integer, number integer, text text, len integer, size integer, wifionly boolean, autoupdate boolean, "
                    + "pushmessage boolean, savedeltafileindex integer, devicereqister integer);";
            db.execSQL(SQL_CREATE_TABLE_PROFILELIST);
            // The fumo columns line up with the keys in xdmDbInsertFUMORow. Row 1's status and
            // initiatedtype columns are also read directly by xdmDbsqlGetFUMOStatus and
            // xdmdbsqlGetFumoInitType.
            final String SQL_CREATE_TABLE_FUMO = "create table if not exists fumo (rowid integer primary key autoincrement, "
                    + "protocol text, obextype integer, authtype integer, serverport integer, serverurl text, serverip text, "
                    + "objectdownloadprotocol text, objectdownloadurl text, objectdownloadip text, objectdownloadport integer, "
                    + "statusnotifyprotocol text, statusnotifyurl text, statusnotifyip text, statusnotifyport integer, reporturi text, "
                    + "objectsize integer, ffswritesize integer, status integer, statusnodename text, resultcode text, "
                    + "updatemechanism integer, downloadmode integer, correlator text, contenttype text, "
                    + "accepttype text, updatewait integer, initiatedtype integer, description text, "
                    + "optionalupdate integer, optionalcancel integer, downloadResultcode text, wifionlydownload integer, "
                    + "checkRooting integer, currentdownloadmode integer, bigDeltaDownload integer, copyretrycount integer, networkconntype text, "
                    + "lowbatteryretrycount integer, objecthash text, updatefwver text, uimode integer);";
            db.execSQL(SQL_CREATE_TABLE_FUMO);
            final String SQL_CREATE_TABLE_POSTPONE = "create table if not exists postpone (rowid integer primary key autoincrement, "
                    + "currenttime integer, endtime integer, afterdownloadbatterystatus integer, postponetime integer, "
                    + "postponecount integer, postponemaxcount integer, postponedownload integer, currentversion text, "
                    + "autoinstall integer, force integer, wifipostponecount integer);";
            db.execSQL(SQL_CREATE_TABLE_POSTPONE);
            // The siminfo table holds just the two text columns written by xdmDbInsertSimInfoRow,
            // besides rowid.
            final String SQL_CREATE_TABLE_SIMINFO = "create table if not exists siminfo (rowid integer primary key autoincrement, "
                    + "imsi text, imsi2 text);";
            db.execSQL(SQL_CREATE_TABLE_SIMINFO);
            final String SQL_CREATE_TABLE_POLLING = "create table if not exists polling (rowid integer primary key autoincrement, "
                    + "originalurl text, url text, periodunit text, period integer, time integer, range integer, "
                    + "cycleofdeviceheartbeat integer, serviceurl text, nextpollingtime integer, "
                    + "nextreporttime integer, versionfilename text);";
            db.execSQL(SQL_CREATE_TABLE_POLLING);
            // All six accxlistnode columns besides rowid are text and match the string fields of
            // XDBAccXNodeInfo.
            final String SQL_CREATE_TABLE_ACCXLIST = "create table if not exists accxlistnode (rowid integer primary key autoincrement, "
                    + "account text, appaddr text, appaddrport text, clientappauth text, serverappauth text, toconref text);";
            db.execSQL(SQL_CREATE_TABLE_ACCXLIST);
            final String SQL_CREATE_TABLE_RESYNC = "create table if not exists resyncmode (rowid integer primary key autoincrement, "
                    + "nonceresyncmode integer);";
            db.execSQL(SQL_CREATE_TABLE_RESYNC);
            // DmAgnetInfo holds one integer column, AgentType, besides rowid.
            final String SQL_CREATE_TABLE_AGENT = "create table if not exists DmAgnetInfo (rowid integer primary key autoincrement, "
                    + "AgentType integer);";
            db.execSQL(SQL_CREATE_TABLE_AGENT);
            // The sibling tables are created after this class's own tables on the same handle. If
            // any earlier CREATE throws, these calls are skipped.
            XNOTIDbSqlQuery.xnotiDbSqlCreate(db);
            XDMAccessoryDbSqlQuery.xdmaccessoryDbSqlCreate(db);
            XDMRegisterDbSqlQuery.xdmregisterDbSqlCreate(db);
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    /**
     * Writes one new profile row from profileInfo and returns its rowid, or -1 when the database
     * is unavailable or the insert fails. On an empty table with autoincrement the first insert
     * returns 1.
     */
    public static long xdmDbInsertProfileRow(XDBProfileInfo profileInfo) {
        ContentValues values = new ContentValues();
        // Starts at -1 so that every failure path, whether a null handle, a thrown SQLException or
        // a failed insert, reports the same value.
        long ret_val = -1;
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return -1;
        }
        try {
            values.put("protocol", profileInfo.Protocol);
            values.put("serverport", profileInfo.ServerPort);
            // ServerUrl is stored only in the form produced by xdbEncryptorStrBase64 with the
            // fixed key, and xdmDbFetchProfileRow reverses it with xdbDecryptorStrBase64 and the
            // same key, so the two calls must change together.
            values.put("serverurl", XDBAESCrypt.xdbEncryptorStrBase64(profileInfo.ServerUrl, "<db-crypt-key>"));
            values.put("serverip", profileInfo.ServerIP);
            values.put("path", profileInfo.Path);
            values.put("protocol_org", profileInfo.Protocol_Org);
            values.put("serverport_org", profileInfo.ServerPort_Org);
            // The _Org URL gets the same encoding as ServerUrl, while the neighbouring protocol,
            // IP and path fields are stored as given.
            values.put("serverurl_org", XDBAESCrypt.xdbEncryptorStrBase64(profileInfo.ServerUrl_Org, "<db-crypt-key>"));
            values.put("serverip_org", profileInfo.ServerIP_Org);
            values.put("path_org", profileInfo.Path_Org);
            // A boolean put into ContentValues is stored by SQLite as 1 or 0, which the fetch
            // turns back into a boolean by comparing with zero.
            values.put("changedprotocol", profileInfo.bChangedProtocol);
            values.put("obextype", profileInfo.ObexType);
            values.put("authtype", profileInfo.AuthType);
            values.put("serverauthtype", profileInfo.nServerAuthType);
            values.put("appid", profileInfo.AppID);
            values.put("authlevel", profileInfo.AuthLevel);
            values.put("serverauthlevel", profileInfo.ServerAuthLevel);
            values.put("prefconref", profileInfo.PrefConRef);
            // The four credential fields use xdbEncryptor rather than the Base64 string variant,
            // and the fetch reads them back with getBlob and xdbDecryptor, so stored type and read
            // method must stay paired.
            values.put("username", XDBAESCrypt.xdbEncryptor(profileInfo.UserName, "<db-crypt-key>"));
            values.put("password", XDBAESCrypt.xdbEncryptor(profileInfo.Password, "<db-crypt-key>"));
            values.put("serverid", XDBAESCrypt.xdbEncryptor(profileInfo.ServerID, "<db-crypt-key>"));
            values.put("serverpwd", XDBAESCrypt.xdbEncryptor(profileInfo.ServerPwd, "<db-crypt-key>"));
            values.put("clientnonce", profileInfo.ClientNonce);
            values.put("servernonce", profileInfo.ServerNonce);
            values.put("servernonceformat", profileInfo.ServerNonceFormat);
            values.put("clientnonceformat", profileInfo.ClientNonceFormat);
            values.put("profilename", profileInfo.ProfileName);
            values.put("networkconnname", profileInfo.NetworkConnName);
            values.put("networkconnindex", profileInfo.nNetworkConnIndex);
            values.put("magicnumber", profileInfo.MagicNumber);
            // SQLiteDatabase.insert reports most failures by returning -1 rather than throwing, so
            // ret_val can be -1 even when the catch below never runs.
            ret_val = db.insert("profile", null, values);
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return ret_val;
    }

    /**
     * Overwrites every column of the profile row whose rowid equals rowIndex, using the same field
     * mapping and encryption as xdmDbInsertProfileRow. A null database returns silently, while an
     * SQLException becomes XDBUserDBException(1).
     */
    public static void xdmDbUpdateProfileRow(long rowIndex, XDBProfileInfo profileInfo) throws XDBUserDBException {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return;
        }
        try {
            // The column set and encodings here must match the insert method exactly, or rows
            // written by one and read by xdmDbFetchProfileRow would decode differently.
            values.put("protocol", profileInfo.Protocol);
            values.put("serverport", profileInfo.ServerPort);
            values.put("serverurl", XDBAESCrypt.xdbEncryptorStrBase64(profileInfo.ServerUrl, "<db-crypt-key>"));
            values.put("serverip", profileInfo.ServerIP);
            values.put("path", profileInfo.Path);
            values.put("protocol_org", profileInfo.Protocol_Org);
            values.put("serverport_org", profileInfo.ServerPort_Org);
            values.put("serverurl_org", XDBAESCrypt.xdbEncryptorStrBase64(profileInfo.ServerUrl_Org, "<db-crypt-key>"));
            values.put("serverip_org", profileInfo.ServerIP_Org);
            values.put("path_org", profileInfo.Path_Org);
            values.put("changedprotocol", profileInfo.bChangedProtocol);
            values.put("obextype", profileInfo.ObexType);
            values.put("authtype", profileInfo.AuthType);
            values.put("serverauthtype", profileInfo.nServerAuthType);
            values.put("appid", profileInfo.AppID);
            values.put("authlevel", profileInfo.AuthLevel);
            values.put("serverauthlevel", profileInfo.ServerAuthLevel);
            values.put("prefconref", profileInfo.PrefConRef);
            values.put("username", XDBAESCrypt.xdbEncryptor(profileInfo.UserName, "<db-crypt-key>"));
            values.put("password", XDBAESCrypt.xdbEncryptor(profileInfo.Password, "<db-crypt-key>"));
            values.put("serverid", XDBAESCrypt.xdbEncryptor(profileInfo.ServerID, "<db-crypt-key>"));
            values.put("serverpwd", XDBAESCrypt.xdbEncryptor(profileInfo.ServerPwd, "<db-crypt-key>"));
            values.put("clientnonce", profileInfo.ClientNonce);
            values.put("servernonce", profileInfo.ServerNonce);
            values.put("servernonceformat", profileInfo.ServerNonceFormat);
            values.put("clientnonceformat", profileInfo.ClientNonceFormat);
            values.put("profilename", profileInfo.ProfileName);
            values.put("networkconnname", profileInfo.NetworkConnName);
            values.put("networkconnindex", profileInfo.nNetworkConnIndex);
            values.put("magicnumber", profileInfo.MagicNumber);
            // The WHERE clause is built by appending a long, so it can only hold digits and a
            // sign. When no row has that rowid, zero rows change and no error is raised; the
            // affected-row count is discarded.
            db.update("profile", values, "rowid=" + rowIndex, null);
        } catch (SQLException e) {
            Log.E(e.toString());
            // The SQLException is logged and turned into the checked XDBUserDBException with code
            // 1; the finally still closes the database before the exception leaves.
            throw new XDBUserDBException(1);
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    /**
     * Reads one profile row by rowid and rebuilds an XDBProfileInfo, decrypting the encoded
     * fields. Returns null when the database or cursor is null or no row matches; throws
     * XDBUserDBException(1) on an SQLException.
     */
    public static XDBProfileInfo xdmDbFetchProfileRow(long rowIndex) throws XDBUserDBException {
        XDBProfileInfo profileInfo = null;
        // Each name's position here is the index used by the getX calls below; for example
        // "serverurl" is index 3 and "magicnumber" is index 30. Index 0 is rowid, which is
        // selected but never read.
        String[] columns = {"rowid", "protocol", "serverport",
                "serverurl", "serverip", "path",
                "protocol_org", "serverport_org",
                "serverurl_org", "serverip_org", "path_org",
                "changedprotocol",
                "obextype", "authtype", "serverauthtype",
                "appid", "authlevel", "serverauthlevel",
                "prefconref", "username", "password",
                "serverid", "serverpwd",
                "clientnonce", "servernonce", "servernonceformat",
                "clientnonceformat", "profilename", "networkconnname",
                "networkconnindex", "magicnumber"};
        SQLiteDatabase db = null;
        // Fetches only read, so they ask for a readable handle, while inserts, updates and resets
        // ask for a writable one.
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return null;
        }
        Cursor cursor = null;
        try {
            // rowid is unique, so the distinct flag changes nothing and the cursor holds at most
            // one row.
            cursor = db.query(true, "profile", columns, "rowid=" + rowIndex, null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                // Returning from inside the try still runs the finally, so the database is closed
                // on this path as well.
                return null;
            } else {
                // Both the count check and moveToFirst must pass before any column is read, and
                // profileInfo stays null if either fails.
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // The object is only created once a row is positioned, so a null result
                        // always means that no data was read.
                        profileInfo = new XDBProfileInfo();
                        profileInfo.Protocol = cursor.getString(1);
                        profileInfo.ServerPort = cursor.getInt(2);
                        // Undoes the xdbEncryptorStrBase64 step applied by the insert and update
                        // methods, using the same fixed key.
                        profileInfo.ServerUrl = XDBAESCrypt.xdbDecryptorStrBase64(cursor.getString(3), "<db-crypt-key>");
                        profileInfo.ServerIP = cursor.getString(4);
                        profileInfo.Path = cursor.getString(5);
                        profileInfo.Protocol_Org = cursor.getString(6);
                        profileInfo.ServerPort_Org = cursor.getInt(7);
                        profileInfo.ServerUrl_Org = XDBAESCrypt.xdbDecryptorStrBase64(cursor.getString(8), "<db-crypt-key>");
                        profileInfo.ServerIP_Org = cursor.getString(9);
                        profileInfo.Path_Org = cursor.getString(10);
                        // Column 11 holds the 1 or 0 that SQLite stored for the boolean
                        // bChangedProtocol. Any nonzero value maps to true; for example, a stored
                        // true comes back as 1 and is read as true.
                        if ((cursor.getInt(11)) == 0) {
                            profileInfo.bChangedProtocol = false;
                        } else {
                            profileInfo.bChangedProtocol = true;
                        }
                        profileInfo.ObexType = cursor.getInt(12);
                        profileInfo.AuthType = cursor.getInt(13);
                        profileInfo.nServerAuthType = cursor.getInt(14);
                        profileInfo.AppID = cursor.getString(15);
                        profileInfo.AuthLevel = cursor.getString(16);
                        profileInfo.ServerAuthLevel = cursor.getString(17);
                        profileInfo.PrefConRef = cursor.getString(18);
                        // Columns 19 to 22 are read as blobs and passed to xdbDecryptor, the
                        // counterpart of xdbEncryptor used when writing them.
                        profileInfo.UserName = XDBAESCrypt.xdbDecryptor(cursor.getBlob(19), "<db-crypt-key>");
                        profileInfo.Password = XDBAESCrypt.xdbDecryptor(cursor.getBlob(20), "<db-crypt-key>");
                        profileInfo.ServerID = XDBAESCrypt.xdbDecryptor(cursor.getBlob(21), "<db-crypt-key>");
                        profileInfo.ServerPwd = XDBAESCrypt.xdbDecryptor(cursor.getBlob(22), "<db-crypt-key>");
                        profileInfo.ClientNonce = cursor.getString(23);
                        profileInfo.ServerNonce = cursor.getString(24);
                        profileInfo.ServerNonceFormat = cursor.getInt(25);
                        profileInfo.ClientNonceFormat = cursor.getInt(26);
                        profileInfo.ProfileName = cursor.getString(27);
                        profileInfo.NetworkConnName = cursor.getString(28);
                        // nNetworkConnIndex comes from column 29, which is networkconnindex in the
                        // array above, not from column 28, which is the connection name.
                        profileInfo.nNetworkConnIndex = cursor.getInt(29);
                        profileInfo.MagicNumber = cursor.getInt(30);
                    }
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
            // Unlike the exists methods, a fetch turns query errors into XDBUserDBException, so
            // callers can tell a failure apart from a missing row, which returns null.
            throw new XDBUserDBException(1);
        } finally {
            // The cursor is closed before the database it came from, and the null check covers the
            // case where the query itself threw.
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return profileInfo;
    }

    /**
     * Reports whether a profile row with this rowid exists by checking whether the query returned
     * any rows. It returns false for a missing row, a null database, a null cursor and a logged
     * SQLException alike, so false alone does not tell those cases apart.
     */
    public static boolean xdmDbExistsProfileRow(long rowIndex) {
        boolean result = false;
        // Only the row count is used, so the columns selected do not affect the result; the list
        // just mirrors the fetch method.
        String[] columns = {"rowid", "protocol", "serverport",
                "serverurl", "serverip", "path",
                "protocol_org", "serverport_org",
                "serverurl_org", "serverip_org", "path_org",
                "changedprotocol",
                "obextype", "authtype", "serverauthtype",
                "appid", "authlevel", "serverauthlevel",
                "prefconref", "username", "password",
                "serverid", "serverpwd",
                "clientnonce", "servernonce", "servernonceformat",
                "clientnonceformat", "profilename", "networkconnname",
                "networkconnindex", "magicnumber"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "profile", columns, "rowid=" + rowIndex, null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return false;
            } else {
                // With a unique rowid the count is 0 or 1, and any count above zero means the row
                // exists.
                if (cursor.getCount() > 0) {
                    result = true;
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return result;
    }

    /**
     * Inserts one network row from networkInfo. Unlike the other insert methods it returns
     * nothing, so callers cannot learn the new rowid or whether the insert failed.
     */
    public static void xdmDbInsertNetworkRow(XDBConRefInfo networkInfo) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return;
        }
        try {
            // Only SQLException is caught. A null networkInfo, or a null NAP, PX, Auth or
            // tAdvSetting member, raises a NullPointerException that propagates to the caller
            // after the finally closes the database.
            values.put("homeurl", networkInfo.m_szHomeUrl);
            values.put("service", networkInfo.nService);
            values.put("active", networkInfo.Active);
            values.put("proxyuse", networkInfo.bProxyUse);
            // The NAP fields are flattened into columns prefixed with nap, and the proxy (PX)
            // fields below into columns prefixed with px, because the table has no child tables.
            values.put("napnetworkprofilename", networkInfo.NAP.NetworkProfileName);
            values.put("napbearer", networkInfo.NAP.nBearer);
            values.put("napaddrtype", networkInfo.NAP.nAddrType);
            values.put("napaddr", networkInfo.NAP.Addr);
            values.put("nappapid", networkInfo.NAP.Auth.PAP_ID);
            values.put("nappapsecret", networkInfo.NAP.Auth.PAP_Secret);
            values.put("pxportnbr", networkInfo.PX.nPortNbr);
            values.put("pxaddrtype", networkInfo.PX.nAddrType);
            values.put("pxaddr", networkInfo.PX.Addr);
            values.put("pxpapid", networkInfo.PX.Auth.PAP_ID);
            values.put("pxpapsecret", networkInfo.PX.Auth.PAP_Secret);
            // The two use flags are booleans stored as 1 or 0, and the fetch reverses them with a
            // zero comparison.
            values.put("staticipuse", networkInfo.tAdvSetting.bStaticIpUse);
            values.put("staticip", networkInfo.tAdvSetting.m_szStaticIp);
            values.put("staticdnsuse", networkInfo.tAdvSetting.bStaticDnsUse);
            values.put("staticdns1", networkInfo.tAdvSetting.szStaticDns1);
            values.put("staticdns2", networkInfo.tAdvSetting.szStaticDns2);
            values.put("trafficclass", networkInfo.tAdvSetting.nTrafficClass);

            // The row ID returned by insert is ignored here; a failed insert leaves no trace
            // besides SQLite's own return value.
            db.insert("network", null, values);
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    /**
     * Overwrites all network columns of the row whose rowid equals rowIndex, with the same
     * flattening as xdmDbInsertNetworkRow. A null database returns silently; an SQLException is
     * rethrown as XDBUserDBException(1).
     */
    public static void xdmDbUpdateNetworkRow(long rowIndex, XDBConRefInfo networkInfo) throws XDBUserDBException {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return;
        }
        try {
            values.put("homeurl", networkInfo.m_szHomeUrl);
            values.put("service", networkInfo.nService);
            values.put("active", networkInfo.Active);
            values.put("proxyuse", networkInfo.bProxyUse);
            values.put("napnetworkprofilename", networkInfo.NAP.NetworkProfileName);
            values.put("napbearer", networkInfo.NAP.nBearer);
            values.put("napaddrtype", networkInfo.NAP.nAddrType);
            values.put("napaddr", networkInfo.NAP.Addr);
            values.put("nappapid", networkInfo.NAP.Auth.PAP_ID);
            values.put("nappapsecret", networkInfo.NAP.Auth.PAP_Secret);
            values.put("pxportnbr", networkInfo.PX.nPortNbr);
            values.put("pxaddrtype", networkInfo.PX.nAddrType);
            values.put("pxaddr", networkInfo.PX.Addr);
            values.put("pxpapid", networkInfo.PX.Auth.PAP_ID);
            values.put("pxpapsecret", networkInfo.PX.Auth.PAP_Secret);
            values.put("staticipuse", networkInfo.tAdvSetting.bStaticIpUse);
            values.put("staticip", networkInfo.tAdvSetting.m_szStaticIp);
            values.put("staticdnsuse", networkInfo.tAdvSetting.bStaticDnsUse);
            values.put("staticdns1", networkInfo.tAdvSetting.szStaticDns1);
            values.put("staticdns2", networkInfo.tAdvSetting.szStaticDns2);
            values.put("trafficclass", networkInfo.tAdvSetting.nTrafficClass);
            // When no row has that rowid, nothing changes and no error is raised, so updating a
            // row that was never inserted is silently a no-op.
            db.update("network", values, "rowid=" + rowIndex, null);
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    /**
     * Reads a network row into an XDBConRefInfo. Unlike the other fetches, this one never returns
     * null: a null database, a null cursor or a missing row all yield the object freshly built on
     * entry, with whatever defaults its constructor gives. Use xdmDbExistsNetworkRow to test for
     * presence.
     */
    public static XDBConRefInfo xdmDbFetchNetworkRow(long rowIndex) throws XDBUserDBException {
        // The object is created before the database is opened so that every early return has
        // something to hand back. The NAP, PX, Auth and tAdvSetting members are written below
        // without null checks, so this code relies on construction having created them.
        XDBConRefInfo networkInfo = new XDBConRefInfo();
        // Positions in this array are the cursor indices below; for example, "pxaddr" is index 13
        // and "trafficclass" is index 21.
        String[] columns = {"rowid", "homeurl",
                "service", "active", "proxyuse",
                "napnetworkprofilename", "napbearer",
                "napaddrtype", "napaddr",
                "nappapid", "nappapsecret",
                "pxportnbr", "pxaddrtype",
                "pxaddr", "pxpapid", "pxpapsecret",
                "staticipuse", "staticip", "staticdnsuse",
                "staticdns1", "staticdns2", "trafficclass"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            // Returns the default-filled object rather than null, so a caller cannot tell an
            // unopened database from a stored row by checking for null.
            return networkInfo;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "network", columns, "rowid=" + rowIndex, null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return networkInfo;
            } else {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        networkInfo.m_szHomeUrl = cursor.getString(1);
                        networkInfo.nService = cursor.getInt(2);
                        // Active, bProxyUse, bStaticIpUse and bStaticDnsUse were stored as 1 or 0.
                        // Zero maps to false and anything else to true.
                        if ((cursor.getInt(3)) == 0) {
                            networkInfo.Active = false;
                        } else {
                            networkInfo.Active = true;
                        }
                        if ((cursor.getInt(4)) == 0) {
                            networkInfo.bProxyUse = false;
                        } else {
                            networkInfo.bProxyUse = true;
                        }
                        networkInfo.NAP.NetworkProfileName = cursor.getString(5);
                        networkInfo.NAP.nBearer = cursor.getInt(6);
                        networkInfo.NAP.nAddrType = cursor.getInt(7);
                        networkInfo.NAP.Addr = cursor.getString(8);
                        networkInfo.NAP.Auth.PAP_ID = cursor.getString(9);
                        networkInfo.NAP.Auth.PAP_Secret = cursor.getString(10);
                        networkInfo.PX.nPortNbr = cursor.getInt(11);
                        networkInfo.PX.nAddrType = cursor.getInt(12);
                        networkInfo.PX.Addr = cursor.getString(13);
                        networkInfo.PX.Auth.PAP_ID = cursor.getString(14);
                        networkInfo.PX.Auth.PAP_Secret = cursor.getString(15);
                        if ((cursor.getInt(16)) == 0) {
                            networkInfo.tAdvSetting.bStaticIpUse = false;
                        } else {
                            networkInfo.tAdvSetting.bStaticIpUse = true;
                        }
                        networkInfo.tAdvSetting.m_szStaticIp = cursor.getString(17);
                        if ((cursor.getInt(18)) == 0) {
                            networkInfo.tAdvSetting.bStaticDnsUse = false;
                        } else {
                            networkInfo.tAdvSetting.bStaticDnsUse = true;
                        }
                        // Both DNS values are read as integers, matching their integer columns in
                        // the network schema.
                        networkInfo.tAdvSetting.szStaticDns1 = cursor.getInt(19);
                        networkInfo.tAdvSetting.szStaticDns2 = cursor.getInt(20);
                        networkInfo.tAdvSetting.nTrafficClass = cursor.getInt(21);
                    }
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return networkInfo;
    }

    /**
     * Reports whether a network row with this rowid exists. It returns false on a missing row and
     * also when the database or cursor is null or a query error is logged.
     */
    public static boolean xdmDbExistsNetworkRow(long rowIndex) {
        boolean result = false;
        String[] columns = {"rowid", "homeurl",
                "service", "active", "proxyuse",
                "napnetworkprofilename", "napbearer",
                "napaddrtype", "napaddr",
                "nappapid", "nappapsecret",
                "pxportnbr", "pxaddrtype",
                "pxaddr", "pxpapid", "pxpapsecret",
                "staticipuse", "staticip", "staticdnsuse",
                "staticdns1", "staticdns2", "trafficclass"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "network", columns, "rowid=" + rowIndex, null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return false;
            } else {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return result;
    }

    /**
     * Writes one profilelist row and returns its rowid, or -1 on failure. ProfileName must have at
     * least two elements, because indices 0 and 1 are read unconditionally.
     */
    public static long xdmDbInsertProfileListRow(XDBProfileListInfo profileListInfo) {
        ContentValues values = new ContentValues();
        long ret_val = -1;
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return -1;
        }
        try {
            values.put("networkconnname", profileListInfo.m_szNetworkConnName);
            values.put("proxyindex", profileListInfo.nProxyIndex);
            values.put("profileindex", profileListInfo.Profileindex);
            // The two-element ProfileName array is spread across the profilename1 and profilename2
            // columns, and the fetch writes them back into the same two slots.
            values.put("profilename1", profileListInfo.ProfileName[0]);
            values.put("profilename2", profileListInfo.ProfileName[1]);
            values.put("sessionid", profileListInfo.m_szSessionID);
            values.put("notievent", profileListInfo.nNotiEvent);
            values.put("notiopmode", profileListInfo.nNotiOpMode);
            values.put("notijobid", profileListInfo.nNotiJobId);
            values.put("destorynotitime", profileListInfo.nDestoryNotiTime);
            values.put("notiresyncmode", profileListInfo.nNotiReSyncMode);
            values.put("ddfparsernodeindex", profileListInfo.nDDFParserNodeIndex);
            values.put("skipdevdiscovery", profileListInfo.bSkipDevDiscovery);
            values.put("magicnumber", profileListInfo.MagicNumber);

            // The nested NotiResumeState and tUicResultKeep objects are flattened into plain
            // columns. sessionsavestate is also the single column that xdmdbsqlGetNotiSaveState
            // reads from row 1.
            values.put("sessionsavestate", profileListInfo.NotiResumeState.nSessionSaveState);
            values.put("notiuievent", profileListInfo.NotiResumeState.nNotiUiEvent);
            values.put("notiretrycount", profileListInfo.NotiResumeState.nNotiRetryCount);
            values.put("status", profileListInfo.tUicResultKeep.eStatus);
            values.put("appid", profileListInfo.tUicResultKeep.appId);
            values.put("uictype", profileListInfo.tUicResultKeep.UICType);
            values.put("result", profileListInfo.tUicResultKeep.result);
            values.put("number", profileListInfo.tUicResultKeep.number);
            values.put("text", profileListInfo.tUicResultKeep.m_szText);
            values.put("len", profileListInfo.tUicResultKeep.nLen);
            values.put("size", profileListInfo.tUicResultKeep.nSize);
            // wifionly, autoupdate and pushmessage are declared boolean in the schema, but SQLite
            // stores the Java booleans as 1 or 0, which the fetch compares against zero.
            values.put("wifionly", profileListInfo.bWifiOnly);
            values.put("autoupdate", profileListInfo.bAutoUpdate);
            values.put("pushmessage", profileListInfo.bPushMessage);
            values.put("savedeltafileindex", profileListInfo.nSaveDeltaFileIndex);
            values.put("devicereqister", profileListInfo.nDeviceRegister);
            // As with every insert here, -1 is returned both when insert reports failure and when
            // an SQLException is caught.
            ret_val = db.insert("profilelist", null, values);
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return ret_val;
    }


    /**
     * Overwrites the profilelist row whose rowid equals rowIndex with the same column mapping as
     * the insert. A null database returns silently; an SQLException becomes XDBUserDBException(1).
     */
    public static void xdmDbUpdateProfileListRow(long rowIndex, XDBProfileListInfo profileListInfo) throws XDBUserDBException {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return;
        }
        try {
            values.put("networkconnname", profileListInfo.m_szNetworkConnName);
            values.put("proxyindex", profileListInfo.nProxyIndex);
            values.put("profileindex", profileListInfo.Profileindex);
            values.put("profilename1", profileListInfo.ProfileName[0]);
            values.put("profilename2", profileListInfo.ProfileName[1]);
            values.put("sessionid", profileListInfo.m_szSessionID);
            values.put("notievent", profileListInfo.nNotiEvent);
            values.put("notiopmode", profileListInfo.nNotiOpMode);
            values.put("notijobid", profileListInfo.nNotiJobId);
            values.put("destorynotitime", profileListInfo.nDestoryNotiTime);
            values.put("notiresyncmode", profileListInfo.nNotiReSyncMode);
            values.put("ddfparsernodeindex", profileListInfo.nDDFParserNodeIndex);
            values.put("skipdevdiscovery", profileListInfo.bSkipDevDiscovery);
            values.put("magicnumber", profileListInfo.MagicNumber);

            values.put("sessionsavestate", profileListInfo.NotiResumeState.nSessionSaveState);
            values.put("notiuievent", profileListInfo.NotiResumeState.nNotiUiEvent);
            values.put("notiretrycount", profileListInfo.NotiResumeState.nNotiRetryCount);
            values.put("status", profileListInfo.tUicResultKeep.eStatus);
            values.put("appid", profileListInfo.tUicResultKeep.appId);
            values.put("uictype", profileListInfo.tUicResultKeep.UICType);
            values.put("result", profileListInfo.tUicResultKeep.result);
            values.put("number", profileListInfo.tUicResultKeep.number);
            values.put("text", profileListInfo.tUicResultKeep.m_szText);
            values.put("len", profileListInfo.tUicResultKeep.nLen);
            values.put("size", profileListInfo.tUicResultKeep.nSize);
            values.put("wifionly", profileListInfo.bWifiOnly);
            values.put("autoupdate", profileListInfo.bAutoUpdate);
            values.put("pushmessage", profileListInfo.bPushMessage);
            values.put("savedeltafileindex", profileListInfo.nSaveDeltaFileIndex);
            values.put("devicereqister", profileListInfo.nDeviceRegister);
            // A rowid with no matching row changes nothing and raises no error, and the
            // affected-row count is not checked.
            db.update("profilelist", values, "rowid=" + rowIndex, null);
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    /**
     * Reads one profilelist row into a new XDBProfileListInfo, or returns null when no row matches
     * or the database or cursor is null; query errors throw XDBUserDBException(1).
     */
    public static XDBProfileListInfo xdmDbFetchProfileListRow(long rowIndex) throws XDBUserDBException {
        XDBProfileListInfo profileListInfo = null;
        // Cursor indices follow this order: for example, "sessionsavestate" is index 15,
        // "wifionly" is 26 and "devicereqister" is 30.
        String[] columns = {"rowid", "networkconnname",
                "proxyindex", "profileindex", "profilename1",
                "profilename2", "sessionid", "notievent",
                "notiopmode", "notijobid", "destorynotitime",
                "notiresyncmode", "ddfparsernodeindex",
                "skipdevdiscovery", "magicnumber",
                "sessionsavestate", "notiuievent", "notiretrycount",
                "status", "appid", "uictype", "result", "number",
                "text", "len", "size", "wifionly", "autoupdate",
                "pushmessage", "savedeltafileindex", "devicereqister"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "profilelist", columns, "rowid=" + rowIndex, null, null, null, null, null);
            if (cursor == null) {
                Log.E("cursor is null");
                return null;
            } else {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // The ProfileName array and the NotiResumeState and tUicResultKeep members
                        // are written below without null checks, so this code relies on the
                        // constructor having created them, with at least two ProfileName slots.
                        profileListInfo = new XDBProfileListInfo();
                        profileListInfo.m_szNetworkConnName = cursor.getString(1);
                        profileListInfo.nProxyIndex = cursor.getInt(2);
                        profileListInfo.Profileindex = cursor.getInt(3);
                        profileListInfo.ProfileName[0] = cursor.getString(4);
                        profileListInfo.ProfileName[1] = cursor.getString(5);
                        profileListInfo.m_szSessionID = cursor.getString(6);
                        profileListInfo.nNotiEvent = cursor.getInt(7);
                        profileListInfo.nNotiOpMode = cursor.getInt(8);
                        profileListInfo.nNotiJobId = cursor.getInt(9);
                        profileListInfo.nDestoryNotiTime = cursor.getInt(10);
                        profileListInfo.nNotiReSyncMode = cursor.getInt(11);
                        profileListInfo.nDDFParserNodeIndex = cursor.getInt(12);
                        // bSkipDevDiscovery, bWifiOnly, bAutoUpdate and bPushMessage are rebuilt
                        // from the stored 1 or 0, with any nonzero value meaning true.
                        if ((cursor.getInt(13)) == 0) {
                            profileListInfo.bSkipDevDiscovery = false;
                        } else {
                            profileListInfo.bSkipDevDiscovery = true;
                        }
                        profileListInfo.MagicNumber = cursor.getInt(14);

                        profileListInfo.NotiResumeState.nSessionSaveState = cursor.getInt(15);
                        profileListInfo.NotiResumeState.nNotiUiEvent = cursor.getInt(16);
                        profileListInfo.NotiResumeState.nNotiRetryCount = cursor.getInt(17);
                        // eStatus through nSize are read back as integers from columns 18 to 25,
                        // except m_szText, which is text at index 23.
                        profileListInfo.tUicResultKeep.eStatus = cursor.getInt(18);
                        profileListInfo.tUicResultKeep.appId = cursor.getInt(19);
                        profileListInfo.tUicResultKeep.UICType = cursor.getInt(20);
                        profileListInfo.tUicResultKeep.result = cursor.getInt(21);
                        profileListInfo.tUicResultKeep.number = cursor.getInt(22);
                        profileListInfo.tUicResultKeep.m_szText = cursor.getString(23);
                        profileListInfo.tUicResultKeep.nLen = cursor.getInt(24);
                        profileListInfo.tUicResultKeep.nSize = cursor.getInt(25);
                        if ((cursor.getInt(26)) == 0) {
                            profileListInfo.bWifiOnly = false;
                        } else {
                            profileListInfo.bWifiOnly = true;
                        }
                        if ((cursor.getInt(27)) == 0) {
                            profileListInfo.bAutoUpdate = false;
                        } else {
                            profileListInfo.bAutoUpdate = true;
                        }
                        if ((cursor.getInt(28)) == 0) {
                            profileListInfo.bPushMessage = false;
                        } else {
                            profileListInfo.bPushMessage = true;
                        }
                        profileListInfo.nSaveDeltaFileIndex = cursor.getInt(29);
                        profileListInfo.nDeviceRegister = cursor.getInt(30);
                    }
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return profileListInfo;
    }

    /**
     * Reports whether a profilelist row with this rowid exists. False covers a missing row as well
     * as a null database, a null cursor or a logged SQLException.
     */
    public static boolean xdmDbExistsProfileListRow(long rowIndex) {
        boolean result = false;
        String[] columns = {"rowid", "networkconnname",
                "proxyindex", "profileindex", "profilename1",
                "profilename2", "sessionid", "notievent",
                "notiopmode", "notijobid", "destorynotitime",
                "notiresyncmode", "ddfparsernodeindex",
                "skipdevdiscovery", "magicnumber",
                "sessionsavestate", "notiuievent", "notiretrycount",
                "status", "appid", "uictype", "result", "number",
                "text", "len", "size", "wifionly", "autoupdate",
                "pushmessage", "savedeltafileindex", "devicereqister"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "profilelist", columns, "rowid=" + rowIndex, null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return false;
            } else {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return result;
    }

    /**
     * Writes one fumo row from fumoInfo and returns its rowid, or -1 on failure. Three URL fields
     * are stored only in encrypted Base64 form.
     */
    public static long xdmDbInsertFUMORow(XDBFumoInfo fumoInfo) {
        ContentValues values = new ContentValues();
        long ret_val = -1;
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return -1;
        }
        try {
            values.put("protocol", fumoInfo.m_szProtocol);
            values.put("obextype", fumoInfo.ObexType);
            values.put("authtype", fumoInfo.AuthType);
            values.put("serverport", fumoInfo.ServerPort);
            // ServerUrl, m_szObjectDownloadUrl and m_szStatusNotifyUrl are each encoded with
            // xdbEncryptorStrBase64 and the fixed key, and xdmDbFetchFUMORow decodes exactly these
            // three with the matching decryptor.
            values.put("serverurl", XDBAESCrypt.xdbEncryptorStrBase64(fumoInfo.ServerUrl, "<db-crypt-key>"));
            values.put("serverip", fumoInfo.ServerIP);
            values.put("objectdownloadprotocol", fumoInfo.m_szObjectDownloadProtocol);
            values.put("objectdownloadurl", XDBAESCrypt.xdbEncryptorStrBase64(fumoInfo.m_szObjectDownloadUrl, "<db-crypt-key>"));
            values.put("objectdownloadip", fumoInfo.m_szObjectDownloadIP);
            values.put("objectdownloadport", fumoInfo.nObjectDownloadPort);
            values.put("statusnotifyprotocol", fumoInfo.m_szStatusNotifyProtocol);
            values.put("statusnotifyurl", XDBAESCrypt.xdbEncryptorStrBase64(fumoInfo.m_szStatusNotifyUrl, "<db-crypt-key>"));
            values.put("statusnotifyip", fumoInfo.m_szStatusNotifyIP);
            values.put("statusnotifyport", fumoInfo.nStatusNotifyPort);
            values.put("reporturi", fumoInfo.m_szReportURI);
            // The fetch reads objectsize with getLong, so a size beyond the int range survives the
            // round trip; for example, 3,000,000,000 bytes is above the int maximum of
            // 2,147,483,647 but comes back intact.
            values.put("objectsize", fumoInfo.nObjectSize);
            values.put("ffswritesize", fumoInfo.nFFSWriteSize);
            // This status column on row 1 is what xdmDbsqlGetFUMOStatus reports.
            values.put("status", fumoInfo.nStatus);
            values.put("statusnodename", fumoInfo.m_szStatusNodeName);
            values.put("resultcode", fumoInfo.ResultCode);
            values.put("updatemechanism", fumoInfo.nUpdateMechanism);
            // nDownloadMode is a boolean here despite its prefix, so it is stored as 1 or 0 and
            // read back through a zero comparison.
            values.put("downloadmode", fumoInfo.nDownloadMode);
            values.put("correlator", fumoInfo.Correlator);
            values.put("contenttype", fumoInfo.m_szContentType);
            values.put("accepttype", fumoInfo.m_szAcceptType);
            values.put("updatewait", fumoInfo.bUpdateWait);
            // initiatedtype on row 1 is the value xdmdbsqlGetFumoInitType reads.
            values.put("initiatedtype", fumoInfo.nInitiatedType);
            values.put("description", fumoInfo.szDescription);
            // The optional, Wi-Fi-only, rooting-check and big-delta flags are all booleans stored
            // as 1 or 0.
            values.put("optionalupdate", fumoInfo.m_bOptionalUpdate);
            values.put("optionalcancel", fumoInfo.m_bOptionalCancel);
            values.put("downloadResultcode", fumoInfo.szDownloadResultCode);
            values.put("wifionlydownload", fumoInfo.m_bWifiOnlyDownload);
            values.put("checkRooting", fumoInfo.m_bCheckRooting);
            values.put("currentdownloadmode", fumoInfo.nCurrentDownloadMode);
            values.put("bigDeltaDownload", fumoInfo.m_bBigDeltaDownload);
            values.put("copyretrycount", fumoInfo.nCopyRetryCount);
            values.put("networkconntype", fumoInfo.szNetworkConnType);
            values.put("lowbatteryretrycount", fumoInfo.nLowBatteryRetryCount);
            values.put("objecthash", fumoInfo.szObjectHash);
            values.put("updatefwver", fumoInfo.szUpdateFWVer);
            values.put("uimode", fumoInfo.nUiMode);
            ret_val = db.insert("fumo", null, values);
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return ret_val;
    }


    /**
     * Reads one fumo row into a new XDBFumoInfo and decodes its three encrypted URLs. Returns null
     * when no row matches or the database or cursor is null, and throws XDBUserDBException(1) on a
     * query error.
     */
    public static XDBFumoInfo xdmDbFetchFUMORow(long rowIndex) throws XDBUserDBException {
        XDBFumoInfo fumoInfo = null;
        // The array has 42 entries, so cursor indices run from 0, which is rowid, to 41, which is
        // uimode; each getX call below depends on this order.
        String[] columns = {"rowid", "protocol",
                "obextype", "authtype", "serverport",
                "serverurl", "serverip",
                "objectdownloadprotocol", "objectdownloadurl",
                "objectdownloadip", "objectdownloadport",
                "statusnotifyprotocol", "statusnotifyurl",
                "statusnotifyip", "statusnotifyport",
                "reporturi", "objectsize", "ffswritesize",
                "status", "statusnodename", "resultcode",
                "updatemechanism", "downloadmode", "correlator",
                "contenttype", "accepttype", "updatewait",
                "initiatedtype", "description",
                "optionalupdate", "optionalcancel", "downloadResultcode",
                "wifionlydownload", "checkRooting", "currentdownloadmode",
                "bigDeltaDownload", "copyretrycount", "networkconntype",
                "lowbatteryretrycount", "objecthash",
                "updatefwver", "uimode"};

        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "fumo", columns, "rowid=" + rowIndex, null, null, null, null, null);
            if (cursor == null) {
                Log.E("cursor is null");
                return null;
            } else {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        fumoInfo = new XDBFumoInfo();
                        fumoInfo.m_szProtocol = cursor.getString(1);
                        fumoInfo.ObexType = cursor.getInt(2);
                        fumoInfo.AuthType = cursor.getInt(3);
                        fumoInfo.ServerPort = cursor.getInt(4);
                        // The decoding mirrors the insert: only the indices 5, 8 and 12
                        // (serverurl, objectdownloadurl, statusnotifyurl) go through
                        // xdbDecryptorStrBase64.
                        fumoInfo.ServerUrl = XDBAESCrypt.xdbDecryptorStrBase64(cursor.getString(5), "<db-crypt-key>");
                        fumoInfo.ServerIP = cursor.getString(6);
                        fumoInfo.m_szObjectDownloadProtocol = cursor.getString(7);
                        fumoInfo.m_szObjectDownloadUrl = XDBAESCrypt.xdbDecryptorStrBase64(cursor.getString(8), "<db-crypt-key>");
                        fumoInfo.m_szObjectDownloadIP = cursor.getString(9);
                        fumoInfo.nObjectDownloadPort = cursor.getInt(10);
                        fumoInfo.m_szStatusNotifyProtocol = cursor.getString(11);
                        fumoInfo.m_szStatusNotifyUrl = XDBAESCrypt.xdbDecryptorStrBase64(cursor.getString(12), "<db-crypt-key>");
                        fumoInfo.m_szStatusNotifyIP = cursor.getString(13);
                        fumoInfo.nStatusNotifyPort = cursor.getInt(14);
                        fumoInfo.m_szReportURI = cursor.getString(15);
                        // nObjectSize is the only fumo field read with getLong, matching how the
                        // size is stored.
                        fumoInfo.nObjectSize = cursor.getLong(16);
                        fumoInfo.nFFSWriteSize = cursor.getInt(17);
                        fumoInfo.nStatus = cursor.getInt(18);
                        fumoInfo.m_szStatusNodeName = cursor.getString(19);
                        fumoInfo.ResultCode = cursor.getString(20);
                        fumoInfo.nUpdateMechanism = cursor.getInt(21);
                        // Column 22 rebuilds the boolean nDownloadMode: 0 gives false, and any
                        // other value gives true.
                        if ((cursor.getInt(22)) == 0) {
                            fumoInfo.nDownloadMode = false;
                        } else {
                            fumoInfo.nDownloadMode = true;
                        }
                        fumoInfo.Correlator = cursor.getString(23);
                        fumoInfo.m_szContentType = cursor.getString(24);
                        fumoInfo.m_szAcceptType = cursor.getString(25);
                        // bUpdateWait and the following m_b flags are rebuilt with the same zero
                        // test, each at the index of its column in the array above.
                        if ((cursor.getInt(26)) == 0) {
                            fumoInfo.bUpdateWait = false;
                        } else {
                            fumoInfo.bUpdateWait = true;
                        }
                        fumoInfo.nInitiatedType = cursor.getInt(27);
                        fumoInfo.szDescription = cursor.getString(28);
                        if ((cursor.getInt(29)) == 0) {
                            fumoInfo.m_bOptionalUpdate = false;
                        } else {
                            fumoInfo.m_bOptionalUpdate = true;
                        }
                        if ((cursor.getInt(30)) == 0) {
                            fumoInfo.m_bOptionalCancel = false;
                        } else {
                            fumoInfo.m_bOptionalCancel = true;
                        }
                        fumoInfo.szDownloadResultCode = cursor.getString(31);
                        if ((cursor.getInt(32)) == 0) {
                            fumoInfo.m_bWifiOnlyDownload = false;
                        } else {
                            fumoInfo.m_bWifiOnlyDownload = true;
                        }
                        if ((cursor.getInt(33)) == 0) {
                            fumoInfo.m_bCheckRooting = false;
                        } else {
                            fumoInfo.m_bCheckRooting = true;
                        }
                        // nCurrentDownloadMode is an integer at index 34, unlike nDownloadMode at
                        // index 22, which is a boolean.
                        fumoInfo.nCurrentDownloadMode = cursor.getInt(34);
                        if ((cursor.getInt(35)) == 0) {
                            fumoInfo.m_bBigDeltaDownload = false;
                        } else {
                            fumoInfo.m_bBigDeltaDownload = true;
                        }
                        fumoInfo.nCopyRetryCount = cursor.getInt(36);
                        fumoInfo.szNetworkConnType = cursor.getString(37);
                        fumoInfo.nLowBatteryRetryCount = cursor.getInt(38);
                        fumoInfo.szObjectHash = cursor.getString(39);
                        fumoInfo.szUpdateFWVer = cursor.getString(40);
                        fumoInfo.nUiMode = cursor.getInt(41);
                    }
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return fumoInfo;
    }

    /**
     * Overwrites the fumo row whose rowid equals rowIndex with the same mapping and URL encoding
     * as xdmDbInsertFUMORow. A null database returns silently; an SQLException is rethrown as
     * XDBUserDBException(1).
     */
    public static void xdmDbUpdateFUMORow(long rowIndex, XDBFumoInfo fumoInfo) throws XDBUserDBException {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return;
        }
        try {
            values.put("protocol", fumoInfo.m_szProtocol);
            values.put("obextype", fumoInfo.ObexType);
            values.put("authtype", fumoInfo.AuthType);
            values.put("serverport", fumoInfo.ServerPort);
            // The same three URLs are encoded as in the insert, so rows written by either method
            // decode alike in the fetch.
            values.put("serverurl", XDBAESCrypt.xdbEncryptorStrBase64(fumoInfo.ServerUrl, "<db-crypt-key>"));
            values.put("serverip", fumoInfo.ServerIP);
            values.put("objectdownloadprotocol", fumoInfo.m_szObjectDownloadProtocol);
            values.put("objectdownloadurl", XDBAESCrypt.xdbEncryptorStrBase64(fumoInfo.m_szObjectDownloadUrl, "<db-crypt-key>"));
            values.put("objectdownloadip", fumoInfo.m_szObjectDownloadIP);
            values.put("objectdownloadport", fumoInfo.nObjectDownloadPort);
            values.put("statusnotifyprotocol", fumoInfo.m_szStatusNotifyProtocol);
            values.put("statusnotifyurl", XDBAESCrypt.xdbEncryptorStrBase64(fumoInfo.m_szStatusNotifyUrl, "<db-crypt-key>"));
            values.put("statusnotifyip", fumoInfo.m_szStatusNotifyIP);
            values.put("statusnotifyport", fumoInfo.nStatusNotifyPort);
            values.put("reporturi", fumoInfo.m_szReportURI);
            values.put("objectsize", fumoInfo.nObjectSize);
            values.put("ffswritesize", fumoInfo.nFFSWriteSize);
            values.put("status", fumoInfo.nStatus);
            values.put("statusnodename", fumoInfo.m_szStatusNodeName);
            values.put("resultcode", fumoInfo.ResultCode);
            values.put("updatemechanism", fumoInfo.nUpdateMechanism);
            values.put("downloadmode", fumoInfo.nDownloadMode);
            values.put("correlator", fumoInfo.Correlator);
            values.put("contenttype", fumoInfo.m_szContentType);
            values.put("accepttype", fumoInfo.m_szAcceptType);
            values.put("updatewait", fumoInfo.bUpdateWait);
            values.put("initiatedtype", fumoInfo.nInitiatedType);
            values.put("description", fumoInfo.szDescription);
            values.put("optionalupdate", fumoInfo.m_bOptionalUpdate);
            values.put("optionalcancel", fumoInfo.m_bOptionalCancel);
            values.put("downloadResultcode", fumoInfo.szDownloadResultCode);
            values.put("wifionlydownload", fumoInfo.m_bWifiOnlyDownload);
            values.put("checkRooting", fumoInfo.m_bCheckRooting);
            values.put("currentdownloadmode", fumoInfo.nCurrentDownloadMode);
            values.put("bigDeltaDownload", fumoInfo.m_bBigDeltaDownload);
            values.put("copyretrycount", fumoInfo.nCopyRetryCount);
            values.put("networkconntype", fumoInfo.szNetworkConnType);
            values.put("lowbatteryretrycount", fumoInfo.nLowBatteryRetryCount);
            values.put("objecthash", fumoInfo.szObjectHash);
            values.put("updatefwver", fumoInfo.szUpdateFWVer);
            values.put("uimode", fumoInfo.nUiMode);
            // When no row has that rowid, nothing is written and no error surfaces.
            db.update("fumo", values, "rowid=" + rowIndex, null);
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    /**
     * Reports whether a fumo row with this rowid exists. A logged SQLException, a null database
     * and a null cursor all give false, the same as a missing row.
     */
    public static boolean xdmDbExistsFUMORow(long rowIndex) {
        boolean result = false;
        String[] columns = {"rowid", "protocol",
                "obextype", "authtype", "serverport",
                "serverurl", "serverip",
                "objectdownloadprotocol", "objectdownloadurl",
                "objectdownloadip", "objectdownloadport",
                "statusnotifyprotocol", "statusnotifyurl",
                "statusnotifyip", "statusnotifyport",
                "reporturi", "objectsize", "ffswritesize",
                "status", "statusnodename", "resultcode",
                "updatemechanism", "downloadmode", "correlator",
                "contenttype", "accepttype", "updatewait",
                "initiatedtype", "description",
                "optionalupdate", "optionalcancel", "downloadResultcode",
                "wifionlydownload", "checkRooting", "currentdownloadmode",
                "bigDeltaDownload", "copyretrycount", "networkconntype",
                "lowbatteryretrycount", "objecthash",
                "updatefwver", "uimode"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "fumo", columns, "rowid=" + rowIndex, null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return false;
            } else {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return result;
    }

    /**
     * Writes one postpone row and returns its rowid, or -1 on failure.
     */
    public static long xdmDbInsertPostPoneRow(XDBPostPoneInfo postpone) {
        ContentValues values = new ContentValues();
        long ret_val = -1;
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return -1;
        }
        try {
            // tCurrentTime, tEndTime and nPostPoneTime are read back with getLong, so values wider
            // than an int keep all their digits.
            values.put("currenttime", postpone.tCurrentTime);
            values.put("endtime", postpone.tEndTime);
            // nAfterDownLoadBatteryStatus and bAutoInstall are booleans stored as 1 or 0.
            values.put("afterdownloadbatterystatus", postpone.nAfterDownLoadBatteryStatus);
            values.put("postponetime", postpone.nPostPoneTime);
            values.put("postponecount", postpone.nPostPoneCount);
            values.put("postponemaxcount", postpone.nPostPoneMaxCount);
            values.put("postponedownload", postpone.nPostPoneDownload);
            values.put("currentversion", postpone.CurrentVersion);
            values.put("autoinstall", postpone.bAutoInstall);
            values.put("force", postpone.nForce);
            values.put("wifipostponecount", postpone.nWifiPostPoneCount);
            ret_val = db.insert("postpone", null, values);
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return ret_val;
    }


    /**
     * Reads one postpone row into a new XDBPostPoneInfo, returning null when no row matches or the
     * database or cursor is null; query errors throw XDBUserDBException(1).
     */
    public static XDBPostPoneInfo xdmDbFetchPostPoneRow(long rowIndex) throws XDBUserDBException {
        XDBPostPoneInfo postpone = null;
        // Cursor indices follow this order, from rowid at 0 to "wifipostponecount" at 11.
        String[] columns = {"rowid", "currenttime",
                "endtime", "afterdownloadbatterystatus",
                "postponetime", "postponecount",
                "postponemaxcount", "postponedownload",
                "currentversion", "autoinstall",
                "force", "wifipostponecount"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "postpone", columns, "rowid=" + rowIndex, null, null, null, null, null);
            if (cursor == null) {
                Log.E("cursor is null");
                return null;
            } else {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        postpone = new XDBPostPoneInfo();
                        postpone.tCurrentTime = cursor.getLong(1);
                        postpone.tEndTime = cursor.getLong(2);
                        // Column 3 rebuilds the boolean nAfterDownLoadBatteryStatus: 0 gives false
                        // and any other value gives true.
                        if ((cursor.getInt(3)) == 0) {
                            postpone.nAfterDownLoadBatteryStatus = false;
                        } else {
                            postpone.nAfterDownLoadBatteryStatus = true;
                        }
                        postpone.nPostPoneTime = cursor.getLong(4);
                        postpone.nPostPoneCount = cursor.getInt(5);
                        postpone.nPostPoneMaxCount = cursor.getInt(6);
                        postpone.nPostPoneDownload = cursor.getInt(7);
                        postpone.CurrentVersion = cursor.getString(8);
                        if ((cursor.getInt(9)) == 0) {
                            postpone.bAutoInstall = false;
                        } else {
                            postpone.bAutoInstall = true;
                        }
                        postpone.nForce = cursor.getInt(10);
                        postpone.nWifiPostPoneCount = cursor.getInt(11);
                    }
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return postpone;
    }

    /**
     * Overwrites the postpone row whose rowid equals rowIndex with all eleven fields. A null
     * database returns silently; an SQLException becomes XDBUserDBException(1).
     */
    public static void xdmDbUpdatePostPoneRow(long rowIndex, XDBPostPoneInfo postpone) throws XDBUserDBException {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return;
        }
        try {
            values.put("currenttime", postpone.tCurrentTime);
            values.put("endtime", postpone.tEndTime);
            values.put("afterdownloadbatterystatus", postpone.nAfterDownLoadBatteryStatus);
            values.put("postponetime", postpone.nPostPoneTime);
            values.put("postponecount", postpone.nPostPoneCount);
            values.put("postponemaxcount", postpone.nPostPoneMaxCount);
            values.put("postponedownload", postpone.nPostPoneDownload);
            values.put("currentversion", postpone.CurrentVersion);
            values.put("autoinstall", postpone.bAutoInstall);
            values.put("force", postpone.nForce);
            values.put("wifipostponecount", postpone.nWifiPostPoneCount);
            // An unmatched rowid leaves the table unchanged without any error.
            db.update("postpone", values, "rowid=" + rowIndex, null);
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    /**
     * Reports whether a postpone row with this rowid exists. False also covers a null database, a
     * null cursor and logged query errors.
     */
    public static boolean xdmDbExistsPostPoneRow(long rowIndex) {
        boolean result = false;
        String[] columns = {"rowid", "currenttime",
                "endtime", "afterdownloadbatterystatus",
                "postponetime", "postponecount",
                "postponemaxcount", "postponedownload",
                "currentversion", "autoinstall",
                "force", "wifipostponecount"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "postpone", columns, "rowid=" + rowIndex, null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return false;
            } else {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return result;
    }

    /**
     * Writes one siminfo row holding two IMSI strings and returns its rowid, or -1 on failure.
     * Both values are stored as plain text, without the encryption used for profile credentials.
     */
    public static long xdmDbInsertSimInfoRow(XDBSimInfo siminfo) {
        ContentValues values = new ContentValues();
        long ret_val = -1;
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return -1;
        }
        try {
            values.put("imsi", siminfo.m_szIMSI);
            values.put("imsi2", siminfo.m_szIMSI2);
            ret_val = db.insert("siminfo", null, values);
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return ret_val;
    }

    /**
     * Reads one siminfo row, returning null when no row matches or the database or cursor is null;
     * query errors throw XDBUserDBException(1).
     */
    public static XDBSimInfo xdmDbFetchSimInfoRow(long rowIndex) throws XDBUserDBException {
        XDBSimInfo siminfo = null;
        String[] columns = {"rowid", "imsi",
                "imsi2"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "siminfo", columns, "rowid=" + rowIndex, null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return null;
            } else {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        siminfo = new XDBSimInfo();
                        siminfo.m_szIMSI = cursor.getString(1);
                        siminfo.m_szIMSI2 = cursor.getString(2);
                    }
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return siminfo;
    }

    /**
     * Overwrites both IMSI columns of the siminfo row whose rowid equals rowIndex. A null database
     * returns silently; an SQLException becomes XDBUserDBException(1).
     */
    public static void xdmDbUpdateSimInfoRow(long rowIndex, XDBSimInfo siminfo) throws XDBUserDBException {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return;
        }
        try {
            values.put("imsi", siminfo.m_szIMSI);
            values.put("imsi2", siminfo.m_szIMSI2);
            db.update("siminfo", values, "rowid=" + rowIndex, null);
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    /**
     * Reports whether a siminfo row with this rowid exists. It returns false for a missing row and
     * for every failure path.
     */
    public static boolean xdmDbExistsSimInfoRow(long rowIndex) {
        boolean result = false;
        String[] columns = {"rowid", "imsi",
                "imsi2"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "siminfo", columns, "rowid=" + rowIndex, null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return false;
            } else {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return result;
    }

    /**
     * Writes one polling row and returns its rowid, or -1 on failure.
     */
    public static long xdmDbInsertPollingRow(XDBPollingInfo polling) {
        ContentValues values = new ContentValues();
        long ret_val = -1;
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return -1;
        }
        try {
            values.put("originalurl", polling.m_szOrginalUrl);
            values.put("url", polling.m_szUrl);
            values.put("periodunit", polling.m_szPeriodUnit);
            values.put("period", polling.m_nPeriod);
            values.put("time", polling.m_nTime);
            values.put("range", polling.m_nRange);
            values.put("cycleofdeviceheartbeat", polling.m_nCycleOfDeviceHeartbeat);
            values.put("serviceurl", polling.m_szServiceURL);
            // The next polling and report times are read back with getLong, while period, time,
            // range and heartbeat cycle are read with getInt.
            values.put("nextpollingtime", polling.m_nNextPollingTime);
            values.put("nextreporttime", polling.m_nNextReportTime);
            values.put("versionfilename", polling.m_szVersionFileName);
            ret_val = db.insert("polling", null, values);
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return ret_val;
    }

    /**
     * Reads one polling row into a new XDBPollingInfo, returning null when no row matches or the
     * database or cursor is null; query errors throw XDBUserDBException(1).
     */
    public static XDBPollingInfo xdmDbFetchPollingRow(long rowIndex) throws XDBUserDBException {
        XDBPollingInfo polling = null;
        // Cursor indices follow this order: for example, "nextpollingtime" is index 9 and
        // "versionfilename" is 11.
        String[] columns = {"rowid", "originalurl",
                "url", "periodunit", "period",
                "time", "range", "cycleofdeviceheartbeat",
                "serviceurl", "nextpollingtime",
                "nextreporttime", "versionfilename"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "polling", columns, "rowid=" + rowIndex, null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return null;
            } else {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        polling = new XDBPollingInfo();
                        polling.m_szOrginalUrl = cursor.getString(1);
                        polling.m_szUrl = cursor.getString(2);
                        polling.m_szPeriodUnit = cursor.getString(3);
                        polling.m_nPeriod = cursor.getInt(4);
                        polling.m_nTime = cursor.getInt(5);
                        polling.m_nRange = cursor.getInt(6);
                        polling.m_nCycleOfDeviceHeartbeat = cursor.getInt(7);
                        polling.m_szServiceURL = cursor.getString(8);
                        // getLong keeps the full width of the stored times, which the int reads
                        // above would not.
                        polling.m_nNextPollingTime = cursor.getLong(9);
                        polling.m_nNextReportTime = cursor.getLong(10);
                        polling.m_szVersionFileName = cursor.getString(11);
                    }
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return polling;
    }

    /**
     * Overwrites every polling column of the row whose rowid equals rowIndex. A null database
     * returns silently; an SQLException becomes XDBUserDBException(1).
     */
    public static void xdmDbUpdatePollingRow(long rowIndex, XDBPollingInfo polling) throws XDBUserDBException {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return;
        }
        try {
            values.put("originalurl", polling.m_szOrginalUrl);
            values.put("url", polling.m_szUrl);
            values.put("periodunit", polling.m_szPeriodUnit);
            values.put("period", polling.m_nPeriod);
            values.put("time", polling.m_nTime);
            values.put("range", polling.m_nRange);
            values.put("cycleofdeviceheartbeat", polling.m_nCycleOfDeviceHeartbeat);
            values.put("serviceurl", polling.m_szServiceURL);
            values.put("nextpollingtime", polling.m_nNextPollingTime);
            values.put("nextreporttime", polling.m_nNextReportTime);
            values.put("versionfilename", polling.m_szVersionFileName);
            db.update("polling", values, "rowid=" + rowIndex, null);
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    /**
     * Reports whether a polling row with this rowid exists. False also results from a null
     * database, a null cursor or a logged SQLException.
     */
    public static boolean xdmDbExistsPollingRow(long rowIndex) {
        boolean result = false;
        String[] columns = {"rowid", "originalurl",
                "url", "periodunit", "period",
                "time", "range", "cycleofdeviceheartbeat",
                "serviceurl", "nextpollingtime",
                "nextreporttime", "versionfilename"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "polling", columns, "rowid=" + rowIndex, null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return false;
            } else {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return result;
    }

    /**
     * Inserts one accxlistnode row from six string fields. Like the network insert, it returns
     * nothing, so the new rowid and any failure are hidden from the caller.
     */
    public static void xdmDbInsertAccXListNodeRow(XDBAccXNodeInfo AccXNodeInfo) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return;
        }
        try {
            values.put("account", AccXNodeInfo.m_szAccount);
            values.put("appaddr", AccXNodeInfo.m_szAppAddr);
            values.put("appaddrport", AccXNodeInfo.m_szAppAddrPort);
            values.put("clientappauth", AccXNodeInfo.m_szClientAppAuth);
            values.put("serverappauth", AccXNodeInfo.m_szServerAppAuth);
            values.put("toconref", AccXNodeInfo.m_szToConRef);
            // The insert's return value is discarded, so a -1 from SQLite goes unnoticed.
            db.insert("accxlistnode", null, values);
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    /**
     * Reads one accxlistnode row into a new XDBAccXNodeInfo, returning null when no row matches or
     * the database or cursor is null; query errors throw XDBUserDBException(1).
     */
    public static XDBAccXNodeInfo xdmDbFetchAccXListNodeRow(long rowIndex) throws XDBUserDBException {
        XDBAccXNodeInfo AccXNodeInfo = null;
        String[] columns = {"rowid", "account",
                "appaddr", "appaddrport", "clientappauth",
                "serverappauth", "toconref"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "accxlistnode", columns, "rowid=" + rowIndex, null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return null;
            } else {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        AccXNodeInfo = new XDBAccXNodeInfo();
                        // All six fields are text and are read with getString from indices 1 to 6,
                        // in the order of the columns array.
                        AccXNodeInfo.m_szAccount = cursor.getString(1);
                        AccXNodeInfo.m_szAppAddr = cursor.getString(2);
                        AccXNodeInfo.m_szAppAddrPort = cursor.getString(3);
                        AccXNodeInfo.m_szClientAppAuth = cursor.getString(4);
                        AccXNodeInfo.m_szServerAppAuth = cursor.getString(5);
                        AccXNodeInfo.m_szToConRef = cursor.getString(6);

                    }
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return AccXNodeInfo;
    }

    /**
     * Overwrites all six accxlistnode columns of the row whose rowid equals rowIndex. A null
     * database returns silently; an SQLException becomes XDBUserDBException(1).
     */
    public static void xdmDbUpdateAccXListNodeRow(long rowIndex, XDBAccXNodeInfo AccXNodeInfo) throws XDBUserDBException {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return;
        }
        try {
            values.put("account", AccXNodeInfo.m_szAccount);
            values.put("appaddr", AccXNodeInfo.m_szAppAddr);
            values.put("appaddrport", AccXNodeInfo.m_szAppAddrPort);
            values.put("clientappauth", AccXNodeInfo.m_szClientAppAuth);
            values.put("serverappauth", AccXNodeInfo.m_szServerAppAuth);
            values.put("toconref", AccXNodeInfo.m_szToConRef);
            db.update("accxlistnode", values, "rowid=" + rowIndex, null);
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    /**
     * Reports whether an accxlistnode row with this rowid exists. It returns false for a missing
     * row and for each failure path.
     */
    public static boolean xdmDbExistsAccXListNodeRow(long rowIndex) {
        boolean result = false;
        String[] columns = {"rowid", "account",
                "appaddr", "appaddrport", "clientappauth",
                "serverappauth", "toconref"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "accxlistnode", columns, "rowid=" + rowIndex, null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return false;
            } else {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return result;
    }

    /**
     * Writes one resyncmode row holding the single flag nNoceResyncMode and returns its rowid, or
     * -1 on failure.
     */
    public static long xdmDbInsertResyncModeRow(XDBResyncModeInfo ResyncModeInfo) {
        ContentValues values = new ContentValues();
        long ret_val = -1;
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return -1;
        }
        try {
            // The boolean is stored by SQLite as 1 or 0, which the fetch turns back with a zero
            // comparison.
            values.put("nonceresyncmode", ResyncModeInfo.nNoceResyncMode);
            ret_val = db.insert("resyncmode", null, values);
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return ret_val;
    }

    /**
     * Reads the nonce resync flag from one resyncmode row. Returns null when no row matches or the
     * database or cursor is null, so null is different from a stored false.
     */
    public static XDBResyncModeInfo xdmDbFetchResyncModeRow(long rowIndex) throws XDBUserDBException {
        XDBResyncModeInfo ResyncModeInfo = null;
        String[] columns = {"rowid", "nonceresyncmode"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "resyncmode", columns, "rowid=" + rowIndex, null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return null;
            } else {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        ResyncModeInfo = new XDBResyncModeInfo();
                        // A stored 0 gives false and any other value gives true, so a stored true
                        // comes back as 1 and is read as true.
                        if ((cursor.getInt(1)) == 0) {
                            ResyncModeInfo.nNoceResyncMode = false;
                        } else {
                            ResyncModeInfo.nNoceResyncMode = true;
                        }
                    }
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return ResyncModeInfo;
    }

    /**
     * Overwrites the flag on the resyncmode row whose rowid equals rowIndex. A null database
     * returns silently; an SQLException becomes XDBUserDBException(1).
     */
    public static void xdmDbUpdateResyncModeRow(long rowIndex, XDBResyncModeInfo ResyncModeInfo) throws XDBUserDBException {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return;
        }
        try {
            values.put("nonceresyncmode", ResyncModeInfo.nNoceResyncMode);
            db.update("resyncmode", values, "rowid=" + rowIndex, null);
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    /**
     * Reports whether a resyncmode row with this rowid exists. False also covers a null database,
     * a null cursor and logged errors.
     */
    public static boolean xdmDbExistsResyncModeRow(long rowIndex) {
        boolean result = false;
        String[] columns = {"rowid", "nonceresyncmode"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "resyncmode", columns, "rowid=" + rowIndex, null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return false;
            } else {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return result;
    }

    /**
     * Writes one DmAgnetInfo row holding m_nAgentType and returns its rowid, or -1 on failure.
     */
    public static long xdmDbSqlAgentInfoInsertRow(XDBAgentInfo AgentInfo) {
        ContentValues values = new ContentValues();
        long ret_val = -1;
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return -1;
        }
        try {
            values.put("AgentType", AgentInfo.m_nAgentType);
            ret_val = db.insert("DmAgnetInfo", null, values);
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return ret_val;
    }


    /**
     * Reads m_nAgentType from one DmAgnetInfo row, returning null when no row matches or the
     * database or cursor is null; query errors throw XDBUserDBException(1).
     */
    public static XDBAgentInfo xdmDbSqlAgentInfoFetchRow(long rowIndex) throws XDBUserDBException {
        XDBAgentInfo AgentInfo = null;
        String[] columns = {"rowid", "AgentType"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "DmAgnetInfo", columns, "rowid=" + rowIndex, null, null, null, null, null);
            if (cursor == null) {
                Log.E("cursor is null");
                return null;
            } else {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        AgentInfo = new XDBAgentInfo();
                        AgentInfo.m_nAgentType = cursor.getInt(1);
                    }
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return AgentInfo;
    }

    /**
     * Overwrites AgentType on the DmAgnetInfo row whose rowid equals rowIndex. A null database
     * returns silently; an SQLException becomes XDBUserDBException(1).
     */
    public static void xdmDbSqlAgentInfoUpdateRow(long rowIndex, XDBAgentInfo AgentInfo) throws XDBUserDBException {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetWritableDatabase();
        if (db == null) {
            Log.E("db is null");
            return;
        }
        try {
            values.put("AgentType", AgentInfo.m_nAgentType);
            db.update("DmAgnetInfo", values, "rowid=" + rowIndex, null);
        } catch (SQLException e) {
            Log.E(e.toString());
            throw new XDBUserDBException(1);
        } finally {
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
    }

    /**
     * Reports whether a DmAgnetInfo row with this rowid exists. It returns false for a missing row
     * and for every failure path.
     */
    public static boolean xdmDbSqlAgentInfoExistsRow(long rowIndex) {
        boolean result = false;
        String[] columns = {"rowid", "AgentType"};
        SQLiteDatabase db = null;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "DmAgnetInfo", columns, "rowid=" + rowIndex, null, null, null, null, null);
            if (cursor == null) {
                Log.E("cursor is null");
                return false;
            } else {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return result;
    }

    /**
     * Returns the status column of fumo row 1 without loading the whole row. It returns 0 when the
     * database or cursor is null, the row is missing or a query error is logged, so a result of 0
     * cannot be told apart from a stored status of 0.
     */
    public static int xdmDbsqlGetFUMOStatus() {
        String[] columns = {"status"};
        SQLiteDatabase db = null;
        int fotastatus = 0;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return fotastatus;
        }
        Cursor cursor = null;
        try {
            // The rowid is fixed at 1, so this getter only sees the first fumo row and ignores any
            // other rows.
            cursor = db.query(true, "fumo", columns, "rowid=1", null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return fotastatus;
            } else {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // Only one column was requested, so the value sits at cursor index 0
                        // rather than at its position in the full fumo column list.
                        fotastatus = cursor.getInt(0);
                    }
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        // The logged value is the final result, including the 0 default when nothing was read; the
        // early returns above skip this log line.
        Log.I("xdbsqlGetFUMOStatus : " + fotastatus);
        return fotastatus;
    }

    /**
     * Returns initiatedtype from fumo row 1, or 0 on a missing row, a null database or cursor, or
     * a logged query error.
     */
    public static int xdmdbsqlGetFumoInitType() {
        String[] columns = {"initiatedtype"};
        SQLiteDatabase db = null;
        int initType = 0;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return initType;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "fumo", columns, "rowid=1", null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return initType;
            } else {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        initType = cursor.getInt(0);
                    }
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return initType;
    }

    /**
     * Returns sessionsavestate from profilelist row 1, the same column that the profilelist insert
     * and update fill from NotiResumeState.nSessionSaveState. Every failure and a missing row
     * yield 0.
     */
    public static int xdmdbsqlGetNotiSaveState() {
        String[] columns = {"sessionsavestate"};
        SQLiteDatabase db = null;
        int value = 0;
        db = FotaProviderApplication.xdmDbGetReadableDatabase();
        if (db == null) {
            Log.E("db is null");
            return value;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(true, "profilelist", columns, "rowid=1", null, null, null, null,
                    null);
            if (cursor == null) {
                Log.E("cursor is null");
                return value;
            } else {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // Index 0 is used because the query selects just sessionsavestate.
                        value = cursor.getInt(0);
                    }
                }
            }
        } catch (SQLException e) {
            Log.E(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return value;
    }

    /**
     * Reports whether sqlite_master holds any entry whose tbl_name equals _tableName, which is the
     * case once that table exists. The comparison uses SQLite's default text comparison, so the
     * name must match the stored case exactly; for example, "Profile" does not find a table
     * created as "profile".
     */
    public static boolean xdmdbsqlGetExistsTable(String _tableName) {
        boolean result = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Here the database is fetched inside the try, so the broad Exception catch below also
            // covers failures while opening it.
            db = FotaProviderApplication.xdmDbGetReadableDatabase();
            if (db != null) {
                String tableName = "sqlite_master";

                String[] columnsList = {"tbl_name"};

                String selection = "tbl_name = ?";
                // The table name is passed as a bound argument rather than concatenated into the
                // selection, so any string is compared literally.
                String[] selectionArgs = {_tableName};

                // This ten-argument overload adds a limit and a CancellationSignal after orderBy;
                // both are null, so no limit is applied and the query cannot be cancelled.
                cursor = db.query(true, tableName, columnsList, selection, selectionArgs, null, null, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        result = true;
                    }
                } else {
                    Log.I("cursor is null");
                }
            } else {
                Log.I("db is null");
            }
        } catch (Exception e) {
            // Any exception, not just SQLException, is logged and turns into false, so a false
            // result may mean the lookup failed rather than that the table is absent.
            Log.E(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The close helper is called even when the database getter returned null, since this
            // finally has no null check for db.
            FotaProviderApplication.xdmDbCloseSQLiteDatabase(db);
        }
        return result;
    }
}
