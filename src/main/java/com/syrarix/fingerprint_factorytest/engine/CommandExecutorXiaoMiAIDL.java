/*
 * Reaches the fingerprint daemon through the IMiFxTunnel binder service. init looks the service up
 * by name through the hidden ServiceManager class via reflection, registers a callback that marks
 * a reply as received and forwards it, then reports the connection. excuteCommand copies
 * parameters into a fixed 1024-byte buffer and invokes the command; if no callback has arrived
 * yet, it waits one second before judging the outcome. setHBM sends the screen-status command with
 * a mode byte and optional extra data in the same buffer layout.
 */
package com.syrarix.fingerprint_factorytest.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import vendor.xiaomi.hardware.fx.tunnel.IMiFxTunnel;
import vendor.xiaomi.hardware.fx.tunnel.IMiFxTunnelCallback;
import vendor.xiaomi.hardware.fx.tunnel.IMiFxTunnelCommandResult;

public class CommandExecutorXiaoMiAIDL extends CommandExecutorBase {
    private static final String TAG = "CommandExecutorXiaoMiAIDL";
    private static final int EXTENSION_CMD_SET_SCREEN_STATUS = 0x6E;

    private IMiFxTunnel mAncFPServer;
    private Context mContext;
    private boolean mConnected;
    /**
     * Set by the binder callback thread and read by the command caller, so it is atomic;
     * excuteCommand clears it before each invoke.
     */
    private final AtomicBoolean receivedMsg = new AtomicBoolean(false);

    public CommandExecutorXiaoMiAIDL(Context ctx) {
        mContext = ctx;
        mConnected = false;
    }

    @Override
    public boolean init(OnConnectListener listener) {
        boolean ret;
        Log.d(TAG, "init");
        mConnectListener = listener;

        try {
            // ServiceManager is not public API, so it is reached by reflection; any failure here,
            // including a missing class or method, lands in the catch and returns false.
            @SuppressLint("PrivateApi") Class sm = Class.forName("android.os.ServiceManager");
            String serviceName = "vendor.xiaomi.hardware.fx.tunnel.IMiFxTunnel/default";
            Method getService = sm.getMethod("getService", String.class);
            Object binder = getService.invoke(null, serviceName);
            if (binder == null) {
                Log.e(TAG, "fingerprint service not found");
                return false;
            }
            IMiFxTunnel service = IMiFxTunnel.Stub.asInterface((IBinder) binder);
            if (service == null) {
                Log.e(TAG, "get extension fail");
                return false;
            }
            service.setNotify(new IMiFxTunnelCallback.Stub() {
                @Override
                public void onDaemonMessage(long trans_id, int err_code, int cmd, byte[] data) throws RemoteException {
                    Log.e(TAG, "cmd:" + cmd + " ret:" + err_code + " data len:" + ((data == null) ? 0 :data.length));
                    receivedMsg.set(true);
                    if (mCommandResultListener != null) {
                        mCommandResultListener.onResult(trans_id, cmd, err_code, (data == null) ? (new byte[0]) : data);
                    }
                }

                @Override
                public String getInterfaceHash() throws RemoteException {
                    return toString();
                }

                @Override
                public int getInterfaceVersion() throws RemoteException {
                    return 0;
                }
            });
            mAncFPServer = service;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        mConnected = true;
        ret = mConnected;
        // The listener is called without a null check, so init needs a non-null listener.
        mConnectListener.onConnect();
        Log.d(TAG, "fingerprint service connected");

        return ret;
    }

    @Override
    public void release() {
        // Only the local reference and the flag are cleared; no call is made to the service.
        mAncFPServer = null;
        mConnected = false;
    }

    @Override
    public int excuteCommand(int code, byte[] data) {
        Log.d(TAG, "isConnected:" + isConnected());
        // The call requires the flag, a live binder and a successful ping, all checked in
        // isConnected.
        if (mAncFPServer != null && isConnected()) {
            try {
                int ret;
                // Parameters go into a zero-filled 1024-byte buffer, so data must be non-null.
                // Data longer than 1024 bytes makes arraycopy throw, which the catch below turns
                // into STATUS_FAIL.
                byte[] buf = new byte[1024];
                System.arraycopy(data, 0, buf, 0, data.length);
                // Cleared just before invoking, so a reply from an earlier command is not counted
                // for this one.
                receivedMsg.set(false);
                IMiFxTunnelCommandResult result = mAncFPServer.invokeCommand(code, buf);
                Log.d(TAG, "execute cmd:" + code + " ret:" + result.errCode + " len:" + ((result.data == null) ? 0 : result.data.length) + " received msg:" + receivedMsg.get());
                // The command's errCode is only logged. The return value depends only on whether
                // the callback fired, either during the invoke or within one more second.
                if (!receivedMsg.get()) {
                    Thread.sleep(1000);
                    if (!receivedMsg.get()) {
                        ret = STATUS_FAIL;
                    } else {
                        ret = STATUS_OK;
                    }
                } else {
                    ret = STATUS_OK;
                }

                return ret;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "execute cmd:" + code + " ret: -100");
                return STATUS_FAIL;
            }
        }


        return STATUS_FAIL;
    }

    @Override
    public int setHBM(int displayMode, byte[] meteData) {
        // Returns 0 once the invoke completes, whatever errCode the service gave. It returns 1
        // when the binder is not alive, the extra data exceeds 1023 bytes, or the call throws
        // RemoteException. For example, mode 2 with data {7,8} sends 2, 7, 8 followed by zeros.
        if (mAncFPServer != null && mAncFPServer.asBinder().isBinderAlive()) {
            try {
                byte[] buf = new byte[1024];
                buf[0] = (byte) (displayMode & 0xFF);
                if (meteData != null) {
                    if (meteData.length > buf.length - 1) {
                        Log.e(TAG, "set HBM param error len:" + meteData.length);
                        return 1;
                    }
                    System.arraycopy(meteData, 0, buf, 1, meteData.length);
                }
                IMiFxTunnelCommandResult ret = mAncFPServer.invokeCommand(EXTENSION_CMD_SET_SCREEN_STATUS, buf);
                Log.d(TAG, "set hbm ret:" + ret.errCode + " len:" + ((ret.data == null) ? 0 : ret.data.length));
                return 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    @Override
    public boolean isConnected() {
        // Each check guards the next, so the binder is queried only when the reference is
        // non-null.
        return mConnected && !(mAncFPServer == null) && mAncFPServer.asBinder().isBinderAlive() && mAncFPServer.asBinder().pingBinder();
    }

    @Override
    public boolean restartServer() {
        // Looks the service up again and re-registers the callback, reusing the last listener.
        return init(mConnectListener);
    }
}
