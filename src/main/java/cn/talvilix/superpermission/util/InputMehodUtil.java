/*
 * Detaches a window's views from the system InputMethodManager by reflection. For each of four
 * private field names, it reads the field, and when the field holds a View whose root is the
 * window's decor root, it sets the field to null. Views of other windows are left in place.
 */
package cn.talvilix.superpermission.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import cn.talvilix.superpermission.SuperPermission;

import java.lang.reflect.Field;

public class InputMehodUtil {

    private static final String TAG = "InputUtils";

    public static void fixSoftInputLeaks(Activity activity) {
        fixSoftInputLeaks(activity.getWindow());
    }


    /**
     * 清除InputMethodManager中仍引用该窗口内View的字段
     */
    public static void fixSoftInputLeaks(Window window) {
        InputMethodManager inputMethodManager = (InputMethodManager) SuperPermission.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }

        String[] viewList = new String[]{"mLastSrvView", "mCurRootView", "mServedView", "mNextServedView"};
        String viewName;
        for (int i = 0; i < viewList.length; i++) {
            viewName = viewList[i];
            // Any failure, such as a field absent on this Android version, is swallowed so that
            // the remaining names are still tried.
            try {
                Field field = InputMethodManager.class.getDeclaredField(viewName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object obj = field.get(inputMethodManager);
                if (obj instanceof View) {
                    View view = (View) obj;
                    // Comparing root views matches any view inside the window, not only the decor
                    // view itself.
                    if (view.getRootView() == window.getDecorView().getRootView()) {
                        field.set(inputMethodManager, null);
                    }
                }
            } catch (Throwable e) {
            }
        }
    }


}
