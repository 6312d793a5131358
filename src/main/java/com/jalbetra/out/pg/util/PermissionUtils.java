/*
 * Asks for the storage-write and phone-state permissions under request code 8, and checks the
 * answer the activity receives. The activity has to forward its permission result to
 * requestPermissionsResult, which calls the grant only when every result is granted.
 */
package com.jalbetra.out.pg.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * 功能描述：申请登录前需要的权限
 */
public class PermissionUtils {

    public static final int CODE_MULTI_PERMISSION = 8;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public static void requestMultiPermissions(Activity activity, PermissionGrant grant) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE}, CODE_MULTI_PERMISSION);
    }

    /**
     * Calls the grant with the request code when every permission asked for was granted.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        // An empty result array, which Android gives when the request is interrupted, counts as
        // not granted. The request code is passed on to the grant as received and not checked
        // against CODE_MULTI_PERMISSION.
        if (grantResults.length == 0) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        grant.onPermissionGranted(requestCode);
    }
}
