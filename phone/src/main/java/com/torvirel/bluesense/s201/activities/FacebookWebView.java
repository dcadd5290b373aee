/*
 * Shows one web page in a WebView, with the header and SOS controls used on the other screens.
 * PageLoadClient shows progressBar when a page starts or a link is followed inside the view, and
 * hides it when the page finishes. The client reaches progressBar through the activity field.
 * onClick handles the header: back and vehicle name open HomeActivity, and the SOS icon swaps
 * sosDialog for whatever toggleEcallDialog returns. onDestroy dismisses that dialog if it is still
 * showing.
 */
package com.torvirel.bluesense.s201.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

/**
 * Shows one fixed social-media page in a WebView, with the same header and SOS controls as the
 * other screens.
 */
public class FacebookWebView extends Activity implements View.OnClickListener {

	public ImageView backButton;
	public ImageView headerVehicleName;
	public ImageView watchIcon;
	public WebView webView;
	public ProgressBar progressBar;
	public ImageView sosIcon;
	/**
	 * Starts as a blank Dialog so later calls never see null. onClick replaces it with the dialog
	 * that toggleEcallDialog returns.
	 */
	public Dialog sosDialog;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socialmedia_view);
		webView = (WebView) findViewById(R.id.socialMediaView);
		// Set before loadUrl so the first page also drives the progress bar.
		webView.setWebViewClient(new PageLoadClient());
		// The SuppressLint annotation on onCreate silences the lint warning for this call.
		webView.getSettings().setJavaScriptEnabled(true);

		// loadUrl only starts the load. The client's callbacks reach the UI thread after onCreate
		// returns, so progressBar, assigned on the next line, is set by the time they use it.
		webView.loadUrl("https://www.facebook.com/examplevehicle/");
		progressBar = (ProgressBar) findViewById(R.id.progress);

		backButton = (ImageView) findViewById(R.id.header_back_btn);
		headerVehicleName = (ImageView) findViewById(R.id.header_vehicle_name);
		watchIcon = (ImageView) findViewById(R.id.header_watch_icon);
		sosIcon = (ImageView) findViewById(R.id.header_sos_icon);
		backButton.setOnClickListener(this);
		headerVehicleName.setOnClickListener(this);
		sosIcon.setOnClickListener(this);
		// A long press sends the emergency SMS at once and consumes the event. A short press goes
		// through onClick and only toggles the dialog.
		sosIcon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AppController.getInstance().sendEcallSms("00000000000", FacebookWebView.this);
				return true;
			}
		});
		sosDialog = new Dialog(FacebookWebView.this);
	}

	@Override
	public void onResume() {
		// Nothing is registered again on resume. Page state is kept by the WebView itself.
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from a child closes this screen too and passes RESULT_OK up.
		if (resultCode == RESULT_OK) {
			try {
				setResult(RESULT_OK);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes this screen first. HomeActivity is then started, so back
		// always lands on home rather than the previous screen.
		startActivity(new Intent(this, HomeActivity.class));
		setResult(RESULT_CANCELED);
	}

	public class PageLoadClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			progressBar.setVisibility(View.VISIBLE);
			view.loadUrl(url);
			// Returning true after loading the URL in this view keeps every followed link inside
			// the WebView. The bar is shown before the new page starts.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Both entries open HomeActivity without finishing this screen.
		switch (v.getId()) {
		case R.id.header_back_btn:
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
			startActivity(new Intent(this, HomeActivity.class));
			break;
		case R.id.header_vehicle_name:
			v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
			startActivity(new Intent(this, HomeActivity.class));
			break;
		}
		if (v.getId() == R.id.header_sos_icon) {
			// HomeActivity.aLog is passed through unchanged. false is passed as the last argument.
			sosDialog = AppController.getInstance().toggleEcallDialog(FacebookWebView.this, sosDialog, v, HomeActivity.aLog, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Never null here, because onCreate always assigns it.
		if (sosDialog.isShowing()) {
			sosDialog.dismiss();
		}
	}
}
