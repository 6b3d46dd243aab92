/*
 * Shows an agreement's title and text in a TipDialog that cannot be cancelled. On the right button
 * it records agreement through AgreementTask before closing; any other result closes at once.
 */
package com.norlatro.layout.dialog;

import android.content.Context;

import com.norlatro.layout.bean.AgreementInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.task.AgreementTask;
import com.pudding.toast.ToastUtils;

// 用户协议：同意时先记到服务器再回调 1，不同意回调 2
public class AgreementDialog extends TipDialog {
    private UserInfo userInfo;

    public AgreementDialog(Context context) {
        super(context, "", "", "不同意", "同意", null, null);
        setCancelable(false);
    }

    /**
     * Both values must be set before onPrepare copies title and content into the views; userInfo
     * is later passed to the agree request.
     */
    public void setAgreement(UserInfo userInfo, AgreementInfo agreementInfo) {
        this.userInfo = userInfo;
        title = agreementInfo.getTitle();
        content = agreementInfo.getContent();
    }

    @Override
    protected void onResult(final int resultCode) {
        // Only the accept result (1) goes to the server; decline (2) falls through to TipDialog's
        // dismiss-and-callback.
        if (resultCode != 1) {
            super.onResult(resultCode);
            return;
        }
        new AgreementTask(mContext).agree(userInfo, new ActionCallBack() {
            @Override
            public void onActionResult(int result, Object data) {
                // Only a successful agree call closes the dialog and passes 1 on. On failure the
                // dialog stays open and data is shown as a toast, so the user can press agree
                // again.
                if (result == 1) {
                    AgreementDialog.super.onResult(1);
                } else {
                    ToastUtils.show(String.valueOf(data));
                }
            }
        });
    }
}
