/*
 * Titled AlertDialog with three buttons; the first two forward to the caller's SelectPhoto, and
 * cancel only closes because its listener is null. Unlike SelectBottomSheetDialog's interface,
 * this one only reports which source was chosen and leaves opening it to the caller.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/*
 *  更换头像：拍照或从相册选择
 */
public class GetPhotoDialog extends AlertDialog {

    public interface SelectPhoto {
        void openCamera();

        void openPhotoAlbum();
    }

    public GetPhotoDialog(Context context, final SelectPhoto selectPhoto) {
        super(context);
        setTitle("更换头像");
        setButton(BUTTON_POSITIVE, "拍照", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectPhoto.openCamera();
            }
        });
        setButton(BUTTON_NEUTRAL, "相册", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectPhoto.openPhotoAlbum();
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }
}
