/*
 * Shows the results of one finished trip, all read from the launching Intent's extras. onCreate
 * sets the layout and onPostCreate, which runs after it, looks up the views and fills them. The
 * trip id, score, previous score and fuel economy are shown as text. Four driving metrics are each
 * rounded to the nearest tenth to pick one of eleven progress frames. The home icon leaves for the
 * home screen, and the menu icon opens or closes a popup menu through AppController, which returns
 * the window this activity must keep.
 */
package com.torvirel.bluesense.s201.greendriveactivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.utils.AppUtils;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendreiveutils.ALog;
import com.torvirel.bluesense.s201.greendriveapp.AppController;
import com.torvirel.bluesense.s201.greendriveview.CacheImageView;

public class TripInformationActivity extends BaseActivity implements View.OnClickListener{

    public ImageView menuImage;
    public PopupWindow popupWindow;
    public ALog log;
    /**
     * Each metric has eleven frames, indexed 0 to 10, and onPostCreate picks one by dividing the
     * metric by ten and rounding. Every array must keep eleven entries so that index 10 exists.
     */
    public int[] brakingFrames = {
            R.raw.img_braking_0,
            R.raw.img_braking_1,
            R.raw.img_braking_2,
            R.raw.img_braking_3,
            R.raw.img_braking_4,
            R.raw.img_braking_5,
            R.raw.img_braking_6,
            R.raw.img_braking_7,
            R.raw.img_braking_8,
            R.raw.img_braking_9,
            R.raw.img_braking_10
    };
    public int[] acceleratorFrames = {
            R.raw.img_accelerator_0,
            R.raw.img_accelerator_1,
            R.raw.img_accelerator_2,
            R.raw.img_accelerator_3,
            R.raw.img_accelerator_4,
            R.raw.img_accelerator_5,
            R.raw.img_accelerator_6,
            R.raw.img_accelerator_7,
            R.raw.img_accelerator_8,
            R.raw.img_accelerator_9,
            R.raw.img_accelerator_10
    };
    public int[] overspeedFrames = {
            R.raw.img_overspeed_0,
            R.raw.img_overspeed_1,
            R.raw.img_overspeed_2,
            R.raw.img_overspeed_3,
            R.raw.img_overspeed_4,
            R.raw.img_overspeed_5,
            R.raw.img_overspeed_6,
            R.raw.img_overspeed_7,
            R.raw.img_overspeed_8,
            R.raw.img_overspeed_9,
            R.raw.img_overspeed_10
    };
    public int[] gearSelectionFrames = {
            R.raw.img_gearselection_0,
            R.raw.img_gearselection_1,
            R.raw.img_gearselection_2,
            R.raw.img_gearselection_3,
            R.raw.img_gearselection_4,
            R.raw.img_gearselection_5,
            R.raw.img_gearselection_6,
            R.raw.img_gearselection_7,
            R.raw.img_gearselection_8,
            R.raw.img_gearselection_9,
            R.raw.img_gearselection_10
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views are looked up in onPostCreate, which the framework calls after this layout has
        // been set.
        setContentView(R.layout.activity_tripinformation);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        TextView txtTripId = findViewById(R.id.txtTripId);
        TextView txtScore = findViewById(R.id.txtScore);
        TextView txtPrevScore = findViewById(R.id.txtPreviousScore);
        TextView txtKMPL = findViewById(R.id.txtFuelEconomy);
        ImageView imgHome = findViewById(R.id.imgHome);
        menuImage = findViewById(R.id.imgMenu);
        CacheImageView imgClutch = findViewById(R.id.imgProgressClutchOverride);
        CacheImageView imgGearSelection = findViewById(R.id.imgProgressGearSelection);
        CacheImageView imgAcceleration = findViewById(R.id.imgProgressAcceleration);
        CacheImageView imgBraking = findViewById(R.id.imgProgressBraking);

        imgHome.setImageResource(R.drawable.ic_home);

        imgHome.setOnClickListener(this);
        menuImage.setOnClickListener(this);

        // log and popupWindow are created before the extras check, so onPause and onDestroy can
        // use them even when the activity starts without extras.
        log = new ALog(this);
        popupWindow = new PopupWindow(this);
        Intent data = getIntent();
        // Without extras, every text and frame keeps the default from the layout.
        if(data.getExtras() != null) {
            String tripId = data.getStringExtra("trip_id");
            int tripScore = data.getIntExtra("trip_score", 0);
            int aggressiveBraking = data.getIntExtra("aggressive_braking", 0);
            int aggressiveAcceleration = data.getIntExtra("aggressive_acceleration", 0);
            int gearRPMMismatch = data.getIntExtra("gear_rpm_mismatch", 0);
            int clutchOverride = data.getIntExtra("clutch_override", 0);
            int previousScore = data.getIntExtra("previous_score", 0);
            int aFuelEcomomy = data.getIntExtra("fuel_economy", 0);

            // Rounds to the nearest tenth to choose a frame: 47 gives 4.7, which rounds to 5, and
            // 44 gives 4. Values from 0 to 104 fall within the eleven frames.
            int brakingIndex = Math.round(aggressiveBraking / 10f);
            int accelerationIndex = Math.round(aggressiveAcceleration / 10f);
            int gearIndex = Math.round(gearRPMMismatch / 10f);
            int clutchIndex = Math.round(clutchOverride / 10f);

            txtTripId.setText(tripId);
            txtScore.setText(String.valueOf(tripScore));
            txtKMPL.setText(String.valueOf(aFuelEcomomy));

            imgBraking.loadImage(brakingFrames[brakingIndex], true);
            imgAcceleration.loadImage(acceleratorFrames[accelerationIndex], true);
            imgGearSelection.loadImage(gearSelectionFrames[gearIndex], true);
            // The clutch override view is drawn from the overspeed frame set.
            imgClutch.loadImage(overspeedFrames[clutchIndex], true);

            // A previous score of 0 is shown as "0.0", and any other value is printed as a whole
            // number, so 72 shows "72".
            txtPrevScore.setText(previousScore == 0 ? "0.0" : String.valueOf(previousScore));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause that comes before onPostCreate has assigned log.
        if(log != null) {
            log.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // popupWindow holds the window that togglePopupMenu returned last, so the menu on screen
        // is the one dismissed here.
        if(popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        AppUtils.onUserAction();

        switch (v.getId()) {
            case R.id.imgHome:
                AppController.openHome(this);
                break;
            case R.id.imgMenu:
                // The returned window must replace the field, because a new window is built each
                // time the menu opens and the next tap tests this one to close it.
                popupWindow = AppController.getInstance()
                        .togglePopupMenu(this, popupWindow, menuImage, log, true);
                break;
        }
    }
}
