/*
 * Stand-in for the phone's fingerprint HAL service (a device, not rebuilt here). It keeps the
 * callback, logs each command with its parameter bytes, and answers a command with the messages
 * that its caller set for that command id, in order, before invokeCommand returns. A command with
 * no messages set gets none, like a silent device. It answers nothing by itself.
 */
package vendor.xiaomi.hardware.fx.tunnel;

import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MiFxTunnelStandIn extends IMiFxTunnel.Stub {
    private static final String TAG = "MiFxTunnelStandIn";
    public static final String SERVICE_NAME = IMiFxTunnel.DESCRIPTOR + "/default";

    private final Map<Integer, List<Object[]>> mMessages = new ConcurrentHashMap<>();
    private IMiFxTunnelCallback mCallback;
    private long mTransId;

    /** Adds one message (error code and data bytes) that the stand-in sends on command cmd. */
    public void addMessage(int cmd, int errCode, byte[] data) {
        mMessages.computeIfAbsent(cmd, k -> new ArrayList<>()).add(new Object[]{errCode, data});
    }

    @Override
    public void setNotify(IMiFxTunnelCallback callback) {
        mCallback = callback;
    }

    @Override
    public IMiFxTunnelCommandResult invokeCommand(int cmd, byte[] param) throws RemoteException {
        StringBuilder hex = new StringBuilder();
        for (byte b : param) {
            hex.append(String.format("%02x", b));
        }
        Log.d(TAG, "invokeCommand " + cmd + " param " + hex);
        for (Object[] message : mMessages.getOrDefault(cmd, new ArrayList<>())) {
            mCallback.onDaemonMessage(++mTransId, (int) message[0], cmd, (byte[]) message[1]);
        }
        IMiFxTunnelCommandResult result = new IMiFxTunnelCommandResult();
        result.data = new byte[0];
        return result;
    }
}
