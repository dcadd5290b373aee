/*
 * Runs the emergency-assist screen. It edits and stores up to two emergency contact numbers,
 * places calls, and sends an emergency SMS with vehicle and location details. Holding the
 * on-screen SOS control rotates a ring, and a full turn triggers the SMS. Bluetooth data arrives
 * through onDataReceived and can end the session, while broadcasts to actionReceiver can call,
 * send the SMS, recreate the screen or finish it. Calls and SMS store their number in call before
 * asking for a permission, so onRequestPermissionsResult can replay them under request codes 240
 * and 241. Every in-app navigation sets exitingIntentionally before finishing, because otherwise
 * onDestroy treats leaving as the end of the vehicle session and disconnects.
 */
package com.torvirel.bluesense.s201.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.CommandCodes;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import common.ivi.app.core.listener.UpdateConfirmListener;
import common.ivi.app.core.listener.WarningConfirmListener;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.BluetoothWorker.DataListener;
import com.torvirel.bluesense.s201.utils.PermissionHelper;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.util.Timer;
import java.util.TimerTask;

public class EcallActivity extends AppCompatActivity implements
        View.OnClickListener,
        View.OnFocusChangeListener,
        DataListener
{
    public BroadcastReceiver actionReceiver;
    public ImageView backButton;
    public Button btnUpdate;
    public Context context;
    public EditText emergencyNumber1;
    public EditText emergencyNumber2;
    public ImageView homeButton;
    public ImageView infoButton;
    public PermissionHelper permissionHelper;
    public LinearLayout loadingLayout;
    public ImageView watchIcon;
    public ImageView shareLocationButton;
    public ImageView greenButton;
    public ImageView mediaButton;
    public ImageView climateButton;
    public ImageView tire;
    public ImageView sos_call_icon;
    public ImageView searchButton;
    /**
     * First and second contact numbers as stored or typed. The value "0" is the stored sentinel
     * for no number, and onCreate skips it when filling the fields.
     */
    public String number;
    public String number2;
    /**
     * Last number handed to placeCall, sendEmergencySms or emergencyCall.
     * onRequestPermissionsResult reads it back, so a granted permission acts on the same number.
     */
    public String call;
    /**
     * Degrees applied to the SOS ring on each RotationTask tick. Each ACTION_DOWN resets it to 0.
     */
    public int rotationAngle = 0;
    /**
     * Holds the dialog returned by toggleEcallDialog, so the next toggle and onDestroy act on the
     * same instance. onCreate first sets it to an empty Dialog, so onDestroy can call isShowing on
     * it.
     */
    public Dialog activeDialog;
    /**
     * Static, and set to this in both onCreate and onResume before it is passed to a new
     * BluetoothWorker.
     */
    public static DataListener currentListener;
    public Timer rotationTimer;
    public RotationTask rotationTask;

    @Override
    public void onDataReceived(final byte[] data) {
        // Runs on the UI thread because a match finishes the activity and shows a toast.
        EcallActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    String dataString;
                    if (data.length > 0) {
                        dataString = AppUtils.bytesToBinary(data);
                        // Matches only when the binary string is exactly 32 characters and both
                        // its first and last 8-character groups equal the string resource four. A
                        // shorter string makes substring throw, and the catch below swallows that.
                        if (dataString.substring(0, 8).equalsIgnoreCase(EcallActivity.this.getResources().getString(R.string.four)) && dataString.substring(24, 32).equalsIgnoreCase(EcallActivity.this.getResources().getString(R.string.four)) && dataString.length() == 32) {
                            // Disconnects first, then marks AppState.connected false after finish,
                            // so later screens see the session as ended.
                            if (AppUtils.isConnected()) {
                                BluetoothConnection.getInstance().disconnect();
                            }
                            ToastHelper.show(EcallActivity.this, EcallActivity.this.getString(R.string.disconnestedscorpio));
                            EcallActivity.this.setResult(RESULT_OK);
                            EcallActivity.this.finish();
                            AppState.connected = false;
                            return;
                        }
                        // Any other payload, and an empty one, is ignored.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static, so it is shared by every instance. onDestroy reads it to tell in-app navigation
     * apart from leaving the app, and then resets it to false.
     */
    public static boolean exitingIntentionally;

    /**
     * Builds the SMS as the accident text, then the last VIN characters, then either coordinates
     * or "NA NA", then the trimmed location text. It sends the SMS only when SEND_SMS is granted;
     * otherwise it requests the permission and lets onRequestPermissionsResult call it again.
     */
    public void sendEmergencySms(String number)
    {
        try
        {
            // Stored before the permission check, so a later grant with code 241 resends to this
            // same number.
            call = number;
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED)
            {
                String c = AppUtils.getPreference(getApplicationContext(), "ecallloc", "0");

                // Keep the stored location up to its last line break
                if(c.length() > 0)
                {
                    // Example: a stored "Street\nCity\nPIN" becomes "Street\nCity" and then
                    // "Street\nCity.". The default "0" has no line break, so it ends up empty.
                    int idx = c .lastIndexOf('\n');

                    if (idx != -1)
                        c = c.substring(0, idx);
                    else
                        c = "";

                    if(c.length() > 0)
                        c += ".";
                }
                else
                    c = "";

                Log.v("Example Motors IVI::::", "Location while sending sms in Ecall: " + c);


                // Both coordinates default to "0", so the "NA NA" fallback below applies only when
                // an empty string was stored.
                String lati = AppUtils.getPreference(this, "currentLat", "0");
                String longi = AppUtils.getPreference(this, "currentLong", "0");

                String carVin = AppController.getGreenDriveString("vinvalues") != null ? AppController.getGreenDriveString("vinvalues")  : "";

                // Only the last 8 characters of the VIN go into the message
                if(carVin != null && carVin.trim().length() > 8)
                    carVin = carVin.substring(carVin.trim().length() - 8, carVin.trim().length());

                // Both intents use request code 0 and fixed actions; they are broadcast when the
                // message is sent and when it is delivered.
                PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
                PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_DELIVERED"), 0);

                String smsBody = getResources().getString(R.string.accidentmessage_to_mea) + " " + carVin;

                SmsManager smsManager = SmsManager.getDefault();

                // The GPS flag decides whether coordinates and location text are added at all.
                // Only this branch caps the message length.
                if(AppController.getGreenDriveBoolean("is_gps_exist"))
                {
                    if(!lati.isEmpty() && !longi.isEmpty())
                        smsBody += " " + lati + "," + longi;
                    else
                        smsBody += " NA" + " NA";

                    if(!c.isEmpty()) {
                        smsBody += " " + c;
                    }
                    // Keeps the message inside one SMS. Example: a 170-character body is cut to
                    // its first 159 characters.
                    if(smsBody.length() > 160) { smsBody = smsBody.substring(0,159); }
                    Log.v("Example Motors IVI::::", "Formated sms in Ecall: " + smsBody);
                }
                else
                {
                    // Without GPS the body carries no location text, only the two NA placeholders.
                    smsBody += " NA" + " NA";
                }

                smsManager.sendTextMessage(number, null, smsBody, sentPI, deliveredPI);
                Log.v("Example Motors IVI::::", "SMS Body: " + smsBody + "Number:" + number);

                // Posts the confirmation under the same path that actionReceiver listens for as a
                // broadcast action.
                AppController.application.postData("/xuv_500_wear_emergency_call_sms", ("on_emergency_sms_sent").getBytes());
                Toast.makeText(EcallActivity.this, "SMS sent to Example Motors Customer Care", Toast.LENGTH_SHORT).show();

            }
            else
            {
                // Request code 241 is the one onRequestPermissionsResult maps back to
                // sendEmergencySms.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 241);
            }



        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    // Rotates the SOS circle while the button is held; a full turn sends the SMS
    public class RotationTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Shows the ring and sets its rotation before the angle advances, so the first
                    // tick draws 0 degrees.
                    findViewById(R.id.soscall_circle).setVisibility(View.VISIBLE);
                    findViewById(R.id.soscall_circle).setRotation((float) rotationAngle);

                    // Trace: ticks draw 0, 35, 70 … 350 degrees, and the twelfth tick sees 385 and
                    // stops. With the 500 ms start delay and the 100 ms period, a full turn is
                    // reached about 1.6 s after the press.
                    if (rotationAngle > 350) {
                        EcallActivity.this.findViewById(R.id.soscall_circle).setVisibility(View.INVISIBLE);
                        cancelRotation();
                        // The SMS goes out 3 s after the turn completes, on the UI thread's
                        // Handler. cancelRotation has already stopped further ticks.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendEmergencySms("05550100199");}
                        }, 3000);
                    }
                    // Still runs after cancellation. The next ACTION_DOWN resets the angle, so the
                    // extra step has no effect.
                    EcallActivity.this.rotationAngle += 35;
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.setContentView(R.layout.activity_e_call);

        context = getApplicationContext();
        // Set before any BluetoothWorker is created, so the worker started at the end of onCreate
        // receives this activity.
        currentListener = this;

        // Dispatches on the action: the SMS action either dials the care number or sends the SMS,
        // depending on the emergency_call_action extra. The other two actions recreate or finish
        // this screen.
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("/xuv_500_wear_emergency_call_sms")) {
                    if (intent.getStringExtra("emergency_call_action").equals("emergency_call_action"))
                        placeCall("1800 555 0100");
                    if (intent.getStringExtra("emergency_call_action").equals("emergency_sms_action")) {
                        sendEmergencySms("05550100199");
                    }
                } else if(intent.getAction().equals("recreate_ecall_activity")) {
                    recreate();
                } else if(intent.getAction().equals("finish_activity")) {
                    finish();
                }
            }
        };

        // A soft input mode of 0 means none was specified, so the keyboard is kept hidden on
        // entry.
        if(getWindow().getAttributes().softInputMode == 0)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        IntentFilter intentFilter = new IntentFilter("/xuv_500_wear_emergency_call_sms");
        intentFilter.addAction("finish_activity");
        intentFilter.addAction("recreate_ecall_activity");
        // Registered here and unregistered in onDestroy, so it lives exactly as long as this
        // activity.
        AppUtils.registerAppReceiver(this, actionReceiver, intentFilter);
        // Marks this screen as the foreground one; onDestroy clears the value.
        AppController.saveGreenDriveString("foreground_activity", "emergency_assist_activity");

        emergencyNumber1 = (EditText) findViewById(R.id.emergency_number);
        emergencyNumber2 = (EditText) findViewById(R.id.emergency_number_2);

        btnUpdate = (Button) findViewById(R.id.btn_emergency_update);
        permissionHelper = new PermissionHelper();
        loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);

        btnUpdate.setOnClickListener(this);

        AppUtils.getPreference(this, "vehicleconfiguration", "0");
        number = AppUtils.getPreference(this, "emergency", "0");
        number2 = AppUtils.getPreference(this,"emergency2" , "0");


        // Requiring more than one character also skips the "0" sentinel and any stray single
        // digit.
        if (number.length() > 1 && !"0".equals(number)) {
            emergencyNumber1.setText(number);
        }
        if (number2.length() > 1 && !"0".equals(number2)) {
            emergencyNumber2.setText(number2);
        }

        // A complete 10-digit first number shows the active button style straight away.
        if (emergencyNumber1.getText().length() == 10) {
            btnUpdate.setBackgroundResource(R.drawable.common_button_bg);
        }

        // Focus on the second field is checked in onFocusChange, which blocks it until the first
        // field has 10 digits.
        emergencyNumber2.setOnFocusChangeListener(this);
        emergencyNumber1.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                int length = EcallActivity.this.emergencyNumber1.getText().toString().length();
                btnUpdate.setBackgroundResource(R.drawable.common_button_bg);
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        // A quick tap opens the e-call dialog, and a long hold sends the SMS once the ring
        // completes a turn. Returning true consumes every event, so the layout gets no separate
        // click handling.
        findViewById(R.id.soscall_relativelayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Sends a command string built from the values 3, 1 and 30 plus a derived
                    // total, followed by a fixed byte sequence to the vehicle. It then resets the
                    // ring and starts the rotation timer.
                    case MotionEvent.ACTION_DOWN:


                        int flow = Integer.parseInt(AppUtils.toBinaryString(3), 2);
                        int i = flow + Integer.parseInt(AppUtils.toBinaryString(0));
                        flow = i + Integer.parseInt(AppUtils.toBinaryString(1), 2);
                        int rate = Integer.parseInt(AppUtils.toBinaryString(30), 2);
                        flow += rate;
                        String stringBindingCmd = AppUtils.toBinaryString(flow);
                        String setPath = AppUtils.toBinaryString(3) + stringBindingCmd + AppUtils.toBinaryString(1) + AppUtils.toBinaryString(30);

                        AppUtils.sendCommand(setPath);
                        AppUtils.sendBytes(new byte[]{(byte)0, (byte)3, (byte)3, (byte)4, (byte)0, (byte)1, (byte)3, (byte)0}, EcallActivity.this.getApplicationContext());
                        EcallActivity.this.findViewById(R.id.soscall_circle).setRotation(0f);
                        EcallActivity.this.rotationAngle = 0;

                        rotationTask = new RotationTask();
                        rotationTimer = new Timer();
                        // Starts after 500 ms and ticks every 100 ms, which sets the timing traced
                        // in RotationTask.
                        rotationTimer.scheduleAtFixedRate(rotationTask, 500, 100);
                        break;
                    // Tells a tap from a hold by the ring's rotation. The second tick, about 600
                    // ms after the press, sets a non-zero angle, so a release before then leaves
                    // it at 0 and counts as a tap.
                    case MotionEvent.ACTION_UP:
                        cancelRotation();
                        EcallActivity.this.findViewById(R.id.soscall_circle).setVisibility(View.INVISIBLE);
                        if (EcallActivity.this.findViewById(R.id.soscall_circle).getRotation() != 0.0f) {
                            Log.v("Example Motors IVI::::", "ACTION_UP  : RotationNotFinished");
                            break;
                        }
                        // A tap needs a first number of at least 10 characters before the dialog
                        // can open.
                        if (number.isEmpty() || number.length() < 10) {
                            ToastHelper.show(EcallActivity.this, EcallActivity.this.getString(R.string.update_first_mobile_error));
                            return true;
                        }
                        activeDialog = AppController.getInstance().toggleEcallDialog(EcallActivity.this, activeDialog, v,HomeActivity.aLog,false);
                        Log.v("Example Motors IVI::::", "ACTION_UP  : SingleCLick");
                        break;
                    // Cancelling or leaving the view stops the rotation without sending anything.
                    case MotionEvent.ACTION_HOVER_EXIT:
                    case MotionEvent.ACTION_CANCEL:
                        cancelRotation();
                        EcallActivity.this.findViewById(R.id.soscall_circle).setVisibility(View.INVISIBLE);
                        break;
                }
        return true;
    }

});

        backButton = (ImageView) findViewById(R.id.header_back_btn);
        tire = (ImageView) findViewById(R.id.header_vehicle_name);
        watchIcon = (ImageView) findViewById(R.id.header_watch_icon);
        sos_call_icon= (ImageView) findViewById(R.id.header_sos_icon);

        mediaButton = (ImageView) findViewById(R.id.footer_audio_control);
        climateButton = (ImageView) findViewById(R.id.footer_climate_control);
        greenButton = (ImageView) findViewById(R.id.footer_eco_sense);
        shareLocationButton = (ImageView) findViewById(R.id.footer_share_location);
        infoButton = (ImageView) findViewById(R.id.footer_vehicle_info);
        homeButton = (ImageView) findViewById(R.id.footer_home);
        searchButton = (ImageView) findViewById(R.id.footer_search);

        mediaButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        greenButton.setOnClickListener(this);
        shareLocationButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        tire.setOnClickListener(this);
        climateButton.setOnClickListener(this);
        sos_call_icon.setOnClickListener(this);
        sos_call_icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppController.getInstance().sendEcallSms("05550100199", EcallActivity.this);
                return true;
            }
        });

        // An empty dialog, so onDestroy and the first toggleEcallDialog call never get null.
        activeDialog = new Dialog(EcallActivity.this);

        // Footer buttons depend on the vehicle model
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {
            mediaButton.setVisibility(View.VISIBLE);
            greenButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.VISIBLE);
            climateButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.VISIBLE);
            shareLocationButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
        } else if (AppState.isClimateVariant()) {
            mediaButton.setVisibility(View.GONE);
            greenButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.VISIBLE);
            climateButton.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            shareLocationButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
        } else if (AppState.isEcoSenseVariant()) {
            mediaButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.VISIBLE);
            climateButton.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            shareLocationButton.setVisibility(View.VISIBLE);
            greenButton.setVisibility(View.VISIBLE);
        }

        // Gives the Bluetooth worker the shared socket and this listener; onResume repeats this
        // each time the screen returns.
        new BluetoothWorker(BluetoothConnection.socket, currentListener, this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Re-registers this instance as the listener, in case another screen took the static slot
        // while this one was paused.
        currentListener = this;
        new BluetoothWorker(BluetoothConnection.socket, currentListener, this);
        emergencyNumber1 = (EditText) findViewById(R.id.emergency_number);
        emergencyNumber2 = (EditText) findViewById(R.id.emergency_number_2);

        btnUpdate = (Button) findViewById(R.id.btn_emergency_update);

        // Reloads the first field from storage, so unsaved edits are replaced on resume. An unset
        // value shows blank here, not "0".
        emergencyNumber1.setText(new String(AppUtils.getPreference(this, "emergency", "")));
    }

    @Override
    public void onBackPressed() {
        // Set first, so any finish reached from these dialogs or from openHome is not treated as a
        // disconnect in onDestroy.
        exitingIntentionally=true;
        System.out.println("ecallbackpressed");

        LinearLayout clickoutside = (LinearLayout) findViewById(R.id.clickoutside);
        // An open number-editor overlay is closed and saved first; the back press goes no further.
        if(clickoutside.getVisibility() == View.VISIBLE)
        {
            dismissNumberEditor();
        } else {

            number = AppUtils.getPreference(this, "emergency", "0");
            number2 = AppUtils.getPreference(this, "emergency2", "0");
            // With no saved first number, the warning dialog is shown instead of leaving.
            if ("0".equals(number)) {
                Dialog dialog = new Dialog(EcallActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Button setYesButton = (Button) DialogViewHelper.inflateDialogView(0,dialog.getWindow(),dialog,R.layout.custom_contact_warning_alert,R.id.contact_warning_yes);
                Button setNoButton = (Button) dialog.findViewById(R.id.contact_warning_no);

                Window setWindow = dialog.getWindow();
                setWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                setWindow.setGravity(Gravity.CENTER);

                setYesButton.setOnClickListener(new WarningConfirmListener(EcallActivity.this,dialog));
                setNoButton.setOnClickListener(new TermsDeclineListener(EcallActivity.this,dialog));

                dialog.show();
            } else {
                // Leaves only when the fields match storage, allowing an empty second field.
                // Otherwise it asks whether to save the changes.
                if (emergencyNumber1.getText().toString().equals(number) && (emergencyNumber2.getText().toString().equals(number2) || emergencyNumber2.getText().toString().isEmpty())) {
                    AppController.openHome(EcallActivity.this);
                }
                else
                {
                    Dialog dialog = new Dialog(EcallActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Button setYesButton = (Button) DialogViewHelper.inflateDialogView(0,dialog.getWindow(),dialog,R.layout.custom_contact_update_alert,R.id.contact_update_yes);
                    Button setNoButton = (Button) dialog.findViewById(R.id.contact_update_no);

                    Window setWindow = dialog.getWindow();
                    setWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    setWindow.setGravity(Gravity.CENTER);

                    setYesButton.setOnClickListener(new UpdateConfirmListener(EcallActivity.this,dialog));
                    setNoButton.setOnClickListener(new WarningConfirmListener(EcallActivity.this,dialog));

                    dialog.show();
                }
            }
        }
    }

    public final void goHome(View view) {
        // Sets the flag before finish, so onDestroy keeps the Bluetooth session.
        exitingIntentionally=true;
        EcallActivity.this.finish();
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        EcallActivity.this.startActivity(new Intent(EcallActivity.this, HomeActivity.class));
    }

    public final void openGreenDrive()
    {
        // The base variant gets only a not-available toast.
        if(!AppState.isBaseVariant()) {

            if (AppUtils.isTermsAccepted(context)) {

                exitingIntentionally=true;
                // Opens the green-drive home only when both trip and history records exist.
                // Otherwise it shows the loading layout and runs LoadingTimeoutRunnable after 7 s.
                if(DatabaseHelper.getInstance().getTripCount() > 0 && DatabaseHelper.getInstance().getHistoryCount() > 0)
                {
                    finish();
                    Intent gd = new Intent(this, GreenHomeActivity.class);
                    gd.putExtra("history_filter", false);
                    startActivity(gd);
                }
                else
                {
                    Handler handler = DialogViewHelper.withVisibility(loadingLayout, View.VISIBLE);
                    handler.postDelayed(new LoadingTimeoutRunnable(this), 7000);
                }

            } else {

                // Terms not yet accepted: shows the terms dialog, with the link hidden by
                // setupDialogWindow.
                Dialog dialog = new Dialog(EcallActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Button setYesButton = (Button)DialogViewHelper.inflateDialogView(0,dialog.getWindow(),dialog,R.layout.dialog_terms_green_drive,R.id.btn_uninstall_yes);
                Button setNoButton = (Button) dialog.findViewById(R.id.btn_uninstall_no);
                TextView termsLink = (TextView) dialog.findViewById(R.id.text_terms_link);
                DialogViewHelper.setupDialogWindow(termsLink, View.GONE, dialog, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).setGravity(Gravity.CENTER);

                termsLink.setOnClickListener(new TermsLinkListener(EcallActivity.this));
                setYesButton.setOnClickListener(new TermsAcceptListener(EcallActivity.this,dialog));
                setNoButton.setOnClickListener(new TermsDeclineListener(EcallActivity.this, dialog));

                dialog.show();
            }
        }
        else
        {
            ToastHelper.show(this, getResources().getString(R.string.featurenotavailabe));

        }
    }

    public void dismissNumberEditor() {

        // Saves all three overlay fields as typed, with no length check, unlike
        // saveEmergencyContacts. It then copies the first number into the main field.
        EditText editText = (EditText) findViewById(R.id.call108);
        AppUtils.savePreference("emergency108number", editText.getText().toString());

        editText = (EditText) findViewById(R.id.wyh_custcare);
        AppUtils.savePreference("mahindracustomercare", editText.getText().toString());

        editText = (EditText) findViewById(R.id.emergency_number1);

        AppUtils.savePreference("emergency", editText.getText().toString());
        emergencyNumber1.setText(editText.getText().toString());
        ((LinearLayout) findViewById(R.id.clickoutside)).setVisibility(View.GONE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result means the request was interrupted, so nothing is replayed.
        if(grantResults.length == 0)
            return;

        // Replays the action that asked for the permission, using the number saved earlier in
        // call.
        if(grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 240)
            placeCall(this.call);
        else if(grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 241)
            sendEmergencySms(this.call);
    }

    public void placeCall(String callnumber)
    {
        this.call = callnumber;

        // ACTION_CALL dials directly without the dialer's confirmation, which is why CALL_PHONE is
        // required.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
        {
            Log.v("Example Motors IVI::::", "Ecall from EcallActivity");
            Intent intent = new Intent("android.intent.action.CALL");
            intent.setData(Uri.parse("tel:" + callnumber));
            startActivity(intent);
        }
        else
        {
            // Uses code 240, which onRequestPermissionsResult maps back to placeCall.
            permissionHelper.requestPermission(this, 240);
        }
    }

    public void emergencyCall(View v) {
        String phoneNumber;

        EditText editText;
        switch (v.getId())
        {
            case R.id.callll_emergencynumber:

                // Without permission, the field's text is stored in call before the request, so
                // granting places the call with no second tap.
                if(permissionHelper.hasPermission(this, Manifest.permission.CALL_PHONE))
                    editText = (EditText) findViewById(R.id.emergency_number1);
                else{
                    call = ((EditText) findViewById(R.id.emergency_number1)).getText().toString();
                    permissionHelper.requestPermission(this, 240);
                    return;
                }

                phoneNumber = editText.getText().toString();
                // A blank or all-space field shows a prompt instead of dialing.
                if (phoneNumber.trim().length() > 0)
                {
                    placeCall(phoneNumber);
                }
                else
                {
                    ToastHelper.show(this, "Please enter the emergency number");
                }
                break;
            case R.id.call_108icon:

                if(permissionHelper.hasPermission(this, Manifest.permission.CALL_PHONE))
                    editText = (EditText) findViewById(R.id.call108);
                else{
                    call = ((EditText) findViewById(R.id.call108)).getText().toString();
                    permissionHelper.requestPermission(this, 240);
                    return;
                }

                phoneNumber = editText.getText().toString();
                if (phoneNumber.trim().length() > 0)
                {
                    placeCall(phoneNumber);
                }
                else
                {
                    ToastHelper.show(this, "Please enter the emergency number");
                }
                break;
            case R.id.call_wyhicon:


                if(permissionHelper.hasPermission(this, Manifest.permission.CALL_PHONE))
                    editText = (EditText) findViewById(R.id.wyh_custcare);
                else{
                    call = ((EditText) findViewById(R.id.wyh_custcare)).getText().toString();
                    permissionHelper.requestPermission(this, 240);
                    return;
                }

                phoneNumber = editText.getText().toString();
                if (phoneNumber.trim().length() > 0)
                {
                    placeCall(phoneNumber);
                }
                else
                {
                    ToastHelper.show(this, "Please enter the customer care number");
                }
                break;
            // Tapping outside the overlay saves it and closes it, just like back.
            case R.id.clickoutside:
                dismissNumberEditor();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Recorded for every click before dispatch.
        AppUtils.onUserAction();
        switch (view.getId()) {
            case R.id.header_back_btn:
            case R.id.footer_home:
            case R.id.header_vehicle_name:
                goHome(view);
                break;
            case R.id.footer_eco_sense:
                openGreenDrive();
                break;
            case R.id.footer_audio_control:
                if (AppUtils.isConnected())
                {
                    exitingIntentionally=true;
                    EcallActivity.this.finish();
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    EcallActivity.this.startActivity(new Intent(EcallActivity.this, AudioControlNewUI.class));
                } else ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
                break;
            case R.id.footer_climate_control:
                String msg;

                if (AppUtils.isConnected())
                {
                    // Climate control needs a connection, a climate-capable variant, and an
                    // Accessmode preference other than "1".
                    if(AppState.isClimateVariant() || AppState.isEcoSenseVariant())
                    {
                        if (!"1".equalsIgnoreCase(AppUtils.getPreference(EcallActivity.this, "Accessmode", "0")))
                        {
                            exitingIntentionally = true;
                            EcallActivity.this.finish();
                            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                            EcallActivity.this.startActivity(new Intent(EcallActivity.this, ClimateControlNewUI.class));
                        }
                        else
                        {
                            msg = getResources().getString(R.string.accessorymode);
                            ToastHelper.show(this, msg);
                        }
                    }
                    else
                    {
                        msg = getResources().getString(R.string.featurenotavailabe);
                        ToastHelper.show(this, msg);
                    }

                }
                else
                {
                    msg = getString(R.string.bluetoothdisconnected);
                    ToastHelper.show(this, msg);
                }
                break;
            case R.id.footer_vehicle_info:
                exitingIntentionally=true;
                EcallActivity.this.finish();
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                EcallActivity.this.startActivity(new Intent(EcallActivity.this, VehicleInformation.class));
                break;
            case R.id.btn_emergency_update:

                // Validation and saving both happen in saveEmergencyContacts.
                saveEmergencyContacts();
                break;

            case R.id.footer_search:
                exitingIntentionally=true;
                EcallActivity.this.finish();
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                EcallActivity.this.startActivity(new Intent(EcallActivity.this, ExploreMahindra.class));
                break;
            case R.id.footer_share_location:
                exitingIntentionally=true;
                EcallActivity.this.finish();
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                EcallActivity.this.startActivity(new Intent(EcallActivity.this, CarFinderNew.class));
                break;
        }
        // Checked after the switch because the SOS header icon has no case there.
        if(view.getId() == R.id.header_sos_icon) {
            activeDialog = AppController.getInstance().toggleEcallDialog(EcallActivity.this, activeDialog, view,HomeActivity.aLog ,false);
        }
    }

    public void saveEmergencyContacts()
    {
        number = DialogViewHelper.textOf(emergencyNumber1);
        number2 = DialogViewHelper.textOf(emergencyNumber2);
        int msgId;

        // Example: a 5-digit first number such as "12345" fails here with first_mobile_error.
        if (number.isEmpty() || number.length() < 10) {
            msgId = R.string.first_mobile_error;
        } else if (!(number2.isEmpty() || number2.length() >= 10) || (!number2.isEmpty() && number2.length() > 10)) {
            msgId = R.string.second_mobile_error;
        } else {

            // A first number longer than 10 passes the checks above but skips this block, so
            // nothing is saved and no message shows.
            if (!number.isEmpty() && number.length() == 10) {
                exitingIntentionally = true;
                AppUtils.savePreference("emergency", number);

                if (!number2.isEmpty() && number2.length() == 10) {

                    AppUtils.savePreference("emergency2", number2);
                } else if (number2.isEmpty()) {

                    // An empty second number is stored as the "0" sentinel that onCreate skips.
                    AppUtils.savePreference("emergency2", "0");
                }
                ToastHelper.show(this, getString(R.string.contact_updated));

                AppController.openHome(EcallActivity.this);
            }

            return;
        }
        ToastHelper.show(this, getString(msgId));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving without an in-app navigation ends the vehicle session; a recreation does not
        if(!exitingIntentionally && !isChangingConfigurations())
        {
            if (AppUtils.isConnected()) {
                BluetoothConnection.getInstance().disconnect();

                // The disconnect command is written after disconnect is called on the same
                // connection.
                BluetoothConnection.getInstance().write(CommandCodes.disconnectCommand);
            }
            AppUtils.notifyStateChange();
            ToastHelper.show(this, getString(R.string.disconnestedscorpio));
            setResult(RESULT_OK);
            finish();
            AppState.connected = false;
        }
        // Unregistered on every destroy, matching the registration in onCreate.
        unregisterReceiver(actionReceiver);
        AppController.saveGreenDriveString("foreground_activity","");

        if(activeDialog.isShowing())
            activeDialog.dismiss();

        // Reset so the next instance starts with the flag cleared.
        exitingIntentionally = false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Only the second field is watched. Focusing it with fewer than 10 digits in the first
        // field shows an error and moves focus back to the first field.
        if(v.getId() == R.id.emergency_number_2 && hasFocus)
        {
            if(emergencyNumber1.getText().length() == 10)
            {
                emergencyNumber2.setCursorVisible(true);
            }
            else
            {
                ToastHelper.show(this,getString(R.string.first_mobile_error));
                emergencyNumber2.clearFocus();
                emergencyNumber2.setCursorVisible(false);

                emergencyNumber1.requestFocus();
                emergencyNumber1.setCursorVisible(true);
            }

        }

    }

    public void cancelRotation()
    {
        // Nulls the timer after cancelling it, so repeated calls from ACTION_UP, ACTION_CANCEL and
        // RotationTask do nothing.
        if (rotationTimer != null) {
            rotationTimer.cancel();
            rotationTimer = null;
        }
    }

}
