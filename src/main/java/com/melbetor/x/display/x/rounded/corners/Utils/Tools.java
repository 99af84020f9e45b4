/*
 * Reads and writes per-key integer and boolean settings in the preferences table. Each call opens
 * its own helper at version 1, runs one query on the name column and closes the helper before
 * returning, so no connection is kept between calls. Booleans are stored as 1 or 0 in the same
 * integer column as ints, so either kind of reader can read either kind of value. Readers return
 * the caller's default when no row matches. Writers update an existing row or insert a new one.
 */
package com.melbetor.x.display.x.rounded.corners.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Tools {

    public static boolean getBooleanPreferences(Context context, String key, boolean value){
        boolean result = value;
        // Version 1 is used throughout, so the empty upgrade path is never taken.
        DBaseHelper dBaseHelper = new DBaseHelper(context, DBaseHelper.PREFERENCES_NAME, 1);
        SQLiteDatabase database = dBaseHelper.getWritableDatabase();
        Cursor cursor = database.query(DBaseHelper.PREFERENCES_TABLE, null, "name=?", new String[]{key}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()){
                // Any nonzero value reads as true. For example, writeIntPreferences with 5 and
                // then a boolean read returns true.
                if ((int)cursor.getLong(1) == 0){
                    result = false;
                } else {
                    result = true;
                }
            }
            cursor.close();
        }

        dBaseHelper.close();

        return result;
    }

    public static int getIntPreferences(Context context, String key, int value){
        int result = value;
        DBaseHelper dBaseHelper = new DBaseHelper(context, DBaseHelper.PREFERENCES_NAME, 1);
        SQLiteDatabase database = dBaseHelper.getReadableDatabase();
        Cursor cursor = database.query(DBaseHelper.PREFERENCES_TABLE, null, "name=?", new String[]{key}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()){
                // The value is read from column index 1 as a long and narrowed to int. Values
                // written through writeIntPreferences always fit.
                result = (int)cursor.getLong(1);
            }
            cursor.close();
        }

        dBaseHelper.close();

        return result;
    }

    public static void writeIntPreferences(Context context, String key, int value){
        DBaseHelper dBaseHelper = new DBaseHelper(context, DBaseHelper.PREFERENCES_NAME, 1);
        SQLiteDatabase database = dBaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", key);
        cv.put("enabled", value);
        Cursor cursor = database.query(DBaseHelper.PREFERENCES_TABLE, null, "name=?", new String[]{key}, null, null, null);
        // Because the name is the primary key, the count is 0 or 1. A count of 0 means the key is
        // new and gets a row inserted; otherwise the existing row is overwritten.
        if (cursor.getCount() == 0) {
            database.insert(DBaseHelper.PREFERENCES_TABLE, null, cv);
        }else{
            database.update(DBaseHelper.PREFERENCES_TABLE, cv, "name=?", new String[]{key});
        }
        cursor.close();

        dBaseHelper.close();
    }

    public static void writeBooleanPreferences(Context context, String key, boolean value){
        DBaseHelper dBaseHelper = new DBaseHelper(context, DBaseHelper.PREFERENCES_NAME, 1);
        SQLiteDatabase database = dBaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", key);
        // The boolean is encoded as 1 or 0 so that the integer readers can decode it.
        if (value){
            cv.put("enabled", 1);
        }else {
            cv.put("enabled", 0);
        }
        Cursor cursor = database.query(DBaseHelper.PREFERENCES_TABLE, null, "name=?", new String[]{key}, null, null, null);
        if (cursor.getCount() == 0) {
            database.insert(DBaseHelper.PREFERENCES_TABLE, null, cv);
        }else{
            database.update(DBaseHelper.PREFERENCES_TABLE, cv, "name=?", new String[]{key});
        }
        cursor.close();

        dBaseHelper.close();
    }

}
