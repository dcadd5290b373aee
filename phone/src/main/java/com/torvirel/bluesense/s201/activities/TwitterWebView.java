/*
 * Displays one fixed social media page inside an embedded web view, with a header bar whose icons
 * lead back to the home screen or raise the emergency call dialog. TwitterPageClient keeps every
 * navigation inside the same web view and toggles the shared progress bar as pages start and
 * finish. The sosDialog field is created empty in onCreate, replaced by each SOS tap through
 * AppController, and dismissed in onDestroy, so onCreate must have run before either of those
 * paths.
 */
package com.torvirel.bluesense.s201.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

/**
 * Shows the Twitter feed in a web view.
 */
public class TwitterWebView extends Activity implements View.OnClickListener {

	/**
	 * The web view.
	 */
	public WebView socialMediaView;

	/**
	 * The progress bar shown while a page loads.
	 */
	public ProgressBar progressBar;

	/**
	 * Emergency call dialog; onCreate gives it an unshown instance, and toggleEcallDialog replaces
	 * it on each SOS tap.
	 */
	public Dialog sosDialog;

	/**
	 * The header icons.
	 */
	public ImageView headerBackButton, headerVehicleName, headerWatchIcon, headerSosIcon;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socialmedia_view);
		socialMediaView = (WebView) findViewById(R.id.socialMediaView);

		socialMediaView.setWebViewClient(new TwitterPageClient());
		socialMediaView.getSettings().setJavaScriptEnabled(true);
		socialMediaView.loadUrl("https://twitter.com/ExampleMotors");

		// The web view client callbacks that use progressBar arrive on the main thread after
		// onCreate returns, so looking it up after loadUrl still sets it before they run.
		progressBar = (ProgressBar) findViewById(R.id.progress);
		headerBackButton = (ImageView) findViewById(R.id.header_back_btn);
		headerVehicleName = (ImageView) findViewById(R.id.header_vehicle_name);
		headerWatchIcon   = (ImageView) findViewById(R.id.header_watch_icon);
		headerSosIcon  = (ImageView)findViewById(R.id.header_sos_icon);

		headerBackButton.setOnClickListener(this);
		headerVehicleName.setOnClickListener(this);
		headerSosIcon.setOnClickListener(this);
		// Returning true from this long-press handler consumes the gesture, so a long press sends
		// the emergency SMS without also firing onClick and toggling the dialog.
		headerSosIcon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				AppController.getInstance().sendEcallSms("09000000000", TwitterWebView.this);
				return true;
			}
		});

		// Gives onDestroy a non-null dialog to query even when the SOS icon was never tapped.
		sosDialog = new Dialog(TwitterWebView.this);
	}

	/**
	 * The Class TwitterPageClient.
	 */
	public class TwitterPageClient extends WebViewClient {

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL in this same view keeps followed links inside
			// the app instead of handing them to an external browser.
			progressBar.setVisibility(View.VISIBLE);
			view.loadUrl(url);
			return true;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from a started activity is passed on to this screen's caller, and this
		// screen closes, so the OK travels back along the chain of screens.
		if (resultCode == Activity.RESULT_OK) {
			try {
				setResult(Activity.RESULT_OK);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// The back and vehicle-name icons behave the same way: each plays the slide animation
			// on the tapped icon and opens HomeActivity.
			case R.id.header_back_btn:
				Animation header_animation = AnimationUtils.loadAnimation(this, R.anim.slidew);
				v.startAnimation(header_animation);
				Intent intent = new Intent(TwitterWebView.this, HomeActivity.class);
				startActivity(intent);
				break;
			case R.id.header_vehicle_name:
				Animation headerVehicle_animation = AnimationUtils.loadAnimation(this, R.anim.slidew);
				v.startAnimation(headerVehicle_animation);
				Intent intent_headerVehicle=new Intent(TwitterWebView.this,HomeActivity.class);
				startActivity(intent_headerVehicle);
				break;

			default:
				break;
		}

		// The SOS icon falls to the switch's default branch and is handled here; the dialog
		// returned by toggleEcallDialog is stored so the next tap and onDestroy act on the current
		// one.
		if (v.getId() == R.id.header_sos_icon) {
			sosDialog = AppController.getInstance().toggleEcallDialog(this, sosDialog, v, HomeActivity.aLog, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing before the activity goes away keeps its window
		// from outliving the activity.
		if (sosDialog.isShowing()) {
			sosDialog.dismiss();
		}
	}
}
