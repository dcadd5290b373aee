/*
 * Handles the driver list reply by rebuilding the activity's drivers and tracks lists in place,
 * then attaching the activity's trackAdapter to the list view. The progress indicator is hidden
 * first on every outcome. A failed or empty HTTP reply, or a network failure, shows a retry-later
 * toast. A success code of "-1" logs out, and any other code except "1" is ignored silently.
 */
package app.connect.listener;

import android.view.View;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.LiveTrackSettingActivity;
import com.torvirel.bluesense.s201.connect.model.Driver;
import com.torvirel.bluesense.s201.connect.model.Track;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * For a vehicle with no live-track list yet: one switched-off entry per driver, shown in the
 * live-track settings.
 */
public class DriverListCallback implements Callback<Driver> {
    public final LiveTrackSettingActivity activity;

    public DriverListCallback(LiveTrackSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Driver> call, Response<Driver> response) {
        ConnectivityUtils.hideProgress(activity);
        if (!response.isSuccessful() || response.body() == null) {
            ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
            return;
        }
        if ("-1".equals(response.body().getSuccess())) {
            AppUtils.getInstance(activity).logout();
            return;
        }
        if (!"1".equals(response.body().getSuccess()) || response.body().user == null) {
            return;
        }
        // The lists are cleared and refilled in place rather than replaced, so an adapter built on
        // these same list objects sees the new contents.
        activity.tracks.clear();
        activity.drivers.clear();
        activity.drivers.addAll(response.body().user);
        for (Driver.user user : activity.drivers) {
            activity.tracks.add(new Track(user.getName(), false, user.getMobile()));
        }
        activity.binding.noNetworkView.setVisibility(View.GONE);
        // Save is offered only to the owner (role "1") and only when there is at least one driver;
        // for example, any other role, or zero drivers, hides it.
        activity.binding.saveButton.setVisibility(activity.roleId.equals("1") && activity.tracks.size() > 0 ? View.VISIBLE : View.GONE);
        activity.binding.trackList.setAdapter(activity.trackAdapter);
    }

    @Override
    public void onFailure(Call<Driver> call, Throwable t) {
        ConnectivityUtils.hideProgress(activity);
        ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
    }
}
