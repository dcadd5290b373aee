// A plain stand-in for the car's head unit, the phone app's peer over Bluetooth RFCOMM: a host run has no
// car. On Robolectric's Bluetooth shadows it is the one device bonded to the phone's adapter; the socket the
// app opens to it (serial-port UUID; the shadows hand every caller the same socket) is its link. It answers
// the connect request 00 01 01 00 with the link confirmation 02 03 01 00, sends the frames it is given (hex,
// one frame a line) and records, as hex, every frame the app writes. Frames: [type][checksum][length][data].
package headunit;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class HeadUnit {
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final String CONNECT_REQUEST = "00 01 01 00", LINK_CONFIRMED = "02 03 01 00";

    public final BluetoothDevice device;
    /** The frames the app wrote, in order, as upper-case hex bytes split by spaces. */
    public final List<String> written = new CopyOnWriteArrayList<>();
    private final BluetoothSocket socket;

    /** Switches the adapter on and pairs the unit with it, as its only bonded device. */
    public HeadUnit(BluetoothAdapter adapter, String address) throws IOException {
        device = adapter.getRemoteDevice(address);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        Thread reader = new Thread(this::listen, "HeadUnit");
        reader.setDaemon(true);
        reader.start();
    }

    /** Whether the app holds the link open. */
    public boolean linked() {
        return socket.isConnected();
    }

    /** Sends frames, given as hex, one frame a line (spaces allowed). */
    public void send(String frames) throws IOException {
        OutputStream out = shadowOf(socket).getInputStreamFeeder();
        for (String line : frames.split("\n")) {
            String hex = line.replaceAll("\\s", "");
            byte[] frame = new byte[hex.length() / 2];
            for (int i = 0; i < frame.length; i++) {
                frame[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            out.write(frame);
        }
        out.flush();
    }

    /** Reads the app's frames; answers the connect request. */
    private void listen() {
        DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        while (true) {
            try {
                byte[] header = new byte[3];
                in.readFully(header);
                byte[] frame = new byte[3 + (header[2] & 0xFF)];
                System.arraycopy(header, 0, frame, 0, 3);
                in.readFully(frame, 3, frame.length - 3);
                StringBuilder hex = new StringBuilder();
                for (byte b : frame) {
                    hex.append(hex.length() > 0 ? " " : "").append(String.format("%02X", b & 0xFF));
                }
                written.add(hex.toString());
                if (CONNECT_REQUEST.equals(hex.toString())) {
                    send(LINK_CONFIRMED);
                }
            } catch (IOException e) {
                // a pipe calls itself broken once the thread that last wrote to it has ended (e.g. the
                // app's connect thread); the link is gone only when the app has closed it
                if (!linked()) {
                    return;
                }
            }
        }
    }
}
