/*
 * SQLite table of previously used accounts. Each row stores the full UserInfo as Gson JSON with a
 * millisecond timestamp, and find returns at most one row, the newest match.
 */
package com.norlatro.layout.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.norlatro.layout.bean.UserInfo;

/*
 *  本机登录过的账号（按账号一条，最近登录的在前）；用完 close()
 */
public class UserDatabase extends SQLiteOpenHelper {

    public UserDatabase(Context context) {
        super(context, "mixsdk_users.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // account is the primary key, which lets replace() overwrite the earlier row for that
        // account.
        db.execSQL("CREATE TABLE users (account TEXT PRIMARY KEY, info TEXT, login_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveUser(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put("account", user.getAccount());
        values.put("info", new Gson().toJson(user));
        values.put("login_time", System.currentTimeMillis());
        // replace() removes any row with the same account before inserting, so saving refreshes
        // login_time and moves the account to the top.
        getWritableDatabase().replace("users", null, values);
    }

    // token 登录没有密码：保留已存的密码
    public void saveTokenUser(UserInfo user) {
        // Looks up this account's previous row so its password survives the overwrite below.
        UserInfo saved = find("account = ?", new String[]{user.getAccount()});
        if (saved != null) {
            user.setPassword(saved.getPassword());
        }
        saveUser(user);
    }

    public UserInfo getLastUser() {
        return find(null, null);
    }

    private UserInfo find(String selection, String[] args) {
        // Limit "1" with login_time DESC returns only the newest matching row; a null selection
        // matches every row.
        Cursor cursor = getReadableDatabase().query("users", new String[]{"info"}, selection, args, null, null, "login_time DESC", "1");
        try {
            return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), UserInfo.class) : null;
        } finally {
            cursor.close();
        }
    }
}
