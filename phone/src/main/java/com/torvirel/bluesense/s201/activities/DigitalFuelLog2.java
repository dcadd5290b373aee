/*
 * Shows the fuel log stored in the DFL table of a local SQLite file as rows with a per-fill
 * economy figure, plus total cost, average economy and cost per km, and also consumes raw
 * Bluetooth frames from the vehicle while it is open. onCreate binds the views and the
 * variant-specific footer, starts a BluetoothWorker whose callback is onDataReceived, and after
 * startDelayMs sends a request frame; onResume restarts the worker and rebuilds the log through
 * refreshFuelLog. Each received frame becomes a string of bits that storeVehicleData, length
 * checks, handleAccessoryFrame, handleStatusFrame and handleFrameFields read in turn, mostly
 * copying fields into shared preferences. The leavingScreen flag ties navigation to teardown:
 * every exit through this screen's buttons or back key sets it before finish, and onDestroy drops
 * the Bluetooth link only while it is still false.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import app.vehicle.core.common.screens.ClearAllOkListener;
import app.vehicle.core.common.screens.DelayedRefreshTask;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import app.vehicle.core.common.screens.FuelLogItemClickListener;
import app.vehicle.core.common.screens.FuelLogItemLongClickListener;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.PacketParser;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DigitalFuelLog2 extends Activity implements View.OnClickListener, BluetoothWorker.DataListener {
	public static final int DEFAULT_CODE = 0;

	/**
	 * Sizes compared with the bit string of a frame (8 characters per byte), so 32 is a 4-byte
	 * frame and 192 a 24-byte one; secondPacketLength and statusByteLength are byte counts
	 * compared with the raw array instead.
	 */
	public int frameLength = 32;
	/**
	 * firstFieldLength, secondFieldLength and thirdFieldLength are values packed into the request
	 * frame in onCreate, not lengths of incoming data; their sum 3 + 1 + 11 = 15 becomes its
	 * checksum byte.
	 */
	public int firstFieldLength = 3;
	public int secondPacketLength = 18;
	public int frameLength2 = 120; //mediacentre
	public int mediaFrameLength = 120;
	public int stationListLength = 504;
	public int volumeByteLength = 24;
	public int fmFrameLength = 136;
	public int statusByteLength = 20;
	public int secondFieldLength = 1;
	public int climateFrameLength = 192;
	public int lampFrameLength = 112;
	public int thirdFieldLength = 11;
	/**
	 * Delay in ms before onCreate sends the request frame and restarts the worker.
	 */
	public int startDelayMs = 1000;
	/**
	 * runningSum, checksumString and frameString are shared scratch: both the request builder in
	 * onCreate and the checksum check in handleFrameFields overwrite them, so their values only
	 * mean something right after one of those runs.
	 */
	public int runningSum; // to store sum
	public String checksumString; // to store checksum
	public String frameString; // to store output packet
	public byte[] frameBytes; // to store packet
	public TextView costPerKmText;
	public TextView totalCostText;
	public TextView averageAfeText;
	public LinearLayout itemLayout;

	public Dialog dialog;
	/**
	 * Source status bytes cut from a 120-bit status frame by handleStatusFrame and also written to
	 * preferences.
	 */
	public String ipodData;
	public String usbData;
	public String auxData;
	public String btAudioData;
	public String tunerData;
	public String cdData;

	public ArrayList<HashMap<String, String>> logList;
	public ImageView addFuelLogButton;
	/**
	 * Pieces of the average fuel economy read from a 20-byte frame; see storeVehicleData.
	 */
	public String economyWhole;
	public String economyFraction;
	public String averageFuelEconomy;
	public HashMap<String, String> fuelLogList;
	public LinearLayout loadingLayout;
	/**
	 * Reader on the shared Bluetooth socket, replaced by restartConnection, which passes
	 * mDataListener as its callback, so mDataListener has to be set first.
	 */
	public BluetoothWorker mWorker;
	public BluetoothWorker.DataListener mDataListener;
	public ArrayList<String> fuelLabels;

	public ImageView backButton, vehicleNameIcon, watchIcon, sosIcon, audioControlFooter,
			climateControlFooter, ecoSenseFooter, shareLocationFooter,
			vehicleInfoFooter, homeFooter, searchFooter;
	public String fuelEconomyData;
	/**
	 * Set before every finish() this screen triggers itself; while it is false, onDestroy treats
	 * the destroy as the app closing and drops the Bluetooth link.
	 */
	public boolean leavingScreen = false;
	/**
	 * Odometer and litres of the first, lowest-odometer log row, the baseline of the average in
	 * refreshFuelLog.
	 */
	public float prevMilage = 0.0f;
	public float prevFuelLtrs = 0.0f;
	public SQLiteDatabase db = null;
	/**
	 * Running totals for refreshFuelLog, reset at its start: litres since the last full fill, and
	 * litres over all rows.
	 */
	public float partialFilledLtrs = 0;
	public float totalLtrsFilled = 0;
	public Context appContext;
	public lib.connect.app.base.db.DatabaseHelper viewHelper;

	/**
	 * Odometer of the last full fill, from which the next full fill's distance is measured.
	 */
	public float lastDigitalLogPartialFilledMil = 0.0f;

	/**
	 * Basic variants only get a toast. Once the terms are accepted, this screen closes as green
	 * drive opens, only when at least one fuel log and one trip exist; otherwise a snackbar task is
	 * posted 7 s later on the first child of loadingLayout.
	 */
	public final void openGreenDrive() {
		if (!AppState.isBaseVariant()) {
			if (AppUtils.isTermsAccepted(appContext)) {
				// Set before the history check, so it stays true on the loading branch too, and a
				// later destroy of this screen then skips the disconnect in onDestroy.
				leavingScreen = true;
				if (DatabaseHelper.getInstance().getHistoryCount() > 0 && DatabaseHelper.getInstance().getTripCount() > 0) {
					finish();
					Intent i = new Intent(DigitalFuelLog2.this, GreenHomeActivity.class);
					i.putExtra("history_filter",false);
					startActivity(i);
				} else {
					DialogViewHelper.withVisibility(loadingLayout, View.VISIBLE).postDelayed(new LoadingTimeoutRunnable(this), 7000L);
				}
			} else {
				Dialog dialog = new Dialog(DigitalFuelLog2.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				Button btnYes = (Button) DialogViewHelper
						.inflateDialogView(0, dialog.getWindow(), dialog, R.layout.dialog_terms_green_drive, R.id.btn_uninstall_yes);
				Button btnNo = (Button) dialog.findViewById(R.id.btn_uninstall_no);
				TextView termsLinkText = (TextView) dialog.findViewById(R.id.text_terms_link);

				termsLinkText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				Window window = dialog.getWindow();
				window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
				termsLinkText.setOnClickListener(new TermsLinkListener(this));

				btnYes.setOnClickListener(new TermsAcceptListener(this, dialog));
				btnNo.setOnClickListener(new TermsDeclineListener(this, dialog));

				dialog.show();
			}
		} else {
			ToastHelper.show(DigitalFuelLog2.this, getResources().getString(R.string.featurenotavailabe));
		}
	}

	public final void handleFrameFields(String[] parts, String frameStr) {
		// A 32-bit frame whose first and last bytes both equal the R.string.four pattern is taken
		// as a disconnect notice: the state is marked -1, the link dropped if up, the result set
		// OK and AppState.connected cleared. The substrings run before the length test, so a frame
		// under 32 bits throws here and the catch in onDataReceived handles it.
		if (frameStr.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.four)) && frameStr.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.four)) && frameStr.length() == frameLength) {
			BluetoothConnection.connectionState = -1;

			if (AppUtils.isConnected()) {
				BluetoothConnection.getInstance().disconnect();
			}
			ToastHelper.show(DigitalFuelLog2.this, getString(R.string.disconnestedscorpio));
			setResult(RESULT_OK);
			AppState.connected = false;
		}
		// parts[0] is the first byte and parts[1] the received checksum; every later byte is
		// summed with the first byte, the same layout as the request frame onCreate sends.
		frameString = parts[0];
		checksumString = parts[1];
		runningSum = 0;
		// run addition of data prior to checksum
		for (int cntr = 2; cntr < parts.length; cntr++) {
			Log.v("Vehicle IVI::::", "Result Firest Value:::::" + runningSum);
			// Each 8-character part is read as base 2, so 00001011 adds 11.
			runningSum = runningSum + Integer.parseInt(parts[cntr], 2);
			Log.v("Vehicle IVI::::", "Result Value:::::" + runningSum);
		}

		// add the first field
		runningSum = runningSum + Integer.parseInt(frameString, 2);
		// Only the last 8 binary digits are compared, which is the sum modulo 256: a sum of 300,
		// binary 100101100, is cut to 00101100, which is 44.
		String calCuatedString = AppUtils.toBinaryString(runningSum);
		Log.v("Vehicle IVI::::", "REceived CRC length::::::" + checksumString.length());
		if (calCuatedString.length() > 8) {
			calCuatedString = calCuatedString.substring(calCuatedString.length() - 8, calCuatedString.length());
			Log.v("Vehicle IVI::::", "REceived CRC String::::::" + checksumString +
					"Calculated CRC String::" + calCuatedString);
		}
		if (checksumString.equalsIgnoreCase(calCuatedString)) {
			// Only a 32-bit frame with a matching checksum and the patterns two, one and zero in
			// bytes 0, 2 and 3 reaches the throw.
			if (frameStr.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.two)) && frameStr.length() == frameLength && frameStr.substring(24, 32).equals(getResources().getString(R.string.zero))) {
				if (frameStr.substring(16, 24).equals(getResources().getString(R.string.one))) {
					// this frame is not handled; the caller catches the exception
					throw new NullPointerException();
				}
			}
		}
	}

	/**
	 * Rebuilds the whole list from the database on each call: it resets the cost and AFE
	 * preference counters and the fill totals, reads every DFL row sorted by odometer, then
	 * inflates one view per row while carrying running sums forward from row to row. The summary
	 * texts end up holding the values computed for the last, highest-odometer row.
	 */
	public void refreshFuelLog() {

		Cursor cursor;

		// These preferences act as running totals across the loop below and are re-read at the top
		// of each row; resetting them here stops a second refresh from adding onto the first.
		AppUtils.savePreference("TotalFuelCost", "0");
		AppUtils.savePreference("AFEvalues","0");
		AppUtils.savePreference("AFEcount", "0");
		partialFilledLtrs = 0;
		totalLtrsFilled = 0;
		lastDigitalLogPartialFilledMil = 0;
		// Opened read-write (flags 0): the file the open helper of onCreate made.
		db = SQLiteDatabase.openDatabase(getDatabasePath("DATABASENEWDFL").getPath(), null, 0);

		StringBuilder builder = new StringBuilder();
		builder.append("select * from DFL");
		// The cast makes odometer text sort by value, so 900 comes before 1000, which the per-row
		// arithmetic below depends on.
		builder.append(" order by cast(odometerreading as number) asc");
		String querySTR = builder.toString();
		Log.v("Vehicle IVI::::", "querySTR : " + querySTR);
		cursor = db.rawQuery(querySTR, null);
		// Cleared before reading so rows from an earlier refresh are not listed twice.
		logList.clear();
		if(cursor.moveToFirst())
		{
			((ImageView)findViewById(R.id.clear)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.table_header)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.finalvalues)).setVisibility(View.VISIBLE);

			while (!cursor.isAfterLast()) {
				// A new map per row, since each one is kept in logList.
				fuelLogList = new HashMap<>();
				DialogViewHelper.putColumn(cursor, "_id", fuelLogList, "_id");
				DialogViewHelper.putColumn(cursor, "filledliters", fuelLogList, "filledliters");
				DialogViewHelper.putColumn(cursor, "fuelprice", fuelLogList, "fuelprice");
				DialogViewHelper.putColumn(cursor, "fuelfilleddate", fuelLogList, "fuelfilleddate");
				DialogViewHelper.putColumn(cursor, "odometerreading", fuelLogList, "odometerreading");
				DialogViewHelper.putColumn(cursor, "nooflitersbeforefillng", fuelLogList, "nooflitersbeforefillng");
				DialogViewHelper.putColumn(cursor, "partialFill", fuelLogList, "partialFill");

				logList.add(fuelLogList);
				cursor.moveToNext();
			}

		}
		else{
			((LinearLayout)findViewById(R.id.table_header)).setVisibility(View.INVISIBLE);
			((RelativeLayout)findViewById(R.id.finalvalues)).setVisibility(View.INVISIBLE);
			((ImageView)findViewById(R.id.clear)).setVisibility(View.INVISIBLE);

			// With no rows, old row views are removed so an emptied table shows an empty list.
			if(itemLayout.getChildCount()!=0)
			{
				itemLayout.removeAllViews();
			}
		}

		// With rows present, old views are dropped before all rows are added again.
		if (!logList.isEmpty())
			if(itemLayout.getChildCount()!=0)
			{
				totalLtrsFilled=0;
				itemLayout.removeAllViews();
			}

		float totalfuelcost,fuelAfevalue;
		int afecount;
		for (int i = 0; i < logList.size(); i++) {
			LayoutInflater i_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView = i_inflater.inflate(R.layout.digitalfuel_loghistory, null);

			//for accessing cumulative milage and Fuel Cost.(get updated only when refresh fuel log list)
			totalfuelcost=Float.valueOf(AppUtils.getPreference(getApplicationContext(), "TotalFuelCost", "0"));
			// The running totals come from preferences written at the end of the previous row, or
			// from the reset values on row 0.
			fuelAfevalue =Float.valueOf(AppUtils.getPreference(getApplicationContext(), "AFEvalues", "0"));
			afecount =Integer.parseInt(AppUtils.getPreference(getApplicationContext(), "AFEcount", "0"));

			TextView fuelfilleddate = (TextView) convertView.findViewById(R.id.fuelfilleddate);
			TextView fuelprice = (TextView) convertView.findViewById(R.id.fuelprice);
			TextView odometerreading = (TextView) convertView.findViewById(R.id.odometerreading);
			TextView filledliters = (TextView) convertView.findViewById(R.id.filledliters);
			TextView afe=(TextView)  convertView.findViewById(R.id.afevalue1);
			TextView liters = (TextView) convertView.findViewById(R.id.nooflitersbeforefillng);
			TextView itemno = (TextView) convertView.findViewById(R.id.itemno);
			LinearLayout mainlay = (LinearLayout) convertView.findViewById(R.id.main);
			final HashMap<String, String> map = logList.get(i);
			final HashMap<String, String> previous_entry;
			previous_entry = (i-1 >-1) ? logList.get(i-1) : logList.get(i);

			itemno.setText(map.get("_id"));
			convertView.setTag(map.get("_id"));

			float milret=0.0f;
			String milage = map.get("odometerreading");
			// A dash marks an empty field and is read as 0, since Float.valueOf would throw
			// NumberFormatException on it.
			if(milage.equals("-")){
				milage="0";
			}
			milret = Float.valueOf(milage);

			float fuliter = 0.0f;
			String fuelltr = map.get("filledliters");
			if(fuelltr.equals("-")){
				fuelltr="0";
			}
			fuliter = Float.valueOf(fuelltr);

			float fuprice = 0.0f;
			String fuelPrice = map.get("fuelprice");
			if(fuelPrice.equals("-")){
				fuelPrice="0";
			}
			fuprice = Float.valueOf(fuelPrice);

			//not using
			float lstMilg =0.0f;
			String levelftr = map.get("nooflitersbeforefillng");
			if(levelftr.equals("-")){
				levelftr="0";
			}
			lstMilg = Float.valueOf(levelftr);


			// Stored dates are yyyy-MM-dd and shown as two-digit day, short month name in the
			// default locale and two-digit year; on a ParseException formattedDate stays null and
			// the date cell gets that null.
			SimpleDateFormat apiDateWindowsFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat currentViewFormat = new SimpleDateFormat("ddMMMyy");
			String formattedDate = null;
			Date filledDate = null;
			try {
				filledDate = apiDateWindowsFormat.parse(map.get("fuelfilleddate"));
				formattedDate = currentViewFormat.format(filledDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			fuelfilleddate.setText(formattedDate);
			fuelprice.setText(map.get("fuelprice"));
			odometerreading.setText(map.get("odometerreading"));
			filledliters.setText(map.get("filledliters"));

			//storing AFE count
			getApplicationContext();
			// Writes back the count as read; the incremented value is stored further down.
			AppUtils.savePreference("AFEcount",String.valueOf(afecount));
			//setting Af efficiency to none, otherwise view disorder will occur,take place while duplicating afe value
			afe.setText("-");
			String pfilledlog = map.get("partialFill");
			float afeval=0.0f;
			// Includes row 0's litres; the average below subtracts them again.
			totalLtrsFilled = totalLtrsFilled + fuliter;
			// Row 0 is the baseline, and its odometer and litres feed the average below. A partial
			// fill only adds its litres. A full fill divides the distance since the last full fill
			// by all litres since then, this fill included. For example, rows at 1000, 1300 (20 L,
			// full), 1500 (5 L, partial) and 1800 (10 L, full) give 300 / 20
			// = 15.00, then "-", then 500 / 15 = 33.33.
			if (i>1){
				// From row 2 on, the partial flag is compared with the exact text TRUE; any other
				// value counts as a full fill.
				if (pfilledlog.equals("TRUE")){
					afe.setText("-");
					partialFilledLtrs=partialFilledLtrs+fuliter;
				}else {
					partialFilledLtrs=partialFilledLtrs+fuliter;
					// Divides by partialFilledLtrs after adding this fill, so litres of partial
					// fills since the last full one count toward this distance.
					afeval=(milret-lastDigitalLogPartialFilledMil)/partialFilledLtrs;
					// A result of exactly 0, such as from an unchanged odometer, shows a dash
					// rather than 0.00.
					if (afeval==0){
						afe.setText("-");
					} else {
						afe.setText(String.format("%.2f", afeval));	//to have two decimal points
					}

					mainlay.setBackgroundColor(Color.TRANSPARENT);
					// Reset so the next full fill measures from this one.
					partialFilledLtrs = 0;
					lastDigitalLogPartialFilledMil =milret;
				}
			} else if (!(i==1)){
					afe.setText("-");
					prevMilage=milret;
					prevFuelLtrs=fuliter;
					mainlay.setBackgroundColor(Color.TRANSPARENT);
			} else if (pfilledlog.equals("TRUE")) {
				afe.setText("-");
				partialFilledLtrs = partialFilledLtrs + fuliter;
			} else {
				// Row 1 as a full fill: distance from the baseline over this fill's litres alone,
				// so 1300 - 1000 over 20 L gives 15.00.
				afeval = (milret - prevMilage)/fuliter;
				if (afeval==0){
					afe.setText("-");
				} else {
					afe.setText(String.format("%.2f", afeval));	//to have two decimal points
				}
				mainlay.setBackgroundColor(Color.TRANSPARENT);

				partialFilledLtrs = 0;
				lastDigitalLogPartialFilledMil =milret;
			}

			//Total Fuel Cost= totalcost+(fuel_ltr*fuel_price)
			float fdata=totalfuelcost+(fuliter*fuprice);
			getApplicationContext();
			AppUtils.savePreference("TotalFuelCost",String.valueOf(fdata));
			totalCostText.setText(String.valueOf(fdata));

			//AFE=totalafe+afevalue
			float tafe=0.0f;
			if (i != 0){
				afeval=0.0f;
			}
			tafe = fuelAfevalue+afeval;
			getApplicationContext();
			AppUtils.savePreference("AFEvalues",String.valueOf(tafe));

			// AFEcount ends equal to the number of rows.
			afecount=afecount+1;
			getApplicationContext();
			AppUtils.savePreference("AFEcount",String.valueOf(afecount));

			//calculation average milage
			float averageMileage =0.0f;
			// Distance since row 0 over litres bought after row 0: with the example rows and 10 L
			// at row 0, (1800 - 1000) / (45 - 10) = 22.86. On row 0 this is 0/0, NaN, so a dash
			// shows.
			averageMileage=(milret - prevMilage) / (totalLtrsFilled - prevFuelLtrs);
			if (Double.isNaN(averageMileage) || Double.isInfinite(averageMileage)||averageMileage==0) {
				averageAfeText.setText(" - ");
			}
			else {
				averageAfeText.setText(String.format("%.2f", averageMileage) + " kmpl");    //to have two decimal points
			}

			//costmiles=todatal cost/(present milage – first value of odometer reaing)
			float costperKmVal=0.0f;
			double costValue = 0.0f;
			// Cost per km measures from the first row's odometer; on row 0 the divisor is 0,
			// giving Infinity or NaN and a dash. With the cost example, 3000 / (1300 - 1000) =
			// 10.00.
			String firstOdometer = logList.get(0).get("odometerreading");
			if(firstOdometer.equals("-")){
				firstOdometer="0";
			}
			costperKmVal = fdata / (milret - Float.valueOf(firstOdometer));
			costValue = (double) costperKmVal;
			if (Double.isNaN(costValue) || Double.isInfinite(costValue)) {
				costPerKmText.setText(" - ");
			} else {
				costPerKmText.setText(String.format("%.2f", costperKmVal));

			}
			//set the onclick listener to item
			convertView.setOnClickListener(new FuelLogItemClickListener(this));
			convertView.setOnLongClickListener(new FuelLogItemLongClickListener(this));

			// Index 0 puts each later row above the earlier ones, so the highest odometer is shown
			// first.
			itemLayout.addView(convertView,0);

		}
	}

	@Override
	public void onClick(View view) {
		AppUtils.onUserAction();

		switch (view.getId()) {
			case R.id.addfuellog:
				view.startAnimation(AnimationUtils.loadAnimation(DigitalFuelLog2.this,R.anim.slidew));
				scheduleRefresh();
				break;
			case R.id.clear:
				view.startAnimation(AnimationUtils.loadAnimation(DigitalFuelLog2.this,R.anim.slidew));

				final Dialog clearAll = new Dialog(DigitalFuelLog2.this );
				clearAll.requestWindowFeature(Window.FEATURE_NO_TITLE);
				((TextView)DialogViewHelper.inflateDialogView(0, clearAll.getWindow(), clearAll, R.layout.coustomalertdialog, R.id.alertheader))
						.setText("Are you sure want to Delete all records?");
				Window window = clearAll.getWindow();
				window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
				Button ok = (Button) clearAll.findViewById(R.id.ok);
				Button cancel = (Button) clearAll.findViewById(R.id.cancel);

				// The cancel button reuses the terms decline listener, built with this dialog.
				ok.setOnClickListener(new ClearAllOkListener(this, clearAll));
				cancel.setOnClickListener(new TermsDeclineListener(this, clearAll));

				clearAll.show();
				break;
			case R.id.header_vehicle_name:
			case R.id.header_back_btn:
				navigateHome(view);
				break;

			case R.id.footer_eco_sense:
				openGreenDrive();
				break;

			case R.id.footer_share_location:
				// Each navigation case sets leavingScreen before finish() so onDestroy leaves the
				// Bluetooth link up; the animation starts on the tapped view after finish() is
				// requested.
				leavingScreen = true;
				finish();
				view.startAnimation(AnimationUtils.loadAnimation(DigitalFuelLog2.this, R.anim.slidew));
				startActivity(new Intent(this, CarFinderNew.class));
				break;

			case R.id.footer_audio_control:
				String bluetoothdisconnected;
				// Audio control opens only while connected; otherwise a toast explains why.
				if (AppUtils.isConnected()) {
					leavingScreen = true;
					finish();
					view.startAnimation(AnimationUtils.loadAnimation(DigitalFuelLog2.this,R.anim.slidew));
					startActivity(new Intent(this, AudioControlNewUI.class));
				} else {
					bluetoothdisconnected=getString(R.string.bluetoothdisconnected);
					ToastHelper.show(DigitalFuelLog2.this, bluetoothdisconnected);
				}
				break;

			case R.id.footer_climate_control:

				// Every path except opening the climate screen, whose inner break leaves the
				// switch, falls through to the toast below with its message: not connected,
				// accessory mode (Accessmode preference 1, set by handleAccessoryFrame) or a
				// variant without climate control.
				if (AppUtils.isConnected()) {
					if(AppState.isClimateVariant()==true || AppState.isEcoSenseVariant()==true){
						if ("1".equalsIgnoreCase(AppUtils.getPreference(this, "Accessmode", "0"))) {
							bluetoothdisconnected=getResources().getString(R.string.accessorymode);
						}
						else{
							leavingScreen = true;
							finish();
							view.startAnimation(AnimationUtils.loadAnimation(DigitalFuelLog2.this,R.anim.slidew));
							startActivity(new Intent(DigitalFuelLog2.this,ClimateControlNewUI.class));
							break;
						}

					} else{
						bluetoothdisconnected=getResources().getString(R.string.featurenotavailabe);
					}
				} else {
					bluetoothdisconnected=getString(R.string.bluetoothdisconnected);
				}
				ToastHelper.show(DigitalFuelLog2.this, bluetoothdisconnected);
				break;

			case R.id.footer_vehicle_info:
				leavingScreen = true;
				finish();
				view.startAnimation(AnimationUtils.loadAnimation(DigitalFuelLog2.this, R.anim.slidew));
				startActivity(new Intent(this, VehicleInformation.class));
				break;

			case R.id.footer_search:
				leavingScreen = true;
				finish();
				view.startAnimation(AnimationUtils.loadAnimation(DigitalFuelLog2.this, R.anim.slidew));
				startActivity(new Intent(this, ExploreMahindra.class));
				break;

			case R.id.footer_home:
				navigateHome(view);
				break;
		}

		// Checked outside the switch; the returned dialog is kept in the field so onDestroy can
		// dismiss it.
		if (view.getId() == R.id.header_sos_icon) {
			dialog = AppController.getInstance().toggleEcallDialog(DigitalFuelLog2.this, dialog, view, HomeActivity.aLog, false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.digitalfuel_log2);
		appContext=getApplicationContext();
		mDataListener = this;
		fuelLabels = new ArrayList<>();
		Vibrator v = (Vibrator) getApplicationContext()
				.getSystemService(Context.VIBRATOR_SERVICE);
		new Handler();

		addFuelLogButton = (ImageView) findViewById(R.id.addfuellog);


		addFuelLogButton.setOnClickListener(this);

		ListView fuelLog = (ListView) findViewById(R.id.fuelloglist);
		logList = new ArrayList<>();
		new ArrayList<String>();

		totalCostText=(TextView)findViewById(R.id.totalcost4fuel);
		averageAfeText=(TextView)findViewById(R.id.average_afe);
		costPerKmText=(TextView)findViewById(R.id.costperkm_txtvw);
		itemLayout =(LinearLayout)findViewById(R.id.dfl_item_linearlayout);
		((ImageView)findViewById(R.id.clear)).setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.header_back_btn);
		vehicleNameIcon = (ImageView) findViewById(R.id.header_vehicle_name);
		watchIcon = (ImageView) findViewById(R.id.header_watch_icon);
		sosIcon = (ImageView) findViewById(R.id.header_sos_icon);
		audioControlFooter = (ImageView) findViewById(R.id.footer_audio_control);
		climateControlFooter = (ImageView) findViewById(R.id.footer_climate_control);
		ecoSenseFooter = (ImageView) findViewById(R.id.footer_eco_sense);
		shareLocationFooter = (ImageView) findViewById(R.id.footer_share_location);
		vehicleInfoFooter = (ImageView) findViewById(R.id.footer_vehicle_info);
		homeFooter = (ImageView) findViewById(R.id.footer_home);
		searchFooter = (ImageView) findViewById(R.id.footer_search);

		audioControlFooter.setOnClickListener(this);
		homeFooter.setOnClickListener(this);
		ecoSenseFooter.setOnClickListener(this);
		shareLocationFooter.setOnClickListener(this);
		vehicleInfoFooter.setOnClickListener(this);
		searchFooter.setOnClickListener(this);
		backButton.setOnClickListener(this);
		vehicleNameIcon.setOnClickListener(this);

		climateControlFooter.setOnClickListener(this);
		sosIcon.setOnClickListener(this);
		// A long press on the SOS icon calls AppController.sendEcallSms instead of toggling the
		// dialog.
		sosIcon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				AppController.getInstance().sendEcallSms("09000000000", DigitalFuelLog2.this);
				return true;
			}
		});

		// Created here so onDestroy can test isShowing even if SOS was never tapped.
		dialog = new Dialog(this);
		viewHelper = new lib.connect.app.base.db.DatabaseHelper(this);
		viewHelper.open();

		loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);

		AppUtils.getPreference(this, "vehicleconfiguration", "0");

		mDataListener = this;
		// mDataListener is assigned just above, since the worker takes it as its callback.
		restartConnection();

		ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
				R.layout.coustomalert, R.id.text1, fuelLabels);

		// After startDelayMs the runnable sends one request frame in the layout handleFrameFields
		// checks on input: first field, checksum byte, then the other fields, with 3 + 0 + 1 + 11
		// = 15 as checksum. The worker is then restarted.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// first add first field to sum
				int sum = Integer.parseInt(AppUtils.toBinaryString(firstFieldLength), 2);
				sum = Integer.parseInt(AppUtils.toBinaryString(0)) + sum;
				sum = Integer.parseInt(AppUtils.toBinaryString(secondFieldLength), 2) + sum;
				runningSum = Integer.parseInt(AppUtils.toBinaryString(thirdFieldLength), 2) + sum;
				checksumString=AppUtils.toBinaryString(runningSum);

				// resultant string value.
				frameString=AppUtils.toBinaryString(firstFieldLength)+checksumString+AppUtils.toBinaryString(secondFieldLength)+AppUtils.toBinaryString(11);
				// A null result from binaryToBytes skips the send but still restarts the worker.
				frameBytes=AppUtils.binaryToBytes(frameString);
				if(frameBytes!=null){
					AppUtils.sendBytes(frameBytes,DigitalFuelLog2.this.getApplicationContext());
				}
				restartConnection();
			}
		}, startDelayMs);



		// The variant decides the footer: base and mid hide climate and eco sense, climate hides
		// audio and eco sense, eco sense hides audio and search; any other variant keeps the
		// layout defaults.
		if (AppState.isBaseVariant() || AppState.isMidVariant()) {
			climateControlFooter.setVisibility(View.GONE);
			ecoSenseFooter.setVisibility(View.GONE);
			vehicleInfoFooter.setVisibility(View.VISIBLE);
			audioControlFooter.setVisibility(View.VISIBLE);
			homeFooter.setVisibility(View.VISIBLE);
			shareLocationFooter.setVisibility(View.VISIBLE);
			searchFooter.setVisibility(View.VISIBLE);
		} else if(AppState.isClimateVariant()){
			audioControlFooter.setVisibility(View.GONE);
			ecoSenseFooter.setVisibility(View.GONE);
			vehicleInfoFooter.setVisibility(View.VISIBLE);
			climateControlFooter.setVisibility(View.VISIBLE);
			homeFooter.setVisibility(View.VISIBLE);
			shareLocationFooter.setVisibility(View.VISIBLE);
			searchFooter.setVisibility(View.VISIBLE);
		}
		else if (AppState.isEcoSenseVariant()) {
			audioControlFooter.setVisibility(View.GONE);
			searchFooter.setVisibility(View.GONE);
			vehicleInfoFooter.setVisibility(View.VISIBLE);
			climateControlFooter.setVisibility(View.VISIBLE);
			homeFooter.setVisibility(View.VISIBLE);
			shareLocationFooter.setVisibility(View.VISIBLE);
			ecoSenseFooter.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts DelayedRefreshTask on a new Handler after 300 ms; from onClick that Handler is bound
	 * to the main thread.
	 */
	public final void scheduleRefresh() {
		new Handler().postDelayed(new DelayedRefreshTask(this), 300L);
	}

	/**
	 * Shared by the back, vehicle name and home buttons: sets leavingScreen, closes this screen
	 * and opens HomeActivity.
	 */
	public final void navigateHome(View view) {
		leavingScreen = true;
		finish();
		view.startAnimation(AnimationUtils.loadAnimation(DigitalFuelLog2.this, R.anim.slidew));
		startActivity(new Intent(this, HomeActivity.class));
	}

	public DigitalFuelLog2() {
		// reads the parser's default so its class is initialised with the activity
		Object defaultParser = PacketParser.instance;
	}

	@Override
	public void onDataReceived(final byte[] data) {
		// Handling runs on the UI thread, where the toasts and views used below are allowed.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (data.length > 0) {
						String frameStr = AppUtils.bytesToBinary(data);
						// split the frame into 8-bit parts
						String[] parts = new String[frameStr.length() / 8];
						// parts gets one entry per 8 characters, which holds when bytesToBinary
						// yields 8 characters per byte.
						int index = 0, posn = 0;
						while (index < frameStr.length()) {
							parts[posn] = frameStr.substring(index, index + 8);
							index = index + 8;
							posn++;
						}
						System.out.println("Digitalfuellogdisconnection");
						// handleFrameFields runs last because it can throw, so the catch below
						// skips none of the other handlers; the length checks here save whole
						// frames by size, so a 24-byte frame is 192 bits and saved as climate.
						storeVehicleData(frameStr, data);
						if (frameStr.length()== climateFrameLength) {
							AppUtils.savePreference("climate", frameStr);
						}
						// The frequency is saved for a 136-bit string.
						if (fmFrameLength==frameStr.length()) {
							AppUtils.savePreference("fmfreq", frameStr);
						}
						if (frameStr.length() ==lampFrameLength) {
							AppUtils.savePreference("lamp", frameStr);
						}

						handleAccessoryFrame(frameStr, data);
						handleStatusFrame(frameStr);
						handleFrameFields(parts, frameStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("Digitalfuellogdisconnection123");
			}

		});

	}

	/**
	 * Both branches build a new worker on BluetoothConnection.socket with the current
	 * mDataListener; the old reference is simply replaced.
	 */
	public final void restartConnection () {
		if (mWorker == null) {
			mWorker = new BluetoothWorker(BluetoothConnection.socket,mDataListener, this);
		} else {
			mWorker = null;
			mWorker = new BluetoothWorker(BluetoothConnection.socket, mDataListener, this);
		}
	}

	public final void handleStatusFrame(String frameStr) {
		// A 120-bit (15-byte) frame whose first byte matches R.string.nineteen carries six source
		// bytes, every other byte from byte 4 to byte 14; each is saved, plus the whole frame.
		if (frameStr.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.nineteen))) {
			if (frameStr.length() == frameLength2) {
				ipodData =frameStr.substring(32, 40);
				AppUtils.savePreference("IpodData", ipodData);
				usbData =frameStr.substring(48, 56);
				AppUtils.savePreference("UsbData", usbData);
				auxData =frameStr.substring(64, 72);
				AppUtils.savePreference("AuxData", auxData);
				btAudioData =frameStr.substring(80, 88);
				AppUtils.savePreference("btAudioData", btAudioData);
				tunerData =frameStr.substring(96, 104);
				AppUtils.savePreference("TunerData", tunerData);
				cdData =frameStr.substring(112, 120);
				AppUtils.savePreference("CdData", cdData);
				AppUtils.savePreference("firststatusmedia", frameStr);
			}
		}
	}

	public final void storeVehicleData(String frameStr, byte[] data) {
		// A 20-byte frame whose first byte matches R.string.ten: byte 4 is the whole part and byte
		// 6 the fraction of the average economy, joined as text, so 12 and 5 give 12.5; bytes 8
		// and 9 are converted together and saved as iDecimalDTE.
		if (data.length == statusByteLength) {
			if (frameStr.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.ten))){
				fuelEconomyData =frameStr.substring(32, 56);
				economyWhole = fuelEconomyData.substring(0, 8);
				economyFraction =fuelEconomyData.substring(16, 24);
				averageFuelEconomy =ConnectivityUtils.binaryToInt(economyWhole) + "."
						+ ConnectivityUtils.binaryToInt(economyFraction);
				AppUtils.savePreference("iDecimalDTE", Integer.toString(ConnectivityUtils.binaryToInt(frameStr.substring(64,80))));
				AppUtils.savePreference("mStrFinalaverageFuelEconomy", averageFuelEconomy);
				AppUtils.savePreference("fuel", frameStr);
			}
		}
	}

	public final void handleAccessoryFrame(String frameStr, byte[] data) {
		byte[] secondpack;
		// An 18-byte packet is re-encoded into the local frameStr and saved; at 144 bits it
		// matches none of the lengths below.
		if (data.length == secondPacketLength) {
			secondpack =data;
			frameStr = AppUtils.bytesToBinary(secondpack);
			AppUtils.savePreference("secondplayvolumestatusmedia", frameStr);
		}
		// 120-bit frames are saved here whatever their first byte; handleStatusFrame may write the
		// same key again.
		if (frameStr.length()==mediaFrameLength) {
			AppUtils.savePreference("firststatusmedia", frameStr);
		}
		if (frameStr.length() == stationListLength) {
			AppUtils.savePreference("ststionlist", frameStr);
		}
		// A 4-byte frame with first byte R.string.seven sets Accessmode from its last byte: the
		// two pattern gives 1, the one pattern 0; onClick reads it before opening climate control.
		if (frameStr.length()==32&&frameStr.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven))&&
				frameStr.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.two))) {
			AppUtils.savePreference("Accessmode","1");
		}
		if (frameStr.length()==32&&frameStr.substring(0, 8).equalsIgnoreCase(getResources().getString(R.string.seven))&&
				frameStr.substring(24, 32).equalsIgnoreCase(getResources().getString(R.string.one))) {
			AppUtils.savePreference("Accessmode","0");
		}
	}

	@Override
	public void onBackPressed() {
		// leavingScreen is set even when back only hides the fuelfilledlayout panel and the screen
		// stays.
		leavingScreen = true;
		if(((LinearLayout)findViewById(R.id.fuelfilledlayout)).getVisibility()==View.VISIBLE)
		{ ((LinearLayout)findViewById(R.id.fuelfilledlayout)).setVisibility(View.GONE);}
		else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A destroy not caused by this screen's own navigation or a configuration change is taken
		// as the app closing: the link is dropped, a toast shown and AppState.connected cleared.
		if (!leavingScreen && !isChangingConfigurations()) {
			if (AppUtils.isConnected()) {
				BluetoothConnection.getInstance().disconnect();
			}
			ToastHelper.show(DigitalFuelLog2.this, getString(R.string.disconnestedscorpio));
			setResult(RESULT_OK);
			finish();
			AppState.connected = false;
		}
		// The SOS dialog, if still showing, is dismissed so its window does not outlive the
		// activity.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listener and worker are renewed, then the log is rebuilt, so entries changed on another
		// screen show when this one comes back.
		mDataListener = this;
		restartConnection();
		refreshFuelLog();
	}
}
