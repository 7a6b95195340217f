/*
 * Exercises the sensor check screen against self-test command 10. Manual runs log each code and
 * show PASS or FAIL from the closing code. Auto runs, started through FTBroadcastReceiver, finish
 * with a result code and per-test boolean extras. The checkCalibrateFile extra decides whether a
 * calibration failure counts, and a later intent without it brings the check back.
 */
package com.syrarix.fingerprint_factorytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.syrarix.fingerprint_factorytest.xiaomi.FTBroadcastReceiver;
import com.syrarix.fingerprint_factorytest.xiaomi.XiaomiSensorCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import vendor.xiaomi.hardware.fx.tunnel.MiFxTunnelStandIn;

@RunWith(RobolectricTestRunner.class)
public class SensorCheckTest {
    private static final int CMD_SELF_TEST = 10;

    /**
     * Start and next are clicked together with no wait between them; the answers are already
     * queued.
     */
    private XiaomiSensorCheckActivity manualCheck() {
        Intent intent = new Intent().putExtra("auto_cali_test", false);
        XiaomiSensorCheckActivity activity = Robolectric.buildActivity(XiaomiSensorCheckActivity.class, intent).setup().get();
        activity.findViewById(R.id.startBtn).performClick();
        activity.findViewById(R.id.nextBtn).performClick();
        return activity;
    }

    @Test
    public void manualCheckLogsEachCode() {
        MiFxTunnelStandIn hal = Hal.register();
        // A lone newline arrives before the list of codes. The closing code 0 makes the state PASS
        // even though check_otp 3 and self_test 1 are logged as errors.
        Hal.text(hal, CMD_SELF_TEST, 0, "\n", "spi_test:0,sensor_reset:0,check_otp:3,check_calibration:0,self_test:1");
        XiaomiSensorCheckActivity activity = manualCheck();
        Hal.idleUntil(() -> Hal.log(activity).contains("SELF_TEST"));
        String log = Hal.log(activity);
        assertEquals("PASS: Module function", Hal.state(activity));
        assertTrue(log.contains("SPI_TEST PASS"));
        assertTrue(log.contains("CHECK_OTP ERROR:3"));
        assertTrue(log.contains("SELF_TEST ERROR:1"));
    }

    @Test
    public void failingCodeShowsItsOwnText() {
        MiFxTunnelStandIn hal = Hal.register();
        // Closing code 27 selects the failure text; the state turns red and start is re-enabled.
        Hal.text(hal, CMD_SELF_TEST, 27, "check_otp:27");
        XiaomiSensorCheckActivity activity = manualCheck();
        Hal.idleUntilState(activity, "FAIL");
        assertEquals("FAIL: OTP check failed", Hal.state(activity));
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.state)).getCurrentTextColor());
        assertTrue(activity.findViewById(R.id.startBtn).isEnabled());
    }

    /**
     * Sends an explicit broadcast to the receiver and idles so it runs. It then builds the screen
     * from the intent the receiver started, after adding extras given as key, value pairs; an odd
     * count throws an index error.
     */
    private ShadowActivity autoCheck(String... extras) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, FTBroadcastReceiver.class));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(XiaomiSensorCheckActivity.class.getName(), started.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            started.putExtra(extras[i], extras[i + 1]);
        }
        XiaomiSensorCheckActivity activity = Robolectric.buildActivity(XiaomiSensorCheckActivity.class, started).setup().get();
        // The 100 ms tick lets timed work run until the screen finishes by itself.
        Hal.idleUntil(activity::isFinishing, 100);
        return shadowOf(activity);
    }

    @Test
    public void broadcastRunsAutoCheckAndReturnsItsResult() {
        MiFxTunnelStandIn hal = Hal.register();
        Hal.text(hal, CMD_SELF_TEST, 0, "spi_test:0,sensor_reset:0,check_otp:0,check_calibration:0,self_test:0");
        ShadowActivity result = autoCheck();
        // All codes 0 give result 21000 and true for each TEST_ extra.
        assertEquals(21000, result.getResultCode());
        for (String key : new String[]{"TEST_SPI", "TEST_RST", "TEST_OTP", "TEST_CALI"}) {
            assertTrue(key, result.getResultIntent().getBooleanExtra(key, false));
        }
    }

    @Test
    public void waivedCalibrationCheckPassesOnlyThatFailure() {
        MiFxTunnelStandIn hal = Hal.register();
        // check_calibration and self_test at 45 are waived by checkCalibrateFile false, so the
        // result is still 21000 and TEST_CALI is true.
        Hal.text(hal, CMD_SELF_TEST, 0, "spi_test:0,sensor_reset:0,check_otp:0,check_calibration:45,self_test:45");
        ShadowActivity result = autoCheck("checkCalibrateFile", "false");
        assertEquals(21000, result.getResultCode());
        assertTrue(result.getResultIntent().getBooleanExtra("TEST_CALI", false));

        // A new HAL object with its own answers is registered for the second run; here check_otp 9
        // still fails, giving 21001.
        hal = Hal.register();
        Hal.text(hal, CMD_SELF_TEST, 0, "spi_test:0,sensor_reset:0,check_otp:9,check_calibration:45,self_test:45");
        result = autoCheck("checkCalibrateFile", "false");
        assertEquals(21001, result.getResultCode());
        assertFalse(result.getResultIntent().getBooleanExtra("TEST_OTP", true));
    }

    @Test
    public void laterIntentWithoutTheWaiverChecksCalibrationAgain() {
        MiFxTunnelStandIn hal = Hal.register();
        Hal.text(hal, CMD_SELF_TEST, 0, "spi_test:0,sensor_reset:0,check_otp:0,check_calibration:45,self_test:45");
        Intent manual = new Intent().putExtra("auto_cali_test", false).putExtra("checkCalibrateFile", "false");
        ActivityController<XiaomiSensorCheckActivity> controller =
                Robolectric.buildActivity(XiaomiSensorCheckActivity.class, manual).setup();
        // The bare intent carries neither extra, so the screen finishes by itself and counts the
        // calibration failure: 21001 with TEST_CALI false.
        controller.newIntent(new Intent());
        Hal.idleUntil(controller.get()::isFinishing, 100);
        assertEquals(21001, shadowOf(controller.get()).getResultCode());
        assertFalse(shadowOf(controller.get()).getResultIntent().getBooleanExtra("TEST_CALI", true));
    }
}
