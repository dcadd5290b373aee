/*
 * Shows a web page in a WebView with a progress bar, plus header navigation and an SOS icon, while
 * listening for Bluetooth data. onCreate registers this activity as the static listener and starts
 * a BluetoothWorker on the shared socket. onDataReceived moves to the UI thread and, when a frame
 * passes the marker test, disconnects and closes the screen. navigatingAway separates hand-offs to
 * other screens from closing, and onDestroy disconnects only in the second case.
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
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

public class KnowMahindraActivity extends Activity implements BluetoothWorker.DataListener,
		View.OnClickListener {

	public WebView webView;
	public ProgressBar progressBar;
	/**
	 * Static, so it points at the most recently created instance until another one overwrites it.
	 */
	public static BluetoothWorker.DataListener listener;
	public ImageView headerBackButton, headerVehicleName, watchIcon, sosIcon;
	public Dialog sosDialog;
	public boolean navigatingAway = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_know_mahindra);
		webView = (WebView) findViewById(R.id.mbuzzWebview);
		// Together with shouldOverrideUrlLoading, this keeps followed links inside this WebView
		// instead of an external browser.
		webView.setWebViewClient(new KnowMahindraWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://www.vendor.example/");
		progressBar = (ProgressBar) findViewById(R.id.progress);

		listener = this;
		// No reference to the worker is kept; it receives the socket, the listener and this
		// activity.
		new BluetoothWorker(BluetoothConnection.socket, listener, this);

		headerBackButton = (ImageView) findViewById(R.id.header_back_btn);
		headerVehicleName = (ImageView) findViewById(R.id.header_vehicle_name);

		watchIcon = (ImageView) findViewById(R.id.header_watch_icon);
		sosIcon = (ImageView) findViewById(R.id.header_sos_icon);

		headerBackButton.setOnClickListener(this);
		headerVehicleName.setOnClickListener(this);

		sosIcon.setOnClickListener(this);

		sosIcon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				AppController.getInstance().sendEcallSms("09000000000", KnowMahindraActivity.this);
				return true;
			}
		});

		sosDialog = new Dialog(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Back goes to the explore screen, not home; both cases set navigatingAway before
		// finish().
		case R.id.header_back_btn:
			navigatingAway = true;
			finish();
			v.startAnimation(AnimationUtils.loadAnimation(
					KnowMahindraActivity.this, R.anim.slidew));
			startActivity(new Intent(KnowMahindraActivity.this,
					ExploreMahindra.class));
			break;
		case R.id.header_vehicle_name:
			navigatingAway = true;
			finish();
			v.startAnimation(AnimationUtils.loadAnimation(
					KnowMahindraActivity.this, R.anim.slidew));
			startActivity(new Intent(KnowMahindraActivity.this,
					HomeActivity.class));
			break;

		}

		if (v.getId() == R.id.header_sos_icon) {
			sosDialog = AppController.getInstance().toggleEcallDialog(KnowMahindraActivity.this, sosDialog, v, HomeActivity.aLog,false);
		}
	}

	public class KnowMahindraWebViewClient extends WebViewClient {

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

			// Hides the progress bar that was shown when the page started or a link was followed.
			progressBar.setVisibility(View.GONE);

		}
	}

	@Override
	public void onDataReceived(final byte[] data) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					byte[] byteCommand = data;
					// Empty frames are ignored.
					if (byteCommand.length > 0) {

						// The frame must be exactly 32 characters long, with its first 8 and last
						// 8 both equal to R.string.four; a string shorter than 32 throws in
						// substring and is caught below.
						String validationCommand = AppUtils.bytesToBinary(byteCommand);

						// A 32-character frame delimited by the disconnect marker closes the screen
						if (validationCommand
								.substring(0, 8)
								.equalsIgnoreCase(
										getResources().getString(R.string.four))
								&& validationCommand
										.substring(24, 32)
										.equalsIgnoreCase(
												getResources()
														.getString(
																R.string.four))
								&& validationCommand.length() == 32) {
							// On a match, this matches the close path in onDestroy: disconnect if
							// connected, toast, RESULT_OK, finish, and clear AppState.connected.
							if (AppUtils.isConnected()) {
								BluetoothConnection.getInstance().disconnect();
							}
							ToastHelper.show(KnowMahindraActivity.this, getString(R.string.disconnestedscorpio));
							setResult(RESULT_OK);
							finish();
							AppState.connected = false;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child result of RESULT_OK, whatever the request code, is passed up and closes this
		// screen too.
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
		navigatingAway = true;
		super.onBackPressed();
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("knowaboutexampledestroy");
		// Closed without navigating to another screen: drop the connection
		if(!navigatingAway && !isChangingConfigurations())
		{
			if (AppUtils.isConnected()) {
				BluetoothConnection.getInstance().disconnect();
			}
			ToastHelper.show(this, getString(R.string.disconnestedscorpio));
			setResult(RESULT_OK);
			finish();
			AppState.connected = false;
		}
		// Dismissed on every destroy, including hand-offs.
		if (sosDialog.isShowing()) {
			sosDialog.dismiss();
		}
	}

}
