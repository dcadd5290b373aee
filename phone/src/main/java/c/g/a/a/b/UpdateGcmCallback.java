package c.g.a.a.b;

import android.util.Log;

import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.connect.model.Login;
import com.torvirel.bluesense.s201.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reply to the push token update sent after the Bluetooth login. As with the login itself, a
 * success of "-1" logs the user out; other replies and failures are only logged.
 */
public class UpdateGcmCallback implements Callback<Login> {
    public final HomeActivity activity;

    public UpdateGcmCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Login> call, Response<Login> response) {
        if (response.isSuccessful() && response.body() != null) {
            Log.e("VehicleConnect", " updategcm " + response.body().getSuccess());
            if ("-1".equals(response.body().getSuccess())) {
                AppUtils.getInstance(activity).logout();
            }
        }
    }

    @Override
    public void onFailure(Call<Login> call, Throwable throwable) {
        Log.e("failure ", "" + throwable.getMessage());
    }
}
