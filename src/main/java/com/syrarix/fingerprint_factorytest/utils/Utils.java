/*
 * Small device helpers: they read system properties or any command's output by running shell
 * commands through Runtime.exec, and check whether any activity can handle an intent. The command
 * helpers read only standard output and catch their own I/O errors.
 */
package com.syrarix.fingerprint_factorytest.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Runs getprop for the serial number and keeps the last non-empty output line. When none is
     * found or the command fails, the fixed string "jv666" is returned, so the result is never
     * empty.
     */
    public static String readSerialNo() {
        String result = "";
        try {
            Process process = Runtime.getRuntime().exec("getprop ro.serialno");
            InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
            BufferedReader localBufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                String line = localBufferedReader.readLine();
                if (line != null) {
                    Log.i(TAG, "Serial_Num = " + line);
                    if (!"".equals(line)) {
                        result = line;
                    }
                } else {
                    break;
                }
            }
            localBufferedReader.close();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null || TextUtils.isEmpty(result)) {
            result = "jv666";
        }
        Log.d(TAG, "deviceID:" + result);
        return result;
    }

    /**
     * Returns the property's first output line, the empty string if the command throws, or null if
     * the command prints nothing.
     */
    public static String readProp(String name) {
        String ssn = "";
        try {
            Process process = Runtime.getRuntime().exec("getprop " + name);
            InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
            BufferedReader  localBufferedReader = new BufferedReader(inputStreamReader);
            ssn = localBufferedReader.readLine();
            localBufferedReader.close();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ssn;
    }

    /**
     * True when at least one activity resolves for the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    /**
     * Collects all standard output in 1024-char reads until end of stream and returns it with line
     * breaks kept; returns null if starting or reading the process fails.
     */
    public static String shellExec(String command) {
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        try {
            process = runtime.exec(command);
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            char[] cs = new char[1024];
            int ix = 0;
            while ((ix = br.read(cs)) != -1) {
                buffer.append(cs, 0, ix);
            }
            br.close();
            process.destroy();
            Log.i("shell", "shellExec: " + buffer);
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
