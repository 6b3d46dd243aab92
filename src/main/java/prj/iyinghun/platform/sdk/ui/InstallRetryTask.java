package prj.iyinghun.platform.sdk.ui;

/**
 * Opens the downloaded package's installer again (after opening it failed).
 */
final class InstallRetryTask implements Runnable {
    private UpdateView updateView;

    InstallRetryTask(final UpdateView updateView) {
        this.updateView = updateView;
    }

    public final void run() {
        updateView.installApk(updateView.saveDir + "/" + updateView.apkFileName);
    }
}
