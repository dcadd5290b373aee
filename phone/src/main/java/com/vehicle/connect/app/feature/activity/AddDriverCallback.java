/*
 * Extends UpdateDriverCallback so that a successful add first puts the new Driver.user into
 * activity.users and reattaches the adapter. The parent's onResponse then hides progress, shows
 * the message and reloads.
 */
package com.vehicle.connect.app.feature.activity;

import com.torvirel.bluesense.s201.connect.activity.SecondarySettingActivity;
import com.torvirel.bluesense.s201.connect.model.Driver;
import com.torvirel.bluesense.s201.connect.model.Result;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Result of adding a driver: on success the new driver shows in the list at once, with the
 * password they were given, before the list is loaded again as after any change.
 */
public class AddDriverCallback extends UpdateDriverCallback {
    public final String name, mobile, otp;

    public AddDriverCallback(SecondarySettingActivity activity, String name, String mobile, String otp) {
        // No driver id is known before the server answers.
        super(activity, null);
        this.name = name;
        this.mobile = mobile;
        this.otp = otp;
    }

    @Override
    public void onResponse(Call<Result> call, Response<Result> response) {
        if (response.isSuccessful() && response.body() != null && "1".equals(response.body().getSuccess())) {
            // The id comes from the response, and otp is kept in the driver's password field.
            activity.users.add(new Driver().new user(response.body().getId(), name, mobile, otp));
            activity.binding.driverList.setAdapter(activity.adapter);
        }
        super.onResponse(call, response);
    }
}
