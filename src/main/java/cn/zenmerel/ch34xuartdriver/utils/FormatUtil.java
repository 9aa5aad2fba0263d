package cn.zenmerel.ch34xuartdriver.utils;

public class FormatUtil {
    /**
     * The first length bytes as two lowercase hex digits each, separated by spaces.
     */
    public static String bytesToHexString(byte[] data, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(String.format("%02x ", data[i] & 0xff));
        }
        return builder.toString().trim();
    }
}
