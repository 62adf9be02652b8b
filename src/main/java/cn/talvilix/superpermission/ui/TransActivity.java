package cn.talvilix.superpermission.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import cn.talvilix.superpermission.SuperPermission;
import cn.talvilix.superpermission.util.ActivityUtil;
import cn.talvilix.superpermission.util.InterfaceUtil;

/**
 * 透明页：只为委托提供一个Activity，生命周期和结果都转给委托，委托完成后自行关闭
 */
public class TransActivity extends Activity {

    private static final String KEY_DELEGATE_ID = "key_trans_delegate_id";
    // Delegates cannot travel in an Intent, so the Intent carries only their id.
    private static final Map<Integer, TransActivityDelegate> DELEGATE_MAP = new HashMap<>();
    /**
     * Ids start at 1, so the -1 default read in onCreate never matches a delegate.
     */
    private static int sNextId = 0;

    private TransActivityDelegate mDelegate;
    private int mDelegateId;

    /**
     * Starts the given transparent activity from the source activity, else from the top
     * activity, else from the application in a new task. The consumer may change the Intent
     * before it is sent.
     */
    public static void start(Activity srcActivity, InterfaceUtil.Consumer<Intent> intentConsumer,
                             TransActivityDelegate delegate, Class<? extends TransActivity> clazz) {
        if (delegate == null) {
            return;
        }
        Activity activity = srcActivity != null ? srcActivity : ActivityUtil.getTopActivity();
        // With no live activity the application starts the page, and a non-activity context needs
        // NEW_TASK to do so.
        Context context = ActivityUtil.isActivityAlive(activity) ? activity : SuperPermission.getApp();
        Intent intent = new Intent(context, clazz);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intentConsumer != null) {
            // The consumer runs before the id extra is put, so it cannot overwrite the delegate
            // id.
            intentConsumer.accept(intent);
        }
        int id = ++sNextId;
        // The delegate is stored before the activity starts, so onCreate in this process finds it.
        DELEGATE_MAP.put(id, delegate);
        intent.putExtra(KEY_DELEGATE_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which no id uses.
        mDelegateId = getIntent().getIntExtra(KEY_DELEGATE_ID, -1);
        mDelegate = DELEGATE_MAP.get(mDelegateId);
        // Without its delegate (e.g. after the process was killed) there is nothing to do.
        if (mDelegate == null) {
            finish();
            return;
        }
        mDelegate.onCreated(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDelegate != null) {
            mDelegate.onResumed(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mDelegate != null) {
            mDelegate.onPaused(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDelegate != null) {
            mDelegate.onDestroy(this);
            // A recreated activity finds its delegate again; a finished one releases it.
            if (isFinishing()) {
                DELEGATE_MAP.remove(mDelegateId);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Finishes only when the delegate reports it is done; returning false keeps the page open
        // for further requests.
        if (mDelegate != null && mDelegate.onRequestPermissionsResult(this, requestCode, permissions, grantResults)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mDelegate != null && mDelegate.onActivityResult(this, requestCode, resultCode, data)) {
            finish();
        }
    }
}
