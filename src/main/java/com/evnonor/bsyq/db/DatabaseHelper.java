/*
 * Stores user rows in SQLite, each with a string id, a time string and an integer issecurities
 * flag. The single-argument constructor opens bsyq.db at version 2, and onCreate creates the user
 * table the first time. insert and find open the database and close it within the same call, while
 * delete and update only open it. find returns the first row whose id matches, or null. onUpgrade
 * is empty, so a version change leaves the existing table as it is.
 */
package com.evnonor.bsyq.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evnonor.bsyq.model.DbUser;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static String DATABASE_NAME = "bsyq.db";
    private static int DATABASE_VERSION = 2;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
    }

    public DatabaseHelper(Context context) {
        this(context, DATABASE_NAME, DATABASE_VERSION);
    }

    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // No column is a key, so inserting the same id twice stores two rows.
        sqLiteDatabase.execSQL("create table user(id varchar(20),time varchar(20),issecurities int)");
    }

    //插入一个用户
    public void insert(DbUser user) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("insert into user(id,time,issecurities) values(?,?,?)"
                , new Object[]{user.getId(), user.getTime(), user.isIssecurities()});
        db.close();
    }

    //根据id查找用户
    public DbUser find(String id) {
        DbUser user = null;
        SQLiteDatabase db = getReadableDatabase();
        // Calling id.toString() throws NullPointerException when id is null.
        Cursor cursor = db.rawQuery("select * from user where id=?",
                new String[]{id.toString()});
        // moveToFirst is false when no row matches, so user stays null and null is returned.
        if (cursor.moveToFirst()) {
            user = new DbUser();
            user.setId(cursor.getString(cursor.getColumnIndex("id")));
            user.setTime(cursor.getString(cursor.getColumnIndex("time")));
            user.setIssecurities(cursor.getInt(cursor.getColumnIndex("issecurities")));
        }
        cursor.close();
        db.close();
        return user;
    }

    //删除指定用户
    public void delete(String id) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row with this id, including duplicates.
        db.delete("user", "id=?", new String[]{id});
    }

    //修改指定用户参数
    public void update(DbUser user) {
        SQLiteDatabase db = getWritableDatabase();
        // Changes every row whose id matches, so duplicate ids all receive the same time and flag.
        db.execSQL("update  user  set time=?,issecurities=? where id=?",
                new Object[]{user.getTime(), user.isIssecurities(), user.getId()});
    }


    /**
     * Empty, so moving from one version number to another makes no schema change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

}
