/*
 * Drives one factory test from its JSON config: the constructor loads the config for a test type
 * and keeps only the first version entry, whose category data answers title, icon, command and
 * parameter lookups. Result handlers then turn each command's output into display text.
 * Calibration results arrive as 'key:value;key:value' text and are split into two ordered maps,
 * while quality and aging results arrive as little-endian binary structs decoded by the inner
 * classes. Aging results accumulate pass and fail counters across calls until command 1026 resets
 * them, and clear() empties the maps but leaves those counters.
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

public class JVAutoFactoryTestController {

    private static final String TAG = "JVFactoryTestController";

    private LinkedHashMap<String, String> mReportData;
    private LinkedHashMap<String, String> mTestData;
    private ConfigData.VersionsBean mVersionData;
    private int mConfigType = 0;
    private int[] mAgingResult;

    private static final String DATA_ITEM_SEPARATOR = ";";
    private static final String DATA_KV_SEPARATOR = ":";

    /**
     * Throws if the config cannot be parsed; only versions.get(0) is used, so later version
     * entries in the file are ignored.
     */
    public JVAutoFactoryTestController(Context context, int configType){
        mConfigType = configType;
        ConfigData config = ConfigData.parse(context, configType);
        if(config == null){
            throw new RuntimeException("the format of config.json may be wrong");
        }
        mVersionData = config.versions.get(0);
        mTestData = new LinkedHashMap<>();
        mReportData = new LinkedHashMap<>();
        mAgingResult = new int[2];  // [0]PASS, [1]FAIL
    }

    /**
     * Clears collected key/value data between runs; the aging counters are not reset here.
     */
    public void clear(){
        mTestData.clear();
        mReportData.clear();
    }

    public int getIndexCount(){
        return mVersionData.category.count;
    }

    /**
     * category is bounded by count, not by icons.size(); index is not checked here, so an
     * out-of-range index fails with IndexOutOfBoundsException from List.get.
     */
    public int getIconIndex(int category, int index){
        if(category < 0 || category >= mVersionData.category.count){
            throw new RuntimeException(String.format("Parameter error. category:%d", category));
        }
        return mVersionData.category.icons.get(category).get(index);
    }

    public int getTitleIndex(int category){
        if(category < 0 || category >= mVersionData.category.titles.size()){
            throw new RuntimeException(String.format("Parameter error. category:%d", category));
        }
        return mVersionData.category.titles.get(category);
    }

    public List<Integer> getCommandIds(int category){
        if(category < 0 || category >= mVersionData.category.count){
            throw new RuntimeException(String.format("Parameter error. category:%d", category));
        }
        return mVersionData.category.cmds.get(category);
    }

    public int getConfigType() {
        return mConfigType;
    }

    /**
     * Returns a parameter block only when cmd is the configured needParamCmd and equals 12. For
     * example, needParamCmd 12 and cmd 12 give {1,0,0,0}; cmd 12 with needParamCmd 5, or any other
     * cmd, gives null.
     */
    public byte[] getCmdParam(int cmd){
        byte[] param = null;
        if(cmd == mVersionData.category.needParamCmd){
            switch (cmd){
                case 12:
                    param = new byte[4];
                    param[0] = 1;
                    break;
            }
        }
        return param;
    }

    /**
     * Builds a header such as '[CMD 5 : RET 0]' and appends the raw json text on a new line when
     * it is non-empty. The text is split into the maps only when it contains ';', so a single
     * 'a:1' is shown but not stored. For example, 'a:1;b:2' stores a=1 and b=2 in both maps.
     */
    public String handleCalibrationResult(int cmd, int ret, String json){
        String data = String.format("[CMD %d : RET %d]", cmd, ret);

        if(!TextUtils.isEmpty(json)){
            if(json.contains(DATA_ITEM_SEPARATOR)){
                String[] result = json.split(DATA_ITEM_SEPARATOR);
                for (String item : result) {
                    // Each item must contain ':'; when there are extra colons, only the text
                    // between the first and second colon is kept as the value. A repeated key
                    // overwrites its value but keeps its first insertion position.
                    String[] kv = item.split(DATA_KV_SEPARATOR);
                    String key = kv[0];
                    String value = kv[1];

                    mReportData.put(key, value);
                    Log.d(TAG," k = " + key + ", v = " + value);

                    mTestData.put(key, value);
                }
            }
            data = data + "\n" + json;
        }

        Log.d(TAG, "mReportData = " + mReportData);

        return data;
    }

    /**
     * Expects at least three key/value pairs: kv[1] is shown as the score, and kv[2] equal to 1
     * means PASS. For example, kv[1]=87 and kv[2]=1 give 'Quality Score: 87 PASS'. Only the score
     * is recorded in the report map.
     */
    public String handleQualityResult(int cmd, int ret, byte[] data){
        AncFactoryTestInfo result = new AncFactoryTestInfo(data);
        String content = "Quality Score: "+result.kv[1].value+" "+(result.kv[2].value==1 ? "PASS" : "FAIL");

        mReportData.put("QualityScore", ""+result.kv[1].value);
        return content;
    }

    /**
     * Command 1026 zeroes both counters and returns an empty string; any other command counts one
     * pass when result is 0 and one fail otherwise. For example, results 0, 0, 1 after a reset
     * give 'PASS:1 FAIL:0', 'PASS:2 FAIL:0', 'PASS:2 FAIL:1'. The data is parsed even for 1026, so
     * it needs at least 12 bytes.
     */
    public String handleAgingResult(int cmd, int ret, byte[] data){
        AncAgingTestInfo info = new AncAgingTestInfo(data);
        String content = "";
        if(cmd == 1026){
            Arrays.fill(mAgingResult, 0);
        }else{
            if(info.result == 0){
                mAgingResult[0] ++;
            }else{
                mAgingResult[1] ++;
            }
            content = "PASS:"+mAgingResult[0]+" FAIL:"+mAgingResult[1];
        }

        return content;
    }

    /**
     * Returns the live map, so later results and clear() change what the caller holds.
     */
    public Map<String, String> getTestData(){
        return mTestData;
    }

    /*
    * RESULT_STRUCT工测数据结构如下
    * data:
    * 0000 - 0003      ：   int result
    * 0004 - 0007      ：   int error_code
    * 0008 - 0011      ：   int kv_length
    * 0012 - ...       :    kv_length length
    * ...    - ...     ：   int data_length
    * ...    - data_length: data
    * */
    // 对应kv
    private class AncFactoryTestKeyValue {
        /**
         * Reads two little-endian ints from an 8-byte slice, key first and then value.
         */
        public AncFactoryTestKeyValue(byte[] data) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            key = buffer.getInt();
            value = buffer.getInt();
        }

        private int key;//属性名称
        private int value;//属性值
    }

    private class AncFactoryTestInfo {
        /**
         * Decodes sequentially: with kv_length 3 the pairs occupy bytes 12 to 35, data_length is
         * read at 36, and the data bytes start at 40. A buffer that is too short throws
         * BufferUnderflowException.
         */
        public AncFactoryTestInfo(byte[] data) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            result = buffer.getInt();
            error_code = buffer.getInt();
            kv_length = buffer.getInt();
            kv = new AncFactoryTestKeyValue[kv_length];
            for (int i = 0; i < this.kv_length; i++) {
                byte[] kv_one_data = new byte[8];
                buffer.get(kv_one_data);
                kv[i]=new AncFactoryTestKeyValue(kv_one_data);
            }
            data_length = buffer.getInt();
            this.data = new char[data_length];
            for (int i = 0; i < this.data_length; i++) {
                // Each byte is cast to char directly, so bytes above 0x7F become sign-extended
                // char values rather than decoded text.
                this.data[i] = (char) buffer.get();
            }

        }
        public int result;
        public int error_code;
        public AncFactoryTestKeyValue[] kv;
        public int kv_length;
        public int data_length;
        private char[] data;
    }

    /**
     *   struct ST_AGING_TEST_RESULT_STRUCT{
     *       uint32_t flag;
     *       uint32_t result; // 0-pass 1-fail
     *       uint32_t result_len;
     *   }
     */

    private class AncAgingTestInfo{
        public int flag;
        public int result;
        public int result_len;

        /**
         * Reads the three little-endian ints in struct order; only result is used by
         * handleAgingResult.
         */
        public AncAgingTestInfo(byte[] data){
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            flag = buffer.getInt();
            result = buffer.getInt();
            result_len = buffer.getInt();
        }

    }
}
