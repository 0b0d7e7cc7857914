package com.peltenor.freewificonnect.dao;

import android.database.sqlite.SQLiteDatabase;

import com.peltenor.freewificonnect.application.BaseApplication;

/**
 * Helper class for managing database operation and open helper access
 * 
 */
public class DaoHelper {
	
	private static final String DB_NAME = "WifiDetails";
	
	private static SQLiteDatabase mDatabase = null;
	
	/**
	 * The constructor is only run for its side effect of opening the database into the static
	 * field.
	 */
	private DaoHelper() {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(BaseApplication.getAppContext(), DB_NAME, null);
		mDatabase = helper.getWritableDatabase();
	}

	/**
	 * Initiates or create database if doesn't exist and returns it
	 * @return
	 */
    public static SQLiteDatabase getInstance() {
        // The database is reopened when it was closed elsewhere, not only when it was never
        // created.
        if (mDatabase == null || (mDatabase != null && !mDatabase.isOpen())) {
            new DaoHelper();
        }
        return mDatabase;
    }

	/**
	 * Closes database in current context
	 */
    public static void closeDb() {
        if(mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }
}
