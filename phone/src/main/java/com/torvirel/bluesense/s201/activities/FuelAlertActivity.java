/*
 * Shows a fuel alert with the distance to empty and the average fuel figure, both passed in as
 * intent extras. The unit preference picks kilometre or mile labels, and a fuel preference of "0"
 * replaces both values with dashes. The distance also drives a progress bar, and a button opens a
 * map search for nearby fuel stations when a map app can handle it.
 */
package com.torvirel.bluesense.s201.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvirel.bluesense.s201.utils.AppUtils;

import com.torvirel.bluesense.s201.R;

public class FuelAlertActivity extends AppCompatActivity {

    public int distanceKm;
    public ProgressBar dteProgressBar;
    public TextView distanceText;
    public TextView fuelLevelText;
    public String avgFuelSpent;
    public String fuelLevel;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_alert);
        // Defaults to 0 when the extra is absent, which leaves the progress bar empty.
        distanceKm = getIntent().getIntExtra("extra_distance_in_km", 0);
        avgFuelSpent = getIntent().getStringExtra("extra_avg_fuel_spent");
        distanceText = (TextView) findViewById(R.id.fuel_kms);
        fuelLevelText = (TextView) findViewById(R.id.fuel_data_level);
        dteProgressBar = (ProgressBar) findViewById(R.id.pb_dte_value);

        fuelLevel = AppUtils.getPreference(this, "fuel", "0");
        String unit = AppUtils.getPreference(this, "unitt", "0");
        // Matching the zeroClimateInfo resource selects km and kmpl labels. Any other stored unit
        // uses mi and Mpg with the same numbers.
        if (unit.equalsIgnoreCase(getResources().getString(R.string.zeroClimateInfo))) {
            if ("0".equalsIgnoreCase(fuelLevel)) {
                fuelLevelText.setText("--");
                distanceText.setText("--");
            } else {
                // A value shorter than 2 characters leaves the fuel text as set in the layout. The
                // distance is still written.
                if (avgFuelSpent.length() >= 2) {
                    fuelLevelText.setText(avgFuelSpent + " " + getResources().getString(R.string.kmpl));
                }
                distanceText.setText(distanceKm + " " + getResources().getString(R.string.kmeter));
            }
        } else {
            if ("0".equalsIgnoreCase(fuelLevel)) {
                fuelLevelText.setText("--");
                distanceText.setText("--");
            } else {
                if (avgFuelSpent.length() >= 2) {
                    fuelLevelText.setText(avgFuelSpent + " Mpg");
                }
                distanceText.setText(distanceKm + " mi");
            }
        }
        // The bar's scale is 0 to 1000. For example, 250 fills a quarter, and the bar caps values
        // above 1000 at full.
        dteProgressBar.setMax(1000);
        dteProgressBar.setProgress(distanceKm);
    }

    public void performCancel(View view) {
        onBackPressed();
    }

    public void findFuelStationsNearMe(View view) {
        // A geo URI at 0,0 with a query asks the map app to search near the user. The package
        // restriction means that when the map app is not installed, resolveActivity returns null
        // and the tap does nothing.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=petrol pump");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }
}
