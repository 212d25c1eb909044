/*
 * Stores saved news articles in one SQLite table with an autoincrement id and four text columns
 * for title, description, link and image link. saveNews adds a row, and the delete methods remove
 * either all rows or the rows matching a title. getAllNews returns every row, newest first, as
 * maps keyed title, description, link and image. The table is created in onCreate when the
 * database is first opened.
 */
package com.syvarix.universalnewsfeed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class Dbhelp extends SQLiteOpenHelper {
    public static final String My_table = "News_Table";
    public static final String id = "id";
    public static final String News_Title = "News_Title";
    public static final String News_Decp = "News_Dec";
    public static final String News_Link = "News_Link";
    public static final String News_Img_Link = "News_Image";
    public static final String Db_Name = "ThinkNews";
    public static final int Db_Ver = 2;

    public Dbhelp(Context context) {
        super(context, Db_Name, null, Db_Ver);
    }

    public long saveNews(String newsTitle, String newsDes, String newsLink, String newsImageLink) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(News_Title, newsTitle);
        contentValues.put(News_Decp, newsDes);
        contentValues.put(News_Link, newsLink);
        contentValues.put(News_Img_Link, newsImageLink);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; nothing here
        // stops the same article from being saved twice.
        return db.insert(My_table, null, contentValues);
    }

    public boolean deleteAllNews() {

        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row; the result is false when the table was already
        // empty.
        return db.delete(My_table, null, null) > 0;
    }

    public boolean deleteNewsByTitle(String newsTitle) {

        SQLiteDatabase db = this.getWritableDatabase();
        // The title is bound as a ? argument rather than pasted into the SQL, and every row with
        // that exact title is removed.
        return db.delete(My_table, News_Title + "=?", new String[]{newsTitle}) > 0;
    }


    public ArrayList<HashMap<String, String>> getAllNews() {
        SQLiteDatabase db = this.getReadableDatabase();

        // Ordering by the autoincrement id, descending, puts the most recently saved article
        // first.
        Cursor res = db.rawQuery("select *from " + My_table + " ORDER BY " + id + " DESC " , null);
        ArrayList<HashMap<String, String>> newsList = new ArrayList<>();
        if (res != null) {

            while (res.moveToNext()) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("title", res.getString(res.getColumnIndex(News_Title)));
                hashMap.put("description", res.getString(res.getColumnIndex(News_Decp)));
                hashMap.put("link", res.getString(res.getColumnIndex(News_Link)));
                hashMap.put("image", res.getString(res.getColumnIndex(News_Img_Link)));
                newsList.add(hashMap);
            }
        }
        res.close();
        // The database is closed only after every row has been copied into a map, so the returned
        // list does not depend on the cursor or the connection.
        db.close();
        return newsList;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String Table_Query = "create table " + My_table + "(" +
                id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                News_Title + " TEXT, " +
                News_Decp + " TEXT, " +
                News_Link + " TEXT, " +
                News_Img_Link + " TEXT)";

        db.execSQL(Table_Query);
    }

    /**
     * Nothing is done on a version bump, so an existing table is left as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
