/*
 * Abstract command executor: a client calls init with a connect listener, sends commands by id
 * with excuteCommand, and receives replies through the listener set by setCommandResultListener.
 * newInstance always returns the AIDL-based executor. restartServer and setHBM do nothing by
 * default and return false and 0 unless a subclass overrides them.
 */
package com.syrarix.fingerprint_factorytest.engine;

import android.content.Context;

public abstract class CommandExecutorBase {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAIL = 1;
    private static final String TAG = "CommandExecutorBase";
    protected OnConnectListener mConnectListener;
    protected OnCommandResultListener mCommandResultListener;

    public static CommandExecutorBase newInstance(Context ctx) {

        return new CommandExecutorXiaoMiAIDL(ctx);
    }

    public abstract boolean init(OnConnectListener listener);
    public abstract void release();
    public abstract int excuteCommand(int code, byte[] data);
    public abstract boolean isConnected();
    public boolean restartServer() {
        return false;
    }

    public int setHBM(int mDisplayMode, byte[] mMeteData) {
        return 0;
    }

    public void setCommandResultListener(OnCommandResultListener listener) {
        mCommandResultListener = listener;
    }


    public interface OnConnectListener {
        void onConnect();
        void onDisconnect();
    }

    public interface OnCommandResultListener {
        void onResult(long trans_id, int cmd, int err_code, byte[] data);
    }

    public enum SCREEN_STATUS {
        SCREEN_HBM_ON, SCREEN_HBM_OFF, SCREEN_DARK ,CUSTOM_BRIGHTNESS
    }
}
