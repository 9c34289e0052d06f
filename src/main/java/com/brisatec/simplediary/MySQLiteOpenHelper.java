package com.brisatec.simplediary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteOpenHelper extends SQLiteOpenHelper{

    String title;
    // 우선 생성자 쿼리의 파라미터로 필수적인 CONTEXT,Name, CursorFactory, int 는 정해져있음.
    // extends 시킨 SQLiteOpenHelper를 파라미터와 함께 super 해줘야한다.

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // The table name is the file name up to its first dot, e.g. "brisatec_3.db" gives
        // "brisatec_3". name must not be null here.
        this.title = name.split("\\.")[0];
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("sinwohd", "db onCreate");
        db.execSQL("create table " + title + " (_id integer primary key autoincrement, date integer, flag integer, memo text, memoflag integer, day integer, date_time text);");  // 테이블 생성

    }   // onCreate()

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("sinwohd", "db onUpgrade");
        // Only IllegalStateException is caught. Any other error propagates, and endTransaction
        // then rolls back both ALTERs because success was never marked.
        try {
                db.beginTransaction();  // 데이터 변경(insert, update, add)을 할 때는 트랜젝션을 해주어야한다.
                db.execSQL("ALTER TABLE " + "brisatec_" + String.valueOf(MainActivity.inputIndex) + " ADD COLUMN memo text DEFAULT null");
                db.execSQL("ALTER TABLE " + "brisatec_" + String.valueOf(MainActivity.inputIndex) + " ADD COLUMN memoflag integer DEFAULT null");
                db.setTransactionSuccessful();
        } catch(IllegalStateException ex) {
            Log.i("sinwhod", "ex = " + ex);
        }
        finally {
            db.endTransaction();
        }


    }

    @Override
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
        // This runs on every open, so the database is always left without write-ahead logging.
        db.disableWriteAheadLogging();
    }
}
