/*
 * The fragment owns the geofences list that its inner FenceAdapter renders. loadGeofences fills it
 * from getallgeofence for the stored "masterid". deleteGeofence calls delfence and reloads on
 * success. Both calls show the progress indicator before enqueueing, hide it in every callback,
 * and then check isAdded, so a response that arrives after the fragment is detached touches no
 * view or string. A success of "-1" logs the user out in either call.
 */
package core.shared.app.main.connect.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.MainActivity;
import com.torvirel.bluesense.s201.connect.model.GeoFence;
import com.torvirel.bluesense.s201.connect.model.Result;
import com.torvirel.bluesense.s201.databinding.AddFenceBinding;
import com.torvirel.bluesense.s201.databinding.GeofenceViewBinding;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ConnectivityUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The master's geofences, loaded from the server each time the fragment is shown. Tapping one
 * opens it on the map for editing (MainActivity, "addfence" 2); the owner can delete one. The
 * count is kept as "fencesize", which caps adding at five.
 */
public class GeoFenceFragment extends Fragment {
    public AddFenceBinding binding;
    public final ArrayList<GeoFence.geofences> geofences = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = AddFenceBinding.inflate(inflater, container, false);
        binding.fenceList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.fenceList.setAdapter(new FenceAdapter());
        // Without a network nothing is requested, and the list stays empty until the view is
        // created again.
        if (AppUtils.isNetworkAvailable(getContext())) {
            loadGeofences();
        } else {
            ToastHelper.show(getActivity(), getString(R.string.lbl_no_connection));
        }
        return binding.getRoot();
    }

    public void loadGeofences() {
        ConnectivityUtils.showProgress(getActivity());
        // An empty masterid is still sent when none is stored.
        String masterId = AppUtils.getInstance(getContext()).prefs.getString("masterid", "");
        AppUtils.getApiService().getallgeofence(masterId).enqueue(new Callback<GeoFence>() {
            @Override
            public void onResponse(Call<GeoFence> call, Response<GeoFence> response) {
                ConnectivityUtils.hideProgress(getActivity());
                GeoFence body = response.body();
                // The indicator is hidden before the isAdded check, so it is hidden whether or not
                // the fragment is still attached. A non-2xx response or an empty body ends without
                // a toast.
                if (!isAdded() || !response.isSuccessful() || body == null) {
                    return;
                }
                if ("1".equals(body.getSuccess())) {
                    // Replaced, not merged, so fences removed on the server disappear here. A null
                    // geofences array leaves the list empty.
                    geofences.clear();
                    if (body.geofences != null) {
                        geofences.addAll(body.geofences);
                    }
                    AppUtils appUtils = AppUtils.getInstance(getContext());
                    // Written after every successful load, including 0 when the server sends no
                    // fences.
                    appUtils.editor.putInt("fencesize", geofences.size());
                    appUtils.editor.commit();
                    binding.emptyText.setVisibility(geofences.isEmpty() ? View.VISIBLE : View.GONE);
                    // All rows are redrawn because the whole list was replaced.
                    binding.fenceList.getAdapter().notifyDataSetChanged();
                } else if ("-1".equals(body.getSuccess())) {
                    AppUtils.getInstance(getContext()).logout();
                } else {
                    ToastHelper.show(getActivity(), body.getMessage());
                }
            }

            @Override
            public void onFailure(Call<GeoFence> call, Throwable t) {
                ConnectivityUtils.hideProgress(getActivity());
                if (isAdded()) {
                    ToastHelper.show(getActivity(), getString(R.string.lbl_try_later));
                }
            }
        });
    }

    public void deleteGeofence(GeoFence.geofences fence) {
        ConnectivityUtils.showProgress(getActivity());
        AppUtils.getApiService().delfence(fence.getGeo_id()).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                ConnectivityUtils.hideProgress(getActivity());
                Result result = response.body();
                if (!isAdded() || !response.isSuccessful() || result == null) {
                    return;
                }
                // Unlike loading, a failed delete still shows the server's message. Only "1"
                // triggers a reload.
                if ("-1".equals(result.getSuccess())) {
                    AppUtils.getInstance(getContext()).logout();
                    return;
                }
                ToastHelper.show(getActivity(), result.getMessage());
                if ("1".equals(result.getSuccess())) {
                    // Reloading rather than removing locally keeps the list and fencesize equal to
                    // the server's.
                    loadGeofences();
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                ConnectivityUtils.hideProgress(getActivity());
                if (isAdded()) {
                    ToastHelper.show(getActivity(), getString(R.string.lbl_try_later));
                }
            }
        });
    }

    public class FenceAdapter extends RecyclerView.Adapter<FenceAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ViewHolder holder = new ViewHolder(GeofenceViewBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            // Role "2" hides the delete button; any other role, or none stored, shows it. The role
            // is read once per holder, so a change of role reaches only rows created afterwards.
            boolean owner = !AppUtils.getInstance(getContext()).prefs.getString("roleid", "").equals("2");
            holder.binding.deleteFence.setVisibility(owner ? View.VISIBLE : View.GONE);
            // The position is read at click time, so a recycled or shifted holder deletes the
            // fence it shows now.
            holder.binding.deleteFence.setOnClickListener(v -> deleteGeofence(geofences.get(holder.getAdapterPosition())));
            // Passes the fence itself as the "fencemodel" extra with "addfence" 2. This putExtra
            // needs GeoFence.geofences to be Serializable or Parcelable.
            holder.binding.getRoot().setOnClickListener(v -> startActivity(new Intent(getActivity(), MainActivity.class)
                    .putExtra("fencemodel", geofences.get(holder.getAdapterPosition())).putExtra("addfence", 2)));
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            GeoFence.geofences fence = geofences.get(position);
            holder.binding.fenceName.setText(fence.getName());
            // The radius is divided by 1000 as a float: 1500 shows "1.5 km" and 1000 shows "1.0
            // km".
            holder.binding.fenceRadius.setText(fence.getRadius() / 1000f + " km");
        }

        @Override
        public int getItemCount() {
            return geofences.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final GeofenceViewBinding binding;

            public ViewHolder(GeofenceViewBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
