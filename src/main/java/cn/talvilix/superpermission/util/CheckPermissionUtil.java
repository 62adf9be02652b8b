/*
 * Runtime-permission checks against the application context from SuperPermission.getApp().
 * hasPermissions and lackPermission(String[]) are near opposites, but they differ below API 23:
 * isGranted treats every permission as granted there, whereas lackPermission(String) always asks
 * ContextCompat.
 */
package cn.talvilix.superpermission.util;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import cn.talvilix.superpermission.SuperPermission;

public class CheckPermissionUtil {


    /**
     * 判断传入的所有权限是否都已开启
     *
     * @param permissions 要请求的权限
     */
    public static boolean hasPermissions(String... permissions) {
        // An empty argument list returns true.
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return false;
            }
        }
        return true;

    }


    /**
     * 判断是否存在权限缺失(即判断传入的所有权限中是否存在有权限没有开启)
     *
     * @param permissions 要请求的权限
     */
    public static boolean lackPermission(String[] permissions) {
        // 遍历所有权限，判断是否有尚未开启的权限，如果有，直接返回true
        for (String permission : permissions) {
            // Stops at the first denied permission; an empty array returns false.
            if (lackPermission(permission)) {
                Log.e("TAG", "-------没有开启权限");
                return true;
            }
        }
        Log.e("TAG", "-------权限已开启");
        return false;
    }

    private static boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(SuperPermission.getApp(), permission) == PackageManager.PERMISSION_GRANTED;
    }


    public static boolean lackPermission(String permission) {
        return PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(SuperPermission.getApp(), permission);
    }

}
