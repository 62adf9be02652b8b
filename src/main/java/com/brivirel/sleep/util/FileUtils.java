/*
 * Streams data to and from files in 8 KB chunks. saveFile copies an input stream to a path, and
 * checkFileMd5 hashes a file and compares the hex digest.
 */
package com.brivirel.sleep.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 下载的音频存放目录
     */
    public static String getDirPath() {
        return AppFileConfig.getMediaFile().getAbsolutePath();
    }

    /**
     * 把输入流全部写入 path（覆盖原文件），写完关闭输入流
     */
    public static File saveFile(InputStream inputStream, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Both streams close on success or failure, including the caller's stream.
        // FileOutputStream truncates an existing file first.
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file;
    }

    /**
     * 文件的 MD5 与 md5 相同（不分大小写）时为 true；md5 为空或文件读不了时为 false
     */
    public static boolean checkFileMd5(String path, String md5) {
        if (md5 == null || md5.isEmpty()) {
            return false;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // %032x restores the leading zeros that BigInteger drops. A digest starting with byte
            // 0x0f would otherwise give only 31 hex characters.
            String fileMd5 = String.format("%032x", new BigInteger(1, digest.digest()));
            return fileMd5.equalsIgnoreCase(md5);
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }
}
