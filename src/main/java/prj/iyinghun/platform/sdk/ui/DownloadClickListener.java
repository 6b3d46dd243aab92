/*
 * Forwards a click on the update dialog's download button to the owning view's startDownload
 * method.
 */
package prj.iyinghun.platform.sdk.ui;

import android.view.View;

final class DownloadClickListener implements View.OnClickListener {
    private UpdateView updateView;

    DownloadClickListener(final UpdateView updateView) {
        this.updateView = updateView;
    }

    public final void onClick(View v) {
        updateView.startDownload();
    }
}
