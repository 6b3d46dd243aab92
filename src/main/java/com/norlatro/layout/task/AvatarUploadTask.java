/*
 * Uploads a bitmap as the player's avatar. The bitmap is compressed to JPEG in memory and
 * Base64-encoded into the avatar field next to the player fields, and the reply map is reduced to
 * its url entry before the caller's callback runs.
 */
package com.norlatro.layout.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;

/*
 *  上传头像（JPEG，Base64），回调 (1, 头像地址)
 */
public class AvatarUploadTask extends BaseRequest {

    public AvatarUploadTask(Context context) {
        super(context);
    }

    public void upload(Bitmap bitmap, final ActionCallBack callBack) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        TreeMap<String, String> params = BaseRequest.playerParams();
        // NO_WRAP keeps the Base64 text on one line, with no newline characters inside the form
        // value.
        params.put("avatar", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        post("mix/float/avatar", params, Map.class, new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // Only code 1 unwraps the map; on other codes data passes through unchanged.
                callBack.onActionResult(code, code == 1 ? ((Map) data).get("url") : data);
            }
        });
    }
}
