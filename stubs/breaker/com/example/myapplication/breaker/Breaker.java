// A plain stand-in for the CH34x USB adapter and the breaker behind it (a device, not rebuilt), for
// Robolectric: this is the breaker, a Modbus RTU slave at address 0x0a over a register table.
package com.example.myapplication.breaker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Breaker {
    public static final int ADDRESS = 0x0a;
    /** Register → 16-bit value; the caller fills it, writes (06, 16) change it. */
    public final int[] registers = new int[0x10000];
    /** Every frame addressed to it, as lowercase hex text, CRC included. */
    public final List<String> frames = Collections.synchronizedList(new ArrayList<>());
    public volatile int badCrc;
    /** When set it reads frames but never answers. */
    public volatile boolean silent;
    private byte[] line = new byte[0];

    /** Sets registers from reg on, one 16-bit value each. */
    public Breaker set(int reg, int... values) {
        for (int i = 0; i < values.length; i++) {
            registers[reg + i] = values[i] & 0xffff;
        }
        return this;
    }

    /** A 32-bit value over two registers, low word first. */
    public Breaker set32(int reg, long value) {
        return set(reg, (int) value, (int) (value >> 16));
    }

    /** Bytes from the serial line; returns the reply to a whole frame, or null. */
    public synchronized byte[] receive(byte[] bytes) {
        line = concat(line, bytes, bytes.length);
        if (line.length == 0 || (line[0] & 0xff) != ADDRESS) {
            line = new byte[0];    // not for this slave
            return null;
        }
        int need = line.length < 2 ? Integer.MAX_VALUE : line[1] != 0x10 ? 8
                : line.length < 7 ? Integer.MAX_VALUE : 9 + (line[6] & 0xff);
        if (line.length < need) {
            return null;
        }
        byte[] frame = Arrays.copyOf(line, need);
        line = new byte[0];
        frames.add(hex(frame));
        if (crc(frame, need - 2) != ((frame[need - 2] & 0xff) | (frame[need - 1] & 0xff) << 8)) {
            badCrc++;
            return null;
        }
        byte[] reply = answer(frame);
        return silent ? null : withCrc(reply);
    }

    private byte[] answer(byte[] f) {
        int fn = f[1], start = word(f, 2), count = fn == 6 ? 1 : word(f, 4);
        if (fn != 3 && fn != 6 && fn != 16) {
            return new byte[]{(byte) ADDRESS, (byte) (fn | 0x80), 1};
        }
        if (start + count > registers.length) {
            return new byte[]{(byte) ADDRESS, (byte) (fn | 0x80), 2};
        }
        if (fn == 6) {
            registers[start] = word(f, 4);
            return Arrays.copyOf(f, 6);
        }
        if (fn == 16) {
            for (int i = 0; i < count; i++) {
                registers[start + i] = word(f, 7 + 2 * i);
            }
            return Arrays.copyOf(f, 6);
        }
        byte[] r = new byte[3 + 2 * count];
        r[0] = (byte) ADDRESS;
        r[1] = 3;
        r[2] = (byte) (2 * count);
        for (int i = 0; i < count; i++) {
            r[3 + 2 * i] = (byte) (registers[start + i] >> 8);
            r[4 + 2 * i] = (byte) registers[start + i];
        }
        return r;
    }

    /** The reply this breaker would give now to reading count registers from start. */
    public byte[] readReply(int start, int count) {
        return withCrc(answer(new byte[]{(byte) ADDRESS, 3, (byte) (start >> 8), (byte) start,
                (byte) (count >> 8), (byte) count}));
    }

    /** CRC-16/MODBUS: start 0xffff, reflected polynomial 0xa001; sent low byte first. */
    public static int crc(byte[] b, int len) {
        int crc = 0xffff;
        for (int i = 0; i < len; i++) {
            crc ^= b[i] & 0xff;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xa001 : crc >>> 1;
            }
        }
        return crc;
    }

    public static byte[] withCrc(byte[] b) {
        int c = crc(b, b.length);
        return concat(b, new byte[]{(byte) c, (byte) (c >> 8)}, 2);
    }

    private static byte[] concat(byte[] a, byte[] b, int n) {
        byte[] r = Arrays.copyOf(a, a.length + n);
        System.arraycopy(b, 0, r, a.length, n);
        return r;
    }

    private static int word(byte[] b, int i) {
        return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff);
    }

    public static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
