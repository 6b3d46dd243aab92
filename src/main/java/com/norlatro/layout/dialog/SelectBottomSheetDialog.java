package com.norlatro.layout.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pudding.selectfile.SelectFileCallback;
import com.pudding.selectfile.SelectFileUtil;

/*
 *  网页上传图片：从相册（系统选择器）选一张，结果回调 succeed / failure，取消回调 cancel
 */
public class SelectBottomSheetDialog extends AlertDialog {

    public interface SelectPhoto extends SelectFileCallback {
        void cancel();
    }

    public SelectBottomSheetDialog(final Activity activity, final SelectPhoto selectPhoto) {
        super(activity);
        setButton(BUTTON_POSITIVE, "相册", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SelectFileUtil(activity).selectFile().setSelectPhoto(selectPhoto);
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectPhoto.cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                selectPhoto.cancel();
            }
        });
    }
}
