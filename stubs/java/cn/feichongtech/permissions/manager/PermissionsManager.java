/*
 * Stand-in for the outside permission library cn.feichongtech.permissions, which no registry
 * here serves: checks the storage (and any listed) permissions and asks for the missing ones
 * through the caller's activity.
 */
package cn.feichongtech.permissions.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 权限申请：init() 开始一次申请，request() 在权限齐全时回调 true，否则经页面申请缺少的权限后回调结果。
 */
public class PermissionsManager {
    public static final PermissionsManager INSTANCE = new PermissionsManager();

    private String mPermissionsText;
    private final List<String> mPermissions = new ArrayList<>();

    private PermissionsManager() {
    }

    /**
     * Starts a request of its own, so requests made at the same time do not share settings.
     */
    public PermissionsManager init() {
        return new PermissionsManager();
    }

    /**
     * text explains to the user why the permissions are asked; permissions are asked with it.
     */
    public PermissionsManager setPermissionsData(String text, List<String> permissions) {
        mPermissionsText = text;
        mPermissions.addAll(permissions);
        return this;
    }

    /**
     * true adds the storage permissions to the request.
     */
    public PermissionsManager setPermissionsSdList(boolean sd) {
        if (sd) {
            mPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            mPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return this;
    }

    /**
     * Calls back true at once when every permission is granted. Otherwise shows the reason and
     * asks through the activity behind context, calling back whether all were granted; with no
     * activity to ask through it calls back false.
     */
    public void request(Context context, Function1<Boolean, Unit> callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                    && !missing.contains(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.invoke(true);
            return;
        }
        Context base = context;
        while (!(base instanceof Activity) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (!(base instanceof FragmentActivity) || ((Activity) base).isFinishing()) {
            callback.invoke(false);
            return;
        }
        FragmentActivity activity = (FragmentActivity) base;
        if (!TextUtils.isEmpty(mPermissionsText)) {
            Toast.makeText(activity, mPermissionsText.trim(), Toast.LENGTH_LONG).show();
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mPermissions = missing.toArray(new String[0]);
        fragment.mCallback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
    }

    /**
     * Headless fragment that asks the system and hands the answer back, then leaves.
     */
    public static class RequestFragment extends Fragment {
        private String[] mPermissions;
        private Function1<Boolean, Unit> mCallback;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mCallback == null) {
                // Rebuilt by the system after the request that made it is gone.
                requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(mPermissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            boolean granted = grantResults.length == mPermissions.length;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            mCallback.invoke(granted);
        }
    }
}
