/*
 * Static helpers that read facts about the running app package: version name and code, package
 * name, app label, an MD5 of the first signing certificate, and the text of a file under META-INF
 * in the installed APK. Each method catches its own failures and returns a fallback ("0.0.0", 0 or
 * an empty string) instead of throwing, so callers must treat those values as unknown.
 */
package prj.iyinghun.platform.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import prj.iyinghun.platform.sdk.statistics.StatisticsReporter;

/**
 * apk包信息获取类
 */

public class ApkInfo {
    /**
     * 获取Apk版本名
     *
     * @param context Application Context
     * @return Apk版本名
     */
    public static String getApkVersion(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("getApkVersion exception, return 0.0.0. error= " + e.getMessage());
            return "0.0.0";
        }
    }

    /**
     * 获取Apk版本号
     *
     * @param context Application Context
     * @return Apk版本号
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取Apk包名
     *
     * @return Apk包名
     */
    public static String getApkPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * 获取签名文件的MD5
     */
    public static String getSignMd5Str(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; its encoded bytes go through encryptionMD5,
            // which gives 32 lowercase hex chars.
            byte[] cert = packageInfo.signatures[0].toByteArray();
            return encryptionMD5(cert);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails, giving an empty string.
        return "";
    }

    /**
     * @param byteStr 需要加密的内容
     * @return 返回byteStr的md5值
     */
    public static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();
            // Each digest byte becomes two lowercase hex chars: 0xFF & maps it to 0 to 255, and a
            // value below 16 gets a leading zero, so 0x0A gives "0a" rather than "a".
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                }else{
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }

        } catch (Exception e) {
        }
        // If MD5 is unavailable, the empty catch leaves the buffer empty and an empty string comes
        // back.
        return md5StrBuff.toString();
    }

    /**
     * 获取应用名
     */
    public static String getAppName(Activity act) {
        //获取当前应用名
        String appName = "";
        try {
            // The label is loaded from the application info through the package manager; any
            // failure leaves appName empty.
            appName = act.getPackageManager().getPackageInfo(act.getApplication().getPackageName(), 0)
                    .applicationInfo.loadLabel(act.getPackageManager()).toString();
        } catch (Exception e) {
        }
        return appName;
    }

    public static String getMetaInfFile(Context context, String fileName) {
        ZipFile zFile = null;
        String content = "";
        try {
            // sourceDir is the path of the installed base APK, which is opened here as a zip
            // archive.
            String apkPath = context.getApplicationInfo().sourceDir;
            zFile = new ZipFile(apkPath);
            Enumeration<?> entries = zFile.entries();//得到所有条目列表

            ZipEntry entry = null;
            String entryName = null;
            while (entries.hasMoreElements()) {
                entry = (ZipEntry) entries.nextElement();
                entryName = entry.getName();

                // Matches by prefix, so the first entry whose name starts with META-INF/ plus
                // fileName wins, and the loop stops there even if that entry is empty.
                if (entryName.startsWith("META-INF/" + fileName)) {
                    // ZipEntry.getSize returns -1 when the size is unknown; in that case, as with
                    // a zero size, no content is read.
                    if (entry.getSize() > 0) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(zFile.getInputStream(entry)));
                        String line;
                        while ((line = in.readLine()) != null) {
                            // Lines are joined with no separator, so a two-line file "a" and "b"
                            // yields "ab".
                            content += line;
                        }
                        in.close();
                    }
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            StatisticsReporter.getInstance().reportError("Meta文件-获取内容失败", e);
        } finally {
            // The zip is closed in finally whether or not reading worked; a failure while closing
            // is only printed.
            if (zFile != null) {
                try {
                    zFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Empty when no entry matched, when the match was empty, or when reading failed.
        return content;
    }
}
