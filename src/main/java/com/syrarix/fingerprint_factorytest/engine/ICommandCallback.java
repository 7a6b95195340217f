package com.syrarix.fingerprint_factorytest.engine;

/**
 * Receives one command result: transaction id, error code, command and payload.
 */
public interface ICommandCallback {
    void onExcuteCommand(long trans_id, int err_code, int cmd, byte[] data);
}
