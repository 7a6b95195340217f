/*
 * Runs fingerprint factory-test commands through a CommandExecutorBase that this object registers
 * itself with as result listener. executeCommand runs each command on a pooled thread and blocks
 * its caller until the command's status arrives or the timeout passes. Result data the executor
 * reports through onResult is passed on to the ServerCallback that init stored. finish releases
 * the executor and shuts the pool down; a later init makes a new pool.
 */
package com.syrarix.fingerprint_factorytest.manager;

import android.content.Context;
import android.util.Log;

import com.syrarix.fingerprint_factorytest.engine.CommandExecutorBase;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class JVServerManager  implements CommandExecutorBase.OnCommandResultListener {
    private final static String TAG = "JVServerManager";

    private CommandExecutorBase mCmdExecutor;
    private ExecutorService mExecutor;

    public interface ServerCallback {
        void onCmdResult(int cmdId, int result, byte[] bytes);
    }
    private ServerCallback mServerCallback;

    public JVServerManager(Context context) {
        mExecutor = Executors.newCachedThreadPool();
        mCmdExecutor = CommandExecutorBase.newInstance(context);
        mCmdExecutor.setCommandResultListener(this);
    }

    public synchronized boolean init(ServerCallback serverCallback,
                                     CommandExecutorBase.OnConnectListener connectListener) {
        mServerCallback = serverCallback;
        // After finish has shut the pool down, a new cached pool is made here so commands can run
        // again.
        if (mExecutor.isShutdown()) {
            mExecutor = Executors.newCachedThreadPool();
        }
        return mCmdExecutor.init(connectListener);
    }

    /**
     * Releases the executor, then interrupts running command threads. The next init makes a new
     * pool.
     */
    public synchronized void finish() {
        Log.d(TAG, "finish");
        mCmdExecutor.release();
        if (!mExecutor.isShutdown()) {
            mExecutor.shutdownNow();
        }
    }

    public boolean setHBM(int on, byte[] finger_status) {
        if (mCmdExecutor != null) {
            // The executor reports HBM success as 0; any other value becomes false.
            return mCmdExecutor.setHBM(on, finger_status) == 0;
        }
        return false;
    }

    /**
     * Seconds executeCommand waits for one command's status.
     */
    private static final int EXECUTE_TIME_OUT = 30;

    private class CmdCallable implements Callable<Integer> {
        private int mCmd;
        private byte[] mArg;

        public CmdCallable(int cmd, byte[] arg) {
            mCmd = cmd;
            // A null argument becomes a two-byte zero array; otherwise the bytes are copied, so
            // later changes to the caller's array do not reach the queued command.
            if (arg == null) {
                mArg = new byte[2];
            } else {
                mArg = new byte[arg.length];
                System.arraycopy(arg, 0, mArg, 0, arg.length);
            }
        }

        @Override
        public Integer call() {
            Log.d(TAG, "enter call");
            return mCmdExecutor.excuteCommand(mCmd, mArg);
        }
    }

    public boolean executeCommand(int cmd, byte[] bytes){
        // Null becomes a one-byte zero array here, so CmdCallable never gets null from this path.
        if (bytes == null) {
            bytes = new byte[1];
        }

        Log.d(TAG, "executeCommand, cmd id = " + cmd + ", args len = " + bytes.length);

        Future<Integer> future = mExecutor.submit(new CmdCallable(cmd, bytes));

        int resultStatus;
        try {
            // A timeout after 30 seconds, an exception thrown by the command, or an interrupt of
            // the caller all end in false.
            resultStatus = future.get(EXECUTE_TIME_OUT, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            Log.e(TAG, "executeCommand, cmd id = " + cmd + " time_out");
            e.printStackTrace();

            return false;
        }
        // Only status 0 counts as success; result data arrives separately through onResult.
        if (resultStatus == 0) return true ;
        return false;
    }

    @Override
    public void onResult(long transId, int cmdId, int result, byte[] results) {
        Log.d(TAG, "onExcuteCommand: cmd id = " + cmdId + ", arg = " + result
                + ", result len = " + results.length);

        // Runs on whatever thread the executor calls onResult from.
        mServerCallback.onCmdResult(cmdId, result, results);
    }
}
