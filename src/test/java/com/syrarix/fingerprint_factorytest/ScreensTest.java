/*
 * Checks two things across many screens. With the HAL service marked unavailable, every listed
 * screen must show the same red text on its state line and leave start and next disabled. Each
 * config type must also parse to the expected number of steps.
 */
package com.syrarix.fingerprint_factorytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.syrarix.fingerprint_factorytest.controller.ConfigData;
import com.syrarix.fingerprint_factorytest.huaqin.AutoTestActivity;
import com.syrarix.fingerprint_factorytest.huaqin.CaliOneActivity;
import com.syrarix.fingerprint_factorytest.xiaomi.XiaomiAfterSalesCalibrationActivity;
import com.syrarix.fingerprint_factorytest.xiaomi.XiaomiCalibrationActivity;
import com.syrarix.fingerprint_factorytest.xiaomi.XiaomiSensorCheckActivity;
import com.syrarix.fingerprint_factorytest.xiaomi.XiaomiSnrTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import vendor.xiaomi.hardware.fx.tunnel.MiFxTunnelStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void everyScreenWithoutTheServiceShowsTheConnectionFailure() {
        // Marked unavailable once for the whole loop, before any screen is built.
        ShadowServiceManager.setServiceAvailability(MiFxTunnelStandIn.SERVICE_NAME, false);
        Object[][] screens = {
                {CalibrationCheckActivity.class, null},
                {XiaomiSensorCheckActivity.class, "auto_cali_test"},
                {XiaomiCalibrationActivity.class, "auto_cali_test"},
                {XiaomiAfterSalesCalibrationActivity.class, null},
                {XiaomiSnrTestActivity.class, null},
                {QualityCheckActivity.class, null},
                {AgingTestActivity.class, null},
                {AutoTestActivity.class, null},
                {CaliOneActivity.class, "flesh"},
                {CaliOneActivity.class, "black"},
                {CaliOneActivity.class, "stripe"},
                {com.syrarix.fingerprint_factorytest.huaqin.CalibrationActivity.class, null},
                {com.syrarix.fingerprint_factorytest.transsion.CalibrationActivity.class, null},
        };
        for (Object[] screen : screens) {
            Intent intent = new Intent();
            // The marker auto_cali_test puts that extra as false so those screens start in manual
            // mode; any other non-null value becomes the testmode extra.
            if ("auto_cali_test".equals(screen[1])) {
                intent.putExtra("auto_cali_test", false);
            } else if (screen[1] != null) {
                intent.putExtra("testmode", (String) screen[1]);
            }
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen[0], intent).setup().get();
            // Class plus extra, used as the message of each assertion so a failure names the
            // screen.
            String name = screen[0] + " " + screen[1];
            assertEquals(name, "指纹服务连接失败", Hal.state(activity));
            // 0xFFFF0000 is opaque red in ARGB.
            assertEquals(name, 0xFFFF0000, ((TextView) activity.findViewById(R.id.state)).getCurrentTextColor());
            assertFalse(name, activity.findViewById(R.id.startBtn).isEnabled());
            assertFalse(name, activity.findViewById(R.id.nextBtn).isEnabled());
        }
    }

    @Test
    public void eachConfigParsesWithItsStepCount() {
        // Pairs of config type and step count, for example type 6 with two steps; types 7 to 9 are
        // not checked.
        int[][] typeAndCount = {{0, 3}, {1, 1}, {2, 1}, {3, 1}, {4, 1}, {5, 3}, {6, 2}, {10, 1}, {11, 1}, {12, 1}};
        for (int[] tc : typeAndCount) {
            ConfigData.VersionsBean.CategoryBean category =
                    ConfigData.parse(RuntimeEnvironment.getApplication(), tc[0]).versions.get(0).category;
            // The declared count and the size of the command list must both match.
            assertEquals("type " + tc[0], tc[1], (int) category.count);
            assertEquals("type " + tc[0], tc[1], category.cmds.size());
        }
    }
}
