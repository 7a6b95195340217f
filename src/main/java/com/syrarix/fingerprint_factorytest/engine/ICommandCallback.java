package com.syrarix.fingerprint_factorytest.engine;

/**
 * Receives one command result: transaction id, command, error code and payload.
 */
public interface ICommandCallback {
    void onExcuteCommand(long trans_id, int cmd, int err_code, byte[] data);
}
