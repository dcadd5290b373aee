/*
 * Home screen of the vehicle app: it sends request frames over Bluetooth at startup, routes taps
 * to the audio, climate, settings and DTS screens, and turns incoming frames into stored
 * preferences or UI changes. The startup frames are strings of 8-bit binary fields whose second
 * field holds the sum of the others; they are converted to bytes and sent with AppUtils.sendBytes.
 * Incoming bytes reach onDataReceived, which turns them into a binary string on the UI thread and
 * passes it through a fixed chain of validators, each matching on length and header fields. Link
 * state is shared through BluetoothConnection and the connected flag. A RESULT_OK from any child
 * screen closes this one as well.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvirel.bluesense.s201.R;

import com.torvirel.bluesense.s201.utils.SongNameDecoder;
import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.BluetoothWorker.DataListener;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.PacketParser;

import java.util.ArrayList;

/**
 * Acts as its own click handler and as the DataListener handed to each BluetoothWorker it creates,
 * so incoming frames come back to onDataReceived.
 */
public class VehicleControls extends Activity implements OnClickListener, DataListener {
	public BluetoothWorker connection;
	public static TextView climateStatusText;
	public Button bluetoothButton;
	public DataListener connectionListener;
	public Button settingsButton, settingsButtonBackground;
	public LinearLayout audioControlsLayout, climateStatusLayout;
	public Button infoButton, infoIconButton;
	public TextView dropdownText;

	/**
	 * Compared with the byte count of the received array, while most other lengths below are
	 * compared with the length of the converted binary string.
	 */
	public int fuelFrameLength = 20;
	/**
	 * controlOffsetA and controlOffsetB feed the checksum and the body of the frame sent when the
	 * user confirms a disconnect.
	 */
	public int controlOffsetA = 1;
	public int controlOffsetB = 1;
	/**
	 * Delay before the second startup request frame is sent.
	 */
	public int startupDelayMs = 1000;
	public int climateFrameLength = 192;
	/**
	 * Set when a connect frame passes the checksum or when the Bluetooth dialog finds the link up;
	 * cleared when a disconnect frame closes the link. four_byte_validation uses it to choose
	 * between the connect and disconnect checks.
	 */
	public boolean connected = false;// true for connected and false for
										// disconnected
	public int fmBytesLength = 24;
	public int fmFrameLength = 136;
	public int volumeBytesLength = 18;
	public int mediaFrameLength = 120;
	public int stationListLength = 504;
	public int tiretronicsLength = 424;
	public int frameLength = 32;
	public int songFrameLength = 512;
	public int fmFrameAltLength = 136;
	public int stationFrameLength = 32;
	public int fmPayloadLength = 34;
	public int lampFrameLength = 112;
	public int ipodFrameLength = 120;
	public Boolean dtsCenterEnabled;
	public RelativeLayout dtsButtonLayout;
	public ArrayList<String> alertItems;
	public RadioButton frontRadioButton;
	public String mStrUsbData, mStrAuxData, mStrTunerData, mStrCdData, mStrIpodData, mStrbtAudioData,
			mStrFinalaverageFuelEconomy;
	public String mFuelhexnumber, mStrfirstdigit, mStrseconddigit;
	public String vehicleConfig;
	/**
	 * receivedCrc, framePayload, payloadBytes and checksum are scratch fields reused both to build
	 * outgoing frames and to check incoming ones. Every writer runs on the UI thread, so they
	 * never interleave.
	 */
	public String receivedCrc;
	public String framePayload;
	public byte[] payloadBytes;
	public int checksum;

	public VehicleControls() {
		Object parser = PacketParser.instance;
	}

	/**
	 * Initializes the views and sends the startup request frames.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_controls);

		alertItems = new ArrayList<>();

		// Sum of the three data fields, used as the checksum byte: 3 + 1 + 60 = 64.
		int i_OneByteDecimal = Integer.parseInt(AppUtils.toBinaryString(3), 2) + Integer.parseInt(AppUtils.toBinaryString(1), 2)
				+ Integer.parseInt(AppUtils.toBinaryString(60), 2);
		// Field order is header, checksum, then data, so this frame reads 3, 64, 1, 60. Incoming
		// frames are checked against the same layout in four_byte_validation.
		String ascii_Two_Byte_HexValue = AppUtils.toBinaryString(3) + AppUtils.toBinaryString(i_OneByteDecimal) + AppUtils.toBinaryString(1)
				+ AppUtils.toBinaryString(60);

		payloadBytes = AppUtils.binaryToBytes(ascii_Two_Byte_HexValue);
		AppUtils.sendBytes(payloadBytes, getApplicationContext());

		// v is never used afterwards.
		Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

		infoIconButton = (Button) findViewById(R.id.info);// Info_icon
															// button.
		infoIconButton.setOnClickListener(this);

		dtsButtonLayout = (RelativeLayout) findViewById(R.id.dts_button);
		dtsButtonLayout.setOnClickListener(this);

		settingsButton = (Button) findViewById(R.id.settings);// Menu_button
		settingsButton.setOnClickListener(this);

		climateStatusLayout = (LinearLayout) findViewById(R.id.climate_status);// Climate
																				// Control
		climateStatusLayout.setOnClickListener(this);

		audioControlsLayout = (LinearLayout) findViewById(R.id.audio_controls);// audio_controls
		climateStatusText = (TextView) findViewById(R.id.climate_status_text);// climate_status
		audioControlsLayout.setOnClickListener(this);

		// R.id.settings is looked up again, so this is the same view as settingsButton. Alpha 200
		// out of 255 makes its background slightly see-through.
		settingsButtonBackground = (Button) findViewById(R.id.settings);// settings_icon
																		// Button.
		settingsButtonBackground.getBackground().setAlpha(200);

		dropdownText = (TextView) findViewById(R.id.dropdown_txtvw);

		// Must be assigned before resetConnection, which passes connectionListener to the new
		// BluetoothWorker. Otherwise the worker would receive no listener.
		connectionListener = this;

		// Creates the first worker so frames answering the request just sent are delivered to this
		// activity.
		resetConnection();
		final Handler uiHandler = new Handler();

		infoButton = (Button) findViewById(R.id.info);// Info_icon Button.
		infoButton.setOnClickListener(this);

		bluetoothButton = (Button) findViewById(R.id.bluetooth_settings);// Bluetooth
																			// button.
		bluetoothButton.setOnClickListener(new BluetoothClickListener());

		// To check vehicle configuration to set Feature not Available Msg
		vehicleConfig = AppUtils.getPreference(this, "vehicleconfiguration", "0");
		// Dims the climate label when the saved vehicle configuration reads as zero.
		if(vehicleConfig!= "0"){
			if(vehicleConfig.equalsIgnoreCase(getString(R.string.zero)) && Integer.parseInt(vehicleConfig) == 0){
				climateStatusText.setTextColor(Color.parseColor("#80FFFFFF"));
			}
		}
		
		// To disable or enable the Climate option
		if (!AppState.isClimateDisabled()) {
			// Nothing here hides the layout, so when climate is disabled the visibility set in the
			// layout file applies.
			climateStatusLayout.setVisibility(View.VISIBLE);
		}

		// To disable or enable DTS button
		dtsButtonLayout.setVisibility(AppState.isEcoSenseVariant() ? View.VISIBLE : View.GONE);
		// Default true means Studio, the centre mode, when no choice has been saved yet.
		dtsCenterEnabled = AppUtils.getBooleanPref(VehicleControls.this, "dtsCenter", true);

		updateDtsLabel();

		@SuppressWarnings("unused")
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.coustomalert, R.id.text1, alertItems);

		// Sends the delayed startup request frame
		final Handler handler2 = new Handler();
		// The Handler belongs to the UI thread, so this runnable runs there too and can share the
		// scratch fields safely. It fires startupDelayMs after creation.
		handler2.postDelayed(new Runnable() {

			@Override
			public void run() {

				// Checksum for the second request: 3 + 0 + 1 + 31 = 35, giving the frame 3, 35, 1,
				// 31.
				int a_Three_Byte_Chksm_Dec_Value = Integer.parseInt(AppUtils.toBinaryString(3), 2) + Integer.parseInt(AppUtils.toBinaryString(0), 2)
						+ Integer.parseInt(AppUtils.toBinaryString(1), 2) + Integer.parseInt(AppUtils.toBinaryString(31), 2);
				receivedCrc = AppUtils.toBinaryString(a_Three_Byte_Chksm_Dec_Value);

				framePayload = AppUtils.toBinaryString(3) + receivedCrc + AppUtils.toBinaryString(1) + AppUtils.toBinaryString(31);

				payloadBytes = AppUtils.binaryToBytes(framePayload);

				// binaryToBytes may return null, and then nothing is sent. The worker is still
				// recreated either way.
				if (payloadBytes != null)
					AppUtils.sendBytes(payloadBytes, getApplicationContext());

				resetConnection();
			}
		}, startupDelayMs);
	}

	/**
	 * Releases the connection and goes back.
	 */
	@Override
	public void onBackPressed() {

		// Drops the worker reference before leaving the screen.
		releaseConnection();// Terminates Bluetooth connection.
		super.onBackPressed();

	}

	/**
	 * OnResume alpha set for settings button initiate Connection Listener
	 * Assign text color for Climate text. Set background to bluetooth button
	 * 
	 */

	@Override
	public void onResume() {
		super.onResume();

		settingsButtonBackground.getBackground().setAlpha(200);

		connectionListener = this;
		// Recreated on every resume, because releaseConnection and the Bluetooth button clear the
		// previous worker.
		resetConnection();// Creates new instance of BluetoothWorker.

		// Accessmode is written by checkAccessoryModeOn and checkAccessoryModeOff. While it is
		// "1", the climate label stays half-transparent white (alpha 0x80).
		if( "1".equalsIgnoreCase(AppUtils.getPreference(this, "Accessmode", "0")) ){
			
			climateStatusText.setTextColor(Color.parseColor("#80FFFFFF"));
		}else{
			climateStatusLayout.setEnabled(true);
			climateStatusText.setTextColor(Color.parseColor("#32cadb"));
		}
		// The lookup and state read are wrapped so that a failure only logs and leaves the button
		// drawable unchanged.
		try {
			if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
				bluetoothButton.setBackgroundResource(R.drawable.bluetooth_connected);
				// The tag mirrors the drawable; four_byte_validation later sets it to "Not
				// Connected".
				bluetoothButton.setTag("Connected");

			} else {

				bluetoothButton.setBackgroundResource(R.drawable.bluetooth);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles clicks on the home controls.
	 */
	@Override
	public void onClick(View v) {

		// Every tap is reported to AppUtils first, even taps that end in a toast.
		AppUtils.onUserAction();
		
		Intent intent = null;
		switch (v.getId()) {
		// Falls into the info case, so the screen closes with RESULT_OK after dropping the worker.
		case R.id.bluetooth_settings:// bluetooth
			releaseConnection();
			// falls through to close the screen
		case R.id.info:// info
			// RESULT_OK lets the caller, in the same way as onActivityResult here, close its own
			// screen too.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.dts_button:
			// opening ui for setting options
			dtsCenterEnabled = AppUtils.getBooleanPref(VehicleControls.this, "dtsCenter", true);
					
			final Dialog builder = new Dialog(VehicleControls.this);
			
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			builder.setContentView(R.layout.custom_dialog_dtssetting);
			
			Window window = builder.getWindow();
			window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			
			RadioGroup group = (RadioGroup) builder.findViewById(R.id.group);
			frontRadioButton = (RadioButton) group.findViewById(R.id.FrontRD);
			RadioButton centerRadioButton = (RadioButton) group.findViewById(R.id.CenterRD);
			// Centre is checked first, and the saved flag then picks the final button: false
			// selects Front (Stage), true keeps Centre (Studio).
			centerRadioButton.setChecked(true);

			if (!dtsCenterEnabled)
				frontRadioButton.setChecked(true);
			else
				centerRadioButton.setChecked(true);

			// Only updates the label while the dialog is open. The preference is written only when
			// OK is pressed.
			group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int radioButtonId = group.getCheckedRadioButtonId();
					if (radioButtonId == R.id.FrontRD)
						dropdownText.setText("Stage");
					else
						dropdownText.setText("Studio");

				}
			});

			ImageView buttonOk = (ImageView) builder.findViewById(R.id.ok);
			buttonOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Front unchecked means centre mode: true maps to Studio and false to Stage,
					// matching updateDtsLabel and dtsModeValidation.
					if (frontRadioButton.isChecked() == false) {
						dtsCenterEnabled = true;
						dropdownText.setText("Studio");
					} else {
						dtsCenterEnabled = false;
						dropdownText.setText("Stage");
					}

					AppUtils.saveBoolPref("dtsCenter", dtsCenterEnabled);
					builder.dismiss();

				}
			});

			builder.show();
	
			break;
		case R.id.settings:// settings
			// A configuration of eight zero bits blocks the settings menu with a toast instead of
			// opening it.
			if("00000000".equalsIgnoreCase(vehicleConfig) && vehicleConfig != "0"){
				ToastHelper.showMessage("Feature Not Available");
			}else{
			intent = new Intent(this, Menu.class);

			// Request code 111 is shared by every child screen. onActivityResult ignores it and
			// only checks the result code.
			startActivityForResult(intent, 111);
			}
			break;
		case R.id.climate_status:// climate_status
			// Climate needs a live link, then a configuration other than all zeros, then accessory
			// mode off, checked in that order.
			if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
				
			// Climate menu is not available for this vehicle configuration
			if("00000000".equalsIgnoreCase(vehicleConfig) && vehicleConfig != "0"){
				ToastHelper.showMessage("Feature Not Available");
			}
			else{
				if("1".equalsIgnoreCase(AppUtils.getPreference(this, "Accessmode", "0"))){
					ToastHelper.show(VehicleControls.this, "Accessory mode");
				}else{
					intent = new Intent(this, ClimateControlNewUI.class);
					startActivityForResult(intent, 111);	
				}
			}
			} else {
				ToastHelper.show(VehicleControls.this, getString(R.string.pair_device_warning));
			}
			break;

		case R.id.audio_controls:// audio_controls
			// The slide animation plays even when the link is down and only a warning toast
			// follows.
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
			if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
					intent = new Intent(this, AudioControlNewUI.class);
					startActivityForResult(intent, 111);
				
			} else {
				ToastHelper.show(VehicleControls.this, getString(R.string.pair_device_warning));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Creates new instance of BluetoothWorker.
	 * 
	 */
	public final void resetConnection() {
		// Wraps the shared static socket. Each call replaces the previous worker reference without
		// closing the socket.
		connection = new BluetoothWorker(BluetoothConnection.socket, connectionListener, this);
	}

	@Override
	public void onDataReceived(final byte[] data) {
		

		// Handlers below touch views, so the whole frame is processed on the UI thread. Any
		// exception, such as a substring out of range on a short frame, drops the rest of the
		// chain for that frame.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Validate and Receive Data packet
					if (data.length > 0) {

						// The frame is handled from here on as a string of binary digits that is
						// split into 8-character fields.
						String inputData = AppUtils.bytesToBinary(data);

						// Split the bits into 8-bit tokens
						String[] tokens = new String[inputData.length() / 8];
						int arrayLength = 0;
						int length = inputData.length();

						// If the string length is not a multiple of 8, the last substring throws
						// and the catch below drops the whole frame.
						for (int i = 0; i < length; i += 8) {
							tokens[arrayLength++] = inputData.substring(i, i + 8);
						}

						// Each check below matches on its own length or header, so one frame can
						// be stored under more than one key.
						if (inputData.length() == tiretronicsLength) {
							AppUtils.savePreference("tiretronics", inputData);
						}

						
						// Validate and Receive Fuel data packet
						if (data.length == fuelFrameLength) {
							// Header field ten: bytes 4 and 6 give the integer and fractional
							// parts of average economy, bytes 8 and 9 the distance to empty. For
							// example, 12 and 5 become "12.5", while 12 and 50 become "12.50".
							if (inputData.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.ten))) {
								mFuelhexnumber = inputData.substring(32, 56);
								mStrfirstdigit = mFuelhexnumber.substring(0, 8);
								mStrseconddigit = mFuelhexnumber.substring(16, 24);

								int dec1 = ConnectivityUtils.binaryToInt(mStrfirstdigit);
								int dec2 = ConnectivityUtils.binaryToInt(mStrseconddigit);
								mStrFinalaverageFuelEconomy = dec1 + "." + dec2;
								String mStriDecimalDTE = Integer.toString(ConnectivityUtils.binaryToInt(inputData.substring(64, 80)));

								AppUtils.savePreference("iDecimalDTE",mStriDecimalDTE);
								AppUtils.savePreference("mStrFinalaverageFuelEconomy",mStrFinalaverageFuelEconomy);
								AppUtils.savePreference("fuel", inputData);
							}
						}

						

						// Validate and Receive lamp data packet
						if (inputData.length() == lampFrameLength) {
							AppUtils.savePreference("lamp", inputData);
						}

						// Order matters only for the shared scratch fields. four_byte_validation
						// may finish the activity, and dtsModeValidation still runs afterwards.
						checkAccessoryModeOn(inputData);
						checkAccessoryModeOff(inputData);
						songAndStationValidation(inputData, data);
						mediaStatusValidation(inputData, data);
						stationListValidation(inputData, data);
						four_byte_validation(tokens, inputData);
						dtsModeValidation(inputData);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Accessory mode on packet: dims the climate text.
	 */
	public final void checkAccessoryModeOn(String inputData) {
		// A 32-character frame whose header is the seven resource and whose last field is the two
		// resource switches accessory mode on. It is persisted so onResume and the climate tap
		// honour it.
		if (inputData.length() == 32 && inputData.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven))
				&& inputData.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.two))) {
			ToastHelper.show(VehicleControls.this, "Accessory mode");
			AppUtils.savePreference("Accessmode", "1");
			climateStatusText.setTextColor(Color.parseColor("#80FFFFFF"));
		}
	}

	/**
	 * Accessory mode off packet: enables the climate option again.
	 */
	public final void checkAccessoryModeOff(String inputData) {
		// Same header as the on frame but with the last field one. It re-enables climate and
		// clears the stored flag.
		if (inputData.length() == 32 && inputData.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven))
				&& inputData.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.one))) {
			climateStatusLayout.setEnabled(true);
			climateStatusText.setTextColor(Color.parseColor("#32cadb"));
			AppUtils.savePreference("Accessmode", "0");
		}
	}

	/**
	 * Stores song name, FM frequency and station position packets.
	 */
	public final void songAndStationValidation(String inputData, byte[] data) {
		// Header twentythree marks a song frame, whose raw bytes are decoded by SongNameDecoder.
		// stationListValidation stores the same key under the same test.
		if (inputData.length() == songFrameLength
				&& inputData.substring(0, 8).equals(getResources().getString(R.string.twentythree))) {
			AppUtils.savePreference("SongName", SongNameDecoder.decode(data));
		}
		if (inputData.length() == fmFrameAltLength && data.length == fmPayloadLength) {
			AppUtils.savePreference("fmfreq", inputData);
		}
		// Stores only the fourth field (characters 24 to 32) as the station position.
		if (inputData.length() == stationFrameLength
				&& inputData.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.twentyone))) {
			AppUtils.savePreference("StationPosition", AppUtils.bytesToBinary(data).substring(24, 32));
		}
	}

	/**
	 * Stores media source, volume and climate status packets.
	 */
	public final void mediaStatusValidation(String inputData, byte[] data) {
		// For this header, the six source flags sit in fields 4, 6, 8, 10, 12 and 14 and are each
		// saved under their own key. The whole frame is also kept.
		if (inputData.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.nineteen))
				&& inputData.length() == ipodFrameLength) {
			AppUtils.savePreference("IpodData", mStrIpodData = inputData.substring(32, 40));
			AppUtils.savePreference("UsbData", mStrUsbData = inputData.substring(48, 56));
			AppUtils.savePreference("AuxData", mStrAuxData = inputData.substring(64, 72));
			AppUtils.savePreference("btAudioData", mStrbtAudioData = inputData.substring(80, 88));
			AppUtils.savePreference("TunerData", mStrTunerData = inputData.substring(96, 104));
			AppUtils.savePreference("CdData", mStrCdData = inputData.substring(112, 120));
			AppUtils.savePreference("firststatusmedia", inputData);
		}
		// Matched on byte count, unlike the string-length tests around it.
		if (data.length == volumeBytesLength) {
			inputData = AppUtils.bytesToBinary(data);
			AppUtils.savePreference("secondplayvolumestatusmedia", inputData);
		}
		// ipodFrameLength and mediaFrameLength are both 120, so any 120-character frame is saved
		// as firststatusmedia, whatever its header.
		if (inputData.length() == mediaFrameLength) {
			AppUtils.savePreference("firststatusmedia", inputData);
		}
		if (inputData.length() == climateFrameLength) {
			AppUtils.savePreference("climate", inputData);
		}
	}

	/**
	 * Stores station list, FM frequency and song name packets.
	 */
	public final void stationListValidation(String inputData, byte[] data) {
		if (inputData.length() == stationListLength) {
			// The key is spelled "ststionlist" and readers must use that exact spelling.
			AppUtils.savePreference("ststionlist", inputData);
		}
		if (inputData.length() == fmFrameLength) {
			AppUtils.savePreference("fmfreq", inputData);
		}
		if (inputData.length() == songFrameLength
				&& inputData.substring(0, 8).equals(getResources().getString(R.string.twentythree))) {
			AppUtils.savePreference("SongName", SongNameDecoder.decode(data));
		}
	}

	/**
	 * Updates the DTS mode from a mode packet.
	 */
	public final void dtsModeValidation(String inputData) {
		String modeBits = inputData.substring(0, 8);
		// Only 32-character frames with header 00111100 are treated as mode frames; this is the
		// same value 60 that onCreate sends as its last field. An all-zero last field means
		// Studio, and anything else means Stage.
		if (inputData.length() == 32) {
			boolean workerActive = BluetoothWorker.active;
			if (modeBits.equals("00111100")) {
				boolean b = false;
				if (inputData.substring(24, 32).equals("00000000")) {
					b = true;
					dropdownText.setText("Studio");
				}
				else
					dropdownText.setText("Stage");

				dtsCenterEnabled = b;
				// Persisted so the dialog and updateDtsLabel show the mode the vehicle reported.
				AppUtils.saveBoolPref("dtsCenter", b);
			}
		}
	}

	/**
	 * Drops the current BluetoothWorker.
	 */
	public final void releaseConnection() {
		// Only drops the reference; nothing here closes the socket.
		if (connection != null) {
			connection = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child screen returning RESULT_OK closes this screen, whatever the request code.
		if (resultCode == RESULT_OK) {
			try {

				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * BluetoothClickListener Implements View.OnClickListener
	 * Shows the disconnect or redirect dialog for the bluetooth button.
	 * 
	 */
	public class BluetoothClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final Dialog dialog_bt;
			// The worker is dropped before the link state is read. Both dialog branches either
			// recreate it or leave the screen.
			if (v.getId() == R.id.bluetooth_settings) {// bluetooth
				v.startAnimation(AnimationUtils.loadAnimation(VehicleControls.this, R.anim.slidew));
				releaseConnection();

				if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
					connected = true;
					dialog_bt = new Dialog(VehicleControls.this);

					dialog_bt.requestWindowFeature(Window.FEATURE_NO_TITLE);

					Window window = DialogViewHelper.styleDialogTitle(
							(TextView) DialogViewHelper.inflateDialogView(0, dialog_bt.getWindow(), dialog_bt, R.layout.coustomalertdialog, R.id.alertheader),
							"Proceed to Disconnect?", TypedValue.COMPLEX_UNIT_SP, (float) 19, dialog_bt);

					window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					window.setGravity(Gravity.CENTER);

					Button button_ok = (Button) dialog_bt.findViewById(R.id.ok);
					Button button_cancle = (Button) dialog_bt.findViewById(R.id.cancel);

					button_ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// mStrStage is read but never used.
							String mStrStage = AppState.status;
							int a_Binary_Two = Integer.parseInt(AppUtils.toBinaryString(0), 2);
							// The checksum combines 0, controlOffsetA and controlOffsetB through
							// DialogViewHelper. The frame is then built as 0, checksum and
							// controlOffsetA, with controlOffsetB appended by appendBinary.
							int Bit0Checksum = DialogViewHelper.addParsedBinary(controlOffsetA, 2, a_Binary_Two);
							checksum = DialogViewHelper.addParsedBinary(controlOffsetB, 2, Bit0Checksum);

							receivedCrc = AppUtils.toBinaryString(checksum);

							framePayload = DialogViewHelper.appendBinary(controlOffsetB, new StringBuilder()
									.append(AppUtils.toBinaryString(0)).append(receivedCrc).append(AppUtils.toBinaryString(controlOffsetA)));

							payloadBytes = AppUtils.binaryToBytes(framePayload);

							if (payloadBytes != null)
								AppUtils.sendBytes(payloadBytes, getApplicationContext());

							// Replaces the worker dropped at the start of the click, so replies to
							// the frame still reach onDataReceived.
							resetConnection();

							dialog_bt.dismiss();
						}
					});
					button_cancle.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog_bt.dismiss();

						}
					});

					dialog_bt.show();

				} else {
					dialog_bt = new Dialog(VehicleControls.this);

					dialog_bt.requestWindowFeature(Window.FEATURE_NO_TITLE);

					Window window = DialogViewHelper
							.styleDialogTitle((TextView) DialogViewHelper.inflateDialogView(0, dialog_bt.getWindow(), dialog_bt, R.layout.coustomalertdialog, R.id.alertheader),
									"Please click the bluetooth button from home page. Redirect to home page?", TypedValue.COMPLEX_UNIT_SP, (float) 17,
									dialog_bt);

					window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					window.setGravity(Gravity.CENTER);

					Button button_ok = (Button) dialog_bt.findViewById(R.id.ok);
					Button button_cancle = (Button) dialog_bt.findViewById(R.id.cancel);

					button_ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Not connected: OK leaves with RESULT_OK, so the caller closes as
							// well, and the dialog is dismissed after finish is requested.
							setResult(RESULT_OK);
							finish();
							dialog_bt.dismiss();
						}
					});
					button_cancle.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog_bt.dismiss();

						}

					});
					dialog_bt.show();
				}
			}
		}
	}

	/**
	 * Loads the saved DTS mode, shows it as Studio or Stage and saves it.
	 */
	public void updateDtsLabel() {
		// The assignment inside the condition loads the flag. Writing it back stores the default
		// true when no value exists yet.
		if (dtsCenterEnabled = AppUtils.getBooleanPref(VehicleControls.this, "dtsCenter", true)) {
			dropdownText.setText("Studio");
		} else
			dropdownText.setText("Stage");
		AppUtils.saveBoolPref("dtsCenter", dtsCenterEnabled);
	}

	/**
	 * Handles the disconnect command, then checks the checksum and the connect and disconnect
	 * status frames. Both tokens and data must describe the same frame.
	 */
	public final void four_byte_validation(String[] tokens, String data) {

		// Validate and Receive Four byte disconnect command packet
		if (data.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.four))
				&& data.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.four)) && data.length() == frameLength) {
			{

				// The disconnect command needs header four and last field four in a 32-character
				// frame. It marks connectionState 2, closes a live link, then finishes with
				// RESULT_OK. The checksum code below still runs, since finish does not return.
				BluetoothConnection.connectionState = 2;
				if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
					BluetoothConnection.getInstance().disconnect();
				} else {
					BluetoothConnection.connectionState = 2;
				}

				ToastHelper.show(VehicleControls.this, getString(R.string.disconnestedscorpio));
				bluetoothButton.setBackgroundResource(R.drawable.bluetooth);

				setResult(RESULT_OK);
				finish();
				AppState.connected = false;

			}
		}
		// tokens[0] is the header and tokens[1] the checksum. A frame of one field throws here,
		// and onDataReceived's catch skips dtsModeValidation.
		framePayload = tokens[0];
		receivedCrc = tokens[1];

		// Checksum over the data bytes plus the first token
		checksum = 0;
		// Sums the data fields from index 2, then adds the header. For the frame 3, 64, 1, 60 this
		// gives 1 + 60 + 3 = 64, equal to the checksum field.
		for (int i = 2; i < tokens.length; i++) {
			checksum += Integer.parseInt(tokens[i], 2);
		}

		checksum += Integer.parseInt(framePayload, 2);
		String calculatedCrc = AppUtils.toBinaryString(checksum);

		// Sums above 255 keep their low 8 digits. For example, 300 becomes 100101100, which is cut
		// to 00101100, or 44, the same as 300 mod 256.
		if (calculatedCrc.length() > 8) {
			calculatedCrc = calculatedCrc.substring(calculatedCrc.length() - 8, calculatedCrc.length());
			DialogViewHelper.logPair(DialogViewHelper.newBuilder("REceived CRC String::::::"), receivedCrc,
					"Calculated CRC String::", calculatedCrc, "Acme IVI::::");
		}

		if (receivedCrc.equalsIgnoreCase(calculatedCrc)) {

			// Validate and Receive Connected data packet
			if (!connected && data.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two))
					&& data.length() == frameLength && data.substring(24, 32).equals(getResources().getString(R.string.zero))) {
				if (data.substring(16, 24).equals(getResources().getString(R.string.one))) {

					bluetoothButton.setBackgroundResource(R.drawable.bluetooth_connected);

					bluetoothButton.setTag("Connected");
					connected = true;
				}
				// Validate and Receive Disconnected data packet
			} else if (connected && data.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two))
					&& data.length() == frameLength) {
				// Disconnect frame: header two, third field one and fourth field two or zero,
				// accepted only while connected. The link is closed and the screen left only if
				// BluetoothConnection still reports it as connected.
				if ((data.substring(24, 32).equals(getResources().getString(R.string.two)) || data.substring(24, 32).equals(getResources().getString(R.string.zero)))
						&& (data.substring(16, 24).equals(getResources().getString(R.string.one)))) {
					bluetoothButton.setTag("Not Connected");
					ToastHelper.show(VehicleControls.this, getString(R.string.disconnestedscorpio));
					BluetoothConnection.connectionState = 2;
					if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
						BluetoothConnection.getInstance().disconnect();
						// After disconnecting, the state moves from 2 to -1.
						BluetoothConnection.connectionState = (-1);

						bluetoothButton.setBackgroundResource(R.drawable.bluetooth);
						connected = false;
						setResult(RESULT_OK);
						finish();
					}
				}

			}

		}
	}
}
