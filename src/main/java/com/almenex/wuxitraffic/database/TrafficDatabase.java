/*
 * Keeps bus lines, segments, stations, station details and a name/value config table in a local
 * SQLite file. open must run first: it opens or creates wuxitraffic.db in the app directory,
 * creates any missing tables, then loads configs into an in-memory Hashtable whose only key is
 * LastUpdateTime. Query methods copy rows into Vectors or single BusLine, BusLine2 and BusSegment
 * objects and close their cursors in finally blocks. The cached configs are written back to
 * db_config by setLastUpdateTime and by close.
 */
package com.almenex.wuxitraffic.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.almenex.wuxitraffic.data.AppUtils;
import com.almenex.wuxitraffic.model.BusLine;
import com.almenex.wuxitraffic.model.BusLine2;
import com.almenex.wuxitraffic.model.BusSegment;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class TrafficDatabase {
    /**
     * Null until open runs, so every query and config method throws if called before it.
     */
    private SQLiteDatabase db;
    
    /**
     * String names mapped to String values; loadConfigs fills it with defaults overlaid by stored
     * rows.
     */
    private Hashtable configs = new Hashtable();
    

    /**
     * Does no work and keeps no reference to the Context; the database is opened only by open.
     */
    public TrafficDatabase(Context parent) {
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Replaces any rows for name with one row by a delete then an insert in a single transaction;
     * if either throws, endTransaction rolls both back and the old value stays.
     */
    private void saveConfig(String name, String value) {
        db.beginTransaction();
        try {
            String strSql = "delete from db_config where name = '" + name
                    + "';";
            db.execSQL(strSql);
            strSql = "insert into db_config (name, value) values('" + name
                    + "','" + value + "');";
            db.execSQL(strSql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each table and its index are created only when tableExists reports the table missing, so
     * existing tables and their rows are left untouched. Station info is indexed on station_id,
     * the other data tables on line_id, and db_config has no index.
     */
    private void createTables() {
        String strSql;
        if (!tableExists("bus_station")) {
            strSql = "CREATE TABLE bus_station (";
            strSql += "_ID integer primary key autoincrement,line_id text,segment_id text,station_num text,station_type text,station_id text,station_smsid text)";
            db.execSQL(strSql);
            strSql = "CREATE INDEX bus_station_idx on bus_station(line_id);";
            db.execSQL(strSql);
        }
        if (!tableExists("bus_stationinfo")) {
            strSql = "CREATE TABLE bus_stationinfo (";
            strSql += "_ID integer primary key autoincrement,station_id text,station_name text,jd_str text,wd_str text)";
            db.execSQL(strSql);
            strSql = "CREATE INDEX bus_stationinfo_idx on bus_stationinfo(station_id);";
            db.execSQL(strSql);
        }
        if (!tableExists("bus_segment")) {
            strSql = "CREATE TABLE bus_segment (";
            strSql += "_ID integer primary key autoincrement,line_id text,segment_id text,segment_name text)";
            db.execSQL(strSql);
            strSql = "CREATE INDEX bus_segment_idx on bus_segment(line_id);";
            db.execSQL(strSql);
        }
        if (!tableExists("db_config")) {
            strSql = "CREATE TABLE db_config (";
            strSql += "_ID integer primary key autoincrement,name text,value text)";
            db.execSQL(strSql);
        }
        if (!tableExists("bus_line")) {
            strSql = "CREATE TABLE bus_line (";
            strSql += "_ID integer primary key autoincrement,line_id text,line_name text,line_info text)";
            db.execSQL(strSql);
            strSql = "CREATE INDEX bus_line_idx on bus_line(line_id);";
            db.execSQL(strSql);
        }
    }

    /**
     * Starts from the default LastUpdateTime, then replaces each default with its stored value
     * when db_config has a row. Putting an existing key during the keySet loop only swaps its
     * value, so the fail-fast iterator does not throw.
     */
    private void loadConfigs() {
        configs.clear();
        configs.put("LastUpdateTime", "1970-01-01 00:00:00");
        for (Object item : configs.keySet()) {
            String key = (String) item;
            String aTmp = getConfigValue(key);
            if (aTmp != null)
                configs.put(key, aTmp);
        }
    }

    /**
     * Writes every cached key back, each in its own transaction through saveConfig.
     */
    private void saveConfigs() {
        for (Object item : configs.keySet()) {
            String key = (String) item;
            saveConfig(key, (String) configs.get(key));
        }
    }

    /**
     * A count above zero in sqlite_master for a table with the trimmed name means it exists; the
     * finally block closes the cursor on both returns.
     */
    private boolean tableExists(String sTable) {
        Cursor cursor = null;
        String cSql;
        try {
            cSql = "select count(*) as c from Sqlite_master where type ='table' and name ='"
                    + sTable.trim() + "' ";
            cursor = db.rawQuery(cSql, null);
            if (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    return true;
                }
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the value of the first matching row, or null when no row has this name.
     */
    private String getConfigValue(String name) {
        Cursor cursor = null;
        String strSql;
        String retVal = null;
        try {
            strSql = "select value as c from db_config where name ='"
                    + name.trim() + "'";
            cursor = db.rawQuery(strSql, null);
            if (cursor.moveToNext()) {
                retVal = cursor.getString(0);
            }
            return retVal;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Swaps ASCII digits and round brackets for their full-width forms and leaves every other char
     * as is; null gives null. Example: "K1(2)" becomes "K１（２）". The search methods query both
     * spellings with it.
     */
    public static String toFullWidth(String input) {
        if (input == null)
            return null;
        char[] cs = input.toCharArray();
        int length = cs.length;
        for (int i = 0; i < length; i++) {
            if (cs[i] == '0') {
                cs[i] = '０';
            } else if (cs[i] == '1') {
                cs[i] = '１';
            } else if (cs[i] == '2') {
                cs[i] = '２';
            } else if (cs[i] == '3') {
                cs[i] = '３';
            } else if (cs[i] == '4') {
                cs[i] = '４';
            } else if (cs[i] == '5') {
                cs[i] = '５';
            } else if (cs[i] == '6') {
                cs[i] = '６';
            } else if (cs[i] == '7') {
                cs[i] = '７';
            } else if (cs[i] == '8') {
                cs[i] = '８';
            } else if (cs[i] == '9') {
                cs[i] = '９';
            } else if (cs[i] == '(') {
                cs[i] = '（';
            } else if (cs[i] == ')') {
                cs[i] = '）';
            }
        }
        return new String(cs);
    }

    /**
     * Inner-joins bus_station to bus_stationinfo on station_id for one line and segment, so a
     * station with no info row is dropped. station_num is text, and ordering by station_num*1
     * sorts numerically: 2 comes before 10, where a text sort would put 10 first.
     */
    public Vector getSegmentStations(String lineId, String segmentId) {
        String strSql;
        Vector tmpVector = new Vector();
        Cursor cursor = null;
        try {
            strSql = "select a.station_num, a.station_id, b.station_name, b.jd_str, b.wd_str, a.station_type, a.station_smsid ";
            strSql += "from bus_station a, bus_stationinfo b  where a.station_id=b.station_id and a.line_id = ? and a.segment_id = ? ";
            strSql += " order by a.station_num*1";
            // String.valueOf turns a null id into the text "null", which matches only rows stored
            // with that text.
            cursor = db.rawQuery(strSql, new String[] { String.valueOf(lineId), String.valueOf(segmentId) });
            while (cursor.moveToNext()) {
                BusLine2 bl = new BusLine2(cursor.getInt(0),
                        cursor.getString(1), cursor.getString(2), cursor
                                .getString(3), cursor.getString(4), cursor
                                .getString(5), segmentId, lineId, cursor
                                .getString(6), 0);
                tmpVector.add(bl);
            }
            closeCursor(cursor);
            return tmpVector;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Tables are created before loadConfigs because loadConfigs queries db_config.
     */
    public void open() {
        String databasePath=AppUtils.getAppDir().getPath();
        db = SQLiteDatabase.openDatabase(databasePath + File.separator + "wuxitraffic.db",
                null, SQLiteDatabase.CREATE_IF_NECESSARY);
        createTables();
        loadConfigs();
    }

    /**
     * Caches the date formatted by AppUtils.formatDate, then persists all configs right away.
     */
    public void setLastUpdateTime(Date value) {
        configs.put("LastUpdateTime", AppUtils.formatDate(value));
        saveConfigs();
    }

    /**
     * If open never ran, configs is still empty, so saveConfigs writes nothing and the null db is
     * never used.
     */
    public void close() {
        saveConfigs();
        if (db != null) {
            db.close();
        }
    }

    /**
     * Runs one statement in its own transaction; if execSQL throws, endTransaction runs without
     * the success mark, rolls back, and the exception propagates.
     */
    public void execSql(String sqlStr) {
        db.beginTransaction();
        try {
            db.execSQL(sqlStr);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Date getLastUpdateTime() {
        // Reloading first makes the result reflect db_config rather than the cache; with no stored
        // row it parses the default 1970-01-01 00:00:00.
        loadConfigs();
        return AppUtils.parseDate((String) configs.get("LastUpdateTime"));
    }

    // Matches the key as typed and in its full-width form, skipping direction markers
    public Vector searchStationNames(String key){
        Cursor cursor=null;
        String fullWidthKey=toFullWidth(key);
        Vector tmpVector = new Vector();
        try{
            // AND binds tighter than OR, so the WHERE is two full clauses: the same four
            // exclusions joined either with the typed key or with its full-width form. distinct
            // keeps a name once even when both forms match it.
            String strSql="select distinct station_name from bus_stationinfo where station_name not like '%上行%' and station_name not like '%下行%' and station_name not like '%上环%' and station_name not like '%下环%'  and  station_name like ? or station_name not like '%上行%' and station_name not like '%下行%' and station_name not like '%上环%' and station_name not like '%下环%'  and station_name like ? order by station_name;";
            // Both patterns wrap the key in %, making this a substring match in which % or _
            // inside the key also act as wildcards.
            cursor = db.rawQuery(strSql, new String[] { "%" + key + "%", "%" + fullWidthKey + "%" });
            while (cursor.moveToNext()) {
                tmpVector.add(new BusLine2(cursor.getString(0)));
            }
            return tmpVector;
        }finally{
            closeCursor(cursor);
        }
    }
    
    /**
     * line_id*1 sorts ids numerically, then by name. An id without leading digits converts to 0
     * and sorts first, so "K1" lands before "1".
     */
    public Vector getAllLines(){
        Cursor cursor = null;
        Vector tmpVector = new Vector();
        try {
            String strSql = "select line_id, line_name, line_info from bus_line order by line_id*1,line_name";
            cursor = db.rawQuery(strSql, null);
            while (cursor.moveToNext()) {
                BusLine bl = new BusLine(cursor.getString(0), cursor
                        .getString(1), cursor.getString(2));
                tmpVector.add(bl);
            }
            return tmpVector;
        } finally {
            closeCursor(cursor);
        }
    }
    
    /**
     * Finds lines with a stop whose station name equals the argument exactly, as typed or in
     * full-width form; line names are not compared. AND-over-OR precedence again makes two
     * complete join clauses, and grouping folds one row per matching stop into one row per line,
     * ordered like getAllLines.
     */
    public Vector searchLines(String stationOrLine){
        Cursor cursor = null;
        String fullWidthName=toFullWidth(stationOrLine);
        Vector tmpVector = new Vector();
        try {
            String strSql="select a.line_id, a.line_name, a.line_info, max(c.station_name) " +
                    " from bus_line a, bus_station b, bus_stationinfo c" +
                    " where a.line_id = b.line_id  " +
                    " and b.station_id=c.station_id "+
                    " and c.station_name=?" +
                    " or a.line_id = b.line_id  " +
                    " and b.station_id=c.station_id "+
                    " and c.station_name=?" +
                    "  group by a.line_id, a.line_name, a.line_info order by " +
                    " a.line_id*1, a.line_name";
            cursor=db.rawQuery(strSql, new String[] { String.valueOf(stationOrLine), String.valueOf(fullWidthName) });
            while(cursor.moveToNext()){
                BusLine bl=new BusLine(cursor.getString(0),cursor.getString(1),cursor.getString(2));
                tmpVector.add(bl);
            }
            return tmpVector;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the segments of one line in whatever order SQLite yields, since the query has no
     * ORDER BY.
     */
    public Vector getSegments(String lineId) {
        Cursor cursor = null;
        Vector tmpVector = new Vector();
        try {
            String strSql = "select segment_id, segment_name from bus_segment where line_id = ?;";
            cursor = db.rawQuery(strSql, new String[] { String.valueOf(lineId) });
            while (cursor.moveToNext()) {
                BusSegment bs = new BusSegment(
                        cursor.getString(0), lineId, cursor.getString(1));
                tmpVector.add(bs);
            }
            closeCursor(cursor);
            return tmpVector;
        } finally {
            closeCursor(cursor);
        }
    }
    
    /**
     * Returns null when no row matches. If several rows share the id, each pass builds a new
     * BusLine, so the last row wins. lineId is taken from the argument, not from column 0.
     */
    public BusLine getLine(String lineId) {
        Cursor cursor = null;
        BusLine tmpBl=null;
        try {
            String strSql = "select line_id, line_name, line_info from bus_line where line_id = ?";
            cursor = db.rawQuery(strSql, new String[] { String.valueOf(lineId) });
            while (cursor.moveToNext()) {
                tmpBl=new BusLine();
                tmpBl.lineId=lineId;
                tmpBl.lineName=cursor.getString(1);
                tmpBl.lineInfo=cursor.getString(2);
            }
            return tmpBl;
        } finally {
            closeCursor(cursor);
        }
    }
    
    /**
     * Exact-name lookup giving a BusLine2 with only stationName set, or null when no station has
     * that name; duplicate rows leave the last one.
     */
    public BusLine2 getStation(String stationName) {
        Cursor cursor = null;
        BusLine2 tmpBl = null;
        try {
            String strSql = "select station_name from bus_stationinfo where station_name = ?";
            cursor = db.rawQuery(strSql, new String[] { String.valueOf(stationName) });
            while (cursor.moveToNext()) {
                tmpBl = new BusLine2();
                tmpBl.stationName = cursor.getString(0);
            }
            return tmpBl;
        } finally {
            closeCursor(cursor);
        }
    }    
}
