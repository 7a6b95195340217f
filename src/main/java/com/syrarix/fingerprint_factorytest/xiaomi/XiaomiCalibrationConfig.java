/*
 * Sets the display's test modes and reads where the fingerprint icon sits. setScreenStatus looks
 * up the string for a status constant in a fixed map and writes it to a display parameter file,
 * then pauses briefly. requestSystemIconConfig runs two property reads on a new thread and passes
 * the parsed position and size to a listener. The high-brightness constants reuse values 0 to 2,
 * which are also the keys of the three test constants, so passing one of them writes that test
 * constant's string.
 */
package com.syrarix.fingerprint_factorytest.xiaomi;

import android.util.Log;

import com.syrarix.fingerprint_factorytest.utils.FileUtils;
import com.syrarix.fingerprint_factorytest.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class XiaomiCalibrationConfig {
    private static final String TAG = "XiaomiCalibrationConfig";
    public static final int TEST_FLESH = 0;
    public static final int TEST_DARK = 1;
    public static final int TEST_CHART = 2;
    public static final int F1_SYRARIX_SENSOR_TEST_RESULT_CODE_SUCCESS = 21000;
    public static final int F1_SYRARIX_SENSOR_TEST_RESULT_CODE_FAIL = 21001;
    public static final int XIAOMI_BRIGHTNESS_DARK = 3;
    public static final int XIAOMI_BRIGHTNESS_DARK_OFF = 4;
    public static final int XIAOMI_BRIGHTNESS_RESTORE = 5;
    public static final int XIAOMI_BRIGHTNESS_CIRCLE = 6;
    public static final int XIAOMI_BRIGHTNESS_CIRCLE_OFF = 7;

    public static final int XIAOMI_HBM_CLOSE = 0;
    public static final int XIAOMI_HBM_HIGH = 1;
    public static final int XIAOMI_HBM_LOW = 2;

    private static final String HBM_PATH = "/sys/class/mi_display/disp-DSI-0/disp_param";

    /**
     * Keys are the status constants, and each value is written to HBM_PATH exactly as stored.
     */
    private final static Map<Integer, String> mScreenStatusMap = new HashMap<>();

    static {
        mScreenStatusMap.put(TEST_FLESH, "9 0");
        mScreenStatusMap.put(TEST_DARK, "9 1");
        mScreenStatusMap.put(TEST_CHART, "9 4");
        mScreenStatusMap.put(XIAOMI_BRIGHTNESS_DARK, "4 0");
        mScreenStatusMap.put(XIAOMI_BRIGHTNESS_DARK_OFF, "4 2047");
        mScreenStatusMap.put(XIAOMI_BRIGHTNESS_RESTORE, "4 -1");
        mScreenStatusMap.put(XIAOMI_BRIGHTNESS_CIRCLE, "5 1024");
        mScreenStatusMap.put(XIAOMI_BRIGHTNESS_CIRCLE_OFF, "5 -1");
    }


    public static boolean setScreenStatus(int status) {
        Log.d(TAG, "write hbm val:" + status);
        // A status without an entry writes nothing, logs, and returns false.
        if (mScreenStatusMap.containsKey(status)) {
            if (!FileUtils.writeToFile(HBM_PATH, mScreenStatusMap.get(status))) {
                Log.e(TAG, "write screen status false:" + status);
                return false;
            } else {
                try {
                    // After a successful write it waits 50 ms before returning true; if
                    // interrupted, it falls through and returns false even though the write took
                    // place.
                    Thread.sleep(50);
                    return true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e(TAG, "set screen status false:" + status);
        return false;
    }

    public interface IconConfigListener {
        void onIconConfigUpdate(int x, int y, int width, int height);
    }

    public static void requestSystemIconConfig(IconConfigListener listener) {
        // A new thread is made for each request, and the listener is called on it, not on the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String iconSizeCmd = "getprop persist.vendor.sys.fp.fod.size.width_height";
                String iconPosCmd = "getprop persist.vendor.sys.fp.fod.location.X_Y";
                String iconPos;
                String iconSize;
                int x;
                int y;
                int width;
                int height;
                // Position is read first and size second; each result is a shell command's output
                // string.
                iconPos = Utils.shellExec(iconPosCmd);
                iconSize = Utils.shellExec(iconSizeCmd);
                Log.d("updateIcon:" + iconPos, "-" + iconSize);

                // If either read returns null, the listener is never called.
                if (iconPos == null || iconSize == null) {
                    return;
                }

                iconPos = iconPos.trim();
                iconSize = iconSize.trim();
                // Only two unsigned integers joined by one comma pass: "540,1800" gives 540 and
                // 1800, while "540, 1800" or a negative value is dropped silently.
                if (!iconPos.matches("\\d+,\\d+") || !iconSize.matches("\\d+,\\d+")) {
                    return;
                }

                String[] posValues = iconPos.split(",");
                String[] sizeValues = iconSize.split(",");
                // A digit run beyond int range passes the pattern but throws NumberFormatException
                // here, on the worker thread.
                x = Integer.parseInt(posValues[0]);
                y = Integer.parseInt(posValues[1]);
                width = Integer.parseInt(sizeValues[0]);
                height = Integer.parseInt(sizeValues[1]);

                if (listener != null) {
                    listener.onIconConfigUpdate(x, y, width, height);
                }
            }
        }).start();
    }
}
