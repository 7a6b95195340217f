/*
 * Bridges command execution to a local socket. A command id and its parameters are encoded as a
 * request message and sent, and each received chunk is parsed as a response and passed to the
 * registered callback. One shared instance is created lazily. release() disconnects it and drops
 * the reference, so the next getInstance() builds a new engine with a new socket.
 */
package com.syrarix.fingerprint_factorytest.engine;

import android.util.Log;

public class AncFingerprintEngine implements ICommandExecutor,BaseSocket.OnRecvDataListener {
    private static AncFingerprintEngine mInst;
    private static final String TAG = "CaptureImageEngine";

    private ICommandCallback mCmdCallback;

    private final BaseSocket mClient = BaseSocket.getInstance();

    public static AncFingerprintEngine getInstance() {
        if (mInst == null) {
            mInst = new AncFingerprintEngine();
        }
        return mInst;
    }

    public void init() {
        mClient.setOnRecvDataListener(this);
        mClient.connectToServer();
    }

    public void release() {
        mClient.disconnect();
        mInst = null;
    }

    @Override
    public int excuteCommand(int cmd, byte[] params) {
        Message.ReqMessage msg = Message.makeRequestMessage(cmd, params);
        byte[] encodedMsg = msg.encode();
        Log.d(TAG, "send data{" + msg.toString() + "}");
        mClient.sendMessage(encodedMsg);

        // Always returns 0; whether the command worked is reported later through the callback.
        return 0;
    }


    @Override
    public int setNotify(ICommandCallback listener) {
        mCmdCallback = listener;

        return 0;
    }

    @Override
    public void onRecvData(byte[] data) {
        Log.d(TAG, "onRecvData, data len = " + (data == null ? 0 : data.length));
        // Chunks shorter than the minimum response size are dropped before parsing.
        if ((data == null) || (data.length < Message.RespMessage.min_size())) {
            Log.e(TAG, "recv data abnormal");
            return;
        }

        Message.RespMessage msg = Message.parseResponeMessage(data);
        Log.d(TAG, "recv data{" + msg.toString() + "}");
        if (mCmdCallback != null) {
            // The transaction id passed on is the fixed value 41094, not a value taken from the
            // reply.
            mCmdCallback.onExcuteCommand(41094, msg.cmd,
                    msg.ret_val, msg.payload);
        }
    }
}
