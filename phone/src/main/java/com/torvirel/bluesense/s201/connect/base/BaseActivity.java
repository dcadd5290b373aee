/*
 * Shared base for the connect and eco-drive screens. It measures the display once in onCreate and
 * offers helpers the subclasses call.
 */
package com.torvirel.bluesense.s201.connect.base;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.torvirel.bluesense.s201.R;

/**
 * Base of the connect screens, also used by the eco-drive screens. It hooks the shared header's
 * info and settings buttons to the screen, lets each screen pick the footer buttons its vehicle
 * variant shows, and keeps the display width the screens size their dialogs by.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Display width in pixels, set when the screen is created.
     */
    public int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width is measured once at creation; a size change that does not recreate the screen
        // keeps the old value. Subclasses can read screenWidth after super.onCreate returns.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    /**
     * Sends taps on the header's info and settings buttons to the screen's own onClick, when the
     * screen handles clicks and its layout has them.
     */
    public void initViews() {
        // Must run after setContentView, or findViewById finds neither button. A screen that is
        // not a click listener gets no wiring at all.
        if (this instanceof View.OnClickListener) {
            for (int id : new int[]{R.id.info, R.id.settings}) {
                View button = findViewById(id);
                // A layout without one of the buttons simply skips it.
                if (button != null) {
                    button.setOnClickListener((View.OnClickListener) this);
                }
            }
        }
    }

    /**
     * Screens with the shared footer override this to show the buttons of the vehicle variant;
     * without an override the footer keeps the layout's visibility.
     */
    public void updateFooterVisibility() {
    }

    /**
     * True when a location provider (GPS or network) is switched on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * True when the mobile data setting is on.
     */
    public static boolean isMobileDataEnabled(Context context) {
        // Reads the global "mobile_data" setting and treats a missing key as 1, so such a device
        // reports data as on.
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
    }
}
