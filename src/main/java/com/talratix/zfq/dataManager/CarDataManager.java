/*
 * Stores vehicles in the local SQLite table named by TB_NAME, converting between Car objects and
 * rows through the two DataManager hooks. Writes go through insert, update and delete keyed by
 * plate number, and reads go through findCarByNumber, findAll and exist. getNetDatas also returns
 * these local rows, so a caller that asks for a network list gets the saved cars instead.
 */
package com.talratix.zfq.dataManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.JsonSyntaxException;
import com.talratix.zfq.entity.Car;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.http.HttpService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarDataManager extends DataManager {
	/**
	 * Column list passed to the queries here. CursorToListData looks up each of these names, so
	 * dropping one from this array makes getColumnIndex return -1 for it.
	 */
	private String[] columns = { "id", "car_number", "car_vin", "car_type", "auto_prompt" };
	private static final String TB_NAME = "violation";
	Context context;

	public CarDataManager(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * DatabaseHelper.onCreate runs this statement. SQLite assigns id, because
	 * ListDataToContentValues never puts one.
	 */
	public static String getTableSQL() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS [violation] (");
		sb.append("[id] INTEGER PRIMARY KEY AUTOINCREMENT , ");
		sb.append("[car_number] NVARCHAR(20), ");
		sb.append("[car_vin] NVARCHAR(20), ");
		sb.append("[auto_prompt] NVARCHAR(5), ");
		sb.append("[car_type] NVARCHAR(5))");
		return sb.toString();
	}
	
	/**
	 * 插入一条车辆记录
	 */
	public boolean insert(Car car) {
		// SQLiteDatabase.insert returns -1 when the row cannot be written, so any other value
		// counts as success.
		return db.insert(TB_NAME, null, ListDataToContentValues(car)) != -1;
	}

	/**
	 * 按车牌号更新车辆记录
	 */
	public void update(Car car) {
		super.update(ListDataToContentValues(car), "car_number=?", new String[] { car.getNumber() });
	}

	/**
	 * 按车牌号查找车辆, 不存在时返回null
	 */
	public Car findCarByNumber(String number) {
		Cursor cursor = db.query(TB_NAME, columns, "car_number=?", new String[] { number }, null, null,
				null);
		Car car = null;
		if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
			car = (Car) CursorToListData(cursor);
		}
		cursor.close();
		return car;
	}
	
	
	/**
	 * 查找全部车辆
	 */
	public List<ListData> findAll() {
		List<ListData> cars = new ArrayList<ListData>();
		Cursor cursor = db.query(TB_NAME, columns, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ListData c = CursorToListData(cursor);
					cars.add(c);
				}
			}
			cursor.close();
		}
		return cars;
	}
	
	public boolean delete(String number) {
		    int res = super.delete("car_number=?", new String[] { number });

		    if (res != 0)
			    return true;
		    else
			    return false;
	}

	public boolean exist(String number) {
		// Limit "1" stops at the first matching row, so a plate number stored twice still gives
		// true.
		List<ListData> data = super.query(columns, "car_number=?", new String[] { number }, "1");
		return data != null && data.size() >= 1 ? true : false;
	}

	@Override
	protected void setTableName() {
		this.tableName = TB_NAME;
	}

	@Override
	protected ListData CursorToListData(Cursor cursor) {
		String number = cursor.getString(cursor.getColumnIndex("car_number"));
		int id = cursor.getInt(cursor.getColumnIndex("id"));
		String vin = cursor.getString(cursor.getColumnIndex("car_vin"));
		// car_type and auto_prompt have text affinity, and getInt converts the stored digits back
		// to numbers.
		int type = cursor.getInt(cursor.getColumnIndex("car_type"));
		int auto_prompt = cursor.getInt(cursor.getColumnIndex("auto_prompt"));
		Car car = new Car(type, vin, number, auto_prompt);
		car.setId(id);
		return car;
	}

	@Override
	protected ContentValues ListDataToContentValues(ListData entity) {
		Car car = (Car) entity;
		ContentValues cv = new ContentValues();

		// Plate numbers are stored upper-cased, so "ab123" is saved as "AB123".
		cv.put("car_number", car.getNumber().toUpperCase());
		cv.put("car_vin", car.getVin());
		cv.put("car_type", car.getType());
		cv.put("auto_prompt", car.getAuto_prompt());
		return cv;
	}

	@Override
	public List<ListData> getNetDatas(Map<String, String> paramMap) throws MalformedURLException, IOException, HttpService.ServerException, JsonSyntaxException {
		// 加载本地数据
		return findAll();
	}

}
