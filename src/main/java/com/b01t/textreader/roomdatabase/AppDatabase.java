package com.b01t.textreader.roomdatabase;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.db.dao.AppDao;

/**
 * The app's Room database over TblRules, TblResentFile, TblSavedTextFile, TblAudioFile and
 * TblSpokenText. Room's generator is not used: AppDatabase_Impl is written by hand.
 */
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "text_reader_db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    public abstract AppDao getAppDao();
}
