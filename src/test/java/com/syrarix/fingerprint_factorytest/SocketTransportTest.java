/*
 * Runs LongConnectTcpSocket against a ServerSocket on the loopback port it connects to. The peer
 * must read an 8 MiB request in full, and a 20-byte reply written in three pieces must reach the
 * listener as one frame. Exceptions left uncaught in the socket's run loop are collected and must
 * be none once that loop has ended.
 */
package com.syrarix.fingerprint_factorytest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syrarix.fingerprint_factorytest.engine.LongConnectLocalSocket;
import com.syrarix.fingerprint_factorytest.engine.LongConnectTcpSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The socket transport that CommandExecutorSocket would use, against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SocketTransportTest {
    /**
     * Used both to pick which uncaught exceptions to keep and to tell when the receive thread has
     * gone.
     */
    private static boolean inTcpSocketLoop(StackTraceElement[] stack) {
        return Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().equals(LongConnectTcpSocket.class.getName()) && frame.getMethodName().equals("run"));
    }

    @Test
    public void tcpSocketSendsALargeMessageAtOnceAndReadsAReplyInParts() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (inTcpSocketLoop(e.getStackTrace())) {
                uncaught.add(e);
            }
        });
        BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        // 8 << 20 is 8388608 bytes; the nonzero last byte shows up if the send is cut short.
        byte[] request = new byte[8 << 20];
        request[request.length - 1] = 7;
        // "JV66", cmd 5, payload_len 4, ret_val 0, then the payload "abcd"
        byte[] reply = Hal.ints(0x3636564a, 5, 4, 0, 0x64636261);
        // Backlog 1 lets the connection made by connectToServer wait until accept is called after
        // the send.
        try (ServerSocket server = new ServerSocket(8421, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            LongConnectTcpSocket socket = new LongConnectTcpSocket();
            socket.setOnRecvDataListener(frames::add);
            socket.connectToServer();
            socket.sendMessage(request);
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(10000);
                byte[] received = new byte[request.length];
                new DataInputStream(peer.getInputStream()).readFully(received);
                assertArrayEquals(request, received);
                OutputStream out = peer.getOutputStream();
                // Pieces of 10, 8 and 2 bytes, 100 ms apart, make up the 20 bytes, so both the
                // 16-byte header and the 4-byte payload arrive split.
                for (int[] part : new int[][]{{0, 10}, {10, 8}, {18, 2}}) {
                    out.write(reply, part[0], part[1]);
                    out.flush();
                    Thread.sleep(100);
                }
                assertArrayEquals(reply, frames.poll(10, TimeUnit.SECONDS));
            }
            // After the peer closes, the test waits until no thread is still in the run loop, so
            // any late exception is caught before the final check.
            Hal.idleUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(SocketTransportTest::inTcpSocketLoop));
        } finally {
            // Restored even on failure, since the default handler applies to the whole process.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), uncaught);
    }

    @Test
    public void localSocketDisconnectBeforeConnectDoesNothing() {
        // Disconnecting a socket that never connected must return without throwing.
        new LongConnectLocalSocket().disconnect();
    }
}
