package com.syrarix.fingerprint_factorytest.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.syrarix.fingerprint_factorytest.controller.ConfigData;
import com.syrarix.fingerprint_factorytest.controller.JVFactoryTestController;
import com.syrarix.fingerprint_factorytest.engine.CommandExecutorBase;
import com.syrarix.fingerprint_factorytest.report.FactoryTestReport;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a factory test one step at a time. Each step's command ids come from the controller and run
 * in order on a single worker thread, and each command blocks until the server callback reports
 * back. Listener events always reach the main thread, and a worker thread blocks until the main
 * thread has handled them.
 */
public class JVFactoryTestManager {
    private final static String TAG = "JVFactoryTestManager";

    public static final String AUTO_CALI_TEST_FLAG = "auto_cali_test";

    /** result status: ANC_RESULT_STATUS_OK. **/
    public static final int ANC_RESULT_STATUS_OK = 0;
    /** result status: ANC_RESULT_STATUS_FAIL. **/
    public static final int ANC_RESULT_STATUS_FAIL = 1;

    // ANC hardware / spi / efuse errors
    public static final int ANC_FAIL_SPI_OPEN = 9;
    public static final int ANC_FAIL_SPI_CLOSE = 10;
    public static final int ANC_FAIL_SPI_READ = 11;
    public static final int ANC_FAIL_SPI_WRITE = 12;
    public static final int ANC_FAIL_SPI_WRITE_READ = 13;
    public static final int ANC_FAIL_HW_UNAVALABLE = 16;
    public static final int ANC_FAIL_EFUSE_INVALID = 18;
    public static final int ANC_FAIL_EFUSE_READ_BYTE = 24;
    public static final int ANC_FAIL_EFUSE_WRITE_BYTE = 25;
    public static final int ANC_FAIL_NO_CALIBRATION = 26;
    public static final int ANC_FAIL_EFUSE_EMPTY = 27;
    public static final int ANC_FAIL_CRC_CHECK = 29;
    public static final int ANC_FAIL_CHECK_CALIBRATION = 45;

    // ANC FACTORY TEST ERROR BASE : -100
    /** error:ANC OPERATION  CONNECT FAILED. **/
    public static final int ANC_FT_CONNECT_FAILED = -100;
    /** error: ANC OPERATION EXECUTE COMMAND TIME OUT. **/
    public static final int ANC_FT_EXE_CMD_TIMEOUT = -101;
    /** error: ANC OPERATION open HBM FAILED. **/
    public static final int ANC_FT_HBM_FAILED = -102;

    // ANC ERROR BASE(700)
    /** error: ALGO VERSION DISMATCH. **/
    public static final int ANC_FT_ALGO_VERSION_DISMATCH = 700;
    /** error: TRANSMIT IMAGE FAIL. **/
    public static final int ANC_FT_TRANSMIT_IMAGE_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 1;
    /** error: SAVE IMAGE FAILE. **/
    public static final int ANC_FT_SAVE_IMAGE_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 2;

    // ANC ALGO ERROR BASE(700)
    /** error: lens high freq signal test failed. **/
    public static final int ANC_FT_LENS_HIGH_FREQ_SINAL_TEST_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 3;
    /** error: lens center offset test failed. **/
    public static final int ANC_FT_LENS_CENTER_OFFSET_TEST_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 4;
    /** error: lens corner shading test failed. **/
    public static final int ANC_FT_LENS_CORNER_SHADING_TEST_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 5;
    /** error: lens for area test failed. **/
    public static final int ANC_FT_LENS_FOR_AREA_TEST_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 6;
    /** error: defect test failed. **/
    public static final int ANC_FT_DEFECT_TEST_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 7;
    /** error: install offset test failed. **/
    public static final int ANC_FT_INSTALL_OFFSET_TEST_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 8;
    /** error: module prevent check failed. **/
    public static final int ANC_FT_PREVENT_CHECK_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 9;
    /** error: screen signal check failed. **/
    public static final int ANC_FT_SCREEN_SIGNAL_CHECK_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 10;
    /** error: screen leak ratio failed. **/
    public static final int ANC_FT_SCREEN_LEAK_RATIO_CHECK_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 11;
    /** error: black exp time test failed. **/
    public static final int ANC_FT_BLACK_EXP_TIME_TEST_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 12;
    /** error: signal noise test failed. **/
    public static final int ANC_FT_SIGNAL_NOISE_TEST_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 13;
    /** error: req m factor test failed. **/
    public static final int ANC_FT_REQ_MFACTOR_TEST_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 14;
    /** error: module test failed. **/
    public static final int ANC_FT_MODULE_TEST_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 15;
    /** error: calibration test failed. **/
    public static final int ANC_FT_CALIBRATION_TEST_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 16;
    /** error: save calibration data failed. **/
    public static final int ANC_FT_SAVE_CALIBRATION_DATA_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 17;
    /** error: install angle check failed. **/
    public static final int ANC_FT_INSTALL_ANGLE_TEST_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 18;
    /** error: chart angle check failed. **/
    public static final int ANC_FT_CHART_ANGLE_CHECK_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 19;
    /** error: chart position check failed. **/
    public static final int ANC_FT_CHART_POSITION_CHECK_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 20;
    /** error: software and hardware version match not. **/
    public static final int ANC_FT_SW_HW_VERSION_MATCH_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 21;
    /** error: read chip version failed. **/
    public static final int ANC_FT_READ_CHIP_VERSION_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 22;
    /** error: expo calibration test failed. **/
    public static final int ANC_FT_EXPO_CALIBRATION_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 23;
    /** error: detect distortion failed. **/
    public static final int ANC_FT_DETECT_DISTORTION_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 24;
    /** error: install tilt test failed. **/
    public static final int ANC_FT_INSTALL_TILT_TEST_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 25;
    /** error: lens id test failed. **/
    public static final int ANC_FT_LENS_ID_TEST_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 26;
    /** error: environment light intensity ratio check failed. **/
    public static final int ANC_FT_ENV_LIGHT_INTENSITY_RATIO_CHECK_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 27;
    /** error: dark noise check failed. **/
    public static final int ANC_FT_DARK_NOISE_CHECK_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 28;
    /** error: bad pixel test failed. **/
    public static final int ANC_FT_BAD_PIXEL_TEST_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 29;
    /** error: finger on sensor test failed. **/
    public static final int ANC_FT_FINGER_ON_SENSOR_TEST_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 30;
    /** error: flesh dark expo calibration test failed. **/
    public static final int ANC_FT_FLESH_DARK_EXPO_CALIBRATION_FAIL = ANC_FT_ALGO_VERSION_DISMATCH + 31;

    /** ANC FACTORY TEST ERROR BASE END. **/

    // if test failed, the failed reason code will be saved in lastErrorCode
    private static int mLastErrorCode = 0;

    // init/finish:
    private JVServerManager mServerManager;
    /**
     * Runs on the thread the command executor delivers results on. It wakes the waiting
     * executeCommandSync only for config types 3 and 4, or when the result text contains "finish".
     * Any other result counts as progress and leaves the command waiting.
     */
    private JVServerManager.ServerCallback mServerAsyncCallback = new JVServerManager.ServerCallback() {
        @Override
        public void onCmdResult(int cmdId, int resultStatus, byte[] results) {
            Log.d(TAG, "onCmdResult cmdId = " + cmdId + ", mResultStatus = " + resultStatus
                    + ", results size = " + results.length);
            mResultBuffer = results;
            mResultStatus.set(ANC_RESULT_STATUS_OK);

            // An empty result becomes a 10-byte placeholder: 0x01, three zero bytes, "JV:OK", then
            // NUL. The type 3 and 4 handlers still receive the original empty array.
            if (results.length == 0) {
                mResultBuffer = new byte[10];
                mResultBuffer[0] = 0x01;
                mResultBuffer[4] = 'J';
                mResultBuffer[5] = 'V';
                mResultBuffer[6] = ':';
                mResultBuffer[7] = 'O';
                mResultBuffer[8] = 'K';
                mResultBuffer[9] = '\0';
            }

            // A non-OK status does not end the command loop, because executeCommandSync still
            // returns true. It is kept in mLastErrorCode, and the step then fails at the success
            // check.
            mResultStatus.set(resultStatus);
            if (resultStatus != ANC_RESULT_STATUS_OK) {
                mLastErrorCode = resultStatus;
            }

            // Built with the platform default charset, so leading binary bytes and the trailing
            // NUL end up in the text. The "finish" test is a plain substring match.
            String resultBufferStr = new String(mResultBuffer);
            Log.d(TAG, "type:" + mController.getConfigType() + ", result buffer string: " + resultBufferStr);

            // The waiter is notified after the result is handled, so the worker stores the report
            // only once this record is in it.
            if (mController.getConfigType() == ConfigData.CONFIG_TYPE_QUALITY_CHECK) {
                // get quality test result
                String report = mController.handleQualityResult(cmdId, resultStatus, results);
                mTestReport.addKeyValueTestRecord(mController.getTestData());
                callbackStepProgress(0, 0, report);
                synchronized (mLock) {
                    try {
                        mCmdFinished = true;
                        mLock.notify();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (mController.getConfigType() == ConfigData.CONFIG_TYPE_AGING_TEST) {
                // get aging test result
                String report = mController.handleAgingResult(cmdId, resultStatus, results);
                mTestReport.addKeyValueTestRecord(mController.getTestData());
                callbackStepProgress(0, 0, report);
                synchronized (mLock) {
                    try {
                        mCmdFinished = true;
                        mLock.notify();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultBufferStr.contains("finish")) {
                synchronized (mLock) {
                    try {
                        mCmdFinished = true;
                        mLock.notify();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Progress is always reported as step 0, index 0.
                Log.d(TAG, "on progress");
                String report = mController.handleCalibrationResult(cmdId, resultStatus, resultBufferStr);
                mTestReport.addKeyValueTestRecord(mController.getTestData());
                callbackStepProgress(0, 0, report);
            }
        }
    };

    private byte[] mResultBuffer;
    private ExecutorService mExecutor;

    // start/next/stop
    private AtomicInteger mCurrentStep = new AtomicInteger(-1);
    /**
     * INVALID (-1) means no result has arrived yet. executeCommandSync resets it before every
     * command.
     */
    private AtomicInteger mResultStatus = new AtomicInteger(ANC_RESULT_STATUS_INVALID);
    private final Object mLock = new Object();
    /**
     * Cleared before each command and set, under mLock, by the result that ends it, so neither a
     * progress result nor an end that comes before the wait ends the wait early or is lost.
     */
    private volatile boolean mCmdFinished = false;
    public static final int ANC_RESULT_STATUS_INVALID = -1;

    private JVFactoryTestController mController;
    private TestStepListener mListener;

    // callback messages
    private final Handler mHandler;
    /**
     * A worker thread waits on this after posting a listener event. The handler notifies it after
     * the listener returns.
     */
    private final Object mUILock = new Object();
    private int mLastIconIndex = -1;

    private static final int MESSAGE_EVENT_STEP_START = 0;
    private static final int MESSAGE_EVENT_STEP_PROGRESS = 1;
    private static final int MESSAGE_EVENT_STEP_STOP = 2;
    private static final int MESSAGE_EVENT_STEP_FINISH = 3;
    /**
     * Carries four values because a Message has only two int arguments.
     */
    private static class StopMessage {
        public int currentStep;
        public int nextStep;
        public boolean isSuccess;
        public int retCode;

        public StopMessage(int currentStep, int nextStep, boolean isSuccess, int retCode) {
            this.currentStep = currentStep;
            this.nextStep = nextStep;
            this.isSuccess = isSuccess;
            this.retCode = retCode;
        }
    }

    public interface TestStepListener {
        void onStepStart(int currentStep);

        void onStepProgress(int currentStep, int currentIndex, String msg);

        void onStepStop(int currentStep, int targetStep, boolean isSuccess, int retCode);

        void onTestFinish(int currentStep, boolean isSuccess, int retCode);

        void onConnect();

        void onDisconnect();
    }


    /**
     * start and nextStep do nothing while UNINIT. IDLE is set only when the executor reports a
     * connection.
     */
    enum ManagerState {
        UNINIT, IDLE, RUNNING
    }

    private ManagerState mState = ManagerState.UNINIT;
    private FactoryTestReport mTestReport;

    public JVFactoryTestManager(Context context, FactoryTestReport testReport) {
        mServerManager = new JVServerManager(context);
        mTestReport = testReport;

        // Every path must notify mUILock, because the posting thread waits without a timeout and
        // would otherwise block forever.
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Log.d(TAG, "handleMessage, what = " + message.what);
                // With no listener the event is dropped, but the poster must still be released.
                if (mListener == null) {
                    synchronized (mUILock) {
                        mUILock.notify();
                    }
                    return true;
                }

                boolean ret = false;
                switch (message.what) {
                    case MESSAGE_EVENT_STEP_START: {
                        mListener.onStepStart(message.arg1);
                        break;
                    }
                    case MESSAGE_EVENT_STEP_PROGRESS: {
                        mListener.onStepProgress(message.arg1, message.arg2, (String) message.obj);
                        break;
                    }
                    case MESSAGE_EVENT_STEP_STOP: {
                        StopMessage stopMessage = (StopMessage) message.obj;
                        mListener.onStepStop(stopMessage.currentStep, stopMessage.nextStep, stopMessage.isSuccess, stopMessage.retCode);
                        break;
                    }
                    case MESSAGE_EVENT_STEP_FINISH: {
                        StopMessage stopMessage = (StopMessage) message.obj;
                        mListener.onTestFinish(stopMessage.currentStep, stopMessage.isSuccess, stopMessage.retCode);
                        ret = false;
                        break;
                    }
                }
                synchronized (mUILock) {
                    mUILock.notify();
                }
                return ret;
            }
        });
    }

    /**
     * init the test manager and connect to the command executor.
     * @param listener Test step info and connect status info
     * @param controller The test controller providing commands and result handling
     */
    public boolean init(TestStepListener listener, JVFactoryTestController controller) {
        Log.d(TAG, "init");
        mListener = listener;
        mController = controller;
        // The return value only says whether connecting began. The state becomes IDLE later, in
        // onConnect, and onDisconnect leaves the state unchanged.
        return mServerManager.init(mServerAsyncCallback, new CommandExecutorBase.OnConnectListener() {
            @Override
            public void onConnect() {
                mState = ManagerState.IDLE;
                listener.onConnect();
            }

            @Override
            public void onDisconnect() {
                listener.onDisconnect();
            }
        });
    }

    public boolean setHBM(int on, byte[] finger_status) {
        if (mServerManager != null) {
            return mServerManager.setHBM(on, finger_status);
        }
        return false;
    }

    /**
     * Set UNINIT first so later start and nextStep calls are ignored. HBM is switched off in stop
     * while the server manager is still alive, before finish releases it.
     */
    public synchronized void deInit() {
        mState = ManagerState.UNINIT;
        stop();
        mListener = null;
        mServerManager.finish();
    }

    /**
     * shutdownNow interrupts the worker. An interrupted wait leaves the command unfinished, or
     * sends no further command, so that step fails. After this, nextStep only advances the
     * counter until start creates a new executor.
     */
    public synchronized void stop() {
        // close HBM when quit factory test moudule
        setHBM(CommandExecutorBase.SCREEN_STATUS.SCREEN_HBM_OFF.ordinal(), new byte[0]);

        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    /**
     * Runs no command. It resets the step to -1 and reports onStepStart(-1), so the first nextStep
     * runs step 0.
     */
    public synchronized void start() {
        if (mState == ManagerState.UNINIT) {
            return;
        }

        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }

        mLastIconIndex = -1;
        mCurrentStep.set(-1);
        mController.clear();

        callbackStepStart(mCurrentStep.get());
    }

    /**
     * The counter advances even when no executor exists. Each call queues one step, and the
     * single-thread executor runs queued steps in order.
     */
    public synchronized void nextStep() {
        if (mState == ManagerState.UNINIT) {
            return;
        }
        int step = mCurrentStep.incrementAndGet();

        if (mExecutor == null || mExecutor.isShutdown()) {
            return;
        }
        // schedule the current process step executing; the task keeps the step it was queued for.
        mExecutor.submit(() -> processCurrentStepAsync(step));
    }

    /**
     * A step index at or past the count logs and returns with no callbacks. An empty command list
     * sends no start event, yet still reports stop, with success when no error code is set.
     */
    private void processCurrentStepAsync(int step) {
        Log.d(TAG, "processCurrentStepAsync");

        boolean isSuccess = false;

        List<Integer> cmdList;
        int totalStepList = mController.getIndexCount();
        if (step >= totalStepList) {
            Log.w(TAG, "all test items have been completed");
            return ;
        }

        mLastErrorCode = 0;
        cmdList = mController.getCommandIds(step);

        if (cmdList.size() > 0) {
            callbackStepStart(step);
        }

        int cmdIndex = 0;
        for (cmdIndex = 0; cmdIndex < cmdList.size() && !Thread.currentThread().isInterrupted(); cmdIndex++) {
            int cmd = cmdList.get(cmdIndex);
            Log.d(TAG, String.format("in command loop %d/%d, cmd = %d", cmdIndex, cmdList.size(), cmd));
            // Returns false only on a send failure or an interrupted wait. A failing status from
            // the callback returns true and leaves its code in mLastErrorCode.
            isSuccess = executeCommandSync(cmd, mController.getCmdParam(cmd));
            if (!isSuccess) {
                Log.e(TAG, "exe cmd:" + cmd + " failed");
                break;
            }
        }

        Log.d(TAG, String.format("out of loop, current step = %d, last error code = %d",
                step, mLastErrorCode));
        // Success needs every command to have run and no error code. One command failing with code
        // 705 makes the step fail with 705.
        isSuccess = (cmdIndex >= cmdList.size()) && (mLastErrorCode == ANC_RESULT_STATUS_OK);

        callbackStepStop(step, step + 1, isSuccess, mLastErrorCode);

        // a failed step or the last step ends the test: store the report and notify finish
        if (!isSuccess || step == totalStepList - 1) {
            mTestReport.storeKeyValueTestReport();
            // Cleared after storing so the next run starts with an empty report.
            mTestReport.clear();

            callbackFinish(step, isSuccess, mLastErrorCode);
        }
    }

    private void callbackStepStart(int currentStep) {
        Log.d(TAG, "callbackStepStart");

        // On the main thread the listener is called directly. Posting and waiting there would
        // deadlock, because the handler runs on that same thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            mListener.onStepStart(currentStep);
        } else {
            // The message is posted while mUILock is held, and the handler must take mUILock to
            // notify. So the notify cannot come before this wait releases the lock.
            synchronized (mUILock) {
                Message message = mHandler.obtainMessage(
                        MESSAGE_EVENT_STEP_START, currentStep, 0);
                mHandler.sendMessage(message);
                try {
                    mUILock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Kept for the worker, so a stop ends its run before the next command.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private void callbackStepProgress(int currentStep, int currentIndex, String msg) {
        Log.d(TAG, "callbackStepProgress");

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            mListener.onStepProgress(currentStep, currentIndex, msg);
        } else {
            synchronized (mUILock) {
                Message message = mHandler.obtainMessage(
                        MESSAGE_EVENT_STEP_PROGRESS, currentStep, currentIndex, msg);
                mHandler.sendMessage(message);

                try {
                    mUILock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Kept for the worker, so a stop ends its run before the next command.
                    Thread.currentThread().interrupt();
                }
            }

            if (mLastIconIndex != currentIndex) {
                mLastIconIndex = currentIndex;
            }
        }
    }

    private void callbackStepStop(int currentStep, int targetStep, boolean isSuccess, int retCode) {
        Log.d(TAG, "callbackStepStop");

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            mListener.onStepStop(currentStep, targetStep, isSuccess, retCode);
        } else {
            synchronized (mUILock) {
                StopMessage stopMessage = new StopMessage(currentStep, targetStep, isSuccess, retCode);
                Message message = mHandler.obtainMessage(
                        MESSAGE_EVENT_STEP_STOP, stopMessage);
                mHandler.sendMessage(message);
                try {
                    mUILock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Kept for the worker, so a stop ends its run before the next command.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private void callbackFinish(int currentStep, boolean isSuccess, int retCode) {
        Log.d(TAG, "callbackStepStop");

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            mListener.onTestFinish(currentStep, isSuccess, retCode);
        } else {
            synchronized (mUILock) {
                // nextStep is set to currentStep here only to fill the record; the finish event
                // does not read it.
                StopMessage stopMessage = new StopMessage(currentStep, currentStep, isSuccess, retCode);
                Message message = mHandler.obtainMessage(
                        MESSAGE_EVENT_STEP_FINISH, stopMessage);
                mHandler.sendMessage(message);

                try {
                    mUILock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Kept for the worker, so a stop ends its run before the next command.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * The status is reset before sending so a result left over from the previous command is not
     * taken for this one.
     */
    private boolean executeCommandSync(int cmd, byte[] bytes) {
        Log.d(TAG, "executeCommandSync cmdId = " + cmd);
        mResultStatus.set(ANC_RESULT_STATUS_INVALID);
        mCmdFinished = false;
        // This blocks for up to 30 seconds for the executor's return code. A non-zero code or a
        // timeout counts as a connection failure.
        if (!mServerManager.executeCommand(cmd, bytes)) {
            mLastErrorCode = ANC_FT_CONNECT_FAILED;
            return false;
        }

        // wait for the result callback if it has not arrived yet
        synchronized (mLock) {
            try {
                // Waits with no timeout. Only the result that ends the command or an interrupt
                // ends it.
                while (!mCmdFinished) {
                    mLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "finish cmdId = " + cmd + ", mResultStatus = " + mResultStatus);
        // Not finished after waiting means no closing result arrived, as after an interrupt. Any
        // delivered status, including a failure, returns true.
        if (!mCmdFinished) {
            Log.d(TAG, "result status invalid, maybe interrupted");

            return false;
        } else {
            return true;
        }
    }
}
