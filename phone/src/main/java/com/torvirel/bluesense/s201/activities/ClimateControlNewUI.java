/*
 * Runs the phone's climate-control screen: it shows the car's AC, auto, recirculation, dual-zone,
 * vent, fan and temperature state, and turns taps and fan drags into command packets sent through
 * AppUtils.sendBytes. Car state arrives in onDataReceived as binary strings, which are stored in
 * the "climate" and "lamp" preferences and then decoded by parseClimateContents and getLamp. The
 * toggle methods read the status ints saved by that decoding to pick the value to send, and after
 * most commands communicateToCar builds a new BluetoothWorker whose replies come back here. A
 * broadcast receiver lets a wear device toggle AC, auto and dual mode, and each decoded state is
 * posted back to the wear device as short codes.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

/**
 * One instance is the click listener for the screen's buttons, the seek-bar listener for the fan
 * slider and the data listener for every BluetoothWorker it creates, so taps, drags and car
 * replies all arrive in its methods.
 */
public class ClimateControlNewUI extends Activity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		BluetoothWorker.DataListener {

	public ImageView ac, auto, mode, recirclation, dualac,
	ventModeFirstImg, ventModeSecondImg, ventModeThirdImg, ventModeFourthImg,
	ventModeFifthImg, driverTempMinus, driverTempPlus,
	headerBackButtton, headerVehicleName, headerWatchIcon, headerSosIcon, footerVehicleInformation,
			passTempMinus, passTempPlus, footerAudioControl, climateButtton,
			footerShareLocation, footerSearch, footerHome, footerEcoSense;
	/**
	 * Created empty in onCreate and then replaced by whatever toggleEcallDialog returns; onDestroy
	 * calls isShowing on it, so it has to hold an object for the whole life of the screen.
	 */
	public Dialog sosDialog;
	public RelativeLayout driverTempLayout, setDriverTempText, passengerTempLayout,
	setPassengerTempText, ventControlsRelativeLayout;
	public TextView outTempText, driverTempValue, passTempValue;
	public SeekBar fanSeekBar;
	public ImageView modelImg;
	/**
	 * Reloaded on every tap from the fade_in resource before being started on the tapped view.
	 */
	public Animation fadeAnimation;
	/**
	 * Latest worker bound to the Bluetooth socket; communicateToCar replaces it after each
	 * command.
	 */
	public BluetoothWorker comm;
	/**
	 * Listener handed to each new worker; onCreate sets it to this activity before the first
	 * communicateToCar call.
	 */
	public BluetoothWorker.DataListener interiorComm;

	public Context context;

	public LinearLayout loadingLayout;

	/**
	 * Unit label appended to every shown temperature and compared with the degree_celcius and
	 * degree_faren resources to choose the HI/LO limits; onDataReceived refreshes it before
	 * decoding.
	 */
	public String tempUnit;

	/**
	 * Handles wear climate actions plus requests to finish or recreate the screen; registered at
	 * the end of onCreate and unregistered in onDestroy.
	 */
	public BroadcastReceiver receiver;

	/**
	 * Views are looked up after setContentView, listeners attached, cached car state drawn and the
	 * receiver registered last, so a broadcast can't reach the handlers before the views exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.climatecontrolnew);
		context = getApplicationContext();
		ac = (ImageView) findViewById(R.id.ac);
		auto = (ImageView) findViewById(R.id.auto);
		recirclation = (ImageView) findViewById(R.id.recirculation);
		mode = (ImageView) findViewById(R.id.vent_mode);
		dualac = (ImageView) findViewById(R.id.dualac);
		ventModeFirstImg = (ImageView) findViewById(R.id.vent_mode_first_img);
		ventModeSecondImg = (ImageView) findViewById(R.id.vent_mode_second_img);
		ventModeThirdImg = (ImageView) findViewById(R.id.vent_mode_third_img);
		ventModeFourthImg = (ImageView) findViewById(R.id.vent_mode_fourth_img);
		ventModeFifthImg = (ImageView) findViewById(R.id.vent_mode_fifth_img);
		driverTempMinus = (ImageView) findViewById(R.id.driver_temp_minus);
		driverTempPlus = (ImageView) findViewById(R.id.driver_temp_plus);
		passTempMinus = (ImageView) findViewById(R.id.pass_temp_minus);
		passTempPlus = (ImageView) findViewById(R.id.pass_temp_plus);

		driverTempLayout = (RelativeLayout) findViewById(R.id.driver_temp_layout);
		setDriverTempText = (RelativeLayout) findViewById(R.id.set_driver_temp_text);
		passengerTempLayout = (RelativeLayout) findViewById(R.id.passenger_temp_layout);
		setPassengerTempText = (RelativeLayout) findViewById(R.id.set_passenger_temp_text);
		fanSeekBar = (SeekBar) findViewById(R.id.fan_speed);
		outTempText = (TextView) findViewById(R.id.out_temp_text);
		driverTempValue = (TextView) findViewById(R.id.driver_temperature_value);
		passTempValue = (TextView) findViewById(R.id.pass_temperature_value);
		ventControlsRelativeLayout = (RelativeLayout) findViewById(R.id.vent_controls);
		modelImg = (ImageView) findViewById(R.id.climate_car);
		ac.setOnClickListener(this);
		auto.setOnClickListener(this);
		recirclation.setOnClickListener(this);
		mode.setOnClickListener(this);
		dualac.setOnClickListener(this);
		ventModeFirstImg.setOnClickListener(this);
		ventModeSecondImg.setOnClickListener(this);
		ventModeThirdImg.setOnClickListener(this);
		ventModeFourthImg.setOnClickListener(this);
		ventModeFifthImg.setOnClickListener(this);
		driverTempMinus.setOnClickListener(this);
		driverTempPlus.setOnClickListener(this);
		passTempMinus.setOnClickListener(this);
		passTempPlus.setOnClickListener(this);
		fanSeekBar.setOnSeekBarChangeListener(this);
		tempUnit = "";
		// Must be set before communicateToCar, which passes interiorComm to the new worker;
		// otherwise the first worker would be given null as its listener.
		interiorComm = this;
		communicateToCar();

		headerBackButtton = (ImageView) findViewById(R.id.header_back_btn);
		headerVehicleName = (ImageView) findViewById(R.id.header_vehicle_name);
		headerWatchIcon = (ImageView) findViewById(R.id.header_watch_icon);
		headerSosIcon = (ImageView) findViewById(R.id.header_sos_icon);

		footerAudioControl = (ImageView) findViewById(R.id.footer_audio_control);
		climateButtton = (ImageView) findViewById(R.id.footer_climate_control);
		footerEcoSense = (ImageView) findViewById(R.id.footer_eco_sense);
		footerVehicleInformation = (ImageView) findViewById(R.id.footer_vehicle_info);
		footerHome = (ImageView) findViewById(R.id.footer_home);
		footerShareLocation = (ImageView) findViewById(R.id.footer_share_location);
		footerSearch = (ImageView) findViewById(R.id.footer_search);

		footerAudioControl.setOnClickListener(this);
		footerHome.setOnClickListener(this);
		footerEcoSense.setOnClickListener(this);
		footerShareLocation.setOnClickListener(this);
		footerVehicleInformation.setOnClickListener(this);
		footerSearch.setOnClickListener(this);
		headerBackButtton.setOnClickListener(this);
		headerVehicleName.setOnClickListener(this);

		climateButtton.setColorFilter(getApplicationContext().getColor(R.color.white));


		// Footer buttons depend on the variant: base and mid hide climate and eco-sense, the
		// climate variant hides audio and eco-sense, the eco-sense variant hides audio and search.
		// If none of the checks passes, the visibilities from the layout stay as they are.
		if (AppState.isBaseVariant()||AppState.isMidVariant()) {
			climateButtton.setVisibility(View.GONE);
			footerEcoSense.setVisibility(View.GONE);
			footerVehicleInformation.setVisibility(View.VISIBLE);
			footerAudioControl.setVisibility(View.VISIBLE);
			footerHome.setVisibility(View.VISIBLE);
			footerShareLocation.setVisibility(View.VISIBLE);
			footerSearch.setVisibility(View.VISIBLE);
		}else if(AppState.isClimateVariant()){
			footerAudioControl.setVisibility(View.GONE);
			footerEcoSense.setVisibility(View.GONE);
			footerVehicleInformation.setVisibility(View.VISIBLE);
			climateButtton.setVisibility(View.VISIBLE);
			footerHome.setVisibility(View.VISIBLE);
			footerShareLocation.setVisibility(View.VISIBLE);
			footerSearch.setVisibility(View.VISIBLE);
		} else if (AppState.isEcoSenseVariant()){
			footerAudioControl.setVisibility(View.GONE);
			footerSearch.setVisibility(View.GONE);
			footerVehicleInformation.setVisibility(View.VISIBLE);
			climateButtton.setVisibility(View.VISIBLE);
			footerHome.setVisibility(View.VISIBLE);
			footerShareLocation.setVisibility(View.VISIBLE);
			footerEcoSense.setVisibility(View.VISIBLE);
		}

		headerSosIcon.setOnClickListener(this);
		headerSosIcon.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the plain click handler's SOS dialog
				// is not also toggled.
				AppController.getInstance().makeCall("09000000000", ClimateControlNewUI.this);
				return true;
			}
		});


		sosDialog = new Dialog(this);

		// The preference defaults to "0"; the temperature methods step "0" directly by half a
		// degree and convert any other value through Celsius first. getUnitLabel then turns the
		// raw value into the shown label.
		tempUnit = AppUtils.getPreference(ClimateControlNewUI.this,
				"PREF_TEMPERATURE_CHECK",
				"0");
		tempUnit = AppUtils.getUnitLabel("PREF_TEMPERATURE_CHECK",tempUnit);
		// Shown as a loading overlay by navigateToGreenDrive while trip data is missing.
		loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Codes "0" and "1" both toggle AC, "2" and "3" auto, "4" and "5" dual mode; the
				// code's value is not compared with the current state, so every arrival flips the
				// stored status once. These are the same codes sendClimateActionToWear posts.
				if("/xuv_500_wear_climate_actions_control".equals(action))
					switch (intent.getStringExtra("climate_action")) {
					case "0":
					case "1":
						acSwitch();
						break;
					case "2":
					case "3":
						autoSwitch();
						break;
					case "4":
					case "5":
						dualInteriorSwitch();
						break;
					default:
						break;
					}
				else
					if(action.equals("finish_activity")){
						finish();
					}else
						if (action.equals("recreate_climate_activity")){
							recreate();
						}
			}
		};
		// Draws state cached from an earlier packet before any new data arrives. resetClimateIcons
		// runs first because parseClimateContents only sets the highlighted vent image and would
		// leave an older highlight in place.
		resetClimateIcons();
		parseClimateContents();
		getLamp();
		// The filter lists exactly the three actions the receiver above handles.
		IntentFilter intentFilter = new IntentFilter("/xuv_500_wear_climate_actions_control");
		intentFilter.addAction("finish_activity");
		intentFilter.addAction("recreate_climate_activity");
		AppUtils.registerAppReceiver(this, receiver, intentFilter);

		// Marks this screen as the foreground one; onDestroy writes an empty value back.
		AppController.saveGreenDriveString("foreground_activity",
				"climate_control_activity");
	}


	@Override
	public void onClick(View view) {
		AppUtils.onUserAction();
		switch (view.getId()) {

		case R.id.ac:
			fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					com.torvirel.bluesense.s201.R.anim.fade_in);
			ac.startAnimation(fadeAnimation);
			acSwitch();
			// acSwitch only sends a command and does not write "ac_status", so the wear code comes
			// from the status stored before the tap: a stored 1 posts "1", a stored 0 posts "0".
			sendClimateActionToWear(AppUtils.getIntPref(AppController.getAppContext(),
					"ac_status", 0) != 0 ? "1" : "0");
			break;

		case R.id.auto:
			fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					com.torvirel.bluesense.s201.R.anim.fade_in);
			auto.startAnimation(fadeAnimation);
			autoSwitch();
			sendClimateActionToWear(AppUtils.getIntPref(AppController.getAppContext(),
					"auto_status", 0) != 0 ? "3" : "2");
			break;

		case R.id.recirculation:  
			fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					com.torvirel.bluesense.s201.R.anim.fade_in);
			recirclation.startAnimation(fadeAnimation);
			// Toggles from the stored recirculation status: any nonzero value gives 1, and XOR
			// with 1 sends 0; a stored 0 sends 1. Control index 4 is the recirculation command in
			// buildCommand.
			int switchStatus = (AppUtils.getIntPref(AppController.getAppContext(),
					"air_circulation", 0) != 0 ? 1 : 0) ^ 1;
			byte[] b = AppUtils.buildCommand(36, 2, 4, switchStatus);
			if (b != null) {
				AppUtils.sendBytes(b, getApplicationContext());
			}
			communicateToCar();
			break;
		case R.id.vent_mode:  
			fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					com.torvirel.bluesense.s201.R.anim.fade_in);
			mode.startAnimation(fadeAnimation);
			// Only shows or hides the vent-position panel; no command goes to the car until one of
			// the five positions is tapped.
			ventControlsRelativeLayout.setVisibility((ventControlsRelativeLayout
					.getVisibility() == View.VISIBLE) ? View.INVISIBLE
							: View.VISIBLE);
			break;
		case R.id.dualac:
			fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					com.torvirel.bluesense.s201.R.anim.fade_in);
			dualac.startAnimation(fadeAnimation);
			dualInteriorSwitch();
			break;
		case R.id.vent_mode_first_img: 
			fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					com.torvirel.bluesense.s201.R.anim.fade_in);
			ventModeFirstImg.startAnimation(fadeAnimation);
			syncVentControl(1);
			break;
		case R.id.vent_mode_second_img:  
			fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					com.torvirel.bluesense.s201.R.anim.fade_in);
			ventModeSecondImg.startAnimation(fadeAnimation);
			syncVentControl(2);
			break;
		case R.id.vent_mode_third_img:  
			fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					com.torvirel.bluesense.s201.R.anim.fade_in);
			ventModeThirdImg.startAnimation(fadeAnimation);
			syncVentControl(3);
			break;
		case R.id.vent_mode_fourth_img: 
			fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					com.torvirel.bluesense.s201.R.anim.fade_in);
			ventModeFourthImg.startAnimation(fadeAnimation);
			syncVentControl(4);
			break;
		case R.id.vent_mode_fifth_img:  
			fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					com.torvirel.bluesense.s201.R.anim.fade_in);
			ventModeFifthImg.startAnimation(fadeAnimation);
			syncVentControl(5);
			break;
		case R.id.driver_temp_minus:  
			fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					com.torvirel.bluesense.s201.R.anim.fade_in);
			driverTempMinus.startAnimation(fadeAnimation);
			// With dual mode on only the driver zone moves; with it off both zones get the same
			// step so the passenger setpoint follows the driver. The three other temperature
			// buttons use the same rule.
			if (dualModeSwitch()) {
				driverTempDecrease();
			} else {
				driverTempDecrease();
				passTempDecrease();
			}
			break;
		case R.id.driver_temp_plus: 
			fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					com.torvirel.bluesense.s201.R.anim.fade_in);
			driverTempPlus.startAnimation(fadeAnimation);
			if (dualModeSwitch()) {
				driverTempIncrease();
			} else {
				driverTempIncrease();
				passTempIncrease();
			}
			break;
		case R.id.pass_temp_minus: 
			fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					com.torvirel.bluesense.s201.R.anim.fade_in);
			passTempMinus.startAnimation(fadeAnimation);
			if (dualModeSwitch()) {
				passTempDecrease();
			} else {
				driverTempDecrease();
				passTempDecrease();
			}
			break;
		case R.id.pass_temp_plus:  
			fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
					com.torvirel.bluesense.s201.R.anim.fade_in);
			passTempPlus.startAnimation(fadeAnimation);
			if (dualModeSwitch()) {
				passTempIncrease();
			} else {
				driverTempIncrease();
				passTempIncrease();
			}
			break;
		// Back, home and the vehicle name all lead to the home screen through goHome.
		case R.id.header_back_btn:
			goHome(view);
			break;
		case R.id.footer_home:
		case R.id.header_vehicle_name:
			goHome(view);
			break;

		case R.id.footer_audio_control:

			// Audio control opens only while connected; otherwise a toast is shown and the screen
			// stays.
			if (AppUtils.isConnected()) {
				finish();
				view.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.slidew));
				startActivity(new Intent(ClimateControlNewUI.this,
						AudioControlNewUI.class));
			} else {  
				ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
			}
			break;

		case R.id.footer_share_location:
			finish();
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
			startActivity(new Intent(ClimateControlNewUI.this, CarFinderNew.class));
			break;
		case R.id.footer_search:
			finish();
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
			startActivity(new Intent(ClimateControlNewUI.this, ExploreMahindra.class));
			break;
		case R.id.footer_eco_sense:
			navigateToGreenDrive();
			break;
		case R.id.footer_vehicle_info:
			finish();
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
			startActivity(new Intent(ClimateControlNewUI.this, VehicleInformation.class));
			break;
		default:
			break;
		}

		// SOS is handled after the switch: toggleEcallDialog receives the current dialog and
		// returns the one to keep, which is stored for onDestroy to dismiss.
		if (view.getId() == R.id.header_sos_icon) {

			sosDialog = AppController.getInstance().toggleEcallDialog(this, sosDialog, view, HomeActivity.aLog, false);
		}
	}

	/**
	 * Finishes this screen and opens the home screen.
	 */
	public final void goHome(View view) {
		// Finishing before starting the home screen keeps this screen out of the back stack.
		finish();
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
		startActivity(new Intent(this, HomeActivity.class));
	}

	/**
	 * Sends the opposite of the stored dual state on control index 9, e.g. stored dual on sends 0.
	 * The stored status changes only when the next 248-character climate packet is decoded.
	 */
	public final void dualInteriorSwitch() {
		int switchStatus = (dualModeSwitch() ? 0
				: 1);
		byte[] b = AppUtils.buildCommand(
				36,
				2, 9,
				switchStatus);
		if (b != null) {

			AppUtils.sendBytes(b, getApplicationContext());
		}
		communicateToCar();
	}

	/**
	 * Same toggle rule as AC, on control index 6: stored "auto_status" nonzero sends 0, zero sends
	 * 1.
	 */
	public final void autoSwitch() {
		int switchStatus = (AppUtils.getIntPref(AppController.getAppContext(),
				"auto_status", 0) != 0 ? 1 : 0) ^ 1;
		byte[] b = AppUtils.buildCommand(
				36,
				2, 6,
				switchStatus);
		if (b != null) {

			AppUtils.sendBytes(b, getApplicationContext());
		}
		communicateToCar();
	}

	/**
	 * Sends the opposite of the stored "ac_status" on control index 0; both the wear receiver and
	 * the AC button route through here.
	 */
	public final void acSwitch() {
		int switchStatus = (AppUtils.getIntPref(AppController.getAppContext(),
				"ac_status", 0) == 0 ? 0 : 1) ^ 1;
		byte[] b = AppUtils.buildCommand(
				36,
				2, 0,
				switchStatus);
		if (b != null) {

			AppUtils.sendBytes(b, getApplicationContext());
		}
		communicateToCar();
	}

 
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only the fan slider is handled; other seek bars send nothing.
		if (seekBar.getId() == R.id.fan_speed) {
			double value = seekBar.getProgress();
			byte[] b = null;
			// The fan level sent is progress / 12.5 truncated, with a floor of 1. Progress
			// 10 sends 1, 25 sends 2, 50 sends 4, 100 sends 8. It is sent only when the drag ends,
			// so one command goes out per gesture.
			if (value >= 12.5d) {
				b = AppUtils.buildCommand(
						36,
						2, 2,
						(Double.valueOf(value / 12.5d).intValue()));
			} else {
				b = AppUtils
						.buildCommand(36,
								2,
								2, 1);
			}
			if (b != null) {

				AppUtils.sendBytes(b, getApplicationContext());
			}
			communicateToCar();
		}
	}

	/**
	 * A stored "dual_mode_status" of any nonzero value counts as dual mode on; before any climate
	 * packet is decoded the default 0 gives false, so temperature steps move both zones.
	 */
	public final boolean dualModeSwitch() {
		String dualStatus = AppUtils.getIntPref(
				AppController.getAppContext(),
				"dual_mode_status",
				0) == 0 ? "false" : "true";
		return Boolean.parseBoolean(dualStatus);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
 
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	/**
	 * Both branches create a new BluetoothWorker on BluetoothConnection.socket with interiorComm
	 * and this activity, so every call replaces comm with a fresh worker.
	 */
	public final void communicateToCar() {
		comm = (comm == null) ? (new BluetoothWorker(BluetoothConnection
				.socket, interiorComm, ClimateControlNewUI.this)) : (new BluetoothWorker(
						BluetoothConnection.socket, interiorComm,
						ClimateControlNewUI.this));
	}

	/**
	 * This method is decrease the driver temp value
	 */
	public final void driverTempDecrease() {
		// Reads "set_temp" as written by parseClimateContents (0.0 if never decoded). With unit
		// "0" it subtracts 0.5, e.g. 22.0 becomes 21.5. Otherwise the stored value is converted to
		// Celsius rounded up to a half degree, stepped and converted back: 72.0 becomes 22.5, then
		// 22.0, then 71.6. Command 38 carries the driver zone.
		float initialValue = AppUtils.getFloatPref(
				ClimateControlNewUI.this,
				"set_temp",
				0.0f);
		float driverTemperatureValue = 0.0f;
		if ("0"
				.equalsIgnoreCase(AppUtils.getPreference(
						ClimateControlNewUI.this,
						"PREF_TEMPERATURE_CHECK",
						"0"))) {
			driverTemperatureValue = initialValue - 0.5f;
		} else {
			float temp = faranToCelcius(initialValue);
			driverTemperatureValue = celciusToFaren(temp-0.5f);
		}
		sendTemperature(driverTemperatureValue, 38);
	}

	/**
	 * This method is increase driver temp value
	 */
	public final void driverTempIncrease() {
		// Same path as driverTempDecrease with a +0.5 step: in the converted unit 72.0 becomes
		// 22.5, then 23.0, then 73.4.
		float initialValue = AppUtils.getFloatPref(
				ClimateControlNewUI.this,
				"set_temp",
				0.0f);
		float driverTemperatureValue = 0.0f;
		if ("0"
				.equalsIgnoreCase(AppUtils.getPreference(
						ClimateControlNewUI.this,
						"PREF_TEMPERATURE_CHECK",
						"0"))) {
			driverTemperatureValue = initialValue + 0.5f;
		} else {
			float temp = faranToCelcius(initialValue);
			driverTemperatureValue = celciusToFaren(temp+0.5f);
		}
		sendTemperature(driverTemperatureValue, 38);
	}

	/**
	 * This method is decrease the passenger temp value
	 */
	public final void passTempDecrease() {
		// Passenger counterpart of driverTempDecrease: reads "set_pass_temp" and sends on command
		// 39.
		float initialValue = AppUtils.getFloatPref(
				ClimateControlNewUI.this,
				"set_pass_temp",
				0.0f);
		float driverTemperatureValue = 0.0f;
		if ("0"
				.equalsIgnoreCase(AppUtils.getPreference(
						ClimateControlNewUI.this,
						"PREF_TEMPERATURE_CHECK",
						"0"))) {
			driverTemperatureValue = initialValue - 0.5f;
		} else {
			float temp = faranToCelcius(initialValue);
			driverTemperatureValue = celciusToFaren(temp-0.5f);
		}
		Log.v("Northwind IVI::::","Temperature Pass decrease:"+driverTemperatureValue);
		sendTemperature(driverTemperatureValue, 39);
	}

	/**
	 * This method is increase passenger temp value
	 */
	public final void passTempIncrease() {
		// Passenger counterpart of driverTempIncrease, reading "set_pass_temp" and sending on
		// command 39.
		float initialValue = AppUtils.getFloatPref(
				ClimateControlNewUI.this,
				"set_pass_temp",
				0.0f);
		float driverTemperatureValue = 0.0f;
		if ("0"
				.equalsIgnoreCase(AppUtils.getPreference(
						ClimateControlNewUI.this,
						"PREF_TEMPERATURE_CHECK",
						"0"))) {
			driverTemperatureValue = initialValue + 0.5f;
		} else {
			float temp = faranToCelcius(initialValue);
			driverTemperatureValue = celciusToFaren(temp+0.5f);
		}
		Log.v("Northwind IVI::::","Temperature Pass increase:"+driverTemperatureValue);
		sendTemperature(driverTemperatureValue, 39);
	}

	/**
	 * Builds the temperature packet for the given command and sends it to the car.
	 */
	public final void sendTemperature(float value, int command) {
		// String.valueOf splits the float at its dot: 21.5 gives whole 21 and fraction 5, and 21.0
		// gives fraction 0. For command 38 and 21.5 the sum field is 38 + 4 + 0 + 21 + 46 + 5 =
		// 114. The fields go out in the order command, sum, length, reserved, whole, dot (46 is
		// the ASCII code of '.'), fraction, so the sum precedes the fields it covers. Any
		// exception while building leaves the packet null and nothing is sent.
		String temperature = String.valueOf(value);
		if (temperature != null && temperature.trim().length() != 0) {
			StringTokenizer tokenizer = new StringTokenizer(temperature, ".");
			int wholePart = Integer.parseInt(tokenizer.nextToken());
			int fractionPart = Integer.parseInt(tokenizer.nextToken());
			byte[] combination;
			try {
				byte[] Command = AppUtils.intToBytes(command);
				byte[] Length = AppUtils.intToBytes(4);
				byte[] reserved = AppUtils.intToBytes(0);
				byte[] whole = AppUtils.intToBytes(wholePart);
				byte[] dot = AppUtils.intToBytes(46);
				byte[] fraction = AppUtils.intToBytes(fractionPart);
				// sum of the packet fields
				byte[] sum = AppUtils.intToBytes(command + 4 + 0 + wholePart + 46 + fractionPart);
				ByteArrayOutputStream combinationByteStream = new ByteArrayOutputStream();
				combinationByteStream.write(Command);
				combinationByteStream.write(sum);
				combinationByteStream.write(Length);
				combinationByteStream.write(reserved);
				combinationByteStream.write(whole);
				combinationByteStream.write(dot);
				combinationByteStream.write(fraction);
				combination = combinationByteStream.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
				combination = null;
			}
			if (combination != null) {
				AppUtils.sendBytes(combination, getApplicationContext());
			}
		}
	}

	/**
	 * The argument is the vent position 1 to 5 from the five vent images, sent on control index 7;
	 * parseClimateContents maps the car's reported position back to the matching icon.
	 */
	public final void syncVentControl(int fan) {
		byte[] b = AppUtils
				.buildCommand(36,
						2,
						7, fan);
		if (b != null) {
			AppUtils.sendBytes(b, getApplicationContext());
		}
		communicateToCar();
	}

	/**
	 * Resets all climate buttons to their off icons.
	 */
	public final void resetClimateIcons() {
		ac.setImageResource(R.drawable.icon_ac_off);
		auto.setImageResource(R.drawable.icon_auto_off);
		recirclation.setImageResource(R.drawable.icon_recirculation_off);
		dualac.setImageResource(R.drawable.icon_dual_off);
		mode.setImageResource(R.drawable.icon_climate_vent0);
		ventModeFirstImg.setImageResource(R.drawable.climate_control_icon_1);
		ventModeSecondImg.setImageResource(R.drawable.climate_control_icon_2);
		ventModeThirdImg.setImageResource(R.drawable.climate_control_icon_3);
		ventModeFourthImg.setImageResource(R.drawable.climate_control_icon_4);
		ventModeFifthImg.setImageResource(R.drawable.climate_control_icon_5);
	}

	/**
	 * Sends a climate action to the wear device.
	 */
	public final void sendClimateActionToWear(String action) {
		// The string's bytes are posted on the wear climate-action path, the same path the
		// receiver in onCreate listens on.
		AppController.getInstance().postData("/xuv_500_wear_climate_actions_control", action.getBytes());
	}

	/**
	 * This method is parse the climate contents.
	 */
	public final void parseClimateContents() {
		// Decodes only a stored string of exactly 248 characters; the default "0" means no climate
		// packet has arrived yet, and any other length is ignored. Fields: AC 32–40, blower 64–72,
		// driver temperature 80–112, recirculation 120–128, auto 152–160, vent 168–176, passenger
		// temperature 200–232, dual 240–248.
		String climate = AppUtils.getPreference(this, "climate", "0");
		if (climate != null) {
			if (!"0".equalsIgnoreCase(climate)) {
				if (climate.trim().length() == 248) {
					String acStatusBit = climate.substring(32, 40);
					String blowerStatusBit = climate.substring(64, 72);
					String driverTempStatusBit = climate.substring(80, 112);
					// Within a 32-character temperature field, characters 1–16 hold the whole
					// degrees and 24–32 the tenths; character 0 and 16–24 are skipped. getLamp
					// reads the outside temperature with the same layout.
					String driverTemperatureStatus = ConnectivityUtils.binaryToInt(driverTempStatusBit
							.substring(1, 16))
							+ "."
							+ ConnectivityUtils.binaryToInt(driverTempStatusBit.substring(24, 32));
					// Stored as a float for the temperature step methods. Whole 22 and tenths 5
					// give "22.5"; the tenths are appended as a decimal number, so a value of 25
					// would read ".25".
					AppUtils.putFloatPreference("set_temp", Float.parseFloat(driverTemperatureStatus));
					String recirculationStatusBit = climate.substring(120, 128);
					String autoAcStatusBit = climate.substring(152, 160);
					String ventModeStatusBit = climate.substring(168, 176);
					String passTempStatusBit = climate.substring(200, 232);
					String passTempDriverTempStatus = ConnectivityUtils.binaryToInt(passTempStatusBit.substring(
							1, 16)) + "." + ConnectivityUtils.binaryToInt(passTempStatusBit.substring(24, 32));
					AppUtils.putFloatPreference("set_pass_temp", Float.parseFloat(passTempDriverTempStatus));
					String dualInteriorStatusBit = climate.substring(240, 248);
					// the switches toggle from these states
					AppUtils.saveInt("ac_status", ConnectivityUtils.binaryToInt(acStatusBit));
					AppUtils.saveInt("auto_status", ConnectivityUtils.binaryToInt(autoAcStatusBit));
					AppUtils.saveInt("air_circulation", ConnectivityUtils.binaryToInt(recirculationStatusBit));
					AppUtils.saveInt("dual_mode_status", ConnectivityUtils.binaryToInt(dualInteriorStatusBit));
					try {
						// The 8-character vent field is compared with the zero to five string
						// resources; only the matching position gets its selected image, and a
						// value matching none leaves the icons set by resetClimateIcons.
						if (ventModeStatusBit
								.equalsIgnoreCase(getResources().getString(
										R.string.zero))) {
							mode.setImageResource(R.drawable.icon_climate_vent0);

						} else if (ventModeStatusBit
								.equalsIgnoreCase(getResources().getString(
										R.string.one))) {
							mode.setImageResource(R.drawable.icon_climate_vent1);
							ventModeFirstImg
							.setImageResource(R.drawable.climate_control_icon_1_select);
						} else if (ventModeStatusBit
								.equalsIgnoreCase(getResources().getString(
										R.string.two))) {
							mode.setImageResource(R.drawable.icon_climate_vent2);
							ventModeSecondImg
							.setImageResource(R.drawable.climate_control_icon_2_select);
						} else if (ventModeStatusBit
								.equalsIgnoreCase(getResources().getString(
										R.string.three))) {
							mode.setImageResource(R.drawable.icon_climate_vent3);
							ventModeThirdImg
							.setImageResource(R.drawable.climate_control_icon_3_select);
						} else if (ventModeStatusBit
								.equalsIgnoreCase(getResources().getString(
										R.string.four))) {
							mode.setImageResource(R.drawable.icon_climate_vent4);
							ventModeFourthImg
							.setImageResource(R.drawable.climate_control_icon_4_select);
						} else if (ventModeStatusBit
								.equalsIgnoreCase(getResources().getString(
										R.string.five))) {
							mode.setImageResource(R.drawable.icon_climate_vent5);
							ventModeFifthImg
							.setImageResource(R.drawable.climate_control_icon_5_select);
						}

						String autoAction;
						if (autoAcStatusBit.equalsIgnoreCase(getResources()
								.getString(R.string.one))) {
							auto.setImageResource(R.drawable.icon_auto_on);
							autoAction = "3";
						} else {
							auto.setImageResource(R.drawable.icon_auto_off);
							autoAction = "2";
						}
						// Auto, dual and AC codes are posted on every decode, so the wear device
						// gets the full switch state with each climate packet.
						sendClimateActionToWear(autoAction);

						if (dualInteriorStatusBit
								.equalsIgnoreCase(getResources().getString(
										R.string.one))) {
							dualac.setImageResource(R.drawable.icon_dual_on);
							dualModeLayout(Boolean.TRUE);
							sendClimateActionToWear("5");
						} else {
							dualac.setImageResource(R.drawable.icon_dual_off);
							sendClimateActionToWear("4");
							dualModeLayout(Boolean.FALSE);
						}

						if (recirculationStatusBit
								.equalsIgnoreCase(getResources().getString(
										R.string.one))) {
							recirclation.setImageResource(R.drawable.icon_recirculation_on);
							modelImg.setImageResource(R.drawable.ic_icon_climate_car);
						} else {
							recirclation.setImageResource(R.drawable.icon_recirculation_off);
							modelImg.setImageResource(R.drawable.ic_icon_climate_car_circulation);
						}

						if (acStatusBit.equalsIgnoreCase(getResources()
								.getString(R.string.one))) {
							ac.setImageResource(R.drawable.icon_ac_on);
							sendClimateActionToWear("1");
						} else {
							ac.setImageResource(R.drawable.icon_ac_off);
							sendClimateActionToWear("0");
						}

						// Level 0 or 1 shows 0; levels 2 to 8 show level × 12.5 rounded, e.g. 3
						// gives 37.5, rounded to 38, which onStopTrackingTouch turns back into 3;
						// anything above 8 pins the slider at 100.
						int blowerStatus = ConnectivityUtils.binaryToInt(blowerStatusBit);
						if (blowerStatus > 1) {
							if (blowerStatus <= 8) {
								int value = (int) (Math
										.round(blowerStatus * 12.5));
								fanSeekBar.setProgress(value);
							} else {
								fanSeekBar.setProgress(100);
							}
						} else {
							fanSeekBar.setProgress(0);
						}

						// Numbers are shown first and then replaced by HI or LO outside the range:
						// above 32 or below 18 for the Celsius label, above 89.6 or below 64.2 for
						// the Fahrenheit label. Any other label keeps the numbers.
						driverTempValue
						.setText(driverTemperatureStatus + tempUnit);
						passTempValue.setText(passTempDriverTempStatus + tempUnit);
						Double driverTemp = new Double(driverTemperatureStatus);
						Double passTemp = new Double(passTempDriverTempStatus);
						if (tempUnit != null
								&& tempUnit.equalsIgnoreCase(getResources()
										.getString(R.string.degree_celcius))) {
							if (driverTemp > 32) {
								driverTempValue.setText("HI");
							} else if (driverTemp < 18) {
								driverTempValue.setText("LO");
							}
							if (passTemp > 32) {
								passTempValue.setText("HI");
							} else if (passTemp < 18) {
								passTempValue.setText("LO");
							}
						} else if (tempUnit != null
								&& tempUnit.equalsIgnoreCase(getResources()
										.getString(R.string.degree_faren))) {

							if (driverTemp > 89.6) {
								driverTempValue.setText("HI");
							} else if (driverTemp < 64.2) {
								driverTempValue.setText("LO");
							}
							if (passTemp > 89.6) {
								passTempValue.setText("HI");
							} else if (passTemp < 64.2) {
								passTempValue.setText("LO");
							}
						}
						// Posted after the HI/LO replacement, so the wear device receives the same
						// text the driver field shows.
						AppController.getInstance().postData("/xuv_500_wear_climate_action_temp_change",driverTempValue.getText().toString().getBytes());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

	}

	/**
	 * The base variant only gets a toast. Otherwise it needs accepted terms and at least one trip
	 * and one history record to open the green-drive home; with terms accepted but no data it
	 * shows the loading overlay and posts LoadingTimeoutRunnable on it after 7000 ms.
	 */
	public final void navigateToGreenDrive()
	{
		if(!AppState.isBaseVariant()) {
			if (AppUtils.isTermsAccepted(context)) {
				if (DatabaseHelper.getInstance().getTripCount() > 0 && DatabaseHelper.getInstance().getHistoryCount() > 0) {
					finish();
					Intent gotoHome = new Intent(this, GreenHomeActivity.class);
					gotoHome.putExtra("history_filter", false);
					startActivity(gotoHome);

				} else {
					DialogViewHelper.withVisibility(loadingLayout, View.VISIBLE)
							.postDelayed(new LoadingTimeoutRunnable(this), 7000L);
				}
			} else {
				// Without accepted terms a dialog is shown whose link, accept and decline buttons
				// are handled by the three terms listener classes.
				Dialog mDialog;
				mDialog = new Dialog(this);
				mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				Button proceed = (Button) DialogViewHelper.inflateDialogView(0,mDialog.getWindow(),
						mDialog, R.layout.dialog_terms_green_drive, R.id.btn_uninstall_yes);
				Button cancel = (Button) mDialog.findViewById(R.id.btn_uninstall_no);
				TextView terms =(TextView)mDialog.findViewById(R.id.text_terms_link);
				Window mWindow = DialogViewHelper.setupDialogWindow(terms, View.GONE, mDialog, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				mWindow.setGravity(Gravity.CENTER);
				terms.setOnClickListener(new TermsLinkListener(this));
				proceed.setOnClickListener(new TermsAcceptListener(this, mDialog));
				cancel.setOnClickListener(new TermsDeclineListener(this, mDialog));
				mDialog.show();
			}
		}else{
			ToastHelper.show(this,
					getResources().getString(R.string.featurenotavailabe));
		}
	}

	/**
	 * This method is sync the dual layout in the climate screen.
	 *
	 * @param status - boolean
	 */
	public final void dualModeLayout(Boolean status) {
		RelativeLayout.LayoutParams params;
		if (status) {
			setPassengerTempText.setVisibility(View.VISIBLE);
			passengerTempLayout.setVisibility(View.VISIBLE);
			params = (RelativeLayout.LayoutParams) driverTempLayout
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			driverTempLayout.setLayoutParams(params);
			params = (RelativeLayout.LayoutParams) setDriverTempText
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			params.setMargins(params.leftMargin, 15, params.rightMargin,
					params.bottomMargin);

		} else {
			setPassengerTempText.setVisibility(View.GONE);
			passengerTempLayout.setVisibility(View.GONE);
			params = (RelativeLayout.LayoutParams) driverTempLayout
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			driverTempLayout.setLayoutParams(params);
			params = (RelativeLayout.LayoutParams) setDriverTempText
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			params.rightMargin = 0;
			params.topMargin = 15;

		}
		// Both branches leave params pointing at setDriverTempText's layout params, so this single
		// call applies whichever branch ran.
		setDriverTempText.setLayoutParams(params);
	}


	/**
	 * This method is finish the activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onDestroy() {
		// Clears the foreground marker written in onCreate, closes a showing SOS dialog and
		// unregisters the receiver registered in onCreate.
		super.onDestroy();
		AppUtils.notifyStateChange();

		AppController.saveGreenDriveString("foreground_activity",
				"");
		if(sosDialog.isShowing())
			sosDialog.dismiss();

		unregisterReceiver(receiver);
	}
 
	@Override
	public void onResume() {
		super.onResume();
		// "Accessmode" is set to "1" by onDataReceived; while it stays set, every resume shows a
		// toast and finishes with RESULT_OK.
		if ("1".equalsIgnoreCase(AppUtils.getPreference(this,
				"Accessmode", "0"))) {
			ToastHelper.show(this, "Accessory mode");
			setResult(RESULT_OK);
			finish();
		}
	}

 
	@Override
	public void onDataReceived(byte[] bytes) {
		// Views are updated on the UI thread; one packet may pass several of the checks below in
		// turn.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {

					if (bytes.length > 0) {
						String driverPassengerStatus = AppUtils
								.bytesToBinary(bytes);
						// A 32-character status whose first byte matches the seven resource and
						// last byte the two resource puts the app in accessory mode: result OK,
						// screen closed and the flag persisted so onResume keeps exiting.
						if (driverPassengerStatus.length() == 32
								&& driverPassengerStatus
								.substring(0, 8)
								.equalsIgnoreCase(getResources().getString(R.string.seven))
								&& driverPassengerStatus.substring(24, 32)
								.equalsIgnoreCase(getResources().getString(R.string.two))) {
							setResult(RESULT_OK);
							finish();
							ToastHelper.show(ClimateControlNewUI.this,
									"Accessory mode");
							AppUtils.savePreference("Accessmode", "1");
						}

						// The unit label is re-read before decoding so that HI/LO limits and
						// suffixes follow a unit change made elsewhere.
						tempUnit = AppUtils.getPreference(ClimateControlNewUI.this,
								"PREF_TEMPERATURE_CHECK",
								"0");
						tempUnit = AppUtils.getUnitLabel("PREF_TEMPERATURE_CHECK",tempUnit);
						// A 112-character status is stored as lamp data, but getLamp runs only in
						// the 248-character branch below, so the outside temperature display
						// updates with the next climate packet.
						if (driverPassengerStatus.length() == 112){
							AppUtils.savePreference("lamp",driverPassengerStatus);
						}
						if (!"0".equals(driverPassengerStatus)) {
							// A full climate status replaces the stored one and the screen is
							// redrawn in the same reset, parse, lamp order as onCreate.
							if (driverPassengerStatus.length() == 248) {
								AppUtils.savePreference("climate",
										driverPassengerStatus);
								resetClimateIcons();
								parseClimateContents();
								getLamp();
							}
						}
						// A 32-character status whose first and last bytes both match the four
						// resource ends the session: the link is closed if still up, state
						// listeners are notified and the screen finishes with RESULT_OK.
						if (driverPassengerStatus
								.substring(0, 8)
								.equalsIgnoreCase(
										getResources().getString(R.string.four))
										&& driverPassengerStatus
										.substring(24, 32)
										.equalsIgnoreCase(
												getResources()
												.getString(R.string.four))
												&& driverPassengerStatus.length() == 32) {

							if (AppUtils.isConnected()) {
								BluetoothConnection.getInstance().disconnect();
								ToastHelper.show( ClimateControlNewUI.this,
										getString(R.string.disconnestedscorpio));
								setResult(RESULT_OK);
							} else {
								ToastHelper.show( ClimateControlNewUI.this,
										getString(R.string.disconnestedscorpio));
								setResult(RESULT_OK);
							}

							AppUtils.notifyStateChange();
							finish();
							// The connected flag is cleared after finish, so code reading it later
							// sees the car as disconnected.
							AppState.connected = false;
						}
					}
				} catch (Exception e) {

				}
			}
		});
	}
 
	/**
	 * Converts and then truncates to the first decimal digit: 22.5 gives 72.5, 22.0 gives 71.6,
	 * and 23.3 gives about 73.94, kept as 73.9.
	 */
	public final float celciusToFaren(float celcius) {
		float f = (float) (celcius * 1.8) + 32;
		String[] fro = String.valueOf(f).split("\\.");
		int ds = Integer.parseInt(fro[0]);
		int ds1 = Integer.parseInt(fro[1].substring(0, 1));
		String firstValue = String.valueOf(ds);
		String secondValue = String.valueOf(ds1);
		return Float.parseFloat(firstValue + "." + secondValue);
	}

	/**
	 * This method is converted the faren to celcius
	 *
	 * @param faren - float
	 */
	public final float faranToCelcius(float faren) {
		// Keeps the first decimal digit and rounds it to a half step: digits 1 to 5 become .5,
		// digits 6 to 9 carry to the next whole degree, 0 stays. For example 72.0 gives 22.2, then
		// 22.5; 73.0 gives 22.7, then 23.0; 71.6 gives 22.0 unchanged.
		float f = faren - 32;
		f = (float) (f * 0.555555556);
		String[] fro = String.valueOf(f).split("\\.");
		int ds = Integer.parseInt(fro[0]);
		int ds1 = Integer.parseInt(fro[1].substring(0, 1));
		if (ds1 <= 5 && ds1 > 0) {
			ds1 = 5;
		} else if (ds1 > 5) {
			ds += 1;
			ds1 = 0;
		}
		String firstValue = String.valueOf(ds);
		String secondValue = String.valueOf(ds1);
		return Float.parseFloat(firstValue + "." + secondValue);
	}

	/**
	 * Decodes the outside temperature from the stored 112-character lamp status, bits 80–112, with
	 * the same whole and tenths layout as the climate temperatures. Any other stored length leaves
	 * the text as it is. HI/LO limits are above 32 or below 18 for the Celsius label and above
	 * 89.6 or below 64.4 for the Fahrenheit label; the resulting text is then posted to the wear
	 * device.
	 */
	public final void getLamp(){
		String climate = AppUtils.getPreference(this, "lamp", "0");
		String outsideTempStatusBit;
		String outsideTempStatus;
		if(climate != null){
			if(!"0".equalsIgnoreCase(climate)){
				if(climate.trim().length() == 112){
					outsideTempStatusBit = climate.substring(80,112);
					outsideTempStatusBit.substring(0, 1);
					outsideTempStatus = ConnectivityUtils.binaryToInt(outsideTempStatusBit.substring(1,16))+"."+ConnectivityUtils.binaryToInt(outsideTempStatusBit.substring(24,32));

					outTempText.setText(""+outsideTempStatus+tempUnit);
					Double outTemp = new Double(outsideTempStatus);
					if (tempUnit != null
							&& tempUnit.equalsIgnoreCase(getResources()
									.getString(R.string.degree_celcius))) {
						if (outTemp > 32) {
							outTempText.setText("HI");
						} else if (outTemp < 18) {
							outTempText.setText("LO");
						}
					} else if (tempUnit != null
							&& tempUnit.equalsIgnoreCase(getResources()
									.getString(R.string.degree_faren))) {
						if (outTemp > 89.6) {
							outTempText.setText("HI");
						} else if (outTemp < 64.4) {
							outTempText.setText("LO");
						}
					}
					AppController.getInstance().postData("/xuv_500_wear_climate_action_out_temp_change",outTempText.getText().toString().getBytes());
				}
			}
		}
	}



}
