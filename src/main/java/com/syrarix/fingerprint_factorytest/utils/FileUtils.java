/*
 * Static helpers for reading and writing small text and raw resource files and for deleting files
 * or directory trees. The read helpers decode with the platform default charset and close their
 * streams through closeIO, which swallows close errors. Failures are printed and reported through
 * return values rather than exceptions: null, an empty or partial result, or false.
 */
package com.syrarix.fingerprint_factorytest.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Null-tolerant close; an IOException from close is printed and not rethrown.
     */
    public static void closeIO(Closeable closealbe) {
        if (closealbe != null) {
            try {
                closealbe.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole raw resource into memory in 1024-byte chunks; returns null if reading fails.
     */
    public static byte[] readRaw(Context context, int rawId) {
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = context.getResources().openRawResource(rawId);
            byte[] buffer = new byte[1024];
            int len = 0;
            out = new ByteArrayOutputStream();
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException, since the success path returns inside the try.
        return null;
    }

    /**
     * Returns null when the file is missing. Lines are joined with their line breaks removed, so
     * "a\nb" comes back as "ab"; a read error returns whatever was read before it.
     */
    public static String readFile(String fileName) {
        File file = new File(fileName);
        StringBuilder result = new StringBuilder();
        if (!file.exists()) {
            Log.e(TAG, "file: " + fileName + " not exist!");
            return null;
        }
        FileInputStream inStream = null;
        InputStreamReader inReader = null;
        BufferedReader bReader = null;
        try {
            inStream = new FileInputStream(file);
            inReader = new InputStreamReader(inStream);
            bReader = new BufferedReader(inReader);
            String tmpStr = null;
            while ((tmpStr = bReader.readLine()) != null) {
                result.append(tmpStr);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeIO(bReader);
            closeIO(inReader);
            closeIO(inStream);
        }
        return result.toString();
    }

    /**
     * Appends rather than overwrites.
     */
    public static boolean saveStringToFile(String fileName, String string) {
        return saveStringToFile(fileName, string, true);
    }

    /**
     * Unlike readFile, a missing file yields an empty list rather than null, and each line is a
     * separate entry without its line break.
     */
    public static List<String> readFileLines(String fileName) {
        File file = new File(fileName);
        List<String> list = new ArrayList<>();
        if (!file.exists()) {
            Log.e(TAG, "file: " + fileName + " not exist!");
            return list;
        }
        FileInputStream inStream = null;
        InputStreamReader inReader = null;
        BufferedReader bReader = null;
        try {
            inStream = new FileInputStream(file);
            inReader = new InputStreamReader(inStream);
            bReader = new BufferedReader(inReader);
            String string = null;
            while ((string = bReader.readLine()) != null) {
                list.add(string);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeIO(bReader);
            closeIO(inReader);
            closeIO(inStream);
        }
        return list;
    }

    public static boolean saveStringToFile(String fileName, String string, boolean append) {
        File file = new File(fileName);
        // Missing parent directories are created first; if that fails the method returns false
        // before opening the file.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                return false;
            }
        }
        boolean ret = false;
        BufferedWriter writeBuffer = null;
        try {
            // The append flag chooses between adding to the end and truncating the file first.
            writeBuffer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file, append)));
            writeBuffer.write(string);
            writeBuffer.flush();
            ret = true;
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        } finally {
            closeIO(writeBuffer);
        }
        return ret;
    }

    /**
     * Always overwrites the file and does not create missing parent directories, so a path whose
     * directory is absent returns false.
     */
    public static boolean writeToFile(String filePath, String content) {
        FileWriter writer = null;
        try {
            File mylogFile = new File(filePath);
            writer = new FileWriter(mylogFile);
            writer.write(content);
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeIO(writer);
        }
        return false;
    }

    public static boolean deleteFile(String path) {
        return deleteFile(path, file -> true);
    }

    /**
     * A filter decides which entries are deleted; an entry it rejects is left in place but still
     * counts as success. The result is false for a missing path, an unlistable directory or any
     * failed deletion below it. Example: with a filter accepting only names ending in .log, a
     * directory holding a.log and b.txt loses a.log and keeps b.txt, and the directory itself is
     * kept because the filter rejects it.
     */
    public static boolean deleteFile(String path, FileFilter filter) {
        File file = new File(path);
        if (!file.exists()) {
            Log.d(TAG, "file:" + path + " not exist");
            return false;
        } else {
            boolean ret = true;
            if (file.isFile()) {
                if (filter != null && !filter.accept(file)) {
                    return true;
                }
                ret = file.delete();
                if (!ret) {
                     Log.d(TAG, "delete file failed:" + file.getAbsolutePath());
                }
            } else {
                // listFiles returns null when the directory cannot be listed, which is treated as
                // failure.
                File files[] = file.listFiles();
                if (files == null) {
                    return false;
                }
                for (File f : files) {
                    // Children are still visited after one fails; the &= keeps any failure in the
                    // final result.
                    ret &= deleteFile(f.getAbsolutePath(), filter);
                }
                // The directory itself is removed only when every child succeeded and the filter,
                // if any, accepts it.
                if (ret && (filter == null || filter.accept(file))) {
                    ret = file.delete();
                }
                Log.d(TAG, "delete dir:" + file.getAbsolutePath() + " ret:" + ret);
            }
            return ret;
        }
    }
}
