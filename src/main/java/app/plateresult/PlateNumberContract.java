/*
 * Launches PlateNumberActivity through the Activity Result API and turns its reply into a
 * PlateNumberResult. The input object given at launch is kept on the contract and returned
 * unchanged alongside the plate number.
 */
package app.plateresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draveto.auto.business.ui.activity.PlateNumberActivity;

public class PlateNumberContract extends ActivityResultContract<Object, PlateNumberResult> {

    /**
     * Holds the input from the most recent createIntent call; before any launch it is an empty
     * string.
     */
    private Object extra = "";

    @Override
    public PlateNumberResult parseResult(int i, @Nullable Intent intent) {
        // A cancelled result or a missing intent yields an empty plate number; an OK intent
        // without the extra yields null from getStringExtra.
        if (i == Activity.RESULT_OK && intent != null) {
            String stringExtra = intent.getStringExtra("extra_plate_number");
            return new PlateNumberResult(stringExtra, extra);
        }
        return new PlateNumberResult("", extra);
    }

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Object o) {
        extra = o;
        Intent intent = new Intent(context, PlateNumberActivity.class);
        intent.putExtra("extra_number_usefor", 6);
        return intent;
    }
}
