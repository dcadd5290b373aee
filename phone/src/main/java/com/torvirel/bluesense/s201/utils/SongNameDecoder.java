/*
 * Turns the data bytes of a song frame into a string, one char per byte.
 */
package com.torvirel.bluesense.s201.utils;

/**
 * The song name in a song frame (type 0x17, 64 bytes): one character per data byte after the
 * [type][checksum][length] header, the zero padding of the fixed-width field left out.
 */
public class SongNameDecoder {

    public static String decode(byte[] frame) {
        StringBuilder name = new StringBuilder();
        for (int i = 3; i < frame.length; i++) {
            // Zero bytes are skipped wherever they fall, not only at the end. & 0xFF maps each
            // byte to 0-255, so -23 becomes char 233.
            if (frame[i] != 0) {
                name.append((char) (frame[i] & 0xFF));
            }
        }
        return name.toString();
    }
}
