/*
 * Coordinates a calibration test with an outside app through a status text file whose last line
 * counts as the current status. This app writes a waiting flag, and the other side is expected to
 * write the matching ready flag. After each waiting flag is written, a message goes to a private
 * HandlerThread. That thread checks the file every 200 ms until the ready flag shows up, the
 * status changes some other way, or three minutes pass, and it reports the outcome to the
 * RemoteStatusListener. In use, setApkReady comes first, then setTestStop and setTestFinish, and
 * apkExit last stops the thread.
 */
package com.syrarix.fingerprint_factorytest.xiaomi;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.syrarix.fingerprint_factorytest.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exchanges the calibration test status with an outside app through a shared status file.
 */
public class CalibrationTestRemoteProxy {
    private static final String TAG = "CalibrationTestRemoteProxy";
    private static String REMOTE_FILE_PATH = null;

    /**
     * Each stage has a waiting flag written here and a ready flag expected from the other side.
     */
    private static final String FLAG_WAIT_FLESH_DOWN = "FLESH_DOWN";
    private static final String FLAG_FLESH_DOWN_READY = "FLESH_DOWN_READY";

    private static final String FLAG_WAIT_DARK_DOWN = "DARK_DOWN";
    private static final String FLAG_DARK_DOWN_READY = "DARK_DOWN_READY";

    private static final String FLAG_WAIT_CHART_DOWN = "CHART_DOWN";
    private static final String FLAG_CHART_DOWN_READY = "CHART_DOWN_READY";
    private static final String FLAG_CHART_UP = "CHART_UP";
    private static final String FLAG_FINISH_DOWN = "FINISH_DOWN";

    private static final String FLAG_TEST_FAIL = "FAIL";

    /**
     * Each ready status equals its waiting status + 1, and waitStatus depends on that to tell
     * "still waiting" apart.
     */
    private static final int STATUS_WAIT_FLESH_DOWN = 1;
    private static final int STATUS_FLESH_DOWN_READY = 2;

    private static final int STATUS_WAIT_DARK_DOWN = 3;
    private static final int STATUS_DARK_DOWN_READY = 4;

    private static final int STATUS_WAIT_CHART_DOWN = 5;
    private static final int STATUS_CHART_DOWN_READY = 6;

    private static final int STATUS_CHART_UP = 7;

    /**
     * FAIL is in neither map; checkRemoteStatus finds it by prefix, because such lines carry
     * ":ret".
     */
    private static final int STATUS_TEST_FAIL = 101;

    /**
     * Returned for an empty file or an unrecognised last line.
     */
    private static final int STATUS_UNKNOWN = 100;


    /**
     * FINISH_DOWN and FAIL are missing here, so setStatus cannot write them and returns false for
     * them.
     */
    private static final Map<Integer, String> status2flag = new HashMap<>();
    private static final Map<String, Integer> flag2status = new HashMap<>();

    private final HandlerThread mHandlerThread;
    private final Handler mHandler;
    /**
     * Runs on the handler thread. msg.obj carries the elapsedRealtime at which the wait began. A
     * CHART_UP message matches no case and is dropped, so that stage starts no wait.
     */
    private final Handler.Callback mCallback = msg -> {
        switch (msg.what) {
            case STATUS_WAIT_FLESH_DOWN://wait flesh down
                waitStatus(STATUS_FLESH_DOWN_READY, (long) msg.obj);
                break;
            case STATUS_WAIT_DARK_DOWN: // wait dark down
                waitStatus(STATUS_DARK_DOWN_READY, (long) msg.obj);
                break;
            case STATUS_WAIT_CHART_DOWN:
                waitStatus(STATUS_CHART_DOWN_READY, (long) msg.obj);
                break;
        }
        return true;
    };

    private Context mContext;
    private RemoteStatusListener mListener;

    public void setRemoteStatusListener(RemoteStatusListener listener) {
        mListener = listener;
    }

    /**
     * 3 × 60 × 1000 = 180000 ms.
     */
    private static final int WAIT_STATUS_TIME_OUT = 3*60*1000;

    static {
        status2flag.put(STATUS_WAIT_FLESH_DOWN, FLAG_WAIT_FLESH_DOWN);

        status2flag.put(STATUS_FLESH_DOWN_READY, FLAG_FLESH_DOWN_READY);

        status2flag.put(STATUS_WAIT_DARK_DOWN, FLAG_WAIT_DARK_DOWN);

        status2flag.put(STATUS_DARK_DOWN_READY, FLAG_DARK_DOWN_READY);

        status2flag.put(STATUS_WAIT_CHART_DOWN, FLAG_WAIT_CHART_DOWN);

        status2flag.put(STATUS_CHART_DOWN_READY, FLAG_CHART_DOWN_READY);

        status2flag.put(STATUS_CHART_UP, FLAG_CHART_UP);

        flag2status.put(FLAG_WAIT_FLESH_DOWN, STATUS_WAIT_FLESH_DOWN);

        flag2status.put(FLAG_FLESH_DOWN_READY, STATUS_FLESH_DOWN_READY);

        flag2status.put(FLAG_WAIT_DARK_DOWN, STATUS_WAIT_DARK_DOWN);

        flag2status.put(FLAG_DARK_DOWN_READY, STATUS_DARK_DOWN_READY);

        flag2status.put(FLAG_WAIT_CHART_DOWN, STATUS_WAIT_CHART_DOWN);

        flag2status.put(FLAG_CHART_DOWN_READY, STATUS_CHART_DOWN_READY);

        flag2status.put(FLAG_CHART_UP, STATUS_CHART_UP);
    }

    /**
     * Starts a thread that runs until apkExit quits its looper.
     */
    CalibrationTestRemoteProxy(Context context) {
        mContext = context;

        mHandlerThread = new HandlerThread("remote proxy");
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper(), mCallback);

        File dir = context.getExternalFilesDir("factory_test");
        if (dir != null) {
            REMOTE_FILE_PATH = dir.getAbsolutePath() + "/cali.txt";
        }
        REMOTE_FILE_PATH = "/data/vendor/fingerprint/" + "/cali.txt";
    }

    /**
     * The file is deleted first so lines from an earlier run cannot end up as the last line.
     * FLESH_DOWN is then written, which starts the wait for FLESH_DOWN_READY.
     */
    public boolean setApkReady() {
        //first delete exist file
        FileUtils.deleteFile(REMOTE_FILE_PATH);

        //second set status
        return setStatus(STATUS_WAIT_FLESH_DOWN);
    }

    /**
     * A failure writes FAIL:ret whatever the type. On success, type 0 moves to DARK_DOWN, 1 to
     * CHART_DOWN and 2 to CHART_UP, and any other type returns false without writing.
     */
    public boolean setTestStop(int type, int nextStep, boolean isSuccess, int ret) {
        if (!isSuccess) {
            return FileUtils.saveStringToFile(REMOTE_FILE_PATH, "\n" +
                    FLAG_TEST_FAIL + ":" + ret + "\n");
        }

        switch (type) {
            case 0:
                return setStatus(STATUS_WAIT_DARK_DOWN);
            case 1:
                return setStatus(STATUS_WAIT_CHART_DOWN);
            case 2:
                return setStatus(STATUS_CHART_UP);
        }
        return false;
    }

    /**
     * On failure, FAIL is written only when the last line is not already a FAIL line, so a failure
     * from setTestStop is not written twice; in that case the method returns true.
     */
    public boolean setTestFinish(int type, boolean isSuccess, int ret) {
        Log.d(TAG, "setTestFinish: is success:" + isSuccess + " ret:" + ret);
        if (isSuccess) {
            //write to file FINISH_DOWN
            return FileUtils.saveStringToFile(REMOTE_FILE_PATH, FLAG_FINISH_DOWN + "\n");
        } else {
            //if current status is not STATUS_TEST_FAIL, write FAIL:ret to cali.txt
            if (checkRemoteStatus() != STATUS_TEST_FAIL) {
                return FileUtils.saveStringToFile(REMOTE_FILE_PATH, FLAG_TEST_FAIL + ":" + ret + "\n");
            }
        }
        return true;
    }

    /**
     * Uses the same monitor as waitStatus. The wait message is sent only if the write worked, and
     * its timestamp is where the timeout counts from.
     */
    private boolean setStatus(int status) {
        synchronized (this) {
            String flag = status2flag.get(status);

            Log.d(TAG, "setStatus: status:" + status + " flag:" + flag);
            if (flag != null) {
                // The flag is placed between newlines so it stands on a line of its own, which
                // checkRemoteStatus reads as the last line.
                boolean ret = FileUtils.saveStringToFile(REMOTE_FILE_PATH,
                        "\n" + flag + "\n");
                if (ret) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = status;
                    msg.obj = SystemClock.elapsedRealtime();
                    mHandler.sendMessage(msg);
                }
                return ret;
            }
        }
        return false;
    }

    /**
     * Example with status = FLESH_DOWN_READY (2): a last line of FLESH_DOWN_READY reports ready.
     * FLESH_DOWN (1) means still waiting, so it checks again after 200 ms. Any other status, such
     * as FAIL (101), UNKNOWN (100) or a later flag, reports onWaitRemoteStatusFailed.
     */
    private synchronized void waitStatus(int status, long startTime) {
        int oldStatus = checkRemoteStatus();

        if (oldStatus == status) {
            mListener.onRemoteStatusReady(status);
        } else if (oldStatus == status - 1) {
            long timeSpent = SystemClock.elapsedRealtime() - startTime;

            // The timeout is checked only while still waiting. On expiry it reports onError and
            // writes an ERROR line, which ends the polling.
            if (timeSpent >= WAIT_STATUS_TIME_OUT) {
                String err = "ERROR:WAIT " + status2flag.get(status) + " TIME OUT";
                mListener.onError(err);
                FileUtils.saveStringToFile(REMOTE_FILE_PATH, "\n" + err + "\n");

                return;
            }

            // The retry is posted to the same handler, so every check runs on the handler thread
            // and takes the lock again.
            mHandler.postDelayed(() -> waitStatus(status, startTime), 200);
        } else {
            Log.e(TAG, "waitStatus status:" + status + " already changed:" + oldStatus);
            mListener.onWaitRemoteStatusFailed(status, oldStatus);
        }
    }

    /**
     * check the status of outside app from the last line of the status file.
     * @return <tt>STATUS_TEST_FAIL</tt> when the last line starts with FAIL, the status of a known flag,
     * otherwise <tt>STATUS_UNKNOWN</tt>
     */
    private int checkRemoteStatus() {
        List<String> lines = FileUtils.readFileLines(REMOTE_FILE_PATH);
        if (lines.size() > 0) {
            // trim() keeps trailing spaces or '\r' from blocking the match.
            String lastLine = lines.get(lines.size() - 1).trim();
            Log.e(TAG, "check cali.txt lastLine: " + lastLine);

            // Known flags are checked first; lines such as "FAIL:3" fall through to the prefix
            // test.
            if (flag2status.get(lastLine) != null) {
                return flag2status.get(lastLine);
            } else if (lastLine.startsWith("FAIL")) {
                return STATUS_TEST_FAIL;
            }
        }

        return STATUS_UNKNOWN;
    }

    public void apkExit() {
        // Quitting the looper drops any pending retry and ends the handler thread.
        mHandler.getLooper().quit();
    }

    /**
     * listener of notifying cpa test to continue with proper status
     */
    public interface RemoteStatusListener {
        /**
         * All three methods are called on the proxy's handler thread, not the UI thread.
         */
        void onRemoteStatusReady(int status);
        void onWaitRemoteStatusFailed(int status, int oldStatus);
        void onError(String error);
    }
}
