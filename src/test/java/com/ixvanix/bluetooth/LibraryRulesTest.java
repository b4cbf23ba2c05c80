/*
 * Pins the library's wire-level rules with fixed inputs: the Qiniu token format, the packed
 * five-byte date, and big-endian unsigned byte conversions. Each test calls static helpers
 * directly, so none of them needs a device.
 */
package com.ixvanix.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixvanix.bluetooth.util.QinuiUtil;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilTime;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class LibraryRulesTest {

    @Test
    public void qiniuTokenIsAccessKeyAndUrlSafeHmacSha1() throws Exception {
        // RFC 2202 test case 2, and a signature whose Base64 needs the URL-safe alphabet.
        assertEquals("Jefe:7_zfauXrL6LSdBbV8YTfnCWafHk=",
                QinuiUtil.getQiniuToken("what do ya want for nothing?", "Jefe", "Jefe"));
        // Both expected tokens keep the trailing '=' padding, so the signature is compared with
        // its Base64 padding in place.
        assertEquals("ak:Q-FLd-aToibfChEW8lI7-ub7C_Y=",
                QinuiUtil.getQiniuToken("http://localhost:8089/qiniu/version.json?e=1700000000", "ak", "secret"));
    }

    @Test
    public void rawDateBytesRoundTrip() {
        Date date = new GregorianCalendar(2026, Calendar.DECEMBER, 15, 10, 30, 45).getTime();
        // December is stored as month 12. The first byte is 26 << 1 | 12 >> 3 = 0x35 and the
        // second is (12 & 7) << 5 | 15 = 0x8F, so the year and month share the first two bytes.
        byte[] raw = UtilTime.getRawDateData(date, UtilTime.RAW_DATE_DATA_FORMAT_YMDHMS);
        // (year - 2000) << 1 | month >> 3, then (month & 7) << 5 | day, hour, minute, second.
        assertArrayEquals(new byte[]{0x35, (byte) 0x8F, 10, 30, 45}, raw);
        // The GregorianCalendar constructor leaves the milliseconds at zero, so the decoded Date
        // must equal the original exactly.
        assertEquals(date, UtilTime.getDateByRawData(raw));
    }

    @Test
    public void wireValuesAreBigEndianAndUnsigned() {
        // Four bytes are read most significant first. The two-byte case below shows that a shorter
        // array is not sign-extended, because 0xFE stays in the high byte of a positive 0xFEDC.
        assertEquals(0x0102A0FF, Util.byteArrayToInt(new byte[]{1, 2, (byte) 0xA0, (byte) 0xFF}));
        assertEquals(0xFEDC, Util.byteArrayToInt(new byte[]{(byte) 0xFE, (byte) 0xDC}));
        // (byte) 200 is -56 as a Java byte, and the helper masks it back to 200.
        assertEquals(200, Util.byteToInt((byte) 200));
        assertEquals(72.5f, Util.byteArrayToFloat(Util.floatToByteArray(72.5f)), 0f);
        // Hex is upper case, two digits per byte, with no separator.
        assertEquals("FEDC22", Util.byteArrayToHexString(new byte[]{(byte) 0xFE, (byte) 0xDC, 0x22}));
    }
}
