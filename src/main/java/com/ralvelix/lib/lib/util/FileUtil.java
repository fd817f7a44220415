/*
 * Static file helpers: an MD5 hex digest of a file's contents and a readable size string with
 * binary units.
 */
package com.ralvelix.lib.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtil {

    /**
     * Returns null if the path is not a regular file or if opening, reading or hashing throws.
     */
    public static String getFileMD5(File file) {
        String value = null;
        try {
            if (file.isFile()) {
                byte[] buffer = new byte[1024];
                int len;
                MessageDigest digest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
                // Signum 1 makes the 16-byte digest a non-negative number, and %032x pads it with
                // leading zeros, so a digest starting with byte 0x0a still prints as 32 hex
                // characters beginning "0a".
                BigInteger bigInt = new BigInteger(1, digest.digest());
                value = String.format("%032x", bigInt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Divides by 1024 once per unit and returns at the first unit whose value is below 1, with two
     * decimals in the default locale. For example, 512 gives "512Byte", 1536 gives "1.50K" and
     * 1048576 gives "1.00M".
     */
    public static String formatFileSize(long fileByteSize) {
        String fileSizeString = "";
        if (fileByteSize > 0) {
            double fileKSize = (double)fileByteSize / 1024; //k
            if ((fileKSize < 1.0) && (fileKSize > 0.0)) {
                return fileByteSize + "Byte";
            }
            double fileMSize = fileKSize / 1024;
            if (fileMSize < 1.0) {
                fileSizeString = String.format("%.2f", fileKSize);
                return fileSizeString + "K";
            }
            double fileGSize = fileMSize / 1024;
            if (fileGSize < 1.0) {
                fileSizeString = String.format("%.2f", fileMSize);
                return fileSizeString + "M";
            }
            double fileTSize = fileGSize / 1024;
            if (fileTSize < 1.0) {
                fileSizeString = String.format("%.2f", fileGSize);
                return fileSizeString + "G";
            }
            fileSizeString = String.format("%.2f", fileTSize);
            return fileSizeString + "T";
        } else {
            // Zero and negative sizes both return "0K".
            return fileSizeString + "0K";
        }
    }
}
