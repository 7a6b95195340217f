/*
 * Keeps one non-blocking TCP connection to SERVER_IP:SERVER_PORT open and services it from a
 * selector loop on its own thread. connectToServer opens the channel and selector and starts the
 * thread. run then connects, registers interest, and polls every 10 ms, passing connect, write and
 * read events to handleConnect, handleWrite and handleRead. sendMessage adds a copy of each
 * message to a queue that handleWrite empties; both lock on LongConnectTcpSocket.class for the
 * queue. handleRead frames replies as a 16-byte little-endian header plus payload and hands each
 * whole frame to mOnListener. disconnect stops the loop, closes everything and drops unsent
 * messages.
 */
package com.syrarix.fingerprint_factorytest.engine;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class LongConnectTcpSocket extends BaseSocket implements Runnable {
    private static final String TAG = "LongConnectTcpSocket";

    private SocketChannel mChannel;
    private Selector mSelector;
    private boolean mRunning = false;
    private Thread mThread;
    /**
     * Outgoing messages in send order, each a private copy. sendMessage, handleWrite and
     * readWriteOps touch it only while holding the class lock.
     */
    private final Queue<byte[]> mQueue = new LinkedList<byte[]>();

    @Override
    public void connectToServer() {
        Log.d(TAG,"connect");
        // Set before the thread starts so that run's loop is entered; disconnect clears it to stop
        // the loop.
        mRunning = true;
        try {
            this.mChannel = SocketChannel.open();
            // A channel must be non-blocking before it can be registered with a selector; register
            // throws IllegalBlockingModeException otherwise.
            this.mChannel.configureBlocking(false);
            this.mChannel.socket().setKeepAlive(true);

            this.mSelector = Selector.open();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The thread runs run(), so the connect and all reads and writes happen off the caller's
        // thread.
        mThread = new Thread(this);
        mThread.start();
    }

    private void handleConnect() throws IOException {
        try {
            // Only a pending connect needs finishing. Once it is done, interest switches to reads
            // and any queued writes.
            if (this.mChannel.isConnectionPending()) {
                if(this.mChannel.finishConnect()) {
                    this.mChannel.register(this.mSelector, readWriteOps());
                    Log.d(TAG, "connect server success");
                } else {
                    Log.d(TAG, "failed connect server");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Read interest, plus write interest while messages wait in the queue, so messages sent
     * before the connect completed are written once it has.
     */
    private int readWriteOps() {
        synchronized (LongConnectTcpSocket.class) {
            return SelectionKey.OP_READ | (mQueue.isEmpty() ? 0 : SelectionKey.OP_WRITE);
        }
    }

    private void handleRead() {
        // The header is RespMessage.min_size() bytes (16), read little-endian to match Message.
        byte[] buf_msghdr = new byte[Message.RespMessage.min_size()];
        ByteBuffer buf = ByteBuffer.wrap(buf_msghdr).order(ByteOrder.LITTLE_ENDIAN);

        try {
            while (true) {
                //读取消息头
                int readSize = mChannel.read(buf);
                // A header that arrives in parts is read to its end; -1 means the server closed.
                while (readSize > 0 && buf.hasRemaining()) {
                    int more = mChannel.read(buf);
                    readSize = more < 0 ? more : readSize + more;
                }
                Log.d(TAG,"readSize:" + readSize);
                // After the inner loop, readSize is 16 (full header), 0 (nothing was waiting) or
                // -1 (the server closed).
                if (readSize > 0 && readSize == Message.RespMessage.min_size()){
                    // Absolute read of the payload length at byte offset 8 (after the 4 magic
                    // bytes and the cmd int). It leaves the buffer position unchanged.
                    int payload_len = buf.getInt(8);
                    // Rejects a negative length, and one whose sum with the 16-byte header would
                    // overflow an int. Anything above Integer.MAX_VALUE - 16 = 2147483631
                    // disconnects.
                    if (payload_len < 0 || payload_len > Integer.MAX_VALUE - readSize) {
                        Log.d(TAG, "invalid payload_len:" + payload_len);
                        disconnect();
                        break;
                    }
                    // Example: payload_len 4 gives allLen 20, with the header in bytes 0 to 15 and
                    // the payload in 16 to 19.
                    int allLen= readSize + payload_len;
                    byte[] allData = new byte[allLen];
                    System.arraycopy(buf_msghdr, 0, allData, 0, readSize);

                    Log.d(TAG,"payload_len:" + payload_len);
                    //读取数据区
                    if (payload_len > 0){

                        byte[] data = new byte[payload_len];
                        ByteBuffer recvBuf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                        // The payload may arrive in parts; it is read to its end.
                        while (recvBuf.hasRemaining()) {
                            if (mChannel.read(recvBuf) < 0) {
                                throw new IOException("server closed inside a message");
                            }
                        }
                        System.arraycopy(data, 0, allData, readSize, payload_len);
                    }
                    // The listener receives header and payload together, in the layout
                    // RespMessage.decode reads.
                    if (mOnListener != null){
                        mOnListener.onRecvData(allData);
                    }

                } else if (readSize == 0){
                    Log.d(TAG, "no data can read");
                    break;
                } else {
                    Log.d(TAG,"server has been disconnected");
                    disconnect();
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handleWrite() {
        //handle write data from queue
        synchronized (LongConnectTcpSocket.class){
            // Messages are written in queue order while the lock is held, so sendMessage waits
            // until the queue has been drained.
            while (!mQueue.isEmpty()){
                byte[] data = mQueue.poll();
                Log.d(TAG,"data:" + data);
                ByteBuffer buffer = ByteBuffer.allocate(data.length);
                buffer.put(data);
                ((Buffer) buffer).flip();
                try {
                    // A non-blocking write may take only part of the buffer.
                    while (buffer.hasRemaining()) {
                        mChannel.write(buffer);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //When the operation is complete, switch to read mode
        try {
            // Registering again with the same selector replaces the interest set. Dropping
            // OP_WRITE stops the selector from reporting the channel as writable on every pass.
            this.mChannel.register(this.mSelector, SelectionKey.OP_READ);
        } catch (ClosedChannelException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 12-byte frame in ReqMessage.encode's layout with an empty payload: magic bytes, an
     * int in the cmd slot, and a payload length of 0.
     */
    private void sendHeartbeat(){
        final int HEADER_LEN = 12;
        byte[] header = new byte[HEADER_LEN];
        ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("JV66".getBytes());
        buffer.putInt(88888888);
        buffer.putInt(0);
        ((Buffer) buffer).flip();
        try {
            mChannel.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"send heartbeat message");
    }

    @Override
    public void run() {
        try {
            // On a non-blocking channel, connect returns false while the connection is still
            // pending; handleConnect completes it once OP_CONNECT fires.
            if (!mChannel.connect(new InetSocketAddress(SERVER_IP, SERVER_PORT))){
                Log.d(TAG,"register connect event");
                mChannel.register(mSelector, SelectionKey.OP_CONNECT);
            } else {
                Log.d(TAG,"register read event");
                // The connection completed at once. readWriteOps adds write interest if
                // sendMessage has already queued data.
                mChannel.register(mSelector, readWriteOps());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        while(mRunning){
            try {
                // Waiting at most 10 ms means mRunning is checked at least that often.
                // sendMessage's wakeup ends the wait sooner.
                int n = mSelector.select(10L);
                if (n < 0){
                    Log.d(TAG,"wait recv data error");
                    mRunning = false;
                    break;
                }

                // disconnect may have run while select was waiting.
                if (!mRunning){
                    break;
                }

                Set<SelectionKey> keys = mSelector.selectedKeys();
                Iterator<SelectionKey> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    SelectionKey key = iterator.next();
                    // The selector never removes keys from the selected set itself. A key left in
                    // the set would be handled again after the next select.
                    iterator.remove();
                    if (key == null || !key.isValid())
                        continue;

                    // One key can be ready for several operations; they are handled in the order
                    // connect, write, read.
                    if (key.isConnectable()) {
                        Log.d(TAG, "handle connectable message");
                        handleConnect();
                    }

                    if (key.isWritable()) {
                        Log.d(TAG, "handle writable message");
                        handleWrite();
                    }

                    if (key.isReadable()) {
                        Log.d(TAG, "handle readable message");
                        handleRead();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG,"exit loop");
    }

    @Override
    public void disconnect() {
        Log.d(TAG,"disConnect");
        mRunning = false;

        if (this.mSelector != null && this.mSelector.isOpen()) {
            try {
                this.mSelector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (this.mChannel != null && this.mChannel.isOpen()) {
            try {
                this.mChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Messages not yet written are lost. A later connectToServer opens a new channel, selector
        // and thread.
        this.mQueue.clear();
        this.mSelector = null;
        this.mChannel = null;
        this.mThread = null;
    }

    @Override
    public void sendMessage(byte[] data) {
        synchronized(LongConnectTcpSocket.class){
            // The copy lets the caller reuse or change its array after this returns.
            byte[] sendData = new byte[data.length];
            System.arraycopy(data, 0, sendData, 0, data.length);
            this.mQueue.add(sendData);
        }
        try {
            // Until the connect completes, handleConnect registers the queued write, and writing
            // interest here would replace the connect interest.
            if (this.mChannel.isConnected()) {
                this.mChannel.register(this.mSelector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                // Makes a blocked select return, so the new write interest takes effect without
                // waiting for the timeout.
                this.mSelector.wakeup();
            }
        } catch (ClosedChannelException e) {
            Log.d(TAG,"send message exception:"+e.getMessage());
            e.printStackTrace();
        }
    }
}
