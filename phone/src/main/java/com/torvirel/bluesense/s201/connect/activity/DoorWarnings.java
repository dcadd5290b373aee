/*
 * Shows which door is open, based on one message passed in the launch extras under the key
 * addfence, by swapping the matching door image for a warning drawable on the tire-pressure
 * warning layout. A footer bar leads to audio, climate, green-drive, car-finder, vehicle-info,
 * search and home screens. Which footer icons show depends on the vehicle variant reported by
 * AppState. Most footer actions finish this activity before starting the next one. The green-drive
 * entry goes through openGreenDrive, which checks variant, terms acceptance and the stored trip
 * and history counts. It then opens GreenHomeActivity, shows a delayed failure dialog or shows a
 * terms dialog. The SOS icon toggles an emergency dialog on tap and sends an emergency SMS on long
 * press.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.AudioControlNewUI;
import com.torvirel.bluesense.s201.activities.CarFinderNew;
import com.torvirel.bluesense.s201.activities.ClimateControlNewUI;
import com.torvirel.bluesense.s201.activities.ExploreMahindra;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.connect.rest.ApiInterface;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.PacketParser;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides information about Doors status such whether the door is opened or closed
 */
public class DoorWarnings extends Activity implements View.OnClickListener {
    public static final int DEFAULT_FLAGS = 0;
    public Dialog dialog;
    public ImageView frontRightTick, frontLeftTick, rearRightTick, rearLeftTick,
            spareTick, frontLeftDoor, frontRightDoor, backLeftDoor,
            backRightDoor;
    public Bundle extras;

    public ImageView backButton, vehicleNameButton;


    public ImageView audioControlButton, climateControlButton, ecoSenseButton,
            shareLocationButton;
    public ImageView vehicleInfoButton, homeButton, searchButton;
    public ImageView sosIcon;
    public LinearLayout loadingLayout;

    public DoorWarnings() {
        // Reading the static PacketParser.instance makes the JVM initialise the PacketParser
        // class, if it has not been already, when this activity object is constructed.
        Object parserState = PacketParser.instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tirepressure_warning);
        audioControlButton = (ImageView) findViewById(R.id.footer_audio_control);
        climateControlButton = (ImageView) findViewById(R.id.footer_climate_control);
        ecoSenseButton = (ImageView) findViewById(R.id.footer_eco_sense);
        shareLocationButton = (ImageView) findViewById(R.id.footer_share_location);
        vehicleInfoButton = (ImageView) findViewById(R.id.footer_vehicle_info);
        homeButton = (ImageView) findViewById(R.id.footer_home);
        searchButton = (ImageView) findViewById(R.id.footer_search);
        backButton = (ImageView) findViewById(R.id.header_back_btn);
        vehicleNameButton = (ImageView) findViewById(R.id.header_vehicle_name);

        final List<String> nameList = new ArrayList<String>();

        Vibrator v = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        Button btnInformation = (Button) findViewById(R.id.info);
        final Handler handler = new Handler();
        Button btnPairedDevices = (Button) findViewById(R.id.bluetooth_settings);
        frontLeftTick = (ImageView) findViewById(R.id.front_left_tick);
        frontRightTick = (ImageView) findViewById(R.id.front_right_tick);
        rearLeftTick = (ImageView) findViewById(R.id.rear_left_tick);
        rearRightTick = (ImageView) findViewById(R.id.rear_right_tick);
        spareTick = (ImageView) findViewById(R.id.spare_tick);
        frontLeftDoor = (ImageView) findViewById(R.id.frontleft1);
        frontRightDoor = (ImageView) findViewById(R.id.frontright1);
        backLeftDoor = (ImageView) findViewById(R.id.backleft1);
        backRightDoor = (ImageView) findViewById(R.id.backright1);

        // Extras are null when the activity is launched without any, and then every door keeps its
        // default image.
        extras = getIntent().getExtras();

        Log.i("VehicleApp", "tire pressure " + extras);
        if (extras != null) {

            ApiInterface apiInterface = AppUtils.apiInterface;

            String door = extras.getString("addfence");

            // The back doors match either the localized string or a fixed English phrase, so an
            // English message still matches under another device language. Left doors get
            // leftpressurewarning and right doors rightpressurewarning. For example, a message
            // equal to the front-left string changes only frontLeftDoor.
            if (door.equals(getString(R.string.back_right)) || door.equals("Back Right Door Open")) {
                backRightDoor.setImageResource(R.drawable.rightpressurewarning);
            }
            else if (door.equals(getString(R.string.banet_door))) {
            }

            if (door.equals(getString(R.string.front_right))) {
                frontRightDoor.setImageResource(R.drawable.rightpressurewarning);
            }
            if (door.equals(getString(R.string.back_door)) || door.equals("Back Door Open")) {
            }

            if (door.equals(getString(R.string.front_left))) {
                frontLeftDoor.setImageResource(R.drawable.leftpressurewarning);
            }


            if (door.equals(getString(R.string.back_left)) || door.equals("Back Left Door Open")) {
                backLeftDoor.setImageResource(R.drawable.leftpressurewarning);
            }

        }


        audioControlButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        ecoSenseButton.setOnClickListener(this);
        shareLocationButton.setOnClickListener(this);
        vehicleInfoButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        vehicleNameButton.setOnClickListener(this);
        climateControlButton.setOnClickListener(this);


        sosIcon = (ImageView) findViewById(R.id.header_sos_icon);
        dialog = new Dialog(DoorWarnings.this);
        //Sos Button onclick events -start


        sosIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press sends the emergency SMS, and returning true stops the tap handler
                // from also running.
                AppController.getInstance().sendEcallSms("05550100100", DoorWarnings.this);
                return true;
            }
        });

        sosIcon.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap stores the dialog returned by toggleEcallDialog, so the next tap
                // toggles that same instance.
                dialog = AppController.getInstance().toggleEcallDialog(DoorWarnings.this, dialog, v, HomeActivity.aLog, false);
            }
        });

        dialog = new Dialog(DoorWarnings.this);
        // Overlay that openGreenDrive shows during its 7000 ms wait.
        loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);
        //Sos Button onclick events -end

        //-----for feature enabling/disabling------

        if (AppState.isBaseVariant() || AppState.isMidVariant()) {
            // Base and mid variants hide climate and eco-sense. The climate variant hides audio
            // and eco-sense, and the eco-sense variant hides audio and search. A variant matching
            // none of these keeps the visibility set in the layout.
            climateControlButton.setVisibility(View.GONE);
            ecoSenseButton.setVisibility(View.GONE);
            vehicleInfoButton.setVisibility(View.VISIBLE);
            audioControlButton.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            shareLocationButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
        } else if (AppState.isClimateVariant()) {
            audioControlButton.setVisibility(View.GONE);
            ecoSenseButton.setVisibility(View.GONE);
            vehicleInfoButton.setVisibility(View.VISIBLE);
            climateControlButton.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            shareLocationButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
        } else if (AppState.isEcoSenseVariant()) {
            audioControlButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            vehicleInfoButton.setVisibility(View.VISIBLE);
            climateControlButton.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            shareLocationButton.setVisibility(View.VISIBLE);
            ecoSenseButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        // Every tap goes through preventTwoClick and onUserAction and plays the slidew animation
        // before the switch picks a target.
        AppUtils.preventTwoClick(view);
        AppUtils.onUserAction();
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        switch (view.getId()) {
            case R.id.footer_audio_control:
                // Audio control opens only when AppUtils.isConnected is true; otherwise a
                // disconnected toast is shown and this screen stays open.
                if (AppUtils.isConnected()) {
                    DoorWarnings.this.finish();
                    view.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.slidew));
                    startActivity(new Intent(DoorWarnings.this, AudioControlNewUI.class));
                } else {
                    ToastHelper.show(DoorWarnings.this, getString(R.string.bluetoothdisconnected));
                }
                break;
            case R.id.footer_home:
                goHome(view);
                break;

            case R.id.footer_eco_sense:
                openGreenDrive();
                break;
            case R.id.footer_share_location:
                DoorWarnings.this.finish();
                view.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slidew));
                startActivity(new Intent(DoorWarnings.this, CarFinderNew.class));
                break;
            case R.id.footer_vehicle_info:
                DoorWarnings.this.finish();
                view.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slidew));
                startActivity(new Intent(DoorWarnings.this, VehicleInformation.class));
                break;

            case R.id.footer_search:
                DoorWarnings.this.finish();
                view.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slidew));
                startActivity(new Intent(DoorWarnings.this, ExploreMahindra.class));
                break;

            case R.id.footer_climate_control:
                if (AppUtils.isConnected()) {
                    // Climate control needs three things: a connection, a climate or eco-sense
                    // variant, and an Accessmode preference other than "1" (compared
                    // case-insensitively, default "0"). When Accessmode is "1", an accessory-mode
                    // toast shows instead. The other two failures each show their own toast.
                    if (AppState.isClimateVariant() || AppState.isEcoSenseVariant()) {
                        if("1".equalsIgnoreCase(AppUtils.getPreference(this,"Accessmode","0"))){
                            ToastHelper.show(this,getResources().getString(R.string.accessorymode));
                        }else {
                            DoorWarnings.this.finish();
                            view.startAnimation(AnimationUtils.loadAnimation(this,
                                    R.anim.slidew));
                            startActivity(new Intent(DoorWarnings.this, ClimateControlNewUI.class));
                        }
                    } else {
                        ToastHelper.show(DoorWarnings.this, getResources().getString(R.string.featurenotavailabe));
                    }
                } else {
                    ToastHelper.show(DoorWarnings.this, getString(R.string.bluetoothdisconnected));
                }
                break;
            case R.id.info:
                AppUtils.showInfo(DoorWarnings.this);
                break;
            // Both header controls lead to the same home navigation.
            case R.id.header_back_btn:
            case R.id.header_vehicle_name:
                goHome(view);
                break;

            default:
                break;
        }
    }

    /**
     * Provides function to navigate to home activity
     *
     * @param view
     */
    public final void goHome(View view) {
        // Finishing first keeps this screen off the back stack once HomeActivity starts. The
        // animation is started on the passed view as the screen closes.
        DoorWarnings.this.finish();
        view.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.slidew));
        startActivity(new Intent(DoorWarnings.this, HomeActivity.class));
    }

    /*------------GreenDrive----------*/
    public final void openGreenDrive() {

        // The base variant only gets a not-available toast. All other variants go through the
        // terms check, then the stored trip and history counts.
        if (!AppState.isBaseVariant()) {
            if (AppUtils.isTermsAccepted(null)) {
                // Either count at or below zero takes the loading path. For example, 3 trips with
                // 0 history entries still waits and fails. Only when both counts are positive does
                // GreenHomeActivity open, with history_filter set to false.
                if (DatabaseHelper.getInstance().getTripCount() <= 0 || DatabaseHelper.getInstance().getHistoryCount() <= 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    // The no-argument Handler binds to the calling thread's looper, so the
                    // runnable runs on the UI thread after 7000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have closed during the 7-second wait. Showing a
                            // dialog tied to a finished activity's window would throw, so the
                            // runnable returns early instead.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            // Hides the overlay before building the failed-to-load dialog, which
                            // uses the shared alert layout with a 19 sp title and a centred,
                            // content-wrapped window.
                            loadingLayout.setVisibility(View.GONE);
                            final Dialog alertDialog = new Dialog(DoorWarnings.this);
                            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            alertDialog.setContentView(R.layout.coustomalertdialog);

                            TextView dialogueTitle = alertDialog.findViewById(R.id.alertheader);
                            dialogueTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                            dialogueTitle.setText(getString(R.string.failed_to_load));

                            Window window = alertDialog.getWindow();
                            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            window.setGravity(Gravity.CENTER);

                            Button btnYes = alertDialog.findViewById(R.id.ok);
                            Button btnNo = alertDialog.findViewById(R.id.cancel);
                            btnYes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            });
                            // With Cancel hidden, the dialog has a single OK button, which only
                            // dismisses it.
                            btnNo.setVisibility(View.GONE);
                            alertDialog.show();
                        }
                    }, 7000);
                } else {
                    Intent intent = new Intent(DoorWarnings.this, GreenHomeActivity.class);
                    intent.putExtra("history_filter", false);
                    startActivity(intent);
                }
            } else {
                // Without accepted terms, the terms dialog from dialog_terms_green_drive appears
                // instead, with a title-less, transparent window.
                final Dialog alertDialog = new Dialog(this);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                {
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.setContentView(R.layout.dialog_terms_green_drive);

                }
                Button btnYes = alertDialog.findViewById(R.id.btn_uninstall_yes);
                Button btnNo = alertDialog.findViewById(R.id.btn_uninstall_no);
                TextView termsLink = alertDialog.findViewById(R.id.text_terms_link);
                {
                    termsLink.setVisibility(View.GONE);

                    Window window = alertDialog.getWindow();
                    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER);
                }

                termsLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://eula.example/environment/EulaGreenDrive.html"));
                        startActivity(browserIntent);
                    }
                });
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // Accepting stores the flag and calls openGreenDrive again, so the
                        // variant, terms and count checks all run afresh.
                        AppUtils.setGreenDriveTermsAccepted(DoorWarnings.this, true);
                        openGreenDrive();
                    }
                });
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Declining only dismisses the dialog and stores nothing.
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        } else {
            // Shown when the base variant is active; green drive is not offered there.
            ToastHelper.show(DoorWarnings.this, this.getResources().getString(R.string.featurenotavailabe));
        }
    }
}
