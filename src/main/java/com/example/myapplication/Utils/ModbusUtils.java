package com.example.myapplication.Utils;

/**
 * Modbus RTU helpers for the frames HomeActivity builds and parses as hex text.
 */
public class ModbusUtils {

    /**
     * CRC-16/MODBUS of the bytes (start 0xFFFF, reflected polynomial 0xA001) as four hex digits,
     * low byte first as it goes on the wire. For 0a 03 00 01 00 0a it gives "9576".
     */
    public static String getCRC(byte[] bytes) {
        int crc = 0xffff;
        for (byte b : bytes) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xa001 : crc >> 1;
            }
        }
        return String.format("%02x%02x", crc & 0xff, crc >> 8);
    }

    /**
     * Decimal text of a hex string of up to 8 digits, e.g. "01f4" gives "500".
     */
    public static String hex16to10(String hex) {
        return String.valueOf(Long.parseLong(hex, 16));
    }
}
