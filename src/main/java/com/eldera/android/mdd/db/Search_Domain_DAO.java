/*
 * Maps DoMainModel objects to and from rows of the search_domain table, creating a fresh DBService
 * inside each method. deconstruct turns a model into ContentValues for addModel and updateDomain.
 * setModel turns the current cursor row back into a model for the three find methods. Each find
 * walks its cursor from the first row to the last, collects every row into a list, then closes the
 * cursor and the DBService. Single-row deletes and updates match on d_code, and the write methods
 * return the boolean they get from DBService.
 */
package com.eldera.android.mdd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eldera.android.mdd.model.DoMainModel;

import java.util.ArrayList;

public class Search_Domain_DAO {
	Context context;

	public Search_Domain_DAO(Context context) {
		this.context = context;
	}

	/**
	 * Projection used by findByAll; these names must stay in step with the keys written by
	 * deconstruct and read by setModel, so a new table column has to be added in all three places.
	 */
	String[] columns = { "d_code", "d_domaintype", "d_domainfix", "d_domain",
			"d_defaultprice", "d_highprice", "d_lowprice", "d_closeprice",
			"d_openprice", "d_currentprice", "d_othername", "d_totalcount",
			"d_uptime", "d_todayhigh", "d_todaylow", "num", "pj_price" };

	/**
	 * Copies all 17 model fields under their column names; because updateDomain also uses it, an
	 * update rewrites every column, d_code included.
	 */
	public ContentValues deconstruct(DoMainModel domain) {
		ContentValues cv = new ContentValues();
		cv.put("d_code", domain.getD_code());
		cv.put("d_domaintype", domain.getD_domaintype());
		cv.put("d_domainfix", domain.getD_domainfix());
		cv.put("d_domain", domain.getD_domain());
		cv.put("d_defaultprice", domain.getD_defaultprice());
		cv.put("d_highprice", domain.getD_highprice());
		cv.put("d_lowprice", domain.getD_lowprice());
		cv.put("d_closeprice", domain.getD_closeprice());
		cv.put("d_openprice", domain.getD_openprice());
		cv.put("d_currentprice", domain.getD_currentprice());
		cv.put("d_othername", domain.getD_othername());
		cv.put("d_totalcount", domain.getD_totalcount());
		cv.put("d_uptime", domain.getD_uptime());
		cv.put("d_todayhigh", domain.getD_todayhigh());
		cv.put("d_todaylow", domain.getD_todaylow());
		cv.put("num", domain.getNum());
		cv.put("pj_price", domain.getPj_price());
		return cv;
	}

	public boolean addModel(DoMainModel domain) {
		DBService db = new DBService(context);
		ContentValues values = deconstruct(domain);

		return db.insert("search_domain", null, values);
	}

	/**
	 * type is appended straight after the table name with no space added, so the caller supplies
	 * its own leading space and clause, e.g. " order by d_currentprice desc" gives "select * from
	 * search_domain order by d_currentprice desc"; an empty string returns every row.
	 */
	public ArrayList<DoMainModel> findBySort(String type) {
		ArrayList<DoMainModel> list = new ArrayList<DoMainModel>();
		DBService db = new DBService(context);
		String sql = "select * from search_domain" + type;
		Cursor cursor = db.queryLike(sql, null);
		// An empty result skips the loop, so the method returns an empty list rather than null.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DoMainModel busi = setModel(cursor);
				list.add(busi);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return list;
	}

	public ArrayList<DoMainModel> findByLike(String str) {
		ArrayList<DoMainModel> list = new ArrayList<DoMainModel>();
		DBService db = new DBService(context);
		String sql = "select * from search_domain where d_code like ? or d_domainfix like ? or d_domain like ?";
		// The same pattern is bound to each of the three placeholders, so a row matches when str
		// occurs anywhere in its d_code, d_domainfix or d_domain; e.g. "ab" becomes "%ab%", and an
		// empty str becomes "%%", which matches any non-null value.
		String[] args = new String[] { "%" + str + "%", "%" + str + "%",
				"%" + str + "%" };
		Cursor cursor = db.queryLike(sql, args);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DoMainModel busi = setModel(cursor);
				list.add(busi);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return list;
	}

	public ArrayList<DoMainModel> findByAll() {
		ArrayList<DoMainModel> list = new ArrayList<DoMainModel>();
		DBService db = new DBService(context);
		// An empty selection with null arguments applies no filter, so every row comes back with
		// only the columns listed above.
		Cursor cursor = db.query("search_domain", columns, "", null, null, null,
				null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DoMainModel busi = setModel(cursor);
				list.add(busi);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Looks each column up by name, so it works both for "select *" cursors and for the columns
	 * projection, but every one of the 17 names must be present; it reads only the current row and
	 * never moves the cursor.
	 */
	DoMainModel setModel(Cursor cursor) {
		DoMainModel domian = null;
		String d_code = cursor.getString(cursor.getColumnIndex("d_code"));
		String d_domaintype = cursor.getString(cursor
				.getColumnIndex("d_domaintype"));
		String d_domainfix = cursor.getString(cursor
				.getColumnIndex("d_domainfix"));
		String d_domain = cursor.getString(cursor.getColumnIndex("d_domain"));
		float d_defaultprice = cursor.getFloat(cursor
				.getColumnIndex("d_defaultprice"));
		float d_highprice = cursor
				.getFloat(cursor.getColumnIndex("d_highprice"));
		float d_lowprice = cursor.getFloat(cursor.getColumnIndex("d_lowprice"));
		float d_closeprice = cursor.getFloat(cursor
				.getColumnIndex("d_closeprice"));
		float d_openprice = cursor.getFloat(cursor
				.getColumnIndex("d_openprice"));
		float d_currentprice = cursor.getFloat(cursor
				.getColumnIndex("d_currentprice"));
		String d_othername = cursor.getString(cursor
				.getColumnIndex("d_othername"));
		int d_totalcount = cursor.getInt(cursor.getColumnIndex("d_totalcount"));
		String d_uptime = cursor.getString(cursor.getColumnIndex("d_uptime"));
		float d_todayhigh = cursor.getFloat(cursor
				.getColumnIndex("d_todayhigh"));
		float d_todaylow = cursor.getFloat(cursor.getColumnIndex("d_todaylow"));
		int num = cursor.getInt(cursor.getColumnIndex("num"));
		float pj_price = cursor.getFloat(cursor.getColumnIndex("pj_price"));
		// Values are passed positionally in the same order as the columns array.
		domian = new DoMainModel(d_code, d_domaintype, d_domainfix, d_domain,
				d_defaultprice, d_highprice, d_lowprice, d_closeprice,
				d_openprice, d_currentprice, d_othername, d_totalcount,
				d_uptime, d_todayhigh, d_todaylow,num,pj_price);
		return domian;
	}

	/**
	 * Removes only rows whose d_code equals code.
	 */
	public boolean deleteModel(String code) {
		DBService db = new DBService(context);
		String where = "d_code=?";
		return db.delete("search_domain", where, new String[] { code });
	}

	/**
	 * A null where clause removes every row of search_domain.
	 */
	public boolean deleteModel() {
		DBService db = new DBService(context);
		return db.delete("search_domain", null, null);
	}

	/**
	 * The row is found by the model's own d_code, which is also written back, so this cannot
	 * change a code; a model whose code has no row updates nothing.
	 */
	public boolean updateDomain(DoMainModel domain) {
		DBService db = new DBService(context);
		ContentValues values = deconstruct(domain);
		String where = "d_code=?";
		return db.update("search_domain", values, where,
				new String[] { domain.getD_code() });
	}
}
