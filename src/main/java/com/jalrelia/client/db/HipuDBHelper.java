/*
 * Creates, upgrades and downgrades the local SQLite database that stores document metadata,
 * document content, favorite documents and recommended documents. SQL statements are built once as
 * static strings from the HipuDB name constants. onCreate runs all four CREATE TABLE statements
 * before their indexes. onUpgrade and onDowngrade both discard the whole schema and rebuild it
 * through onCreate. No migration keeps rows across a version change.
 */
package com.jalrelia.client.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrelia.client.util.Log;

public class HipuDBHelper extends SQLiteOpenHelper {
	
	private static final String LOG_TAG = HipuDBHelper.class.getName();
	
	private static final String DATABASE_NAME = "hipu.db";
	/**
	 * Changing this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next open,
	 * which wipes every table below.
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * The type strings begin with a space, so a column name plus a type reads, for example, "docid
	 * TEXT".
	 */
	private static final String INT_TYPE = " INTEGER";
	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	private static final String SQL_CREATE_NEWS_META_TABLE=
		"CREATE TABLE " + HipuDB.DocMetaData.TABLE_NAME + " (" +
		HipuDB.DocMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 							
		HipuDB.DocMetaData.COLUMN_DOC_ID + TEXT_TYPE + COMMA_SEP +
		HipuDB.DocMetaData.COLUMN_TOPIC_ID + INT_TYPE + COMMA_SEP +
		HipuDB.DocMetaData.COLUMN_TITLE + TEXT_TYPE + COMMA_SEP +
		HipuDB.DocMetaData.COLUMN_CATEGORY + TEXT_TYPE + COMMA_SEP +
		HipuDB.DocMetaData.COLUMN_COMMENT + INT_TYPE + COMMA_SEP +
		HipuDB.DocMetaData.COLUMN_URL + TEXT_TYPE + COMMA_SEP +
		HipuDB.DocMetaData.COLUMN_DATE + TEXT_TYPE + COMMA_SEP +
		HipuDB.DocMetaData.COLUMN_SOURCE + TEXT_TYPE + COMMA_SEP +
		HipuDB.DocMetaData.COLUMN_LIKE + INT_TYPE + COMMA_SEP +
		HipuDB.DocMetaData.COLUMN_IS_LIKE + INT_TYPE + COMMA_SEP +
		HipuDB.DocMetaData.COLUMN_IS_FAVORITE + INT_TYPE + COMMA_SEP +
		HipuDB.DocMetaData.COLUMN_IMAGE + TEXT_TYPE + " )"
		;
	private static final String SQL_DELETE_ALL_DOC_META_DATA =
		"DROP TABLE IF EXISTS " + HipuDB.DocMetaData.TABLE_NAME;
		
	/**
	 * With the unique index on (topicid, docid), inserting a second row with the same pair fails;
	 * the same docid under another topicid is accepted.
	 */
	private static final String SQL_CREATE_NEWS_META_TABLE_INDEX = 
		"CREATE UNIQUE INDEX IF NOT EXISTS doc_meta_data_index "
		+ " ON " +  HipuDB.DocMetaData.TABLE_NAME 
		+ "( " + HipuDB.DocMetaData.COLUMN_TOPIC_ID + COMMA_SEP + HipuDB.DocMetaData.COLUMN_DOC_ID + " )";
	
	private static final String SQL_CREATE_NEWS_CONTENT_TABLE = 
		"CREATE TABLE " + HipuDB.DocContent.TABLE_NAME + " ("
		+ HipuDB.DocContent._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ HipuDB.DocContent.COLUMN_DOC_ID + TEXT_TYPE + COMMA_SEP
		+ HipuDB.DocContent.COLUMN_RECOMMEND_CHANNEL + TEXT_TYPE + COMMA_SEP
		+ HipuDB.DocContent.COLUMN_CONTENT + " blob )"
		;
	private static final String SQL_DELETE_ALL_DOC_CONTENT =
		"DROP TABLE IF EXISTS " + HipuDB.DocContent.TABLE_NAME;
	/**
	 * Allows only one content row per doc id.
	 */
	private static final String SQL_CREATE_NEWS_CONTENT_INDEX = 
			"CREATE UNIQUE INDEX IF NOT EXISTS doc_content_index "
			+ " ON " +  HipuDB.DocContent.TABLE_NAME 
			+ "( " + HipuDB.DocContent.COLUMN_DOC_ID + " )";
	
	private static final String SQL_CREATE_FAVORITE_DOC_TABLE = 
		"CREATE TABLE " + HipuDB.FavoriteDocMetaData.TABLE_NAME + " ("
		+ HipuDB.FavoriteDocMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ HipuDB.FavoriteDocMetaData.COLUMN_DOC_ID + TEXT_TYPE + COMMA_SEP
		+ HipuDB.FavoriteDocMetaData.COLUMN_COMMENT + INT_TYPE + COMMA_SEP
		+ HipuDB.FavoriteDocMetaData.COLUMN_TITLE + TEXT_TYPE + COMMA_SEP
		+ HipuDB.FavoriteDocMetaData.COLUMN_DATE + TEXT_TYPE + COMMA_SEP
		+ HipuDB.FavoriteDocMetaData.COLUMN_SOURCE + TEXT_TYPE + COMMA_SEP
		+ HipuDB.FavoriteDocMetaData.COLUMN_LIKE + INT_TYPE + COMMA_SEP
		+ HipuDB.FavoriteDocMetaData.COLUMN_IS_LIKE + INT_TYPE + COMMA_SEP
		+ HipuDB.FavoriteDocMetaData.COLUMN_IS_FAVORITE + INT_TYPE + COMMA_SEP
		+ HipuDB.FavoriteDocMetaData.COLUMN_IMAGE + TEXT_TYPE + " )"
		;
	private static final String SQL_CREATE_FAVORITE_DOC_TABLE_INDEX =
			"CREATE UNIQUE INDEX IF NOT EXISTS favorite_docs_index "
			+ " ON " +  HipuDB.FavoriteDocMetaData.TABLE_NAME 
			+ "( " + HipuDB.FavoriteDocMetaData.COLUMN_DOC_ID +  " )";			
	private static final String SQL_DELETE_ALL_FAVORITE_DOCS_DATA = 
		"DROP TABLE IF EXISTS " + HipuDB.FavoriteDocMetaData.TABLE_NAME; 
	
	private static final String SQL_CREATE_RECOMMEND_DOC_TABLE = 
		"CREATE TABLE " + HipuDB.RecommendDocMetaData.TABLE_NAME + " ("
		+ HipuDB.RecommendDocMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ HipuDB.RecommendDocMetaData.COLUMN_DOC_ID + TEXT_TYPE + COMMA_SEP
		+ HipuDB.RecommendDocMetaData.COLUMN_COMMENT + INT_TYPE + COMMA_SEP
		+ HipuDB.RecommendDocMetaData.COLUMN_TITLE + TEXT_TYPE + COMMA_SEP
		+ HipuDB.RecommendDocMetaData.COLUMN_DATE + TEXT_TYPE + COMMA_SEP
		+ HipuDB.RecommendDocMetaData.COLUMN_SOURCE + TEXT_TYPE + COMMA_SEP
		+ HipuDB.RecommendDocMetaData.COLUMN_LIKE + INT_TYPE + COMMA_SEP
		+ HipuDB.RecommendDocMetaData.COLUMN_IS_LIKE + INT_TYPE+ COMMA_SEP
		+ HipuDB.RecommendDocMetaData.COLUMN_IS_FAVORITE + INT_TYPE + COMMA_SEP
		+ HipuDB.RecommendDocMetaData.COLUMN_IMAGE + TEXT_TYPE + " )"
		;
	private static final String SQL_CREATE_RECOMMEND_DOC_TABLE_INDEX =
			"CREATE UNIQUE INDEX IF NOT EXISTS recommend_docs_index "
			+ " ON " +  HipuDB.RecommendDocMetaData.TABLE_NAME 
			+ "( " + HipuDB.RecommendDocMetaData.COLUMN_DOC_ID +  " )";					
	private static final String SQL_DELETE_ALL_RECOMMEND_DOCS_DATA = 
		"DROP TABLE IF EXISTS " + HipuDB.RecommendDocMetaData.TABLE_NAME;			
	
	/**
	 * SQLiteOpenHelper opens or creates "hipu.db" on the first getReadableDatabase or
	 * getWritableDatabase call rather than here; the null factory selects the default cursor.
	 */
	public HipuDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Tables are created before indexes because each index needs its table to exist already.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// An SQLException stops the remaining statements; it is printed and logged, and the method
		// returns without rethrowing.
		try{
			db.execSQL(SQL_CREATE_NEWS_META_TABLE);
			db.execSQL(SQL_CREATE_NEWS_CONTENT_TABLE);
			db.execSQL(SQL_CREATE_FAVORITE_DOC_TABLE);
			db.execSQL(SQL_CREATE_RECOMMEND_DOC_TABLE);
			db.execSQL(SQL_CREATE_NEWS_META_TABLE_INDEX);
			db.execSQL(SQL_CREATE_NEWS_CONTENT_INDEX);
			db.execSQL(SQL_CREATE_FAVORITE_DOC_TABLE_INDEX);
			db.execSQL(SQL_CREATE_RECOMMEND_DOC_TABLE_INDEX);
		}catch(SQLException e){
			e.printStackTrace();
			Log.e(LOG_TAG, "create table failed.");
		}
	}

	/**
	 * Drops all four tables whatever oldVersion and newVersion are, so cached, favorite and
	 * recommended documents are lost. Each table's indexes go with it, and onCreate then rebuilds
	 * everything. "IF EXISTS" keeps a missing table from aborting the sequence.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SQL_DELETE_ALL_DOC_META_DATA);
		db.execSQL(SQL_DELETE_ALL_DOC_CONTENT);
		db.execSQL(SQL_DELETE_ALL_FAVORITE_DOCS_DATA);
		db.execSQL(SQL_DELETE_ALL_RECOMMEND_DOCS_DATA);
		onCreate(db);
	}
	
    /**
     * SQLiteOpenHelper's default onDowngrade throws an exception. Delegating to onUpgrade lets an
     * older build open a newer file by wiping and rebuilding it.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	onUpgrade(db, oldVersion, newVersion);
    }	

}
