/*
 * Turns a parsed configuration into the button layout of a factory test screen, and turns command
 * replies into display text and collected test values. The constructor loads the config for the
 * given type and keeps its first version, which the getters then read for category count, icons,
 * titles and command lists. The result handlers parse reply text or little-endian byte payloads
 * and store key/value pairs in two insertion-ordered maps. Pass and fail counters are kept across
 * aging replies. clear() empties both maps but leaves the aging counters, which only a start reply
 * resets.
 */
package com.syrarix.fingerprint_factorytest.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JVFactoryTestController {
    private static final String TAG = "JVFactoryTestController";
    private static final String DATA_KV_SEPARATOR = ":";
    private static final String DATA_ITEM_SEPARATOR = ";";
    /**
     * Only the first version entry of the config is kept, and every category lookup reads from it.
     */
    private ConfigData.VersionsBean mVersionData;
    /**
     * Values gathered across results and returned by getTestData; calibration writes the same
     * pairs here as into mReportData, and the quality handler adds QualityScore only here.
     */
    private LinkedHashMap<String, String> mTestData;
    private LinkedHashMap<String, String> mReportData;
    private int mConfigType;
    /**
     * Aging counters: index 0 counts passing replies and index 1 counts failing ones.
     */
    private int[] mAgingResult;

    public JVFactoryTestController(Context ctx, int type) {
        mConfigType = type;
        ConfigData configData = ConfigData.parse(ctx, type);
        // A null parse result is treated as a malformed config file and aborts construction.
        if (configData == null) {
            throw new RuntimeException("the format of config.json may be wrong");
        }
        mVersionData = configData.versions.get(0); //just use the first version as current test version
        mTestData = new LinkedHashMap<>();
        mReportData = new LinkedHashMap<>();
        mAgingResult = new int[2];
    }

    public void clear() {
        mTestData.clear();
        mReportData.clear();
    }

    public int getIndexCount() {
        return mVersionData.category.count;
    }

    /**
     * Only the category index is range-checked; an out-of-range button index fails inside the List
     * lookup with IndexOutOfBoundsException.
     */
    public int getIconIndex(int positionOfCategory, int positionOfButton) {
        if (positionOfCategory < 0 || positionOfCategory >= mVersionData.category.count) {
            throw new RuntimeException(String.format("Parameter error. category:%d", positionOfCategory));
        }

        return mVersionData.category.icons.get(positionOfCategory).get(positionOfButton);
    }

    public int getTitleIndex(int positionOfTitle) {
        // Titles are checked against their own list size, not against the category count.
        if (positionOfTitle < 0 || positionOfTitle >= mVersionData.category.titles.size()) {
            throw new RuntimeException(String.format("Parameter error. category:%d", positionOfTitle));
        }
        return mVersionData.category.titles.get(positionOfTitle);
    }

    public List<Integer> getCommandIds(int positionOfCategory) {
        if (positionOfCategory < 0 || positionOfCategory >= mVersionData.category.count) {
            throw new RuntimeException(String.format("Parameter error. category:%d", positionOfCategory));
        }

        return mVersionData.category.cmds.get(positionOfCategory);
    }

    public int getConfigType() {
        return mConfigType;
    }

    /**
     * Returns a parameter only when cmd equals both the config's needParamCmd and 0x0C: a 4-byte
     * array whose first byte is 1 and the rest zero. Every other command gets null.
     */
    public byte[] getCmdParam(int cmd) {
        byte[] param = null;
        if ((cmd == mVersionData.category.needParamCmd) && (cmd == 0x0C)) {
            param = new byte[4];
            param[0] = 1;
        }
        return param;
    }

    public String handleCalibrationResult(int cmd, int errCode, String resultJson) {
        // Reply text is split only when it contains ';'. For example "a:1;b:2" stores a=1 and b=2
        // in both maps, while a lone "a:1" is shown but not stored. Only the first two ':' parts
        // of an item are used, and a repeated key overwrites the earlier value.
        if ((!TextUtils.isEmpty(resultJson)) && resultJson.contains(DATA_ITEM_SEPARATOR)) {
            String[] items = resultJson.split(DATA_ITEM_SEPARATOR);
            for (String item : items) {
                String key = item.split(DATA_KV_SEPARATOR)[0];
                String value = item.split(DATA_KV_SEPARATOR)[1];
                mReportData.put(key,value);
                Log.d(TAG," k = " + key + ", v = " + value);
                mTestData.put(key, value);
            }
        }

        // The display text is built whether or not parsing happened; for example cmd 5 and errCode
        // 0 give "[CMD 5 : RET 0]", followed by the raw text on a new line when there is any.
        String outPut = String.format("[CMD %d : RET %d]", cmd, errCode) +
                (TextUtils.isEmpty(resultJson) ? "" : "\n" + resultJson);
        Log.d(TAG, "mReportData = " + mReportData);
        return outPut;
    }

    public String handleQualityResult(int cmd, int errCode, byte[] outData) {
        // The score is the value of the second key/value entry, and a value of 1 in the third
        // entry means PASS while anything else means FAIL. The payload must therefore carry at
        // least three entries.
        AncFactoryTestInfo data = new AncFactoryTestInfo(outData);
        String outPut = "Quality Score: " + data.kv[1].value + " " + (data.kv[2].value == 1 ? "PASS" : "FAIL");

        mTestData.put("QualityScore", "" + data.kv[1].value);

        return outPut;
    }

    // result template:
    //    PASS:n FAIL:m
    public String handleAgingResult(int cmd, int errCode, byte[] outData) {
        // The payload is decoded for every reply, so even the start reply must hold at least 12
        // bytes.
        AncAgingTestInfo data = new AncAgingTestInfo(outData);
        String outPut ="";
        // The start reply zeroes both counters and yields empty text; its decoded result is not
        // counted.
        if (cmd == 0x402) {// start aging
            Arrays.fill(mAgingResult, 0);
        } else {
            // A result of 0 counts as a pass and any other value as a fail; after two passes and
            // one fail the text is "PASS:2 FAIL:1".
            if (data.result == 0) {
                mAgingResult[0]++;// pass times
            } else {
                mAgingResult[1]++;// fail times
            }
            outPut = "PASS:" + mAgingResult[0] + " FAIL:" + mAgingResult[1];
        }
        return outPut;
    }

    public Map<String, String> getTestData() {
        // Returns the live field, not a copy, so later results and clear() show through to the
        // caller.
        return mTestData;
    }

    /**
     * Decodes a little-endian payload in order: result, error code and entry count as 32-bit ints,
     * that many 8-byte key/value entries, then a 32-bit length followed by that many bytes, each
     * cast to a char. A payload shorter than its own counts makes ByteBuffer throw
     * BufferUnderflowException.
     */
    private class AncFactoryTestInfo {
        public int result;
        public int error_code;
        public int kv_length;
        public int data_length;
        private char[] data;
        public AncFactoryTestKeyValue[] kv;

        public AncFactoryTestInfo(byte[] data) {
            ByteBuffer buf = ByteBuffer.wrap(data);
            buf.order(ByteOrder.LITTLE_ENDIAN);

            this.result = buf.getInt();
            this.error_code = buf.getInt();
            this.kv_length = buf.getInt();
            kv = new AncFactoryTestKeyValue[kv_length];
            for (int i = 0; i < kv_length; ++i) {
                byte[] kvData = new byte[8];
                buf.get(kvData);
                kv[i] = new AncFactoryTestKeyValue(kvData);
            }

            data_length = buf.getInt();
            this.data = new char[data_length];
            for (int i = 0; i < data_length; i++) {
                this.data[i] = (char) buf.get();
            }
        }
    }

    /**
     * One 8-byte entry: a little-endian int key followed by an int value.
     */
    private class AncFactoryTestKeyValue {
        private int key;
        private int value;

        public AncFactoryTestKeyValue(byte[] kvData) {
            ByteBuffer buf = ByteBuffer.wrap(kvData);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            this.key = buf.getInt();
            this.value = buf.getInt();
        }
    }

    /**
     * Reads only the first three little-endian ints (flag, result and result length); any bytes
     * after the first 12 are ignored.
     */
    private class AncAgingTestInfo {
        public int flag;
        public int result;
        public int result_len;

        public AncAgingTestInfo(byte[] data) {
            ByteBuffer buf = ByteBuffer.wrap(data);
            buf.order(ByteOrder.LITTLE_ENDIAN);

            this.flag = buf.getInt();
            this.result = buf.getInt();
            this.result_len = buf.getInt();
        }
    }
}
