/*
 * Shows a vehicle warnings screen with four switches (master, door, tire and service due), stored
 * as string preferences where "0" means on and "1" means off, along with tire pressure and
 * temperature readouts and a car-door image. onCreate and onResume read these switches and paint
 * the icons through refreshStatusIcons or setWarningsOff. When the master switch is on, they also
 * start a BluetoothWorker with this activity as its DataListener. Each non-empty byte array
 * received is turned into a binary string on the UI thread and passed to updateWarningStatus,
 * which for a 512-character frame re-reads tyre flag strings from preferences and redraws the
 * per-tire ticks. Short 32-character frames can instead close the screen for accessory mode or a
 * disconnect, and the header and footer icons open other screens.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.PacketParser;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.DialogViewHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

/**
 * The activity is its own click listener and Bluetooth data listener, so one onClick serves every
 * tappable view and onDataReceived takes frames from the worker.
 */
public class WarningControls extends Activity implements View.OnClickListener, BluetoothWorker.DataListener
{
	/**
	 * Tire symbol containers are hidden and shown together by setTiretronicsVisibility and
	 * setWarningsOff; rearBg also opens the placard dialog when tapped.
	 */
	public RelativeLayout frontLeftSymbol, frontRightSymbol, rearLeftSymbol, rearRightSymbol,spareSymbol,rearBg;
	/**
	 * Each per-tire tick switches between a warning icon and a green tick in updateTireStatus;
	 * carDoor shows the warning_ door drawable picked in updateDoorIcon.
	 */
	public ImageView frontLeftTick, frontRightTick, rearRightTick, rearLeftTick,spareTick , carDoor;
	public ImageView warningStatus, doorStatus,tirePressStatus, serviceStatus, serviceStatusWithWarning;
	public TextView warningSetting, frontLeftPressure, frontRightPressure, rearLeftPressure, rearRightPressure, tiretronicsText, frontLeftTemperature,frontRightTemperature,rearLeftTemperatureText,rearRightTemperatureText,sparePressureText,spareTemperatureText;
	public Context appContext;
	/**
	 * The first three hold the hightyrepress, HighTyreTemp and lowtyrepress preferences, and
	 * updateTireStatus reads characters 0 to 4 of each, one per tire; tiretronicsData holds the
	 * stored tiretronics frame.
	 */
	public String highTyrePressure, highTyreTemp, lowTyrePressure,tiretronicsData;

	/**
	 * Lengths count characters of the binary string built from received bytes: 512 for a warning
	 * frame, 424 for a tiretronics frame decoded by updateClimateInfo, and 32 for the short
	 * accessory and disconnect frames.
	 */
	public int responseLength = 512;
	public int fullFrameLength = 424;
	public int shortFrameLength = 32;
	/**
	 * Passed as the first argument to DialogViewHelper.inflateDialogView for both the placard and
	 * the terms dialogs.
	 */
	public static final int ZERO = 0x00;

	/**
	 * initWorker replaces this with a new instance on every call; it stays null while the master
	 * switch is off.
	 */
	public BluetoothWorker worker = null;
	public BluetoothWorker.DataListener listener;
	public PacketParser packetParser = new PacketParser();
	public ImageView headerBackIcon, headerVehicleIcon;
	public ImageView headerWatchIcon,headerSosIcon;
	public LinearLayout loadingLayout;
	
	public ImageView footerAudioControl, footerClimateControl, footerEcoSense, footerShareLocation, footerVehicleInfo, footerHome, footerSearch;
	/**
	 * Created in onCreate so onDestroy can always call isShowing on it; the SOS tap replaces it
	 * with whatever toggleEcallDialog returns.
	 */
	public Dialog sosDialog;
	
	/**
	 * Binds the views, applies the stored switch state, starts the worker when warnings are on,
	 * then sets footer and tire visibility for the vehicle variant.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tire_pressure_screen);
		// Application context, kept for the terms check in openEcoSense.
		appContext = WarningControls.this.getApplicationContext();

		frontLeftSymbol = (RelativeLayout) findViewById(R.id.front_left_symbol);
		frontRightSymbol = (RelativeLayout) findViewById(R.id.front_right_symbol);
		rearLeftSymbol = (RelativeLayout) findViewById(R.id.rear_left_symbol);
		rearRightSymbol = (RelativeLayout) findViewById(R.id.rear_right_symbol);
		spareSymbol = (RelativeLayout) findViewById(R.id.spare_view);
		rearBg=(RelativeLayout) findViewById(R.id.rear_bg);
		RelativeLayout carImage=((RelativeLayout)findViewById(R.id.carimage));

		frontLeftTick = (ImageView) findViewById(R.id.front_left_tick);
		frontRightTick = (ImageView) findViewById(R.id.front_right_tick);
		rearRightTick = (ImageView) findViewById(R.id.rear_right_tick);
		rearLeftTick = (ImageView) findViewById(R.id.rear_left_tick);
		spareTick = (ImageView) findViewById(R.id.spare_tick);
		carDoor = (ImageView) findViewById(R.id.car_door);

		warningStatus = (ImageView) findViewById(R.id.warningstatus);
		doorStatus = (ImageView) findViewById(R.id.doorstatus);
		tirePressStatus = (ImageView) findViewById(R.id.tpressstatus);
		serviceStatus = (ImageView) findViewById(R.id.servicestatus);
		serviceStatusWithWarning = (ImageView) findViewById(R.id.servicestatus_withwarning);
		warningStatus.setOnClickListener(this);
		doorStatus.setOnClickListener(this);
		tirePressStatus.setOnClickListener(this);
		serviceStatus.setOnClickListener(this);
		serviceStatusWithWarning.setOnClickListener(this);
		rearBg.setOnClickListener(this);

		warningSetting = (TextView) findViewById(R.id.warning_settingstatus);
		frontLeftPressure = (TextView) findViewById(R.id.front_left_pressure);
		frontRightPressure = (TextView) findViewById(R.id.front_right_pressure);
		rearLeftPressure = (TextView) findViewById(R.id.rear_left_pressure);
		rearRightPressure = (TextView) findViewById(R.id.rear_right_pressure);
		TextView doorOpen = (TextView) findViewById(R.id.dooropen_text);
		tiretronicsText = (TextView) findViewById(R.id.tiretronics_text);
		TextView serviceDue = (TextView) findViewById(R.id.servicedue_text);
		frontLeftTemperature = (TextView) findViewById(R.id.front_left_temperature);
		frontRightTemperature = (TextView) findViewById(R.id.front_right_temperature);
		rearLeftTemperatureText = (TextView) findViewById(R.id.rear_left_temperature);
		rearRightTemperatureText = (TextView) findViewById(R.id.rear_right_temperature);
		sparePressureText = (TextView) findViewById(R.id.spare_pressure);
		spareTemperatureText = (TextView) findViewById(R.id.spare_temperature);
		
		// The spare readouts start hidden and nothing in this class makes them visible again,
		// though updateClimateInfo still writes their text.
		spareTemperatureText.setVisibility(View.GONE);
		sparePressureText.setVisibility(View.GONE);
		
		loadingLayout=(LinearLayout)findViewById(R.id.layoutLoading);
//check for disabling tiretronics
		int DISABLE_TIRETRONICS=AppUtils.getIntPref(WarningControls.this, "disable_tiretronics", 0);
		// A value of 1 hides the tire switch and its label; the variant block below brings them
		// back only when this value is 0.
		if(DISABLE_TIRETRONICS==1){
			tiretronicsText.setVisibility(View.GONE);
			tirePressStatus.setVisibility(View.GONE);
		}

		
		// Picks the first on or off look by comparing the stored master switch with the
		// zeroClimateInfo resource string. This read falls back to "1" and the parse below falls
		// back to "0", so the two use different defaults when nothing is stored.
		if (DialogViewHelper.matchesString(WarningControls.this, R.string.zeroClimateInfo, AppUtils.getPreference(WarningControls.this, "setting", "1")))
		{
			setWarningsOn();
		} else
		{
			setWarningsOff();
		}

		// Paints the switch icons from preferences whichever branch ran above.
		refreshStatusIcons();

		// Integer.parseInt throws NumberFormatException for a non-numeric value, so this
		// preference must hold digits. With the master switch at 0 the icons are refreshed and the
		// worker starts; otherwise the off look is applied again.
		if (Integer.parseInt(AppUtils.getPreference(WarningControls.this, "setting", "0")) == 0)
		{
			refreshStatusIcons();
			// Must be assigned before initWorker, which hands it to the BluetoothWorker
			// constructor.
			listener = this;
			initWorker();
		} else
		{
			setWarningsOff();
		}

		headerBackIcon = (ImageView) findViewById(R.id.header_back_btn);
		headerVehicleIcon = (ImageView) findViewById(R.id.header_vehicle_name);
		headerWatchIcon = (ImageView) findViewById(R.id.header_watch_icon);
		headerSosIcon = (ImageView) findViewById(R.id.header_sos_icon);

		footerAudioControl = (ImageView) findViewById(R.id.footer_audio_control);
		footerClimateControl = (ImageView) findViewById(R.id.footer_climate_control);
		footerEcoSense = (ImageView) findViewById(R.id.footer_eco_sense);
		footerShareLocation = (ImageView) findViewById(R.id.footer_share_location);
		footerVehicleInfo = (ImageView) findViewById(R.id.footer_vehicle_info);
		footerHome = (ImageView) findViewById(R.id.footer_home);
		footerSearch = (ImageView) findViewById(R.id.footer_search);

		footerAudioControl.setOnClickListener(this);
		footerHome.setOnClickListener(this);
		footerEcoSense.setOnClickListener(this);
		footerShareLocation.setOnClickListener(this);
		footerVehicleInfo.setOnClickListener(this);
		footerSearch.setOnClickListener(this);

		headerBackIcon.setOnClickListener(this);
		headerVehicleIcon.setOnClickListener(this);
		footerClimateControl.setOnClickListener(this);
		
		headerSosIcon.setOnClickListener(this);
		// A long press dials a fixed number through AppController. Returning true consumes the
		// event, so the plain click path in onClick does not also run for this press.
		headerSosIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
            	AppController.getInstance().makeCall("01234567890", WarningControls.this);
                return true;
            }
        });
		
		// An empty dialog, so that sosDialog is never null before the first SOS tap.
		sosDialog = new Dialog(WarningControls.this);

		// Footer visibility depends on the vehicle variant
		if (AppState.isBaseVariant() || AppState.isMidVariant())
		{
			// Base and mid variants hide climate and eco; the climate variant hides audio and eco;
			// the eco variant hides audio and search. Any other variant keeps the visibility set
			// in the layout.
			footerClimateControl.setVisibility(View.GONE);
			footerEcoSense.setVisibility(View.GONE);
			footerVehicleInfo.setVisibility(View.VISIBLE);

			footerAudioControl.setVisibility(View.VISIBLE);
			footerHome.setVisibility(View.VISIBLE);
			footerShareLocation.setVisibility(View.VISIBLE);
			footerSearch.setVisibility(View.VISIBLE);

		} else if (AppState.isClimateVariant())
		{
			footerAudioControl.setVisibility(View.GONE);
			footerEcoSense.setVisibility(View.GONE);
			footerVehicleInfo.setVisibility(View.VISIBLE);
			footerClimateControl.setVisibility(View.VISIBLE);
			footerHome.setVisibility(View.VISIBLE);
			footerShareLocation.setVisibility(View.VISIBLE);
			footerSearch.setVisibility(View.VISIBLE);
		} else if (AppState.isEcoSenseVariant())
		{
			footerAudioControl.setVisibility(View.GONE);
			footerSearch.setVisibility(View.GONE);

			footerVehicleInfo.setVisibility(View.VISIBLE);
			footerClimateControl.setVisibility(View.VISIBLE);
			footerHome.setVisibility(View.VISIBLE);
			footerShareLocation.setVisibility(View.VISIBLE);
			footerEcoSense.setVisibility(View.VISIBLE);
		}

		// Tire symbols are only shown on variants with tiretronics
		if (AppState.isEcoSenseVariant() || AppState.isClimateVariant())
		{
			// This runs after setWarningsOn or setWarningsOff, so on these two variants the tire
			// symbols end up VISIBLE even when the off path set them INVISIBLE. The switch and its
			// label come back only when tiretronics is not disabled.
			frontLeftSymbol.setVisibility(View.VISIBLE);
			frontRightSymbol.setVisibility(View.VISIBLE);
			rearLeftSymbol.setVisibility(View.VISIBLE);
			rearRightSymbol.setVisibility(View.VISIBLE);
			spareSymbol.setVisibility(View.VISIBLE);
			rearBg.setVisibility(View.VISIBLE);
			if(DISABLE_TIRETRONICS==0){
				tirePressStatus.setVisibility(View.VISIBLE);
				tiretronicsText.setVisibility(View.VISIBLE);
			}

		} else
		{
			// Other variants never show tire symbols, the tire switch or its label.
			frontLeftSymbol.setVisibility(View.GONE);
			frontRightSymbol.setVisibility(View.GONE);
			rearLeftSymbol.setVisibility(View.GONE);
			rearRightSymbol.setVisibility(View.GONE);
			spareSymbol.setVisibility(View.GONE);
			rearBg.setVisibility(View.GONE);
			tirePressStatus.setVisibility(View.GONE);
			tiretronicsText.setVisibility(View.GONE);
		}
		
		// Draws ticks from the tyre strings already in the fields. If refreshStatusIcons did not
		// load highTyrePressure, it is still null and nothing is drawn.
		updateTireStatus();
	}

	/**
	 * Handles every switch, header and footer tap. The SOS icon is not a switch case and is
	 * checked after the switch.
	 */
	@Override
	public void onClick(View v)
	{
		AppUtils.onUserAction();
		switch (v.getId())
		{
		case R.id.warningstatus:
			v.startAnimation(AnimationUtils.loadAnimation(WarningControls.this, R.anim.slidew));
			// The master switch flips all four keys together. Going off writes "1" to each key and
			// applies the off look. Going on writes "0" to each key, applies the on look and
			// starts a fresh worker.
			if (isWarningsEnabled())
			{
				AppUtils.savePreference("setting", "1");
				AppUtils.savePreference("tire_tronics_warning", "1");
				AppUtils.savePreference("service_due_warning", "1");
				AppUtils.savePreference("door_open_warning", "1");
				// Removes any colour filter so the grey icon shows as drawn.
				warningStatus.setColorFilter(null);
				setWarningsOff();
				warningStatus.setImageResource(R.drawable.icon_warning_darkgreywhite);
				warningSetting.setText("Warnings OFF");
			} else
			{
				AppUtils.savePreference("setting", "0");
				AppUtils.savePreference("tire_tronics_warning", "0");
				AppUtils.savePreference("service_due_warning", "0");
				AppUtils.savePreference("door_open_warning", "0");
				setWarningsOn();
				listener = this;
				initWorker();
				warningStatus.setImageResource(R.drawable.icon_warning_blue);
				warningSetting.setText("Warnings On");
			}
			break;
			
		case R.id.tpressstatus:
			v.startAnimation(AnimationUtils.loadAnimation(WarningControls.this, R.anim.slidew));
			// The tire, door and service switches change only while the master switch is on;
			// otherwise a toast asks the user to turn it on.
			if (isWarningsEnabled())
			{

				// Turning tires off hides the symbols and may also turn the master switch off
				// through disableAllWarnings. Turning them on leaves the master switch alone.
				if (isTireTronicsEnabled())
				{
					AppUtils.savePreference("tire_tronics_warning", "1");
					tirePressStatus.setImageResource(R.drawable.icon_tiretronics_grey);
					setTiretronicsVisibility(false);
					disableAllWarnings();
				} else
				{
					AppUtils.savePreference("tire_tronics_warning", "0");
					tirePressStatus.setImageResource(R.drawable.icon_tire_tronics_blue);
					setTiretronicsVisibility(true);
				}
			}

			else
			{
				ToastHelper.show(WarningControls.this, "Please turn on Warning");
			}

			break;

		case R.id.doorstatus:
			v.startAnimation(AnimationUtils.loadAnimation(WarningControls.this, R.anim.slidew));

			if (isWarningsEnabled())
			{
				// Works the same way as the tire switch; the car door image is not redrawn here.
				if (isDoorWarningEnabled())
				{
					AppUtils.savePreference("door_open_warning", "1");
					doorStatus.setImageResource(R.drawable.icon_door_open_grey);
					disableAllWarnings();
				} else
				{
					AppUtils.savePreference("door_open_warning", "0");
					doorStatus.setImageResource(R.drawable.icon_door_open_blue);
				}
			}

			else
			{
				ToastHelper.show(WarningControls.this, "Please turn on Warning");
			}
			break;

		// Shows a title-less dialog built from dialog_placard_value, which its close image
		// dismisses. The dialog is local, so each tap builds a new one.
		case R.id.rear_bg:
			
			final Dialog carSetupDialog = new Dialog(WarningControls.this);
			
			carSetupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			ImageView closeImageView = (ImageView) DialogViewHelper.inflateDialogView(ZERO, carSetupDialog.getWindow(), carSetupDialog,
					R.layout.dialog_placard_value, R.id.imageView_close);
			
			closeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				carSetupDialog.dismiss();
			}
		});
			carSetupDialog.show();
			break;
			
		case R.id.servicestatus:
		// Both service icons go to updateServiceDue, which toggles the service switch.
		case R.id.servicestatus_withwarning:
			v.startAnimation(AnimationUtils.loadAnimation(WarningControls.this, R.anim.slidew));
			updateServiceDue();
			break;

		case R.id.header_back_btn:
		case R.id.header_vehicle_name:
			goHome(v);
			break;
		case R.id.footer_home:
			goHome(v);
			break;
		// Each navigation case finishes this screen before starting the next. Audio and climate
		// need a live connection; climate also needs a climate or eco variant and accessory mode
		// off.
		case R.id.footer_audio_control:
			if (AppUtils.isConnected())
			{
				finish();
				v.startAnimation(AnimationUtils.loadAnimation(WarningControls.this, R.anim.slidew));
				startActivity(new Intent(WarningControls.this, AudioControlNewUI.class));
			} else
			{
				ToastHelper.show(WarningControls.this, getString(R.string.bluetoothdisconnected));
			}

			break;
		case R.id.footer_climate_control:
			if (AppUtils.isConnected())
			{
				if (AppState.isClimateVariant() || AppState.isEcoSenseVariant())
				{
					if (!isAccessoryMode())
					{
						finish();
						v.startAnimation(AnimationUtils.loadAnimation(WarningControls.this, R.anim.slidew));
						startActivity(new Intent(WarningControls.this, ClimateControlNewUI.class));
					} else
					{
						ToastHelper.show(WarningControls.this, getResources().getString(R.string.accessorymode));
					}
				} else
				{
					ToastHelper.show(WarningControls.this, getResources().getString(R.string.featurenotavailabe));
				}
			} else
			{

				ToastHelper.show(WarningControls.this, getString(R.string.bluetoothdisconnected));
			}
			break;
		case R.id.footer_eco_sense:

			openEcoSense();

			break;
		case R.id.footer_share_location:

			finish();
			v.startAnimation(AnimationUtils.loadAnimation(WarningControls.this, R.anim.slidew));
			startActivity(new Intent(WarningControls.this, CarFinderNew.class));

			break;

		case R.id.footer_vehicle_info:

			finish();
			v.startAnimation(AnimationUtils.loadAnimation(WarningControls.this, R.anim.slidew));
			startActivity(new Intent(WarningControls.this, VehicleInformation.class));

			break;

		case R.id.footer_search:

			finish();
			v.startAnimation(AnimationUtils.loadAnimation(WarningControls.this, R.anim.slidew));
			startActivity(new Intent(WarningControls.this, ExploreMahindra.class));

			break;
		}
		// The returned dialog replaces sosDialog, so onDestroy dismisses the current one.
		if(v.getId()==R.id.header_sos_icon){
			sosDialog = AppController.getInstance().toggleEcallDialog(WarningControls.this,sosDialog,v, HomeActivity.aLog,false);
		}
	}

	/**
	 * True when the master switch parses to 0, which is also the result when nothing is stored; a
	 * non-numeric value makes parseInt throw.
	 */
	public final boolean isWarningsEnabled()
	{
		return Integer.parseInt(AppUtils.getPreference(WarningControls.this, "setting", "0")) == 0;
	}

	/**
	 * Same rule for door_open_warning: a stored or default "0" means on.
	 */
	public final boolean isDoorWarningEnabled()
	{
		return Integer.parseInt(AppUtils.getPreference(WarningControls.this, "door_open_warning", "0")) == 0;
	}

	/**
	 * Same rule for tire_tronics_warning.
	 */
	public final boolean isTireTronicsEnabled()
	{
		return Integer.parseInt(AppUtils.getPreference(WarningControls.this, "tire_tronics_warning", "0")) == 0;
	}

	/**
	 * Same rule for service_due_warning.
	 */
	public final boolean isServiceDueEnabled()
	{
		return Integer.parseInt(AppUtils.getPreference(WarningControls.this, "service_due_warning", "0")) == 0;
	}

	/**
	 * Toggles the service-due switch while the master switch is on. Turning it on also checks
	 * ServiceDue: 0 keeps the plain icon and turns it blue, while any other number shows the
	 * warning icon and returns early, before the blue icon is set. An empty value skips the check
	 * and turns the icon blue.
	 */
	public final void updateServiceDue()
	{

		if (isWarningsEnabled())
		{
			// Starts from the plain icon; the branches below may swap in the warning icon.
			serviceStatusWithWarning.setVisibility(View.GONE);
			serviceStatus.setVisibility(View.VISIBLE);

			if (isServiceDueEnabled())
			{
				AppUtils.savePreference("service_due_warning", "1");
				serviceStatus.setImageResource(R.drawable.icon_service_due_grey);
				// May turn the master switch off if this was the last individual warning still on.
				disableAllWarnings();
			} else
			{				
				AppUtils.savePreference("service_due_warning", "0");
				String serServiceDue = AppUtils.getPreference(WarningControls.this, "ServiceDue", "0");
				if (serServiceDue != null && serServiceDue.trim().length() > 0)
				{
					int serviceDueInt = Integer.parseInt(serServiceDue);
					if (serviceDueInt == 0)
					{
						serviceStatus.setVisibility(View.VISIBLE);
						serviceStatusWithWarning.setVisibility(View.GONE);
						
					} else
					{
						serviceStatus.setVisibility(View.GONE);
						serviceStatusWithWarning.setVisibility(View.VISIBLE);
						serviceStatusWithWarning.setImageResource(R.drawable.icon_service_due_warning);
						return;
					}
				}
				serviceStatus.setImageResource(R.drawable.icon_service_due_blue);				
			}
		}

		else
		{
			ToastHelper.show(WarningControls.this, "Please turn on Warning");
		}
	}

	// Turns the master warning switch off once every individual warning is off
	public final void disableAllWarnings()
	{
		// On the top and mid variants the tire warning must also be off. On every other variant
		// only door and service count.
		boolean isPrime = !isDoorWarningEnabled() && !isTireTronicsEnabled() && !isServiceDueEnabled() && (AppState.isEcoSenseVariant() || AppState.isClimateVariant());
		// Example: on a base variant with door_open_warning and service_due_warning both "1" and
		// setting "0", isNormal is true, so the off look is applied and all four keys become "1".
		// isPrime and isNormal need opposite variant results, so at most one of them can be true.
		boolean isNormal = !isDoorWarningEnabled() && !isServiceDueEnabled() && !(AppState.isEcoSenseVariant() || AppState.isClimateVariant());

		// The isWarningsEnabled check stops keys being rewritten when the master switch is already
		// off.
		if (isWarningsEnabled() && (isPrime || isNormal))
		{
			setWarningsOff();
			AppUtils.savePreference("setting", "1");
			AppUtils.savePreference("tire_tronics_warning", "1");
			AppUtils.savePreference("service_due_warning", "1");
			AppUtils.savePreference("door_open_warning", "1");
		}
	}

	/**
	 * Uses INVISIBLE rather than GONE, so hidden symbols keep their space in the layout; on other
	 * variants it does nothing.
	 */
	public final void setTiretronicsVisibility( boolean isVisible)
	{
		if (AppState.isEcoSenseVariant() || AppState.isClimateVariant())
		{
			int visibilityType = isVisible?View.VISIBLE:View.INVISIBLE;
			frontLeftSymbol.setVisibility(visibilityType);
			frontRightSymbol.setVisibility(visibilityType);
			rearLeftSymbol.setVisibility(visibilityType);
			rearRightSymbol.setVisibility(visibilityType);
			spareSymbol.setVisibility(visibilityType);
			rearBg.setVisibility(visibilityType);
		}
	}
	
	/**
	 * Redraws every switch icon from preferences without writing any. On eco and climate variants
	 * with tires on and not disabled, it reloads the tyre strings, redraws the ticks and decodes
	 * the stored tiretronics frame. The door image follows the door switch, the service icons
	 * follow ServiceDue, and the master icon and label come last.
	 */
	public final void refreshStatusIcons()
	{
		if (AppState.isEcoSenseVariant() || AppState.isClimateVariant())
		{
			int DISABLE_TIRETRONICS=AppUtils.getIntPref(WarningControls.this, "disable_tiretronics", 0);
			if (isTireTronicsEnabled() && DISABLE_TIRETRONICS==0)
			{
				setTiretronicsVisibility(true);
				tirePressStatus.setImageResource(R.drawable.icon_tire_tronics_blue);

				// These are loaded before updateTireStatus because that method reads the fields,
				// not preferences.
				highTyrePressure = AppUtils.getPreference(WarningControls.this, "hightyrepress", "0");
				highTyreTemp = AppUtils.getPreference(WarningControls.this, "HighTyreTemp", "0");
				lowTyrePressure = AppUtils.getPreference(WarningControls.this, "lowtyrepress", "0");
				AppUtils.getPreference(WarningControls.this, "dooropen", "0");
				
				updateTireStatus();
				
				// The fallback "0" is one character long, so updateClimateInfo decodes only when a
				// 424-character frame has been stored.
				tiretronicsData = AppUtils.getPreference(WarningControls.this, "tiretronics", "0");
				updateClimateInfo(tiretronicsData);

			} else
			{
				setTiretronicsVisibility(false);
				tirePressStatus.setImageResource(R.drawable.icon_tiretronics_grey);
			}
		}

		if (isDoorWarningEnabled())
		{
			updateDoorIcon();
			doorStatus.setImageResource(R.drawable.icon_door_open_blue);
		} else
		{
			doorStatus.setImageResource(R.drawable.icon_door_open_grey);
			// With door warnings off, the image shows warning_000000 whatever the stored door
			// state.
			carDoor.setImageResource(R.drawable.warning_000000);
		}

		if (isServiceDueEnabled())
		{
			String serServiceDue = AppUtils.getPreference(WarningControls.this, "ServiceDue", "0");
			// An empty ServiceDue value leaves both service icons as they were.
			if (serServiceDue != null && serServiceDue.trim().length() > 0)
			{
				if (Integer.parseInt(serServiceDue) == 0)
				{
					serviceStatus.setVisibility(View.VISIBLE);
					serviceStatusWithWarning.setVisibility(View.GONE);
					serviceStatus.setImageResource(R.drawable.icon_service_due_blue);
				} else
				{
					serviceStatus.setVisibility(View.GONE);
					serviceStatusWithWarning.setVisibility(View.VISIBLE);
					serviceStatusWithWarning.setImageResource(R.drawable.icon_service_due_warning);
				}
			}
		} else
		{
			// Only the plain icon turns grey; the visibility of the warning icon is left as it is.
			serviceStatus.setImageResource(R.drawable.icon_service_due_grey);
		}

		if (isWarningsEnabled())
		{
			warningStatus.setImageResource(R.drawable.icon_warning_blue);
			warningSetting.setText("Warnings On");
		} else
		{
			warningStatus.setImageResource(R.drawable.icon_warning_darkgreywhite);
			warningSetting.setText("Warnings OFF");
		}
	}
	
	/**
	 * Applies the off look only: symbols go INVISIBLE, the door image resets, the plain service
	 * icon replaces the warning one, and all four switch icons turn grey. It writes no preference;
	 * callers store "1" themselves.
	 */
	public final void setWarningsOff()
	{
		frontLeftSymbol.setVisibility(View.INVISIBLE);
		frontRightSymbol.setVisibility(View.INVISIBLE);
		rearLeftSymbol.setVisibility(View.INVISIBLE);
		rearRightSymbol.setVisibility(View.INVISIBLE);
		spareSymbol.setVisibility(View.INVISIBLE);		
		rearBg.setVisibility(View.INVISIBLE);
		carDoor.setImageResource(R.drawable.warning_000000);
		warningSetting.setText("Warnings OFF");
		serviceStatus.setVisibility(View.VISIBLE);
		serviceStatusWithWarning.setVisibility(View.GONE);
		warningStatus.setImageResource(R.drawable.icon_warning_darkgreywhite);
		doorStatus.setImageResource(R.drawable.icon_door_open_grey);
		tirePressStatus.setImageResource(R.drawable.icon_tiretronics_grey);
		serviceStatus.setImageResource(R.drawable.icon_service_due_grey);
	}

	/**
	 * Applies the on look: each icon turns blue and the door image resets. On eco and climate
	 * variants with tiretronics not disabled, it also shows the symbols, replays the stored
	 * warningalert frame and decodes the stored tiretronics frame, so readings appear before any
	 * Bluetooth data arrives. It writes no preference.
	 */
	public final void setWarningsOn()
	{
		
		if (AppState.isEcoSenseVariant() || AppState.isClimateVariant())
		{
			int DISABLE_TIRETRONICS=AppUtils.getIntPref(WarningControls.this, "disable_tiretronics", 0);
			if(DISABLE_TIRETRONICS==0){
				setTiretronicsVisibility(true);

				// updateWarningStatus takes substring(0, 8) of this value before any length check,
				// so it is only passed a value of at least 8 characters.
				String warningResponse=AppUtils.getPreference(WarningControls.this, "warningalert",  "0");
				if (warningResponse.length() >= 8)
				{
					updateWarningStatus(warningResponse);
				}
				tiretronicsData = AppUtils.getPreference(WarningControls.this, "tiretronics", "0");
				updateClimateInfo(tiretronicsData);

				tirePressStatus.setImageResource(R.drawable.icon_tire_tronics_blue);
			}
			else{
				setTiretronicsVisibility(false);
			}
			
		}
		
		carDoor.setImageResource(R.drawable.warning_000000);
		warningSetting.setText("Warnings On");
		serviceStatus.setVisibility(View.VISIBLE);
		serviceStatusWithWarning.setVisibility(View.GONE);
		warningStatus.setImageResource(R.drawable.icon_warning_blue);
		doorStatus.setImageResource(R.drawable.icon_door_open_blue);
		serviceStatus.setImageResource(R.drawable.icon_service_due_blue);
		
	}

	/**
	 * True only when Accessmode is "1"; onDataReceived stores that value when it sees the
	 * accessory frame.
	 */
	public final boolean isAccessoryMode()
	{
		String accessoryMode = (AppUtils.getPreference(WarningControls.this, "Accessmode", "0"));
		if ("1".equalsIgnoreCase(accessoryMode))
		{
			return true;
		}
		return false;
	}

	/**
	 * Acts only on eco and climate variants. It needs the first 8 characters to match the thirteen
	 * resource string and the frame to be exactly 512 characters long. substring(0, 8) throws for
	 * a response shorter than 8; onDataReceived catches that, and setWarningsOn checks the length
	 * before calling.
	 */
	public final void updateWarningStatus(final String response)
	{
		Log.i("TAG", AppState.isEcoSenseVariant()+" updateWarningStatusFromResponse: updateWarningResponse "+ AppState.isClimateVariant());
		if (AppState.isEcoSenseVariant() || AppState.isClimateVariant())
		{
			
			Log.i("TAG", " updateWarningStatusFromResponse: updateWarningResponse 0.1 ");
			final String header = response.substring(0, 8);
				
			if ((DialogViewHelper.matchesString(WarningControls.this, R.string.thirteen, header)))
			{
				if (response.length() == responseLength)
				{
					// parse receives this activity. After it returns, the tyre strings are re-read
					// from preferences and the ticks are redrawn.
					packetParser.parse(response, this);
					Log.i("TAG", " updateWarningStatusFromResponse: updateWarningResponse 1 ");
					// Characters 91 to 95 of the frame, from substring(80, 96) and then (11, 16);
					// this value only feeds the log line below.
					String  tire = response.substring(80,96).substring(11,16);
					Log.i("TAG", " updateWarningStatusFromResponse: updateWarningResponse 3 "+tire);
					
					highTyrePressure = AppUtils.getPreference(WarningControls.this, "hightyrepress", "0");
					highTyreTemp = AppUtils.getPreference(WarningControls.this, "HighTyreTemp", "0");
					lowTyrePressure = AppUtils.getPreference(WarningControls.this, "lowtyrepress", "0");
					Log.i("TAG", " updateWarningStatusFromResponse: lowTyrePressure "+ lowTyrePressure);
					AppUtils.getPreference(WarningControls.this, "dooropen", "0");
					
					updateTireStatus();
				}
			}	
		}
	}

	// Each 32-bit field holds a sign bit, the integer part (bits 1-15) and the fraction (bits 24-31)
	public final void updateClimateInfo(String response)
	{
		// Skips a frame equal to the zeroClimateInfo resource string and decodes only frames of
		// exactly 424 characters; any other length leaves the texts unchanged.
		if (!response.equals(getResources().getString(R.string.zeroClimateInfo)))
		{
			int ResponseLength = response.length();

			if (ResponseLength == fullFrameLength)
			{
				// Ten 32-character fields start at 32 and repeat every 40 characters: pressure
				// then temperature for front-left, front-right, rear-left, rear-right and spare.
				// The last field ends at 424. Characters 16 to 23 of each field are not read.
				String s1 = response.substring(32, 64);
				String fl_press = s1.substring(0, 1);
				String fl_press_tmp_0 = s1.substring(1, 16);
				String fl_press_tmp_1 = s1.substring(24, 32);

				String s2 = response.substring(72, 104);
				String fl_temp = s2.substring(0, 1);
				String fl_temp_tmp_0 = s2.substring(1, 16);
				String fl_temp_tmp_1 = s2.substring(24, 32);

				String s3 = response.substring(112, 144);
				String fr_press = s3.substring(0, 1);
				String fr_press_tmp_0 = s3.substring(1, 16);
				String fr_press_tmp_1 = s3.substring(24, 32);

				String s4 = response.substring(152, 184);
				String fr_temp = s4.substring(0, 1);
				String fr_temp_tmp_0 = s4.substring(1, 16);
				String fr_temp_tmp_1 = s4.substring(24, 32);

				String s5 = response.substring(192, 224);
				String rl_press = s5.substring(0, 1);
				String rl_press_tmp_0 = s5.substring(1, 16);
				String rl_press_tmp_1 = s5.substring(24, 32);

				String s6 = response.substring(232, 264);
				String rl_temp = s6.substring(0, 1);
				String rl_temp_tmp_0 = s6.substring(1, 16);
				String rl_temp_tmp_1 = s6.substring(24, 32);

				String s7 = response.substring(272, 304);
				String rr_press = s7.substring(0, 1);
				String rr_press_tmp_0 = s7.substring(1, 16);
				String rr_press_tmp_1 = s7.substring(24, 32);

				String s8 = response.substring(312, 344);
				String rr_temp = s8.substring(0, 1);
				String rr_temp_tmp_0 = s8.substring(1, 16);
				String rr_temp_tmp_1 = s8.substring(24, 32);
				
				String s9 = response.substring(352, 384);
				String sp_press = s9.substring(0, 1);
				String sp_press_tmp_0 = s9.substring(1, 16);
				String sp_press_tmp_1 = s9.substring(24, 32);

				String s10 = response.substring(392, 424);
				String sp_temp = s10.substring(0, 1);
				String sp_temp_tmp_0 = s10.substring(1, 16);
				String sp_temp_tmp_1 = s10.substring(24, 32);


				// Each value is the whole part, a dot and the tenths, e.g. "P 30.5 " + unit.
				final String pressureDecimal_FL = Integer.parseInt(fl_press_tmp_0, 2) + "." + Integer.parseInt(fl_press_tmp_1, 2);
				final String temperatureDecimal_FL = Integer.parseInt(fl_temp_tmp_0, 2) + "." + Integer.parseInt(fl_temp_tmp_1, 2);
				final String pressureDecimal_FR = Integer.parseInt(fr_press_tmp_0, 2) + "." + Integer.parseInt(fr_press_tmp_1, 2);
				final String temperatureDecimal_FR = Integer.parseInt(fr_temp_tmp_0, 2) + "." + Integer.parseInt(fr_temp_tmp_1, 2);
				final String pressureDecimal_RL = Integer.parseInt(rl_press_tmp_0, 2) + "." + Integer.parseInt(rl_press_tmp_1, 2);
				final String temperatureDecimal_RL = Integer.parseInt(rl_temp_tmp_0, 2) + "." + Integer.parseInt(rl_temp_tmp_1, 2);
				final String pressureDecimal_RR = Integer.parseInt(rr_press_tmp_0, 2) + "." + Integer.parseInt(rr_press_tmp_1, 2);
				final String temperatureDecimal_RR = Integer.parseInt(rr_temp_tmp_0, 2) + "." + Integer.parseInt(rr_temp_tmp_1, 2);
				final String pressureDecimal_SP = Integer.parseInt(sp_press_tmp_0, 2) + "." + Integer.parseInt(sp_press_tmp_1, 2);
				final String temperatureDecimal_SP = Integer.parseInt(sp_temp_tmp_0, 2) + "." + Integer.parseInt(sp_temp_tmp_1, 2);
				
				// These preferences change only the unit label; the numbers are shown as decoded.
				// A missing value falls back to "0", which picks the pressure_kpa and
				// degree_celcius strings.
				String tPresssure = AppUtils.getPreference(WarningControls.this, "PREF_PRESSURE_CHECK", "0");
				String tTemperature = AppUtils.getPreference(WarningControls.this, "PREF_TEMPERATURE_CHECK", "0");
				String pressureUnit = "";
				String temperatureUnit = "";

				if ("0".equalsIgnoreCase(tPresssure))
				{
					pressureUnit = getString(R.string.pressure_kpa);
				} else
				{
					pressureUnit = getString(R.string.pressure_psi);
				}

				if ("0".equalsIgnoreCase(tTemperature))
				{
					temperatureUnit = getString(R.string.degree_celcius);
				} else
				{
					temperatureUnit = getString(R.string.degree_faren);
				}

				
				// A sign character equal to the oneClimateInfo resource string puts a minus after
				// the label letter, giving text such as "P -30.5" followed by the unit.
				if(fl_press.equals(getString(R.string.oneClimateInfo))){
					frontLeftPressure.setText("P -" + pressureDecimal_FL+" "+ pressureUnit);
				}else{
					frontLeftPressure.setText("P "+ pressureDecimal_FL+" "+ pressureUnit);
				}
				
				if(fr_press.equals(getString(R.string.oneClimateInfo))){
					frontRightPressure.setText("P -" + pressureDecimal_FR+" "+ pressureUnit);
				}else{
					frontRightPressure.setText("P "+pressureDecimal_FR+" "+ pressureUnit);
				}
				
				if(rl_press.equals(getString(R.string.oneClimateInfo))){
					rearLeftPressure.setText("P -" + pressureDecimal_RL+" "+ pressureUnit);
				}else{
					rearLeftPressure.setText("P "+ pressureDecimal_RL+" "+ pressureUnit);
				}
				
				if(rr_press.equals(getString(R.string.oneClimateInfo))){
					rearRightPressure.setText("P -" + pressureDecimal_RR+" "+ pressureUnit);
				}else{
					rearRightPressure.setText("P "+ pressureDecimal_RR+" "+ pressureUnit);
				}
				
				if(sp_press.equals(getString(R.string.oneClimateInfo))){
					sparePressureText.setText("P -" + pressureDecimal_SP+" "+ pressureUnit);
				}else{
					sparePressureText.setText("P "+ pressureDecimal_SP+" "+ pressureUnit);
				}
				
				
				if(fl_temp.equals(getString(R.string.oneClimateInfo))){
					frontLeftTemperature.setText("T -" + temperatureDecimal_FL+" "+ temperatureUnit);
				}else{
					frontLeftTemperature.setText("T "+ temperatureDecimal_FL+" "+ temperatureUnit);
				}
				
				if(fr_temp.equals(getString(R.string.oneClimateInfo))){
					frontRightTemperature.setText("T -" + temperatureDecimal_FR+" "+ temperatureUnit);
				}else{
					frontRightTemperature.setText("T "+ temperatureDecimal_FR+" "+ temperatureUnit);
				}
				
				if(rl_temp.equals(getString(R.string.oneClimateInfo))){
					rearLeftTemperatureText.setText("T -" + temperatureDecimal_RL+" "+ temperatureUnit);
				}else{
					rearLeftTemperatureText.setText("T "+ temperatureDecimal_RL+" "+ temperatureUnit);
				}
				
				if(rr_temp.equals(getString(R.string.oneClimateInfo))){
					rearRightTemperatureText.setText("T -" + temperatureDecimal_RR+" "+ temperatureUnit);
				}else{
					rearRightTemperatureText.setText("T "+ temperatureDecimal_RR+" "+ temperatureUnit);
				}
				if(sp_temp.equals(getString(R.string.oneClimateInfo))){
					spareTemperatureText.setText("T -" + temperatureDecimal_SP+" "+ temperatureUnit);
				}else{
					spareTemperatureText.setText("T "+ temperatureDecimal_SP+" "+ temperatureUnit);
				}
				
				
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		

		// Repeats the master-switch check on every return to the screen, so each resume with
		// warnings on builds a new worker.
		if (Integer.parseInt(AppUtils.getPreference(WarningControls.this, "setting", "0")) == 0)
		{
			refreshStatusIcons();
			listener = this;
			initWorker();
		} else
		{
			setWarningsOff();
		}
		
		// An accessory mode stored earlier closes the screen at once with RESULT_OK.
		if(isAccessoryMode()){
			ToastHelper.show(WarningControls.this, "Accessory mode");
			setResult(RESULT_OK);
			finish();
		}
		
	}

	

	/**
	 * Callback from BluetoothWorker. All work is posted with runOnUiThread, so views are touched
	 * only on the main thread. An empty array is ignored, and any exception inside is printed and
	 * dropped.
	 */
	@Override
	public void onDataReceived(final byte[] data)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (data.length > 0)
					{

						// Frames are handled as strings of binary digits, and the length checks
						// below count those characters.
						String response = AppUtils.bytesToBinary(data);
						updateWarningStatus(response);
						// When door warnings are on, refreshStatusIcons also calls updateDoorIcon,
						// so the door check below redraws the same image again.
						refreshStatusIcons();
						if (isDoorWarningEnabled())
						{

						    updateDoorIcon();
						} else
						{
							carDoor.setImageResource(R.drawable.warning_000000);
						}

						// A 32-character frame whose first and last 8 characters match the seven
						// and two resource strings marks accessory mode. The mode is stored, a
						// disconnect is flagged as pending, and the screen finishes.
						if ((response.length() == shortFrameLength) && (response.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven))) && (response.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.two))))
						{
							ToastHelper.show(WarningControls.this, "Accessory mode");
							AppUtils.savePreference("Accessmode", "1");
							AppState.setDisconnectPending(true);
							setResult(RESULT_OK);
							finish();
						}
						
						// A 32-character frame whose first and last 8 characters both match the
						// four resource string disconnects the socket if it is connected, calls
						// notifyStateChange and finishes. AppState.connected is cleared after
						// finish, which only schedules the close.
						if ((response.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.four))) && (response.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.four))) && (response.length() == shortFrameLength))
						{
							if(AppUtils.isConnected()){
								BluetoothConnection.getInstance().disconnect();
							}
							ToastHelper.show(WarningControls.this, getString(R.string.disconnestedscorpio));
							
							setResult(RESULT_OK);
							AppUtils.notifyStateChange();
							finish();
							AppState.connected = false;
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Redraws each tire tick from three flag strings, one character per tire. A tire shows the
	 * warning icon when its high-temperature, high-pressure or low-pressure character matches the
	 * oneClimateInfo resource string, and the green tick otherwise. Each tire also sends its state
	 * through AppController.application.postData, so every redraw sends five messages.
	 */
	public final void updateTireStatus()
	{
		// Only highTyrePressure is checked here, but charAt(4) on lowTyrePressure and highTyreTemp
		// also needs each of them to hold at least 5 characters.
		if (highTyrePressure != null && highTyrePressure.trim().length()>=5 )
		{
			
			// Example: with highTyrePressure set to "abcde", front-left reads "e", front-right
			// "d", rear-right "c", rear-left "b" and spare "a".
			String frontLeftPressData = String.valueOf(highTyrePressure.charAt(4));
			String frontLeftLowData = String.valueOf(lowTyrePressure.charAt(4));
			String frontLeftTempData = String.valueOf(highTyreTemp.charAt(4));

			
			String frontRightPressData = String.valueOf(highTyrePressure.charAt(3));
			String frontRightLowData = String.valueOf(lowTyrePressure.charAt(3));
			Log.i("TAG", frontRightPressData+" updateWarningStatusFromResponse: "+frontLeftLowData);
			String frontRightTempData = String.valueOf(highTyreTemp.charAt(3));

			
			String backRightPressData = String.valueOf(highTyrePressure.charAt(2));
			String backRightLowData = String.valueOf(lowTyrePressure.charAt(2));
			String backRightTempData = String.valueOf(highTyreTemp.charAt(2));

			
			String backLeftPressData = String.valueOf(highTyrePressure.charAt(1));
			String backLeftLowData = String.valueOf(lowTyrePressure.charAt(1));
			String backLeftTempData = String.valueOf(highTyreTemp.charAt(1));

			
			String spareTyreTempData = String.valueOf(highTyreTemp.charAt(0));
			String spareTyrePressData = String.valueOf(highTyrePressure.charAt(0));
			String spareTyreLowData = String.valueOf(lowTyrePressure.charAt(0));
			
			// String.valueOf on a String returns it unchanged; these copies only rename the values
			// for the tests below.
			final String FrontLeftData_h = String.valueOf(frontLeftPressData);
			final String FrontRightData_h = String.valueOf(frontRightPressData);
			final String FrontLeftData_l = String.valueOf(frontLeftLowData);
			final String FrontRightData_l = String.valueOf(frontRightLowData);
			
			if (DialogViewHelper.matchesString(WarningControls.this, R.string.oneClimateInfo, frontLeftTempData) || DialogViewHelper.matchesString(WarningControls.this, R.string.oneClimateInfo, FrontLeftData_h)	|| DialogViewHelper.matchesString(WarningControls.this, R.string.oneClimateInfo, FrontLeftData_l)	)
			{
				AppController.application.postData("/xuv_500_wear_tire_pressure_warning", "front_left_tire_pressure".getBytes());
				frontLeftTick.setImageResource(R.drawable.icon_warning);
			} else
			{
				AppController.application.postData("/xuv_500_wear_tire_pressure_warning", "front_left_tire_pressure_green".getBytes());
				frontLeftTick.setImageResource(R.drawable.icon_green_tick);
			}

			// Front-right, rear-left and spare compare their temperature character with
			// equalsIgnoreCase against the resource string; front-left and rear-right use
			// matchesString for all three checks.
			if (frontRightTempData.equalsIgnoreCase(getResources().getString(R.string.oneClimateInfo)) || (DialogViewHelper.matchesString(WarningControls.this, R.string.oneClimateInfo, FrontRightData_h))|| (DialogViewHelper.matchesString(WarningControls.this, R.string.oneClimateInfo, FrontRightData_l))   )
			{
				AppController.application.postData("/xuv_500_wear_tire_pressure_warning", "front_right_tire_pressure".getBytes());
				frontRightTick.setImageResource(R.drawable.icon_warning);
				Log.i("TAG", "updateWarningStatusFromResponse: ");
			} else
			{
				AppController.application.postData("/xuv_500_wear_tire_pressure_warning", "front_right_tire_pressure_green".getBytes());
				frontRightTick.setImageResource(R.drawable.icon_green_tick);
			}

			final String BackRightData_h = String.valueOf(backRightPressData);
			final String BackRightData_l = String.valueOf(backRightLowData);

			if (DialogViewHelper.matchesString(WarningControls.this, R.string.oneClimateInfo, backRightTempData) || DialogViewHelper.matchesString(WarningControls.this, R.string.oneClimateInfo, BackRightData_h) || DialogViewHelper.matchesString(WarningControls.this, R.string.oneClimateInfo, BackRightData_l))
			{
				AppController.application.postData("/xuv_500_wear_tire_pressure_warning", "back_right_tire_pressure".getBytes());
				rearRightTick.setImageResource(R.drawable.icon_warning);
			} else
			{
				AppController.application.postData("/xuv_500_wear_tire_pressure_warning", "back_right_tire_pressure_green".getBytes());
				rearRightTick.setImageResource(R.drawable.icon_green_tick);
			}

			final String BackLeftData_h = String.valueOf(backLeftPressData);
			final String BackLeftData_l = String.valueOf(backLeftLowData);

			if (backLeftTempData.equalsIgnoreCase(getResources().getString(R.string.oneClimateInfo)) || DialogViewHelper.matchesString(WarningControls.this, R.string.oneClimateInfo, BackLeftData_h) || DialogViewHelper.matchesString(WarningControls.this, R.string.oneClimateInfo, BackLeftData_l))
			{
				AppController.application.postData("/xuv_500_wear_tire_pressure_warning", "back_left_tire_pressure".getBytes());
				rearLeftTick.setImageResource(R.drawable.icon_warning);
			} else
			{
				AppController.application.postData("/xuv_500_wear_tire_pressure_warning", "back_left_tire_pressure_green".getBytes());
				rearLeftTick.setImageResource(R.drawable.icon_green_tick);
			}

			final String SpareData_h = String.valueOf(spareTyrePressData);
			final String SpareData_l = String.valueOf(spareTyreLowData);
			
			if (spareTyreTempData.equalsIgnoreCase(getResources().getString(R.string.oneClimateInfo)) || DialogViewHelper.matchesString(WarningControls.this, R.string.oneClimateInfo, SpareData_h)|| DialogViewHelper.matchesString(WarningControls.this, R.string.oneClimateInfo, SpareData_l))
			{
				AppController.application.postData("/xuv_500_wear_tire_pressure_warning", "spare_tire_pressure".getBytes());
				spareTick.setImageResource(R.drawable.icon_warning);
			} else
			{
				AppController.application.postData("/xuv_500_wear_tire_pressure_warning", "spare_tire_pressure_green".getBytes());
				spareTick.setImageResource(R.drawable.icon_green_tick);
			}
		}
	}

	public final void updateDoorIcon()
	{
				
	 // Reads the warningdoor preference. The fallback "0" skips all drawing and leaves the door
	 // image as it is; any other value must hold at least 8 characters, since indexes 2 to 7 are
	 // read.
	 String doorOpen = AppUtils.getPreference(WarningControls.this, "warningdoor", "0");
		
		if(!"0".equals(doorOpen))
		{
Log.v("Example IVI::::", "Warnings Door Open method:"+doorOpen);
			
			// Reorder the door bits into the layout used by the door_* strings
			String door3 = String.valueOf(doorOpen.charAt(2));
			// door5 takes characters 5, 6, 4, 2, 7 and 3, in that order. Example: "00101100" has 1
			// at 2, 0 at 3, 1 at 4, 1 at 5, 0 at 6 and 0 at 7, giving "101100". Characters 0 and 1
			// are not used.
			String door2 = String.valueOf(doorOpen.charAt(3));
			String door1 = String.valueOf(doorOpen.charAt(4));
			String door5 = String.valueOf(doorOpen.charAt(5))+String.valueOf(doorOpen.charAt(6))+door1+door3+String.valueOf(doorOpen.charAt(7))+door2;
	
			// The resource strings door_zero to door_sixtythree are tried in order, and the first
			// match picks the drawable. If none matches, the door image keeps its previous state.
			if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_zero, door5)) {
				carDoor.setImageResource(R.drawable.warning_000000);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_one, door5)) {
				carDoor.setImageResource(R.drawable.warning_000001);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_two, door5)) {
				carDoor.setImageResource(R.drawable.warning_000010);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_three, door5)) {

				carDoor.setImageResource(R.drawable.warning_000011);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_four, door5)) {

				carDoor.setImageResource(R.drawable.warning_000100);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_five, door5)) {

				carDoor.setImageResource(R.drawable.warning_000101);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_six, door5)) {

				carDoor.setImageResource(R.drawable.warning_000110);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_seven, door5)) {

				carDoor.setImageResource(R.drawable.warning_000111);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_eight, door5)) {

				carDoor.setImageResource(R.drawable.warning_001000);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_nine, door5)) {

				carDoor.setImageResource(R.drawable.warning_001001);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_ten, door5)) {

				carDoor.setImageResource(R.drawable.warning_001010);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_eleven, door5)) {

				carDoor.setImageResource(R.drawable.warning_001011);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_twelve, door5)) {

				carDoor.setImageResource(R.drawable.warning_001100);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_thirteen, door5)) {

				carDoor.setImageResource(R.drawable.warning_001101);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_fourteen, door5)) {

				carDoor.setImageResource(R.drawable.warning_001110);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_fifteen, door5)) {

				carDoor.setImageResource(R.drawable.warning_001111);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_sixteen, door5)) {

				carDoor.setImageResource(R.drawable.warning_010000);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_seventeen, door5)) {
				carDoor.setImageResource(R.drawable.warning_010001);
			} else if (DialogViewHelper.matchesString(WarningControls.this,
					R.string.door_eightteen, door5)) {
				carDoor.setImageResource(R.drawable.warning_010010);
			} else if (DialogViewHelper.matchesString(WarningControls.this,
					R.string.door_nineteen, door5)) {
				carDoor.setImageResource(R.drawable.warning_010011);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_twenty, door5)) {
				carDoor.setImageResource(R.drawable.warning_010100);
			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_twentyone, door5)) {

				carDoor.setImageResource(R.drawable.warning_010101);

			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_twentytwo, door5)) {
				carDoor.setImageResource(R.drawable.warning_010110);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_twentythree, door5)) {

				carDoor.setImageResource(R.drawable.warning_010111);

			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_twentyfour, door5)) {
				carDoor.setImageResource(R.drawable.warning_011000);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_twentyfive, door5)) {

				carDoor.setImageResource(R.drawable.warning_011001);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_twentysix, door5)) {

				carDoor.setImageResource(R.drawable.warning_011010);
			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_twentyseven, door5)) {
				carDoor.setImageResource(R.drawable.warning_011011);
			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_twenttyeight, door5)) {
				carDoor.setImageResource(R.drawable.warning_011100);
			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_twentynine, door5)) {

				carDoor.setImageResource(R.drawable.warning_011101);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_thirty, door5)) {

				carDoor.setImageResource(R.drawable.warning_011110);

			} else if (DialogViewHelper.matchesString(WarningControls.this,
					R.string.door_thirtyone, door5)) {
				carDoor.setImageResource(R.drawable.warning_011111);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_thirtytwo, door5)) {

				carDoor.setImageResource(R.drawable.warning_100000);

			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_thirtythree, door5)) {
				carDoor.setImageResource(R.drawable.warning_100001);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_thirtyfour, door5)) {

				carDoor.setImageResource(R.drawable.warning_100010);
			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_thirtyfive, door5)) {

				carDoor.setImageResource(R.drawable.warning_100011);
			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_thirtysix, door5)) {

				carDoor.setImageResource(R.drawable.warning_100100);
			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_thirtyseven, door5)) {

				carDoor.setImageResource(R.drawable.warning_100101);
			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_thirtyeight, door5)) {

				carDoor.setImageResource(R.drawable.warning_100110);
			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_thirtynine, door5)) {

				carDoor.setImageResource(R.drawable.warning_100111);

			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_fourty, door5)) {
				carDoor.setImageResource(R.drawable.warning_101000);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fourtyone, door5)) {

				carDoor.setImageResource(R.drawable.warning_101001);
			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fourtytwo, door5)) {

				carDoor.setImageResource(R.drawable.warning_101010);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fourtythree, door5)) {

				carDoor.setImageResource(R.drawable.warning_101011);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fourtyfour, door5)) {

				carDoor.setImageResource(R.drawable.warning_101100);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fourtyfive, door5)) {

				carDoor.setImageResource(R.drawable.warning_101101);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fourtysix, door5)) {

				carDoor.setImageResource(R.drawable.warning_101110);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fourtyseven, door5)) {

				carDoor.setImageResource(R.drawable.warning_101111);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fourtyeight, door5)) {

				carDoor.setImageResource(R.drawable.warning_110000);
			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fourtynine, door5)) {

				carDoor.setImageResource(R.drawable.warning_110001);
			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fifty, door5)) {

				carDoor.setImageResource(R.drawable.warning_110010);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fiftyone, door5)) {

				carDoor.setImageResource(R.drawable.warning_110011);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fiftytwo, door5)) {
				carDoor.setImageResource(R.drawable.warning_110100);
			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fiftythree, door5)) {

				carDoor.setImageResource(R.drawable.warning_110101);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fiftyfour, door5)) {

				carDoor.setImageResource(R.drawable.warning_110110);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fiftyfive, door5)) {

				carDoor.setImageResource(R.drawable.warning_110111);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fiftysix, door5)) {

				carDoor.setImageResource(R.drawable.warning_111000);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fiftyseven, door5)) {
				carDoor.setImageResource(R.drawable.warning_111001);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fiftyeight, door5)) {
				carDoor.setImageResource(R.drawable.warning_111010);
			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_fiftynine, door5)) {
				carDoor.setImageResource(R.drawable.warning_111011);

			} else if (DialogViewHelper.matchesString(WarningControls.this, R.string.door_sixty, door5)) {
				carDoor.setImageResource(R.drawable.warning_111100);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_sixtyone, door5)) {

				carDoor.setImageResource(R.drawable.warning_111101);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_sixtytwo, door5)) {
				carDoor.setImageResource(R.drawable.warning_111110);

			} else if (DialogViewHelper.matchesString(WarningControls.this,	R.string.door_sixtythree, door5)) {
				carDoor.setImageResource(R.drawable.warning_111111);

			}
		}
	}

	/**
	 * Both branches build a new BluetoothWorker on BluetoothConnection.socket with listener and
	 * this activity, so listener must already be set, as onCreate, onClick and onResume do.
	 */
	public final void initWorker()
	{
		if (worker == null)
		{
			worker = new BluetoothWorker(BluetoothConnection.socket, listener, this);
		} else
		{
			worker = null;
			worker = new BluetoothWorker(BluetoothConnection.socket, listener, this);
		}
	}

	/**
	 * Finishes first, then animates the tapped view and opens HomeActivity; the header back,
	 * vehicle name and footer home icons all lead here.
	 */
	public final void goHome(View v)
	{
		finish();
		v.startAnimation(AnimationUtils.loadAnimation(WarningControls.this, R.anim.slidew));
		startActivity(new Intent(WarningControls.this, HomeActivity.class));
		
	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed finishes the activity, and the result code is set right after it.
		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AppUtils.notifyStateChange();
		// Dismissing a dialog that is still showing before the activity goes prevents a leaked
		// window; sosDialog is non-null because onCreate creates it.
		if(sosDialog.isShowing()){
			sosDialog.dismiss();
		}
	}	
	
	/**
	 * Not available on the basic variant. With the terms accepted, this screen finishes when it opens the next one.
	 * GreenHomeActivity opens only when both history and summary counts are above zero; otherwise
	 * the loading layout is shown and hidden after 7000 ms, which is 7 s.
	 */
	public final void openEcoSense()
	{
		if(!AppState.isBaseVariant()){
			if (AppUtils.isTermsAccepted(appContext))
			{
				// Both counts are queried from DatabaseHelper on each call, so data saved since
				// the last tap is taken into account.
				if ((DatabaseHelper.getInstance().getHistoryCount() > 0) && (DatabaseHelper.getInstance().getTripCount() > 0))
				{
					Intent ecoSenseIntent = new Intent(WarningControls.this, GreenHomeActivity.class);
					ecoSenseIntent.putExtra("history_filter", false);
					startActivity(ecoSenseIntent);
					finish();
					
				} else
				{
					DialogViewHelper.withVisibility(loadingLayout, View.VISIBLE).postDelayed(new Runnable()
					{
						public void run()
						{
							loadingLayout.setVisibility(View.GONE);
						}
						
					}, 7000L);  
					
				}
				
				
			}
			else
			{
				// Without accepted terms, a title-less terms dialog is shown instead; tapping
				// Agree only dismisses it and repeats the count check.
				final Dialog ecoSenseDialog = new Dialog(WarningControls.this);
				ecoSenseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				Button agreeButton = (Button) DialogViewHelper.inflateDialogView(ZERO, ecoSenseDialog.getWindow(), ecoSenseDialog,
						R.layout.dialog_terms_green_drive, R.id.btn_uninstall_yes);
				Button rejectButton = (Button) ecoSenseDialog.findViewById(R.id.btn_uninstall_no);
				TextView termsLink = (TextView) ecoSenseDialog.findViewById(R.id.text_terms_link);

				DialogViewHelper.setupDialogWindow(termsLink, View.GONE, ecoSenseDialog, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).setGravity(Gravity.CENTER);

				termsLink.setOnClickListener(new TermsLinkListener(WarningControls.this));

				agreeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						ecoSenseDialog.dismiss();

						// With either count at zero, Agree just closes the dialog and this screen
						// stays open.
						if (DatabaseHelper.getInstance().getHistoryCount() > 0 && DatabaseHelper.getInstance().getTripCount() > 0)
						{
							Intent ecoSenseIntent = new Intent(WarningControls.this, GreenHomeActivity.class);
							ecoSenseIntent.putExtra("history_filter", false);
							startActivity(ecoSenseIntent);
							finish();
						}

					}
				});

				rejectButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Reject closes the dialog and leaves this screen as it was.
						ecoSenseDialog.dismiss();
					}
				});
				ecoSenseDialog.show();
			}
		}
		else{
			// On the base variant only a toast appears and nothing opens.
			ToastHelper.show( WarningControls.this, getResources().getString(R.string.featurenotavailabe));
		}
	}
	
}
