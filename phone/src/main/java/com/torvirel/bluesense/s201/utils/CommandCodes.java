package com.torvirel.bluesense.s201.utils;

/**
 * Fixed command frames for the head unit, [type][checksum][length][data], the checksum being the
 * low 8 bits of the sum of the other bytes.
 */
public class CommandCodes {
    public static final byte[] connectRequest = {0x00, 0x01, 0x01, 0x00};
    public static final byte[] disconnectCommand = {0x00, 0x02, 0x01, 0x01};
    // Media commands, type 17 with one data byte, as the audio screen builds them: 0 play,
    // 1 pause, 2 stop, 5 mute, 6 unmute.
    public static final byte[] playCommand = {0x11, 0x12, 0x01, 0x00};
    public static final byte[] pauseCommand = {0x11, 0x13, 0x01, 0x01};
    public static final byte[] stopCommand = {0x11, 0x14, 0x01, 0x02};
    public static final byte[] muteCommand = {0x11, 0x17, 0x01, 0x05};
    public static final byte[] unmuteCommand = {0x11, 0x18, 0x01, 0x06};
}
