package com.torvirel.bluesense.s201.connect.base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.torvirel.bluesense.s201.R;

/**
 * Base of the connect screens, also used by the eco-drive screens. It hooks the shared header's
 * info and settings buttons to the screen and lets each screen pick the footer buttons its
 * vehicle variant shows.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Sends taps on the header's info and settings buttons to the screen's own onClick, when the
     * screen handles clicks and its layout has them.
     */
    public void initViews() {
        if (this instanceof View.OnClickListener) {
            for (int id : new int[]{R.id.info, R.id.settings}) {
                View button = findViewById(id);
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
}
