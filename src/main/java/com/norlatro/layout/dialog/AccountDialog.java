/*
 * Shows a newly registered account and password in a TipDialog whose empty left text hides that
 * button. setAccount must run before onPrepare reads content.
 */
package com.norlatro.layout.dialog;

import android.content.Context;

// 账号信息：注册后提示保存账号密码
public class AccountDialog extends TipDialog {

    public AccountDialog(Context context) {
        super(context, "账号信息", "", "", "我已记住", null, null);
    }

    public void setAccount(String account, String password) {
        content = "账号：" + account + "\n密码：" + password + "\n请牢记你的账号和密码";
    }
}
