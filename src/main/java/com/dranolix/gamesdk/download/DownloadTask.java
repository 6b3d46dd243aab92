/*
 * Downloads a URL into a local file on a background thread, hashing the bytes with MD5 as they are
 * written, and reports progress and outcome through a Handler that forwards each code to
 * mRequestCallBack.onResponse. doInBackground reads in 1024-byte chunks and posts a code 1 message
 * after every read. When the stream ends it posts 2 if the expected md5 is blank or matches, and 5
 * if it does not match or any exception occurs. It posts 4 when cancellation stops the loop first.
 */
package com.dranolix.gamesdk.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dranolix.gamesdk.callback.OUniRequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class DownloadTask extends AsyncTask {
    private String downLoadUrl;
    private String localPath;
    private String md5;
    private OUniRequestCallBack mRequestCallBack;
    private Context context;

    public DownloadTask(Context context, String downLoadUrl, String localPath, String md5, OUniRequestCallBack mRequestCallBack) {
        this.context = context;
        this.downLoadUrl = downLoadUrl;
        this.localPath = localPath;
        this.md5 = md5;
        this.mRequestCallBack = mRequestCallBack;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        try {
            // 实例化一个URL对象
            URL url = new URL(downLoadUrl);
            // 打开HttpURLConnection连接
            HttpURLConnection urlConn = (HttpURLConnection) url
                    .openConnection();
            // 开始连接
            urlConn.connect();
            // 获取文件大小
            int fileSize = urlConn.getContentLength();
            // 实例化输入流
            InputStream is = urlConn.getInputStream();

            // 文件下载到的位置
            File fileDir = new File(localPath).getParentFile();
            // If localPath has no parent directory, getParentFile returns null and the exception
            // that follows is reported as code 5.
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            // 判断本地是否有同名文件，有的话删除重建
            File file = new File(localPath);
            // Any existing file is removed so the download starts from an empty file.
            if (file.exists()) {
                file.delete();
            }
            // 创建一个新的文件
            file.createNewFile();
            // 实例化一个输出流
            FileOutputStream fos = new FileOutputStream(file);
            // 定义存放数据的变量
            byte[] buffer = new byte[1024];
            // 定义读取的长度
            int len = 0;
            int total = 0;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            boolean finished = false;
            // 循环读取
            do {
                len = is.read(buffer);
                // The progress message is sent before the end-of-stream check, so the final -1
                // read still posts the full total. Math.max keeps that -1 from lowering the total:
                // reads of 1024, 1024, 500 and then -1 post 1024, 2048, 2548 and 2548. fileSize is
                // -1 when the server sends no length, giving for example "2548&-1".
                Message msg = handler.obtainMessage();
                total += Math.max(len, 0);
                msg.obj = total + "&" + fileSize;
                msg.what = 1;
                handler.sendMessage(msg);
                if (len <= 0) {
                    finished = true;
                    break;
                }
                // 写入到文件中
                fos.write(buffer, 0, len);
                // Only the bytes actually read go into the hash, so it matches the file contents.
                digest.update(buffer, 0, len);

                // 是否任务已经取消
            } while (!isCancelled());

            // 关闭输出流
            fos.close();
            // 关闭输入流
            is.close();

            if (finished) {
                // A null or blank md5 skips verification; otherwise the check is a
                // case-insensitive comparison of lowercase hex.
                if (md5 == null || md5.trim().length() == 0
                        || md5.trim().equalsIgnoreCase(toHex(digest.digest()))) {
                    handler.sendEmptyMessage(2);
                } else {
                    // On a checksum mismatch the file is deleted before failure is reported.
                    file.delete();
                    handler.sendEmptyMessage(5);
                }
            } else {
                handler.sendEmptyMessage(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(5);
        }
        return null;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns negative bytes into 0–255, so -1 becomes "ff" rather than a
            // sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /*
    *
    * 1:请求进度
    * 2:请求完成
    * 5：请求失败
    *
    */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes arrive from doInBackground and are handled on the looper of the thread that
            // constructed the task. Code 1 passes the "total&size" string; the others pass null.
            switch (msg.what) {
                case 1:
                    mRequestCallBack.onResponse(1, "", msg.obj);
                    break;
                case 2:
                    mRequestCallBack.onResponse(2, "", null);
                    break;
                case 4:
                    // Code 4 is only sent when isCancelled() ended the read loop before the stream
                    // finished.
                    mRequestCallBack.onResponse(4, "", null);
                    break;
                case 5:
                    mRequestCallBack.onResponse(5, "", null);
                    break;
            }
        }
    };
}
