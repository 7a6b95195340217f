package com.syrarix.fingerprint_factorytest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import vendor.xiaomi.hardware.fx.tunnel.IMiFxTunnel;
import vendor.xiaomi.hardware.fx.tunnel.MiFxTunnelStandIn;

/**
 * Test helper: registers the HAL stand-in as the app finds it, feeds it answers, and runs the
 * main looper while the app's worker threads wait on it.
 */
final class Hal {
    private Hal() {}

    static MiFxTunnelStandIn register() {
        MiFxTunnelStandIn hal = new MiFxTunnelStandIn();
        ShadowServiceManager.addBinderService(MiFxTunnelStandIn.SERVICE_NAME, IMiFxTunnel.class, hal);
        return hal;
    }

    /** Text results for cmd, then the closing "finish" message that carries errCode. */
    static void text(MiFxTunnelStandIn hal, int cmd, int errCode, String... results) {
        for (String result : results) {
            hal.addMessage(cmd, 0, result.getBytes());
        }
        hal.addMessage(cmd, errCode, "finish".getBytes());
    }

    /** Little-endian ints, as the app parses the binary quality and aging results. */
    static byte[] ints(int... values) {
        ByteBuffer buf = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            buf.putInt(v);
        }
        return buf.array();
    }

    static String file(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            return "";
        }
    }

    static String state(Activity activity) {
        return ((TextView) activity.findViewById(R.id.state)).getText().toString();
    }

    static String log(Activity activity) {
        return ((TextView) activity.findViewById(R.id.log_content)).getText().toString();
    }

    static void idleUntil(BooleanSupplier done) {
        idleUntil(done, 0);
    }

    /** Runs the main looper, advancing the clock by tickMillis each round, until done. */
    static void idleUntil(BooleanSupplier done, long tickMillis) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tickMillis));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the state line starts with the given text. */
    static void idleUntilState(Activity activity, String prefix) {
        idleUntilState(activity, prefix, 0);
    }

    static void idleUntilState(Activity activity, String prefix, long tickMillis) {
        idleUntil(() -> state(activity).startsWith(prefix), tickMillis);
    }
}
