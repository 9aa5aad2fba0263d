/*
 * Checks ModbusUtils' CRC text and hex-to-decimal text conversion.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;

import com.example.myapplication.Utils.ModbusUtils;

import org.junit.Test;

public class ModbusUtilsTest {

    @Test
    public void crcIsModbusCrc16LowByteFirst() {
        // The CRC-16/MODBUS check value of "123456789" is 0x4b37.
        assertEquals("374b", ModbusUtils.getCRC("123456789".getBytes()));
    }

    @Test
    public void hexTextBecomesDecimalText() {
        assertEquals("500", ModbusUtils.hex16to10("01f4"));
        // Eight hex digits give 4294967295, which is beyond int range, so the result is not
        // limited to signed 32 bits.
        assertEquals("4294967295", ModbusUtils.hex16to10("ffffffff"));
    }
}
