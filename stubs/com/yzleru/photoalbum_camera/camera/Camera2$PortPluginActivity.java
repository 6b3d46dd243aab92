// Small stand-in for the photoalbum_camera library, written for this project.
// Takes one photo with the system camera and returns its file path (result code 2000,
// "extra_result_items"); RESULT_CANCELED otherwise. On Android 7+ the output goes through the
// FileProvider with authority <package>.fileProvider, whose paths must cover the app's external
// files dir (Pictures) and, when that is missing, its cache dir.
package com.yzleru.photoalbum_camera.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class Camera2$PortPluginActivity extends Activity {
    private static final int TAKE_PHOTO = 1;
    private static final String KEY_PATH = "photo_path";
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(KEY_PATH);
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getCacheDir();
        }
        File photo = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        photoPath = photo.getAbsolutePath();
        try {
            Uri uri = Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photo)
                    : Uri.fromFile(photo);
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            capture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(capture, TAKE_PHOTO);
        } catch (RuntimeException e) {
            // No camera app, or no FileProvider declared for the authority.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PATH, photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        File photo = photoPath == null ? null : new File(photoPath);
        if (resultCode == RESULT_OK && photo != null && photo.length() > 0) {
            setResult(2000, new Intent().putExtra("extra_result_items", photoPath));
        } else {
            if (photo != null) {
                photo.delete();
            }
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
