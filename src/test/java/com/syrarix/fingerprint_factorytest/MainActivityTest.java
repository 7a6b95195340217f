package com.syrarix.fingerprint_factorytest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
        for (int id : new int[]{R.id.ButtonCaliFileCheck, R.id.ButtonSnrTest, R.id.ButtonSensorCheck,
                R.id.ButtonQualityCheck, R.id.ButtonAgingTest, R.id.ButtonCalibration, R.id.ButtonAfterSaleCalibration}) {
            Button button = activity.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                labels.append(button.getText()).append('|');
            }
        }
        assertEquals("Cali file check|SNR test|Sensor check|Calibration|After-sale calibration|", labels.toString());
    }
}
