/*
 * Requests Android runtime permissions for a fragment by starting a dedicated activity with only
 * the permissions still missing. The caller's callback waits in a static list.
 * onRequestPermissionsResult hands a result to that callback, shows a toast when the first result
 * is a denial, and empties the list. Below API 23 every permission counts as granted, and
 * isCameraAvailable instead tests the camera by opening it.
 */
package com.prilaria.pdf.scanner.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.base.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限请求的工具类。
 */
public class PermissionUtil {

    /**
     * Holds at most one callback: setCallback clears the list before adding, and the list is set
     * to null after a result is delivered.
     */
    private static List<PermissionCallback> callbacks;

    /**
     * Only permissions not yet granted are requested. If all are granted already, the callback
     * runs at once with a granted result for every requested permission. Otherwise the denied
     * subset goes to the permission activity in the "permissions" extra, and the result comes back
     * through onRequestPermissionsResult.
     */
    public static void requestPermissions(@NonNull Fragment fragment,
            @NonNull String[] permissions, @Nullable PermissionCallback callback) {

        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("权限不能为空");
        }

        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(fragment, permission)) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.isEmpty()) {
            Logger.debug("PermissionUtil", "Permissions granted.Call callback.");
            if (callback != null) {
                callback.onRequestPermissionsResult(permissions, createGrantedResults(permissions.length));
            }
        } else {
            String[] deniedPermissionArray = new String[deniedPermissions.size()];
            deniedPermissions.toArray(deniedPermissionArray);
            Logger.debug("PermissionUtil", "Permissions requesting " + Arrays.toString(deniedPermissionArray));
            // The callback is stored before the activity starts, so it is in place when the result
            // arrives; a null callback leaves any earlier stored one untouched.
            setCallback(callback);
            // The action string must match the intent filter of the activity that performs the
            // request.
            Intent intent = new Intent("com.prilaria.pdf.scanner.action.PAGE_REQUEST_PERMISSIONS");
            intent.putExtra("permissions", deniedPermissionArray);
            fragment.startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(@NonNull Fragment fragment, @NonNull String permission) {
        // BaseFragment supplies its host through getHostActivity; other fragments use getActivity.
        // A fragment with no activity reports the permission as not granted.
        Activity activity = fragment instanceof BaseFragment ? ((BaseFragment) fragment).getHostActivity() : fragment.getActivity();
        return activity != null && hasPermission(activity, permission);
    }

    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        // Below API 23 permissions are granted at install time, so this returns true without
        // checking.
        return !needsRuntimePermission() ||
                context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static void setCallback(@Nullable PermissionCallback callback) {
        if (callback != null) {
            if (callbacks == null) {
                callbacks = new ArrayList<>();
            } else {
                callbacks.clear();
            }
            callbacks.add(callback);
        }
    }

    /**
     * A result that arrives with no callback stored is ignored. Only the first entry of
     * grantResults decides whether the denial toast is shown.
     */
    public static void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        if (callbacks != null) {
            for (PermissionCallback permissionCallback : callbacks) {
                if (permissionCallback != null) {
                    permissionCallback.onRequestPermissionsResult(permissions, grantResults);
                }
            }
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show(activity, R.string.permission_deny);
            }
            callbacks.clear();
            callbacks = null;
        }
    }

    /**
     * One PERMISSION_GRANTED per requested permission, in the same shape as a real result.
     */
    private static int[] createGrantedResults(int length) {
        int[] grantedResults = new int[length];
        for (int i = 0; i < length; i++) {
            grantedResults[i] = PackageManager.PERMISSION_GRANTED;
        }
        return grantedResults;
    }

    /**
     * 检查相机是否可用。
     */
    public static boolean isCameraAvailable() {
        // 无运行时权限的系统上，通过尝试打开相机来判断
        if (!needsRuntimePermission()) {
            // Camera.open throws or returns null when camera 0 is absent or unavailable. On API 23
            // and above the method returns true without this test.
            Camera camera;
            try {
                camera = Camera.open(0);
            } catch (Exception e) {
                Logger.error("PermissionUtil", "isCameraAvailableBeforeL", e);
                return false;
            }
            if (camera == null) {
                return false;
            }
            try {
                // The camera is released at once so the probe keeps no hold on it; a release
                // failure is ignored because the open already succeeded.
                camera.release();
            } catch (Exception ignored) {

            }
            return true;
        }
        return true;
    }

    /**
     * Receives the permission names and their results, in matching order.
     */
    public interface PermissionCallback {

        void onRequestPermissionsResult(String[] permissions, int[] grantResults);
    }
}
