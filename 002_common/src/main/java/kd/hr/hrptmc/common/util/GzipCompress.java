/*
 * Converts text to and from GZIP-compressed bytes and a prefixed Base64 string form. compress and
 * decompress work on raw bytes, using UTF-8 on both sides. compressToString and
 * decompressFromString wrap them and mark compressed text with GZIP_PREFIX, so decoding can tell
 * compressed strings from plain ones and pass plain ones through unchanged.
 */
package kd.hr.hrptmc.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;

public class GzipCompress {
    public static String GZIP_PREFIX = "GZIP:";

    public static byte[] compress(String originalString) {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             GZIPOutputStream gos = new GZIPOutputStream(bos);) {
            gos.write(originalString.getBytes(StandardCharsets.UTF_8));
            // finish writes the remaining compressed data and the GZIP trailer into bos; reading
            // bos before this would give an incomplete stream.
            gos.finish();

            return bos.toByteArray();
        } catch (Exception ex) {
            // Any failure, including a null input that fails at getBytes, is reported as a
            // KDBizException that does not carry the original cause.
            throw new KDBizException("compress fail");
        }
    }

    public static String decompress(byte[] compressedByte) {
        try (ByteArrayInputStream bis = new ByteArrayInputStream(compressedByte);
             GZIPInputStream gis = new GZIPInputStream(bis);
             ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ) {
            byte[] buffer = new byte[1024];
            int length = 0;
            // Reads in 1024-byte chunks until the stream signals end of data, then decodes the
            // collected bytes as UTF-8.
            while ((length = gis.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            return outputStream.toString("UTF-8");
        } catch (Exception ex) {
            throw new KDBizException("decompress fail");
        }
    }

    /**
     * compress originalString, falls back to originalString if compression fails
     *
     * @param originalString
     * @return compress string
     */
    public static String compressToString(String originalString) {
        if (HRStringUtils.isEmpty(originalString)) {
            return originalString;
        }
        byte[] compressedBytes = null;
        try {
            compressedBytes = compress(originalString);
        } catch (KDBizException exception) {
            // If compression fails, the input is returned unchanged, so the caller still gets a
            // string it can store.
            return originalString;
        }

        return GZIP_PREFIX
            + Base64.getEncoder().encodeToString(compressedBytes);
    }

    public static String decompressFromString(String compressedString) {
        // Input that lacks the prefix, such as text stored without compression, is returned as it
        // is.
        if (HRStringUtils.isEmpty(compressedString)
            || !compressedString.startsWith(GZIP_PREFIX)) {
            return compressedString;
        }

        compressedString = compressedString.substring(GZIP_PREFIX.length());
        byte[] compressedBytes = Base64.getDecoder().decode(compressedString);
        if (compressedBytes == null) {
            return null;
        }
        try {
            return decompress(compressedBytes);
        } catch (KDBizException exception) {
            return compressedString;
        }
    }
}
