/*
 * Saves the profile edit form. The player fields from BaseRequest.playerParams are joined by the
 * five values read from UserMsgEditInfo, and the reply is decoded as a plain Object.
 */
package com.norlatro.layout.task;

import android.content.Context;

import com.norlatro.layout.bean.UserMsgEditInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

/*
 *  保存个人信息（昵称、生日、邮箱、地址、头像地址）
 */
public class UserInfoSaveTask extends BaseRequest {

    public UserInfoSaveTask(Context context) {
        super(context);
    }

    public void save(UserMsgEditInfo info, ActionCallBack callBack) {
        TreeMap<String, String> params = BaseRequest.playerParams();
        params.put("nickname", info.getNickname());
        params.put("birthday", info.getBirthday());
        params.put("email", info.getEmail());
        params.put("address", info.getAddress());
        // image is sent as the avatar address string, the same kind of value AvatarUploadTask
        // returns.
        params.put("image", info.getImage());
        post("mix/float/saveProfile", params, Object.class, callBack);
    }
}
