/*
 * Stand-in for the phone's fingerprint HAL command result (vendor AIDL parcelable, served by no
 * registry), written from its caller in CommandExecutorXiaoMiAIDL.
 */
package vendor.xiaomi.hardware.fx.tunnel;

public class IMiFxTunnelCommandResult {
    public int errCode;
    public byte[] data;
}
