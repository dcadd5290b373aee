/*
 * On the way out, encrypt then encode turns JSON into a single Base64 string; on the way in,
 * decrypt then URLDecoder reverses it.
 */
package com.torvirel.bluesense.s201.greendreiveutils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The eco-drive service's payload encoding: the JSON text is URL-encoded as UTF-8 (encrypt) and
 * the bytes carried as Base64 (encode). decrypt undoes the Base64 and gives the URL-encoded bytes,
 * which callers and PayloadPostTask turn back into JSON with URLDecoder.
 */
public class PayloadEncoder {

    public byte[] encrypt(String text) throws UnsupportedEncodingException {
        // Example: {"a":1} becomes %7B%22a%22%3A1%7D before its bytes are taken.
        return URLEncoder.encode(text, "UTF-8").getBytes("UTF-8");
    }

    public byte[] decrypt(String encoded) {
        // Malformed Base64 input throws IllegalArgumentException.
        return Base64.decode(encoded, Base64.DEFAULT);
    }

    public static String encode(byte[] bytes) {
        // NO_WRAP keeps the output on one line, so it fits in a single form value.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
