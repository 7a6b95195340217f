/*
 * Extends the shared calibration activity so the display's HBM mode is on while the screen exists.
 * It writes "1" to a sysfs node on create and "0" on destroy. Write failures are logged and
 * otherwise ignored.
 */
package com.syrarix.fingerprint_factorytest.huaqin;

import android.os.Bundle;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class CalibrationActivity  extends com.syrarix.fingerprint_factorytest.CalibrationActivity {
    private static final String TAG = "CalibrationActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHBM(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setHBM(false);
    }

    protected void setHBM(boolean Enable)
    {
        int EnableSetting = Enable ? 1 : 0;
        String HbmSysNodePath = "/sys/class/display/display_ctrl/lhbm_mode_set";
        String WriteString = String.valueOf(EnableSetting);
        // Logged before the write is tried. If the write fails, the fail line below is logged as
        // well.
        Log.d(TAG,"write hbm path:" + HbmSysNodePath + ", val:"+WriteString+" success");
        try {
            // FileWriter replaces the node's content. A missing node or missing permission raises
            // an exception, which the catch below logs.
            BufferedWriter writer = new BufferedWriter(new FileWriter(HbmSysNodePath));
            writer.write(WriteString);
            writer.close();
        }catch (Exception e){
            Log.d(TAG,"write hbm path:" + HbmSysNodePath + ", val:"+WriteString+" fail");
            e.printStackTrace();
        }
    }
}
