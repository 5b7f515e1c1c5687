/*
 * Holds the table and column names for the four SQLite tables that HipuDBHelper concatenates into
 * its CREATE TABLE and CREATE INDEX statements, so the schema and any queries that use these
 * constants share one spelling of each name. Each nested class implements BaseColumns, which adds
 * the "_id" column name used as the autoincrement primary key.
 */
package com.jalrelia.client.db;

import android.provider.BaseColumns;

public abstract class HipuDB {

	/**
	 * Cached document metadata; the only table with topic, url and category columns. The helper
	 * indexes it uniquely on topic id plus doc id, so one doc id may appear once per topic.
	 */
	public static abstract class DocMetaData implements BaseColumns{
		public static final String TABLE_NAME = "doc_meta";
		
		public static final String COLUMN_DOC_ID = "docid";
		public static final String COLUMN_TOPIC_ID = "topicid";
		public static final String COLUMN_URL = "url";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_SOURCE = "source";
		public static final String COLUMN_CATEGORY = "category";
		public static final String COLUMN_DATE = "date";
		public static final String COLUMN_COMMENT = "comment_count";
		public static final String COLUMN_IMAGE = "image";
		/**
		 * Both flag columns are created as INTEGER, since SQLite has no boolean type.
		 */
		public static final String COLUMN_IS_LIKE = "is_like";
		public static final String COLUMN_LIKE = "like_count";
		public static final String COLUMN_IS_FAVORITE = "is_favorite";
	}
	
	/**
	 * Document bodies, one row per doc id through a unique index; content is declared as a blob
	 * column.
	 */
	public static abstract class DocContent implements BaseColumns{
		public static final String TABLE_NAME = "doc_content";
		
		public static final String COLUMN_DOC_ID = "docid";
		public static final String COLUMN_RECOMMEND_CHANNEL = "recommend_channels";
		public static final String COLUMN_CONTENT = "content";
		
	}
	/**
	 * Same columns as DocMetaData without topic, url and category; unique on doc id alone.
	 */
	public static abstract class FavoriteDocMetaData implements BaseColumns{
		public static final String TABLE_NAME = "favorite_docs";

		public static final String COLUMN_DOC_ID = "docid";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_SOURCE = "source";
		public static final String COLUMN_DATE = "date";
		public static final String COLUMN_COMMENT = "comment_count";
		public static final String COLUMN_IMAGE = "image";
		public static final String COLUMN_IS_LIKE = "is_like";
		public static final String COLUMN_LIKE = "like_count";
		public static final String COLUMN_IS_FAVORITE = "is_favorite";
	}
	
	/**
	 * Same column set as FavoriteDocMetaData but kept in a separate table with its own unique doc
	 * id index.
	 */
	public static abstract class RecommendDocMetaData implements BaseColumns{
		public static final String TABLE_NAME = "recommend_docs";
		
		public static final String COLUMN_DOC_ID = "docid";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_SOURCE = "source";
		public static final String COLUMN_DATE = "date";
		public static final String COLUMN_COMMENT = "comment_count";
		public static final String COLUMN_IMAGE = "image";
		public static final String COLUMN_IS_LIKE = "is_like";
		public static final String COLUMN_LIKE = "like_count";
		public static final String COLUMN_IS_FAVORITE = "is_favorite";
	}
}
