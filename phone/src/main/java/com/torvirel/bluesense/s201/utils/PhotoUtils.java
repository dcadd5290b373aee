/*
 * Starts the system camera for a PersonalInfo screen once the permission is held and a camera app
 * exists. It passes a content URI from the app's FileProvider, so the camera can write into the
 * screen's new file. The screen supplies the permission helper and the file, and it receives the
 * result.
 */
package com.torvirel.bluesense.s201.utils;

import android.Manifest;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.torvirel.bluesense.s201.activities.PersonalInfo;

import java.io.IOException;

/**
 * Camera capture for the personal info photos: the camera writes its picture to a new file of the
 * screen (createImageFile sets photoPath), and the result comes back under the given request code.
 * Without the camera permission only the request (246) is made; the user taps again once granted.
 */
public class PhotoUtils {

    public void takePhoto(PersonalInfo activity, int requestCode) {
        if (!activity.permissionHelper.hasPermission(activity, Manifest.permission.CAMERA)) {
            activity.permissionHelper.requestPermission(activity, 246);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity is null when no installed app handles the capture intent, so starting it
        // would fail.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            ToastHelper.show(activity, "Sorry You Dont have camera app");
            return;
        }
        try {
            // The authority must match the FileProvider declared for the app. createImageFile runs
            // before the camera starts, so photoPath is set by the time the result returns.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                    "com.torvirel.bluesense.s201.provider", activity.createImageFile()));
            activity.startActivityForResult(intent, requestCode);
        } catch (IOException e) {
            // If the file cannot be created, the camera is never started.
            e.printStackTrace();
        }
    }
}
