/*
 * saveImage writes a bitmap to a JPEG file and clears its orientation tag. save chains that with
 * one insert into DocumentDatabase, opening the helper and closing it again around the insert.
 */
package com.vehicle.app.core.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stores pictures as JPEG files in the app's document folder (files/BlueSense300, where the
 * document wallet keeps its copies). save also lists the picture in the document wallet.
 */
public class ImageSaver {
    public final Activity activity;

    public ImageSaver(Activity activity) {
        this.activity = activity;
    }

    /**
     * Writes the bitmap as name + timestamp + ".jpg" and returns the file. The bitmap is stored as
     * decoded, so the file's orientation tag is written as 0 (undefined): readers of the tag rotate
     * nothing.
     */
    public File saveImage(Bitmap bitmap, String name) throws IOException {
        // Under getFilesDir, so the files are private to the app and go away when it is
        // uninstalled.
        File folder = new File(activity.getFilesDir() + File.separator + "BlueSense300" + File.separator);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // A second-level timestamp in the default locale, so two saves with the same name in the
        // same second write the same file; the name contains spaces and colons.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        File file = new File(folder, name + date + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 keeps the most detail; the stream is flushed and closed before ExifInterface
        // reopens the file by path.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
        // Exif is edited only after the file is complete, because saveAttributes rewrites the
        // written JPEG.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_UNDEFINED));
        exif.saveAttributes();
        return file;
    }

    /** Stores the picture under the entered name and adds it to the Documents table. */
    public void save(Bitmap bitmap, String name) throws IOException {
        File file = saveImage(bitmap, name);
        DocumentDatabase database = new DocumentDatabase(activity);
        database.saveDocument(name, file.getPath());
        // Closed right after the single insert, so no connection is held between saves.
        database.close();
    }
}
