/*
 * Declares the schema of the welveza.db SQLite store as constants: one name per table, one
 * column-name constant per column, and one create statement per table built by joining those
 * names. Every field of an interface is implicitly public, static and final, so classes that
 * implement or import this interface share one set of names, and SQL text stays in step with the
 * code that reads a column only while both use the same constant. Each create statement declares
 * its own autoincrementing rowid key and uses "if not exists". Drop statements exist for the
 * accessory and register tables only, next to a schema version number and integer status codes for
 * storage operations.
 */
package com.welveza.interfaces;

public interface XDBInterface {

    /**
     * Success code for storage operations; the failure and error codes declared here are 2, 3, 4,
     * 5 and 6, each distinct, and no constant takes the value 1.
     */
    int XDB_FS_OK = 0;
    /**
     * Generic failure code 5 sits between the specific error codes rather than after them, so
     * callers compare against each name instead of treating any value above one threshold as a
     * single class.
     */
    int XDB_FS_FAIL = 5;

    /**
     * File name of the database, extension included, so callers use the string whole rather than
     * appending a suffix.
     */
    String DATABASE_NAME = "welveza.db";

    /**
     * Table names; each appears once in DBTableList and has one matching create statement below,
     * so a new table needs an entry in all three places.
     */
    String XDB_PROFILE_TABLE = "profile";
    String XDB_NETWORK_TABLE = "network";
    String XDB_PROFILELIST_TABLE = "profilelist";
    String XDB_FUMO_TABLE = "fumo";
    String XDB_POSTPONE_TABLE = "postpone";
    String XDB_SIMINFO_TABLE = "siminfo";
    String XDB_ACCXLISTNODE_TABLE = "accxlistnode";
    String XDB_POLLING_TABLE = "polling";
    String XDB_RESYNCMODE_TABLE = "resyncmode";
    /**
     * Mixed-case table name; SQLite compares table names without regard to case, so SQL that
     * writes it in another case still reaches this table.
     */
    String XDB_DM_AGENT_INFO_TABLE = "DmAgnetInfo";
    String XDB_ACCESSORY_TABLE = "accessory";
    String XDB_REGISTER_TABLE = "register";

    /**
     * The twelve table names, in the same order as the constants above; code that iterates this
     * array reaches only the tables listed, so a table left out of it is skipped by such loops.
     */
    String DBTableList[] = {
            XDB_PROFILE_TABLE,
            XDB_NETWORK_TABLE,
            XDB_PROFILELIST_TABLE,
            XDB_FUMO_TABLE,
            XDB_POSTPONE_TABLE,
            XDB_SIMINFO_TABLE,
            XDB_ACCXLISTNODE_TABLE,
            XDB_POLLING_TABLE,
            XDB_RESYNCMODE_TABLE,
            XDB_DM_AGENT_INFO_TABLE,
            XDB_ACCESSORY_TABLE,
            XDB_REGISTER_TABLE
    };


    /**
     * Schema version number. Because every create statement uses "if not exists", re-running one
     * against an existing table changes nothing, so a column added to a create string does not
     * appear in an existing database by that statement alone.
     */
    int DATABASE_VERSION = 10;

    int XDB_FS_ERR_BAD_PARAM = 2;
    int XDB_FS_ERR_FILE_NOT_FOUND = 3;
    int XDB_FS_ERR_NO_MEM_READY = 4;
    /**
     * Code 6 is higher than the generic failure 5, so a check such as result >= XDB_FS_FAIL would
     * also match the encrypted-storage error.
     */
    int XDB_FS_ERR_STORAGE_ENCRYPTED = 6;

    /**
     * Name of the key column each create statement declares as "rowid integer primary key"; SQLite
     * treats such a column as an alias for the table's built-in row id, so this name and the
     * implicit rowid read the same value.
     */
    String XDM_SQL_DB_ROWID = "rowid";

    String XDM_SQL_DB_PROFILE_PROTOCOL = "protocol";
    String XDM_SQL_DB_PROFILE_SERVERPORT = "serverport";
    String XDM_SQL_DB_PROFILE_SERVERURL = "serverurl";
    String XDM_SQL_DB_PROFILE_SERVERIP = "serverip";
    String XDM_SQL_DB_PROFILE_PATH = "path";

    /**
     * The _ORG columns repeat protocol, port, URL, IP and path under separate names, so a profile
     * row can hold two sets of these server fields side by side; each pair differs only by the
     * suffix in its column string.
     */
    String XDM_SQL_DB_PROFILE_PROTOCOL_ORG = "protocol_org";
    String XDM_SQL_DB_PROFILE_SERVERPORT_ORG = "serverport_org";
    String XDM_SQL_DB_PROFILE_SERVERURL_ORG = "serverurl_org";
    String XDM_SQL_DB_PROFILE_SERVERIP_ORG = "serverip_org";
    String XDM_SQL_DB_PROFILE_PATH_ORG = "path_org";
    String XDM_SQL_DB_PROFILE_CHANGEDPROTOCOL = "changedprotocol";

    String XDM_SQL_DB_PROFILE_OBEXTYPE = "obextype";
    String XDM_SQL_DB_PROFILE_AUTHTYPE = "authtype";
    String XDM_SQL_DB_PROFILE_SERVERAUTHTYPE = "serverauthtype";
    String XDM_SQL_DB_PROFILE_APPID = "appid";
    /**
     * Username, password, server id and server password are declared with type "byte" in
     * DATABASE_PROFILE_CREATE; that declared type contains none of INT, CHAR, CLOB, TEXT, BLOB,
     * REAL, FLOA or DOUB, so SQLite gives it NUMERIC affinity, turning a stored string that reads
     * as a number into a number while keeping other strings and blobs as given.
     */
    String XDM_SQL_DB_PROFILE_USERNAME = "username";
    String XDM_SQL_DB_PROFILE_PASSWORD = "password";
    String XDM_SQL_DB_PROFILE_SERVERID = "serverid";
    String XDM_SQL_DB_PROFILE_SERVERPWD = "serverpwd";
    String XDM_SQL_DB_PROFILE_PROFILENAME = "profilename";
    String XDM_SQL_DB_PROFILE_AUTHLEVEL = "authlevel";
    String XDM_SQL_DB_PROFILE_SERVERAUTHLEVEL = "serverauthlevel";
    String XDM_SQL_DB_PROFILE_PREFCONREF = "prefconref";
    /**
     * Grouped with the profile columns, but this column is created only in the profilelist table,
     * by DATABASE_PROFILELIST_CREATE; DATABASE_PROFILE_CREATE does not use it.
     */
    String XDM_SQL_DB_PROFILELIST_NOTIRESYNCMODE = "notiresyncmode";

    String XDM_SQL_DB_PROFILE_CLIENTNONCE = "clientnonce";
    String XDM_SQL_DB_PROFILE_SERVERNONCE = "servernonce";
    String XDM_SQL_DB_PROFILE_SERVERNONCEFORMAT = "servernonceformat";
    String XDM_SQL_DB_PROFILE_CLIENTNONCEFORMAT = "clientnonceformat";

    /**
     * networkconnname and magicnumber are also the strings of the matching profilelist constants;
     * they name columns of different tables, so the shared strings do not clash.
     */
    String XDM_SQL_DB_PROFILE_NETWORKCONNNAME = "networkconnname";
    String XDM_SQL_DB_PROFILE_NETWORKCONNINDEX = "networkconnindex";
    String XDM_SQL_DB_PROFILE_MAGICNUMBER = "magicnumber";

    /**
     * Row id 3 of the profile table, typed long to match SQLite row ids; with autoincrement and no
     * ids given on insert, the third row inserted receives 3, and ids of deleted rows are not
     * handed out again.
     */
    long XDM_SQL_DB_PROFILE3_ROWID = 3;

    /**
     * Row id 1 of the profilelist table; the first row inserted into the empty autoincrement table
     * receives this id when no id is supplied.
     */
    long XDM_SQL_DB_PROFILELIST_ROWID = 1;
    String XDM_SQL_DB_PROFILELIST_NETWORKCONNNAME = "networkconnname";
    String XDM_SQL_DB_PROFILELIST_PROXYINDEX = "proxyindex";
    String XDM_SQL_DB_PROFILELIST_PROFILEINDEX = "profileindex";
    String XDM_SQL_DB_PROFILELIST_PROFILENAME1 = "profilename1";
    String XDM_SQL_DB_PROFILELIST_PROFILENAME2 = "profilename2";
    String XDM_SQL_DB_PROFILELIST_SESSIONID = "sessionid";
    String XDM_SQL_DB_PROFILELIST_NOTIEVENT = "notievent";
    String XDM_SQL_DB_PROFILELIST_NOTIOPMODE = "notiopmode";
    String XDM_SQL_DB_PROFILELIST_NOTIJOBID = "notijobid";
    String XDM_SQL_DB_PROFILELIST_DESTORYNOTITIME = "destorynotitime";
    String XDM_SQL_DB_PROFILELIST_DDFPARSERNODEINDEX = "ddfparsernodeindex";
    String XDM_SQL_DB_PROFILELIST_SKIPDEVDISCOVERY = "skipdevdiscovery";
    String XDM_SQL_DB_PROFILELIST_MAGICNUMBER = "magicnumber";
    /**
     * The NOTIRESUMESTATE part of these constant names is not in the stored strings: the columns
     * are plainly sessionsavestate, notiuievent and notiretrycount.
     */
    String XDM_SQL_DB_PROFILELIST_NOTIRESUMESTATE_SESSIONSAVESTATE = "sessionsavestate";
    String XDM_SQL_DB_PROFILELIST_NOTIRESUMESTATE_NOTIUIEVENT = "notiuievent";
    String XDM_SQL_DB_PROFILELIST_NOTIRESUMESTATE_NOTIRETRYCOUNT = "notiretrycount";

    /**
     * Declared "boolean" in DATABASE_PROFILELIST_CREATE; SQLite has no boolean storage class, so
     * this type gets NUMERIC affinity and the columns hold numbers such as 0 and 1.
     */
    String XDM_SQL_DB_PROFILELIST_WIFIONLY = "wifionly";
    String XDM_SQL_DB_PROFILELIST_AUTOUPDATE = "autoupdate";
    String XDM_SQL_DB_PROFILELIST_PUSHMESSAGE = "pushmessage";

    String XDM_SQL_DB_PROFILELIST_SAVE_DELTAFILE_INDEX = "savedeltafileindex";
    String XDM_SQL_DB_PROFILELIST_DEVICE_REGISTER = "devicereqister";

    /**
     * UICRESULTKEEP columns use short generic strings; status is also a column string in the fumo
     * and accessory tables, which is allowed because column names only need to be unique within
     * one table.
     */
    String XDM_SQL_DB_PROFILELIST_UICRESULTKEEP_STATUS = "status";
    String XDM_SQL_DB_PROFILELIST_UICRESULTKEEP_APPID = "appid";
    String XDM_SQL_DB_PROFILELIST_UICRESULTKEEP_UICTYPE = "uictype";
    String XDM_SQL_DB_PROFILELIST_UICRESULTKEEP_RESULT = "result";
    String XDM_SQL_DB_PROFILELIST_UICRESULTKEEP_NUMBER = "number";
    String XDM_SQL_DB_PROFILELIST_UICRESULTKEEP_TEXT = "text";
    String XDM_SQL_DB_PROFILELIST_UICRESULTKEEP_LEN = "len";
    String XDM_SQL_DB_PROFILELIST_UICRESULTKEEP_SIZE = "size";

    /**
     * Column names for the fumo table; protocol, obextype, authtype, serverport, serverurl and
     * serverip are the same strings as the profile columns but belong to this separate table.
     */
    String XDM_SQL_DB_FUMO_PROTOCOL = "protocol";
    String XDM_SQL_DB_FUMO_OBEXTYPE = "obextype";
    String XDM_SQL_DB_FUMO_AUTHTYPE = "authtype";
    String XDM_SQL_DB_FUMO_SERVERPORT = "serverport";
    String XDM_SQL_DB_FUMO_SERVERURL = "serverurl";
    String XDM_SQL_DB_FUMO_SERVERIP = "serverip";
    String XDM_SQL_DB_FUMO_OBJECTDOWNLOADPROTOCOL = "objectdownloadprotocol";
    String XDM_SQL_DB_FUMO_OBJECTDOWNLOADURL = "objectdownloadurl";
    String XDM_SQL_DB_FUMO_OBJECTDOWNLOADIP = "objectdownloadip";
    String XDM_SQL_DB_FUMO_OBJECTDOWNLOADPORT = "objectdownloadport";
    String XDM_SQL_DB_FUMO_STATUSNOTIFYPROTOCOL = "statusnotifyprotocol";
    String XDM_SQL_DB_FUMO_STATUSNOTIFYURL = "statusnotifyurl";
    String XDM_SQL_DB_FUMO_STATUSNOTIFYIP = "statusnotifyip";
    String XDM_SQL_DB_FUMO_STATUSNOTIFYPORT = "statusnotifyport";
    String XDM_SQL_DB_FUMO_REPORTURI = "reporturi";
    String XDM_SQL_DB_FUMO_OBJECTSIZE = "objectsize";
    String XDM_SQL_DB_FUMO_FFSWRITESIZE = "ffswritesize";
    String XDM_SQL_DB_FUMO_STATUS = "status";
    String XDM_SQL_DB_FUMO_STATUSNODENAME = "statusnodename";
    String XDM_SQL_DB_FUMO_RESULTCODE = "resultcode";
    String XDM_SQL_DB_FUMO_UPDATEMECHANISM = "updatemechanism";
    String XDM_SQL_DB_FUMO_DOWNLOADMODE = "downloadmode";
    /**
     * Declared among the middle fumo columns, yet DATABASE_FUMO_CREATE places uimode last, so
     * column position there differs from declaration order; access by column name is unaffected.
     */
    String XDM_SQL_DB_FUMO_UIMODE = "uimode";
    String XDM_SQL_DB_FUMO_CORRELATOR = "correlator";
    String XDM_SQL_DB_FUMO_CONTENTTYPE = "contenttype";
    String XDM_SQL_DB_FUMO_ACCEPTTYPE = "accepttype";
    String XDM_SQL_DB_FUMO_UPDATEWAIT = "updatewait";
    String XDM_SQL_DB_FUMO_INITIATED_TYPE = "initiatedtype";
    String XDM_SQL_DB_FUMO_DESCRIPTION = "description";
    String XDM_SQL_DB_FUMO_OPTIONALUPDATE = "optionalupdate";
    String XDM_SQL_DB_FUMO_OPTIONALCANCEL = "optionalcancel";
    /**
     * Mixed-case column strings such as downloadResultcode, checkRooting and bigDeltaDownload are
     * matched by SQLite without regard to case.
     */
    String XDM_SQL_DB_FUMO_DOWNLOAD_RESULTCODE = "downloadResultcode";
    String XDM_SQL_DB_FUMO_WIFIONLYDOWNLOAD = "wifionlydownload";
    String XDM_SQL_DB_FUMO_CHECKROOTING = "checkRooting";
    String XDM_SQL_DB_FUMO_CURRENT_DOWNLOADMODE = "currentdownloadmode";
    String XDM_SQL_DB_FUMO_BIGDELTA_DOWNLOAD = "bigDeltaDownload";
    String XDM_SQL_DB_FUMO_COPY_RETRY_COUNT = "copyretrycount";
    /**
     * Stored as a text column, while most other fumo flags and counters are integer columns.
     */
    String XDM_SQL_DB_FUMO_NETCONNTYPE = "networkconntype";
    String XDM_SQL_DB_FUMO_LOWBATTERY_RETRY_COUNT = "lowbatteryretrycount";
    String XDM_SQL_DB_FUMO_OBJECTHASH = "objecthash";
    String XDM_SQL_DB_FUMO_UPDATE_FW = "updatefwver";

    /**
     * Column names for the network table; the NAP and PX groups each carry address type, address
     * and PAP id and secret, and only the PX group adds a port.
     */
    String XDM_SQL_DB_NETWORK_HOMEURL = "homeurl";
    String XDM_SQL_DB_NETWORK_SERVICE = "service";
    String XDM_SQL_DB_NETWORK_ACTIVE = "active";
    String XDM_SQL_DB_NETWORK_PROXYUSE = "proxyuse";
    String XDM_SQL_DB_NETWORK_NAP_NETWORKPROFILENAME = "napnetworkprofilename";
    String XDM_SQL_DB_NETWORK_NAP_BEARER = "napbearer";
    String XDM_SQL_DB_NETWORK_NAP_ADDRTYPE = "napaddrtype";
    String XDM_SQL_DB_NETWORK_NAP_ADDR = "napaddr";
    String XDM_SQL_DB_NETWORK_NAP_AUTH_PAPID = "nappapid";
    String XDM_SQL_DB_NETWORK_NAP_AUTH_PAPSECRET = "nappapsecret";
    String XDM_SQL_DB_NETWORK_PX_ADDRTYPE = "pxaddrtype";
    String XDM_SQL_DB_NETWORK_PX_ADDR = "pxaddr";
    String XDM_SQL_DB_NETWORK_PX_AUTH_PAPID = "pxpapid";
    String XDM_SQL_DB_NETWORK_PX_AUTH_PAPSECRET = "pxpapsecret";
    String XDM_SQL_DB_NETWORK_PX_PORTNBR = "pxportnbr";
    String XDM_SQL_DB_NETWORK_ADVSETTING_STATICIPUSE = "staticipuse";
    String XDM_SQL_DB_NETWORK_ADVSETTING_STATICIP = "staticip";
    String XDM_SQL_DB_NETWORK_ADVSETTING_STATICDNSUSE = "staticdnsuse";
    /**
     * The DNS columns are declared integer while staticip is text; under INTEGER affinity a dotted
     * address string does not parse as a number and is kept as text, whereas a purely numeric
     * value is stored as an integer.
     */
    String XDM_SQL_DB_NETWORK_ADVSETTING_STATICDNS1 = "staticdns1";
    String XDM_SQL_DB_NETWORK_ADVSETTING_STATICDNS2 = "staticdns2";
    String XDM_SQL_DB_NETWORK_ADVSETTING_TRAFFICCLASS = "trafficclass";

    /**
     * Both IMSI columns are text, so a value with leading zeros is stored exactly as given instead
     * of being converted to a number.
     */
    String XDM_SQL_DB_SIMINFO_IMSI = "imsi";
    String XDM_SQL_DB_SIMINFO_IMSI2 = "imsi2";

    /**
     * Every accxlistnode column is text, the port column appaddrport included, so a port is kept
     * as the string it was written as.
     */
    String XDM_SQL_DB_ACCXLISTNODE_ACCOUNT = "account";
    String XDM_SQL_DB_ACCXLISTNODE_APPADDR = "appaddr";
    String XDM_SQL_DB_ACCXLISTNODE_APPADDRPORT = "appaddrport";
    String XDM_SQL_DB_ACCXLISTNODE_CLIENTAPPAUTH = "clientappauth";
    String XDM_SQL_DB_ACCXLISTNODE_SERVERAPPAUTH = "serverappauth";
    String XDM_SQL_DB_ACCXLISTNODE_TOCONREF = "toconref";

    /**
     * Times and counts in the postpone table are integer columns; SQLite stores integers in up to
     * 8 bytes, so a millisecond timestamp fits without loss.
     */
    String XDM_SQL_DB_POSTPONE_CURRENTTIME = "currenttime";
    String XDM_SQL_DB_POSTPONE_ENDTIME = "endtime";
    String XDM_SQL_DB_POSTPONE_AFTERDOWNLOADBATTERYSTATUS = "afterdownloadbatterystatus";
    String XDM_SQL_DB_POSTPONE_POSTPONETIME = "postponetime";
    String XDM_SQL_DB_POSTPONE_POSTPONECOUNT = "postponecount";
    String XDM_SQL_DB_POSTPONE_POSTPONEMAXCOUNT = "postponemaxcount";
    String XDM_SQL_DB_POSTPONE_POSTPONEDOWNLOAD = "postponedownload";
    String XDM_SQL_DB_POSTPONE_CURRENTVERSION = "currentversion";
    String XDM_SQL_DB_POSTPONE_AUTOINSTALL = "autoinstall";
    String XDM_SQL_DB_POSTPONE_FORCE = "force";
    /**
     * Lacks the POSTPONE prefix in its name but is the last column of the postpone table.
     */
    String XDM_SQL_DB_WIFI_POSTPONE_COUNT = "wifipostponecount";

    String XDM_SQL_DB_POLLING_ORIGINAL_URL = "originalurl";
    String XDM_SQL_DB_POLLING_URL = "url";
    String XDM_SQL_DB_POLLING_PERIODUNIT = "periodunit";
    String XDM_SQL_DB_POLLING_PERIOD = "period";
    String XDM_SQL_DB_POLLING_TIME = "time";
    String XDM_SQL_DB_POLLING_RANGE = "range";
    String XDM_SQL_DB_POLLING_CYCLEOFDEVICEHEARTBEAT = "cycleofdeviceheartbeat";
    String XDM_SQL_DB_POLLING_SERVICEURL = "serviceurl";
    String XDM_SQL_DB_POLLING_NEXTPOLLINGTIME = "nextpollingtime";
    String XDM_SQL_DB_POLLING_NEXTREPORTTIME = "nextreporttime";
    String XDM_SQL_DB_POLLING_VERSIONFILENAME = "versionfilename";

    /**
     * Sole data column of the resyncmode table besides rowid.
     */
    String XDM_SQL_DB_RESYNCMODE_NONCERESYNCMODE = "nonceresyncmode";

    /**
     * Column string is mixed case like its table name; SQLite matches it case-insensitively.
     */
    String XDM_SQL_DB_AGENT_INFO_AGENT_TYPE = "AgentType";

    /**
     * Accessory columns are all text except status, which is integer.
     */
    String XDM_SQL_ACCESSORY_DEVICEID = "deviceid";
    String XDM_SQL_ACCESSORY_MODEL = "model";
    String XDM_SQL_ACCESSORY_CC = "cc";
    String XDM_SQL_ACCESSORY_FWVERSION = "fwv";
    String XDM_SQL_ACCESSORY_HWVERSION = "hwv";
    String XDM_SQL_ACCESSORY_UNIQUE = "uniq";
    String XDM_SQL_ACCESSORY_SERIAL = "serial";
    String XDM_SQL_ACCESSORY_STATUS = "status";
    String XDM_SQL_ACCESSORY_MCC = "mcc";
    String XDM_SQL_ACCESSORY_PUSHTYPE = "pushtype";
    String XDM_SQL_ACCESSORY_OPERATOR = "operator";
    String XDM_SQL_ACCESSORY_NAME = "name";

    /**
     * The register table holds four integer state columns: terms, register, push and consumer.
     */
    String XDM_SQL_REGISTER_TERMS_STATE = "terms";
    String XDM_SQL_REGISTER_REGISTER_STATE = "register";
    String XDM_SQL_REGISTER_PUSH_STATE = "push";
    String XDM_SQL_REGISTER_CONSUMER_STATE = "consumer";

    /**
     * Built by concatenating constants, so renaming a column constant changes this statement too.
     * Every fragment ends with ", " except the last, which ends with ");": a missing comma merges
     * two column definitions and a comma before ")" is a syntax error, either of which makes the
     * statement fail.
     */
    String DATABASE_PROFILE_CREATE = "create table if not exists " + XDB_PROFILE_TABLE + " (" +
            "rowid integer primary key autoincrement, " + XDM_SQL_DB_PROFILE_PROTOCOL + " text, " + XDM_SQL_DB_PROFILE_SERVERPORT + " integer, " +
            XDM_SQL_DB_PROFILE_SERVERURL + " text, " + XDM_SQL_DB_PROFILE_SERVERIP + " text, " + XDM_SQL_DB_PROFILE_PATH + " text, " +
            XDM_SQL_DB_PROFILE_PROTOCOL_ORG + " text, " + XDM_SQL_DB_PROFILE_SERVERPORT_ORG + " integer, " + XDM_SQL_DB_PROFILE_SERVERURL_ORG + " text, " +
            XDM_SQL_DB_PROFILE_SERVERIP_ORG + " text, " +
            XDM_SQL_DB_PROFILE_PATH_ORG + " text, " + XDM_SQL_DB_PROFILE_CHANGEDPROTOCOL + " integer, " + XDM_SQL_DB_PROFILE_OBEXTYPE + " integer, " +
            XDM_SQL_DB_PROFILE_AUTHTYPE + " integer, " + XDM_SQL_DB_PROFILE_SERVERAUTHTYPE + " integer, " + XDM_SQL_DB_PROFILE_APPID + " text, " +
            XDM_SQL_DB_PROFILE_AUTHLEVEL + " text, " + XDM_SQL_DB_PROFILE_SERVERAUTHLEVEL + " text, " +
            XDM_SQL_DB_PROFILE_PREFCONREF + " text, " + XDM_SQL_DB_PROFILE_USERNAME + " byte, " +
            XDM_SQL_DB_PROFILE_PASSWORD + " byte, " + XDM_SQL_DB_PROFILE_SERVERID + " byte, " + XDM_SQL_DB_PROFILE_SERVERPWD + " byte, " +
            XDM_SQL_DB_PROFILE_CLIENTNONCE + " text, " + XDM_SQL_DB_PROFILE_SERVERNONCE + " text, " +
            XDM_SQL_DB_PROFILE_SERVERNONCEFORMAT + " integer, " + XDM_SQL_DB_PROFILE_CLIENTNONCEFORMAT + " integer, " + XDM_SQL_DB_PROFILE_PROFILENAME + " text, " +
            XDM_SQL_DB_PROFILE_NETWORKCONNNAME + " text, " +
            XDM_SQL_DB_PROFILE_NETWORKCONNINDEX + " integer, " +
            XDM_SQL_DB_PROFILE_MAGICNUMBER + " integer);";

    /**
     * Network table definition; the proxy port column comes before the proxy address type here,
     * unlike the order of the constants, which only affects positional access.
     */
    String DATABASE_NETWORK_CREATE = "create table if not exists " + XDB_NETWORK_TABLE + " (" +
            "rowid integer primary key autoincrement, " +
            XDM_SQL_DB_NETWORK_HOMEURL + " text, " + XDM_SQL_DB_NETWORK_SERVICE + " integer, " + XDM_SQL_DB_NETWORK_ACTIVE + " integer, " +
            XDM_SQL_DB_NETWORK_PROXYUSE + " integer, " + XDM_SQL_DB_NETWORK_NAP_NETWORKPROFILENAME + " text, " + XDM_SQL_DB_NETWORK_NAP_BEARER + " integer, " +
            XDM_SQL_DB_NETWORK_NAP_ADDRTYPE + " integer, " + XDM_SQL_DB_NETWORK_NAP_ADDR + " text, " + XDM_SQL_DB_NETWORK_NAP_AUTH_PAPID + " text, " +
            XDM_SQL_DB_NETWORK_NAP_AUTH_PAPSECRET + " text, " + XDM_SQL_DB_NETWORK_PX_PORTNBR + " integer, " + XDM_SQL_DB_NETWORK_PX_ADDRTYPE + " integer, "
            + XDM_SQL_DB_NETWORK_PX_ADDR + " text, " + XDM_SQL_DB_NETWORK_PX_AUTH_PAPID + " text, " + XDM_SQL_DB_NETWORK_PX_AUTH_PAPSECRET + " text, " +
            XDM_SQL_DB_NETWORK_ADVSETTING_STATICIPUSE + " integer, " +
            XDM_SQL_DB_NETWORK_ADVSETTING_STATICIP + " text, " + XDM_SQL_DB_NETWORK_ADVSETTING_STATICDNSUSE + " integer, " +
            XDM_SQL_DB_NETWORK_ADVSETTING_STATICDNS1 + " integer, " +
            XDM_SQL_DB_NETWORK_ADVSETTING_STATICDNS2 + " integer, " +
            XDM_SQL_DB_NETWORK_ADVSETTING_TRAFFICCLASS + " integer);";

    /**
     * Profile-list definition; it takes XDM_SQL_DB_PROFILELIST_NOTIRESYNCMODE from among the
     * profile constants. Column names must be unique within this table, so a new column whose
     * string repeats one here, such as status or result, makes the whole statement fail with a
     * duplicate column error.
     */
    String DATABASE_PROFILELIST_CREATE = "create table if not exists " + XDB_PROFILELIST_TABLE + " (" +
            "rowid integer primary key autoincrement, " +
            XDM_SQL_DB_PROFILELIST_NETWORKCONNNAME + " text, " + XDM_SQL_DB_PROFILELIST_PROXYINDEX + " integer, " +
            XDM_SQL_DB_PROFILELIST_PROFILEINDEX + " integer, " + XDM_SQL_DB_PROFILELIST_PROFILENAME1 + " text, " +
            XDM_SQL_DB_PROFILELIST_PROFILENAME2 + " text, " + XDM_SQL_DB_PROFILELIST_SESSIONID + " text, " +
            XDM_SQL_DB_PROFILELIST_NOTIEVENT + " integer, " + XDM_SQL_DB_PROFILELIST_NOTIOPMODE + " integer, " +
            XDM_SQL_DB_PROFILELIST_NOTIJOBID + " integer, " + XDM_SQL_DB_PROFILELIST_DESTORYNOTITIME + " integer, " +
            XDM_SQL_DB_PROFILELIST_NOTIRESYNCMODE + " integer, " + XDM_SQL_DB_PROFILELIST_DDFPARSERNODEINDEX + " integer, " +
            XDM_SQL_DB_PROFILELIST_SKIPDEVDISCOVERY + " integer, " + XDM_SQL_DB_PROFILELIST_MAGICNUMBER + " integer, " +
            XDM_SQL_DB_PROFILELIST_NOTIRESUMESTATE_SESSIONSAVESTATE + " integer, " +
            XDM_SQL_DB_PROFILELIST_NOTIRESUMESTATE_NOTIUIEVENT + " integer, " +
            XDM_SQL_DB_PROFILELIST_NOTIRESUMESTATE_NOTIRETRYCOUNT + " integer, " +
            XDM_SQL_DB_PROFILELIST_UICRESULTKEEP_STATUS + " integer, " +
            XDM_SQL_DB_PROFILELIST_UICRESULTKEEP_APPID + " integer, " +
            XDM_SQL_DB_PROFILELIST_UICRESULTKEEP_UICTYPE + " integer, " +
            XDM_SQL_DB_PROFILELIST_UICRESULTKEEP_RESULT + " integer, " +
            XDM_SQL_DB_PROFILELIST_UICRESULTKEEP_NUMBER + " integer, " +
            XDM_SQL_DB_PROFILELIST_UICRESULTKEEP_TEXT + " text, " +
            XDM_SQL_DB_PROFILELIST_UICRESULTKEEP_LEN + " integer, " +
            XDM_SQL_DB_PROFILELIST_UICRESULTKEEP_SIZE + " integer, " +
            XDM_SQL_DB_PROFILELIST_WIFIONLY + " boolean, " +
            XDM_SQL_DB_PROFILELIST_AUTOUPDATE + " boolean, " +
            XDM_SQL_DB_PROFILELIST_PUSHMESSAGE + " boolean, " +
            XDM_SQL_DB_PROFILELIST_SAVE_DELTAFILE_INDEX + " integer, " +
            XDM_SQL_DB_PROFILELIST_DEVICE_REGISTER + " integer);";

    /**
     * Fumo table definition; uimode is appended after updatefwver as its final column, and
     * resultcode and downloadResultcode are both text rather than integer.
     */
    String DATABASE_FUMO_CREATE = "create table if not exists " + XDB_FUMO_TABLE + " (" +
            "rowid integer primary key autoincrement, " +
            XDM_SQL_DB_FUMO_PROTOCOL + " text, " + XDM_SQL_DB_FUMO_OBEXTYPE + " integer, " +
            XDM_SQL_DB_FUMO_AUTHTYPE + " integer, " + XDM_SQL_DB_FUMO_SERVERPORT + " integer, " +
            XDM_SQL_DB_FUMO_SERVERURL + " text, " + XDM_SQL_DB_FUMO_SERVERIP + " text, " +
            XDM_SQL_DB_FUMO_OBJECTDOWNLOADPROTOCOL + " text, " + XDM_SQL_DB_FUMO_OBJECTDOWNLOADURL + " text, " +
            XDM_SQL_DB_FUMO_OBJECTDOWNLOADIP + " text, " + XDM_SQL_DB_FUMO_OBJECTDOWNLOADPORT + " integer, " +
            XDM_SQL_DB_FUMO_STATUSNOTIFYPROTOCOL + " text, " + XDM_SQL_DB_FUMO_STATUSNOTIFYURL + " text, " +
            XDM_SQL_DB_FUMO_STATUSNOTIFYIP + " text, " + XDM_SQL_DB_FUMO_STATUSNOTIFYPORT + " integer, " +
            XDM_SQL_DB_FUMO_REPORTURI + " text, " + XDM_SQL_DB_FUMO_OBJECTSIZE + " integer, " +
            XDM_SQL_DB_FUMO_FFSWRITESIZE + " integer, " + XDM_SQL_DB_FUMO_STATUS + " integer, " +
            XDM_SQL_DB_FUMO_STATUSNODENAME + " text, " + XDM_SQL_DB_FUMO_RESULTCODE + " text, " +
            XDM_SQL_DB_FUMO_UPDATEMECHANISM + " integer, " + XDM_SQL_DB_FUMO_DOWNLOADMODE + " integer, " +
            XDM_SQL_DB_FUMO_CORRELATOR + " text, " + XDM_SQL_DB_FUMO_CONTENTTYPE + " text, " +
            XDM_SQL_DB_FUMO_ACCEPTTYPE + " text, " + XDM_SQL_DB_FUMO_UPDATEWAIT + " integer, " +
            XDM_SQL_DB_FUMO_INITIATED_TYPE + " integer, " + XDM_SQL_DB_FUMO_DESCRIPTION + " text, " +
            XDM_SQL_DB_FUMO_OPTIONALUPDATE + " integer, " + XDM_SQL_DB_FUMO_OPTIONALCANCEL + " integer, " +
            XDM_SQL_DB_FUMO_DOWNLOAD_RESULTCODE + " text, " +
            XDM_SQL_DB_FUMO_WIFIONLYDOWNLOAD + " integer, " + XDM_SQL_DB_FUMO_CHECKROOTING + " integer, " +
            XDM_SQL_DB_FUMO_CURRENT_DOWNLOADMODE + " integer, " +
            XDM_SQL_DB_FUMO_BIGDELTA_DOWNLOAD + " integer, " +
            XDM_SQL_DB_FUMO_COPY_RETRY_COUNT + " integer, " + XDM_SQL_DB_FUMO_NETCONNTYPE + " text, " + XDM_SQL_DB_FUMO_LOWBATTERY_RETRY_COUNT + " integer, " +
            XDM_SQL_DB_FUMO_OBJECTHASH + " text, " + XDM_SQL_DB_FUMO_UPDATE_FW + " text, " +
            XDM_SQL_DB_FUMO_UIMODE + " integer);";

    /**
     * Postpone table definition with wifipostponecount as its last column; currentversion is its
     * only text column.
     */
    String DATABASE_POSTPONE_CREATE = "create table if not exists " + XDB_POSTPONE_TABLE + " (" +
            "rowid integer primary key autoincrement, " +
            XDM_SQL_DB_POSTPONE_CURRENTTIME + " integer, " + XDM_SQL_DB_POSTPONE_ENDTIME + " integer, " +
            XDM_SQL_DB_POSTPONE_AFTERDOWNLOADBATTERYSTATUS + " integer, " + XDM_SQL_DB_POSTPONE_POSTPONETIME + " integer, " +
            XDM_SQL_DB_POSTPONE_POSTPONECOUNT + " integer, " + XDM_SQL_DB_POSTPONE_POSTPONEMAXCOUNT + " integer, " +
            XDM_SQL_DB_POSTPONE_POSTPONEDOWNLOAD + " integer, " + XDM_SQL_DB_POSTPONE_CURRENTVERSION + " text, " +
            XDM_SQL_DB_POSTPONE_AUTOINSTALL + " integer, " + XDM_SQL_DB_POSTPONE_FORCE + " integer, " +
            XDM_SQL_DB_WIFI_POSTPONE_COUNT + " integer);";

    /**
     * SIM information table: the rowid key plus two text IMSI columns.
     */
    String DATABASE_SIMINFO_CREATE = "create table if not exists " + XDB_SIMINFO_TABLE + " (" +
            "rowid integer primary key autoincrement, " + XDM_SQL_DB_SIMINFO_IMSI + " text, " +
            XDM_SQL_DB_SIMINFO_IMSI2 + " text);";

    /**
     * Account list table; all six data columns are text.
     */
    String DATABASE_ACCXLISTNODE_CREATE = "create table if not exists " + XDB_ACCXLISTNODE_TABLE + " (" +
            "rowid integer primary key autoincrement, " + XDM_SQL_DB_ACCXLISTNODE_ACCOUNT + " text, " +
            XDM_SQL_DB_ACCXLISTNODE_APPADDR + " text, " + XDM_SQL_DB_ACCXLISTNODE_APPADDRPORT + " text, " +
            XDM_SQL_DB_ACCXLISTNODE_CLIENTAPPAUTH + " text, " + XDM_SQL_DB_ACCXLISTNODE_SERVERAPPAUTH + " text, " +
            XDM_SQL_DB_ACCXLISTNODE_TOCONREF + " text);";

    /**
     * Polling table definition; originalurl and url are separate text columns, so one can change
     * while the other keeps its first value.
     */
    String DATABASE_POLLING_CREATE = "create table if not exists " + XDB_POLLING_TABLE + " (" +
            "rowid integer primary key autoincrement, " +
            XDM_SQL_DB_POLLING_ORIGINAL_URL + " text, " + XDM_SQL_DB_POLLING_URL + " text, " +
            XDM_SQL_DB_POLLING_PERIODUNIT + " text, " + XDM_SQL_DB_POLLING_PERIOD + " integer, " +
            XDM_SQL_DB_POLLING_TIME + " integer, " + XDM_SQL_DB_POLLING_RANGE + " integer, " +
            XDM_SQL_DB_POLLING_CYCLEOFDEVICEHEARTBEAT + " integer, " +
            XDM_SQL_DB_POLLING_SERVICEURL + " text, " + XDM_SQL_DB_POLLING_NEXTPOLLINGTIME + " integer, " +
            XDM_SQL_DB_POLLING_NEXTREPORTTIME + " integer, " + XDM_SQL_DB_POLLING_VERSIONFILENAME + " text);";

    /**
     * Single-value table: rowid plus one integer column.
     */
    String DATABASE_RESYNCMODE_CREATE = "create table if not exists " + XDB_RESYNCMODE_TABLE + " (" +
            "rowid integer primary key autoincrement, " + XDM_SQL_DB_RESYNCMODE_NONCERESYNCMODE + " integer);";

    /**
     * Uses the mixed-case table and column strings exactly as declared above.
     */
    String DATABASE_DM_AGENT_INFO_CREATE = "create table if not exists " + XDB_DM_AGENT_INFO_TABLE + " (" +
            "rowid integer primary key autoincrement, " + XDM_SQL_DB_AGENT_INFO_AGENT_TYPE + " integer);";

    /**
     * Accessory table definition; its drop statement below lets the table be removed and this
     * statement recreate it empty.
     */
    String DATABASE_ACCESSORY_INFO_CREATE = "create table if not exists " + XDB_ACCESSORY_TABLE + " (" +
            "rowid integer primary key autoincrement, " + XDM_SQL_ACCESSORY_DEVICEID + " text, " +
            XDM_SQL_ACCESSORY_MODEL + " text, " + XDM_SQL_ACCESSORY_CC + " text, " + XDM_SQL_ACCESSORY_FWVERSION + " text, " +
            XDM_SQL_ACCESSORY_HWVERSION + " text, " + XDM_SQL_ACCESSORY_UNIQUE + " text, " +
            XDM_SQL_ACCESSORY_SERIAL + " text, " + XDM_SQL_ACCESSORY_STATUS + " integer, " +
            XDM_SQL_ACCESSORY_MCC + " text, " + XDM_SQL_ACCESSORY_PUSHTYPE + " text, " +
            XDM_SQL_ACCESSORY_OPERATOR + " text, " + XDM_SQL_ACCESSORY_NAME + " text);";

    /**
     * Register table definition; paired with DATABASE_REGISTER_INFO_DROP for the same
     * drop-and-recreate pattern.
     */
    String DATABASE_REGISTER_INFO_CREATE = "create table if not exists " + XDB_REGISTER_TABLE + " (" +
            "rowid integer primary key autoincrement, " + XDM_SQL_REGISTER_TERMS_STATE + " integer, " +
            XDM_SQL_REGISTER_REGISTER_STATE + " integer, " + XDM_SQL_REGISTER_PUSH_STATE + " integer, " +
            XDM_SQL_REGISTER_CONSUMER_STATE + " integer);";

    /**
     * Removes the accessory table with all its rows; "if exists" keeps the statement from failing
     * when the table is absent, and running DATABASE_ACCESSORY_INFO_CREATE afterwards yields an
     * empty table with the current columns.
     */
    String DATABASE_ACCESSORY_INFO_DROP = "drop table if exists " + XDB_ACCESSORY_TABLE;

    /**
     * Same as the accessory drop, for the register table and its rows.
     */
    String DATABASE_REGISTER_INFO_DROP = "drop table if exists " + XDB_REGISTER_TABLE;

}
