/*
 * Wraps the permission check and the runtime request. requestPermission maps a request code to a
 * fixed permission list and asks for it, and the answer comes back to the activity's
 * onRequestPermissionsResult under the same code. hasPermission checks a single permission, so a
 * grant of one permission in a pair says nothing about the other.
 */
package com.torvirel.bluesense.s201.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests. The request code names the permissions asked for, and
 * the screens' onRequestPermissionsResult tell the answers apart by it.
 */
public class PermissionHelper {

    public boolean hasPermission(Context context, String permission) {
        // Anything but PERMISSION_GRANTED gives false, whether the permission was denied or never
        // asked for.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(Activity activity, int requestCode) {
        String[] permissions;
        switch (requestCode) {
            case 240:
                permissions = new String[]{Manifest.permission.CALL_PHONE};
                break;
            case 242:
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case 243:
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                break;
            // Any code not listed above, not only 246, asks for the camera and storage set.
            default:
                // 246: the camera, with the storage its pictures are saved to.
                permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
        }
        // The system asks only for permissions not yet granted. The answer arrives later, so the
        // caller cannot act on it here.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
