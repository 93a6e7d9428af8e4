package org.quavero.app.safe.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.quavero.app.safe.SafeApp;

public class PermissionUtils {
    /**
     * Codes must stay distinct so permission results can be told apart in
     * onRequestPermissionsResult.
     */
    public final static int REQ_PERMISSION_LOCATION = 400;
    public final static int REQ_READ_SMS = 500;
    public final static int PERMISION_IMAGE_PICKER = 600;
    public final static int PERMISION_CONTACTS = 700;
    public final static int REQ_PERMISSION_CALL = 800;
    public final static int REQ_READ_WRITE_FILE = 900;

    /**
     * Check if the given permission is granted
     *
     * @param permissionName Permission name which has to check
     * @return boolean whether the permission is granted or not
     */
    public static boolean hasPermission(String permissionName) {
        // Checks against the application instance, so no activity is needed.
        return ContextCompat.checkSelfPermission(SafeApp.getInstance(), permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request permission for specific feature
     *
     * @param activity       Activity context require to request for permission
     * @param permissionName Permission name which has to request
     * @param request        Permission request code to identify which type of permission has to grant
     */
    public static void requestPermission(Activity activity, String permissionName, int request) {
        ActivityCompat.requestPermissions(activity, new String[]{permissionName}, request);
    }

    /**
     * Request permission for specific feature
     *
     * @param fragment       Fragment which requests the permission
     * @param permissionName Permission name which has to request
     * @param request        Permission request code to identify which type of permission has to grant
     */
    public static void requestPermission(Fragment fragment, String permissionName, int request) {
        // Routes the result to this fragment's onRequestPermissionsResult rather than the
        // activity's.
        fragment.requestPermissions(new String[]{permissionName}, request);
    }

    public static boolean isCalendarPermGranted(Context context) {
        if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * A null context or null array gives false. An empty array gives true, and the first denied
     * permission gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int request) {
        ActivityCompat.requestPermissions(activity, permissions, request);
    }

    /**
     * Request permissions for specific feature
     *
     * @param fragment       Fragment which requests the permissions
     * @param permissionName Permission names which have to request
     * @param request        Permission request code to identify which type of permission has to grant
     */
    public static void requestPermissions(Fragment fragment, String[] permissionName, int request) {
        // As with the single-permission overload, the result is delivered to the fragment.
        fragment.requestPermissions(permissionName, request);
    }

    /**
     * Returns the storage read and write pair requested together.
     */
    public static String[] getAllPermissionsNeeded() {

        return new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    }

}
