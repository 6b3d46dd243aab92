// Small stand-in for the photoalbum_camera library, written for this project.
// Picks images with the system picker, copies each into the cache dir and returns the paths:
// single select gives result code 2000 with "extra_result_items", otherwise 2002 with the
// ArrayList<String> "extra_result_items_array" (at most "request_pa_select_list_num" items).
package com.yzleru.photoalbum_camera.photoalbum;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PhotoAlbum$PortPluginActivity extends Activity {
    private static final int PICK_IMAGE = 1;
    private boolean single;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        single = getIntent().getBooleanExtra("request_pa_issingle_select", true);
        maxCount = single ? 1 : getIntent().getIntExtra("request_pa_select_list_num", 9);
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (!single) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(pick, PICK_IMAGE);
        } catch (RuntimeException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && paths.size() < maxCount; i++) {
                    copyToCache(clip.getItemAt(i).getUri(), paths);
                }
            } else {
                copyToCache(data.getData(), paths);
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else if (single) {
            setResult(2000, new Intent().putExtra("extra_result_items", paths.get(0)));
        } else {
            setResult(2002, new Intent().putExtra("extra_result_items_array", paths));
        }
        finish();
    }

    private void copyToCache(Uri uri, ArrayList<String> paths) {
        if (uri == null) {
            return;
        }
        File out = new File(getCacheDir(), "album_" + System.currentTimeMillis() + "_" + paths.size());
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                os.write(buffer, 0, n);
            }
            paths.add(out.getAbsolutePath());
        } catch (IOException | RuntimeException e) {
            out.delete();
        }
    }
}
