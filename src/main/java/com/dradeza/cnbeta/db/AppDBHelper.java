/*
 * Stores the reader's local data in one SQLite database: cached article summaries, favourite and
 * read marks, the user's own comments and download records. Every public method runs its
 * statements on the single connection held in db, which the constructor opens through the nested
 * SQLiteOpenHelper subclass and close() releases. Single-record writes share one pattern: an add
 * method first queries for a row with the same key, then calls the matching update or insert
 * method, so writes made through add keep one row per key. Paged reads turn a zero-based page
 * number into LIMIT/OFFSET and map each cursor row to a model object through a shared
 * cursor-reading helper, while any schema version change drops every table and recreates it empty.
 */
package com.dradeza.cnbeta.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dradeza.cnbeta.model.ArticleEntity;
import com.dradeza.cnbeta.model.ArticleEntityList;
import com.dradeza.cnbeta.model.DownloadInfo;
import com.dradeza.cnbeta.model.DownloadInfoList;
import com.dradeza.cnbeta.model.MyCommentsEntity;
import com.dradeza.cnbeta.model.MyCommentsEntityList;

public class AppDBHelper {

	public static final String DATABASE_NAME		= "cnBetaReader.db";
	/**
	 * Raising this number makes the open helper run onUpgrade on an existing install, and that
	 * drops all five tables, so every cached article, mark, comment and download row is lost.
	 */
	public static final int DATABASE_VERSION		= 5;
	/**
	 * Rows in the favour, read and comment tables point at articles by article id, and the joined
	 * page queries below match those ids against t_article.id.
	 */
	public static final String TABLE_ARTICLE		= "t_article";
	public static final String TABLE_FAVOR			= "t_favor";
	public static final String TABLE_READED			= "t_readed";
	public static final String TABLE_COMMENTED		= "t_commented";

	/**
	 * Every article lookup, update and delete filters on this column, although the schema declares
	 * it only NOT NULL and not unique.
	 */
	public static final String ARTICLE_KEY_ID				= "id";
	public static final String ARTICLE_KEY_TITLE				= "title";			//文章标题
	public static final String ARTICLE_KEY_PUBTIME			= "publishtime";			//文章发布时间
	public static final String ARTICLE_KEY_CMTTIMES			= "commenttimes";			//文章评论总数
	public static final String ARTICLE_KEY_READTIMES			= "readtimes";			//文章阅读次数
	public static final String ARTICLE_KEY_RECMDTIMES			= "recmdtimes";		//文章推荐次数
	public static final String ARTICLE_KEY_SCORETIMES			= "scoretimes";		//文章评分次数
	public static final String ARTICLE_KEY_EVENT_SCORE		= "eventscore";		//文章事件得分
	public static final String ARTICLE_KEY_QUALITY_SCORE		= "qualityscore";	//文章质量得分
	public static final String ARTICLE_KEY_CATID				= "catid";			//文章栏目ID
	public static final String ARTICLE_KEY_CATNAME			= "catname";			//文章栏目名称
	public static final String ARTICLE_KEY_CATIMAGE			= "catimage";			//文章栏目图标URL
	public static final String ARTICLE_KEY_CONTENT			= "content";				//文章摘要

	public static final String FAVOR_KEY_ID				= "id";
	/**
	 * Holds System.currentTimeMillis() from the last add or update, and getPagesFavoredArticles
	 * sorts on it descending so the latest favourite comes first.
	 */
	public static final String FAVOR_KEY_TIME			= "time";
	
	public static final String READED_KEY_ID			= "id";
	/**
	 * Holds System.currentTimeMillis() from the last add or update, and getPagesReadededArticles
	 * sorts on it descending so the latest read comes first.
	 */
	public static final String READED_KEY_TIME			= "time";

	/**
	 * Column named id but holding the article id rather than a row id; one article can have
	 * several comment rows because comments are only ever inserted.
	 */
	public static final String COMMENTED_KEY_ARTICLEID	= "id";
	public static final String COMMENTED_KEY_CONTENT	= "content";
	public static final String COMMENTED_KEY_TIME		= "time";

	/**
	 * Download rows are found, updated and deleted by the appkey column, which carries
	 * DownloadInfo.strSkinId; the autoincrement id is never read back into a DownloadInfo.
	 */
	public static final String TABLE_DOWNLOAD					= "r_downloaded";
	public static final String DOWNLOAD_KEY_ID					= "id";
	public static final String DOWNLOAD_KEY_COOKIE				= "cookie";
	public static final String DOWNLOAD_KEY_APPKEY				= "appkey";
	public static final String DOWNLOAD_KEY_APPTITLE			= "apptitle";
	public static final String DOWNLOAD_KEY_PKGNAME				= "pkgname";
	public static final String DOWNLOAD_KEY_PKGVERSION			= "pkgversion";
	public static final String DOWNLOAD_KEY_FILENAME			= "filename";
	public static final String DOWNLOAD_KEY_FILESIZE			= "filesize";
	public static final String DOWNLOAD_KEY_DOWNLOADED_SIZE		= "downloadedsize";
	public static final String DOWNLOAD_KEY_DOWNDATE			= "downloaddate";
	public static final String DOWNLOAD_KEY_FILEURL				= "fileurl";
	public static final String DOWNLOAD_KEY_FILEPATH			= "filepath";
	/**
	 * Stores DownloadInfo status constants as written; getAllDownloadList remaps some of them on
	 * the way out.
	 */
	public static final String DOWNLOAD_KEY_STATUS				= "status";
	/**
	 * Stored as 1 for true and 0 for false by getDownloadContentValues, and read back as true only
	 * for 1.
	 */
	public static final String DOWNLOAD_KEY_WIFIDOWNLOAD		= "wifidownload";
	

	/**
	 * Projection used by addArticle for its existence check; its order need not match the table
	 * because every reader looks columns up by name.
	 */
	private static final String[] ARTICLE_COLS = new String[]{
		ARTICLE_KEY_ID, ARTICLE_KEY_TITLE,	ARTICLE_KEY_PUBTIME, ARTICLE_KEY_CMTTIMES,
		ARTICLE_KEY_READTIMES, ARTICLE_KEY_RECMDTIMES, ARTICLE_KEY_SCORETIMES, ARTICLE_KEY_EVENT_SCORE,
		ARTICLE_KEY_QUALITY_SCORE, ARTICLE_KEY_CATID, ARTICLE_KEY_CATIMAGE, ARTICLE_KEY_CATNAME, ARTICLE_KEY_CONTENT
	};
	
	/**
	 * Projections for the favour and read existence checks in the add and is methods.
	 */
	private static final String[] FAVOR_COLS = new String[]{FAVOR_KEY_ID, FAVOR_KEY_TIME};
	private static final String[] READED_COLS = new String[]{READED_KEY_ID, READED_KEY_TIME};
	/**
	 * Projection for getAllDownloadList and addDownloadInfo; any column the reader looks up by
	 * name must be listed here, since getColumnIndex only sees projected columns.
	 */
	private static final String[] DOWNLOAD_COLS = new String[]{
		DOWNLOAD_KEY_ID,	DOWNLOAD_KEY_COOKIE,		DOWNLOAD_KEY_APPKEY,		DOWNLOAD_KEY_APPTITLE,
		DOWNLOAD_KEY_PKGNAME,	DOWNLOAD_KEY_PKGVERSION,	DOWNLOAD_KEY_FILENAME,		DOWNLOAD_KEY_FILESIZE,
		DOWNLOAD_KEY_DOWNDATE,	DOWNLOAD_KEY_DOWNLOADED_SIZE,	DOWNLOAD_KEY_FILEURL,	DOWNLOAD_KEY_FILEPATH,
		DOWNLOAD_KEY_STATUS,	DOWNLOAD_KEY_WIFIDOWNLOAD
	};

	/**
	 * IF NOT EXISTS lets onCreate run again right after onUpgrade's drops, and on a database where
	 * some tables already exist, without failing on the surviving tables.
	 */
	private static final String TABLE_ARTICLE_CREATE_SQL =
			"CREATE TABLE IF NOT EXISTS "
			+ " " + TABLE_ARTICLE + "("
			+ " " + ARTICLE_KEY_ID + " INTEGER NOT NULL,"
			+ " " + ARTICLE_KEY_TITLE + " VARCHAR(128),"
			+ " " + ARTICLE_KEY_PUBTIME + " VARCHAR(64),"
			+ " " + ARTICLE_KEY_CMTTIMES + " INTEGER,"
			+ " " + ARTICLE_KEY_READTIMES + " INTEGER,"
			+ " " + ARTICLE_KEY_RECMDTIMES + " INTEGER,"
			+ " " + ARTICLE_KEY_SCORETIMES + " INTEGER,"
			+ " " + ARTICLE_KEY_EVENT_SCORE + " INTEGER,"
			+ " " + ARTICLE_KEY_QUALITY_SCORE + " INTEGER,"
			+ " " + ARTICLE_KEY_CATID + " VARCHAR(64),"
			+ " " + ARTICLE_KEY_CATIMAGE + " VARCHAR(1024),"
			+ " " + ARTICLE_KEY_CATNAME + " VARCHAR(64),"
			+ ARTICLE_KEY_CONTENT + " VARCHAR(256)"
			
			+ " " + ")";
	/**
	 * Each DELETE statement empties a table but keeps its schema; deleteTables runs all five and
	 * deleteAllFavorInfo runs the favour one.
	 */
	private static final String TABLE_ARTICLE_DELETE_SQL
			= "DELETE FROM " + TABLE_ARTICLE;

	private static final String TABLE_FAVOR_CREATE_SQL =
			"CREATE TABLE IF NOT EXISTS "
					+ " " + TABLE_FAVOR + "("
					+ " " + FAVOR_KEY_ID + " INTEGER NOT NULL,"
					+ " " + FAVOR_KEY_TIME + " INTEGER"
					+ " " + ")";
	private static final String TABLE_FAVOR_DELETE_SQL
			= "DELETE FROM " + TABLE_FAVOR;
	
	private static final String TABLE_READED_CREATE_SQL =
			"CREATE TABLE IF NOT EXISTS "
					+ " " + TABLE_READED + "("
					+ " " + READED_KEY_ID + " INTEGER NOT NULL,"
					+ " " + READED_KEY_TIME + " INTEGER"
					+ " " + ")";
	private static final String TABLE_READED_DELETE_SQL
			= "DELETE FROM " + TABLE_READED;
	
	private static final String TABLE_COMMENTED_CREATE_SQL =
			"CREATE TABLE IF NOT EXISTS "
					+ " " + TABLE_COMMENTED + "("
					+ " " + COMMENTED_KEY_ARTICLEID + " INTEGER NOT NULL,"
					+ " " + COMMENTED_KEY_CONTENT + " VARCHAR(1024),"
					+ COMMENTED_KEY_TIME + " INTENGER " + " )";
	private static final String TABLE_COMMENTED_DELETE_SQL
			= "DELETE FROM " + TABLE_COMMENTED;

	/**
	 * SQLite assigns the AUTOINCREMENT id itself; getDownloadContentValues never puts it, so each
	 * insert gets a fresh id and updates leave it unchanged.
	 */
	private static final String TABLE_DOWNLOAD_CREATE_SQL = 
			"CREATE TABLE IF NOT EXISTS "
					+ " " + TABLE_DOWNLOAD + "("
					+ " " + DOWNLOAD_KEY_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " " + DOWNLOAD_KEY_COOKIE + " INTENGER ,"
					+ DOWNLOAD_KEY_APPKEY + " VARCHAR(256) NOT NULL,"
					+ " " + DOWNLOAD_KEY_PKGNAME + " VARCHAR(64),"
					+ " " + DOWNLOAD_KEY_PKGVERSION + " INTEGER,"
					+ " " + DOWNLOAD_KEY_APPTITLE + " VARCHAR(256) NOT NULL,"
					+ " " + DOWNLOAD_KEY_FILENAME + " VARCHAR(256),"
					+ " " + DOWNLOAD_KEY_FILESIZE + " INTEGER,"
					+ " " + DOWNLOAD_KEY_DOWNLOADED_SIZE + " INTEGER,"
					+ " " + DOWNLOAD_KEY_DOWNDATE + " INTEGER,"
					+ " " + DOWNLOAD_KEY_FILEURL + " VARCHAR(256),"
					+ " " + DOWNLOAD_KEY_FILEPATH + " VARCHAR(256),"
					+ DOWNLOAD_KEY_STATUS + " INTEGER,"
					+ DOWNLOAD_KEY_WIFIDOWNLOAD + " INTEGER)";
			
	private static final String TABLE_DOWNLOAD_DELETE_SQL
					= "DELETE FROM " + TABLE_DOWNLOAD;


	/**
	 * dbOpenHelper manages the database file and db is the connection every method shares; both
	 * are set once in the constructor and released by close().
	 */
	private final DBOpenHelper dbOpenHelper;
	private SQLiteDatabase db;

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param context
	 *            the Context within which to work
	 */
	public AppDBHelper(Context context) {

		// Opening in the constructor means the first call to any method already has a connection;
		// the first getWritableDatabase on a device creates the file and runs onCreate, or runs
		// onUpgrade when the stored version is older.
		this.dbOpenHelper = new DBOpenHelper(context);
		open();
	}
	
	public boolean isOpen() {
		
		return db.isOpen();
	}

	/**
	 * 打开数据库连接
	 */
	private void open() {

		// Asks the helper only when there is no connection or it was closed, so a second call
		// reuses the current connection instead of opening another.
		if (db == null || !db.isOpen()) {
			if (dbOpenHelper != null) {
				db = dbOpenHelper.getWritableDatabase();
			}
		}
	}

	/**
	 * 关闭数据库连接
	 */
	public void close() {

		// Closing the helper closes the database it handed out; afterwards the methods that check
		// isOpen return their failure values instead of running.
		if (dbOpenHelper != null) {
			dbOpenHelper.close();
		}
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Empties all five tables in a fixed order; if one statement throws, the later tables keep
	 * their rows and the exception is only printed.
	 */
	public void deleteTables() {
		
		try {
			this.db.execSQL(TABLE_ARTICLE_DELETE_SQL);
			this.db.execSQL(TABLE_FAVOR_DELETE_SQL);
			this.db.execSQL(TABLE_READED_DELETE_SQL);
			this.db.execSQL(TABLE_COMMENTED_DELETE_SQL);
			this.db.execSQL(TABLE_DOWNLOAD_DELETE_SQL);
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Copies all thirteen article fields into one new row; SQLiteDatabase.insert returns the new
	 * row id or -1 on failure, so a positive id means success. Nothing here checks for an existing
	 * row, so two calls for id 7 store two rows; addArticle does that check first.
	 */
	public boolean insertArticle(ArticleEntity articleInfo) {
		
		boolean bSuccess = false;
		if(this.db == null || this.db == null || db.isOpen()) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(ARTICLE_KEY_ID, articleInfo.nId);
			initialValues.put(ARTICLE_KEY_TITLE, articleInfo.strTitle);
			initialValues.put(ARTICLE_KEY_PUBTIME, articleInfo.strPublishDate);
			initialValues.put(ARTICLE_KEY_CMTTIMES, articleInfo.nCommentsTimes);
			initialValues.put(ARTICLE_KEY_READTIMES, articleInfo.nReadTimes);
			initialValues.put(ARTICLE_KEY_RECMDTIMES, articleInfo.nRecommendTimes);
			initialValues.put(ARTICLE_KEY_SCORETIMES, articleInfo.nScoreTime);
			initialValues.put(ARTICLE_KEY_EVENT_SCORE, articleInfo.nEventScore);
			initialValues.put(ARTICLE_KEY_QUALITY_SCORE, articleInfo.nQualityScore);
			initialValues.put(ARTICLE_KEY_CATID, articleInfo.strCatalogID);
			initialValues.put(ARTICLE_KEY_CATIMAGE, articleInfo.strCatalogImage);
			initialValues.put(ARTICLE_KEY_CATNAME, articleInfo.strCatalogName);
			initialValues.put(ARTICLE_KEY_CONTENT, articleInfo.strBriefContent);

			try {
				if(db.insert(TABLE_ARTICLE, null, initialValues) > 0) {
					bSuccess = true;
				}
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	/**
	 * Rewrites every column of the rows whose id equals articleInfo.nId and returns true when at
	 * least one row changed; for an article that is not cached, update touches 0 rows and the
	 * method returns false.
	 */
	public boolean updateArticle(ArticleEntity articleInfo) {
		
		boolean bSuccess = false;
		if(this.db == null || this.db == null || db.isOpen()) {
			if(articleInfo == null) return bSuccess;
			ContentValues initialValues = new ContentValues();
			initialValues.put(ARTICLE_KEY_ID, articleInfo.nId);
			initialValues.put(ARTICLE_KEY_TITLE, articleInfo.strTitle);
			initialValues.put(ARTICLE_KEY_PUBTIME, articleInfo.strPublishDate);
			initialValues.put(ARTICLE_KEY_CMTTIMES, articleInfo.nCommentsTimes);
			initialValues.put(ARTICLE_KEY_READTIMES, articleInfo.nReadTimes);
			initialValues.put(ARTICLE_KEY_RECMDTIMES, articleInfo.nRecommendTimes);
			initialValues.put(ARTICLE_KEY_SCORETIMES, articleInfo.nScoreTime);
			initialValues.put(ARTICLE_KEY_EVENT_SCORE, articleInfo.nEventScore);
			initialValues.put(ARTICLE_KEY_QUALITY_SCORE, articleInfo.nQualityScore);
			initialValues.put(ARTICLE_KEY_CATID, articleInfo.strCatalogID);
			initialValues.put(ARTICLE_KEY_CATIMAGE, articleInfo.strCatalogImage);
			initialValues.put(ARTICLE_KEY_CATNAME, articleInfo.strCatalogName);
			initialValues.put(ARTICLE_KEY_CONTENT, articleInfo.strBriefContent);

			try {
				// The id is an int, so it is concatenated straight into the WHERE clause with no
				// quoting or binding needed.
				String strCondition = ARTICLE_KEY_ID + "=" + articleInfo.nId;
				if(db.update(TABLE_ARTICLE, initialValues, strCondition, null) > 0) {
					bSuccess = true;
				}
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	/**
	 * Changes only the comment count, leaving the other columns as stored: updateArticle(7, 12)
	 * sets commenttimes to 12 on the rows with id 7 and returns false if none exist.
	 */
	public boolean updateArticle(int nArticleId, int nCommentsTimes) {
		
		boolean bSuccess = false;
		if(this.db == null || this.db == null || db.isOpen()) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(ARTICLE_KEY_CMTTIMES, nCommentsTimes);

			try {
				String strCondition = ARTICLE_KEY_ID + "=" + nArticleId;
				if(db.update(TABLE_ARTICLE, initialValues, strCondition, null) > 0) {
					bSuccess = true;
				}
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	/**
	 * Upserts one article: an existing row with the same id is rewritten by updateArticle,
	 * otherwise insertArticle adds it. The returned flag tracks only whether the lookup threw; the
	 * outcome of the chosen insert or update is not folded in.
	 */
	public boolean addArticle(ArticleEntity articleInfo) {

		boolean bSuccess = true;
		if(db != null && !db.isOpen()) {
			bSuccess = false;
			return bSuccess;
		}
		
		if(articleInfo == null) return false;
		
		Cursor mCursor = null;
		try {
			String strCondition = ARTICLE_KEY_ID + "=" + articleInfo.nId;
			mCursor = db.query(TABLE_ARTICLE, ARTICLE_COLS, 
					strCondition, null, null, null, null, null);

			// A count above zero means at least one row with this id exists, which selects the
			// update path; zero selects insert.
			if(mCursor.getCount() > 0) {
				updateArticle(articleInfo);
			} else {
				insertArticle(articleInfo);
			}
		} 
		catch(SQLException e) {
			bSuccess = false;
		} finally {
			if(mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return bSuccess;
	}

	/**
	 * Removes every row with that id from t_article only; favour, read and comment rows for the
	 * article stay, but they drop out of the joined page queries because those need a matching
	 * article row.
	 */
	public boolean deleteArticle(int nArticleId) {
		
		boolean bSuccess = false;
		if(this.db == null || db.isOpen()) {
			try {
				String strCondition = ARTICLE_KEY_ID + "=" + nArticleId;
				if(db.delete(TABLE_ARTICLE, strCondition, null ) > 0) {
					bSuccess = true;
				}
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	/**
	 * Passing a null WHERE clause to delete removes every row of the article table; failures are
	 * printed and give false.
	 */
	public boolean deleteAllArticle() {
		
		boolean bSuccess = false;
		if(this.db == null || db.isOpen()) {
			try {
				if(db.delete(TABLE_ARTICLE, null, null) > 0) {
					bSuccess = true;
				}
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}
		
		return bSuccess;
	}
	
	/**
	 * Reads the cursor's current row by column name, so it works with any projection that contains
	 * all thirteen article columns, including SELECT * and SELECT article.*. The caller must have
	 * moved the cursor onto a row; this method never moves it.
	 */
	private ArticleEntity getArticleFromCursor(Cursor mCursor) {

		if(mCursor == null) return null;
		ArticleEntity articleInfo = new ArticleEntity();
		int nColumnIndex = mCursor.getColumnIndex(ARTICLE_KEY_ID);
		articleInfo.nId = mCursor.getInt(nColumnIndex);
		
		nColumnIndex = mCursor.getColumnIndex(ARTICLE_KEY_TITLE);
		articleInfo.strTitle = mCursor.getString(nColumnIndex);
		
		nColumnIndex = mCursor.getColumnIndex(ARTICLE_KEY_PUBTIME);
		articleInfo.strPublishDate = mCursor.getString(nColumnIndex);
		
		nColumnIndex = mCursor.getColumnIndex(ARTICLE_KEY_CMTTIMES);
		articleInfo.nCommentsTimes = mCursor.getInt(nColumnIndex);
		
		nColumnIndex = mCursor.getColumnIndex(ARTICLE_KEY_READTIMES);
		articleInfo.nReadTimes = mCursor.getInt(nColumnIndex);
		
		nColumnIndex = mCursor.getColumnIndex(ARTICLE_KEY_RECMDTIMES);
		articleInfo.nRecommendTimes = mCursor.getInt(nColumnIndex);
		
		nColumnIndex = mCursor.getColumnIndex(ARTICLE_KEY_SCORETIMES);
		articleInfo.nScoreTime = mCursor.getInt(nColumnIndex);
		
		nColumnIndex = mCursor.getColumnIndex(ARTICLE_KEY_EVENT_SCORE);
		articleInfo.nEventScore = mCursor.getInt(nColumnIndex);
		
		nColumnIndex = mCursor.getColumnIndex(ARTICLE_KEY_QUALITY_SCORE);
		articleInfo.nQualityScore = mCursor.getInt(nColumnIndex);
		
		nColumnIndex = mCursor.getColumnIndex(ARTICLE_KEY_CATID);
		articleInfo.strCatalogID = mCursor.getString(nColumnIndex);
		
		nColumnIndex = mCursor.getColumnIndex(ARTICLE_KEY_CATIMAGE);
		articleInfo.strCatalogImage = mCursor.getString(nColumnIndex);
		
		nColumnIndex = mCursor.getColumnIndex(ARTICLE_KEY_CATNAME);
		articleInfo.strCatalogName = mCursor.getString(nColumnIndex);
		
		nColumnIndex = mCursor.getColumnIndex(ARTICLE_KEY_CONTENT);
		articleInfo.strBriefContent = mCursor.getString(nColumnIndex);
		
		return articleInfo;
	}

	/**
	 * Returns null when the open check fails or the query gives no cursor, otherwise a list that
	 * may be empty; with no ORDER BY the rows come in SQLite's storage order.
	 */
	public ArticleEntityList getAllArticles() {
		
		ArticleEntityList infoList = null;
		if(this.db == null || db.isOpen()) {
			Cursor mCursor = db.query(TABLE_ARTICLE,
				new String[]{ARTICLE_KEY_ID, ARTICLE_KEY_TITLE, ARTICLE_KEY_PUBTIME,
						ARTICLE_KEY_CMTTIMES, ARTICLE_KEY_READTIMES, ARTICLE_KEY_RECMDTIMES,
						ARTICLE_KEY_SCORETIMES, ARTICLE_KEY_EVENT_SCORE, ARTICLE_KEY_QUALITY_SCORE,
						ARTICLE_KEY_CATID, ARTICLE_KEY_CATIMAGE, ARTICLE_KEY_CATNAME, ARTICLE_KEY_CONTENT},
				null, null, null, null, null);
	
			if(mCursor != null) {
				infoList = new ArticleEntityList();
				// moveToFirst returns false on an empty result, which skips the do-while so it
				// never reads a row that does not exist.
				if (mCursor.moveToFirst()) {
					do {
						ArticleEntity articleInfo = getArticleFromCursor(mCursor);
						if(articleInfo != null) {
							infoList.addArticile(articleInfo);
						}
					} while (mCursor.moveToNext());
				}
				// The cursor is closed here only on the normal path; it is the last use of it
				// before the list is returned.
				if(mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
				}
			}
		}
		
		return infoList;
	}

	/**
	 * Pages are zero-based: with nPageSize 20 and nPages 2 the query becomes LIMIT 20 OFFSET 40
	 * and returns rows 41 to 60, and nPages 0 gives the first page. Without ORDER BY, page
	 * boundaries follow storage order.
	 */
	public ArticleEntityList getPagesArticles(int nPageSize, int nPages) {
		
		ArticleEntityList infoList = null;
		if(this.db == null || db.isOpen()) {
	        String sql = "SELECT * FROM " + TABLE_ARTICLE + " LIMIT " + String.valueOf(nPageSize)
	        			 + " OFFSET " + String.valueOf(nPages * nPageSize);
	        Cursor mCursor = db.rawQuery(sql,null);
	        if(mCursor != null) {
				infoList = new ArticleEntityList();
	        	if (mCursor.moveToFirst()) {
	        		do {
						ArticleEntity articleInfo = getArticleFromCursor(mCursor);
						if(articleInfo != null) {
							infoList.addArticile(articleInfo);
						}
					} while (mCursor.moveToNext());
				}
				if(mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
				}
	        }
		}

		return infoList;
	}

	/**
	 * Runs the same LIMIT/OFFSET query over the article table as getPagesArticles and builds the
	 * list the same way, so the two return the same rows for the same arguments.
	 */
	public ArticleEntityList getPagesMeetings(int nPageSize, int nPages) {
		
		ArticleEntityList infoList = null;
		if(this.db == null || db.isOpen()) {
	        String sql = "SELECT * FROM " + TABLE_ARTICLE + " LIMIT " + String.valueOf(nPageSize) 
	        			 + " OFFSET " + String.valueOf(nPages * nPageSize);
	        Cursor mCursor = db.rawQuery(sql,null);
	        if(mCursor != null) {
	        	infoList = new ArticleEntityList();
	        	if (mCursor.moveToFirst()) {
	        		do {
						ArticleEntity articleInfo = getArticleFromCursor(mCursor);
						if(articleInfo != null) {
							infoList.addArticile(articleInfo);
						}
					} while (mCursor.moveToNext());
				}
				if(mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
				}
	        }
		}

		return infoList;
	}

	/**
	 * Returns the first row whose id matches, mapped by getArticleFromCursor, or null when no row
	 * matches or the open check fails.
	 */
	public ArticleEntity getArticleById(int nArticleId) {
		
		ArticleEntity articleInfo = null;
		if(this.db == null || db.isOpen()) {
			String strCondition = ARTICLE_KEY_ID + "=" + nArticleId;
			Cursor mCursor = db.query(TABLE_ARTICLE,
					new String[]{ARTICLE_KEY_ID, ARTICLE_KEY_TITLE, ARTICLE_KEY_PUBTIME,
							ARTICLE_KEY_CMTTIMES, ARTICLE_KEY_READTIMES, ARTICLE_KEY_RECMDTIMES,
							ARTICLE_KEY_SCORETIMES, ARTICLE_KEY_EVENT_SCORE, ARTICLE_KEY_QUALITY_SCORE,
							ARTICLE_KEY_CATID, ARTICLE_KEY_CATIMAGE, ARTICLE_KEY_CATNAME, ARTICLE_KEY_CONTENT},
					strCondition, null, null, null, null);
	
			if(mCursor != null) {
				if (mCursor.moveToFirst()) {
					articleInfo = getArticleFromCursor(mCursor);
				}
				if(mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
				}
			}
		}

		return articleInfo;
	}

	/**
	 * The inner join keeps only favourites whose article is still cached in t_article, ordered by
	 * favourite time newest first; page 1 of size 10 gives LIMIT 10 OFFSET 10, the 11th to 20th
	 * most recent favourites.
	 */
	public ArticleEntityList getPagesFavoredArticles(int nPageSize, int nPages) {

		ArticleEntityList infoList = null;
		if(this.db == null || db.isOpen()) {
			// article.* limits the columns to the article table so getArticleFromCursor finds each
			// article column name once, without the favour table's id and time.
			String sql = "SELECT article.* FROM " + TABLE_ARTICLE + " AS article, " + TABLE_FAVOR
						 + " AS favored WHERE article." + ARTICLE_KEY_ID + " = favored." + FAVOR_KEY_ID
						 + " ORDER BY favored." + FAVOR_KEY_TIME + " DESC"
						 + " LIMIT " + String.valueOf(nPageSize)
						 + " OFFSET " + String.valueOf(nPages * nPageSize);
			
	        Cursor mCursor = db.rawQuery(sql,null);
	        if(mCursor != null) {
	        	infoList = new ArticleEntityList();
	        	if (mCursor.moveToFirst()) {
					do {
						ArticleEntity articleInfo = getArticleFromCursor(mCursor);
						if(articleInfo != null) {
							infoList.addArticile(articleInfo);
						}
					} while (mCursor.moveToNext());
				}
				if(mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
				}
	        }
		}

		return infoList;
	}

	/**
	 * Same join and paging as the favourite list but against the read table, so articles appear in
	 * order of their latest read time, newest first.
	 */
	public ArticleEntityList getPagesReadededArticles(int nPageSize, int nPages) {

		ArticleEntityList infoList = null;
		if(this.db == null || db.isOpen()) {
			String sql = "SELECT article.* FROM " + TABLE_ARTICLE + " AS article, " + TABLE_READED
						 + " AS readed WHERE article." + ARTICLE_KEY_ID + " = readed." + READED_KEY_ID
						 + " ORDER BY readed." + READED_KEY_TIME + " DESC"
						 + " LIMIT " + String.valueOf(nPageSize)
						 + " OFFSET " + String.valueOf(nPages * nPageSize);

	        Cursor mCursor = db.rawQuery(sql, null);
	        if(mCursor != null) {
	        	infoList = new ArticleEntityList();
	        	if (mCursor.moveToFirst()) {
					do {
						ArticleEntity articleInfo = getArticleFromCursor(mCursor);
						if(articleInfo != null) {
							infoList.addArticile(articleInfo);
						}
					} while (mCursor.moveToNext());
				}
				if(mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
				}
	        }
		}

		return infoList;
	}

	/**
	 * Stamps the favourite with the current time in milliseconds; it does not check for an
	 * existing row, which is why addFavorInfo looks one up first.
	 */
	public boolean insertFavorInfo(int nArticleId) {
		
		boolean bSuccess = false;
		if(this.db == null || db.isOpen()) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(FAVOR_KEY_ID, nArticleId);
			initialValues.put(FAVOR_KEY_TIME, System.currentTimeMillis());
	
			try {
				if(db.insert(TABLE_FAVOR, null, initialValues) > 0) {
					bSuccess = true;
				}
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	/**
	 * Removes every favourite row for the article and returns true when at least one row was
	 * removed, false when the article was not favoured.
	 */
	public boolean deleteFavorInfo(int nArticleId) {
		
		boolean bSuccess = false;
		if(this.db == null || db.isOpen()) {
			try {
				if(db.delete(TABLE_FAVOR, FAVOR_KEY_ID + "=\"" + nArticleId + "\"", null) > 0) {
					bSuccess = true;
				}
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	/**
	 * Runs the favour DELETE statement directly without checking the connection first; an
	 * SQLException is only printed.
	 */
	public void deleteAllFavorInfo() {
		
		try {
			this.db.execSQL(TABLE_FAVOR_DELETE_SQL);
		} catch (SQLException e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Refreshing the time on an existing favourite moves that article to the front of
	 * getPagesFavoredArticles, since that list sorts by time descending.
	 */
	public boolean updateFavorInfo(int nArticleId) {
		
		boolean bSuccess = false;
		if(this.db == null || db.isOpen()) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(FAVOR_KEY_ID, nArticleId);
			initialValues.put(FAVOR_KEY_TIME, System.currentTimeMillis());
	
			try {
				if(db.update(TABLE_FAVOR, initialValues, FAVOR_KEY_ID + "=\"" + nArticleId + "\"", null) > 0) {
					bSuccess = true;
				}
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}
		
		return bSuccess;
	}

	/**
	 * Favouriting an article that is already favoured refreshes its time rather than adding a
	 * second row; the flag reports only whether the lookup threw.
	 */
	public boolean addFavorInfo(int nArticleId) {

		boolean bSuccess = true;
		if(db != null && !db.isOpen()) {
			bSuccess = false;
			return bSuccess;
		}
		
		Cursor mCursor = null;
		try {
			mCursor = db.query(TABLE_FAVOR, FAVOR_COLS, 
					FAVOR_KEY_ID + "=\"" + nArticleId + "\"", null, null, null, null, null);
			if(mCursor.getCount() > 0) {
				updateFavorInfo(nArticleId);
			} else {
				insertFavorInfo(nArticleId);
			}
		} 
		catch(SQLException e) {
			e.printStackTrace();
			bSuccess = false;
		} finally {
			if(mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return bSuccess;
	}

	/**
	 * True when at least one favourite row for the id exists; a failing query is swallowed and
	 * gives false.
	 */
	public boolean isArticleFavored(int nArticleId) {
		
		boolean bSuccess = false;
		if(db != null && !db.isOpen()) {
			return bSuccess;
		}
		
		Cursor mCursor = null;
		try 
		{
			mCursor = db.query(TABLE_FAVOR, FAVOR_COLS, 
					FAVOR_KEY_ID + "=\"" + nArticleId + "\"", null, null, null, null);
			if(mCursor.getCount() > 0) {
				bSuccess = true;
			}
		}
		catch(SQLException e) {
		} finally {
			if(mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return bSuccess;
	}

	/**
	 * Inserts a read mark stamped with the current time; an SQLException is swallowed without
	 * printing, leaving false.
	 */
	public boolean insertReadedInfo(int nArticleId) {
		
		boolean bSuccess = false;
		if(this.db == null || db.isOpen()) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(READED_KEY_ID, nArticleId);
			initialValues.put(READED_KEY_TIME, System.currentTimeMillis());
	
			try {
				if(db.insert(TABLE_READED, null, initialValues) > 0) {
					bSuccess = true;
				}
			} catch(SQLException e) {
			}
		}

		return bSuccess;
	}
	
	/**
	 * Removes every read mark for the article and returns true when at least one row was removed.
	 */
	public boolean deleteReadedInfo(int nArticleId) {
		
		boolean bSuccess = false;
		if(this.db == null || db.isOpen()) {
			try {
				if(db.delete(TABLE_READED, READED_KEY_ID + "=\"" + nArticleId + "\"", null) > 0) {
					bSuccess = true;
				}
			} catch(SQLException e) {
			}
		}

		return bSuccess;
	}
	
	/**
	 * Clears the whole read table; errors are swallowed and leave false.
	 */
	public boolean deleteAllReadedInfo() {
		
		boolean bSuccess = false;
		if(this.db == null || db.isOpen()) {
			try {
				if(db.delete(TABLE_READED, null, null) > 0) {
					bSuccess = true;
				}
			} catch(SQLException e) {
			}
		}

		return bSuccess;
	}

	/**
	 * Restamps an existing read mark with the current time, which moves the article to the front
	 * of getPagesReadededArticles.
	 */
	public boolean updateReadedInfo(int nArticleId) {
		
		boolean bSuccess = false;
		if(this.db == null || db.isOpen()) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(READED_KEY_ID, nArticleId);
			initialValues.put(READED_KEY_TIME, System.currentTimeMillis());
	
			try {
				if(db.update(TABLE_READED, initialValues, READED_KEY_ID + "=\"" + nArticleId + "\"", null) > 0) {
					bSuccess = true;
				}
			} catch(SQLException e) {
			}
		}
		
		return bSuccess;
	}
	
	/**
	 * Upserts a read mark through updateReadedInfo or insertReadedInfo, keeping one row per
	 * article when all writes come through here.
	 */
	public boolean addReadedInfo(int nArticleId) {

		boolean bSuccess = true;
		if(db != null && !db.isOpen()) {
			bSuccess = false;
			return bSuccess;
		}
		
		Cursor mCursor = null;
		try {
			mCursor = db.query(TABLE_READED, READED_COLS, 
					READED_KEY_ID + "=\"" + nArticleId + "\"", null, null, null, null, null);
			if(mCursor.getCount() > 0) {
				updateReadedInfo(nArticleId);
			} else {
				insertReadedInfo(nArticleId);
			}
		} 
		catch(SQLException e) {
			bSuccess = false;
		} finally {
			if(mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return bSuccess;
	}
	/**
	 * True when a read mark exists for the id; a failing query is swallowed and reads as not read.
	 */
	public boolean isArticleReaded(int nArticleId) {
		
		boolean bSuccess = false;
		if(db != null && !db.isOpen()) {
			return bSuccess;
		}
		
		Cursor mCursor = null;
		try 
		{
			mCursor = db.query(TABLE_READED, READED_COLS, 
					READED_KEY_ID + "=\"" + nArticleId + "\"", null, null, null, null);
			if(mCursor.getCount() > 0) {
				bSuccess = true;
			}
		}
		catch(SQLException e) {
		} finally {
			if(mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return bSuccess;
	}

	/**
	 * Always appends a new row, so posting twice on article 7 leaves two rows, each with its own
	 * text and timestamp.
	 */
	public boolean insertCommentedInfo(int nArticleId, String strContent) {
		
		boolean bSuccess = false;
		if(this.db == null || db.isOpen()) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(COMMENTED_KEY_ARTICLEID, nArticleId);
			initialValues.put(COMMENTED_KEY_CONTENT, strContent);
			initialValues.put(COMMENTED_KEY_TIME, System.currentTimeMillis());
	
			try {
				if(db.insert(TABLE_COMMENTED, null, initialValues) > 0) {
					bSuccess = true;
				}
			} catch(SQLException e) {
			}
		}

		return bSuccess;
	}
	
	/**
	 * Clears every stored comment; errors are swallowed and leave false.
	 */
	public boolean deleteAllCommentedInfo() {
		
		boolean bSuccess = false;
		if(this.db == null || db.isOpen()) {
			try {
				if(db.delete(TABLE_COMMENTED, null, null) > 0) {
					bSuccess = true;
				}
			} catch(SQLException e) {
			}
		}

		return bSuccess;
	}

	/**
	 * Needs a cursor that has the comment columns plus the article title, which the join in
	 * getPagesMyCommentedInfo supplies; the time is read as a long because millisecond timestamps
	 * exceed the int range.
	 */
	private MyCommentsEntity getMyCommentFromCursor(Cursor commentCur) {

		if(commentCur == null) return null;
		MyCommentsEntity myCommented = new MyCommentsEntity();
		int nColumn = commentCur.getColumnIndex(COMMENTED_KEY_ARTICLEID);
		myCommented.nArticleId = commentCur.getInt(nColumn);
		
		nColumn = commentCur.getColumnIndex(ARTICLE_KEY_TITLE);	
		myCommented.strTitle = commentCur.getString(nColumn);
		
		nColumn = commentCur.getColumnIndex(COMMENTED_KEY_CONTENT);
		myCommented.strContent = commentCur.getString(nColumn);
		
		nColumn = commentCur.getColumnIndex(COMMENTED_KEY_TIME);
		myCommented.nCommentTime = commentCur.getLong(nColumn);
		
		return myCommented;
	}

	/**
	 * The inner join returns only comments whose article is still cached, newest comment first,
	 * with the same zero-based LIMIT/OFFSET paging as the article lists.
	 */
	public MyCommentsEntityList getPagesMyCommentedInfo(int nPageSize, int nPages) {
		
		MyCommentsEntityList myCommentList = null;
		if(this.db == null || db.isOpen()) {
			// The select names each column once, so getColumnIndex in getMyCommentFromCursor finds
			// a single id, content and time column from the comment table and the title from the
			// article table.
			String sql = "SELECT mycommented." + COMMENTED_KEY_ARTICLEID + ", mycommented." + COMMENTED_KEY_CONTENT
					+ ",mycommented." + COMMENTED_KEY_TIME + ", article." + ARTICLE_KEY_TITLE + " FROM "
					+ TABLE_ARTICLE + " AS article, " + TABLE_COMMENTED
					+ " AS mycommented WHERE article." + ARTICLE_KEY_ID + " = mycommented." + COMMENTED_KEY_ARTICLEID
					+ " ORDER BY mycommented." + COMMENTED_KEY_TIME + " DESC"
					+ " LIMIT " + String.valueOf(nPageSize)
					+ " OFFSET " + String.valueOf(nPages * nPageSize);
			
			Cursor myCommentedCur = db.rawQuery(sql, null);
			if(myCommentedCur != null) {
				myCommentList = new MyCommentsEntityList();
				if (myCommentedCur.moveToFirst()) {
					do {
						MyCommentsEntity myComment = getMyCommentFromCursor(myCommentedCur);
						if(myComment != null) {
							myCommentList.addMyComment(myComment);
						}
					} while (myCommentedCur.moveToNext());
				}
				
				if(myCommentedCur != null && !myCommentedCur.isClosed()) {
					myCommentedCur.close();
				}
			}
		}

		return myCommentList;
	}

	/**
	 * Maps every DownloadInfo field except the row id into column values; the date is always set
	 * to now, so each insert and each full update restamps it, and the WiFi flag becomes 1 or 0.
	 */
	private ContentValues getDownloadContentValues(DownloadInfo dInfo) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(DOWNLOAD_KEY_COOKIE, dInfo.nCookie);
		initialValues.put(DOWNLOAD_KEY_APPKEY, dInfo.strSkinId);
		initialValues.put(DOWNLOAD_KEY_APPTITLE, dInfo.strFileTitle);
		initialValues.put(DOWNLOAD_KEY_PKGNAME, dInfo.strPkgName);
		initialValues.put(DOWNLOAD_KEY_PKGVERSION, dInfo.nPkgVersionCode);
		initialValues.put(DOWNLOAD_KEY_FILENAME, dInfo.strFileName);
		initialValues.put(DOWNLOAD_KEY_FILESIZE, dInfo.nFileSize);
		initialValues.put(DOWNLOAD_KEY_DOWNLOADED_SIZE, dInfo.nFileDownloadedSize);
		initialValues.put(DOWNLOAD_KEY_DOWNDATE, System.currentTimeMillis());
		initialValues.put(DOWNLOAD_KEY_FILEURL, dInfo.strFileUrl);
		initialValues.put(DOWNLOAD_KEY_FILEPATH, dInfo.strLocalPath);
		initialValues.put(DOWNLOAD_KEY_STATUS, dInfo.nStatus);
		initialValues.put(DOWNLOAD_KEY_WIFIDOWNLOAD, dInfo.bWiFiDownload ? 1 : 0);
		return initialValues;
	}

	/**
	 * Needs both an open connection and a non-null dInfo; otherwise it returns false without
	 * touching the table.
	 */
	public boolean insertDownloadInfo(DownloadInfo dInfo) {

		boolean bSuccess = false;
		if(this.db != null && dInfo != null && db.isOpen()) {


			ContentValues initialValues = getDownloadContentValues(dInfo);

			try {
				bSuccess = db.insert(TABLE_DOWNLOAD, null, initialValues) > 0;
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	/**
	 * Deletes by bound appkey parameter; String.valueOf turns a null argument into the text
	 * "null", which then matches only rows whose appkey is that text.
	 */
	public boolean deleteDownloadInfo(String strSkinId) {

		boolean bSuccess = false;
		if(this.db != null && db.isOpen()) {
			try {
				bSuccess = db.delete(TABLE_DOWNLOAD, DOWNLOAD_KEY_APPKEY + "=?",
						new String[]{String.valueOf(strSkinId)}) > 0;
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	public boolean deleteAllDownloadInfo() {

		boolean bSuccess = false;
		if(this.db != null && db.isOpen()) {
			try {
				bSuccess = db.delete(TABLE_DOWNLOAD, null, null) > 0;
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	/**
	 * Overwrites every column, including the download date, of the rows whose appkey equals
	 * dInfo.strSkinId; returns false when no row has that key.
	 */
	public boolean updateDownloadInfo(DownloadInfo dInfo) {

		boolean bSuccess = false;
		if(this.db != null && dInfo != null && db.isOpen()) {
			ContentValues initialValues = getDownloadContentValues(dInfo);

			try {
				bSuccess = db.update(TABLE_DOWNLOAD, initialValues, DOWNLOAD_KEY_APPKEY + "=?",
						new String[]{String.valueOf(dInfo.strSkinId)}) > 0;
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	/**
	 * Progress-only update: writes just the downloaded size for the matching appkey and leaves the
	 * date, status and other columns unchanged.
	 */
	public boolean updateDownloadInfo(String strSkinId, long nDownSize) {

		boolean bSuccess = false;
		if(this.db != null && db.isOpen()) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(DOWNLOAD_KEY_DOWNLOADED_SIZE, nDownSize);

			try {
				bSuccess = db.update(TABLE_DOWNLOAD, initialValues, DOWNLOAD_KEY_APPKEY + "=?",
						new String[]{String.valueOf(strSkinId)}) > 0;
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}

		return bSuccess;
	}

	/**
	 * Upserts one download keyed by appkey; unlike the other add methods it rejects a null
	 * connection up front and logs it. The flag reports only whether the lookup threw.
	 */
	public boolean addDownloadInfo(DownloadInfo dInfo) {

		boolean bSuccess = true;
		if(db == null || !db.isOpen()) {
			bSuccess = false;
			Log.d("cnBetaReader", "addDownloadInfo, but db is not open");
			return bSuccess;
		}
		
		Cursor mCursor = null;
		try {
			mCursor = db.query(TABLE_DOWNLOAD, DOWNLOAD_COLS,
					DOWNLOAD_KEY_APPKEY + "=?", new String[]{String.valueOf(dInfo.strSkinId)},
					null, null, null, null);

			// An existing row for this appkey selects the full update, otherwise a new row is
			// inserted.
			if(mCursor.getCount() > 0) {
				updateDownloadInfo(dInfo);
			} else {
				insertDownloadInfo(dInfo);
			}
		} catch(SQLException e) {
			e.printStackTrace();
			bSuccess = false;
		} finally {
			if(mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return bSuccess;
	}

	/**
	 * Returns null when the database is not open; otherwise returns a list that may be empty. Rows
	 * with status DELETE are deleted while being read and are never returned.
	 */
	public DownloadInfoList getAllDownloadList() {

		DownloadInfoList downList = null;
		if(this.db != null && db.isOpen()) {
			Cursor downloadCur = db.query(TABLE_DOWNLOAD, DOWNLOAD_COLS, null,
					null, null, null, null);

			if(downloadCur != null) {
				downList = new DownloadInfoList();
				if (downloadCur.moveToFirst()) {
					do {
						DownloadInfo data = new DownloadInfo();

						int nColumn = downloadCur.getColumnIndex(DOWNLOAD_KEY_APPKEY);
						data.strSkinId = downloadCur.getString(nColumn);
						// Mapping a null appkey to an empty string gives deleteDownloadInfo and
						// callers a non-null key.
						if (data.strSkinId == null)
							data.strSkinId = "";

						// Status is read before the other columns so a DELETE row can be dropped
						// without reading the rest of it.
						nColumn = downloadCur.getColumnIndex(DOWNLOAD_KEY_STATUS);
						data.nStatus = downloadCur.getInt(nColumn);

						// 调整从数据库读出的下载状态：RUNNING、WAITING 改为 FAILED，WAITINGCANCEL 改为 CANCEL
						if(data.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING || data.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITING) {
							// The remap changes only the returned object; the stored status stays
							// as it was until a later update writes the object back.
							data.nStatus = DownloadInfo.DOWNLOAD_STATUS_FAILED;
						}
                        else if(data.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGCANCEL) {
							data.nStatus = DownloadInfo.DOWNLOAD_STATUS_CANCEL;
                        }

						// 状态为 DELETE 的记录直接从数据库删除
						if(data.nStatus == DownloadInfo.DOWNLOAD_STATUS_DELETE) {

							// The row is removed from the table while the cursor is still open;
							// continue inside a do-while jumps to the moveToNext condition, so the
							// loop goes on with the next row.
							deleteDownloadInfo(data.strSkinId);
							continue;
						}

						nColumn = downloadCur.getColumnIndex(DOWNLOAD_KEY_COOKIE);
						data.nCookie	= downloadCur.getInt(nColumn);

						nColumn = downloadCur.getColumnIndex(DOWNLOAD_KEY_APPTITLE);
						data.strFileTitle = downloadCur.getString(nColumn);
						if (data.strFileTitle == null)
							data.strFileTitle = "";

						nColumn = downloadCur.getColumnIndex(DOWNLOAD_KEY_PKGNAME);
						data.strPkgName = downloadCur.getString(nColumn);
						if (data.strPkgName == null)
							data.strPkgName = "";

						nColumn = downloadCur.getColumnIndex(DOWNLOAD_KEY_PKGVERSION);
						data.nPkgVersionCode = downloadCur.getInt(nColumn);

						nColumn = downloadCur.getColumnIndex(DOWNLOAD_KEY_FILENAME);
						data.strFileName = downloadCur.getString(nColumn);
						if (data.strFileName == null)
							data.strFileName = "";

						nColumn = downloadCur.getColumnIndex(DOWNLOAD_KEY_FILESIZE);
						data.nFileSize = downloadCur.getInt(nColumn);

						nColumn = downloadCur.getColumnIndex(DOWNLOAD_KEY_DOWNLOADED_SIZE);
						data.nFileDownloadedSize = downloadCur.getInt(nColumn);

						nColumn = downloadCur.getColumnIndex(DOWNLOAD_KEY_FILEURL);
						data.strFileUrl = downloadCur.getString(nColumn);
						if (data.strFileUrl == null)
							data.strFileUrl = "";

						nColumn = downloadCur.getColumnIndex(DOWNLOAD_KEY_FILEPATH);
						data.strLocalPath = downloadCur.getString(nColumn);
						if (data.strLocalPath == null)
							data.strLocalPath = "";

						nColumn = downloadCur.getColumnIndex(DOWNLOAD_KEY_DOWNDATE);
						// The download date is read as a long because it holds
						// System.currentTimeMillis() from getDownloadContentValues.
						data.nDownloadTime = downloadCur.getLong(nColumn);

						nColumn = downloadCur.getColumnIndex(DOWNLOAD_KEY_WIFIDOWNLOAD);
						// Only the stored value 1 becomes true; 0 or any other value becomes
						// false.
						data.bWiFiDownload = downloadCur.getInt(nColumn) == 1;

						downList.addDownloadInfo(data);
					} while(downloadCur.moveToNext());
				}

				// The cursor is closed after the loop, once every row, including removed ones, has
				// been visited.
				if(downloadCur != null && !downloadCur.isClosed()) {
					downloadCur.close();
				}
			}
		} else {

			Log.d("cnBetaReader", "getAllDownloadList, but db is not open");
		}
		return downList;
	}

	/**
	 * 数据库操作类
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {

		/**
		 * Passing a null cursor factory gives the default cursors; the name and version constants
		 * decide which file is opened and whether onUpgrade runs.
		 */
		public DBOpenHelper(Context context) {

			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file has no tables yet, or when called from onUpgrade; an
		 * SQLException stops at the failing statement, leaving later tables uncreated, and is only
		 * printed.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			try {
				// 创建文章表
				db.execSQL(TABLE_ARTICLE_CREATE_SQL);

				// 创建收藏表
				db.execSQL(TABLE_FAVOR_CREATE_SQL);

				// 创建已读表
				db.execSQL(TABLE_READED_CREATE_SQL);
				
				// 创建评论表
				db.execSQL(TABLE_COMMENTED_CREATE_SQL);
				
				db.execSQL(TABLE_DOWNLOAD_CREATE_SQL);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Adds nothing to the base open behaviour.
		 */
		@Override
		public void onOpen(SQLiteDatabase db) {
			
			super.onOpen(db);
		}

		/**
		 * Ignores oldVersion and newVersion and always drops and recreates all five tables, so
		 * going from version 4 to 5 loses every cached article, favourite, read mark, comment and
		 * download row.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			try {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLE);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOR);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_READED);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENTED);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
				onCreate(db);
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
