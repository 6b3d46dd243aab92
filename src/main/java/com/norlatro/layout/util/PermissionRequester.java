/*
 * Requests Android runtime permissions and reports the outcome through ActionCallBack codes.
 * requestPermissions first filters out permissions already granted; if any remain, it attaches a
 * view-less fragment carrying them and the callback. The fragment asks the system in onCreate, and
 * onRequestPermissionsResult removes the fragment and reports. request instead hands the decision
 * to DialogManager's permission dialog.
 */
package com.norlatro.layout.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.launcher.DialogManager;

import java.util.ArrayList;
import java.util.List;

/*
 *  运行时权限申请：已全部授予时直接回调 1；否则由一个无界面的 Fragment 申请，全部授予回调 1，否则 2
 */
public class PermissionRequester extends Fragment {
    /**
     * Holds only the not-yet-granted subset, set by requestPermissions before the fragment is
     * committed.
     */
    private String[] permissions;
    private ActionCallBack callBack;

    // 需到系统设置里开启的权限（如悬浮窗）：先由对话框询问玩家，同意回调 1，否则 2
    public static void request(Activity activity, String[] permissions, ActionCallBack callBack) {
        // The choice is made in the dialog; this method only passes it the activity and callback.
        DialogManager.getInstance().showPermissionDialog(activity, callBack);
    }

    public static void requestPermissions(Activity activity, String[] permissions, ActionCallBack callBack) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Fires synchronously, before any fragment exists.
        if (missing.isEmpty()) {
            callBack.onActionResult(1, null);
            return;
        }
        PermissionRequester requester = new PermissionRequester();
        requester.permissions = missing.toArray(new String[0]);
        requester.callBack = callBack;
        // No container or view is involved; commitAllowingStateLoss avoids an exception when the
        // activity state is already saved.
        activity.getFragmentManager().beginTransaction().add(requester, "mixsdk_permission").commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request code 1 is fixed; the result handler does not check it.
        requestPermissions(permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
        boolean granted = true;
        for (int result : grantResults) {
            // ANDs every result: one denial makes the callback code 2; an empty array leaves
            // granted true and yields 1.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // Detaches before reporting, so the callback runs with the fragment already being removed.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        callBack.onActionResult(granted ? 1 : 2, null);
    }
}
