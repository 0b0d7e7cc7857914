/*
 * Migrates an existing database schema step by step, starting from oldVersion. For example,
 * oldVersion 2 creates the user table, adds the IS_BLOCKED column and then creates the network
 * device table. An oldVersion with no matching case changes nothing beyond the log line.
 */
package com.peltenor.freewificonnect.dao.helper;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.dao.NetworkDeviceDao;
import com.peltenor.freewificonnect.dao.UserDao;
import com.peltenor.freewificonnect.dao.WifiModelDao;

public class DbUpgradeHelper {

    // Cases fall through so every step after the old version is applied in order
    public static void updateDb(final SQLiteDatabase db, int oldVersion, int newVersion){
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE " + "'" + WifiModelDao.TABLENAME + "'" + " ADD COLUMN " + "'" + WifiModelDao.Properties.AdminArea.columnName + "'" + " TEXT;");
                db.execSQL("ALTER TABLE " + "'" + WifiModelDao.TABLENAME + "'" + " ADD COLUMN " + "'" + WifiModelDao.Properties.SubAdminArea.columnName + "'" + " TEXT;");
                // Resets the upload flag to 0 on every existing row.
                db.execSQL("UPDATE " + WifiModelDao.TABLENAME + " SET " + WifiModelDao.Properties.UploadedOnServer.columnName + " = 0");
                BaseApplication.resetLastDownloadedTime();
            case 2:
                // Passing true skips creation without an error when the table already exists.
                UserDao.createTable(db, true);
                db.execSQL("ALTER TABLE " + "'" + WifiModelDao.TABLENAME + "'" + " ADD COLUMN " + "'" + WifiModelDao.Properties.IsBlocked.columnName + "'" + " TEXT;");
            case 3:
                NetworkDeviceDao.createTable(db, true);
        }
    }
}
