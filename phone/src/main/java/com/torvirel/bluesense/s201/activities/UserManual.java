/*
 * Displays a page whose URL the caller supplies in the "url" intent extra, with header and footer
 * icons that navigate to other screens. onCreate hides or shows footer icons depending on the
 * vehicle variant reported by AppState, and in every variant branch it looks up loadingLayout,
 * which openGreenDrive relies on. The eco footer icon leads to openGreenDrive, which decides
 * between a toast, the terms dialog, a brief loading view or the green drive screen. Audio and
 * climate navigation also require a Bluetooth connection reported by AppUtils.isConnected. The SOS
 * dialog is shared between onCreate, onClick and onDestroy in the same way as on the other web
 * view screens.
 */
package com.torvirel.bluesense.s201.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

public class UserManual extends Activity implements View.OnClickListener {

	public WebView manualWebView;
	public ProgressBar progressBar;
	public LinearLayout loadingLayout;
	public Dialog sosDialog;

	public ImageView
			headerBackButton, headerVehicleName, headerWatchIcon, headerSosIcon;
	public ImageView
			vehicleInfoIcon, climateControlIcon, homeIcon, shareLocationIcon, ecoSenseIcon, searchIcon, audioControlIcon;
	public static final int DEFAULT_FLAG = 0;

	/**
	 * Opens the green drive screen when trip data exists, otherwise shows the loading
	 * view briefly; asks for the green drive terms first if they were not accepted.
	 */
	public final void openGreenDrive() {
		// Three checks run in order: the base variant only gets a "feature not available" toast;
		// otherwise the terms must have been accepted; and only then is trip and history data
		// checked.
		if (!AppState.isBaseVariant()) {
			if (AppUtils.isTermsAccepted(AppController.appContext)) {
				// Both counts must be positive. For example, 3 trips and 0 history rows falls
				// through to the loading view rather than opening GreenHomeActivity.
				if (DatabaseHelper.getInstance().getTripCount() > 0 && DatabaseHelper.getInstance().getHistoryCount() > 0) {

					Intent intent = new Intent(this, GreenHomeActivity.class);
					intent.putExtra("history_filter", false);
					startActivity(intent);

				} else {
					loadingLayout.setVisibility(View.VISIBLE);
					// postDelayed on the view runs the runnable on the main thread after 7 * 1000
					// = 7000 ms, so the loading view shows for about seven seconds and then hides
					// itself.
					loadingLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadingLayout.setVisibility(View.GONE);
						}
					}, 7 * 1000);
				}
			} else {
				// Builds an untitled dialog with a transparent background, sized to its content
				// and centred. The listeners receive both this activity and the dialog, so they
				// can act on the screen and close the dialog.
				final Dialog dialog = new Dialog(UserManual.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(R.layout.dialog_terms_green_drive);
				// The layout's button ids are reused here: btn_uninstall_yes is wired as accept
				// and btn_uninstall_no as decline.
				Button btnAccept = (Button) dialog.findViewById(R.id.btn_uninstall_yes);

				Button btnSubmit = (Button) dialog.findViewById(R.id.btn_uninstall_no);
				TextView textTermsLink = (TextView) dialog.findViewById(R.id.text_terms_link);
				textTermsLink.setVisibility(View.GONE);
				Window dialogWindow = dialog.getWindow();
				dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				dialogWindow.setGravity(Gravity.CENTER);
				textTermsLink.setOnClickListener(new TermsLinkListener(UserManual.this));
				btnAccept.setOnClickListener(new TermsAcceptListener(UserManual.this, dialog));
				btnSubmit.setOnClickListener(new TermsDeclineListener(UserManual.this, dialog));
				dialog.show();
			}
		} else {
			ToastHelper.show(UserManual.this, getResources().getString(R.string.featurenotavailabe));
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_manual);
		manualWebView = (WebView) findViewById(R.id.mbuzzWebview);

		manualWebView.setWebViewClient(new UserManualPageClient());
		manualWebView.getSettings().setJavaScriptEnabled(true);
		// The caller must put the page address in the "url" extra; this screen has no fixed
		// fallback page.
		manualWebView.loadUrl(getIntent().getStringExtra("url"));

		progressBar = (ProgressBar) findViewById(R.id.progress);

		/*** Header and footer views ***/
		headerBackButton = (ImageView) findViewById(R.id.header_back_btn);
		headerVehicleName = (ImageView) findViewById(R.id.header_vehicle_name);
		headerWatchIcon = (ImageView) findViewById(R.id.header_watch_icon);
		headerSosIcon = (ImageView) findViewById(R.id.header_sos_icon);
		audioControlIcon = (ImageView) findViewById(R.id.footer_audio_control);
		climateControlIcon = (ImageView) findViewById(R.id.footer_climate_control);
		ecoSenseIcon = (ImageView) findViewById(R.id.footer_eco_sense);
		shareLocationIcon = (ImageView) findViewById(R.id.footer_share_location);
		vehicleInfoIcon = (ImageView) findViewById(R.id.footer_vehicle_info);
		homeIcon = (ImageView) findViewById(R.id.footer_home);
		searchIcon = (ImageView) findViewById(R.id.footer_search);

		audioControlIcon.setOnClickListener(this);
		homeIcon.setOnClickListener(this);
		ecoSenseIcon.setOnClickListener(this);
		shareLocationIcon.setOnClickListener(this);
		vehicleInfoIcon.setOnClickListener(this);
		searchIcon.setOnClickListener(this);

		headerBackButton.setOnClickListener(this);
		headerVehicleName.setOnClickListener(this);
		climateControlIcon.setOnClickListener(this);

		headerSosIcon.setOnClickListener(this);

		 // Consuming the long press sends the emergency SMS without also running onClick's dialog
		 // toggle.
		 headerSosIcon.setOnLongClickListener(new View.OnLongClickListener() {

        	@Override
        	public boolean onLongClick(View view) {
        		AppController.getInstance().sendEcallSms("09000000000",UserManual.this);
        		return true;
        	}
        });
		
		// Gives onDestroy a non-null dialog to check even when the SOS icon was never tapped.
		sosDialog = new Dialog(UserManual.this);

    	// Base and mid variants hide the climate and eco icons. The climate variant hides audio
    	// and eco, the eco variant hides audio and search, and any other variant keeps the
    	// layout's default visibility.
    	if(AppState.isBaseVariant()||AppState.isMidVariant()){
    		climateControlIcon.setVisibility(View.GONE);
    		ecoSenseIcon.setVisibility(View.GONE);
    		vehicleInfoIcon.setVisibility(View.VISIBLE);
    		audioControlIcon.setVisibility(View.VISIBLE);
    		homeIcon.setVisibility(View.VISIBLE);
    		shareLocationIcon.setVisibility(View.VISIBLE);
    		searchIcon.setVisibility(View.VISIBLE);
    		// Each branch looks up loadingLayout, so openGreenDrive always finds it set after
    		// onCreate whichever variant applies.
    		loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);
    		
    	}
    	
    	else if(AppState.isClimateVariant()){
    		audioControlIcon.setVisibility(View.GONE);
    		ecoSenseIcon.setVisibility(View.GONE);
    		vehicleInfoIcon.setVisibility(View.VISIBLE);
    		climateControlIcon.setVisibility(View.VISIBLE);
    		homeIcon.setVisibility(View.VISIBLE);
    		shareLocationIcon.setVisibility(View.VISIBLE);
    		searchIcon.setVisibility(View.VISIBLE);
    		loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);
    		
    	}else if(AppState.isEcoSenseVariant()){
    		audioControlIcon.setVisibility(View.GONE);
    		searchIcon.setVisibility(View.GONE);
    		vehicleInfoIcon.setVisibility(View.VISIBLE);
    		
    		climateControlIcon.setVisibility(View.VISIBLE);
    		homeIcon.setVisibility(View.VISIBLE);
    		shareLocationIcon.setVisibility(View.VISIBLE);
    		ecoSenseIcon.setVisibility(View.VISIBLE);
    		loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);
    	}else{
    		loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);	
    	}

	}

	public class UserManualPageClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps followed links inside this web view
			// and shows the progress bar straight away.
			progressBar.setVisibility(View.VISIBLE);
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from a started screen is passed on to this screen's caller, and this screen
		// finishes, so the OK moves back through the chain.
		if (resultCode == Activity.RESULT_OK) {
			try {
				setResult(Activity.RESULT_OK);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.header_back_btn:
				Animation header_animation = AnimationUtils.loadAnimation(this, R.anim.slidew);
				v.startAnimation(header_animation);
				// Unlike the vehicle-name icon, which opens HomeActivity, the back icon here opens
				// VehicleInformation.
				Intent intent = new Intent(UserManual.this, VehicleInformation.class);
				startActivity(intent);
				break;
			case R.id.header_vehicle_name:
				Animation headerVehicle_animation = AnimationUtils.loadAnimation(this, R.anim.slidew);
				v.startAnimation(headerVehicle_animation);
				Intent intent_headerVehicle=new Intent(UserManual.this,HomeActivity.class);
				startActivity(intent_headerVehicle);
				break;
			case R.id.footer_audio_control:
				// Without a connection the audio screen is not opened; a Bluetooth-disconnected
				// toast is shown instead.
				if(AppUtils.isConnected()){

					Animation audio_animation = AnimationUtils.loadAnimation(this, R.anim.slidew);
					v.startAnimation(audio_animation);
					Intent intentfootAudo = new Intent(UserManual.this, AudioControlNewUI.class);
					startActivity(intentfootAudo);

				}else{
					ToastHelper.show(UserManual.this, getString(R.string.bluetoothdisconnected));
				}
				break;
			case R.id.footer_climate_control:

				if(AppUtils.isConnected()){
					// Two conditions apply: a connection and the climate or eco variant. A
					// connected base variant gets the "feature not available" toast, while a
					// disconnected phone gets the disconnected toast whatever its variant.
					if(AppState.isClimateVariant() || AppState.isEcoSenseVariant()){
						Animation climate_animation = AnimationUtils.loadAnimation(this, R.anim.slidew);
						v.startAnimation(climate_animation);
						Intent intentfootClimate = new Intent(UserManual.this, ClimateControlNewUI.class);
						startActivity(intentfootClimate);
					}else{
						final String featureNotAvailabelMsg = this.getResources().getString(R.string.featurenotavailabe);
						ToastHelper.show(UserManual.this,featureNotAvailabelMsg );
					}

				}else{
					ToastHelper.show(UserManual.this, getString(R.string.bluetoothdisconnected));
				}

				break;
			case R.id.footer_eco_sense:
				// Leaves the variant, terms and data checks to openGreenDrive.
				openGreenDrive();
				break;

			case R.id.footer_home:
				Animation icon_animation1 = AnimationUtils.loadAnimation(this, R.anim.slidew);
				v.startAnimation(icon_animation1);
				Intent intenthome = new Intent(UserManual.this, HomeActivity.class);
				startActivity(intenthome);

				break;

			case R.id.footer_share_location:
				Animation icon_animation2 = AnimationUtils.loadAnimation(this, R.anim.slidew);
				v.startAnimation(icon_animation2);
				Intent intent1 = new Intent(UserManual.this, CarFinderNew.class);
				startActivity(intent1);

				break;
			case R.id.footer_vehicle_info:
				Animation icon_animation3 = AnimationUtils.loadAnimation(this, R.anim.slidew);
				v.startAnimation(icon_animation3);
				Intent intentVehicle = new Intent(UserManual.this, VehicleInformation.class);
				startActivity(intentVehicle);
				break;
			case R.id.footer_search:
				Animation search_animation = AnimationUtils.loadAnimation(this, R.anim.slidew);
				v.startAnimation(search_animation);
				Intent intentExplore = new Intent(UserManual.this, ExploreMahindra.class);
				startActivity(intentExplore);
				break;
			default:
				break;
		}
		// The SOS icon reaches the switch's default branch and is handled here; the returned
		// dialog is stored so later taps and onDestroy use the current one.
		if (v.getId() == R.id.header_sos_icon) {
			sosDialog = AppController.getInstance().toggleEcallDialog(this, sosDialog, v, HomeActivity.aLog, false);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// A dialog still showing is dismissed so its window does not outlive the activity.
		if(sosDialog.isShowing()){
			sosDialog.dismiss();
		}
	}

}
