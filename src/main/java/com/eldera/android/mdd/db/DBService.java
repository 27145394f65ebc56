/*
 * Owns the SQLite file mdd_db and its four tables: search_domain and optional_domain with
 * identical columns, a trade table user_prop_list, and a user table. The tables are made in
 * onCreate, which the helper runs when the database file does not exist yet. The write helpers
 * open a writable database, make one change, close it and report whether any row was affected. The
 * query helpers return an open Cursor, which the caller must close before closing this helper.
 */
package com.eldera.android.mdd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBService extends SQLiteOpenHelper{
	//搜索的板块
	public static final String SEARCH_DOMAIN="search_domain";
	//自选的板块
	public static final String OPTIONAL_DOMAIN="optional_domain";
	//用户持有板块
	public static final  String USER_PROP_LIST="user_prop_list";
	//用户
	public static final String USER="user";
	//数据库 名称
	public static final String DB_NAME="mdd_db";
	/**
	 * Passed to the helper as the schema version; a value higher than the one stored in the file
	 * makes the helper call onUpgrade instead of onCreate.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * 创建搜索的板块
	 */
	String sql1="create table "+SEARCH_DOMAIN+"(" +
			"d_code INTEGER NOT NULL," +
			"d_domaintype TEXT NOT NULL," +
			"d_domainfix TEXT NOT NULL," +
			"d_domain TEXT NOT NULL," +
			"d_defaultprice REAL NOT NULL," +
			"d_highprice REAL NOT NULL," +
			"d_lowprice REAL NOT NULL," +
			"d_closeprice REAL NOT NULL," +
			"d_openprice REAL NOT NULL," +
			"d_currentprice REAL NOT NULL," +
			"d_othername TEXT NOT NULL," +
			"d_totalcount INTEGER NOT NULL," +
			"d_uptime TEXT NOT NULL," +
			"d_todayhigh REAL NOT NULL," +
			"d_todaylow REAL NOT NULL," +
			"num INTEGER NOT NULL," +//持仓数量
			"pj_price REAL NOT NULL" +//平均买入价格
			")";
	/**
	 * 创建自选的板块
	 */
	String sql2="create table "+OPTIONAL_DOMAIN+"(" +
			"d_code INTEGER NOT NULL," +
			"d_domaintype TEXT NOT NULL," +
			"d_domainfix TEXT NOT NULL," +
			"d_domain TEXT NOT NULL," +
			"d_defaultprice REAL NOT NULL," +
			"d_highprice REAL NOT NULL," +
			"d_lowprice REAL NOT NULL," +
			"d_closeprice REAL NOT NULL," +
			"d_openprice REAL NOT NULL," +
			"d_currentprice REAL NOT NULL," +
			"d_othername TEXT NOT NULL," +
			"d_totalcount INTEGER NOT NULL," +
			"d_uptime TEXT NOT NULL," +
			"d_todayhigh REAL NOT NULL," +
			"d_todaylow REAL NOT NULL," +
			"num INTEGER NOT NULL," +
			"pj_price REAL NOT NULL" +
			")";
	/*
	 * 创建用户持有列表
	 */
	String sql3="create table "+USER_PROP_LIST+"(" +
			"pl_id TEXT NOT NULL," +
			"pl_uid TEXT NOT NULL," +
			"pl_domaincode TEXT NOT NULL," +
			"pl_salebuy INTEGER NOT NULL," +
			"pl_amount INTEGER NOT NULL," +
			"pl_price REAL NOT NULL," +
			"pl_dtime TEXT NOT NULL" +
			")";
	/*
	 * 创建用户
	 */
	String sql4="create table "+USER+"(" +
			"u_id TEXT NOT NULL," +
			"u_name TEXT NOT NULL," +
			"u_nickname TEXT NOT NULL," +
			"u_icon TEXT NOT NULL," +
			"u_phone TEXT NOT NULL" +
			")";
    /**
     * 构造方法
     * @param context
     */
    public DBService (Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }
	/**
     * 创建数据库 调用execSQL()方法创建表
     * @param db SQLite数据库实例
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// None of the tables declares a key or unique constraint, so duplicate d_code rows are
    	// accepted and the code lookups return every match.
    	db.execSQL(sql1);
    	db.execSQL(sql2);
    	// user_prop_list rows are read by YKStatisticsAdapter, which treats pl_salebuy 1 as a buy
    	// and any other value as a sell, and parses the part of pl_dtime before its first space as
    	// yyyy-MM-dd.
    	db.execSQL(sql3);
    	db.execSQL(sql4);
    	
    }
    /**
     * 获得SQLiteDatabase
     * @return
     */
    public SQLiteDatabase getSqLiteDatabase(){
    	// Returns the writable database without closing it, so closing it is left to the caller.
    	return  this.getWritableDatabase();
    }
    /**
     * 数据库 更新
     * @param db SQLite数据库实例
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 插入 
     * @param TABLE_NAME
     * @param nullColumnHack
     * @param values
     * @return
     */
    public boolean insert(String TABLE_NAME,String nullColumnHack,ContentValues values) {
        SQLiteDatabase sqLiteDatabase  =this.getWritableDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so a positive id means
        // the row was stored.
        long insert_count = sqLiteDatabase.insert(TABLE_NAME, nullColumnHack, values);
        // The database is closed after each write, so the next call opens it again.
        sqLiteDatabase.close();
        return insert_count>0;
    }
    /**
     * 查找
     * @param sql
     * @param SelectionArgs
     * @return
     */
    public Cursor queryLike(String sql,String [] SelectionArgs){
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Runs any raw SQL, not only LIKE searches; the database stays open for the returned
        // Cursor.
        return sqLiteDatabase.rawQuery(sql, SelectionArgs);
    }
    /**
     * 查找
     * @param TABLE_NAME
     * @param columns
     * @param selection
     * @param SelectionArgs
     * @param groupBy
     * @param having
     * @param sortOrder
     * @return
     */
    public Cursor query(String TABLE_NAME,String[] columns, String selection,String[] SelectionArgs, String groupBy, String having,String sortOrder){
    	SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
    	// The Cursor is returned open; callers close it and then this helper.
    	return  sqLiteDatabase.query(TABLE_NAME, columns, selection, SelectionArgs, groupBy, having, sortOrder);
    }
    /**
     * 修改
     * @param table
     * @param values
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public boolean update(String table,ContentValues values,String whereClause,String[] whereArgs){
    	SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    	// update returns the number of rows changed, so false also covers a where clause that
    	// matched nothing.
    	int i=sqLiteDatabase.update(table, values, whereClause, whereArgs);
    	sqLiteDatabase.close();
    	return i>0;
    }
    /**
     * 删除
     * @param TABLE_NAME
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public boolean delete(String TABLE_NAME,String whereClause,String[] whereArgs){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // A null whereClause deletes every row; false means no row matched.
        int delete_count = sqLiteDatabase.delete(TABLE_NAME, whereClause, whereArgs);
        sqLiteDatabase.close();
        return delete_count>0;
    }


}
