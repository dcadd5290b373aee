/*
 * Main warnings screen, which routes to the warning info, warning settings and menu screens and
 * decodes incoming Bluetooth frames. onDataReceived turns each buffer into a bit string and splits
 * it into 8-bit byte strings. It then calls handleFrame, frameParser for two frame types,
 * storeFrame and handleAck, in that order. Frames are told apart by bit length and by first and
 * fourth bytes compared with string resources. Many payloads are kept as binary-string preferences
 * for other screens. Connection state is shared through the static bluetoothButton,
 * BluetoothConnection's statics and AppState. One second after creation a request frame with a sum
 * byte is sent, and RESULT_OK from any child closes this screen with RESULT_OK.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.PacketParser;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;

import java.util.ArrayList;

public class Warnings extends Activity implements View.OnClickListener, BluetoothWorker.DataListener {
	public String vehicleConfigStr;
	public int settingValue;
	public ArrayList<String>  itemList;
	public RelativeLayout winfoLayout, wsetLayout;
	/**
	 * frameLength and secondPlayLength are compared with byte counts; the others are compared with
	 * bit-string lengths (for example, 32 bits is a 4-byte frame). firstStatusLength and
	 * nineteenFrameLength are both 120. crcSeedA and crcSeedB feed the disconnect frame built in
	 * BluetoothButtonListener.
	 */
	public int frameLength = 20, crcSeedA = 1,
			crcSeedB = 1, fmPayloadLength = 24, fmFrequencyLength = 136,
			sixFrameLength = 80, climateFrameLength = 192,
			secondPlayLength = 18, firstStatusLength = 120,
			stationListLength = 504, nineteenFrameLength = 120,
			lampFrameLength = 112, initialDelayMs = 1000,
			thirteenFrameLength = 512, frameSize = 32;
	public boolean connected = false;
	public BluetoothWorker connectionHelper;
	public String fuelRangeHigh, fuelRangeLow, fuelData, averageFuelEconomy, receivedCrc;
	public String ipodData, usbData, auxData, btAudioData, tunerData, cdData, frameBits;
	/**
	 * Static and assigned in onCreate; handleAck, onDataReceived and onResume change its
	 * clickability, background and tag.
	 */
	public static Button bluetoothButton;
	public BluetoothWorker.DataListener callbackListener;
	public PacketParser frameParser = new PacketParser();
	public byte[] payloadBytes;
	/**
	 * crcSum is shared scratch space: written by the disconnect dialog when sending and by
	 * handleAck when checking.
	 */
	public int crcSum;
	public Button settingsMenuButton,settingsIconButton, infoButton;

	@Override
	public void onClick(View v) {

		AppUtils.onUserAction();
		switch (v.getId()) {

		case R.id.info:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.settings:
			if ("00000000".equalsIgnoreCase(vehicleConfigStr)
					&& vehicleConfigStr != "0") {
				ToastHelper.showMessage("Feature Not Available");
			} else {
				Intent menuintent = new Intent(Warnings.this, Menu.class);
				startActivityForResult(menuintent, 111);
			}
			break;

		case R.id.winfo:
			// Warning info opens only when "setting" parses to 0, which WarningSettings shows as
			// ON; a non-numeric value throws NumberFormatException.
			settingValue = Integer.parseInt(AppUtils.getPreference(Warnings.this,
					"setting", "1"));

			if (settingValue == 0) {
				Intent winfointent = new Intent(Warnings.this,
						Warninginfo.class);
				startActivityForResult(winfointent, 111);
			} else {
				ToastHelper.show(this,
						"Please switch on the warnings in warning settings");
			}
			break;

		case R.id.wset:
			// WarningSettings is started 300 ms after the click through a Handler on the UI
			// thread.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent settingintent = new Intent(Warnings.this,
							WarningSettings.class);
					startActivityForResult(settingintent, 111);
				}
			}, 300L);
			break;
		}
	}

	/**
	 * When the link is connected, the dialog confirms and sends a disconnect frame. Otherwise it
	 * offers to close this screen with RESULT_OK, which the onActivityResult handlers shown here
	 * pass further up.
	 */
	public class BluetoothButtonListener implements View.OnClickListener{
		
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View btView) {
			if (btView.getId() == R.id.bluetooth_settings) {
												
				btView.startAnimation(AnimationUtils.loadAnimation(Warnings.this,R.anim.slidew));
				if(BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
					// Brings the connected flag into line with the live state, so handleAck's
					// connected branch applies to later frames.
					Warnings.this.connected = true;
		    	Dialog dia1=new Dialog(Warnings.this);
				dia1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				TextView title1=(TextView) DialogViewHelper.inflateDialogView(0,dia1.getWindow(), dia1, R.layout.coustomalertdialog, R.id.alertheader);
		    	Window window1 = DialogViewHelper.styleDialogTitle(title1, "Proceed to Disconnect?", 2, 19.0F, dia1);
		    	WindowManager.LayoutParams layoutParams2 = window1.getAttributes();
		    	layoutParams2.height = LayoutParams.WRAP_CONTENT;
		    	layoutParams2.width = LayoutParams.WRAP_CONTENT;
		    	window1.setLayout(layoutParams2.width,layoutParams2.height);
		    	window1.setGravity(Gravity.CENTER);
		    	Button ok1 =  dia1.findViewById(R.id.ok);
		    	Button cancel1 = dia1.findViewById(R.id.cancel);
		    	ok1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {					
						String status = AppState.status;
						int parsed = Integer.parseInt(AppUtils.toBinaryString(0),2);
						int partialSum = DialogViewHelper.addParsedBinary(Warnings.this.crcSeedA, 2, parsed);
				    	Warnings.this.crcSum = DialogViewHelper.addParsedBinary(Warnings.this.crcSeedB, 2, partialSum);
				    	Warnings.this.receivedCrc = AppUtils.toBinaryString(Warnings.this.crcSum);
				    	// The frame is a zero byte, the computed sum byte and crcSeedA, with
				    	// crcSeedB then appended through appendBinary.
				    	StringBuilder frame = new StringBuilder().append(AppUtils.toBinaryString(0)).append(Warnings.this.receivedCrc)
				    			.append(AppUtils.toBinaryString(Warnings.this.crcSeedA));
				    	Warnings.this.frameBits = DialogViewHelper.appendBinary(Warnings.this.crcSeedB, frame);
				    	Warnings.this.payloadBytes = AppUtils.binaryToBytes(Warnings.this.frameBits);
				    	// binaryToBytes can return null; in that case nothing is sent, but the
				    	// worker is still rebuilt and the dialog closed.
				    	if (Warnings.this.payloadBytes != null) {
				    		AppUtils.sendBytes(Warnings.this.payloadBytes, Warnings.this.getApplicationContext());
				    	}
						// Rebuilt after sending so that replies are delivered to this activity's
						// listener.
						Warnings.this.rebuildHelper();
				    	dia1.dismiss();
					}
				});
		    	cancel1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dia1.dismiss();
					}
				});
		    	dia1.show();
				}else{
				Dialog dia1=new Dialog(Warnings.this);
				dia1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				TextView title1=(TextView) DialogViewHelper.inflateDialogView(0,dia1.getWindow(), dia1, R.layout.coustomalertdialog, R.id.alertheader);			
		    	Window window1 = DialogViewHelper.styleDialogTitle(title1, "Please click the bluetooth button from home page. Redirect to home page?", 2, 17.0F, dia1);
		    	WindowManager.LayoutParams layoutParams2 = window1.getAttributes();
		    	layoutParams2.height = LayoutParams.WRAP_CONTENT;
		    	layoutParams2.width = LayoutParams.WRAP_CONTENT;
		    	window1.setLayout(layoutParams2.width,layoutParams2.height);
		    	window1.setGravity(Gravity.CENTER);
		    	Button ok =  dia1.findViewById(R.id.ok);
		    	Button cancel = dia1.findViewById(R.id.cancel);
		    	ok.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						// RESULT_OK plus finish closes this screen and, through the
						// onActivityResult handlers, its callers as well.
						setResult(RESULT_OK);
						finish();						
						dia1.dismiss();						
					}
				});
		    	cancel.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						dia1.dismiss();					
					}
				});
		    	dia1.show();
			}				
		}
	}
	}
		
	/**
	 * Same replacement as in WarningSettings: a fresh worker on BluetoothConnection.socket, with
	 * the old reference simply dropped.
	 */
	public final void rebuildHelper() {
		if (this.connectionHelper == null) {
			this.connectionHelper = new BluetoothWorker(
					BluetoothConnection.socket, this.callbackListener,
					this);
		} else {
			this.connectionHelper = null;
			this.connectionHelper = new BluetoothWorker(
					BluetoothConnection.socket, this.callbackListener,
					this);
		}
	}

	/**
	 * The checks are independent, so one frame can be stored under several keys. A 120-bit frame
	 * whose first byte matches nineteen is saved as "firststatusmedia" by both the 120-bit check
	 * and the nineteen block.
	 */
	public final void storeFrame(String binary,byte[] payloadBytes) {		
		if (binary.length() == this.climateFrameLength) {
			AppUtils.savePreference("climate",binary);
		}
		// Compared in bytes: an 18-byte payload (144 bits) is converted again from payloadBytes
		// and stored as "secondplayvolumestatusmedia".
		if (payloadBytes.length == this.secondPlayLength) {
			binary = AppUtils.bytesToBinary(payloadBytes);
			AppUtils.savePreference("secondplayvolumestatusmedia", binary);
		}
		if (binary.length() == this.firstStatusLength) {
			AppUtils.savePreference("firststatusmedia",binary);
		}
		if (binary.length() == this.stationListLength) {
			AppUtils.savePreference("ststionlist", binary);
		}
		// substring(0, 8) is always in range here, because onDataReceived passes only non-empty
		// buffers, so there are at least 8 bits.
		if (binary.substring(0, 8).equalsIgnoreCase(this.getResources().getString(R.string.nineteen))
				&& binary.length() == this.nineteenFrameLength) {
			// Each source keeps one byte at even byte positions 4, 6, 8, 10, 12 and 14 (bits 32–40
			// … 112–120); the last slice ends exactly at the 120-bit frame length.
			this.ipodData = binary.substring(32, 40);
			AppUtils.savePreference("IpodData", this.ipodData);
			this.usbData = binary.substring(48, 56);
			AppUtils.savePreference("UsbData", this.usbData);
			this.auxData = binary.substring(64, 72);
			AppUtils.savePreference("AuxData", this.auxData);
			this.btAudioData = binary.substring(80, 88);
			AppUtils.savePreference("btAudioData", this.btAudioData);
			this.tunerData = binary.substring(96, 104);
			AppUtils.savePreference("TunerData", this.tunerData);
			this.cdData = binary.substring(112, 120);
			AppUtils.savePreference("CdData", this.cdData);
			AppUtils.savePreference("firststatusmedia", binary);
		}
		// The test counts bits (136 bits is 17 bytes).
		if (binary.length() == this.fmFrequencyLength) {
			AppUtils.savePreference("fmfreq", binary);
		}
	}

	public final void handleFrame(String binary, byte[] payloadBytes) {
		// Only 20-byte payloads are tested, and this is a byte count, unlike the bit-length checks
		// below.
		if (payloadBytes.length == this.frameLength) {
		  if (binary.substring(0, 8).equalsIgnoreCase(this.getResources().getString(R.string.ten))) {
			// fuelData holds bytes 4–6. The high part is byte 4 and the low part is byte 6 (bits
			// 48–56 of the frame), while byte 5 is skipped.
			this.fuelData = binary.substring(32, 56);
			this.fuelRangeHigh = this.fuelData.substring(0, 8);
			this.fuelRangeLow = this.fuelData.substring(16, 24);
			// Built as "high.low" from the two converted values, with no padding of the low part:
			// 12 and 5 give "12.5", and 12 and 15 give "12.15".
			this.averageFuelEconomy = ConnectivityUtils.binaryToInt(this.fuelRangeHigh) 
					+ "." + ConnectivityUtils.binaryToInt(this.fuelRangeLow);
			// Bits 64–80 (bytes 8 and 9) are converted together as one 16-bit field.
			AppUtils.savePreference("iDecimalDTE", Integer.toString(ConnectivityUtils.binaryToInt(binary.substring(64, 80))));
			AppUtils.savePreference("mStrFinalaverageFuelEconomy",this.averageFuelEconomy);
			AppUtils.savePreference("fuel",binary);
		  }
		}
		// 112 bits, a 14-byte frame, is stored whole under "lamp".
		if (binary.length() == this.lampFrameLength) {
			AppUtils.savePreference("lamp",
					binary);
		}
		// In a 4-byte frame whose first byte matches seven, a fourth byte matching two turns
		// accessory mode on and closes the screen, and one matching one turns it off. Both
		// onResume methods read "Accessmode".
		if (binary.length() == this.frameSize && binary.substring(0, 8).equalsIgnoreCase(this.getResources().getString(R.string.seven)) 
				&& binary.substring(24, 32).equalsIgnoreCase(this.getResources().getString(R.string.two))) {
			ToastHelper.show(Warnings.this, "Accessory mode");
			AppUtils.savePreference("Accessmode", "1");
			setResult(RESULT_OK);
			// finish does not stop the current call, so onDataReceived still runs the parser,
			// storeFrame and handleAck for this frame.
			finish();
		}
		if (binary.length() == this.frameSize && binary.substring(0, 8).equalsIgnoreCase(this.getResources().getString(R.string.seven)) 
				&& binary.substring(24, 32).equalsIgnoreCase(this.getResources().getString(R.string.one))) {
			AppUtils.savePreference("Accessmode", "0");
		}
	}

	// Checks the frame checksum and updates the connection state
	public final void handleAck(String[] binaryData,String binary) {
		// A 4-byte frame with first and fourth bytes matching four forces a disconnect. Because
		// finish does not return, the checksum code below still runs for this frame.
		if (binary.substring(0, 8).equalsIgnoreCase(this.getResources().getString(R.string.four))
				&& (binary.substring(24, 32).equalsIgnoreCase(this.getResources().getString(R.string.four))) 
						&& binary.length() == this.frameSize) {
			
			BluetoothConnection.connectionState = -1;
			if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
				BluetoothConnection.getInstance().disconnect();
			} else {
				BluetoothConnection.connectionState = -1;
			}
			ToastHelper.show(this, this.getString(R.string.disconnestedscorpio));
			bluetoothButton.setBackgroundResource(R.drawable.bluetooth);
			setResult(RESULT_OK);
			finish();
			AppState.connected = false;
		}

		// binaryData[0] is the first byte and binaryData[1] is the received sum byte. A frame
		// shorter than 2 bytes throws ArrayIndexOutOfBoundsException here, which onDataReceived
		// catches.
		this.frameBits = binaryData[0];
		this.receivedCrc = binaryData[1];
		this.crcSum = 0;
		// Sums bytes 2 to the end, with logAndAdd supplying the next index.
		for (int count = 2; count < binaryData.length; count = DialogViewHelper.logAndAdd(
				DialogViewHelper.newBuilder("Result Value:::::"), this.crcSum, "Acme IVI::::", count, 1)) {
			DialogViewHelper.logValue(DialogViewHelper.newBuilder("Result Firest Value:::::"), this.crcSum,
					"Acme IVI::::");
			this.crcSum += 
			Integer.parseInt(binaryData[count], 2); 
		}
		// Byte 0 is added last and byte 1 is left out. For bytes 00000010, X, 00000001, 00000001
		// the sum is 1 + 1 + 2 = 4.
		this.crcSum += Integer.parseInt(this.frameBits, 2);
		String checkString = AppUtils.toBinaryString(this.crcSum);
		StringBuilder lengthLog = DialogViewHelper.newBuilder("REceived CRC length::::::");
	    if (DialogViewHelper.logLength(this.receivedCrc, lengthLog, "Acme IVI::::", checkString) > 8) {
		 // Only the last 8 characters are kept, so a sum above one byte is compared on its low
		 // byte: 300 (100101100) becomes 00101100.
		 checkString = checkString.substring(checkString.length() - 8, checkString.length());		
		 DialogViewHelper.logPair(DialogViewHelper.newBuilder("REceived CRC String::::::"), this.receivedCrc,
				 "Calculated CRC String::", checkString, "Acme IVI::::");
		}
		// Frames whose sum byte does not match change no connection state here.
		if (this.receivedCrc.equalsIgnoreCase(checkString)) {
			// While disconnected, a 4-byte frame with first byte two, third byte one and fourth
			// byte zero marks the link connected.
			if (!this.connected
					&& binary.substring(0, 8)
							.equalsIgnoreCase(
									this.getResources().getString(R.string.two)) 
									&& binary.length() == this.frameSize && binary.substring(24, 32).equals(this.getResources().getString(R.string.zero))) {
				if (binary.substring(16, 24).equals(this.getResources().getString(R.string.one))) {
					bluetoothButton.setBackgroundResource(R.drawable.bluetooth_connected);
					bluetoothButton.setTag("Connected");
					this.connected = true;			
				}
			} else if (this.connected && binary.substring(0, 8).equalsIgnoreCase(this.getResources().getString(R.string.two))
					&& (binary.length() == this.frameSize) && (binary.substring(24, 32).equals(this.getResources().getString(R.string.two))
					|| binary.substring(24, 32).equals(this.getResources().getString(R.string.zero)))
					&& binary.substring(16, 24).equals(this.getResources().getString(R.string.one))) {
				ToastHelper.show(this, this.getString(R.string.disconnestedscorpio));
				BluetoothConnection.connectionState = -1;
				bluetoothButton.setTag("Not Connected");
				// The button icon, connected flag and finish are applied only when
				// BluetoothConnection still reports connected; otherwise only the toast, state and
				// tag change.
				if (BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
					BluetoothConnection.getInstance().disconnect();
					bluetoothButton.setBackgroundResource(R.drawable.bluetooth);
					this.connected = false;
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}

	@Override
	public void onDataReceived(final byte[] buffer) {
		this.runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				try {
					byte[] warningByte = buffer;
					if (warningByte.length > 0) {
						// Any non-empty buffer makes the Bluetooth button clickable again.
						bluetoothButton.setClickable(true);
						String binary = AppUtils.bytesToBinary(buffer);
						// The array has one slot for each full 8-bit group; the loop fills
						// consecutive 8-character slices.
						String[] data = new String[binary.length() / 8];
						int offset;
						int count = 0;
						for (int i = 0; i < binary.length(); i = offset) {
							offset = i + 8;
							data[count++] = binary.substring(i, offset);
						}
						// handleFrame runs first, so accessory-mode handling happens even if a
						// later step throws.
						Warnings.this.handleFrame(binary,warningByte);
						// 512-bit (64-byte) frames with first byte thirteen and 80-bit (10-byte)
						// frames with first byte six go to frameParser.
						if (binary.substring(0, 8).equalsIgnoreCase(Warnings.this.getResources().getString(R.string.thirteen))
								&& binary.length() == Warnings.this.thirteenFrameLength) {
							Warnings.this.frameParser.parse(binary, Warnings.this);
						}
						if (binary.substring(0, 8).equalsIgnoreCase(Warnings.this.getResources().getString(R.string.six))
								&& binary.length() == Warnings.this.sixFrameLength) {
							Warnings.this.frameParser.parse(binary, Warnings.this);
						}
							Warnings.this.storeFrame(binary,warningByte);						
						Warnings.this.handleAck(data,binary);					
					}
				} catch (Exception ex) {
					// An exception in any step skips the remaining steps for that frame only;
					// later buffers are still processed.
					ex.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// RESULT_OK from any child closes this screen with RESULT_OK, and RESULT_CANCELED leaves
		// it open.
		switch (resultCode) {		
		case RESULT_CANCELED:
			break;
	   case RESULT_OK:
			try {
				setResult(RESULT_OK);
				finish();				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warnings);
		itemList = new ArrayList<String>();
		Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);		
		infoButton = findViewById(R.id.info);
		infoButton.setOnClickListener(this);
		settingsMenuButton = findViewById(R.id.settings);
		settingsMenuButton.setOnClickListener(this);
		winfoLayout = findViewById(R.id.winfo);
		winfoLayout.setOnClickListener(this);
		wsetLayout = findViewById(R.id.wset);
		wsetLayout.setOnClickListener(this);		
		// Assigned before the worker is built, because onDataReceived and handleAck use the static
		// button as soon as data arrives.
		Warnings.bluetoothButton = (Button)findViewById(R.id.bluetooth_settings);
		Warnings.bluetoothButton.setOnClickListener(new BluetoothButtonListener());
		this.callbackListener = this;
		this.rebuildHelper();
		// Same view as settingsMenuButton (both R.id.settings); alpha 200 out of 255 dims it
		// slightly.
		settingsIconButton = findViewById(R.id.settings);
		settingsIconButton.getBackground().setAlpha(200);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.coustomalert,R.id.text1,itemList);
		vehicleConfigStr = AppUtils.getPreference(this,"vehicleconfiguration","0");
		Handler handler = new Handler();
		// After initialDelayMs (1000 ms) the request frame is sent and the worker is rebuilt.
		handler.postDelayed(new Runnable() {
			public void run() {
				// Must run first because it fills receivedCrc, which is placed between the first
				// byte and the rest of the frame.
				calculateCRC();
				// Frame bytes are 3, sum, 1 and 31.
				frameBits = AppUtils.toBinaryString(3) + receivedCrc + AppUtils.toBinaryString(1) + AppUtils.toBinaryString(31);
				payloadBytes = AppUtils.binaryToBytes(frameBits);
				if (payloadBytes != null) {
					AppUtils.sendBytes(payloadBytes,getApplicationContext());
				}
				rebuildHelper();
			}
			private void calculateCRC() {
				// The sum is 3 + 0 + 1 + 31 = 35, stored as binary text in receivedCrc.
				int sum = Integer.parseInt(AppUtils.toBinaryString(3), 2);
				sum = sum + Integer.parseInt(AppUtils.toBinaryString(0), 2);
				sum = sum + Integer.parseInt(AppUtils.toBinaryString(1), 2);
				sum = sum + Integer.parseInt(AppUtils.toBinaryString(31), 2);
				receivedCrc = AppUtils.toBinaryString(sum);
			}
		}, initialDelayMs);
		
	}

	@Override
	public void onResume() {
		super.onResume();		
		// In accessory mode the screen closes and marks a disconnect as pending. The rest of this
		// method still runs, since finish does not return.
		if("1".equalsIgnoreCase(AppUtils.getPreference(Warnings.this, "Accessmode", "0"))){
			ToastHelper.show(Warnings.this, "Accessory mode");
			AppState.setDisconnectPending(true);
			setResult(RESULT_OK);
			finish();
		}
		String status = AppState.status;
		try {			
			// Always fails with a NullPointerException, so the setup runs in the handler
			throw null;
		} catch (Exception ex) {
			ex.printStackTrace();
		   // Restores the dimmed settings icon, re-registers this activity and rebuilds the worker
		   // on every resume.
		   this.settingsIconButton.getBackground().setAlpha(200);
		   this.callbackListener = this;
		   this.rebuildHelper();
		   // The icon is re-synced with BluetoothConnection's current state each time the screen
		   // returns to the foreground.
		   if(BluetoothConnection.getInstance().getState() == BluetoothConnection.STATE_CONNECTED) {
			bluetoothButton.setBackgroundResource(R.drawable.bluetooth_connected);
			bluetoothButton.setTag("Connected");
		 } else {
			bluetoothButton.setBackgroundResource(R.drawable.bluetooth);
		  }
          this.rebuildHelper();
          return;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes and drops the worker reference before the default back handling, which leaves
		// the default RESULT_CANCELED for the caller.
		this.finish();
		if (this.connectionHelper != null) {
			this.connectionHelper = null;
		}

		super.onBackPressed();
		
	}
}
