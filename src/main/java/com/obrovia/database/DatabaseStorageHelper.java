/*
 * Caches issues, news and store settings in a local SQLite database, and reads them back into the
 * app's model objects. Each write method replaces its table's contents: the issue and news writers
 * drop and recreate their table before inserting, and the store writer keeps one row at key 1. The
 * readers build arrays or objects by cursor column position, so they rely on the column order in
 * the CREATE statements. Every method that touches the database opens it through
 * getWritableDatabase.
 */
package com.obrovia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.b.a.e;
import com.obrovia.api.Issue;
import com.obrovia.api.News;
import com.obrovia.api.Store;
import com.obrovia.api.Variables;

public class DatabaseStorageHelper extends SQLiteOpenHelper {

    /**
     * Database name.
     */
    private static final String DATABASE_NAME = "obrovia.db";

    /**
     * Database version.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Issues table name.
     */
    private static final String TABLE_ISSUES       = "issues";

    /**
     * News table name.
     */
    private static final String TABLE_NEWS       = "news";

    /**
     * Store table name.
     */
    private static final String TABLE_STORE       = "store";

    /**
     * Columns names used in queries.
     */
    private static final String COLUMN_ID          = "id";
    /**
     * Column names shared between tables; id is used by both issues and news, and key is the first
     * column of every table.
     */
    private static final String COLUMN_TITLE       = "title";
    private static final String COLUMN_KEY         = "key";
    private static final String COLUMN_PID         = "productId";
    private static final String COLUMN_FREE        = "isFree";
    private static final String COLUMN_DEMO        = "hasDemo";
    private static final String COLUMN_BOUGHT      = "hasBought";
    private static final String COLUMN_HOT         = "isHot";
    private static final String COLUMN_PUBLISHED   = "publishedAt";
    private static final String COLUMN_LRG_URL     = "largeCoverUrl";
    private static final String COLUMN_MED_URL     = "mediumCoverUrl";
    private static final String COLUMN_LRG_PATH    = "largeCoverPath";
    private static final String COLUMN_MED_PATH    = "mediumCoverPath";

    /**
     * News-only columns.
     */
    private static final String COLUMN_TYPE        = "type";
    private static final String COLUMN_DATE        = "date";
    private static final String COLUMN_TEXT        = "text";
    private static final String COLUMN_URL        = "url";

    /**
     * Store-only columns; every store value, including the booleans, is declared TEXT.
     */
    private static final String COLUMN_NAME            = "name";
    private static final String COLUMN_ACTIVE          = "is_active";
    private static final String COLUMN_ADS             = "ads_enabled";
    private static final String COLUMN_FB              = "facebook_id";
    private static final String COLUMN_TWITTER         = "twitter_id";
    private static final String COLUMN_FB_LIKES        = "facebook_likes";
    private static final String COLUMN_FOLLOWERS       = "twitter_folowers";
    private static final String COLUMN_PROMO           = "promo_codes_enabled";
    private static final String COLUMN_READING_ZONE    = "reading_zone_active";
    private static final String COLUMN_RICH_CONTENT    = "rich_content_enabled";

    /**
     * Create table statement.
     */
    String CREATE_TABLE_ISSUES =
            "CREATE TABLE IF NOT EXISTS " + TABLE_ISSUES     + "(" +
            COLUMN_KEY   + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_ID    + " TEXT," +
            COLUMN_TITLE +     " TEXT," +
            COLUMN_PID   +     " TEXT," +
            COLUMN_FREE  +     " TEXT," +
            COLUMN_DEMO  +     " TEXT," +
            COLUMN_BOUGHT +    " TEXT," +
            COLUMN_HOT    +    " TEXT," +
            COLUMN_PUBLISHED + " TEXT," +
            COLUMN_LRG_URL   + " TEXT," +
            COLUMN_MED_URL   + " TEXT," +
            COLUMN_LRG_PATH  + " TEXT," +
            COLUMN_MED_PATH  + " TEXT)";

    /**
     * Column order here fixes the cursor positions used in getNews: key is 0, type 1, id 2, date
     * 3, text 4, url 5.
     */
    String CREATE_TABLE_NEWS =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NEWS     + "(" +
                    COLUMN_KEY  + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_TYPE +     " TEXT," +
                    COLUMN_ID    + " TEXT," +
                    COLUMN_DATE +     " TEXT," +
                    COLUMN_TEXT  +     " TEXT," +
                    COLUMN_URL  +     " TEXT)";

    /**
     * The store key has no AUTOINCREMENT because addReplaceStore always writes key 1, which keeps
     * the table to a single row.
     */
    String CREATE_TABLE_STORE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_STORE     + "(" +
            COLUMN_KEY  + " INTEGER PRIMARY KEY, " +
            COLUMN_NAME + " TEXT," +
            COLUMN_ACTIVE + " TEXT," +
            COLUMN_ADS + " TEXT," +
            COLUMN_FB + " TEXT," +
            COLUMN_TWITTER + " TEXT," +
            COLUMN_FB_LIKES + " TEXT," +
            COLUMN_FOLLOWERS + " TEXT," +
            COLUMN_PROMO + " TEXT," +
            COLUMN_READING_ZONE + " TEXT," +
            COLUMN_RICH_CONTENT + " TEXT)";

    private static final String TAG = "DB";

    /**
     * Private, so helpers come from getInstance.
     */
    private DatabaseStorageHelper(Context context)
    {
        // Raising DATABASE_VERSION makes the framework call onUpgrade, which drops all three
        // tables.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Writes one issue on a connection the caller already opened; the key is left out so SQLite
     * assigns the next one, and the rows keep the array's order. Boolean values are bound as 1 or
     * 0, which getIssues reads back with getInt(...) > 0.
     */
    private void addReplaceIssue(Issue issue, SQLiteDatabase SQL)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, issue.id);
        values.put(COLUMN_PID, issue.product_id);
        values.put(COLUMN_TITLE, issue.title);
        values.put(COLUMN_PID, issue.product_id);
        values.put(COLUMN_FREE, issue.is_free);
        values.put(COLUMN_DEMO, issue.has_demo);
        values.put(COLUMN_BOUGHT, issue.has_bought);
        values.put(COLUMN_HOT, issue.is_hot);
        values.put(COLUMN_PUBLISHED, issue.published_at);
        values.put(COLUMN_LRG_URL, issue.large_cover_url);
        values.put(COLUMN_MED_URL, issue.medium_cover_url);
        values.put(COLUMN_LRG_PATH, issue.getLargeImagePath());
        values.put(COLUMN_MED_PATH, issue.getMediumImagePath());
        SQL.insertWithOnConflict(TABLE_ISSUES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Null entries in the news array are skipped, so the table can hold fewer rows than the array
     * has elements.
     */
    private void addReplaceNews(News news, SQLiteDatabase SQL)
    {
        if(news != null) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, news.type);
            values.put(COLUMN_ID, news.id);
            values.put(COLUMN_DATE, news.date);
            values.put(COLUMN_TEXT, news.text);
            values.put(COLUMN_URL, news.url);
            SQL.insertWithOnConflict(TABLE_NEWS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Returns the shared helper in Variables.db when it is set; while it is null, each call builds
     * a new helper on the application context rather than on the caller's context.
     */
    public static DatabaseStorageHelper getInstance(Context context) {

        if(Variables.db == null) {
            return new DatabaseStorageHelper(context.getApplicationContext());
        } else {
            return Variables.db;
        }

    }

    /**
     * A null store leaves the saved row untouched.
     */
    public void addReplaceStore(Store store) {
        if(store == null) return;
        SQLiteDatabase sql = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Fixing the key at 1 makes CONFLICT_REPLACE overwrite the previous store row instead of
        // adding one.
        values.put(COLUMN_KEY, 1);
        values.put(COLUMN_NAME, store.name);
        values.put(COLUMN_ACTIVE, store.is_active);
        values.put(COLUMN_ADS, store.ads_enabled);
        values.put(COLUMN_FB, store.facebook_id);
        values.put(COLUMN_TWITTER, store.twitter_id);
        values.put(COLUMN_FB_LIKES, store.facebook_likes);
        values.put(COLUMN_FOLLOWERS, store.twitter_followers);
        values.put(COLUMN_PROMO, store.promo_codes_enabled);
        values.put(COLUMN_READING_ZONE, store.reading_zone_active);
        values.put(COLUMN_RICH_CONTENT, store.rich_content_enabled);
        try {
            sql.insertWithOnConflict(TABLE_STORE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLiteException ex) {
            // If the insert fails, the store table is rebuilt from CREATE_TABLE_STORE and the same
            // values are inserted again; a second failure is not caught and reaches the caller.
            e.a(ex);
            // Table schema may be outdated; recreate it and retry
            sql.execSQL("DROP TABLE IF EXISTS " + TABLE_STORE);
            sql.execSQL(CREATE_TABLE_STORE);
            sql.insertWithOnConflict(TABLE_STORE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Replaces the whole issues table with the given array, so issues missing from it are removed.
     * An empty array leaves an empty table, and null leaves the stored issues as they are.
     */
    public void addReplaceIssue(Issue[] issues) {
        Log.i(TAG, "Adding issues..");
        if(issues != null) {
            SQLiteDatabase SQL = getWritableDatabase();
            // Dropping and recreating the table also restarts the keys, so they follow the new
            // array's order.
            SQL.execSQL("DROP TABLE IF EXISTS " + TABLE_ISSUES);
            SQL.execSQL(CREATE_TABLE_ISSUES);
            for (int i = 0; i < issues.length; i++) {
                addReplaceIssue(issues[i], SQL);
            }
            // The connection is closed after the batch; the next call to getWritableDatabase
            // reopens it.
            SQL.close();
        } else {
            Log.e(TAG, "ISSUES ARE NULL.");
        }
    }

    /**
     * Same replace-all steps as the issue writer: null keeps the old rows, and an empty array
     * clears the table.
     */
    public void addReplaceNews(News[] news) {
        Log.i(TAG, "Adding news..");
        if(news != null) {
            SQLiteDatabase SQL = getWritableDatabase();
            SQL.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
            SQL.execSQL(CREATE_TABLE_NEWS);
            for (int i = 0; i < news.length; i++) {
                addReplaceNews(news[i], SQL);
            }
            SQL.close();
        } else {
            Log.e(TAG, "News = null. Aborting.");
        }
    }

    /**
     * If the query throws, the cursor stays null and the method returns one empty News instead of
     * an empty array. An empty table gives a zero-length array.
     */
    public News[] getNews() {
        SQLiteDatabase SQL = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_NEWS;
        Cursor cursor = null;
        try {
            cursor = SQL.rawQuery(selectQuery, null);
        } catch (SQLiteException e) {
            Log.e(TAG, "Error getting news.");
            e.printStackTrace();
        }

        News[] arrNews;

        if(cursor != null) {
            // The array is sized from the row count, so each row fills exactly one slot.
            arrNews = new News[cursor.getCount()];

            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    arrNews[i] = new News();
                    // Positions start at 1 because column 0 is the key.
                    arrNews[i].type = cursor.getString(1);
                    arrNews[i].id = cursor.getString(2);
                    arrNews[i].date = cursor.getString(3);
                    arrNews[i].text = cursor.getString(4);
                    arrNews[i].url = cursor.getString(5);
                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            Log.i(TAG, "Got all " + arrNews.length + " news.");
        } else {
            arrNews = new News[]{new News()};
        }

        return arrNews;
    }

    /**
     * The result starts as a one-slot array holding null, and that array is what comes back if
     * rawQuery throws before it is replaced.
     */
    public Issue[] getIssues() {
        SQLiteDatabase SQL = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_ISSUES;
        Issue[] arrIssues = new Issue[1];
        try {
            Cursor cursor = SQL.rawQuery(selectQuery, null);

            // With no rows, moveToFirst is false and a zero-length array is returned.
            arrIssues = new Issue[cursor.getCount()];

            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    arrIssues[i] = new Issue();
                    // Positions 1 to 10 follow CREATE_TABLE_ISSUES; the two cover path columns at
                    // 11 and 12 are not mapped.
                    arrIssues[i].id = cursor.getString(1);
                    arrIssues[i].title = cursor.getString(2);
                    arrIssues[i].product_id = cursor.getString(3);
                    // A stored true comes back as 1, so 1 > 0 gives true and 0 gives false.
                    arrIssues[i].is_free = cursor.getInt(4) > 0;
                    arrIssues[i].has_demo = cursor.getInt(5) > 0;
                    arrIssues[i].has_bought = cursor.getInt(6) > 0;
                    arrIssues[i].is_hot = cursor.getInt(7) > 0;
                    arrIssues[i].published_at = cursor.getString(8);
                    arrIssues[i].large_cover_url = cursor.getString(9);
                    arrIssues[i].medium_cover_url = cursor.getString(10);
                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            Log.i(TAG, "Got all " + arrIssues.length + " issues.");
        } catch (SQLiteException ex) {
            Log.e(TAG, "SQLiteException while getting issues.");
        }
        return arrIssues;
    }

    /**
     * Reads the first row, which is the key 1 row written by addReplaceStore. It never returns
     * null: with no row it returns a new default Store.
     */
    public Store getStore(){
        Store store = null;
        SQLiteDatabase SQL = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_STORE;
        Cursor cursor = SQL.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            try {
                store = new Store();
                // Column positions follow CREATE_TABLE_STORE, with the key at position 0.
                store.name = cursor.getString(1);
                store.is_active = cursor.getInt(2) > 0;
                store.ads_enabled = cursor.getInt(3) > 0;
                store.facebook_id = cursor.getString(4);
                store.twitter_id = cursor.getString(5);
                store.facebook_likes = cursor.getString(6);
                store.twitter_followers = cursor.getString(7);
                store.promo_codes_enabled = cursor.getInt(8) > 0;
                store.reading_zone_active = cursor.getInt(9) > 0;
                store.rich_content_enabled = cursor.getInt(10) > 0;
            } catch (IllegalStateException ex) {
                e.a(ex);
                Log.e(TAG, "SOMETHING WRONG WITH CURSOR.");
                ex.printStackTrace();
            }
        }
        cursor.close();
        return (store != null) ? store : new Store();
    }

    /**
     * Runs only when the database file is first created; all three statements use IF NOT EXISTS,
     * so running them again on existing tables does nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_ISSUES);
        db.execSQL(CREATE_TABLE_NEWS);
        db.execSQL(CREATE_TABLE_STORE);
        Log.i(TAG, "Database created");
    }

    /**
     * The tables are dropped only when the version goes up, but onCreate runs in every case, so
     * every table exists afterwards. After an upgrade the cache starts empty until the write
     * methods fill it again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ISSUES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORE);
            Log.i(TAG, "Database upgraded from " + Integer.toString(oldVersion) + " to " + Integer.toString(newVersion));
        }
        onCreate(db);
    }
}
