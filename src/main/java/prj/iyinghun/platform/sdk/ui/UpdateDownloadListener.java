/*
 * Relays events for one update download back to the UpdateView that started it. Progress goes into
 * the view's shared static progress dialog, and a finished download goes to the installer once the
 * file is confirmed on disk. A failure deletes the partial file and offers the browser fallback.
 * It reads the view's download URL, save directory and file name, which startDownload sets before
 * it registers this listener. Pause and cancel are only logged.
 */
package prj.iyinghun.platform.sdk.ui;

import java.io.File;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.download.DownloadListner;
import prj.iyinghun.platform.sdk.statistics.StatisticsReporter;

final class UpdateDownloadListener implements DownloadListner {
    private UpdateView updateView;

    UpdateDownloadListener(final UpdateView updateView) {
        this.updateView = updateView;
    }

    public final void onProgress(float progress) {
        // Logs only when progress is an exact multiple of ten: 30.0 logs but 35.5 does not. The
        // int cast below truncates, so 99.9 shows as 99 on the bar.
        if (progress % 10.0F == 0.0F) {
            Log.d("下载进度 : " + progress);
        }
        UpdateView.progressDialog.setProgress((int) progress);
    }

    public final void onFinished() {
        Log.d("[UpdateView] Download Success , Url : " + this.updateView.downloadUrl);
        try {
            Log.d("Download Success , ApkPath : " + updateView.saveDir + "/" + updateView.apkFileName);
            UpdateView.dismissProgress();
            // The path is rebuilt from the same saveDir and apkFileName that startDownload chose.
            // If the file is absent, only a toast is shown and the fallback dialog is not offered.
            if (!new File(updateView.saveDir + "/" + updateView.apkFileName).exists()) {
                MyCommon.showText(updateView.activity, "打开安装包异常");
                return;
            }
            MyCommon.showText(updateView.activity, "下载完成");
            updateView.installApk(updateView.saveDir + "/" + updateView.apkFileName);
        } catch (Throwable e) {
            Log.d("Download Success , Open Fail");
            e.printStackTrace();
            MyCommon.showText(updateView.activity, "打开安装包异常");
            updateView.showDownloadErrorDialog();
            StatisticsReporter.getInstance().reportException("下载-打开更新安装包异常", e);
        }
    }

    public final void onFail(String message) {
        Log.d("[UpdateView] Download Fail , Url : " + updateView.downloadUrl + " , Msg : " + message);
        MyCommon.showText(updateView.activity, message);
        // The partial file is removed before the progress dialog closes and the user is offered
        // the download link in a browser.
        updateView.deleteApkFile();
        UpdateView.dismissProgress();
        updateView.showDownloadErrorDialog();
    }

    public final void onPause() {
        Log.d("[UpdateView] Download Pause , Url : " + updateView.downloadUrl);
    }

    public final void onCancel() {
        Log.d("[UpdateView] Download Cancel , Url : " + updateView.downloadUrl);
    }
}
