/*
 * Defines the one SQLite schema that the helpers in this package share. DatabaseHelper fixes the
 * database file name and version, creates nineteen tables on first open, and migrates older files
 * in onUpgrade. FavDBHelper, GroupPicListDBHelper, GroupPicDBHelper and GroupPicSingleDBHelper
 * each build their own DatabaseHelper with the same name and version, so they all open the same
 * file. Whichever of them first calls getWritableDatabase triggers onCreate or onUpgrade. Every
 * create statement uses "if not exists", so rerunning it leaves an existing table and its rows in
 * place.
 */
package com.valnorel.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The constructor builds a DatabaseHelper into a local variable and stores no field. Code that
 * needs the database constructs DatabaseHelper directly, as the other helpers do.
 */
public class DBHelper {
    public DBHelper(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
    }

    /**
     * SQLiteOpenHelper subclass that owns the schema. The base class opens the file only on
     * getWritableDatabase or getReadableDatabase. That first open runs onCreate for a new file, or
     * onUpgrade when the stored version is below DATABASE_VERSION.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Raising this makes the next open call onUpgrade with the file's stored version. The
         * upgrade loop runs every case from that stored version up to and including the new one,
         * so a 5-to-6 upgrade would run both case 5 and case 6.
         */
        private static final int DATABASE_VERSION = 5;
        /**
         * File name used by every DatabaseHelper instance. Changing it makes the next open create
         * a new, empty database file instead of upgrading the existing one.
         */
        private static final String DATABASE_NAME = "drabetro_db";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper runs this only for a file with no schema version, inside a
            // transaction it opens. The call order carries no dependency, because no table
            // declares a foreign key to another.
            createNewsDealInfoTable(db);
            createNewsRefreshInfoTable(db);
            createSlideList(db);
            createOfflineList(db);
            createNewsList(db);
            createGroupSingleTable(db);
            createGroupPicsTable(db);
            createGroupPicsListTable(db);
            createArticleList(db);
            createCommentList(db);
            createFavList(db);
            createColumnList(db);
            createPicTable(db);
            createMessageList(db);
            createNewsCommentDealInfoTable(db);
            createVideosList(db);
            createSpecialList(db);
            createActionList(db);
            createSpecialSlideList(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The loop starts at oldVersion itself, not oldVersion + 1, so the case numbered with
            // the file's old version also runs. Example: a version 2 file opened at version 5 runs
            // i = 2 (create messageList), then 3 (create newsConmmentDealInfoTable), then 4 (drop
            // eight tables and rerun onCreate), then 5 (default, nothing).
            for (int i = oldVersion; i <= newVersion; i++) {
                switch (i) {
                    case 1:
                        // Reached only when oldVersion is 1. Adds refreshTime to the existing
                        // newsList rows as a text column with null values.
                        db.execSQL(" ALTER TABLE newsList ADD COLUMN refreshTime varchar(300)");
                        break;
                    case 2:
                        // Runs for any file whose old version is 2 or lower, since the loop passes
                        // through every number from oldVersion upward.
                        createMessageList(db);
                        break;
                    case 3:
                        createNewsCommentDealInfoTable(db);
                        break;
                    case 4:
                        // Drops eight tables, then onCreate rebuilds them empty with the current
                        // columns. Tables not in that list, such as commentList, messageList or
                        // offlineList, already exist and keep their rows, because every create
                        // statement uses if not exists.
                        recreateAllTables(db);
                        onCreate(db);
                    // Case 4 has no break and falls into default, which only breaks, so the
                    // fall-through changes nothing.
                    default:
                        break;
                }
            }
        }

        private void createNewsDealInfoTable(SQLiteDatabase db) {
            // isRead and dealSuccess are plain integers with no CHECK constraint. SQLite has no
            // boolean type and stores whatever integer the writer supplies.
            String sql = "create table if not exists newsDealInfoTable("
                    + "id integer primary key autoincrement," + "contentid integer,"
                    + "isRead integer," + "dealSuccess integer);";
            db.execSQL(sql);
        }

        private void createNewsRefreshInfoTable(SQLiteDatabase db) {
            // The double spaces in definitions such as "moreNews  integer" are ignored by SQLite.
            // lastRequestTime and lastRefreshTime are text, so ORDER BY on them compares strings,
            // not times.
            String sql = "create table if not exists newsRefreshInfoTable("
                    + "id integer primary key autoincrement," + "lastRequestTime varchar(300),"
                    + "menuName varchar(300)," + "moreNews  integer,"
                    + "currentPage  integer," + "catid  integer,"
                    + "lastRefreshTime varchar(300));";
            db.execSQL(sql);
        }

        private void createSlideList(SQLiteDatabase db) {
            // Shares the layout columns thumbpic, style, and title_number through description_size
            // with newsList, groupPics, groupPicsList, favList, vediosList, specialList,
            // specialslideList and actionList. Readers such as FavDBHelper and
            // GroupPicListDBHelper look these up by name, so renaming one here means changing
            // every reader.
            String sql = "create table if not exists slideList("
                    + "id integer primary key autoincrement," + "catid integer,"
                    + "catName varchar(300)," + "modelid integer,"
                    + "localImagePath varchar(300)," + "contentid integer,"
                    + "title varchar(300)," + "thumb varchar(300),"
                    + "thumbpic varchar(300)," + "style varchar(300),"
                    + "title_number integer,"
                    + "title_size integer,"
                    + "description_number integer,"
                    + "description_open integer,"
                    + "description_size integer,"
                    + "appName varchar(50),"
                    + "description varchar(300));";
            db.execSQL(sql);
        }

        private void createOfflineList(SQLiteDatabase db) {
            // Holds file names and paths as text only; nothing here touches the files.
            // recreateAllTables does not drop this table and onUpgrade never alters it, so its
            // rows survive every case of the upgrade loop.
            String sql = "create table if not exists offlineList("
                    + "id integer primary key autoincrement," + "catid integer,"
                    + "catName varchar(300)," + "contentid integer,"
                    + "zipName varchar(300)," + "zipPath varchar(300),"
                    + "imagePath varchar(300)," + "jsonSlidePath varchar(300),"
                    + "jsonListPath varchar(300)," + "contentFileId varchar(300),"
                    + "contentFilePath varchar(300));";
            db.execSQL(sql);
        }

        private void recreateAllTables(SQLiteDatabase db) {
            // Only drops tables; the rebuild comes from the onCreate call that follows in
            // onUpgrade case 4. Calling this alone leaves these eight tables missing until the
            // next onCreate.
            dropTable(db, "columnList");
            dropTable(db, "newsList");
            dropTable(db, "slideList");
            dropTable(db, "groupPicsList");
            dropTable(db, "groupPics");
            dropTable(db, "favList");
            dropTable(db, "articleList");
            dropTable(db, "newsRefreshInfoTable");
        }

        public void dropTable(SQLiteDatabase db, String tableName) {
            // tableName is concatenated into the statement rather than bound, so it must be a
            // literal table name like the ones recreateAllTables passes. IF EXISTS makes dropping
            // an absent table a no-op.
            String sql = "DROP TABLE IF EXISTS " + tableName + ";";
            db.execSQL("" + sql);
        }

        private void createNewsList(SQLiteDatabase db) {
            // description is declared varchar(30), but SQLite does not enforce varchar sizes; they
            // only give the column text affinity, so longer strings are stored whole. onUpgrade
            // case 1 adds this same refreshTime column through ALTER TABLE.
            String sql = "create table if not exists newsList("
                    + "id integer primary key autoincrement," + "contentid integer,"
                    + "modelid integer," + "title varchar(200)," + "thumb varchar(300),"
                    + "description varchar(30)," + "localImagePath varchar(300),"
                    + "sorttime varchar(300)," + "comments integer,"
                    + "isReaded integer," + "refreshTime varchar(300),"
                    + "isFull integer,"
                    + "catid integer,"
                    + "thumbpic varchar(300),"
                    + "style varchar(300),"
                    + "title_number integer,"
                    + "title_size integer,"
                    + "description_number integer,"
                    + "description_open integer,"
                    + "description_size integer,"
                    + "cateName varchar(300));";
            db.execSQL(sql);
        }

        private void createGroupSingleTable(SQLiteDatabase db) {
            // fatherId and sort are plain integers with no foreign key, index or constraint.
            // SQLite checks nothing about their values.
            String sql = "create table if not exists groupSingle("
                    + "id integer primary key autoincrement," + "sort integer,"
                    + "fatherId integer," + "localImagePath varchar(300)," + "image varchar(300)," + "note varchar(300));";
            db.execSQL(sql);
        }

        private void createGroupPicsTable(SQLiteDatabase db) {
            // A separate table from groupPicsList below. GroupPicListDBHelper reads and writes
            // only groupPicsList, and onUpgrade case 4 drops and rebuilds both tables.
            String sql = "create table if not exists groupPics("
                    + "id integer primary key autoincrement," + "contentid integer,"
                    + "topicid integer," + "comments integer," + "published varchar(300),"
                    + "sorttime varchar(300)," + "title varchar(200)," + "thumb varchar(200),"
                    + "localImagePath varchar(300)," + "source varchar(200),"
                    + "shareurl varchar(200)," + "allowcomment integer," + "isReaded integer,"
                    + "isFull integer,"
                    + "thumbpic varchar(300),"
                    + "style varchar(300),"
                    + "title_number integer,"
                    + "title_size integer,"
                    + "description_number integer,"
                    + "description_open integer,"
                    + "description_size integer,"
                    + "description varchar(300));";

            db.execSQL(sql);
        }

        private void createGroupPicsListTable(SQLiteDatabase db) {
            // GroupPicListDBHelper treats the pair (contentid, catid) as a row's identity. The
            // schema has no unique constraint on that pair, so only its exists check inside
            // insertAll keeps duplicates out.
            String sql = "create table if not exists groupPicsList("
                    + "id integer primary key autoincrement," + "contentid integer,"
                    + "title varchar(200)," + "thumb varchar(300),"
                    + "comments integer," + "sorttime varchar(300),"
                    + "refreshTime varchar(300)," + "isReaded integer,"
                    + "isFull integer," + "width integer," + "height integer,"
                    + "catid integer," + "modelid integer,"
                    + "thumbpic varchar(300)," + "style varchar(300),"
                    + "title_number integer,"
                    + "title_size integer,"
                    + "description_number integer,"
                    + "description_open integer,"
                    + "description_size integer,"
                    + "description varchar(300));";
            db.execSQL(sql);
        }

        private void createArticleList(SQLiteDatabase db) {
            // content is declared TEXT while the other strings use varchar; under SQLite both get
            // text affinity. Dropped and recreated empty by onUpgrade case 4.
            String sql = "create table if not exists articleList("
                    + "id integer primary key autoincrement," + "contentid integer,"
                    + "modelid integer," + "topicid integer," + "comments integer,"
                    + "published varchar(30)," + "storeTime varchar(30),"
                    + "title varchar(200)," + "description varchar(30),"
                    + "source varchar(300)," + "shareUrl varchar(300),"
                    + "localImagePath varchar(300)," + "content TEXT," + "isReaded integer,"
                    + "isFull integer," + "thumb varchar(300));";
            db.execSQL(sql);
        }

        private void createCommentList(SQLiteDatabase db) {
            // Several definitions end with a trailing space, which SQLite ignores.
            // recreateAllTables does not list this table, so its rows survive onUpgrade case 4.
            String sql = "create table if not exists commentList("
                    + "id integer primary key autoincrement," + "commentId integer,"
                    + "topicid integer," + "content varchar(300), " + "followid integer,"
                    + "createdby integer," + "createdtime varchar(30),"
                    + "date varchar(30)," + "nickname varchar(50), " + "status integer, "
                    + "supports  integer, " + "reports  integer, " + "anonymous  integer);";
            db.execSQL(sql);
        }

        private void createNewsCommentDealInfoTable(SQLiteDatabase db) {
            // The table is spelled newsConmmentDealInfoTable, and queries must use that exact
            // name. onUpgrade case 3 also creates it for files whose old version is 3 or lower.
            String sql = "create table if not exists newsConmmentDealInfoTable("
                    + "id integer primary key autoincrement," + "commentid integer,"
                    + "isDing integer" + ");";
            db.execSQL(sql);
        }

        private void createFavList(SQLiteDatabase db) {
            // FavDBHelper orders this table by id desc by default, which with autoincrement puts
            // the latest insert first. contentid has no unique constraint, so FavDBHelper.add
            // checks isFavorite before inserting.
            String sql = "create table if not exists favList("
                    + "id integer primary key autoincrement," + "modelid integer,"
                    + "contentid integer," + "comments integer," + "title varchar(30),"
                    + "thumb varchar(30)," + "description varchar(300),"
                    + "localImagePath varchar(300),"
                    + "thumbpic varchar(300),"
                    + "style varchar(300),"
                    + "title_number integer,"
                    + "title_size integer,"
                    + "description_number integer,"
                    + "description_open integer,"
                    + "description_size integer,"
                    + "time varchar(30));";

            db.execSQL(sql);
        }

        private void createColumnList(SQLiteDatabase db) {
            // Dropped and recreated empty by onUpgrade case 4, so any sort and localsort values
            // stored before that upgrade are lost.
            String sql = "create table if not exists columnList("
                    + "id integer primary key autoincrement," + "catid integer,"
                    + "catname varchar(50), " + "classifyid varchar(50), " + "ico varchar(50), "
                    + "localico varchar(50), " + "sort integer," + "localsort integer,"
                    + "ismovable integer," + "isvisiable integer);";

            db.execSQL(sql);
        }

        private void createPicTable(SQLiteDatabase db) {
            // Three text columns with no unique constraint; the schema allows several rows with
            // the same imageUrl.
            String sql = "create table if not exists picTable("
                    + "id integer primary key autoincrement," + "localPath varchar(300),"
                    + "imageUrl varchar(300)," + "uri varchar(300));";

            db.execSQL(sql);
        }

        private void createMessageList(SQLiteDatabase db) {
            // Also created by onUpgrade case 2 for files whose old version is 2 or lower.
            // recreateAllTables does not drop it, so stored rows survive case 4.
            String sql = "create table if not exists messageList("
                    + "id integer primary key autoincrement," + "contentid integer,"
                    + "alert varchar(300), " + "title varchar(300), " + "createdtime varchar(30),"
                    + "isread integer," + "type integer," + "modelid integer);";

            db.execSQL(sql);
        }

        private void createVideosList(SQLiteDatabase db) {
            // The table is named vediosList, a spelling that differs from the method name; queries
            // must use the table name as written here.
            String sql = "create table if not exists vediosList("
                    + "id integer primary key autoincrement," + "contentid integer,"
                    + "title varchar(200)," + "thumb varchar(300)," + "comments integer,"
                    + "sorttime varchar(300)," + "refreshTime varchar(300),"
                    + "modelid integer," + "catid integer," + "playtime integer,"
                    + "appName varchar(300),"
                    + "thumbpic varchar(300)," + "style varchar(300),"
                    + "title_number integer,"
                    + "title_size integer,"
                    + "description_number integer,"
                    + "description_open integer,"
                    + "description_size integer,"
                    + "description varchar(300));";

            db.execSQL(sql);
        }

        private void createSpecialList(SQLiteDatabase db) {
            // onUpgrade never drops or alters this table, so rows written before an upgrade are
            // kept.
            String sql = "create table if not exists specialList("
                    + "id integer primary key autoincrement," + "contentid integer,"
                    + "title varchar(200)," + "thumb varchar(300),"
                    + "sorttime varchar(300)," + "refreshTime varchar(300),"
                    + "catid integer," + "appName varchar(300),"
                    + "modelid integer,"
                    + "thumbpic varchar(300)," + "style varchar(300),"
                    + "title_number integer,"
                    + "title_size integer,"
                    + "description_number integer,"
                    + "description_open integer,"
                    + "description_size integer,"
                    + "description varchar(300));";

            db.execSQL(sql);
        }

        private void createSpecialSlideList(SQLiteDatabase db) {
            // appName is varchar(50) here and varchar(300) in specialList; SQLite enforces neither
            // size.
            String sql = "create table if not exists specialslideList("
                    + "id integer primary key autoincrement," + "contentid integer,"
                    + "title varchar(200)," + "thumb varchar(300),"
                    + "sorttime varchar(300)," + "refreshTime varchar(300),"
                    + "catid integer," + "modelid integer," + "appName varchar(50),"
                    + "thumbpic varchar(300)," + "style varchar(300),"
                    + "title_number integer,"
                    + "title_size integer,"
                    + "description_number integer,"
                    + "description_open integer,"
                    + "description_size integer,"
                    + "description varchar(300));";

            db.execSQL(sql);
        }

        private void createActionList(SQLiteDatabase db) {
            // endtime is stored as text and isend as a separate integer. Nothing in the schema
            // keeps the two consistent.
            String sql = "create table if not exists actionList("
                    + "id integer primary key autoincrement," + "contentid integer,"
                    + "title varchar(200)," + "thumb varchar(300),"
                    + "sorttime varchar(300)," + "refreshTime varchar(300),"
                    + "modelid integer," + "catid integer," + "appName varchar(300),"
                    + "comments integer," + "published varchar(300)," + "endtime varchar(300),"
                    + "isend integer," + "signed integer,"
                    + "thumbpic varchar(300)," + "style varchar(300),"
                    + "title_number integer,"
                    + "title_size integer,"
                    + "description_number integer,"
                    + "description_open integer,"
                    + "description_size integer,"
                    + "description varchar(300));";

            db.execSQL(sql);
        }
    }
}
