/*
 * Loads a properties file of strings from the unpacked resource folder into one shared Properties
 * object. initResources must run before getString, which otherwise returns null. A read failure
 * surfaces as ResourceInitException with code 1.
 */
package com.norlatro.layout.data;

import android.content.Context;

import com.norlatro.layout.constant.FileNameConstants;
import com.norlatro.layout.exception.ResourceInitException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/*
 *  资源包（解压在 files/TEMP_RES_APK_FILE）中的字符串 strings.properties
 */
public class SdkResourceInitializer {
    private static final SdkResourceInitializer instance = new SdkResourceInitializer();
    private final Properties strings = new Properties();

    public static SdkResourceInitializer getInstance() {
        return instance;
    }

    public static void initResources(Context context) throws ResourceInitException {
        // Resolves to files/TEMP_RES_APK_FILE/strings.properties under the app's internal files
        // directory.
        File file = new File(context.getApplicationContext().getFilesDir(), FileNameConstants.TEMP_RES_APK_FILE + File.separator + "strings.properties");
        try {
            InputStream is = new FileInputStream(file);
            try {
                // Repeated calls add to and overwrite earlier keys rather than clearing them.
                instance.strings.load(is);
            } finally {
                // Closed in finally, so a failed load still releases the file.
                is.close();
            }
        } catch (IOException e) {
            throw new ResourceInitException(1, "(MixSDK)资源包读取失败");
        }
    }

    public String getString(String key) {
        return strings.getProperty(key);
    }
}
