/*
 * Cordova plugin offering two actions: "coolMethod", which echoes its non-empty string argument,
 * and "unlock", which opens BluDevControlActivity with the given number under the key
 * identityNumber. unlock runs on the UI thread and first checks the coarse location and
 * external-storage write permissions. If either is missing, it stores the callback and number in
 * fields and requests both, and onRequestPermissionResult later either reports error code 20 or
 * launches the activity and resolves the stored callback. Only one pending request is held at a
 * time, so a newer unlock overwrites an older pending one.
 */
package com.plugin.doorPlugin;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calribex.bluetoothcontrol.activity.BluDevControlActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class DoorPlugin extends CordovaPlugin {

    private static final String TAG = "DoorPlugin";

    private static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    /**
     * Passed to requestPermissions and matched in onRequestPermissionResult to resume the pending
     * unlock.
     */
    private static final int REQUEST_ACCESS_COARSE_LOCATION_WRITE_EXTERNAL_STORAGE = 2;
    /**
     * Sent as the error payload when any requested permission is refused.
     */
    private static final int PERMISSION_DENIED_ERROR = 20;
    /**
     * Holds the unlock callback while a permission request is outstanding. It is cleared only
     * after a successful launch.
     */
    private CallbackContext permissionCallback;
    /**
     * The number saved for the launch that follows a permission grant.
     */
    private String mTel = "";

    /**
     * 执行
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Actions are matched exactly. Returning false tells Cordova that the action is not
        // handled.
        if (action.equals("coolMethod")) {
            String message = args.getString(0);
            this.coolMethod(message, callbackContext);

            return true;
        } else if (action.equals("unlock")) {
            // The argument is read before posting, so a missing argument throws out of execute.
            // The result for unlock arrives later through the callback.
            final String tel_num = args.getString(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //在主线程中运行
                    unlock(tel_num, callbackContext);
                }
            });

            return true;
        } else {
            return false;
        }

    }

    private void coolMethod(String message, CallbackContext callbackContext) {

        // A null or empty message resolves with an error instead of the echo.
        if (message != null && message.length() > 0) {
            callbackContext.success(message);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }


    private void unlock(String tel, CallbackContext callbackContext) {

        if (tel != null && tel.length() > 0) {
            if (PermissionHelper.hasPermission(this, ACCESS_COARSE_LOCATION)
                    && PermissionHelper.hasPermission(this, WRITE_EXTERNAL_STORAGE)) {
                // Success here means only that the activity was started, not that a door was
                // opened.
                intentToBluDevControl(tel);
                callbackContext.success("unlock方法调用成功");
            } else {
                this.permissionCallback = callbackContext;
                this.mTel = tel;
                String[] permissionArray = new String[]{ACCESS_COARSE_LOCATION, WRITE_EXTERNAL_STORAGE};
                // No result is sent now. The stored callback is resolved when the permission
                // answer arrives.
                PermissionHelper.requestPermissions(this, REQUEST_ACCESS_COARSE_LOCATION_WRITE_EXTERNAL_STORAGE, permissionArray);
            }
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * 跳转到蓝牙解锁界面
     */
    private void intentToBluDevControl(String tel) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The receiving activity reads the number under this key.
        bundle.putString("identityNumber", tel);
        intent.putExtras(bundle);
        intent.setClass(cordova.getActivity(), BluDevControlActivity.class);
        // Starting the activity uses the Cordova host activity as the context, which is why unlock
        // is posted to the UI thread.
        cordova.getActivity().startActivity(intent);
    }

    /**
     * 权限的回调方法
     *
     * @param requestCode int: The request code passed in requestPermissions
     * @param permissions String: The requested permissions. Never null.
     * @param grantResults int: The grant results for the permissions which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     *                     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}. Never null.
     * @throws JSONException
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Any single denial ends the request with an error before the request code is checked.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                LOG.d(TAG, "User *rejected* Coarse Location Access");
                this.permissionCallback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, PERMISSION_DENIED_ERROR));
                return;
            }
        }
        switch (requestCode) {
            case REQUEST_ACCESS_COARSE_LOCATION_WRITE_EXTERNAL_STORAGE:
                LOG.d(TAG, "User granted Coarse Location Access");
                // Uses the number saved when the request was made, since the callback carries only
                // permission results.
                intentToBluDevControl(this.mTel);
                this.permissionCallback.success("unlock方法调用成功");
                this.permissionCallback = null;
                break;
        }
    }
}
