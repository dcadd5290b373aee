/*
 * Rebuilds activity.users from the observed slave rows each time they change and reattaches the
 * adapter, showing the empty text when no row came.
 */
package com.vehicle.connect.app.feature.activity;

import android.view.View;

import androidx.lifecycle.Observer;

import com.torvirel.bluesense.s201.connect.activity.SecondarySettingActivity;
import com.torvirel.bluesense.s201.connect.model.Driver;
import com.torvirel.bluesense.s201.connect.model.SlaveModel;

import java.util.List;

/**
 * Offline, shows the drivers cached in the slave table (name, mobile and id only).
 */
public class SlaveObserver implements Observer<List<SlaveModel>> {
    public final SecondarySettingActivity activity;

    public SlaveObserver(SecondarySettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(List<SlaveModel> slaves) {
        // Cleared first, so each change replaces the list instead of appending to it.
        activity.users.clear();
        Driver driver = new Driver();
        for (SlaveModel slave : slaves) {
            // The fourth field is null, since no password is cached.
            activity.users.add(driver.new user(slave.getSid(), slave.getName(), slave.getMobile(), null));
        }
        activity.binding.emptyText.setVisibility(activity.users.isEmpty() ? View.VISIBLE : View.GONE);
        activity.binding.driverList.setAdapter(activity.adapter);
    }
}
