/*
 * Builds and migrates the app's SQLite schema through Android's SQLiteOpenHelper. On a fresh
 * database, onCreate creates three base tables and then replays every numbered migration step from
 * 1 up to the stored version. On an existing database, onUpgrade replays only the steps above the
 * old version. Both paths go through updateData, so a fresh install and an upgraded one end with
 * the same tables. The steps must run in ascending order, because later steps alter tables that
 * earlier ones create.
 */
package com.ixronix.ContactsPlus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDBhelper extends SQLiteOpenHelper {
	private String CREATE_TABLE_RYXX = "create table t_ryxx (_id integer primary key autoincrement, JGBM text, JTBM text, DH text not null, JTMC text , QY text , BMMC text , XM text not null, QP text not null, JP text not null, CH text not null, SJLX text , ZJ text , CZ text , EMAIL text , QQ text )";
	private String CREATE_TABLE_TZXX = "create table t_tzxx (_id integer primary key autoincrement, AID integer, TZLX text , BT text , NR text not null, CZSJ text not null, DQZT text IsRead integer)";
	private String CREATE_TABLE_FZXX = "create table t_fzxx (_id integer primary key autoincrement, name integer )";
	
	private String CreateTableChatRecord = "create table TB_ChatRecord (ID integer primary key autoincrement, Name varchar(20), Text varchar(1000), DateTime datetime, IsMsgType integer, SuccessSend integer, IsRead integer )";
	private String CreateTableChatGroupRecord = "create table TB_ChatGroupRecord (ID integer primary key autoincrement, GroupName varchar(40), Name varchar(20), Text varchar(1000), DateTime datetime, IsMsgType integer, SuccessSend integer, IsRead integer )";
	
	private String CREATE_TABLE_BOOK = "create table tb_book (id integer primary key autoincrement, Name varchar(50), Describe varchar(50), LocalPath varchar(50), OnlinePath varchar(50), IsDownload varchar(2) )";
	
	private String CREATE_TABLE_LOCALCONTACTS = "create table t_localcontacts (_id integer primary key , LID integer, HASPHONE text, NAME text, PHONENUMBER text,  PHONETYPE text  )";
	
	private String CREATE_TABLE_FAVORITEINFO = "create table t_sc( CH text, SC text ) ";

	private String CreateTableAssistant = "create table Tb_Assistant( id integer primary key autoincrement, dmbh varchar(10),dmnr varchar(20),plsx varchar(10),dqzt varchar(10),bz varchar(100) ) ";
	
	private String createTableAssistantIcon = "create table Tb_AssistantIcon( id integer primary key autoincrement, tzbm varchar(10),tzmc varchar(20),plsx varchar(10),dqzt varchar(10),url varchar(100) ) ";

	private String createTableConstantImage = "create table t_ryxx_image( ID integer primary key autoincrement, userid text,usernickname text,userdescription text,userhead text,ishavehead varchar(2) ) ";
	
	private String createRoomData = "create table tb_RoomData ( Jid varchar(50) primary key, PassWord varchar(50), Title varchar(50), Des text  ) ";
	
	private String CREATE_BMMC_TABLE = "create table bmmc_table ( id integer primary key autoincrement, name text, level varchar(10), qy text, parent_name text, all_name text, is_node varchar(10) )";
 	
	/**
	 * Keeps the target version from the constructor, because onCreate receives no version argument
	 * but still needs to know how many migration steps to replay.
	 */
	int version;

	public MyDBhelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.version = version;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try{
			db.execSQL(CREATE_TABLE_RYXX);
			db.execSQL(CREATE_TABLE_TZXX);
			db.execSQL(CREATE_TABLE_FZXX);
			Log.v("favorite1", CREATE_TABLE_FAVORITEINFO);
			// Runs steps 1 to version inclusive. Step 1 has no case and does nothing, so version 9
			// applies steps 2 through 9 on top of the base tables.
			for(int i=1; i<=version; i++)
			{
				updateData(i,db);
			}
		}catch(SQLiteException ex){
			Log.v("Create table exception", ex.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int temp = oldVersion;
		// Applies newVersion - oldVersion steps, raising temp by one each time. For example,
		// oldVersion 6 and newVersion 9 applies steps 7, 8 and 9. Unlike onCreate, this path does
		// not catch exceptions.
		for(int i=0;i<(newVersion-oldVersion);i++){
			temp++;
			updateData(temp,db);
		}
	}
	
	/**
	 * Applies the schema change for exactly one version. Versions with no case, such as 1 or
	 * anything above 9, change nothing. Each case creates or alters tables, so running a step
	 * twice on the same database would hit an existing table or column.
	 */
	void updateData(int newversion, SQLiteDatabase db) {
		switch (newversion) {
		case 2:
			db.execSQL( "Alter Table t_tzxx Add Column IsRead integer default 0" );
			// Sets every row already present to 1 once the column exists. Rows from before the
			// upgrade therefore count as read, while later rows get the default 0 unless the
			// insert sets the value.
			db.execSQL( "Update   t_tzxx set IsRead = 1" );
			break;
		case 3:
			db.execSQL(CreateTableChatRecord);
			db.execSQL(CreateTableChatGroupRecord);
			db.execSQL(CREATE_TABLE_BOOK);
			db.execSQL(CREATE_TABLE_LOCALCONTACTS);
			db.execSQL(CREATE_TABLE_FAVORITEINFO);
			Log.v("favorite", CREATE_TABLE_BOOK );
			break;
		case 4:
			// Relies on step 3 having already created TB_ChatGroupRecord.
			db.execSQL( "Alter Table TB_ChatGroupRecord Add Column GroupId varchar(10)" );
			break;
		case 5:
			db.execSQL( CreateTableAssistant );
			db.execSQL( createTableAssistantIcon );
			break;
		case 6:
			db.execSQL( createTableConstantImage );
			break;
		case 7:
			Log.v("roomdate",createRoomData);
			db.execSQL(createRoomData);
			break;
		case 8:
			Log.v("bmmc_table",CREATE_BMMC_TABLE);
			db.execSQL( CREATE_BMMC_TABLE );
			break;
		case 9:
			db.execSQL( "Alter Table t_tzxx Add Column CZY text" );
			break;
		}
	}

}
