/*
 * Asks the user to confirm a download over mobile data and reports the choice to the activity that
 * started it. actionStart puts the request code both into the extra and into
 * startActivityForResult. Confirming echoes that code back as the result code, so the caller sees
 * confirmation as resultCode equal to its own requestCode.
 */
package com.bradedex.updateapplib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bradedex.updateapplib.R;

/**
 * Tells that the download would use mobile data. Confirming finishes with the request code as
 * result code; cancelling finishes with no result.
 */
public class NoWifiTipActivity extends Activity {
    private static final String REQUEST_CODE = "requestCode";

    public static void actionStart(Activity activity, int requestCode) {
        Intent starter = new Intent(activity, NoWifiTipActivity.class);
        starter.putExtra(REQUEST_CODE, requestCode);
        // A negative requestCode means no result is delivered, as with any startActivityForResult
        // call.
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_wifi_tip);
        findViewById(R.id.btn_no_wifi_confirm).setOnClickListener(v -> {
            // The fallback RESULT_CANCELED (0) applies only when the extra is missing; a
            // requestCode of 0 also gives a result code equal to RESULT_CANCELED.
            setResult(getIntent().getIntExtra(REQUEST_CODE, RESULT_CANCELED));
            finish();
        });
        // With no setResult, the caller receives RESULT_CANCELED, the same as for the back key.
        findViewById(R.id.btn_no_wifi_cancel).setOnClickListener(v -> finish());
    }
}
