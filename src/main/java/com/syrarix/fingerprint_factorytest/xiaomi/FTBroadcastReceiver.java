/*
 * Launches XiaomiSensorCheckActivity for any broadcast it receives and marks the launch as an
 * automatic calibration test through the AUTO_CALI_TEST_FLAG extra.
 */
package com.syrarix.fingerprint_factorytest.xiaomi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrarix.fingerprint_factorytest.manager.JVFactoryTestManager;

public class FTBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "FTBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "receive sensor test msg");

        Intent activityIntent = new Intent(context, XiaomiSensorCheckActivity.class);
        activityIntent.putExtra(JVFactoryTestManager.AUTO_CALI_TEST_FLAG, true);
        // The receiver's context is not an activity, so a new task is needed for startActivity.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activityIntent);
    }
}
