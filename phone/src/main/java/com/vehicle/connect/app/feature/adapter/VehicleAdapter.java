/*
 * Lists LoginResponse vehicles and connects on a tap. When the screen was started for a result,
 * connect only returns the vehicle id. Otherwise it needs the network and calls authuser with the
 * vehicle's stored mobile, password and id. On success it writes the api key, vehicle id and login
 * flag to the shared preferences, drops the cached api service and opens ConnectActivity.
 */
package com.vehicle.connect.app.feature.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.ConnectActivity;
import com.torvirel.bluesense.s201.connect.model.Auth;
import com.torvirel.bluesense.s201.connect.model.LoginResponse;
import com.torvirel.bluesense.s201.databinding.VehicleConnectBinding;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's vehicles, with model and chassis number. Tapping one connects to it: the server
 * hands out the api key for that vehicle, the user is logged in and the connect hub opens. A
 * screen that asked for a vehicle as its result gets the tapped vehicle's id ("veh_id") with
 * result code 1 instead.
 */
public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.ViewHolder> {
    public final Context context;
    public final List<LoginResponse> vehicles;
    public final ItemListener listener;

    /**
     * Row events the screen may hear about; the adapter itself connects to the tapped vehicle.
     */
    public interface ItemListener {
    }

    public VehicleAdapter(Context context, List<LoginResponse> vehicles, ItemListener listener) {
        this.context = context;
        this.vehicles = vehicles;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(VehicleConnectBinding.inflate(LayoutInflater.from(context), parent, false));
        // The click listener is made once per holder and looks the vehicle up by the current
        // adapter position at tap time, so it never uses a stale bound item.
        holder.binding.getRoot().setOnClickListener(v -> connect(vehicles.get(holder.getAdapterPosition())));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LoginResponse vehicle = vehicles.get(position);
        holder.binding.vehicleModel.setText(vehicle.getModel_grp());
        holder.binding.chassisNumber.setText(vehicle.getChassis_num());
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    private void connect(final LoginResponse vehicle) {
        // The context must be an Activity or this cast throws; the adapter also needs it for
        // setResult, finish and startActivity.
        final Activity activity = (Activity) context;
        // getCallingActivity is non-null only when this screen was started with
        // startActivityForResult, so that caller gets the id without any network call.
        if (activity.getCallingActivity() != null) {
            // Result code 1, not RESULT_OK (-1), so the caller has to check for 1.
            activity.setResult(1, new Intent().putExtra("veh_id", vehicle.getVid()));
            activity.finish();
            return;
        }
        // The network check comes after the result case, which needs no connection.
        if (!AppUtils.isNetworkAvailable(activity)) {
            ToastHelper.show(activity, activity.getString(R.string.lbl_no_connection));
            return;
        }
        ConnectivityUtils.showProgress(activity);
        AppUtils.getApiService().authuser(vehicle.getMobile(), vehicle.getPwd(), vehicle.getVid()).enqueue(new Callback<Auth>() {
            @Override
            public void onResponse(Call<Auth> call, Response<Auth> response) {
                // Progress is hidden before any outcome, matching the showProgress just before the
                // call.
                ConnectivityUtils.hideProgress(activity);
                Auth auth = response.body();
                // An HTTP error or an empty body gives the generic try-later message.
                if (!response.isSuccessful() || auth == null) {
                    ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
                } else if ("1".equals(auth.getSuccess())) {
                    AppUtils appUtils = AppUtils.getInstance(activity);
                    appUtils.editor.putString("apikey", auth.getApikey());
                    appUtils.editor.putString("vid", vehicle.getVid());
                    appUtils.editor.putBoolean("login", true);
                    // commit writes synchronously, so the key and vid are stored before the api
                    // service is dropped and ConnectActivity starts.
                    appUtils.editor.commit();
                    // the service built with the login's key is dropped, later calls carry this vehicle's key
                    AppUtils.apiInterface = null;
                    activity.startActivity(new Intent(activity, ConnectActivity.class));
                    // This screen is finished so that back does not return to the vehicle list.
                    activity.finish();
                } else {
                    // Any success code other than 1 shows the server's message and stays on the
                    // list.
                    ToastHelper.show(activity, auth.getMessage());
                }
            }

            @Override
            public void onFailure(Call<Auth> call, Throwable t) {
                // Network or parsing failures end the same way as an HTTP error.
                ConnectivityUtils.hideProgress(activity);
                ToastHelper.show(activity, activity.getString(R.string.lbl_try_later));
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final VehicleConnectBinding binding;

        public ViewHolder(VehicleConnectBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
