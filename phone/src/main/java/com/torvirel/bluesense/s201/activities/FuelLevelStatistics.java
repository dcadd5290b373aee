/*
 * Displays fuel economy and distance to empty taken from frames received over the Bluetooth link,
 * and posts each shown value and its unit to data paths through AppController. Incoming bytes
 * reach onDataReceived, become a bit string on the UI thread and go to every handle* method in
 * turn. Each handler picks its frames by bit length and, mostly, by the first byte, then stores
 * fields in preferences, updates views, or closes the screen. onCreate and onResume read those
 * preferences back to redraw, so the last received values survive recreation. The static listener
 * must be set before recreateWorker builds a worker.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.PacketParser;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.DialogViewHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.util.ArrayList;

public class FuelLevelStatistics extends Activity
		implements View.OnClickListener, BluetoothWorker.DataListener
{
	/**
	 * Static fields are shared by every instance of this screen; isConnected and bluetoothButton
	 * are read and changed by handleResponse and the Bluetooth button listener.
	 */
	public static Button bluetoothButton;
	public static boolean isConnected;
	public static ArrayList<String> lv;
	public static BluetoothWorker.DataListener listener;

	//Receive the CRC and data wherein CRC needs to be validated
	public String crcValue;
	public String frameData;
	public String fuelWholeBits;
	public String fuelEconomy;
	public String fuelDecimalBits;
	public String savedFuelEconomy;
	public String fuelTripData;
	public String vehicleConfig;
	public String savedDistanceToEmpty;
	public String fuelFlag;
	public String unitPref;
	public byte[] send_data;
	public Button settingsButton;
	public Button infoButton;
	public Button settingsButtonRef;
	public String ipodData;
	public String usbData;
	public String auxData;
	public String btAudioData;
	public String tunerData;
	public String cdData;
	public String vehicle_spec;
	public BroadcastReceiver receiver;
	public int checksum;
	public int distancetoempty;
	public ProgressBar progressBar;
	public TextView titleView;
	public TextView fuelDataView;
	public TextView distanceView;
	public Button infoButtonRef;
	public BluetoothWorker worker;
	/**
	 * Most sizes below are compared with the bit string's length, so 32 means a four-byte frame.
	 * resp (20) and length_C (18) are compared with the raw byte array instead.
	 */
	public int frameLength = 32;
	public int keyone = 1;
	public int keytwo = 1;
	public int shortFrameLength = 80;
	public int length = 10;
	public int length_B = 40;
	public int length_C = 18;
	public int dataBLe_ST = 120;
	public int climateLen = 192;
	public int len_station = 504;
	public int len_station_A = 24;
	public int len_station_FM = 136;
	public int resp = 20;
	public int DTE_LENGTH = 512;
	public int response_Len = 424;
	public int mediaLen = 120;
	public PacketParser mPacketParser = new PacketParser();

	public static final String FINISH_ACTIVITY = "finish_activity";
	public static final String RECREATE_ACTIVITY = "recreate_fuel_activity";

	/**
	 * Handles the disconnect request and the connection status frames after validating the CRC.
	 *
	 * @param st  - the frame split into bytes of 8 bits
	 * @param val - complete binary frame received from the vehicle bus
	 */
	public final void handleResponse(String[] st, String val) {
		// A 32-bit frame whose first and fourth bytes both match R.string.four ends the session
		// here, before any CRC check; the method still goes on to the CRC code afterwards.
		if (val.substring(0, 8)
				.equalsIgnoreCase(getResources().getString(R.string.four)) && val.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.four)) && val.length() == frameLength)
		{
			BluetoothConnection.connectionState = -1;
			if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {

				BluetoothConnection.getInstance().disconnect();
			} else {
				BluetoothConnection.connectionState = -1;
			}
			ToastHelper.show(this, getString(R.string.disconnestedscorpio));
			AppState.setDisconnectPending(true);
			setResult(RESULT_OK);
			finish();
			AppState.connected = false;

		}
		// Byte 0 is the data byte and byte 1 the received CRC; the sum covers byte 0 and bytes 2
		// onward, so the CRC byte never adds to itself.
		frameData = st[0];
		crcValue = st[1];
		checksum = 0;
		// The loop's step comes from the value DialogViewHelper.logAndAdd returns, not from a
		// plain index++.
		for (int index = 2; index < st.length; index = DialogViewHelper.logAndAdd(
				DialogViewHelper.newBuilder("Result Value:::::"), checksum, "Acme IVI::::", index, 1)) {
			DialogViewHelper.logValue(DialogViewHelper.newBuilder("Result Firest Value:::::"), checksum,
					"Acme IVI::::");
			checksum += Integer.parseInt(st[index], 2);
		}
		checksum += Integer.parseInt(frameData, 2);
		String IntegerToBinary = AppUtils.toBinaryString(checksum);

		StringBuilder builder = DialogViewHelper.newBuilder("REceived CRC length::::::");
		if (DialogViewHelper.logLength(crcValue, builder, "Acme IVI::::", IntegerToBinary) > 8) {

			// Keeps only the last eight binary digits. For example, a sum of 300 written as
			// 100101100 is compared as 00101100, which is 44, or 300 mod 256.
			IntegerToBinary = IntegerToBinary.substring(
					IntegerToBinary.length() - 8,
					IntegerToBinary.length());

			DialogViewHelper.logPair(DialogViewHelper.newBuilder("REceived CRC String::::::"), crcValue,
					"Calculated CRC String::", IntegerToBinary, "Acme IVI::::");
		}

		// Status frames are acted on only when the computed and received CRC strings match,
		// ignoring case.
		if (crcValue.equalsIgnoreCase(IntegerToBinary)) {
			Log.i("Acme IVI::::", "Respnse is TRUE:::");
			//Received data status
			if (!isConnected && val.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two)) && val.length() == frameLength && val.substring(24, 32).equals(getResources().getString(R.string.zero))) {

				// Byte 2 carries the status; a value matching R.string.one with byte 3 matching
				// zero marks the link as connected.
				String bluetoothStatus = val.substring(16, 24);

				if (bluetoothStatus.equals(getResources().getString(R.string.one))) {
					bluetoothButton.setTag("Connected");
					isConnected = true;
				}
			} else if (isConnected && val.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two)) && val.length() == frameLength && (val.substring(24, 32).equals(getResources().getString(R.string.two)) || val.substring(24, 32).equals(getResources().getString(R.string.zero))) && val.substring(16, 24).equals(getResources().getString(R.string.one))) {
				ToastHelper.show(this, getString(R.string.disconnestedscorpio));
				BluetoothConnection.connectionState = -1;
				bluetoothButton.setTag("Not Connected");
				if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
					BluetoothConnection.getInstance().disconnect();
					isConnected = false;

					AppState.setDisconnectPending(true);
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}

	/**
	 * Fuel frames are 20 bytes long and have a type byte matching R.string.ten. Byte 4 holds the
	 * whole part of the economy, byte 6 the decimal part, and bits 64 to 80 a 16-bit distance to
	 * empty.
	 */
	public final void handleFuelData(String val, byte[] data) {
		if (data.length == resp && val.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.ten))) {
			// The whole frame is saved under "fuel", which onCreate and onResume read back as fuelFlag.
			AppUtils.savePreference("fuel", val);
			fuelTripData = val.substring(32, 56);
			int FUEL_WHOLE = 0, FUEL_DECIMAL = 0;
			fuelWholeBits = fuelTripData.substring(0, 8);
			fuelDecimalBits = fuelTripData.substring(16, 24);
			FUEL_WHOLE = Integer.parseInt(fuelWholeBits, 2);
			FUEL_DECIMAL = Integer.parseInt(fuelDecimalBits, 2);

			// The two parts are joined with a dot and no padding, so whole 12 with decimal 5 gives
			// "12.5".
			fuelEconomy = new StringBuilder().append(FUEL_WHOLE).append(".").append(FUEL_DECIMAL).toString();
			String dteValue = val.substring(64, 80);
			// Example: the bits 0000000100101100 give a distance of 300.
			distancetoempty = Integer.parseInt(dteValue, 2);

			AppUtils.savePreference("iDecimalDTE", Integer.toString(distancetoempty));
			AppUtils.savePreference("mStrFinalaverageFuelEconomy", fuelEconomy);
			AppUtils.savePreference("iDecimalVAlueDTE", Integer.toString(distancetoempty));
			String accessMode = "0";
			// Unit "0" chooses kmpl and km; any other stored unit chooses Mpg and mi. Both the
			// view text and the posted payload use the same unit.
			if (AppUtils.getPreference(FuelLevelStatistics.this, "unitt", "0")      // if the distance to empty is in kms
					.equalsIgnoreCase(getResources().getString(R.string.zeroClimateInfo))) {
				if (fuelEconomy.length() >= 2) {
					String strFuel = fuelEconomy + " " + getResources().getString(R.string.kmpl);
					fuelDataView.setText(strFuel);
					sendRouteSummary(fuelEconomy, getResources().getString(R.string.kmpl));
				}
				String kmetre = Integer.toString(distancetoempty) + " " + getResources().getString(R.string.kmeter);
				distanceView.setText(kmetre);
				int data3 = distancetoempty;
				String value = Integer.toString(data3);
				sendMetaDataEnvelope(value, getResources().getString(R.string.kmeter));
			} else {
				if (fuelEconomy.length() >= 2) {
					String strFuel = fuelEconomy + " " + "Mpg";
					fuelDataView.setText(strFuel);
					sendRouteSummary(fuelEconomy, "Mpg");
				}

				String kmetre = Integer.toString(distancetoempty) + " " + "mi";
				distanceView.setText(kmetre);
				int data3 = distancetoempty;
				String value = Integer.toString(data3);
				sendMetaDataEnvelope(value, "mi");
			}

			// With a maximum of 1000, the bar shows the distance as a share of 1000; larger values
			// fill it.
			progressBar.setMax(1000);

			progressBar.setProgress(distancetoempty);
			// Uses the tire frame saved earlier by handleSensorData or handleTiretronics. A frame
			// arriving in the same onDataReceived call is stored only after this handler has run.
			String tiretronics = AppUtils.getPreference(this, "tiretronics", null);        //gets the value
			if (tiretronics != null) {
				String tyre_FL = tiretronics.substring(72, 104);
				String tyre_FR = tiretronics.substring(152, 184);
				String tyre_RL = tiretronics.substring(192, 224);
				String tyre_RR = tiretronics.substring(272, 304);
				// Reads back the distance saved a few lines above, so here it equals
				// distancetoempty.
				String dte_value = AppUtils.getPreference(this, "iDecimalDTE", "0");
				// Of each 32-bit tire field, only characters 1 to 15 are passed to extractBits;
				// the first bit is skipped.
				String fl = tyre_FL.substring(1, 16);
				String rl = tyre_RL.substring(1, 16);
				String fr = tyre_FR.substring(1, 16);
				String rr = tyre_RR.substring(1, 16);

				final String FL = DialogViewHelper.extractBits(fl, DialogViewHelper.newBuilder(""));
				final String FR = DialogViewHelper.extractBits(fr, DialogViewHelper.newBuilder(""));
				final String RL = DialogViewHelper.extractBits(rl, DialogViewHelper.newBuilder(""));
				final String RR = DialogViewHelper.extractBits(rr, DialogViewHelper.newBuilder(""));
				int dTe_Value = Integer.parseInt(dte_value);

				// Front tires at 40, rear at 0 and a distance of 0 together are taken as accessory
				// mode. The screen then closes and "Accessmode" is saved as "1"; otherwise it is
				// saved as "0".
				if ((Integer.parseInt(FL) == 40) && (Integer.parseInt(FR) == 40) && (Integer.parseInt(RL) == 0) && (Integer.parseInt(RR) == 0) && dTe_Value == 0) {
					AppState.setDisconnectPending(true);
					setResult(RESULT_OK);
					finish();
					ToastHelper.show(this, getString(R.string.toast_accessory_mode));
					accessMode = "1";
				}
				AppUtils.savePreference("Accessmode", accessMode);
			}
		}
	}

	public final void handleUnitChange(String bitData, byte[] data) {
		String data1;
		// Selected by length alone, with no type byte. Any 40-bit frame sets the unit from its
		// byte 4.
		if (bitData.length() == length_B) {
			data1 = bitData.substring(32, 40);

			// The inner check repeats the outer one, so unit "0" always takes this branch.
			if (data1.equals(getString(R.string.zero))) {
				if (data1.equalsIgnoreCase(getString(R.string.zero))) {
					AppUtils.savePreference("unitt", "0");

					// With no fuel frame yet, fuelEconomy becomes the one-character "0". The
					// length check below then leaves the metric fuel text unchanged, while the
					// distance is still shown.
					if (fuelEconomy == null) {
						fuelEconomy = "0";
					}
					if (fuelEconomy.length() >= 2) {
						String strFuel = fuelEconomy + " " + getResources().getString(R.string.kmpl);
						fuelDataView.setText(strFuel);
						sendRouteSummary(fuelEconomy, getResources().getString(R.string.kmpl));
					}
					String kmetre = Integer.toString(distancetoempty) + " " + getResources().getString(R.string.kmeter);
					distanceView.setText(kmetre);

					int data3 = distancetoempty;
					String value = Integer.toString(data3);
					sendMetaDataEnvelope(value, getResources().getString(R.string.kmeter));

				}
			} else {
				// Any non-zero unit byte selects miles; this branch sets the fuel text without a
				// length check, so it can show "0 Mpg".
				AppUtils.savePreference("unitt", "1");
				if (fuelEconomy == null) {
					fuelEconomy = "0";
				}
				String strFuel = fuelEconomy + " Mpg";
				fuelDataView.setText(strFuel);
				String kmetre = Integer.toString(distancetoempty) + " mi";
				distanceView.setText(kmetre);
				sendRouteSummary(fuelEconomy, "Mpg");
				int data3 = distancetoempty;
				String value = Integer.toString(data3);
				sendMetaDataEnvelope(value, "mi");
			}
			// "unitk" is set to "1" whenever a 40-bit frame arrives, whatever unit it carries.
			AppUtils.savePreference("unitk", "1");
		}

		// Any 18-byte frame, whatever its content, is stored as bits under this key.
		if (data.length == length_C) {
			AppUtils.savePreference("secondplayvolumestatusmedia", AppUtils.bytesToBinary(data));
		}

	}

	@Override
	public void onClick(View view)        // Handling the click event on the info and settings buttons
	{
		// Every click is reported to AppUtils.onUserAction before it is routed.
		AppUtils.onUserAction();
		switch (view.getId())

		{
			case R.id.info:
				AppController.openHome(this);
				break;

			case R.id.settings:
				// Settings opens Menu with request code 111 unless the stored configuration equals
				// "00000000". The default "0" from onCreate lets Menu open.
				if (!"00000000".equalsIgnoreCase(vehicleConfig) || vehicleConfig == "0") {
					Intent in = new Intent(this, Menu.class);
					startActivityForResult(in, 111);

				} else {
					ToastHelper.showMessage("Feature Not Available");
				}

				break;

		}


	}

	/**
	 * Each call builds a fresh BluetoothWorker from the static socket and the static listener.
	 * onCreate and onResume set listener to this first, so the worker reports to the current
	 * instance.
	 */
	public final void recreateWorker() {
		if (worker == null) {
			worker = new BluetoothWorker(BluetoothConnection.socket, listener, this);
		} else {
			worker = null;
			worker = new BluetoothWorker(BluetoothConnection.socket, listener, this);
		}
	}

	public final void handleMediaData(String val) {
		// Media status frames are 120 bits long with a type byte matching R.string.nineteen. Bytes
		// 4, 6, 8, 10, 12 and 14 are each saved under their own key, and the whole frame is saved
		// too.
		if (val.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.nineteen))
				&& val.length() == mediaLen)
		{
			String ipod = "IpodData";
			ipodData = val.substring(32, 40);
			AppUtils.savePreference(ipod, ipodData);

			String usb = "UsbData";
			usbData = val.substring(48, 56);
			AppUtils.savePreference(usb, usbData);

			String aux = "AuxData";
			auxData = val.substring(64, 72);
			AppUtils.savePreference(aux, auxData);

			String audio = "btAudioData";
			btAudioData = val.substring(80, 88);
			AppUtils.savePreference(audio, btAudioData);

			String tuner = "TunerData";
			tunerData = val.substring(96, 104);
			AppUtils.savePreference(tuner, tunerData);

			String cd = "CdData";
			cdData = val.substring(112, 120);
			AppUtils.savePreference(cd, cdData);

			String media = "firststatusmedia";
			AppUtils.savePreference(media, val);

		}
	}

	/**
	 * Builds a payload from the distance value, "@" and the unit with buildFileName, then posts
	 * its bytes to the distance-to-empty path.
	 */
	public final void sendMetaDataEnvelope(String text1, String text2) {
		String payload = DialogViewHelper.buildFileName(text1, "@", text2);
		Log.i("dataapp", "dataapp" + payload);
		AppController.getInstance().postData("/xuv_500_wear_fuel_distance_to_empty_data_change", payload.getBytes());
	}

	/**
	 * Same payload scheme as sendMetaDataEnvelope, posted to the fuel economy path.
	 */
	public final void sendRouteSummary(String text1, String text2) {
		String payload = DialogViewHelper.buildFileName(text1, "@", text2);
		AppController.getInstance().postData("/xuv_500_wear_fuel_economy_data_change", payload.getBytes());
	}

	@Override
	public void onDataReceived(final byte[] data)        //this is called when data is received
	{
		// The worker calls this off the UI thread; runOnUiThread is needed because the handlers
		// touch views and may finish the activity.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (data.length > 0) {
						String val = AppUtils.bytesToBinary(data);
						// split the frame into bytes of 8 bits
						String[] split = new String[val.length() / 8];
						int index = 0;
						int end;
						for (int start = 0; start < val.length(); start = end) {
							end = start + 8;
							split[index] = val.substring(start, end);
							index++;
						}
						// Every handler sees every frame and filters by itself, and the order
						// matters. handleResponse runs last, so a disconnect frame finishes the
						// screen only after the stores above are done.
						handleFuelData(val, data);
						handleSensorData(val);
						handleUnitChange(val, data);
						handleTiretronics(val);
						handleAccessoryMode(val);

						// Any 120-bit frame is stored here regardless of its type byte;
						// handleMediaData later also splits frames of the media type.
						if ((val.length() == dataBLe_ST)) {
							String media = "firststatusmedia";
							AppUtils.savePreference(media, val);

						}
						if (val.length() == len_station) {
							AppUtils.savePreference("ststionlist", val);
						}
						if (val.length() == len_station_FM) {
							String fm = "fmfreq";
							AppUtils.savePreference(fm, val);
						}

						handleMediaData(val);

						handleResponse(split, val);
					}
				} catch (Exception e) //if any errors
				{
					// Any exception, such as substring on a frame shorter than 8 bits, skips the
					// remaining handlers for that frame only. The variant logging below still
					// runs.
					e.printStackTrace();
				}

				// If both variant checks are true, the later one wins and vehicle_spec is "High
				// Plus".
				if (AppState.isMidVariant()) {
					vehicle_spec = "Mid";
				}
				if (AppState.isEcoSenseVariant()) {
					vehicle_spec = "High Plus";
				}
				Log.i("vehicle_spec", DialogViewHelper.newBuilder("vehicle_spec").append(vehicle_spec).toString());

				// The variant string is posted only when this callback runs after the activity has
				// been destroyed.
				if (isDestroyed()) {
					String spec = vehicle_spec;
					Log.i("pathaction", "pathaction/xuv_321_wear_home_page_control" + spec);
					AppController.getInstance().
							postData("/xuv_321_wear_home_page_control",
									spec
											.getBytes());
				}

			}
		});
	}

	/**
	 * Handles the accessory mode signal reception. Acknowledges accessory mode
	 * ON/OFF command.
	 *
	 * @param bitData - complete binary frame received from the vehicle bus
	 */
	public final void handleAccessoryMode(String bitData) {
		// A 32-bit frame with a type byte matching R.string.seven sets accessory mode on (byte 3
		// matching two, with a toast) or off (byte 3 matching one).
		if (bitData.length() == 32 && bitData.substring(0, 8)
				.equalsIgnoreCase(getResources().getString(R.string.seven))
				&& bitData.substring(24, 32)
				.equalsIgnoreCase(getResources().getString(R.string.two))) {
			ToastHelper.show(this, getString(R.string.toast_accessory_mode));
			AppUtils.savePreference("Accessmode", "1");
		}

		if (bitData.length() == 32 && bitData.substring(0, 8)
				.equalsIgnoreCase(getResources().getString(R.string.seven))
				&& bitData.substring(24, 32)
				.equalsIgnoreCase(getResources().getString(R.string.one))) {
			AppUtils.savePreference("Accessmode", "0");
		}
	}

	/**
	 * Handles the tire reception. Closes the screen and shows the accessory mode toast
	 * when the tyre values and the distance to empty show accessory mode, then stores the frame.
	 *
	 * @param bitData - complete binary frame recieved from the vehicle bus
	 */
	public final void handleTiretronics(String bitData) {
		// Tire frames are 424 bits long and are selected by length alone. The check matches the
		// one in handleFuelData but uses the distance saved from the last fuel frame.
		if (bitData.length() == response_Len) {
			String tyre_FL = bitData.substring(72, 104);
			String tyre_FR = bitData.substring(152, 184);
			String tyre_RL = bitData.substring(192, 224);
			String tyre_RR = bitData.substring(272, 304);
			String dte_value = AppUtils.getPreference(this, "iDecimalDTE", "0");        //gets the dte value
			String fl = tyre_FL.substring(1, 16);
			String rl = tyre_RL.substring(1, 16);
			String fr = tyre_FR.substring(1, 16);
			String rr = tyre_RR.substring(1, 16);
			final String FL = DialogViewHelper.extractBits(fl, DialogViewHelper.newBuilder(""));
			final String FR = DialogViewHelper.extractBits(fr, DialogViewHelper.newBuilder(""));
			final String RL = DialogViewHelper.extractBits(rl, DialogViewHelper.newBuilder(""));
			final String RR = DialogViewHelper.extractBits(rr, DialogViewHelper.newBuilder(""));
			int dte_int = Integer.parseInt(dte_value);

			if ("40".equalsIgnoreCase(FL) && "40".equalsIgnoreCase(FR) && "0".equalsIgnoreCase(RL) && "0".equalsIgnoreCase(RR) && dte_int == 0) {
				AppState.setDisconnectPending(true);
				setResult(RESULT_OK);
				finish();
				ToastHelper.show(this, getString(R.string.toast_accessory_mode));
			}
			String tiretronics = "tiretronics";
			// The frame is stored even when the screen is closing, so the next fuel frame can
			// check it again.
			AppUtils.savePreference(tiretronics, bitData);
		}
	}

	public final void handleSensorData(String val) {
		// Frames of 512 bits with type thirteen and frames of 80 bits with type six go to the
		// PacketParser, with this activity passed along.
		if (val.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.thirteen))
				&& val.length() == DTE_LENGTH) {
			mPacketParser.parse(val, this);
		}
		if (val.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.six))
				&& val.length() == shortFrameLength) {
			mPacketParser.parse(val, this);
		}

		// Climate (192-bit) and tire (424-bit) frames are chosen by length only and stored whole;
		// a 424-bit frame is also stored again by handleTiretronics.
		if (val.length() == climateLen) {
			String climate = "climate";
			AppUtils.savePreference(climate, val);

		}
		if (val.length() == response_Len)
		{
			String tiretronics = "tiretronics";
			AppUtils.savePreference(tiretronics, val);
		}
	}

	public final void updateMetricDisplay() {
		// fuelFlag "0" shows "--" and sends "--" with an empty unit. fuelFlag is read in
		// onCreate and again in onResume.
		if ("0".equalsIgnoreCase(fuelFlag)) {
			fuelDataView.setText("--");
			distanceView.setText("--");
			sendRouteSummary("--", "");
			sendMetaDataEnvelope("--", "");
		} else {
			// The saved economy is always stored from a dotted string such as "12.5", so the only
			// value failing this check is the default "0".
			if (savedFuelEconomy.length() >= 2) {
				fuelDataView.setText(savedFuelEconomy + " " + getResources().getString(R.string.kmpl));
				sendRouteSummary(savedFuelEconomy, getResources().getString(R.string.kmpl));
			}
			distanceView.setText(savedDistanceToEmpty + " " + getResources().getString(R.string.kmeter));
			sendMetaDataEnvelope(savedDistanceToEmpty, getResources().getString(R.string.kmeter));
		}
	}

	/**
	 * Mirrors updateMetricDisplay but with the Mpg and mi units.
	 */
	public final void updateImperialDisplay() {
		if ("0".equalsIgnoreCase(fuelFlag)) {
			fuelDataView.setText("--");
			distanceView.setText("--");
			sendRouteSummary("--", "");
			sendMetaDataEnvelope("--", "");
		} else {
			if (savedFuelEconomy.length() >= 2) {
				fuelDataView.setText(savedFuelEconomy + " Mpg");
				sendRouteSummary(savedFuelEconomy, "Mpg");
			}
			distanceView.setText(savedDistanceToEmpty + " mi");
			sendMetaDataEnvelope(savedDistanceToEmpty, "mi");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// Any child closing with RESULT_OK closes this screen with the same result, passing
			// the close down the stack. Menu and VehicleInformation both use request code 111.
			if (resultCode == Activity.RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed()        //when back button is pressed(mobile)
	{
		super.onBackPressed();
		// The default back handling runs first, then VehicleInformation is started with request
		// code 111.
		Intent i = new Intent(this, VehicleInformation.class);
		startActivityForResult(i, 111);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuel_info);
		infoButton = (Button) findViewById(R.id.info);
		infoButton.setOnClickListener(this);
		settingsButtonRef = (Button) findViewById(R.id.settings);
		settingsButton = (Button) findViewById(R.id.settings);

		// The alpha is set on the button's background drawable; onResume sets it to 200 again.
		settingsButton.getBackground().setAlpha(200);
		settingsButtonRef.setOnClickListener(this);

		lv = new ArrayList<String>();
		android.os.Vibrator v = (android.os.Vibrator) getApplicationContext().getSystemService(android.content.Context.VIBRATOR_SERVICE);
		titleView = (TextView) findViewById(R.id.title_fuel_economy);
		fuelDataView = (TextView) findViewById(R.id.fuel_data_level);
		distanceView = (TextView) findViewById(R.id.fuel_kms);
		infoButtonRef = (Button) findViewById(R.id.info);
		infoButtonRef.setOnClickListener(this);
		// listener must be assigned before recreateWorker, which passes the static field to the
		// new worker.
		listener = this;
		recreateWorker();

		new Handler();
		progressBar = (ProgressBar) findViewById(R.id.dtevalue);

		bluetoothButton = (Button) findViewById(R.id.bluetooth_settings);
		bluetoothButton.setOnClickListener(new ButtonClickListnr());
		vehicleConfig = AppUtils.getPreference(this, "vehicleconfiguration", "0");
		// "fuel" holds the last whole fuel frame, so any value other than the default "0" means a
		// fuel frame has been received at least once.
		fuelFlag = AppUtils.getPreference(FuelLevelStatistics.this, "fuel", "0");

		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.coustomalert, R.id.text1, lv);

		// Broadcasts with RECREATE_ACTIVITY rebuild the screen and those with FINISH_ACTIVITY
		// close it. The receiver is unregistered in onDestroy.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(RECREATE_ACTIVITY)) {
					recreate();
				} else if (intent.getAction().equals(FINISH_ACTIVITY)) {
					finish();
				}
			}
		};

		IntentFilter filter = new IntentFilter(FINISH_ACTIVITY);
		filter.addAction(FINISH_ACTIVITY);
		filter.addAction(RECREATE_ACTIVITY);
		registerReceiver(receiver, filter);

		// Marks this screen as the foreground one; onStop and onDestroy clear the key back to an
		// empty string.
		AppController.saveGreenDriveString("foreground_activity", "fuel_statistics_activity");

		if ("0".equalsIgnoreCase(fuelFlag)) {
			fuelDataView.setText("--");
			distanceView.setText("--");
			sendRouteSummary("--", "");
			sendMetaDataEnvelope("--", "");
		} else {
			savedDistanceToEmpty = AppUtils.getPreference(
					FuelLevelStatistics.this, "iDecimalDTE", "0");
			savedFuelEconomy = AppUtils.getPreference(
					FuelLevelStatistics.this,
					"mStrFinalaverageFuelEconomy", "0");
			unitPref = AppUtils.getPreference(FuelLevelStatistics.this, "unitt", "0");

			if (unitPref.equalsIgnoreCase(getResources().getString(
					R.string.zeroClimateInfo))) {
				updateMetricDisplay();
			} else {
				updateImperialDisplay();
			}

			progressBar.setMax(1000);
			// The saved distance is always written with Integer.toString, so parseInt gets a
			// number or the default "0".
			progressBar.setProgress(Integer.parseInt(savedDistanceToEmpty));
		}

		// On a connected mid variant, the economy title and value are hidden and only the distance
		// stays visible.
		if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED && AppState.connected && AppState.isMidVariant()) {
			titleView.setVisibility(View.INVISIBLE);
			fuelDataView.setVisibility(View.INVISIBLE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			fuelDataView.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		AppController.saveGreenDriveString("foreground_activity", "");
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Rereads the values written by handleFuelData while the screen was in the background,
			// then redraws with the current unit.
			savedDistanceToEmpty = AppUtils.getPreference(FuelLevelStatistics.this, "iDecimalDTE", "0");
			savedFuelEconomy = AppUtils.getPreference(FuelLevelStatistics.this, "mStrFinalaverageFuelEconomy", "0");
			fuelFlag = AppUtils.getPreference(FuelLevelStatistics.this, "fuel", "0");
			listener = this;
			recreateWorker();
			settingsButton.getBackground().setAlpha(200);

			if (AppUtils.getPreference(FuelLevelStatistics.this, "unitt", "0")
					.equalsIgnoreCase(getResources().getString(R.string.zeroClimateInfo))) {
				updateMetricDisplay();
			} else {
				updateImperialDisplay();
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		try {
			// Only the connected state sets the tag; the disconnected branch leaves whatever tag
			// was set before.
			if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
				bluetoothButton.setBackgroundResource(R.drawable.bluetooth_connected);
				bluetoothButton.setTag("Connected");
			} else {
				bluetoothButton.setBackgroundResource(R.drawable.bluetooth);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		AppController.saveGreenDriveString("foreground_activity", "");
	}

	public class ButtonClickListnr
			implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bluetooth_settings) {
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(FuelLevelStatistics.this, R.anim.slidew);
				v.startAnimation(myFadeInAnimation);

				// The worker reference is dropped on every tap; the OK path of the disconnect
				// dialog builds a new one with recreateWorker.
				if (worker != null) {

					worker = null;
				}

				if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
					isConnected = true;

					final Dialog dialog = new Dialog(FuelLevelStatistics.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					String msg = "Proceed to Disconnect?";
					TextView view = (TextView)
							DialogViewHelper.inflateDialogView(0,
									dialog.getWindow(),
									dialog,
									R.layout.coustomalertdialog,
									R.id.alertheader);
					Window relativeLayouttt = DialogViewHelper.styleDialogTitle(view, msg, 2, 19.0F, dialog);
					relativeLayouttt.setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					relativeLayouttt.setGravity(Gravity.CENTER);
					final Button button = (Button) dialog.findViewById(R.id.ok);
					final Button cb = (Button) dialog.findViewById(R.id.cancel);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String label = AppState.status;
							// build and send the disconnect frame
							int data_value_DDA = Integer.parseInt(AppUtils.toBinaryString(0), 2);
							int combined = DialogViewHelper.addParsedBinary(keyone, 2, data_value_DDA);
							checksum = DialogViewHelper.addParsedBinary(keytwo, 2, combined);
							crcValue = AppUtils.toBinaryString(checksum);
							StringBuilder dataD = new StringBuilder().append(AppUtils.toBinaryString(0)).append(crcValue).append(AppUtils.toBinaryString(keyone));
							frameData = DialogViewHelper.appendBinary(keytwo, dataD);
							send_data = AppUtils.binaryToBytes(frameData);
							// Nothing is sent if the bit string could not be turned into bytes,
							// but the worker is still recreated and the dialog dismissed.
							if (send_data != null) {
								AppUtils.sendBytes(send_data,
										getApplicationContext());
							}
							recreateWorker();
							dialog.dismiss();
						}
					});
					cb.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {
					final Dialog dialog = new Dialog(FuelLevelStatistics.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					String msg = "Please click the bluetooth button from home page. Redirect to home page?";
					TextView view = (TextView)
							DialogViewHelper.inflateDialogView(0,
									dialog.getWindow(),
									dialog,
									R.layout.coustomalertdialog,
									R.id.alertheader);
					Window relativeLayouttt = DialogViewHelper.styleDialogTitle(view, msg, 2, 17.0F, dialog);
					relativeLayouttt.setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					relativeLayouttt.setGravity(Gravity.CENTER);
					final Button button = (Button) dialog.findViewById(R.id.ok);
					final Button cb = (Button) dialog.findViewById(R.id.cancel);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Choosing to go home marks a disconnect as pending and closes this
							// screen with RESULT_OK, which callers using onActivityResult pass
							// down the stack.
							AppState.setDisconnectPending(true);
							setResult(RESULT_OK);
							finish();
							dialog.dismiss();
						}
					});
					cb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();

				}
			}
		}
	}
}
