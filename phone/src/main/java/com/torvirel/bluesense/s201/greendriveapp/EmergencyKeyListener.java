/*
 * Saves the text of an e-call number field to the app preferences on every key release, under the
 * key given at construction, so the field's latest content is always stored.
 */
package com.torvirel.bluesense.s201.greendriveapp;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.torvirel.bluesense.s201.utils.AppUtils;

/**
 * Key listener of the e-call dialog's own emergency number field: every edit is stored under the
 * key the dialog reads the number back from the next time it opens. The 108 and customer-care
 * fields use the same behaviour with their own keys.
 */
public class EmergencyKeyListener implements View.OnKeyListener {
    public final AppController controller;
    public final Dialog dialog;
    public final Activity activity;
    public final String key;

    public EmergencyKeyListener(AppController controller, Dialog dialog, Activity activity) {
        // The three-argument form stores under "emergency"; the subclasses pass their own keys
        // through the four-argument form.
        this(controller, dialog, activity, "emergency");
    }

    public EmergencyKeyListener(AppController controller, Dialog dialog, Activity activity, String key) {
        this.controller = controller;
        this.dialog = dialog;
        this.activity = activity;
        this.key = key;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // On release the press has already changed the text, so the saved value includes the typed
        // character, and each press saves only once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            AppUtils.savePreference(key, ((EditText) view).getText().toString());
        }
        // The key still reaches the field.
        return false;
    }
}
