/*
 * Runs commands over the shared socket engine. init starts the engine, registers this object for
 * replies, and reports the connection as up at once, without waiting for the socket to connect.
 * Replies arriving on the engine's callback are handed unchanged to the result listener.
 */
package com.syrarix.fingerprint_factorytest.engine;

import android.content.Context;
import android.util.Log;

public class CommandExecutorSocket extends CommandExecutorBase implements ICommandCallback {
    private static final String TAG = "CommandExecutorUFF";
    private boolean mConnected = false;
    private AncFingerprintEngine mEngine;
    private Context mCtx;

    public CommandExecutorSocket(Context ctx) {
        mCtx = ctx;
    }

    @Override
    public boolean init(OnConnectListener listener) {
        mConnectListener = listener;
        mEngine = AncFingerprintEngine.getInstance();
        mEngine.init();
        mEngine.setNotify(this);

        if (mConnectListener != null) {
            mConnectListener.onConnect();
        }
        mConnected = true;
        return true;
    }

    @Override
    public void release() {
        mEngine.release();
        // After release mEngine is null, so excuteCommand only logs and returns 0.
        mEngine = null;

        if (mConnectListener != null) {
            mConnectListener.onDisconnect();
        }
        mConnected = false;
    }

    @Override
    public int excuteCommand(int code, byte[] data) {
        if (mEngine != null) {
            // data must be non-null here because toString() is called on it; the log shows the
            // array's identity, not its bytes.
            Log.d(TAG, "excuteCommand:" + code + ", params:" + data.toString());
            return mEngine.excuteCommand(code, data);
        } else {
            Log.d(TAG, "wrong call timing");
            return 0;
        }
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void onExcuteCommand(long trans_id, int cmd, int err_code, byte[] data) {
        if (mCommandResultListener != null) {
            mCommandResultListener.onResult(trans_id, cmd, err_code, data);
        }
    }

}
