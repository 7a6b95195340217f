/*
 * Keeps a long-lived connection to the reserved-namespace local socket "fpsensor_socket".
 * Connecting and every send run on the base class's send thread, in queue order. Once connected, a
 * separate reader thread polls the input stream, splits what it reads into marked messages and
 * hands each one to the listener. disconnect closes the socket and streams and clears mRunning,
 * which stops the reader loop.
 */
package com.syrarix.fingerprint_factorytest.engine;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class LongConnectLocalSocket extends BaseSocket implements Runnable {
    private static final String TAG = "LongConnectLocalSocket";
    private static final String SERVER_NAME = "fpsensor_socket";
    /**
     * Message codes handled by handleSendMessage; any other code throws RuntimeException there.
     */
    private static final int SEND_MSG = 1;
    private static final int CONNECT_SERVER = 2;
    private LocalSocketAddress mAddress;
    private LocalSocket mClient;
    /**
     * Set at the start of connect and cleared by disconnect; the reader loop runs while it is
     * true.
     */
    private boolean mRunning = false;
    private Thread mReadDataThread;
    private InputStream mReadFd;
    private OutputStream mWriteFd;

    public LongConnectLocalSocket() {

    }

    @Override
    public void connectToServer() {
        Log.d(TAG, "connectToServer");
        // Connecting is queued onto the send thread rather than done here, so a send queued
        // afterwards runs only after the connect attempt finishes.
        mHandleMessageHandler.sendMessage(mHandleMessageHandler.obtainMessage(CONNECT_SERVER));
    }

    @Override
    public void disconnect() {
        Log.d(TAG, "DisConnect");
        // Does nothing unless connected and running, as before connect or after a disconnect.
        // Setting mRunning to false ends the read loop in run().
        if (mClient != null && mClient.isConnected() && mRunning) {
            try {
                mClient.close();
                mReadFd.close();
                mWriteFd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mReadFd = null;
            mWriteFd = null;
            mClient = null;
            mRunning = false;
        }
    }

    @Override
    public void sendMessage(byte[] data) {
        // Queued so that the write happens on the send thread, after any pending connect.
        sendMessage(SEND_MSG, data);
    }

    private void sendMessageToServer(byte[] data) {
        try {
            Log.d(TAG, "sendMessageToServer");
            // Write failures are logged and not reported to the caller.
            mWriteFd.write(data);
        } catch (IOException e) {
            Log.d(TAG, "failed send message to server! " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void handleSendMessage(android.os.Message msg) {
        super.handleSendMessage(msg);
        if (msg.what == SEND_MSG)
            sendMessageToServer((byte[]) msg.obj);
        else if (msg.what == CONNECT_SERVER)
            connect();
        else
            throw new RuntimeException("message type wrong");
    }

    private void connect() {
        mRunning = true;
        mClient = new LocalSocket();
        mAddress = new LocalSocketAddress(SERVER_NAME, LocalSocketAddress.Namespace.RESERVED);
        // tryCount starts at 5 and the loop runs while it is at least 0, so up to six attempts are
        // made, 500 ms apart; about 3 seconds pass when every attempt fails.
        int tryCount = 5;
        while (tryCount >= 0) {
            try {
                mClient.connect(mAddress);
            } catch (IOException e) {
                Log.d(TAG, "connect to server fail:" + e.getMessage());
                e.printStackTrace();
            }
            tryCount -= 1;
            if (mClient.isConnected()) {
                Log.d(TAG, "connect succeed");
                break;
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // When all attempts fail, this exception is thrown on the send thread, not to the caller
        // of connectToServer.
        if (!mClient.isConnected())
            throw new RuntimeException("connect server fail");

        try {
            // Streams are taken here, on the send thread, so a message queued behind the connect
            // and a disconnect find them.
            mReadFd = mClient.getInputStream();
            mWriteFd = mClient.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The reader thread starts only after both streams have been set.
        mReadDataThread = new Thread(this);
        mReadDataThread.start();
    }

    @Override
    public void run() {
        // One 2 MB buffer is reused for every read; split_data copies each piece out of it, so
        // reuse does not alter data already handed to listeners.
        byte[] buf = new byte[2 * 1024 * 1024];
        while (mRunning) {
            try {
                // available() is polled and the loop sleeps 20 ms when nothing is waiting, so
                // read() is entered only when data is present.
                int available = mReadFd.available();
                if (available > 0) {
                    int count = mReadFd.read(buf, 0, buf.length);
                    Log.d(TAG, "count:" + count);
                    if (count > 0) {
                        // Only the first count bytes are split, and each read is split on its own,
                        // so a message cut across two reads is delivered as two pieces.
                        ArrayList<byte[]> encoded_messages = split_data(buf, count);
                        for (byte[] item : encoded_messages) {
                            Log.d(TAG, "recv data:" + item.length);
                            if (mOnListener != null) {
                                mOnListener.onRecvData(item);
                            }
                        }
                    }
                } else {
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                // Exceptions are logged, and the loop carries on for as long as mRunning stays
                // true.
                e.printStackTrace();
            }
        }
        Log.d(TAG, "exit loop. stop recv data");
    }
}
