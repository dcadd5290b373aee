/*
 * Turns the login reply into saved session fields and the next screen. The progress indicator is
 * hidden before any check. A failed or empty HTTP reply, or a network failure, shows a retry
 * toast. A success code other than "1", or a missing or empty user list, shows the server's
 * message. Only the first user in the list is used. The password given to the constructor is
 * passed on inside each LoginResponse handed to VehicleActivity, one per vehicle.
 */
package app.main.core.shared.connect.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.LoginActivity;
import com.torvirel.bluesense.s201.connect.activity.PasswordActivity;
import com.torvirel.bluesense.s201.connect.activity.VehicleActivity;
import com.torvirel.bluesense.s201.connect.model.Login;
import com.torvirel.bluesense.s201.connect.model.LoginResponse;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of the login request. On success the user is saved in the preferences; a user who has
 * not yet set a password of their own ("isverified" "0") goes on to PasswordActivity, any other
 * to VehicleActivity to pick one of their vehicles. A refused login shows the server's message.
 */
public class LoginCallback implements Callback<Login> {
    public final LoginActivity activity;
    public final String password;

    public LoginCallback(LoginActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onResponse(Call<Login> call, Response<Login> response) {
        ConnectivityUtils.hideProgress(activity);
        Login login = response.body();
        if (!response.isSuccessful() || login == null) {
            ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
            return;
        }
        if (!"1".equals(login.getSuccess()) || login.user == null || login.user.isEmpty()) {
            ToastHelper.show(activity, login.getMessage());
            return;
        }
        Login.user user = login.user.get(0);
        AppUtils appUtils = AppUtils.getInstance(activity);
        // The user id is stored under both the userid and id keys; commit writes all seven keys
        // together before any screen starts.
        appUtils.editor.putString("userid", user.getId());
        appUtils.editor.putString("id", user.getId());
        appUtils.editor.putString("apikey", user.getApi_key());
        appUtils.editor.putString("roleid", user.getRoleid());
        appUtils.editor.putString("masterid", user.getMaster_id());
        appUtils.editor.putString("name", user.getName());
        appUtils.editor.putString("mob", user.getMobile());
        appUtils.editor.commit();
        // the service built before the login sent no session; later calls carry the login's key
        AppUtils.apiInterface = null;
        // An unverified user skips the vehicle list entirely, and loginResponses is left as it
        // was.
        if ("0".equals(user.getIsverified())) {
            activity.startActivity(new Intent(activity, PasswordActivity.class));
            activity.finish();
            return;
        }
        // Cleared first so a repeated login does not add the vehicles twice; a user with no
        // vehicle_det goes on with an empty list.
        activity.loginResponses.clear();
        if (user.vehicle_det != null) {
            for (Login.user.vehicle_det vehicle : user.vehicle_det) {
                activity.loginResponses.add(new LoginResponse(user.getId(), user.getMobile(), user.getName(),
                        user.getRoleid(), user.getApi_key(), user.getIsblock(), user.getMaster_id(), vehicle.getVid(),
                        vehicle.getChassis_num(), vehicle.getModel_grp(), password, vehicle.getMaster_name()));
            }
        }
        Bundle bundle = new Bundle();
        // The list is put as a Serializable inside a Bundle under "ARRAYLIST", and the Bundle goes
        // in as the "veh_det" extra, so VehicleActivity must unpack both levels.
        bundle.putSerializable("ARRAYLIST", activity.loginResponses);
        activity.startActivity(new Intent(activity, VehicleActivity.class).putExtra("veh_det", bundle));
        activity.finish();
    }

    @Override
    public void onFailure(Call<Login> call, Throwable t) {
        ConnectivityUtils.hideProgress(activity);
        ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
    }
}
