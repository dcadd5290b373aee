/*
 * Shows a fixed text screen whose two header views share one click handler that ends it. The
 * content view is set first, because the findViewById lookups that follow would return null
 * without it. Both header views then get this activity as their listener.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvirel.bluesense.s201.R;

/**
 * Disclaimer screen, opened from the home list and grid rows and from the menu. It shows the
 * disclaimer text; the back button and the vehicle name close it and return to the screen that
 * opened it.
 */
public class Disclaimer extends Activity implements View.OnClickListener {
    public ImageView headerBackButton, headerVehicleName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer);
        headerBackButton = (ImageView) findViewById(R.id.header_back_btn);
        headerVehicleName = (ImageView) findViewById(R.id.header_vehicle_name);
        headerBackButton.setOnClickListener(this);
        headerVehicleName.setOnClickListener(this);
        ((TextView) findViewById(R.id.disclaimer_text)).setText(R.string.disclaimer_text);
    }

    @Override
    public void onClick(View view) {
        // Whichever header view was tapped gets the slide animation, and finish() is called
        // straight after it, so both views close the screen the same way.
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        finish();
    }
}
