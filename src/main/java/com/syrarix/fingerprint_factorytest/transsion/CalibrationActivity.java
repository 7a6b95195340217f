/*
 * Specialises the shared calibration screen: it lays the button row out horizontally, fixes the
 * start and next buttons at 120 dp wide, and reports each finished test through a broadcast.
 */
package com.syrarix.fingerprint_factorytest.transsion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syrarix.fingerprint_factorytest.R;

public class CalibrationActivity extends com.syrarix.fingerprint_factorytest.CalibrationActivity {

    private static final String TAG = "CalibrationActivity";
    private LinearLayout buttonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buttonLayout = findViewById(R.id.button_layout);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Posting defers the resize until the button has been attached, so its layout parameters
        // can be read and changed.
        mStartBtn.post(() -> {
            resizeButton(this, mStartBtn, 120);
        });
        mNextBtn.post(() -> {
            resizeButton(this, mNextBtn, 120);
        });

    }

    private void resizeButton(Context context, Button btn, int widthDp){
        ViewGroup.LayoutParams params = btn.getLayoutParams();
        float pixel = this.convertDpToPx(context, widthDp);
        params.width = (int)pixel;
        btn.setLayoutParams(params);

    }

    private float convertDpToPx(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The density baseline is 160 dpi; at 480 dpi the scale is 3, so 120 dp gives 360 px.
        float scale = metrics.densityDpi / 160f;
        return (dp * scale);
    }

    @Override
    public void onTestFinish(int step, boolean result, int errCode) {
        // Result code 0 marks a pass and 1 a failure, while the broadcast extra uses the opposite
        // mapping: 1 for pass and 0 for failure.
        setResult(result ? 0 : 1);
        Log.d(TAG, "send broadcast, action name = com.swfp.factory.action.test_result, key = test_result, val = " + (result ? 1 : 0));
        Intent intent = new Intent("com.swfp.factory.action.test_result");
        intent.putExtra("test_result", result ? 1 : 0);
        sendBroadcast(intent);
        // Only a passing test closes the screen; after a failure it stays open.
        if (result)
            finish();
    }
}
