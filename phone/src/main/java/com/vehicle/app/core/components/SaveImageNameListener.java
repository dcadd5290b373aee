/*
 * Checks the entered name, then reads activity.photoPath back from disk. It hands the bitmap and
 * name to activity.imageSaver, then calls loadDocuments so the new entry shows.
 */
package com.vehicle.app.core.components;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;

import com.torvirel.bluesense.s201.activities.DocumentWallet;
import com.torvirel.bluesense.s201.utils.ToastHelper;

/**
 * Save button of the name dialog shown after a camera photo in the document wallet: stores the
 * photo (decoded again from the capture file at a quarter of each side) under the entered name and
 * reloads the list. An empty name keeps the dialog open with a toast.
 */
public class SaveImageNameListener implements View.OnClickListener {
    public final DocumentWallet activity;
    public final EditText nameText;
    public final Dialog dialog;

    public SaveImageNameListener(DocumentWallet activity, EditText nameText, Dialog dialog) {
        this.activity = activity;
        this.nameText = nameText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Trimmed, so a name of only spaces counts as empty, and the stored name is the trimmed
        // one.
        String name = nameText.getText().toString().trim();
        if (name.isEmpty()) {
            ToastHelper.show(activity, "Please Enter File Name");
            return;
        }
        dialog.dismiss();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Each side shrinks by 4 and the pixel count by 16: a 4000 by 3000 photo decodes as
            // 1000 by 750.
            options.inSampleSize = 4;
            Bitmap photo = BitmapFactory.decodeFile(activity.photoPath, options);
            activity.imageSaver.save(photo, name);
            activity.loadDocuments();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
