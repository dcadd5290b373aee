/*
 * Owns the DocumentWallet database through SQLiteOpenHelper: onCreate builds the table on first
 * open, saveDocument inserts one row per stored file and deleteDocument removes a row by its ID.
 */
package com.vehicle.app.core.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.webkit.MimeTypeMap;

import com.vehicle.app.core.models.DocumentItem;

import java.util.List;

/**
 * The document wallet's table Documents: ID, then name, path and type in this column order (the
 * wallet reads them by position). type is the MIME type of the stored copy, taken from its
 * extension. documentList holds the rows the wallet loaded last.
 */
public class DocumentDatabase extends SQLiteOpenHelper {
    public List<DocumentItem> documentList;

    public DocumentDatabase(Context context) {
        super(context, "DocumentWallet", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Documents (ID INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every stored row is lost while the files
        // themselves stay.
        db.execSQL("DROP TABLE IF EXISTS Documents");
        onCreate(db);
    }

    public void saveDocument(String name, String path) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);
        // The text after the last dot is lower-cased and looked up, so a path ending in .JPG gives
        // image/jpeg. A path with no dot uses the whole path as extension, and an unknown
        // extension stores a null type.
        values.put("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1).toLowerCase()));
        getWritableDatabase().insert("Documents", null, values);
    }

    public void deleteDocument(String id) {
        // The ID arrives as a string and is bound as a parameter; when no row matches, nothing is
        // deleted.
        getWritableDatabase().delete("Documents", "ID=?", new String[]{id});
    }
}
