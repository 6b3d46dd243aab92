/*
 * Reads a whole asset into memory and returns it as a UTF-8 string.
 */
package com.norlatro.layout.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 *  读取 assets 里的 JSON 文本，读不到时返回空串
 */
public class JsonAssetLoader {

    public String getJson(Context context, String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = context.getAssets().open(fileName);
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoding after the full read keeps multibyte characters intact even when they
            // straddle two 4096-byte chunks.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
