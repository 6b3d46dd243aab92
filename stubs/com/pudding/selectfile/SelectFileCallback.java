// A small stand-in for the com.pudding library, written for this project: result of SelectFileUtil.
package com.pudding.selectfile;

import android.net.Uri;

public interface SelectFileCallback {

    void succeed(String path, Uri uri);

    void failure(int code, String msg);
}
