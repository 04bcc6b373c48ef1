/*
 * Keeps per-issue download state in one SQLite table keyed by issue id, and merges it back onto
 * issue arrays from the server. addDownload writes or replaces an issue's row, and removeDownload
 * deletes it. getDownload reads all rows into a map by id and copies the four download fields onto
 * matching issues. A schema version change drops and recreates the table, so the kept state is
 * lost.
 */
package com.obrovia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrovia.api.Issue;
import com.obrovia.api.IssueDownload;
import com.obrovia.api.Variables;

import java.util.HashMap;

/**
 * Keeps which issues and samples are downloaded, and where their PDFs are, one row an issue.
 */
public class IssuesStorageHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "downloads.db";
    /**
     * Raising this makes onUpgrade drop the table, which forgets every kept download.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_DOWNLOADS = "downloads";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_DOWNLOADED = "isDownloaded";
    private static final String COLUMN_PDF = "pdfPath";
    private static final String COLUMN_SAMPLE_DOWNLOADED = "sampleIsDownloaded";
    private static final String COLUMN_SAMPLE_PDF = "samplePdfPath";

    /**
     * Private, so instances come only from getInstance.
     */
    private IssuesStorageHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns Variables.dbIssues when it is set; otherwise a new helper.
     */
    public static IssuesStorageHelper getInstance(Context context) {
        if (Variables.dbIssues == null) {
            // Uses the application context, so the helper holds no Activity; the new helper is not
            // stored in Variables.dbIssues here.
            return new IssuesStorageHelper(context.getApplicationContext());
        } else {
            return Variables.dbIssues;
        }
    }

    /**
     * Keeps the issue's download state, replacing what was kept for it.
     */
    public void addDownload(Issue issue) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, issue.id);
        // Booleans are stored as 1 or 0 in the INTEGER columns.
        values.put(COLUMN_DOWNLOADED, issue.is_downloaded);
        values.put(COLUMN_PDF, issue.pdf_path);
        values.put(COLUMN_SAMPLE_DOWNLOADED, issue.sample_is_downloaded);
        values.put(COLUMN_SAMPLE_PDF, issue.sample_pdf_path);
        // CONFLICT_REPLACE on the id primary key makes this an upsert: a second call for the same
        // issue replaces its row instead of adding one.
        getWritableDatabase().insertWithOnConflict(TABLE_DOWNLOADS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeDownload(Issue issue) {
        // Deleting an id that has no row changes nothing.
        getWritableDatabase().delete(TABLE_DOWNLOADS, COLUMN_ID + " = ?", new String[]{issue.id});
    }

    /**
     * Puts the kept download state on the issues and returns them; null stays null.
     */
    public Issue[] getDownload(Issue[] issues) {
        if (issues == null) return null;
        HashMap<String, IssueDownload> downloads = new HashMap<String, IssueDownload>();
        // All rows are read in one query, however many issues are passed.
        Cursor cursor = getReadableDatabase().query(TABLE_DOWNLOADS, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            IssueDownload download = new IssueDownload();
            download.id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
            // > 0 turns the stored 1 or 0 back into a boolean; a NULL column reads as 0, which
            // gives false.
            download.is_downloaded = cursor.getInt(cursor.getColumnIndex(COLUMN_DOWNLOADED)) > 0;
            download.pdf_path = cursor.getString(cursor.getColumnIndex(COLUMN_PDF));
            download.sample_is_downloaded = cursor.getInt(cursor.getColumnIndex(COLUMN_SAMPLE_DOWNLOADED)) > 0;
            download.sample_pdf_path = cursor.getString(cursor.getColumnIndex(COLUMN_SAMPLE_PDF));
            downloads.put(download.id, download);
        }
        cursor.close();
        for (Issue issue : issues) {
            IssueDownload download = downloads.get(issue.id);
            // Issues without a row keep their current download fields unchanged.
            if (download != null) {
                issue.is_downloaded = download.is_downloaded;
                issue.pdf_path = download.pdf_path;
                issue.sample_is_downloaded = download.sample_is_downloaded;
                issue.sample_pdf_path = download.sample_pdf_path;
            }
        }
        // The same array is returned, changed in place.
        return issues;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id primary key is what lets addDownload replace a row rather than add a duplicate.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOADS + "(" +
                COLUMN_ID + " TEXT PRIMARY KEY," +
                COLUMN_DOWNLOADED + " INTEGER," +
                COLUMN_PDF + " TEXT," +
                COLUMN_SAMPLE_DOWNLOADED + " INTEGER," +
                COLUMN_SAMPLE_PDF + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADS);
        onCreate(db);
    }
}
