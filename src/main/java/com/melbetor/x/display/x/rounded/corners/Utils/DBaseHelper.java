/*
 * SQLite helper for the app's settings database. Only when it is opened under the preferences name
 * does creation build a table of unique names, each with one integer value. Any other name gets a
 * database with no tables, and an upgrade between versions changes nothing.
 */
package com.melbetor.x.display.x.rounded.corners.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBaseHelper extends SQLiteOpenHelper {



    //-------------------------------PREFERENCES-------------------------------
    public static String PREFERENCES_TABLE = "preferencesTABLE";
    public static String PREFERENCES_NAME = "preferences";

    /**
     * Marker stored in baseIndex to tell onCreate that this helper serves the preferences
     * database.
     */
    private static int PREFERENCES = 4;

    private int baseIndex = 0;


    public DBaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        // A null name would throw NullPointerException here.
        if (name.equals(PREFERENCES_NAME)){
            this.baseIndex = PREFERENCES;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (baseIndex == PREFERENCES){
            // Column order matters: readers fetch the value by position 1, which is this integer
            // column.
            db.execSQL("create table preferencesTABLE ("
                    + "name text primary key, "
                    + "enabled integer" + ");");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
