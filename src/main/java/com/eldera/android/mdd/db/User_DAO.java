/*
 * Stores and reads UserModel rows in the user table, keyed by u_id. deconstruct converts a model
 * to ContentValues for insert and update, and setModel builds a model from the current cursor row
 * for the two finds. Each method creates its own DBService, and the finds close the cursor and the
 * DBService after reading.
 */
package com.eldera.android.mdd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldera.android.mdd.model.UserModel;

import java.util.ArrayList;

public class User_DAO {
	Context context;

	public User_DAO(Context context) {
		this.context = context;
	}
	
	/**
	 * Projection shared by both finds; it must match the keys used in deconstruct and setModel.
	 */
	String[] columns={"u_id", "u_name", "u_nickname", "u_icon", "u_phone"};
	
	public ContentValues deconstruct(UserModel user){
		ContentValues cv= new ContentValues();
		
		
		cv.put("u_id", user.getU_id());
		cv.put("u_name", user.getU_name());
		cv.put("u_nickname", user.getU_nickname());
		cv.put("u_icon", user.getU_icon());
		cv.put("u_phone", user.getU_phone());
		
		
		return cv;
	}
	
	public boolean addModel(UserModel user){
		DBService db=new DBService(context);
		ContentValues values=deconstruct(user);
		
		return db.insert("user", null, values);
	}
	/**
	 * Returns a list because u_id=? may match zero or more rows; no match gives an empty list.
	 */
	public ArrayList<UserModel> findById(String u_id){
		ArrayList<UserModel> list= new ArrayList<UserModel>();
		DBService db=new DBService(context);
		String where="u_id=?";
		String[] args=new String[]{u_id};
		Cursor cursor=db.query("user", columns, where, args, null, null, null);
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				UserModel busi =setModel(cursor);
				list.add(busi);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return list;
	}
	/**
	 * Walks every row but overwrites model each time, so it returns the last row in the table, or
	 * null when the table is empty.
	 */
	public UserModel findByAll(){
		
		DBService db=new DBService(context);
		UserModel model=null;
		Cursor cursor=db.query("user", columns, "", null, null, null, null);
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				UserModel busi =setModel(cursor);
				model=busi;
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return model;
	}

	/**
	 * Reads the five string columns by name from the current row without moving the cursor.
	 */
	UserModel setModel(Cursor cursor) {
		UserModel user=null;
		String u_id=cursor.getString(cursor.getColumnIndex("u_id"));
		String u_name=cursor.getString(cursor.getColumnIndex("u_name"));
		String u_nickname=cursor.getString(cursor.getColumnIndex("u_nickname"));
		String u_icon=cursor.getString(cursor.getColumnIndex("u_icon"));
		String u_phone = cursor.getString(cursor.getColumnIndex("u_phone"));
		
		user=new UserModel(u_id, u_name, u_nickname, u_icon, u_phone);
		return user;
	}
	public boolean deleteModel(String id){
		DBService db=new DBService(context);
		String where="u_id=?";
		return db.delete("user", where, new String[]{id});
	}
	/**
	 * No where clause, so every user row is removed.
	 */
	public boolean deleteModel(){
		DBService db=new DBService(context);
		return db.delete("user", null, null);
	}
	/**
	 * Rewrites all five columns of the row whose u_id equals the model's; no matching row means
	 * nothing is updated.
	 */
	public boolean updateUser(UserModel user){
		DBService db=new DBService(context);
		ContentValues values=deconstruct(user);
		String where="u_id=?";
		return db.update("user", values, where, new String[]{user.getU_id()});
	}
}
