/*
 * Saves a bitmap as a PNG through BitmapSaver on a background thread and reports the resulting Uri
 * to a listener on the UI thread. saveBitmap stores the bitmap and listener in fields, then either
 * starts the save at once or requests the write-storage permission. The permission result resumes
 * from those same fields, so a second call made before the result arrives replaces the first. If
 * the permission is refused, a dialog offers to open the app's details screen.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog.BaseDialog;
import app.util2.BitmapSaver;

import com.draveto.auto.util.Utils;
import com.draveto.auto.R;

public class ImageSaver {

    public interface OnImageSavedListener {
        void onImageSaved(Uri uri);
    }

    private Bitmap bitmap;
    private FragmentActivity activity;
    private Fragment fragment;
    private OnImageSavedListener callback;

    private final ActivityResultLauncher<String> permissionLauncher;

    public ImageSaver(Fragment fragment) {
        this.fragment = fragment;
        // registerForActivityResult must run while the fragment is being initialized, before it is
        // started, so this helper has to be constructed during fragment setup.
        this.permissionLauncher = fragment.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> onPermissionResult(isGranted)
        );
    }

    private boolean hasStoragePermission(Context context) {
        // From API 29 no write permission is requested and the save goes ahead directly. Below
        // that, 0 is PackageManager.PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0;
    }

    private void startSaveInBackground() {
        AsyncTask.execute(() -> saveImage());
    }

    private Context getContext() {
        // The activity's application context is preferred. Otherwise requireContext throws if the
        // fragment is detached.
        if (this.activity != null) {
            return this.activity.getApplicationContext();
        }
        if (this.fragment != null) {
            return this.fragment.requireContext();
        }
        throw new IllegalStateException("getContext is null");
    }

    private void notifyCallback(Uri uri) {
        this.callback.onImageSaved(uri);
    }

    private void saveImage() {
        // Runs on an AsyncTask executor thread, and the Uri is handed to the listener exactly as
        // BitmapSaver returns it.
        Uri saveBitmap = BitmapSaver.saveBitmap(getContext(), this.bitmap, ".png");
        if (this.callback != null) {
            // The activity is resolved only when the save ends, so the fragment must still be
            // attached then or requireActivity throws.
            getActivity().runOnUiThread(() -> notifyCallback(saveBitmap));
        }
    }

    private static void onCancelClick(BaseDialog baseDialog, View view) {
        baseDialog.dismiss();
    }

    private void onConfirmClick(BaseDialog baseDialog, View view) {
        baseDialog.dismiss();
        Utils.openCurrentAppDetail(getContext());
    }

    /**
     * A grant resumes the save with the bitmap and listener stored by saveBitmap. A denial saves
     * nothing and shows the dialog instead.
     */
    private void onPermissionResult(boolean isGranted) {
        if (isGranted) {
            startSaveInBackground();
            return;
        }
        final BaseDialog baseDialog = new BaseDialog(getActivity());
        baseDialog.setMessageRes(R.string.image_saver_message);
        baseDialog.getPositiveButton().setText(R.string.image_saver_positive);
        // The positive button only dismisses the dialog. The negative button dismisses it and
        // opens the app details screen.
        baseDialog.getPositiveButton().setOnClickListener(view -> onCancelClick(baseDialog, view));
        baseDialog.getNegativeButton().setText(R.string.image_saver_negative);
        baseDialog.getNegativeButton().setOnClickListener(view -> onConfirmClick(baseDialog, view));

        // No dialog is shown on a finishing activity, so in that case the refusal passes without
        // any prompt.
        if (!getActivity().isFinishing()) {
            baseDialog.show();
        }
    }

    private FragmentActivity getActivity() {
        if (this.activity != null) {
            return this.activity;
        }
        if (this.fragment != null) {
            FragmentActivity activity = this.fragment.requireActivity();
            return activity;
        }
        throw new IllegalStateException("getActivity is null");
    }

    public void saveBitmap(Bitmap bitmap, OnImageSavedListener listener) {
        this.bitmap = bitmap;
        this.callback = listener;

        // Permission is checked on each call, so once it has been granted later saves skip the
        // request.
        if (hasStoragePermission(getContext())) {
            startSaveInBackground();
        } else {
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
}
