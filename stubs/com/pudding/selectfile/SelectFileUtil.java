// A small stand-in for the com.pudding library, written for this project: picks one file with the
// system picker. A headless fragment starts the picker and receives its result.
package com.pudding.selectfile;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SelectFileUtil {

    private static final int REQUEST_CODE = 0x5e1f;

    private final Activity activity;
    private SelectFileCallback callback;

    public SelectFileUtil(Activity activity) {
        this.activity = activity;
    }

    public SelectFileUtil selectFile() {
        PickerFragment fragment = new PickerFragment();
        fragment.owner = this;
        activity.getFragmentManager().beginTransaction().add(fragment, "pud_select_file").commitAllowingStateLoss();
        return this;
    }

    public void setSelectPhoto(SelectFileCallback callback) {
        this.callback = callback;
    }

    private void deliver(int resultCode, Intent data) {
        if (callback == null) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (resultCode == Activity.RESULT_OK && uri != null) {
            callback.succeed("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString(), uri);
        } else {
            callback.failure(resultCode, "no file selected");
        }
    }

    /** Public and static only because the framework requires it of fragments. */
    public static class PickerFragment extends Fragment {

        SelectFileUtil owner;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                finish(-2, null);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE) {
                finish(resultCode, data);
            }
        }

        private void finish(int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (owner != null) {
                owner.deliver(resultCode, data);
            }
        }
    }
}
