package com.norlatro.layout.widget.webview.impl;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.pudding.selectfile.SelectFileCallback;
import com.pudding.selectfile.SelectFileUtil;
import com.norlatro.layout.dialog.SelectBottomSheetDialog;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.widget.webview.interceptor.FileChooserInterceptor;

/**
 * 选择文件
 */
public class FileChooserImpl implements FileChooserInterceptor {

    private final Activity activity;
    /**
     * Callback of the single-Uri openFileChooser path; null when no such request is pending.
     */
    private ValueCallback<Uri> uploadCallbackBelow;
    /**
     * Callback of the onShowFileChooser path, which takes an array of Uris.
     */
    private ValueCallback<Uri[]> uploadCallbackAboveL;

    public FileChooserImpl(Activity activity) {
        this.activity = activity;
    }

    private void selectFile(){
        new SelectFileUtil(activity).selectFile().setSelectPhoto(new SelectFileCallback() {
            @Override
            public void succeed(String path, Uri uri) {
                resultHandle(uri);
            }

            @Override
            public void failure(int code, String msg) {
                cancelHandle();
            }
        });
    }

    private void showChoosePhoto(){
        DialogManager.getInstance().showSelectPhotoDialog(activity, false, new SelectBottomSheetDialog.SelectPhoto() {
            @Override
            public void cancel() {
                cancelHandle();
            }

            @Override
            public void failure(int code, String msg) {
                cancelHandle();
            }

            @Override
            public void succeed(String path, Uri uri) {
                resultHandle(uri);
            }
        });
    }

    /**
     * Passing null tells WebView the selection produced no file, which ends the pending request.
     */
    private void cancelHandle(){
        if (uploadCallbackBelow != null) {
            uploadCallbackBelow.onReceiveValue(null);
            uploadCallbackBelow = null;
        }

        if (uploadCallbackAboveL != null) {
            uploadCallbackAboveL.onReceiveValue(null);
            uploadCallbackAboveL = null;
        }
    }

    private void resultHandle(Uri contentUri){
        if (uploadCallbackBelow != null) {
            uploadCallbackBelow.onReceiveValue(contentUri);
            uploadCallbackBelow = null;
        }

        if (uploadCallbackAboveL != null) {
            // The one picked Uri is wrapped in a one-element array for the array callback.
            uploadCallbackAboveL.onReceiveValue(new Uri[]{contentUri});
            uploadCallbackAboveL = null;
        }
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> uploadCallbackAboveL,WebChromeClient.FileChooserParams fileChooserParams) {
        this.uploadCallbackAboveL = uploadCallbackAboveL;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        // 选择文件
        if(acceptTypes[0].contains("image/*")){
            showChoosePhoto();
        }else{
            selectFile();
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadCallbackBelow = uploadFile;
        if(acceptType.contains("image/*")){
            showChoosePhoto();
        }else{
            selectFile();
        }
    }
}
