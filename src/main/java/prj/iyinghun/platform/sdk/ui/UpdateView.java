/*
 * Shows an update notice in a dialog with a download button and a close button, then downloads and
 * installs the new APK. show2 builds the title, HTML content and button row into this LinearLayout
 * and places it in an AlertDialog that is created once and reused. The download button leads to
 * startDownload. For a URL whose last segment names an .apk, it queues the file with
 * DownloadManager, opens the static progress dialog and attaches an UpdateDownloadListener. For
 * other URLs it opens the link in a browser chooser. The listener drives the progress dialog and
 * calls back into installApk, deleteApkFile and showDownloadErrorDialog through the
 * package-private fields, so saveDir and apkFileName must be set by startDownload before any
 * download event arrives.
 */
package prj.iyinghun.platform.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.download.DownloadManager;
import prj.iyinghun.platform.sdk.statistics.StatisticsReporter;

public final class UpdateView extends LinearLayout {
    /**
     * A value of 1 labels the close button as exiting the game and keeps the dialog open after the
     * installer starts. Any other value shows a postpone label and closes the dialog after
     * install.
     */
    int updateType;
    /**
     * Set by show2. startDownload rejects it when null or empty, and the listener and the fallback
     * dialog both reuse it.
     */
    String downloadUrl;
    Activity activity;
    /**
     * Assigned at the start of startDownload and extended with the download subfolder only for
     * .apk URLs. The listener and deleteApkFile join it with apkFileName to locate the file.
     */
    String saveDir;
    String apkFileName;
    ICallback callback;
    /**
     * Static so that the listener and dismissProgress can reach it. Each .apk download started by
     * startDownload replaces it with a new dialog.
     */
    static ProgressDialog progressDialog;
    /**
     * Created on the first show2 call and reused afterwards, so the key listener, touch setting
     * and window size are applied only once.
     */
    private AlertDialog dialog;
    /**
     * Always refers to this view; the whole dialog hierarchy is built directly into it.
     */
    private LinearLayout rootLayout;
    private String content;
    // Swallows the back key so the update dialog cannot be dismissed with it
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the first back-key event is consumed. Repeated events with a nonzero repeat
            // count, and all other keys, return false and pass through.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    /**
     * Only records the activity; no view is built and no dialog is shown until show2 runs.
     */
    public UpdateView(Activity activity) {
        super(activity);
        this.activity = activity;
        this.rootLayout = this;
    }

    /**
     * Stores the three values without touching the callback, unlike show2.
     */
    private void setUpdateInfo(int updateType, String content, String downloadUrl) {
        this.updateType = updateType;
        this.downloadUrl = downloadUrl;
        this.content = content;
    }

    /**
     * Builds the same hierarchy as show2, but appends to the existing children without clearing
     * them and does not create or show the dialog.
     */
    private void buildLayout() {
        int dpHeight_dynamic;

        if (ScreenUtils.isLandscape(activity)) {
            dpHeight_dynamic = dp2px(activity, 180.0f);
        } else {
            dpHeight_dynamic = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(dp2px(activity, 350.0f), dp2px(activity, 50.0f));
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(dp2px(activity, 290.0f), dpHeight_dynamic);
        rootLayoutParams.bottomMargin = dp2px(activity, 10.0f);
        contentLayoutParams.bottomMargin = dp2px(activity, 10.0f);
        LinearLayout v_titleLayout = new LinearLayout(activity);
        v_titleLayout.setLayoutParams(rootLayoutParams);
        TextView v_titleText = new TextView(activity);
        v_titleText.setTextColor(Color.parseColor("#3E3E3E"));
        v_titleText.setText("更新公告");
        v_titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
        v_titleLayout.setGravity(Gravity.CENTER);
        v_titleLayout.setBackgroundColor(Color.parseColor("#F1F1F1"));
        v_titleLayout.addView(v_titleText);

        LinearLayout v_contentLayout = new LinearLayout(activity);
        v_contentLayout.setLayoutParams(contentLayoutParams);
        TextView v_contentText = new TextView(activity);
        v_contentText.setMinHeight(dp2px(activity, 200.0f));
        v_contentText.setMaxHeight(dp2px(activity, 400.0f));
        v_contentText.setTextColor(Color.parseColor("#000000"));
        if (TextUtils.isEmpty(content)) {
            content = "当前有新版本需要更新，请前往进行下载更新。";
        }
        v_contentText.setText(Html.fromHtml(content));
        v_contentText.setTextIsSelectable(true);
        v_contentText.setTextColor(Color.BLACK);
        v_contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        v_contentText.setMovementMethod(LinkMovementMethod.getInstance());
        v_contentLayout.addView(v_contentText);

        LinearLayout.LayoutParams buttonParentLayoutParams = new LinearLayout.LayoutParams(dp2px(activity, 300.0f), dp2px(activity, 40.0f));
        buttonParentLayoutParams.bottomMargin = dp2px(activity, 10.0f);
        LinearLayout.LayoutParams downloadButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        downloadButtonLayoutParams.weight = 1.0f;
        Button v_downloadButton = new Button(activity);
        v_downloadButton.setText("立即下载");
        v_downloadButton.setTextColor(Color.WHITE);
        v_downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        v_downloadButton.setBackgroundResource(UIManager.getDrawable(activity, "iyh_button_blue"));
        downloadButtonLayoutParams.rightMargin = dp2px(activity, 5.0f);
        v_downloadButton.setLayoutParams(downloadButtonLayoutParams);

        LinearLayout.LayoutParams closeButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        closeButtonLayoutParams.weight = 1.0f;
        Button v_closeButton = new Button(activity);
        if (updateType == 1) {
            v_closeButton.setText("退出游戏");
        } else {
            v_closeButton.setText("下次再说");
        }
        v_closeButton.setTextColor(Color.BLACK);
        v_closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        v_closeButton.setBackgroundResource(UIManager.getDrawable(activity, "iyh_button_gray"));
        closeButtonLayoutParams.leftMargin = dp2px(activity, 5.0f);
        v_closeButton.setLayoutParams(closeButtonLayoutParams);

        LinearLayout v_buttonParent = new LinearLayout(activity);
        v_buttonParent.setWeightSum(2.0f);
        v_buttonParent.setLayoutParams(buttonParentLayoutParams);
        v_buttonParent.addView(v_downloadButton);
        v_buttonParent.addView(v_closeButton);
        LinearLayout.LayoutParams rootParentLayoutParams = new LinearLayout.LayoutParams(dp2px(activity, 350.0f), dp2px(activity, 300.0f));

        rootLayout.setLayoutParams(rootParentLayoutParams);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(v_titleLayout);
        rootLayout.addView(v_contentLayout);
        rootLayout.addView(v_buttonParent);
        rootLayout.setBackgroundColor(Color.parseColor("#FCFCFC"));
        v_downloadButton.setOnClickListener(new DownloadClickListener(this));
        v_closeButton.setOnClickListener(new DismissClickListener(this));
    }

    /**
     * Stores the arguments, rebuilds the view tree and shows it. The callback is used only by
     * installApk, after the installer starts, when updateType is not 1.
     */
    public final void show2(int updateType, String content, String downloadUrl, ICallback callback) {
        this.callback = callback;
        this.updateType = updateType;
        this.downloadUrl = downloadUrl;
        this.content = content;

        int dpHeight_dynamic;

        // In landscape the content area gets a fixed 180dp height; in portrait it wraps its text.
        if (ScreenUtils.isLandscape(activity)) {
            dpHeight_dynamic = dp2px(activity, 180.0f);
        } else {
            dpHeight_dynamic = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        // The title bar spans the full 350dp width at 50dp high, with a 10dp gap below it.
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(dp2px(activity, 350.0f), dp2px(activity, 50.0f));
        // The content area is 290dp wide inside the 350dp root. Because the root centres its
        // children, this leaves 30dp on each side.
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(dp2px(activity, 290.0f), dpHeight_dynamic);
        rootLayoutParams.bottomMargin = dp2px(activity, 10.0f);
        contentLayoutParams.bottomMargin = dp2px(activity, 10.0f);
        LinearLayout v_titleLayout = new LinearLayout(activity);
        v_titleLayout.setLayoutParams(rootLayoutParams);
        TextView v_titleText = new TextView(activity);
        v_titleText.setTextColor(Color.parseColor("#3E3E3E"));
        v_titleText.setText("更新公告");
        v_titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
        v_titleLayout.setGravity(Gravity.CENTER);
        v_titleLayout.setBackgroundColor(Color.parseColor("#F1F1F1"));
        v_titleLayout.addView(v_titleText);

        LinearLayout v_contentLayout = new LinearLayout(activity);
        v_contentLayout.setLayoutParams(contentLayoutParams);
        TextView v_contentText = new TextView(activity);
        // The text view itself is held between 200dp and 400dp tall, independent of the container
        // height chosen above.
        v_contentText.setMinHeight(dp2px(activity, 200.0f));
        v_contentText.setMaxHeight(dp2px(activity, 400.0f));
        v_contentText.setTextColor(Color.parseColor("#000000"));
        // A null or empty content falls back to a default notice, and the replacement is written
        // back into the field.
        if (TextUtils.isEmpty(this.content)) {
            this.content = "当前有新版本需要更新，请前往进行下载更新。";
        }
        // Content is parsed as HTML, and the LinkMovementMethod set below makes any links in it
        // clickable.
        v_contentText.setText(Html.fromHtml(this.content));
        v_contentText.setTextIsSelectable(true);
        v_contentText.setTextColor(Color.BLACK);
        v_contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        v_contentText.setMovementMethod(LinkMovementMethod.getInstance());
        v_contentLayout.addView(v_contentText);

        // The button row is 300dp by 40dp. With weightSum 2 and weight 1 on each button, the two
        // buttons split it evenly. At density 2.0 the row is 600px, so each button takes about
        // 300px, less its 5dp (10px) inner margin.
        LinearLayout.LayoutParams buttonParentLayoutParams = new LinearLayout.LayoutParams(dp2px(activity, 300.0f), dp2px(activity, 40.0f));
        buttonParentLayoutParams.bottomMargin = dp2px(activity, 10.0f);
        LinearLayout.LayoutParams downloadButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        downloadButtonLayoutParams.weight = 1.0f;
        Button v_downloadButton = new Button(activity);
        v_downloadButton.setText("立即下载");
        v_downloadButton.setTextColor(Color.WHITE);
        v_downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        v_downloadButton.setBackgroundResource(UIManager.getDrawable(activity, "iyh_button_blue"));
        downloadButtonLayoutParams.rightMargin = dp2px(activity, 5.0f);
        v_downloadButton.setLayoutParams(downloadButtonLayoutParams);

        LinearLayout.LayoutParams closeButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        closeButtonLayoutParams.weight = 1.0f;
        Button v_closeButton = new Button(activity);
        // updateType 1 labels this button as exiting the game; any other value shows a "maybe
        // later" label.
        if (updateType == 1) {
            v_closeButton.setText("退出游戏");
        } else {
            v_closeButton.setText("下次再说");
        }
        v_closeButton.setTextColor(Color.BLACK);
        v_closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        v_closeButton.setBackgroundResource(UIManager.getDrawable(activity, "iyh_button_gray"));
        closeButtonLayoutParams.leftMargin = dp2px(activity, 5.0f);
        v_closeButton.setLayoutParams(closeButtonLayoutParams);

        LinearLayout v_buttonParent = new LinearLayout(activity);
        v_buttonParent.setWeightSum(2.0f);
        v_buttonParent.setLayoutParams(buttonParentLayoutParams);
        v_buttonParent.addView(v_downloadButton);
        v_buttonParent.addView(v_closeButton);
        // The root asks for 350dp by 300dp, but the dialog window later fixes its own width to
        // 350dp and wraps the height.
        LinearLayout.LayoutParams rootParentLayoutParams = new LinearLayout.LayoutParams(dp2px(activity, 350.0f), dp2px(activity, 300.0f));

        rootLayout.setLayoutParams(rootParentLayoutParams);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Clearing the children first lets show2 be called again on the same view without stacking
        // a second title, content and button row.
        rootLayout.removeAllViews();
        rootLayout.addView(v_titleLayout);
        rootLayout.addView(v_contentLayout);
        rootLayout.addView(v_buttonParent);
        rootLayout.setBackgroundColor(Color.parseColor("#FCFCFC"));
        // Listeners are attached on every call because the buttons are new instances each time.
        // The close button gets a DismissClickListener bound to this view.
        v_downloadButton.setOnClickListener(new DownloadClickListener(this));
        v_closeButton.setOnClickListener(new DismissClickListener(this));

        // First call: the dialog is configured once here, and later calls take the else branch.
        if (this.dialog == null) {
            this.dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
            this.dialog.setOnKeyListener(keyListener);
            // Touching outside does not close the dialog, and the key listener swallows the back
            // key, so the on-screen buttons are how the user leaves it.
            this.dialog.setCanceledOnTouchOutside(false);
            // The window is sized and given this view only after show(). Its width is fixed at
            // 350dp and its height wraps the content.
            this.dialog.show();
            this.dialog.getWindow().setLayout(dp2px(activity, 350.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
            this.dialog.setContentView(rootLayout);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the soft
            // keyboard.
            this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            // On later calls, the existing dialog is shown again and given the rebuilt view. Its
            // listeners and window size carry over from the first call.
            this.dialog.show();
            this.dialog.setContentView(rootLayout);
        }
    }

    /**
     * Called from the download button. It checks the storage path and the URL, then either starts
     * an in-app download of an .apk or hands the URL to a browser.
     */
    void startDownload() {
        this.saveDir = "" + Environment.getExternalStorageDirectory();
        // An empty storage path offers the browser fallback dialog. An empty URL only shows a
        // toast, because there would be nothing to open.
        if (TextUtils.isEmpty(saveDir)) {
            Log.d("Download Fail , SD Card Failed To Get");
            showDownloadErrorDialog();
            MyCommon.showText(this.activity, "获取SD卡路径失败");
            return;
        } else if (TextUtils.isEmpty(downloadUrl)) {
            Log.d("Download Fail , Url is Null");
            MyCommon.showText(this.activity, "下载链接不存在");
            return;
        } else {
            String[] split = downloadUrl.split("/");
            if (split[split.length - 1].contains(".apk")) {
                // The file name is the MD5 of the whole URL plus .apk, so the same URL always maps
                // to the same file under saveDir.
                this.apkFileName = Cryptography.md5(downloadUrl) + ".apk";
                this.saveDir += "/examplesdk/download";
                File file = new File(saveDir);
                file.mkdirs();
                // The progress dialog must exist before the download is queued, because
                // UpdateDownloadListener writes into this static field. The bar runs from 0 to 100
                // and the user cannot cancel it.
                progressDialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_LIGHT);
                progressDialog.setTitle("提示");
                progressDialog.setMessage("正在下载...");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.show();
                // The download is queued with the created directory's absolute path, the hashed
                // file name and a listener bound to this view. downloadAll is then invoked on the
                // same manager instance.
                DownloadManager.getInstance().add(this.downloadUrl, file.getAbsolutePath(), this.apkFileName, new UpdateDownloadListener(this));
                DownloadManager.getInstance().downloadAll();
            } else {
                Log.d("Download Fail , Download FileName Does Not Contain .Apk");
                // Non-.apk URLs skip the progress dialog and go straight to the browser chooser.
                openInBrowser(this.downloadUrl);
            }
        }
    }


    /**
     * Called by the listener when a download fails. The toast is shown before delete() and does
     * not depend on its result; a missing file is only logged.
     */
    void deleteApkFile() {
        File file = new File(saveDir + "/" + apkFileName);
        if (file.exists()) {
            MyCommon.showText(activity, "删除异常文件成功");
            file.delete();
        } else {
            Log.d("删除失败 , 文件不存在");
        }
    }

    /**
     * Wraps the VIEW intent in a chooser titled for browser selection, so the user picks the app
     * that opens the link.
     */
    private void openInBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
    }

    /**
     * Launches the system installer for the APK at path. The listener calls it only after
     * confirming the file exists.
     */
    void installApk(String path) {
        Log.i("开始执行安装: " + path);
        try {
            File file = new File(path);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The branch depends on the app's targetSdkVersion, not the device's version. At 24 or
            // above, a FileProvider content URI is used, with the channel package name plus
            // .fileProvider as its authority, e.g. com.example.game.fileProvider. Below 24, a
            // plain file URI is passed.
            if (activity.getApplicationInfo().targetSdkVersion >= 24) {
                Log.w("Android版本大于 N(7.0) ，开始使用 fileProvider 进行安装");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String pkgName = ChannelManager.getInstance().getApkPackageName() + ".fileProvider";
                Log.d("[UpdateView] PackageName : " + pkgName);
                intent.setDataAndType(FileProvider.getUriForFile(activity, pkgName, file), "application/vnd.android.package-archive");
            } else {
                Log.w("正常进行安装");
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            activity.startActivity(intent);
            // When updateType is 1, the dialog stays open and the callback is not called.
            // Otherwise the callback receives code 0 with no data, and the dialog is closed.
            if (updateType != 1) {
                callback.onFinished(0, null);
                dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("[UpdateView] Open Apk Fail");
            StatisticsReporter.getInstance().reportException("下载-打开更新安装包失败", e);
            MyCommon.showText(activity, "打开安装包失败");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new InstallRetryTask(this), 200L);
        }
    }

    /**
     * Static and null-tolerant, so it does nothing before any download has created the dialog or
     * after the dialog has closed.
     */
    public static void dismissProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Offers the download link in a browser as a fallback. It is reached from an empty storage
     * path, a failed download, or an error while opening the finished file. "Yes" opens the same
     * chooser as openInBrowser; "No" only closes this prompt and leaves the update dialog as it
     * is.
     */
    final void showDownloadErrorDialog() {
        new AlertDialog.Builder(this.activity, AlertDialog.THEME_HOLO_LIGHT).setTitle("下载异常").setMessage("请问是否去浏览器打开下载链接 , 进行下载").setPositiveButton("是", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int which) {
                Log.d("Download Link : " + downloadUrl);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(downloadUrl));
                activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        }).show();
    }


    /**
     * Closes the update dialog only if it has been created and is showing, so calling it before
     * show2 does nothing.
     */
    public final void dismiss() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /**
     * Scales dp by the display density and adds 0.5 before truncating, which rounds positive
     * values to the nearest pixel. At density 2.0, 350dp gives 700.5 and becomes 700. At density
     * 1.5, 5dp gives 8.0 and becomes 8.
     */
    private static int dp2px(Context context, float dp) {
        return (int) (0.5F + dp * context.getResources().getDisplayMetrics().density);
    }
}
