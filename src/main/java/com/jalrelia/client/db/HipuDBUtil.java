/*
 * Stores and reads news records in a local SQLite database through HipuDBHelper. Topic news
 * metadata goes in doc_meta, gzip-compressed article bodies in doc_content, and two per-document
 * lists in favorite_docs and recommend_docs. Public methods without a SQLiteDatabase parameter
 * open a writable database from the application context and close it before returning. The
 * overloads that take a database leave opening and closing to the caller. Read paths map cursor
 * rows to News objects by column position, write paths build ContentValues from News fields, and
 * purgeNewsData trims both document tables by deleting the lowest ids.
 */
package com.jalrelia.client.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.HipuConstants;
import com.jalrelia.client.data.News;
import com.jalrelia.client.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Has no instance state: calls share only the database file and the two table-selector constants
 * below.
 */
public class HipuDBUtil {
	/**
	 * Selector for the rec/fav methods: TYPE_FAVORITE routes to favorite_docs, and any other
	 * value, including TYPE_RECOMMEND, routes to recommend_docs.
	 */
	private static final int TYPE_FAVORITE = 0;
	private static final int TYPE_RECOMMEND = 1;
	 private static final String LOG_TAG = HipuDBUtil.class.getName();
	
	/**
	 * Trims content first, then metadata, on one handle before closing it; each purge catches its
	 * own SQLiteException, so a failure in the first still lets the second run.
	 */
	public static void purgeNewsData(){
		HipuDBHelper hipuDB = new HipuDBHelper(HipuApplication.getApplication().getBaseContext());
		SQLiteDatabase db = hipuDB.getWritableDatabase();
		
		if (db!=null){
			purgeNewsContent(db);
			purgeNewsMetaData(db);
			db.close();
		}
	}
	/**
	 * Only the _id column is read, because the row count and the first id are all the cutoff
	 * needs.
	 */
	private static void purgeNewsContent(SQLiteDatabase db){
		String[] columns = {"_id"};
		
		Cursor cursor = null;
		
		try{		
			cursor = db.query("doc_content" , columns, 
					null, null, null, null, null);
			
			if ((cursor != null) && cursor.moveToFirst()) {
				// The first returned row's _id is treated as the lowest id, and the cutoff below
				// assumes ids run without gaps from it.
				int count = cursor.getCount();
				int id_min = cursor.getInt(0);			
	
				// Closed early since only two numbers were needed; setting it to null keeps the
				// finally block from closing it a second time.
				cursor.close();
				cursor = null;
				
				Log.d(LOG_TAG, "in purge news: record count:" +  count + "   first record Id=" + id_min);
				
				// keep only the newest 6000 records
				if (count > HipuConstants.DB_MAX_CONTENT_KEEP_COUNT){				
					// Example: 10 rows with ids 5 to 14 and a keep count of 4 give 5 + 10 - 4 =
					// 11, so ids 5 to 10 are deleted and 11 to 14 stay.
					int id_max= id_min + count - HipuConstants.DB_MAX_CONTENT_KEEP_COUNT;
					// A cutoff of 1 or less has no positive id below it, so the delete is skipped.
					if (id_max > 1) {															
						// The cutoff is an int computed here rather than outside input, so it is
						// concatenated in without a bind argument.
						String sql = "delete from doc_content" + " where _id < " + id_max;						
						db.execSQL(sql);
					}
				}
			}	
		} catch (SQLiteException exp ) {
			exp.printStackTrace();
			//do nothing
		}
		finally {
			if (cursor !=null){
				cursor.close();
			}
		}
		
	}	
	/**
	 * Same steps as purgeNewsContent, applied to doc_meta with the metadata keep count.
	 */
	private static void purgeNewsMetaData(SQLiteDatabase db){
		String[] columns = {"_id"};
		
		Cursor cursor = null;
		
		try{		
			cursor = db.query("doc_meta" , columns, 
					null, null, null, null, null);
			
			if ((cursor != null) && cursor.moveToFirst()) {
				int count = cursor.getCount();
				int id_min = cursor.getInt(0);			
	
				cursor.close();
				cursor = null;
				
				Log.d(LOG_TAG, "in purge news: record count:" +  count + "   first record Id=" + id_min);
				
				// keep only the newest 2000 records
				if (count > HipuConstants.DB_MAX_META_DATA_KEEP_COUNT){				
					// Example: 2500 rows starting at id 1 with a keep count of 2000 give 1 + 2500
					// - 2000 = 501, deleting ids 1 to 500.
					int id_max= id_min + count - HipuConstants.DB_MAX_META_DATA_KEEP_COUNT;
					if (id_max > 1) {															
						String sql = "delete from doc_meta" + " where _id < " + id_max;						
						db.execSQL(sql);
					}
				}
			}	
		} catch (SQLiteException exp ) {
			exp.printStackTrace();
			//do nothing
		}
		finally {
			if (cursor !=null){
				cursor.close();
			}
		}
		
	}
	//for a given topic, there may be 0 or more "News" items.  This function will fetch all the news
	public static ArrayList<News> readTopicNewsList(int topic_id){
		// Returns null when the database can't be opened, when the topic has no rows, or when the
		// query throws; otherwise returns a list sized to the row count, in cursor order.
		HipuDBHelper hipuDB = new HipuDBHelper(HipuApplication.getApplication().getBaseContext());
		
		SQLiteDatabase db = hipuDB.getWritableDatabase();
		
		if (db==null)
			return null;
		
		ArrayList<News> news_list = null;
		
		int doc_count = 0; 
		
		// This column order fixes the indexes used by getString and getInt below, so adding or
		// moving a column means renumbering them.
		String[] columns = {"docid", "title", "category",
				"url", "date", "source", "image","comment_count", "like_count", "is_like", "is_favorite"};

		String selection = "topicid= ?";
		String[] selectionArgs = {String.valueOf(topic_id)};
				
		Cursor cursor = null;
		try{
			
			cursor = db.query("doc_meta" , columns, 
					selection, selectionArgs, null, null, null);
			
			if ((cursor != null) && cursor.moveToFirst()) {
				doc_count = cursor.getCount();
				if (news_list == null){
					news_list = new ArrayList<News>(doc_count);
				}	
				while (!cursor.isAfterLast()){
					News doc = new News();
					
					doc.docid = cursor.getString(0);
					doc.title = cursor.getString(1);
					doc.category = cursor.getString(2);
					doc.url = cursor.getString(3);
					doc.date = cursor.getString(4);
					doc.source = cursor.getString(5);
					// The image column is loaded into topicCoverImage, the field saveOneNewsMeta
					// writes to it.
					doc.topicCoverImage = cursor.getString(6);					
					doc.commentCount = cursor.getInt(7);
					doc.likeCount = cursor.getInt(8);
					// Only a stored 1 reads as true; 0, any other number, or NULL reads as false.
					doc.isLike = (cursor.getInt(9)==1)?true:false;
					doc.isFavorite = (cursor.getInt(10)==1)?true:false;
					
					news_list.add(doc);
					cursor.moveToNext();
				}
			}
		} catch (SQLiteException exp ) {
			exp.printStackTrace();
			//do nothing
		}
		finally {
			if (cursor !=null){
				cursor.close();
			}
		}
		
		// Closed after the finally block has already released the cursor.
		db.close();
		
		return news_list;
	}
	
	//insert a list of News for Topic [topic_id] into DB. 
	public static void saveTopicNewsList(int topic_id, LinkedList<News> news_list){
		
		HipuDBHelper hipuDB = new HipuDBHelper(HipuApplication.getApplication().getBaseContext());		
		SQLiteDatabase db = hipuDB.getWritableDatabase();
		if (db==null)
			return;
		
		// The transaction is marked successful before any insert, so endTransaction commits every
		// insert that ran; db.insert returns -1 on a failed row instead of throwing, and the loop
		// carries on.
		db.beginTransaction();
		db.setTransactionSuccessful();		
		
		for (int i=0; i<news_list.size(); i++){
			News each_doc = news_list.get(i);
			
			ContentValues contentVal = new ContentValues();
			
			// topicid comes from the argument, not from each News, which ties every row in the
			// list to this topic.
			contentVal.put("topicid", topic_id);
			
			contentVal.put("docid", each_doc.docid);
			contentVal.put("category", each_doc.category);
			contentVal.put("title", each_doc.title);
			contentVal.put("url", each_doc.url);
			contentVal.put("date", each_doc.date);
			contentVal.put("source", each_doc.source);
			// Writes the image field, while readTopicNewsList fills topicCoverImage from this same
			// column.
			contentVal.put("image", each_doc.image);			
			contentVal.put("comment_count", each_doc.commentCount);
			contentVal.put("like_count", each_doc.likeCount);
			// The flags go through the Boolean overload of put; readers count a flag as true only
			// when the stored value equals 1.
			contentVal.put("is_like", each_doc.isLike);
			contentVal.put("is_favorite", each_doc.isFavorite);
			
			db.insert("doc_meta", null, contentVal);
		}		
		// Commits because of the earlier success mark; the handle is closed only after that.
		db.endTransaction();
		db.close();
		
	}
	
	/**
	 * Inserts one row on a caller-owned database with no transaction or close, so the caller
	 * decides batching and lifetime; topicCoverImage, not image, goes into the image column.
	 */
	public static void saveOneNewsMeta(SQLiteDatabase db, int topic_id, News doc_meta_item){
		ContentValues contentVal = new ContentValues();
		
		
		contentVal.put("docid", doc_meta_item.docid);
		contentVal.put("topicid", topic_id);		
		contentVal.put("category", doc_meta_item.category);
		contentVal.put("comment_count", doc_meta_item.commentCount);
		contentVal.put("title", doc_meta_item.title);
		contentVal.put("url", doc_meta_item.url);
		contentVal.put("date", doc_meta_item.date);
		contentVal.put("source", doc_meta_item.source);
		contentVal.put("image", doc_meta_item.topicCoverImage);
		contentVal.put("like_count", doc_meta_item.likeCount);
		// The flags are stored as explicit 1 or 0, matching the == 1 test the readers apply.
		contentVal.put("is_like", doc_meta_item.isLike?1:0);
		contentVal.put("is_favorite", doc_meta_item.isFavorite?1:0);
		
		db.insert("doc_meta", null, contentVal);
	}
	
	//update the like state and like count of one news item of the given topic.
	public static void updateNewsLike(int topic_id, News doc_meta_item){
		HipuDBHelper hipuDB = new HipuDBHelper(HipuApplication.getApplication().getBaseContext());
		
		SQLiteDatabase db = hipuDB.getWritableDatabase();	
		if (db !=  null){
			// Table and column names are formatted in as literals, and only the values are bound,
			// in the order is_like, like_count, topicid, docid.
			String sql = String.format("update %s set %s=?, %s=? where %s=? AND %s=?",
					"doc_meta", "is_like", "like_count", "topicid", "docid");
			Object[] bindArgs = {doc_meta_item.isLike?1:0, doc_meta_item.likeCount,
					topic_id, String.valueOf(doc_meta_item.docid)};
			
			Log.v(LOG_TAG, sql);
	
			try {
				// execSQL reports no row count, so a topic and docid pair with no matching row
				// changes nothing and raises no error.
				db.execSQL(sql, bindArgs);
			} catch (Exception e) {				
				e.printStackTrace();
				Log.v(LOG_TAG, "update topic doc meta failed.");
			}
			// Closed whether or not the update threw, because the catch block doesn't return.
			db.close();
		}
	}
	
	//this function will fetch the meta data for one news item. 	
	public static News readOneNewsMetaData(SQLiteDatabase db, String docid){
		// Uses the caller's database and leaves it open; returns null when nothing matches or the
		// query throws, and when several rows share the docid only the first returned one is read.
		News document = null;
		
		String[] columns = {"docid", "title", "category",
				"url", "date", "source", "image","comment_count", "like_count", "is_like", "is_favorite"};
			
		String selection = "docid= ?";
		String[] selectionArgs = {docid};
		
		Cursor cursor = null;
		
		try {
			cursor = db.query("doc_meta" , columns, 
					selection, selectionArgs, null, null, null);
			if ((cursor != null) && cursor.moveToFirst()) {
				document = new News();
				document.docid = cursor.getString(0);
				document.title = cursor.getString(1);
				document.category = cursor.getString(2);
				document.url = cursor.getString(3);
				document.date = cursor.getString(4);
				document.source = cursor.getString(5);
				document.topicCoverImage = cursor.getString(6);					
				document.commentCount = cursor.getInt(7);
				document.likeCount = cursor.getInt(8);
				document.isLike = (cursor.getInt(9)==1)?true:false;
				document.isFavorite = (cursor.getInt(10)==1)?true:false;			
			}
		} catch (SQLiteException exp ) {
			exp.printStackTrace();
			//do nothing
		}
		finally {
			if (cursor !=null){
				cursor.close();
			}
		}
		return document;
	}
	
	//this function will remove the meta data for one news item. 	
	public static void removeOneNewsMetaData(String docid){
		HipuDBHelper hipuDB = new HipuDBHelper(HipuApplication.getApplication().getBaseContext());
		
		SQLiteDatabase db = hipuDB.getWritableDatabase();	
		if (db !=  null){
			// Deletes every doc_meta row with this docid, whatever its topicid.
			String sql = String.format("delete from %s where %s = ?", "doc_meta", "docid");			
			
			Log.v(LOG_TAG, sql);
	
			try {
				db.execSQL(sql, new Object[] {String.valueOf(docid)});
			} catch (Exception e) {				
				e.printStackTrace();
				Log.v(LOG_TAG, "remove favorite records failed.");
			}
			db.close();
		}		
		
	}	
	
	//fetch the content for the given news item.
	public static News readOneNewsContent(SQLiteDatabase db, String docid){
		// A null or empty docid returns null before any query; any other docid yields a News
		// object.
		if ((docid == null) || (docid.length() < 1 ))
			return null;
		
		// Created before the query, so a missing row or a decode failure still returns this
		// object, with its fields unset.
		News news_item = new News();
		
		String[] columns = {"recommend_channels", "content"};
			
		String selection = "docid= ?";
		String[] selectionArgs = {docid};
		
		Cursor cursor = null;
		
		try {
			cursor = db.query("doc_content" , columns, 
					selection, selectionArgs, null, null, null);
			
			if ((cursor != null) && cursor.moveToFirst()) {
				try {
					news_item.recommendChannels = cursor.getString(0);
										
					// The blob holds the gzip bytes written by saveOneNewsContent; decompression
					// and UTF-8 decoding run as one stream.
					GZIPInputStream zis = new GZIPInputStream(new ByteArrayInputStream(cursor.getBlob(1)));
					 
					int size = 0;
					char[] buffer = new char[512];
					StringBuilder builder = new StringBuilder(); //the stored content is UTF-8 encoded
					Reader reader = new InputStreamReader(zis, "UTF-8");
					
					// read returns -1 at end of stream, which ends the loop; each chunk of up to
					// 512 chars is appended in order.
					while ((size = reader.read(buffer)) > 0) {
						  builder.append(buffer, 0, size);
					   }
					zis.close();
					
					news_item.content = builder.toString();
				} catch (IOException exe) {
					// On an IOException, such as a blob that isn't gzip data, content stays unset
					// while recommendChannels has already been filled.
					exe.printStackTrace();
				} 
				
			}
		} catch (SQLiteException exp ) {
			//do nothing
		}
		finally {
			if (cursor !=null){
				cursor.close();
			}
		}
		
		return news_item;		
	}	
	
	//this function will only save one news's content (gzip compressed).
	public static void saveOneNewsContent(SQLiteDatabase db, String docid, String content, String rc){
		// A null content writes nothing, so recommend channels alone are never stored.
		if (content != null   ){
			//write the content into sqlite
			ContentValues contentVal = new ContentValues();
			
			contentVal.put("docid", docid);
			
			// If compression throws, the exception is swallowed and the replace below still runs
			// with only docid set.
			try {
				 ByteArrayOutputStream out = new ByteArrayOutputStream();
				 GZIPOutputStream zos = new GZIPOutputStream(out);				
				 
				 // getBytes uses the platform default charset, which on Android is UTF-8, the
				 // charset readOneNewsContent decodes with.
				 zos.write(content.getBytes());
			     // Closing the gzip stream writes its trailer, so toByteArray must come after this
			     // line to get a complete archive.
			     zos.close();

			    byte [] ret_val = out.toByteArray();
			    				
				 contentVal.put("content", ret_val);
			     contentVal.put("recommend_channels", rc);
				
			} catch (Exception e){
				
			}
			
			// replace removes a row that conflicts on a unique or primary-key constraint and
			// inserts this one, where insert would fail on the conflict.
			db.replace("doc_content", null, contentVal);		
		}		
	}	
	
	
	/********** Favorite and Recommended News *****************/
	
	/********************************************************
	 *                      save to db
	 ********************************************************/
	
		
	//save recommended news doc - one at a time
	public static void saveRecommendDoc(News new_doc){
		// Inserts without the duplicate check that saveRecommendDocList applies.
		saveRecAndFavDoc(new_doc, TYPE_RECOMMEND);
	}
	
	//save favorite news doc - one at a time
	public static void saveFavoriteDoc(News new_doc){
		//Note here we want to store news (i.e. doc meta) , instead of news content into db
		saveRecAndFavDoc(new_doc, TYPE_FAVORITE);
	}
	
	//save recommend list
	public static void saveRecommendDocList(LinkedList<News> rec_doc_list){
		// Skips any docid already present in recommend_docs.
		saveRecAndFavDocList(rec_doc_list, TYPE_RECOMMEND);
	}	
	/**
	 * Skips any docid already present in favorite_docs.
	 */
	public static void saveFavoriteDocList(LinkedList<News> fav_doc_list){
		saveRecAndFavDocList(fav_doc_list, TYPE_FAVORITE);
	}	
	//save the list, one row at a time. 
	public static void saveRecAndFavDocList(LinkedList<News> rec_fav_doc_list, int table_oper_type){
		// Opens its own handle; the list is inserted in one transaction marked successful up
		// front, so every insert that ran is committed.
		HipuDBHelper hipuDB = new HipuDBHelper(HipuApplication.getApplication().getBaseContext());
		SQLiteDatabase db = hipuDB.getWritableDatabase();
		if (db==null)
			return;
		
		if (rec_fav_doc_list == null)
			return;
		db.beginTransaction();
		db.setTransactionSuccessful();		
		
		for (int i=0; i<rec_fav_doc_list.size(); i++){
			News each_doc = rec_fav_doc_list.get(i);
			
			//first check if the news is already in favorite (or recommended)
			boolean is_ok_to_save =  false;
			// The check uses the same handle inside the open transaction, so rows inserted earlier
			// in this loop count, and a docid repeated in the list is saved only once.
			if (table_oper_type == TYPE_FAVORITE){
				is_ok_to_save = (!isDocAlreadyFavorited (db, each_doc.docid));
			} else {
				is_ok_to_save =  (!isDocAlreadyRecommended (db, each_doc.docid));
			}
			
			if (is_ok_to_save){
				//then we should save it into DB
				ContentValues contentVal = new ContentValues();
												
				contentVal.put("docid", each_doc.docid);			
				contentVal.put("title", each_doc.title);				
				contentVal.put("comment_count", each_doc.commentCount);
				contentVal.put("date", each_doc.date);
				contentVal.put("source", each_doc.source);				
				contentVal.put("image", each_doc.image);
				contentVal.put("like_count", each_doc.likeCount);
				// Stored through the Boolean overload of put, and read back as true only when the
				// value equals 1.
				contentVal.put("is_like", each_doc.isLike);
				contentVal.put("is_favorite", each_doc.isFavorite);
				
				if (table_oper_type == TYPE_FAVORITE){
					db.insert("favorite_docs", null, contentVal);
				} else {
					db.insert("recommend_docs", null, contentVal);
				}				
			}	
		}		
		db.endTransaction();
		db.close();
	}
	
	//save recommended news or favorite news
	public static void saveRecAndFavDoc(News doc_meta_item, int table_oper_type){
		// A single insert with no duplicate check and no transaction; calling it twice for one
		// docid adds two rows.
		HipuDBHelper hipuDB = new HipuDBHelper(HipuApplication.getApplication().getBaseContext());
		SQLiteDatabase db = hipuDB.getWritableDatabase();
		if (db == null){
			return ;
		}			
		
		ContentValues contentVal = new ContentValues();
						
		contentVal.put("docid", doc_meta_item.docid);			
		contentVal.put("title", doc_meta_item.title);				
		contentVal.put("comment_count", doc_meta_item.commentCount);
		contentVal.put("date", doc_meta_item.date);
		contentVal.put("source", doc_meta_item.source);				
		contentVal.put("image", doc_meta_item.image);
		contentVal.put("like_count", doc_meta_item.likeCount);
		contentVal.put("is_like", doc_meta_item.isLike);
		contentVal.put("is_favorite", doc_meta_item.isFavorite);
		
		if (table_oper_type == TYPE_FAVORITE){
			db.insert("favorite_docs", null, contentVal);
		} else {
			db.insert("recommend_docs", null, contentVal);
		}
		
		db.close();		
	}
	
	
	/********************************************************
	 *                     read from db
	 ********************************************************/	
	
	//check if a given docid already in the recommended table.
	public static boolean isDocAlreadyRecommended(String docid){
		// Opens and closes its own handle; when the database can't be opened, the result is false,
		// the same as not found.
		HipuDBHelper hipuDB = new HipuDBHelper(HipuApplication.getApplication().getBaseContext());		
		SQLiteDatabase db = hipuDB.getWritableDatabase();
		
		if (db==null)
			return false;
		boolean ret_val =  isDocAlreadyRecommended( db, docid);
		db.close();
		return ret_val;
	}
	
	
	//if one news is already recommended.
	public static boolean isDocAlreadyRecommended(SQLiteDatabase db, String docid){
		// count(*) always yields one row, so the result is true exactly when the count is above
		// zero; a failed query leaves it false.
		Cursor cursor = null;
		boolean result = false;
		try{		
			String sql = String.format("select count(*) from %s where %s = ?", "recommend_docs", "docid");	
			Log.v(LOG_TAG, sql);
			// String.valueOf turns a null docid into the text null, so that text is what gets
			// matched.
			cursor = db.rawQuery(sql, new String[] {String.valueOf(docid)});
		
			if (cursor != null &&  cursor.getCount() > 0){			
				cursor.moveToFirst();
				int res = cursor.getInt(0);
				if (res>0)
					result = true;
			}
		}catch (SQLiteException exp ) {
			exp.printStackTrace();
			// do nothing
		}
		finally {
			if (cursor != null ){
				cursor.close();
			}
		}
		return result;
	}	

	//check if a given docid already in the favorite table.
	public static boolean isDocAlreadyFavorited(String docid){
		// Opens and closes its own handle; when the database can't be opened, it returns false,
		// the same as not found.
		HipuDBHelper hipuDB = new HipuDBHelper(HipuApplication.getApplication().getBaseContext());		
		SQLiteDatabase db = hipuDB.getWritableDatabase();
		
		if (db==null)
			return false;
		boolean ret_val =  isDocAlreadyFavorited( db, docid);
		db.close();
		return ret_val;
	}	
	
	/**
	 * The same count query as isDocAlreadyRecommended, run against favorite_docs on the caller's
	 * handle, which stays open.
	 */
	public static boolean isDocAlreadyFavorited(SQLiteDatabase db, String docid){
		Cursor cursor = null;
		boolean result = false;
		try{		
			String sql = String.format("select count(*) from %s where %s = ?", "favorite_docs", "docid");
			
			Log.v(LOG_TAG, sql);
			cursor = db.rawQuery(sql, new String[] {String.valueOf(docid)});
			if (cursor != null &&  cursor.getCount() > 0){			
				cursor.moveToFirst();
				int res = cursor.getInt(0);
				if (res>0)
					result = true;
			}
		}catch (SQLiteException exp ) {
			exp.printStackTrace();
		}
		finally {
			if (cursor != null ){
				cursor.close();
			}
		}
		return result;		
	}			
	
	
	/**
	 * Deletes every recommend_docs row with this docid, so duplicates from saveRecommendDoc all
	 * go.
	 */
	public static void removeRecommendedDoc(String docid){
		HipuDBHelper hipuDB = new HipuDBHelper(HipuApplication.getApplication().getBaseContext());		
		SQLiteDatabase db = hipuDB.getWritableDatabase();
		if (db ==  null){
			return;
		}
		
		String sql = String.format("delete from %s where %s = ?", "recommend_docs", "docid");
		Log.v(LOG_TAG, sql);
		try {
			db.execSQL(sql, new Object[] {String.valueOf(docid)});
		}  catch (Exception e) {
			e.printStackTrace();
			Log.v(LOG_TAG, "remove favorite records failed.");
		}
		
		db.close();
	}
	/**
	 * Deletes every favorite_docs row with this docid, so duplicates from saveFavoriteDoc all go.
	 */
	public static void removeFavoriteDoc(String docid){		
		HipuDBHelper hipuDB = new HipuDBHelper(HipuApplication.getApplication().getBaseContext());		
		SQLiteDatabase db = hipuDB.getWritableDatabase();
		if (db ==  null){
			return;
		}
		
		String sql = String.format("delete from %s where %s = ?", "favorite_docs", "docid");
		Log.v(LOG_TAG, sql);
		try {
			db.execSQL(sql, new Object[] {String.valueOf(docid)});
		}  catch (Exception e) {
			e.printStackTrace();
			Log.v(LOG_TAG, "remove favorite records failed.");
		}
		
		db.close();
	}
	
	/**
	 * A delete with no where clause empties recommend_docs.
	 */
	public static void clearRecommendedDocs(){
		HipuDBHelper hipuDB = new HipuDBHelper(HipuApplication.getApplication().getBaseContext());		
		SQLiteDatabase db = hipuDB.getWritableDatabase();
		if (db ==  null){
			return;
		}
		
		
		String sql = String.format("delete from %s ","recommend_docs" );
		Log.v(LOG_TAG, sql);
		try {
			db.execSQL(sql);
		}  catch (Exception e) {
			e.printStackTrace();
			Log.v(LOG_TAG, "clear favorite records failed.");
		}
		
		db.close();
	}
	
	/**
	 * A delete with no where clause empties favorite_docs.
	 */
	public static void clearFavoriteDocs(){
		HipuDBHelper hipuDB = new HipuDBHelper(HipuApplication.getApplication().getBaseContext());		
		SQLiteDatabase db = hipuDB.getWritableDatabase();
		if (db ==  null){
			return;
		}
		
		String sql = String.format("delete from %s ", "favorite_docs");
		Log.v(LOG_TAG, sql);
		try {
			db.execSQL(sql);
		}  catch (Exception e) {
			e.printStackTrace();
			Log.v(LOG_TAG, "clear favorite records failed.");
		}
		
		db.close();
	}	
	
	//fetch (up to count_limit) of recommended news in list_seek_id position. 
	//return up to [count_limit] records fetched
	public static LinkedList<News> readRecommendDocs(int list_seek_id, int count_limit){
		// Pages through recommend_docs starting at the zero-based row list_seek_id.
		return readRecAndFavDocs (list_seek_id, count_limit, TYPE_RECOMMEND);
	}
	//fetch (up to count_limit) of favorite news in list_seek_id position. 
	public static LinkedList<News> readFavoriteDocs(int list_seek_id, int count_limit){
		// Pages through favorite_docs starting at the zero-based row list_seek_id.
		return readRecAndFavDocs (list_seek_id, count_limit, TYPE_FAVORITE);
	}
	
	/**
	 * Returns null only when the database can't be opened; otherwise returns a list of at most
	 * count_limit items.
	 */
	public static LinkedList<News> readRecAndFavDocs(int list_seek_id, int count_limit, int table_oper_type){
		HipuDBHelper hipuDB = new HipuDBHelper(HipuApplication.getApplication().getBaseContext());		
		SQLiteDatabase db = hipuDB.getWritableDatabase();
		
		if (db==null)
			return null;
		
		// Created up front, so a seek past the end or a query that throws returns an empty list
		// rather than null.
		LinkedList<News> news_list = new LinkedList<News>();
		
		String[] columns = {"docid", "title", "date", 
				"source", "image","comment_count", 
				"like_count", "is_like", "is_favorite"};

		
		Cursor cursor = null;
		try
		{
			if (table_oper_type == TYPE_FAVORITE) {
				// No ordering is requested, so pages from separate calls line up only as long as
				// the table returns its rows in a stable order.
				cursor = db.query("favorite_docs" , columns, 
						null, new String[]{}, null, null, null);
			} else {
				cursor = db.query("recommend_docs" , columns, 
					null, new String[]{}, null, null, null);
			}
			
			// moveToPosition returns false for a negative index or one at or past the row count,
			// which leaves the list empty.
			if (cursor != null && cursor.moveToPosition(list_seek_id)) {
				
				int fetched_count = 0;
			
				// Example: with 25 rows, a seek of 20 and a limit of 10 return rows 20 to 24,
				// which is 5 items; a limit of 0 returns none.
				while (!cursor.isAfterLast() && (fetched_count < count_limit) ){
					
					News doc = new News();
					
					doc.docid = cursor.getString(0);
					doc.title = cursor.getString(1);				
					doc.date = cursor.getString(2);
					
					doc.source = cursor.getString(3);
					doc.image = cursor.getString(4);					
					doc.commentCount = cursor.getInt(5);
					doc.likeCount = cursor.getInt(6);
					doc.isLike = (cursor.getInt(7)==1)?true:false;
					doc.isFavorite = (cursor.getInt(8)==1)?true:false;
					
					news_list.add(doc);
					
					cursor.moveToNext();
					
					fetched_count++;
				}
			}
		} catch (SQLiteException exp ) {
			exp.printStackTrace();
			//do nothing
		}
		finally {
			if (cursor !=null){
				cursor.close();
			}
		}
		
		// Closed after the cursor, on every path that got a database.
		db.close();
		
		return news_list;
	}
	
}
