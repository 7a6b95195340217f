/*
 * Base for socket clients that own a dedicated "send thread", whose Handler runs handleSendMessage
 * for each queued message, so work is done in queue order off the caller's thread. getInstance()
 * builds a new local-socket client on every call, each with its own thread. Subclasses supply
 * connect, disconnect and send, and report incoming bytes to the OnRecvDataListener. split_data
 * breaks a received buffer into messages at a four-byte marker.
 */
package com.syrarix.fingerprint_factorytest.engine;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class BaseSocket {
    public static final int LONG_CONNECT_TCP_SOCKET_TYPE = 1;
    public static final int LONG_CONNECT_LOCAL_SOCKET_TYPE = 2;
    public static final int SHORT_CONNECT_TCP_SOCKET_TYPE = 3;
    protected static final String SERVER_IP = "127.0.0.1";
    protected static final int SERVER_PORT = 8421;
    protected OnRecvDataListener mOnListener;

    private final Handler.Callback mHandleMessageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            handleSendMessage(msg);
            return true;
        }
    };
    private final HandlerThread mHandleMessageThread = new HandlerThread("send thread");
    protected Handler mHandleMessageHandler;

    /**
     * The thread must be started before getLooper() is called, which otherwise returns null.
     */
    public BaseSocket() {
        mHandleMessageThread.start();
        mHandleMessageHandler = new Handler(mHandleMessageThread.getLooper(), mHandleMessageCallback);
    }

    public static BaseSocket getInstance() {
        return new LongConnectLocalSocket();
    }

    public void setOnRecvDataListener(OnRecvDataListener onListener) {
        mOnListener = onListener;
    }

    public abstract void connectToServer();

    public abstract void disconnect();

    public abstract void sendMessage(byte[] data);

    public void sendMessage(int code, byte[] data) {
        //thread safe
        android.os.Message msg = mHandleMessageHandler.obtainMessage(code, data);
        mHandleMessageHandler.sendMessage(msg);
    }

    protected void handleSendMessage(android.os.Message message) {

    }

    public void exit() {
        // Quitting the looper means messages still queued are not handled.
        mHandleMessageThread.quit();
        mHandleMessageHandler.removeCallbacksAndMessages(null);
    }

    // 分割字符串
    protected ArrayList split_data(byte[] data, int total_cout) {
        // Cuts data[0..total_cout) wherever the marker begins, so each piece after the first
        // starts with the marker. For example, markers at offsets 0 and 10 in 20 bytes give the
        // pieces [0,10) and [10,20).
        byte[] pattern = new byte[] {
                (byte) (0x4a),
                (byte) (0x56),
                (byte) (0x36),
                (byte) (0x36)
        };
        int index=0;
        ArrayList<byte[]> data_list = new ArrayList<byte[]>();
        // The scan stops at total_cout-5, so a marker occupying exactly the last four bytes stays
        // inside the final piece.
        for (int i = 0; i < total_cout-4; i++) {
            if (Arrays.equals(pattern, Arrays.copyOfRange(data, i, i+4))) {
                // A marker at the current start, such as offset 0, is skipped so that no empty
                // piece is added.
                if (index < i) {
                    data_list.add(Arrays.copyOfRange(data, index, i));
                    index = i;
                }
            }
        }
        // The remainder from the last cut to total_cout is always added, so the list holds at
        // least one piece.
        data_list.add(Arrays.copyOfRange(data, index, total_cout));
        Log.d("split_data", "data_list len = " + data_list.size());

        return data_list;
    }

    public interface OnRecvDataListener {
        void onRecvData(byte[] data);
    }
}
