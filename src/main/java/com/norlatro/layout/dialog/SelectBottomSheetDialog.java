/*
 * Bottom-anchored chooser with camera, album and cancel buttons that reports each outcome through
 * one SelectPhoto callback. The camera path first requests the CAMERA permission. Both camera and
 * album then hand an Intent to pick, which adds a PickFragment with no view to the activity. That
 * fragment launches the picker, and on its result removes itself and calls succeed or failure. The
 * same selectPhoto instance travels from the constructor through pick into the fragment's fields.
 */
package com.norlatro.layout.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;

import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.util.PermissionRequester;
import com.yzleru.photoalbum_camera.camera.Camera2$PortPluginActivity;
import com.yzleru.photoalbum_camera.photoalbum.PhotoAlbum$PortPluginActivity;

import java.io.File;

/*
 *  选择图片（底部弹出）：拍照（需相机权限）或从相册选一张；选中回调 succeed(路径, Uri)，
 *  未选中或无权限回调 failure，取消对话框回调 cancel
 */
public class SelectBottomSheetDialog extends AlertDialog {

    /**
     * cancel comes from the cancel button or a dialog cancel, failure from a denied permission or
     * an empty pick, and succeed only from the picker's result.
     */
    public interface SelectPhoto {
        void cancel();

        void failure(int code, String msg);

        void succeed(String path, Uri uri);
    }

    public SelectBottomSheetDialog(final Activity activity, boolean cancelable, final SelectPhoto selectPhoto) {
        super(activity);
        setCancelable(cancelable);
        setButton(BUTTON_POSITIVE, "拍照", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picker is launched only when the permission callback reports 1; any other
                // code becomes failure with that same code.
                PermissionRequester.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, new ActionCallBack() {
                    @Override
                    public void onActionResult(int code, Object data) {
                        if (code == 1) {
                            pick(activity, new Intent(activity, Camera2$PortPluginActivity.class), selectPhoto);
                        } else {
                            selectPhoto.failure(code, "没有相机权限");
                        }
                    }
                });
            }
        });
        setButton(BUTTON_NEUTRAL, "相册", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pick(activity, new Intent(activity, PhotoAlbum$PortPluginActivity.class).putExtra("request_pa_issingle_select", true), selectPhoto);
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectPhoto.cancel();
            }
        });
        // The cancel button dismisses rather than cancels, so this listener covers back presses
        // and outside taps only, and each path reports cancel once.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                selectPhoto.cancel();
            }
        });
        getWindow().setGravity(Gravity.BOTTOM);
    }

    // 由一个无界面的 Fragment 打开拍照/相册页并接收结果（结果码 2000，路径在 extra_result_items）
    private static void pick(Activity activity, Intent intent, SelectPhoto selectPhoto) {
        // The intent and callback are plain fields, not fragment arguments, so they exist only on
        // this instance.
        PickFragment fragment = new PickFragment();
        fragment.intent = intent;
        fragment.selectPhoto = selectPhoto;
        // Adding with a tag and no container gives a fragment without a view.
        // commitAllowingStateLoss lets the add proceed even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, "mixsdk_select_photo").commitAllowingStateLoss();
    }

    /** Public and static only because the framework requires it of fragments. */
    public static class PickFragment extends Fragment {
        Intent intent;
        SelectPhoto selectPhoto;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only a fresh creation starts the picker; after a restore the earlier request is
            // still pending, and launching again would open a second picker.
            if (savedInstanceState == null) {
                startActivityForResult(intent, 1);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The fragment removes itself before reporting, whatever the outcome, so each pick
            // leaves no fragment behind.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Any result other than 2000, such as RESULT_CANCELED (0) after backing out, is
            // reported as failure with that code.
            if (resultCode == 2000) {
                String path = data.getStringExtra("extra_result_items");
                // The same path is also passed to the caller as a file Uri.
                selectPhoto.succeed(path, Uri.fromFile(new File(path)));
            } else {
                selectPhoto.failure(resultCode, "未选择图片");
            }
        }
    }
}
