/*
 * Shows a full-screen launch screen and then opens HomeActivity. If a separate older package is
 * still installed and the olderVersionApp preference is "0", an uninstall dialog is shown instead
 * of the timed hand-off. onResume then moves on to HomeActivity once that preference reads "1"
 * while the dialog flag is set. In both cases onCreate logs a Base64 SHA digest of each signing
 * certificate.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;

import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import app.vehicle.core.base.ui.OlderAppUninstallListener;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.AppUtils;

import com.torvirel.bluesense.s201.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Splash screen shown for two seconds before HomeActivity is opened.
 * If an older version of the app is installed, a dialog offers to uninstall it first.
 */
public class Splash extends Activity {

	public Handler handlerL = new Handler();
	public Runnable runnable;
	/**
	 * Package name looked up to detect the older app.
	 */
	public String olderAppPackage = "com.contus.mahindra.xuv";
	/**
	 * Set when the uninstall dialog is shown; onResume moves on only while it is true.
	 */
	public boolean isDialogShowing = false;

	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		AppCompatTextView verText = (AppCompatTextView) findViewById(R.id.version);
		PackageManager pm = getPackageManager();
		Boolean installed;
		try {
			// Only whether this throws matters: a missing package raises NameNotFoundException and
			// leaves installed false. Flag 1 asks for activity info.
			pm.getPackageInfo(olderAppPackage, 1);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		String isOlderVersionAppInstalled = AppUtils.getPreference(Splash.this,"olderVersionApp", "0");
		if (installed && isOlderVersionAppInstalled.equals("0")
				&& !isDialogShowing){
			isDialogShowing = true;
			final Dialog oldUninstallDialog = new Dialog(this);
			oldUninstallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Button btnYes = (Button) DialogViewHelper.inflateDialogView(0, oldUninstallDialog.getWindow(), oldUninstallDialog, R.layout.dialog_uninstall_older_version, R.id.btn_uninstall_yes);
			Window window = oldUninstallDialog.getWindow();
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			// Tapping outside does not close the dialog; cancelling it with back finishes the
			// whole splash screen.
			oldUninstallDialog.setCanceledOnTouchOutside(false);
			oldUninstallDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			btnYes.setOnClickListener(new OlderAppUninstallListener(this,oldUninstallDialog));
			oldUninstallDialog.show();
		}else{
			runnable = new Runnable() {
				@Override
				public void run() {
					Intent intent;
					// Both branches open HomeActivity; without a live connection the task is also
					// cleared, so HomeActivity starts a fresh task.
					if (AppUtils.isConnected() && AppState.connected) {
						intent = new Intent(Splash.this, HomeActivity.class);
					} else {
						intent = new Intent(Splash.this, HomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					}
					startActivity(intent);
					finish();

				}
			};
			handlerL.postDelayed(runnable, 2000);
		}

		//This showing Key Hash
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// "SHA" selects SHA-1, and a new digest per signature keeps each hash separate.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("Splash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}


	}

	@Override
	public void onBackPressed() {
		finish();
		// Removing the pending hand-off stops HomeActivity from opening after the user has backed
		// out.
		handlerL.removeCallbacks(runnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		String isOlderVersionUninstalled = AppUtils.getPreference(Splash.this,"olderVersionApp", "0");
		// Needs the dialog flag as well as the preference. When the preference is already "1" at
		// launch, the timed runnable opens HomeActivity, and this check without the flag would
		// open it a second time.
		if (isOlderVersionUninstalled.equals("1") && isDialogShowing){
			startActivity(new Intent(Splash.this,HomeActivity.class));
			finish();
		}
	}
}
