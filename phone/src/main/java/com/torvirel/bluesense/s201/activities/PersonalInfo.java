/*
 * Runs the owner and vehicle profile screen: onCreate fills the text fields from saved
 * preferences, and most fields write their text back to their own preference key when they lose
 * focus, with extra checks for phone, email, birth date and emergency numbers. Owner and vehicle
 * photos come from the gallery or from a file at photoPath. Each photo is cut to a circle the size
 * of the roundcar drawable, written into a folder under the app files directory and reloaded from
 * there. Most header and footer icons finish this screen and open another one, setting the
 * finishing flag so onDestroy does not drop the Bluetooth link. Bytes arriving through
 * onDataReceived become a binary string split into 8-bit frames, which the fuel, climate, media
 * and checksum handlers decode and cache in preferences for other screens.
 */
package com.torvirel.bluesense.s201.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.vehicle.app.core.components.ImageSaver;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.PacketParser;
import com.torvirel.bluesense.s201.utils.PermissionHelper;
import com.torvirel.bluesense.s201.utils.PhotoUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.utils.Validator;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click, focus-change and Bluetooth data listener, so onCreate registers this
 * instance on most views, and onClick and onFocusChange pick their branch by view id.
 */
@SuppressLint({"NewApi", "SimpleDateFormat"})
public class PersonalInfo extends AppCompatActivity implements View.OnClickListener,
		View.OnFocusChangeListener, BluetoothWorker.DataListener {

	// Application context taken in onCreate; its files directory holds the saved circular photos.
	public Context context;
	// Preference values read in onCreate for the keys ownphoto and vehphoto; the value "no" means
	// no photo has been stored.
	public String vehPhotoFlag, user_photo_flag;
	public Validator validator = new Validator();
	public EditText name, address, tele, alterN, email, dob, licence, regNo, place,
			txtEngineNo, txtInsuranceNo, year, colour, ftype, tanksize,
			emergency, emergency2;
	public ImageView clear, veh, user, back_btn, vehicle_name, watch_top_btn,
			sos_top_btn, ftrmaudio, ftrmhome, ftriveco, ftrmshare,
			ftrmclimatrecontrol, ftrmvechicleinfo, ftrmsearch;
	public PermissionHelper permissionHelper;
	public Uri destination;
	// Preselected item in the photo source dialog, and the lower bound that onDataReceived
	// compares the buffer length against.
	public static final int DEFAULT_INDEX = 0;
	public BluetoothWorker.DataListener dataListener;
	public BluetoothWorker mSBtSerialConnectionThread;
	// Running total built in verifyResponse from the binary frames, before it is compared with the
	// received CRC frame.
	public int checksum;
	public String ipodString, usbString, auxString, btStringAudio, tunerString,
			CdString;
	public String ecall_number;

	// Pixel height of the roundcar drawable, measured in onCreate; every circular photo is drawn
	// as a square with this side.
	public int height;
	public String receivedCRC;
	public String fuelData, fuelIntegerPart, fuelFractionPart,
			finalAverageFuelEconomy;
	// Length in bits of a four-byte frame as produced by the byte-to-binary conversion, checked in
	// verifyResponse.
	public int frameSize = 32;
	// Unlike most lengths here, this one is compared with the raw buffer length in bytes, in
	// handleFuelData.
	public int frameSizeFuelEconomy = 20;
	public int frameSizeClimateRecontrol = 512;
	// Used as the delay in milliseconds (1000 ms) before InitDelayRunnable runs after onCreate.
	public int responseString = 1000;
	public int length_header = 3;
	public int fmPacketLength = 24;
	public int fmFreqLength = 136;

	// Frame sizes in bits, matched against the binary string length. The exception is
	// length_volume, which handleMediaStatus compares with the byte count of the buffer; for
	// example, 120 bits is a 15-byte frame.
	public int length_ecosense = 80, length_audio = 11, length_volume = 18,
			length_mediastatus = 120, length_climate = 192,
			length_staionlist = 504, length_lamp = 112, length_mediainfo = 120;
	public int StatusLength = 1;

	// Shared parser for the eco and climate frames passed on by handleClimateData.
	public PacketParser climateParser = new PacketParser();
	// Created in onCreate and replaced by whatever toggleEcallDialog returns, so onDestroy
	// dismisses the current one.
	public Dialog sosDialog;

	// Id of the view that last reported a focus change, 0 until the first one. onBackPressed reads
	// it together with currentFieldKey to save a field whose focus-loss save may not have run.
	public int focusedView = 0;
	public String currentFieldKey;
	// Absolute path of the file made by createImageFile, decoded for request codes 102 and 103.
	public String photoPath;
	// Decode settings prepared in onCreate and reused for gallery and picked-file photos; RGB_565
	// stores two bytes per pixel instead of four.
	public BitmapFactory.Options options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalinfo);
		context = getApplicationContext();
		photoUtils = new PhotoUtils();
		imageSaver = new ImageSaver(this);
		permissionHelper = new PermissionHelper();
		dataListener = this;
		Handler handler = new Handler();

		user = findViewById(R.id.ownphoto);
		user.setOnClickListener(this);

		clear = findViewById(R.id.clear);
		clear.setOnClickListener(this);
		veh = findViewById(R.id.vehphoto);
		veh.setOnClickListener(this);

		name = findViewById(R.id.name);
		name.setOnFocusChangeListener(this);
		address = findViewById(R.id.address);
		address.setOnFocusChangeListener(this);
		tele = findViewById(R.id.telephone);
		tele.setOnFocusChangeListener(this);
		alterN = findViewById(R.id.alternate);
		alterN.setOnFocusChangeListener(this);
		email = findViewById(R.id.email);
		email.setOnFocusChangeListener(this);
		dob = findViewById(R.id.dob);

		// The birth date field takes no keyboard input. A tap goes to DobClickListener, and that
		// listener and the date picker listener get the same Calendar instance.
		dob.setFocusable(false);

		// dob DatePickerListener Settings
		Calendar calendar = Calendar.getInstance();
		DatePickerListener myDatePickerListener = new DatePickerListener(this,
				calendar);
		dob.setOnClickListener(new DobClickListener(this, myDatePickerListener,
				calendar));
		dob.addTextChangedListener(new DobTextWatcher(this));

		licence = findViewById(R.id.licence);
		licence.setOnFocusChangeListener(this);
		regNo = findViewById(R.id.regno);
		regNo.setOnFocusChangeListener(this);
		place = findViewById(R.id.place);
		place.setOnFocusChangeListener(this);
		txtEngineNo = findViewById(R.id.engine);
		txtEngineNo.setOnFocusChangeListener(this);
		txtInsuranceNo = findViewById(R.id.insurancenumber);
		txtInsuranceNo.setOnFocusChangeListener(this);
		this.year = findViewById(R.id.year);
		this.year.setOnFocusChangeListener(this);
		colour = findViewById(R.id.color);
		colour.setOnFocusChangeListener(this);
		ftype = findViewById(R.id.ftype);
		ftype.setOnFocusChangeListener(this);

		tanksize = findViewById(R.id.tanksize);
		tanksize.setOnFocusChangeListener(this);
		emergency = findViewById(R.id.emergency);
		emergency.setOnFocusChangeListener(this);
		emergency2 = findViewById(R.id.emergency_two);
		emergency2.setOnFocusChangeListener(this);

		// The emergency fields also listen for clicks, which reach onClick and fall into its
		// default branch.
		emergency.setOnClickListener(this);
		emergency2.setOnClickListener(this);

		back_btn = findViewById(R.id.header_back_btn);
		vehicle_name = findViewById(R.id.header_vehicle_name);

		watch_top_btn = findViewById(R.id.header_watch_icon);
		sos_top_btn = findViewById(R.id.header_sos_icon);

		ftrmaudio = findViewById(R.id.footer_audio_control);
		ftrmclimatrecontrol = findViewById(R.id.footer_climate_control);
		ftriveco = findViewById(R.id.footer_eco_sense);
		ftrmshare = findViewById(R.id.footer_share_location);
		ftrmvechicleinfo = findViewById(R.id.footer_vehicle_info);
		ftrmhome = findViewById(R.id.footer_home);
		ftrmsearch = findViewById(R.id.footer_search);

		ftrmaudio.setOnClickListener(this);
		ftrmhome.setOnClickListener(this);
		ftriveco.setOnClickListener(this);
		ftrmshare.setOnClickListener(this);
		ftrmvechicleinfo.setOnClickListener(this);
		ftrmsearch.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		vehicle_name.setOnClickListener(this);

		ftrmclimatrecontrol.setOnClickListener(this);
		sos_top_btn.setOnClickListener(this);

		// A long press on the SOS icon sends the emergency SMS through AppController at once. A
		// normal click instead toggles the emergency dialog at the end of onClick.
		sos_top_btn.setOnLongClickListener(
				new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						AppController.getInstance().sendEcallSms("09000000000",
								PersonalInfo.this);
						return true;
					}
				}
		);

		sosDialog = new Dialog(this);

		// Footer icons depend on the vehicle variant: base and mid hide climate and eco, climate
		// hides audio and eco, and eco-sense hides audio and search. Any other variant keeps the
		// visibility set in the layout.
		if (AppState.isBaseVariant() || AppState.isMidVariant()) {
			ftrmclimatrecontrol.setVisibility(View.GONE);
			ftriveco.setVisibility(View.GONE);
			ftrmvechicleinfo.setVisibility(View.VISIBLE);
			ftrmaudio.setVisibility(View.VISIBLE);

			ftrmhome.setVisibility(View.VISIBLE);
			ftrmshare.setVisibility(View.VISIBLE);
			ftrmsearch.setVisibility(View.VISIBLE);

		} else if (AppState.isClimateVariant()) {

			ftrmaudio.setVisibility(View.GONE);
			ftriveco.setVisibility(View.GONE);
			ftrmvechicleinfo.setVisibility(View.VISIBLE);
			ftrmclimatrecontrol.setVisibility(View.VISIBLE);

			ftrmhome.setVisibility(View.VISIBLE);
			ftrmshare.setVisibility(View.VISIBLE);
			ftrmsearch.setVisibility(View.VISIBLE);

		} else if (AppState.isEcoSenseVariant()) {
			ftrmaudio.setVisibility(View.GONE);
			ftrmsearch.setVisibility(View.GONE);

			ftrmvechicleinfo.setVisibility(View.VISIBLE);
			ftrmclimatrecontrol.setVisibility(View.VISIBLE);
			ftrmhome.setVisibility(View.VISIBLE);
			ftrmshare.setVisibility(View.VISIBLE);
			ftriveco.setVisibility(View.VISIBLE);
		}

		layoutLoading = findViewById(R.id.layoutLoading);

		// Pan mode shifts the window so the focused field stays visible above the keyboard,
		// instead of resizing the layout.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		AppUtils.getPreference(PersonalInfo.this, "vehicleconfiguration", "0");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.coustomalert, R.id.text1,
				(List<String>) null);

		// Each text field is filled only when its preference exists, so a missing key leaves the
		// layout's initial text.
		final String mPersonalName = AppUtils.getPreference(PersonalInfo.this,
				"name", null);
		if (mPersonalName != null) {
			name.setText(mPersonalName);
		}
		final String mPersonalAddress = AppUtils.getPreference(PersonalInfo.this,
				"address", null);
		if (mPersonalAddress != null) {
			address.setText(mPersonalAddress);
		}
		final String mPersonalTeletNo = AppUtils.getPreference(PersonalInfo.this,
				"tele", null);
		if (mPersonalTeletNo != null) {
			tele.setText(mPersonalTeletNo);
		}
		final String mPersonalEmail = AppUtils.getPreference(PersonalInfo.this,
				"email", null);
		if (mPersonalEmail != null) {
			email.setText(mPersonalEmail);
		}
		final String mPersonalAlterNo = AppUtils.getPreference(PersonalInfo.this,
				"altern", null);
		if (mPersonalAlterNo != null) {
			alterN.setText(mPersonalAlterNo);
		}
		final String mPersonalDob = AppUtils
				.getPreference(PersonalInfo.this, "dob", null);
		if (mPersonalDob != null) {
			dob.setText(mPersonalDob);
		}
		final String mPersonalLicence = AppUtils.getPreference(PersonalInfo.this,
				"licence", null);
		if (mPersonalLicence != null) {
			licence.setText(mPersonalLicence);
		}
		// The registration field is filled from the last 8 characters of the stored VIN rather
		// than from the regno preference; for a 17-character VIN that is substring(9, 17). A VIN
		// of 8 characters or fewer after trimming leaves the field untouched.
		final String mVehicleVinNo = AppController
				.getGreenDriveString("vinvalues");

		if (mVehicleVinNo != null && mVehicleVinNo.trim().length() > 8) {
			regNo.setText(
					mVehicleVinNo.substring(mVehicleVinNo.trim().length() - 8,
							mVehicleVinNo.length()));
		}

		final String mPersonalPlace = AppUtils.getPreference(PersonalInfo.this,
				"place", null);
		if (mPersonalPlace != null) {
			place.setText(mPersonalPlace);
		}
		final String mStrEngine = AppUtils.getPreference(PersonalInfo.this,
				"engineno", null);
		if (mStrEngine != null) {
			txtEngineNo.setText(mStrEngine);
		}
		final String mStrInsurance = AppUtils.getPreference(PersonalInfo.this,
				"insurance", null);
		if (mStrInsurance != null) {
			txtInsuranceNo.setText(mStrInsurance);
		}
		final String mStrYear = AppUtils.getPreference(PersonalInfo.this, "year",
				null);
		if (mStrYear != null) {
			this.year.setText(mStrYear);
		}
		final String mStrColor = AppUtils.getPreference(PersonalInfo.this, "color",
				null);
		if (mStrColor != null) {
			colour.setText(mStrColor);
		}
		final String mStrFtype = AppUtils.getPreference(PersonalInfo.this, "ftype",
				null);
		if (mStrFtype != null) {
			ftype.setText(mStrFtype);
		}
		final String mStrTankSize = AppUtils.getPreference(PersonalInfo.this,
				"ftank", null);
		if (mStrTankSize != null) {
			tanksize.setText(mStrTankSize);
		}

		// A stored value of "0" counts as no emergency number, so the field stays empty.
		final String mStrPrimaycontact = AppUtils
				.getPreference(PersonalInfo.this, "emergency", null);
		if (mStrPrimaycontact != null && !"0".equals(mStrPrimaycontact))
			emergency.setText(mStrPrimaycontact);

		final String mStrsecondarycontact = AppUtils
				.getPreference(PersonalInfo.this, "emergency2", null);
		if (mStrsecondarycontact != null && !"0"
				.equals(mStrsecondarycontact)) {
			emergency2.setText(mStrsecondarycontact);
		}

		// Each edit that brings the primary number to exactly 10 characters saves it at once,
		// without waiting for focus loss. onBackPressed does not save the emergency fields,
		// because onFocusChange leaves currentFieldKey null for them.
		emergency.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (emergency.getText().length() == 10) {
					AppUtils.savePreference("emergency",
							emergency.getText().toString().trim());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});

		// On an editor action, a number shorter than 10 characters is wiped with a toast, and a
		// full number is saved only for the Next action. Returning false lets the keyboard action
		// go on as normal.
		emergency.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {

					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (emergency.getText().length() < 10) {
							emergency.setText("");
							ToastHelper.show(PersonalInfo.this,
									getString(
											R.string.first_mobile_error));

						} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
							AppUtils.savePreference("emergency",
									emergency.getText().toString().trim());
						}
						return false;
					}
				});

		// The secondary number is usable only once the primary has 10 characters; otherwise focus
		// and the cursor move back to the primary field. The secondary is then checked on its own,
		// so both error toasts can appear for one action, and a full number is saved on the Done
		// action.
		emergency2.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {

					public boolean onEditorAction(TextView v,
							int actionId, KeyEvent event) {

						if (emergency.getText().length() == 10)
							emergency2.setCursorVisible(true);
						else {

							ToastHelper.show(PersonalInfo.this,
									getString(
											R.string.first_mobile_error));
							emergency2.clearFocus();
							emergency2.setCursorVisible(false);
							emergency.requestFocus();
							emergency.setCursorVisible(true);
						}
						if (emergency2.getText().length() < 10) {
							emergency2.setText("");
							ToastHelper.show(PersonalInfo.this,
									getString(
											R.string.second_mobile_error));
						} else if (actionId == EditorInfo.IME_ACTION_DONE) {
							AppUtils.savePreference("emergency2",
									emergency2.getText().toString().trim());
						}
						return false;
					}
				});

		// Same rule as the primary watcher: a secondary number that reaches exactly 10 characters
		// is saved at once.
		emergency2.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (emergency2.getText().length() == 10) {
					AppUtils.savePreference("emergency2",
							emergency2.getText().toString().trim());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// The drawable is decoded only to read its height, which then sizes all round photos.
		height = BitmapFactory.decodeResource(getResources(),
				R.drawable.roundcar).getHeight();

		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		options.outWidth = height;
		options.outHeight = height;

		// Restores the owner photo from the copy written by saveBitmap. That copy was already
		// rotated, so angle 0 is passed. Any failure is printed and leaves the layout's image in
		// place.
		try {
			user_photo_flag = AppUtils
					.getPreference(PersonalInfo.this, "ownphoto", "no");
			if (!"no".equals(user_photo_flag)) {
				File file = new File(context
						.getFilesDir() + File.separator + "Mahindra300"
						+ File.separator + "ownphoto.jpg");
				if (file.exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(
							context.getFilesDir()
									+ File.separator + "Mahindra300"
									+ File.separator + "ownphoto.jpg");

					myBitmap = circularBitmap(myBitmap, height, 0);

					user.setImageBitmap(myBitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Same restore for the vehicle photo, from vehphoto.jpg.
		try {
			vehPhotoFlag = AppUtils
					.getPreference(PersonalInfo.this, "vehphoto", "no");

			if (!"no".equals(vehPhotoFlag)) {
				
				File file = new File(context
						.getFilesDir() + File.separator + "Mahindra300"
						+ File.separator + "vehphoto.jpg");
				if (file.exists()) {
					Bitmap myBitmap1 = BitmapFactory.decodeFile(
							context.getFilesDir()
									+ File.separator + "Mahindra300"
									+ File.separator + "vehphoto.jpg");
					myBitmap1 = circularBitmap(myBitmap1, height, 0);

					veh.setImageBitmap(myBitmap1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// InitDelayRunnable receives this activity and runs once, 1000 ms after onCreate.
		handler = new Handler();
		handler.postDelayed(new InitDelayRunnable(this), responseString);

	}

	// Receives the 8-bit frames and the full binary string of one packet. It first handles a
	// disconnect notice, then computes the checksum and compares it with the CRC frame.
	public final void verifyResponse(String[] frames, String result) {

		String parts[];
		String CheckSum_Response;
		// A 4-byte frame whose first and last bytes both match the resource string four drops the
		// Bluetooth link. connectionState is set to -1, the connection is closed if still up, a
		// toast is shown and the app is marked disconnected.
		if (result.substring(0, 8).equalsIgnoreCase(
				getResources().getString(R.string.four))
				&& result.substring(24, 32).equalsIgnoreCase(
				getResources().getString(R.string.four))
				&& result.length() == frameSize) {

			BluetoothConnection.connectionState = -1;
			if (AppUtils.isConnected()) {
				BluetoothConnection.getInstance().disconnect();
			} else
				BluetoothConnection.connectionState = -1;

			ToastHelper.show(this,
					getString(R.string.disconnestedscorpio));
			AppState.connected = false;
		}

		// Frame 0 is the start byte and frame 1 the received CRC; both are set aside before the
		// data frames are summed.
		parts = frames;
		dataPayload = parts[0];  //staring byte
		receivedCRC = parts[1];
		// Reset for each packet so that sums from earlier packets do not carry over.
		checksum = 0;
		// checksum is the sum of every frame except the CRC frame
		for (int i = 2; i < parts.length; i = DialogViewHelper.logAndAdd(
				DialogViewHelper.newBuilder("Result Value:::::"), checksum,
				"Mahindra IVI::::", i, 1)) {
			DialogViewHelper.logValue(
					DialogViewHelper.newBuilder("Result Firest Value:::::"),
					checksum, "Mahindra IVI::::");
			checksum = checksum + Integer.parseInt(parts[i], 2); //In between data
		}
		// The start byte is added last. For frames 00000010, 00000101, 00000001 and 00000010, the
		// total is 1 + 2 + 2 = 5.
		checksum = checksum + Integer.parseInt(dataPayload, 2);
		CheckSum_Response = AppUtils.toBinaryString(checksum);

		StringBuilder lengthLog = DialogViewHelper
				.newBuilder("REceived CRC length::::::");
		// When the length reported by logLength exceeds 8, only the last 8 binary digits are kept,
		// which is the total modulo 256. For example, 300 is 100101100, which is cut to 00101100,
		// or 44.
		if (DialogViewHelper.logLength(receivedCRC, lengthLog,
				"Mahindra IVI::::", CheckSum_Response) > 8) {

			CheckSum_Response = CheckSum_Response.substring(
					CheckSum_Response.length() - 8,
					CheckSum_Response.length());
			DialogViewHelper.logPair(
					DialogViewHelper.newBuilder("REceived CRC String::::::"),
					receivedCRC, "Calculated CRC String::", CheckSum_Response,
					"Mahindra IVI::::");
		}

		// The CRC match ignores case. Its result is used only by the branch below, and the caching
		// handlers have already run before this method.
		Boolean valStatus = receivedCRC.equalsIgnoreCase(CheckSum_Response);

		if (valStatus == true) {
			Log.i("Mahindra IVI::::", "Respnse is TRUE:::");
			if (result.substring(0, 8).equalsIgnoreCase(
					getResources().getString(R.string.two))
					&& result.length() == frameSize
					&& result.substring(24, 32).equals(
					getResources().getString(R.string.zero))
					&& result.substring(16, 24).equals(
					getResources().getString(R.string.one))) {
				
				throw null;
			}

		}

	}

	// Checks and saves the birth date when its field loses focus; on gaining focus it only records
	// dob as the current field key.
	public final void validateDob(boolean hasFocus) {
		String datein = DialogViewHelper.textOf(dob);
		currentFieldKey = "dob";
		if (!hasFocus) {
			// The text must pass validator rule 4 or be empty, then parse as dd/MM/yyyy with
			// lenient parsing off, so a day such as 31/02/2020 fails the parse. An empty string
			// passes the first test but fails the parse, so it also ends in the clearing branch
			// below.
			if (validator.validate(4, datein) || datein.length() == 0) {

				boolean validDat = false;
				if (datein != null) {
					SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
					format.setLenient(false);
					try {
						Log.v("Mahindra IVI::::", "Date:" + format.parse(datein));
						validDat = true;
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				if (validDat) {

					AppUtils.savePreference("dob", datein);
					return;
				}
			}

			// Reached for any rejected text: the field is cleared and a toast asks for a valid
			// date, while the preference keeps its previous value.
			dob.setText("");
			ToastHelper.show(PersonalInfo.this,
							"Please Enter a valid Date");

		}
	}

	// Dispatches on the request code. 111 closes this screen with RESULT_OK when the started
	// screen succeeded; 102 and 103 take the file at photoPath for the owner and vehicle photo;
	// 100 and 110 take a gallery pick for the owner and vehicle photo.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 111:
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			case 103: {
				try {

					// The first pass reads only the image bounds. The second decodes at
					// inSampleSize 4, a quarter of the width and height, so a 4000 x 3000 file
					// becomes 1000 x 750.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(photoPath, options);
					options.inJustDecodeBounds = false;
					options.inSampleSize = 4;
					options.inPurgeable = true;

					Bitmap bm = BitmapFactory.decodeFile(photoPath,
							options);
					// The sampled bitmap is stored through ImageSaver under a name built from the
					// current time in milliseconds. That stored copy, not photoPath, is what
					// applyVehiclePhoto reads.
					String profileName = "Profile "
							+ System.currentTimeMillis();
					File savedImage = imageSaver.saveImage(bm, profileName);
					String selectedImagePath = savedImage.getAbsolutePath();
					applyVehiclePhoto(selectedImagePath);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

			case 102: {
				try {
					
					// Same two-pass decode and save as request 103, ending in applyOwnPhoto for
					// the owner photo.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(photoPath, options);
					options.inJustDecodeBounds = false;
					options.inSampleSize = 4;
					options.inPurgeable = true;

					Bitmap bm = BitmapFactory.decodeFile(photoPath,
							options);
					String profileName = "Profile "
							+ System.currentTimeMillis();
					File savedImage = imageSaver.saveImage(bm, profileName);
					String selectedImagePath = savedImage.getAbsolutePath();
					applyOwnPhoto(selectedImagePath);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

			case 100:
				if (resultCode == Activity.RESULT_OK) {
					// pickedImage gives the file path and the MediaStore orientation in degrees;
					// either can be null when the query fails.
					String[] picked = pickedImage(data.getData());
					String imgPath = picked[0];
					String imgOrientation = picked[1];

					if (imgOrientation != null) {
						if (imgPath != null) {
							File imgFile = new File(imgPath);
							if (imgFile.exists()) {
								// The gallery file is decoded with the shared options, rotated and
								// cut to a circle, and its path and orientation are kept in
								// preferences.
								Bitmap myBitmap1 = BitmapFactory
										.decodeFile(imgPath, options);
								
								final int imgOrientationVal = Integer
										.parseInt(imgOrientation);
								myBitmap1 = PersonalInfo.circularBitmap(
										myBitmap1, height,
										imgOrientationVal);

								AppUtils.savePreference("ownphoto", imgPath);
								AppUtils.savePreference("ownorient", ""
										+ imgOrientation);

								// The circular image is written to ownphoto.jpg and read back, so
								// the view shows the same file that onCreate restores later. Angle
								// 0 is passed because the saved copy is already rotated.
								saveBitmap(myBitmap1, "ownphoto");

								Bitmap myBitmap = BitmapFactory
										.decodeFile(context.getFilesDir()
												+ File.separator
												+ "Mahindra300"
												+ File.separator
												+ "ownphoto.jpg");

								myBitmap = circularBitmap(myBitmap,
										height, 0);

								user.setImageBitmap(myBitmap);
							} else {
								ToastHelper.show(this,
										getResources().getString(
												R.string.toast_image_size_error));
							}
						} else {
							ToastHelper.show(this, "Please select valid file");
						}
					} else
						ToastHelper.show(this, getResources().getString(
								R.string.toast_image_size_error));
				}
				break;

			case 110:
				if (resultCode == Activity.RESULT_OK) {
					// Vehicle counterpart of request 100. Here the path is checked before the
					// orientation, and decode errors end in the image-size toast.
					String[] picked = pickedImage(data.getData());
					String imgPath = picked[0];
					String imgOrientation = picked[1];

					if (imgPath != null) {
						if (imgOrientation != null) {
							File imgFile = new File(imgPath);

							if (imgFile.exists()) {
								try {

									Bitmap myBitmap1 = BitmapFactory
											.decodeFile(imgPath, options);
									
									final int imgOrientationVal = Integer
											.parseInt(imgOrientation);
									myBitmap1 = PersonalInfo.circularBitmap(
											myBitmap1, height,
											imgOrientationVal);

									// The vehicle photo path and orientation go to the vehphoto
									// and vehorient keys; onCreate reads the vehphoto key as its
									// flag.
									AppUtils.savePreference("vehphoto", imgPath);
									AppUtils.savePreference("vehorient", ""
											+ imgOrientation);

									saveBitmap(myBitmap1, "vehphoto");

									Bitmap myBitmap3 = BitmapFactory
											.decodeFile(context.getFilesDir()
													+ File.separator
													+ "Mahindra300"
													+ File.separator
													+ "vehphoto.jpg");
									myBitmap3 = circularBitmap(myBitmap3,
											height, 0);

									veh.setImageBitmap(myBitmap3);

								} catch (Exception e) {
									ToastHelper.show(this,
											getResources().getString(
													R.string.toast_image_size_error));
									e.printStackTrace();
								}
							} else
								ToastHelper.show(this,
										getResources().getString(
												R.string.toast_image_size_error));
						} else
							ToastHelper.show(this, getResources().getString(
									R.string.toast_image_size_error));
					} else
						ToastHelper.show(this, "Please select valid file");
				}
				break;
		}
	}

	// Saves the field that last had focus, since leaving by Back may skip its focus-loss save.
	// Email (rule 2) and birth date (rule 4) must be valid or empty; if not, the screen stays open
	// with a toast naming the field. Every other tracked key is saved as typed.
	@Override
	public void onBackPressed() {
		// Set before any check, so onDestroy skips the Bluetooth disconnect for this exit.
		finishing = true;
		String moveForward = "ok";
		// Tank size and the emergency fields leave currentFieldKey null in onFocusChange, so
		// nothing is saved for them here.
		if (focusedView != 0 && currentFieldKey != null) {
			EditText mEdittext = findViewById(focusedView);
			if (currentFieldKey.equalsIgnoreCase("email")
					|| currentFieldKey.equalsIgnoreCase("dob")) {
				if (currentFieldKey.equalsIgnoreCase("email")) {
					if (validator.validate(2,
							mEdittext.getText().toString().trim())
							|| mEdittext.getText().toString().trim().length() == 0) {
						AppUtils.savePreference("email",
								mEdittext.getText().toString().trim());
					} else
						moveForward = "Email";
				} else {
					if (validator.validate(4,
							mEdittext.getText().toString().trim())
							|| mEdittext.getText().toString().trim().length() == 0) {
						AppUtils.savePreference("dob",
								mEdittext.getText().toString().trim());
					} else
						moveForward = "Date";
				}
			} else {
				AppUtils.savePreference(currentFieldKey,
						mEdittext.getText().toString().trim());
			}
		}

		// The activity finishes only when no field failed, and the drawing caches of both photo
		// views are released first.
		if ("ok".equalsIgnoreCase(moveForward)) {
			user.destroyDrawingCache();
			veh.destroyDrawingCache();
			finish();
		} else
			ToastHelper.show(this, "Please enter a valid " + moveForward);

		// The Bluetooth worker reference is dropped whether or not the screen closed.
		if (mSBtSerialConnectionThread != null) {
			mSBtSerialConnectionThread = null;
		}

	}


	// Every click first reports user activity through AppUtils.onUserAction, then branches by view
	// id. The SOS check runs after the switch.
	@Override
	public void onClick(View v) {

		AppUtils.onUserAction();

		switch (v.getId()) {

			// The header vehicle name has no body of its own and falls through, so it goes home
			// like the back button.
			case R.id.header_vehicle_name:

			case R.id.header_back_btn:
				goToHome(v);
				break;

			case R.id.clear:

				v.startAnimation(
						AnimationUtils.loadAnimation(PersonalInfo.this,
								R.anim.slidew));

				// The clear button looks for any non-blank saved profile value and stops at the
				// first one found; keys such as make, mode and echasis are checked too. When no
				// text is set, a photo flag other than "no" still counts as data.
				boolean infoFound = false;
				final String mPersonalName = AppUtils.getPreference(PersonalInfo.this,
						"name", null);
				if (mPersonalName != null && mPersonalName.trim().length() > 0) {
					infoFound = true;
				} else {
					final String mPersonalAddress = AppUtils.getPreference(
							PersonalInfo.this, "address", null);
					if (mPersonalAddress != null
							&& mPersonalAddress.trim().length() > 0) {
						infoFound = true;
					} else {
						final String mPersonalTeletNo = AppUtils.getPreference(
								PersonalInfo.this, "tele", null);
						if (mPersonalTeletNo != null
								&& mPersonalTeletNo.trim().length() > 0) {
							infoFound = true;
						} else {
							final String mPersonalEmail = AppUtils.getPreference(
									PersonalInfo.this, "email", null);
							if (mPersonalEmail != null
									&& mPersonalEmail.trim().length() > 0) {
								infoFound = true;
							} else {
								final String mPersonalAlterNo = AppUtils.getPreference(
										PersonalInfo.this, "altern", null);
								if (mPersonalAlterNo != null
										&& mPersonalAlterNo.trim().length() > 0) {
									infoFound = true;
								} else {
									final String mPersonalDob = AppUtils.getPreference(
											PersonalInfo.this, "dob", null);
									if (mPersonalDob != null
											&& mPersonalDob.trim().length() > 0) {
										infoFound = true;
									} else {
										final String mPersonalLicence = AppUtils
												.getPreference(PersonalInfo.this, "licence",
														null);
										if (mPersonalLicence != null
												&& mPersonalLicence.trim().length() > 0) {
											infoFound = true;
										} else {
											final String mPersonalregno = AppUtils
													.getPreference(PersonalInfo.this, "regno",
															null);
											if (mPersonalregno != null
													&& mPersonalregno
													.trim().length() > 0) {
												infoFound = true;
											} else {
												final String mPersonalPlace = AppUtils
														.getPreference(PersonalInfo.this, "place",
																null);
												if (mPersonalPlace != null
														&& mPersonalPlace
														.trim().length() > 0) {
													infoFound = true;
												} else {
													final String mStrEngine = AppUtils.getPreference(
															PersonalInfo.this, "engineno",
															null);
													if (mStrEngine != null
															&& mStrEngine.trim().length() > 0) {
														infoFound = true;
													} else {
														final String mStrInsurance = AppUtils
																.getPreference(PersonalInfo.this,
																		"insurance", null);
														if (mStrInsurance != null
																&& mStrInsurance
																.trim().length() > 0) {
															infoFound = true;
														} else {
															final String mStrYear = AppUtils
																	.getPreference(PersonalInfo.this,
																			"year", null);
															if (mStrYear != null
																	&& mStrYear.trim()
																	.length() > 0) {
																infoFound = true;
															} else {
																final String mStrColor = AppUtils
																		.getPreference(
																				PersonalInfo.this,
																				"make", null);
																if (mStrColor != null
																		&& mStrColor.trim()
																		.length() > 0) {
																	infoFound = true;
																} else {
																	final String mStrMode = AppUtils
																			.getPreference(
																					PersonalInfo.this,
																					"mode",
																					null);
																	if (mStrMode != null
																			&& mStrMode.trim()
																			.length() > 0) {
																		infoFound = true;
																	} else {
																		final String mStrColour = AppUtils
																				.getPreference(
																						PersonalInfo.this,
																						"color",
																						null);
																		if (mStrColour != null
																				&& mStrColour
																				.trim()
																				.length() > 0) {
																			infoFound = true;
																		} else {
																			final String mStrFuelType = AppUtils
																					.getPreference(
																							PersonalInfo.this,
																							"ftype",
																							null);
																			if (mStrFuelType != null
																					&& mStrFuelType
																					.trim()
																					.length() > 0) {
																				infoFound = true;
																			} else {
																				final String mStrTankSize = AppUtils
																						.getPreference(
																								PersonalInfo.this,
																								"ftank",
																								null);
																				if (mStrTankSize != null
																						&& mStrTankSize
																						.trim()
																						.length() > 0) {
																					infoFound = true;
																				} else {
																					final String mStrChasisno = AppUtils
																							.getPreference(
																									PersonalInfo.this,
																									"echasis",
																									null);
																					if (mStrChasisno != null
																							&& mStrChasisno
																							.trim()
																							.length() > 0) {
																						infoFound = true;
																					} else {
																						final String mStrPrimaycontact = AppUtils
																								.getPreference(
																										PersonalInfo.this,
																										"emergency",
																										null);
																						if (mStrPrimaycontact != null
																								&& mStrPrimaycontact
																								.trim()
																								.length() > 0) {
																							infoFound = true;
																						} else {
																							final String mStrsecondarycontact = AppUtils
																									.getPreference(
																											PersonalInfo.this,
																											"emergency2",
																											null);
																							if (mStrsecondarycontact != null
																									&& mStrsecondarycontact
																									.trim()
																									.length() > 0) {
																								infoFound = true;
																							} else {
																								final String user_photo_flag = AppUtils
																										.getPreference(
																												PersonalInfo.this,
																												"ownphoto",
																												"no");
																								if ("no"
																										.equalsIgnoreCase(
																												user_photo_flag)) {
																									final String vehPhotoFlag = AppUtils
																											.getPreference(
																													PersonalInfo.this,
																													"vehphoto",
																													"no");
																									if ("no".equalsIgnoreCase(
																											vehPhotoFlag)) {
																										infoFound = false;
																									} else {
																										infoFound = true;
																									}
																								} else {
																									infoFound = true;
																								}

																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}

				// With data present, a dialog asks for confirmation: ClearOkListener handles OK
				// and TermsDeclineListener receives the dialog for cancel. With no data, a toast
				// says there is nothing to clear.
				if (infoFound) {

					final Dialog dialog1 = new Dialog(this);
					// The dialog has no title and a transparent window background, so only the
					// personalaertclear layout shows, centred at its content size.
					dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog1.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					dialog1.setContentView(R.layout.personalaertclear);

					Window window = dialog1.getWindow();
					window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					window.setGravity(Gravity.CENTER);

					Button bokBtn = (Button) dialog1.findViewById(R.id.ok);
					Button bcalBtn = (Button) dialog1.findViewById(R.id.cancel);
					bokBtn.setOnClickListener(
							new ClearOkListener(this, dialog1));
					bcalBtn.setOnClickListener(
							new TermsDeclineListener(this, dialog1));
					dialog1.show();
				} else {
					ToastHelper.show(PersonalInfo.this,
							"No data to clear");
				}

				break;
			case R.id.footer_vehicle_info:

				// Footer targets set finishing before finish so that onDestroy leaves the
				// Bluetooth link up. finish only marks the activity, so the animation and
				// startActivity that follow still run.
				finishing = true;
				finish();
				v.startAnimation(
						AnimationUtils.loadAnimation(PersonalInfo.this,
								R.anim.slidew));
				startActivity(
						new Intent(PersonalInfo.this, VehicleInformation.class));
				break;

			case R.id.footer_search:

				finishing = true;
				finish();
				v.startAnimation(
						AnimationUtils.loadAnimation(PersonalInfo.this,
								R.anim.slidew));
				startActivity(
						new Intent(PersonalInfo.this, ExploreMahindra.class));
				break;
			case R.id.footer_eco_sense:
				openEcoSense();
				break;

			case R.id.footer_share_location:

				finishing = true;
				finish();
				v.startAnimation(
						AnimationUtils.loadAnimation(PersonalInfo.this,
								R.anim.slidew));
				startActivity(
						new Intent(PersonalInfo.this, CarFinderNew.class));
				break;
			// Climate control opens only when connected, on the climate or eco-sense variant, and
			// outside accessory mode (Accessmode preference "1", written by handleMediaStatus).
			// Every other case ends in a toast giving the reason.
			case R.id.footer_climate_control:

				String message = "";
				if (AppUtils.isConnected()) {

					if (AppState.isClimateVariant() || AppState.isEcoSenseVariant()) {

						if ("1".equalsIgnoreCase(
								AppUtils.getPreference(this, "Accessmode", "0"))) {
							message = getResources()
									.getString(R.string.accessorymode);
						} else {
							finishing = true;
							finish();
							v.startAnimation(
									AnimationUtils.loadAnimation(
											PersonalInfo.this,
											R.anim.slidew));
							startActivity(new Intent(PersonalInfo.this,
									ClimateControlNewUI.class));

							// This break leaves the switch before the toast below, which runs only
							// when a message was set.
							break;
						}

					} else {
						message = getResources().getString(R.string.featurenotavailabe);
					}

				} else {
					message = getString(R.string.bluetoothdisconnected);
				}

				ToastHelper.show(PersonalInfo.this, message);
				break;
			case R.id.ownphoto:
				v.startAnimation(AnimationUtils.loadAnimation(PersonalInfo.this,
						R.anim.slidew));
				// The photo type is stored before the choice dialog, so a permission grant for
				// code 242 resumes the matching picker.
				photoUploadType = PHOTO_UPLOAD.USER_PHOTO;
				String[] dialog_items = getResources().getStringArray(
						R.array.dialog_single_choice_array);
				AlertDialog.Builder builder_choice = new AlertDialog.Builder(
						this).setTitle("Choose Picture From")
						.setSingleChoiceItems(dialog_items, DEFAULT_INDEX,
								new UserPhotoChoiceListener(this));
				builder_choice.show();
				break;
			case R.id.vehphoto:
				v.startAnimation(AnimationUtils.loadAnimation(PersonalInfo.this,
						R.anim.slidew));
				// Same as the owner photo, with VEHICLE_PHOTO and its own choice listener.
				photoUploadType = PHOTO_UPLOAD.VEHICLE_PHOTO;
				String[] dialog_items_a = getResources().getStringArray(
						R.array.dialog_single_choice_array);
				AlertDialog.Builder builder_choice_a = new AlertDialog.Builder(
						this).setTitle("Choose Picture From")
						.setSingleChoiceItems(dialog_items_a, DEFAULT_INDEX,
								new VehiclePhotoChoiceListener(this));
				builder_choice_a.show();
				break;

			case R.id.footer_audio_control:

				// Audio control needs a live connection; otherwise only a toast is shown.
				if (AppUtils.isConnected()) {
					finishing = true;
					finish();
					v.startAnimation(
							AnimationUtils.loadAnimation(PersonalInfo.this,
									R.anim.slidew));
					startActivity(
							new Intent(PersonalInfo.this, AudioControlNewUI.class));
				} else {
					ToastHelper.show(PersonalInfo.this,
							getString(R.string.bluetoothdisconnected));
				}

				break;

			case R.id.footer_home:

				// Falls into default, which just breaks.
				goToHome(v);

			default:
				break;

		}

		// Checked outside the switch. The dialog returned by toggleEcallDialog replaces sosDialog,
		// so onDestroy dismisses the current one.
		if (v.getId() == R.id.header_sos_icon) {

			sosDialog = AppController.getInstance()
					.toggleEcallDialog(this, sosDialog, v,
							HomeActivity.aLog, false);
		}
	}

	// Only the first grant result is read. Code 240 places a phone call to ecall_number, asking
	// again for the permission if CALL_PHONE is still not granted; an empty number gives the
	// first-mobile error toast. Code 242 resumes the photo picker chosen by photoUploadType.
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResult) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResult);

		if (grantResult[0] == PackageManager.PERMISSION_GRANTED
				&& requestCode == 240) {

			String ecall_number = this.ecall_number;
			if (ecall_number.length() > 0) {
				int permission = ContextCompat.checkSelfPermission(this,
						Manifest.permission.CALL_PHONE);
				if (permission == PackageManager.PERMISSION_GRANTED) {

					Log.v("Mahindra IVI::::", "Ecall from PersonalInfo");

					this.ecall_number = ecall_number;
					// ACTION_CALL dials without user confirmation and needs CALL_PHONE, which is
					// checked just above.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(
							Uri.parse("tel:" + ecall_number));
					startActivity(callIntent);

				} else {
					permissionHelper.requestPermission(this,
							240);
				}

			} else {

				ToastHelper.show(PersonalInfo.this,
						getString(R.string.first_mobile_error));
			}
		} else if (grantResult[0] == PackageManager.PERMISSION_GRANTED
				&& requestCode == 242) {
			if (photoUploadType == PHOTO_UPLOAD.USER_PHOTO)
				pickOwnPhoto();
			else
				pickVehiclePhoto();
		}
	}

	// Base variants get a feature-not-available toast. Otherwise, if the terms are not yet
	// accepted, a terms dialog opens whose link, accept and decline controls go to
	// TermsLinkListener, TermsAcceptListener and TermsDeclineListener.
	public final void openEcoSense() {
		if (!AppState.isBaseVariant()) {

			if (AppUtils.isTermsAccepted(context)) {
				// finishing is set before either outcome, including the loading wait, during which
				// the activity stays open.
				finishing = true;
				// The green-drive home opens only when both trip and history counts are above
				// zero. Otherwise the loading layout shows and LoadingTimeoutRunnable runs 7 s
				// (7000 ms) later.
				if (DatabaseHelper.getInstance().getTripCount() > 0
						&& DatabaseHelper.getInstance()
						.getHistoryCount() > 0) {
					finish();
					Intent intent = new Intent(this,
							GreenHomeActivity.class);

					intent.putExtra("history_filter", false);
					startActivity(intent);

				} else {

					DialogViewHelper
							.withVisibility(layoutLoading, View.VISIBLE)
							.postDelayed(new LoadingTimeoutRunnable(this),
									7 * 1000L);
				}

			} else {
				final Dialog dialogue = new Dialog(this);
				dialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
				Button dialogButton = (Button) DialogViewHelper
						.inflateDialogView(0, dialogue.getWindow(),
								dialogue,
								R.layout.dialog_terms_green_drive,
								R.id.btn_uninstall_yes);
				Button dialogButton1 = (Button) dialogue
						.findViewById(R.id.btn_uninstall_no);
				TextView txtLink = (TextView) dialogue
						.findViewById(R.id.text_terms_link);
				Window window = DialogViewHelper
						.setupDialogWindow(txtLink, View.GONE, dialogue,
								WindowManager.LayoutParams.WRAP_CONTENT,
								WindowManager.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);

				txtLink.setOnClickListener(
						new TermsLinkListener(this));

				dialogButton.setOnClickListener(
						new TermsAcceptListener(this, dialogue));

				dialogButton1.setOnClickListener(
						new TermsDeclineListener(this, dialogue));
				dialogue.show();
			}
		} else {
			ToastHelper.show(PersonalInfo.this, getResources().getString(
					R.string.featurenotavailabe));
		}

	}

	// Scales the bitmap so its shorter side equals magicHeight, keeps the top-left magicHeight
	// square, masks it to a circle, and rotates it by angle degrees when angle is above zero. For
	// example, 400 x 300 with magicHeight 150 gives factor 2, a 200 x 150 scaled image, and the
	// left 150 x 150 square inside the circle.
	public static Bitmap circularBitmap(Bitmap bitmap, int magicHeight,
			int angle) {

		if (bitmap.getWidth() != magicHeight
				|| bitmap.getHeight() != magicHeight) {
			float smallest = Math.min(bitmap.getWidth(), bitmap.getHeight());
			float factor = smallest / magicHeight;
			bitmap = Bitmap.createScaledBitmap(bitmap,
					(int) (bitmap.getWidth() / factor),
					(int) (bitmap.getHeight() / factor), false);

		}

		// ARGB_8888 keeps an alpha channel, so the area outside the circle stays transparent.
		Bitmap output = Bitmap.createBitmap(magicHeight, magicHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, magicHeight, magicHeight);

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		canvas.drawARGB(0, 0, 0, 0);
		// The circle colour only forms the mask. With SRC_IN, the bitmap is drawn only where
		// circle pixels exist, in the bitmap's own colours.
		paint.setColor(Color.parseColor("#BAB399"));
		// magicHeight / 2 is integer division, so for 151 the centre is at 75.7 and the radius is
		// 75.1.
		canvas.drawCircle(magicHeight / 2 + 0.7f, magicHeight / 2 + 0.7f,
				magicHeight / 2 + 0.1f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Source and destination rect are the same square at the origin, so nothing is scaled
		// here, and any part past magicHeight on the longer side is left out.
		canvas.drawBitmap(bitmap, rect, rect, paint);

		// Rotation is applied to the masked output with filtering. 90, 180 and 270 keep the square
		// size, while other angles produce a larger bounding bitmap.
		if (angle > 0) {

			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			bitmap = Bitmap.createBitmap(output, 0, 0, magicHeight,
					magicHeight, matrix, true);

		} else
			bitmap = output;

		return bitmap;

	}

	// Records the view id and its preference key on every focus change, and writes the text only
	// when focus is lost. Phone and alternate numbers longer than 13 characters, and non-empty
	// emails that fail rule 2, are cleared with a toast instead of being saved.
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		String textVal;
		focusedView = v.getId();
		switch (v.getId()) {
			case R.id.name:

				textVal = DialogViewHelper.textOf(name);
				currentFieldKey = "name";
				if (!hasFocus)
					AppUtils.savePreference("name", textVal);
				break;
			case R.id.dob:

				validateDob(hasFocus);

				break;
			case R.id.address:

				textVal = DialogViewHelper.textOf(address);
				currentFieldKey = "address";
				if (!hasFocus)
					AppUtils.savePreference("address", textVal);
				break;
			case R.id.telephone:

				String mobile = DialogViewHelper.textOf(tele);
				currentFieldKey = "tele";
				if (!hasFocus) {
					if (mobile.length() > 13) {
						tele.setText("");
						ToastHelper.show(this,
								"Please Enter a valid phone number");
					} else
						AppUtils.savePreference("tele", mobile);
				}
				break;
			case R.id.alternate:

				String alternet = DialogViewHelper.textOf(alterN);
				currentFieldKey = "altern";
				if (!hasFocus) {
					if (alternet.length() > 13) {
						alterN.setText("");
						ToastHelper.show(this,
								"Please Enter a valid alternate number");
					} else
						AppUtils.savePreference("altern", alternet);
				}
				break;
			case R.id.email:

				String mailId = DialogViewHelper.textOf(email);
				currentFieldKey = "email";
				if (!hasFocus) {
					if (!validator.validate(2, mailId)
							&& mailId.length() != 0) {
						email.setText("");
						ToastHelper.show(PersonalInfo.this,
										"Please Enter a valid Email id");
					} else
						AppUtils.savePreference("email", mailId);
				}


				break;
			case R.id.licence:

				String licenseNo = DialogViewHelper.textOf(licence);
				currentFieldKey = "licence";
				if (!hasFocus)
					AppUtils.savePreference("licence", licenseNo);
				break;

			case R.id.regno:
				String regno = DialogViewHelper.textOf(regNo);
				currentFieldKey = "regno";
				if (!hasFocus)
					AppUtils.savePreference("regno", regno);
				break;

			// Fields not matched above go to a second switch. currentFieldKey is reset to null
			// first, so views with no case there, such as the emergency fields, leave no key for
			// onBackPressed.
			default:
				focusedView = v.getId();
				currentFieldKey = null;
				switch (v.getId()) {
					case R.id.place:
						textVal = DialogViewHelper.textOf(place);
						currentFieldKey = "place";
						if (!hasFocus)
							AppUtils.savePreference("place", textVal);
						break;
					case R.id.engine:
						textVal = DialogViewHelper.textOf(txtEngineNo);
						currentFieldKey = "engineno";
						if (!hasFocus)
							AppUtils.savePreference("engineno", textVal);
						break;

					case R.id.insurancenumber:
						textVal = DialogViewHelper.textOf(txtInsuranceNo);
						currentFieldKey = "insurance";
						if (!hasFocus)
							AppUtils.savePreference("insurance", textVal);
						break;

					case R.id.year:
						textVal = DialogViewHelper.textOf(year);
						currentFieldKey = "year";
						if (!hasFocus)
							AppUtils.savePreference("year", textVal);
						break;

					case R.id.color:
						textVal = DialogViewHelper.textOf(colour);
						currentFieldKey = "color";
						if (!hasFocus)
							AppUtils.savePreference("color", textVal);
						break;
					case R.id.ftype:
						textVal = DialogViewHelper.textOf(ftype);
						currentFieldKey = "ftype";
						if (!hasFocus)
							AppUtils.savePreference("ftype", textVal);
						break;

					case R.id.tanksize:
						// Tank size is not saved here. Each focus change on the field, gained or
						// lost, attaches a TankSizeWatcher.
						tanksize.addTextChangedListener(new TankSizeWatcher(this));
						break;

					default:
						break;
				}
		}
	}

	// Says which photo a pending gallery pick or permission request is for.
	public enum PHOTO_UPLOAD {
		USER_PHOTO,
		VEHICLE_PHOTO
	}

	/**
	 * Moves the current instance to landing page and removes itself from stack
	 *
	 * @param view triggered by back or go_to_home button instance
	 */

	public final void goToHome(View view) {
		// finishing is set first so onDestroy does not close the Bluetooth link for this exit.
		finishing = true;
		finish();
		view.startAnimation(
				AnimationUtils.loadAnimation(PersonalInfo.this,
						R.anim.slidew));
		startActivity(new Intent(PersonalInfo.this, HomeActivity.class));
	}

	// Creates an empty JPEG file in the app's external Pictures directory and records its path in
	// photoPath, which onActivityResult decodes for codes 102 and 103.
	@SuppressLint("SimpleDateFormat")
	public final File createImageFile() throws IOException {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale
				.getDefault());
		String timeStamp = DialogViewHelper.formatDate(sdf);

		String imageFileName = DialogViewHelper
				.buildFileName("JPEG_", timeStamp, "_");

		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// createTempFile adds a random part between the prefix and .jpg, so two calls in the same
		// second still get different files.
		File image = File.createTempFile(imageFileName, ".jpg", storageDir);

		photoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Store Media information into shared preference
	 */
	public final void storeMediaInfo(String result) {
		String mobileMediainfo_ = "0";

		// Only a 120-bit (15-byte) frame whose first byte matches the resource nineteen is read.
		// Each source status is one byte, taken from every other byte starting at byte 4: bits
		// 32-40 for iPod, 48-56 for USB, and so on up to 112-120 for CD.
		if (result.substring(0, 8).equalsIgnoreCase(
				getResources().getString(R.string.nineteen))
				&& result.length() == length_mediainfo) {

			mobileMediainfo_ = result.substring(32, 40);
			ipodString = mobileMediainfo_;
			AppUtils.savePreference("IpodData", ipodString);

			mobileMediainfo_ = result.substring(48, 56);
			usbString = mobileMediainfo_;
			AppUtils.savePreference("UsbData", usbString);

			mobileMediainfo_ = result.substring(64, 72);
			auxString = mobileMediainfo_;
			AppUtils.savePreference("AuxData", auxString);

			mobileMediainfo_ = result.substring(80, 88);
			btStringAudio = mobileMediainfo_;
			AppUtils.savePreference("btAudioData", btStringAudio);

			mobileMediainfo_ = result.substring(96, 104);
			tunerString = mobileMediainfo_;
			AppUtils.savePreference("TunerData", tunerString);

			mobileMediainfo_ = result.substring(112, 120);
			CdString = mobileMediainfo_;
			AppUtils.savePreference("CdData", CdString);

			// The whole frame is also stored under the same key that handleMediaStatus writes for
			// any 120-bit frame.
			AppUtils.savePreference("firststatusmedia", result);
		}
	}

	// Method to save an bitmap to a file
	public void saveBitmap(Bitmap bitmap, String name) {
		try {
			
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// JPEG quality 40 out of 100 keeps the saved file small; the bytes are buffered in
			// memory and written in one go.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

			// mkdir creates only the last folder, which is enough because getFilesDir already
			// exists. The file <name>.jpg is then replaced with the new bytes. Errors are printed,
			// and the method returns with nothing written.
			File f = new File(context.getFilesDir()
					+ File.separator + "Mahindra300");
			if (!f.exists())
				f.mkdir();
			f = new File(context
					.getFilesDir() + File.separator + "Mahindra300"
					+ File.separator + name + ".jpg");
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Opens the gallery picker for request 100 when storage read permission is held. Otherwise it
	// asks for the permission with code 242, whose grant calls back here through photoUploadType.
	public final void pickOwnPhoto() {
		photoUploadType = PHOTO_UPLOAD.USER_PHOTO;
		if (permissionHelper.hasPermission(PersonalInfo.this,
				Manifest.permission.READ_EXTERNAL_STORAGE) && permissionHelper
				.hasPermission(PersonalInfo.this,
						Manifest.permission.READ_EXTERNAL_STORAGE)) {
			// ACTION_PICK on the external images collection returns a content Uri, which
			// pickedImage resolves to a path and orientation.
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, 100);
		} else
			permissionHelper.requestPermission(this,
					242);
	}

	// Vehicle counterpart of pickOwnPhoto, using request 110.
	public final void pickVehiclePhoto() {
		photoUploadType = PHOTO_UPLOAD.VEHICLE_PHOTO;
		if (permissionHelper.hasPermission(PersonalInfo.this,
				Manifest.permission.READ_EXTERNAL_STORAGE) && permissionHelper
				.hasPermission(PersonalInfo.this,
						Manifest.permission.READ_EXTERNAL_STORAGE)) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, 110);
		} else
			permissionHelper.requestPermission(this,
					242);
	}

	public PHOTO_UPLOAD photoUploadType;
	public PhotoUtils photoUtils;
	public ImageSaver imageSaver;
	/**
	 * Layout for showing loading screen
	 */
	public LinearLayout layoutLoading;
	// True when the screen leaves through its own navigation; onDestroy disconnects Bluetooth only
	// when this is false and no configuration change is under way.
	public boolean finishing = false;
	public byte[] finalvalue;
	// First 8-bit frame of the latest packet, added into the checksum.
	public String dataPayload;

	// Reads a 20-byte fuel frame whose first byte matches the resource ten. Byte 4 is the whole
	// part and byte 6 the fraction of the average fuel economy, joined as text with a dot; if
	// binaryToInt gives 12 and 5, the text is "12.5". Bytes 8-9 (bits 64-80) are saved as
	// iDecimalDTE, and the raw frame is kept under fuel.
	public final void handleFuelData(String result, byte[] buffer) {
		if (buffer.length == frameSizeFuelEconomy) {
			if (result.substring(0, 8).equalsIgnoreCase(
					getResources().getString(R.string.ten))) {

				fuelData = result.substring(32, 56);
				fuelIntegerPart = fuelData.substring(0, 8);
				fuelFractionPart = fuelData.substring(16, 24);
				finalAverageFuelEconomy = ConnectivityUtils
						.binaryToInt(fuelIntegerPart) + "."
						+ ConnectivityUtils.binaryToInt(
						fuelFractionPart);

				String moderentresult = result.substring(64, 80);
				String dominantInstantFuelConValue = Integer.toString(
						ConnectivityUtils.binaryToInt(moderentresult));
				AppUtils.savePreference("iDecimalDTE",
						dominantInstantFuelConValue);

				AppUtils.savePreference("mStrFinalaverageFuelEconomy",
						finalAverageFuelEconomy);

				AppUtils.savePreference("fuel", result);

			}
		}

	}

	/**
	 * Handles responses related to various media separately
	 *
	 * @param result MediaStatus result string
	 * @param buffer bytes receied from bluetooth
	 */
	public final void handleMediaStatus(String result, byte[] buffer) {
		// An 18-byte buffer is converted again from its bytes and stored as the volume status; the
		// later length checks then see that string.
		if (buffer.length == length_volume) {
			result = AppUtils.bytesToBinary(buffer);
			AppUtils.savePreference("secondplayvolumestatusmedia", result);
		}

		// Frames are sorted purely by bit length: 120 bits for the first media status and 504 bits
		// for the station list.
		if (result.length() == length_mediastatus)
			AppUtils.savePreference("firststatusmedia", result);
		if (result.length() == length_staionlist) {

			AppUtils.savePreference("ststionlist", result);
		}

		// A 4-byte frame whose first byte matches seven switches accessory mode on when its last
		// byte is two and off when it is one. onClick reads this value before opening climate
		// control.
		if (result.length() == 32
				&& result.substring(0, 8).equalsIgnoreCase(
				getResources().getString(R.string.seven))
				&& result.substring(24, 32).equalsIgnoreCase(
				getResources().getString(R.string.two))) {

			AppUtils.savePreference("Accessmode", "1");
		}

		if (result.length() == 32
				&& result.substring(0, 8).equalsIgnoreCase(
				getResources().getString(R.string.seven))
				&& result.substring(24, 32).equalsIgnoreCase(
				getResources().getString(R.string.one))) {

			AppUtils.savePreference("Accessmode", "0");
		}

	}

	// Passes 80-bit frames headed by six and 512-bit frames headed by thirteen to climateParser
	// together with this activity. It stores 112-, 136- and 192-bit frames raw as lamp, fmfreq and
	// climate. The lengths all differ, so a frame lands in at most one branch.
	public final void handleClimateData(String result, byte[] buffer) {

		if (result.substring(0, 8).equalsIgnoreCase(
				getResources().getString(R.string.six))
				&& result.length() == length_ecosense) {
			climateParser.parse(result, this);
		}

		if (result.substring(0, 8).equalsIgnoreCase(
				getResources().getString(R.string.thirteen))
				&& result.length() == frameSizeClimateRecontrol) {
			climateParser.parse(result, this);
		}

		if (result.length() == length_lamp)
			AppUtils.savePreference("lamp", result);

		if (result.length() == fmFreqLength) {
			AppUtils.savePreference("fmfreq", result);
		}

		if (result.length() == length_climate)
			AppUtils.savePreference("climate", result);

	}

	/**
	 * The picked image's file path and MediaStore orientation. The orientation is read first, and
	 * what is not read before a query with no row or a missing column fails stays null.
	 */
	private String[] pickedImage(Uri selectedImage) {
		String[] filePathColumn = {MediaStore.Images.Media.DATA,
				MediaStore.Images.ImageColumns.ORIENTATION};
		String[] pathAndOrientation = new String[2];
		// If the query returns null, moveToFirst throws, the catch prints the exception and the
		// finally skips close, so both entries come back null.
		Cursor imageCursor = getContentResolver()
				.query(selectedImage, filePathColumn, null, null,
						null);
		try {
			imageCursor.moveToFirst();

			int columnIndex = imageCursor
					.getColumnIndex(filePathColumn[0]);
			pathAndOrientation[1] = imageCursor.getString(imageCursor
					.getColumnIndex(filePathColumn[1]));
			pathAndOrientation[0] = imageCursor.getString(columnIndex);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (imageCursor != null)
				imageCursor.close();
		}
		return pathAndOrientation;
	}

	// Shows a picked file as the owner photo. It decodes the file with the shared options, reads
	// the EXIF orientation tag and passes that number to circularBitmap as the angle, so only
	// values above zero rotate it. The path and angle are saved, the circle is written to
	// ownphoto.jpg, and the view shows the reloaded copy. A missing file gives the image-size
	// toast.
	public final void applyOwnPhoto(String selectedImagePath) {
		if (new File(selectedImagePath).exists()) {

			Bitmap myBitmap1 = BitmapFactory
					.decodeFile(selectedImagePath, options);
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(selectedImagePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			int imgOrientationVal = Integer
					.parseInt(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
			myBitmap1 = PersonalInfo
					.circularBitmap(myBitmap1, height, imgOrientationVal);

			AppUtils.savePreference("ownphoto", selectedImagePath);
			AppUtils.savePreference("ownorient", "" + imgOrientationVal);

			saveBitmap(myBitmap1, "ownphoto");

			Bitmap myBitmap = BitmapFactory.decodeFile(
					context.getFilesDir()
							+ File.separator + "Mahindra300"
							+ File.separator + "ownphoto.jpg");

			myBitmap = circularBitmap(myBitmap, height, 0);

			user.setImageBitmap(myBitmap);

		} else {
			ToastHelper.show(this,
					getResources().getString(R.string.toast_image_size_error));
		}

	}

	// Vehicle counterpart of applyOwnPhoto, keeping the path under vehphoto and writing the circle
	// to vehphoto.jpg, which onCreate restores.
	public final void applyVehiclePhoto(String selectedImagePath) {
		if (new File(selectedImagePath).exists()) {

			Bitmap myBitmap1 = BitmapFactory
					.decodeFile(selectedImagePath, options);
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(selectedImagePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			int imgOrientationVal = Integer
					.parseInt(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
			myBitmap1 = PersonalInfo
					.circularBitmap(myBitmap1, height, imgOrientationVal);

			AppUtils.savePreference("vehphoto", selectedImagePath);
			AppUtils.savePreference("ownorient", "" + imgOrientationVal);

			saveBitmap(myBitmap1, "vehphoto");

			Bitmap myBitmap3 = BitmapFactory.decodeFile(
					context.getFilesDir()
							+ File.separator + "Mahindra300"
							+ File.separator + "vehphoto.jpg");
			myBitmap3 = circularBitmap(myBitmap3, height, 0);

			veh.setImageBitmap(myBitmap3);

		} else {
			ToastHelper.show(this,
					getResources().getString(R.string.toast_image_size_error));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// Handles each incoming Bluetooth buffer on the UI thread, because the handlers may show
	// toasts and change views.
	@Override
	public void onDataReceived(final byte[] buffer) {

		// Do UI stuff here
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (buffer.length > DEFAULT_INDEX) {
						String result = AppUtils.bytesToBinary(buffer);
						// The binary string is split into consecutive 8-character frames; a
						// 24-character string gives three frames, at indices 0 to 2.
						String[] frames = new String[result.length() / 8];
						int index = 0;
						for (int i = 0; i < result.length(); ) {
							int j = i + 8;
							frames[index] = result.substring(i, j);
							i = j;
							index = index + 1;
						}

						// Every handler sees every buffer and decides by header and length.
						// verifyResponse runs last, so values are cached before the disconnect
						// notice and checksum are handled.
						handleFuelData(result, buffer);

						handleClimateData(result, buffer);

						handleMediaStatus(result, buffer);

						storeMediaInfo(result);

						verifyResponse(frames, result);

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	// When the activity is destroyed without its own navigation and not for a configuration
	// change, the Bluetooth link is closed, the user is told, RESULT_OK is set and the app is
	// marked disconnected.
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (!finishing && !isChangingConfigurations()) {
			if (AppUtils.isConnected())
				BluetoothConnection.getInstance().disconnect();
			ToastHelper.show(this,
					getString(R.string.disconnestedscorpio));
			setResult(RESULT_OK);
			finish();
			AppState.connected = false;
		}

		// sosDialog is created in onCreate, so it can be checked here; a showing dialog is
		// dismissed so it does not outlive its window.
		if (sosDialog.isShowing()) {
			sosDialog.dismiss();
		}


	}

}
