/*
 * Checks the main menu: its version text, which of its seven buttons are visible and in what
 * order, and that each visible button starts the matching screen with the expected auto_cali_test
 * extra.
 */
package com.syrarix.fingerprint_factorytest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrarix.fingerprint_factorytest.xiaomi.XiaomiAfterSalesCalibrationActivity;
import com.syrarix.fingerprint_factorytest.xiaomi.XiaomiCalibrationActivity;
import com.syrarix.fingerprint_factorytest.xiaomi.XiaomiSensorCheckActivity;
import com.syrarix.fingerprint_factorytest.xiaomi.XiaomiSnrTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void menuShowsVersionAndFiveButtons() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("version 11", ((TextView) activity.findViewById(R.id.version_tv)).getText().toString());
        StringBuilder labels = new StringBuilder();
        // Quality check and aging test are left out of the expected labels, so those two buttons
        // must not be visible.
        for (int id : new int[]{R.id.ButtonCaliFileCheck, R.id.ButtonSnrTest, R.id.ButtonSensorCheck,
                R.id.ButtonQualityCheck, R.id.ButtonAgingTest, R.id.ButtonCalibration, R.id.ButtonAfterSaleCalibration}) {
            Button button = activity.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                labels.append(button.getText()).append('|');
            }
        }
        assertEquals("Cali file check|SNR test|Sensor check|Calibration|After-sale calibration|", labels.toString());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Each row gives the button id, the screen class, and whether the started intent must
        // carry auto_cali_test false.
        Object[][] buttons = {
                {R.id.ButtonCaliFileCheck, CalibrationCheckActivity.class, false},
                {R.id.ButtonSnrTest, XiaomiSnrTestActivity.class, false},
                {R.id.ButtonSensorCheck, XiaomiSensorCheckActivity.class, true},
                {R.id.ButtonCalibration, XiaomiCalibrationActivity.class, true},
                {R.id.ButtonAfterSaleCalibration, XiaomiAfterSalesCalibrationActivity.class, false},
        };
        for (Object[] button : buttons) {
            activity.findViewById((int) button[0]).performClick();
            // Started intents are taken in order, one per click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            // getBooleanExtra defaults to true, so a screen opened without the extra does not
            // count as manual.
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
            // the sensor check and calibration screens are opened in manual mode
            assertEquals(button[2], !started.getBooleanExtra("auto_cali_test", true));
        }
    }
}
