/*
 * Sends each message over its own blocking TCP connection and reads the reply until the server
 * closes it. sendMessage passes the bytes to BaseSocket's sendMessage with the SEND_MSG code.
 * handleSendMessage runs sendMessageToServer for messages whose what is SEND_MSG, taking obj as
 * the bytes. connectToServer only logs, because every send opens its own socket.
 */
package com.syrarix.fingerprint_factorytest.engine;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ShortConnectTcpSocket extends BaseSocket{

    private static final String TAG = "ShortConnectTcpSocket";
    private static final int SEND_MSG = 1;

    @Override
    public void connectToServer() {
        Log.d(TAG, "connectToServer");
    }

    @Override
    public void disconnect() {
        Log.d(TAG,"disConnect");
        exit();
    }

    @Override
    public void sendMessage(byte[] data) {
        sendMessage(SEND_MSG, data);
    }

    private void sendMessageToServer(byte[] msg) {
        Log.d(TAG, "sendMessageToServer");
        Socket client = null;
        try {
            client = new Socket(SERVER_IP, SERVER_PORT);
            // 发送消息
            OutputStream out = client.getOutputStream();
            out.write(msg);

            // 接收回包
            InputStream in = client.getInputStream();
            byte[] buf = new byte[2*1024*1024];
            byte[] recvData = new byte[2*1024*1024];
            int cur_len = 0;
            int read_cnt = 0;
            // Reads until the server closes its side (read returns -1) or the 2 MiB buffer is
            // full, so a reply longer than 2 MiB is cut off.
            while(cur_len < buf.length){
                Log.i(TAG, "offset = " + cur_len + ", buffer len = " + buf.length);
                read_cnt = in.read(buf, cur_len, buf.length - cur_len);
                Log.i(TAG, "socket receive len : " + read_cnt);
                if (read_cnt == -1){
                    break;
                }
                cur_len += read_cnt;
            }

            // 回调
            if (mOnListener != null && cur_len > 0) {
                // The listener always receives the full 2 MiB array. Only the first cur_len bytes
                // came from the server; the rest stay zero.
                System.arraycopy(buf,0,recvData,0,cur_len);
                mOnListener.onRecvData(recvData);
            }

            in.close();
            out.close();
            client.close();

        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG,"tcp client:"+e.getMessage());
        }

        Log.d(TAG, "sendMessageToServer END");
    }

    @Override
    protected void handleSendMessage(android.os.Message msg) {
        super.handleSendMessage(msg);
        switch (msg.what){
            case SEND_MSG:
                byte[] data = (byte[])msg.obj;
                sendMessageToServer(data);
                break;
        }
    }
}
