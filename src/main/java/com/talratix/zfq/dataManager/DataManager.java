/*
 * Base for the app's data managers. Each subclass names its table and supplies the row-to-entity
 * and entity-to-row conversions, and the shared methods here build queries, paged reads, saves,
 * updates and deletes on top of them. The constructor opens a writable database and calls
 * setTableName before any subclass constructor body runs. save, update and delete take the
 * class-wide _writeLock and run in a transaction. getNetDatas is the hook through which subclasses
 * load a list from a remote service.
 */
package com.talratix.zfq.dataManager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonSyntaxException;
import com.talratix.zfq.entity.AdvList;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.http.HttpService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DataManager {
	protected SQLiteDatabase db;
	protected boolean updateRead;
	Context mContext;
	/**
	 * The table name in DB
	 */
	protected String tableName;

	DBHelper.DatabaseHelper dbHelper;

	/**
	 * Static, so one lock serializes save, update and delete across every DataManager instance in
	 * the process. DBHelper's lock of the same name is a separate object.
	 */
	public static final byte[] _writeLock = new byte[] {};

	/**
	 * construct method
	 * 
	 * @param context
	 */
	public DataManager(Context context) {
		// A null context leaves db, dbHelper and mContext null, so any later database call on the
		// instance throws NullPointerException.
		if (context != null) {
			mContext = context;
			// Runs from the base constructor, before subclass field initializers. Implementations
			// can therefore only set tableName from constants, as CarDataManager does with a
			// static final.
			setTableName();
			dbHelper = new DBHelper.DatabaseHelper(context);
			this.db = dbHelper.getWritableDatabase();
		}
	}

	/**
	 * close database
	 */
	public void closeDB() {
		dbHelper.close();
	}

	/**
	 * 判断是否存在
	 * 
	 * @param id
	 * @return
	 */
	public ListData Exist(int id) {
		Cursor cursor = null;
		boolean exist = false;
		String whereString = "id" + "=?";
		// Null columns selects every column, so CursorToListData can read any it needs. Only the
		// first matching row is converted.
		cursor = db.query(tableName, null, whereString,
				new String[] { Integer.toString(id) }, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			exist = true;
		}
		ListData data = null;
		if (exist) {
			data = CursorToListData(cursor);
		}
		cursor.close();
		return data;
	}

	/**
	 * search
	 * 
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return
	 */
	public List<ListData> query(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		Cursor cursor = db.query(tableName, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
		List<ListData> datas = new ArrayList<ListData>();
		while (cursor != null && cursor.moveToNext()) {
			ListData data = CursorToListData(cursor);
			datas.add(data);
		}
		cursor.close();
		return datas;
	}

	/**
	 * search
	 * 
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param limit
	 * @return
	 */
	public List<ListData> query(String[] columns, String selection,
			String[] selectionArgs, String limit) {
		return query(columns, selection, selectionArgs, null, null, null, limit);
	}

	/**
	 * @param selection
	 * @param selectionArgs
	 * @param limit
	 * @return
	 */
	public List<ListData> query(String selection, String[] selectionArgs,
			String limit) {
		return query(null, selection, selectionArgs, null, null, null, limit);
	}

	/**
	 * search by page index
	 * 
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public List<ListData> queryByPage(String[] columns, String selection,
			String[] selectionArgs, int pageIndex, int pageSize) {
		// SQLite reads this as "offset,count" with a zero-based pageIndex. For example, pageIndex
		// 2 with pageSize 10 gives "20,10", which returns rows 21 to 30.
		String limit = String.valueOf((pageIndex * pageSize)) + ","
				+ String.valueOf(pageSize);
		return query(columns, selection, selectionArgs, null, null, null, limit);
	}

	/**
	 * @param selection
	 * @param selectionArgs
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public List<ListData> queryByPage(String selection, String[] selectionArgs,
			int pageIndex, int pageSize) {
		return queryByPage(null, selection, selectionArgs, pageIndex, pageSize);
	}

	/**
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public List<ListData> queryByPage(int pageIndex, int pageSize) {
		return queryByPage(null, null, pageIndex, pageSize);
	}

	/**
	 * insert or update
	 * 
	 * @param data
	 */
	public void save(ListData data) {
		ContentValues contentValues = ListDataToContentValues(data);
		synchronized (_writeLock) {
			db.beginTransaction();
			// Rows are matched by id: an existing id is overwritten with the new values, and
			// otherwise a new row is inserted.
			if (Exist(data.getId()) != null) {
				db.update(tableName, contentValues, "id = ?",
						new String[] { Integer.toString(data.getId()) });
				db.setTransactionSuccessful();
				db.endTransaction();
			} else {
				try {
					// A failed insert throws, which skips setTransactionSuccessful, so
					// endTransaction rolls it back. The exception is caught and dropped, so the
					// caller gets no sign of it.
					db.insertOrThrow(tableName, null, contentValues);
					db.setTransactionSuccessful();
				} catch (SQLException ex) {
				} finally {
					db.endTransaction();
				}
			}
		}
	}
	public void saveAdv(AdvList data) {
		SharedPreferences preferences;
		SharedPreferences.Editor editor;
		String mpics = new String();
		String murls = new String();
		String titles = new String();
		
		// The lists are comma-joined in index order, so mpic [a, b] becomes "a,b". mpic needs at
		// least one element, and the url and title lists need at least as many as mpic.
		mpics = data.getMpic().get(0);
		murls = data.getmUrl().get(0);
		titles = data.getTitle().get(0);
		for(int i=1;i<data.getMpic().size();i++){
			mpics = mpics + "," + data.getMpic().get(i);
			murls = murls + "," + data.getmUrl().get(i);
			titles = titles + "," + data.getTitle().get(i);
		}
		// One preferences file per cid and type pair: cid 5 and type 1 give "AdvPreference51".
		preferences = mContext.getSharedPreferences("AdvPreference"+data.getAdvCid()+data.getAType(),Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putString("Adv_mpics", mpics);
		editor.putString("Adv_murls", murls);
		editor.putString("Adv_titles", titles);
		editor.commit();
		
	}
	/**
	 * AdvList entries go to SharedPreferences through saveAdv. Every other entry goes to the table
	 * through save, one transaction per entry.
	 */
	public void save(List<ListData> data) {
		for(int i=0;i<data.size();i++){
			if(data.get(i) instanceof AdvList){
				AdvList advData = (AdvList)(data.get(i));
				saveAdv(advData);
			}else{			
				save(data.get(i));
			}
		}
	}

	/**
	 * @param contentValues
	 * @param whereClause
	 * @param whereArgs
	 */
	public void update(ContentValues contentValues, String whereClause,
			String[] whereArgs) {
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				db.update(tableName, contentValues, whereClause, whereArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Requires the table to have a read column, and matches rows by id.
	 */
	public void updateRead(int id, int read) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("read", read);
		update(contentValues, "id" + " = ?", new String[] { Integer.toString(id) });
	}
	/**
	 * 删除指定条件的行
	 */
	public int delete(String whereClause, String[] whereArgs) {
		// Returns SQLite's count of deleted rows. If the delete throws, endTransaction still runs
		// and rolls back before the exception propagates.
		int res = 0;
		
		synchronized (_writeLock) {
			db.beginTransaction();
			try {
				res = db.delete(tableName, whereClause, whereArgs);
				db.setTransactionSuccessful();
			} finally{
				db.endTransaction();
			}
		}
		return res;
	}
	
	/**
	 * @param id
	 * @return true if at least one row was deleted
	 */
	public boolean delete(int id) {
		int res = delete("id" + "=?", new String[] { String.valueOf(id) });

		if (res != 0)
			return true;
		else
			return false;
	}

	public List<ListData> query(Map<String, String> paramMap) {
		WhereParam whereParam = mapToWhereParam(paramMap);
		return query(null, whereParam.whereClause, whereParam.whereArgs, null,
				null, null, null);
	}

	public void delete(Map<String, String> paramMap) {
		WhereParam whereParam = mapToWhereParam(paramMap);
		this.delete(whereParam.whereClause, whereParam.whereArgs);
	}

	/**
	 * Builds an AND-joined equality clause from the map. It skips null or empty keys and values as
	 * well as the paging and advertising keys, and turns natype into atype != ?. Arguments are
	 * added in map iteration order, so they line up with the placeholders.
	 */
	private WhereParam mapToWhereParam(Map<String, String> paramMap) {
		Set<Map.Entry<String, String>> entrySet = paramMap.entrySet();

		List<String> valueList = new ArrayList<String>();
		StringBuffer keyStringBuffer = new StringBuffer();

		Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			String value = entry.getValue();
			String key = entry.getKey();
			// 如果key为null或‘’或value为null或‘’
			if (key == null || key.equals("") || value == null
					|| value.equals(""))
				continue;
			if ("natype".equals(key)) {
				// This branch always adds a trailing "and ", which the trim below removes when it
				// ends the clause.
				keyStringBuffer.append(" atype != ? and ");
				valueList.add(value);
			} else if (key.equals("")) {

			} else if (key.equals("pageSize")) {

			} else if (key.equals("p")) {

			} else if (key.equals("advCid")) {

			} else if (key.equals("advPosition")) {

			} else if (key.equals("advPage")) {

			} else if (key.equals("advLimit")) {

			} else if (key.equals("adv_atype")) {

			} else {
				keyStringBuffer.append(key);
				keyStringBuffer.append(" = ? ");
				// hasNext only checks whether another entry follows, not whether that entry will
				// add a condition, so a trailing "and " can remain here as well.
				if (iterator.hasNext()) {
					keyStringBuffer.append("and ");
				}
				valueList.add(value);
			}
		}
		String[] args = new String[valueList.size()];
		valueList.toArray(args);

		WhereParam whereParam = new WhereParam();
		whereParam.whereArgs = args;
		whereParam.whereClause = keyStringBuffer.toString();

		// With entries cid=3 then natype=2, the buffer holds "cid = ? and  atype != ? and ", which
		// is trimmed to "cid = ? and  atype != ? " with args ["3","2"]. An empty map gives an
		// empty clause and no args.
		if (whereParam.whereClause.endsWith("and ")) {
			whereParam.whereClause = whereParam.whereClause.substring(0,
					whereParam.whereClause.length() - 4);
		}

		return whereParam;

	}

	class WhereParam {
		String whereClause;
		String[] whereArgs;
	}

	protected abstract void setTableName();

	protected abstract ListData CursorToListData(Cursor cursor);

	protected abstract ContentValues ListDataToContentValues(ListData entity);

	/**
	 * 下载数据
	 * @param paramMap
	 * @return
	 * @throws JsonSyntaxException 
	 * @throws HttpService.ServerException 
	 * @throws IOException 
	 * @throws MalformedURLException 
	 */
	public abstract List<ListData> getNetDatas(Map<String, String > paramMap) throws MalformedURLException, IOException, HttpService.ServerException, JsonSyntaxException;
}
