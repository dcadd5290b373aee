/*
 * Shows a press-release web page in a WebView with a progress bar, header navigation and an SOS
 * icon. Header taps set navigatingAway and hand off to another screen. onDestroy uses that flag,
 * together with isChangingConfigurations, to decide whether to drop the Bluetooth connection.
 * Unlike the similar web screen, it registers no Bluetooth data listener.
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

import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

public class MbuzzWebview extends Activity implements View.OnClickListener {

	public WebView webView;
	public ImageView headerBackButton, headerVehicleName, watchIcon, sosIcon;
	/**
	 * Starts empty and is then replaced by whatever toggleEcallDialog returns, so repeated taps
	 * pass back the same stored dialog.
	 */
	public Dialog sosDialog;
	public boolean navigatingAway = false;
	public ProgressBar progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mbuzz_webview);
		webView = (WebView) findViewById(R.id.mbuzzWebview);
		webView.setWebViewClient(new MbuzzWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://www.vendor.example/news-room/press-release?#showPressRelease");
		headerBackButton = (ImageView) findViewById(R.id.header_back_btn);
		headerVehicleName = (ImageView) findViewById(R.id.header_vehicle_name);

		watchIcon = (ImageView) findViewById(R.id.header_watch_icon);
		sosIcon = (ImageView) findViewById(R.id.header_sos_icon);

		headerBackButton.setOnClickListener(this);
		headerVehicleName.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		sosIcon.setOnClickListener(this);

		// A long press sends the eCall SMS directly; returning true consumes it so no click
		// follows.
		sosIcon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				AppController.getInstance().sendEcallSms("09000000000", MbuzzWebview.this);
				return true;
			}
		});

		sosDialog = new Dialog(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Back returns to the explore screen and the vehicle name returns home; each sets
		// navigatingAway before finish() so onDestroy keeps the connection.
		switch (v.getId()) {

			case R.id.header_back_btn:
				navigatingAway = true;
				finish();
				v.startAnimation(AnimationUtils.loadAnimation(MbuzzWebview.this,
						R.anim.slidew));
				startActivity(new Intent(MbuzzWebview.this, ExploreMahindra.class));
				break;
			case R.id.header_vehicle_name:
				navigatingAway = true;
				finish();
				v.startAnimation(AnimationUtils.loadAnimation(MbuzzWebview.this,
						R.anim.slidew));
				startActivity(new Intent(MbuzzWebview.this, HomeActivity.class));
				break;

		}

		// The SOS tap is handled outside the switch and toggles the stored dialog.
		if (v.getId() == R.id.header_sos_icon) {
			sosDialog = AppController.getInstance().toggleEcallDialog(MbuzzWebview.this, sosDialog, v, HomeActivity.aLog,false);

		}
	}

	public class MbuzzWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			progressBar.setVisibility(View.VISIBLE);
			view.loadUrl(url);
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child result of RESULT_OK, whatever the request code, is passed up and closes this
		// screen as well.
		if (resultCode == RESULT_OK) {
			try {
				setResult(RESULT_OK);
				finish();

			} catch (Exception exp) {
				exp.printStackTrace();
			}

		}
	}

	public void onBackPressed() {
		// System back counts as leaving for another screen, so it does not disconnect.
		navigatingAway = true;
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closed without navigating to another screen: drop the connection
		if (!navigatingAway && !isChangingConfigurations()) {
			if (AppUtils.isConnected()) {
				BluetoothConnection.getInstance().disconnect();
			}
			ToastHelper.show(this, getString(R.string.disconnestedscorpio));
			setResult(RESULT_OK);
			finish();
			AppState.connected = false;
		}

		// Runs on every destroy so an open SOS dialog closes with the activity.
		if (sosDialog.isShowing()) {
			sosDialog.dismiss();
		}

	}

}
