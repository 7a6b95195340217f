/*
 * Sends commands by id and registers one callback for results.
 */
package com.syrarix.fingerprint_factorytest.engine;

public interface ICommandExecutor {
    int excuteCommand(int code, byte[] data);
    int setNotify(ICommandCallback cb);
}
