package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Codec of the config and of the encoded payload fields: Base64 of UTF-8 text.
 */
public final class PayloadCodec {
    private PayloadCodec() {
    }

    public static String decode(String encoded) {
        return new String(Base64.decode(encoded.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
