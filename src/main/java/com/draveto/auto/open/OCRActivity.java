/*
 * Serves another app that wants a licence plate or VIN read with the camera. It finishes
 * immediately unless it was started for result by a caller that CallerVerifier accepts. Otherwise
 * it reads the requested action, goes through PermissionHelper's camera request and launches the
 * matching recognition screen. That screen's answer comes back through onActivityResult, where it
 * is copied into a new intent under the key the caller expects and returned with RESULT_OK.
 * RESULT_CANCELED is returned when recognition was cancelled or produced an empty string.
 */
package com.draveto.auto.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.ad.PermissionHelper;
import com.draveto.auto.recog.plate.PlateRecogActivity;
import com.draveto.auto.recog.vin.NewVinRecogActivity;
import com.draveto.auto.recog.vin.VinRecogActivity;
import com.draveto.auto.util.TaskListener;
import com.draveto.auto.util.Utils;
import com.draveto.auto.R;
import app.dialog.BaseDialog;
import security.CallerVerifier;

public class OCRActivity extends FragmentActivity {
    // 101：识别车牌；102：识别VIN
    private int pendingAction = 101;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x21 is the request code used for the plate screen; its extra_plate_number result is
        // passed back under the same key.
        if (requestCode == 0x21) {
            if (resultCode == RESULT_OK) {
                String number = data.getStringExtra("extra_plate_number");
                if (!TextUtils.isEmpty(number)) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_plate_number", number);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // 识别结果为空时，返回RESULT_CANCELED
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } else if (requestCode == 0x22) {
            if (resultCode == Activity.RESULT_OK) {
                String number = data.getStringExtra("extra_number");
                if (!TextUtils.isEmpty(number)) {
                    Intent intent = new Intent();
                    intent.putExtra("extra_vin_number", number);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ocr);
        // getCallingPackage is null when the activity was started with plain startActivity rather
        // than for a result, so such launches are rejected as well.
        String callingPackageName = getCallingPackage();
        if (callingPackageName == null ||
                !CallerVerifier.isAllowed(getApplicationContext(), callingPackageName)) {
            finish();
            return;
        }

        Intent realIntent = getIntent();
        if (realIntent == null) {
            finish();
            return;
        }

        pendingAction = realIntent.getIntExtra("extra_action", -1);
        // The listener's onProgress shows a dialog, and its onResult starts recognition for the
        // pending action.
        PermissionHelper.requestCameraPermission(new TaskListener() {
            @Override
            public void onProgress(Object progress) {
                final BaseDialog dialog = new BaseDialog(OCRActivity.this);
                dialog.setMessageRes(R.string.entity_item_edit_message);
                dialog.getPositiveButton().setText(R.string.image_saver_positive);
                // The positive button only dismisses the dialog, leaving this activity open with
                // no recognition running.
                dialog.getPositiveButton().setOnClickListener((view) -> {
                    dialog.dismiss();
                });
                dialog.getNegativeButton().setText(R.string.image_saver_negative);
                dialog
                        .getNegativeButton()
                        .setOnClickListener((view) -> {
                            dialog.dismiss();
                            // The negative button opens this app's system details page and
                            // finishes, so the caller receives this activity's default result.
                            Utils.openCurrentAppDetail(OCRActivity.this);
                            OCRActivity.this.finish();
                        });
                // Avoids showing a dialog on an activity that is already finishing.
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onResult(Object[] result) {
                if (pendingAction == 101) {
                    Intent intent = new Intent(OCRActivity.this, PlateRecogActivity.class);
                    intent.putExtra("extra_action", 1);
                    startActivityForResult(intent, 0x21);
                } else if (pendingAction == 102) {
                    // Android 12 (S) and later use NewVinRecogActivity and older versions use
                    // VinRecogActivity. Both get the same extra and request code, so
                    // onActivityResult treats their results alike.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                        Intent intent = new Intent(OCRActivity.this, NewVinRecogActivity.class);
                        intent.putExtra("extra_action", 1);
                        startActivityForResult(intent, 0x22);
                    }else {
                        Intent intent = new Intent(OCRActivity.this, VinRecogActivity.class);
                        intent.putExtra("extra_action", 1);
                        startActivityForResult(intent, 0x22);
                    }
                } else {
                    finish();
                }
            }
        },OCRActivity.this);

    }

}
