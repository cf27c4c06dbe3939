// Stand-in for javabase64 (it.sauronsoftware.base64.Base64), handing on to java.util.Base64:
// standard alphabet, no line breaks when encoding; line breaks are skipped when decoding and any
// other character outside the alphabet is an error (IllegalArgumentException).
package it.sauronsoftware.base64;

import java.io.ByteArrayOutputStream;

public class Base64 {
    public static byte[] encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encode(bytes);
    }

    public static byte[] decode(byte[] bytes) {
        ByteArrayOutputStream kept = new ByteArrayOutputStream(bytes.length);
        for (byte b : bytes) {
            if (b != '\r' && b != '\n') {
                kept.write(b);
            }
        }
        return java.util.Base64.getDecoder().decode(kept.toByteArray());
    }
}
