/*
 * Parses the livetrack JSON from the settings answer into Track objects and fills activity.tracks.
 * For type 2 it rebuilds the list from activity.users instead, copying each driver's switch from
 * the saved entry with the same mobile. It then calls updateLiveTrack to save it. Progress is
 * hidden first on every path.
 */
package com.vehicle.connect.app.feature.activity;

import com.google.gson.Gson;
import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.SecondarySettingActivity;
import com.torvirel.bluesense.s201.connect.model.Driver;
import com.torvirel.bluesense.s201.connect.model.Track;
import com.torvirel.bluesense.s201.connect.model.VehGeofenceSettings;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads the vehicle's live-track list into the screen's tracks. After the drivers changed (type
 * 2) the list is brought in line with them, one entry per driver keeping its switch, and saved.
 */
public class VehSettingsCallback implements Callback<VehGeofenceSettings> {
    public final SecondarySettingActivity activity;
    public final int type;

    public VehSettingsCallback(SecondarySettingActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onResponse(Call<VehGeofenceSettings> call, Response<VehGeofenceSettings> response) {
        ConnectivityUtils.hideProgress(activity);
        if (!response.isSuccessful() || response.body() == null) {
            ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
            return;
        }
        if ("-1".equals(response.body().getSuccess())) {
            AppUtils.getInstance(activity).logout();
            return;
        }
        // Codes other than 1 and -1 end here with no message and the tracks untouched.
        if (!"1".equals(response.body().getSuccess())) {
            return;
        }
        String livetrack = response.body().settings.livetrack;
        // Null or empty text gives an empty list; Arrays.asList is fixed-size, so saved is only
        // read below.
        List<Track> saved = livetrack == null || livetrack.equals("")
                ? new ArrayList<Track>() : Arrays.asList(new Gson().fromJson(livetrack, Track[].class));
        // Cleared only after the answer is known good, so a failed call leaves the old tracks
        // shown.
        activity.tracks.clear();
        if (type != 2) {
            activity.tracks.addAll(saved);
            return;
        }
        for (Driver.user user : activity.users) {
            boolean enabled = false;
            for (Track track : saved) {
                // When several saved entries share a mobile the last one wins, and a driver with
                // no mobile or no saved entry gets false. Saved entries A on and B off with
                // drivers A and C give A on and C off, and B is dropped.
                if (user.getMobile() != null && user.getMobile().equals(track.getMobile())) {
                    enabled = track.isIscheck();
                }
            }
            // The order follows activity.users, not the saved list.
            activity.tracks.add(new Track(user.getName(), enabled, user.getMobile()));
        }
        activity.updateLiveTrack();
    }

    @Override
    public void onFailure(Call<VehGeofenceSettings> call, Throwable t) {
        ConnectivityUtils.hideProgress(activity);
        ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
    }
}
