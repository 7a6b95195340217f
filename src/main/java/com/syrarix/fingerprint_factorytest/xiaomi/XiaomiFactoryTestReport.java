/*
 * Writes the parent's key-value test report as a short text file. saveTxtResult takes the parent's
 * result map, removes the version and chip id, and turns the model string into a sensor name with
 * checkSensor. It then parses the remaining entries shaped like four comma fields into items.
 * Finally it writes a fixed series of lines for five named items and returns whether the save to
 * result.txt under the report root succeeded.
 */
package com.syrarix.fingerprint_factorytest.xiaomi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syrarix.fingerprint_factorytest.report.FactoryTestReport;
import com.syrarix.fingerprint_factorytest.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class XiaomiFactoryTestReport extends FactoryTestReport {
    private static final String TAG = "XiaomiFactoryTestReport";

    public XiaomiFactoryTestReport(Context context) {
        super(context);
    }

    @Override
    public boolean storeKeyValueTestReport() {
        return saveTxtResult();
    }

    /**
     * The four known model codes are matched anywhere in the upper-cased text, in this order;
     * otherwise the text before the first underscore is used, so "ab12_v3" gives "AB12", and null
     * gives "JV_UNKNOWN".
     */
    public String checkSensor(String version) {
        String result;
        String vendor;
        if (version == null) {
            result = "JV_UNKNOWN";
            return result;
        }

        vendor = version.toUpperCase();
        if (vendor.contains("JV0301")) {
            result = "JV0301";
        } else if (vendor.contains("JV0307")) {
            result = "JV0307";
        } else if (vendor.contains("JV0104")) {
            result = "JV0104";
        } else if (vendor.contains("JV0101")) {
            result = "JV0101";
        } else {
            result = vendor.split("_")[0];
        }

        return result;
    }

    private boolean isInt(String value) {
        // Accepts an optional sign followed by digits, with no limit on length.
        return !TextUtils.isEmpty(value) && value.matches("([-+])?\\d+");
    }

    private boolean isTestItemResult(String value) {
        String[] array = value.split(",");
        // The value needs exactly four fields and only the first three are checked; split drops
        // trailing empty fields, so "5,0,20," has three and is rejected.
        boolean result = array.length == 4;
        if (!result) {
            return false;
        }
        return result && isInt(array[0]) && isInt(array[1]) && isInt(array[2]);
    }

    /**
     * Only the first three fields are parsed, and the fourth is ignored; callers check the shape
     * first with isTestItemResult.
     */
    private TestItemResult parseTestResult(String value) {
        String[] array = value.split(",");
        TestItemResult result = new TestItemResult();
        result.value = Integer.parseInt(array[0]);
        result.min = Integer.parseInt(array[1]);
        result.max = Integer.parseInt(array[2]);
        return result;
    }

    public boolean saveTxtResult() {
        Map<String, String> map = getResultMap();

        // Both keys are removed so the loop below does not scan them as test items.
        String sensor = checkSensor(map.remove("version_info"));
        String chipid = map.remove("chip_id");
        // Keeps the part before the first comma, so "1234,ab" gives "1234"; a missing id becomes
        // "UNKNOWN".
        chipid = chipid == null ? "UNKNOWN" : chipid.split(",")[0];

        Map<String, TestItemResult> mmi = new HashMap<>();
        for(String key : map.keySet()) {
            String value = map.get(key);
            TestItemResult result;
            // Entries that do not match the four-field shape are skipped without logging.
            if(value != null && isTestItemResult(value)) {
                result = parseTestResult(value);
                result.des = key;
                mmi.put(key, result);
                Log.e(TAG, key + ":" + result.value + "(" + result.min + "," + result.max + ")");
            }
        }

        TestItemResult result;
        StringBuilder builder = new StringBuilder();
        builder.append(sensor).append("\n");
        builder.append("Chip ID,").append(chipid).append("\n");
        builder.append("bad point number,");
        // A missing item writes -1, and the bracketed range is fixed text, not the parsed min and
        // max; for example "3,0,20,x" yields "bad point number,3(0,20)".
        result = mmi.get("light_defect_total");
        builder.append(result == null ? -1 : result.value);
        builder.append("(0,20)").append("\n");
        builder.append("Flesh TouchDiff,");
        result = mmi.get("screen_signal");
        builder.append(result == null ? -1 : result.value);
        builder.append("(-100,100)").append("\n");
        builder.append("scale,");
        result = mmi.get("line_pair_count");
        builder.append(result == null ? -1 : result.value);
        builder.append("(-0.15,0.15)").append("\n");
        builder.append("signal Noise,");
        result = mmi.get("tsnr_center_noise");
        builder.append(result == null ? -1 : result.value);
        builder.append("(0.8,1.2)").append("\n");
        builder.append("signal P2P,");
        result = mmi.get("snr_center_signal");
        builder.append(result == null ? -1 : result.value);
        builder.append("(0.9,1.1)").append("\n");
        Log.d(TAG, "mmi result:" + builder);

        String path = getRootPath() +  "/result.txt";

        return FileUtils.saveStringToFile(path, builder.toString(), false);
    }

    private static class TestItemResult {
        int value;
        int min;
        int max;
        String des;
    }
}
