/*
 * Checks that compressToString marks its output with "GZIP:" and shortens repetitive text, and
 * that decompressFromString restores it. Text without the prefix passes through decompression
 * unchanged, and an empty string stays empty.
 */
package kd.hr.hrptmc.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GzipCompressTest {

    @Test
    void roundTripAndPlainText() {
        StringBuilder sb = new StringBuilder();
        // 500 near-identical segments make the input repetitive enough that the compressed form is
        // shorter.
        for (int i = 0; i < 500; i++) {
            sb.append("报表行").append(i).append(",salary=").append(i * 10).append(';');
        }
        String text = sb.toString();
        String packed = GzipCompress.compressToString(text);
        assertTrue(packed.startsWith("GZIP:"));
        assertTrue(packed.length() < text.length());
        assertEquals(text, GzipCompress.decompressFromString(packed));
        assertEquals("plain text", GzipCompress.decompressFromString("plain text"));
        assertEquals("", GzipCompress.compressToString(""));
    }
}
