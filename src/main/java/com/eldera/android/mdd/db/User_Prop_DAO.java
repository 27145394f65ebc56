/*
 * Persists PropModel entries in the user_prop_list table. Rows are identified by pl_id and grouped
 * by pl_domaincode: findByCode and deleteModelToCode act on every row sharing a domain code, while
 * deleteModel(String) and updateUser act on a single pl_id. deconstruct and setModel convert
 * between models and table rows, and each method opens its own DBService. The finds close the
 * cursor and the DBService once all rows are read.
 */
package com.eldera.android.mdd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldera.android.mdd.model.PropModel;

import java.util.ArrayList;

public class User_Prop_DAO {
	Context context;
	public User_Prop_DAO(Context context) {
		this.context=context;
	}
	/**
	 * Seven-column projection for both finds; it must match the keys in deconstruct and setModel.
	 */
	String[]columns={"pl_id", "pl_uid", "pl_domaincode", "pl_salebuy", "pl_amount", "pl_price", "pl_dtime"};
	
	/**
	 * Copies all seven fields, so updateUser rewrites every column.
	 */
	public ContentValues deconstruct(PropModel user){
		ContentValues cv= new ContentValues();
		
		
		cv.put("pl_id", user.getPl_id());
		cv.put("pl_uid", user.getPl_uid());
		cv.put("pl_domaincode", user.getPl_domaincode());
		cv.put("pl_salebuy", user.getPl_salebuy());
		cv.put("pl_amount", user.getPl_amount());
		cv.put("pl_price", user.getPl_price());
		cv.put("pl_dtime", user.getPl_dtime());
		
		return cv;
	}
	
	public boolean addModel(PropModel user){
		DBService db=new DBService(context);
		ContentValues values=deconstruct(user);
		
		return db.insert("user_prop_list", null, values);
	}
	/**
	 * Returns every row with the given domain code in cursor order, or an empty list when none
	 * match.
	 */
	public ArrayList<PropModel> findByCode(String pl_domaincode){
		ArrayList<PropModel> list= new ArrayList<PropModel>();
		DBService db=new DBService(context);
		String where="pl_domaincode=?";
		String[] args=new String[]{pl_domaincode};
		Cursor cursor=db.query("user_prop_list", columns, where, args, null, null, null);
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				PropModel busi =setModel(cursor);
				list.add(busi);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return list;
	}
	public ArrayList<PropModel> findByAll(){
		ArrayList<PropModel> list=new ArrayList<PropModel>();
		DBService db=new DBService(context);
		Cursor cursor=db.query("user_prop_list", columns, "", null, null, null, null);
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				PropModel busi =setModel(cursor);
				list.add(busi);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * pl_salebuy and pl_amount are read as int and pl_price as float; the cursor must contain all
	 * seven columns, and only its current row is read.
	 */
	PropModel setModel(Cursor cursor) {
		PropModel user=null;
		String pl_id=cursor.getString(cursor.getColumnIndex("pl_id"));
		String pl_uid=cursor.getString(cursor.getColumnIndex("pl_uid"));
		String pl_domaincode=cursor.getString(cursor.getColumnIndex("pl_domaincode"));
		int pl_salebuy=cursor.getInt(cursor.getColumnIndex("pl_salebuy"));
		int pl_amount = cursor.getInt(cursor.getColumnIndex("pl_amount"));
		float pl_price=cursor.getFloat(cursor.getColumnIndex("pl_price"));
		String pl_dtime = cursor.getString(cursor.getColumnIndex("pl_dtime"));
		
		user=new PropModel(pl_id, pl_uid, pl_domaincode, pl_salebuy, pl_amount, pl_price, pl_dtime);
		return user;
	}
	public boolean deleteModel(String id){
		DBService db=new DBService(context);
		String where="pl_id=?";
		return db.delete("user_prop_list", where, new String[]{id});
	}
	/**
	 * Matches on pl_domaincode, so it can remove many rows at once, unlike deleteModel(String),
	 * which matches pl_id.
	 */
	public boolean deleteModelToCode(String code){
		DBService db=new DBService(context);
		String where="pl_domaincode=?";
		return db.delete("user_prop_list", where, new String[]{code});
	}
	/**
	 * A null where clause clears the whole table.
	 */
	public boolean deleteModel(){
		DBService db=new DBService(context);
		return db.delete("user_prop_list", null, null);
	}
	/**
	 * The row is selected by the model's pl_id, which is also written back unchanged.
	 */
	public boolean updateUser(PropModel user){
		DBService db=new DBService(context);
		ContentValues values=deconstruct(user);
		String where="pl_id=?";
		return db.update("user_prop_list", values, where, new String[]{user.getPl_id()});
	}
}
