/*
 * Loads the player's editable profile by posting only the player fields from
 * BaseRequest.playerParams, and the reply is decoded into UserOtherInfo.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.norlatro.layout.bean.UserOtherInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

/*
 *  个人信息编辑页：读取邮箱与地址，回调 (1, UserOtherInfo)
 */
public class UserInfoLoadTask extends BaseRequest {

    public UserInfoLoadTask(Context context) {
        super(context);
    }

    public void load(ActionCallBack callBack) {
        TreeMap<String, String> params = BaseRequest.playerParams();
        post("mix/float/profile", params, UserOtherInfo.class, callBack);
    }
}
