/*
 * Stand-in for the phone's fingerprint HAL callback interface (vendor AIDL, served by no registry),
 * written from its caller in CommandExecutorXiaoMiAIDL.
 */
package vendor.xiaomi.hardware.fx.tunnel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMiFxTunnelCallback extends IInterface {
    String DESCRIPTOR = "vendor.xiaomi.hardware.fx.tunnel.IMiFxTunnelCallback";

    void onDaemonMessage(long transId, int errCode, int cmd, byte[] data) throws RemoteException;

    String getInterfaceHash() throws RemoteException;

    int getInterfaceVersion() throws RemoteException;

    abstract class Stub extends Binder implements IMiFxTunnelCallback {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
