/*
 * Shows the launcher menu of factory tests, where each button opens one test screen through an
 * explicit intent. Calibration check, quality check and aging test open BaseActivity subclasses in
 * this package. SNR test, sensor check, calibration and after-sale calibration open screens in a
 * subpackage. The quality-check and aging-test buttons are wired but hidden, so those screens
 * cannot be opened from this menu. A permission helper asks for storage and phone-state
 * permissions in a single request.
 */
package com.syrarix.fingerprint_factorytest;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.syrarix.fingerprint_factorytest.manager.JVFactoryTestManager;
import com.syrarix.fingerprint_factorytest.xiaomi.XiaomiAfterSalesCalibrationActivity;
import com.syrarix.fingerprint_factorytest.xiaomi.XiaomiCalibrationActivity;
import com.syrarix.fingerprint_factorytest.xiaomi.XiaomiSensorCheckActivity;
import com.syrarix.fingerprint_factorytest.xiaomi.XiaomiSnrTestActivity;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private Button mBtnCaliCheck;
    private Button mBtnSnrTest;
    private Button mBtnSensorCheck;
    private Button mBtnQualityCheck;
    private Button mBtnAgingTest;
    private Button mBtnCalibration;
    private Button mBtnASCalibration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mBtnCaliCheck = findViewById(R.id.ButtonCaliFileCheck);
        mBtnSnrTest = findViewById(R.id.ButtonSnrTest);
        mBtnSensorCheck = findViewById(R.id.ButtonSensorCheck);
        mBtnQualityCheck = findViewById(R.id.ButtonQualityCheck);
        mBtnAgingTest = findViewById(R.id.ButtonAgingTest);
        mBtnCalibration = findViewById(R.id.ButtonCalibration);
        mBtnASCalibration = findViewById(R.id.ButtonAfterSaleCalibration);
        mBtnCaliCheck.setOnClickListener(view -> do_cali_check());
        mBtnSnrTest.setOnClickListener(view -> do_snr_test());
        mBtnSensorCheck.setOnClickListener(view -> do_sensor_check());
        mBtnQualityCheck.setOnClickListener(view -> do_quality_check());
        mBtnAgingTest.setOnClickListener(view -> do_aging_test());
        mBtnCalibration.setOnClickListener(view -> do_calibration());
        mBtnASCalibration.setOnClickListener(view -> do_after_sale_calibration());

        ((TextView) findViewById(R.id.version_tv)).setText("version " + BuildConfig.BUILD_NUM);

        // Hidden after wiring; GONE also frees the space they would take in the layout.
        mBtnQualityCheck.setVisibility(View.GONE);
        mBtnAgingTest.setVisibility(View.GONE);
    }

    private void do_cali_check() {
        Log.d(TAG, "start CaliCheckActivity");
        startActivity(new Intent(this, CalibrationCheckActivity.class));
    }

    private void do_snr_test() {
        Log.d(TAG, "start SnrTestActivity");
        startActivity(new Intent(this, XiaomiSnrTestActivity.class));
    }

    private void do_sensor_check() {
        Log.d(TAG, "start SensorCheckActivity");
        Intent intent = new Intent(this, XiaomiSensorCheckActivity.class);
        // The auto calibration test flag is passed as false here and for calibration; after-sale
        // calibration sends no extra at all.
        intent.putExtra(JVFactoryTestManager.AUTO_CALI_TEST_FLAG, false);
        startActivity(intent);
    }

    private void do_quality_check() {
        Log.d(TAG, "start QualityCheckActivity");
        startActivity(new Intent(this, QualityCheckActivity.class));
    }

    private void do_aging_test() {
        Log.d(TAG, "start AgingTestActivity");
        startActivity(new Intent(this, AgingTestActivity.class));
    }

    private void do_calibration() {
        Log.d(TAG, "start CalibrationActivity");
        Intent intent = new Intent(this, XiaomiCalibrationActivity.class);
        intent.putExtra(JVFactoryTestManager.AUTO_CALI_TEST_FLAG, false);
        startActivity(intent);
    }

    private void do_after_sale_calibration() {
        Log.d(TAG, "start CalibrationActivity");
        Intent intent = new Intent(this, XiaomiAfterSalesCalibrationActivity.class);
        startActivity(intent);
    }

    private void checkAndRequirePermission() {
        int ret = 0;
        // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the OR
        // stays 0 only when all three are granted; a single denial makes ret -1.
        ret |= ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ret |= ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        ret |= ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        if (ret != PackageManager.PERMISSION_GRANTED) {
            // All three are requested together even when only one is missing; the platform does
            // not prompt again for those already granted.
            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            }, MY_PERMISSIONS_REQUEST_STORAGE_AND_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are only passed on to the superclass; nothing here reacts to a grant or a
        // denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request code given to requestPermissions and reported back in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE_AND_PHONE_STATE = 1;
}
