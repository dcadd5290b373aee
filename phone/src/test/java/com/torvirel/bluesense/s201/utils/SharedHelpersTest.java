/*
 * Checks, on Robolectric, the byte and bit-string helpers, BluetoothWorker's frame reading, a live
 * link through BluetoothConnection to a shadow-bonded device, how PacketParser stores warning and
 * over-speed frames, and stored values with their defaults. Frames run type, checksum, length
 * byte, then that many data bytes, and the checksum is the low 8 bits of the sum of type, length
 * and data. setUp puts the application context into AppController before each test. The link test
 * polls and idles the main looper because connecting and frame delivery finish asynchronously.
 */
package com.torvirel.bluesense.s201.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The rules the shared helpers carry: frames, bit strings, frame reading and stored values. */
@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set before any helper runs: the save calls in the last test take no context, yet what
        // they store is read back through this one.
        AppController.appContext = context;
    }

    /**
     * Keeps only the low 8 bits of each int, so unsigned values such as 0xFF or 200 can be
     * written; (byte) 200 is -56.
     */
    private static byte[] bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        return data;
    }

    @Test
    public void commandFramesCarryTheLow8BitsOfTheSumAsChecksum() {
        // Arguments are type, length, then data: 3 + 1 + 8 = 12 = 0x0C, which goes second, ahead
        // of the length.
        assertArrayEquals(bytes(0x03, 0x0C, 0x01, 0x08), AppUtils.buildCommand(3, 1, 8));
        assertArrayEquals(bytes(0x03, 0x23, 0x01, 0x1F), AppUtils.buildCommand(3, 1, 31));
        assertArrayEquals(bytes(0x00, 0x01, 0x01, 0x00), AppUtils.buildCommand(0, 1, 0));
        assertArrayEquals(bytes(0x00, 0x02, 0x01, 0x01), AppUtils.buildCommand(0, 1, 1));
        // With two data bytes: 36 + 2 + 0 + 1 = 39.
        assertArrayEquals(bytes(36, 39, 2, 0, 1), AppUtils.buildCommand(36, 2, 0, 1));
        // 200 + 1 + 100 = 301, whose low 8 bits are 45
        assertArrayEquals(bytes(200, 45, 1, 100), AppUtils.buildCommand(200, 1, 100));
        assertEquals(45, DialogViewHelper.addParsedBinary(300, 2, 1));
    }

    @Test
    public void bitStringsAreEightCharactersPerByte() {
        assertEquals("00000101", AppUtils.toBinaryString(5));
        // 300 & 0xFF is 44, so only the low byte is written, padded to eight characters; -1 gives
        // eight ones.
        assertEquals("00101100", AppUtils.toBinaryString(300));
        assertEquals("11111111", AppUtils.toBinaryString(-1));
        assertEquals("000011011111111100000000", AppUtils.bytesToBinary(bytes(0x0D, 0xFF, 0x00)));
        // Turns the bit string back into the frame built above from (3, 1, 31).
        assertArrayEquals(bytes(0x03, 0x23, 0x01, 0x1F), AppUtils.binaryToBytes("00000011001000110000000100011111"));
        assertEquals("0A", AppUtils.byteToHex((byte) 10));
        // Eight bits a character: 01000001 is 65, 'A', and 01000010 is 66, 'B'; the all-zero byte
        // between them adds nothing to the text.
        assertEquals("AB", AppUtils.decodeVin("010000010000000001000010"));
        assertEquals(44, ConnectivityUtils.binaryToInt("00101100"));
        // An eight-character string with a leading 1 reads as two's complement (254 - 256 = -2); a
        // shorter one with a leading 0 reads as plain binary.
        assertEquals(-2, ConnectivityUtils.parseSignedBinary("11111110"));
        assertEquals(3, ConnectivityUtils.parseSignedBinary("011"));
    }

    @Test
    public void theWorkerReadsWholeFramesFromAStream() throws Exception {
        // Two whole frames and a stray tail: 02 03 01 00 has length 1, so 4 bytes; 06 0B 03 01 00
        // 01 has length 3, so 6 bytes; 04 05 ends before its length byte.
        InputStream in = new ByteArrayInputStream(bytes(0x02, 0x03, 0x01, 0x00, 0x06, 0x0B, 0x03, 1, 0, 1, 0x04, 0x05));
        assertArrayEquals(bytes(0x02, 0x03, 0x01, 0x00), BluetoothWorker.readFrame(in));
        assertArrayEquals(bytes(0x06, 0x0B, 0x03, 1, 0, 1), BluetoothWorker.readFrame(in));
        // a frame cut off by the end of the stream is not delivered
        assertNull(BluetoothWorker.readFrame(in));
    }

    @Test
    public void theLinkToThePairedUnitDeliversFramesOnTheMainThread() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothConnection.btAdapter = adapter;
        BluetoothDevice unit = adapter.getRemoteDevice("00:11:22:33:44:55");
        // connect is given no device, so the unit can be reached only as the adapter's one bonded
        // device.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(unit)));
        BluetoothConnection.getInstance().connect(context);
        // Connecting finishes on another thread; this waits at most 100 × 20 ms = 2 s.
        for (int i = 0; i < 100 && !AppUtils.isConnected(); i++) {
            Thread.sleep(20);
        }
        assertEquals(BluetoothConnection.STATE_CONNECTED, BluetoothConnection.getInstance().getState());

        final List<byte[]> frames = new ArrayList<>();
        // The worker reads the socket the connection opened and hands each whole frame to
        // frames::add.
        new BluetoothWorker(BluetoothConnection.socket, frames::add, context);
        ShadowBluetoothSocket link = shadowOf(BluetoothConnection.socket);
        // The second frame is split over two writes, 04 09 here and 01 04 below, so the worker has
        // to join them; its checksum is 4 + 1 + 4 = 9.
        link.getInputStreamFeeder().write(bytes(0x02, 0x03, 0x01, 0x00, 0x04, 0x09));
        link.getInputStreamFeeder().write(bytes(0x01, 0x04));
        for (int i = 0; i < 100 && frames.size() < 2; i++) {
            Thread.sleep(20);
            // Each pass idles the main looper so that frames the worker has posted there reach the
            // list.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(bytes(0x04, 0x09, 0x01, 0x04), frames.get(1));

        // sendBytes writes to the same socket, so its 4 bytes come out of the shadow's output
        // sink.
        AppUtils.sendBytes(AppUtils.buildCommand(3, 1, 8), context);
        byte[] sent = new byte[4];
        link.getOutputStreamSink().read(sent);
        assertArrayEquals(bytes(0x03, 0x0C, 0x01, 0x08), sent);
        // The connected flag is cleared at once, with no waiting.
        BluetoothConnection.getInstance().disconnect();
        assertFalse(AppUtils.isConnected());
    }

    @Test
    public void warningAndOverSpeedFramesAreStored() {
        // Zero bits to cut padding from; the warning frame below comes to 512 bits, 64 bytes.
        char[] bits = new char[512];
        java.util.Arrays.fill(bits, '0');
        // Type 13 (0x0D); bytes 3 and 4 are kept as bit strings, bytes 5-6 as the number 50, and
        // of each 16-bit tyre field only the last five characters: 0000000000010001 gives 10001.
        String frame = "00001101" + new String(bits, 8, 16)
                + "00000101" + "00000001" + "0000000000110010" + new String(bits, 56, 24)
                + "0000000000010001" + "0000000000000100" + "0000000000011111" + new String(bits, 128, 384);
        PacketParser.instance.parse(frame, context);
        // The whole frame is kept as received.
        assertEquals(frame, AppUtils.getPreference(context, "warningalert", "0"));
        assertEquals("00000101", AppUtils.getPreference(context, "warningdoor", "0"));
        assertEquals("1", AppUtils.getPreference(context, "dooropen", "0"));
        assertEquals("00000001", AppUtils.getPreference(context, "ServiceDue", "0"));
        assertEquals("50", AppUtils.getPreference(context, "DTE", "0"));
        assertEquals("10001", AppUtils.getPreference(context, "hightyrepress", "0"));
        assertEquals("00100", AppUtils.getPreference(context, "lowtyrepress", "0"));
        assertEquals("11111", AppUtils.getPreference(context, "HighTyreTemp", "0"));

        // Type 6 with length byte 7: after one data byte come three 16-bit fields, 80, 90 and 0,
        // and the second, 90, is stored.
        String overSpeed = "00000110" + "00000000" + "00000111" + "00000000" + "0000000001010000" + "0000000001011010" + "0000000000000000";
        PacketParser.instance.parse(overSpeed, context);
        assertEquals("90", AppUtils.getPreference(context, "OverSpeed", "0"));
    }

    @Test
    public void storedValuesAndTheirDefaults() {
        // Each getter returns its default while nothing is stored; Robolectric starts each test
        // with empty preferences.
        assertEquals("0", AppUtils.getPreference(context, "Accessmode", "0"));
        assertEquals(7, AppUtils.getIntPref(context, "audio_volume", 7));
        assertEquals(0.5f, AppUtils.getFloatPref(context, "set_temp", 0.5f), 0f);
        assertTrue(AppUtils.getBooleanPref(context, "dtsCenter", true));
        assertFalse(AppUtils.isTermsAccepted(context));
        assertFalse(AppState.isBaseVariant());

        AppUtils.savePreference("Accessmode", "1");
        AppUtils.saveInt("audio_volume", 12);
        AppUtils.saveBoolPref("dtsCenter", false);
        AppUtils.setGreenDriveTermsAccepted(context, true);
        AppUtils.savePreference("vehicleconfiguration", "00000010");
        assertEquals("1", AppUtils.getPreference(context, "Accessmode", "0"));
        assertEquals(12, AppUtils.getIntPref(context, "audio_volume", 7));
        assertFalse(AppUtils.getBooleanPref(context, "dtsCenter", true));
        // Even with a null context this reads true, so the flag set above is not looked up through
        // the argument.
        assertTrue(AppUtils.isTermsAccepted(null));
        // The variant checks follow the stored vehicleconfiguration: 00000010 counts as climate
        // and not eco-sense, and with nothing stored the base check was false.
        assertTrue(AppState.isClimateVariant());
        assertFalse(AppState.isEcoSenseVariant());
        // no link: nothing is sent and the head unit is not reported busy
        assertFalse(AppUtils.isConnected());
    }
}
