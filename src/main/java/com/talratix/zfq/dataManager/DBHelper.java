/*
 * Opens the application's SQLite database through a nested SQLiteOpenHelper that runs the data
 * managers' table SQL on first use and rebuilds tables on a version change. DBHelper holds one
 * helper and keeps whichever database handle it last handed out, which Close then closes.
 */
package com.talratix.zfq.dataManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talratix.zfq.JJApplication;
import com.talratix.zfq.R;

public class DBHelper {
	
    private SQLiteDatabase db;
  
    private DatabaseHelper dbHelper;

	public static final byte[] _writeLock = new byte[] {};
	
	public void OpenDB(Context context){
		this.dbHelper = new DatabaseHelper(context);
		this.db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Closes the helper first and then the cached handle. db stays null if neither OpenDB nor a
	 * getter has run.
	 */
	public void Close(){
		this.dbHelper.close();
		if(this.db!=null)
			this.db.close();
	}
	
	
	public DBHelper(Context context)
	{
		this.dbHelper = new DatabaseHelper(context);
	}	
	public SQLiteDatabase getWritableDB(){
		this.db = dbHelper.getWritableDatabase();
		return this.db;
	}	
	public SQLiteDatabase getReadableDB(){
		this.db = dbHelper.getReadableDatabase();
		return this.db;
	}	
	static public class DatabaseHelper extends SQLiteOpenHelper
	{
		 //数据库名称
		private static final String DB_NAME = "zfq_db";
		
		//数据库版本号
		private static final int dbVersion = 330;
		
		public DatabaseHelper(Context context) 
		{
			// Raising dbVersion above the version stored in the database file makes
			// SQLiteOpenHelper call onUpgrade on the next open.
			super(context, DB_NAME, null, dbVersion);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The news, question and violation (CarDataManager) tables are created here.
			db.execSQL(NewsDataManager.getTableSQL());//建立新闻表
			db.execSQL(QuestionDataManager.getTableSQL());//建立问政表
			db.execSQL(CarDataManager.getTableSQL());//建立车辆表
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops the tables named by the two string resources and re-runs onCreate. Its IF NOT
			// EXISTS statements leave any table that was not dropped in place, rows included.
			// Every entry in the lastUpdateTime preferences file is then cleared.
			DropTable(db);
			onCreate(db);
			
			SharedPreferences.Editor editor = JJApplication.getInstance().getSharedPreferences("lastUpdateTime",Context.MODE_PRIVATE).edit();
			editor.clear();
			editor.commit();
		
		}
		
		/**
		 * 删除表
		 */
		private void DropTable(SQLiteDatabase db)
		{
			String dropTableString = "DROP TABLE IF EXISTS " +	JJApplication.getInstance().getApplicationContext().getString(R.string.news_list_table_name) +";";
			db.execSQL(dropTableString);
			
			dropTableString = "DROP TABLE IF EXISTS " +	JJApplication.getInstance().getApplicationContext().getString(R.string.questions_list_table_name) +";";
			db.execSQL(dropTableString);
		}
		
	}
		
}
