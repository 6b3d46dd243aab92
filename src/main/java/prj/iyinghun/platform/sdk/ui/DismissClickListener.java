package prj.iyinghun.platform.sdk.ui;

import android.os.Process;
import android.view.View;

/**
 * The update dialog's second button: a forced update (type 1) quits the game, else the dialog closes
 * and the game hears 0.
 */
final class DismissClickListener implements View.OnClickListener {
    private UpdateView updateView;

    DismissClickListener(final UpdateView updateView) {
        this.updateView = updateView;
    }

    public final void onClick(View v) {
        if (updateView.updateType == 1) {
            updateView.activity.finish();
            Process.killProcess(Process.myPid());
        } else {
            updateView.dismiss();
            updateView.callback.onFinished(0, null);
        }
    }
}
