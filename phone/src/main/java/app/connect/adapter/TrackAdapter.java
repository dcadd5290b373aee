/*
 * Binds each Track to a reused alert row whose frequency spinner and value field are hidden,
 * leaving only a name and a switch. onBindViewHolder clears the holder's bound flag before it sets
 * the switch, so the listener attached once in onCreateViewHolder ignores checks made by the code
 * itself. When the user flips a switch, the change is written into the shared tracks list. It also
 * sets isToggleOn and isCalling on the hosting LiveTrackSettingActivity and commits isToggle to
 * the preferences. The context must therefore be that activity, or the casts fail.
 */
package app.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torvirel.bluesense.s201.connect.activity.LiveTrackSettingActivity;
import com.torvirel.bluesense.s201.connect.model.Track;
import com.torvirel.bluesense.s201.databinding.VAlertBinding;
import com.torvirel.bluesense.s201.utils.AppUtils;

import java.util.List;

/**
 * One row per user with a switch saying whether that user may follow the vehicle live. Only the
 * vehicle's owner (role "1") can change them; a change is kept in the track and marked unsaved
 * until the screen's save button sends the list.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.ViewHolder> {
    public final Context context;
    public final List<Track> tracks;
    public final OnItemListener listener;

    /**
     * Row events the screen may hear about; the switches write straight into the tracks.
     */
    public interface OnItemListener {
    }

    public TrackAdapter(Context context, List<Track> tracks, OnItemListener listener) {
        this.context = context;
        this.tracks = tracks;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(VAlertBinding.inflate(LayoutInflater.from(context), parent, false));
        // Only the name and the switch are used; the other controls of the row layout are hidden
        // once, when the row is created.
        holder.binding.freqSpinner.setVisibility(View.GONE);
        holder.binding.alertValue.setVisibility(View.GONE);
        holder.binding.alertToggle.setOnCheckedChangeListener((button, checked) -> {
            if (holder.bound) {
                // getAdapterPosition is read when the switch flips, not captured at creation,
                // because the holder is recycled across positions.
                tracks.get(holder.getAdapterPosition()).setIscheck(checked);
                LiveTrackSettingActivity activity = (LiveTrackSettingActivity) context;
                activity.isToggleOn = true;
                activity.isCalling = true;
                AppUtils appUtils = AppUtils.getInstance(context);
                // commit writes the flag synchronously; DiscardConfirmListener later sets the same
                // key back to false.
                appUtils.editor.putBoolean("isToggle", true);
                appUtils.editor.commit();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Track track = tracks.get(position);
        holder.bound = false;
        holder.binding.alertName.setText(track.getName());
        holder.binding.alertToggle.setChecked(track.isIscheck());
        // A user who is not the owner still sees each switch's state but cannot flip it; roleId is
        // read from the activity on every bind.
        holder.binding.alertToggle.setEnabled("1".equals(((LiveTrackSettingActivity) context).roleId));
        holder.bound = true;
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final VAlertBinding binding;
        /**
         * False while the row is being filled, so setting the switch is not taken as an edit.
         */
        public boolean bound;

        public ViewHolder(VAlertBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
