/*
 * Stand-in for the phone's fingerprint HAL interface (vendor AIDL, served by no registry), written
 * from its callers in CommandExecutorXiaoMiAIDL. Only the in-process (local binder) path exists.
 */
package vendor.xiaomi.hardware.fx.tunnel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMiFxTunnel extends IInterface {
    String DESCRIPTOR = "vendor.xiaomi.hardware.fx.tunnel.IMiFxTunnel";

    IMiFxTunnelCommandResult invokeCommand(int cmd, byte[] param) throws RemoteException;

    void setNotify(IMiFxTunnelCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IMiFxTunnel {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiFxTunnel asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiFxTunnel ? (IMiFxTunnel) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
