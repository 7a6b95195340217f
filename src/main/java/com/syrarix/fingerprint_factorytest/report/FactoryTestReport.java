/*
 * Gathers factory test results as key/value pairs in one shared, insertion-ordered map and writes
 * them out as a small CSV file. Callers get the process-wide object through instance(), merge
 * results with addKeyValueTestRecord, then call storeKeyValueTestReport, which builds a header
 * line of keys and a line of values and hands it to saveReport. Each saved file is named by the
 * current time and goes under the report root created in the constructor. clear() starts a fresh
 * set of results.
 */
package com.syrarix.fingerprint_factorytest.report;

import android.content.Context;
import android.util.Log;

import com.syrarix.fingerprint_factorytest.BuildConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class FactoryTestReport {
    private static final String TAG = "FactoryTestReport";
    private String STORE_PATH = "FactoryTestReport";
    private LinkedHashMap<String, String> mKVMap;
    private String mRootPath = "";
    private static volatile FactoryTestReport sInstance = null;

    /**
     * Creates the report root directory, with any missing parents, if it is absent, and keeps its
     * absolute path for every later save.
     */
    public FactoryTestReport(Context context) {
        this.mKVMap = new LinkedHashMap<>();
        context.getExternalFilesDir("factory_test");
        File root = new File(BuildConfig.REPORT_ROOT);
        if (!root.exists()){
            root.mkdirs();
        }
        this.mRootPath = root.getAbsolutePath();
    }

    /**
     * Double-checked locking on the volatile field means only the first call builds the object;
     * the context passed to later calls is ignored.
     */
    public static FactoryTestReport instance(Context context) {
        if (sInstance == null) {
            synchronized (FactoryTestReport.class) {
                if (sInstance == null) {
                    sInstance = new FactoryTestReport(context);
                }
            }
        }
        return sInstance;
    }

    public boolean addKeyValueTestRecord(Map<String, String> kvMap) {
        // An entry whose key already exists replaces the value but keeps the key's original column
        // position.
        this.mKVMap.putAll(kvMap);
        return true;
    }

    public Map<String, String> getResultMap() {
        // Returns a copy, so callers cannot change the stored results through it.
        return new LinkedHashMap<>(this.mKVMap);
    }

    public String getRootPath() {
        return this.mRootPath;
    }

    public boolean storeKeyValueTestReport() {
        // Returns false and writes nothing when no results have been added.
        if (this.mKVMap == null || this.mKVMap.isEmpty()) {
            return false;
        }
        StringBuilder keySb = new StringBuilder();
        StringBuilder valSb = new StringBuilder();
        String separator = "";
        for (Map.Entry<String, String> entry : this.mKVMap.entrySet()) {
            // A comma goes before every key and value except the first, even when that one is
            // empty. For example, {a=1, b=2} gives "a,b\n1,2\n".
            keySb.append(separator).append(entry.getKey());
            // Commas inside a value become colons so the value stays in one column, e.g. "1,5" is
            // written as "1:5".
            String value = entry.getValue().replace(",", ":");
            valSb.append(separator).append(value);
            separator = ",";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(keySb).append("\n").append(valSb).append("\n");
        saveReport(sb.toString());
        return true;
    }

    private boolean saveReport(String data) {
        Log.d(TAG, "saveReport");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String dateTime = sdf.format(new Date());
        // The timestamp has one-second resolution and FileWriter truncates an existing file, so
        // two saves in the same second share one file holding only the later data.
        File file = new File(this.mRootPath, "ft_report_" + dateTime + ".csv");
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            Log.d(TAG, "saveReport write file to: " + file.getAbsolutePath());
            fileWriter = new FileWriter(file);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clear() {
        this.mKVMap = new LinkedHashMap<>();
    }

}
