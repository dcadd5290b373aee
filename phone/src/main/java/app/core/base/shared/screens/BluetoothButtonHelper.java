/*
 * Keeps one screen's Bluetooth button in step with the vehicle link. processFrames takes each
 * frame twice: whole, as a 32-character binary string, and split into byte strings. It reacts to a
 * drop from the vehicle side or to a link status frame, updating the button's drawable and its
 * "Connected" or "Not Connected" tag. handleConnectionAction shows a confirmation dialog whose OK
 * either sends the disconnect command or leaves the screen. The status frame that follows a sent
 * disconnect is then handled by processFrames, provided the caller passes disconnectRequested as
 * true. Leaving the screen always goes through AppState.setDisconnectPending(true) and RESULT_OK.
 */
package app.core.base.shared.screens;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.CommandCodes;
import com.torvirel.bluesense.s201.utils.ToastHelper;

/**
 * The Bluetooth button of a screen with its own link control: its icon follows the link frames,
 * and a tap either offers to disconnect (while connected) or sends the user back to the home page,
 * where the link is made.
 */
public class BluetoothButtonHelper {

    /**
     * A 4-byte frame whose first and last bytes read "four" is the vehicle dropping the link: the
     * link closes and the screen finishes with RESULT_OK and the disconnect flag set, so the
     * screens on the way home close too. A link status frame with a valid
     * checksum (byte 1 = low 8 bits of the sum of the others) shows the button connected, or,
     * once a disconnect was asked for, closes the link and the screen.
     */
    public void processFrames(String[] frames, String frame, boolean disconnectRequested, View button, Activity activity) {
        // The reference byte patterns come from string resources, so they compare directly with
        // the frame's binary substrings.
        String four = activity.getString(R.string.four), two = activity.getString(R.string.two);
        // The drop frame is checked before the checksum, so it is acted on whatever its second
        // byte holds.
        if (frame.length() == 32 && frame.substring(0, 8).equalsIgnoreCase(four) && frame.substring(24, 32).equalsIgnoreCase(four)) {
            // connectionState -1 and AppState.connected false mark the link closed for the rest of
            // the app; connected is cleared after finish, which only schedules the close.
            BluetoothConnection.connectionState = -1;
            if (AppUtils.isConnected()) {
                BluetoothConnection.getInstance().disconnect();
            }
            ToastHelper.show(activity, activity.getString(R.string.disconnestedscorpio));
            button.setBackgroundResource(R.drawable.bluetooth);
            AppState.setDisconnectPending(true);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            AppState.connected = false;
            return;
        }
        // Sums every byte except the checksum byte. For example, frames 00000011, x, 00000001,
        // 00000100 give 3 + 1 + 4 = 8, so frames[1] must equal AppUtils.toBinaryString(8).
        int sum = Integer.parseInt(frames[0], 2);
        for (int i = 2; i < frames.length; i++) {
            sum += Integer.parseInt(frames[i], 2);
        }
        // Only a status frame passes this check: its first byte must match R.string.two and its
        // third R.string.one. Any other frame returns with the button unchanged.
        if (!frames[1].equals(AppUtils.toBinaryString(sum)) || frame.length() != 32 || !frame.substring(0, 8).equalsIgnoreCase(two)
                || !frame.substring(16, 24).equals(activity.getString(R.string.one))) {
            return;
        }
        String status = frame.substring(24, 32);
        // The last byte is the link status. Without a pending disconnect, only R.string.zero
        // changes the button, to connected.
        if (!disconnectRequested && status.equals(activity.getString(R.string.zero))) {
            button.setBackgroundResource(R.drawable.bluetooth_connected);
            button.setTag("Connected");
        } else if (disconnectRequested && (status.equals(two) || status.equals(activity.getString(R.string.zero)))) {
            button.setTag("Not Connected");
            ToastHelper.show(activity, activity.getString(R.string.disconnestedscorpio));
            BluetoothConnection.connectionState = -1;
            // When no link is open, the tag and toast still change, but the screen stays and the
            // icon is not reset.
            if (AppUtils.isConnected()) {
                BluetoothConnection.getInstance().disconnect();
                button.setBackgroundResource(R.drawable.bluetooth);
                AppState.setDisconnectPending(true);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

    /**
     * "Disconnect" asks "Proceed to Disconnect?" and on OK sends the disconnect command 00 02 01 01
     * (the head unit's reply then closes the screen). "Redirect" asks to go to the home page and on
     * OK finishes the screen with RESULT_OK, which closes the screens on the way there.
     */
    public void handleConnectionAction(final String action, final Activity activity) {
        // A new dialog is built on each call; both of its buttons dismiss it before acting.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.coustomalertdialog);
        TextView text = (TextView) dialog.findViewById(R.id.alertheader);
        // Any action other than "Disconnect" gets the redirect text and, on OK, the redirect path.
        text.setText("Disconnect".equals(action) ? "Proceed to Disconnect?"
                : "Please click the bluetooth button from home page. Redirect to home page?");
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if ("Disconnect".equals(action)) {
                    AppUtils.sendBytes(CommandCodes.disconnectCommand, activity.getApplicationContext());
                } else {
                    AppState.setDisconnectPending(true);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });
        ((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
