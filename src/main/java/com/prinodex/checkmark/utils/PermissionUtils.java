/*
 * Reports which Android runtime permissions are still not granted for features such as location,
 * storage, camera, audio, calls and SMS, and reads permission results. Each feature method passes
 * a fixed list to requiredPermissions, which filters it through havePermission using the
 * application context. The request codes are plain constants that callers pass with a request and
 * match in the result callback, where isPermissionGranted checks the grant array.
 */
package com.prinodex.checkmark.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.prinodex.checkmark.App;
import com.prinodex.checkmark.R;

import java.util.ArrayList;

public class PermissionUtils {

    /**
     * Each feature group has its own hundred, which leaves room for sub-codes like the storage
     * ones below.
     */
    public static final int PERMISSION_REQUEST_LOCATION = 100;
    public static final int PERMISSION_REQUEST_STORAGE = 200;
    /**
     * The storage sub-codes build on the storage base: gallery is 201 and documents is 202, so
     * both stay apart from the plain storage code 200.
     */
    public static final int PERMISSION_REQUEST_STORAGE_GALLERY = PERMISSION_REQUEST_STORAGE + 1;
    public static final int PERMISSION_REQUEST_STORAGE_DOCUMENTS = PERMISSION_REQUEST_STORAGE + 2;
    public static final int PERMISSION_REQUEST_CAMERA = 300;
    public static final int PERMISSION_REQUEST_AUDIO = 400;
    public static final int PERMISSION_REQUEST_VIDEO = 500;
    public static final int PERMISSION_REQUEST_CALL = 600;
    public static final int PERMISSION_REQUEST_SMS = 700;

    /**
     * Read and write are always requested together in the lists below, and both map to the same
     * storage label.
     */
    private static final String PERMISSION_WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PERMISSION_READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String PERMISSION_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String PERMISSION_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    private static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String PERMISSION_CALL = Manifest.permission.CALL_PHONE;
    private static final String PERMISSION_SMS = Manifest.permission.SEND_SMS;
    private static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;

    /**
     * Returns a readable label for a permission. Read and write storage share one label, and phone
     * state shares the call label. Any permission not listed here returns null.
     */
    public static String getPermissonName(@NonNull Context context, @NonNull String permission) {
        if (PERMISSION_LOCATION.equals(permission)) {
            return context.getString(R.string.permission_location);
        }
        if (PERMISSION_READ.equals(permission) || PERMISSION_WRITE.equals(permission)) {
            return context.getString(R.string.permission_storage);
        }
        if (PERMISSION_PHONE_STATE.equals(permission)) {
            return context.getString(R.string.permission_phone);
        }
        if (PERMISSION_RECORD_AUDIO.equals(permission)) {
            return context.getString(R.string.permission_mic);
        }
        if (PERMISSION_CALL.equals(permission)) {
            return context.getString(R.string.permission_phone);
        }
        if (PERMISSION_SMS.equals(permission)) {
            return context.getString(R.string.permission_sms);
        }
        if (PERMISSION_CAMERA.equals(permission)) {
            return context.getString(R.string.permission_camera);
        }
        return null;
    }

    public static String[] locationPermissions() {
        return requiredPermissions(new String[] {PERMISSION_LOCATION});
    }

    public static String[] storagePermissions() {
        return requiredPermissions(new String[] {PERMISSION_READ, PERMISSION_WRITE});
    }

    public static String[] videoPermissions() {
        return requiredPermissions(new String[] {PERMISSION_READ, PERMISSION_WRITE, PERMISSION_CAMERA, PERMISSION_RECORD_AUDIO});
    }

    public static String[] imagePermissions() {
        return requiredPermissions(new String[] {PERMISSION_READ, PERMISSION_WRITE, PERMISSION_CAMERA});
    }

    public static String[] recordAudioPermissions() {
        return requiredPermissions(new String[] {PERMISSION_READ, PERMISSION_WRITE, PERMISSION_RECORD_AUDIO});
    }

    public static String[] playAudioPermissions() {
        return requiredPermissions(new String[] {PERMISSION_READ, PERMISSION_WRITE});
    }

    public static String[] callPermissions() {
        return requiredPermissions(new String[] {PERMISSION_CALL});
    }

    public static String[] smsPermissions() {
        return requiredPermissions(new String[] {PERMISSION_PHONE_STATE, PERMISSION_SMS});
    }

    /**
     * Currently returns the same list as locationPermissions.
     */
    public static String[] issueFinePersmissions() {
        return locationPermissions();
    }

    public static String[] issueFineWithAudioPermissions() {
        return requiredPermissions(new String[] {PERMISSION_LOCATION, PERMISSION_READ, PERMISSION_WRITE, PERMISSION_RECORD_AUDIO});
    }

    public static String[] issueFineWithCameraPermissions() {
        return requiredPermissions(new String[] {PERMISSION_LOCATION, PERMISSION_READ, PERMISSION_WRITE, PERMISSION_CAMERA});
    }

    /**
     * Keeps the input order and drops granted entries. For example, read, write and camera with
     * only read granted gives write, then camera. When nothing is missing, or the input is null,
     * the result is null rather than an empty array, so callers must check for null before making
     * a request.
     */
    private static String[] requiredPermissions(String[] permissions) {
        String[] requiredPermissions = null;
        ArrayList<String> requiredPermissionsList = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!havePermission(permission)) {
                    requiredPermissionsList.add(permission);
                }
            }
        }
        if (!requiredPermissionsList.isEmpty()) {
            requiredPermissions = new String[requiredPermissionsList.size()];
            for (int i = 0; i < requiredPermissions.length; i++) {
                requiredPermissions[i] = requiredPermissionsList.get(i);
            }
        }
        return requiredPermissions;
    }

    /**
     * Checks against the application context from App, so it works without an activity.
     */
    public static boolean havePermission(String permission) {
        return ContextCompat.checkSelfPermission(App.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null array counts as all granted, and the loop stops at the first missing permission.
     */
    public static boolean havePermissions(String[] permissions) {
        boolean havePermissions = true;
        if (permissions != null) {
            for (String permission : permissions) {
                if (!havePermission(permission)) {
                    havePermissions = false;
                    break;
                }
            }
        }
        return havePermissions;
    }

    /**
     * A null array gives false, but an empty array gives true because the loop never runs. Any
     * entry that is not granted makes the result false and ends the loop.
     */
    public static boolean isPermissionGranted(int[] grantResults) {
        boolean granted = grantResults != null;
        if (granted) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    break;
                }
            }
        }
        return granted;
    }
}
