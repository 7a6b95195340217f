/*
 * Selects the sensor-check configuration for BaseActivity by returning CONFIG_TYPE_SENSOR_CHECK
 * (2); everything else is inherited.
 */
package com.syrarix.fingerprint_factorytest;

import com.syrarix.fingerprint_factorytest.controller.ConfigData;

public class SensorCheckActivity extends BaseActivity{

    private static final String TAG = "SensorCheckActivity";

    @Override
    protected int getConfigType(){
        return ConfigData.CONFIG_TYPE_SENSOR_CHECK;
    }
}
