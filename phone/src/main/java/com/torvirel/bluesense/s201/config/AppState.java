/*
 * Static holder, shared across screens, for connection and history flags, plus variant checks
 * derived on demand from a stored preference.
 */
package com.torvirel.bluesense.s201.config;

import com.torvirel.bluesense.s201.greendriveapp.AppController;
import com.torvirel.bluesense.s201.utils.AppUtils;

/**
 * The vehicle variant and the session flags the screens share. The variant comes from the
 * configuration byte the head unit reports ("vehicleconfiguration", e.g. "00000010"): 0 base,
 * 1 mid, 2 the climate variant, 3 the eco-sense variant. Base and mid show the audio footer, the
 * climate variant adds climate control and the eco-sense variant climate control and eco sense.
 * Before any configuration is stored no variant matches.
 */
public class AppState {
    /**
     * The constants are compared with the parsed configuration byte; any other value matches no
     * variant.
     */
    public static final int BASE = 0, MID = 1, CLIMATE = 2, ECO_SENSE = 3;

    /** Set while the head unit has confirmed the link; cleared when it drops. */
    public static boolean connected;
    /** Set while the home screen is started; the service forwards link events to it meanwhile. */
    public static boolean isHomeActive;
    /** Set when the user asked to connect from the home screen. */
    public static boolean connectRequested;
    /** 0 until a connect attempt has shown its progress message. */
    public static int connectionState;
    /** Set by a screen that closes after a disconnect, so the screens below it close too. */
    public static boolean disconnectPending;
    /** History frames of the batch being received, and whether a batch is pending. */
    public static int historyCount;
    public static boolean historyPending;
    /** Status text of the head unit, read before a disconnect request is built. */
    public static String status = "0";

    public static void setDisconnectPending(boolean pending) {
        disconnectPending = pending;
    }

    /**
     * Re-reads the preference at each call, so a newly stored configuration applies at once. Only
     * an 8-character string is parsed, and it is parsed as binary: "00000011" gives 3, the
     * eco-sense variant. The default "0" has length 1 and gives -1. An 8-character string with a
     * digit other than 0 or 1 makes parseInt throw NumberFormatException.
     */
    private static int variant() {
        String configuration = AppUtils.getPreference(AppController.getAppContext(), "vehicleconfiguration", "0");
        return configuration.length() == 8 ? Integer.parseInt(configuration, 2) : -1;
    }

    public static boolean isBaseVariant() {
        return variant() == BASE;
    }

    public static boolean isMidVariant() {
        return variant() == MID;
    }

    public static boolean isClimateVariant() {
        return variant() == CLIMATE;
    }

    public static boolean isEcoSenseVariant() {
        return variant() == ECO_SENSE;
    }

    /** Variants without climate control. */
    public static boolean isClimateDisabled() {
        // With no configuration stored, both checks are false, so climate counts as disabled.
        return !isClimateVariant() && !isEcoSenseVariant();
    }
}
