/*
 * Shows an information screen with a feedback-mail link, header and footer navigation icons and an
 * SOS icon, and routes taps to other screens. onCreate wires most icons to onClick and then hides
 * footer icons according to the vehicle variant reported by AppState. Every hand-off to another
 * screen sets navigatingAway before finish(). This lets onDestroy tell leaving for another screen
 * apart from closing this one, and only the latter drops the Bluetooth connection and clears
 * AppState.connected. openEcoSense either opens the green-drive home, shows a loading layout with
 * a delayed runnable, or first asks for terms acceptance in a dialog.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

public class Info extends Activity implements View.OnClickListener {
	public ImageView headerBackButton, headerVehicleName, footerVehicleInfo,
			footerClimateControl, footerEcoSense, footerHome, footerShareLocation,
			footerAudioControl, footerSearch, watchIcon, sosIcon;
	public TextView feedbackMailView;
	/**
	 * Fallback for the Accessmode preference: DEFAULT_STATE + "" gives "0", so an unset preference
	 * does not block climate control.
	 */
	public static final int DEFAULT_STATE = 0;
	public Context context;
	/**
	 * Set true on back press and before each finish() that starts another screen; onDestroy reads
	 * it to decide whether to disconnect.
	 */
	public boolean navigatingAway = false;
	public LinearLayout layoutLoading;
	/**
	 * Starts as an empty Dialog and is then replaced by whatever toggleEcallDialog returns, so
	 * each tap passes back the dialog from the previous one.
	 */
	public Dialog sosDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);

		// Application context, used by openEcoSense for the terms-accepted check.
		context = getApplicationContext();

		this.feedbackMailView = (TextView) findViewById(R.id.feedback_mail);
		this.feedbackMailView.setOnClickListener(this);

		AppCompatTextView appVersionNo = (AppCompatTextView) findViewById(R.id.app_version_number);

		headerBackButton = (ImageView) findViewById(R.id.header_back_btn);
		headerVehicleName = (ImageView) findViewById(R.id.header_vehicle_name);
		watchIcon = (ImageView) findViewById(R.id.header_watch_icon);
		sosIcon = (ImageView) findViewById(R.id.header_sos_icon);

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
		headerBackButton.setOnClickListener(this);
		headerVehicleName.setOnClickListener(this);
		footerClimateControl.setOnClickListener(this);
		sosIcon.setOnClickListener(this);


		// A long press sends the eCall SMS at once, while a short tap only toggles the dialog in
		// onClick; returning true consumes the press.
		sosIcon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				AppController.getInstance().sendEcallSms("09000000000", Info.this);
				return true;
			}
		});

		// Created up front so onDestroy can call isShowing() even if the SOS icon was never
		// tapped.
		sosDialog = new Dialog(this);

		layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);

		// Footer buttons depend on the vehicle variant
		if (AppState.isBaseVariant() || AppState.isMidVariant()) {
			footerClimateControl.setVisibility(View.GONE);
			footerEcoSense.setVisibility(View.GONE);
			footerVehicleInfo.setVisibility(View.VISIBLE);
			footerAudioControl.setVisibility(View.VISIBLE);
			footerHome.setVisibility(View.VISIBLE);
			footerShareLocation.setVisibility(View.VISIBLE);
			footerSearch.setVisibility(View.VISIBLE);

		} else if (AppState.isClimateVariant()) {
			// Climate variant swaps audio for climate control and keeps eco sense hidden.
			footerAudioControl.setVisibility(View.GONE);
			footerEcoSense.setVisibility(View.GONE);
			footerVehicleInfo.setVisibility(View.VISIBLE);
			footerClimateControl.setVisibility(View.VISIBLE);
			footerHome.setVisibility(View.VISIBLE);
			footerShareLocation.setVisibility(View.VISIBLE);
			footerSearch.setVisibility(View.VISIBLE);
		} else if (AppState.isEcoSenseVariant()) {
			// Eco sense variant shows both climate and eco sense, and hides audio and search
			// instead.
			footerAudioControl.setVisibility(View.GONE);
			footerSearch.setVisibility(View.GONE);
			footerVehicleInfo.setVisibility(View.VISIBLE);
			footerClimateControl.setVisibility(View.VISIBLE);
			footerHome.setVisibility(View.VISIBLE);
			footerShareLocation.setVisibility(View.VISIBLE);
			footerEcoSense.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closed without navigating to another screen: drop the connection
		if (!navigatingAway && !isChangingConfigurations()) {
			// The toast, result and reset of AppState.connected happen even when no connection was
			// open.
			if (AppUtils.isConnected()) {
				BluetoothConnection.getInstance().disconnect();
			}
			ToastHelper.show(this, getString(R.string.disconnestedscorpio));
			setResult(RESULT_OK);
			finish();
			AppState.connected = false;
		}
		// Runs on every destroy, whether or not the connection was dropped, so a dialog still
		// showing is dismissed with the activity.
		if (sosDialog.isShowing())
			sosDialog.dismiss();
	}

	/**
	 * AppUtils.onUserAction runs first for every tap; the SOS icon has no switch case and is
	 * handled after the switch.
	 */
	public void onClick(View view) {
		AppUtils.onUserAction();
		switch (view.getId()) {

			case R.id.header_back_btn:
			case R.id.header_vehicle_name:
				navigateHome(view);
				break;
			case R.id.footer_audio_control:
				// Audio needs a live connection; without one only a toast appears and this screen
				// stays open.
				if (AppUtils.isConnected()) {
					// Set before finish() so the onDestroy that follows treats this as a hand-off
					// and keeps the connection.
					navigatingAway = true;
					finish();
					view.startAnimation(AnimationUtils.loadAnimation(Info.this,
							R.anim.slidew));
					startActivity(new Intent(Info.this, AudioControlNewUI.class));
				} else {
					ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
				}
				break;
			case R.id.footer_climate_control:
				// Three nested checks (connection, then variant, then accessory mode), each
				// failing one showing its own toast.
				if (AppUtils.isConnected()) {
					if (AppState.isClimateVariant() || AppState.isEcoSenseVariant()) {
						// Example: an unset preference reads "0", which is not "1", so navigation
						// proceeds; a stored "1" shows the accessory-mode toast instead.
						if (!"1".equalsIgnoreCase(AppUtils.getPreference(this, "Accessmode", DEFAULT_STATE + ""))) {
							navigatingAway = true;
							finish();
							view.startAnimation(AnimationUtils.loadAnimation(Info.this,
									R.anim.slidew));
							startActivity(new Intent(Info.this, ClimateControlNewUI.class));
						} else {
							ToastHelper.show(this, getResources().getString(R.string.accessorymode));
						}
					} else {
						ToastHelper.show(this, getResources().getString(R.string.featurenotavailabe));
					}
				} else {
					ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
				}
				break;
			case R.id.footer_eco_sense:

				openEcoSense();
				break;
			case R.id.footer_home:
				navigateHome(view);
				break;
			// Search, share location and vehicle info navigate without checking the connection.
			case R.id.footer_search:
				navigatingAway = true;
				finish();
				view.startAnimation(AnimationUtils.loadAnimation(Info.this,
						R.anim.slidew));
				startActivity(new Intent(Info.this, ExploreMahindra.class));

				break;
			case R.id.footer_share_location:
				navigatingAway = true;
				finish();
				view.startAnimation(AnimationUtils.loadAnimation(Info.this,
						R.anim.slidew));

				startActivity(new Intent(Info.this, CarFinderNew.class));

				break;

			case R.id.footer_vehicle_info:
				navigatingAway = true;
				finish();
				view.startAnimation(AnimationUtils.loadAnimation(Info.this,
						R.anim.slidew));

				startActivity(new Intent(Info.this, VehicleInformation.class));
				break;
			case R.id.feedback_mail:
				Intent Email = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to mail apps; if none is installed,
				// ActivityNotFoundException is caught and a toast is shown.
				Email.setType("message/rfc822");
				Email.putExtra(Intent.EXTRA_EMAIL, new String[] { " feedback@vendor.example" });
				Email.putExtra(Intent.EXTRA_SUBJECT,
						"Re: Example Mobile app - Feedback");
				Email.putExtra(Intent.EXTRA_TEXT, "Email :");
				try {
					startActivity(Email);
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(Info.this,
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}
				break;
		}

		if (view.getId() == R.id.header_sos_icon) {
			// The returned dialog is stored so the next tap toggles it.
			sosDialog = AppController.getInstance().toggleEcallDialog(Info.this, sosDialog, view, HomeActivity.aLog,false);
		}
	}

	public final void openEcoSense() {
		// Base variant only gets the feature-not-available toast.
		if (!AppState.isBaseVariant()) {
			if (AppUtils.isTermsAccepted(context)) {
				// Set before both branches, so onDestroy will not disconnect after either the
				// direct start or the delayed loading path.
				navigatingAway = true;
				// With at least one trip and one history entry, GreenHomeActivity opens directly.
				// Otherwise the loading layout shows and LoadingTimeoutRunnable runs after 7000 ms (7
				// s).
				if (DatabaseHelper.getInstance().getTripCount() > 0
						&& DatabaseHelper.getInstance().getHistoryCount() > 0) {
					finish();

					Intent nextActivity= new Intent(Info.this,GreenHomeActivity.class);
					nextActivity.putExtra("history_filter", false);
					startActivity(nextActivity);

				} else {
					// Show the loading layout, then continue after a delay
					DialogViewHelper.withVisibility(layoutLoading, View.VISIBLE).postDelayed(new LoadingTimeoutRunnable(this), 7000L);
				}
			} else {
				// Terms not yet accepted: a title-less dialog offers accept, decline and a terms
				// link; their listeners take the action, and nothing else happens here.
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				Button btnYes = (Button) DialogViewHelper.inflateDialogView(0, dialog.getWindow(), dialog, R.layout.dialog_terms_green_drive, R.id.btn_uninstall_yes);
				Button btnNo = (Button) dialog.findViewById(R.id.btn_uninstall_no);
				TextView btnTerms = (TextView) dialog.findViewById(R.id.text_terms_link);
				// Configures the dialog window with wrap-content size through setupDialogWindow
				// and centres it.
				DialogViewHelper.setupDialogWindow(btnTerms, View.GONE, dialog, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).setGravity(Gravity.CENTER);
				btnTerms.setOnClickListener(new TermsLinkListener(this));
				btnYes.setOnClickListener(new TermsAcceptListener(this, dialog));
				btnNo.setOnClickListener(new TermsDeclineListener(this, dialog));
				dialog.show();
			}
		} else
			ToastHelper.show(Info.this, getResources().getString(R.string.featurenotavailabe));
	}

	/**
	 * Shared by the back button, the vehicle name and the home footer icon; navigatingAway is set
	 * first so onDestroy keeps the connection.
	 */
	public final void navigateHome(View view){
		navigatingAway = true;
		finish();
		view.startAnimation(AnimationUtils.loadAnimation(Info.this,
				R.anim.slidew));
		startActivity(new Intent(Info.this, HomeActivity.class));
	}

	/**
	 * System back also counts as navigating away, so closing with back does not disconnect.
	 */
	public void onBackPressed() {
		navigatingAway = true;
		super.onBackPressed();
	}

}
