/*
 * Runs the screens in the huaqin package until each finishes by itself, then checks the result
 * broadcast it leaves. Some tests have the HAL service answer queued messages; others mark the
 * service unavailable.
 */
package com.syrarix.fingerprint_factorytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syrarix.fingerprint_factorytest.huaqin.AutoTestActivity;
import com.syrarix.fingerprint_factorytest.huaqin.CaliOneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;

import vendor.xiaomi.hardware.fx.tunnel.MiFxTunnelStandIn;

@RunWith(RobolectricTestRunner.class)
public class HuaqinTest {
    private static final String ACTION = "com.android.huaqin.factory.action.fp_test_result";

    /** Runs the screen until it finishes by itself, destroys it and returns its broadcast. */
    private static Intent resultBroadcast(ActivityController<? extends Activity> controller, long tickMillis) {
        // The tick advances the looper clock each round, which matters where the screen finishes
        // on a timer. The first recorded broadcast is taken, so the screen's result must be the
        // first one sent.
        Hal.idleUntil(controller.get()::isFinishing, tickMillis);
        controller.pause().stop().destroy();
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(ACTION, broadcast.getAction());
        return broadcast;
    }

    @Test
    public void autoTestRunsBySelfAndBroadcastsPass() {
        MiFxTunnelStandIn hal = Hal.register();
        // Self-test command 10 answers self_test:0 and closes with code 0, giving a true result.
        Hal.text(hal, 10, 0, "self_test:0");
        Intent broadcast = resultBroadcast(Robolectric.buildActivity(AutoTestActivity.class).setup(), 0);
        assertTrue(broadcast.getBooleanExtra("fp_test_result", false));
    }

    @Test
    public void autoTestGivesUpAfterTenSeconds() {
        // With no service, the screen is still open after 9900 ms and finishes once the 100 ms
        // ticks pass ten seconds. It broadcasts false rather than leaving the extra out.
        ShadowServiceManager.setServiceAvailability(MiFxTunnelStandIn.SERVICE_NAME, false);
        ActivityController<AutoTestActivity> controller = Robolectric.buildActivity(AutoTestActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertTrue(!controller.get().isFinishing());
        Intent broadcast = resultBroadcast(controller, 100);
        assertTrue(broadcast.hasExtra("fp_test_result"));
        assertTrue(!broadcast.getBooleanExtra("fp_test_result", true));
    }

    @Test
    public void caliOneWithoutTestmodeKeepsTheBaseConfigType() {
        ShadowServiceManager.setServiceAvailability(MiFxTunnelStandIn.SERVICE_NAME, false);
        // Without a testmode extra, the result extra is an empty string.
        ActivityController<CaliOneActivity> controller = Robolectric.buildActivity(CaliOneActivity.class).setup();
        assertEquals("", resultBroadcast(controller, 100).getStringExtra("fp_test_result"));
    }

    @Test
    public void fleshCalibrationSendsItsParameterAndBroadcastsPass() {
        MiFxTunnelStandIn hal = Hal.register();
        // Command 12 closes with code 0 and no text, giving flesh_pass; the HAL object's log
        // records the parameter bytes sent with the command.
        Hal.text(hal, 12, 0);
        Intent intent = new Intent().putExtra("testmode", "flesh");
        Intent broadcast = resultBroadcast(Robolectric.buildActivity(CaliOneActivity.class, intent).setup(), 0);
        assertEquals("flesh_pass", broadcast.getStringExtra("fp_test_result"));
        assertTrue(ShadowLog.getLogsForTag("MiFxTunnelStandIn").stream()
                .anyMatch(log -> log.msg.startsWith("invokeCommand 12 param 0100000000")));
    }

    @Test
    public void blackCalibrationBroadcastsFail() {
        MiFxTunnelStandIn hal = Hal.register();
        // Code 728 on command 13 gives black_fail.
        Hal.text(hal, 13, 728);
        Intent intent = new Intent().putExtra("testmode", "black");
        Intent broadcast = resultBroadcast(Robolectric.buildActivity(CaliOneActivity.class, intent).setup(), 0);
        assertEquals("black_fail", broadcast.getStringExtra("fp_test_result"));
    }
}
