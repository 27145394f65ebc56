/*
 * Reads and writes DoMainModel records in the optional_domain table through DBService. deconstruct
 * turns a model into ContentValues for insert and update, and setModel turns the current Cursor
 * row back into a model, so both must use the same seventeen column names as the table. Every
 * method builds its own DBService, so no connection is kept between calls. The query methods walk
 * the Cursor from first row to last and close both the Cursor and the helper before returning.
 */
package com.eldera.android.mdd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldera.android.mdd.model.DoMainModel;

import java.util.ArrayList;

public class Optional_Domain_DAO {
	Context context;
	/**
	 * Column list passed to the code lookups and the all-rows query; it must hold every name
	 * setModel reads, or getColumnIndex returns -1.
	 */
	String columns[]={"d_code","d_domaintype","d_domainfix","d_domain","d_defaultprice","d_highprice","d_lowprice","d_closeprice","d_openprice","d_currentprice","d_othername","d_totalcount","d_uptime","d_todayhigh","d_todaylow","num","pj_price"};
	/**
	 * 构造函数
	 * @param context
	 */
	public Optional_Domain_DAO(Context context){
		this.context=context;
	}
	/**
	 * 解构model
	 * @param domainModel
	 * @return
	 */
	public ContentValues deconstruct(DoMainModel domainModel){
		ContentValues contentValues=new ContentValues();
		// d_code is put as a String into an INTEGER column; SQLite stores numeric text there as an
		// integer, and setModel reads it back with getString.
		contentValues.put("d_code", domainModel.getD_code());
		contentValues.put("d_domaintype", domainModel.getD_domaintype());
		contentValues.put("d_domainfix", domainModel.getD_domainfix());
		contentValues.put("d_domain", domainModel.getD_domain());
		contentValues.put("d_defaultprice", domainModel.getD_defaultprice());
		contentValues.put("d_highprice", domainModel.getD_highprice());
		contentValues.put("d_lowprice", domainModel.getD_lowprice());
		contentValues.put("d_closeprice", domainModel.getD_closeprice());
		contentValues.put("d_openprice", domainModel.getD_openprice());
		contentValues.put("d_currentprice", domainModel.getD_currentprice());
		contentValues.put("d_othername", domainModel.getD_othername());
		contentValues.put("d_totalcount", domainModel.getD_totalcount());
		contentValues.put("d_uptime", domainModel.getD_uptime());
		contentValues.put("d_todayhigh", domainModel.getD_todayhigh());
		contentValues.put("d_todaylow", domainModel.getD_todaylow());
		contentValues.put("num", domainModel.getNum());
		contentValues.put("pj_price", domainModel.getPj_price());
		return contentValues;
	}
	/**
	 * 添加
	 * @param domainModel
	 * @return
	 */
	public boolean addModel(DoMainModel domainModel){
		DBService dBService=new DBService(context);
		ContentValues p=deconstruct(domainModel);
		// Inserts a new row each time; a row with the same d_code already there is not replaced.
		return  dBService.insert(DBService.OPTIONAL_DOMAIN, null, p);
	}
	/**
	 * 按照排序查询
	 * @param sort
	 * @return
	 */
	public ArrayList<DoMainModel> findBySort(String sort){
		ArrayList<DoMainModel> pointModels=new ArrayList<DoMainModel>();
		DBService dBService=new DBService(context);
		// sort is appended straight after the table name, so it must begin with a space and may
		// carry a where or order by clause, e.g. " order by d_code desc"; an empty string returns
		// all rows.
		String str="select * from "+DBService.OPTIONAL_DOMAIN+sort;
		Cursor cursor=dBService.queryLike(str, null);
		// An empty result skips the loop and returns an empty list rather than null.
		if (cursor!=null&&cursor.getCount()>0) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				DoMainModel  doModel=setModel(cursor);
				pointModels.add(doModel);
				cursor.moveToNext();
			}			
		}
		cursor.close();
		dBService.close();
		return pointModels;
	}
	/**
	 * 按照代码查询
	 * @param
	 * @return
	 */
	public ArrayList<DoMainModel> findByCode(String d_code){
		ArrayList<DoMainModel> pointModels=new ArrayList<DoMainModel>();
		DBService dBService=new DBService(context);
		String where="d_code=?";
		String[] stringM={d_code};
		// Matches by equality, so the list holds every stored row for that code.
		Cursor cursor=dBService.query(DBService.OPTIONAL_DOMAIN, columns, where, stringM, null, null, null);
		if (cursor!=null&&cursor.getCount()>0) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				DoMainModel  doModel=setModel(cursor);
				pointModels.add(doModel);
				cursor.moveToNext();
			}			
		}
		cursor.close();
		dBService.close();
		return pointModels;
	}
	/**
	 * 查询一个
	 * @param
	 * @return
	 */
	public DoMainModel findByCode2(String d_code){
		DBService dBService=new DBService(context);
		DoMainModel  doMainModel =null;
		String where="d_code=?";
		String[] stringM={d_code};
		Cursor cursor=dBService.query(DBService.OPTIONAL_DOMAIN, columns, where, stringM, null, null, null);
		if (cursor!=null&&cursor.getCount()>0) {
			cursor.moveToFirst();
			// Walks every match and keeps the last one; returns null when the code has no row.
			while(!cursor.isAfterLast()){
				doMainModel  =setModel(cursor);
				cursor.moveToNext();
			}			
		}
		cursor.close();
		dBService.close();
		return doMainModel;
	}
	/**
	 * 查询所有
	 * @param
	 * @return
	 */
	public ArrayList<DoMainModel> findByAll(){
		ArrayList<DoMainModel> pointModels=new ArrayList<DoMainModel>();
		DBService dBService=new DBService(context);
		
		// An empty selection adds no WHERE clause, so every row is read.
		String where="";
		String[] stringM=null;
		Cursor cursor=dBService.query(DBService.OPTIONAL_DOMAIN, columns, where, stringM, null, null, null);
		if (cursor!=null&&cursor.getCount()>0) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				DoMainModel  doModel=setModel(cursor);
				pointModels.add(doModel);
				cursor.moveToNext();
			}			
		}
		cursor.close();
		dBService.close();
		return pointModels;
	}
	/**
	 * 查询结果转为对象
	 * @param cursor
	 * @return
	 */
	DoMainModel setModel(Cursor cursor){
			// Columns are looked up by name, so their order in the table does not matter, but the
			// constructor arguments must follow DoMainModel's parameter order.
			String d_code=cursor.getString(cursor.getColumnIndex("d_code"));
			String d_domaintype=cursor.getString(cursor.getColumnIndex("d_domaintype"));
			String d_domainfix=cursor.getString(cursor.getColumnIndex("d_domainfix"));
			String d_domain=cursor.getString(cursor.getColumnIndex("d_domain"));
			float d_defaultprice=cursor.getFloat(cursor.getColumnIndex("d_defaultprice"));
			float d_highprice=cursor.getFloat(cursor.getColumnIndex("d_highprice"));
			float d_lowprice=cursor.getFloat(cursor.getColumnIndex("d_lowprice"));
			float d_closeprice=cursor.getFloat(cursor.getColumnIndex("d_closeprice"));
			float d_openprice=cursor.getFloat(cursor.getColumnIndex("d_openprice"));
			float d_currentprice=cursor.getFloat(cursor.getColumnIndex("d_currentprice"));
			String d_othername=cursor.getString(cursor.getColumnIndex("d_othername"));
			int d_totalcount=cursor.getInt(cursor.getColumnIndex("d_totalcount"));
			String d_uptime=cursor.getString(cursor.getColumnIndex("d_uptime"));
			float d_todayhigh=cursor.getFloat(cursor.getColumnIndex("d_todayhigh"));
			float d_todaylow=cursor.getFloat(cursor.getColumnIndex("d_todaylow"));
			int num=cursor.getInt(cursor.getColumnIndex("num"));
			float pj_price=cursor.getFloat(cursor.getColumnIndex("pj_price"));
			return new DoMainModel(d_code, d_domaintype, d_domainfix, d_domain, d_defaultprice, d_highprice, d_lowprice, d_closeprice, d_openprice, d_currentprice, d_othername, d_totalcount, d_uptime, d_todayhigh, d_todaylow, num, pj_price);
	}
	/**
	 * 删除
	 * @param code
	 * @return
	 */
	public boolean deleteModel(String code){
		DBService dBService=new DBService(context);
		// Removes every row with this code, and returns false if none existed.
		return dBService.delete(DBService.OPTIONAL_DOMAIN, "d_code=?", new String[]{code});
	}
	/**
	 * 删除
	 * @return
	 */
	public boolean deleteModel(){
		DBService dBService=new DBService(context);
		// A null where clause deletes the whole table.
		return dBService.delete(DBService.OPTIONAL_DOMAIN, null, null);
	}
	/**
	 * 修改
	 * @param doMainModel
	 * @return
	 */
	public boolean updateUser(DoMainModel doMainModel){
		DBService dBService=new DBService(context);
		ContentValues updateCon=deconstruct(doMainModel);
		// Overwrites all seventeen columns of each row with this code; d_code is rewritten with
		// the same value, and false means no row had that code.
		return dBService.update(DBService.OPTIONAL_DOMAIN, updateCon, "d_code=?", new String[]{doMainModel.getD_code()});
	}
}
