package prj.iyinghun.platform.sdk.network.download;

/**
 * What a download tells its listener, on the UI thread (see DownloadManager).
 */
public interface DownloadListner {

    /** 0 - 100 */
    void onProgress(float progress);

    void onFinished();

    void onFail(String message);

    void onPause();

    void onCancel();
}
