/*
 * Keeps the app's local SQLite database of wifi records, ads, notices and usage statistics behind
 * mostly synchronized helper methods. The constructor opens the database, which makes
 * SQLiteOpenHelper run onCreate on a fresh install, or onUpgrade when DATABASE_VERSION is above
 * the stored version, and then keeps the writable and readable handles in static fields that every
 * method uses. Values are bound as SQL arguments, but table names are concatenated into the SQL
 * text, so they must come from the table-name fields. Query methods return open cursors that the
 * caller must close.
 */
package com.ralletec.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WifiDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Points at the most recently constructed helper.
     */
    private static WifiDatabaseHelper instance;
    private static final String DATABASE_NAME = "ralletec_wifi.db";
    /**
     * Raising this makes existing installs run onUpgrade on their next open.
     */
    private static final int DATABASE_VERSION = 12;//数据库版本号
    /**
     * Static, so building a second helper replaces the handles that every instance uses.
     */
    private static SQLiteDatabase readableDatabase, writableDatabase;
    /**
     * Several statements below spell these names out literally (sharewifiInfo, blacklist,
     * usedListinfo, noticeEventTable, wifiUsedTimev2), so renaming a table means changing both the
     * field and those strings.
     */
    public static String blacklistTable = "blacklist";
    public static String sharewifiInfoTable = "sharewifiInfo";
    public static String usedListTable = "usedListinfo";
    public static String serverListTable = "serverlist";
    public static String connectedShopAdTable = "connectedShopAdV3";
    public static String wifiUsedTimeTable = "wifiUsedTimev2";
    public static String shopAdShowTimeTable = "shopAdShowTime";
    public static String hotspotsConfigTable = "hotspotsConfig";
    public static String onlineTimeTable = "onlineTimeTable";
    public static String noticeEventTable = "noticeEventTable";
    public static String wifiIdStatisticsTable = "wifiIDStatistics";

    public WifiDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
        // getWritableDatabase is the call that triggers onCreate or onUpgrade, so the schema
        // exists before any method here runs; both handles then stay open for the helper's
        // lifetime.
        writableDatabase = this.getWritableDatabase();
        readableDatabase = this.getReadableDatabase();
    }

    public synchronized void clearTable(String tableName) {
        // Removes every row but keeps the table and its columns; tableName is pasted into the SQL
        // text unchanged.
        writableDatabase.execSQL("delete  from " + tableName);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates every table for a fresh install; sdk, sharewifiInfo and blacklist are created
        // only here, so onUpgrade never adds them to an older database.
        db.execSQL("create table sdk("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name VARCHAR, "
                + "status INTEGER" + ")");
        // ssid is the primary key, so there is at most one row per ssid; _id is an ordinary column
        // that the inserts below leave null.
        db.execSQL("create table sharewifiInfo(" + "_id INTEGER "
                + ", " + "ssid VARCHAR PRIMARY KEY" + ", " + "password VARCHAR,"
                + "mac_address VARCHAR,"
                + "status INTEGER" + ")");

        // Same shape as sharewifiInfo, with one row per ssid.
        db.execSQL("create table " + serverListTable + "(" + "_id INTEGER "
                + ", " + "ssid VARCHAR PRIMARY KEY" + ", " + "password VARCHAR,"
                + "mac_address VARCHAR,"
                + "status INTEGER" + ")");

        // ssid is not unique here, so repeated insertBlacklist calls for one ssid add repeated
        // rows.
        db.execSQL("create table blacklist(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", " + "ssid VARCHAR" + ", " + "status INTEGER" + ")");

        db.execSQL("create table usedListinfo(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + "ssid VARCHAR"
                + ", " + "DATE VARCHAR" + ")");

        // Every column has VARCHAR, which SQLite gives text affinity, so times, traffic and
        // coordinates are stored as text.
        db.execSQL("create table " + wifiUsedTimeTable + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                + "ssid VARCHAR "
                + ","
                + "used_time VARCHAR"
                + ","
                + "mac VARCHAR"
                + ","
                + "dataTraffic VARCHAR"
                + ","
                + "latitude VARCHAR"
                + ","
                + "longitude VARCHAR"
                + ","
                + "value VARCHAR"
                + ")");

        // mad_id and isdefault are the only integer columns; the doubled spaces in the column text
        // make no difference to SQLite.
        db.execSQL("create table " + connectedShopAdTable + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                + "ssid VARCHAR "
                + ","
                + "title VARCHAR"
                + ","
                + "ad_url VARCHAR"
                + ","
                + "image_path  VARCHAR"
                + ", "
                + "ad_image VARCHAR"
                + ", "
                + "date VARCHAR"
                + ","
                + "mad_id  INTEGER"
                + ","
                + "isdefault  INTEGER"
                + ","
                + "info VARCHAR"
                + ","
                + "info2 VARCHAR"
                + ")");
        // count, time and click_times are text columns, so a number written to them is stored as
        // text.
        db.execSQL("create table " + shopAdShowTimeTable + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                + "ssid VARCHAR "
                + ","
                + "mac VARCHAR"
                + ","
                + "count VARCHAR"
                + ","
                + "time VARCHAR"
                + ","
                + "mad_id INTEGER"
                + ","
                + "click_times VARCHAR"
                + ","
                + "info VARCHAR"
                + ","
                + "status INTEGER"
                + ")");
        // Every key and value column is text; status is the only integer column.
        db.execSQL("create table " + hotspotsConfigTable + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                + "ssid VARCHAR "
                + ","
                + "urlKey VARCHAR"
                + ","
                + "urlKeyBk VARCHAR"
                + ","
                + "usernameKey VARCHAR"
                + ","
                + "usernameValue VARCHAR"
                + ","
                + "pwdKey VARCHAR"
                + ","
                + "pwdValue VARCHAR"
                + ","
                + "dataKey VARCHAR"
                + ","
                + "submitMethod VARCHAR"
                + ","
                + "configId VARCHAR"
                + ","
                + "versionCode VARCHAR"
                + ","
                + "key1 VARCHAR"
                + ","
                + "value1 VARCHAR"
                + ","
                + "key2 VARCHAR"
                + ","
                + "value2 VARCHAR"
                + ","
                + "status INTEGER"
                + ")");
        // starttime and endtime are text, so they compare and sort as strings.
        db.execSQL("create table " + onlineTimeTable + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                + "starttime VARCHAR "
                + ","
                + "endtime VARCHAR "
                + ","
                + "url VARCHAR "
                + ","
                + "info VARCHAR "
                + ","
                + "status INTEGER"
                + ")");
        // The type name LONG gets NUMERIC affinity in SQLite, so the long dates from insertNotice
        // stay numbers and sort numerically.
        db.execSQL("create table " + noticeEventTable + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                + "title VARCHAR "
                + ","
                + "subTitle VARCHAR "
                + ","
                + "message VARCHAR "
                + ","
                + "date LONG "
                + ","
                + "status INTEGER"
                + ","
                + "url VARCHAR"
                + ", "
                + "info VARCHAR"
                + ")");

        // statistics and date are LONG, with NUMERIC affinity, while month is text and is matched
        // as a string.
        db.execSQL("create table " + wifiIdStatisticsTable + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                + "ssid VARCHAR "
                + ","
                + "operators VARCHAR"
                + ","
                + "statistics LONG  "
                + ","
                + "date LONG "
                + ","
                + "month VARCHAR "
                + ","
                + "status INTEGER"
                + ")");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block creates its table only when it is missing, so the upgrade can run from any
        // older version without failing on tables that already exist. Existing tables keep their
        // old columns, so a new column needs its own ALTER TABLE here. Each CREATE repeats the one
        // in onCreate and must match it, or fresh and upgraded installs end up with different
        // schemas.
        if (!tableExists(db, usedListTable)) {
            db.execSQL("create table usedListinfo(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + "ssid VARCHAR"
                    + ", " + "DATE VARCHAR" + ")");
        }
        if (!tableExists(db, serverListTable)) {
            db.execSQL("create table " + serverListTable + "(" + "_id INTEGER "
                    + ", " + "ssid VARCHAR PRIMARY KEY" + ", " + "password VARCHAR,"
                    + "mac_address VARCHAR,"
                    + "status INTEGER" + ")");
        }
        if (!tableExists(db, connectedShopAdTable)) {
            db.execSQL("create table " + connectedShopAdTable + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                    + "ssid VARCHAR "
                    + ","
                    + "title VARCHAR"
                    + ","
                    + "ad_url VARCHAR"
                    + ","
                    + "image_path  VARCHAR"
                    + ", "
                    + "ad_image VARCHAR"
                    + ", "
                    + "date VARCHAR"
                    + ","
                    + "mad_id  INTEGER"
                    + ","
                    + "isdefault  INTEGER"
                    + ","
                    + "info VARCHAR"
                    + ","
                    + "info2 VARCHAR"
                    + ")");
        }
        if (!tableExists(db, shopAdShowTimeTable)) {
            db.execSQL("create table " + shopAdShowTimeTable + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                    + "ssid VARCHAR "
                    + ","
                    + "mac VARCHAR"
                    + ","
                    + "count VARCHAR"
                    + ","
                    + "time VARCHAR"
                    + ","
                    + "mad_id INTEGER"
                    + ","
                    + "click_times VARCHAR"
                    + ","
                    + "info VARCHAR"
                    + ","
                    + "status INTEGER"
                    + ")");
        }
        if (!tableExists(db, hotspotsConfigTable)) {
            db.execSQL("create table " + hotspotsConfigTable + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                    + "ssid VARCHAR "
                    + ","
                    + "urlKey VARCHAR"
                    + ","
                    + "urlKeyBk VARCHAR"
                    + ","
                    + "usernameKey VARCHAR"
                    + ","
                    + "usernameValue VARCHAR"
                    + ","
                    + "pwdKey VARCHAR"
                    + ","
                    + "pwdValue VARCHAR"
                    + ","
                    + "dataKey VARCHAR"
                    + ","
                    + "submitMethod VARCHAR"
                    + ","
                    + "configId VARCHAR"
                    + ","
                    + "versionCode VARCHAR"
                    + ","
                    + "key1 VARCHAR"
                    + ","
                    + "value1 VARCHAR"
                    + ","
                    + "key2 VARCHAR"
                    + ","
                    + "value2 VARCHAR"
                    + ","
                    + "status INTEGER"
                    + ")");
        }
        if (!tableExists(db, wifiUsedTimeTable)) {
            db.execSQL("create table " + wifiUsedTimeTable + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                    + "ssid VARCHAR "
                    + ","
                    + "used_time VARCHAR"
                    + ","
                    + "mac VARCHAR"
                    + ","
                    + "dataTraffic VARCHAR"
                    + ","
                    + "latitude VARCHAR"
                    + ","
                    + "longitude VARCHAR"
                    + ","
                    + "value VARCHAR"
                    + ")");
        }

        if (!tableExists(db, onlineTimeTable)) {
            db.execSQL("create table " + onlineTimeTable + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                    + "starttime VARCHAR "
                    + ","
                    + "endtime VARCHAR "
                    + ","
                    + "url VARCHAR "
                    + ","
                    + "info VARCHAR "
                    + ","
                    + "status INTEGER"
                    + ")");
        }
        if (!tableExists(db, noticeEventTable)) {
            db.execSQL("create table " + noticeEventTable + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                    + "title VARCHAR "
                    + ","
                    + "subTitle VARCHAR "
                    + ","
                    + "message VARCHAR "
                    + ","
                    + "date LONG "
                    + ","
                    + "status INTEGER"
                    + ", "
                    + "url VARCHAR"
                    + ", "
                    + "info VARCHAR"
                    + ")");
        }

        if (!tableExists(db, wifiIdStatisticsTable)) {
            db.execSQL("create table " + wifiIdStatisticsTable + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
                    + "ssid VARCHAR "
                    + ","
                    + "operators VARCHAR"
                    + ","
                    + "statistics LONG  "
                    + ","
                    + "date LONG "
                    + ","
                    + "month VARCHAR "
                    + ","
                    + "status INTEGER"
                    + ")");
        }

    }


    public synchronized void updateStatus(String tableName, int status, String ssid) {
        writableDatabase.execSQL("update " + serverListTable + " set status =? where ssid=?", new Object[]{status, ssid});
    }

    public synchronized void deleteBySsid(String tableName, String ssid) {
        // Removes every row in the named table whose ssid matches.
        writableDatabase.execSQL("delete from " + tableName + " where ssid=?", new Object[]{ssid});
    }

    public synchronized void insertStatistics(String ssid, String operators, Long statistics, Long date, String month) {
        // New rows always start with status 0; there is no check for an existing row, so repeated
        // calls for the same ssid, operator and month add repeated rows.
        writableDatabase.execSQL("insert into " + wifiIdStatisticsTable + "(ssid,operators,statistics,date,month,status) values(?,?,?,?,?,?)", new Object[]{ssid, operators, statistics, date, month, 0});
    }

    /**
     * Sets the value of the rows for that ssid, operator and month. Errors are printed and
     * swallowed.
     */
    public synchronized void updateStatistics(String ssid, String operators, Long statistics, String month) {
        try {
            // When no row matches, nothing is updated and nothing is inserted.
            writableDatabase.execSQL("update " + wifiIdStatisticsTable + " set statistics=? where ssid=? and operators =?  and month=?", new Object[]{statistics, ssid, operators, month});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void saveShareWifi(String ssid, String pwd, String macAddress) {
        // Insert-or-update by ssid: a new ssid is inserted, a stored one gets the new password and
        // mac, and status is set to 0 either way.
        Cursor cursor = queryBySsid(sharewifiInfoTable, ssid);
        if (cursor.getCount() == 0) {
            writableDatabase.execSQL("insert into sharewifiInfo(ssid,password,mac_address, status) values(?,?,?,?)", new Object[]{ssid, pwd, macAddress, 0});
        } else {
            writableDatabase.execSQL("update sharewifiInfo set password=?, mac_address=?, status =? where ssid=?", new Object[]{pwd, macAddress, 0, ssid});

        }
        // The cursor is only used for its count and is closed after the write.
        cursor.close();

    }

    public synchronized void saveServer(String ssid, String pwd, String macAddress, int status) {
        Cursor cursor = queryBySsid(serverListTable, ssid);
        // A new ssid is inserted with the given status; a stored ssid is overwritten only when
        // status is 0, so saveServer(s, p, m, 1) on a stored s changes nothing.
        if (cursor.getCount() == 0) {
            writableDatabase.execSQL("insert into " + serverListTable + "(ssid,password,mac_address, status) values(?,?,?,?)", new Object[]{ssid, pwd, macAddress, status});
        } else {
            if (status == 0) {
                writableDatabase.execSQL("update " + serverListTable + " set password=?, mac_address=?, status =? where ssid=?", new Object[]{pwd, macAddress, status, ssid});
            }
        }
        cursor.close();

    }

    public synchronized void insertNotice(String title, String subTitle, String message, long date, int status, String url, String info) {
        writableDatabase.execSQL("insert into noticeEventTable(title,subTitle,message,date,status,url,info) values(?,?,?,?,?,?,?)", new Object[]{title, subTitle, message, date, status, url, info});
    }

    public synchronized void insertWifiUsedTime(String ssid, String usedTime, String mac, String value, String latitude, String longitude, String value2) {
        // Parameter order differs from column order: value goes to dataTraffic and value2 goes to
        // value.
        writableDatabase.execSQL("insert into wifiUsedTimev2(ssid,used_time,mac,dataTraffic,latitude,longitude,value) values(?,?,?,?,?,?,?)", new Object[]{ssid, usedTime, mac, value, latitude, longitude, value2});
    }

    //查询表是否存在
    public boolean tableExists(SQLiteDatabase database, String tableName) {
        // Counts sqlite_master entries of type table with the trimmed name, and treats a null
        // name, a zero count or any error as absent. It takes the database as a parameter because
        // onUpgrade runs inside the constructor's getWritableDatabase call, before the static
        // handles are assigned.
        boolean hasTable = false;
        if (tableName == null) {
            return hasTable;
        }
        try {
            Cursor cursor = database.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =? ",
                    new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    hasTable = true;
                }
            }
            cursor.close();

        } catch (Exception e) {

        }
        return hasTable;
    }

    public synchronized Cursor queryBySsid(String tablename, String ssid) {
        // The lock covers only starting the query; the caller owns the returned cursor and must
        // close it.
        return readableDatabase.rawQuery("select * from " + tablename + " where ssid=?", new String[]{ssid});
    }


    public synchronized Cursor queryByDateOrSsid(String tablename, String ssid, String date) {
        // A null ssid selects by date; otherwise the date argument is ignored and rows are chosen
        // by ssid alone.
        if (ssid == null)
            return readableDatabase.rawQuery("select * from " + tablename + " where date=?", new String[]{date});
        else
            return readableDatabase.rawQuery("select * from " + tablename + " where ssid=?", new String[]{ssid});
    }

    public synchronized void insertBlacklist(String ssid) {
        writableDatabase.execSQL("insert into blacklist(ssid, status) values(?,?)", new Object[]{ssid, 0});
    }


    public synchronized Cursor queryTable(String tablename) {
        // Every row and column, with no ordering requested.
        return readableDatabase.query(tablename, null, null, null, null, null, null);
    }

    public synchronized void insertUsedList(String ssid, String date) {
        // The column is declared as DATE, and SQL column names are case-insensitive, so date here
        // writes to it.
        writableDatabase.execSQL("insert into usedListinfo(ssid, date) values(?,?)", new Object[]{ssid, date});
    }

    public synchronized void replaceServer(String ssid, String pwd, String macAddress) {
        // Unlike saveServer, a stored row is always overwritten and its status set to 0.
        Cursor cursor = queryBySsid(serverListTable, ssid);
        if (cursor.getCount() == 0) {
            writableDatabase.execSQL("insert into " + serverListTable + "(ssid,password,mac_address, status) values(?,?,?,?)", new Object[]{ssid, pwd, macAddress, 0});

        } else {
            writableDatabase.execSQL("update " + serverListTable + " set password=?, mac_address=?, status =? where ssid=?", new Object[]{pwd, macAddress, 0, ssid});
        }
        cursor.close();

    }

    public synchronized Cursor queryTableBySsid(String tablename, String ssid) {
        return readableDatabase.rawQuery("select * from " + tablename + " where ssid=? ", new String[]{ssid});
    }

    public synchronized Cursor queryStatistics(String ssid, String operators, String month) {
        // Matches all three keys; zero rows means updateStatistics would change nothing for that
        // combination.
        return readableDatabase.rawQuery("select * from " + wifiIdStatisticsTable + " where ssid=? and operators =? and month=? ", new String[]{ssid, operators, month});
    }

    public synchronized Cursor queryPendingBySsid(String tablename, String ssid) {
        // Only rows whose status is exactly -1 match; the status 0 that the save and insert
        // methods write is excluded.
        return readableDatabase.rawQuery("select * from " + tablename + " where ssid=? and status =-1", new String[]{ssid});
    }

}
