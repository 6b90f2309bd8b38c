/*
 * Opens Message.db and creates its single Messages table through SQLiteOpenHelper, which calls
 * onCreate on the first open and onUpgrade when the stored version is below DATABASE_VERSION. The
 * public column-name constants let other code build queries against the same schema.
 */
package com.example.obsato;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SendMessageDatasqlHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "Message.db";
	/**
	 * onUpgrade runs only after this number is raised above the version stored on a device.
	 */
	private static final int DATABASE_VERSION =1;
	public static final String TABLE="Messages";
	public static final String _ID="_id";
	public static final String NAME="name";
	public static final String MESSAGE="message";
	public static final String CONTACT_NO="contactno";
	public static final String DATENTIME="datentime";
	 public static final String CURR_DATE="currentdate";
	public static final String PHOTO_URI ="photouri";
	public SendMessageDatasqlHelper(Context context){
		
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
	}

	

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id autoincrements; name, message and photouri are NOT NULL, so inserts must supply
		// them, while contactno, datentime and currentdate may be null. Both time columns are
		// integers.
		final String command ="create table "+TABLE+
				"("+_ID+
				" integer primary key autoincrement not null,"+
				CONTACT_NO + " text , " + 
				NAME + " text not null, " + 
				MESSAGE + " text not null, " +
				DATENTIME + " integer,"+
				PHOTO_URI + " text not null,"+
				CURR_DATE + " integer"+");";
		db.execSQL(command);
	

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion<newVersion){
			
			String sqlcommand=null;
			// Upgrading from version 1 adds a nullable note text column; for old versions other
			// than 1 and 2, sqlcommand stays null and nothing runs.
			if(oldVersion == 1){
				sqlcommand = "alter table "+ TABLE 
						+ " add note text;";
				
			}
			if(oldVersion == 2){
				sqlcommand="";
			}
			if (sqlcommand != null)
				db.execSQL(sqlcommand);
		}
		

	}

}
