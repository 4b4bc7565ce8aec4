/*
 * Defines the app's SQLite database, named drabetro_db at schema version 5, through the nested
 * DatabaseHelper that each shown helper class constructs for itself. onCreate runs nineteen table
 * builders. Each builder concatenates a CREATE TABLE IF NOT EXISTS statement with an autoincrement
 * integer id key, so running it again leaves an existing table and its rows untouched. onUpgrade
 * walks the versions from the stored one to the new one inclusive and applies a step for each. The
 * version 4 step drops eight list tables and reruns onCreate, which rebuilds only the tables that
 * are missing. The outer DBHelper just holds a DatabaseHelper and a lock object.
 */
package com.drabetro.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *
 *数据库操作类
 */
public class DBHelper {
    /**
     * A zero-length array serves as a cheap monitor object. It is a different object from the
     * same-named lock fields in the other helper classes, so synchronizing on one does not block
     * threads holding another.
     */
    public static final byte[] lock = new byte[0];

    private DatabaseHelper databaseHelper;

    /**
     * Constructing the helper does not touch the file; SQLiteOpenHelper opens, creates or upgrades
     * the database only on the first getReadableDatabase or getWritableDatabase call.
     */
    public DBHelper(Context context) {
        this.databaseHelper = new DatabaseHelper(context);
    }

    /**
     * The class is static, so other helpers can create it without a DBHelper instance, as every
     * helper class in this package does.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Version 5 is compared with the version stored in the file. A missing file triggers
            // onCreate, and a lower stored version triggers onUpgrade(db, stored, 5). The null
            // factory gives default cursors.
            super(context, "drabetro_db", null, 5);
        }

        /**
         * The table holds a sort integer, a fatherId integer and three text columns. SQLite gives
         * varchar(300) TEXT affinity and does not enforce the length.
         */
        private void createGroupSingleTable(SQLiteDatabase db) {
            // Pieces are appended in order, and every column ends with a comma except the last,
            // which is followed by ");" to close the list. A missing or extra comma would make
            // execSQL throw a syntax error.
            String delSql = "create table if not exists groupSingle(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "sort integer,";
            delSql = delSql + "fatherId integer,";
            delSql = delSql + "localImagePath varchar(300),";
            delSql = delSql + "image varchar(300),";
            delSql = delSql + "note varchar(300)" + ");";
            db.execSQL(delSql);
        }

        /**
         * FavDBHelper reads and writes these columns by name. The time column holds the article's
         * note, and localImagePath is filled from its extra text. title and thumb are declared
         * varchar(30), but longer strings are still stored in full.
         */
        private void createFavListTable(SQLiteDatabase db) {
            String delSql = "create table if not exists favList(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "modelid integer,";
            delSql = delSql + "contentid integer,";
            delSql = delSql + "comments integer,";
            delSql = delSql + "title varchar(30),";
            delSql = delSql + "thumb varchar(30),";
            delSql = delSql + "description varchar(300),";
            delSql = delSql + "localImagePath varchar(300),";
            delSql = delSql + "thumbpic varchar(300)," ;
            delSql = delSql + "style varchar(300)," ;
            delSql = delSql + "title_number integer,";
            delSql = delSql + "title_size integer,";
            delSql = delSql + "description_number integer,";
            delSql = delSql + "description_open integer,";
            delSql = delSql + "description_size integer,";
            delSql = delSql + "time varchar(30)" + ");";
            db.execSQL(delSql);
        }

        /**
         * The version 2 step of onUpgrade also calls this builder. Because of IF NOT EXISTS, the
         * call is a no-op when the table is already there.
         */
        private void createMessageListTable(SQLiteDatabase db) {
            String delSql = "create table if not exists messageList(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "contentid integer,";
            delSql = delSql + "alert varchar(300), ";
            delSql = delSql + "title varchar(300), ";
            delSql = delSql + "createdtime varchar(30),";
            delSql = delSql + "isread integer,";
            delSql = delSql + "type integer,";
            delSql = delSql + "modelid integer" + ");";
            db.execSQL(delSql);
        }

        /**
         * Each comment row holds its own commentId next to the autoincrement id, plus topicid,
         * followid and createdby integers, and integer counters for supports and reports.
         */
        private void createCommentListTable(SQLiteDatabase db) {
            String delSql = "create table if not exists commentList(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "commentId integer,";
            delSql = delSql + "topicid integer,";
            delSql = delSql + "content varchar(300), ";
            delSql = delSql + "followid integer,";
            delSql = delSql + "createdby integer,";
            delSql = delSql + "createdtime varchar(30),";
            delSql = delSql + "date varchar(30),";
            delSql = delSql + "nickname varchar(50), ";
            delSql = delSql + "status integer, ";
            delSql = delSql + "supports  integer, ";
            delSql = delSql + "reports  integer, ";
            delSql = delSql + "anonymous  integer" + ");";
            db.execSQL(delSql);
        }

        /**
         * ismovable and isvisiable are stored as integers, since SQLite has no boolean type. sort
         * and localsort are kept as two separate integer columns.
         */
        private void createColumnListTable(SQLiteDatabase db) {
            String delSql = "create table if not exists columnList(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "catid integer,";
            delSql = delSql + "catname varchar(50), ";
            delSql = delSql + "classifyid varchar(50), ";
            delSql = delSql + "ico varchar(50), ";
            delSql = delSql + "localico varchar(50), ";
            delSql = delSql + "sort integer,";
            delSql = delSql + "localsort integer,";
            delSql = delSql + "ismovable integer,";
            delSql = delSql + "isvisiable integer" + ");";

            db.execSQL(delSql);
        }

        /**
         * slideList shares the thumbpic, style and title/description layout integers with the
         * other list tables, and adds catName and appName text columns.
         */
        private void createSlideListTable(SQLiteDatabase db) {
            String delSql = "create table if not exists slideList(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "catid integer,";
            delSql = delSql + "catName varchar(300),";
            delSql = delSql + "modelid integer,";
            delSql = delSql + "localImagePath varchar(300),";
            delSql = delSql + "contentid integer,";
            delSql = delSql + "title varchar(300),";
            delSql = delSql + "thumb varchar(300),";
            delSql = delSql + "thumbpic varchar(300)," ;
            delSql = delSql + "style varchar(300)," ;
            delSql = delSql + "title_number integer,";
            delSql = delSql + "title_size integer,";
            delSql = delSql + "description_number integer,";
            delSql = delSql + "description_open integer,";
            delSql = delSql + "description_size integer,";
            delSql = delSql + "appName varchar(50),";
            delSql = delSql + "description varchar(300)" + ");";
            db.execSQL(delSql);
        }

        /**
         * Every file location (zip, image, JSON slide and list, content file) is stored as text.
         * The table has no layout columns, unlike the display list tables.
         */
        private void createOfflineListTable(SQLiteDatabase db) {
            String delSql = "create table if not exists offlineList(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "catid integer,";
            delSql = delSql + "catName varchar(300),";
            delSql = delSql + "contentid integer,";
            delSql = delSql + "zipName varchar(300),";
            delSql = delSql + "zipPath varchar(300),";
            delSql = delSql + "imagePath varchar(300),";
            delSql = delSql + "jsonSlidePath varchar(300),";
            delSql = delSql + "jsonListPath varchar(300),";
            delSql = delSql + "contentFileId varchar(300),";
            delSql = delSql + "contentFilePath varchar(300)" + ");";
            db.execSQL(delSql);

        }

        /**
         * The version 1 step of onUpgrade adds refreshTime to an existing newsList with ALTER
         * TABLE; on a fresh database this statement already includes it. description is declared
         * varchar(30) but, as in every table here, the length is not enforced.
         */
        private void createNewsListTable(SQLiteDatabase db) {
            String delSql = "create table if not exists newsList(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "contentid integer,";
            delSql = delSql + "modelid integer,";
            delSql = delSql + "title varchar(200),";
            delSql = delSql + "thumb varchar(300),";
            delSql = delSql + "description varchar(30),";
            delSql = delSql + "localImagePath varchar(300),";
            delSql = delSql + "sorttime varchar(300),";
            delSql = delSql + "comments integer,";
            delSql = delSql + "isReaded integer,";
            delSql = delSql + "refreshTime varchar(300),";
            delSql = delSql + "isFull integer,";
            delSql = delSql + "catid integer,";
            delSql = delSql + "thumbpic varchar(300),";
            delSql = delSql + "style varchar(300),";
            delSql = delSql + "title_number integer,";
            delSql = delSql + "title_size integer,";
            delSql = delSql + "description_number integer,";
            delSql = delSql + "description_open integer,";
            delSql = delSql + "description_size integer,";
            delSql = delSql + "cateName varchar(300)" + ");";
            db.execSQL(delSql);
        }

        /**
         * Beyond the shared layout columns, this table keeps published time, source, shareurl and
         * an allowcomment integer for each content item.
         */
        private void createGroupPicsTable(SQLiteDatabase db) {
            String delSql = "create table if not exists groupPics(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "contentid integer,";
            delSql = delSql + "topicid integer,";
            delSql = delSql + "comments integer,";
            delSql = delSql + "published varchar(300),";
            delSql = delSql + "sorttime varchar(300),";
            delSql = delSql + "title varchar(200),";
            delSql = delSql + "thumb varchar(200),";
            delSql = delSql + "localImagePath varchar(300),";
            delSql = delSql + "source varchar(200),";
            delSql = delSql + "shareurl varchar(200),";
            delSql = delSql + "allowcomment integer,";
            delSql = delSql + "isReaded integer,";
            delSql = delSql + "isFull integer,";
            delSql = delSql + "thumbpic varchar(300),";
            delSql = delSql + "style varchar(300),";
            delSql = delSql + "title_number integer,";
            delSql = delSql + "title_size integer,";
            delSql = delSql + "description_number integer,";
            delSql = delSql + "description_open integer,";
            delSql = delSql + "description_size integer,";
            delSql = delSql + "description varchar(300)" + ");";

            db.execSQL(delSql);
        }

        /**
         * Same shared layout columns as the other list tables, with appName and modelid kept for
         * each item.
         */
        private void createSpecialListTable(SQLiteDatabase db) {
            String delSql = "create table if not exists specialList(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "contentid integer,";
            delSql = delSql + "title varchar(200),";
            delSql = delSql + "thumb varchar(300),";
            delSql = delSql + "sorttime varchar(300),";
            delSql = delSql + "refreshTime varchar(300),";
            delSql = delSql + "catid integer,";
            delSql = delSql + "appName varchar(300),";
            delSql = delSql + "modelid integer,";
            delSql = delSql + "thumbpic varchar(300),";
            delSql = delSql + "style varchar(300),";
            delSql = delSql + "title_number integer,";
            delSql = delSql + "title_size integer,";
            delSql = delSql + "description_number integer,";
            delSql = delSql + "description_open integer,";
            delSql = delSql + "description_size integer,";
            delSql = delSql + "description varchar(300)" + ");";
            db.execSQL(delSql);
        }

        /**
         * playtime is stored as an integer next to the shared layout columns.
         */
        private void createVediosListTable(SQLiteDatabase db) {
            String delSql = "create table if not exists vediosList(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "contentid integer,";
            delSql = delSql + "title varchar(200),";
            delSql = delSql + "thumb varchar(300),";
            delSql = delSql + "comments integer,";
            delSql = delSql + "sorttime varchar(300),";
            delSql = delSql + "refreshTime varchar(300),";
            delSql = delSql + "modelid integer,";
            delSql = delSql + "catid integer,";
            delSql = delSql + "playtime integer,";
            delSql = delSql + "appName varchar(300),";
            delSql = delSql + "thumbpic varchar(300),";
            delSql = delSql + "style varchar(300),";
            delSql = delSql + "title_number integer,";
            delSql = delSql + "title_size integer,";
            delSql = delSql + "description_number integer,";
            delSql = delSql + "description_open integer,";
            delSql = delSql + "description_size integer,";
            delSql = delSql + "description varchar(300)" + ");";
            db.execSQL(delSql);
        }

        /**
         * published and endtime are text, while isend and signed are integer flags.
         */
        private void createActionListTable(SQLiteDatabase db) {
            String delSql = "create table if not exists actionList(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "contentid integer,";
            delSql = delSql + "title varchar(200),";
            delSql = delSql + "thumb varchar(300),";
            delSql = delSql + "sorttime varchar(300),";
            delSql = delSql + "refreshTime varchar(300),";
            delSql = delSql + "modelid integer,";
            delSql = delSql + "catid integer,";
            delSql = delSql + "appName varchar(300),";
            delSql = delSql + "comments integer,";
            delSql = delSql + "published varchar(300),";
            delSql = delSql + "endtime varchar(300),";
            delSql = delSql + "isend integer,";
            delSql = delSql + "signed integer,";
            delSql = delSql + "thumbpic varchar(300),";
            delSql = delSql + "style varchar(300),";
            delSql = delSql + "title_number integer,";
            delSql = delSql + "title_size integer,";
            delSql = delSql + "description_number integer,";
            delSql = delSql + "description_open integer,";
            delSql = delSql + "description_size integer,";
            delSql = delSql + "description varchar(300)" + ");";
            db.execSQL(delSql);
        }

        /**
         * The column set matches specialList except that appName is declared varchar(50).
         */
        private void createSpecialSlideListTable(SQLiteDatabase db) {
            String delSql = "create table if not exists specialslideList(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "contentid integer,";
            delSql = delSql + "title varchar(200),";
            delSql = delSql + "thumb varchar(300),";
            delSql = delSql + "sorttime varchar(300),";
            delSql = delSql + "refreshTime varchar(300),";
            delSql = delSql + "catid integer,";
            delSql = delSql + "modelid integer,";
            delSql = delSql + "appName varchar(50),";
            delSql = delSql + "thumbpic varchar(300),";
            delSql = delSql + "style varchar(300),";
            delSql = delSql + "title_number integer,";
            delSql = delSql + "title_size integer,";
            delSql = delSql + "description_number integer,";
            delSql = delSql + "description_open integer,";
            delSql = delSql + "description_size integer,";
            delSql = delSql + "description varchar(300)" + ");";
            db.execSQL(delSql);
        }

        /**
         * GroupPicListDBHelper reads and writes this table. It stores its view and share counts in
         * isReaded and isFull and its display type in catid, and it treats a contentid and catid
         * pair as one entry.
         */
        private void createGroupPicsListTable(SQLiteDatabase db) {
            String delSql = "create table if not exists groupPicsList(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "contentid integer,";
            delSql = delSql + "title varchar(200),";
            delSql = delSql + "thumb varchar(300),";
            delSql = delSql + "comments integer,";
            delSql = delSql + "sorttime varchar(300),";
            delSql = delSql + "refreshTime varchar(300),";
            delSql = delSql + "isReaded integer,";
            delSql = delSql + "isFull integer,";
            delSql = delSql + "width integer,";
            delSql = delSql + "height integer,";
            delSql = delSql + "catid integer,";
            delSql = delSql + "modelid integer,";
            delSql = delSql + "thumbpic varchar(300),";
            delSql = delSql + "style varchar(300),";
            delSql = delSql + "title_number integer,";
            delSql = delSql + "title_size integer,";
            delSql = delSql + "description_number integer,";
            delSql = delSql + "description_open integer,";
            delSql = delSql + "description_size integer,";
            delSql = delSql + "description varchar(300)" + ");";

            db.execSQL(delSql);
        }

        /**
         * content is declared TEXT for the full body. The other columns mirror the list tables,
         * with storeTime and shareUrl added.
         */
        private void createArticleListTable(SQLiteDatabase db) {
            String delSql = "create table if not exists articleList(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "contentid integer,";
            delSql = delSql + "modelid integer,";
            delSql = delSql + "topicid integer,";
            delSql = delSql + "comments integer,";
            delSql = delSql + "published varchar(30),";
            delSql = delSql + "storeTime varchar(30),";
            delSql = delSql + "title varchar(200),";
            delSql = delSql + "description varchar(30),";
            delSql = delSql + "source varchar(300),";
            delSql = delSql + "shareUrl varchar(300),";
            delSql = delSql + "localImagePath varchar(300),";
            delSql = delSql + "content TEXT,";
            delSql = delSql + "isReaded integer,";
            delSql = delSql + "isFull integer,";
            delSql = delSql + "thumb varchar(300)" + ");";

            db.execSQL(delSql);
        }

        /**
         * Each row keeps paging state: moreNews and currentPage integers, a catid, and the last
         * request and refresh times as text.
         */
        private void createNewsRefreshInfoTable(SQLiteDatabase db) {
            String delSql = "create table if not exists newsRefreshInfoTable(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "lastRequestTime varchar(300),";
            delSql = delSql + "menuName varchar(300),";
            delSql = delSql + "moreNews  integer,";
            delSql = delSql + "currentPage  integer,";
            delSql = delSql + "catid  integer,";
            delSql = delSql + "lastRefreshTime varchar(300)" + ");";
            db.execSQL(delSql);
        }

        /**
         * Each row links a local file path to an image URL and a uri string, all stored as text.
         */
        private void createPicTable(SQLiteDatabase db) {
            String delSql = "create table if not exists picTable(";
            delSql = delSql
                    + "id integer primary key autoincrement,";
            delSql = delSql + "localPath varchar(300),";
            delSql = delSql + "imageUrl varchar(300),";
            delSql = delSql + "uri varchar(300)" + ");";
            db.execSQL(delSql);
        }

        /**
         * 创建新闻处理状态(已读、处理结果)的表格
         * @param db
         */
        private void createDealInfoTable(SQLiteDatabase db) {
            String delSql = "create table if not exists newsDealInfoTable(";
            delSql = delSql + "id integer primary key autoincrement,";
            delSql = delSql + "contentid integer,";
            delSql = delSql + "isRead integer,";
            delSql = delSql + "dealSuccess integer" + ");";
            db.execSQL(delSql);
        }

        /**
         * 创建评论顶操作记录的表格
         * @param db
         */
        private void createCommentDealInfoTable(SQLiteDatabase db) {
            // CommentsDealDBHelper looks rows up and deletes them by commentid. The version 3 step
            // of onUpgrade also calls this builder, and IF NOT EXISTS makes that call a no-op on a
            // table that already exists.
            String delSql = "create table if not exists newsConmmentDealInfoTable(";
            delSql = delSql + "id integer primary key autoincrement,";
            delSql = delSql + "commentid integer,";
            delSql = delSql + "isDing integer" + ");";
            db.execSQL(delSql);
        }

        /**
         * The table name is spliced into the statement text because SQLite cannot bind
         * identifiers. dropAllTables passes only literal names. IF EXISTS stops a missing table
         * from raising an error.
         */
        public void dropTable(SQLiteDatabase db, String tableName) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
        }

        /**
         * Drops eight of the nineteen tables. The other eleven, including both deal-info tables,
         * messageList and commentList, keep their rows through the version 4 step.
         */
        private void dropAllTables(SQLiteDatabase db) {
            dropTable(db, "columnList");
            dropTable(db, "newsList");
            dropTable(db, "slideList");
            dropTable(db, "groupPicsList");
            dropTable(db, "groupPics");
            dropTable(db, "favList");
            dropTable(db, "articleList");
            dropTable(db, "newsRefreshInfoTable");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The order of these calls does not matter, since no statement refers to another
            // table.
            createDealInfoTable(db);
            createNewsRefreshInfoTable(db);
            createSlideListTable(db);
            createOfflineListTable(db);
            createNewsListTable(db);
            createGroupSingleTable(db);
            createGroupPicsTable(db);
            createGroupPicsListTable(db);
            createArticleListTable(db);
            createCommentListTable(db);
            createFavListTable(db);
            createColumnListTable(db);
            createPicTable(db);
            createMessageListTable(db);
            createCommentDealInfoTable(db);
            createVediosListTable(db);
            createSpecialListTable(db);
            createActionListTable(db);
            createSpecialSlideListTable(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // This only defers to SQLiteOpenHelper, whose onOpen does nothing by default.
            super.onOpen(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The loop starts at oldVersion itself, not oldVersion + 1, so the step numbered with
            // the stored version runs too. Example: stored 2 and new 5 give i = 2, 3, 4, 5, which
            // create messageList, create the comment deal table, drop and rebuild eight tables,
            // and then do nothing for 5.
            for (int i = oldVersion; i <= newVersion; i++) {
                switch (i) {
                    case 1:
                        // This requires newsList to exist without refreshTime. SQLite rejects a
                        // duplicate column, and execSQL would then throw out of onUpgrade.
                        db.execSQL(" ALTER TABLE newsList ADD COLUMN refreshTime varchar(300)");
                        break;
                    case 2:
                        createMessageListTable(db);
                        break;
                    case 3:
                        createCommentDealInfoTable(db);
                        break;
                    case 4:
                        // Rows in the eight dropped tables are lost. onCreate then recreates them
                        // with the current columns and leaves the remaining tables as they were.
                        dropAllTables(db);
                        onCreate(db);
                    // Case 4 has no break and falls into default, which only breaks, so version 5
                    // and above have no step of their own.
                    default:
                        break;
                }
            }
        }
    }
}
