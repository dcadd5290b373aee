/*
 * A single shared parser. parse takes a frame already turned into a '0'/'1' string, one character
 * per bit, and picks a branch by length alone: 512 characters for 64 bytes or 80 for 10 bytes. Any
 * other length stores nothing. Each value goes straight into preferences under its key, so a later
 * frame overwrites the earlier values the screens read.
 */
package com.torvirel.bluesense.s201.utils;

import android.content.Context;

/**
 * Stores the warning (type 0D, 64 bytes) and over-speed (type 06, 10 bytes) frames, given as bit
 * strings and told apart by length (the callers check the type), in the preferences the warning
 * screens read. Bit offsets count from the frame start,
 * so the data begins at bit 24, after [type][checksum][length].
 * <ul>
 * <li>0D: the whole frame as "warningalert"; data byte 0 (bits 24-32) the door flags as
 * "warningdoor", and "dooropen" "1" while any of them is set; data byte 1 (bits 32-40) as
 * "ServiceDue" ("00000001" = service due); bits 40-56 the distance-to-empty warning level, in
 * decimal, as "DTE"; and one flag per tyre (spare, rear left, rear right, front right, front
 * left) in the low five bits of bits 80-96 as "hightyrepress", of bits 96-112 as
 * "lowtyrepress" and of bits 112-128 as "HighTyreTemp".</li>
 * <li>06: bits 48-64 the over-speed limit, in decimal, as "OverSpeed" (the current speed, bits
 * 32-48, is stored by the screens as "OverSpeedint").</li>
 * </ul>
 */
public class PacketParser {
    public static final int WARNING_BITS = 512, OVER_SPEED_BITS = 80;
    public static final PacketParser instance = new PacketParser();

    public void parse(String frame, Context context) {
        if (frame.length() == WARNING_BITS) {
            String doors = frame.substring(24, 32);
            AppUtils.savePreference(context, "warningalert", frame);
            AppUtils.savePreference(context, "warningdoor", doors);
            // For example, doors "00000100" stores "1", and "00000000" stores "0".
            AppUtils.savePreference(context, "dooropen", doors.contains("1") ? "1" : "0");
            AppUtils.savePreference(context, "ServiceDue", frame.substring(32, 40));
            // Sixteen bits read as unsigned. For example, "0000000100000000" stores "256".
            AppUtils.savePreference(context, "DTE", String.valueOf(Integer.parseInt(frame.substring(40, 56), 2)));
            // substring(91, 96) is the last five bits of the 16-bit field starting at 80. The same
            // holds at 107 and 123 for the next two fields.
            AppUtils.savePreference(context, "hightyrepress", frame.substring(91, 96));
            AppUtils.savePreference(context, "lowtyrepress", frame.substring(107, 112));
            AppUtils.savePreference(context, "HighTyreTemp", frame.substring(123, 128));
        } else if (frame.length() == OVER_SPEED_BITS) {
            // Only the limit is read from this frame here.
            AppUtils.savePreference(context, "OverSpeed", String.valueOf(Integer.parseInt(frame.substring(48, 64), 2)));
        }
    }
}
